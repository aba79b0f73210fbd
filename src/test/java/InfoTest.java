import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** About and More games, with the application properties of target/rim.jad. */
public class InfoTest
{
	/**
	 * BACK is the right soft key.
	 */
	static final int UP = -1, RIGHT = -4, FIRE = -5, BACK = -7;

	@Test
	public void aboutShowsTheVersionAndMoreGamesOpensTheLinks() throws Exception
	{
		Drive.toMenu();
		Drive.set("menuIndex", Integer.valueOf(6));
		Drive.press(FIRE);
		assertEquals(16, Drive.num("screen"));
		// The About text is string 3,0 with its "*" replaced by the JAD's MIDlet-Version.
		assertEquals(((String)Drive.call("getString", 3, 0)).replace("*", (String)Emu.props.get("MIDlet-Version")), Drive.get("messageText"));
		Drive.press(BACK);
		assertEquals(3, Drive.num("screen"));
		// BACK returns to the menu with the cursor still on About.
		assertEquals(6, Drive.num("menuIndex"));

		Drive.press(UP);
		Drive.press(FIRE);
		assertEquals(18, Drive.num("screen"));
		assertNotNull(Drive.get("catalogImage"));
		// each page shows its link from the JAD; after the last, page 0 again
		String[] links = { "URL-GAME1", "URL-GAME2", "URL-GAME3", "URL-SPORTS", "URL-OPERATOR", "URL-GAME1" };
		for (int i = 0; i < links.length; i++)
		{
			assertNotNull(Emu.props.get(links[i]));
			assertEquals(Emu.props.get(links[i]), Drive.get("catalogUrl"));
			Drive.press(RIGHT);
		}
		// SELECT hands page 1's link to the platform
		Drive.press(FIRE);
		// The request may come from another thread: wait at most 500 ms.
		for (int i = 0; i < 50 && Emu.request == null; i++)
		{
			Thread.sleep(10);
		}
		assertEquals(Emu.props.get("URL-GAME2"), Emu.request);
		// a JAD without URL-SPORTS: page 3 is skipped
		Object link = Emu.props.remove("URL-SPORTS");
		// From page 1: RIGHT to page 2, RIGHT again skips 3 and lands on 4.
		Drive.press(RIGHT);
		Drive.press(RIGHT);
		assertEquals(4, Drive.num("catalogPage"));
		// Put back, since Emu.props is shared by every test in the run.
		Emu.props.put("URL-SPORTS", link);
		Drive.press(BACK);
		assertEquals(3, Drive.num("screen"));
		// BACK from More games leaves the cursor on it, item 5.
		assertEquals(5, Drive.num("menuIndex"));
	}
}
