import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Custom game court, rules and pair reach the match; locked courts and players can't be picked. */
public class CustomGameTest
{
	/**
	 * Phone key codes as Drive.key takes them; SELECT shares -6 with MatchTest's SOFT_L.
	 */
	static final int DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SELECT = -6;

	/** Rotates the player ring one card (the carousel takes five frames). */
	static void turn(int key) throws Exception
	{
		Drive.press(key);
		// press already paints one frame; six more let the five-frame turn finish before the next
		// key arrives.
		Drive.frames(6);
	}

	@Test
	public void courtRulesAndPairAreTheMatchs() throws Exception
	{
		// The record store outlives game() restarts, so it is cleared to get a new user: court 1
		// locked, default rules.
		Emu.store.deleteStores();
		Drive.toMenu();
		// paintPlayerSelect starts on screenTime 0, which is lastFrameTime (the run loop's clock)
		Drive.set("lastFrameTime", Long.valueOf(5000));
		Drive.mainItem(1);
		assertEquals(5, Drive.num("screen"));
		// first visit: the default rules, not zeroes
		short[] settings = (short[])Drive.get("settings");
		boolean[] options = (boolean[])Drive.get("options");
		assertEquals(11, settings[2]);
		assertEquals(1, settings[3]);
		assertEquals(24000, settings[4]);
		assertTrue(options[2] && options[3]);
		// court 1 is locked for a new user: select does nothing and the label is gone
		Drive.press(RIGHT);
		Drive.press(FIRE);
		assertEquals(0, Drive.num("menuMode"));
		assertNull(Drive.get("rightSoftKey"));
		// Unlocks court 1 by writing the field directly; the same FIRE now opens the rules
		// (menuMode 1).
		Drive.set("courtUnlockLevel", Byte.valueOf((byte)1));
		Drive.press(FIRE);
		assertEquals(1, Drive.num("menuMode"));
		// hard, timed 5 minutes (win-by row skipped), goaltending and 2-pointers off
		int[] keys = { LEFT, DOWN, RIGHT, DOWN, RIGHT, DOWN, RIGHT, DOWN, RIGHT };
		for (int i = 0; i < keys.length; i++)
		{
			Drive.press(keys[i]);
		}
		// After the nine keys the cursor must be on row 5, or the rules picked above are off by a
		// row.
		assertEquals(5, Drive.num("menuIndex"));
		Drive.press(SELECT);
		assertEquals(6, Drive.num("screen"));
		assertEquals(((Object[])Drive.get("tuningTables"))[2], Drive.get("tuning"));
		// player 4 is locked; pick 0 and 2
		Drive.frames(1);
		for (int i = 0; i < 4; i++)
		{
			turn(RIGHT);
		}
		Drive.press(FIRE);
		// Slot 0 is still -1: the locked player was not taken.
		assertEquals(-1, ((short[])Drive.get("playerSlots"))[0]);
		for (int i = 0; i < 4; i++)
		{
			turn(LEFT);
		}
		Drive.press(FIRE);
		Drive.frames(6);
		turn(RIGHT);
		Drive.press(FIRE);
		// Screen 8 is the match, as in MatchTest.quickGame.
		Drive.until(8);
		short[] slots = (short[])Drive.get("playerSlots");
		assertArrayEquals(new short[] { 0, 2 }, new short[] { slots[0], slots[1] });
		// two random opponents, unlocked and not the user's
		assertTrue(slots[2] != slots[3]);
		for (int i = 2; i < 4; i++)
		{
			assertTrue(slots[i] >= 0 && slots[i] != 0 && slots[i] != 2);
			assertFalse(((Boolean)Drive.call("isLocked", Integer.valueOf(slots[i]))).booleanValue());
		}
		assertEquals(1, Drive.num("courtIndex"));
		// Timed (settings[1] 1) for 5 minutes; win-by keeps its default 1 because its row was
		// skipped.
		assertArrayEquals(new short[] { 2, 1, 5, 1 }, new short[] { settings[0], settings[1], settings[2], settings[3] });
		assertFalse(options[2] || options[3]);
		// Minutes become milliseconds: 5 × 60000 = 300000.
		assertEquals(5 * 60000, Drive.num("gameClockLeft"));
	}
}
