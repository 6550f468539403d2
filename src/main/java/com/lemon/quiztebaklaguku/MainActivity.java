/*
 * Home screen of the quiz: shows the stored points and player name, loads a banner ad, and routes
 * each genre button to a single-player Quiz with a genre code, or to the two-player genre picker,
 * scores, settings or help. In onCreate it needs both a network connection and mounted external
 * storage; without them it shows an error and disables every button except help. With them, an
 * install whose stored status is "off" registers in the background through RegTask, and the hourly
 * bonus check runs. onResume refreshes the labels once registered, and onDestroy cancels
 * registration and closes the database.
 */
package com.lemon.quiztebaklaguku;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.IOException;
import java.text.ParseException;

import org.apache.http.client.ClientProtocolException;

public class MainActivity extends Activity{	  
	/**
	 * Labels for the stored point balance and player name, filled in onCreate and refreshed in
	 * onResume.
	 */
	private TextView QuizPoint;
	private TextView QuizUser;
	/**
	 * Background registration, kept so onDestroy can cancel it; stays null when no registration
	 * was started.
	 */
	private RegTask RegTaskObj;
	public Context ctx;
	/**
	 * Database shared by the click handler, onResume, RegTask and onDestroy.
	 */
	private MusikDB myDB;
	@SuppressLint("SimpleDateFormat")
	@Override
  protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.activity_main);
      
      AdView adView = (AdView)this.findViewById(R.id.adView);
      AdRequest adRequest = new AdRequest.Builder().build();
      adView.loadAd(adRequest);
      Window window = getWindow();
      window.setBackgroundDrawableResource(R.drawable.tile_bg);
    
      QuizPoint = (TextView) findViewById (R.id.quiz_point);
	  QuizUser = (TextView) findViewById (R.id.quiz_username);
      
      Button btn_random = (Button) findViewById (R.id.btn_random);
      Button btn_pop = (Button) findViewById (R.id.btn_pop);
      Button btn_slow_rock = (Button) findViewById (R.id.btn_slow_rock);
      Button btn_hard_rock = (Button) findViewById (R.id.btn_hard_rock);
      Button btn_latin = (Button) findViewById (R.id.btn_latin);
      Button btn_score = (Button) findViewById (R.id.btn_score);
      Button btn_setting = (Button) findViewById (R.id.btn_setting);
      Button btn_help = (Button) findViewById (R.id.btn_help);
      Button btn_2player = (Button) findViewById (R.id.btn_2pemain);
      Button btn_indo = (Button) findViewById (R.id.btn_indo);
      Button btn_love = (Button) findViewById (R.id.btn_love);
      
      // One listener serves every button and tells them apart by view id. Genre buttons send codes
      // as the "genre" string extra to Quiz: random 1, pop 2, slow rock 3, hard rock 4, Indonesia
      // 5, Latin 6, love 7. myDB is read inside the handler at click time, after onCreate has
      // assigned it.
      View.OnClickListener clickHandle = new View.OnClickListener() {
          
          @Override
          public void onClick(View view) 
          {
        	  
        	  Intent intentx = new Intent(MainActivity.this, Quiz.class);
        	  Integer.parseInt(myDB.getPoint()); 
        	  switch(view.getId()) 
              {
	              case R.id.btn_random:
	            	  intentx.putExtra("genre", "1");
	            	  startActivity(intentx);
	            	  overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
              		  break;
	              case R.id.btn_pop:
	            	  intentx.putExtra("genre", "2");
	            	  startActivity(intentx);
	            	  overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	            	  break;
	              case R.id.btn_slow_rock:
	            	  intentx.putExtra("genre", "3");
	            	  startActivity(intentx);
	            	  overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	            	  break;
	              case R.id.btn_hard_rock:
	            	  intentx.putExtra("genre", "4");
	            	  startActivity(intentx);
	            	  overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	            	  break; 
	              case R.id.btn_indo:
	            	  intentx.putExtra("genre", "5");
	            	  startActivity(intentx);
	            	  overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	            	  break;
	              case R.id.btn_latin:
	            	  intentx.putExtra("genre", "6");
	            	  startActivity(intentx);
	            	  overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	            	  break;
	              case R.id.btn_love:
	            	  intentx.putExtra("genre", "7"); 
	            	  startActivity(intentx);
	            	  overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	            	  break;
	              // The two-player button opens a genre list instead of starting a quiz directly.
	              case R.id.btn_2pemain:
	            	  popUp();
	            	  break;
	              case R.id.btn_score:
	            	  Intent intent1 = new Intent(MainActivity.this, Score.class);
	                  startActivity(intent1);
	                  overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	              	  break; 
	
	              case R.id.btn_setting:
	            	  Intent intent2 = new Intent(MainActivity.this, Setting.class);
	                  startActivity(intent2);
	                  overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	              	  break;             
	              case R.id.btn_help:
	            	  Intent intent3 = new Intent(MainActivity.this, Help.class);
	                  startActivity(intent3);
	                  overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
	              	  break;
              }
          }
      };
      
      //setup button onclick
      btn_random.setOnClickListener(clickHandle);
      btn_pop.setOnClickListener(clickHandle);
      btn_slow_rock.setOnClickListener(clickHandle);
      btn_hard_rock.setOnClickListener(clickHandle);
      btn_latin.setOnClickListener(clickHandle);
      btn_score.setOnClickListener(clickHandle); 
      btn_setting.setOnClickListener(clickHandle); 
      btn_help.setOnClickListener(clickHandle); 
      btn_2player.setOnClickListener(clickHandle);
      btn_indo.setOnClickListener(clickHandle);
      btn_love.setOnClickListener(clickHandle);
      
      ctx = this;
      // Must exist before onResume and before any click, both of which read it; onCreate finishes
      // before either can run.
      myDB = new MusikDB(this);
      QuizPoint.setText("$ " + myDB.getPoint());
      QuizUser.setText(myDB.getName());
      if(Fungsi.checkInternet(this) && Fungsi.checkSD()==true)  {
    	  // Only an install still marked "off" registers; genID sets it to "on" when the server's
    	  // reply contains "on".
    	  if(myDB.getStatus().equalsIgnoreCase("off")){
			  RegTaskObj = new RegTask(this, myDB);
			  RegTaskObj.execute("");
		  
    	  }
    	  
          // A stored bonus time that fails to parse is ignored here, so the screen still opens,
          // just without a bonus.
          try {
        	  Fungsi.checkBonus(this);
          }
          catch(ParseException localParseException) {}         
      }else{
    	  // Help is the one button left enabled when offline or without storage.
    	  Fungsi.infoDialog(getString(R.string.inet_error), getString(R.string.inet_error_title), this);  	  
    	  btn_random.setEnabled(false);
          btn_pop.setEnabled(false);
          btn_slow_rock.setEnabled(false);
          btn_hard_rock.setEnabled(false);
    	  btn_score.setEnabled(false); 
          btn_setting.setEnabled(false); 
          btn_2player.setEnabled(false);          
          btn_latin.setEnabled(false);  
          btn_indo.setEnabled(false);
          btn_love.setEnabled(false);
      }
      
  }  
	@Override
	protected void onDestroy() {
		// The retry loop in RegTask checks isCancelled after each attempt, so cancelling here ends
		// it once the attempt in progress returns.
		super.onDestroy();
		//Stop AsyncTask on activity Ends
		if (RegTaskObj != null)
			RegTaskObj.cancel(true);
		myDB.closeDB();  
	
	}
  
  @Override
  protected void onResume() {
      super.onResume();
      // Labels are refreshed only once registration has succeeded and the status is "on".
      if(myDB.getStatus().equalsIgnoreCase("on")){
    	QuizPoint.setText("$ " + myDB.getPoint());
        QuizUser.setText(myDB.getName());
      }	
	}
  
  /**
   * Lists the seven genres in the same order as the single-player codes, so item index plus one is
   * the genre code: picking "Latin Hits Song" at index 5 sends "6", as btn_latin does. The choice
   * starts Quiz2p.
   */
  private void popUp(){
	  CharSequence[] items = {"Random Hits Song","POP Hits Song","Rock Hits Song", "Hard Rock - Metal Hits Song", "Indonesia Hits Song",
			  				"Latin Hits Song","Love Hits Song"}; 
      AlertDialog.Builder builder = new AlertDialog.Builder(this);
      builder.setTitle("Pilih Genre Music");
      builder.setItems(items, new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int item) 
          {    
        	  Intent intent4 = new Intent(MainActivity.this,Quiz2p.class);
        	  intent4.putExtra("genre",String.valueOf(item+1));
        	  startActivity(intent4);
        	  overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
          }
      });
   AlertDialog alert = builder.create();

   alert.show();
} 
  /**
   * Registers the install off the UI thread behind a cancelable progress dialog; cancelling the
   * dialog finishes the activity, whose onDestroy then cancels this task.
   */
  private class RegTask extends AsyncTask <String, Void, String> 
    {
		private ProgressDialog dialog;
		private Context ctx;
		private MusikDB myDBobj;
		public RegTask(Context c, MusikDB myDB ) 
		{
		    ctx = c;
		    dialog = new ProgressDialog(c);
		    myDBobj = myDB;
		} 
		// Retries registration until the server answers "on"
		@Override
	    protected String doInBackground(String... params) {
			// Calls genID again straight after each exception or each reply without "on"; an
			// exception leaves status unchanged. The UUID part of genID's result holds only hex
			// digits and hyphens, so a match can come only from the server's reply. Returns the
			// last result, or "off" when no attempt returned.
			String status="off";
			if (!isCancelled()) {
				do {
					try {
						status = Fungsi.genID(ctx, myDBobj);
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				} while (!status.matches(".*on.*") && !isCancelled());
			}
		return status;

		}
		@Override
		protected void onCancelled() {
			// Runs instead of onPostExecute when the task is cancelled, so the progress dialog is
			// dismissed here too; a dismiss error is printed, not thrown.
			try {
				if (dialog.isShowing()) { // dismiss the dialog
					try {
					    dialog.dismiss();
					}
					catch (IllegalArgumentException e) {
						e.printStackTrace();
					}
				}
			}
			catch (IllegalArgumentException e) {
				e.printStackTrace();
			}
		}
		@Override
		protected void onPreExecute() 
		{
			// Skips the dialog when the task is already cancelled or the activity is closing,
			// since a finishing activity cannot safely show a new dialog.
			if (isCancelled() || ((Activity) ctx).isFinishing())
			    return;
	
			else {	
					dialog.setMessage("Application Registration...");
					dialog.setTitle("Setup");
					dialog.setCancelable(true);
					dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
		
					        @Override
					        public void onCancel(DialogInterface dialog) {
					        	// finish() here is MainActivity's, so backing out of registration
					        	// closes the home screen.
					        	finish();
					        }
					});
					dialog.show();
			}
		}
		@Override
		protected void onPostExecute(String value) 
		{
			// Only the dialog is closed here; genID already wrote the id and status in the
			// background.
			if (dialog.isShowing()) { // dismiss the dialog
				try {
				    dialog.dismiss();
				}
				catch (IllegalArgumentException e) {
					e.printStackTrace();
				}
			}
		}
	
    }



}
