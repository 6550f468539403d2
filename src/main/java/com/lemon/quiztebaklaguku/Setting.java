/*
 * Lets the player change the stored name. The field starts with MusikDB's current name; saving
 * trims the text, refuses an empty result with a toast, and otherwise stores the name and closes
 * the screen.
 */
package com.lemon.quiztebaklaguku;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class Setting extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);
		getWindow().setBackgroundDrawableResource(R.drawable.tile_bg);

		final MusikDB myDB = new MusikDB(this);
		final EditText SettingName = (EditText) findViewById(R.id.setting_name);
		SettingName.setText(myDB.getName());

		Button btn_save = (Button) findViewById(R.id.btn_save);
		btn_save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String name = SettingName.getText().toString().trim();
				// Text made only of spaces trims to empty, so it is refused too and the stored
				// name stays unchanged.
				if (name.length() == 0) {
					Toast.makeText(Setting.this, R.string.empty_name, Toast.LENGTH_SHORT).show();
				} else {
					myDB.setName(name);
					finish();
				}
			}
		});
	}
}
