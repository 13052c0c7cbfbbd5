/*
 * Ties the activity's life to SgameAPI's single instance: creation starts it with this activity,
 * every dispatched touch is reported to it before normal handling, and destruction stops it before
 * the activity ends.
 */
package com.free.thedarkcaveNew;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.MotionEvent;

// The game's launcher activity: it starts SgameAPI, tells it of every touch and stops it when the game
// is left. The game's engine and its drawing are not part of this project.
public class PTPlayer extends Activity {

	private static PTPlayer context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The static field keeps the last created activity, so getContext returns null before the
		// first onCreate and still returns this activity after it is destroyed.
		context = this;
		SgameAPI.getInstance().startApp(this);
	}

	public static Context getContext() {
		return context;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		SgameAPI.getInstance().tapNotify();
		return super.dispatchTouchEvent(event);
	}

	@Override
	public void onDestroy() {
		SgameAPI.getInstance().stopApp();
		super.onDestroy();
	}
}
