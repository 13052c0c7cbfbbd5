/*
 * Measures how long the player actively plays and reports it to a remote API as signed GET
 * requests. startApp logs in and then starts two timers. Every 15 seconds the first folds elapsed
 * seconds into playing_time and pauses after 15 seconds without a tap. Every 5 minutes the second
 * uploads the total through sendData. tapNotify resumes counting, and stopApp flushes the last
 * seconds and cancels both timers. Every request goes through sendPost to a PostTask, whose
 * onPostExecute acts on the reply type, and the shared counters are guarded by synchronizing on
 * the instance.
 */
package com.free.thedarkcaveNew;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class SgameAPI extends Activity {

	/**
	 * Shared instance returned by getInstance, created on its first call.
	 */
	private static SgameAPI instance;
	private String KGameSchema;
	private String device_uuid;
	final private boolean debug = false;
	private final String api_salt = "YOUR_API_SALT";
	private Timer timer_tap,timer_server;
	/**
	 * playing_time holds counted seconds not yet confirmed by the server; sending_playing_time
	 * holds the seconds of the upload in flight, and 0 means none is pending.
	 */
	private long playing_time=0,sending_playing_time=0;
	private boolean pause=false;
	/**
	 * Epoch seconds: start_time is when the current counting stretch began, and is 0 while paused
	 * or stopped; last_tap is the latest tap.
	 */
	private long start_time=0,last_tap=0;
	private Intent intent;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	public static SgameAPI getInstance() {
		if (instance == null) {
			instance = new SgameAPI();
		}
		return instance;
	}

	public String getGameSchema() {
		return KGameSchema;
	}

	public SgameAPI() {
		device_uuid="test";
	}

	/**
	 * Must run before stopApp, which cancels the timers created here.
	 */
	public void startApp(Activity mainActivity) {
		intent = mainActivity.getIntent();

		// For example, package com.free.thedarkcaveNew becomes com_free_thedarkcaveNew, which data
		// uploads send as gameschema.
		KGameSchema = mainActivity.getPackageName().replace('.', '_');

		String deviceId = Settings.Secure.getString(mainActivity.getContentResolver(),
				Settings.Secure.ANDROID_ID);

		device_uuid = deviceId;

		// If the login reply reports failure, onPostExecute falls back to getDataFromIntent.
		login();

		pause = false;
		last_tap = new Date().getTime() / 1000;
		timer_tap = new Timer();
		timer_server = new Timer();

		start_time = new Date().getTime() / 1000;

		// Every 15 seconds: accumulate playing time and pause after 15 seconds without taps
		timer_tap.schedule(new TimerTask() {
			@Override
			public void run() {
				synchronized (SgameAPI.this) {
					long newTime = new Date().getTime() / 1000;
					if (!pause) {
						// Example: start_time 100 and a tick at 115 add 15 seconds and move
						// start_time to 115, so the next tick adds only its own 15.
						playing_time += (newTime - start_time);
						start_time = newTime;
					}

					// pause() ignores the call when already paused, so this can fire on every idle
					// tick.
					if (newTime - last_tap > 15) {
						pause();
					}
				}
			}
		}, 15 * 1000, 15 * 1000);

		// The first upload comes after 5 minutes, and sendData skips a tick while an earlier
		// upload is still pending.
		timer_server.schedule(new TimerTask() {
			public void run() {
				synchronized (SgameAPI.this) {
					sendData(playing_time);
				}
			}
		}, 5 * 60 * 1000, 5 * 60 * 1000);
	}

	/**
	 * Call on each user tap; if the idle check had paused counting, it restarts from now.
	 */
	public synchronized void tapNotify() {
		last_tap = new Date().getTime() / 1000;
		if (pause) {
			resume();
		}
	}

	/**
	 * A non-empty device-id query parameter in the launch URI triggers registration; otherwise a
	 * hint is shown, picked by whether the language code contains "it" or "es", with English as
	 * the fallback.
	 */
	private void getDataFromIntent() {
		if (intent != null) {

			Uri data = intent.getData();

			if (data != null && data.getQuery() != null && !data.getQuery().isEmpty()) {
				Log.e("SgameAPI", data.getQuery());
				String device_id = data.getQueryParameter("device-id"); // get
																		// parameter

				if (device_id != null && !device_id.isEmpty()) {

					register(device_id);
					return;
				}
				else {
					Log.e("SgameAPI", "empty device id");
				}
			}
		}


		if(Locale.getDefault().getLanguage().contains("it"))
		{
			showMessage("Per accumulare crediti in GameRewards apri il gioco dalla sezione games dell'App GameRewards.");
		}
		else if(Locale.getDefault().getLanguage().contains("es"))
		{
			showMessage("Para acumular cr\u00e9ditos en GameRewards abrir el juego desde la secci\u00f3n \"Juegos\".");
		}
		else {
			showMessage("To accumulate credits in GameRewards open the game from the \"Games\" section.");
		}
	}

	/**
	 * Seconds since start_time are added only while counting, since pause leaves start_time at 0;
	 * the final total is uploaded unless another upload is pending.
	 */
	public synchronized void stopApp() {

		if (start_time > 0) {
			long newTime = new Date().getTime() / 1000;
			playing_time += (newTime - start_time);
		}
		start_time = 0;
		pause = true;

		if (playing_time > 0) {
			sendData(playing_time);
		}

		timer_tap.cancel();
		timer_server.cancel();

	}

	private void pause() {
		// The start_time check keeps a stopped session from adding the current time minus 0.
		if(!pause && start_time != 0) {
			long newTime = new Date().getTime() / 1000;
			playing_time += (newTime - start_time);
			pause = true;
			start_time = 0;
		}
	}

	private void resume() {
		start_time = new Date().getTime() / 1000;
		pause = false;
	}


	/**
	 * Always returns true, because the request runs asynchronously. For "login" the query is
	 * "operation=login&device-id=<id>&timestamp=<seconds>".
	 */
	public boolean sendPost(String operation) {

		Log.e("SgameAPI", "Value of string is " + device_uuid);
		// get time in seconds
		long timestamp = System.currentTimeMillis() / 1000;
		// The system property overrides the base URL, whose trailing "?" lets the query be
		// appended directly.
		String API_URL = System.getProperty("sgame.api.url", "http://api.example/appmachine/games.php?");
		String post = "operation=" + operation + "&device-id="
				+ device_uuid + "&timestamp=" + timestamp;
		// sign the request with an MD5 of the query and the salt
		String salt_post_string = post + "-" + api_salt;
		// The code parameter is the MD5 of the query, a hyphen and api_salt, computed before code
		// itself is appended.
		String md5 = getHash(salt_post_string);

		post += "&code=" + md5;

		new PostTask().execute(API_URL + post);

		return true;
	}

	/**
	 * Each byte becomes two hex digits, so byte 0x0A gives "a", padded to "0a", and a digest is 32
	 * characters; "" is returned if MD5 is unavailable.
	 */
	private static String getHash(String usedString) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			md.update(usedString.getBytes());
			byte[] messageDigest = md.digest();
			StringBuilder hexString = new StringBuilder();
			for (byte aMessageDigest : messageDigest) {
				String h = Integer.toHexString(0xFF & aMessageDigest);
				while (h.length() < 2)
					h = "0" + h;
				hexString.append(h);
			}
			return hexString.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return "";
	}

	private void login() {
		sendPost("login");
	}

	private void sendData(long seconds) {

		// Allows one upload in flight, since a nonzero sending_playing_time means an earlier reply
		// has not been handled.
		if (seconds <= 0 || sending_playing_time != 0)
			return;

		sending_playing_time = seconds;

		// The operation carries the extra parameters, so 300 seconds yields
		// "operation=data&duration=300&gameschema=...".
		String payload = "data&duration=";
		payload += sending_playing_time;
		payload += "&gameschema=" + KGameSchema;
		sendPost(payload);
	}

	private void register(String device_id) {
		// Uri.encode escapes the id because it is placed inside the query string.
		String operation = "register&sgame-id=" + Uri.encode(device_id);
		sendPost(operation);
	}

	/**
	 * Fetches the URL off the main thread and parses the whole body as one JSON object, or yields
	 * null on any failure.
	 */
	protected class PostTask extends
			AsyncTask<String, String, JSONObject> {

		private boolean data;

		@Override
		protected JSONObject doInBackground(String... urls) {

			// Remembered so that a null result from a data upload can still clear the pending
			// count.
			data = urls[0].contains("operation=data&");
			BufferedReader reader = null;

			try {
				URL url = new URL(urls[0]);
				HttpURLConnection ucon = (HttpURLConnection) url
						.openConnection();
				int code = ucon.getResponseCode();
				InputStream inputStream;
				// Bodies of 4xx and 5xx replies are read from the error stream, so a JSON error
				// reply still parses.
				if ((code >= 200) && (code < 400)) {
					inputStream = ucon.getInputStream();
				} else {
					inputStream = ucon.getErrorStream();
				}

				reader = new BufferedReader(new InputStreamReader(inputStream));

				StringBuilder stringBuffer = new StringBuilder();

				String line = "";
				while ((line = reader.readLine()) != null) {
					stringBuffer.append(line);
				}

				return new JSONObject(stringBuffer.toString());

			} catch (Exception e) {
				Log.d("SgameAPI", "PostTask", e);
			} finally {
				if (reader != null) {
					try {
						reader.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return null;

		}

		@Override
		public void onPostExecute(JSONObject json) {

			try {
				if (json != null) {
					Log.e("SgameAPI", "Response: "+json.toString());

					if (json.getString("type").equals("register")) {

						if (json.getBoolean("success")) {
							if(Locale.getDefault().getLanguage().contains("it"))
							{
								showMessage("Benvenuto in GameRewards, d'ora in poi accumulerai punti crediti nel tuo account.");
							}
							else if(Locale.getDefault().getLanguage().contains("es"))
							{
								showMessage("\u00a1Bienvenido a GameRewards! A partir de ahora, acumular\u00e1 cr\u00e9ditos jugando este juego.");
							}
							else {
								showMessage("Welcome to GameRewards! From now on, you'll accumulate credits playing this game.");
							}
						} else {
							if(Locale.getDefault().getLanguage().contains("it"))
							{
								showMessage("Registrazione a GameRewards fallita.");
							}
							else if(Locale.getDefault().getLanguage().contains("es"))
							{
								showMessage("Lo sentimos, el registro ha fallado.");
							}
							else
							{
								showMessage("Sorry, GameRewards's registration failed.");
							}
						}
					} else if (json.getString("type").equals("login")) {
						if (!json.getBoolean("success")) {
							// check whether the app was opened from the credits app
							getDataFromIntent();
						}
					} else if (json.getString("type").equals("data")) {
						synchronized (SgameAPI.this) {
							if (json.getBoolean("success")) {
								// IF OK
								playing_time -= sending_playing_time;
								sending_playing_time = 0;

							} else {
								// IF NOT OK
								sending_playing_time = 0;
							}
						}
					}
				} else if (data) {
					// the upload failed: its seconds are kept for the next one
					synchronized (SgameAPI.this) {
						sending_playing_time = 0;
					}
				}

			} catch (JSONException e) {
				Log.e("App", "Failure", e);
			}
		}
	}

	/**
	 * Posts a dialog to the UI thread unless this activity is finishing; it cannot be cancelled,
	 * and its single ok button does nothing else.
	 */
	public void showMessage(final String message)
	{
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing()) {
					//show dialog
					new AlertDialog.Builder(PTPlayer.getContext())
						.setTitle("GameRewards")
						.setMessage(message)
						.setCancelable(false)
						.setPositiveButton("ok", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int whichButton) { }
						}).show();
				}
			}
		});
	}
}
