import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Semaphore;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * Drives a fresh copy of the game (Emu.game) as MicroEmulator does: the MIDlet's constructor and
 * lifecycle calls, the splash that makes the game, the phone's key codes and the canvas's paint.
 */
public final class Drive
{
	static Class g;
	static MIDlet midlet;
	static Canvas canvas;
	static Graphics screen;
	/** The game's run loop, held in serviceRepaints (its display's event thread held) while the test paints. */
	static Thread run;
	static Semaphore held;
	static final Set<Thread> seen = new HashSet<Thread>();

	/** Loads a fresh game and makes and starts its MIDlet; returns the splash the constructor shows. */
	static Canvas launch() throws Exception
	{
		g = Emu.game();
		screen = Image.createImage(128, 160).getGraphics();
		// Loaded through the game's loader, so the MIDlet and g share the same fresh static state.
		midlet = (MIDlet)g.getClassLoader().loadClass("cRockTheRim").newInstance();
		lifecycle("startApp");
		return (Canvas)field("loader");
	}

	/** The MIDlet's startApp, pauseApp or destroyApp(true) (not MIDletAccess's: its display would paint too). */
	static void lifecycle(String name) throws Exception
	{
		for (Method m : midlet.getClass().getDeclaredMethods())
		{
			if (m.getName().equals(name))
			{
				// destroyApp is the only one with a parameter; it gets true.
				m.invoke(midlet, m.getParameterTypes().length == 0 ? new Object[0] : new Object[] { Boolean.TRUE });
			}
		}
	}

	static Object field(String name) throws Exception
	{
		// A public static field of the MIDlet class, hence get(null).
		return midlet.getClass().getField(name).get(null);
	}

	static void start() throws Exception
	{
		show(launch());
	}

	/**
	 * Paints the splash 3 s apart until it makes the game, waits for the splash's thread to show it,
	 * then holds the display's event thread: the game's run loop waits on its next repaint.
	 */
	static void show(Canvas splash) throws Exception
	{
		Field offset = splash.getClass().getField("timeOffset");
		// Each paint sees 3 s more on the splash's clock; 20 tries cover 60 s before giving up.
		for (int i = 0; i < 20 && field("game") == null; i++)
		{
			offset.setLong(null, offset.getLong(null) + 3000);
			paint(splash);
		}
		canvas = (Canvas)field("game");
		Display display = Display.getDisplay(midlet);
		// Waits at most 1 s (200 × 5 ms) for the splash's thread to make the game current.
		for (int i = 0; i < 200 && display.getCurrent() != canvas; i++)
		{
			Thread.sleep(5);
		}
		// the event thread signals that it is held (one permit), then waits for ends() (two)
		final Semaphore hold = held = new Semaphore(0);
		display.callSerially(new Runnable()
		{
			public void run()
			{
				hold.release();
				hold.acquireUninterruptibly(2);
			}
		});
		// Blocks until the event thread is inside the runnable, so the display can't paint
		// alongside the test.
		hold.acquire();
		run = null;
		// Polls for up to 1 s for the run loop, found by its stack; WAITING means it is parked on
		// its next repaint.
		for (int i = 0; i < 200 && (run == null || run.getState() != Thread.State.WAITING); i++)
		{
			Thread.sleep(5);
			for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet())
			{
				// Run loops of earlier launches may still be alive and held, so threads in seen
				// are skipped.
				if (!seen.contains(e.getKey()) && Arrays.toString(e.getValue()).contains("GameState.run("))
				{
					run = e.getKey();
				}
			}
		}
		// Recorded so the next launch doesn't pick this loop again.
		seen.add(run);
	}

	/** Lets the display go on: true when the game's run loop then ends (an exit was asked for). */
	static boolean ends() throws Exception
	{
		// Two permits free the held event thread; the loop then has 2 s to end.
		held.release(2);
		run.join(2000);
		return !run.isAlive();
	}

	static Object get(String name) throws Exception
	{
		// Only fields declared on GameState itself, private ones included.
		Field f = g.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	static int num(String name) throws Exception
	{
		// Works for any boxed number field: byte, short, int or long.
		return ((Number)get(name)).intValue();
	}

	static void set(String name, Object value) throws Exception
	{
		set(g, name, value);
	}

	static void set(Class c, String name, Object value) throws Exception
	{
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	static Object call(String name, Object... args) throws Exception
	{
		return call(g, name, args);
	}

	/** A static method of c (the game's canvas or another class of its loader), by name and argument count. */
	static Object call(Class c, String name, Object... args) throws Exception
	{
		for (Method m : c.getDeclaredMethods())
		{
			// The first method with this name and argument count wins; overloads of equal count
			// can't be told apart here.
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length)
			{
				m.setAccessible(true);
				return m.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** Paints the canvas (the splash or the game) once, as the display does. */
	static void paint(Canvas c) throws Exception
	{
		c.getClass().getMethod("paint", Graphics.class).invoke(c, screen);
	}

	/** Paints n frames on the game's canvas. */
	static void frames(int n) throws Exception
	{
		for (int i = 0; i < n; i++)
		{
			paint(canvas);
		}
	}

	/** The canvas's keyPressed (down) or keyReleased with a phone key code (-1..-7, '0'..'9', '*', '#'). */
	static void key(int code, boolean down) throws Exception
	{
		// getMethod, unlike the field lookups, finds public methods inherited from Canvas too.
		g.getMethod(down ? "keyPressed" : "keyReleased", int.class).invoke(canvas, Integer.valueOf(code));
	}

	/** Presses key code, holds it over one frame and releases it. */
	static void press(int code) throws Exception
	{
		key(code, true);
		// One frame between press and release, so the game sees the key held during a frame.
		frames(1);
		key(code, false);
	}

	/** Paints frames until the screen is s (at most 100). */
	static void until(int s) throws Exception
	{
		// Gives up silently after 100 frames; callers assert the screen afterwards.
		for (int i = 0; i < 100 && num("screen") != s; i++)
		{
			frames(1);
		}
	}

	/** From start-up to the main menu: loading, sound prompt (yes), title. */
	static void toMenu() throws Exception
	{
		start();
		until(15);
		// FIRE answers the sound prompt; one frame passes before '5' leaves the title.
		press(-5);
		frames(1);
		press('5');
	}

	/** Opens main menu item n with FIRE, answering No when a new user is offered the tutorial first. */
	static void mainItem(int n) throws Exception
	{
		set("menuIndex", Integer.valueOf(n));
		press(-5);
		// menuMode 6 is the tutorial offer; DOWN then FIRE answers No.
		if (num("menuMode") == 6)
		{
			press(-2);
			press(-5);
		}
	}
}
