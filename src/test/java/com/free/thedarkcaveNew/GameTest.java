/*
 * Runs the game under Robolectric against a RewardsServer on a free local port, whose address
 * reaches SgameAPI through the sgame.api.url system property. Each test opens PTPlayer for a
 * chosen ANDROID_ID, sometimes with a deep link, then polls the main looper until an expected
 * dialog or SgameAPI log line appears. The server's linked map is seeded to link a device
 * beforehand, and its credit map is read to check the seconds that arrived.
 */
package com.free.thedarkcaveNew;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.view.MotionEvent;

import java.io.IOException;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import rewards.RewardsServer;

// Only the test of leaving leaves the game: a send still on its way at a test's end would block later sends.
@RunWith(RobolectricTestRunner.class)
public class GameTest {

	private static final String OPEN_FROM_GAMES = "To accumulate credits in GameRewards open the game from the \"Games\" section.";
	private static final String LOGGED_IN = "Response: {\"type\":\"login\",\"success\":true}";
	private RewardsServer server;

	@Before
	public void startServer() throws IOException {
		// The game's requests must be signed with this salt; a server started with any other salt
		// answers every request with success false.
		startServer("YOUR_API_SALT");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test
	public void gameStartsAndLogsTheDeviceIn() throws InterruptedException {
		server.linked.put("dev1", "player1");
		assertEquals("com.free.thedarkcaveNew", open("dev1", null).get().getPackageName());
		// The schema is the package name with dots turned into underscores, the same form as the
		// deep link's scheme.
		assertEquals("com_free_thedarkcaveNew", SgameAPI.getInstance().getGameSchema());
		waitForLog(LOGGED_IN);
	}

	@Test
	public void deviceNotLinkedIsAskedToOpenTheGameFromGames() throws InterruptedException {
		open("dev2", null);
		waitForDialog(OPEN_FROM_GAMES);
		// Each open builds a new activity, so its dialog follows the default Locale set just
		// before it.
		Locale.setDefault(Locale.ITALIAN);
		open("dev2", null);
		waitForDialog("Per accumulare crediti in GameRewards apri il gioco dalla sezione games dell'App GameRewards.");
		Locale.setDefault(new Locale("es"));
		open("dev2", null);
		waitForDialog("Para acumular cr\u00e9ditos en GameRewards abrir el juego desde la secci\u00f3n \"Juegos\".");
	}

	@Test
	public void deepLinkRegistersTheDeviceWhichThenLogsIn() throws InterruptedException {
		open("dev3", "com_free_thedarkcaveNew://open?device-id=player3");
		waitForDialog("Welcome to GameRewards! From now on, you'll accumulate credits playing this game.");
		open("dev3", null);
		waitForLog(LOGGED_IN);
	}

	@Test
	public void deepLinkWithEmptyIdOrRefusedRegistration() throws Exception {
		// An empty device-id is not registered: the game logs it and shows the same dialog as for
		// an unlinked device.
		open("dev5", "com_free_thedarkcaveNew://open?device-id=");
		waitForDialog(OPEN_FROM_GAMES);
		waitForLog("empty device id");
		server.stop();
		// With a different salt no request's code matches, so the registration is refused.
		startServer("another salt");
		open("dev6", "com_free_thedarkcaveNew://open?device-id=player6");
		waitForDialog("Sorry, GameRewards's registration failed.");
	}

	@Test
	public void playTimeIsSentWhenTheGameIsLeftAndKeptUntilAccepted() throws Exception {
		String total = "dev4 com_free_thedarkcaveNew";
		server.stop();
		play(1); // the send fails and its seconds are kept
		startServer();
		play(2);
		waitForLog("Response: {\"type\":\"data\",\"success\":false}");
		server.linked.put("dev4", "player4");
		play(2);
		waitFor(() -> server.credit.containsKey(total));
		// Seconds played so far: 1 while the server was down, 2 refused, 2 now, so the first
		// accepted send holds at least 5 if none were dropped.
		long first = server.credit.get(total);
		assertTrue("the refused seconds are sent again: " + first, first >= 5);
		play(1);
		waitFor(() -> server.credit.get(total) > first);
		// The last play adds about 1 second; the margin of 2 allows for timing, while a resend of
		// the earlier 5 seconds would exceed it.
		assertTrue("the accepted seconds are not sent again", server.credit.get(total) - first <= 2);
	}

	private void startServer(String salt) throws IOException {
		server = new RewardsServer(0, salt);
		System.setProperty("sgame.api.url", "http://127.0.0.1:" + server.port() + "/appmachine/games.php?");
	}

	// opens the game on a device, normally or by a deep link; PlayGame opens it the same way
	static ActivityController<PTPlayer> open(String device, String link) {
		// ANDROID_ID is set before the activity starts, and these tests use it as the device id
		// the server sees.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, device);
		// A null link gives an ACTION_VIEW intent with no data; setup runs create, start and
		// resume, so startApp has run when this returns.
		return Robolectric.buildActivity(PTPlayer.class, new Intent(Intent.ACTION_VIEW, link == null ? null : Uri.parse(link))).setup();
	}

	// plays for the given seconds, tapping once a second, then leaves the game
	private static void play(int seconds) throws InterruptedException {
		ActivityController<PTPlayer> game = open("dev4", null);
		for (int i = 0; i < seconds; i++) {
			game.get().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			Thread.sleep(1000);
		}
		game.pause().stop().destroy();
	}

	private static void waitForDialog(String message) throws InterruptedException {
		waitFor(() -> {
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// Only the latest dialog is checked, and String.valueOf turns a missing message into
			// "null", which never matches.
			return dialog != null && message.equals(String.valueOf(shadowOf(dialog).getMessage()));
		});
	}

	private static void waitForLog(String message) throws InterruptedException {
		waitFor(() -> ShadowLog.getLogsForTag("SgameAPI").stream().anyMatch(log -> log.msg.equals(message)));
	}

	// idles the main looper, where the server's answers arrive, until done
	private static void waitFor(BooleanSupplier done) throws InterruptedException {
		// The condition is checked before each idle; after 10 s without it the test fails, and the
		// 10 ms sleep gives background threads time to post their answers.
		for (long deadline = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(10)) {
			assertTrue("timed out", System.currentTimeMillis() < deadline);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
