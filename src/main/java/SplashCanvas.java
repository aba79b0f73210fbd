/*
 * Drives the start-up screens: it loads Level art from a chunked resource one step per paint,
 * shows the logo, a second splash and a title for about three seconds each, and then signals that
 * the game can be created. A background thread repaints until paint has created the GameState,
 * then shows it. Timing uses currentTimeMillis plus timeOffset and is measured from startTime, and
 * a key press shortens each wait for the next paint. The resource starts with a little-endian
 * 16-bit offset count, followed by little-endian 32-bit offsets; chunk i spans offsets i to i+1,
 * so a file with n offsets yields n - 1 chunks. All state is static and shared between the canvas
 * thread and the paint calls.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

public final class SplashCanvas extends Canvas implements Runnable
{
	public static long startTime;
	public static boolean skipWait;
	static Level logoSplash;
	static Level titleSplash;
	static Level secondSplash;
	public static int state;
	public static boolean firstRun;
	static Level loadingArt;
	static Level loadingCaption;
	private static boolean paused;
	/**
	 * Added to every clock reading, so shifting it moves all the splash timers together.
	 */
	public static long timeOffset = 0L;
	static String resourcePath;
	static int chunkCount;
	/**
	 * In streaming mode this is the index of the first chunk not yet read, since the stream only
	 * moves forward.
	 */
	static int nextChunk;
	static int[] chunkOffsets;
	static byte[][] chunkData;
	static DataInputStream resourceStream;

	/**
	 * Returns 1 once the title has shown its full time, or a key skips it, and 0 otherwise; state
	 * only moves forward, from 0 through 1 to 2.
	 */
	public static int drawState(Graphics graphics)
	{
		switch (SplashCanvas.state)
		{
			case 0:
				// Advance once the logo has shown for 3 seconds and the last level is loaded.
				if (SplashCanvas.logoSplash != null && System.currentTimeMillis() + SplashCanvas.timeOffset - SplashCanvas.startTime >= 3000L && SplashCanvas.titleSplash != null)
				{
					SplashCanvas.state = 1;
					SplashCanvas.startTime = System.currentTimeMillis() + SplashCanvas.timeOffset;
				}
				else
				{
					// Step 1: open the resource file and load the logo level.
					if (SplashCanvas.logoSplash == null)
					{
						// Loading one level per call keeps each paint short, and the logo's three
						// seconds start counting once it is loaded.
						SplashCanvas.openResource("/d1", true);
						SplashCanvas.logoSplash = new Level();
						// Each chunk's cached bytes are dropped right after Level.load has used
						// them.
						SplashCanvas.logoSplash.load(SplashCanvas.readChunk(0, false), 0);
						SplashCanvas.releaseChunk(0);
						SplashCanvas.firstRun = false;
						SplashCanvas.startTime = System.currentTimeMillis() + SplashCanvas.timeOffset;
					}
					else if (SplashCanvas.loadingArt == null)
					{
						// Step 2: load the next two levels.
						SplashCanvas.loadingArt = new Level();
						SplashCanvas.loadingArt.load(SplashCanvas.readChunk(1, false), 0);
						SplashCanvas.releaseChunk(1);
						SplashCanvas.loadingCaption = new Level();
						SplashCanvas.loadingCaption.load(SplashCanvas.readChunk(2, false), 0);
						SplashCanvas.releaseChunk(2);
					}
					else if (SplashCanvas.secondSplash == null)
					{
						// Step 3: load intro level.
						SplashCanvas.secondSplash = new Level();
						SplashCanvas.secondSplash.load(SplashCanvas.readChunk(5, false), 0);
						SplashCanvas.releaseChunk(5);
					}
					else if (SplashCanvas.titleSplash == null)
					{
						// Step 4: load menu level and close the resource file.
						SplashCanvas.titleSplash = new Level();
						SplashCanvas.titleSplash.load(SplashCanvas.readChunk(4, false), 0);
						SplashCanvas.releaseChunk(4);
						SplashCanvas.closeResource();
					}
					// The screen is assumed to be 128 by 160, with frames drawn at its centre (64,
					// 80).
					graphics.setColor(0);
					graphics.fillRect(0, 0, 128, 160);
					SplashCanvas.logoSplash.drawFrame(graphics, 0, 64, 80, 0, 0, 0);
				}
				break;
			case 1:
				graphics.setColor(0);
				graphics.fillRect(0, 0, 128, 160);
				SplashCanvas.secondSplash.drawFrame(graphics, 0, 64, 80, 0, 0, 0);
				// skipWait is set by a key press and cleared after each paint, so a press ends the
				// wait on the next paint.
				if (!SplashCanvas.skipWait && System.currentTimeMillis() + SplashCanvas.timeOffset - SplashCanvas.startTime < 3000L)
				{
					break;
				}
				SplashCanvas.state = 2;
				SplashCanvas.startTime = System.currentTimeMillis() + SplashCanvas.timeOffset;
				// The second splash is no longer needed, so its reference is dropped before
				// collection.
				SplashCanvas.secondSplash = null;
				System.gc();
				break;
			case 2:
				if (SplashCanvas.skipWait)
				{
					// -1 marks the wait as over, so the title state returns at once.
					SplashCanvas.startTime = -1L;
				}
				if (SplashCanvas.startTime == -1L || System.currentTimeMillis() + SplashCanvas.timeOffset - SplashCanvas.startTime >= 3000L)
				{
					// Nothing is drawn on this call; paint uses the 1 to create the game.
					return 1;
				}
				graphics.setColor(0);
				graphics.fillRect(0, 0, 128, 160);
				SplashCanvas.titleSplash.drawFrame(graphics, 0, 64, 80, 0, 0, 0);
				break;
		}
		return 0;
	}

	public SplashCanvas()
	{
		this.setFullScreenMode(true);
		Display.getDisplay(cRockTheRim.instance).setCurrent(this);
		// The repaint thread starts only after the canvas is made current.
		new Thread(this).start();
	}

	/**
	 * While paused the loop still polls every 100 ms, so it can still notice when the game exists.
	 */
	public void run()
	{
		// Repaints about ten times a second until paint creates the game, then hands the display
		// over to it (show sets it current).
		while (cRockTheRim.game == null)
		{
			if (!SplashCanvas.paused)
			{
				this.repaint();
				this.serviceRepaints();
			}
			try
			{
				Thread.sleep(100L);
			}
			catch (InterruptedException ex)
			{
				ex.printStackTrace();
			}
		}
		cRockTheRim.loader = null;
		cRockTheRim.game.show();
	}

	public void pause()
	{
		SplashCanvas.paused = true;
	}

	/**
	 * Does nothing unless pause ran first, so repeated startApp calls do not reset the display.
	 */
	public void resume()
	{
		if (!SplashCanvas.paused)
		{
			return;
		}
		SplashCanvas.paused = false;
		Display.getDisplay(cRockTheRim.instance).setCurrent(this);
	}

	protected void keyPressed(int keyCode)
	{
		SplashCanvas.skipWait = true;
	}

	public void paint(Graphics graphics)
	{
		// The game is created at most once, on the paint call that sees the title finish.
		if (SplashCanvas.drawState(graphics) == 1 && cRockTheRim.game == null)
		{
			cRockTheRim.game = new GameState();
		}
		SplashCanvas.skipWait = false;
	}

	static void openResource(String path, boolean preload)
	{
		// Any earlier stream and chunk tables are discarded first, so only one resource is open at
		// a time.
		SplashCanvas.closeResource();
		SplashCanvas.resourcePath = path;
		try
		{
			// Any exception while reading is swallowed, leaving whatever fields were set so far.
			SplashCanvas.resourceStream = new DataInputStream("a".getClass().getResourceAsStream(path));
			// Two bytes low first: for example, 06 00 gives 6 offsets and so 5 chunks.
			SplashCanvas.chunkCount = SplashCanvas.resourceStream.read() & 0xFF;
			SplashCanvas.chunkCount += (SplashCanvas.resourceStream.read() & 0xFF) << 8;
			SplashCanvas.chunkOffsets = new int[SplashCanvas.chunkCount];
			for (int i = 0; i < SplashCanvas.chunkCount; i++)
			{
				SplashCanvas.chunkOffsets[i] = SplashCanvas.resourceStream.read() & 0xFF;
				SplashCanvas.chunkOffsets[i] += (SplashCanvas.resourceStream.read() & 0xFF) << 8;
				SplashCanvas.chunkOffsets[i] += (SplashCanvas.resourceStream.read() & 0xFF) << 16;
				SplashCanvas.chunkOffsets[i] += (SplashCanvas.resourceStream.read() & 0xFF) << 24;
			}
			if (preload)
			{
				SplashCanvas.chunkData = new byte[SplashCanvas.chunkCount][];
				// Stops one short of chunkCount, because the last offset only marks where the
				// final chunk ends.
				for (int i = 0; i < SplashCanvas.chunkCount - 1; i++)
				{
					// Preloading: read all chunks into memory up-front.
					int size = SplashCanvas.chunkOffsets[i + 1] - SplashCanvas.chunkOffsets[i];
					// Zero-length chunks stay null in the table.
					if (size > 0)
					{
						SplashCanvas.chunkData[i] = new byte[size];
						// A single read call may return fewer bytes than requested, so readFully is used.
						SplashCanvas.resourceStream.readFully(SplashCanvas.chunkData[i]);
					}
				}
				// Once preloaded, the stream is no longer needed.
				SplashCanvas.resourceStream.close();
				SplashCanvas.resourceStream = null;
				System.gc();
			}
			else
			{
				SplashCanvas.nextChunk = 0;
			}
		}
		catch (Exception ex)
		{
		}
		System.gc();
	}

	static void closeResource()
	{
		if (SplashCanvas.resourceStream != null)
		{
			try
			{
				SplashCanvas.resourceStream.close();
				SplashCanvas.resourceStream = null;
			}
			catch (Exception ex)
			{
			}
		}
		SplashCanvas.resourcePath = null;
		SplashCanvas.chunkOffsets = null;
		SplashCanvas.chunkData = null;
		SplashCanvas.chunkCount = 0;
		System.gc();
	}

	/**
	 * Ignores indexes outside the chunk range and does nothing when chunks were streamed instead
	 * of preloaded.
	 */
	static void releaseChunk(int index)
	{
		if (index < 0 || index >= SplashCanvas.chunkCount - 1 || SplashCanvas.chunkData == null)
		{
			return;
		}
		SplashCanvas.chunkData[index] = null;
	}

	/**
	 * Returns null for an index out of range, an empty chunk, or (when streaming) a chunk already
	 * passed. The second parameter is not read.
	 */
	static byte[] readChunk(int index, boolean ignored)
	{
		byte[] data = null;
		if (index < 0 || index >= SplashCanvas.chunkCount - 1)
		{
			return null;
		}
		int size = SplashCanvas.chunkOffsets[index + 1] - SplashCanvas.chunkOffsets[index];
		if (size == 0)
		{
			return null;
		}
		if (SplashCanvas.chunkData != null)
		{
			data = SplashCanvas.chunkData[index];
		}
		else
		{
			try
			{
				// Streamed chunks can only be read forward.
				if (index < SplashCanvas.nextChunk)
				{
					return null;
				}
				// The stream sits at the start of chunk nextChunk, so skipping the offset
				// difference reaches the wanted chunk. For example, offsets 10, 30 and 50 with
				// nextChunk 0 and index 2 skip 40 bytes.
				int skip = SplashCanvas.chunkOffsets[index] - SplashCanvas.chunkOffsets[SplashCanvas.nextChunk];
				if (skip > 0)
				{
					SplashCanvas.resourceStream.skip(skip);
				}
				data = new byte[size];
				SplashCanvas.resourceStream.readFully(data);
				SplashCanvas.nextChunk = index + 1;
			}
			catch (Exception ex)
			{
			}
			System.gc();
		}
		return data;
	}
}
