/*
 * Serves as the start screen: each of its three buttons opens another screen through open, which
 * builds an explicit intent for the given activity class and starts it. ctx is set in onCreate and
 * only read by open, so open works only after onCreate has run.
 */
package at.theengine.android.blackink;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class Cover extends Activity {
	// Context
	private Context ctx;
	
	// Widgets
	private Button btnNotebooks;
	private Button btnAbout;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cover);
		ctx = this;
		
		// find views
		btnNotebooks = (Button) findViewById(R.id.btnNotebooks);
		btnAbout = (Button) findViewById(R.id.btnAbout);
		
		// add event handlers
		btnNotebooks.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(Notebooks.class);
			}
		});
		
		btnAbout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				open(About.class);
			}
		});
	}
	
	/**
	 * Named by android:onClick of the cover's settings button, which has no id of its own.
	 */
	public void openSettings(View v) {
		open(Settings.class);
	}
	
	/**
	 * The class alone picks the target, so the intent needs no action or intent filter to reach
	 * it.
	 */
	private void open(Class<?> screen) {
		Intent intent = new Intent();
		intent.setClass(ctx, screen);
		startActivity(intent);
	}
}
