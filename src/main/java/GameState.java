import com.samsung.util.AudioClip;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Game canvas: shared game state, screen changes, resource loading and frame painting.
public final class GameState extends Canvas implements Runnable {
    public static int screen;
    public static int nextScreen;
    public static long lastFrameTime;
    public static long frameTime;
    public static boolean screenChanged;
    public static boolean screenChangePending;
    public static int currentKeys;
    public static int releasedKeys;
    public static int previousKeys;
    public static int lastKeyPress;
    public static int keyPress;
    public static int previousScreen;
    public static long screenTime;
    public static String leftSoftKey;
    public static String rightSoftKey;
    public static int menuIndex;
    public static int menuCount;
    public static boolean menuVisible;
    public static int helpPage;
    public static int menuMode;
    public static int menuOffset;
    public static int menuScroll;
    public static int menuTop;
    public static Object menuData;
    public static int menuWidth;
    public static int menuHeight;
    public static int itemCount;
    public static short[] statValues;
    public static byte[] statFlags;
    public static boolean helpShown;
    public static int introStep;
    public static boolean alternateTitle;
    public static int titleStep;
    public static boolean gamePaused;
    public static int titleTimer;
    public static int blinkTimer;
    public static int fadeLevel;
    public static int colorIndex;
    public static short[] palette;
    public static int shakeX;
    public static int shakeY;
    public static int layoutBottom;
    public static int layoutMiddle;
    public static int layoutMargin;
    public static int layoutRight;
    public static int layoutLeft;
    public static int layoutWidth;
    public static int layoutCenter;
    public static int ballX;
    public static int ballY;
    public static Object ballData;
    public static int ballFrame;
    public static boolean ballActive;
    public static int ballSpeed;
    public static int ballHeight;
    public static int ballDirection;
    public static int fieldWidth;
    public static int fieldHeight;
    public static int cellWidth;
    public static int cellHeight;
    public static Image bufferImage;
    public static boolean bufferReady = false;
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
    static Level enemySprites;
    static Level barrelLayer;
    static Level boardLayer;
    static Level bubbleSprites;
    static Level levelSprites;
    static Level barSprites;
    static Level iconSprites;
    static Level hudPanel;
    static Level charSet;
    static Level scoreSprites;
    static Graphics activeGraphics;
    static Image[] images;
    static Level backLayer;
    static Level[] layerArray;
    static Image catalogImage;
    public static String titleText;
    public static String messageText;
    public static String appVersion;
    public static String helpText;
    public static int loadStep = 0;
    public static int loadProgress = 0;
    public static short[] playerSlots;
    public static Object[] playerData;
    public static int scrollOffset;
    public static int scrollStep;
    public static String selectText;
    public static String statusText;
    public static String hintText;
    public static int teamIndex;
    public static int opponentIndex;
    public static String teamName;
    public static short modeCode;
    public static int gamePhase;
    public static short[] phaseData;
    public static boolean phaseDone;
    public static boolean dialogOpen;
    public static Object[] shotTable;
    public static int shotCount;
    public static int teamCount;
    public static int turn;
    public static int roundIndex;
    public static int roundTotal;
    public static Object[] players;
    public static Object[] teams;
    public static short[] playerStats;
    public static int activePlayer;
    public static int selectedPlayer;
    public static Object currentShot;
    public static Object[] shotPaths;
    public static short[] shotPoints;
    public static Object[] frames;
    public static short[] frameTimes;
    public static byte[] frameFlags;
    public static Object animation;
    public static Object[] animations;
    public static short[] animOffsets;
    public static Object[] moves;
    public static short[] moveData;
    public static byte[] moveFlags;
    public static Object crowd;
    public static Object[] crowdFrames;
    public static short[] crowdOffsets;
    public static Object[] effects;
    public static short[] effectData;
    public static byte[] effectFlags;
    public static int effectTimer;
    public static int bonusLevel;
    public static int streak;
    public static int multiplier;
    public static int combo;
    public static boolean overtime;
    public static Object[] chanceTables;
    public static int chanceIndex;
    public static byte[] zonePositions;
    public static boolean shotMade;
    public static boolean shotMissed;
    public static boolean shotBlocked;
    public static int shotTimer;
    public static boolean[] options;
    public static short[] settings;
    public static boolean[] savedOptions;
    public static short[] savedSettings;
    public static Object[] items;
    public static byte[] itemFlags;
    public static boolean itemsEnabled;
    public static Object heldItem;
    public static int itemX;
    public static int itemY;
    public static Object[] records;
    public static Object[] recordNames;
    public static Object[] recordScores;
    public static boolean recordsLoaded;
    public static Object[] teamRecords;
    public static Object saveData;
    public static Object loadedData;
    public static short homeScore;
    public static short awayScore;
    public static short timeLeft;
    public static int cursorX;
    public static int cursorY;
    public static int targetX;
    public static int targetY;
    public static int aimPower;
    public static int aimAngle;
    public static short[] trail;
    public static int[] teamScores;
    public static byte quarter;
    public static long matchTime;
    public static int clockTicks;
    public static boolean clockRunning;
    public static int possession;
    public static Object[] replays;
    public static short[] replayData;
    public static int replayIndex;
    public static int replayLength;
    public static int replayFrame;
    public static boolean replayActive;
    public static int camX;
    public static int camY;
    public static String popupText;
    public static boolean popupVisible;
    public static int popupTimer;
    public static Object[] tournament;
    public static boolean tournamentMode;
    public static Object[] brackets;
    public static short bracketRound;
    public static Object[] teamStats;
    public static boolean statsShown;
    public static short[] statTotals;
    public static int statPage;
    public static int statCount;
    public static boolean statsDirty;
    public static int seasonIndex;
    public static Object[] challenges;
    public static int challengeIndex;
    public static int challengeGoal;
    public static int challengeProgress;
    public static short[] challengeData;
    public static int challengeCount;
    public static int challengeUnlocked;
    public static String challengeTitle;
    public static String challengeText;
    public static String challengeHint;
    public static int challengeStep;
    public static int gameType;
    public static boolean challengeStarted;
    public static int challengeTimer;
    public static byte challengeLevel;
    public static byte challengeTarget;
    public static byte challengeBonus;
    public static boolean aborted;
    public static boolean timerPaused;
    public static long pauseTime;
    public static int fadeStep;
    public static boolean fading;
    public static int progressWidth;
    public static int progressValue;
    public static boolean demoMode;
    public static int demoIndex;
    public static byte[] demoInput;
    public static byte[] demoOutput;
    public static int demoPos;
    public static int demoLength;
    public static Object[] demoFrames;
    public static byte demoState;
    public static boolean recording;
    public static long recordStart;
    public static int pendingSound;
    public static int soundVolume;
    public static int soundTimer;
    public static int currentMusic;
    public static int queuedMusic;
    public static int lastSound;
    public static int queuedSound;
    public static int vibrateTime;
    public static boolean vibrating;
    public static int vibrateStrength;
    public static String[] helpPages;
    public static int bonusCount;
    public static long bonusTime;
    public static int bonusPoints;
    public static long bonusStart;
    public static boolean[] unlockedAwards;
    public static boolean[] earnedAwards;
    public static boolean challengeComplete;
    public static int awardCursor;
    public static boolean awardShown;
    public static int startLevel;
    public static boolean newRecord;
    public static boolean recordShown;
    public static boolean keyLocked = false;
    public static boolean paintPending = false;
    public static boolean exitRequested = false;
    private static boolean initialized = false;
    static int currentClipIndex = -1;
    static AudioClip audioClip = null;
    static byte[][] soundData;
    /**
     * One slot per string table, ids 0 to 11.
     */
    private static byte[][] stringData = new byte[12][];
    private static short[][] stringOffsets = new short[12][];

