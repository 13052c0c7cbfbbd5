/*
 * Drives PTPlayer through GameTest.open from system properties: game.language sets the Locale,
 * game.device the ANDROID_ID (default device1), game.link an optional deep link, then game.tap
 * taps one second apart (default 3) and game.idle further seconds (default 0) pass before the game
 * is left.
 */
package com.free.thedarkcaveNew;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Looper;
import android.view.MotionEvent;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

// Starts the game with Robolectric as its host, doing the host's and the player's part as the README's
// settings say; it prints Android's log and each dialog, and asserts nothing.
@RunWith(RobolectricTestRunner.class)
public class PlayGame {

	@Test
	public void play() throws InterruptedException {
		ShadowLog.stream = System.out;
		Locale.setDefault(new Locale(System.getProperty("game.language", "en")));
		ActivityController<PTPlayer> game = GameTest.open(System.getProperty("game.device", "device1"), System.getProperty("game.link"));
		for (int i = 0; i < Integer.getInteger("game.tap", 3); i++) {
			game.get().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
			idle(1000);
		}
		idle(1000L * Integer.getInteger("game.idle", 0));
		game.pause().stop().destroy();
		idle(2000); // for the last reply
		// Every dialog shown during the run is printed in order; each is cast to AlertDialog to
		// read its title and message.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			System.out.println("dialog \"" + shadowOf((AlertDialog) dialog).getTitle() + "\": " + shadowOf((AlertDialog) dialog).getMessage());
		}
	}

	// idles the main looper, where the server's answers and the dialogs arrive
	private static void idle(long millis) throws InterruptedException {
		// Unlike a plain sleep, the looper keeps running, so answers posted meanwhile are handled
		// as they arrive.
		for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; Thread.sleep(10)) {
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
