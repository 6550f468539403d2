/*
 * Shows how a two-player quiz ended. The score line arrives ready-made in the score extra, and the
 * song list and both buttons come from Result's static helpers, with play-again going back to
 * Quiz2p in the same genre. Unlike Result, nothing is recorded through MusikDB.
 */
package com.lemon.quiztebaklaguku;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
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
		String genre = intent.getStringExtra("genre");
		((TextView) findViewById(R.id.result_score)).setText(intent.getStringExtra("score"));
		((TextView) findViewById(R.id.result_songs)).setText(Result.songList(intent));

		Button btn_play_again = (Button) findViewById(R.id.btn_play_again);
		btn_play_again.setOnClickListener(Result.clearTopClick(this, Quiz2p.class, genre));
		Button btn_menu = (Button) findViewById(R.id.btn_menu);
		btn_menu.setOnClickListener(Result.clearTopClick(this, MainActivity.class, null));
	}
}
