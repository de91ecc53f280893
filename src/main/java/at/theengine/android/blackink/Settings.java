/*
 * Settings screen with one text field holding the "impexpdir" string. The field is filled from
 * private shared preferences on creation and written back when the screen closes, by either its
 * button or the back key, before the activity finishes.
 */
package at.theengine.android.blackink;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

public class Settings extends Activity {
	// Constants
	public static final String PREFS_NAME = "CLOUDDROID_P_SETTINGS";
	
	// Context
	private Context ctx;
	
	// Settings
	private SharedPreferences settings;
	
	// Widgets
	private Button btnClose;
	private EditText txtImpExpDir;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Initialize Activity
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		ctx = this;
		
		// Initialize Widgets
		btnClose = (Button) findViewById(R.id.btnSettingsClose);
		txtImpExpDir = (EditText) findViewById(R.id.txtImpExpDir);
				
		// Set up eventhandlers
        btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				exit();
			}}
		);
        
        // Load settings from xml-file
        loadSettings();
	}
	
	private void loadSettings(){
		// Restore settings
		settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		// Falls back to "/sdcard/" only when the key has never been saved, such as on the first
		// launch.
		txtImpExpDir.setText(settings.getString("impexpdir", "/sdcard/"));
	}
	
	private void saveSettings(){
		// Save variables to xml file
      	settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
      	SharedPreferences.Editor editor = settings.edit();
      	// Stores the field text as typed, so an emptied field saves an empty string, which later
      	// loads instead of the default.
      	editor.putString("impexpdir", txtImpExpDir.getText().toString());
      	editor.commit();
	}
	
	@Override
	public void onBackPressed() {
		// Overrides the default back behaviour so the field is saved before the activity finishes.
		exit();
	}
	
	private void exit() {
		// Save settings
		saveSettings();
		
		// Set control to parent
		finish();
	}
}
