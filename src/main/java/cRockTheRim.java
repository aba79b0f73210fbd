/*
 * Entry point of the MIDlet: the constructor creates the splash loader, and each lifecycle call
 * goes to the GameState once it exists, or to the loader before that.
 */
import java.util.Random;

import javax.microedition.midlet.MIDlet;

public final class cRockTheRim extends MIDlet
{
	public static long serialVersion = 1668362966512662407L;
	
	public static cRockTheRim instance;
	public static GameState game;
	public static SplashCanvas loader;
	/**
	 * One generator shared by all the random rolls.
	 */
	public static Random random = new Random();
	
	public cRockTheRim()
	{
		System.gc();
		cRockTheRim.instance = this;
		cRockTheRim.loader = new SplashCanvas();
	}

	public void startApp()
	{
		if (cRockTheRim.game == null)
		{
			cRockTheRim.loader.resume();
		}
		else
		{
			cRockTheRim.game.show();
		}
	}

	public void pauseApp()
	{
		if (cRockTheRim.game != null)
		{
			cRockTheRim.game.pause();
		}
		else
		{
			cRockTheRim.loader.pause();
		}
		// Pausing is reported after the game or loader has been told to pause.
		notifyPaused();
	}

	public void destroyApp(boolean unconditional)
	{
		if (cRockTheRim.game != null)
		{
			cRockTheRim.game.hide();
			cRockTheRim.game = null;
		}
		notifyDestroyed();
	}
}