    /**
     * Sets every default the screens rely on, then opens the first screen. It must run before the
     * first setScreen or paintFrame, since those read options, settings and the other tables set
     * here.
     */
    public static void init() {
        teamCount = 2;
        chanceTables = new Object[4];
        for (int i = 0; i < 4; i++) {
            chanceTables[i] = new byte[8];
        }
        // After the running-total pass below, this table reads 90, 95, 100, 0, and table1 reads
        // 50, 55, 60, 70, 80, 100, 0, 0. Each table ends at 100 and zero slots stay zero.
        byte[] table0 = (byte[]) chanceTables[0];
        table0[0] = 90;
        table0[1] = 5;
        table0[2] = 5;
        table0[3] = 0;
        table0[4] = 0;
        table0[5] = 0;
        table0[6] = 0;
        table0[7] = 0;
        byte[] table1 = (byte[]) chanceTables[1];
        table1[0] = 50;
        table1[1] = 5;
        table1[2] = 5;
        table1[3] = 10;
        table1[4] = 10;
        table1[5] = 20;
        table1[6] = 0;
        table1[7] = 0;
        byte[] table2 = (byte[]) chanceTables[2];
        table2[0] = 20;
        table2[1] = 5;
        table2[2] = 5;
        table2[3] = 15;
        table2[4] = 15;
        table2[5] = 15;
        table2[6] = 25;
        table2[7] = 0;
        byte[] table3 = (byte[]) chanceTables[3];
        table3[0] = 5;
        table3[1] = 5;
        table3[2] = 5;
        table3[3] = 10;
        table3[4] = 10;
        table3[5] = 20;
        table3[6] = 20;
        table3[7] = 25;
        // turn each table into running totals, leaving zero entries as they are
        for (int i = 0; i < 4; i++) {
            byte[] table = (byte[]) chanceTables[i];
            for (int j = 1; j < 8; j++) {
                if (table[j] != 0) {
                    // Sums are kept in a byte, so a table whose running total passes 127 would
                    // wrap negative. A zero between non-zero entries would also restart the sum
                    // there, because the next entry adds to that zero.
                    table[j] += table[j - 1];
                }
            }
        }
        zonePositions = new byte[4];
        zonePositions[0] = 0;
        zonePositions[1] = 38;
        zonePositions[2] = 76;
        zonePositions[3] = 115;
        shotTable = new Object[12];
        shotCount = 12;
        selectedPlayer = -1;
        layoutBottom = 137;
        layoutMiddle = 100;
        layoutMargin = 10;
        layoutRight = 124;
        layoutLeft = 27;
        layoutWidth = 39;
        // Addition binds tighter than the shift, so this is (27 + 39) >> 1 = 33, not 27 + (39 >>
        // 1).
        layoutCenter = layoutLeft + layoutWidth >> 1;
        bonusLevel = 0;
        teamScores = new int[2];
        items = new Object[4];
        teamRecords = new Object[2];
        statValues = new short[10];
        statFlags = new byte[5];
        heldItem = null;
        itemsEnabled = true;
        itemX = 0;
        itemY = 0;
        fieldWidth = 135;
        fieldHeight = 170;
        // Integer division: 135 / 5 = 27 and 170 / 5 = 34, so the five cells fill the width
        // exactly but fall 0 short of the height only by luck of the numbers.
        cellWidth = fieldWidth / 5;
        cellHeight = fieldHeight / 5;
        trail = new short[40];
        options = new boolean[7];
        settings = new short[6];
        savedOptions = new boolean[7];
        savedSettings = new short[6];
        options[1] = true;
        options[2] = true;
        options[3] = true;
        options[4] = true;
        options[5] = true;
        settings[5] = 0;
        settings[0] = 0;
        settings[4] = 24000;
        settings[2] = 11;
        settings[3] = 1;
        seasonIndex = 0;
        challenges = null;
        challengeIndex = 0;
        challengeGoal = 0;
        challengeProgress = 0;
        challengeData = null;
        challengeCount = 0;
        challengeUnlocked = -1;
        challengeStep = 0;
        gameType = -1;
        challengeStarted = false;
        fadeStep = 0;
        fading = false;
        demoMode = false;
        demoIndex = -1;
        demoInput = null;
        demoOutput = null;
        demoPos = 0;
        demoState = 0;
        timerPaused = false;
        pauseTime = 0L;
        recording = false;
        recordStart = 0L;
        pendingSound = -1;
        teamStats = new Object[2];
        for (int i = 0; i < 2; i++) {
            teamStats[i] = new int[6];
        }
        soundVolume = 0;
        soundTimer = 0;
        currentMusic = -1;
        queuedMusic = -1;
        lastSound = -1;
        queuedSound = -1;
        vibrateTime = 0;
        vibrating = false;
        vibrateStrength = 0;
        bonusCount = 0;
        bonusTime = 0L;
        bonusPoints = 0;
        bonusStart = 0L;
        challengeComplete = false;
        newRecord = false;
        gamePaused = false;
        overtime = false;
        resetMatch();
        resetRecords();
        // Screen 1 has no case in setScreen, so this goes through the loading screen 9 with
        // nextScreen set to 1.
        setScreen(1);
    }

