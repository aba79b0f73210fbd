/*
 * Builds the actor arrays shared by the game code: slot 0 holds the Level sprite sheet, slot 1 a
 * 42-entry short state and slot 2 the unit data. loadActor decodes a unit's byte record into team
 * stats and attribute bytes, creates its actor for slot 8 plus the unit index, and recolours the
 * actor's palette row from a team palette row. buildPlayerImages later walks the actors in slots 8
 * and up, builds each palette row's body images and head images, and then frees the sheet's source
 * data.
 */
import javax.microedition.lcdui.Image;

public class SpriteFactory
{
	/**
	 * Fifteen pairs, each spanning 9 module values from 171 upward, indexed by actorState[41]; the
	 * value 127 means no head images are built.
	 */
	static int[][] headModuleRanges = {{171, 179}, {180, 188}, {189, 197}, {198, 206}, {207, 215}, {216, 224}, {225, 233}, {234, 242}, {243, 251}, {252, 260}, {261, 269}, {270, 278}, {279, 287}, {288, 296}, {297, 305}};

	public SpriteFactory()
	{
		System.out.println("ACTOR8");
	}

	/**
	 * State entries not set here (29, 37, 38, 39 and 41) start at zero from allocation. Entry 2
	 * takes the frame count of the sheet's animation 0, which the action code uses for its
	 * last-frame test.
	 */
	public static Object createActor(int slot, int kind, Level level, Object unit, int extra)
	{
		Object[] actor = new Object[3];
		actor[0] = level;
		actor[2] = unit;
		short[] state = new short[42];
		state[0] = (short)slot;
		state[17] = (short)kind;
		state[16] = (short)extra;
		state[21] = 8;
		state[2] = (short)level.getFrameCount(0);
		state[4] = 20;
		state[22] = 0;
		state[11] = 0;
		state[12] = 0;
		state[13] = 0;
		state[14] = (short)GameState.courtCenterX;
		state[15] = (short)GameState.courtCenterY;
		state[18] = 0;
		state[19] = -1;
		state[20] = -1;
		state[25] = -1;
		state[1] = 0;
		state[3] = 0;
		state[5] = 0;
		state[6] = 0;
		state[7] = 0;
		state[23] = (short)GameState.courtCenterX;
		state[24] = (short)GameState.courtCenterY;
		state[8] = 0;
		state[9] = 0;
		state[10] = 0;
		state[26] = 0;
		state[27] = 0;
		state[28] = 0;
		state[30] = 0;
		state[31] = 0;
		state[32] = 0;
		state[33] = 0;
		state[34] = 0;
		state[35] = 0;
		state[36] = 0;
		state[40] = 0;
		actor[1] = state;
		System.gc();
		return (actor);
	}

	/**
	 * Copies row src into row dst over dst's length, leaving dst's entries where src holds
	 * 0xFF00FF. It returns at once if there is no palette or no dst row.
	 */
	private static void copyPalette(Level level, int dst, int src)
	{
		if (level.palette == null || level.palette[dst] == null)
		{
			return;
		}
		// 0xFF00FF entries are treated as transparent and not copied
		for (int k = 0; k < level.palette[dst].length; k++)
		{
			if (level.palette[src][k] != 16711935)
			{
				level.palette[dst][k] = level.palette[src][k];
			}
		}
	}

