/*
 * Shows the player's stored record from MusikDB at once, then sends it in the background and puts
 * the server's answer into the rank text. onCreate starts an UpdateTask, which shows a cancellable
 * progress dialog while Fungsi.setUpdateData runs off the main thread. An IOException turns into
 * the inet_error string in place of a ranking. Cancelling the dialog closes the screen, and
 * onDestroy cancels the task.
 */
package com.lemon.quiztebaklaguku;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import java.io.IOException;

public class Score extends Activity {
	private TextView ScoreRank;
	private UpdateTask UpdateTaskObj;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_score);
		getWindow().setBackgroundDrawableResource(R.drawable.tile_bg);

		ScoreRank = (TextView) findViewById(R.id.score_rank);
		MusikDB myDB = new MusikDB(this);
		((TextView) findViewById(R.id.score_user)).setText(myDB.getName()
				+ "\n$ " + myDB.getPoint()
				+ "\nGames played: " + myDB.getTotalPlay()
				+ "\nRight answers: " + myDB.getTotalWin()
				+ "\nWrong answers: " + myDB.getTotalLose());

		UpdateTaskObj = new UpdateTask(this);
		UpdateTaskObj.execute("");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so no answer
		// is written into a destroyed screen and the dialog is dismissed.
		UpdateTaskObj.cancel(true);
	}

	// Sends the player's record and shows the server's answer
	private class UpdateTask extends AsyncTask<String, Void, String> {
		private ProgressDialog dialog;
		private Context ctx;

		public UpdateTask(Context c) {
			ctx = c;
			dialog = new ProgressDialog(c);
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				return Fungsi.setUpdateData(ctx);
			} catch (IOException e) {
				e.printStackTrace();
				// The error text is returned like any other answer, so onPostExecute shows it in
				// the rank field; ScreensTest checks this after stopping the server.
				return getString(R.string.inet_error);
			}
		}

		@Override
		protected void onPreExecute() {
			dialog.setMessage("Sending Score...");
			dialog.setTitle("Score");
			dialog.setCancelable(true);
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
					// This finish() belongs to Score, so backing out of the dialog leaves the
					// screen, and onDestroy then cancels the task.
					finish();
				}
			});
			dialog.show();
		}

		@Override
		protected void onCancelled() {
			if (dialog.isShowing()) dialog.dismiss();
		}

		@Override
		protected void onPostExecute(String value) {
			if (dialog.isShowing()) dialog.dismiss();
			ScoreRank.setText(value);
		}
	}
}
