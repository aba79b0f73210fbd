import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** The options menu, the controls pages, reset, and the saved record across a restart. */
public class OptionsTest
{
	static final int DOWN = -2, RIGHT = -4, FIRE = -5, BACK = -7;

	/**
	 * Sets the cursor directly instead of stepping to the item, then confirms with FIRE.
	 */
	static void select(int item) throws Exception
	{
		Drive.set("menuIndex", Integer.valueOf(item));
		Drive.press(FIRE);
	}

	@Test
	public void optionsChangeWhatTheyNameAndSurviveARestart() throws Exception
	{
		// With the stores deleted, every option starts at its default, so each toggle below turns
		// one off.
		Emu.store.deleteStores();
		Drive.toMenu();
		// A nonzero count, so the reset below has something to clear.
		Drive.set("gamesWon", Integer.valueOf(5));
		select(4);
		assertEquals(2, Drive.num("menuMode"));
		// difficulty: menu 14 opens on the current one; Hard -> settings[0] 2, back on item 0
		select(0);
		assertEquals(14, Drive.num("menuMode"));
		// The menu opens on the default difficulty, 0, so two steps down reach Hard, 2.
		Drive.press(DOWN);
		Drive.press(DOWN);
		Drive.press(FIRE);
		assertEquals(2, Drive.num("menuMode"));
		assertEquals(0, Drive.num("menuIndex"));
		assertEquals(2, ((short[])Drive.get("settings"))[0]);
		// Choosing a difficulty also switches the active tuning to the matching table.
		assertSame(((Object[])Drive.get("tuningTables"))[2], Drive.get("tuning"));
		// sound, vibration, replays, auto-switch: all on by default, each toggled off
		int[] items = { 1, 2, 4, 5 };
		for (int i = 0; i < items.length; i++)
		{
			select(items[i]);
		}
		// controls pages: three pages, stepping past the last closes them on options item 3
		select(3);
		assertEquals(24, Drive.num("screen"));
		Drive.press(RIGHT);
		assertEquals(1, Drive.num("menuIndex"));
		Drive.press(RIGHT);
		Drive.press(RIGHT);
		assertEquals(3, Drive.num("screen"));
		assertEquals(2, Drive.num("menuMode"));
		assertEquals(3, Drive.num("menuIndex"));
		// reset progress: menu 5, yes
		select(6);
		assertEquals(5, Drive.num("menuMode"));
		select(0);
		assertEquals(0, Drive.num("gamesWon"));
		assertEquals(6, Drive.num("menuIndex"));
		// BACK saves and returns to main menu item 4
		Drive.press(BACK);
		assertEquals(1, Drive.num("menuMode"));
		assertEquals(4, Drive.num("menuIndex"));
		// The saved record must show both the reset (zeros) and Hard (2 at byte 13).
		byte[] record = (byte[])Drive.call("loadRecord", 22);
		assertEquals(0, record[0]);
		assertEquals(0, record[5]);
		assertEquals(2, record[13]);
		assertEquals(0, record[14]);
		assertEquals(0, record[19]);
		// the MIDlet started again reads them back
		Drive.start();
		boolean[] options = (boolean[])Drive.get("options");
		// After the restart, the flags read back must still be off.
		assertFalse(options[4] || options[5] || options[6]);
		assertEquals(2, ((short[])Drive.get("settings"))[0]);
	}
}
