import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** J17: MIDlet pause during play, the pause menu (menu 12, state 3) and both exits. */
public class PauseExitTest
{
	static boolean frame() throws Exception
	{
		return ((Boolean)Drive.call("paintFrame", Drive.screen)).booleanValue();
	}

	/** Picks item n of the open menu (from item 0) and confirms "yes" where asked. */
	static void pick(int n, boolean confirm) throws Exception
	{
		for (int i = 0; i < n; i++)
		{
			Drive.press(2048);
		}
		Drive.press(16384);
		if (confirm)
		{
			Drive.press(1024);
			Drive.press(16384);
		}
	}

	/** A quick game (no tutorial prompt), played until state 1. */
	static void play() throws Exception
	{
		Drive.toMenu();
		Drive.set("timerPaused", Boolean.TRUE);
		Drive.press(16384);
		Drive.until(8);
		skipIntro();
	}

	/** Left soft skips the player intro; then the tip-off runs until play (state 1). */
	static void skipIntro() throws Exception
	{
		Drive.press(65536);
		for (int i = 0; i < 300 && Drive.num("gamePhase") != 1; i++)
		{
			Drive.frames(1);
		}
		assertEquals(1, Drive.num("gamePhase"));
	}

	@Test
	public void pauseMenuAndExits() throws Exception
	{
		play();
		// the MIDlet is paused (MicroEmulator: window minimised)
		Object canvas = Drive.make(Drive.g);
		Drive.g.getMethod("pause").invoke(canvas);
		assertTrue(((Boolean)Drive.get("paused")).booleanValue());
		assertEquals(3, Drive.num("gamePhase"));
		assertEquals(12, Drive.num("menuMode"));
		Drive.g.getMethod("showNotify").invoke(canvas);
		assertFalse(((Boolean)Drive.get("paused")).booleanValue());
		// BACK resumes; the in-match key (left soft) opens the menu again
		Drive.press(32768);
		assertEquals(1, Drive.num("gamePhase"));
		Drive.press(65536);
		assertEquals(3, Drive.num("gamePhase"));
		// options (menu 13) and back; restart (menu 9, yes) starts the match again
		pick(2, false);
		assertEquals(13, Drive.num("menuMode"));
		Drive.press(32768);
		assertEquals(12, Drive.num("menuMode"));
		int played = Drive.num("matchesPlayed");
		Drive.press(1024);
		pick(0, true);
		assertEquals(played + 1, Drive.num("matchesPlayed"));
		skipIntro();
		Drive.press(65536);
		// exit (menu 7, yes): screen 14 makes paintFrame return false, which ends the run loop
		pick(4, true);
		assertEquals(14, Drive.num("nextScreen"));
		assertFalse(frame());
		// destroyApp from outside (the emulator's Close MIDlet) ends the run loop too
		Drive.g.getMethod("hide").invoke(canvas);
		assertTrue(((Boolean)Drive.get("exitRequested")).booleanValue());
	}

	@Test
	public void quitMatchAndMainMenuExit() throws Exception
	{
		play();
		Drive.press(65536);
		// quit the match (menu 8, yes): unload (26), then the main menu
		pick(3, true);
		assertEquals(26, Drive.num("nextScreen"));
		Drive.until(3);
		assertEquals(1, Drive.num("menuMode"));
		// main menu item 7, exit (menu 10, yes)
		Drive.press(1024);
		Drive.press(16384);
		assertEquals(10, Drive.num("menuMode"));
		Drive.press(1024);
		Drive.press(16384);
		assertFalse(frame());
	}
}
