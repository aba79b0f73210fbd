import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;

/** J1-J3: splash skip, loading, sound prompt, title, main menu. */
public class StartTest
{
	@Test
	public void splashKeySkipsTheIntroImages() throws Exception
	{
		Class splash = Drive.splash();
		Method draw = splash.getMethod("drawState", javax.microedition.lcdui.Graphics.class);
		Method key = splash.getDeclaredMethod("keyPressed", int.class);
		key.setAccessible(true);
		Object canvas = Drive.make(splash);
		// the logo shows while four loads run, then for 3 s (time moved on through timeOffset)
		Drive.set(splash, "timeOffset", Long.valueOf(3000));
		draw.invoke(null, Drive.screen);
		assertEquals(1, splash.getField("state").getInt(null));
		draw.invoke(null, Drive.screen);
		assertEquals(1, splash.getField("state").getInt(null));
		key.invoke(canvas, Integer.valueOf(53));
		draw.invoke(null, Drive.screen);
		assertEquals(2, splash.getField("state").getInt(null));
		key.invoke(canvas, Integer.valueOf(53));
		assertEquals(1, draw.invoke(null, Drive.screen));
	}

	@Test
	public void loadingSoundPromptTitleAndMainMenu() throws Exception
	{
		Drive.start();
		assertEquals(9, Drive.num("screen"));
		Drive.until(15);
		assertEquals(4, Drive.num("menuMode"));
		Drive.press(16384);
		assertEquals(2, Drive.num("screen"));
		assertTrue(((boolean[])Drive.get("options"))[0]);
		assertEquals(Drive.call("getString", 0, 31), Drive.get("messageText"));
		Drive.frames(3);
		Drive.press(32);
		assertEquals(3, Drive.num("screen"));
		assertEquals(1, Drive.num("menuMode"));
		assertEquals("Select", Drive.get("rightSoftKey"));
		// DOWN, 8, UP, 2 move; UP on the first item wraps to the last (8 items)
		int[] keys = { 2048, 256, 256, 1024, 4, 1024 };
		int[] items = { 1, 2, 3, 2, 1, 0 };
		for (int i = 0; i < keys.length; i++)
		{
			Drive.press(keys[i]);
			assertEquals(items[i], Drive.num("menuIndex"));
		}
		Drive.press(1024);
		assertEquals(7, Drive.num("menuIndex"));
		// left soft selects: Exit asks first (menu 10)
		Drive.press(65536);
		assertEquals(10, Drive.num("menuMode"));
	}
}