    /**
     * Clears both soft keys, then releases whatever the screen being left owns, then sets up the
     * new one. Screens without a case below are routed through loading screen 9.
     */
    public static void setScreen(int newScreen) {
        leftSoftKey = null;
        rightSoftKey = null;
        screenChangePending = true;
        // Runs on the old screen value before it is overwritten. Leaving the title screen 2 drops
        // its images and data, and gc is requested so the memory is back before the next screen
        // loads.
        switch (screen) {
            case 2:
                backdropSprite = null;
                ResourcePack.titleImages = null;
                ResourcePack.titleData = null;
                ResourcePack.titleSprites = null;
                System.gc();
                break;
            default:
                break;
        }
        switch (newScreen) {
            case 2:
                if (options[0]) {
                    if (!alternateTitle) {
                        messageText = getString(0, 31);
                    } else {
                        messageText = getString(0, 33);
                    }
                } else if (!alternateTitle) {
                    messageText = getString(0, 32);
                } else {
                    messageText = getString(0, 34);
                }
                titleTimer = 0;
                menuMode = 0;
                scrollOffset = 0;
                if (!alternateTitle) {
                    playSound(5);
                } else {
                    playSound(6);
                }
                screen = newScreen;
                return;
            case 3:
                // screen still holds the screen being left, which decides the menu mode. Coming
                // from 24 reopens mode 2 at item 3, and every other source starts mode 1 at item
                // 0.
                if (screen == 24) {
                    menuMode = 2;
                    menuIndex = 3;
                    leftSoftKey = getString(0, 11);
                } else if (screen != 18) {
                    menuIndex = 0;
                    menuMode = 1;
                } else {
                    if (gameType == 2) {
                        stopSound();
                    }
                    menuIndex = 0;
                    menuMode = 1;
                }
                rightSoftKey = getString(0, 0);
                previousScreen = screen;
                screen = 3;
                screenTime = 0L;
                return;
            case 4:
            case 5:
                if (newScreen == 5) {
                    startLevel = 0;
                    resetSeason();
                }
                // In this mode challenges must already hold the current challenge; init leaves it
                // null, which would fail here. Bytes read: 0 start level, 4 and 5 into settings[2]
                // and [3], 6 and 7 as flags for options[3] and [2], and 8 where any non-zero value
                // becomes 1.
                if (gameType == 2) {
                    byte[] challenge = (byte[]) challenges[challengeIndex];
                    settings[2] = (short) challenge[4];
                    settings[3] = (short) challenge[5];
                    options[3] = challenge[6] == 1;
                    options[2] = challenge[7] == 1;
                    if (challenge[8] == 0) {
                        settings[1] = 0;
                    } else {
                        settings[1] = 1;
                    }
                    startLevel = challenge[0];
                } else if (settings[1] == 0) {
                    modeCode = 3;
                } else {
                    modeCode = 11;
                }
                menuMode = 0;
                menuIndex = 0;
                scrollOffset = 128;
                scrollStep = 26;
                previousScreen = screen;
                screen = newScreen;
                screenTime = 0L;
                return;
            case 6:
                menuIndex = 0;
                // Two slots per team, 4 with teamCount 2, all starting at -1.
                playerSlots = new short[teamCount << 1];
                for (int i = 0; i < teamCount << 1; i++) {
                    playerSlots[i] = -1;
                }
                leftSoftKey = getString(0, 3);
                selectText = getString(1, 32);
                scrollStep = 0;
                scrollOffset = 0;
                resetSelection();
                shakeX = 0;
                shakeY = 0;
                previousScreen = screen;
                screen = newScreen;
                screenTime = 0L;
                return;
            case 7:
                setupMatch();
                buildMatchText();
                leftSoftKey = getString(0, 3);
                rightSoftKey = getString(0, 2);
                scrollOffset = 0;
                menuIndex = 0;
                previousScreen = screen;
                screen = newScreen;
                screenTime = 0L;
                return;
            case 10:
                // Indices 0 to 3 are written directly, so this needs teamCount << 1 of at least 4.
                // The case then falls through to the loading path.
                playerSlots = new short[teamCount << 1];
                playerSlots[0] = 0;
                playerSlots[1] = 1;
                playerSlots[2] = 2;
                playerSlots[3] = 3;
                break;
            case 11:
                if (earnedAwards != null) {
                    int firstAward = -1;
                    // Only slots 0 to 2 are checked, and at most one award, the first earned, is
                    // granted per call.
                    for (int slot = 0; slot < 3; slot++) {
                        if (earnedAwards[slot]) {
                            firstAward = slot;
                            break;
                        }
                    }
                    if (firstAward != -1) {
                        grantAward(firstAward);
                    }
                }
                if (aborted) {
                    leftSoftKey = null;
                    rightSoftKey = getString(0, 4);
                } else if (gameType == 2) {
                    leftSoftKey = null;
                    rightSoftKey = getString(0, 60);
                } else {
                    leftSoftKey = getString(0, 38);
                    rightSoftKey = getString(0, 10);
                }
                menuIndex = 0;
                // The challenge counts as complete only when both goal and progress are zero and
                // the match was not aborted.
                if (gameType == 2 && challengeGoal == 0 && challengeProgress == 0 && !aborted) {
                    challengeComplete = true;
                }
                previousScreen = screen;
                screen = newScreen;
                screenTime = 0L;
                return;
            case 12:
            case 13:
                stopSound();
                if (newScreen == 12) {
                    leftSoftKey = getString(0, 3);
                    playSound(1);
                } else {
                    playSound(7);
                }
                rightSoftKey = getString(0, 20);
                scrollOffset = 0;
                progressWidth = 95;
                menuIndex = 0;
                previousScreen = screen;
                screen = newScreen;
                screenTime = 0L;
                return;
            case 15:
                menuMode = 4;
                menuIndex = 0;
                previousScreen = screen;
                screen = newScreen;
                screenTime = 0L;
                return;
            case 16:
                {
                    appVersion = cRockTheRim.instance.getAppProperty("MIDlet-Version");
                    messageText = getString(3, 0);
                    // the version number replaces the "*" placeholder in the text
                    int indexOf = messageText.indexOf("*");
                    messageText = new StringBuffer().append(messageText.substring(0, indexOf)).append(appVersion)
                            .append(messageText.substring(indexOf + 1)).toString();
                    menuIndex = 0;
                    leftSoftKey = getString(0, 3);
                    rightSoftKey = getString(0, 4);
                    previousScreen = screen;
                    screen = newScreen;
                    screenTime = 0L;
                    return;
                }
            case 18:
                helpPage = 0;
                helpText = getHelpPage(helpPage);
                gamePhase = 12;
                previousScreen = screen;
                screen = newScreen;
                screenTime = 0L;
                return;
            case 24:
                menuIndex = 0;
                previousScreen = screen;
                screen = newScreen;
                screenTime = 0L;
                return;
            case 25:
                scrollOffset = 128;
                scrollStep = 26;
                previousScreen = screen;
                screen = newScreen;
                screenTime = 0L;
                return;
            default:
                break;
        }
        // other screens go through the loading screen first
        System.gc();
        previousScreen = screen;
        screen = 9;
        nextScreen = newScreen;
        loadStep = 0;
        screenTime = 0L;
        pendingSound = -1;
    }

