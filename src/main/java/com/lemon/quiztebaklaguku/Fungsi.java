/*
 * Static helpers shared by the activities: opening the app's store page, checking network and
 * external storage, awarding an hourly random bonus, showing an OK dialog, registering and
 * uploading player data by HTTP POST, and playing short sound effects. The bonus, registration and
 * upload helpers work through MusikDB, reading or writing the stored bonus time, unique id, status
 * and player statistics. The two network helpers block the calling thread until the whole reply is
 * read, which is why MainActivity calls genID from a background task.
 */
package com.lemon.quiztebaklaguku;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class Fungsi {

	public static void launchMarket(Context ctx) {
		Uri uri = Uri.parse("market://details?id=" + ctx.getPackageName());

		Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);

		myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		try {
			ctx.startActivity(myAppLinkToMarket);

		} catch (ActivityNotFoundException e) {

			Toast.makeText(ctx.getApplicationContext(), "Play Store app not found", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Returns true when there is an active network that is connected or still connecting; with no
	 * active network getActiveNetworkInfo gives null and the result stays false.
	 */
	public static Boolean checkInternet(Context ctx) {
		Boolean status = false;
		ConnectivityManager connectivityManager = (ConnectivityManager) ctx
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
		if (networkInfo != null) {
			status = networkInfo.isConnectedOrConnecting();
		}

		return status;
	}

	/**
	 * True only when external storage is mounted read-write; read-only and every other state give
	 * false.
	 */
	public static boolean checkSD() {
		boolean status = false;
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			status = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			status = false;
		} else {
			status = false;
		}

		return status;
	}
	
	/**
	 * Grants at most one bonus per hour. The stored last-bonus time and now are both handled as
	 * yyyy-MM-dd HH:mm:ss text, and a stored value that does not fit that pattern throws
	 * ParseException to the caller. Example: last bonus 10:00:00 and now 11:00:00 give 3,600,000
	 * ms, 60 minutes, so a bonus is paid; at 10:59:59 integer division gives 59 and nothing
	 * happens.
	 */
	@SuppressLint("SimpleDateFormat")
	public static void checkBonus(Context ctx) throws ParseException {
		 	 SimpleDateFormat outputFormat = new SimpleDateFormat ("yyyy-MM-dd HH:mm:ss");
	         SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
         	 // Formatting now and parsing it back drops the milliseconds, so both dates are
         	 // compared at whole-second precision.
         	 String currentDateandTime = sdf.format(new Date());

	         MusikDB myDB = new MusikDB(ctx);
	         Date startDate = outputFormat.parse(myDB.getLastBonus());
	         Date endDate = outputFormat.parse(currentDateandTime);

	         long diff = endDate.getTime() - startDate.getTime();

	         long diffMinutes = diff / (1000 * 60);
	         if(diffMinutes >= 60)
	         {
	        	// Storing the current time restarts the hour-long wait for the next call.
	        	myDB.setLastBonus(currentDateandTime);
	        	int min = 5;
	        	Random r = new Random();
	        	// nextInt(26) yields 0 to 25, so the bonus is 5 to 30 points; a draw of 12 adds
	        	// 17.
	        	int i1 = r.nextInt(26) + min;
	        	myDB.setAddPoint(i1);
	        	String msg = "You get $ " + String.valueOf(i1);
	        	infoDialog(msg, "Gift", ctx);
	         }
	}

	/**
	 * Shows a dialog with an info icon and one OK button; the empty click handler relies on the
	 * dialog closing itself when the button is pressed. Any exception while building or showing it
	 * is printed and swallowed.
	 */
	public static void infoDialog(String msg,String title, Context ctx) {
		try {
			new AlertDialog.Builder(ctx)
					.setTitle(title)
					.setMessage(msg)
					.setIcon(android.R.drawable.ic_dialog_info)
					.setNeutralButton("OK",
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(
										android.content.DialogInterface dlg,
										int which) {
								} // End of anonymous function

							}) // End of anonymous inner-class specification
					.show();
		} // End of try-block
		catch (Exception e) {
			e.printStackTrace();
		} // End of catch-block
	}


	/**
	 * Registers a fresh random UUID with the server. If the trimmed reply contains "on", the UUID
	 * is stored as this install's id and the status set to "on". The return value is the UUID
	 * followed by the reply, whatever the reply said. Network failures propagate as IOException or
	 * ClientProtocolException.
	 */
	public static String genID(Context ctx, MusikDB myDB)
			throws ClientProtocolException, IOException
	{
		BufferedReader in = null;
		String uniq = UUID.randomUUID().toString();
		try {
			HttpClient client = new DefaultHttpClient();
			HttpPost request = new HttpPost("http://songquiz.example/_android/generator.php");
			List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			// Post Data
			postParameters.add(new BasicNameValuePair("uid", uniq));
			postParameters.add(new BasicNameValuePair("sec", "ok"));

			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(
					postParameters);
			request.setEntity(formEntity);
			HttpResponse response = client.execute(request);
			// Get the http response
			in = new BufferedReader(new InputStreamReader(response.getEntity()
					.getContent()));

			StringBuffer sb = new StringBuffer("");
			String line = "";
			// Process the response from the Http Server
			while ((line = in.readLine()) != null) {
				// Lines are joined with no separator, so the later regex test sees the reply as
				// one line.
				sb.append(line);
			}

			in.close();
			String result = sb.toString().trim();
			// matches needs the whole string to fit, so the leading and trailing .* make this a
			// test for "on" anywhere in the reply.
			if(result.matches(".*on.*")){
				myDB.setUniq(uniq);
				myDB.setStatus("on");
			}

			return (uniq+result);

		} finally {
			// The finally close also covers an exception thrown while reading, when the close
			// inside try was never reached.
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}
	/**
	 * Reads name, points, id and the win, loss and play totals from MusikDB and closes it before
	 * any network work, then posts them with sec=ok. Returns the raw reply, each line followed by
	 * the platform line separator and not trimmed; network failures propagate to the caller.
	 */
	public static String setUpdateData(Context ctx) throws ClientProtocolException, IOException
	{
		MusikDB myDB = new MusikDB(ctx);

		String name=myDB.getName();
		String point=myDB.getPoint();
		String uid=myDB.getUniq();
		String twin=myDB.getTotalWin();
		String tlose=myDB.getTotalLose();
		String tplay=myDB.getTotalPlay();
		myDB.close();

		BufferedReader in = null;
		try {
			HttpClient client = new DefaultHttpClient();
			HttpPost request = new HttpPost("http://songquiz.example/_android/update.php");
			List<NameValuePair> postParameters = new ArrayList<NameValuePair>();
			// Post Data
			postParameters.add(new BasicNameValuePair("name", name));
			postParameters.add(new BasicNameValuePair("point", point));
			postParameters.add(new BasicNameValuePair("uid", uid));
			postParameters.add(new BasicNameValuePair("tplay", tplay));
			postParameters.add(new BasicNameValuePair("twin", twin));
			postParameters.add(new BasicNameValuePair("tlose", tlose));
			postParameters.add(new BasicNameValuePair("sec", "ok"));

			UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(
					postParameters);
			request.setEntity(formEntity);
			HttpResponse response = client.execute(request);
			// Get the http response
			in = new BufferedReader(new InputStreamReader(response.getEntity()
					.getContent()));

			StringBuffer sb = new StringBuffer("");
			String line = "";
			String NL = System.getProperty("line.separator");
			// Process the response from the Http Server
			while ((line = in.readLine()) != null) {
				sb.append(line + NL);
			}

			in.close();
			String result = sb.toString();

			return result;

		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}
	
	/**
	 * Plays ow.mp3 when opsi is 0 and correct.wav for any other value, on a new MediaPlayer each
	 * call, so several effects can play at once.
	 */
	public static void playEffect(Context ctx, int opsi)
	  {

	      MediaPlayer m = new MediaPlayer();

	      AssetFileDescriptor descriptor;
	      try 
	      {	  
	    	   if (opsi == 0) descriptor = ctx.getAssets().openFd("ow.mp3");
	    	   else descriptor = ctx.getAssets().openFd("correct.wav");
	    	 
	           m.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(),
	              descriptor.getLength());
	           descriptor.close();
	           m.prepare();
	           // Each effect has its own player, released once it has played
	           m.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
	        	   public void onCompletion(MediaPlayer mp) {
	        		   mp.release();
	        	   }
	           });
	           m.start();
	      } catch (Exception e){
	    	  // Any failure, such as a missing asset or a prepare error, releases the player here,
	    	  // because the completion listener would never fire.
	    	  m.release();
	      } 

	}

}
