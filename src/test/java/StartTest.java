import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Splash skip, loading, sound prompt, title, main menu and its exit. */
public class StartTest
{
	@Test
	public void splashKeySkipsTheIntroImages() throws Exception
	{
		Canvas splash = Drive.launch();
		Class c = splash.getClass();
		// Canvas.keyPressed is protected, so it is reached through reflection.
		Method key = c.getDeclaredMethod("keyPressed", int.class);
		key.setAccessible(true);
		// the logo shows while four loads run, then for 3 s (time moved on through timeOffset)
		for (int i = 0; i < 5; i++)
		{
			Drive.paint(splash);
		}
		c.getField("timeOffset").setLong(null, 3000);
		Drive.paint(splash);
		assertEquals(1, c.getField("state").getInt(null));
		// A further paint alone must not advance state 1; only a key moves it to 2.
		Drive.paint(splash);
		assertEquals(1, c.getField("state").getInt(null));
		key.invoke(splash, Integer.valueOf('5'));
		Drive.paint(splash);
		assertEquals(2, c.getField("state").getInt(null));
		key.invoke(splash, Integer.valueOf('5'));
		Drive.paint(splash);
		assertNotNull(Drive.field("game"));
		// its thread shows the game, whose run loop is then held as in every start
		Drive.show(splash);
	}

	@Test
	public void loadingSoundPromptTitleMainMenuAndExit() throws Exception
	{
		Drive.start();
		assertEquals(9, Drive.num("screen"));
		Drive.until(15);
		assertEquals(4, Drive.num("menuMode"));
		// FIRE answers the sound prompt (menu 4) with sound on, which sets options[0].
		Drive.press(-5);
		assertEquals(2, Drive.num("screen"));
		assertTrue(((boolean[])Drive.get("options"))[0]);
		assertEquals(Drive.call("getString", 0, 31), Drive.get("messageText"));
		Drive.frames(3);
		Drive.press('5');
		assertEquals(3, Drive.num("screen"));
		assertEquals(1, Drive.num("menuMode"));
		assertEquals("Select", Drive.get("rightSoftKey"));
		// DOWN, 8, UP, 2 move; UP on the first item wraps to the last (8 items)
		int[] keys = { -2, '8', '8', -1, '2', -1 };
		int[] items = { 1, 2, 3, 2, 1, 0 };
		for (int i = 0; i < keys.length; i++)
		{
			Drive.press(keys[i]);
			assertEquals(items[i], Drive.num("menuIndex"));
		}
		// From item 0, UP wraps to 7, Exit, which the left soft key selects next.
		Drive.press(-1);
		assertEquals(7, Drive.num("menuIndex"));
		// left soft selects: Exit asks first (menu 10); yes makes the next frame false, which ends the run loop
		Drive.press(-6);
		assertEquals(10, Drive.num("menuMode"));
		Drive.press(-1);
		Drive.press(-5);
		Drive.frames(1);
		assertTrue(Drive.ends());
	}
}
