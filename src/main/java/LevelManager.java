/*
 * Loads one court's background tile layer and the shared floor layer into static arrays, draws the
 * loading screen with its progress bar, draws tile regions and court previews, and runs the
 * per-frame state machines for actors and the ball in flight. loadCourt must run before
 * drawTileRegion, because it fills the tile arrays and sets GameState.mapWidth and mapHeight,
 * which the drawing reads. Each actor is an Object[] whose element 1 is a short state array and
 * whose element 2 is a unit array, with a short stats array at 0 and attribute bytes at 2. The
 * update methods switch on state slot 18, step counters in slots 26 and 27, and move on by calling
 * UnitBehavior.queueAction, while most shared values live in GameState statics.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class LevelManager {
  /**
   * One byte per floor cell, read unsigned as an index into floorImages, so ids run 0 to 255.
   */
  static byte[] floorTileIds;

  /**
   * One byte per floor cell. drawTileRegion maps 32 to a mirror, 64 to a mirrored 180-degree
   * rotation and 96 to a 180-degree rotation, and draws any other value untransformed.
   */
  static byte[] floorTileFlags;

  /**
   * One byte per background cell, used as an unsigned index into backgroundImages, in the same
   * layout as floorTileIds.
   */
  static byte[] backgroundTileIds;

  /**
   * Per-cell transform codes for the background layer, read the same way as floorTileFlags.
   */
  static byte[] backgroundTileFlags;

  /**
   * Indexed by floor tile id. A slot stays null when its entry in the header table was negative.
   */
  static Image[] floorImages;

  /**
   * Indexed by background tile id, filled by loadCourt from the court's own tile set. Slots with a
   * negative table id stay null.
   */
  static Image[] backgroundImages;

  /**
   * Taken unsigned from byte 0 of the court header chunk, so 0 to 255. Together with
   * backgroundHeight it gives the cell count that drawTileRegion subtracts to reach floor cells.
   */
  static int backgroundWidth;

  /**
   * Number of background rows, which sit above the floor rows in the combined map. Any map row
   * index below this value is drawn from the background arrays.
   */
  static int backgroundHeight;

  /**
   * Byte 0 of the floor header. loadCourt copies it to GameState.mapWidth, the row stride
   * drawTileRegion uses for both layers.
   */
  static int floorWidth;

  /**
   * Byte 1 of the floor header. It is added to backgroundHeight to give GameState.mapHeight.
   */
  static int floorHeight;

  /**
   * Reads a length-prefixed table of little-endian 16-bit values that starts at byte 2 of the
   * chunk. Bytes 0 and 1 hold the map width and height, which loadCourt reads separately. Byte 2
   * is the entry count, from 0 to 255, so an empty table comes back as a zero-length array. A null
   * chunk gives null, and every caller shown here then dereferences it.
   */
  private static short[] readShortTable(byte[] data)
  {
    if (data == null)
      return null;
    int pos = 2;

    // The count is read unsigned, and each entry takes two more bytes, so a table of n entries
    // needs 3 + 2n bytes in the chunk.
    int count = data[pos++] & 0xFF;
    short[] table = new short[count];
    for (int i = 0; i < count; i++)
    {
      // Low byte first: bytes 0x34 then 0x12 give 0x1234. Values from 0x8000 upward turn negative
      // in the short cast, and loadCourt treats a negative id as having no image.
      table[i] = (short)((data[pos++] & 0xFF) + ((data[pos++] & 0xFF) << 8));
    }
    return table;
  }

  /**
   * Court n takes chunks 4(n+1) to 4(n+1)+3 in the order tile set, tile ids, tile flags, header.
   * Court 0 uses chunks 4 to 7 and court 2 uses 12 to 15. The floor uses chunks 0 to 3 in the same
   * order, so a court index of -1 would load the floor data as a background. Each chunk is
   * released right after it is read. The background is built first and its temporaries are dropped
   * before the floor is loaded.
   */
  public static void loadCourt(int courtIndex)
  {
    backgroundTileIds = SplashCanvas.readChunk(4 * (courtIndex + 1) + 1, true);
    SplashCanvas.releaseChunk(4 * (courtIndex + 1) + 1);

    backgroundTileFlags = SplashCanvas.readChunk(4 * (courtIndex + 1) + 2, true);
    SplashCanvas.releaseChunk(4 * (courtIndex + 1) + 2);

    byte[] courtHeader = SplashCanvas.readChunk(4 * (courtIndex + 1) + 3, false);
    SplashCanvas.releaseChunk(4 * (courtIndex + 1) + 3);

    // The header bytes give both the image id table, read here, and the width and height read
    // further down, so courtHeader must stay referenced until after those reads.
    short[] tileImageIds = readShortTable(courtHeader);

    // The background images come from the court's own tile set, and no palette is set on it,
    // unlike the floor tile set below.
    Level tileSet = new Level();
    tileSet.load(SplashCanvas.readChunk(4 * (courtIndex + 1), false), 0);
    SplashCanvas.releaseChunk(4 * (courtIndex + 1));

    backgroundImages = new Image[tileImageIds.length];
    // Table position i becomes tile id i. backgroundTileIds bytes index this array, so the table
    // must have an entry for every id the map uses.
    for (int i = 0; i < tileImageIds.length; i++)
    {
      if (tileImageIds[i] >= 0)
      {
        backgroundImages[i] = tileSet.getImage(tileImageIds[i]);
      }
    }

    backgroundWidth = courtHeader[0] & 255;
    backgroundHeight = courtHeader[1] & 255;

    // Dropping every local reference to the tile set and tables before System.gc lets the
    // background loader's memory be reclaimed before the floor tile set is allocated.
    tileImageIds = null;
    courtHeader = null;
    tileSet = null;

    System.gc();

    floorTileIds = SplashCanvas.readChunk(1, true);
    SplashCanvas.releaseChunk(1);

    floorTileFlags = SplashCanvas.readChunk(2, true);
    SplashCanvas.releaseChunk(2);

    byte[] floorHeader = SplashCanvas.readChunk(3, false);
    SplashCanvas.releaseChunk(3);

    short[] floorImageIds = readShortTable(floorHeader);

    tileSet = new Level();
    tileSet.load(SplashCanvas.readChunk(0, false), 0);
    SplashCanvas.releaseChunk(0);

    // The floor tile set is recoloured by court index, so each court shows the same floor layout
    // in its own palette.
    tileSet.setPalette(courtIndex);

    floorImages = new Image[floorImageIds.length];
    for (int i = 0; i < floorImageIds.length; i++)
    {
      if (floorImageIds[i] >= 0)
      {
        floorImages[i] = tileSet.getImage(floorImageIds[i]);
      }
    }

    floorWidth = floorHeader[0] & 255;
    floorHeight = floorHeader[1] & 255;

    floorImageIds = null;
    floorHeader = null;
    tileSet = null;

    System.gc();

    // The combined map takes the floor's width as its row stride. Its height is background rows
    // plus floor rows. For example, 12 background rows over 20 floor rows give a mapHeight of 32.
    GameState.mapWidth = floorWidth;
    GameState.mapHeight = floorHeight + backgroundHeight;
  }

  /**
   * Redraws the loading screen and advances the bar. total must be non-zero because it is the
   * divisor at the end. The full background, text and tip are only repainted while
   * screenChanged is set. The bar itself is drawn on every call.
   */
  public static void drawProgressBar(Graphics g, int current, int total, boolean force, boolean resume)
  {
    // loadStepTotal is stored before the clamp. The clamp then keeps the bar from growing past 64
    // pixels when current overshoots total.
    GameState.loadStepTotal = total;
    if (current > total)
      current = total;

    // Fixed 128 by 160 screen. The full-screen clip is set again before each group of drawing so
    // that earlier calls cannot cut off later ones.
    g.setClip(0, 0, 128, 160);

    if (GameState.screenChanged)
    {
      g.setColor(15884551);
      g.fillRect(0, 0, 128, 160);

      // A black strip 18 pixels high from y 135 holds the caption and the bar frame.
      int barHeight = 18;
      g.setColor(0);
      g.fillRect(0, 135, 128, barHeight);

      int textY = 137;

      // When loading art is present, the art and its caption frame are drawn, with the caption
      // centred on x 64. Otherwise string 0,27 is drawn at the same spot with anchor 17.
      if (SplashCanvas.loadingArt != null)
      {
        SplashCanvas.loadingArt.drawFrame(g, 0, 0, 0, 0, 0, 0);
        SplashCanvas.loadingCaption.drawFrame(g, 0, 64, textY, 0, 0, 0);
      }
      else
      {
        GameState.drawText(g, 0, GameState.getString(0, 27), 64, textY, 17);
        g.setClip(0, 0, 128, 160);
      }

      g.setColor(8684676);
      // The outline covers x 30 to 97 and y 145 to 150. It frames the bar lines at y 147 and 148,
      // which span at most x 32 to 95.
      g.drawRect(30, 145, 67, 5);

      int upcomingScreen = GameState.nextScreen;
      // For next screens 11 and 26 a black card covers the middle of the screen and shows
      // GameState.messageText. cardHeight / 2 is 34, so the card spans y 46 to 114 and the soft
      // panel baseline is 113.
      if (upcomingScreen == 11 || upcomingScreen == 26)
      {
        int cardHeight = 69;
        int cardCenterY = 80;
        g.setColor(0);
        g.fillRect(0, cardCenterY - cardHeight / 2, 128, cardHeight);

        int cardBottomY = cardCenterY + cardHeight / 2;
        int textBaseY = cardBottomY - 1;

        GameState.drawSoftPanel(g, 1, false, GameState.softKeyPanels.getFrameWidth(1), textBaseY, 54 - 18);
        GameState.drawTextArea(g, 0, GameState.messageText, 38, cardCenterY, 88, 69, 6);
      }
      else if (SplashCanvas.loadingArt == null)
      {
        boolean showPlayerIcon = false;
        // The player icon branch runs only when the first menu entry is selected and the next
        // screen is 8. It draws string 5,3 with the court name at y 47 in place of a tip.
        if (GameState.menuSelection == 0 && GameState.nextScreen == 8)
        {
          showPlayerIcon = true;
        }

        if (showPlayerIcon)
        {
          int selectionY = 56 - 8 - 1;
          GameState.drawText(g, 0, GameState.getString(5, 3), 3, selectionY, 20);
          GameState.drawCourtName(g, 56, 8);
        }
        else
        {
          // pick a random loading tip once per loading screen
          if (GameState.scrollOffset == -1)
          {
            // Masking with Integer.MAX_VALUE clears the sign bit, so roll % 8 is 0 to 7 and
            // scrollOffset lands on 3 to 10. That value picks the tip string from table 8, and it
            // stays fixed while scrollOffset is not -1.
            int roll = cRockTheRim.random.nextInt() & 2147483647;
            GameState.scrollOffset = (roll % 8) + 3;
          }
          GameState.drawTextArea(g, 0, GameState.getStringAt(8, 0, GameState.scrollOffset), 2, 8, 119, 142, 20);
        }

      }

      GameState.loadBarRedraw = false;
    }

    g.setClip(0, 0, 128, 160);
    int barWidth = 64;
    // The fill is scaled to 64 pixels and drawn outward from x 64. With current 3 and total 8,
    // fillWidth is 24 and the lines run from x 52 to 75. An odd width loses a pixel to the shift,
    // so 25 also draws 24 pixels.
    int fillWidth = current * barWidth / total;
    int midY = 147;
    g.setColor(16754771);
    g.drawLine(64 - (fillWidth >> 1), midY, 64 + (fillWidth >> 1) - 1, midY);
    g.setColor(16730112);
    g.drawLine(64 - (fillWidth >> 1), midY + 1, 64 + (fillWidth >> 1) - 1, midY + 1);
  }

  /**
   * Re-aims the ball each frame at its receiver. It works only while ballTarget is set, ball slot
   * 19 is -1 and ball action (slot 18) is 3 or 1, and the receiver's slot 17 is 0. Action 3 aims
   * at a catch point that follows the receiver, and action 1 aims at the receiver's position. The
   * leftover flight frames come from ball slot 26 minus elapsed slot 27. The correction is spread
   * over those frames by changing the velocity in ball slots 8 to 10.
   */
  public static void steerBall()
  {
    if (GameState.ballTarget == null)
    {
      return;
    }
    short targetUnitIndex = GameState.ballState[19];
    short ballAction = GameState.ballState[18];
    if (targetUnitIndex != -1 || (ballAction != 3 && ballAction != 1))
    {
      return;
    }
    Object[] receiver = (Object[])GameState.ballTarget;
    short[] receiverState = (short[])receiver[1];
    if (receiverState[17] != 0)
    {
      return;
    }

    int remainingFrames = GameState.ballState[26] - GameState.ballState[27];
    int targetX;
    int targetY;
    int targetZ;
    if (GameState.ballState[18] == 3)
    {
      int turning = 0;
      // The four animation ids are the non-carrier turn animations that updateMoveStates plays, so
      // a receiver in mid-turn is treated as not drifting.
      if (receiverState[1] == 76 || receiverState[1] == 75 || receiverState[1] == 110 || receiverState[1] == 111)
      {
        turning = 1;
      }

      // Receivers in states 30 and 31 are jumping to catch. Their catch point is laid out from
      // action 35, and z is raised by the jump height in slot 29 minus the current height in slot
      // 7, the height the state-31 curve reaches at its apex.
      if (receiverState[18] == 30 || receiverState[18] == 31)
      {
        UnitBehavior.layoutAtFrame(receiver, 4, (short)35, (short)0, false);
        receiverState[13] += receiverState[29] - receiverState[7];
      }
      else
      {
        // The catch animation chosen for the receiver decides how the catch point is laid out.
        // Slots 11 to 13 are read below as that point, so the layout must come before them.
        short actionId = GameState.selectCatchAnim(receiver, true);
        if (actionId == 51)
        {
          // For catch action 51 the facing bit (bit 2 of slot 21) is set while the ball's x is
          // below the receiver's, and cleared when it is above. The layout is computed toward the
          // ball, and the saved flags are then put back, so the receiver's real facing does not
          // change.
          short originalFlags = receiverState[21];
          if (GameState.ballState[5] < receiverState[5])
          {
            receiverState[21] |= 2;
          }
          else if (GameState.ballState[5] > receiverState[5])
          {
            receiverState[21] &= ~2;
          }
          UnitBehavior.layoutAtFrame(receiver, 0, (short)51, (short)0, false);

          receiverState[21] = originalFlags;
        }
        else
        {
          // The facing bit is toggled around layoutAtFrame and toggled back, so it ends up as it was.
          // Only the computed offsets see the flipped facing.
          if (turning != 0)
          {
            receiverState[21] ^= 2;
          }

          UnitBehavior.layoutAtFrame(receiver, 4, actionId, (short)0, false);
          if (turning != 0)
          {
            receiverState[21] ^= 2;
          }

        }

      }

      // When turning is set the target's per-frame drift is treated as zero. Otherwise it is
      // the difference between its position and the stored reference in slots 35 and 36.
      short[] receiverStats = (short[])((Object[])receiver[2])[0];
      int driftX;
      int driftY;
      if (turning != 0)
      {
        driftX = 0;
        driftY = 0;
      }
      else
      {
        driftX = receiverState[5] - receiverStats[35];
        driftY = receiverState[6] - receiverStats[36];
      }

      // Predicted horizontal gap between the catch point, moved on by drift for the remaining
      // frames, and the ball's current x.
      int distX = receiverState[11] + driftX * remainingFrames - GameState.ballState[5];
      if (distX < 0)
        distX = -distX;
      // A flight time is estimated from the gap at one frame per 20 units plus 3. A gap of 100
      // gives 8 frames.
      int frameCount = distX / 20 + 3;
      // shorten the remaining flight when the target is close
      if (frameCount < remainingFrames)
      {
        frameCount--;
        if (frameCount <= 0)
        {
          frameCount = 1;
        }

        int travelX = GameState.ballState[8] * remainingFrames;
        int travelY = GameState.ballState[9] * remainingFrames;
        int travelZ = GameState.ballState[10] * remainingFrames;

        GameState.ballState[26] = (short)((frameCount + GameState.ballState[27]));

        remainingFrames = frameCount;
        GameState.ballState[8] = (short)((travelX / remainingFrames));
        GameState.ballState[9] = (short)((travelY / remainingFrames));
        GameState.ballState[10] = (short)((travelZ / remainingFrames));

        travelX -= GameState.ballState[8] * remainingFrames;
        travelY -= GameState.ballState[9] * remainingFrames;
        travelZ -= GameState.ballState[10] * remainingFrames;

        UnitBehavior.moveRelative(GameState.ballActor, travelX, travelY, travelZ, 1);
      }


      // The x target is the catch point moved by drift over the possibly shortened flight. y and z
      // are used as laid out.
      targetX = (short)(receiverState[11] + driftX * remainingFrames);
      targetY = receiverState[12];
      targetZ = receiverState[13];
    }
    else
    {
      targetX = receiverState[5];
      targetY = receiverState[6];
      targetZ = receiverState[7];
    }

    // ballAimX to ballAimZ hold the point the ball was last aimed at. The deltas are how far the
    // target has moved since then, and only that shift is corrected.
    int deltaX = targetX - GameState.ballAimX;
    int deltaY = targetY - GameState.ballAimY;
    int deltaZ = targetZ - GameState.ballAimZ;

    // Slots 30 to 32 are saved here and written back at the end, so they keep their values from
    // before steering, whatever the moveRelative calls below do to them.
    short originalX = GameState.ballState[30];
    short originalY = GameState.ballState[31];
    short originalZ = GameState.ballState[32];

    // When no flight frames remain, action 1 snaps the ball by the whole delta and action 3 leaves
    // it alone. The aim point is not updated in this case.
    if (remainingFrames <= 0)
    {
      if (GameState.ballState[18] != 3)
      {
        UnitBehavior.moveRelative(GameState.ballActor, deltaX, deltaY, deltaZ, 1);
      }

    }
    else
    {
      // The delta is split over remainingFrames + 1 parts. Each flight frame's velocity grows by
      // one part, and the rest is moved now. With deltaX 50 and 4 frames left, stepX is 10, 10
      // units move at once and 40 follow over the flight.
      int frameCount = remainingFrames + 1;
      int stepX = deltaX / frameCount;
      int stepY = deltaY / frameCount;
      int stepZ = deltaZ / frameCount;

      deltaX -= stepX * remainingFrames;
      deltaY -= stepY * remainingFrames;
      deltaZ -= stepZ * remainingFrames;

      GameState.ballState[8] += (short)stepX;
      GameState.ballState[9] += (short)stepY;
      GameState.ballState[10] += (short)stepZ;

      UnitBehavior.moveRelative(GameState.ballActor, deltaX, deltaY, deltaZ, 1);

      GameState.ballAimX = (short)targetX;
      GameState.ballAimY = (short)targetY;
      GameState.ballAimZ = (short)targetZ;
    }

    GameState.ballState[30] = originalX;
    GameState.ballState[31] = originalY;
    GameState.ballState[32] = originalZ;
  }

  /**
   * Draws the map cells in columns startCol to endCol and rows startRow to endRow as 5-pixel
   * tiles. tileIndex must be the combined-map index of the top-left cell, and it moves by
   * GameState.mapWidth per row. Screen positions wrap inside a fieldWidth by fieldHeight area, so
   * the region can be drawn into a scrolling buffer.
   */
  public static void drawTileRegion(Graphics g, int startCol, int endCol, int startRow, int endRow, int tileIndex)
  {
    int rowCount = endRow - startRow + 1;
    int colCount = endCol - startCol + 1;

    // The start row is mapped into the wrapped area. With fieldHeight 100, row 23 starts at 115 %
    // 100 = 15.
    int drawY = startRow * 5 % GameState.fieldHeight;
    int backgroundTileCount = backgroundWidth * backgroundHeight;

    for (int row = 0; row < rowCount; row++)
    {
      int rowStartIndex = tileIndex;
      int drawX = startCol * 5 % GameState.fieldWidth;

      for (int col = 0; col < colCount; col++)
      {
        int transform = 0;
        // Map rows above backgroundHeight come from the background arrays, indexed directly by
        // tileIndex. Lower rows come from the floor arrays after the background cell count is
        // subtracted.
        if (tileIndex / GameState.mapWidth < backgroundHeight)
        {
          if ((backgroundTileFlags[tileIndex] & 0xFF) == 32)
          {
            transform = Sprite.TRANS_MIRROR;
          }
          else if ((backgroundTileFlags[tileIndex] & 0xFF) == 64)
          {
            transform = Sprite.TRANS_MIRROR_ROT180;
          }
          else if ((backgroundTileFlags[tileIndex] & 0xFF) == 96)
          {
            transform = Sprite.TRANS_ROT180;
          }

          // Each tile image is drawn from its top-left 5 by 5 pixels with the transform chosen
          // from the flag byte.
          g.drawRegion(
              backgroundImages[backgroundTileIds[tileIndex] & 0xFF],
              0,
              0,
              5,
              5,
              transform,
              drawX,
              drawY,
              0);
        }
        else
        {
          // Floor cells start after backgroundWidth * backgroundHeight entries. With a 40 by 12
          // background, combined index 500 reads floor cell 20.
          int floorTileIndex = tileIndex - backgroundTileCount;
          transform = 0;
          if ((floorTileFlags[floorTileIndex] & 0xFF) == 32)
          {
            transform = Sprite.TRANS_MIRROR;
          }
          else if ((floorTileFlags[floorTileIndex] & 0xFF) == 64)
          {
            transform = Sprite.TRANS_MIRROR_ROT180;
          }
          else if ((floorTileFlags[floorTileIndex] & 0xFF) == 96)
          {
            transform = Sprite.TRANS_ROT180;
          }
          g.drawRegion(
              floorImages[floorTileIds[floorTileIndex] & 0xFF],
              0,
              0,
              5,
              5,
              transform,
              drawX,
              drawY,
              0);
        }

        tileIndex++;
        drawX += 5;
        // A tile that would cross the right edge wraps to x 0. With fieldWidth 100, drawX goes
        // from 95 to 100, 100 + 5 > 100, so the next tile goes at 0. The same test on drawY wraps
        // rows.
        if (drawX + 5 > GameState.fieldWidth)
        {
          drawX = 0;
        }
      }

      // The index moves back to this row's first cell and down one map row, so the next row starts
      // under the same column however many cells were drawn.
      tileIndex = rowStartIndex + GameState.mapWidth;
      drawY += 5;
      if (drawY + 5 > GameState.fieldHeight)
        drawY = 0;
    }
  }

  /**
   * Draws a 27 by 10 tile window of a court, 135 by 50 pixels, at the top-left of g, through the
   * court tile set's drawTile. A locked court is drawn with palette 1. The chunks are read but not
   * released here.
   */
  public static void drawCourtPreview(Graphics g, int courtIndex)
  {
    byte[] tileIds = SplashCanvas.readChunk(4 * (courtIndex + 1) + 1, true);

    byte[] tileFlags = SplashCanvas.readChunk(4 * (courtIndex + 1) + 2, true);

    byte[] courtHeader = SplashCanvas.readChunk(4 * (courtIndex + 1) + 3, true);

    short[] tileImageIds = readShortTable(courtHeader);

    Level tileSet = new Level();
    tileSet.load(SplashCanvas.readChunk(4 * (courtIndex + 1), false), 0);

    if (GameState.isLocked(courtIndex))
      tileSet.setPalette(1);

    int courtWidth = courtHeader[0] & 0xFF;
    // The window starts at row 4, column 14 of the court. With courtWidth 60, previewStart is 254
    // = 4 * 60 + 14. The court must then have cells up to row 13 and column 40.
    int tileStride = 4 * courtWidth;
    int previewStart = tileStride + 4 + 4 + 6;

    for (int col = 0; col < 27; col++)
    {
      for (int row = 0; row < 10; row++)
      {
        int tileIndex = previewStart + row * courtWidth + col;
        int mirrorMode = 0;
        // Only flags 32 and 64 select mirror modes 1 and 2 here. A flag of 96, which
        // drawTileRegion rotates, is drawn with mode 0 in the preview.
        if ((tileFlags[tileIndex] & 0xFF) == 32)
        {
          mirrorMode = 1;
        }
        else if ((tileFlags[tileIndex] & 0xFF) == 64)
        {
          mirrorMode = 2;
        }
        // The preview gives drawTile the image id from the header table, not a preloaded Image, so
        // it needs no image array.
        tileSet.drawTile(g, tileImageIds[tileIds[tileIndex] & 0xFF], col * 5, row * 5, mirrorMode);
      }
    }

    // Dropping the large local arrays before System.gc lets the preview's chunk data be reclaimed
    // right after drawing.
    tileImageIds = null;
    tileIds = null;
    tileFlags = null;
    courtHeader = null;
    tileSet = null;

    System.gc();
  }

  /**
   * Per-frame movement handler for actor states 1 to 13. States 1 to 8 set velocity (slot 8 for x,
   * 9 for y, 10 for z) by steering toward stats slots 2 and 3 or from the keys, pick run, turn and
   * back-pedal animations, move, and pick the next state. States 9 to 13 time the steps of a pass
   * and launch the ball.
   */
  public static void updateMoveStates(Object[] actorData)
  {
    short[] actorState = (short[])actorData[1];
    Object[] unit = (Object[])actorData[2];
    short[] unitStats = (short[])unit[0];
    byte[] unitAttributes = (byte[])unit[2];

    GameState.getBoxScore(actorData);

    // The position before this frame's move. State 5 finishes when its target already equals that
    // position.
    short oldX = actorState[5];
    short oldY = actorState[6];
    short actorStateId = actorState[18];

    switch (actorStateId)
    {
      case 1: // '\001'
      case 2: // '\002'
      case 3: // '\003'
      case 4: // '\004'
      case 5: // '\005'
      case 6: // '\006'
      case 7: // '\007'
      case 8: // '\b'
      {
        // State 6 stops with action 69 once both horizontal velocities are zero. It never takes
        // key input, so only the decay below slows it.
        if (actorStateId == 6)
        {
          if (actorState[8] == 0 && actorState[9] == 0)
          {
            UnitBehavior.queueAction(actorData, 69);
            break;
          }
        }
        else if (actorStateId == 5)
        {
          if (unitStats[2] == oldX && unitStats[3] == oldY)
          {
            UnitBehavior.queueAction(actorData, 49);
            break;
          }
        }

        int runTurnAnim1;
        int runTurnAnim2;
        int turnAnim1;
        int turnAnim2;
        short runAnim;
        int inTimedAnim;
        int runUpAnim;
        int runDownAnim;
        // The ball carrier and other actors use different animation ids for turning, running and
        // timed moves. Timed animations 138, 140 and 142 (137, 139 and 141 off the ball) run until
        // counter slot 27 reaches slot 26, and then fall back to the looping run animation.
        if (GameState.ballCarrier == actorData)
        {
          runTurnAnim1 = 73;
          runTurnAnim2 = 74;
          turnAnim1 = 108;
          turnAnim2 = 109;
          runAnim = 0;
          inTimedAnim = actorState[1] == 138 || actorState[1] == 140 || actorState[1] == 142 ? 1 : 0;
          if (inTimedAnim != 0)
          {
            actorState[27]++;
            if (actorState[27] < actorState[26])
              runAnim = actorState[1];
            else
            {
              UnitBehavior.setAnimation(actorData, 0, 0);
              UnitBehavior.setLooping(actorData, true);
              inTimedAnim = 0;
            }
          }
          runUpAnim = 112;
          runDownAnim = 113;
        }
        else
        {
          runTurnAnim1 = 76;
          runTurnAnim2 = 75;
          turnAnim1 = 110;
          turnAnim2 = 111;
          runAnim = 32;
          inTimedAnim = actorState[1] == 137 || actorState[1] == 139 || actorState[1] == 141 ? 1 : 0;
          if (inTimedAnim != 0)
          {
            actorState[27]++;
            if (actorState[27] < actorState[26])
              runAnim = actorState[1];
            else
            {
              UnitBehavior.setAnimation(actorData, 32, 0);
              UnitBehavior.setLooping(actorData, true);
              inTimedAnim = 0;
            }
          }
          runUpAnim = 135;
          runDownAnim = 136;
        }

        // these states steer toward the position stored in unitStats[2], unitStats[3]
        boolean is_steering = actorStateId == 8 || actorStateId == 4 || actorStateId == 3 || actorStateId == 7 || actorStateId == 5;
        if (is_steering)
        {
          // State 8 keeps its target beside the ball carrier, on the plus-x side for team 1 and
          // the minus-x side for team 0, at tuning[59] - 1 plus both body widths (attribute 6).
          // The target y is pulled by tuning[60] - 1 toward 0. With tuning[59] 11 and widths 6 and
          // 7, the offset is 23, so a team 1 actor with the carrier at x 40 aims for x 63.
          if (actorStateId == 8)
          {
            int carrierY = GameState.ballCarrierState[6];
            int gapX = GameState.tuning[59] - 1;
            int pullY = GameState.tuning[60] - 1;
            int offsetX = gapX + (unitAttributes[6] + GameState.ballCarrierBody[6]);
            if (unitStats[0] == 1)
              unitStats[2] = (short)(GameState.ballCarrierState[5] + offsetX);
            else
              unitStats[2] = (short)(GameState.ballCarrierState[5] - offsetX);
            if (carrierY < 0)
              unitStats[3] = (short)(carrierY + pullY);
            else
              unitStats[3] = (short)(carrierY - pullY);
          }

          int toTargetX = unitStats[2] - actorState[5];
          int toTargetY = unitStats[3] - actorState[6];
          // During a timed animation the direction follows the facing bit: clear gives +x and set
          // gives -x.
          if (inTimedAnim != 0)
          {
            if ((actorState[21] & 2) == 0)
              toTargetX = 1;
            else
              toTargetX = -1;
          }
          // Moving on both axes uses three quarters of speed slot 29 on each. Speed 20 gives 20 -
          // 5 = 15.
          if (toTargetX != 0 && toTargetY != 0)
          {
            if (toTargetX > 0)
              actorState[8] = (short)(actorState[29] - (actorState[29] >> 2));
            else
              actorState[8] = (short)((actorState[29] >> 2) - actorState[29]);
            if (toTargetY > 0)
              actorState[9] = (short)(actorState[29] - (actorState[29] >> 2));
            else
              actorState[9] = (short)((actorState[29] >> 2) - actorState[29]);
          }
          else
          {
            if (toTargetX > 0)
              actorState[8] = actorState[29];
            else if (toTargetX < 0)
              actorState[8] = (short)-actorState[29];
            else
              actorState[8] = 0;
            if (toTargetY > 0)
              actorState[9] = actorState[29];
            else if (toTargetY < 0)
              actorState[9] = (short)-actorState[29];
            else
              actorState[9] = 0;
          }
          // Outside timed animations the velocity is cut to the remaining distance, so the actor
          // stops on the target. With speed 15 and 4 units to go, slot 8 becomes 4, and a zero
          // distance gives zero.
          if (inTimedAnim == 0)
          {
            if ((toTargetX < 0 && actorState[8] < toTargetX) || (toTargetX > 0 && actorState[8] > toTargetX) || toTargetX == 0)
              actorState[8] = (short)toTargetX;
            if ((toTargetY < 0 && actorState[9] < toTargetY) || (toTargetY > 0 && actorState[9] > toTargetY) || toTargetY == 0)
              actorState[9] = (short)toTargetY;
          }
        }
        else if (actorStateId != 6)
        {
          // movement driven by the pressed keys
          int force_left = 0;
          int force_right = 0;
          if (inTimedAnim != 0)
          {
            if ((actorState[21] & 2) == 0)
              force_right = 1;
            else
              force_left = 1;
          }
          // Keys are tested against fixed bit masks on GameState.currentKeys. Some groups give
          // full speed slot 29, some give 60 percent (20 becomes 12), and some zero the axis. If
          // no tested group matches, the velocity keeps last frame's value, which the decay after
          // the move shrinks.
          int slow_speed = actorState[29] * 60 / 100;
          // force_right wins the outer test and takes the +speed branch. force_left fails it and
          // takes the -speed branch, so a timed animation overrides the keys on x.
          if (((GameState.currentKeys & 0x1010) == 0 && force_left == 0) || force_right != 0)
          {
            if ((GameState.currentKeys & 0x2040) == 0 && force_right == 0)
            {
              if ((GameState.currentKeys & 0xd04) != 0)
                actorState[8] = 0;
              else if ((GameState.currentKeys & 0x82) != 0)
                actorState[8] = (short)-slow_speed;
              else if ((GameState.currentKeys & 0x208) != 0)
                actorState[8] = (short)slow_speed;
            }
            else
              actorState[8] = actorState[29];
          }
          else
            actorState[8] = (short)-actorState[29];
          if ((GameState.currentKeys & 0x404) != 0)
            actorState[9] = (short)-actorState[29];
          else if ((GameState.currentKeys & 0x900) != 0)
            actorState[9] = actorState[29];
          else if ((GameState.currentKeys & 0x3050) != 0)
            actorState[9] = 0;
          else if ((GameState.currentKeys & 0xa) != 0)
            actorState[9] = (short)-slow_speed;
          else if ((GameState.currentKeys & 0x280) != 0)
            actorState[9] = (short)slow_speed;
        }
        // Every path through states 1 to 8 loses a third of y velocity here, after steering and
        // clamping. A y velocity of 15 becomes 10.
        actorState[9] -= actorState[9] / 3;
        actorState[10] = 0;

        // A turn animation ends when its counter reaches slot 26. Only then is the facing bit
        // flipped and the run animation restored, so the facing changes after the turn has played.
        if (actorState[1] == runTurnAnim1 || actorState[1] == runTurnAnim2 || actorState[1] == turnAnim1 || actorState[1] == turnAnim2)
        {
          actorState[27]++;
          if (actorState[27] >= actorState[26])
          {
            UnitBehavior.setAnimation(actorData, runAnim, 0);
            actorState[21] ^= 2;
            UnitBehavior.setLooping(actorData, true);
          }
        }
        short new_anim = actorState[1];
        if (inTimedAnim == 0)
        {
          // Bit 2 of slot 21 set means facing -x. The actor needs to turn when it moves against
          // its facing.
          boolean turn_around = actorState[8] < 0 && (actorState[21] & 2) == 0 || actorState[8] > 0 && (actorState[21] & 2) != 0;
          boolean back_pedal = false;
          // Defenders, meaning actors not on the team in possession with stats flag bit 2 or
          // 32768, may back-pedal instead of turning. Intro mode with ignoreFacing does the same.
          // A back-pedalling actor turns only when the ball, taken as the carrier or, during ball
          // action 3 or 4, the pass target, is more than 10 units behind it.
          if ((unitStats[0] != GameState.possessionTeam && GameState.possessionTeam != -1 && ((unitStats[8] & 2) != 0 || (unitStats[8] & 32768) != 0)) || (GameState.playerIntroActive && GameState.ignoreFacing))
          {
            back_pedal = turn_around;
            boolean keep_facing;
            if ((actorState[1] != runUpAnim && actorState[1] != runDownAnim) || (GameState.playerIntroActive && GameState.ignoreFacing))
              keep_facing = false;
            else if (unitStats[0] == 0)
              keep_facing = actorState[8] < 0 && (actorState[21] & 2) != 0;
            else
              keep_facing = actorState[8] > 0 && (actorState[21] & 2) == 0;
            if (keep_facing)
              turn_around = false;
            else
            {
              short target_x;
              if ((GameState.ballState[18] != 3 && GameState.ballState[18] != 4) || GameState.ballTarget == null)
                target_x = GameState.ballCarrierState[5];
              else
                target_x = ((short[])((Object[])GameState.ballTarget)[1])[5];
              // With facing bit clear at x 50, a ball at x 39 is below 40 and causes a turn, while
              // x 41 does not.
              if ((actorState[21] & 2) == 0)
                turn_around = target_x < actorState[5] - 10;
              else
                turn_around = target_x > actorState[5] + 10;
            }
          }
          if (turn_around && actorState[1] != runUpAnim && actorState[1] != runDownAnim)
          {
            if (actorStateId != 6)
            {
              // Any int modulo 1 is 0, so this branch is never taken and animations runTurnAnim2
              // and turnAnim2 are always chosen.
              if ((cRockTheRim.random.nextInt() % 1) != 0)
              {
                if (actorState[1] == runAnim || actorState[1] == 134)
                  new_anim = (short)runTurnAnim1;
                else
                  new_anim = (short)turnAnim1;
              }
              else if (actorState[1] == runAnim || actorState[1] == 134)
                new_anim = (short)runTurnAnim2;
              else
                new_anim = (short)turnAnim2;
              // Turn animations are set to play once. The counter check above ends them and flips
              // the facing.
              UnitBehavior.setLooping(actorData, false);
            }
          }
          else
          {
            // Without a turn animation, for example while running straight up or down, the facing
            // bit flips at once.
            if (turn_around)
              actorState[21] ^= 2;
            // Vertical-only motion chooses the up or down run animation. Entering the down
            // animation adds 2 to y velocity when coming from the up animation, and 4 from any
            // other animation.
            if (actorState[8] == 0)
            {
              if (actorState[9] > 0)
              {
                if (actorState[1] != runDownAnim)
                {
                  if (actorState[1] == runUpAnim)
                  {
                    new_anim = (short)runDownAnim;
                    UnitBehavior.setFacing(actorData, 0);
                  }
                  else
                  {
                    actorState[9] += 2;
                    new_anim = (short)runDownAnim;
                  }
                  actorState[9] += 2;
                }
              }
              else if (actorState[9] < 0 && actorState[1] != runUpAnim)
              {
                new_anim = (short)runUpAnim;
                UnitBehavior.setFacing(actorData, 0);
              }
              UnitBehavior.setLooping(actorData, true);
            }
            else
            {
              // Back-pedalling defenders moving in x use animation 134 and keep their facing.
              // Others use the run animation.
              if (back_pedal)
              {
                if (actorState[1] != 134)
                  new_anim = 134;
              }
              else if (actorState[1] != runAnim)
                new_anim = runAnim;
              UnitBehavior.setLooping(actorData, true);
            }
          }
        }
        boolean isTurnAnim = new_anim == runTurnAnim1 || new_anim == runTurnAnim2 || new_anim == turnAnim1 || new_anim == turnAnim2;
        // Slot 28 is a shrinking slowdown for key-driven movement. Velocities are shifted right by
        // it and it drops by one each frame. With slot 28 at 2, x velocity 16 moves 4, and the
        // next frame is shifted by 1.
        if (!is_steering && actorState[28] > 0)
        {
          actorState[8] = (short)(actorState[8] >> actorState[28]);
          actorState[9] = (short)(actorState[9] >> actorState[28]);
          actorState[10] = 0;
          actorState[28]--;
        }
        // The carrier moves at half x speed while a turn animation plays.
        if (isTurnAnim && actorData == GameState.ballCarrier)
        {
          actorState[8] = (short)(actorState[8] >> 1);
        }
        UnitBehavior.moveRelative(actorData, actorState[8], actorState[9], actorState[10], 1);
        if (!is_steering)
        {
          // The three-quarter decay is taken on the magnitude, so 10 becomes 7, -10 becomes -7 and
          // 1 becomes 0. Key-driven motion dies away within a few frames of release.
          if (actorState[8] < 0)
            actorState[8] = (short)-(-actorState[8] * 3 / 4);
          else
            actorState[8] = (short)(actorState[8] * 3 / 4);
          if (actorState[9] < 0)
            actorState[9] = (short)-(-actorState[9] * 3 / 4);
          else
            actorState[9] = (short)(actorState[9] * 3 / 4);
          actorState[10] = 0;
        }
        // When slots 30 and 31 match the position after the move and no turn is playing, the actor
        // has come to rest. State 7 then goes to 32, the carrier to 33 and others to 34.
        if (actorState[30] == actorState[5] && actorState[31] == actorState[6] && !isTurnAnim)
        {
          if (actorStateId == 7)
            UnitBehavior.queueAction(actorData, 32);
          else if (GameState.ballCarrier == actorData)
            UnitBehavior.queueAction(actorData, 33);
          else
            UnitBehavior.queueAction(actorData, 34);
        }
        else if (actorState[1] != new_anim)
        {
          UnitBehavior.setAnimation(actorData, new_anim, 0);
          if (isTurnAnim)
          {
            // A new turn animation lasts one pass of its frames: slot 26 takes the frame count
            // from slot 2 and the counter restarts.
            actorState[26] = actorState[2];
            actorState[27] = 0;
          }
        }
        if (actorStateId == 8)
        {
          int dx = GameState.ballCarrierState[5] - actorState[5];
          int dy = GameState.ballCarrierState[6] - actorState[6];
          int adx = dx < 0 ? -dx : dx;
          boolean inReach = adx - GameState.ballCarrierBody[6] - unitAttributes[6] < 0;
          // During screen 10 lessons, actors other than the controlled one read scripted
          // lessonKeys instead of the player's last key press.
          int pending = (GameState.screen == 10 && GameState.controlledActor != actorData) ? GameState.lessonKeys : GameState.lastKeyPress;

          // Each key group ends the frame even when its stats flag is missing. Actions 49 and 56
          // also need the carrier on the team's attacking side: dx > 0 for team 0 and dx < 0 for
          // team 1. Only a frame with none of these keys falls through to action 34.
          if ((pending & 0x4020) != 0)
          {
            if ((unitStats[8] & 8192) != 0)
            {
              if ((unitStats[0] == 0 && dx > 0) || (unitStats[0] == 1 && dx < 0))
                UnitBehavior.queueAction(actorData, 49);
            }
            break;
          }
          else if ((pending & 1) != 0)
          {
            if ((unitStats[8] & 4096) != 0 && GameState.ballCarrierState[18] != 19)
              UnitBehavior.queueAction(actorData, 52);
            break;
          }
          else if ((pending & 262144) != 0)
          {
            if ((unitStats[8] & 16384) != 0)
            {
              if ((unitStats[0] == 0 && dx > 0) || (unitStats[0] == 1 && dx < 0))
                UnitBehavior.queueAction(actorData, 56);
            }
            break;
          }
          UnitBehavior.queueAction(actorData, 34);
        }
        break;
      }

      case 9: // '\t'
      case 10: // '\n'
        // The check comes before the increment, so with slot 26 at 3 the move to 11 or 12 is
        // queued on the fourth frame, once the counter has reached 3.
        if (actorState[27] >= actorState[26])
        {
          if (actorStateId == 9)
            UnitBehavior.queueAction(actorData, 11);
          else
            UnitBehavior.queueAction(actorData, 12);
        }
        actorState[27]++;
        break;

      case 11: // '\013'
      case 12: // '\f'
        // At the last frame of the pass animation (slot 3 reaches slot 2 - 1) the passer moves to
        // state 13 and the ball is launched. Animation 52 with a horizontal gap of 53 to 106 gives
        // ball action 4 on an even random bit, and ball action 3 otherwise.
        if (actorState[3] >= actorState[2] - 1)
        {
          UnitBehavior.queueAction(actorData, 13);
          int distance = actorState[5] - GameState.carrierPartnerState[5] >= 0 ? actorState[5] - GameState.carrierPartnerState[5] : -(actorState[5] - GameState.carrierPartnerState[5]);
          if (actorState[1] == 52 && distance >= 53 && distance <= 106 && (cRockTheRim.random.nextInt() & 1) == 0)
            UnitBehavior.queueAction(GameState.ballActor, 4);
          else
            UnitBehavior.queueAction(GameState.ballActor, 3);
          // State 11 passes to carrierPartner. State 12 passes to the actor at index 8 + teamSize.
          if (actorStateId == 11)
            GameState.ballTarget = GameState.carrierPartner;
          else
            GameState.ballTarget = (Object[])GameState.actors[8 + GameState.teamSize];
          GameState.lastBallHandler = actorData;
          UnitBehavior.setBallHolder(GameState.ballActor);
          // Animation 39 sets alleyOopFlag to 2 and next ball action 26. Other passes use 55.
          if (actorState[1] == 39)
          {
            GameState.alleyOopFlag = 2;
            GameState.nextBallAction = 26;
          }
          else
          {
            GameState.nextBallAction = 55;
          }
          GameState.playSound(16);

        }
        break;

      case 13: // '\r'
        if (actorState[3] >= actorState[2] - 1)
        {
          UnitBehavior.queueAction(actorData, 34);
        }
        else if (actorState[1] != 40 && (GameState.carrierPartnerState[18] == 66 || GameState.carrierPartnerState[18] == 67))
        {
          UnitBehavior.queueAction(GameState.carrierPartnerArray, 34);
        }
        break;

      default:
        break;
    }
  }

  /**
   * Per-frame handler for shot states 14 to 24: wind-up, rising jump, release, fall and recovery.
   * On release it works out the shot value and hit chance, rolls for a make or a miss, sets the
   * next ball action and outcome, and records attempts in the box score.
   */
  public static void updateShotStates(Object[] actorData)
  {
    short[] actorState = (short[])actorData[1];
    Object[] unit = (Object[])actorData[2];
    short[] unitStats = (short[])unit[0];
    byte[] boxScore = GameState.getBoxScore(actorData);
    short oldX = actorState[5];
    short oldY = actorState[6];
    short actorStateId = actorState[18];

    switch (actorStateId)
    {
      case 14: // '\016'
      case 20: // '\024'
        // State 20 moves by animation step from its second frame on.
        if (actorStateId == 20 && actorState[3] != 0)
          UnitBehavior.moveByAnimStep(actorData, 0, 0, false);
        if (actorState[3] >= actorState[2] - 1)
        {
          if (actorStateId == 20)
          {
            UnitBehavior.queueAction(actorData, 21);
          }
          else
          {
            if (actorState[1] == 118)
            {
              UnitBehavior.queueAction(actorData, 16);
            }
            else
            {
              UnitBehavior.queueAction(actorData, 15);
            }

          }
          break;
        }
        // With specialState 2, a state-14 wind-up is cancelled. Animations 27, 94 and 118 switch
        // to 155, 156 and 157 at the same frame and go to state 19, and any other goes to 33.
        if (GameState.specialState != 2 || actorStateId != 14)
          break;
        switch (actorState[1])
        {
          case 27: // '\033'
          case 94: // '^'
          case 118: // 'v'
            int anim_id = actorState[1] == 27 ? 155 : actorState[1] != 94 ? 157 : 156;
            UnitBehavior.setAnimation(actorData, anim_id, actorState[3]);
            UnitBehavior.queueAction(actorData, 19);

            break;
          default:
            UnitBehavior.queueAction(actorData, 33);
        }
        break;

      case 15: // '\017'
      case 21: // '\025'
      {
        // Cubic jump curve over slot 26 frames with peak height slot 29. heightDrop is |peak -
        // t|^3 * H / peak^3, so height is 0 at t = 0 and at 2 * peak, and H at the peak. With slot
        // 26 = 10 and H = 40, t = 8 gives drop 27 * 40 / 125 = 8, height 32. zStep is the change
        // from the current height in slot 7.
        int peakFrame = actorState[26] >> 1;
        int fromPeak = peakFrame - actorState[27];
        int absFromPeak = fromPeak < 0 ? -fromPeak : fromPeak;
        int heightDrop = absFromPeak * absFromPeak * absFromPeak * actorState[29] / (peakFrame * peakFrame * peakFrame);
        int zStep = actorState[29] - heightDrop - actorState[7];
        UnitBehavior.moveRelative(actorData, actorState[8], actorState[9], zStep, 1);
        boolean landed = false;
        // In meter mode 1 the jump lasts while key bit 1 is held, up to the last curve frame.
        // Otherwise it lasts until the animation ends.
        if (actorStateId == 21)
        {
          landed = actorState[3] >= actorState[2] - 1;
        }
        else if (GameState.meterMode != 1)
        {
          landed = actorState[3] >= actorState[2] - 1;
        }
        else if (((GameState.lastKeyPress & 1) == 0) || actorState[27] >= actorState[26] - 1)
        {
          landed = true;
        }
        if (landed)
        {
          if (actorStateId == 21)
          {
            UnitBehavior.queueAction(actorData, 22);
          }
          else
          {
            // The meter position at release is saved in stats slot 30 and later compared with
            // meterSweetSpot.
            unitStats[30] = (short)GameState.meterPos;
            UnitBehavior.queueAction(actorData, 16);
          }
        }
        actorState[27]++;
        break;
      }

      case 16: // '\020'
      case 22: // '\026'
      {
        int peakFrame = actorState[26] >> 1;
        // A zero frame count skips the curve so the division by peakFrame cubed never happens.
        if (actorState[26] != 0)
        {
          int fromPeak = peakFrame - actorState[27];
          int absFromPeak = fromPeak < 0 ? -fromPeak : fromPeak;
          int heightDrop = absFromPeak * absFromPeak * absFromPeak * actorState[29] / (peakFrame * peakFrame * peakFrame);
          int zStep = actorState[29] - heightDrop - actorState[7];
          UnitBehavior.moveRelative(actorData, actorState[8], actorState[9], zStep, 1);
        }
        // Release happens on the last animation frame. One 16-bit random value is used for both
        // the miss test (top 7 bits) and the make test (top 8 bits).
        if (actorState[3] >= actorState[2] - 1)
        {
          Object[] controlled = (Object[])GameState.controlledActor;
          short[] controlledState = null;
          Object[] controlledUnit = null;
          short[] controlledStats = null;
          if (controlled != null)
          {
            controlledState = (short[])controlled[1];
            controlledUnit = (Object[])controlled[2];
            controlledStats = (short[])controlledUnit[0];
          }
          int rand_value = cRockTheRim.random.nextInt() & 65535;
          int hit_chance = 0;
          if (actorStateId == 22)
          {
            UnitBehavior.queueAction(actorData, 23);
          }
          else
          {
            UnitBehavior.queueAction(actorData, 17);
          }
          if (actorStateId == 22)
            UnitBehavior.queueAction(GameState.ballActor, 2);
          else
            UnitBehavior.queueAction(GameState.ballActor, 1);
          // The ball is moved with slots 11 to 13 right after layoutSprite runs for this frame's
          // pose. Ball target is the actor whose index is in stats slot 1, the same actor the dunk
          // handler sends its rim action to.
          UnitBehavior.layoutSprite(actorData, 4, false);
          UnitBehavior.moveRelative(GameState.ballActor, actorState[11], actorState[12], actorState[13], 0);
          GameState.ballTarget = GameState.actors[unitStats[1]];
          GameState.lastBallHandler = actorData;
          if (actorStateId != 22 && GameState.options[3])
          {
            // With option 3 on, a non-flag-2 shooter's value starts at 2 and becomes 1 inside any
            // scoring zone. Zones are groups of 4 shorts, zoneHeader[2] of them, and test x
            // against |oldX|. A zone {100, -20, 40, 40} holds x in 61 to 100 and y in -20 to 19.
            // With option 3 off, the value is 1.
            if ((unitStats[8] & 2) == 0)
            {
              byte[] zoneHeader = (byte[])GameState.scoringZones[0];
              int abs_x = oldX;
              if (abs_x < 0)
                abs_x = -abs_x;
              GameState.shotValue = 2;

              short[] zoneRects = (short[])GameState.scoringZones[1];
              for (int i = 0; i < zoneHeader[2] << 2; i += 4)
              {
                if (abs_x <= zoneRects[i + 0] && abs_x > zoneRects[i + 0] - zoneRects[i + 2] &&
                    oldY >= zoneRects[i + 1] && oldY < zoneRects[i + 1] + zoneRects[i + 3])
                {
                  GameState.shotValue = 1;
                  break;
                }
              }
            }
            else
            {
              GameState.shotValue = 2;
            }
          }
          else
          {
            GameState.shotValue = 1;
          }
          if (GameState.screen == 8)
          {
            // Box score slot 2 counts attempts on screen 8, and slot 4 counts those worth 2.
            boxScore[2]++;
            if (GameState.shotValue == 2)
            {
              boxScore[4]++;
            }
          }
          if (actorStateId == 22)
          {
            hit_chance = 120;
          }
          else
          {
            // Base hit chance comes from rating slot 19 scaled by the shot tier in stats slot 6,
            // or by flag bit 2. With rating 64 and tier 2 it is 60 + 64 * 30 / 128 = 75.
            if ((unitStats[8] & 2) != 0)
            {
              hit_chance = 1 + (int)unitStats[19] * 4 / 128;
            }
            else if (unitStats[6] == 4)
            {
              hit_chance = 1 + (int)unitStats[19] * 34 / 128;
            }
            else if (unitStats[6] == 3)
            {
              hit_chance = 30 + (int)unitStats[19] * 45 / 128;
            }
            else if (unitStats[6] == 2)
            {
              hit_chance = 60 + (int)unitStats[19] * 30 / 128;
            }
            else
            {
              hit_chance = 88 + (int)unitStats[19] * 11 / 128;
            }

            // The chance is scaled by tuning[3] / 64 for the controlled shooter or a teammate, and
            // by tuning[2] / 64 otherwise. A tuning value of 64 leaves it unchanged.
            if (controlled != null && (controlled == actorData || controlledStats[0] == unitStats[0]))
            {
              hit_chance = hit_chance * GameState.tuning[3] >> 6;
            }
            else
            {
              hit_chance = hit_chance * GameState.tuning[2] >> 6;
            }
            // Rating tier is rating / 32, capped at 3, and picks the hard-mode penalty in
            // tuning[83] to tuning[86].
            int ratingTier = (int)unitStats[19] / 32;
            if (ratingTier >= 4)
            {
              ratingTier = 3;
            }
            if (controlled == actorData && actorStateId == 16 && actorState[1] != 119)
            {
              int timingError = GameState.meterSweetSpot - unitStats[30];
              if (timingError < 0)
              {
                timingError = -timingError;
              }
              // Timing accuracy falls into one of four stages. An exact meterSweetSpot gives stage
              // 3, and errors near the maximum give 0. tuning[79..82] are percentages. An error of
              // meterSweetSpot or more also gives stage 0.
              int timingStage = 3 - timingError * 4 / GameState.meterSweetSpot;
              if (timingStage < 0)
              {
                timingStage = 0;
              }
              hit_chance = hit_chance * GameState.tuning[79 + timingStage] / 100;
            }
            if (GameState.hardMode)
            {
              hit_chance = hit_chance - GameState.tuning[83 + ratingTier];
            }
          }
          GameState.shooter = actorData;
          GameState.shooterProjectedX = actorState[23];
          // The miss test compares the top 7 bits (0 to 127) with hit_chance, and intro mode skips
          // it. Screen 10 with menuIndex 5 forces the miss path. Surviving shots then need the top
          // 8 bits (0 to 255) below hit_chance. With hit_chance 75, rand 20000 passes the first
          // test (39) but fails the second (78), and rand 15000 scores (58).
          if ((!GameState.playerIntroActive && rand_value >> 9 >= hit_chance) ||
              (GameState.screen == 10 && GameState.menuIndex == 5))
          {
            GameState.nextBallAction = 5;
            if (GameState.screen == 10 && GameState.menuIndex == 5)
            {
              GameState.shotOutcome = 0;
            }
            else
            {
              // Miss outcomes 0, 1 and 2 are split over a 7-bit roll. Flag-2 or tier-4 shots give
              // 1 for rolls up to 64, 2 from 100, and 0 between.
              int outcomeRoll = cRockTheRim.random.nextInt() & 127;
              if ((unitStats[8] & 2) != 0 || unitStats[6] == 4)
              {
                if (outcomeRoll <= 64)
                {
                  GameState.shotOutcome = 1;
                }
                else if (outcomeRoll >= 100)
                {
                  GameState.shotOutcome = 2;
                }
                else
                {
                  GameState.shotOutcome = 0;
                }
              }
              else
              {
                int timingDiff = GameState.meterSweetSpot - unitStats[30];
                int errorQuarters = 0;
                if (GameState.meterSweetSpot != 0)
                {
                  // errorQuarters is 0 when the timing was within a quarter of meterSweetSpot. In that
                  // case misses are mostly type 0.
                  errorQuarters = (timingDiff < 0 ? -timingDiff : timingDiff) * 4 / GameState.meterSweetSpot;
                }
                if (errorQuarters == 0)
                {
                  if (outcomeRoll <= 6)
                  {
                    GameState.shotOutcome = 1;
                  }
                  else if (outcomeRoll >= 122)
                  {
                    GameState.shotOutcome = 2;
                  }
                  else
                  {
                    GameState.shotOutcome = 0;
                  }
                }
                else if (timingDiff > 0)
                {
                  if (outcomeRoll <= 50)
                  {
                    GameState.shotOutcome = 1;
                  }
                  else if (outcomeRoll >= 115)
                  {
                    GameState.shotOutcome = 2;
                  }
                  else
                  {
                    GameState.shotOutcome = 0;
                  }
                }
                else
                {
                  if (outcomeRoll <= 15)
                  {
                    GameState.shotOutcome = 1;
                  }
                  else if (outcomeRoll >= 75)
                  {
                    GameState.shotOutcome = 2;
                  }
                  else
                  {
                    GameState.shotOutcome = 0;
                  }
                }
              }
            }
            if ((unitStats[8] & 2) == 0 && unitStats[6] != 4)
            {
              if (unitStats[6] == 3)
              {
                GameState.heatBonus = 0;
              }
              else if (unitStats[6] == 2)
              {
                GameState.heatBonus = 0;
              }
              else
              {
                GameState.heatBonus = 0;
              }
            }
            else
            {
              GameState.heatBonus = 0;
            }
          }
          else
          {
            // Shots that pass the miss test set heatBonus by tier (4, 4, 3 or 2) whether or not
            // they score, and set outcome 3.
            if ((unitStats[8] & 2) != 0 || unitStats[6] == 4)
            {
              GameState.heatBonus = 4;
            }
            else if (unitStats[6] == 3)
            {
              GameState.heatBonus = 4;
            }
            else if (unitStats[6] == 2)
            {
              GameState.heatBonus = 3;
            }
            else
            {
              GameState.heatBonus = 2;
            }
            // Ball action 4 for a scored shot, 3 for a scored state-22 shot, and 7 or 8 when the
            // make roll fails.
            if ((rand_value >> 8) < hit_chance)
            {
              if (actorStateId == 22)
              {
                GameState.nextBallAction = 3;
              }
              else
              {
                GameState.nextBallAction = 4;
                // A release exactly on the sweet spot resets bonusCounter, except for animation
                // 119.
                if (actorState[1] != 119 && GameState.meterPos == GameState.meterSweetSpot)
                {
                  GameState.bonusCounter = 0;
                }
              }
            }
            else if (actorStateId == 22)
            {
              GameState.nextBallAction = 8;
            }
            else
            {
              GameState.nextBallAction = 7;
            }
            GameState.shotOutcome = 3;
          }
          GameState.playSound(16);
          // shotResolved is raised and the meter cleared only on the release frame.
          GameState.shotResolved = true;
          GameState.clearMeter();
        }
        // The curve counter moves two steps per frame in this state and the next, so the rest of
        // the jump plays at double speed.
        actorState[27] += 2;
        break;
      }

      case 17: // '\021'
      case 23: // '\027'
      {
        int peakFrame = actorState[26] >> 1;
        if (actorState[26] != 0)
        {
          int fromPeak = peakFrame - actorState[27];
          int absFromPeak = fromPeak < 0 ? -fromPeak : fromPeak;
          int heightDrop = absFromPeak * absFromPeak * absFromPeak * actorState[29] / (peakFrame * peakFrame * peakFrame);
          int zStep = actorState[29] - heightDrop - actorState[7];
          UnitBehavior.moveRelative(actorData, actorState[8], actorState[9], zStep, 1);
        }
        // Landing needs both the end of the animation and a height at or below 0. The fade state
        // is 24 after state 23, 34 for animation 120, and 18 otherwise.
        if (actorState[3] >= actorState[2] - 1 && actorState[7] <= 0)
        {
          int fade_action = 18;
          if (actorStateId == 23)
          {
            fade_action = 24;
          }
          else if (actorState[1] == 120)
          {
            fade_action = 34;
          }
          UnitBehavior.queueAction(actorData, fade_action);
        }
        actorState[27] += 2;
        break;
      }

      case 18: // '\022'
      case 24: // '\030'
        if (actorState[3] >= actorState[2] - 1)
        {
          UnitBehavior.queueAction(actorData, 34);
        }
        break;

      case 19: // '\023'
        if (actorState[3] >= actorState[2] - 1)
        {
          UnitBehavior.queueAction(actorData, 74);
        }
        break;

      default:
        break;
    }
  }

  /**
   * Per-frame handler for dunk states 25 to 31: approach, flight with block checks and slow
   * motion, rim hang, drop and the jump to catch an alley-oop. The flight rolls for a block by
   * each defender in reach, freezes the animation until the flight nearly ends, and at the end
   * chooses make or miss, commentary and the rim action.
   */
  public static void updateDunkStates(Object[] actorData)
  {
    short[] actorState = (short[])actorData[1];
    Object[] unit = (Object[])actorData[2];
    short[] unitStats = (short[])unit[0];
    byte[] unitAttributes = (byte[])unit[2];
    byte[] boxScore = GameState.getBoxScore(actorData);
    short actorStateId = actorState[18];

    switch (actorStateId)
    {
      case 25: // '\031'
        // State 25 moves only in x and y, and at the end of its animation clears alleyOopFlag
        // before the flight.
        UnitBehavior.moveRelative(actorData, actorState[8], actorState[9], 0, 1);

        if (actorState[3] >= actorState[2] - 1)
        {
          GameState.alleyOopFlag = 0;
          UnitBehavior.queueAction(actorData, 26);
        }
        break;

      case 26: // '\032'
      {
        actorState[27]++;
        // The apex is 3 frames before the end of the slot 26 count. In zoom mode 1 each frame
        // before it sleeps for a growing time, and the frame after it sleeps 300. With slot 26 =
        // 13 the apex is 10, and frame 5 sleeps (750 - 3) / 8 = 93.
        int apexFrame = actorState[26] - 3;
        if (GameState.zoomActive && GameState.zoomMode == 1)
        {
          if (actorState[27] < apexFrame + 1)
          {
            int progress_2 = 150 * actorState[27] - 3;
            int progress_3 = apexFrame + 1 - 3;
            GameState.sleep(progress_2 / progress_3);
          }
          else if (actorState[27] == apexFrame + 1)
          {
            GameState.sleep(300);
          }
        }
        // Parabolic flight: drop is (t - apex)^2 * H / apex^2, so height is 0 at t = 0 and H, from
        // slot 29, at the apex. With apex 10 and H 30, t = 5 gives drop 7 and height 23.
        int fromApex = actorState[27] - apexFrame;
        int heightDrop = fromApex * fromApex * actorState[29] / (apexFrame * apexFrame);
        int zStep = actorState[29] - heightDrop - actorState[7];
        UnitBehavior.moveRelative(actorData, actorState[8], actorState[9], zStep, 1);
        boolean contested = false;
        boolean blocked = false;
        int roll = cRockTheRim.random.nextInt() & Integer.MAX_VALUE;
        if (GameState.alleyOopFlag != 1)
        {
          // Actors from index 8 onward are checked as defenders, skipping the dunker and its
          // teammates. A defender counts only within tuning[56] in y and less than tuning[55] past
          // both body widths on the side the dunker attacks.
          for (int i = 8; i < GameState.actorCount; i++)
          {
            Object[] defender = (Object[])GameState.actors[i];
            short[] defenderState = (short[])defender[1];
            Object[] defenderUnit = (Object[])defender[2];
            short[] defenderStats = (short[])defenderUnit[0];
            byte[] defenderAttributes = (byte[])defenderUnit[2];
            if (GameState.actors[i] == actorData || defenderStats[0] == unitStats[0])
            {
              continue;
            }
            int dx = defenderState[5] - actorState[5];
            int dy = defenderState[6] - actorState[6];
            int abs_dy = dy >= 0 ? dy : (-dy);
            int abs_dx = dx >= 0 ? dx : (-dx);
            int gapX = abs_dx - defenderAttributes[6] - unitAttributes[6];
            if (abs_dy >= GameState.tuning[56])
            {
              continue;
            }
            int ahead = 0;
            if (unitStats[0] == 0)
            {
              ahead = dx > 0 ? 1 : 0;
            }
            else if (unitStats[0] == 1)
            {
              ahead = dx < 0 ? 1 : 0;
            }
            if (ahead != 0 && gapX < GameState.tuning[55])
            {
              int blockChance;
              contested = true;
              if (defenderState[18] == 52)
              {
                // A defender in state 52 blocks with chance (128 + its attribute 4 - the dunker's
                // stats slot 20) / 2 out of 128, scaled by tuning[16] or tuning[17] over 64. With
                // 40 and 60 and a scale of 64, the chance is 54. Flag 1024 on the dunker prevents
                // it.
                blockChance = (128 + (int)defenderAttributes[4] - (int)unitStats[20]) >> 1;
                if (GameState.controlledActorArray == null || (GameState.controlledActorArray != defender && GameState.controlledUnitData[0] != defenderStats[0]))
                {
                  blockChance = blockChance * GameState.tuning[16] >> 6;
                }
                else
                {
                  blockChance = blockChance * GameState.tuning[17] >> 6;
                }
                if ((roll & 127) < blockChance && (unitStats[8] & 1024) == 0)
                {
                  blocked = true;
                  if (GameState.screen == 8)
                  {
                    GameState.recordSteal(GameState.getBoxScore(defender), boxScore, defenderStats[0]);
                  }
                  break;
                }
                UnitBehavior.queueAction(defender, 47);
                GameState.blockOccurred = true;
                // A failed block sends the defender to action 47 and shifts the roll 7 bits, so
                // the next defender tests fresh bits.
                roll >>= 7;
                continue;
              }
              // Other defenders in reach jump (action 71) only in the second half of the flight,
              // while on the ground, outside states 71, 51, 52 and 47, and without flag 1024.
              if (actorState[27] < (actorState[26] >> 1) || defenderState[18] == 71 || defenderState[18] == 51 ||
                  defenderState[18] == 52 || defenderState[18] == 47 ||
                  defenderState[7] > 0 || (defenderStats[8] & 1024) != 0)
              {
                continue;
              }
              UnitBehavior.queueAction(defender, 71);
            }
          }
        }

        // A block ends the frame: the dunker goes to 47, the ball to action 5, and the rim logic
        // below is skipped.
        if (blocked)
        {
          GameState.signalReferee(0, 1);
          GameState.ballBlinkTimer = 5;
          UnitBehavior.queueAction(actorData, 47);
          UnitBehavior.queueAction(GameState.ballActor, 5);
          GameState.lastBallHandler = actorData;
          GameState.playSound(11);
          GameState.crowdMood = 3;
          break;
        }
        else if (!GameState.zoomActive && (unitStats[8] & 1024) != 0)
        {
          GameState.zoomActive = true;
          GameState.zoomMode = 1;
          GameState.crowdMood = 0;
        }
        if (actorState[27] < actorState[26] - 1)
        {
          // Each dunk animation has a hold frame a few frames before its last. While the animation
          // is past it and more counter frames remain than frames after the hold, the frame steps
          // back one, freezing the pose. With slot 2 = 10 and animation 22, the hold is frame 5
          // and the pose is kept until 4 frames remain.
          int holdFrame = actorState[2] - 1;
          switch (actorState[1])
          {
            case 2: // '\002'
              holdFrame -= 2;
              break;

            case 5: // '\005'
              holdFrame -= 2;
              break;

            case 8: // '\b'
              holdFrame--;
              break;

            case 9: // '\t'
              holdFrame -= 2;
              break;

            case 16: // '\020'
              holdFrame--;
              break;

            case 22: // '\026'
              holdFrame -= 4;
              break;

            case 24: // '\030'
              holdFrame -= 3;
              break;

            case 83: // 'S'
              holdFrame--;
              break;

            case 86: // 'V'
              holdFrame -= 2;
              break;

            case 129:
              holdFrame += 0;
              break;

            case 132:
              holdFrame += 0;
              break;
          }
          if (actorState[3] > holdFrame && actorState[26] - actorState[27] > (actorState[2] - 1) - holdFrame)
            actorState[3]--;
        }
        else
        {
          GameState.crowdMood = 3;
          boolean hangsOnRim = false;
          // Animations 16, 24, 22 and 35 always hang on the rim. Animations 5, 8, 9 and 83 hang on
          // an even roll bit, which is then shifted out.
          if (actorState[1] == 16 || actorState[1] == 24 || actorState[1] == 22 ||
              actorState[1] == 35)
          {
            hangsOnRim = true;
          }
          else if (actorState[1] == 5 || actorState[1] == 8 ||
              actorState[1] == 9 || actorState[1] == 83)
          {
            hangsOnRim = (roll & 1) == 0;
            roll >>= 1;
          }
          int makeThreshold = 122;
          GameState.shotValue = 1;
          GameState.shooter = actorData;
          GameState.shooterProjectedX = actorState[23];
          boolean matchEnded = false;
          int rimAction = 5;
          // The pass succeeds unless the 7-bit roll reaches 122, which is about 5% of the time.
          // playerIntroActive or flag 1024 forces success.
          if (GameState.playerIntroActive || (roll & 127) < makeThreshold ||
              (unitStats[8] & 1024) != 0)
          {
            if (actorState[1] == 35)
            {
              GameState.heatBonus = 3;
            }
            else
            {
              GameState.heatBonus = 2;
            }
            // A made dunk sends rim action 6 or 2 by the next roll bit. A miss sends 5.
            if ((roll & 1) == 0)
            {
              rimAction = 6;
            }
            else
            {
              rimAction = 2;
            }

            matchEnded = GameState.checkMatchEnd(unitStats[0]);
            // Commentary is chosen in this order: animation 35, contested, rim hang, animations 5
            // and 2, then the default.
            if (actorState[1] == 35)
            {
              Actor3Handler.pickCommentary(9, GameState.shooterProjectedX);
              if (GameState.screen == 8)
              {
                boxScore[7]++;
              }
            }
            else if (contested)
            {
              Actor3Handler.pickCommentary(4, GameState.shooterProjectedX);
              GameState.signalReferee(9, 1);
            }
            else if (hangsOnRim)
            {
              Actor3Handler.pickCommentary(3, GameState.shooterProjectedX);
            }
            else if (actorState[1] == 5 || actorState[1] == 2)
            {
              Actor3Handler.pickCommentary(1, GameState.shooterProjectedX);
            }
            else
            {
              Actor3Handler.pickCommentary(2, GameState.shooterProjectedX);
            }
            // Option 4 vibrates instead of playing the sound. The sound is skipped when
            // checkMatchEnd reports that the match ended.
            if (GameState.options[4])
            {
              GameState.vibrate(1000);
            }
            else if (!matchEnded)
            {
              GameState.playSound(0);
            }
          }
          else
          {
            if (actorState[1] == 35)
            {
              GameState.heatBonus = 0;
            }
            else
            {
              GameState.heatBonus = 0;
            }
            rimAction = 5;
          }
          UnitBehavior.queueAction((Object[])GameState.actors[unitStats[1]], rimAction);
          if (hangsOnRim)
          {
            UnitBehavior.queueAction(actorData, 27);
          }
          else
          {
            UnitBehavior.queueAction(actorData, 28);
          }
        }
        break;
      }

      case 27: // '\033'
        if (actorState[3] >= actorState[2] - 1)
        {
          UnitBehavior.queueAction(actorData, 28);
        }
        break;

      case 28: // '\034'
      {
        // The drop from the rim falls from slot 39 to 0 over slot 26 - 1 frames as t^2 * H / (n -
        // 1)^2, with no y motion. With slot 26 = 6 and t = 3 the drop is 9/25 of H. Zoom ends when
        // the drop finishes.
        int heightDrop = actorState[27] * actorState[27] * actorState[39] / ((actorState[26] - 1) * (actorState[26] - 1));
        int zStep = actorState[39] - heightDrop - actorState[7];
        UnitBehavior.moveRelative(actorData, actorState[8], 0, zStep, 1);

        if (actorState[27] >= actorState[26] - 1)
        {
          UnitBehavior.queueAction(actorData, 29);
          GameState.zoomActive = false;
        }
        else
        {
          actorState[27]++;
        }
        break;
      }

      case 29: // '\035'
        if (actorState[3] >= actorState[2] - 1)
        {
          UnitBehavior.queueAction(actorData, 34);
        }
        break;

      case 30: // '\036'
        // A receiver in state 30 waits until its animation ends and the carrier is not a teammate
        // in pass state 11 with slot 17 clear. It then jumps (31) once a pass in flight has fewer
        // than 4 frames left, or gives up (34) when the ball is not in action 3 or not aimed at
        // it.
        if (actorState[3] >= actorState[2] - 1 &&
            (GameState.ballCarrierState[17] != 0 || GameState.ballCarrierUnitData[0] != unitStats[0] ||
             GameState.ballCarrierState[18] != 11))
        {
          if (GameState.ballState[18] == 3)
          {
            if (GameState.ballState[26] - GameState.ballState[27] < 4)
            {
              UnitBehavior.queueAction(actorData, 31);
            }

          }
          else if (GameState.ballState[19] != 3 || GameState.ballTarget != actorData)
          {
            UnitBehavior.queueAction(actorData, 34);
          }
        }
        break;

      case 31: // '\037'
      {
        // After slot 2 + 1 frames of rising, a pass still flying toward this actor has its target
        // and last handler cleared before the hang state 27. Until then it rises on the same
        // parabola as state 26.
        if (actorState[27] >= actorState[2] + 2 - 1)
        {
          if (((short[])GameState.ballActor[1])[18] == 3 &&
              GameState.ballTarget == actorData)
          {
            GameState.ballTarget = null;
            GameState.lastBallHandler = null;
          }
          UnitBehavior.queueAction(actorData, 27);
        }
        else
        {
          actorState[27]++;
          int apexFrame = actorState[26] - 3;
          int fromApex = actorState[27] - apexFrame;
          int heightDrop = fromApex * fromApex * actorState[29] / (apexFrame * apexFrame);
          int zStep = actorState[29] - heightDrop - actorState[7];
          UnitBehavior.moveRelative(actorData, actorState[8], actorState[9], zStep, 1);
        }
        break;
      }

      default:
        break;
    }
  }
}