    /**
     * Reads from the pack "/dads" and closes it after the last entry. Every readEntry call must
     * come before closePack.
     */
    public static void loadCatalog() {
        stopSound();
        ResourcePack.openPack("/dads", true);
        backLayer = new Level();
        backLayer.load(ResourcePack.readEntry(2, false), 0);
        // Entries 3 to 6 fill the four layers. Pass i = 4 loads the catalog image instead, so the
        // array never needs a fifth slot.
        layerArray = new Level[4];
        for (int i = 0; i < 5; i++) {
            if (i != 4) {
                layerArray[i] = new Level();
                layerArray[i].load(ResourcePack.readEntry(3 + i, false), 0);
            } else {
                try {
                    // A failed load is ignored and leaves catalogImage as it was, null if it was
                    // never set.
                    catalogImage = Image.createImage("/catalog.png");
                } catch (Exception e1) {}
            }
        }
        // String table 11 is the last of the 12 slots held in stringData and stringOffsets.
        setTable(11, ResourcePack.readEntry(0, false), ResourcePack.readEntry(1, false));
        ResourcePack.closePack();
    }

    /**
     * The painted screen is picked by range: up to 5 is menu, 6 team select, 7 pre-game, 8 game, 9
     * loading, 10 to 13 results, and the rest info.
     */
    public static boolean paintFrame(Graphics graphics) {
        // Captured before painting because advanceLoading may move screen off 9 during this call.
        // The frame on which loading finishes still skips the soft-key drawing below.
        int wasLoading = 0;
        if (screen == 9) {
            wasLoading = 1;
        }
        // The press is handed to this frame and cleared, so a press arriving later counts toward
        // the next frame only.
        lastKeyPress = keyPress;
        keyPress = 0;
        // The pending flag is latched for exactly one frame and then reset.
        screenChanged = screenChangePending;
        screenChangePending = false;
        boolean result;
        if (screen <= 5) {
            result = paintMenu(graphics);
        } else if (screen <= 6) {
            result = paintTeamSelect(graphics);
        } else if (screen <= 7) {
            result = paintPreGame(graphics);
        } else if (screen <= 8) {
            result = paintGame(graphics);
        } else if (screen <= 9) {
            result = paintLoading(graphics);
            advanceLoading();
        } else if (screen <= 13) {
            result = paintResults(graphics);
        } else {
            result = paintInfo(graphics);
        }
        // black out the edges uncovered by the screen shake and flip its direction
        if (screen == 8 && (shakeX != 0 || shakeY != 0)) {
            graphics.setColor(0);
            if (shakeX > 0) {
                graphics.fillRect(0, 0, shakeX, 160);
            } else if (shakeX < 0) {
                graphics.fillRect(128 + shakeX, 0, -shakeX, 160);
            }
            if (shakeY > 0) {
                graphics.fillRect(0, 0, 128, shakeY);
            } else if (shakeY < 0) {
                graphics.fillRect(0, 160 + shakeY, 128, -shakeY);
            }
            shakeX = -shakeX;
            shakeY = -shakeY;
        }
        if (screen != 9 && wasLoading == 0) {
            if (screen == 8 && gamePhase != 3 && gamePhase != 5 && !dialogOpen || gamePhase == 12) {
                if (screen == 8 && gamePhase != 2 && gamePhase != 7 || screen == 18) {
                    // This return happens before previousKeys is updated at the end, so on this
                    // path previousKeys keeps the older key state.
                    if (leftSoftKey != null && gamePhase == 1) {
                        leftSoftKey = null;
                        return result;
                    }
                    if (screen != 18) {
                        arrowSprites.drawFrame(graphics, 2, 3, 156, 0);
                    }
                }
            } else {
                // The two labels are swapped for drawing: the text held in rightSoftKey is drawn
                // at x 2, and leftSoftKey at x 126. They are swapped back afterwards, so the
                // fields end unchanged.
                String swap = leftSoftKey;
                leftSoftKey = rightSoftKey;
                rightSoftKey = swap;
                int hasLeft = leftSoftKey != null ? 1 : 0;
                int hasRight = rightSoftKey != null ? 1 : 0;
                // The 10-pixel bar at y 150 is repainted only when the screen has just changed, in
                // game phase 3, or while a dialog is open.
                int showKeys = !screenChanged && gamePhase != 3 && !dialogOpen ? 0 : 1;
                if (showKeys != 0 && (hasLeft != 0 || hasRight != 0)) {
                    graphics.setColor(0);
                    graphics.setClip(0, 0, 128, 160);
                    graphics.fillRect(0, 150, 128, 10);
                }
                if (hasLeft != 0 && showKeys != 0) {
                    drawLabel(graphics, 2, leftSoftKey, 2, 153, 4);
                }
                if (hasRight != 0 && showKeys != 0) {
                    drawLabel(graphics, 2, rightSoftKey, 126, 153, 8);
                }
                String swapBack = leftSoftKey;
                leftSoftKey = rightSoftKey;
                rightSoftKey = swapBack;
            }
        }
        // Copied only after all painting, so during the paint calls previousKeys still holds the
        // previous frame's keys.
        previousKeys = currentKeys;
        return result;
    }
}
