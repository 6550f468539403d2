/*
 * Shows how a one-player quiz ended, using the extras of the Intent that opened it: the counts of
 * right and wrong answers and the songs that were played. The counts are recorded once through
 * MusikDB. Two static helpers build the song list and the buttons that start a new quiz or go back
 * to the menu, and Result2p uses them too.
 */
package com.lemon.quiztebaklaguku;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class Result extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_result);
		getWindow().setBackgroundDrawableResource(R.drawable.tile_bg);

		Intent intent = getIntent();
		// Missing extras default to 0, so a Result opened without them shows, and records, zero
		// counts.
		int correct = intent.getIntExtra("correct", 0);
		int wrong = intent.getIntExtra("wrong", 0);
		// genre may be null; clearTopClick then starts the quiz with no genre extra.
		String genre = intent.getStringExtra("genre");

		((TextView) findViewById(R.id.result_correct)).setText("Correct: " + correct);
		((TextView) findViewById(R.id.result_wrong)).setText("Wrong: " + wrong);
		((TextView) findViewById(R.id.result_songs)).setText(songList(intent));

		// Recorded once per finished game, not again when the screen is recreated
		if (savedInstanceState == null) {
			MusikDB myDB = new MusikDB(this);
			myDB.updateGamePlay(correct, wrong);
		}

		Button btn_play_again = (Button) findViewById(R.id.btn_play_again);
		btn_play_again.setOnClickListener(clearTopClick(this, Quiz.class, genre));
		Button btn_menu = (Button) findViewById(R.id.btn_menu);
		btn_menu.setOnClickListener(clearTopClick(this, MainActivity.class, null));
	}

	// One "band - title" line per song of the finished quiz
	static String songList(Intent intent) {
		String[] band = intent.getStringArrayExtra("band");
		String[] title = intent.getStringArrayExtra("title");
		StringBuilder sb = new StringBuilder();
		// A missing band array gives an empty string. title is read at the same index as band, so
		// it needs at least band.length entries. In QuizTest, two songs give "Band A - Title
		// A\nBand B - Title B\n".
		for (int i = 0; band != null && i < band.length; i++) {
			sb.append(band[i]).append(" - ").append(title[i]).append("\n");
		}
		return sb.toString();
	}

	// Starts the quiz again, or the menu, closing the finished quiz and this screen
	static View.OnClickListener clearTopClick(final Activity act, final Class<?> cls, final String genre) {
		return new View.OnClickListener() {
			public void onClick(View v) {
				Intent intentx = new Intent(act, cls);
				if (genre != null) intentx.putExtra("genre", genre);
				// With CLEAR_TOP, if cls already runs in the task, every activity above it is
				// finished and that instance gets the Intent. QuizTest checks that both buttons
				// set this flag.
				intentx.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				act.startActivity(intentx);
				act.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
			}
		};
	}
}
