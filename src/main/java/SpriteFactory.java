import javax.microedition.lcdui.Image;

public class SpriteFactory
{
	/**
	 * Inclusive tile ranges of 9 frames each. The index is stored in actor slot 41, and 127 means
	 * no range.
	 */
	static int[][] frameRanges = {{171, 179}, {180, 188}, {189, 197}, {198, 206}, {207, 215}, {216, 224}, {225, 233}, {234, 242}, {243, 251}, {252, 260}, {261, 269}, {270, 278}, {279, 287}, {288, 296}, {297, 305}};

	public SpriteFactory()
	{
		System.out.println("ACTOR8");
	}

	/**
	 * Builds the actor triple {level, state shorts, data}. Positions start at zero and links
	 * (slots 19, 20 and 25) at -1.
	 */
	public static Object createActor(int type, int team, Level level, Object data, int extra)
	{
		Object[] actor = new Object[3];
		actor[0] = level;
		actor[2] = data;
		short[] wsd = new short[42];
		wsd[0] = (short)type;
		wsd[17] = (short)team;
		wsd[16] = (short)extra;
		wsd[21] = 8;
		wsd[2] = (short)level.getFrameCount(0);
		wsd[4] = 20;
		wsd[22] = 0;
		wsd[11] = 0;
		wsd[12] = 0;
		wsd[13] = 0;
		wsd[14] = (short)GameState.layoutBottom;
		wsd[15] = (short)GameState.layoutMiddle;
		wsd[18] = 0;
		wsd[19] = -1;
		wsd[20] = -1;
		wsd[25] = -1;
		wsd[1] = 0;
		wsd[3] = 0;
		wsd[5] = 0;
		wsd[6] = 0;
		wsd[7] = 0;
		wsd[23] = (short)GameState.layoutBottom;
		wsd[24] = (short)GameState.layoutMiddle;
		wsd[8] = 0;
		wsd[9] = 0;
		wsd[10] = 0;
		wsd[26] = 0;
		wsd[27] = 0;
		wsd[28] = 0;
		wsd[30] = 0;
		wsd[31] = 0;
		wsd[32] = 0;
		wsd[33] = 0;
		wsd[34] = 0;
		wsd[35] = 0;
		wsd[36] = 0;
		wsd[40] = 0;
		actor[1] = wsd;
		// Collects garbage eagerly because heap is tight on the target devices.
		System.gc();
		return (actor);
	}

	private static void copyPalette(Level level, int dst, int src)
	{
		// Returns quietly when either the palette table or the destination row is missing.
		if (level.palette == null || level.palette[dst] == null)
		{
			return;
		}
		// 0xFF00FF entries are treated as transparent and not copied
		for (int k = 0; k < level.palette[dst].length; k++)
		{
			// Assumes the source row is at least as long as the destination row.
			if (level.palette[src][k] != 16711935)
			{
				level.palette[dst][k] = level.palette[src][k];
			}
		}
	}

	public static Object loadActor(int type, byte[] data, int unused, boolean setupOnly, int palIdx)
	{
		Object[] unit = new Object[4];
		short[] wsd = new short[38];
		unit[0] = wsd;
		// Types at or beyond teamCount take the alternate team.
		int maxType = GameState.currentPlayer;
		if (type >= GameState.teamCount)
		{
			maxType = GameState.opponent;
		}
		wsd[0] = (short)maxType;
		wsd[1] = (short)(maxType == 0 ? 7 : 6);
		wsd[2] = 0;
		wsd[3] = 0;
		wsd[4] = -1;
		wsd[5] = -1;
		wsd[6] = 4;
		wsd[7] = 2;
		wsd[8] = 0;
		// Big-endian 16-bit fields: the high byte stays signed and the low byte is masked, so
		// 0xFF,0x10 reads as -240.
		wsd[13] = (short)((data[3] << 8) + (data[4] & 0xFF));
		wsd[14] = (short)((data[5] << 8) + (data[6] & 0xFF));
		wsd[15] = (short)((data[7] << 8) + (data[8] & 0xFF));
		wsd[16] = (short)(data[9] & 0xFF);
		wsd[17] = (short)((data[10] << 8) + (data[11] & 0xFF));
		wsd[33] = 0;
		wsd[31] = (short)((data[24] << 8) + (data[25] & 0xFF));
		wsd[32] = (short)((data[26] << 8) + (data[27] & 0xFF));
		wsd[34] = (short)data[28];
		// setupOnly returns only a shell that holds the unit's short array, with no level actor.
		if (setupOnly)
		{
			Object[] shell = new Object[3];
			shell[2] = unit;
			return (shell);
		}
		byte[] bsd = new byte[11];
		long[] lsd = new long[1];
		Image[] isd = new Image[2];
		bsd[0] = data[12];
		bsd[1] = data[13];
		bsd[2] = data[14];
		bsd[3] = data[15];
		bsd[4] = data[16];
		bsd[5] = data[17];
		bsd[6] = data[18];
		bsd[7] = data[19];
		bsd[8] = data[20];
		bsd[9] = data[21];
		bsd[10] = data[22];
		lsd[0] = 0;
		unit[2] = bsd;
		unit[3] = lsd;
		unit[1] = isd;
		Level levelData = GameState.tileLayer;
		// Unit actors occupy slots 8 and up, so type is offset by 8.
		Object[] actor = (Object[])SpriteFactory.createActor(8 + type, 0, levelData, unit, 0);
		short[] wsdActor = (short[])actor[1];
		wsd[35] = wsdActor[5];
		wsd[36] = wsdActor[6];
		wsd[37] = wsdActor[7];
		wsdActor[40] = (short)data[1];
		wsdActor[41] = (short)data[29];
		// Palette rows from 16 onward are source palettes.
		SpriteFactory.copyPalette(levelData, wsdActor[40], palIdx + 16);
		return (actor);
	}

	public static void updateActors()
	{
		// Expects 2 * teamCount actors from slot 8 onward, one per unit of each team.
		for (int i = 0; i < GameState.teamCount * 2; i++)
		{
			// Yields between heavy tile loads to keep the UI thread responsive.
			Thread.yield();
			Object[] actor = (Object[])GameState.shotTable[8 + i];
			short[] wsdActor = (short[])actor[1];
			short[] wsdUnit = (short[])((Object[])actor[2])[0];
			short stage = wsdUnit[33];
			short index = wsdActor[40];
			if (stage == 0)
			{
				if (GameState.tileLayer.images == null || GameState.tileLayer.images[index] == null)
				{
					GameState.tileLayer.buildImage(index, 0, 169, -1);
					System.gc();
				}
				short frame = wsdActor[41];
				if (frame != 127)
				{
					GameState.tileLayer.buildImage(index, SpriteFactory.frameRanges[frame][0], SpriteFactory.frameRanges[frame][1], -1);
				}
			}
		}
		// The level's frame data and cache are dropped once all tiles are loaded.
		GameState.tileLayer.frames = null;
		GameState.tileLayer.cache = null;
		System.gc();
	}
}