	/**
	 * The record must be at least 30 bytes, since entries up to data[29] are read. Pairs are
	 * big-endian with a sign-extended high byte: for example, data[3] = 0x01 and data[4] = 0x2C
	 * give 300.
	 */
	public static Object loadActor(int unitIndex, byte[] data, int unused, boolean setupOnly, int palIdx)
	{
		Object[] unit = new Object[4];
		short[] unitStats = new short[38];
		unit[0] = unitStats;
		// Types at or beyond teamSize take the alternate team.
		int team = GameState.userTeam;
		if (unitIndex >= GameState.teamSize)
		{
			team = GameState.cpuTeam;
		}
		unitStats[0] = (short)team;
		// Team 0 gets 7 here and any other team gets 6.
		unitStats[1] = (short)(team == 0 ? 7 : 6);
		unitStats[2] = 0;
		unitStats[3] = 0;
		unitStats[4] = -1;
		unitStats[5] = -1;
		unitStats[6] = 4;
		unitStats[7] = 2;
		unitStats[8] = 0;
		unitStats[13] = (short)((data[3] << 8) + (data[4] & 0xFF));
		unitStats[14] = (short)((data[5] << 8) + (data[6] & 0xFF));
		unitStats[15] = (short)((data[7] << 8) + (data[8] & 0xFF));
		unitStats[16] = (short)(data[9] & 0xFF);
		unitStats[17] = (short)((data[10] << 8) + (data[11] & 0xFF));
		unitStats[33] = 0;
		unitStats[31] = (short)((data[24] << 8) + (data[25] & 0xFF));
		unitStats[32] = (short)((data[26] << 8) + (data[27] & 0xFF));
		unitStats[34] = (short)data[28];
		// Setup-only calls return a bare array holding only the unit data, with no sheet or state.
		if (setupOnly)
		{
			Object[] shell = new Object[3];
			shell[2] = unit;
			return (shell);
		}
		byte[] attributes = new byte[11];
		long[] times = new long[1];
		Image[] images = new Image[2];
		attributes[0] = data[12];
		attributes[1] = data[13];
		attributes[2] = data[14];
		attributes[3] = data[15];
		attributes[4] = data[16];
		attributes[5] = data[17];
		attributes[6] = data[18];
		attributes[7] = data[19];
		attributes[8] = data[20];
		attributes[9] = data[21];
		attributes[10] = data[22];
		times[0] = 0;
		unit[2] = attributes;
		unit[3] = times;
		unit[1] = images;
		Level playerSheet = GameState.playerSprites;
		// Unit actors occupy slots 8 and up, so unitIndex is offset by 8.
		Object[] actor = (Object[])SpriteFactory.createActor(8 + unitIndex, 0, playerSheet, unit, 0);
		short[] actorState = (short[])actor[1];
		// Copies the new actor's position, which createActor leaves at zero.
		unitStats[35] = actorState[5];
		unitStats[36] = actorState[6];
		unitStats[37] = actorState[7];
		actorState[40] = (short)data[1];
		actorState[41] = (short)data[29];
		// The actor's palette row, from data[1], is overwritten with team palette row palIdx + 16.
		SpriteFactory.copyPalette(playerSheet, actorState[40], palIdx + 16);
		return (actor);
	}

	/**
	 * Needs loadActor to have filled slots 8 to 8 + 2 * teamSize - 1 beforehand. Only units whose
	 * unitStats[33] is 0 get images.
	 */
	public static void buildPlayerImages()
	{
		// Expects 2 * teamSize actors from slot 8 onward, one per unit of each team.
		for (int i = 0; i < GameState.teamSize * 2; i++)
		{
			Thread.yield();
			Object[] actor = (Object[])GameState.actors[8 + i];
			short[] actorState = (short[])actor[1];
			short[] unitStats = (short[])((Object[])actor[2])[0];
			short stage = unitStats[33];
			short paletteRow = actorState[40];
			if (stage == 0)
			{
				// Body modules 0 to 169 are built once per palette row, so actors sharing a row
				// reuse them.
				if (GameState.playerSprites.images == null || GameState.playerSprites.images[paletteRow] == null)
				{
					GameState.playerSprites.buildImage(paletteRow, 0, 169, -1);
					System.gc();
				}
				short headSet = actorState[41];
				if (headSet != 127)
				{
					GameState.playerSprites.buildImage(paletteRow, SpriteFactory.headModuleRanges[headSet][0], SpriteFactory.headModuleRanges[headSet][1], -1);
				}
			}
		}
		// The sheet's image data and pixel buffer are dropped once all tiles are loaded.
		GameState.playerSprites.imageData = null;
		GameState.playerSprites.pixelBuffer = null;
		System.gc();
	}
}
