/*
 * Runs a two-player song-guessing quiz on one screen, where both players hear the same clip and
 * race to tap one of the same options. The flow starts in onCreate and readJson, which start
 * DownloadPlaylistTask; its onPostExecute stores the JSON in JsonSrc and calls parseMusic.
 * parseMusic fills the song arrays and downloads the first clip with a dialog, and that task's
 * onPostExecute calls generateQuiz, which builds both players' buttons, plays the cached clip,
 * ticks a one-second timer and prefetches the next clip. The first tap on a question goes to
 * quizClick, which scores it and, one second later, calls generateQuiz for the next position or
 * showResult after the last. Bad JSON fetches the playlist again, a short clip is downloaded
 * again, and onDestroy stops tasks, player, timer and pending steps, then empties the cache.
 */
package com.lemon.quiztebaklaguku;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Quiz2p extends Activity {

	/**
	 * Raw playlist text; generateQuiz parses it again for every question instead of keeping the
	 * parsed objects.
	 */
	private String JsonSrc;
	private MediaPlayer MusicPlayer;
	private LinearLayout Player1Layout;
	private LinearLayout Player1LayoutQuest;
	private LinearLayout Player2Layout;
	private LinearLayout Player2LayoutQuest;
	/**
	 * Index of the current question, shared by QuizSounds and the JSON "data" array; only the
	 * delayed step in quizClick advances it.
	 */
	private int QuizPosition;
	/**
	 * Parallel arrays filled by parseMusic, one entry per playlist item; QuizSounds drives
	 * downloads and the question count.
	 */
	private String[] QuizSounds;
	private String[] QuizTitle;
	private String[] QuizBand;
	/**
	 * Correct option index as the string from "jawaban", compared with the tapped option's index.
	 */
	private String Answers;
	/**
	 * Created anew for each clip that starts playing, so it is null until the first clip plays.
	 */
	private Timer TimerStatus;
	private TextView TimerTxt1;
	private TextView TimerTxt2;
	private String genre;
	private int player1point;
	private int player2point;
	private DownloadPlaylistTask DownloadPlaylistTaskObj;
	private DownloadFilesTask DownloadFilesTaskObj;
	// Set by the first tap of either player on a question, so later taps count for nothing
	private boolean answered = false;
	/**
	 * Built with the activity on the main thread, so the delayed step in quizClick runs where
	 * views may be changed.
	 */
	private Handler handler = new Handler();

	public Quiz2p() {
		this.Answers = null;
		this.QuizPosition = 0;
		this.player2point = 0;
		this.DownloadPlaylistTaskObj = null;
		this.DownloadFilesTaskObj = null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features have to be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_quiz2p);
		
		
		// set id
		Player1Layout = (LinearLayout) findViewById(R.id.player1);
		Player2Layout = (LinearLayout) findViewById(R.id.player2);
		Player1LayoutQuest = (LinearLayout) findViewById(R.id.player1quest);
		Player2LayoutQuest = (LinearLayout) findViewById(R.id.player2quest);
		TimerTxt1 = (TextView) findViewById(R.id.TimerTxt1);
		TimerTxt2 = (TextView) findViewById(R.id.TimerTxt2);
		
		// cek internet option dan SD
		if (Fungsi.checkInternet(Quiz2p.this) && Fungsi.checkSD()) readJson(); 
		else Fungsi.infoDialog(getString(R.string.inet_error),getString(R.string.inet_error_title),Quiz2p.this);
		

	}

	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// cancel(true) also interrupts a running download, and a cancelled task gets onCancelled
		// instead of onPostExecute.
		if(DownloadPlaylistTaskObj!=null) DownloadPlaylistTaskObj.cancel(true);
		if(DownloadFilesTaskObj!=null) DownloadFilesTaskObj.cancel(true);
		if(MusicPlayer !=null) {
			MusicPlayer.stop();
			MusicPlayer.release();
			// A player can exist with no timer yet when the first clip failed to prepare, which is
			// why a NullPointerException is caught here.
			try{
				TimerStatus.cancel();
			}catch(NullPointerException e){
				e.printStackTrace();
			}
		}
		// The next question or the result no longer comes once the quiz is left
		handler.removeCallbacksAndMessages(null);
		// Removes the cached clips, so the next quiz downloads them again.
		clearCache();
	}
	
	
	/***
	 * Bersihkan cache
	 */
	private void clearCache() {
		
		// getExternalCacheDir returns null when external storage is unavailable, hence the check.
		File fileList = getExternalCacheDir();
		
		if(fileList!=null){
			File[] filenames =fileList.listFiles();
			
			// Deletes each direct entry; File.delete fails on a directory that still holds files.
			for (File tmpf : filenames) {
				tmpf.delete();
			}
		}
	}

	// =========================================================================
	// Private Method for Generate Quiz
	// =========================================================================

	/***
	 * Load Json Data
	 */
	private void readJson() {
		
		// take playlist from json
		genre = getIntent().getStringExtra("genre");
		
		// start load
		DownloadPlaylistTaskObj = new DownloadPlaylistTask(this, "", genre);//load playlist
		// The argument is ignored by doInBackground; the genre travels through the constructor
		// instead.
		DownloadPlaylistTaskObj.execute(new String[] { "" });
	}
	
	/***
	 * dowload ulang playlist jika terjadi kegagalan
	 */
	private void redownloadPlaylist(){
		if(DownloadPlaylistTaskObj != null) DownloadPlaylistTaskObj = null;
		
		// Called when no clip could be fetched; parseMusic then downloads the first clip again,
		// and generateQuiz resumes at the unchanged QuizPosition.
		DownloadPlaylistTaskObj = new DownloadPlaylistTask(this, "", genre);//load playlist
		DownloadPlaylistTaskObj.execute(new String[] { "" });
	}


	/***
	 * Show Result
	 */
	private void showResult() {
		
		// The winner's points come first, e.g. player1point 3 and player2point 5 give "Player 2
		// wins \n 5 : 3"; equal points give "Draw".
		String score;
		
		// show result by check point
		if (this.player1point > this.player2point){
			score = "Player 1 wins \n " + player1point + " : "+ player2point;
		}
		else if(this.player2point > this.player1point){
			score = "Player 2 wins \n " + player2point + " : "+ player1point;
		}
		else {
			score = "Draw \n " + player1point + " : "+ player2point;
		}
		
		
		// move to result activity
		Intent intent = new Intent(this, Result2p.class);
		intent.putExtra("band", this.QuizBand);
		intent.putExtra("title", this.QuizTitle);
		intent.putExtra("score", score);
		intent.putExtra("genre", genre);
		// This activity keeps running beneath the result screen, so onDestroy and clearCache wait
		// until it is finished.
		startActivity(intent);
		overridePendingTransition(android.R.anim.slide_in_left,android.R.anim.slide_out_right);
	}

	/***
	 * Parse Json Data
	 * @param JSONSTR
	 */
	private void parseMusic(String JSONSTR) {
		try {
			
			// Every item needs "url", "title" and "band", or a JSONException sends control to the
			// retry below.
			JSONObject jo = new JSONObject(JSONSTR);
			JSONArray json = jo.getJSONArray("data");
			
			// create array
			QuizSounds = new String[json.length()];
			QuizTitle = new String[json.length()];
			QuizBand = new String[json.length()];
			
			for (int i = 0; i < json.length(); ++i) {
				
				JSONObject jsonObject = json.getJSONObject(i);
				
				//take item
				QuizSounds[i] = jsonObject.getString("url");
				QuizTitle[i] = jsonObject.getString("title");
				QuizBand[i] = jsonObject.getString("band");
			}

			// Checked after the loop; an empty "data" array leaves zero-length arrays and ends the
			// activity before any download.
			if (json.length() == 0) {
				Toast.makeText(this, "No song in this playlist", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}

			//start download data for player
			DownloadFilesTaskObj = new DownloadFilesTask(this, 1);
			DownloadFilesTaskObj.execute(new String[] { QuizSounds[0] });

			
		} catch(JSONException e){
			//jika terjadi kegagalan dalam parsing maka akan mendownload ulang playlist
			if(DownloadPlaylistTaskObj !=null) DownloadPlaylistTaskObj = null;
			// The "Retry " prefix shows in the dialog message; this path is also taken when the
			// download returned its placeholder text instead of JSON.
			DownloadPlaylistTaskObj = new DownloadPlaylistTask(this, "Retry ", genre);
			DownloadPlaylistTaskObj.execute(new String[] { "" });
			
		} 
	}

	
	/***
	 * Menindak lanjut aksi ketika suatu jawaban di ketuk
	 * @param AnswersPosition
	 * @param player
	 */
	private void quizClick(int AnswersPosition, int player) {
		// Only the first tap from either player counts; generateQuiz clears the flag for the next
		// question.
		if (answered) return;
		answered = true;
		
		//cancel timer
		this.TimerStatus.cancel();
		//stop music
		try {
			// stop throws IllegalStateException when the player is not in a stoppable state, e.g.
			// after a failed prepare.
			this.MusicPlayer.stop();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
		
		//check answer
		if (this.Answers.equalsIgnoreCase(String.valueOf(AnswersPosition))) {
			// benar
			
			//play sound
			Fungsi.playEffect(Quiz2p.this,1);
	
			// increase point
			if (player ==1) this.player1point++;
			else this.player2point++;

		} else {
			// salah  
			
			//play sound
			Fungsi.playEffect(Quiz2p.this,0);

			//vibrate
			Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			// Vibrates for 500 ms; this needs the VIBRATE permission.
			vibrator.vibrate(500);
		}
		
		
		//setelah durasi 1 detik maka akan otomatis lanjut ke soal berikutnya
		handler.postDelayed(new Runnable() {
			public void run() {
				// With 5 songs, an answer at position 4 makes QuizPosition 5, which equals the
				// length, so showResult runs.
				QuizPosition += 1;
				if (QuizPosition < QuizSounds.length)
					try {
						generateQuiz(JsonSrc, QuizPosition);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				else
					showResult();
			}
		}, 1000);

	}

	/***
	 * Cek apakah file berada di dalam folder
	 * @param dir
	 * @param f
	 * @return boolean
	 * @throws IOException
	 */
	private boolean isInsideDir(File dir, File f) throws IOException {
		// Canonical paths resolve ".." and links before comparing, so a name like "../x" is found
		// to lie outside.
		String base = dir.getCanonicalPath();
		String path = f.getCanonicalPath();
		// The trailing separator stops a sibling such as "/cache2/x" from matching the base
		// "/cache".
		return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	/***
	 * Fungsi otomatis konversi dimensi
	 * @param val
	 * @return int
	 */
	private int dptopx(int val) {
		// At density 2.0, 20 dp gives 40 px; the cast truncates any fraction.
		final float scale = getResources().getDisplayMetrics().density;
		val = (int) (val * scale);
		return val;
	}
	
	
	
	/***
	 * Bangun layout tampilan soal
	 * @param JSONSTR
	 * @param QuizPosition
	 * @throws JSONException
	 */
	@SuppressWarnings("deprecation")
	private void generateQuiz(String JSONSTR, int QuizPosition) throws JSONException {
		
		//bersihkan canvas layout jawaban
		Player1Layout.removeAllViews();
		Player2Layout.removeAllViews();
		Player1LayoutQuest.removeAllViews();
		Player2LayoutQuest.removeAllViews();
		answered = false;
		
		
		final JSONObject jo = new JSONObject(JSONSTR);
		final JSONArray json = jo.getJSONArray("data");

		
		// The parameter shadows the field; an index past the array makes getJSONObject throw a
		// JSONException to the caller.
		final JSONObject jsonObject = json.getJSONObject(QuizPosition);
		
		final String url = jsonObject.getString("url");

		// index of the correct option
		this.Answers = jsonObject.getString("jawaban");
		
		final JSONArray joo = jsonObject.getJSONArray("quest");
		
		String[] link = new String[joo.length()];
		// Labels exist for four options only, so "quest" has to hold at most four entries or the
		// label lookup goes out of bounds.
		String[] alphabet = new String[] { "A", "B", "C", "D" };
		String[] alphabet2 = new String[] { "A. ", "B. ", "C. ", "D. " };

		// player1 sits on the opposite side, so labels are reversed
		String[] alphabet_11 = new String[] { "D", "C", "B", "A" };
		String[] alphabet_22 = new String[] { "D. ", "C. ", "B. ", "A. " };


		for (int i = 0; i < joo.length(); i++) {

			JSONObject option = joo.getJSONObject(i);

			link[i] = option.getString("val");
			// Copied to a final local so each listener keeps its own option index.
			final int index = i;

			// Buttons
			FlipButton btn = new FlipButton(this);

			btn.setText(alphabet_11[i]);
			btn.setTag("player1");
			
			btn.setBackgroundResource(R.drawable.ui_buttons);
			btn.setPadding(dptopx(20), dptopx(15),dptopx(20),dptopx(15));
			
			LayoutParams params = new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.rightMargin=dptopx(5);
			params.leftMargin=dptopx(5);
			btn.setLayoutParams(params);
			
			
			btn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					quizClick(index,1);
					v.playSoundEffect(SoundEffectConstants.CLICK);
				}
			});
			
			// Text
			FlipText ftxt = new FlipText(this);
			ftxt.setTextColor(getResources().getColor(R.color.white));
			ftxt.setText(alphabet_22[i] + option.getString("val"));
			
			// add views
			Player1Layout.addView(btn);
			Player1LayoutQuest.addView(ftxt);
			Animation anim = AnimationUtils.loadAnimation(this,android.R.anim.fade_in);
			Player1Layout.startAnimation(anim);
			Player1LayoutQuest.startAnimation(anim);
		}
		
		
		for (int i = 0; i < joo.length(); i++) {

			JSONObject option = joo.getJSONObject(i);

			link[i] = option.getString("val");
			final int index = i;

			// Buttons
			Button btn = new Button(this);

			btn.setText(alphabet[i]);
			btn.setTag("player2");
			
			btn.setBackgroundResource(R.drawable.ui_buttons);
			btn.setPadding(dptopx(20), dptopx(15),dptopx(20),dptopx(15));
			
			LayoutParams params = new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.rightMargin=dptopx(5);
			params.leftMargin=dptopx(5);
			btn.setLayoutParams(params);
			
			
			btn.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					quizClick(index,2);
					v.playSoundEffect(SoundEffectConstants.CLICK);
				}
			});
			
			// Text
			TextView txtv = new TextView(this);
			txtv.setTextColor(getResources().getColor(R.color.white));
			txtv.setText(alphabet2[i] + option.getString("val"));
			
			// add views
			Player2Layout.addView(btn);
			Player2LayoutQuest.addView(txtv);
			Animation anim = AnimationUtils.loadAnimation(this,android.R.anim.fade_in);
			Player2Layout.startAnimation(anim);
			Player2LayoutQuest.startAnimation(anim);
		}

		//checking media belum ada
		if (this.MusicPlayer==null){
			
			//create media object
			this.MusicPlayer = new MediaPlayer();
			this.MusicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			
			//ketika musik sudah diputar habis maka akan dibuatkan method untuk menindaklanjuti
			this.MusicPlayer.setOnCompletionListener(new OnCompletionListener() {

				@Override
				public void onCompletion(MediaPlayer mp) {
					// When the clip ends, the timer stops, so the shown seconds stay at the clip's
					// end.
					TimerStatus.cancel();
				}
			});
		}else {
			try {
				this.MusicPlayer.reset();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
		
		
		String[] filname = url.split("m/");
		String audioPath =getExternalCacheDir()+"/"+filname[1];
		
		//cek ukuran data, minimal 50kb
		File cekfile = new File(audioPath);
		long  filesize = cekfile.length();
		
		//be careful playing sound
		try {
			
			// A clip under 51,200 bytes, or a missing one with length 0, counts as incomplete; the
			// thrown IOException leads to the download again below.
			if(filesize<50*1024) throw new IOException();
			
			this.MusicPlayer.setDataSource(audioPath);
			// prepare is synchronous, so the file is read before start is called.
			this.MusicPlayer.prepare();
			this.MusicPlayer.start();
			
			//create loop timer
			this.TimerStatus = new Timer();
			// Ticks on the Timer's own thread with no first delay and one second between ticks;
			// updateMedia passes the work to the UI thread.
			this.TimerStatus.scheduleAtFixedRate(new TimerTask() {
				public void run() {
					updateMedia();
				}
			}, 0, 1000);
			
			//download file berikutnya
			if(QuizPosition < (QuizSounds.length-1) ){
				if(DownloadFilesTaskObj !=null) DownloadFilesTaskObj = null;
				DownloadFilesTaskObj = new DownloadFilesTask(this, 0);
				DownloadFilesTaskObj.execute(new String[] { QuizSounds[QuizPosition+1] });
			}
			
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			
			//jika terjadi kegagan maka file akan di download ulang
			this.MusicPlayer.reset();
			
			if(DownloadFilesTaskObj !=null) DownloadFilesTaskObj = null;
			// Downloads the current clip again with the dialog; on success it calls generateQuiz
			// again for the same position.
			DownloadFilesTaskObj = new DownloadFilesTask(this, 1);
			DownloadFilesTaskObj.execute(new String[] { QuizSounds[QuizPosition] });
			
		}
		
		
	}

	
	/***
	 * Loop update timer music
	 */
	private void updateMedia() {
		// Views may only be changed on the UI thread, while this runs on the Timer thread.
		runOnUiThread(new Runnable() {

			public void run() {
				
				try {
					//jika sudah berputar baru di update timernya
					TimerTxt1.setText(convertTime(MusicPlayer.getCurrentPosition()));
					TimerTxt2.setText(convertTime(MusicPlayer.getCurrentPosition()));
				} catch (IllegalStateException e) {
					e.printStackTrace();
				}
				
			}
		});
	}
	
	/***
	 * Convert timer millisecond ke detik
	 * @param milliseconds
	 * @return
	 */
	private int convertTimex(int milliseconds) {

		// Integer division runs before Math.round, so the fraction is already dropped, e.g. 75,400
		// ms gives 75, then 15.
		int seconds = Math.round((milliseconds / 1000) % 60);

		return seconds;
	}
	
	/***
	 * convert timer string
	 * @param milliseconds
	 * @return
	 */
	private String convertTime(int milliseconds) {

		int seconds = Math.round((milliseconds / 1000) % 60);

		// Minutes are dropped and single digits padded, e.g. 5,000 and 65,000 ms both give "05".
		return seconds<10?"0"+String.valueOf(seconds):String.valueOf(seconds);
	}
	
	
	

	

	/**
	 * Async Task to Download file
	 * 
	 */
	private class DownloadFilesTask extends AsyncTask<String, Void, Boolean> {

		
		private Context ctx;
		private ProgressDialog dialog;
		/**
		 * 1 means a foreground download with a dialog that starts the question; 0 means a silent
		 * prefetch whose result is ignored.
		 */
		private int Opsi=0;
		
		// Konstruktor
		public DownloadFilesTask(Context c, int opsi) {
			Opsi = opsi;
			ctx = c;

			// The dialog exists only for option 1, so every later use of it checks Opsi first.
			if (Opsi==1) dialog = new ProgressDialog(c);

		}

		@Override
		protected Boolean doInBackground(String... urls) {
			
			File direct = ctx.getExternalCacheDir();  
			if(!direct.exists()){ 
				direct.mkdir(); 
			}
			
			
			int count = urls.length;
			boolean downloadStatus = false;

			if (!isCancelled()) {

				for (int i = 0; i < count; i++) {

					try {

						// Uses the same "m/" naming as generateQuiz, so the file written here is
						// the one read there.
						String filname[] = urls[i].split("m/");
						
						File cekfile = new File(ctx.getExternalCacheDir(), filname[1]);
						
						// Skips any name that resolves outside the cache directory.
						if (!isInsideDir(ctx.getExternalCacheDir(), cekfile)) continue;
							
						// A missing clip, or one under the 50 KiB that generateQuiz needs, is fetched again
						if(cekfile.length()<50*1024){
							DefaultHttpClient httpclient = new DefaultHttpClient();
							HttpGet get = new HttpGet(urls[i]);
							HttpResponse response = httpclient.execute(get);
							try (FileOutputStream out = new FileOutputStream(cekfile)) {
								response.getEntity().writeTo(out);
							}
						}
						
						// True once any URL was downloaded or was already cached whole.
						downloadStatus = true;

					} catch (NullPointerException e) {
						e.printStackTrace();
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}

			}

			return downloadStatus;
			
		}

		@Override
		protected void onPreExecute() {

			// The dialog is not shown on a finishing activity; cancelling it ends the quiz.
			if (!isCancelled() && !((Activity) ctx).isFinishing()) {
				
				if ( Opsi == 1){
					this.dialog.setMessage("Streaming Music");
					this.dialog.setTitle("Buffering");
					this.dialog.setCancelable(true);
					this.dialog
							.setOnCancelListener(new DialogInterface.OnCancelListener() {

								@Override
								public void onCancel(DialogInterface arg0) {
									finish();
								}
							});

					this.dialog.show();
				}
			}

		}

		@Override
		protected void onCancelled() {
			if ( Opsi == 1 && dialog.isShowing()) {
				try {
					dialog.dismiss();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}

			}
		}

		@Override
		protected void onPostExecute(Boolean success) {
			
			// Only the foreground download continues the quiz; a prefetch finishes without effect.
			if ( Opsi == 1){
				
				if (dialog.isShowing()) {
					try {
						dialog.dismiss();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}

				}
				
				if (success){
					try {
						// Uses the field QuizPosition, so the question whose clip was just fetched
						// is built again.
						generateQuiz(JsonSrc, QuizPosition);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}else{
					 Toast.makeText(this.ctx, "Something wrong with palylist, Reseting playlist",
					 Toast.LENGTH_SHORT).show();
					 redownloadPlaylist();
				}
			}

		}

	}
	
	
	
	/***
	 * ASYNC TASK LOAD DATA MUSIC ASSET
	 *
	 */
	private class DownloadPlaylistTask extends AsyncTask<String, Void, String> {

		private ProgressDialog dialog;
		private String msg;
		private Context mContext = null;
		private String genrex;
		
		/**
		 * Constructor
		 * 
		 * @param c
		 * @param message
		 */
		public DownloadPlaylistTask(Context c, String message, String genre) {
			// Prefixed to the dialog message, e.g. "Retry " gives "Retry Loading Music Playlist".
			msg = message;
			dialog = new ProgressDialog(c);
			this.mContext = c;
			genrex=genre;
		}

		@Override
		protected String doInBackground(String... arg0) {

			// Stays null only when cancelled before starting; a cancelled task gets onCancelled,
			// so null does not reach parseMusic.
			String page=null;
			if (!isCancelled()){
				
				// Not valid JSON, so any failure below leaves text that makes parseMusic fetch the
				// playlist again.
				page="abcde";
				
				try {
					
					String URL = "http://playlist-server.example/_android/playlist3.php?genre="+genrex;
	
					HttpClient hc = new DefaultHttpClient();
					HttpGet get = new HttpGet(URL);
					HttpResponse rp = hc.execute(get);
	
					BufferedReader in = new BufferedReader(new InputStreamReader(rp.getEntity().getContent()));
	
					try {
									  
						StringBuffer sb = new StringBuffer("");
						String line = "";
						String NL = System.getProperty("line.separator");
						while ((line = in.readLine()) != null) {
							// A line separator is added after every line, which JSON parsing
							// treats as whitespace.
							sb.append(line + NL);
						}
						in.close();
	
						page = sb.toString();
						
					}catch(Exception e){
						page="abcde";
					}	
					
				} catch (Exception e) {
					// connection failed, keep the invalid placeholder so parsing retries
				}
			}
			
			return page;
		}

		@Override
		protected void onPreExecute() {

			if (!isCancelled() && !((Activity) this.mContext).isFinishing()) {
				this.dialog.setMessage(msg+"Loading Music Playlist");
				this.dialog.setTitle("Preparing");
				this.dialog.setCancelable(true); 
				this.dialog
						.setOnCancelListener(new DialogInterface.OnCancelListener() {

							@Override
							public void onCancel(DialogInterface arg0) {
								finish();
							}
						});

				this.dialog.show();
			}

		}

		@Override
		protected void onCancelled() {

			try {
				if (this.dialog.isShowing())
					try {
						this.dialog.dismiss();
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
			} catch (IllegalArgumentException e) {
				e.printStackTrace();

			}
		}

		@Override
		protected void onPostExecute(String value) {

			
			if (this.dialog.isShowing()) {
				try {
					this.dialog.dismiss();
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				}

			}

			// Stored before parsing because generateQuiz reads JsonSrc for every question.
			JsonSrc = value;
			parseMusic(JsonSrc); 
		}

	}
	
	
}
