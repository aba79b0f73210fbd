import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The tutorial (screen 10), entered from main item 3 or from the first-play prompt (menu 6). */
public class TutorialTest
{
	static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_L = -6, SOFT_R = -7;

	static Object unit(int i) throws Exception
	{
		return ((Object[])Drive.get("actors"))[i];
	}

	/**
	 * One frame lets the lesson's text be set, then index n, its "n/10" counter and title n of
	 * string table 6 are checked.
	 */
	static void lesson(int n) throws Exception
	{
		Drive.frames(1);
		assertEquals(n, Drive.num("menuIndex"));
		assertEquals(n + "/10", Drive.get("messageText"));
		assertEquals(Drive.call("getString", 6, n), Drive.get("lessonTitle"));
	}

	@Test
	public void lessonsControlIdleAndQuit() throws Exception
	{
		Drive.toMenu();
		// Three steps down reach main item 3, the tutorial.
		for (int i = 0; i < 3; i++)
		{
			Drive.press(DOWN);
		}
		Drive.press(FIRE);
		Drive.until(10);
		lesson(1);
		// the tutorial-seen flag is saved (record byte 15)
		assertEquals(1, ((byte[])Drive.call("loadRecord", 22))[15]);
		Drive.press(RIGHT);
		lesson(2);
		Drive.press(LEFT);
		lesson(1);
		// left soft takes control of unit 8, again moves on; right soft releases it
		Drive.press(SOFT_L);
		assertSame(unit(8), Drive.get("controlledActor"));
		Drive.press(SOFT_L);
		lesson(2);
		Drive.press(SOFT_R);
		assertNull(Drive.get("controlledActor"));
		// 15 s idle moves on
		Drive.set("lessonStartTime", Long.valueOf(((Long)Drive.get("lessonStartTime")).longValue() - 15000));
		Drive.frames(1);
		lesson(3);
		// lessons 8-10: the demonstrator (unit 8) plays the lesson's key; in 8 the carrier (unit 10)
		// drives and shoots, and he jumps to block (49) during the shot
		Drive.set(Drive.midlet.getClass(), "random", new java.util.Random(1));
		// Five steps right from lesson 3 reach lesson 8.
		for (int i = 0; i < 5; i++)
		{
			Drive.press(RIGHT);
		}
		lesson(8);
		boolean blocked = false;
		// Stops at the first frame where the block overlaps the shot; 60 frames bound the wait.
		for (int i = 0; i < 60 && !blocked; i++)
		{
			Drive.frames(1);
			// The test reads element 18 of each unit's array as its action: 14-16, 25 and 26 are
			// the shot, and 49 is the block.
			int shot = ((short[])((Object[])unit(10))[1])[18];
			blocked = (shot >= 14 && shot <= 16 || shot == 25 || shot == 26) && ((short[])((Object[])unit(8))[1])[18] == 49;
		}
		assertTrue(blocked);
		// right soft while idle: "quit tutorial?" (menu 8), yes -> unload (26) -> main menu
		Drive.press(SOFT_R);
		assertEquals(8, Drive.num("menuMode"));
		Drive.press(UP);
		Drive.press(FIRE);
		// Quitting goes through the unload screen (26) before the main menu.
		assertEquals(26, Drive.num("nextScreen"));
		Drive.until(3);
		assertEquals(1, Drive.num("menuMode"));
	}

	@Test
	public void promptLeadsIntoTheChosenMode() throws Exception
	{
		Drive.toMenu();
		// False, so the first quick game asks about the tutorial.
		Drive.set("tutorialOffered", Boolean.FALSE);
		// quick game asks first (menu 6); yes plays the tutorial
		Drive.press(FIRE);
		assertEquals(6, Drive.num("menuMode"));
		Drive.press(FIRE);
		Drive.until(10);
		lesson(1);
		// right soft: menu 15, its first item plays the quick game
		Drive.press(SOFT_R);
		assertEquals(15, Drive.num("menuMode"));
		Drive.press(FIRE);
		Drive.until(8);
		assertEquals(8, Drive.num("screen"));
		// The quick game chosen from menu 15 runs as game type 0.
		assertEquals(0, Drive.num("gameType"));
	}
}
