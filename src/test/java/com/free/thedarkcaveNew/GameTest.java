package com.free.thedarkcaveNew;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameTest {

	@Test
	public void gameStartsAsTheGame() {
		PTPlayer game = Robolectric.buildActivity(PTPlayer.class).setup().get();
		assertEquals("com.free.thedarkcaveNew", game.getPackageName());
		assertEquals("com_free_thedarkcaveNew", SgameAPI.getInstance().getGameSchema());
	}
}
