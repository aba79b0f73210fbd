import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameState extends Canvas implements Runnable
{
	public static int screenState;
	public static int screenId;
	public static boolean headerShown;
	public static boolean needsRedraw2;
	public static int prevScreen;
	public static String titleText;
	public static String subtitleText;
	public static int phase2;
	public static Object cachedData;
	public static boolean isRunning;
	public static int spawnCount;
	public static int cooldown;
	public static short cameraPos[];
	public static int pendingAction2;
	public static int scrollX;
	public static Object currentMenu;
	public static int bufferWidth;
	public static int bufferHeight;
	public static Image background;
	public static boolean introDone = false;
	static Level backdropSprite;
	static Level hudLayer;
	static Level largeFont;
	static Level doorLayer;
	static Level itemRenderer;
	static Level arrowSprites;
	static Level fontRenderer;
	static Level wallLayer;
	static Level tileLayer;
	static Level floorLayer;
	static Level sparkSprites;
	static Level bannerLayer;
	static Level gateLayer;
	static Level menu;
	static Level enemySprites;
	static Level barrelLayer;
	static Level boardLayer;
	static Level bubbleSprites;
	static Level levelSprites;
	static Level barSprites;
	static Level iconSprites;
	static Level hudPanel;
	static Level charSet;
	static Graphics activeGraphics;
	static Image[] images;
	static Level backLayer;
	static Level[] layerArray;
	static Image pageImage;
	public static String menuText;
	public static int pendingAction = 0;
	public static int stepTotal = 0;
	public static short barPositions[];
	public static Object itemTable[];
	public static int animStep;
	public static int menuChoice;
	public static int gameState;
	public static Object entities[];
	public static int entityCount;
	public static int pairCount;
	public static Object panelData[];
	public static Object boardSprite[];
	public static short playerStats[];
	public static short cachedBytes[];
	public static short flags2[];
	public static Object frames[];
	public static byte drawOrder[];
	public static Object formationData[];
	public static Object doorData[];
	public static Object chestData[];
	public static Object cellArray[];
	public static Object cachedScene;
	public static Object cachedMenu;
	public static short bonusValue;
	public static int scores[];
	public static Object cellRows[];
	public static short cellCodes[];
	public static int currentFrame;
	public static int cursorY;
	public static int layoutMode;
	public static Object itemData[];
	public static Object headerSprites[];
	public static short itemCounts[];
	public static int mode2;
	public static boolean inRound;
	public static byte introDeltas[];
	public static byte introColors[];
	public static Object introData[];
	public static int activeTab;
	public static boolean needsRedraw4;
	static byte[][] soundData;

	// Runs one loading or unloading step per call for the current screen and draws its progress bar.
	public static boolean paintStage(Graphics g)
	{
		beginPaint();
		// A pending redraw only repaints the bar at its current step and does no loading work. A
		// stepTotal of 0 is drawn as 0 of 1 so the bar always gets a nonzero total.
		if (needsRedraw4 && screenId != 14)
		{
			headerShown = true;
			if (stepTotal == 0)
			{
				LevelManager.drawProgressBar(g, 0, 1, false, false);
			}
			else
			{
				LevelManager.drawProgressBar(g, pendingAction, stepTotal, false, false);
			}
			needsRedraw4 = false;
			return true;
		}
		// Nonzero only when board screen 8 is entered while a game is still running.
		int boardState = screenId == 8 && isRunning ? 1 : 0;
		// When a running board is re-entered, this frees the per-board state and jumps to step 10.
		// Steps 1 to 9 are skipped, so the menu unload and the layer reloads do not happen.
		// tileLayer is nulled here because step 10 builds it again.
		if (pendingAction == 1 && boardState != 0)
		{
			for (int idx = 0; idx < entityCount; idx++)
			{
				entities[idx] = null;
			}
			boardSprite = null;
			playerStats = null;
			cameraPos = null;
			UnitBehavior.setTargetUnit(null);
			UnitBehavior.setActiveUnit(null);
			cellArray[0] = null;
			cellArray[1] = null;
			drawOrder = null;
			setViewOrigin(0, 0);
			cellRows = null;
			cellCodes = null;
			itemCounts = null;
			cachedScene = null;
			cachedMenu = null;
			headerSprites = null;
			tileLayer = null;
			System.gc();
			pendingAction = 10;
			return true;
		}
		switch (screenId)
		{
		case 14:
			return false;
		case 1:
			// Step 0 does no work and only advances the counter, so the first visible bar is 1 of
			// 22.
			if (pendingAction != 0)
			{
				if (pendingAction == 1)
				{
					SplashCanvas.openResource("/d1", true);
					largeFont = new Level();
					largeFont.loadData(SplashCanvas.readChunk(8, false), 0);
					SplashCanvas.releaseChunk(8);
					largeFont.buildImage(0, 0, -1, -1);
					largeFont.buildImage(1, 0, -1, -1);
					itemRenderer = new Level();
					itemRenderer.loadData(SplashCanvas.readChunk(13, false), 0);
					SplashCanvas.releaseChunk(13);
					itemRenderer.buildImage(0, 0, -1, -1);
				}
				else if (pendingAction == 2)
				{
					bannerLayer = new Level();
					bannerLayer.loadData(SplashCanvas.readChunk(12, false), 0);
					SplashCanvas.releaseChunk(12);
					bannerLayer.buildImage(0, 0, -1, -1);
					entities[4] = SpriteFactory.createActor(4, 3, bannerLayer, null, 1);
					UnitBehavior.queueAction((Object[])entities[4], 36);
				}
				else if (pendingAction == 3)
				{
					hudLayer = new Level();
					hudLayer.loadData(SplashCanvas.readChunk(6, false), 0);
					SplashCanvas.releaseChunk(6);
					hudLayer.buildImage(0, 0, -1, -1);
					doorLayer = new Level();
					doorLayer.loadData(SplashCanvas.readChunk(7, false), 0);
					SplashCanvas.releaseChunk(7);
					doorLayer.buildImage(0, 0, -1, -1);
				}
				else if (pendingAction == 4)
				{
					backdropSprite = new Level();
					backdropSprite.loadData(SplashCanvas.readChunk(3, false), 0);
					SplashCanvas.releaseChunk(3);
					arrowSprites = new Level();
					arrowSprites.loadData(SplashCanvas.readChunk(11, false), 0);
					SplashCanvas.releaseChunk(11);
					arrowSprites.buildImage(0, 0, -1, -1);
					SplashCanvas.openResource("/dts", true);
					// images must exist before steps 5 to 7 fill slots 0 to 2. /dts stays open
					// until step 8 closes it.
					images = new Image[3];
				}
				else if (pendingAction < 8)
				{
					// Steps 5, 6 and 7 each render one 130x45 image into images[0], images[1] and
					// images[2].
					images[pendingAction - 5] = Image.createImage(130, 45);
					activeGraphics = images[pendingAction - 5].getGraphics();
					LevelManager.drawLevel(activeGraphics, pendingAction - 5);
				}
				else if (pendingAction == 8)
				{
					SplashCanvas.closeResource();
					loadSounds();
				}
				else if (pendingAction == 9)
				{
					// /d1 is opened again here and stays open through steps 10 and 11. /dxml,
					// opened in step 13, replaces it.
					SplashCanvas.openResource("/d1", true);
					levelSprites = new Level();
					levelSprites.loadData(SplashCanvas.readChunk(9, false), 0);
					SplashCanvas.releaseChunk(9);
					levelSprites.buildImage(0, 0, -1, -1);
					charSet = new Level();
					charSet.loadData(SplashCanvas.readChunk(10, false), 0);
					SplashCanvas.releaseChunk(10);
					charSet.buildImage(0, 0, -1, -1);
				}
				else if (pendingAction == 10)
				{
					Level.resultObject = SplashCanvas.readChunk(15, false);
					fontRenderer = new Level();
					fontRenderer.loadData(SplashCanvas.readChunk(14, false), 0);
					SplashCanvas.releaseChunk(14);
					fontRenderer.buildImage(0, 0, -1, -1);
					fontRenderer.buildImage(0, 0, -1, -1);
				}
				else if (pendingAction == 11)
				{
					fontRenderer.buildImage(2, 0, -1, -1);
					fontRenderer.buildImage(3, 0, -1, -1);
					fontRenderer.buildImage(4, 0, -1, -1);
					fontRenderer.buildImage(5, 0, -1, -1);
				}
				else if (pendingAction == 12)
				{
					loadSharedData();
				}
				else if (pendingAction == 13)
				{
					SplashCanvas.openResource("/dxml", true);
					for (int i = 0; i < 4; i++)
					{
						// Each of the four frame tables holds 102 entries. The bytes are masked
						// with 0xFF so values 128 to 255 stay positive instead of becoming
						// negative shorts.
						short sprite[] = new short[102];
						byte map[] = SplashCanvas.readChunk(43 + i, true);
						for (int b = 0; b < 102; b++)
						{
							sprite[b] = (short)(map[b] & 0xFF);
						}
						frames[i] = sprite;
					}
				}
				else if (pendingAction == 14)
				{
					// A negative flags2[0] means no hit set is selected, so selectHitSet is
					// skipped.
					if (flags2[0] >= 0)
					{
						selectHitSet(flags2[0]);
					}
					loadAnimations(SplashCanvas.readChunk(42, false));
				}
				else if (pendingAction == 15)
				{
					// The 16 item actors come from chunks 22 to 37 and are loaded four per step
					// over steps 15 to 18, which keeps each frame short. This table must be
					// allocated before steps 16 to 18 write into it.
					itemTable = new Object[16];
					for (int i = 0; i < 4; i++)
					{
						itemTable[i] = SpriteFactory.loadActor(i, SplashCanvas.readChunk(22 + i, false), 0, true, 0);
					}
				}
				else if (pendingAction == 16)
				{
					for (int i = 4; i < 8; i++)
					{
						itemTable[i] = SpriteFactory.loadActor(i, SplashCanvas.readChunk(22 + i, false), 0, true, 0);
					}
				}
				else if (pendingAction == 17)
				{
					for (int i = 8; i < 12; i++)
					{
						itemTable[i] = SpriteFactory.loadActor(i, SplashCanvas.readChunk(22 + i, false), 0, true, 0);
					}
				}
				else if (pendingAction == 18)
				{
					for (int i = 12; i < 16; i++)
					{
						itemTable[i] = SpriteFactory.loadActor(i, SplashCanvas.readChunk(22 + i, false), 0, true, 0);
					}
					System.gc();
				}
				else if (pendingAction == 19)
				{
					// Steps 19 to 21 fill tables 0 to 10 from chunk pairs (2n, 2n+1). Table 3 is
					// set first. The /dxml file opened in step 13 is closed only after table 10.
					setTable(3, SplashCanvas.readChunk(6, false), SplashCanvas.readChunk(7, false));
					setTable(0, SplashCanvas.readChunk(0, false), SplashCanvas.readChunk(1, false));
					setTable(1, SplashCanvas.readChunk(2, false), SplashCanvas.readChunk(3, false));
					setTable(2, SplashCanvas.readChunk(4, false), SplashCanvas.readChunk(5, false));
				}
				else if (pendingAction == 20)
				{
					setTable(4, SplashCanvas.readChunk(8, false), SplashCanvas.readChunk(9, false));
					setTable(5, SplashCanvas.readChunk(10, false), SplashCanvas.readChunk(11, false));
					setTable(6, SplashCanvas.readChunk(12, false), SplashCanvas.readChunk(13, false));
					setTable(7, SplashCanvas.readChunk(14, false), SplashCanvas.readChunk(15, false));
				}
				else if (pendingAction == 21)
				{
					setTable(8, SplashCanvas.readChunk(16, false), SplashCanvas.readChunk(17, false));
					setTable(9, SplashCanvas.readChunk(18, false), SplashCanvas.readChunk(19, false));
					setTable(10, SplashCanvas.readChunk(20, false), SplashCanvas.readChunk(21, false));
					SplashCanvas.closeResource();
				}
				else
				{
					// Last step. The counter is reset to 0 here and the increment below makes it
					// 1.
					screenState = screenId;
					setScreen(15);
					pendingAction = 0;
				}
			}
			pendingAction += 1;
			LevelManager.drawProgressBar(g, pendingAction, 22, false, false);
			return true;
		default:
			return true;
		case 8:
		case 10:
			// Screens 8 and 10 share a 20-step load. Step 18 has no work and only advances the
			// counter. Here the bar is drawn before the increment, while screen 1 increments
			// first.
			if (pendingAction == 0)
			{
				cooldown = 0;
			}
			else if (pendingAction == 1)
			{
				largeFont = null;
				itemRenderer = null;
				hudLayer = null;
				doorLayer = null;
				charSet = null;
				activeGraphics = null;
				images = null;
				entities = null;
				SplashCanvas.logoLevel = null;
				soundData[5] = null;
				soundData[5] = null;
				backLayer = null;
				layerArray = null;
				pageImage = null;
				clearTable(11);
				System.gc();
			}
			else if (pendingAction == 2)
			{
				clearTable(3);
				clearTable(7);
				SplashCanvas.openResource("/d1", true);
			}
			else if (pendingAction == 3)
			{
				// The old font is dropped and collected before the new one is loaded, so both are
				// never held at once.
				fontRenderer = null;
				System.gc();
				fontRenderer = new Level();
				fontRenderer.loadData(SplashCanvas.readChunk(14, false), 0);
				SplashCanvas.releaseChunk(14);
				fontRenderer.buildImage(0, 0, -1, -1);
				// Closes the /d1 file opened in step 2.
				SplashCanvas.closeResource();
			}
			else if (pendingAction == 4)
			{
				SplashCanvas.openResource("/d2", true);
				wallLayer = new Level();
				wallLayer.loadData(SplashCanvas.readChunk(10, false), 0);
				SplashCanvas.releaseChunk(10);
				wallLayer.buildImage(0, 0, -1, -1);
				floorLayer = new Level();
				floorLayer.loadData(SplashCanvas.readChunk(4, false), 0);
				SplashCanvas.releaseChunk(4);
				floorLayer.buildImage(0, 0, -1, -1);
			}
			else if (pendingAction == 5)
			{
				sparkSprites = new Level();
				sparkSprites.loadData(SplashCanvas.readChunk(5, false), 0);
				SplashCanvas.releaseChunk(5);
				sparkSprites.buildImage(0, 0, -1, -1);
				bubbleSprites = new Level();
				bubbleSprites.loadData(SplashCanvas.readChunk(1, false), 0);
				SplashCanvas.releaseChunk(1);
				bubbleSprites.buildImage(0, 0, -1, -1);
				bubbleSprites.buildImage(1, 0, -1, -1);
			}
			else if (pendingAction == 6)
			{
				gateLayer = new Level();
				gateLayer.loadData(SplashCanvas.readChunk(6, false), 0);
				SplashCanvas.releaseChunk(6);
				gateLayer.buildImage(0, 0, -1, -1);
			}
			else if (pendingAction == 7)
			{
				enemySprites = new Level();
				enemySprites.loadData(SplashCanvas.readChunk(9, false), 0);
				SplashCanvas.releaseChunk(9);
				enemySprites.buildImage(0, 0, -1, -1);
				menu = new Level();
				menu.loadData(SplashCanvas.readChunk(2, false), 0);
				SplashCanvas.releaseChunk(2);
				menu.buildImage(0, 0, -1, -1);
			}
			else if (pendingAction == 8)
			{
				barSprites = new Level();
				barSprites.loadData(SplashCanvas.readChunk(3, false), 0);
				SplashCanvas.releaseChunk(3);
				barSprites.buildImage(0, 0, -1, -1);
				boardLayer = new Level();
				boardLayer.loadData(SplashCanvas.readChunk(7, false), 0);
				SplashCanvas.releaseChunk(7);
				boardLayer.buildImage(0, 0, -1, -1);
			}
			else if (pendingAction == 9)
			{
				barrelLayer = new Level();
				barrelLayer.loadData(SplashCanvas.readChunk(0, false), 0);
				SplashCanvas.releaseChunk(0);
				barrelLayer.buildImage(0, 0, -1, -1);
				iconSprites = new Level();
				iconSprites.loadData(SplashCanvas.readChunk(8, false), 0);
				SplashCanvas.releaseChunk(8);
				iconSprites.buildImage(0, 0, -1, -1);
				hudPanel = new Level();
				hudPanel.loadData(SplashCanvas.readChunk(11, false), 0);
				SplashCanvas.releaseChunk(11);
				// Builds one image for each of hudPanel.sceneTimer entries. When the count is
				// zero, no image is built.
				for (int i = 0; i < hudPanel.sceneTimer; i++)
				{
					hudPanel.buildImage(i, 0, -1, -1);
				}
			}
			else if (pendingAction == 10)
			{
				// /d3 stays open until step 11 has read all 15 tile images (chunks 1 to 15).
				SplashCanvas.openResource("/d3", true);
				tileLayer = new Level();
				tileLayer.loadData(SplashCanvas.readChunk(0, false), 0);
			}
			else if (pendingAction == 11)
			{
				for (int i = 0; i < 15; i++)
				{
					tileLayer.setImageData(i, SplashCanvas.readChunk(1 + i, false));
				}
				SplashCanvas.closeResource();
			}
			else if (pendingAction == 12)
			{
				// Slots 0 to 7 are fixed actors and the paired actors start at slot 8. For
				// example, a pairCount of 3 gives 8 + 6 = 14 entities.
				entityCount = 8 + (pairCount << 1);
				entities = new Object[entityCount];
				// Picks two different types in 0 to 3. The pair {0, 1} is not allowed: the second
				// type is then replaced by 2 or 3, which always differs from the first.
				int firstType = Math.abs(cRockTheRim.random.nextInt() % 4);
				int secondType;
				do
				{
					secondType = Math.abs(cRockTheRim.random.nextInt() % 4);
				}
				while (secondType == firstType);
				if ((firstType == 0 && secondType == 1) || (firstType == 1 && secondType == 0))
				{
					secondType = Math.abs(cRockTheRim.random.nextInt() % 2) + 2;
				}
				SplashCanvas.openResource("/dxml", true);
				for (int i = 0; i < pairCount << 1; i++)
				{
					// The first pairCount actors use firstType and the rest use secondType. Each
					// actor's data chunk is 22 plus its barPositions entry.
					entities[8 + i] = SpriteFactory.loadActor(i, SplashCanvas.readChunk(22 + barPositions[i], false), 8, false, i / pairCount == 0 ? firstType : secondType);
					SplashCanvas.releaseChunk(22 + barPositions[i]);
					UnitBehavior.queueAction((Object[])entities[8 + i], 34);
				}
				SpriteFactory.updateActors();
			}
			else if (pendingAction == 13)
			{
				// Intro data, the background buffer and the sprite tables are loaded only for a
				// fresh board, not when a running one is re-entered.
				if (boardState == 0)
				{
					introData = new Object[2];
					introData[0] = SplashCanvas.readChunk(48, false);
					SplashCanvas.releaseChunk(48);
					introData[1] = SplashCanvas.readChunk(47, false);
					SplashCanvas.releaseChunk(47);
				}
				if (boardState == 0)
				{
					background = Image.createImage(bufferWidth, bufferHeight);
				}
			}
			else if (pendingAction == 14)
			{
				if (boardState == 0)
				{
					formationData = (Object[])parseSprites(SplashCanvas.readChunk(38, false));
					panelData = (Object[])parseSprites(SplashCanvas.readChunk(40, false));
					chestData = (Object[])parseSprites(SplashCanvas.readChunk(39, false));
					doorData = (Object[])parseSprites(SplashCanvas.readChunk(41, false));
				}
				// Closes the /dxml file opened in step 12, whether or not the tables were read.
				SplashCanvas.closeResource();
			}
			else if (pendingAction == 15)
			{
				entities[6] = SpriteFactory.createActor(6, 2, wallLayer, null, 0);
				entities[7] = SpriteFactory.createActor(7, 2, wallLayer, null, 0);
				// Entities 1 and 3 are placed at x 120 and 122 and face direction 2. They mirror
				// entities 0 and 2 at x 8 and 6.
				entities[0] = SpriteFactory.createActor(0, 4, floorLayer, null, 1);
				entities[1] = SpriteFactory.createActor(1, 4, floorLayer, null, 1);
				entities[2] = SpriteFactory.createActor(2, 4, floorLayer, null, 1);
				entities[3] = SpriteFactory.createActor(3, 4, floorLayer, null, 1);
				UnitBehavior.setAnimation((Object[])entities[0], 0, 0);
				UnitBehavior.setAnimation((Object[])entities[1], 0, 0);
				UnitBehavior.setAnimation((Object[])entities[2], 1, 0);
				UnitBehavior.setAnimation((Object[])entities[3], 1, 0);
				UnitBehavior.moveRelative((Object[])entities[0], 8, 12, 0, 0);
				UnitBehavior.moveRelative((Object[])entities[1], 120, 12, 0, 0);
				UnitBehavior.moveRelative((Object[])entities[2], 6, 16, 0, 0);
				UnitBehavior.moveRelative((Object[])entities[3], 122, 16, 0, 0);
				UnitBehavior.setFacing((Object[])entities[1], 2);
				UnitBehavior.setFacing((Object[])entities[3], 2);
				System.gc();
			}
			else if (pendingAction == 16)
			{
				if (boardState == 0)
				{
					SplashCanvas.openResource("/dts", true);
					LevelManager.loadLevel(activeTab);
					SplashCanvas.closeResource();
				}
				// cameraPos has 13 entries. All are zero except entry 10, which is 147, and entry
				// 11, which is -5 on screen 10 and -9 otherwise.
				cameraPos = new short[13];
				short zero;
				cameraPos[0] = zero = 0;
				cameraPos[4] = cameraPos[3] = cameraPos[2] = cameraPos[1] = zero;
				cameraPos[9] = cameraPos[8] = cameraPos[7] = cameraPos[6] = cameraPos[5] = zero;
				cameraPos[10] = 147;
				cameraPos[11] = (short)(screenId == 10 ? -5 : -9);
				cameraPos[12] = zero;
				resetView();
			}
			else if (pendingAction == 17)
			{
				boardSprite = (Object[])SpriteFactory.createActor(5, 1, gateLayer, null, 0);
				// playerStats is element 1 of the board sprite array. It is the same short[] that
				// step 19 and the camera code read.
				playerStats = (short[])boardSprite[1];
				entities[5] = boardSprite;
				entities[4] = SpriteFactory.createActor(4, 3, bannerLayer, null, 1);
				UnitBehavior.queueAction((Object[])entities[4], 0);
				UnitBehavior.setHidden((Object[])entities[4], true);
				// drawOrder starts as the identity order 0 to entityCount-1, then sortItems
				// reorders it.
				drawOrder = new byte[entityCount];
				for (int i = 0; i < entityCount; i++)
				{
					drawOrder[i] = (byte)i;
				}
				sortItems();
				if (screenId == 8)
				{
					cameraPos[12] = 0;
					// With no saved position, the camera follows the board sprite, offset by 64
					// and 80. Otherwise it restores the position from cachedBytes.
					if (cachedBytes == null)
					{
						short stats[] = (short[])((Object[])entities[5])[1];
						moveCamera(stats[23] - 64, stats[24] - 80, 0);
						currentMenu = entities[5];
					}
					else
					{
						moveCamera(cachedBytes[23] - 64, cachedBytes[24] - 80, 0);
					}
				}
				else
				{
					menuChoice = 1;
					phase2 = 0;
				}
				// The two wall actors move by the same amount in opposite directions, scrollX + 5
				// each.
				UnitBehavior.moveRelative((Object[])entities[6], -(scrollX + 5), 0, 0x2D, 0);
				UnitBehavior.moveRelative((Object[])entities[7], scrollX + 5, 0, 0x2D, 0);
				UnitBehavior.setFacing((Object[])entities[6], 2);
			}
			else if (pendingAction == 19)
			{
				if (isRunning)
				{
					isRunning = false;
				}
				// There are 30 rows, each with one short[8] per entity except one. cellCodes holds
				// two codes per row (60 in total).
				cellRows = new Object[30];
				cellCodes = new short[60];
				for (int i = 0; i < 30; i++)
				{
					Object row[] = new Object[entityCount - 1];
					cellRows[i] = row;
					for (int j = 0; j < entityCount - 1; j++)
					{
						row[j] = new short[8];
					}
				}
				currentFrame = -1;
				cursorY = -1;
				itemCounts = new short[2];
				screenState = screenId;
				// Screens other than 10 start the game and return here without drawing the bar or
				// advancing the counter.
				if (screenId != 10)
				{
					titleText = getString(0, 29);
					subtitleText = getString(4, 87);
					itemData = new Object[pairCount << 1];
					for (int i = 0; i < pairCount << 1; i++)
					{
						itemData[i] = new byte[14];
					}
					startNewGame();
					playSound(3);
					return true;
				}
				else
				{
					UnitBehavior.setTargetUnit(null);
					menuText = null;
					subtitleText = getString(6, 0);
					if (mode2 == -1)
					{
						titleText = getString(0, 10);
					}
					else
					{
						titleText = getString(0, 9);
					}
					UnitBehavior.setHidden((Object[])entities[4], true);
					gameState = 0;
					needsRedraw2 = true;
				}
			}
			LevelManager.drawProgressBar(g, pendingAction, 19, false, false);
			pendingAction += 1;
			return true;
		case 26:
			// Screen 26 unloads the board and reloads the menu assets over steps 0 to 16, drawn
			// out of 16. Steps 10 and 15 do no work.
			if (pendingAction == 0)
			{
				wallLayer = null;
				floorLayer = null;
				sparkSprites = null;
				bubbleSprites = null;
				gateLayer = null;
				enemySprites = null;
				menu = null;
				barSprites = null;
				boardLayer = null;
				barrelLayer = null;
				iconSprites = null;
				hudPanel = null;
				System.gc();
				// Masking off the sign bit keeps the remainder non-negative: 0 to 18 inside a
				// round, or 0 to 19 from base 0x13 otherwise.
				int rnd = cRockTheRim.random.nextInt() & 0x7FFFFFFF;
				if (inRound)
				{
					menuText = getStringAt(0xa, 0, rnd % 19);
				}
				else
				{
					menuText = getStringAt(0xa, 0x13, rnd % 20);
				}
			}
			else if (pendingAction == 1)
			{
				tileLayer = null;
				System.gc();
			}
			else if (pendingAction == 2)
			{
				background = null;
				LevelManager.foregroundTileIds = null;
				LevelManager.foregroundTileFlags = null;
				LevelManager.backgroundTileIds = null;
				LevelManager.backgroundTileFlags = null;
				LevelManager.foregroundImages = null;
				LevelManager.backgroundImages = null;
				System.gc();
			}
			else if (pendingAction == 3)
			{
				for (int i = 0; i < entityCount; i++)
				{
					// With introDone, every entity is dropped. Otherwise the fixed slots 0 to 7
					// are dropped, and each paired actor keeps its array with element 0 cleared.
					if (introDone)
					{
						entities[i] = null;
					}
					else if (i < 8)
					{
						entities[i] = null;
					}
					else
					{
						((Object[])entities[i])[0] = null;
					}
				}
				for (int i = 0; i < 2; i++)
				{
					introData[i] = null;
				}
				introDeltas = null;
				introColors = null;
				System.gc();
			}
			else if (pendingAction == 4)
			{
				formationData = null;
				panelData = null;
				chestData = null;
				doorData = null;
				boardSprite = null;
				playerStats = null;
				cameraPos = null;
				UnitBehavior.setTargetUnit(null);
				UnitBehavior.setActiveUnit(null);
				cellArray[0] = null;
				cellArray[1] = null;
				drawOrder = null;
				setViewOrigin(0, 0);
				cellRows = null;
				cellCodes = null;
				itemCounts = null;
				cachedScene = null;
				cachedMenu = null;
				headerSprites = null;
				System.gc();
			}
			else if (pendingAction == 5)
			{
				loadSharedData();
			}
			else if (pendingAction == 6)
			{
				// /d1 stays open through step 12, which closes it after the font images are built.
				SplashCanvas.openResource("/d1", true);
				largeFont = new Level();
				largeFont.loadData(SplashCanvas.readChunk(8, false), 0);
				SplashCanvas.releaseChunk(8);
				largeFont.buildImage(0, 0, -1, -1);
				largeFont.buildImage(1, 0, -1, -1);
				itemRenderer = new Level();
				itemRenderer.loadData(SplashCanvas.readChunk(13, false), 0);
				SplashCanvas.releaseChunk(13);
				itemRenderer.buildImage(0, 0, -1, -1);
			}
			else if (pendingAction == 7)
			{
				hudLayer = new Level();
				hudLayer.loadData(SplashCanvas.readChunk(6, false), 0);
				SplashCanvas.releaseChunk(6);
				hudLayer.buildImage(0, 0, -1, -1);
				SplashCanvas.logoLevel = new Level();
				SplashCanvas.logoLevel.loadData(SplashCanvas.readChunk(0, false), 0);
				SplashCanvas.releaseChunk(0);
			}
			else if (pendingAction == 8)
			{
				doorLayer = new Level();
				doorLayer.loadData(SplashCanvas.readChunk(7, false), 0);
				SplashCanvas.releaseChunk(7);
				doorLayer.buildImage(0, 0, -1, -1);
			}
			else if (pendingAction == 9)
			{
				charSet = new Level();
				charSet.loadData(SplashCanvas.readChunk(10, false), 0);
				SplashCanvas.releaseChunk(10);
				charSet.buildImage(0, 0, -1, -1);
			}
			else if (pendingAction == 10)
			{
			}
			else if (pendingAction == 11)
			{
				fontRenderer = null;
				System.gc();
				fontRenderer = new Level();
				fontRenderer.loadData(SplashCanvas.readChunk(14, false), 0);
				SplashCanvas.releaseChunk(14);
				fontRenderer.buildImage(0, 0, -1, -1);
				fontRenderer.buildImage(0, 0, -1, -1);
			}
			else if (pendingAction == 12)
			{
				fontRenderer.buildImage(2, 0, -1, -1);
				fontRenderer.buildImage(3, 0, -1, -1);
				fontRenderer.buildImage(4, 0, -1, -1);
				fontRenderer.buildImage(5, 0, -1, -1);
				SplashCanvas.closeResource();
			}
			else if (pendingAction == 13)
			{
				SplashCanvas.openResource("/dxml", true);
				setTable(3, SplashCanvas.readChunk(6, false), SplashCanvas.readChunk(7, false));
				setTable(7, SplashCanvas.readChunk(14, false), SplashCanvas.readChunk(15, false));
				SplashCanvas.closeResource();
			}
			else if (pendingAction == 14)
			{
				SplashCanvas.openResource("/dts", true);
				images = new Image[3];
				// Redraws the three 130x45 images that screen 1 built in steps 5 to 7.
				for (int i = 0; i < 3; i++)
				{
					images[i] = Image.createImage(130, 45);
					activeGraphics = images[i].getGraphics();
					LevelManager.drawLevel(activeGraphics, i);
				}
				SplashCanvas.closeResource();
			}
			else if (pendingAction == 16)
			{
				// This path returns before the increment, so the counter stays at 16 once
				// introDone is cleared.
				if (introDone)
				{
					introDone = false;
					if (isRunning)
					{
						isRunning = false;
						resumeGame();
					}
					else
					{
						setScreen(3);
						playSound(5);
						playSound(6);
					}
					return true;
				}
				// Without introDone, the load finishes on screen state 11 with the animation
				// reset.
				screenState = 11;
				animStep = 0;
			}
			pendingAction += 1;
			LevelManager.drawProgressBar(g, pendingAction, 16, false, false);
			return true;
		}
	}

}
