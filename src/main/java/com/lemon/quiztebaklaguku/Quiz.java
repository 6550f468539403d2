/*
 * Runs a timed music quiz for the genre passed in the launching Intent. DownloadPlaylistTask
 * fetches the playlist JSON, parseMusic fills the clip, title and band arrays, and a
 * DownloadFilesTask with a dialog caches the first clip before its onPostExecute calls
 * generateQuiz. generateQuiz builds one button per option, plays the cached clip while a Timer
 * pushes elapsed seconds to the progress bar, and starts a silent download of the next clip.
 * quizClick scores the tap through MusikDB and, after a one-second delay, calls generateQuiz for
 * the next position or opens Result after the last one. JsonSrc, QuizPosition and the arrays are
 * shared by all these steps, and onDestroy stops the tasks, player, timer and delayed callback and
 * empties the cache.
 */
package com.lemon.quiztebaklaguku;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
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
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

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

public class Quiz extends Activity{
	// Buat variable
	private String Answers = null;
	/**
	 * QuizPosition indexes the playlist arrays and the "data" array in JsonSrc; wrongAnswer counts
	 * misses for Result.
	 */
	private int QuizPosition = 0, wrongAnswer = 0;
	/**
	 * Parallel arrays filled by parseMusic, all indexed by QuizPosition.
	 */
	private String[] QuizSounds, QuizBand, QuizTitle;
	private String genre;
	/**
	 * Raw playlist text, kept so generateQuiz can parse it again for each question.
	 */
	private String JsonSrc;
	/**
	 * Ticks every second while a clip plays; it is cancelled on a tap or at the end of the clip
	 * and recreated for each question.
	 */
	private Timer TimerStatus;
	private int correctAnswer;
	// Set by the first tap on a question, so later taps before the next question count for nothing
	private boolean answered = false;
	private Handler handler = new Handler();
	private TextView QuizPoint, QuizUser;
	private TextView TimerTxt;
	private MediaPlayer MusicPlayer;
	private DownloadPlaylistTask DownloadPlaylistTaskObj=null;
	private DownloadFilesTask DownloadFilesTaskObj=null;
	private ProgressBar song_time;
    private MusikDB  myDB;
    private LinearLayout QuizLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_quiz);
        //Ads
        AdView adView = (AdView) this.findViewById(R.id.adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
        //Background utama
        this.getWindow().setBackgroundDrawableResource(R.drawable.tile_bg);
        //Declare variable
        QuizLayout = (LinearLayout)findViewById(R.id.quizlayout);
        QuizPoint = (TextView) findViewById(R.id.quiz_point);
        QuizUser = (TextView) findViewById(R.id.quiz_username);
        TimerTxt = (TextView) findViewById(R.id.timer_txt);
        song_time = (ProgressBar) findViewById(R.id.time_song);
        song_time.setProgress(0);
        // The maximum of 13 matches the completion listener, which sets the bar to 13 when a clip
        // ends.
        song_time.setMax(13);
        //Ambil data user
        myDB = new MusikDB(this);
        //Set title dan nama user
        QuizPoint.setText("$ "+myDB.getPoint());
        QuizUser.setText(myDB.getName()); 
        // Without both checks no playlist is requested and the screen stays empty behind the info
        // dialog.
        if (Fungsi.checkInternet(this) && Fungsi.checkSD()){
        	readJson();
        } else {
        	Fungsi.infoDialog(getString(R.string.inet_error), getString(R.string.inet_error_title), this);
        }
        
    }
    
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the download tasks first so their callbacks do not build a quiz on a destroyed
        // activity.
        if(DownloadPlaylistTaskObj !=null ){
        	DownloadPlaylistTaskObj.cancel(true);
        }
	    if ( DownloadFilesTaskObj != null ){
			DownloadFilesTaskObj.cancel(true);
	    }
	    if ( MusicPlayer != null ){
	    	MusicPlayer.stop();
	    	MusicPlayer.release();
	    	// TimerStatus is still null if the player exists but no clip ever started, hence the
	    	// caught NullPointerException.
	    	try{
		    	TimerStatus.cancel();
	    	} catch ( NullPointerException e){
	    		e.printStackTrace();
	    	}
	    }
	    myDB.close();
	    // Removes the pending one-second advance posted by quizClick, so it cannot run
	    // generateQuiz or open Result after the activity is gone.
	    handler.removeCallbacksAndMessages(null);
	    
	    
	    clearCache();
    }
    
    private void clearCache(){
	    File fileList = getExternalCacheDir();
	    if ( fileList != null ){
		    File[] filenames = fileList.listFiles();
		    // Deletes every cached clip, so the next quiz downloads its clips again.
		    for (File tmpf : filenames) {
		        tmpf.delete();
		    }
	    }
    }
    
    // Perbaharui point user
    private void readPointNow(){
    	QuizPoint.setText("$ "+myDB.getPoint());
        QuizUser.setText(myDB.getName()); 
    }
    //Reading JSON playlist with background TASK Asyncronus
    private void readJson(){
    	genre = getIntent().getStringExtra("genre");
	    // Sends the stored uniqid with the genre; the empty message means the dialog shows no
	    // retry prefix.
	    DownloadPlaylistTaskObj  = new DownloadPlaylistTask(this,genre, myDB.getUniq(),"");
	    DownloadPlaylistTaskObj.execute("");
    }
    
    private void redownloadPlaylist(){
    	if(DownloadPlaylistTaskObj != null){
    		DownloadPlaylistTaskObj = null;
    	}
    	genre = getIntent().getStringExtra("genre");
	    DownloadPlaylistTaskObj  = new DownloadPlaylistTask(this,genre, myDB.getUniq(),"");
	    DownloadPlaylistTaskObj.execute("");
    }
    //Function showing result
    private void showResult(){
		// Hands Result the full title and band lists plus both counts.
		Intent intentx = new Intent(this, Result.class);
    	intentx.putExtra("band", QuizBand);
    	intentx.putExtra("title", QuizTitle);
    	intentx.putExtra("correct", correctAnswer);
    	intentx.putExtra("wrong", wrongAnswer);
    	intentx.putExtra("genre", getIntent().getStringExtra("genre"));
		startActivity(intentx);
		this.overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right );
    }
    
    //Parsing Json to get music file urls, titles and bands
    private void parseMusic(String JSONSTR){
    	try {
			JSONObject jo = new JSONObject(JSONSTR);
			JSONArray json = jo.getJSONArray("data");
			QuizSounds = new String[json.length()];
			QuizTitle = new String[json.length()];
	    	QuizBand = new String[json.length()];
	    	for ( int i =0; i < json.length(); i++){
	    		JSONObject jsonObjectx = json.getJSONObject(i);
	    		 QuizSounds[i] = jsonObjectx.getString("url");
	    		 QuizTitle[i] = jsonObjectx.getString("title");
	    		 QuizBand[i] = jsonObjectx.getString("band");
	    	}
	    	// An empty playlist ends the activity before any clip download starts.
	    	if (json.length() == 0) {
	    		Toast.makeText(this, "No song in this playlist", Toast.LENGTH_SHORT).show();
	    		finish();
	    		return;
	    	}
	    	// Option 1 shows the buffering dialog, and a successful download then calls
	    	// generateQuiz at QuizPosition, which is 0 here.
	    	DownloadFilesTaskObj = new DownloadFilesTask(this,1);
    		DownloadFilesTaskObj.execute(QuizSounds[0]);
		} catch (JSONException e) {
			// Any parse failure, including the "error" text from a failed fetch, requests the
			// playlist again with a "Retry " dialog prefix; this repeats until parsing works or
			// the user cancels the dialog.
			if(DownloadPlaylistTaskObj != null){
	    		DownloadPlaylistTaskObj = null;
	    	}
			DownloadPlaylistTaskObj  = new DownloadPlaylistTask(this,genre, myDB.getUniq(),"Retry ");
			DownloadPlaylistTaskObj.execute("");
		}
    }
    //Called when an answer button is clicked; moves on to the next quiz after a delay
    private void quizClick( int AnswersPosition ){
    	// Ignores a second tap while the delayed advance is pending; generateQuiz clears the flag.
    	if (answered) return;
    	answered = true;
    	// Stopping the timer freezes the progress bar at the moment of the tap, which the scoring
    	// reads.
    	TimerStatus.cancel();
		try{
        	MusicPlayer.stop();
    	} catch( IllegalStateException e) {
    		e.printStackTrace();
    	}
    	
		// Reward depends on whole seconds elapsed: under 3 gives 10, under 6 gives 6, under 9
		// gives 3, otherwise 1, so a correct tap at second 4 earns 6 and a tap after the clip
		// ended (progress 13) earns 1.
		if (Answers.equalsIgnoreCase( String.valueOf( AnswersPosition ))){
        	int pointnya;
        	if(song_time.getProgress() < 3){
        		pointnya = 10;
        	} else if( song_time.getProgress() < 6) {
        		pointnya = 6;
        	} else if (song_time.getProgress() < 9){
        		pointnya = 3;
        	} else {
        		pointnya = 1;
        	}
        	myDB.setAddPoint(pointnya);
        	Fungsi.playEffect(this,1);
        	correctAnswer++;
		} else {
			// A wrong tap costs 5 points through setMinPoint, which floors low scores at 0.
			myDB.setMinPoint(5);
			Fungsi.playEffect(this,0);
			Vibrator vib = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);
			vib.vibrate(500);
			wrongAnswer++;
		}	
		readPointNow();
    	// After 1000 ms it either shows the next question or, past the last clip, the result
    	// screen. onDestroy drops it when the quiz is left before then.
    	handler.postDelayed(new Runnable() { 
    	     public void run() { 
    	     	QuizPosition++;
    	     	// Once QuizPosition reaches the playlist length, the result screen is shown
    	     	// instead of another question.
    	     	if ( QuizPosition < QuizSounds.length  ) {
    	     		 try {
		     			generateQuiz(JsonSrc,QuizPosition );
		     		} catch (JSONException e) {
		     			e.printStackTrace();
		     		}
    	     	} else {
    	     		showResult();
    	     	}
    	     } 
    	}, 1000);
    	
    }
    //Parsing Json to generate Quiz 
    private void generateQuiz(String JSONSTR, int QuizPosition) throws JSONException {
    	// Clears the previous buttons and reopens the question to taps before reparsing the stored
    	// playlist for this position.
    	QuizLayout.removeAllViews();
    	answered = false;
    	JSONObject jo = new JSONObject(JSONSTR);
		JSONArray json = jo.getJSONArray("data");
		JSONObject jsonObject = json.getJSONObject(QuizPosition);
		String url = jsonObject.getString("url");
		Answers = jsonObject.getString("jawaban");
	
		 JSONArray joo = jsonObject.getJSONArray("quest");
		 String []link = new String[joo.length()];
		 for ( int i = 0 ; i < joo.length() ; i++ ){
			 JSONObject jsonObjectx = joo.getJSONObject(i);
			 link[i] = jsonObjectx.getString("val");
			final int pos1 = i;
			Button btn = new Button(this);
			btn.setBackgroundResource(R.drawable.ui_buttons);
			btn.setText(jsonObjectx.getString("val"));
			// Each button captures its own index in pos1, so quizClick receives the position to
			// compare with Answers.
			btn.setTag("btn_"+String.valueOf(i));
			btn.setOnClickListener( new Button.OnClickListener(){
				public void onClick(View v)
				{
					quizClick(pos1);
					v.playSoundEffect(SoundEffectConstants.CLICK);
				}
			} );
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT );
			params.bottomMargin = 5;
			btn.setLayoutParams(params);
			QuizLayout.addView(btn);
		    Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.slide_in_left);
		    QuizLayout.startAnimation(anim);
		 }

		// The player and its completion listener are created once; later questions reuse it after
		// reset.
		if ( MusicPlayer == null ){
			MusicPlayer = new MediaPlayer();
    		MusicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    		MusicPlayer.setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer arg0) {
					// When the clip ends the timer stops and the bar is set to 13, so a later
					// correct tap gets the lowest reward.
					TimerStatus.cancel();
					song_time.setProgress(13);
				}
			});
    	} else {
    		try{
    			MusicPlayer.reset();
    		} catch ( IllegalStateException e ){
    			e.printStackTrace();
    		}
    	}
		// The cache file name is the text after the first "m/" in the URL, up to any second "m/";
		// DownloadFilesTask derives the same name, so both agree on the path.
		String [] filname = url.split("m/");
		String audioPath = getExternalCacheDir() + "/" +filname[1];
		long streamLong = new File( audioPath).length();
		
    	try {
    		// files this small are treated as incomplete downloads
    		if ( streamLong < 51200 ){
    			throw new IOException();
    		}
    		MusicPlayer.setDataSource(audioPath);
			MusicPlayer.prepare();
			MusicPlayer.start();
			TimerStatus = new Timer();  
			TimerStatus.scheduleAtFixedRate(new TimerTask(){
				@Override
				public void run() {
					updateMedia(); // fungsi auto update GUI
				}}, 0,1000);
			// Prefetches the next clip with option 0, which shows no dialog and does nothing when
			// it finishes.
			if (QuizPosition < QuizSounds.length - 1) {
				if ( DownloadFilesTaskObj != null ){
					DownloadFilesTaskObj = null;
				}
				DownloadFilesTaskObj = new DownloadFilesTask(this,0);
	    		DownloadFilesTaskObj.execute(QuizSounds[QuizPosition+1]);
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (SecurityException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// Resets the player and downloads this position's clip again with option 1; its
			// onPostExecute then calls generateQuiz for the same position.
			MusicPlayer.reset();
			if ( DownloadFilesTaskObj != null ){
				DownloadFilesTaskObj = null;
			}
			DownloadFilesTaskObj = new DownloadFilesTask(this,1);
    		DownloadFilesTaskObj.execute(QuizSounds[QuizPosition]);
		}
		
	}
    //Fungsi update GUI 
	 private void updateMedia(){
	    	// The Timer runs on its own thread, so view updates are posted to the UI thread.
	    	runOnUiThread(new Runnable() {
				@Override
				public void run() {
					 
					try{
						TimerTxt.setText(convertTime(MusicPlayer.getCurrentPosition()));
						song_time.setProgress(convertTimex(MusicPlayer.getCurrentPosition()));
					} catch ( IllegalStateException e){
						e.printStackTrace();
					}
				}
	    	});
	    }
	    
	    private int convertTimex( int milliseconds ){
	    	// Integer division drops the milliseconds before rounding, so 7900 ms gives 7; the
	    	// modulo restarts the count at 60 seconds.
	    	int seconds = Math.round((milliseconds /1000) % 60);
	    	return seconds ;
	    }
	    
	    private String convertTime( int milliseconds ){
	    	int seconds = Math.round((milliseconds /1000) % 60);
	    	// Pads single digits, so 7400 ms becomes "07" and 12000 ms becomes "12".
	    	return (seconds < 10) ? "0"+String.valueOf(seconds) : String.valueOf(seconds);
	    }

	    private boolean isInsideDir( File base, File target ) throws IOException {
	    	String basePath = base.getCanonicalPath();
	    	String targetPath = target.getCanonicalPath();
	    	// Compares canonical paths with a trailing separator, so "/cache/a.mp3" is inside
	    	// "/cache" while "/cache2/a.mp3" is not.
	    	return targetPath.startsWith(basePath.endsWith(File.separator) ? basePath : basePath + File.separator);
	    }
	//Background process: download a song clip
	private class DownloadFilesTask extends AsyncTask<String, Void, Boolean> {
		private ProgressDialog dialog;
		private Context ctx;
		/**
		 * 1 shows a dialog and continues the quiz when done; 0 downloads quietly and stops there.
		 */
		private int Opsi=0;
		public DownloadFilesTask(Context c,int i){
			Opsi=i;
			ctx = c;
			if(Opsi == 1){
		   		 dialog = new ProgressDialog(c);
			}
		}
	    protected Boolean doInBackground(String... urls) {
			boolean downloadStatus = false;
			File direct = ctx.getExternalCacheDir();
		    if(!direct.exists()){
		        direct.mkdir();
		    }
		    int count = urls.length;
		    if (!isCancelled()){
			    for (int i = 0; i < count; i++) {
			    	try {
			    		String [] filname = urls[i].split("m/");
			    		File target = new File(ctx.getExternalCacheDir(),filname[1]);
			    		// Refuses a derived name that resolves outside the cache directory, for
			    		// example one containing "../".
			    		if ( !isInsideDir(ctx.getExternalCacheDir(), target) ){
			    			throw new IOException("Invalid file name: " + filname[1]);
			    		}
			    		File cekfile = new File( ctx.getExternalCacheDir() + filname[1] );
			    		// The HTTP request is skipped when cekfile already exists.
			    		if ( !cekfile.exists() ){
				    		HttpClient httpclient = new DefaultHttpClient();
				    		HttpGet request = new HttpGet(urls[i]);
				    		HttpResponse response = httpclient.execute(request);
							// The response body is written straight into the cache file, and
							// try-with-resources closes the stream even if writing fails.
							try (FileOutputStream out = new FileOutputStream(target)) {
								response.getEntity().writeTo(out);
							}
			    		} 
			    		// Reached only when the file was written or already existed; any exception
			    		// leaves the status false for a single URL.
			    		downloadStatus = true;
			    	} catch (NullPointerException e ) {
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
	    
	    protected void onPreExecute(){
	    	if(!isCancelled()){
	    		// The dialog is only shown while the activity is alive; cancelling it ends the
	    		// whole quiz.
	    		if (!((Activity) ctx ).isFinishing()){
			    	if ( Opsi == 1 ){
			    		dialog.setMessage("Streaming Music");
						dialog.setTitle("Buffering");
				    	dialog.setCancelable(true);
				    	dialog.setOnCancelListener( new DialogInterface.OnCancelListener(){
							@Override
							public void onCancel(DialogInterface dialog) {
								Quiz.this.finish();
							}
				    	});
						dialog.show();
			    	}
		    	}
	    	}
	    }
	    
	    protected void onCancelled(){
	    	if ( Opsi == 1 && dialog.isShowing() ){
	    		try{
					dialog.dismiss();
				} catch ( IllegalArgumentException e ){
					e.printStackTrace();
				}
	    	}
	    }
	    
	    
	    protected void onPostExecute(Boolean result) {
	    	// Only option 1 drives the flow: success builds the question at the current position,
	    	// failure refetches the whole playlist.
	    	if ( Opsi == 1 ) {
		   		 if (dialog.isShowing()) {
					try{
						dialog.dismiss();
					} catch ( IllegalArgumentException e ){
						e.printStackTrace();
					}
		        }
		   		 if ( result ){
					try {
						generateQuiz(JsonSrc, QuizPosition );
					} catch (JSONException e) {
						e.printStackTrace();
					}
		   		 } else {
		   			Toast.makeText(ctx, "Something wrong with palylist, Reseting playlist", Toast.LENGTH_SHORT).show();
		   			redownloadPlaylist();
		   		 }
	    	}
   		

	    }
	}
	//Background process: download the playlist
	private class DownloadPlaylistTask extends AsyncTask<String, Void, String> {
		private ProgressDialog dialog;
		private Context mContext = null;
		private String genres, uid, msg;
		public DownloadPlaylistTask(Context c,String genre, String id, String message){
			genres = genre;
			uid = id;
			msg = message;
	   		 dialog = new ProgressDialog(c);
	   		 mContext = c;
		}
	
	    /**
	     * Any exception in the request or read yields "error", which parseMusic fails to parse and
	     * so retries; the result is null if the task was already cancelled.
	     */
	    protected String doInBackground(String... urls) {
			String page = null;
			if (!isCancelled()){
				try {
					String URL = "http://quizapp.example/_android/playlist2.php?genre="+genres+"&uid="+uid;
					HttpClient client = new DefaultHttpClient();
					HttpGet request = new HttpGet(URL);
					HttpResponse response = client.execute(request);
					BufferedReader in = new BufferedReader
					  (new InputStreamReader(response.getEntity().getContent()));
		
					StringBuffer sb = new StringBuffer("");
					String  line="";
					String NL = System.getProperty("line.separator");
					// readLine strips line endings, so each line is rejoined with the platform
					// separator.
					while ((line = in.readLine()) != null){
						sb.append(line + NL);
					}
					in.close();
					page = sb.toString();
				} catch(Exception e){
					page ="error";
				}
			}
        return page;
	    }
	    
	    protected void onPreExecute(){
	    	if (!isCancelled() && !((Activity) mContext ).isFinishing()){
		    	dialog.setMessage(msg + "Loading Music Playlist");
				dialog.setTitle("Preparing");
		    	dialog.setCancelable(true);
		    	dialog.setOnCancelListener( new DialogInterface.OnCancelListener(){
					@Override
					public void onCancel(DialogInterface dialog) {
						Quiz.this.finish();
					}
		    	});
				dialog.show();
		    }
	    }
	    
	    protected void onCancelled(){
	    	try{
	    		if (dialog.isShowing()) {
					try{
						dialog.dismiss();
					} catch ( IllegalArgumentException e ){
						e.printStackTrace();
					}
		        }
	    	} catch ( IllegalArgumentException e ){
				e.printStackTrace();
			}
			
	    }
	    
	    
	    protected void onPostExecute(String value) {
	        if (dialog.isShowing()) {
				try{
					dialog.dismiss();
				} catch ( IllegalArgumentException e ){
					e.printStackTrace();
				}
	        }
	        // Stored before parsing because generateQuiz later reparses this same text for every
	        // question.
	        JsonSrc = value;
	        parseMusic(JsonSrc);
	    }
	}
}
