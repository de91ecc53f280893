/*
 * Shows the about layout and closes itself when its close button is tapped; it keeps no state.
 */
package at.theengine.android.blackink;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class About extends Activity {
	// Widgets
	private Button btnClose;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		
		btnClose = (Button) findViewById(R.id.btnAboutClose);
		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// finish() ends this activity, so the screen that started it shows again.
				finish();
			}
		});
	}
}
