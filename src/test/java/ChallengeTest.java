import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The challenge ladder, its series, the unlocks, the stories and the saved run. */
public class ChallengeTest
{
	/**
	 * These are the key codes passed to Drive.press; play also presses the digit key '5'.
	 */
	static final int DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SELECT = -6, BACK = -7;

	/** Main menu item 2 (a new user is offered the tutorial first: no). */
	static void challenge() throws Exception
	{
		Drive.set("lastFrameTime", Long.valueOf(5000));
		Drive.mainItem(2);
	}

	/** Screen 4 to the loaded match: pick players 0 and 2 unless the pair is saved, then the VS card. */
	static void play() throws Exception
	{
		Drive.press(SELECT);
		// Screen 6 is the player pick, shown only when no pair is saved; otherwise SELECT goes
		// straight to screen 7.
		if (Drive.num("screen") == 6)
		{
			Drive.frames(1);
			Drive.press(FIRE);
			Drive.frames(6);
			Drive.press(RIGHT);
			Drive.frames(6);
			Drive.press(FIRE);
		}
		assertEquals(7, Drive.num("screen"));
		Drive.frames(16);
		Drive.press('5');
		Drive.until(8);
	}

	static boolean call(String name, int arg) throws Exception
	{
		return ((Boolean)Drive.call(name, Integer.valueOf(arg))).booleanValue();
	}

	@Test
	public void ladderSeriesUnlocksStoriesAndSavedRun() throws Exception
	{
		// Stores are cleared so the run starts new. The later restart depends on the run this test
		// saves.
		Emu.store.deleteStores();
		Drive.toMenu();
		challenge();
		assertEquals(11, Drive.num("menuMode"));
		Drive.press(DOWN);
		Drive.press(FIRE);
		assertEquals(12, Drive.num("screen"));
		Drive.press(SELECT);
		// challenge 0's card: the chosen difficulty and its rules (11 points, goaltending off)
		assertEquals(4, Drive.num("screen"));
		assertEquals(1, Drive.num("challengeDifficulty"));
		assertEquals(11, ((short[])Drive.get("settings"))[2]);
		assertFalse(((boolean[])Drive.get("options"))[2]);
		// the opponents (12, 13) can't be picked
		Drive.press(SELECT);
		Drive.frames(1);
		// Three presses left reach an opponent, so FIRE leaves slot 0 empty (-1).
		for (int i = 0; i < 3; i++)
		{
			Drive.press(LEFT);
			Drive.frames(6);
		}
		Drive.press(FIRE);
		assertEquals(-1, ((short[])Drive.get("playerSlots"))[0]);
		Drive.press(BACK);
		play();
		assertTrue(call("isLocked", 4) && call("isLocked", 12) && call("isCourtLocked", 1));
		// a win passes challenge 0 (first to 1): players 4, 5, 12, 13 and court 1 open, notice then card 1
		Drive.call("winMatch");
		assertEquals(1, Drive.num("challengeIndex"));
		assertFalse(call("isLocked", 4) || call("isLocked", 12) || call("isCourtLocked", 1));
		Drive.call("setScreen", Integer.valueOf(26));
		Drive.until(11);
		Drive.press(SELECT);
		assertEquals(25, Drive.num("screen"));
		Drive.press(SELECT);
		assertEquals(4, Drive.num("screen"));
		// challenge 1 is first to 2: two losses restart it, a win counts
		Drive.call("loseMatch");
		Drive.call("loseMatch");
		assertEquals(1, Drive.num("challengeIndex"));
		assertEquals(0, Drive.num("challengeLosses"));
		play();
		Drive.call("winMatch");
		assertEquals(1, Drive.num("challengeWins"));
		// restart the game: the run is still there, straight to its card
		Drive.toMenu();
		challenge();
		assertEquals(4, Drive.num("screen"));
		assertEquals(1, Drive.num("challengeIndex"));
		assertEquals(1, Drive.num("challengeWins"));
		assertEquals(1, Drive.num("challengeDifficulty"));
		// the last challenge (first to 3) won: the notice, the champion story, the main menu
		Drive.set("challengeIndex", Integer.valueOf(4));
		Drive.set("challengeWins", Integer.valueOf(2));
		Drive.set("courtUnlockLevel", Byte.valueOf((byte)2));
		Drive.call("setScreen", Integer.valueOf(4));
		play();
		Drive.call("winMatch");
		// -1 marks the run as over.
		assertEquals(-1, Drive.num("challengeDifficulty"));
		Drive.call("setScreen", Integer.valueOf(26));
		Drive.until(11);
		Drive.press(SELECT);
		Drive.press(SELECT);
		assertEquals(13, Drive.num("screen"));
		Drive.press(SELECT);
		assertEquals(3, Drive.num("screen"));
	}
}
