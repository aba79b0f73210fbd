import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import java.util.Hashtable;

import org.microemu.DisplayComponent;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.classloader.MIDletClassLoaderConfig;
import org.microemu.app.util.MIDletResourceLoader;
import org.microemu.EmulatorContext;
import org.microemu.MicroEmulator;
import org.microemu.MIDletBridge;
import org.microemu.MIDletContext;
import org.microemu.RecordStoreManager;
import org.microemu.app.launcher.Launcher;
import org.microemu.util.MemoryRecordStoreManager;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.DeviceFactory;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** Sets up MicroEmulator's J2SE device without a window, so MIDP Image, Graphics, Font and Canvas work in tests. */
public final class Emu
{
	/**
	 * Set only once init has finished, so an init that throws is tried again on the next call.
	 */
	private static boolean ready;
	/** Application properties that the MIDlet's getAppProperty returns: target/rim.jad's, names case-sensitive as on a phone. */
	public static final Hashtable props = new Hashtable();
	/** The last URL given to platformRequest. */
	public static String request;
	/** The MIDlet record store; it lasts the whole test run, so it outlives a game() restart. */
	static final RecordStoreManager store = new MemoryRecordStoreManager();

	/** Call first (e.g. in @BeforeClass); later calls do nothing. */
	public static synchronized void init() throws Exception
	{
		if (ready)
		{
			return;
		}
		// Relative path: tests must run from the project root, after the JAD is built.
		BufferedReader jad = new BufferedReader(new FileReader("target/rim.jad"));
		for (String line; (line = jad.readLine()) != null; )
		{
			int colon = line.indexOf(':');
			// Lines without a name before a colon are skipped; splitting at the first colon lets
			// values that hold colons keep them.
			if (colon > 0)
			{
				props.put(line.substring(0, colon), line.substring(colon + 1).trim());
			}
		}
		jad.close();
		// Set before any device class is made, so AWT never needs a display.
		System.setProperty("java.awt.headless", "true");
		J2SEDevice device = new J2SEDevice();
		device.init(new EmulatorContext()
		{
			DisplayComponent component = new NoUiDisplayComponent();
			InputMethod input = new J2SEInputMethod();
			DeviceDisplay display = new J2SEDeviceDisplay(this);
			FontManager fonts = new J2SEFontManager();

			public DisplayComponent getDisplayComponent()
			{
				return component;
			}

			public InputMethod getDeviceInputMethod()
			{
				return input;
			}

			public DeviceDisplay getDeviceDisplay()
			{
				return display;
			}

			public FontManager getDeviceFontManager()
			{
				return fonts;
			}

			public InputStream getResourceAsStream(String name)
			{
				return Emu.class.getResourceAsStream(name);
			}

			public boolean platformRequest(String url)
			{
				return false;
			}
		});
		DeviceFactory.setDevice(device);
		MIDletBridge.setMicroEmulator(new MicroEmulator()
		{
			public RecordStoreManager getRecordStoreManager()
			{
				return store;
			}

			public Launcher getLauncher()
			{
				return null;
			}

			public String getAppProperty(String name)
			{
				return (String)props.get(name);
			}

			public InputStream getResourceAsStream(String name)
			{
				return Emu.class.getResourceAsStream(name);
			}

			public void notifyDestroyed(MIDletContext context)
			{
			}

			public void destroyMIDletContext(MIDletContext context)
			{
			}

			public int checkPermission(String permission)
			{
				// 1 grants every permission the MIDlet checks.
				return 1;
			}

			public boolean platformRequest(String url)
			{
				// Kept for tests to read; false tells the MIDlet the platform need not exit first.
				request = url;
				return false;
			}
		});
		ready = true;
	}

	/**
	 * Loads the game's classes from target/classes the way MicroEmulator runs a MIDlet: through its
	 * instrumenting class loader, so that the code's getResourceAsStream calls find the packs. Each call
	 * gives a fresh copy of the game's static state. Use reflection on the returned GameState class.
	 */
	public static Class game() throws Exception
	{
		init();
		// A new loader per call is what gives each game a fresh copy of its statics.
		MIDletClassLoader loader = new MIDletClassLoader(Emu.class.getClassLoader());
		MIDletClassLoaderConfig config = new MIDletClassLoaderConfig();
		config.setDelegationType("relaxed");
		config.addAppClassPath("target/classes");
		loader.configure(config, true);
		String[] own = {"org.microemu.Injected", "org.microemu.app.util.MIDletThread", "org.microemu.app.util.MIDletTimer",
				"org.microemu.app.util.MIDletTimerTask", "org.microemu.app.util.MIDletResourceLoader",
				// bases of the accessors that reflection generates after a method's 15th call
				"jdk.internal.reflect.MethodAccessorImpl", "jdk.internal.reflect.ConstructorAccessorImpl"};
		for (int i = 0; i < own.length; i++)
		{
			// These helper classes are loaded unchanged, without the loader's instrumentation.
			loader.disableClassPreporcessing(own[i]);
		}
		// Static, so each game() call points resource lookups at the newest loader only.
		MIDletResourceLoader.classLoader = loader;
		return loader.loadClass("GameState");
	}
}
