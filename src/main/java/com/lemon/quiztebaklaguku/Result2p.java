package com.lemon.quiztebaklaguku;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class Result2p extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_result2p);
		getWindow().setBackgroundDrawableResource(R.drawable.tile_bg);

		Intent intent = getIntent();
		final String genre = intent.getStringExtra("genre");
		((TextView) findViewById(R.id.result_score)).setText(intent.getStringExtra("score"));
		((TextView) findViewById(R.id.result_songs)).setText(Result.songList(intent));

		Button btn_play_again = (Button) findViewById(R.id.btn_play_again);
		btn_play_again.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intentx = new Intent(Result2p.this, Quiz2p.class);
				intentx.putExtra("genre", genre);
				intentx.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intentx);
				overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		});
		Button btn_menu = (Button) findViewById(R.id.btn_menu);
		btn_menu.setOnClickListener(Result.menuClick(this));
	}
}
