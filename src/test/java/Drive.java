import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

/** Drives a fresh copy of the game (Emu.game) the way the MIDlet does: init, paint frames, key presses. */
public final class Drive
{
	static Class g;
	static Graphics screen;

	/** Loads a fresh game with a MIDlet instance (no splash thread), runs the splash loads and init. */
	static void start() throws Exception
	{
		splash();
		Class midlet = g.getClassLoader().loadClass("cRockTheRim");
		Object instance = make(midlet);
		set(midlet, "instance", instance);
		// what the MIDlet constructor does first: the emulator's image loads find the jar through it
		Constructor access = Class.forName("javax.microedition.midlet.MIDlet$MIDletAccessor").getDeclaredConstructors()[0];
		access.setAccessible(true);
		MIDletBridge.registerMIDletAccess((MIDletAccess)access.newInstance(instance));
		call("init");
	}

	/** Loads a fresh game and paints the splash's first five frames (logo and its four loads). */
	static Class splash() throws Exception
	{
		g = Emu.game();
		screen = Image.createImage(128, 160).getGraphics();
		Class splash = g.getClassLoader().loadClass("SplashCanvas");
		for (int i = 0; i < 5; i++)
		{
			splash.getMethod("drawState", Graphics.class).invoke(null, screen);
		}
		return splash;
	}

	/** An object of class c made without running its constructor. */
	static Object make(Class c) throws Exception
	{
		Field f = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
		f.setAccessible(true);
		Object unsafe = f.get(null);
		return unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe, c);
	}

	static Object get(String name) throws Exception
	{
		Field f = g.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(null);
	}

	static int num(String name) throws Exception
	{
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
		for (Method m : g.getDeclaredMethods())
		{
			if (m.getName().equals(name) && m.getParameterTypes().length == args.length)
			{
				m.setAccessible(true);
				return m.invoke(null, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	/** Paints n frames. */
	static void frames(int n) throws Exception
	{
		for (int i = 0; i < n; i++)
		{
			call("paintFrame", screen);
		}
	}

	/** Presses the keys of mask (keyToMask bits) as keyPressed does, paints a frame and releases them. */
	static void press(int mask) throws Exception
	{
		set("keyPress", num("keyPress") | mask);
		set("currentKeys", num("currentKeys") | mask);
		frames(1);
		set("currentKeys", num("currentKeys") & ~mask);
	}

	/** Paints frames until the screen is s (at most 100). */
	static void until(int s) throws Exception
	{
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
		press(16384);
		frames(1);
		press(32);
	}

	/** Opens main menu item n with FIRE, answering No when a new user is offered the tutorial first. */
	static void mainItem(int n) throws Exception
	{
		set("menuIndex", Integer.valueOf(n));
		press(16384);
		if (num("menuMode") == 6)
		{
			press(2048);
			press(16384);
		}
	}
}
