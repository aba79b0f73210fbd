import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** MIDlet pause during play, the pause menu (menu 12, state 3), its exit and the emulator's close. */
public class PauseExitTest
{
	static final int UP = -1, DOWN = -2, FIRE = -5, SOFT_L = -6, SOFT_R = -7;

	/** Picks item n of the open menu (from item 0) and confirms "yes" where asked. */
	static void pick(int n, boolean confirm) throws Exception
	{
		// Steps are counted from wherever the cursor sits, so callers must know its start.
		for (int i = 0; i < n; i++)
		{
			Drive.press(DOWN);
		}
		Drive.press(FIRE);
		if (confirm)
		{
			// The confirm prompt opens on "no"; UP moves to "yes".
			Drive.press(UP);
			Drive.press(FIRE);
		}
	}

	/** Left soft skips the player intro; then the tip-off runs until play (state 1). */
	static void skipIntro() throws Exception
	{
		Drive.press(SOFT_L);
		// The 300-frame bound makes a stalled tip-off fail the assert instead of hanging.
		for (int i = 0; i < 300 && Drive.num("gamePhase") != 1; i++)
		{
			Drive.frames(1);
		}
		assertEquals(1, Drive.num("gamePhase"));
	}

	@Test
	public void pauseMenuAndExit() throws Exception
	{
		// a quick game (no tutorial prompt), played until state 1
		Drive.toMenu();
		// Marks the tutorial as already offered, so FIRE on the quick game skips the prompt (menu
		// 6).
		Drive.set("tutorialOffered", Boolean.TRUE);
		Drive.press(FIRE);
		Drive.until(8);
		skipIntro();
		// the emulator pauses the MIDlet (window minimised) and starts it again
		Drive.lifecycle("pauseApp");
		assertTrue(((Boolean)Drive.get("paused")).booleanValue());
		assertEquals(3, Drive.num("gamePhase"));
		assertEquals(12, Drive.num("menuMode"));
		Drive.lifecycle("startApp");
		assertFalse(((Boolean)Drive.get("paused")).booleanValue());
		// the first frame after it draws nothing; BACK resumes, the in-match key (left soft) opens the menu again
		Drive.frames(1);
		Drive.press(SOFT_R);
		assertEquals(1, Drive.num("gamePhase"));
		Drive.press(SOFT_L);
		assertEquals(3, Drive.num("gamePhase"));
		// options (menu 13) and back; restart (menu 9, yes) starts the match again
		pick(2, false);
		assertEquals(13, Drive.num("menuMode"));
		Drive.press(SOFT_R);
		assertEquals(12, Drive.num("menuMode"));
		int played = Drive.num("matchesPlayed");
		// Back from options, the cursor stays on item 2; UP puts it on restart, so pick starts
		// from there.
		Drive.press(UP);
		pick(0, true);
		// A restart counts as a new match.
		assertEquals(played + 1, Drive.num("matchesPlayed"));
		skipIntro();
		// Reopens the pause menu on item 0, as pick(4) expects.
		Drive.press(SOFT_L);
		// exit (menu 7, yes): screen 14 makes the next frame false, which ends the run loop and destroys the MIDlet
		pick(4, true);
		assertEquals(14, Drive.num("nextScreen"));
		Drive.frames(1);
		assertTrue(Drive.ends());
		// Destroying the MIDlet also drops its game reference.
		assertNull(Drive.field("game"));
	}

	@Test
	public void destroyAppEndsTheRunLoop() throws Exception
	{
		// the emulator's Close MIDlet
		Drive.toMenu();
		Drive.lifecycle("destroyApp");
		assertTrue(Drive.ends());
	}
}
