import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

/** J14 About and J15 More games, with the application properties of the JAD. */
public class InfoTest
{
	static final int FIRE = 16384, UP = 1024, RIGHT = 8192, BACK = 32768;

	@Test
	public void aboutShowsTheVersionAndMoreGamesOpensTheLinks() throws Exception
	{
		Emu.props.put("MIDlet-Version", "2.5.1");
		Emu.props.put("URL-GAME2", "http://localhost/2");
		Emu.props.put("URL-OPERATOR", "http://localhost/");
		Drive.toMenu();
		Drive.set("menuIndex", Integer.valueOf(6));
		Drive.press(FIRE);
		assertEquals(16, Drive.num("screen"));
		assertEquals(((String)Drive.call("getString", 3, 0)).replace("*", "2.5.1"), Drive.get("messageText"));
		Drive.press(BACK);
		assertEquals(3, Drive.num("screen"));
		assertEquals(6, Drive.num("menuIndex"));

		Drive.press(UP);
		Drive.press(FIRE);
		assertEquals(18, Drive.num("screen"));
		assertNotNull(Drive.get("catalogImage"));
		// page 0 has no link (no URL-GAME1); page 1 has one, and SELECT hands it to the platform
		assertEquals(null, Drive.get("helpText"));
		Drive.press(RIGHT);
		assertEquals("http://localhost/2", Drive.get("helpText"));
		Drive.press(FIRE);
		for (int i = 0; i < 50 && Emu.request == null; i++)
		{
			Thread.sleep(10);
		}
		assertEquals("http://localhost/2", Emu.request);
		// no URL-SPORTS: page 3 is skipped, page 4 is the operator's
		Drive.press(RIGHT);
		Drive.press(RIGHT);
		assertEquals(4, Drive.num("helpPage"));
		assertEquals("http://localhost/", Drive.get("helpText"));
		Drive.press(BACK);
		assertEquals(3, Drive.num("screen"));
		assertEquals(5, Drive.num("menuIndex"));
	}
}
