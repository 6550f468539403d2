/*
 * Shows the help screen with no title bar over the tiled background, and hands its rate button to
 * Fungsi.launchMarket.
 */
package com.lemon.quiztebaklaguku;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

public class Help extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature only works before content is added, so it has to come before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_help);
		getWindow().setBackgroundDrawableResource(R.drawable.tile_bg);

		Button btn_rate = (Button) findViewById(R.id.btn_rate);
		btn_rate.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Fungsi.launchMarket(Help.this);
			}
		});
	}
}
