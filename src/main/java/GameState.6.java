import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game-wide state lives in static fields so the static draw and update helpers share it; the
 * Runnable and Canvas parts work on the same fields.
 */
public final class GameState extends Canvas
        implements Runnable {
	public static int screenState;
	public static boolean headerShown;
	public static boolean needsRedraw2;
	public static String message;
	public static int counter;
	public static int bonusMode;
	public static int frameTick;
	public static int progressMax;
	public static Object cachedData;
	public static int barWidth;
	public static int scrollOffset;
	public static int actionTimer;
	public static int battleStep;
	public static int subState;
	public static short[] cameraPos;
	public static int pageIndex;
	public static int dialogY;
	public static int xPos;
	public static int lastMapX;
	public static int lastMapY;
	public static Object currentMenu;
	public static int frameIndex;
	public static boolean dragPending;
	public static int mapWidth;
	public static int mapHeight;
	public static int bufferWidth;
	public static int bufferHeight;
	public static int viewWidth;
	public static int viewHeight;
	public static Image background;
	static Level largeFont;
	static Level itemRenderer;
	static Level fontRenderer;
	static Level levelSprites;
	public static int animStep;
	public static int scrollSpeed;
	public static int gameState;
	public static boolean paused;
	public static Object[] menuObjects;
	public static int slotCount;
	public static int currentPlayer;
	public static Object[] shopData;
	public static short[] playerStats;
	public static Object activeObject;
	public static short[] attackerStats;
	public static short[] effectTable;
	public static Object focusEntity;
	public static short[] targetPos;
	public static int phase;
	public static int fullscreenMode;
	public static int comboCount;
	public static short[] flags2;
	public static byte[] drawOrder;
	public static boolean gameOver;
	public static Object cachedMenu;
	public static int[] dataTable;
	public static int layoutMode;
	public static boolean bossDefeated;
	public static int cursorPos;
	public static Object[] saveSlots;
	public static int animFrame;
	public static int saveSlot;
	public static int saveMode;

	/**
	 * In each returned pair (137/138, 139/140, 141/142) the second frame is chosen when flag is
	 * set; flag also advances a player already showing the first frame of a pair.
	 */
	public static short selectAnimFrame( Object[] charObj, boolean flag )
	{
		short[] lhattrs = (short[]) charObj[1];
		if (flag)
			switch ((short) playerStats[18]) {
				case 137 :
					return (short) 138;
				case 139 :
					return (short) 140;
				case 141 :
					return (short) 142;
			}
		if ((lhattrs[18] == 2) || (lhattrs[18] == 4)) {
			int flipH = ((lhattrs[21] & 2) != 0) ? 1 : 0;
			// These four values of lhattrs[1] read the facing bit inverted.
			if ((lhattrs[1] == 76) || (lhattrs[1] == 75)
					|| (lhattrs[1] == 110) || (lhattrs[1] == 111))
				flipH = flipH != 0 ? 0 : 1;
			// The sign of playerStats[8] disagreeing with facing gives the 141/142 pair.
			if (((playerStats[8] > 0) && (flipH != 0))
					|| ((playerStats[8] < 0) && (flipH == 0))) {
				if (flag)
					return 142;
				return 141;
			}
			if (playerStats[9] < 0) {
				if (flag)
					return 138;
				return 137;
			}
			if (flag)
				return 140;
			return 139;
		}
		return 51;
	}

	/**
	 * Without fullscreen, comboCount is removed from both the top and the bottom; with comboCount
	 * 10 the clip is y 10, height 140, and in fullscreen y 0, height 150.
	 */
	public static void applyClip(Graphics g)
	{
		if (phase != 0) {
			int height = 160;
			int ty = 0;
			if (fullscreenMode == 0) {
				ty = comboCount;
				height -= comboCount;
			}
			height -= comboCount;
			g.setClip(0, ty, 128, height);
		}
	}

	public static void drawItemSlot( Graphics g, int type, int AY, int Ay, boolean nextReady, int isReady )
	{
		// Only the frame index wraps at 16; the unwrapped value is what the label lookup compares.
		int originType = type;

		type %= 16;

		// Position is in hundredths of a slot: AY 2, Ay 0 gives 200 * 31 / 100 - 13 = 49.
		int x = (AY * 100 + Ay) * 31 / 100;

		x -= 13;
		int y = 33;

		// Slots rise toward y 33 as they near position 200; ycord is 0 only within 9 hundredths of
		// it, which also picks the highlight colour.
		int step = 200 - (AY * 100 + Ay);
		int ycord = step * 10 / 100;
		if (ycord < 0)
			y += ycord;
		else
			y -= ycord;

		g.setClip(0, 0, 128, 160);

		if (AY == 2)
			largeFont.setPalette(0);
		else {
			largeFont.setPalette(1);
		}

		largeFont.drawFrame(g, type, x, y, 0);

		if (ycord == 0) {
			g.setColor(16735488);
			g.drawRect(x - 1, y - 1, 29, 29);
		} else {
			g.setColor(3092784);
			g.drawRect(x - 1, y - 1, 29, 29);
		}

		g.setClip(0, 0, 128, 160);

		if (nextReady)
			itemRenderer.drawSprite(g, 0, x + 14, y, 0, 0, 0);
		else if (AY == 2) {
			if ((scrollSpeed == 0) && (isReady == 0)) {
				itemRenderer.drawSprite(g, 0, x + 14, y, 0, 0, 0);
			} else if ((scrollSpeed == 0) && (!nextReady)) {
				itemRenderer.drawSprite(g, 1, x + 14, y, 0, 0, 0);
			}

		}

		int treasureId = originType;

		String str = null;
		byte targets[] = (byte[]) saveSlots[animFrame];

		if ((saveMode == 2)
				&& ((targets[2] == treasureId) || (targets[3] == treasureId)))
			str = getString(0, 56);
		else if (isLocked(treasureId)) {
			str = getString(0, 55);
		}
		if (str != null)
			drawLabel(g, 0, fontRenderer.wrapText(str, 45), x + 14, y + 14, 3);
	}

	public static void drawItemIcon( Graphics g, int type, int x, int y )
	{
		// Unlike drawItemSlot, the frame index here is not reduced modulo 16.
		int imageIndex = type;

		g.setClip(0, 0, 128, 160);

		largeFont.drawFrame(g, imageIndex, x, y, 0);

		g.setColor(0);
		g.drawRect(x - 1, y - 1, 30, 30);

		int treasureId = type;
		String str = getLabelText(treasureId);
		drawLabel(g, 0, fontRenderer.wrapText(str, 45), x + 14, y + 32, 17);
	}

	public static void enterScreen( Object[] target, int mode, int maxValue )
	{
		// While mode 1 is active, further calls are ignored until resetScreenState.
		if (bonusMode == 1) {
			return;
		}

		cachedData = target;
		bonusMode = mode;
		frameTick = 0;
		progressMax = maxValue;

		switch (mode) {
		case 1:
			UnitBehavior.setHidden((Object[]) menuObjects[5], true);
			barWidth = (maxValue >> 1);

			break;
		case 2:
			// 64 is half the 128 px screen width.
			barWidth = 64;
			scrollOffset = 0;
			actionTimer = 0;
			Object playerUnit[] = (Object[]) menuObjects[4];
			short playerAttrs[] = (short[]) playerUnit[1];
			if (((target == activeObject) || (screenState == 10)
					|| ((saveMode == 2) && (saveSlot == 0)) || ((saveMode != 2) && (flags2[0] == 0)))
					&& playerAttrs[18] == 0) {
				UnitBehavior.queueAction((Object[]) menuObjects[4], 0);
				UnitBehavior.setAnimation((Object[]) menuObjects[4], 37, 0);

				UnitBehavior.setHidden((Object[]) menuObjects[4], false);
			}
		}
	}

	public static void resetScreenState()
	{
		cachedData = null;
		bonusMode = 0;
		frameTick = 0;
		progressMax = 0;
		barWidth = 0;
		scrollOffset = 0;
		actionTimer = 0;
	}

	public static void sortItems()
	{
		short[] cachedAttrs = null;
		short saveHP = 0;

		// The cached entry briefly sorts as one below the player's own key and has its value
		// restored afterwards.
		if (((playerStats[18] == 2) || (playerStats[18] == 1))
				&& (cachedMenu != null)) {
			cachedAttrs = (short[]) ((Object[]) cachedMenu)[1];
			saveHP = cachedAttrs[6];
			cachedAttrs[6] = ((short) (playerStats[6] - 1));
		}

		// An exchange sort by ascending attrs[6]; equal keys are not swapped, and each entry's
		// final rank is written to attrs[25].
		for (int i = 0; i < slotCount; i++) {
			byte tmp = 0;
			short[] iiattrs = (short[]) ((Object[]) menuObjects[drawOrder[i]])[1];
			for (int j = i + 1; j < slotCount; j++) {
				short[] jjattrs = (short[]) ((Object[]) menuObjects[drawOrder[j]])[1];

				if (jjattrs[6] < iiattrs[6]) {
					tmp = drawOrder[j];
					drawOrder[j] = drawOrder[i];
					drawOrder[i] = tmp;

					iiattrs = (short[]) ((Object[]) menuObjects[tmp])[1];
				}
			}
			iiattrs[25] = ((short) i);
		}
		if (cachedAttrs != null)
			cachedAttrs[6] = saveHP;
	}

	/**
	 * A negative last origin puts the next drawMap at least a full view away, forcing a complete
	 * redraw.
	 */
	public static void resetView()
	{
		lastMapX = (-viewWidth);
		lastMapY = (-viewHeight);
		headerShown = true;
		needsRedraw2 = true;
	}

	/**
	 * verifyPos: 0 sets the position, 1 sets it relative to position plus pending offset, 2 and 3
	 * do the same but store the result as a scroll offset that updateScrollPhysics eases toward.
	 * The result is clamped to the bounds in cameraPos[8..11].
	 */
	public static void moveCamera( int x, int y, int verifyPos )
	{
		// A pending drag turns the next eased move into an immediate one, and only once.
		if (dragPending) {
			if (verifyPos == 3)
				verifyPos = 1;
			else if (verifyPos == 2) {
				verifyPos = 0;
			}
			dragPending = false;
		}

		if ((verifyPos == 1) || (verifyPos == 3)) {
			x += (cameraPos[0] + cameraPos[2]);
			y += (cameraPos[1] + cameraPos[3]);
		}

		if (x < cameraPos[8])
			x = cameraPos[8];
		if (x > cameraPos[10])
			x = cameraPos[10];
		if (y < cameraPos[9])
			y = cameraPos[9];
		if (y > cameraPos[11])
			y = cameraPos[11];
		if ((verifyPos == 0) || (verifyPos == 1)) {
			cameraPos[0] = ((short) x);
			cameraPos[1] = ((short) y);
		} else {
			cameraPos[2] = ((short) (x - cameraPos[0]));
			cameraPos[3] = ((short) (y - cameraPos[1]));
		}
	}

	public static void setViewOrigin( int x, int y )
	{
		pageIndex = x;
		dialogY = y;
	}

	public static void trackCamera()
	{
		Object[] target = (Object[]) currentMenu;
		short attributes[] = (short[]) target[1];

		switch (((short) cameraPos[12])) {
		case 0:
			byte distance = 32;
			int cameraX = attributes[23];
			int cameraY = attributes[24];
			int headingMod = 0;

			if (attributes[17] == 0) {
				Object[] targetObj = (Object[]) target[2];
				short[] targetAttributes = (short[]) targetObj[0];
				byte[] targetAttributes2 = (byte[]) targetObj[2];

				if (((attributes[18] == 24) || (attributes[18] == 25)
						|| (attributes[18] == 26) || (attributes[18] == 26)
						|| (attributes[18] == 28) || (attributes[18] == 18)
						|| (attributes[18] == 30) || (attributes[18] == 31)))
					cameraY -= 45;
				else if (((attributes[18] == 14) || (attributes[18] == 15)
						|| (attributes[18] == 20) || (attributes[18] == 21)))
					cameraY -= 22;
				else {
					cameraY -= targetAttributes2[9];
				}

				if ((screenState != 10) && (!paused)
						&& ((targetAttributes[8] & 0x2) != 0))
					headingMod = targetAttributes[0] == 0 ? 1 : -1;
				else if ((activeObject != null)
						&& (targetAttributes[0] == attackerStats[0])
						&& (focusEntity != null)) {
					headingMod = targetPos[5] - attributes[5];
				}
			}

			// The lead grows or shrinks by distance >> 2 = 8 px per call, within [0, 32] when
			// effectTable[0] is 0 and [-32, 0] when it is 1; while paused or over it stays within
			// [0, 32].
			if ((!paused) && (!gameOver)) {
				if (headingMod > 0) {
					frameIndex += (distance >> 2);
					if (effectTable[0] == 1) {
						if (frameIndex > 0)
							frameIndex = 0;
					} else if (frameIndex > distance)
						frameIndex = distance;
				}
				else {
					frameIndex -= (distance >> 2);
					if (effectTable[0] == 0) {
						if (frameIndex < 0)
							frameIndex = 0;
					} else if (frameIndex < -distance)
						frameIndex = -distance;
				}
			}
			else if (headingMod > 0) {
				frameIndex += (distance >> 2);
				if (frameIndex > distance)
					frameIndex = distance;
			} else {
				frameIndex -= (distance >> 2);
				if (frameIndex < 0)
					frameIndex = 0;
			}

			// Subtracting half the 128x160 screen centres the target; mode 2 makes the camera ease
			// there.
			moveCamera(cameraX + frameIndex - 128 / 2, cameraY - 160 / 2, 2);

			break;
		case 1:
			UnitBehavior.layoutSprite(target, 0, false);

			short ex = attributes[14];
			short ey = attributes[15];
			// A negative coordinate means no point to follow, so the camera stays put.
			if ((ex >= 0) && (ey >= 0))
				moveCamera(ex - 128 / 2, ey - 160 / 2, 2);
			break;
		}
	}

	/**
	 * The local scrollOffset hides the static field of the same name; the indices 2, 4 and 6
	 * select the cameraPos slots for remaining scroll offset, velocity and acceleration, with i
	 * choosing x (0) or y (1).
	 */
	public static void updateScrollPhysics()
	{
		int scrollOffset = 2;
		int velOffset = 4;
		int accelOffset = 6;

		// Position advances by velocity, but the offset in cameraPos[2..3] is left as is; it only
		// shrinks when moveCamera recomputes it against the new position.
		for (int i = 0; i <= 1; i++) {
			if (cameraPos[i + scrollOffset] == 0)
				cameraPos[i + velOffset] = (cameraPos[i + accelOffset] = 0);
			else {
				int adjust = i == 0 ? 2 : 2;
				if (cameraPos[i + scrollOffset] < 0) {
					if (cameraPos[i + velOffset] > 0)
						cameraPos[i + velOffset] = (cameraPos[i + accelOffset] = 0);
					// Within 10 px of the target the acceleration turns positive, which brakes the
					// negative velocity instead of speeding it up.
					if (cameraPos[i + scrollOffset] >= -10) {
						if (cameraPos[i + accelOffset] < 0) {
							cameraPos[i + accelOffset] = 0;
						}
						cameraPos[i + accelOffset] += adjust;

						// Here the camera velocity is pinned to the playerStats[8 + i] value once
						// velocity plus acceleration would reach it.
						if ((currentMenu == shopData)
								&& (playerStats[18] == 8)) {
							if (playerStats[(8 + i)] <= cameraPos[(i + velOffset)]
									+ cameraPos[(i + accelOffset)]) {
								cameraPos[(i + velOffset)] = (playerStats[(8 + i)]);
								cameraPos[(i + accelOffset)] = 0;
							}
						}
					} else {
						if (cameraPos[i + accelOffset] > 0)
							cameraPos[i + accelOffset] = 0;
						cameraPos[i + accelOffset] -= adjust;
					}

					short value = cameraPos[i + accelOffset];

					if ((value == 0) && (cameraPos[i + accelOffset] != 0))
						value = -1;
					cameraPos[i + velOffset] += value;
					// Velocity stays at least 1 px toward the target, so a non-zero offset always
					// makes progress, and it never overshoots the remaining offset.
					if (cameraPos[i + velOffset] >= 0)
						cameraPos[i + velOffset] = -1;
					// Only horizontal speed is capped at 25 px per frame.
					if (i == 0) {
						if (cameraPos[i + velOffset] < -25)
							cameraPos[i + velOffset] = -25;
					}
					if (cameraPos[i + velOffset] < cameraPos[i + scrollOffset]) {
						cameraPos[i + velOffset] = cameraPos[i + scrollOffset];
					}
				} else {
					if (cameraPos[i + velOffset] < 0) {
						cameraPos[i + velOffset] = 0;
						cameraPos[i + accelOffset] = 0;
					}
					if (cameraPos[i + scrollOffset] <= 10) {
						if (cameraPos[i + accelOffset] > 0)
							cameraPos[i + accelOffset] = 0;
						cameraPos[i + accelOffset] -= adjust;
					} else {
						if (cameraPos[i + accelOffset] < 0)
							cameraPos[i + accelOffset] = 0;
						cameraPos[i + accelOffset] += adjust;
					}
					short value = cameraPos[i + accelOffset];
					if ((value == 0) && (cameraPos[i + accelOffset] != 0))
						value = 1;
					cameraPos[i + velOffset] += value;
					if (cameraPos[i + velOffset] <= 0)
						cameraPos[i + velOffset] = 1;
					if (i == 0) {
						if (cameraPos[i + velOffset] > 25)
							cameraPos[i + velOffset] = 25;
					}
					if (cameraPos[i + velOffset] > cameraPos[i + scrollOffset]) {
						cameraPos[i + velOffset] = cameraPos[i + scrollOffset];
					}
				}
				cameraPos[i] += cameraPos[(i + velOffset)];
			}
		}
	}

	public static void drawMap( Graphics g )
	{
		int tileX;
		int tileY;
		if (cameraPos == null) {
			tileX = 0;
			tileY = 0;
		} else {
			tileX = cameraPos[0] / 5;
			tileY = cameraPos[1] / 5;
			if (tileY < 0)
				tileY = 0;
		}
		int dx = tileX - lastMapX;
		int dy = tileY - lastMapY;
		Graphics buffer = background.getGraphics();
		int firstRow = tileY;
		int lastRow = tileY + viewHeight - 1;
		if (screenState == 10)
			lastRow += 0;
		if (lastRow >= mapHeight)
			lastRow = mapHeight - 1;
		int left = tileX;
		int top = firstRow;
		int right = tileX + viewWidth - 1;
		int bottom = lastRow;
		if (right >= mapWidth)
			right = mapWidth - 1;
		if (bottom >= mapHeight)
			bottom = mapHeight - 1;
		int offset = top * mapWidth + tileX;

		// redraw only the rows and columns that scrolled into view
		if (dy != 0) {
			if ((dy < viewHeight) && (dy > -viewHeight)) {
				if (dy > 0) {
					top = bottom - dy;
					offset = top * mapWidth + tileX;
				} else {
					bottom = top - dy;
				}
			} else {
				// A jump of a whole view or more redraws every row, which already covers any
				// column change.
				dx = 0;
			}
			TileMap.drawTiles(buffer, left, right, top, bottom, offset);
			// The column pass then skips the rows the row pass just drew.
			if (dx != 0) {
				if (dy > 0) {
					bottom = top - 1;
					top = firstRow;
				} else {
					top = bottom + 1;
					bottom = lastRow;
				}
				offset = top * mapWidth + tileX;
			}
		}
		if (dx != 0) {
			if ((dx < viewWidth) && (dx > -viewWidth)) {
				if (dx > 0) {
					int oldLeft = left;
					left = right - dx;
					offset += left - oldLeft;
				} else {
					right = left - dx;
				}
			}
			TileMap.drawTiles(buffer, left, right, top, bottom, offset);
		}

		// the buffer wraps around, so it is blitted in up to four pieces
		int srcX = cameraPos[0] % bufferWidth;
		int srcY = cameraPos[1] % bufferHeight;
		int endX = (srcX + 128 - 1) % bufferWidth;
		int endY = (srcY + 160 - 1) % bufferHeight;
		boolean wrapX = false;
		boolean wrapY = false;
		int firstWidth = bufferWidth - srcX;
		int firstHeight = bufferHeight - srcY;
		int clipTop = dialogY;
		int clipHeight = firstHeight;
		if ((fullscreenMode == 0) && (clipTop < comboCount))
			clipTop = comboCount;
		if (clipTop + clipHeight > 160 - comboCount)
			clipHeight = 160 - comboCount - clipTop;
		if (clipHeight < 0)
			clipHeight = 0;
		if (firstWidth + pageIndex > 128)
			firstWidth = 128 - pageIndex;
		g.setClip(pageIndex, clipTop, firstWidth, clipHeight);
		// Anchor 20 is TOP | LEFT in MIDP Graphics.
		g.drawImage(background, -srcX + pageIndex, -srcY + dialogY, 20);
		if (endX < srcX) {
			wrapX = true;
			int partTop = dialogY;
			int partHeight = firstHeight;
			if ((fullscreenMode == 0) && (partTop < comboCount))
				partTop = comboCount;
			if (partTop + partHeight > 160 - comboCount)
				partHeight = 160 - comboCount - partTop;
			if (partHeight < 0)
				partHeight = 0;
			g.setClip(firstWidth + pageIndex, partTop, endX + 1, partHeight);
			g.drawImage(background, firstWidth + pageIndex, -srcY + dialogY, 20);
		}
		if (endY < srcY) {
			wrapY = true;
			int partTop = firstHeight + dialogY;
			int partHeight = endY + 1;
			if ((fullscreenMode == 0) && (partTop < comboCount))
				partTop = comboCount;
			if (partTop + partHeight > 160 - comboCount)
				partHeight = 160 - comboCount - partTop;
			if (partHeight < 0)
				partHeight = 0;
			g.setClip(pageIndex, partTop, firstWidth, partHeight);
			g.drawImage(background, -srcX + pageIndex, firstHeight + dialogY, 20);
		}
		if (wrapX && wrapY) {
			int partTop = firstHeight + dialogY;
			int partHeight = endY + 1;
			if ((fullscreenMode == 0) && (partTop < comboCount))
				partTop = comboCount;
			if (partTop + partHeight > 160 - comboCount)
				partHeight = 160 - comboCount - partTop;
			if (partHeight < 0)
				partHeight = 0;
			g.setClip(firstWidth + pageIndex, partTop, endX + 1, partHeight);
			g.drawImage(background, firstWidth + pageIndex, firstHeight + dialogY, 20);
		}
		// Remembering the drawn tile origin is what lets the next call redraw only the difference.
		lastMapX = tileX;
		lastMapY = tileY;
		g.setClip(0, 0, 128, 160);
		g.setColor(0);
		if (screenState == 10) {
			g.fillRect(0, 0, 128, 5);
			g.fillRect(0, 150, 128, 10);
		} else {
			g.fillRect(0, 0, 128, 9);
			g.fillRect(0, 154, 128, 6);
		}
	}

	public static void paintScreen2( Graphics g, boolean width )
	{
		if (gameState != 3) {
			paintScene(g, width);
		} else if (headerShown) {
			paintScene(g, width);
		}

		// In gameState 3 the HUD is drawn only at battleStep 4.
		if ((!paused) && ((gameState != 3) || (battleStep == 4))) {
			drawHud(g);
		}

		if ((paused) && (saveMode != 2)) {
			if (cursorPos == 3) {
				return;
			}
			int status = 0;
			if (bossDefeated)
				status = 1;
			int dist = levelSprites.getFrameWidth(status);

			// cursorPos 0 slides in and 2 slides out over four frames, 1 holds and 3 hides; a
			// frame width of 40 at animStep 2 gives 20. Starting animStep at 0 gives the full four
			// steps.
			if (cursorPos == 0)
				dist = animStep * dist / 4;
			else if (cursorPos == 2) {
				dist -= animStep * dist / 4;
			}

			// Any layout other than 1 mirrors the offset from the right edge.
			if (layoutMode != 1)
				dist = 128 - dist;
			drawText(g, status, currentPlayer == 1, dist, 150, 36);

			animStep += 1;
			if (cursorPos == 0) {
				if (animStep >= 4)
					cursorPos = 1;
			} else if ((cursorPos == 2)
					&& (animStep >= 4))
				cursorPos = 3;
		}
	}
}
