// Stand-in for Samsung's phone sound API (com.samsung.util.AudioClip), which no registry serves.
// It hands the clip's bytes to MIDP's javax.microedition.media player; type 3 is MIDI.
package com.samsung.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public class AudioClip
{
	private final Player player;

	public AudioClip(int type, byte[] data, int offset, int length) throws IOException, MediaException
	{
		player = Manager.createPlayer(new ByteArrayInputStream(data, offset, length), "audio/midi");
	}

	// loop is the number of times the clip plays; volume (0..5) is left to the player.
	public void play(int loop, int volume) throws MediaException
	{
		player.setLoopCount(loop);
		player.start();
	}

	// A stopped clip is done: its player is released.
	public void stop() throws MediaException
	{
		player.close();
	}
}
