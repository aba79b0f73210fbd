import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameState extends Canvas implements Runnable
{
  public static int gameMode;
  public static boolean playStarting;
  public static int keyPressedMask;
  public static int keyReleasedMask;
  public static int keyHeldMask;
  public static int lastKeyCode;
  public static int keyRepeatTicks;
  public static String messageTitle;
  public static String messageText;
  public static boolean hintsEnabled;
  public static int scrollOffset;
  public static boolean hudVisible;
  public static boolean musicEnabled;
  public static int highScore;
  public static int matchesPlayed;
  public static int passCount;
  public static int shotCount;
  public static int courtWidth;
  public static int courtHeight;
  public static int screenWidth;
  public static int screenHeight;
  public static int frameCounter;
  public static boolean ballInPlay;
  public static int selectedItem;
  public static Image splashImage;
  static BitmapFont textFont;
  static BitmapFont titleFont;
  static BitmapFont[] fonts;
  public static short[] savedLineup;
  public static String statusText;
  public static int turnPhase;
  public static boolean replayActive;
  public static boolean tournamentMatch;
  public static Object[] actors;
  public static int teamSize;
  public static int offenseTeam;
  public static int defenseTeam;
  public static Object[] ball;
  public static short[] ballState;
  public static int possessionTicks;
  public static int ballHolder;
  public static int lastPasser;
  public static int shotPower;
  public static int shotAngle;
  public static boolean overtime;
  public static byte[] recordData;
  public static int nextState;
  public static boolean[] options;
  public static short[] matchSettings;
  public static boolean halfTimeReached;
  public static short commentaryId;
  public static int[] scores;
  public static byte lastScorer;
  public static long shotClockMs;
  public static int gameTimeMs;
  public static boolean shotInAir;
  public static int reboundPlayer;
  public static int targetPlayer;
  public static int quarter;
  public static String popupText;
  public static int popupTicks;
  public static Object[] playerStats;
  public static boolean foulCalled;
  public static Object[] pendingEvent;
  public static Object[] teamStates;
  public static boolean dunkActive;
  public static int controlledPlayer;
  public static Object[] leagueTable;
  public static int leagueRound;
  public static int playerWins;
  public static int opponentWins;
  public static short[] selectedTeams;
  public static int unlockedCourts;
  public static int lastCourt;
  public static int matchType;
  public static int attemptsLeft;
  public static byte careerPoints;
  public static byte careerAssists;
  public static byte careerRebounds;
  public static boolean resumeAvailable;
  public static int comboCount;
  public static boolean goaltending;
  public static int highlightedPlayer;
  public static int scoreFlashTicks;
  public static int crowdLevel;
  public static String[] commentary;
  public static boolean buzzerPlayed;
  public static int courtIndex;

  /** Picks the court and the line-up of both teams, then prepares the commentary lines. */
  public static void setupMatch(int mode, short[] presetPlayers)
  {
    if (mode == 10)
    {
      // Masking the sign bit keeps the remainder non-negative, so the result is 0, 1 or 2.
      courtIndex = (short) ((cRockTheRim.random.nextInt() & 0x7fffffff) % 3);
      // Redraws until one of courts 0 to 2 is open. If all three are locked, this loop does not
      // end.
      while (isCourtLocked(courtIndex))
      {
        courtIndex = (short) ((cRockTheRim.random.nextInt() & 0x7fffffff) % 3);
      }
    }
    loadCourt(courtIndex);
    short[] lineup = new short[teamSize << 1];
    for (int slot = 0; slot < teamSize << 1; slot++)
    {
      lineup[slot] = -1;
    }
    // pool is indexed by player id, so pool[i] is either i or -1 for a player not on offer. In
    // mode 10, players 1, 6 and 10 are never offered.
    int[] pool = new int[16];
    int poolSize = 0;
    for (int index = 0; index < 16; index++)
    {
      int player = index;
      if (!isPlayerUnavailable(player) && (mode != 10 || player != 1 && player != 10 && player != 6))
      {
        pool[index] = player;
        poolSize++;
      }
      else
      {
        pool[index] = -1;
      }
    }
    if (mode == 10)
    {
      // Fills every slot but the last, so in this mode one seat stays empty.
      for (int slot = 0; slot < (teamSize << 1) - 1; slot++)
      {
        int pick;
        // The search starts at a random index below poolSize and walks forward to the first free
        // entry, wrapping at 16. It ends only while some entry is still free. poolSize is never
        // lowered as players are taken, so it only sets the range of the starting point.
        for (pick = (cRockTheRim.random.nextInt() & 0x7fffffff) % (poolSize - 0) + 0; pool[pick] == -1; pick = (pick + 1) % 16) {}
        lineup[slot] = (short) pick;
        pool[pick] = -1;
      }
      lineup[3] = -1;
    }
    else
    {
      if (presetPlayers != null)
      {
        for (int slot = 0; slot < teamSize << 1; slot++)
        {
          // Preset players are also struck from the pool, so the random fill below cannot pick
          // them a second time.
          if (presetPlayers[slot] != -1)
          {
            lineup[slot] = presetPlayers[slot];
            for (int index = 0; index < 16; index++)
            {
              if (lineup[slot] == pool[index])
              {
                pool[index] = -1;
                break;
              }
            }
          }
        }
      }
      // players are split into two kinds so that each team gets one of each
      int[] tallPool = new int[16];
      int[] otherPool = new int[16];
      int tallCount = 0;
      int otherCount = 0;
      for (int index = 0; index < 16; index++)
      {
        tallPool[index] = -1;
        otherPool[index] = -1;
      }
      for (int index = 0; index < 16; index++)
      {
        if (pool[index] != -1)
        {
          switch (pool[index])
          {
            case 0:
            case 1:
            case 6:
            case 8:
            case 10:
            case 14:
              tallPool[index] = pool[index];
              tallCount++;
              break;
            default:
              otherPool[index] = pool[index];
              otherCount++;
              break;
          }
        }
      }
      int teamStart = 0;
      for (int team = 0; team < 2; team++)
      {
        // A team is drawn only when its first slot is empty. A preset first slot keeps the team as
        // given, including any other empty slots.
        if (lineup[teamStart] == -1)
        {
          // With both kinds available, the team gets one tall player in its first slot and one
          // other in its second, and only those two slots are filled. Once either kind runs out,
          // the next team is drawn from the whole pool instead.
          if (otherCount > 0 && tallCount > 0)
          {
            int tallPick;
            for (tallPick = (cRockTheRim.random.nextInt() & 0x7fffffff) % (poolSize - 0) + 0; tallPool[tallPick] == -1; tallPick = (tallPick + 1)
                    % 16) {}
            lineup[teamStart] = (short) tallPool[tallPick];
            tallPool[tallPick] = -1;
            // Clearing pool as well keeps the general pool in step, so a fallback draw for the
            // second team cannot repeat this player.
            pool[tallPick] = -1;
            tallCount--;
            int otherPick;
            for (otherPick = (cRockTheRim.random.nextInt() & 0x7fffffff) % (poolSize - 0) + 0; otherPool[otherPick] == -1; otherPick = (otherPick + 1)
                    % 16) {}
            lineup[teamStart + 1] = (short) otherPool[otherPick];
            otherPool[otherPick] = -1;
            pool[otherPick] = -1;
            otherCount--;
          }
          else
          {
            for (int member = 0; member < teamSize; member++)
            {
              int pick;
              for (pick = (cRockTheRim.random.nextInt() & 0x7fffffff) % (poolSize - 0) + 0; pool[pick] == -1; pick = (pick
                      + 1) % 16) {}
              lineup[teamStart + member] = (short) pool[pick];
              pool[pick] = -1;
            }
          }
        }
        teamStart += teamSize;
      }
      Object released = null;
      Object releasedTall = null;
      Object releasedOther = null;
    }
    if (mode == 8)
    {
      if (savedLineup == null)
      {
        savedLineup = new short[teamSize << 1];
      }
      for (int slot = 0; slot < teamSize << 1; slot++)
      {
        savedLineup[slot] = lineup[slot];
      }
    }
    // Outside league matches only entries 1 and 2 are set, and the others stay null.
    commentary = new String[7];
    int introVariant = (cRockTheRim.random.nextInt() & 0x7fffffff) % 5 + 0;
    int firstVariant = (cRockTheRim.random.nextInt() & 0x7fffffff) % 5 + 0;
    int secondVariant = (cRockTheRim.random.nextInt() & 0x7fffffff) % 5 + 0;
    if (mode != 10 && matchType == 2)
    {
      byte[] roundData = (byte[]) leagueTable[leagueRound];
      commentary[0] = getTextVariant(9, 40, introVariant);
      // roundData[1] is compared with the player's wins. Text 35 is used when the wins are exactly
      // two below it, 20 when one below, and 5 otherwise. The opponent lines below follow the same
      // rule with 30, 25 and 15.
      if (playerWins + 2 == roundData[1])
      {
        commentary[1] = getTextVariant(9, 35, firstVariant);
      }
      else if (playerWins + 1 == roundData[1])
      {
        commentary[1] = getTextVariant(9, 20, firstVariant);
      }
      else
      {
        commentary[1] = getTextVariant(9, 5, firstVariant);
      }
      if (opponentWins + 2 == roundData[1])
      {
        commentary[2] = getTextVariant(9, 30, secondVariant);
      }
      else if (opponentWins + 1 == roundData[1])
      {
        commentary[2] = getTextVariant(9, 25, secondVariant);
      }
      else
      {
        commentary[2] = getTextVariant(9, 15, secondVariant);
      }
      // one line per player: first text id and number of variants
      for (int slot = 0; slot < teamSize << 1; slot++)
      {
        int textBase = 0;
        int variantCount = 0;
        switch (lineup[slot])
        {
          case 0:
            textBase = 73;
            variantCount = 6;
            break;
          case 1:
            textBase = 93;
            variantCount = 3;
            break;
          case 2:
            textBase = 107;
            variantCount = 4;
            break;
          case 3:
            textBase = 85;
            variantCount = 5;
            break;
          case 4:
            textBase = 96;
            variantCount = 3;
            break;
          case 5:
            textBase = 103;
            variantCount = 4;
            break;
          case 6:
            textBase = 99;
            variantCount = 4;
            break;
          case 7:
            textBase = 90;
            variantCount = 3;
            break;
          case 8:
            textBase = 111;
            variantCount = 3;
            break;
          case 9:
            textBase = 69;
            variantCount = 4;
            break;
          case 10:
            textBase = 79;
            variantCount = 6;
            break;
          case 11:
            textBase = 64;
            variantCount = 5;
            break;
          case 12:
            textBase = 54;
            variantCount = 6;
            break;
          case 13:
            textBase = 50;
            variantCount = 4;
            break;
          case 14:
            textBase = 45;
            variantCount = 5;
            break;
          case 15:
            textBase = 60;
            variantCount = 4;
            break;
          default:
            break;
        }
        // Every slot must hold a player id from 0 to 15 here. An empty slot (-1) falls to the
        // default case, which leaves variantCount at 0, and the modulo then divides by zero. The
        // array has seven entries, three fixed lines plus one per player, so at most four players
        // fit.
        commentary[3 + slot] = getTextVariant(9, textBase, (cRockTheRim.random.nextInt() & 0x7fffffff) % (variantCount - 0) + 0);
      }
    }
    else
    {
      commentary[1] = getTextVariant(9, 0, firstVariant);
      commentary[2] = getTextVariant(9, 10, secondVariant);
    }
    offenseTeam = 0;
    if (mode == 8)
    {
      offenseTeam = (cRockTheRim.random.nextInt() & 0x7fffffff) % 2 + 0;
    }
    defenseTeam = offenseTeam == 1 ? 0 : 1;
    lastScorer = -1;
    if (mode == 8)
    {
      setGameState(8);
    }
    else
    {
      // Only this branch sets resumeAvailable and saves the settings.
      setGameState(mode);
      resumeAvailable = true;
      saveSettings();
    }
  }

  public static void startMatch()
  {
    for (int index = 6; index <= 7; index++)
    {
      Object[] actor = (Object[]) actors[index];
      short[] actorState = (short[]) actor[1];
      Actor.setAction(actor, 1);
      Actor.stopMoving(actor);
      Actor.clearTarget(actor);
      Actor.setFlipped(actor, false);
      actorState[28] = -1;
      actorState[29] = -1;
    }
    for (int index = 0; index < teamSize << 1; index++)
    {
      Object[] actor = (Object[]) actors[8 + index];
      Object[] playerData = (Object[]) actor[2];
      short[] playerState = (short[]) playerData[0];
      byte[] attributes = (byte[]) playerData[2];
      playerState[8] = 0;
      // Entries 18 to 23 are overwritten from the six base attributes at every match start.
      playerState[18] = (short) attributes[0];
      playerState[19] = (short) attributes[1];
      playerState[20] = (short) attributes[2];
      playerState[21] = (short) attributes[3];
      playerState[22] = (short) attributes[4];
      playerState[23] = (short) attributes[5];
      playerState[9] = -1;
      Actor.setAction(actor, 34);
      // In mode 8 only the first player stays visible, and all the others are hidden.
      if (gameMode == 8)
      {
        Actor.startAnimation(actor, 33, 0, 0, 0, false, true);
        if (index == 0)
        {
          ((short[]) actor[1])[21] |= 2;
        }
        else
        {
          Actor.hide(actor);
        }
      }
      else
      {
        ((short[]) actor[1])[21] &= ~0x10;
      }
    }
    replayActive = false;
    if (gameMode == 8)
    {
      halfTimeReached = false;
      quarter = 0;
      scores[0] = 0;
      scores[1] = 0;
      shotClockMs = matchSettings[4];
      reboundPlayer = -1;
      hudVisible = true;
      matchesPlayed++;
      tournamentMatch = true;
      nextState = 8;
      messageTitle = null;
      messageText = getText(0, 20);
      Actor.setPosition((Object[]) actors[5], 0, 0, 0, 0);
      Actor.setAction((Object[]) actors[5], 7);
      for (int index = 0; index < teamSize << 1; index++)
      {
        short[] playerState = (short[]) ((Object[]) ((Object[]) actors[8 + index])[2])[0];
        if (playerState[0] == 0)
        {
          playerState[1] = 6;
        }
        else
        {
          playerState[1] = 7;
        }
      }
      Actor.arrangeTeams(null);
      turnPhase = 1;
    }
    else
    {
      // 24000 ms is a 24-second shot clock. Mode 8 takes it from matchSettings[4] instead.
      shotClockMs = 24000L;
      statusText = null;
      tournamentMatch = false;
    }
    // a timed match lasts the set number of minutes
    if (matchSettings[1] == 1)
    {
      // Minutes are converted to milliseconds: a setting of 5 gives 5 * 1000 * 60 = 300000. The
      // product stays within int range up to 35791 minutes.
      gameTimeMs = matchSettings[2] * 1000 * 60;
    }
    else
    {
      // Any other setting stores the largest int as the game time.
      gameTimeMs = Integer.MAX_VALUE;
    }
    // resetPlay repeats this copy, so each play begins with entries 30 to 32 equal to entries 5 to
    // 7.
    ballState[30] = ballState[5];
    ballState[31] = ballState[6];
    ballState[32] = ballState[7];
    lastPasser = -1;
    ballHolder = -1;
    resetPlayers();
    for (int index = 0; index < teamSize << 1; index++)
    {
      short[] playerState = (short[]) ((Object[]) ((Object[]) actors[8 + index])[2])[0];
      playerState[8] |= 0x40;
      playerState[26] = 0;
      playerState[29] = 0;
    }
    attemptsLeft = 3;
    buzzerPlayed = false;
    controlledPlayer = -1;
    scoreFlashTicks = 0;
    crowdLevel = 0;
    overtime = false;
    resetPlay();
  }

  public static void resetPlay()
  {
    for (int team = 0; team < 2; team++)
    {
      int[] teamState = (int[]) teamStates[team];
      teamState[0] = 0;
      teamState[1] = 0;
      teamState[2] = 0;
      teamState[4] = 20;
      teamState[3] = 30000;
      teamState[5] = 0;
    }
    dunkActive = false;
    foulCalled = false;
    possessionTicks = 0;
    ballState[30] = ballState[5];
    ballState[31] = ballState[6];
    ballState[32] = ballState[7];
    ballState[8] = 0;
    ballState[9] = 0;
    ballState[10] = 0;
    Actor.resetBall(ball);
    playStarting = true;
    shotInAir = false;
    ballInPlay = true;
    targetPlayer = -1;
    popupText = null;
    popupTicks = 3;
    highlightedPlayer = -1;
    goaltending = false;
    shotPower = 0;
    shotAngle = 0;
    comboCount = 0;
    for (int index = 0; index < teamSize << 1; index++)
    {
      short[] playerState = (short[]) ((Object[]) ((Object[]) actors[8 + index])[2])[0];
      playerState[27] = 0;
      playerState[28] = 0;
    }
    passCount = 0;
    shotCount = 0;
    Actor.setAction((Object[]) actors[4], 0);
    // Per-player statistics, 14 bytes each, are cleared with every play, and only in mode 8.
    if (gameMode == 8)
    {
      for (int index = 0; index < teamSize << 1; index++)
      {
        byte[] stats = (byte[]) playerStats[index];
        for (int stat = 0; stat < 14; stat++)
        {
          stats[stat] = 0;
        }
      }
    }
    pendingEvent = null;
  }

  public static void resetInput()
  {
    keyPressedMask = 0;
    keyReleasedMask = 0;
    lastKeyCode = 0;
    keyRepeatTicks = 0;
    keyHeldMask = 0;
  }

  public static void saveSettings()
  {
    saveSettings(false);
  }

  /** Packs progress and options into the 22-byte record. */
  public static void saveSettings(boolean immediate)
  {
    byte[] record = new byte[22];
    record[0] = (byte) (options[0] ? 1 : 0);
    // Both counters are stored big-endian in two bytes, keeping only the low 16 bits, so 70000 is
    // saved as 4464. The byte positions here must match loadSettings and defaultSettings.
    record[1] = (byte) (highScore >> 8 & 0xff);
    record[2] = (byte) (highScore & 0xff);
    record[3] = (byte) (matchesPlayed >> 8 & 0xff);
    record[4] = (byte) (matchesPlayed & 0xff);
    record[5] = (byte) (options[4] ? 1 : 0);
    record[6] = (byte) leagueRound;
    record[7] = (byte) playerWins;
    record[8] = (byte) opponentWins;
    // An absent selection is stored as -1 in both bytes.
    if (selectedTeams == null)
    {
      record[9] = -1;
      record[10] = -1;
    }
    else
    {
      record[9] = (byte) selectedTeams[0];
      record[10] = (byte) selectedTeams[1];
    }
    record[11] = (byte) unlockedCourts;
    record[12] = (byte) lastCourt;
    record[13] = (byte) matchSettings[0];
    record[14] = (byte) (options[5] ? 1 : 0);
    record[15] = (byte) (resumeAvailable ? 1 : 0);
    record[16] = careerPoints;
    record[17] = careerAssists;
    record[18] = careerRebounds;
    record[19] = (byte) (options[6] ? 1 : 0);
    record[20] = (byte) (musicEnabled ? 1 : 0);
    record[21] = (byte) (hintsEnabled ? 1 : 0);
    writeRecord(record, 22);
    Object released = null;
  }

  public static void loadSettings()
  {
    byte[] record = readRecord(22);
    if (record == null)
    {
      record = defaultSettings();
    }
    highScore = (record[1] & 0xff) << 8 | record[2] & 0xff;
    matchesPlayed = (record[3] & 0xff) << 8 | record[4] & 0xff;
    options[4] = record[5] == 1;
    // Single-byte fields are read back signed, so a value above 127 written by saveSettings
    // returns negative: 200 comes back as -56.
    leagueRound = record[6];
    playerWins = record[7];
    opponentWins = record[8];
    byte firstTeam = record[9];
    byte secondTeam = record[10];
    // selectedTeams is replaced only when both stored ids are set. With -1 stored, it keeps
    // whatever it held before.
    if (firstTeam != -1 && secondTeam != -1)
    {
      selectedTeams = new short[2];
      selectedTeams[0] = (short) firstTeam;
      selectedTeams[1] = (short) secondTeam;
    }
    unlockedCourts = record[11];
    lastCourt = record[12];
    matchSettings[0] = (short) record[13];
    options[5] = record[14] == 1;
    resumeAvailable = record[15] == 1;
    careerPoints = record[16];
    careerAssists = record[17];
    careerRebounds = record[18];
    options[6] = record[19] == 1;
    musicEnabled = record[20] == 1;
    hintsEnabled = record[21] == 1;
    Object released = null;
  }

  public static byte[] defaultSettings()
  {
    byte[] record = new byte[22];
    record[0] = 1;
    record[1] = 0;
    record[2] = 0;
    record[3] = 0;
    record[4] = 0;
    record[5] = 1;
    record[6] = 0;
    record[7] = 0;
    record[8] = 0;
    record[9] = -1;
    record[10] = -1;
    record[11] = 0;
    record[12] = -1;
    record[13] = 0;
    record[14] = 1;
    record[15] = 0;
    record[16] = 0;
    record[17] = 0;
    record[18] = 0;
    record[19] = 1;
    record[20] = 1;
    record[21] = 1;
    return record;
  }

  /**
   * Reads groups of rectangles from packed bytes and scales them to the court size.
   * The first array of the result holds the group count, then id and size of each group.
   */
  public static Object parseZones(byte[] data)
  {
    int pos = 0;
    // The layout is a group count byte, then for each group an id byte and a rectangle count byte,
    // followed by four bytes per rectangle. Each group yields four shorts per rectangle.
    int groupCount = data[pos++] & 0xff;
    Object[] groups = new Object[groupCount + 1];
    byte[] header = new byte[(groupCount << 1) + 1];
    groups[0] = header;
    header[0] = (byte) groupCount;
    for (int group = 0; group < groupCount; group++)
    {
      int groupId = data[pos++] & 0xff;
      int rectCount = data[pos++] & 0xff;
      // The id and count are kept as bytes, so values above 127 read back negative unless masked.
      header[(group << 1) + 1] = (byte) groupId;
      header[(group << 1) + 2] = (byte) rectCount;
      short[] rects = new short[rectCount << 2];
      groups[group + 1] = rects;
      for (int rect = 0; rect < rectCount << 2; rect += 4)
      {
        int left = data[pos++] & 0xff;
        // The top byte is signed (-128 to 127), while the other three bytes are unsigned.
        byte top = data[pos++];
        rects[rect + 0] = (short) (left * courtWidth / 255);
        rects[rect + 1] = (short) (top * courtHeight / 127);
        // Entry 2 becomes the scaled left value minus the scaled difference between left and the
        // third byte. With courtWidth 240, left 255 and a third byte of 127: 240 - 128 * 240 / 255
        // = 240 - 120 = 120.
        int widthOffset = left - (data[pos++] & 0xff);
        int bottom = top + (data[pos++] & 0xff);
        rects[rect + 2] = (short) (rects[rect + 0] - widthOffset * courtWidth / 255);
        // Entry 3 ends up as a height. With courtHeight 160, top 10 and a fourth byte of 20, it is
        // 30 * 160 / 127 - 10 * 160 / 127 = 37 - 12 = 25.
        rects[rect + 3] = (short) (bottom * courtHeight / 127);
        rects[rect + 3] -= rects[rect + 1];
      }
    }
    return groups;
  }

  /** Returns the index of the zone whose centre is closest to the point, shifted by two for the other side. */
  public static int nearestZone(boolean ownSide, short[] zones, int x, int y)
  {
    // Negative x is mirrored, so x and -x give the same zone.
    if (x < 0)
    {
      x = -x;
    }
    int nearest = 0;
    // A zone's reference point is entry 0 minus half of entry 2, and entry 1 plus half of entry 3.
    int bestDistance = distance(zones[0] - (zones[2] >> 1) - x, zones[1] + (zones[3] >> 1) - y);
    // Examines the five zones at offsets 0, 4, 8, 12 and 16, so zones needs at least 20 entries.
    // Ties keep the lower index, because only a strictly smaller distance replaces the best.
    for (int zone = 0; zone < 20; zone += 4)
    {
      int zoneDistance = distance(zones[zone + 0] - (zones[zone + 2] >> 1) - x, zones[zone + 1] + (zones[zone + 3] >> 1) - y);
      if (zoneDistance < bestDistance)
      {
        nearest = zone >> 2;
        bestDistance = zoneDistance;
      }
    }
    // The other side's index is shifted by two and wraps at five, so zone 4 becomes 1.
    if (!ownSide)
    {
      nearest += 2;
      if (nearest >= 5)
      {
        nearest -= 5;
      }
    }
    return nearest;
  }

  public static int drawText(Graphics graphics, int style, String text, int x, int y, int anchor)
  {
    textFont.setStyle(style);
    // Text is drawn two pixels above the given y. The style is set on the shared font on every
    // call and stays in effect afterwards.
    return textFont.drawString(graphics, text, x, y - 2, anchor);
  }

  public static int drawTextArea(Graphics graphics, int style, String text, int x, int y, int width, int height, int anchor)
  {
    // Wraps by default.
    return drawTextArea(graphics, style, text, x, y, width, height, anchor, true);
  }

  public static int drawTextArea(Graphics graphics, int style, String text, int x, int y, int width, int height, int anchor, boolean wrap)
  {
    textFont.setStyle(style);
    return textFont.drawWrapped(graphics, text, x, y, width, height, anchor, wrap);
  }
}
