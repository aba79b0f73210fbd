import com.samsung.util.AudioClip;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.Display;
import javax.microedition.rms.RecordStore;

// Game canvas: shared game state, screen changes, resource loading and frame painting.
public final class GameState extends Canvas implements Runnable {
    public static int screen;
    public static int nextScreen;
    public static long lastFrameTime;
    public static long previousFrameTime;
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
    public static int catalogPage;
    public static int menuMode;
    public static int menuOffset;
    public static int menuScroll;
    public static int menuTop;
    public static Object meterActor;
    public static int meterSweetSpot;
    public static int meterMarkerTick;
    public static int meterCountdown;
    public static short[] sparkPositions;
    public static byte[] sparkLives;
    public static boolean helpShown;
    public static int introStep;
    public static boolean alternateTitle;
    public static int titleStep;
    public static boolean gamePaused;
    public static int titleTimer;
    public static int blinkTimer;
    public static int fadeLevel;
    public static int colorIndex;
    public static short[] camera;
    public static int shakeX;
    public static int shakeY;
    public static int courtCenterX;
    public static int courtCenterY;
    public static int courtSkew;
    public static int courtHalfLength;
    public static int farHalfHeight;
    public static int nearHalfHeight;
    public static int courtHalfDepth;
    public static int drawnTileX;
    public static int drawnTileY;
    public static Object cameraTarget;
    public static int cameraLead;
    public static boolean cameraSnapPending;
    public static int ballSpeed;
    public static int ballHeight;
    public static int ballDirection;
    public static int fieldWidth;
    public static int fieldHeight;
    public static int bufferColumns;
    public static int bufferRows;
    public static Image bufferImage;
    public static boolean skipResults = false;
    static Level titleBackground;
    static Level menuBackground;
    static Level playerPortraits;
    static Level menuDecoration;
    static Level pickMarks;
    static Level arrowSprites;
    static Level fontRenderer;
    static Level hoopSprites;
    static Level playerSprites;
    static Level sidelineSprites;
    static Level sparkSprites;
    static Level refereeSprites;
    static Level ballSprites;
    static Level dizzyStars;
    static Level possessionIcons;
    static Level scorePlates;
    static Level shadowSprites;
    static Level softKeyPanels;
    static Level shotMeterBars;
    static Level alleyOopMarker;
    static Level offscreenPointer;
    static Level courtNames;
    static Level scoreSprites;
    static Graphics previewGraphics;
    static Image[] courtPreviews;
    static Level catalogArrows;
    static Level[] catalogPageArt;
    static Image catalogImage;
    public static String valueText;
    public static String messageText;
    public static String appVersion;
    public static String catalogUrl;
    public static int loadStep = 0;
    public static int loadStepTotal = 0;
    public static short[] playerSlots;
    public static Object[] playerData;
    public static int scrollOffset;
    public static int scrollStep;
    public static String selectText;
    public static String statusText;
    public static String hintText;
    public static int teamIndex;
    public static int opponentIndex;
    public static String lessonTitle;
    public static short otherWinTarget;
    public static int gamePhase;
    public static short[] tuning;
    public static boolean checkBallPending;
    public static boolean playerIntroActive;
    public static Object[] actors;
    public static int actorCount;
    public static int teamSize;
    public static int turn;
    public static int roundIndex;
    public static int roundTotal;
    public static Object[] courtZones;
    public static Object[] ballActor;
    public static short[] ballState;
    public static int activePlayer;
    public static int selectedPlayer;
    public static Object controlledActor;
    public static Object[] controlledActorArray;
    public static short[] controlledState;
    public static Object[] controlledUnit;
    public static short[] controlledUnitData;
    public static byte[] controlledBody;
    public static Object ballCarrier;
    public static Object[] ballCarrierArray;
    public static short[] ballCarrierState;
    public static Object[] ballCarrierUnit;
    public static short[] ballCarrierUnitData;
    public static byte[] ballCarrierBody;
    public static Object carrierPartner;
    public static Object[] carrierPartnerArray;
    public static short[] carrierPartnerState;
    public static Object[] carrierPartnerUnit;
    public static short[] carrierPartnerUnitData;
    public static byte[] carrierPartnerBody;
    public static int ballBlinkTimer;
    public static int bonusLevel;
    public static int streak;
    public static int multiplier;
    public static int combo;
    public static boolean overtime;
    public static Object[] shotTypeChances;
    public static int chanceIndex;
    public static byte[] alleyOopChances;
    public static boolean shotMade;
    public static boolean shotMissed;
    public static boolean shotBlocked;
    public static int shotTimer;
    public static boolean[] options;
    public static short[] settings;
    public static boolean[] savedOptions;
    public static short[] savedSettings;
    public static Object[] tuningTables;
    public static byte[] drawOrder;
    public static boolean itemsEnabled;
    public static Object heldItem;
    public static int itemX;
    public static int itemY;
    public static Object[] formationZones;
    public static Object[] scoringZones;
    public static Object[] tipoffZones;
    public static boolean tipoffActive;
    public static Object[] tipoffJumpers;
    public static Object ballTarget;
    public static Object lastBallHandler;
    public static short ballAimX;
    public static short ballAimY;
    public static short ballAimZ;
    public static int cursorX;
    public static int cursorY;
    public static int targetX;
    public static int targetY;
    public static int aimPower;
    public static int aimAngle;
    public static int[] actionWeights;
    public static int[] teamScores;
    public static byte possessionTeam;
    public static long shotClockLeft;
    public static int gameClockLeft;
    public static boolean clockRunning;
    public static int celebrationTimer;
    public static Object[] replayFrames;
    public static short[] replayCamera;
    public static int replayPlayIndex;
    public static int replayWriteIndex;
    public static int phaseAfterReplay;
    public static boolean replayActive;
    public static int camX;
    public static int camY;
    public static String popupText;
    public static boolean introIsUserTeam;
    public static int introBannerStep;
    public static Object[] boxScores;
    public static boolean tournamentMode;
    public static Object[] shooter;
    public static short shooterProjectedX;
    public static Object[] teamHeat;
    public static boolean statsShown;
    public static short[] teamNameIds;
    public static int statPage;
    public static int statCount;
    public static boolean statsDirty;
    public static int challengeRoundCount;
    public static Object[] challengeRounds;
    public static int challengeIndex;
    public static int challengeWins;
    public static int challengeLosses;
    public static short[] challengePair;
    public static int challengeBestRound;
    public static int challengeDifficulty;
    public static String seriesRuleText;
    public static String seriesScoreText;
    public static String roundStatusText;
    public static int challengeStep;
    public static int gameType;
    public static boolean matchWon;
    public static int challengeTimer;
    public static byte nonTournamentWins;
    public static byte playerUnlockLevel;
    public static byte courtUnlockLevel;
    public static boolean newUnlocks;
    public static boolean tutorialOffered;
    public static long lessonStartTime;
    public static int messageBarStep;
    public static boolean messageBarDrawn;
    public static int progressWidth;
    public static int progressValue;
    public static boolean introBandsOn;
    public static int introBandState;
    public static byte[] introBandHeights;
    public static byte[] introBandColors;
    public static int introBandFrame;
    public static int demoLength;
    public static Object[] introBandData;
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
    public static String[] matchLines;
    public static int bonusCount;
    public static long bonusTime;
    public static int bonusPoints;
    public static long bonusStart;
    public static boolean[] newPlayerUnlocks;
    public static boolean[] newCourtUnlocks;
    public static boolean seriesResultShown;
    public static int awardCursor;
    public static boolean awardShown;
    public static int courtIndex;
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
    // Match state that the actor classes keep here.
    static int nextBallAction;
    static int defaultBallAction;
    static int shotOutcome;
    static int shotType;
    static boolean longShot;
    static boolean shotPending;
    static int specialState;
    static int arcHeight;
    static int tipHeight;
    static int tipOffStage;
    static int catchMode;
    static int bounceCooldown;
    static int dribbleCounter;
    static int alleyOopFlag;
    static int heatBonus;
    static int reboundTeam;
    static int comboState;
    static long comboTime;
    static boolean stealActive;
    static boolean turnoverFlag;
    static boolean idleFlag;
    static boolean facingChanged;
    static boolean scoredFlag;
    static boolean hudDirty;
    static int switchTimer;
    static int effectFrame = -1;
    static int attackDelay;
    static long lastShotTime;
    static boolean retreating;
    static boolean sideways;
    static int holdTimer;
    static int hasPending;
    static boolean rareRoll;
    static boolean attackPending;
    static Object attacker;
    static Object attackTarget;
    static int pendingState;
    static int nextAction;
    static int actionCount;
    static int menuSelection;
    static boolean ignoreFacing;
    static boolean hardMode;
    static int bonusCounter;
    static boolean blockOccurred;
    static boolean shotResolved;
    static int crowdMood;
    static boolean zoomActive;
    static int zoomMode;

    /**
     * Sets every default the screens rely on, then opens the first screen. It must run before the
     * first setScreen or paintFrame, since those read options, settings and the other tables set
     * here.
     */
    public static void init() {
        teamSize = 2;
        shotTypeChances = new Object[4];
        for (int i = 0; i < 4; i++) {
            shotTypeChances[i] = new byte[8];
        }
        // After the running-total pass below, this table reads 90, 95, 100, 0, and tier1Chances reads
        // 50, 55, 60, 70, 80, 100, 0, 0. Each table ends at 100 and zero slots stay zero.
        byte[] tier0Chances = (byte[]) shotTypeChances[0];
        tier0Chances[0] = 90;
        tier0Chances[1] = 5;
        tier0Chances[2] = 5;
        tier0Chances[3] = 0;
        tier0Chances[4] = 0;
        tier0Chances[5] = 0;
        tier0Chances[6] = 0;
        tier0Chances[7] = 0;
        byte[] tier1Chances = (byte[]) shotTypeChances[1];
        tier1Chances[0] = 50;
        tier1Chances[1] = 5;
        tier1Chances[2] = 5;
        tier1Chances[3] = 10;
        tier1Chances[4] = 10;
        tier1Chances[5] = 20;
        tier1Chances[6] = 0;
        tier1Chances[7] = 0;
        byte[] tier2Chances = (byte[]) shotTypeChances[2];
        tier2Chances[0] = 20;
        tier2Chances[1] = 5;
        tier2Chances[2] = 5;
        tier2Chances[3] = 15;
        tier2Chances[4] = 15;
        tier2Chances[5] = 15;
        tier2Chances[6] = 25;
        tier2Chances[7] = 0;
        byte[] tier3Chances = (byte[]) shotTypeChances[3];
        tier3Chances[0] = 5;
        tier3Chances[1] = 5;
        tier3Chances[2] = 5;
        tier3Chances[3] = 10;
        tier3Chances[4] = 10;
        tier3Chances[5] = 20;
        tier3Chances[6] = 20;
        tier3Chances[7] = 25;
        // turn each table into running totals, leaving zero entries as they are
        for (int i = 0; i < 4; i++) {
            byte[] table = (byte[]) shotTypeChances[i];
            for (int j = 1; j < 8; j++) {
                if (table[j] != 0) {
                    // Sums are kept in a byte, so a table whose running total passes 127 would
                    // wrap negative. A zero between non-zero entries would also restart the sum
                    // there, because the next entry adds to that zero.
                    table[j] += table[j - 1];
                }
            }
        }
        alleyOopChances = new byte[4];
        alleyOopChances[0] = 0;
        alleyOopChances[1] = 38;
        alleyOopChances[2] = 76;
        alleyOopChances[3] = 115;
        actors = new Object[12];
        actorCount = 12;
        selectedPlayer = -1;
        courtCenterX = 137;
        courtCenterY = 100;
        courtSkew = 10;
        courtHalfLength = 124;
        farHalfHeight = 27;
        nearHalfHeight = 39;
        // Addition binds tighter than the shift, so this is (27 + 39) >> 1 = 33, not 27 + (39 >>
        // 1).
        courtHalfDepth = farHalfHeight + nearHalfHeight >> 1;
        bonusLevel = 0;
        teamScores = new int[2];
        tuningTables = new Object[4];
        tipoffJumpers = new Object[2];
        sparkPositions = new short[10];
        sparkLives = new byte[5];
        heldItem = null;
        itemsEnabled = true;
        itemX = 0;
        itemY = 0;
        fieldWidth = 135;
        fieldHeight = 170;
        // Integer division: 135 / 5 = 27 and 170 / 5 = 34, so the five cells fill the width
        // exactly but fall 0 short of the height only by luck of the numbers.
        bufferColumns = fieldWidth / 5;
        bufferRows = fieldHeight / 5;
        actionWeights = new int[40];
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
        // the custom game's first visit (setScreen(5) restoreCustomSettings) starts from these defaults
        saveCustomSettings();
        challengeRoundCount = 0;
        challengeRounds = null;
        challengeIndex = 0;
        challengeWins = 0;
        challengeLosses = 0;
        challengePair = null;
        challengeBestRound = 0;
        challengeDifficulty = -1;
        challengeStep = 0;
        gameType = -1;
        matchWon = false;
        messageBarStep = 0;
        messageBarDrawn = false;
        introBandsOn = false;
        introBandState = -1;
        introBandHeights = null;
        introBandColors = null;
        introBandFrame = 0;
        demoState = 0;
        tutorialOffered = false;
        lessonStartTime = 0L;
        recording = false;
        recordStart = 0L;
        pendingSound = -1;
        teamHeat = new Object[2];
        for (int i = 0; i < 2; i++) {
            teamHeat[i] = new int[6];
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
        seriesResultShown = false;
        newRecord = false;
        gamePaused = false;
        overtime = false;
        resetMatch();
        loadSettings();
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
                titleBackground = null;
                SplashCanvas.loadingArt = null;
                SplashCanvas.loadingCaption = null;
                SplashCanvas.titleSplash = null;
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
                    courtIndex = 0;
                    restoreCustomSettings();
                }
                // In this mode challengeRounds must already hold the current challenge; init leaves it
                // null, which would fail here. Bytes read: 0 start level, 4 and 5 into settings[2]
                // and [3], 6 and 7 as flags for options[3] and [2], and 8 where any non-zero value
                // becomes 1.
                if (gameType == 2) {
                    byte[] challenge = (byte[]) challengeRounds[challengeIndex];
                    settings[2] = (short) challenge[4];
                    settings[3] = (short) challenge[5];
                    options[3] = challenge[6] == 1;
                    options[2] = challenge[7] == 1;
                    if (challenge[8] == 0) {
                        settings[1] = 0;
                    } else {
                        settings[1] = 1;
                    }
                    courtIndex = challenge[0];
                } else if (settings[1] == 0) {
                    otherWinTarget = 3;
                } else {
                    otherWinTarget = 11;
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
                // Two slots per team, 4 with teamSize 2, all starting at -1.
                playerSlots = new short[teamSize << 1];
                for (int i = 0; i < teamSize << 1; i++) {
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
                buildStatusText();
                leftSoftKey = getString(0, 3);
                rightSoftKey = getString(0, 2);
                scrollOffset = 0;
                menuIndex = 0;
                previousScreen = screen;
                screen = newScreen;
                screenTime = 0L;
                return;
            case 10:
                // Indices 0 to 3 are written directly, so this needs teamSize << 1 of at least 4.
                // The case then falls through to the loading path.
                playerSlots = new short[teamSize << 1];
                playerSlots[0] = 0;
                playerSlots[1] = 1;
                playerSlots[2] = 2;
                playerSlots[3] = 3;
                break;
            case 11:
                if (newCourtUnlocks != null) {
                    int firstAward = -1;
                    // Only slots 0 to 2 are checked, and at most one award, the first earned, is
                    // granted per call.
                    for (int slot = 0; slot < 3; slot++) {
                        if (newCourtUnlocks[slot]) {
                            firstAward = slot;
                            break;
                        }
                    }
                    if (firstAward != -1) {
                        setAwardSlot(firstAward);
                    }
                }
                if (newUnlocks) {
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
                if (gameType == 2 && challengeWins == 0 && challengeLosses == 0 && !newUnlocks) {
                    seriesResultShown = true;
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
                    int placeholderPos = messageText.indexOf("*");
                    messageText = new StringBuffer().append(messageText.substring(0, placeholderPos)).append(appVersion)
                            .append(messageText.substring(placeholderPos + 1)).toString();
                    menuIndex = 0;
                    leftSoftKey = getString(0, 3);
                    rightSoftKey = getString(0, 4);
                    previousScreen = screen;
                    screen = newScreen;
                    screenTime = 0L;
                    return;
                }
            case 18:
                catalogPage = 0;
                catalogUrl = getPageUrl(catalogPage);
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
     * Reads from the pack "/dads" and closes it after the last entry. Every readChunk call must
     * come before closeResource.
     */
    public static void loadCatalog() {
        stopSound();
        SplashCanvas.openResource("/dads", true);
        catalogArrows = new Level();
        catalogArrows.load(SplashCanvas.readChunk(2, false), 0);
        // Entries 3 to 6 fill the four layers. Pass i = 4 loads the catalog image instead, so the
        // array never needs a fifth slot.
        catalogPageArt = new Level[4];
        for (int i = 0; i < 5; i++) {
            if (i != 4) {
                catalogPageArt[i] = new Level();
                catalogPageArt[i].load(SplashCanvas.readChunk(3 + i, false), 0);
            } else {
                try {
                    // A failed load is ignored and leaves catalogImage as it was, null if it was
                    // never set.
                    catalogImage = Image.createImage("/catalog.png");
                } catch (Exception e1) {}
            }
        }
        // String table 11 is the last of the 12 slots held in stringData and stringOffsets.
        setStringTable(11, SplashCanvas.readChunk(0, false), SplashCanvas.readChunk(1, false));
        SplashCanvas.closeResource();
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
            result = paintPlayerSelect(graphics);
        } else if (screen <= 7) {
            result = paintTournamentCard(graphics);
        } else if (screen <= 8) {
            result = paintMatchPhase(graphics);
        } else if (screen <= 9) {
            result = paintLoading(graphics);
            advanceLoading();
        } else if (screen <= 13) {
            result = updateInfoScreens(graphics);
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
            if (screen == 8 && gamePhase != 3 && gamePhase != 5 && !playerIntroActive || gamePhase == 12) {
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
                int showKeys = !screenChanged && gamePhase != 3 && !playerIntroActive ? 0 : 1;
                if (showKeys != 0 && (hasLeft != 0 || hasRight != 0)) {
                    graphics.setColor(0);
                    graphics.setClip(0, 0, 128, 160);
                    graphics.fillRect(0, 150, 128, 10);
                }
                if (hasLeft != 0 && showKeys != 0) {
                    drawText(graphics, 2, leftSoftKey, 2, 153, 4);
                }
                if (hasRight != 0 && showKeys != 0) {
                    drawText(graphics, 2, rightSoftKey, 126, 153, 8);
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

   public static String             primaryValueText;
   public static String             secondaryValueText;
   public static int                animFrame2;

   public static boolean paintMenu(Graphics g) {
      switch (screen) {
         case 2: {
            g.setClip(0, 0, 128, 160);
            titleBackground.drawFrame(g, 0, 0, 0, 0, 0, 0);
            // The text shows while the low ten bits of lastFrameTime are below 500, about half of
            // each 1024-unit cycle.
            if ((lastFrameTime & 1023L) < 500L) {
               drawText(g, 0, getString(0, 30), 64, 86, 17);
            }

            if (menuMode == 0) {
               // The bar grows 2 px per frame, centred on y 140, and reaches 10 px at step 5, the
               // height of the strip drawn in menuMode 1.
               int barHeight = scrollOffset * 2;
               g.setColor(16777215);
               g.fillRect(0, 140 - (barHeight >> 1), 128, barHeight);
               if (scrollOffset == 5) {
                  menuMode = 1;
                  scrollOffset = 0;
               }
            } else if (menuMode == 2) {
               // This mirrors menuMode 0, shrinking from 10 px to 0. menuMode 3 draws no bar.
               int barHeight = 10 - scrollOffset * 2;
               g.setColor(16777215);
               g.fillRect(0, 140 - (barHeight >> 1), 128, barHeight);
               if (scrollOffset == 5) {
                  menuMode = 3;
                  scrollOffset = 0;
               }
            } else if (menuMode == 1) {
               g.setColor(16777215);
               g.fillRect(0, 135, 128, 10);
               // messageText scrolls left 5 px per frame from the right edge. Once it has fully left
               // the screen, the bar closes.
               int textWidth = drawText(g, 0, messageText, 128 - scrollOffset * 5, 142, 6);
               if (menuMode == 1 && scrollOffset * 5 > 128 + textWidth) {
                  scrollOffset = 0;
                  menuMode = 2;
               }
            }

            // One counter drives all three menuMode states and is reset at each change.
            ++scrollOffset;
            if ((lastKeyPress & 16416) != 0) {
               setScreen(3);
            }
            break;
         }
         case 3: {
            drawMenuBackground(g);
            menuDecoration.drawFrame(g, 0, 107, 67, 0, 0, 0);
            paintListMenu(g, false);
            screenChanged = true;
            break;
         }
         case 4: case 5: {
            g.setClip(0, 0, 128, 160);
            if (screenChanged) {
               drawMenuBackground(g);
               g.drawImage(courtPreviews[courtIndex], 0, 20, 0);
               g.setColor(0);
               g.fillRect(0, 19, 128, 1);
               g.fillRect(0, 65, 128, 9);
               courtNames.drawFrame(g, courtIndex, scrollOffset, 10, 0);
            }

            // The frame starts at x 128 and moves left by scrollStep, which drops by 3 each frame
            // down to 1, e.g. 26, 23, 20. The next check clamps it so the frame's right edge lands
            // at x 127.
            if (scrollOffset > 127 - courtNames.getFrameWidth(courtIndex)) {
               scrollOffset -= scrollStep;
               if (scrollStep > 1) {
                  scrollStep -= 3;
               }

               if (scrollStep < 1) {
                  scrollStep = 1;
               }

               screenChangePending = true;
            }

            if (scrollOffset < 127 - courtNames.getFrameWidth(courtIndex)) {
               scrollOffset = 127 - courtNames.getFrameWidth(courtIndex);
            }

            int textIndex = -1;
            // Only tabs 0 to 2 have a name. Any other tab passes -1.
            switch (courtIndex) {
               case 0: textIndex = 0; break;
               case 1: textIndex = 1; break;
               case 2: textIndex = 2; break;
            }

            int textWidth = drawText(g, 0, getString(5, textIndex), 64, 71, 3);
            String altText = null;
            if (isCourtLocked(courtIndex) && screen == 5) {
               altText = getString(0, 55);
               rightSoftKey = null;
            } else {
               rightSoftKey = getString(0, 4);
            }

            leftSoftKey = getString(0, 3);
            if (altText != null) {
               drawText(g, 0, altText, 64, 54, 3);
            }

            int rowY = 86;
            int rowHeight = 9;
            drawText(g, 3, getString(5, 3), 6, 5, 20);
            int panelWidth = drawRulesPanel(g, 86, rowHeight);
            int centerX = 95;
            int selectedY = rowY;
            rowY += rowHeight;
            if (screen == 5) {
               g.setClip(0, 0, 128, 160);
               int arrowY;
               int leftArrowX;
               int rightArrowX;
               if (menuMode == 0) {
                  arrowY = 67;
                  leftArrowX = 62 - (textWidth >> 1) - 4;
                  rightArrowX = 66 + (textWidth >> 1);
                  // wobble equals animFrame2 % 4. With the next test, the arrows move out 0,1,2,3
                  // and then 4,3,2,1 over eight frames.
                  int wobble = animFrame2 % 4 * 4 / 4;
                  if (animFrame2 % 8 >= 4) {
                     leftArrowX -= 4 - wobble;
                     rightArrowX += 4 - wobble;
                  } else {
                     leftArrowX -= wobble;
                     rightArrowX += wobble;
                  }

                  ++animFrame2;
               } else {
                  // The cursor follows the option rows, which start at y 86 and are 9 px apart.
                  arrowY = selectedY + menuIndex * rowHeight + 3 - 3;
                  leftArrowX = centerX - (panelWidth >> 1) - 2 - 3;
                  rightArrowX = centerX + (panelWidth >> 1) + 2;
                  if (menuIndex == 0) {
                     leftArrowX -= 2;
                     rightArrowX -= 2;
                  }
               }

               arrowSprites.drawFrame(g, 3, leftArrowX, arrowY, 0, 0, 0);
               arrowSprites.drawFrame(g, 2, rightArrowX, arrowY, 0, 0, 0);
            }

            boolean leave = false;
            if (screen == 5) {
               if (menuMode == 0) {
                  int navResult = handleNavigation(3, 5140, 10560, true);
                  // In menuMode 0 menuIndex is the tab cursor, so courtIndex follows it. Leaving the
                  // options restores menuIndex from courtIndex.
                  courtIndex = menuIndex;
                  if (navResult == 1 || navResult == 2) {
                     // Changing tab restarts the slide-in from the right edge at speed 26.
                     scrollOffset = 128;
                     scrollStep = 26;
                     screenChangePending = true;
                  }

                  leftSoftKey = getString(0, 3);
                  if (isCourtLocked(courtIndex)) {
                     rightSoftKey = null;
                  } else {
                     rightSoftKey = getString(0, 0);
                  }

                  if ((lastKeyPress & 32768) != 0) {
                     setScreen(3);
                  } else if ((lastKeyPress & 81952) != 0 && !isCourtLocked(courtIndex)) {
                     menuMode = 1;
                     menuIndex = 0;
                     screenChangePending = true;
                  }
               } else {
                  handleNavigation(6, 1028, 2304, true);
                  if ((lastKeyPress & 12368) != 0) {
                     if (menuIndex == 1) {
                        int nextValue = -1;
                        if ((lastKeyPress & 12368) != 0) {
                           switch (settings[1]) {
                              case 0: case 1: {
                                 // Switching settings[1] between 0 and 1 swaps settings[2] with
                                 // otherWinTarget, so each setting keeps its own value. A cached 0
                                 // becomes 3. If settings[1] is neither 0 nor 1, it is set to -1.
                                 short previousOption = otherWinTarget;
                                 otherWinTarget = settings[2];
                                 if (previousOption == 0) {
                                    previousOption = 3;
                                 }

                                 settings[2] = previousOption;
                                 if (settings[1] == 0) {
                                    nextValue = 1;
                                 } else {
                                    nextValue = 0;
                                 }
                                 break;
                              }
                           }

                           settings[1] = (short)nextValue;
                        }
                     } else if (menuIndex == 2) {
                        int nextValue = -1;
                        // Mask 12368 is 4112 | 8256, so one of these branches always runs and -1
                        // is never stored. settings[2] cycles 11,15,21 when settings[1] is 0 and 3,5,7
                        // otherwise. 4112 steps back and 8256 forward, and an unknown value
                        // restarts at 11 or 3.
                        if ((lastKeyPress & 4112) != 0) {
                           if (settings[1] == 0) {
                              switch (settings[2]) {
                                 case 11: nextValue = 21; break;
                                 case 15: nextValue = 11; break;
                                 case 21: nextValue = 15; break;
                                 default: nextValue = 11; break;
                              }
                           } else {
                              switch (settings[2]) {
                                 case 3: nextValue = 7; break;
                                 case 5: nextValue = 3; break;
                                 case 7: nextValue = 5; break;
                                 default: nextValue = 3; break;
                              }
                           }
                        } else if ((lastKeyPress & 8256) != 0) {
                           if (settings[1] == 0) {
                              switch (settings[2]) {
                                 case 11: nextValue = 15; break;
                                 case 15: nextValue = 21; break;
                                 case 21: nextValue = 11; break;
                                 default: nextValue = 11; break;
                              }
                           } else {
                              switch (settings[2]) {
                                 case 3: nextValue = 5; break;
                                 case 5: nextValue = 7; break;
                                 case 7: nextValue = 3; break;
                                 default: nextValue = 3; break;
                              }
                           }
                        }

                        settings[2] = (short)nextValue;
                     } else {
                        boolean toggle = false;
                        int index = -1;
                        int maxVal = -1;
                        int minVal = -1;
                        // Row 0 cycles settings[0] in 0..2 and row 3 cycles settings[3] in 1..2, both
                        // wrapping either way. Rows 4 and 5 flip options[2] and options[3].
                        switch (menuIndex) {
                           case 0: {
                              index = 0;
                              maxVal = 2;
                              minVal = 0;
                              break;
                           }
                           case 3: {
                              index = 3;
                              maxVal = 2;
                              minVal = 1;
                              break;
                           }
                           case 4: {
                              toggle = true;
                              index = 2;
                              break;
                           }
                           case 5: {
                              toggle = true;
                              index = 3;
                              break;
                           }
                        }

                        if (toggle) {
                           options[index] = !options[index];
                        } else if ((lastKeyPress & 4112) != 0) {
                           settings[index]--;
                           if (settings[index] < minVal) {
                              settings[index] = (short)maxVal;
                           }
                        } else {
                           settings[index]++;
                           if (settings[index] > maxVal) {
                              settings[index] = (short)minVal;
                           }
                        }
                     }

                     screenChangePending = true;
                  }

                  if ((lastKeyPress & 32768) != 0) {
                     menuMode = 0;
                     menuIndex = courtIndex;
                     screenChangePending = true;
                  } else if ((lastKeyPress & 81952) != 0 && !isCourtLocked(courtIndex)) {
                     leave = true;
                  }

                  leftSoftKey = getString(0, 3);
                  rightSoftKey = getString(0, 0);
               }
            } else {
               leftSoftKey = getString(0, 10);
               rightSoftKey = getString(0, 4);
               if ((lastKeyPress & 32768) != 0) {
                  setScreen(3);
               } else if ((lastKeyPress & 81952) != 0 && !isCourtLocked(courtIndex)) {
                  leave = true;
               }
            }

            if (leave) {
               // settings[0], set on row 0, is applied unless gameType is 2. gameType 1 also saves before
               // moving on.
               if (gameType != 2) {
                  selectDifficulty(settings[0]);
               }

               if (gameType == 1) {
                  saveCustomSettings();
               }

               if (gameType == 2) {
                  initSavedSlots();
               } else {
                  setScreen(6);
               }
            }
            break;
         }
      }

      return true;
   }

   public static boolean paintPlayerSelect(Graphics g) {
      int filled;
      // filled counts the entries before the first -1, or teamSize if there is none.
      for(filled = 0; filled < teamSize && playerSlots[filled] != -1; ++filled) {
      }

      int navAction = handleNavigation(16, 5140, 10560, false);
      boolean textChanged = false;
      if (screenTime == 0L) {
         screenTime = lastFrameTime;
         // On the first call after screenTime is cleared, setting bits 1 and 2 makes navAction at
         // least 3. It then equals neither 1, 2 nor 4, so no scroll or pick happens on that frame,
         // and the value texts are built.
         navAction |= 3;
         textChanged = true;
      }

      if (scrollStep != 0) {
         scrollOffset += scrollStep;
         // A speed of ±20 reaches ±100 in five frames. The step then resets and menuIndex moves one
         // item, to the next for negative speed and the previous for positive, wrapping within
         // 0..15.
         if (scrollOffset <= -100) {
            scrollOffset = 0;
            scrollStep = 0;
            ++menuIndex;
            if (menuIndex >= 16) {
               menuIndex = 0;
            }

            textChanged = true;
         } else if (scrollOffset >= 100) {
            scrollOffset = 0;
            scrollStep = 0;
            --menuIndex;
            if (menuIndex < 0) {
               menuIndex = 15;
            }

            textChanged = true;
         }
      }

      byte[] challenge = (byte[])challengeRounds[challengeIndex];
      int centerPlayer = menuIndex;
      // In gameType 2, items equal to challenge[2] or challenge[3] are locked as well. A locked item
      // gets no default subtitle and cannot be picked.
      boolean lockedFlag = gameType == 2 && (challenge[2] == centerPlayer || challenge[3] == centerPlayer) || isLocked(centerPlayer);
      g.setClip(0, 0, 128, 160);
      drawMenuBackground(g);
      short[] stats = (short[])((Object[])((Object[])playerData[menuIndex])[2])[0];
      screenChanged = true;
      if (textChanged) {
         // stats[16] is split in base 12, e.g. 29 gives 2'5".
         int feet = stats[16] / 12;
         int inches = stats[16] % 12;
         primaryValueText = getString(1, 51);
         secondaryValueText = getString(1, 50);
         primaryValueText = String.valueOf(primaryValueText) + feet;
         primaryValueText = String.valueOf(primaryValueText) + "'";
         primaryValueText = String.valueOf(primaryValueText) + inches;
         primaryValueText = String.valueOf(primaryValueText) + "\"";
         secondaryValueText = String.valueOf(secondaryValueText) + stats[17];
      }

      int y = 78;
      int lineHeight = 8;
      drawText(g, 3, getString(1, stats[13]), 6, y, 20);
      y += lineHeight;
      drawText(g, 0, getString(1, stats[14]), 6, y, 20);
      y += lineHeight + 2;
      drawText(g, 0, selectText, 6, y, 20);
      y += lineHeight;
      drawText(g, 0, getString(1, stats[15]), 64, y, 17);
      y += lineHeight + 2;
      drawText(g, 0, String.valueOf(primaryValueText) + secondaryValueText, 6, y, 20);
      y += lineHeight + 1;
      drawText(g, 0, getString(1, 53), 6, y, 20);
      drawText(g, 0, getString(1, stats[31]), 58, y, 20);
      y += lineHeight + 1;
      drawText(g, 0, getString(1, 54), 6, y, 20);
      drawText(g, 0, getString(1, stats[32]), 61, y, 20);
      g.setClip(0, 0, 128, 160);
      rightSoftKey = null;

      for(int i = 0; i < teamSize; ++i) {
         if (playerSlots[i] == menuIndex) {
            rightSoftKey = getString(0, 1);
         }
      }

      if (rightSoftKey == null && !lockedFlag) {
         rightSoftKey = getString(0, 0);
      }

      int index;
      if (scrollStep != 0) {
         int side = scrollOffset < 0 ? 5 : -1;
         // While scrolling, one extra item enters on the side being revealed. Slot 5 sits right of
         // the visible 0..4 for negative speed, and slot -1 sits left for positive speed. Java %
         // keeps the sign, so menuIndex 0 with side -1 gives -3, which is corrected to 13.
         index = (menuIndex - 2 + side) % 16;
         if (index < 0) {
            index += 16;
         }

         drawPlayerSlot(g, index, side, scrollOffset, false, filled);
      }

      // Draws the outer slots in pairs: 0 and 4, then 1 and 3
      for(index = 0; index < 2; ++index) {
         int slot = index;
         for(int j = 0; j < 2; ++j) {
            // Slot s shows item menuIndex-2+s on a ring of 16. p is never below -2, so one +16 before
            // the modulo is enough.
            int slotPlayer = menuIndex - 2 + slot;
            if (slotPlayer < 0) {
               slotPlayer += 16;
            }

            slotPlayer %= 16;
            boolean picked = false;

            for(int k = 0; k < teamSize; ++k) {
               if (playerSlots[k] == slotPlayer) {
                  picked = true;
               }
            }

            drawPlayerSlot(g, slotPlayer, slot, scrollOffset, picked, filled);
            // slot becomes 4 after slot 0 and 3 after slot 1. The centre slot 2 is drawn after
            // this loop so it lies over its neighbours.
            slot = 5 - index - 1;
         }
      }

      if (scrollStep == 0) {
         g.setClip(0, 0, 128, 160);
         index = 0;
         // The arrow offset runs 0,1,2,3,4,3,2,1 over eight frames, plus 17 from the centre.
         if ((animFrame2 & 7) < 4) {
            index = animFrame2 & 3;
         } else {
            index = 4 - (animFrame2 & 3);
         }

         index += 17;
         arrowSprites.drawFrame(g, 3, 64 - index - 4, 54, 0, 0, 0);
         arrowSprites.drawFrame(g, 2, 64 + index - 2, 54, 0, 0, 0);
         ++animFrame2;
      }

      boolean selected = false;

      for(index = 0; index < teamSize; ++index) {
         if (playerSlots[index] == menuIndex) {
            selected = true;
         }
      }

      drawPlayerSlot(g, menuIndex, 2, scrollOffset, selected, filled);
      drawText(g, 3, getString(0, 54), 6, 5, 20);
      if (scrollStep == 0) {
         if ((navAction & 3) != 0) {
            if (navAction == 1) {
               scrollStep = 20;
            } else if (navAction == 2) {
               scrollStep = -20;
            }
         } else if (navAction == 4 && !lockedFlag) {
            screenChanged = true;
            boolean remove = false;

            int slotIndex;
            for(slotIndex = 0; slotIndex < teamSize; ++slotIndex) {
               // Picking an item already in the list removes it by shifting the later entries
               // left, so a second pick undoes the first.
               if (playerSlots[slotIndex] == menuIndex) {
                  for(int i = slotIndex + 1; i < teamSize; ++i) {
                     playerSlots[i - 1] = playerSlots[i];
                  }

                  remove = true;
                  break;
               }
            }

            if (!remove) {
               for(slotIndex = 0; slotIndex < teamSize; ++slotIndex) {
                  if (playerSlots[slotIndex] == -1) {
                     playerSlots[slotIndex] = (short)menuIndex;
                     break;
                  }
               }

               // filled was counted before this append, so filled equal to teamSize-1 means the
               // last free entry was just taken. The screen changes and returns before the
               // auto-scroll below.
               if (filled == teamSize - 1) {
                  if (gameType == 2) {
                     setScreen(7);
                  } else {
                     setupMatch(8, playerSlots);
                  }

                  return true;
               }

               // After adding an item, the carousel moves on to the next one by itself.
               scrollStep = -20;
            }
         }
      }

      if ((lastKeyPress & 32768) != 0) {
         // Backing out drops the selection and returns to screen 4 when gameType is 2, else to screen
         // 5.
         playerSlots = null;
         if (gameType == 2) {
            setScreen(4);
         } else {
            setScreen(5);
         }
      }

      return true;
   }

	public static boolean gameAfterPractice;
	public static int spawnCount;
	public static int resultsPage;
	public static int pendingAction2;
	static Level burstSprites;
	public static int chosenLesson;
	public static int introSide;
	public static boolean loadBarRedraw;

	// Runs one loading or unloading step per call for the current screen and draws its progress bar.
	public static boolean paintLoading(Graphics g)
	{
		resetLoadingTip();
		// A pending redraw only repaints the bar at its current step and does no loading work. A
		// loadStepTotal of 0 is drawn as 0 of 1 so the bar always gets a nonzero total.
		if (loadBarRedraw && nextScreen != 14)
		{
			screenChanged = true;
			if (loadStepTotal == 0)
			{
				LevelManager.drawProgressBar(g, 0, 1, false, false);
			}
			else
			{
				LevelManager.drawProgressBar(g, loadStep, loadStepTotal, false, false);
			}
			loadBarRedraw = false;
			return true;
		}
		// Nonzero only when board screen 8 is entered while a game is still running.
		int reentering = nextScreen == 8 && gameAfterPractice ? 1 : 0;
		// When a running board is re-entered, this frees the per-board state and jumps to step 10.
		// Steps 1 to 9 are skipped, so the menu unload and the layer reloads do not happen.
		// playerSprites is nulled here because step 10 builds it again.
		if (loadStep == 1 && reentering != 0)
		{
			for (int idx = 0; idx < actorCount; idx++)
			{
				actors[idx] = null;
			}
			ballActor = null;
			ballState = null;
			camera = null;
			UnitBehavior.setControlledUnit(null);
			UnitBehavior.setBallHolder(null);
			tipoffJumpers[0] = null;
			tipoffJumpers[1] = null;
			drawOrder = null;
			setShakeOffset(0, 0);
			replayFrames = null;
			replayCamera = null;
			teamNameIds = null;
			ballTarget = null;
			lastBallHandler = null;
			shooter = null;
			playerSprites = null;
			System.gc();
			loadStep = 10;
			return true;
		}
		switch (nextScreen)
		{
		case 14:
			return false;
		case 1:
			// Step 0 does no work and only advances the counter, so the first visible bar is 1 of
			// 22.
			if (loadStep != 0)
			{
				if (loadStep == 1)
				{
					SplashCanvas.openResource("/d1", true);
					playerPortraits = new Level();
					playerPortraits.load(SplashCanvas.readChunk(8, false), 0);
					SplashCanvas.releaseChunk(8);
					playerPortraits.buildImage(0, 0, -1, -1);
					playerPortraits.buildImage(1, 0, -1, -1);
					pickMarks = new Level();
					pickMarks.load(SplashCanvas.readChunk(13, false), 0);
					SplashCanvas.releaseChunk(13);
					pickMarks.buildImage(0, 0, -1, -1);
				}
				else if (loadStep == 2)
				{
					refereeSprites = new Level();
					refereeSprites.load(SplashCanvas.readChunk(12, false), 0);
					SplashCanvas.releaseChunk(12);
					refereeSprites.buildImage(0, 0, -1, -1);
					actors[4] = SpriteFactory.createActor(4, 3, refereeSprites, null, 1);
					UnitBehavior.queueAction((Object[])actors[4], 36);
				}
				else if (loadStep == 3)
				{
					menuBackground = new Level();
					menuBackground.load(SplashCanvas.readChunk(6, false), 0);
					SplashCanvas.releaseChunk(6);
					menuBackground.buildImage(0, 0, -1, -1);
					menuDecoration = new Level();
					menuDecoration.load(SplashCanvas.readChunk(7, false), 0);
					SplashCanvas.releaseChunk(7);
					menuDecoration.buildImage(0, 0, -1, -1);
				}
				else if (loadStep == 4)
				{
					titleBackground = new Level();
					titleBackground.load(SplashCanvas.readChunk(3, false), 0);
					SplashCanvas.releaseChunk(3);
					arrowSprites = new Level();
					arrowSprites.load(SplashCanvas.readChunk(11, false), 0);
					SplashCanvas.releaseChunk(11);
					arrowSprites.buildImage(0, 0, -1, -1);
					SplashCanvas.openResource("/dts", true);
					// images must exist before steps 5 to 7 fill slots 0 to 2. /dts stays open
					// until step 8 closes it.
					courtPreviews = new Image[3];
				}
				else if (loadStep < 8)
				{
					// Steps 5, 6 and 7 each render one 130x45 image into courtPreviews[0], courtPreviews[1] and
					// courtPreviews[2].
					courtPreviews[loadStep - 5] = Image.createImage(130, 45);
					previewGraphics = courtPreviews[loadStep - 5].getGraphics();
					LevelManager.drawCourtPreview(previewGraphics, loadStep - 5);
				}
				else if (loadStep == 8)
				{
					SplashCanvas.closeResource();
					loadSounds();
				}
				else if (loadStep == 9)
				{
					// /d1 is opened again here and stays open through steps 10 and 11. /dxml,
					// opened in step 13, replaces it.
					SplashCanvas.openResource("/d1", true);
					softKeyPanels = new Level();
					softKeyPanels.load(SplashCanvas.readChunk(9, false), 0);
					SplashCanvas.releaseChunk(9);
					softKeyPanels.buildImage(0, 0, -1, -1);
					courtNames = new Level();
					courtNames.load(SplashCanvas.readChunk(10, false), 0);
					SplashCanvas.releaseChunk(10);
					courtNames.buildImage(0, 0, -1, -1);
				}
				else if (loadStep == 10)
				{
					Level.fontTable = SplashCanvas.readChunk(15, false);
					fontRenderer = new Level();
					fontRenderer.load(SplashCanvas.readChunk(14, false), 0);
					SplashCanvas.releaseChunk(14);
					fontRenderer.buildImage(0, 0, -1, -1);
					fontRenderer.buildImage(0, 0, -1, -1);
				}
				else if (loadStep == 11)
				{
					fontRenderer.buildImage(2, 0, -1, -1);
					fontRenderer.buildImage(3, 0, -1, -1);
					fontRenderer.buildImage(4, 0, -1, -1);
					fontRenderer.buildImage(5, 0, -1, -1);
				}
				else if (loadStep == 12)
				{
					loadCatalog();
				}
				else if (loadStep == 13)
				{
					SplashCanvas.openResource("/dxml", true);
					for (int i = 0; i < 4; i++)
					{
						// Each of the four frame tables holds 102 entries. The bytes are masked
						// with 0xFF so values 128 to 255 stay positive instead of becoming
						// negative shorts.
						short hitSet[] = new short[102];
						byte chunk[] = SplashCanvas.readChunk(43 + i, true);
						for (int b = 0; b < 102; b++)
						{
							hitSet[b] = (short)(chunk[b] & 0xFF);
						}
						tuningTables[i] = hitSet;
					}
				}
				else if (loadStep == 14)
				{
					// A negative settings[0] means no hit set is selected, so selectDifficulty is
					// skipped.
					if (settings[0] >= 0)
					{
						selectDifficulty(settings[0]);
					}
					loadLadder(SplashCanvas.readChunk(42, false));
				}
				else if (loadStep == 15)
				{
					// The 16 item actors come from chunks 22 to 37 and are loaded four per step
					// over steps 15 to 18, which keeps each frame short. This table must be
					// allocated before steps 16 to 18 write into it.
					playerData = new Object[16];
					for (int i = 0; i < 4; i++)
					{
						playerData[i] = SpriteFactory.loadActor(i, SplashCanvas.readChunk(22 + i, false), 0, true, 0);
					}
				}
				else if (loadStep == 16)
				{
					for (int i = 4; i < 8; i++)
					{
						playerData[i] = SpriteFactory.loadActor(i, SplashCanvas.readChunk(22 + i, false), 0, true, 0);
					}
				}
				else if (loadStep == 17)
				{
					for (int i = 8; i < 12; i++)
					{
						playerData[i] = SpriteFactory.loadActor(i, SplashCanvas.readChunk(22 + i, false), 0, true, 0);
					}
				}
				else if (loadStep == 18)
				{
					for (int i = 12; i < 16; i++)
					{
						playerData[i] = SpriteFactory.loadActor(i, SplashCanvas.readChunk(22 + i, false), 0, true, 0);
					}
					System.gc();
				}
				else if (loadStep == 19)
				{
					// Steps 19 to 21 fill tables 0 to 10 from chunk pairs (2n, 2n+1). Table 3 is
					// set first. The /dxml file opened in step 13 is closed only after table 10.
					setStringTable(3, SplashCanvas.readChunk(6, false), SplashCanvas.readChunk(7, false));
					setStringTable(0, SplashCanvas.readChunk(0, false), SplashCanvas.readChunk(1, false));
					setStringTable(1, SplashCanvas.readChunk(2, false), SplashCanvas.readChunk(3, false));
					setStringTable(2, SplashCanvas.readChunk(4, false), SplashCanvas.readChunk(5, false));
				}
				else if (loadStep == 20)
				{
					setStringTable(4, SplashCanvas.readChunk(8, false), SplashCanvas.readChunk(9, false));
					setStringTable(5, SplashCanvas.readChunk(10, false), SplashCanvas.readChunk(11, false));
					setStringTable(6, SplashCanvas.readChunk(12, false), SplashCanvas.readChunk(13, false));
					setStringTable(7, SplashCanvas.readChunk(14, false), SplashCanvas.readChunk(15, false));
				}
				else if (loadStep == 21)
				{
					setStringTable(8, SplashCanvas.readChunk(16, false), SplashCanvas.readChunk(17, false));
					setStringTable(9, SplashCanvas.readChunk(18, false), SplashCanvas.readChunk(19, false));
					setStringTable(10, SplashCanvas.readChunk(20, false), SplashCanvas.readChunk(21, false));
					SplashCanvas.closeResource();
				}
				else
				{
					// Last step. The counter is reset to 0 here and the increment below makes it
					// 1.
					screen = nextScreen;
					setScreen(15);
					loadStep = 0;
				}
			}
			loadStep += 1;
			LevelManager.drawProgressBar(g, loadStep, 22, false, false);
			return true;
		default:
			return true;
		case 8:
		case 10:
			// Screens 8 and 10 share a 20-step load. Step 18 has no work and only advances the
			// counter. Here the bar is drawn before the increment, while screen 1 increments
			// first.
			if (loadStep == 0)
			{
				resultsPage = 0;
			}
			else if (loadStep == 1)
			{
				playerPortraits = null;
				pickMarks = null;
				menuBackground = null;
				menuDecoration = null;
				courtNames = null;
				previewGraphics = null;
				courtPreviews = null;
				actors = null;
				SplashCanvas.logoSplash = null;
				soundData[5] = null;
				soundData[5] = null;
				catalogArrows = null;
				catalogPageArt = null;
				catalogImage = null;
				clearStringTable(11);
				System.gc();
			}
			else if (loadStep == 2)
			{
				clearStringTable(3);
				clearStringTable(7);
				SplashCanvas.openResource("/d1", true);
			}
			else if (loadStep == 3)
			{
				// The old font is dropped and collected before the new one is loaded, so both are
				// never held at once.
				fontRenderer = null;
				System.gc();
				fontRenderer = new Level();
				fontRenderer.load(SplashCanvas.readChunk(14, false), 0);
				SplashCanvas.releaseChunk(14);
				fontRenderer.buildImage(0, 0, -1, -1);
				// Closes the /d1 file opened in step 2.
				SplashCanvas.closeResource();
			}
			else if (loadStep == 4)
			{
				SplashCanvas.openResource("/d2", true);
				hoopSprites = new Level();
				hoopSprites.load(SplashCanvas.readChunk(10, false), 0);
				SplashCanvas.releaseChunk(10);
				hoopSprites.buildImage(0, 0, -1, -1);
				sidelineSprites = new Level();
				sidelineSprites.load(SplashCanvas.readChunk(4, false), 0);
				SplashCanvas.releaseChunk(4);
				sidelineSprites.buildImage(0, 0, -1, -1);
			}
			else if (loadStep == 5)
			{
				sparkSprites = new Level();
				sparkSprites.load(SplashCanvas.readChunk(5, false), 0);
				SplashCanvas.releaseChunk(5);
				sparkSprites.buildImage(0, 0, -1, -1);
				shadowSprites = new Level();
				shadowSprites.load(SplashCanvas.readChunk(1, false), 0);
				SplashCanvas.releaseChunk(1);
				shadowSprites.buildImage(0, 0, -1, -1);
				shadowSprites.buildImage(1, 0, -1, -1);
			}
			else if (loadStep == 6)
			{
				ballSprites = new Level();
				ballSprites.load(SplashCanvas.readChunk(6, false), 0);
				SplashCanvas.releaseChunk(6);
				ballSprites.buildImage(0, 0, -1, -1);
			}
			else if (loadStep == 7)
			{
				dizzyStars = new Level();
				dizzyStars.load(SplashCanvas.readChunk(9, false), 0);
				SplashCanvas.releaseChunk(9);
				dizzyStars.buildImage(0, 0, -1, -1);
				burstSprites = new Level();
				burstSprites.load(SplashCanvas.readChunk(2, false), 0);
				SplashCanvas.releaseChunk(2);
				burstSprites.buildImage(0, 0, -1, -1);
			}
			else if (loadStep == 8)
			{
				shotMeterBars = new Level();
				shotMeterBars.load(SplashCanvas.readChunk(3, false), 0);
				SplashCanvas.releaseChunk(3);
				shotMeterBars.buildImage(0, 0, -1, -1);
				scorePlates = new Level();
				scorePlates.load(SplashCanvas.readChunk(7, false), 0);
				SplashCanvas.releaseChunk(7);
				scorePlates.buildImage(0, 0, -1, -1);
			}
			else if (loadStep == 9)
			{
				possessionIcons = new Level();
				possessionIcons.load(SplashCanvas.readChunk(0, false), 0);
				SplashCanvas.releaseChunk(0);
				possessionIcons.buildImage(0, 0, -1, -1);
				alleyOopMarker = new Level();
				alleyOopMarker.load(SplashCanvas.readChunk(8, false), 0);
				SplashCanvas.releaseChunk(8);
				alleyOopMarker.buildImage(0, 0, -1, -1);
				offscreenPointer = new Level();
				offscreenPointer.load(SplashCanvas.readChunk(11, false), 0);
				SplashCanvas.releaseChunk(11);
				// Builds one image for each of offscreenPointer.paletteCount entries. When the count is
				// zero, no image is built.
				for (int i = 0; i < offscreenPointer.paletteCount; i++)
				{
					offscreenPointer.buildImage(i, 0, -1, -1);
				}
			}
			else if (loadStep == 10)
			{
				// /d3 stays open until step 11 has read all 15 tile images (chunks 1 to 15).
				SplashCanvas.openResource("/d3", true);
				playerSprites = new Level();
				playerSprites.load(SplashCanvas.readChunk(0, false), 0);
			}
			else if (loadStep == 11)
			{
				for (int i = 0; i < 15; i++)
				{
					playerSprites.setImageData(i, SplashCanvas.readChunk(1 + i, false));
				}
				SplashCanvas.closeResource();
			}
			else if (loadStep == 12)
			{
				// Slots 0 to 7 are fixed actors and the paired actors start at slot 8. For
				// example, a teamSize of 3 gives 8 + 6 = 14 entities.
				actorCount = 8 + (teamSize << 1);
				actors = new Object[actorCount];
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
				for (int i = 0; i < teamSize << 1; i++)
				{
					// The first teamSize actors use firstType and the rest use secondType. Each
					// actor's data chunk is 22 plus its playerSlots entry.
					actors[8 + i] = SpriteFactory.loadActor(i, SplashCanvas.readChunk(22 + playerSlots[i], false), 8, false, i / teamSize == 0 ? firstType : secondType);
					SplashCanvas.releaseChunk(22 + playerSlots[i]);
					UnitBehavior.queueAction((Object[])actors[8 + i], 34);
				}
				SpriteFactory.buildPlayerImages();
			}
			else if (loadStep == 13)
			{
				// Intro data, the background buffer and the sprite tables are loaded only for a
				// fresh board, not when a running one is re-entered.
				if (reentering == 0)
				{
					introBandData = new Object[2];
					introBandData[0] = SplashCanvas.readChunk(48, false);
					SplashCanvas.releaseChunk(48);
					introBandData[1] = SplashCanvas.readChunk(47, false);
					SplashCanvas.releaseChunk(47);
				}
				if (reentering == 0)
				{
					bufferImage = Image.createImage(fieldWidth, fieldHeight);
				}
			}
			else if (loadStep == 14)
			{
				if (reentering == 0)
				{
					formationZones = (Object[])parseZones(SplashCanvas.readChunk(38, false));
					courtZones = (Object[])parseZones(SplashCanvas.readChunk(40, false));
					tipoffZones = (Object[])parseZones(SplashCanvas.readChunk(39, false));
					scoringZones = (Object[])parseZones(SplashCanvas.readChunk(41, false));
				}
				// Closes the /dxml file opened in step 12, whether or not the tables were read.
				SplashCanvas.closeResource();
			}
			else if (loadStep == 15)
			{
				actors[6] = SpriteFactory.createActor(6, 2, hoopSprites, null, 0);
				actors[7] = SpriteFactory.createActor(7, 2, hoopSprites, null, 0);
				// Entities 1 and 3 are placed at x 120 and 122 and face direction 2. They mirror
				// entities 0 and 2 at x 8 and 6.
				actors[0] = SpriteFactory.createActor(0, 4, sidelineSprites, null, 1);
				actors[1] = SpriteFactory.createActor(1, 4, sidelineSprites, null, 1);
				actors[2] = SpriteFactory.createActor(2, 4, sidelineSprites, null, 1);
				actors[3] = SpriteFactory.createActor(3, 4, sidelineSprites, null, 1);
				UnitBehavior.setAnimation((Object[])actors[0], 0, 0);
				UnitBehavior.setAnimation((Object[])actors[1], 0, 0);
				UnitBehavior.setAnimation((Object[])actors[2], 1, 0);
				UnitBehavior.setAnimation((Object[])actors[3], 1, 0);
				UnitBehavior.moveRelative((Object[])actors[0], 8, 12, 0, 0);
				UnitBehavior.moveRelative((Object[])actors[1], 120, 12, 0, 0);
				UnitBehavior.moveRelative((Object[])actors[2], 6, 16, 0, 0);
				UnitBehavior.moveRelative((Object[])actors[3], 122, 16, 0, 0);
				UnitBehavior.setFacing((Object[])actors[1], 2);
				UnitBehavior.setFacing((Object[])actors[3], 2);
				System.gc();
			}
			else if (loadStep == 16)
			{
				if (reentering == 0)
				{
					SplashCanvas.openResource("/dts", true);
					LevelManager.loadCourt(courtIndex);
					SplashCanvas.closeResource();
				}
				// camera has 13 entries. All are zero except entry 10, which is 147, and entry
				// 11, which is -5 on screen 10 and -9 otherwise.
				camera = new short[13];
				short zero;
				camera[0] = zero = 0;
				camera[4] = camera[3] = camera[2] = camera[1] = zero;
				camera[9] = camera[8] = camera[7] = camera[6] = camera[5] = zero;
				camera[10] = 147;
				camera[11] = (short)(nextScreen == 10 ? -5 : -9);
				camera[12] = zero;
				resetView();
			}
			else if (loadStep == 17)
			{
				ballActor = (Object[])SpriteFactory.createActor(5, 1, ballSprites, null, 0);
				// ballState is element 1 of the board sprite array. It is the same short[] that
				// step 19 and the camera code read.
				ballState = (short[])ballActor[1];
				actors[5] = ballActor;
				actors[4] = SpriteFactory.createActor(4, 3, refereeSprites, null, 1);
				UnitBehavior.queueAction((Object[])actors[4], 0);
				UnitBehavior.setHidden((Object[])actors[4], true);
				// drawOrder starts as the identity order 0 to actorCount-1, then sortDrawOrder
				// reorders it.
				drawOrder = new byte[actorCount];
				for (int i = 0; i < actorCount; i++)
				{
					drawOrder[i] = (byte)i;
				}
				sortDrawOrder();
				if (nextScreen == 8)
				{
					camera[12] = 0;
					// With no saved position, the camera follows the board sprite, offset by 64
					// and 80. Otherwise it restores the position from ballCarrierState.
					if (ballCarrierState == null)
					{
						short ballState[] = (short[])((Object[])actors[5])[1];
						moveCamera(ballState[23] - 64, ballState[24] - 80, 0);
						cameraTarget = actors[5];
					}
					else
					{
						moveCamera(ballCarrierState[23] - 64, ballCarrierState[24] - 80, 0);
					}
				}
				else
				{
					chosenLesson = 1;
					menuIndex = 0;
				}
				// The two wall actors move by the same amount in opposite directions, courtHalfLength + 5
				// each.
				UnitBehavior.moveRelative((Object[])actors[6], -(courtHalfLength + 5), 0, 0x2D, 0);
				UnitBehavior.moveRelative((Object[])actors[7], courtHalfLength + 5, 0, 0x2D, 0);
				UnitBehavior.setFacing((Object[])actors[6], 2);
			}
			else if (loadStep == 19)
			{
				if (gameAfterPractice)
				{
					gameAfterPractice = false;
				}
				// There are 30 rows, each with one short[8] per entity except one. replayCamera holds
				// two codes per row (60 in total).
				replayFrames = new Object[30];
				replayCamera = new short[60];
				for (int i = 0; i < 30; i++)
				{
					Object row[] = new Object[actorCount - 1];
					replayFrames[i] = row;
					for (int j = 0; j < actorCount - 1; j++)
					{
						row[j] = new short[8];
					}
				}
				replayPlayIndex = -1;
				replayWriteIndex = -1;
				teamNameIds = new short[2];
				screen = nextScreen;
				// Screens other than 10 start the game and return here without drawing the bar or
				// advancing the counter.
				if (nextScreen != 10)
				{
					leftSoftKey = getString(0, 29);
					rightSoftKey = getString(4, 87);
					boxScores = new Object[teamSize << 1];
					for (int i = 0; i < teamSize << 1; i++)
					{
						boxScores[i] = new byte[14];
					}
					startMatch();
					playSound(3);
					return true;
				}
				else
				{
					UnitBehavior.setControlledUnit(null);
					messageText = null;
					rightSoftKey = getString(6, 0);
					if (gameType == -1)
					{
						leftSoftKey = getString(0, 10);
					}
					else
					{
						leftSoftKey = getString(0, 9);
					}
					UnitBehavior.setHidden((Object[])actors[4], true);
					gamePhase = 0;
					screenChangePending = true;
				}
			}
			LevelManager.drawProgressBar(g, loadStep, 19, false, false);
			loadStep += 1;
			return true;
		case 26:
			// Screen 26 unloads the board and reloads the menu assets over steps 0 to 16, drawn
			// out of 16. Steps 10 and 15 do no work.
			if (loadStep == 0)
			{
				hoopSprites = null;
				sidelineSprites = null;
				sparkSprites = null;
				shadowSprites = null;
				ballSprites = null;
				dizzyStars = null;
				burstSprites = null;
				shotMeterBars = null;
				scorePlates = null;
				possessionIcons = null;
				alleyOopMarker = null;
				offscreenPointer = null;
				System.gc();
				// Masking off the sign bit keeps the remainder non-negative: 0 to 18 inside a
				// round, or 0 to 19 from base 0x13 otherwise.
				int rnd = cRockTheRim.random.nextInt() & 0x7FFFFFFF;
				if (matchWon)
				{
					messageText = getStringAt(0xa, 0, rnd % 19);
				}
				else
				{
					messageText = getStringAt(0xa, 0x13, rnd % 20);
				}
			}
			else if (loadStep == 1)
			{
				playerSprites = null;
				System.gc();
			}
			else if (loadStep == 2)
			{
				bufferImage = null;
				LevelManager.floorTileIds = null;
				LevelManager.floorTileFlags = null;
				LevelManager.backgroundTileIds = null;
				LevelManager.backgroundTileFlags = null;
				LevelManager.floorImages = null;
				LevelManager.backgroundImages = null;
				System.gc();
			}
			else if (loadStep == 3)
			{
				for (int i = 0; i < actorCount; i++)
				{
					// With skipResults, every entity is dropped. Otherwise the fixed slots 0 to 7
					// are dropped, and each paired actor keeps its array with element 0 cleared.
					if (skipResults)
					{
						actors[i] = null;
					}
					else if (i < 8)
					{
						actors[i] = null;
					}
					else
					{
						((Object[])actors[i])[0] = null;
					}
				}
				for (int i = 0; i < 2; i++)
				{
					introBandData[i] = null;
				}
				introBandHeights = null;
				introBandColors = null;
				System.gc();
			}
			else if (loadStep == 4)
			{
				formationZones = null;
				courtZones = null;
				tipoffZones = null;
				scoringZones = null;
				ballActor = null;
				ballState = null;
				camera = null;
				UnitBehavior.setControlledUnit(null);
				UnitBehavior.setBallHolder(null);
				tipoffJumpers[0] = null;
				tipoffJumpers[1] = null;
				drawOrder = null;
				setShakeOffset(0, 0);
				replayFrames = null;
				replayCamera = null;
				teamNameIds = null;
				ballTarget = null;
				lastBallHandler = null;
				shooter = null;
				System.gc();
			}
			else if (loadStep == 5)
			{
				loadCatalog();
			}
			else if (loadStep == 6)
			{
				// /d1 stays open through step 12, which closes it after the font images are built.
				SplashCanvas.openResource("/d1", true);
				playerPortraits = new Level();
				playerPortraits.load(SplashCanvas.readChunk(8, false), 0);
				SplashCanvas.releaseChunk(8);
				playerPortraits.buildImage(0, 0, -1, -1);
				playerPortraits.buildImage(1, 0, -1, -1);
				pickMarks = new Level();
				pickMarks.load(SplashCanvas.readChunk(13, false), 0);
				SplashCanvas.releaseChunk(13);
				pickMarks.buildImage(0, 0, -1, -1);
			}
			else if (loadStep == 7)
			{
				menuBackground = new Level();
				menuBackground.load(SplashCanvas.readChunk(6, false), 0);
				SplashCanvas.releaseChunk(6);
				menuBackground.buildImage(0, 0, -1, -1);
				SplashCanvas.logoSplash = new Level();
				SplashCanvas.logoSplash.load(SplashCanvas.readChunk(0, false), 0);
				SplashCanvas.releaseChunk(0);
			}
			else if (loadStep == 8)
			{
				menuDecoration = new Level();
				menuDecoration.load(SplashCanvas.readChunk(7, false), 0);
				SplashCanvas.releaseChunk(7);
				menuDecoration.buildImage(0, 0, -1, -1);
			}
			else if (loadStep == 9)
			{
				courtNames = new Level();
				courtNames.load(SplashCanvas.readChunk(10, false), 0);
				SplashCanvas.releaseChunk(10);
				courtNames.buildImage(0, 0, -1, -1);
			}
			else if (loadStep == 10)
			{
			}
			else if (loadStep == 11)
			{
				fontRenderer = null;
				System.gc();
				fontRenderer = new Level();
				fontRenderer.load(SplashCanvas.readChunk(14, false), 0);
				SplashCanvas.releaseChunk(14);
				fontRenderer.buildImage(0, 0, -1, -1);
				fontRenderer.buildImage(0, 0, -1, -1);
			}
			else if (loadStep == 12)
			{
				fontRenderer.buildImage(2, 0, -1, -1);
				fontRenderer.buildImage(3, 0, -1, -1);
				fontRenderer.buildImage(4, 0, -1, -1);
				fontRenderer.buildImage(5, 0, -1, -1);
				SplashCanvas.closeResource();
			}
			else if (loadStep == 13)
			{
				SplashCanvas.openResource("/dxml", true);
				setStringTable(3, SplashCanvas.readChunk(6, false), SplashCanvas.readChunk(7, false));
				setStringTable(7, SplashCanvas.readChunk(14, false), SplashCanvas.readChunk(15, false));
				SplashCanvas.closeResource();
			}
			else if (loadStep == 14)
			{
				SplashCanvas.openResource("/dts", true);
				courtPreviews = new Image[3];
				// Redraws the three 130x45 images that screen 1 built in steps 5 to 7.
				for (int i = 0; i < 3; i++)
				{
					courtPreviews[i] = Image.createImage(130, 45);
					previewGraphics = courtPreviews[i].getGraphics();
					LevelManager.drawCourtPreview(previewGraphics, i);
				}
				SplashCanvas.closeResource();
			}
			else if (loadStep == 16)
			{
				// This path returns before the increment, so the counter stays at 16 once
				// skipResults is cleared.
				if (skipResults)
				{
					skipResults = false;
					if (gameAfterPractice)
					{
						gameAfterPractice = false;
						startSelectedMode();
					}
					else
					{
						setScreen(3);
						playSound(5);
						playSound(6);
					}
					return true;
				}
				// Without skipResults, the load finishes on the stats screen 11 with the animation
				// reset.
				setScreen(11);
				scrollOffset = 0;
			}
			loadStep += 1;
			LevelManager.drawProgressBar(g, loadStep, 16, false, false);
			return true;
		}
	}

    public static int lessonKeys;
    public static int userTeam;
    public static int cpuTeam;
    public static int clipTop;
    public static int clipBottom;

    public static boolean updateInfoScreens(Graphics graphics) {
        switch (screen) {
        case 10: {
            if (gamePhase < 0) {
                paintScene(graphics, false);
                paintListMenu(graphics, true);
                screenChangePending = true;
                break;
            }
            Object[] mainUnit = (Object[]) actors[8];
            // menuIndex of 0 means the scenario in chosenLesson has not been set up yet. Setup ends by
            // copying chosenLesson into menuIndex, so it runs once per choice.
            if (menuIndex == 0) {
                startMatch();
                switch (chosenLesson) {
                case 1:
                    UnitBehavior.placeInZone((Object[]) actors[8], 3, -3, true, true, false, 0);
                    // Units occupy actors[8] up to actors[8 + 2*teamSize - 1]. This sends
                    // every unit except actors[8] off screen.
                    for (int i = 1; i < (teamSize << 1); i++) {
                        UnitBehavior.retreatOffscreen((Object[]) actors[8 + i]);
                    }
                    lessonTitle = getString(6, 1);
                    break;
                case 2:
                    UnitBehavior.moveRelative(mainUnit, -28, 0, 0, 0);
                    UnitBehavior.moveRelative((Object[]) actors[9], 28, 0, 0, 0);
                    UnitBehavior.setFacing((Object[]) actors[9], 2);
                    UnitBehavior.setFacing((Object[]) actors[8], 0);
                    UnitBehavior.setBallHolder(mainUnit);
                    UnitBehavior.queueAction(mainUnit, 33);
                    UnitBehavior.queueAction((Object[]) actors[9], 34);
                    UnitBehavior.queueAction(((Object[]) actors[5]), 0);
                    // Keeps actors[8] and actors[9] for the face-off and sends the rest off
                    // screen.
                    for (int j = 2; j < (teamSize << 1); j++) {
                        UnitBehavior.retreatOffscreen((Object[]) actors[8 + j]);
                    }
                    lessonTitle = getString(6, 2);
                    break;
                case 5:
                    UnitBehavior.placeInZone((Object[]) actors[9], 3, -3, true, true, false, 0);
                    UnitBehavior.placeInZone(mainUnit, 1, -3, true, false, false, 0);
                    UnitBehavior.retreatOffscreen((Object[]) actors[10]);
                    UnitBehavior.retreatOffscreen((Object[]) actors[11]);
                    lessonTitle = getString(6, 5);
                    break;
                case 6:
                    UnitBehavior.placeInZone((Object[]) actors[9], 1, -3, true, false, false, 0);
                    UnitBehavior.placeInZone(mainUnit, 2, -3, true, true, false, 0);
                    UnitBehavior.retreatOffscreen((Object[]) actors[10]);
                    UnitBehavior.retreatOffscreen((Object[]) actors[11]);
                    lessonTitle = getString(6, 6);
                    break;
                case 7:
                    UnitBehavior.moveRelative(mainUnit, -30, 0, 0, 0);
                    UnitBehavior.moveRelative((Object[]) actors[10], 30, 0, 0, 0);
                    UnitBehavior.setFacing((Object[]) actors[10], 2);
                    UnitBehavior.setFacing((Object[]) actors[8], 0);
                    UnitBehavior.setBallHolder(mainUnit);
                    UnitBehavior.queueAction(mainUnit, 33);
                    UnitBehavior.queueAction((Object[]) actors[10], 34);
                    UnitBehavior.queueAction(((Object[]) actors[5]), 0);
                    UnitBehavior.retreatOffscreen((Object[]) actors[9]);
                    UnitBehavior.retreatOffscreen((Object[]) actors[11]);
                    lessonTitle = getString(6, 7);
                    break;
                case 3:
                case 4:
                case 8:
                case 9:
                case 10:
                    // lessonKeys is set only for choices 8, 9 and 10; choices 3 and 4 leave it as
                    // it was.
                    switch (chosenLesson) {
                    case 8:
                        lessonKeys = 32;
                        break;
                    case 9:
                        lessonKeys = 1;
                        break;
                    case 10:
                        lessonKeys = 262144;
                        break;
                    default:
                        break;
                    }
                    UnitBehavior.placeInZone((Object[]) actors[10], 3, -3, true, true, false, 0);
                    UnitBehavior.placeInZone(mainUnit, 1, -3, false, false, false, 0);
                    UnitBehavior.retreatOffscreen((Object[]) actors[9]);
                    UnitBehavior.retreatOffscreen((Object[]) actors[11]);
                    int drillTitleId;
                    // Every choice reaching here uses its own number as the name id; 3 is also the
                    // fallback.
                    switch (chosenLesson) {
                    case 8:
                        drillTitleId = 8;
                        break;
                    case 9:
                        drillTitleId = 9;
                        break;
                    case 10:
                        drillTitleId = 10;
                        break;
                    case 4:
                        drillTitleId = 4;
                        break;
                    default:
                        drillTitleId = 3;
                        break;
                    }
                    lessonTitle = getString(6, drillTitleId);
                    break;
                default:
                    break;
                }
                camera[12] = 0;
                // Subtracting 64 and 80, half of the 128x160 screen, centres the camera on the
                // unit position in stats[23] and stats[24]. With no cached bytes, actors[5] is
                // both the camera source and cameraTarget.
                if ((ballCarrierState == null)) {
                    short[] ballState = (short[]) ((Object[]) actors[5])[1];
                    moveCamera(ballState[23] - 64, ballState[24] - 80, 0);
                    cameraTarget = actors[5];
                } else {
                    moveCamera(ballCarrierState[23] - 64, ballCarrierState[24] - 80, 0);
                }
                menuIndex = chosenLesson;
                messageText = Integer.toString(menuIndex);
                // Builds the counter text, for example "7/10".
                messageText = new StringBuffer().append(messageText).append("/10").toString();
            }
            if ((menuIndex == 5) && (controlledActor == ballCarrier) && (controlledState[18] == 33)) {
                UnitBehavior.queueAction((Object[]) controlledActor, 11);
            } else if (menuIndex == 4 && controlledActor == ballCarrier && controlledState[18] == 33) {
                UnitBehavior.queueAction((Object[]) controlledActor, 12);
            }

            // Order per frame: every entity applies its pending action, units are dispatched,
            // every entity updates, then movement, camera and scroll physics run, and painting
            // comes last.
            for (int i = 0; i < actorCount; i++) {
                UnitBehavior.applyPendingAction((Object[]) actors[i]);
            }
            for (int i = 0; i < (teamSize << 1); i++) {
                Object[] entity =
                        (Object[]) actors[8 + i];
                // Units with bit 16 set in short[21] are not dispatched this frame.
                if ((((short[]) entity[1])[21] & 16) == 0) {
                    ActionDispatcher.dispatch(entity);
                }
            }
            for (int i = 0; i < actorCount; i++) {
                UnitBehavior.dispatchUpdate((Object[]) actors[i]);
            }
            LevelManager.steerBall();
            trackCamera();
            updateScrollPhysics();

            paintScene(graphics, true);
            drawTextArea(graphics, 0, lessonTitle, 64, 6, 123, 160, 1 | 16);
            if (controlledActor == null) {
                int textWidth = drawText(graphics, 0, messageText, 64, 142, 3);
                graphics.setClip(0, 0, 128, 160);
                graphics.setColor(0);
                // The arrows are drawn in 0xFF4800 except on every fifth frame, when they use
                // black, which makes them blink.
                if (animFrame2 % 5 != 0) {
                    graphics.setColor(16730112);
                }
                // The arrows sit beside the counter centred at x 64. A text width of 20 puts the
                // left arrow at 48 and the right at 76.
                arrowSprites.drawFrame(graphics, 3, (64 - (textWidth >> 1) - 6), 138, 0, 0, 0);
                arrowSprites.drawFrame(graphics, 2, ((64 + (textWidth >> 1)) + 2), 138, 0, 0, 0);
                animFrame2++;
            }

            screenChangePending = true;
            // after 15 s without a selection the lessonStartTime is reset and key bit 0x2000 is raised
            final long now = (System.currentTimeMillis() + SplashCanvas.timeOffset);
            if (controlledActor == null
                    && now - lessonStartTime >= 15000L
                    && lessonStartTime > 0) {
                // A positive lessonStartTime under 15000 is an elapsed time parked by the 0x8000 branch,
                // not a timestamp. It is turned back into a timestamp that keeps that elapsed
                // time: 4000 parked becomes now - 4000, so the idle bit fires about 11 s later.
                if (lessonStartTime > 0 && lessonStartTime < 15000L) {
                    lessonStartTime
                            = (System.currentTimeMillis()
                            + SplashCanvas.timeOffset)
                            - lessonStartTime;
                } else {
                    lessonStartTime = (System.currentTimeMillis() + SplashCanvas.timeOffset);
                    lastKeyPress |= 8192;
                }
            } else if (lessonStartTime <= 0) {
                lessonStartTime = (System.currentTimeMillis() + SplashCanvas.timeOffset);
            }
            if ((lastKeyPress & 0x10000) != 0) {
                if (controlledActor == null) {
                    UnitBehavior.setControlledUnit((Object[]) actors[8]);
                    rightSoftKey = getString(0, 4);
                    leftSoftKey = getString(0, 3);
                    screenChangePending = true;
                } else {
                    // Steps to the next scenario with wrap-around (10 to 1). Zeroing menuIndex makes
                    // the next frame rebuild the scene through the setup block.
                    menuIndex++;
                    if (menuIndex > 10) {
                        menuIndex = 1;
                    }
                    chosenLesson = menuIndex;
                    menuIndex = 0;
                    break;
                }
            } else if ((lastKeyPress & 0x8000) != 0) {
                if (controlledActor == null) {
                    // A negative gamePhase records the scenario (menuIndex 3 gives -4). While it
                    // stays negative, this screen only paints and skips all updates.
                    gamePhase = (-menuIndex - 1);
                    if (gameType == -1) {
                        // Parks the running timer as elapsed milliseconds before leaving for state
                        // 8, so the 15 s idle wait resumes rather than restarts. A zero or
                        // negative lessonStartTime becomes the full current time here.
                        if (lessonStartTime <= 0 || lessonStartTime >= 15000L) {
                            lessonStartTime
                                    = (System.currentTimeMillis() + SplashCanvas.timeOffset) - lessonStartTime;
                        }
                        openMenu(8, 1);
                    } else {
                        openMenu(15, 0);
                    }
                    break;
                }
                lessonStartTime = (System.currentTimeMillis() + SplashCanvas.timeOffset);
                controlledUnitData[8] |= 64;
                UnitBehavior.setControlledUnit(null);
                rightSoftKey = getString(6, 0);
                if (gameType == -1) {
                    leftSoftKey = getString(0, 10);
                } else {
                    leftSoftKey = getString(0, 9);
                }
            } else {
                // menuIndex is lowered by one around handleNavigation and restored if neither of the
                // low two result bits is set. When one is set, chosenLesson becomes menuIndex + 1 and
                // menuIndex is zeroed, so the chosen scenario is built next frame.
                menuIndex--;
                if (controlledActor == null && (handleNavigation(10, 5140, 10560, true) & 3) != 0) {
                    lessonStartTime = (System.currentTimeMillis() + SplashCanvas.timeOffset);
                    chosenLesson = menuIndex + 1;
                    menuIndex = 0;
                    break;
                }
                menuIndex += 1;
            }
            break;
        }
        case 11: {
            // screenChanged is forced true, so the whole stats page is repainted every frame.
            screenChanged = true;
            int rowY = 0;
            int listTop = 0;
            rightSoftKey = getString(0, 4);

            if (screenChanged) {
                graphics.setClip(0, 0, 128, 160);
                drawMenuBackground(graphics);

                int titleY = 11;
                drawText(graphics, 3, getString(0, 61), 5, titleY, 36);
                int lineHeight = 8;
                boolean firstPair = menuIndex == 0;
                drawText(graphics, 0, getString(0, firstPair ? 53 : 56), 64, 22, 17);
                drawText(graphics, 0, getString(0, 57), 64, 29, 17);
                String scoreText = Integer.toString(firstPair ? teamScores[userTeam] : teamScores[cpuTeam]);
                drawText(graphics, 0, getString(0, 58), 64, 40, 17);
                drawText(graphics, 0, scoreText, 64, 47, 17);
                drawText(graphics, 3, getString(0, 59), 64, 62, 17);

                listTop = 80;
                int maxWidth = 0;
                rowY = listTop;
                int anchor = 20;
                // row captions, seven rows per page
                for (int row = resultsPage * 7; row < (resultsPage + 1) * 7 && row < 13; row++) {
                    int width = drawText(graphics, 0, getStringAt(2, 0, row), 64, rowY, 17);
                    if (width > maxWidth) {
                        maxWidth = width;
                    }
                    rowY += lineHeight;
                }

                int columnX = 15;
                // Side 0 is drawn at x 15 with anchor 20 and side 1 at x 113 with anchor 24,
                // matching the Graphics values LEFT|TOP and RIGHT|TOP.
                for (int side = 0; side < 2; side++) {
                    rowY = listTop;
                    Object[] unit;
                    // menuIndex 0 shows actors[8] and actors[9] with the current player's score;
                    // any other value shows actors[10] and actors[11] with the opponent's.
                    if (firstPair) {
                        unit = (Object[]) actors[8 + side];
                    } else {
                        unit = (Object[]) actors[10 + side];
                    }
                    final byte[] boxScore = getBoxScore(unit);
                    for (int row = resultsPage * 7; row < (resultsPage + 1) * 7 && row < 13; row++) {
                        int value = 0;
                        boolean percent = false;
                        boolean missing = false;
                        switch (row) {
                        case 0:
                            value = boxScore[0];
                            break;
                        case 1:
                            value = boxScore[1];
                            break;
                        case 2:
                            value = boxScore[2];
                            break;
                        case 3:
                            // A zero total shows "-" rather than dividing by zero. Otherwise the
                            // ratio passed to divideRounded is scaled by 100, so 7 and 9 pass 700
                            // and 9.
                            if (boxScore[2] == 0) {
                                missing = true;
                                break;
                            }
                            value = divideRounded(boxScore[1] * 100, boxScore[2]);
                            percent = true;
                            break;
                        case 4:
                            value = boxScore[3];
                            break;
                        case 5:
                            value = boxScore[4];
                            break;
                        case 6:
                            if (boxScore[4] == 0) {
                                missing = true;
                                break;
                            }
                            value = divideRounded(boxScore[3] * 100, boxScore[4]);
                            percent = true;
                            break;
                        case 7:
                            value = boxScore[5];
                            break;
                        case 8:
                            value = boxScore[7];
                            break;
                        case 9:
                            value = boxScore[8];
                            break;
                        case 10:
                            value = boxScore[9];
                            break;
                        case 11:
                            value = boxScore[10];
                            break;
                        case 12:
                            value = boxScore[12];
                            break;
                        default:
                            break;
                        }
                        int width;
                        if (missing) {
                            width = drawText(graphics, 0, new String("-"), columnX, rowY, anchor);
                        } else {
                            valueText = Integer.toString(value);
                            if (percent) {
                                valueText = new StringBuffer().append(valueText).append(new String("%")).toString();
                                width = drawText(graphics, 0, valueText, columnX, rowY, anchor);
                            } else {
                                width = drawText(graphics, 0, valueText, columnX, rowY, anchor);
                            }
                        }
                        if (width > maxWidth) {
                            maxWidth = width;
                        }
                        rowY += lineHeight;
                    }
                    columnX = 113;
                    anchor = 24;
                    maxWidth = 0;
                }
            }

            // icons slide in from opposite sides
            int slide = (6 - scrollOffset) * 10;
            for (int k = 0; k < 2; k++) {
                // Negating before each use makes icon 0 start left of its place and icon 1 right
                // of it. At scrollOffset 2, slide is 40, giving x -30 and x 130; at scrollOffset 6 both
                // are in place.
                slide = -slide;
                drawPlayerPortrait(graphics, menuIndex == 0 ? (int) playerSlots[k] : (int) playerSlots[teamSize + k], 10 + k * 80 + slide, 20);
            }
            int bounce;
            // Gives the sequence 0,1,2,3,4,3,2,1 over 8 frames, for a back-and-forth arrow bob.
            if ((animFrame2 & 7) < 4) {
                bounce = animFrame2 & 3;
            } else {
                bounce = 4 - (animFrame2 & 3);
            }
            graphics.setClip(0, 0, 128, 160);
            arrowSprites.drawFrame(graphics, 3, 46 - bounce, 30, 0, 0, 0);
            arrowSprites.drawFrame(graphics, 2, 78 + bounce, 30, 0, 0, 0);
            arrowSprites.drawFrame(graphics, 0, 61, listTop - 8 - bounce / 2, 0, 0, 0);
            arrowSprites.drawFrame(graphics, 1, 61, rowY + bounce / 2 + 1, 0, 0, 0);

            if (seriesResultShown) {
                // At scrollOffset 0 the box is 30 px tall and the hint sits at x 0. At scrollOffset 6 the
                // box is 80 px and the hint is centred at x 64; the second line appears only then.
                int boxHeight = scrollOffset * 50 / 6 + 30;
                graphics.setClip(0, 0, 128, 160);
                graphics.setColor(0);
                graphics.fillRect(0, 80 - (boxHeight >> 1), 128, boxHeight);
                int hintX = scrollOffset * 64 / 6;
                drawText(graphics, 2, roundStatusText, hintX, 80 - 10 - 1, 17);
                if (scrollOffset >= 6) {
                    drawText(graphics, 0, getString(0, 21), 64, 80 + 1, 17);
                }
            }

            animFrame2++;
            if (scrollOffset < 6) {
                scrollOffset++;
            }
            // While the title box is up, input only dismisses it, and only once the grow animation
            // has finished. Leaving before handleNavigation ignores all other keys.
            if (seriesResultShown) {
                if (lastKeyPress != 0 && scrollOffset >= 6) {
                    seriesResultShown = false;
                }
                break;
            }
            handleNavigation(2, 4112, 8256, true);

            // Only two pages exist, so paging wraps both ways between 0 and 1.
            if ((lastKeyPress & 1028) != 0) {
                resultsPage--;
                if (resultsPage < 0) {
                    resultsPage = 1;
                }
            } else if ((lastKeyPress & 2304) != 0) {
                resultsPage++;
                if (resultsPage > 1) {
                    resultsPage = 0;
                }
            }
            // Either of these key groups restarts the icon slide-in.
            if ((lastKeyPress & 4112) != 0
                    || (lastKeyPress & 8256) != 0) {
                scrollOffset = 0;
            }
            if ((lastKeyPress & 32768) != 0) {
                if (gameType != 2 && !newUnlocks) {
                    setupMatch(8, playerSlots);
                }
                break;
            }
            // 81952 is 0x14020, the same mask screens 12 and 13 use to leave.
            if ((lastKeyPress & 81952) != 0) {
                if (newUnlocks) {
                    setScreen(25);
                    break;
                }
                if (gameType == 2) {
                    if (challengeDifficulty == -1) {
                        setScreen(13);
                        break;
                    }
                    setScreen(4);
                    break;
                }
                setScreen(3);
                playSound(5);
                playSound(6);
            }
            break;
        }
        case 12:
        case 13: {
            if (screenChanged) {
                graphics.setClip(0, 0, 128, 15);
                drawMenuBackground(graphics);
                drawText(graphics, 3, getString(0, 37), 6, 5, 20);
            }
            graphics.setClip(0, 15, 128, 80);
            drawMenuBackground(graphics);
            int textSize = 0;
            // clipTop and clipBottom bound the scrolling text to y 15..95 for this one draw only
            // and go back to -1 right after.
            if (scrollOffset > 4) {
                clipTop = 15;
                clipBottom = 80;
                int storyTextId;
                // Screen 12 uses texts 0 and 1 and screen 13 uses texts 2 and 3, chosen by menuIndex.
                if (menuIndex == 0) {
                    if (screen == 12) {
                        storyTextId = 0;
                    } else {
                        storyTextId = 2;
                    }
                } else {
                    if (screen == 12) {
                        storyTextId = 1;
                    } else {
                        storyTextId = 3;
                    }
                }
                textSize = drawTextArea(graphics, 0, getString(7, storyTextId), 10, progressWidth, 108, 160, 20);
                clipTop = -1;
                clipBottom = -1;
            }
            if (scrollOffset > 4 && !screenChanged) {
                // upper half of the returned value is the text height
                int textHeight = textSize >> 16;
                if (menuIndex == 0) {
                    // Phase 0 scrolls the text up 2 px a frame until its bottom passes y 15. Then
                    // phase 1 starts the next text from y 95 and replays the bar animation.
                    if (progressWidth + textHeight < 95 - 80) {
                        menuIndex = 1;
                        progressWidth = 95;
                        scrollOffset = 0;
                    } else {
                        progressWidth -= 2;
                    }
                } else {
                    // The stop line is 28 for screen 12 and 19 for screen 13. For example, screen
                    // 12 stops scrolling once progressWidth + textHeight is 43 or less.
                    int stopLine = 9;
                    if (screen == 12) {
                        stopLine *= 3;
                    } else {
                        stopLine *= 2;
                    }
                    stopLine++;
                    int distanceToStop = progressWidth + textHeight - stopLine - (80 - 65);
                    if (distanceToStop > 0) {
                        progressWidth -= 2;
                    } else if (distanceToStop + 2 > 0) {
                        rightSoftKey = getString(0, 4);
                        screenChangePending = true;
                    }
                }
            } else {
                graphics.setClip(0, 95, 128, 55);
                drawMenuBackground(graphics);
                int step = scrollOffset;
                // The bar slides in a quarter of the frame width per step and stops after four
                // steps.
                if (step > 4) {
                    step = 4;
                }
                if (menuIndex == 0) {
                    drawSoftPanel(graphics, 1, false, softKeyPanels.getFrameWidth(1) * step / 4, 150, 40);
                } else {
                    int leftShift = softKeyPanels.getFrameWidth(1) * step / 4;
                    int rightShift = softKeyPanels.getFrameWidth(0) * step / 4;
                    drawSoftPanel(graphics, 1, false, softKeyPanels.getFrameWidth(1) - leftShift, 150, 40);
                    drawSoftPanel(graphics, 0, false, 128 - rightShift, 150, 36);
                }
                scrollOffset++;
            }
            // Leaving goes to screen 4 from 12 and to screen 3 from 13. 0x8000 alone leaves only
            // from screen 12.
            if ((lastKeyPress & 0x14020) != 0) {
                if (screen == 12) {
                    setScreen(4);
                } else {
                    setScreen(3);
                }
            } else if (screen == 12 && (lastKeyPress & 32768) != 0) {
                setScreen(3);
            }
            break;
        }
        default:
            break;
        }
        return true;
    }

  public static boolean hudVisible;
  public static boolean musicEnabled;
  public static int gamesWon;
  public static int matchesPlayed;
  public static int passCount;
  public static int playShotCount;
  public static int selectedItem;
  static Level titleFont;
  public static int possessionTicks;
  public static int ballHolder;
  public static int lastPasser;
  public static int shotPower;
  public static int shotAngle;
  public static boolean halfTimeReached;
  public static short commentaryId;
  public static int reboundPlayer;
  public static int targetPlayer;
  public static int period;
  public static int controlledPlayer;
  public static int comboCount;
  public static boolean goaltending;
  public static int highlightedPlayer;
  public static int scoreFlashTicks;
  public static int crowdLevel;
  public static boolean buzzerPlayed;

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
      if (!isLocked(player) && (mode != 10 || player != 1 && player != 10 && player != 6))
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
        for (pick = (cRockTheRim.random.nextInt() & 0x7fffffff) % poolSize; pool[pick] == -1; pick = (pick + 1) % 16) {}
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
            for (tallPick = (cRockTheRim.random.nextInt() & 0x7fffffff) % poolSize; tallPool[tallPick] == -1; tallPick = (tallPick + 1)
                    % 16) {}
            lineup[teamStart] = (short) tallPool[tallPick];
            tallPool[tallPick] = -1;
            // Clearing pool as well keeps the general pool in step, so a fallback draw for the
            // second team cannot repeat this player.
            pool[tallPick] = -1;
            tallCount--;
            int otherPick;
            for (otherPick = (cRockTheRim.random.nextInt() & 0x7fffffff) % poolSize; otherPool[otherPick] == -1; otherPick = (otherPick + 1)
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
              for (pick = (cRockTheRim.random.nextInt() & 0x7fffffff) % poolSize; pool[pick] == -1; pick = (pick
                      + 1) % 16) {}
              lineup[teamStart + member] = (short) pool[pick];
              pool[pick] = -1;
            }
          }
        }
        teamStart += teamSize;
      }
    }
    if (mode == 8)
    {
      if (playerSlots == null)
      {
        playerSlots = new short[teamSize << 1];
      }
      for (int slot = 0; slot < teamSize << 1; slot++)
      {
        playerSlots[slot] = lineup[slot];
      }
    }
    // Outside league matches only entries 1 and 2 are set, and the others stay null.
    matchLines = new String[7];
    int introVariant = (cRockTheRim.random.nextInt() & 0x7fffffff) % 5;
    int firstVariant = (cRockTheRim.random.nextInt() & 0x7fffffff) % 5;
    int secondVariant = (cRockTheRim.random.nextInt() & 0x7fffffff) % 5;
    if (mode != 10 && gameType == 2)
    {
      byte[] roundData = (byte[]) challengeRounds[challengeIndex];
      matchLines[0] = getStringAt(9, 40, introVariant);
      // roundData[1] is compared with the player's wins. Text 35 is used when the wins are exactly
      // two below it, 20 when one below, and 5 otherwise. The opponent lines below follow the same
      // rule with 30, 25 and 15.
      if (challengeWins + 2 == roundData[1])
      {
        matchLines[1] = getStringAt(9, 35, firstVariant);
      }
      else if (challengeWins + 1 == roundData[1])
      {
        matchLines[1] = getStringAt(9, 20, firstVariant);
      }
      else
      {
        matchLines[1] = getStringAt(9, 5, firstVariant);
      }
      if (challengeLosses + 2 == roundData[1])
      {
        matchLines[2] = getStringAt(9, 30, secondVariant);
      }
      else if (challengeLosses + 1 == roundData[1])
      {
        matchLines[2] = getStringAt(9, 25, secondVariant);
      }
      else
      {
        matchLines[2] = getStringAt(9, 15, secondVariant);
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
        matchLines[3 + slot] = getStringAt(9, textBase, (cRockTheRim.random.nextInt() & 0x7fffffff) % variantCount);
      }
    }
    else
    {
      matchLines[1] = getStringAt(9, 0, firstVariant);
      matchLines[2] = getStringAt(9, 10, secondVariant);
    }
    userTeam = 0;
    if (mode == 8)
    {
      userTeam = (cRockTheRim.random.nextInt() & 0x7fffffff) % 2;
    }
    cpuTeam = userTeam == 1 ? 0 : 1;
    possessionTeam = -1;
    if (mode == 8)
    {
      setScreen(8);
    }
    else
    {
      // Only this branch sets tutorialOffered and saves the settings.
      setScreen(mode);
      tutorialOffered = true;
      saveSettings();
    }
  }

  public static void startMatch()
  {
    for (int index = 6; index <= 7; index++)
    {
      Object[] actor = (Object[]) actors[index];
      short[] actorState = (short[]) actor[1];
      UnitBehavior.queueAction(actor, 1);
      UnitBehavior.applyPendingAction(actor);
      UnitBehavior.dispatchUpdate(actor);
      UnitBehavior.setHidden(actor, false);
      actorState[28] = -1;
      actorState[29] = -1;
    }
    for (int index = 0; index < teamSize << 1; index++)
    {
      Object[] actor = (Object[]) actors[8 + index];
      Object[] unit = (Object[]) actor[2];
      short[] playerState = (short[]) unit[0];
      byte[] attributes = (byte[]) unit[2];
      playerState[8] = 0;
      // Entries 18 to 23 are overwritten from the six base attributes at every match start.
      playerState[18] = (short) attributes[0];
      playerState[19] = (short) attributes[1];
      playerState[20] = (short) attributes[2];
      playerState[21] = (short) attributes[3];
      playerState[22] = (short) attributes[4];
      playerState[23] = (short) attributes[5];
      playerState[9] = -1;
      UnitBehavior.queueAction(actor, 34);
      // In mode 8 only the first player stays visible, and all the others are hidden.
      if (screen == 8)
      {
        UnitBehavior.moveWithCollision(actor, 33, 0, 0, 0, false, true);
        if (index == 0)
        {
          ((short[]) actor[1])[21] |= 2;
        }
        else
        {
          UnitBehavior.retreatOffscreen(actor);
        }
      }
      else
      {
        ((short[]) actor[1])[21] &= ~0x10;
      }
    }
    checkBallPending = false;
    if (screen == 8)
    {
      halfTimeReached = false;
      period = 0;
      teamScores[0] = 0;
      teamScores[1] = 0;
      shotClockLeft = settings[4];
      reboundPlayer = -1;
      hudVisible = true;
      matchesPlayed++;
      playerIntroActive = true;
      introIndex = 8;
      leftSoftKey = null;
      rightSoftKey = getString(0, 20);
      UnitBehavior.moveRelative((Object[]) actors[5], 0, 0, 0, 0);
      UnitBehavior.queueAction((Object[]) actors[5], 7);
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
      UnitBehavior.setControlledUnit(null);
      gamePhase = 1;
    }
    else
    {
      // 24000 ms is a 24-second shot clock. Mode 8 takes it from settings[4] instead.
      shotClockLeft = 24000L;
      statusText = null;
      playerIntroActive = false;
    }
    // a timed match lasts the set number of minutes
    if (settings[1] == 1)
    {
      // Minutes are converted to milliseconds: a setting of 5 gives 5 * 1000 * 60 = 300000. The
      // product stays within int range up to 35791 minutes.
      gameClockLeft = settings[2] * 1000 * 60;
    }
    else
    {
      // Any other setting stores the largest int as the game time.
      gameClockLeft = Integer.MAX_VALUE;
    }
    // resetPlay repeats this copy, so each play begins with entries 30 to 32 equal to entries 5 to
    // 7.
    ballState[30] = ballState[5];
    ballState[31] = ballState[6];
    ballState[32] = ballState[7];
    lastPasser = -1;
    ballHolder = -1;
    resetBallState();
    for (int index = 0; index < teamSize << 1; index++)
    {
      short[] playerState = (short[]) ((Object[]) ((Object[]) actors[8 + index])[2])[0];
      playerState[8] |= 0x40;
      playerState[26] = 0;
      playerState[29] = 0;
    }
    challengeTimer = 3;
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
      int[] teamState = (int[]) teamHeat[team];
      teamState[0] = 0;
      teamState[1] = 0;
      teamState[2] = 0;
      teamState[4] = 20;
      teamState[3] = 30000;
      teamState[5] = 0;
    }
    statsDirty = false;
    tournamentMode = false;
    possessionTicks = 0;
    ballState[30] = ballState[5];
    ballState[31] = ballState[6];
    ballState[32] = ballState[7];
    ballState[8] = 0;
    ballState[9] = 0;
    ballState[10] = 0;
    UnitBehavior.setBallHolder(ballActor);
    screenChangePending = true;
    clockRunning = false;
    cameraSnapPending = true;
    targetPlayer = -1;
    popupText = null;
    introBannerStep = 3;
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
    playShotCount = 0;
    UnitBehavior.queueAction((Object[]) actors[4], 0);
    // Per-player statistics, 14 bytes each, are cleared with every play, and only in mode 8.
    if (screen == 8)
    {
      for (int index = 0; index < teamSize << 1; index++)
      {
        byte[] stats = (byte[]) boxScores[index];
        for (int stat = 0; stat < 14; stat++)
        {
          stats[stat] = 0;
        }
      }
    }
    shooter = null;
  }

  public static void resetInput()
  {
    currentKeys = 0;
    releasedKeys = 0;
    lastKeyPress = 0;
    keyPress = 0;
    previousKeys = 0;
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
    record[1] = (byte) (gamesWon >> 8 & 0xff);
    record[2] = (byte) (gamesWon & 0xff);
    record[3] = (byte) (matchesPlayed >> 8 & 0xff);
    record[4] = (byte) (matchesPlayed & 0xff);
    record[5] = (byte) (options[4] ? 1 : 0);
    record[6] = (byte) challengeIndex;
    record[7] = (byte) challengeWins;
    record[8] = (byte) challengeLosses;
    // An absent selection is stored as -1 in both bytes.
    if (challengePair == null)
    {
      record[9] = -1;
      record[10] = -1;
    }
    else
    {
      record[9] = (byte) challengePair[0];
      record[10] = (byte) challengePair[1];
    }
    record[11] = (byte) challengeBestRound;
    record[12] = (byte) challengeDifficulty;
    record[13] = (byte) settings[0];
    record[14] = (byte) (options[5] ? 1 : 0);
    record[15] = (byte) (tutorialOffered ? 1 : 0);
    record[16] = nonTournamentWins;
    record[17] = playerUnlockLevel;
    record[18] = courtUnlockLevel;
    record[19] = (byte) (options[6] ? 1 : 0);
    record[20] = (byte) (musicEnabled ? 1 : 0);
    record[21] = (byte) (menuVisible ? 1 : 0);
    saveRecord(record, 22);
  }

  public static void loadSettings()
  {
    byte[] record = loadRecord(22);
    if (record == null)
    {
      record = defaultSettings();
    }
    gamesWon = (record[1] & 0xff) << 8 | record[2] & 0xff;
    matchesPlayed = (record[3] & 0xff) << 8 | record[4] & 0xff;
    options[4] = record[5] == 1;
    // Single-byte fields are read back signed, so a value above 127 written by saveSettings
    // returns negative: 200 comes back as -56.
    challengeIndex = record[6];
    challengeWins = record[7];
    challengeLosses = record[8];
    byte firstPlayer = record[9];
    byte secondPlayer = record[10];
    // challengePair is replaced only when both stored ids are set. With -1 stored, it keeps
    // whatever it held before.
    if (firstPlayer != -1 && secondPlayer != -1)
    {
      challengePair = new short[2];
      challengePair[0] = (short) firstPlayer;
      challengePair[1] = (short) secondPlayer;
    }
    challengeBestRound = record[11];
    challengeDifficulty = record[12];
    settings[0] = (short) record[13];
    options[5] = record[14] == 1;
    tutorialOffered = record[15] == 1;
    nonTournamentWins = record[16];
    playerUnlockLevel = record[17];
    courtUnlockLevel = record[18];
    options[6] = record[19] == 1;
    musicEnabled = record[20] == 1;
    menuVisible = record[21] == 1;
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
        rects[rect + 0] = (short) (left * courtHalfLength / 255);
        rects[rect + 1] = (short) (top * courtHalfDepth / 127);
        // Entry 2 becomes the scaled left value minus the scaled difference between left and the
        // third byte. With courtHalfLength 240, left 255 and a third byte of 127: 240 - 128 * 240 / 255
        // = 240 - 120 = 120.
        int widthOffset = left - (data[pos++] & 0xff);
        int bottom = top + (data[pos++] & 0xff);
        rects[rect + 2] = (short) (rects[rect + 0] - widthOffset * courtHalfLength / 255);
        // Entry 3 ends up as a height. With courtHalfDepth 160, top 10 and a fourth byte of 20, it is
        // 30 * 160 / 127 - 10 * 160 / 127 = 37 - 12 = 25.
        rects[rect + 3] = (short) (bottom * courtHalfDepth / 127);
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
    int bestDistance = maxAbs(zones[0] - (zones[2] >> 1) - x, zones[1] + (zones[3] >> 1) - y);
    // Examines the five zones at offsets 0, 4, 8, 12 and 16, so zones needs at least 20 entries.
    // Ties keep the lower index, because only a strictly smaller distance replaces the best.
    for (int zone = 0; zone < 20; zone += 4)
    {
      int zoneDistance = maxAbs(zones[zone + 0] - (zones[zone + 2] >> 1) - x, zones[zone + 1] + (zones[zone + 3] >> 1) - y);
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
    fontRenderer.setPalette(style);
    // Text is drawn two pixels above the given y. The style is set on the shared font on every
    // call and stays in effect afterwards.
    return fontRenderer.drawString(graphics, text, x, y - 2, anchor);
  }

  public static int drawTextArea(Graphics graphics, int style, String text, int x, int y, int width, int height, int anchor)
  {
    // Wraps by default.
    return drawTextArea(graphics, style, text, x, y, width, height, anchor, true);
  }

  public static int drawTextArea(Graphics graphics, int style, String text, int x, int y, int width, int height, int anchor, boolean wrap)
  {
    fontRenderer.setPalette(style);
    return fontRenderer.drawWrapped(graphics, text, x, y, width, height, anchor, wrap);
  }

	public static int counter;
	public static int meterMode;
	public static int meterPos;
	public static int meterLength;
	public static int battleStep;
	public static int subState;
	public static int xPos;
	public static int mapWidth;
	public static int mapHeight;
	public static int messageBarPhase;
	public static int messageBarStyle;
	public static int messageBarHeight;

	/**
	 * In each returned pair (137/138, 139/140, 141/142) the second frame is chosen when flag is
	 * set; flag also advances a player already showing the first frame of a pair.
	 */
	public static short selectCatchAnim( Object[] actor, boolean secondFrame )
	{
		short[] actorState = (short[]) actor[1];
		if (secondFrame)
			switch (ballState[18]) {
				case 137 :
					return (short) 138;
				case 139 :
					return (short) 140;
				case 141 :
					return (short) 142;
			}
		if ((actorState[18] == 2) || (actorState[18] == 4)) {
			int flipH = ((actorState[21] & 2) != 0) ? 1 : 0;
			// These four values of actorState[1] read the facing bit inverted.
			if ((actorState[1] == 76) || (actorState[1] == 75)
					|| (actorState[1] == 110) || (actorState[1] == 111))
				flipH = flipH != 0 ? 0 : 1;
			// The sign of ballState[8] disagreeing with facing gives the 141/142 pair.
			if (((ballState[8] > 0) && (flipH != 0))
					|| ((ballState[8] < 0) && (flipH == 0))) {
				if (secondFrame)
					return 142;
				return 141;
			}
			if (ballState[9] < 0) {
				if (secondFrame)
					return 138;
				return 137;
			}
			if (secondFrame)
				return 140;
			return 139;
		}
		return 51;
	}

	/**
	 * In messageBarStyle 0, messageBarHeight is removed from both the top and the bottom; with
	 * messageBarHeight 10 the clip is y 10, height 140, and in other modes y 0, height 150.
	 */
	public static void applyClip(Graphics g)
	{
		if (messageBarPhase != 0) {
			int height = 160;
			int top = 0;
			if (messageBarStyle == 0) {
				top = messageBarHeight;
				height -= messageBarHeight;
			}
			height -= messageBarHeight;
			g.setClip(0, top, 128, height);
		}
	}

	public static void drawPlayerSlot( Graphics g, int player, int slot, int slotOffset, boolean picked, int filled )
	{
		// Only the frame index wraps at 16; the unwrapped value is what the label lookup compares.
		int unwrappedPlayer = player;

		player %= 16;

		// Position is in hundredths of a slot: slot 2, slotOffset 0 gives 200 * 31 / 100 - 13 = 49.
		int x = (slot * 100 + slotOffset) * 31 / 100;

		x -= 13;
		int y = 33;

		// Slots rise toward y 33 as they near position 200; lift is 0 only within 9 hundredths of
		// it, which also picks the highlight colour.
		int centerDistance = 200 - (slot * 100 + slotOffset);
		int lift = centerDistance * 10 / 100;
		if (lift < 0)
			y += lift;
		else
			y -= lift;

		g.setClip(0, 0, 128, 160);

		if (slot == 2)
			playerPortraits.setPalette(0);
		else {
			playerPortraits.setPalette(1);
		}

		playerPortraits.drawFrame(g, player, x, y, 0);

		if (lift == 0) {
			g.setColor(16735488);
			g.drawRect(x - 1, y - 1, 29, 29);
		} else {
			g.setColor(3092784);
			g.drawRect(x - 1, y - 1, 29, 29);
		}

		g.setClip(0, 0, 128, 160);

		if (picked)
			pickMarks.drawFrame(g, 0, x + 14, y, 0, 0, 0);
		else if (slot == 2) {
			if ((scrollStep == 0) && (filled == 0)) {
				pickMarks.drawFrame(g, 0, x + 14, y, 0, 0, 0);
			} else if ((scrollStep == 0) && (!picked)) {
				pickMarks.drawFrame(g, 1, x + 14, y, 0, 0, 0);
			}

		}

		int playerId = unwrappedPlayer;

		String label = null;
		byte challenge[] = (byte[]) challengeRounds[challengeIndex];

		if ((gameType == 2)
				&& ((challenge[2] == playerId) || (challenge[3] == playerId)))
			label = getString(0, 56);
		else if (isLocked(playerId)) {
			label = getString(0, 55);
		}
		if (label != null)
			drawText(g, 0, fontRenderer.wrapText(label, 45), x + 14, y + 14, 3);
	}

	public static void drawPlayerPortrait( Graphics g, int player, int x, int y )
	{
		// Unlike drawPlayerSlot, the frame index here is not reduced modulo 16.
		int imageIndex = player;

		g.setClip(0, 0, 128, 160);

		playerPortraits.drawFrame(g, imageIndex, x, y, 0);

		g.setColor(0);
		g.drawRect(x - 1, y - 1, 30, 30);

		int playerId = player;
		String name = getPlayerName(playerId);
		drawText(g, 0, fontRenderer.wrapText(name, 45), x + 14, y + 32, 17);
	}

	public static void startMeter( Object[] target, int mode, int maxValue )
	{
		// While mode 1 is active, further calls are ignored until clearMeter.
		if (meterMode == 1) {
			return;
		}

		meterActor = target;
		meterMode = mode;
		meterPos = 0;
		meterLength = maxValue;

		switch (mode) {
		case 1:
			UnitBehavior.setHidden((Object[]) actors[5], true);
			meterSweetSpot = (maxValue >> 1);

			break;
		case 2:
			// 64 is half the 128 px screen width.
			meterSweetSpot = 64;
			meterMarkerTick = 0;
			meterCountdown = 0;
			Object banner[] = (Object[]) actors[4];
			short bannerState[] = (short[]) banner[1];
			if (((target == controlledActor) || (screen == 10)
					|| ((gameType == 2) && (challengeWins == 0)) || ((gameType != 2) && (settings[0] == 0)))
					&& bannerState[18] == 0) {
				UnitBehavior.queueAction((Object[]) actors[4], 0);
				UnitBehavior.setAnimation((Object[]) actors[4], 37, 0);

				UnitBehavior.setHidden((Object[]) actors[4], false);
			}
		}
	}

	public static void clearMeter()
	{
		meterActor = null;
		meterMode = 0;
		meterPos = 0;
		meterLength = 0;
		meterSweetSpot = 0;
		meterMarkerTick = 0;
		meterCountdown = 0;
	}

	public static void sortDrawOrder()
	{
		short[] throwerState = null;
		short savedThrowerY = 0;

		// The cached entry briefly sorts as one below the player's own key and has its value
		// restored afterwards.
		if (((ballState[18] == 2) || (ballState[18] == 1))
				&& (lastBallHandler != null)) {
			throwerState = (short[]) ((Object[]) lastBallHandler)[1];
			savedThrowerY = throwerState[6];
			throwerState[6] = ((short) (ballState[6] - 1));
		}

		// An exchange sort by ascending attrs[6]; equal keys are not swapped, and each entry's
		// final rank is written to attrs[25].
		for (int i = 0; i < actorCount; i++) {
			byte tmp = 0;
			short[] lowestState = (short[]) ((Object[]) actors[drawOrder[i]])[1];
			for (int j = i + 1; j < actorCount; j++) {
				short[] otherState = (short[]) ((Object[]) actors[drawOrder[j]])[1];

				if (otherState[6] < lowestState[6]) {
					tmp = drawOrder[j];
					drawOrder[j] = drawOrder[i];
					drawOrder[i] = tmp;

					lowestState = (short[]) ((Object[]) actors[tmp])[1];
				}
			}
			lowestState[25] = ((short) i);
		}
		if (throwerState != null)
			throwerState[6] = savedThrowerY;
	}

	/**
	 * A negative last origin puts the next drawMap at least a full view away, forcing a complete
	 * redraw.
	 */
	public static void resetView()
	{
		drawnTileX = (-bufferColumns);
		drawnTileY = (-bufferRows);
		screenChanged = true;
		screenChangePending = true;
	}

	/**
	 * verifyPos: 0 sets the position, 1 sets it relative to position plus pending offset, 2 and 3
	 * do the same but store the result as a scroll offset that updateScrollPhysics eases toward.
	 * The result is clamped to the bounds in camera[8..11].
	 */
	public static void moveCamera( int x, int y, int moveMode )
	{
		// A pending drag turns the next eased move into an immediate one, and only once.
		if (cameraSnapPending) {
			if (moveMode == 3)
				moveMode = 1;
			else if (moveMode == 2) {
				moveMode = 0;
			}
			cameraSnapPending = false;
		}

		if ((moveMode == 1) || (moveMode == 3)) {
			x += (camera[0] + camera[2]);
			y += (camera[1] + camera[3]);
		}

		if (x < camera[8])
			x = camera[8];
		if (x > camera[10])
			x = camera[10];
		if (y < camera[9])
			y = camera[9];
		if (y > camera[11])
			y = camera[11];
		if ((moveMode == 0) || (moveMode == 1)) {
			camera[0] = ((short) x);
			camera[1] = ((short) y);
		} else {
			camera[2] = ((short) (x - camera[0]));
			camera[3] = ((short) (y - camera[1]));
		}
	}

	public static void setShakeOffset( int x, int y )
	{
		shakeX = x;
		shakeY = y;
	}

	public static void trackCamera()
	{
		Object[] target = (Object[]) cameraTarget;
		short targetState[] = (short[]) target[1];

		switch (camera[12]) {
		case 0:
			byte maxLead = 32;
			int cameraX = targetState[23];
			int cameraY = targetState[24];
			int leadDirection = 0;

			if (targetState[17] == 0) {
				Object[] unit = (Object[]) target[2];
				short[] playerState = (short[]) unit[0];
				byte[] playerAttributes = (byte[]) unit[2];

				if (((targetState[18] == 24) || (targetState[18] == 25)
						|| (targetState[18] == 26) || (targetState[18] == 26)
						|| (targetState[18] == 28) || (targetState[18] == 18)
						|| (targetState[18] == 30) || (targetState[18] == 31)))
					cameraY -= 45;
				else if (((targetState[18] == 14) || (targetState[18] == 15)
						|| (targetState[18] == 20) || (targetState[18] == 21)))
					cameraY -= 22;
				else {
					cameraY -= playerAttributes[9];
				}

				if ((screen != 10) && (!playerIntroActive)
						&& ((playerState[8] & 0x2) != 0))
					leadDirection = playerState[0] == 0 ? 1 : -1;
				else if ((controlledActor != null)
						&& (playerState[0] == controlledUnitData[0])
						&& (carrierPartner != null)) {
					leadDirection = carrierPartnerState[5] - targetState[5];
				}
			}

			// The lead grows or shrinks by maxLead >> 2 = 8 px per call, within [0, 32] when
			// ballCarrierUnitData[0] is 0 and [-32, 0] when it is 1; while playerIntroActive or tipoffActive it stays
			// within [0, 32].
			if ((!playerIntroActive) && (!tipoffActive)) {
				if (leadDirection > 0) {
					cameraLead += (maxLead >> 2);
					if (ballCarrierUnitData[0] == 1) {
						if (cameraLead > 0)
							cameraLead = 0;
					} else if (cameraLead > maxLead)
						cameraLead = maxLead;
				}
				else {
					cameraLead -= (maxLead >> 2);
					if (ballCarrierUnitData[0] == 0) {
						if (cameraLead < 0)
							cameraLead = 0;
					} else if (cameraLead < -maxLead)
						cameraLead = -maxLead;
				}
			}
			else if (leadDirection > 0) {
				cameraLead += (maxLead >> 2);
				if (cameraLead > maxLead)
					cameraLead = maxLead;
			} else {
				cameraLead -= (maxLead >> 2);
				if (cameraLead < 0)
					cameraLead = 0;
			}

			// Subtracting half the 128x160 screen centres the target; mode 2 makes the camera ease
			// there.
			moveCamera(cameraX + cameraLead - 128 / 2, cameraY - 160 / 2, 2);

			break;
		case 1:
			UnitBehavior.layoutSprite(target, 0, false);

			short followX = targetState[14];
			short followY = targetState[15];
			// A negative coordinate means no point to follow, so the camera stays put.
			if ((followX >= 0) && (followY >= 0))
				moveCamera(followX - 128 / 2, followY - 160 / 2, 2);
			break;
		}
	}

	/**
	 * The local scrollOffset hides the static field of the same name; the indices 2, 4 and 6
	 * select the palette slots for remaining scroll offset, velocity and acceleration, with i
	 * choosing x (0) or y (1).
	 */
	public static void updateScrollPhysics()
	{
		int pendingOffset = 2;
		int velOffset = 4;
		int accelOffset = 6;

		// Position advances by velocity, but the offset in camera[2..3] is left as is; it only
		// shrinks when moveCamera recomputes it against the new position.
		for (int i = 0; i <= 1; i++) {
			if (camera[i + pendingOffset] == 0)
				camera[i + velOffset] = (camera[i + accelOffset] = 0);
			else {
				int adjust = i == 0 ? 2 : 2;
				if (camera[i + pendingOffset] < 0) {
					if (camera[i + velOffset] > 0)
						camera[i + velOffset] = (camera[i + accelOffset] = 0);
					// Within 10 px of the target the acceleration turns positive, which brakes the
					// negative velocity instead of speeding it up.
					if (camera[i + pendingOffset] >= -10) {
						if (camera[i + accelOffset] < 0) {
							camera[i + accelOffset] = 0;
						}
						camera[i + accelOffset] += adjust;

						// Here the camera velocity is pinned to the ballState[8 + i] value once
						// velocity plus acceleration would reach it.
						if ((cameraTarget == ballActor)
								&& (ballState[18] == 8)) {
							if (ballState[(8 + i)] <= camera[(i + velOffset)]
									+ camera[(i + accelOffset)]) {
								camera[(i + velOffset)] = (ballState[(8 + i)]);
								camera[(i + accelOffset)] = 0;
							}
						}
					} else {
						if (camera[i + accelOffset] > 0)
							camera[i + accelOffset] = 0;
						camera[i + accelOffset] -= adjust;
					}

					short value = camera[i + accelOffset];

					if ((value == 0) && (camera[i + accelOffset] != 0))
						value = -1;
					camera[i + velOffset] += value;
					// Velocity stays at least 1 px toward the target, so a non-zero offset always
					// makes progress, and it never overshoots the remaining offset.
					if (camera[i + velOffset] >= 0)
						camera[i + velOffset] = -1;
					// Only horizontal speed is capped at 25 px per frame.
					if (i == 0) {
						if (camera[i + velOffset] < -25)
							camera[i + velOffset] = -25;
					}
					if (camera[i + velOffset] < camera[i + pendingOffset]) {
						camera[i + velOffset] = camera[i + pendingOffset];
					}
				} else {
					if (camera[i + velOffset] < 0) {
						camera[i + velOffset] = 0;
						camera[i + accelOffset] = 0;
					}
					if (camera[i + pendingOffset] <= 10) {
						if (camera[i + accelOffset] > 0)
							camera[i + accelOffset] = 0;
						camera[i + accelOffset] -= adjust;
					} else {
						if (camera[i + accelOffset] < 0)
							camera[i + accelOffset] = 0;
						camera[i + accelOffset] += adjust;
					}
					short value = camera[i + accelOffset];
					if ((value == 0) && (camera[i + accelOffset] != 0))
						value = 1;
					camera[i + velOffset] += value;
					if (camera[i + velOffset] <= 0)
						camera[i + velOffset] = 1;
					if (i == 0) {
						if (camera[i + velOffset] > 25)
							camera[i + velOffset] = 25;
					}
					if (camera[i + velOffset] > camera[i + pendingOffset]) {
						camera[i + velOffset] = camera[i + pendingOffset];
					}
				}
				camera[i] += camera[(i + velOffset)];
			}
		}
	}

	public static void drawMap( Graphics g )
	{
		int tileX;
		int tileY;
		if (camera == null) {
			tileX = 0;
			tileY = 0;
		} else {
			tileX = camera[0] / 5;
			tileY = camera[1] / 5;
			if (tileY < 0)
				tileY = 0;
		}
		int dx = tileX - drawnTileX;
		int dy = tileY - drawnTileY;
		Graphics buffer = bufferImage.getGraphics();
		int firstRow = tileY;
		int lastRow = tileY + bufferRows - 1;
		if (screen == 10)
			lastRow += 0;
		if (lastRow >= mapHeight)
			lastRow = mapHeight - 1;
		int left = tileX;
		int top = firstRow;
		int right = tileX + bufferColumns - 1;
		int bottom = lastRow;
		if (right >= mapWidth)
			right = mapWidth - 1;
		if (bottom >= mapHeight)
			bottom = mapHeight - 1;
		int offset = top * mapWidth + tileX;

		// redraw only the rows and columns that scrolled into view
		if (dy != 0) {
			if ((dy < bufferRows) && (dy > -bufferRows)) {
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
			LevelManager.drawTileRegion(buffer, left, right, top, bottom, offset);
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
			if ((dx < bufferColumns) && (dx > -bufferColumns)) {
				if (dx > 0) {
					int oldLeft = left;
					left = right - dx;
					offset += left - oldLeft;
				} else {
					right = left - dx;
				}
			}
			LevelManager.drawTileRegion(buffer, left, right, top, bottom, offset);
		}

		// the buffer wraps around, so it is blitted in up to four pieces
		int srcX = camera[0] % fieldWidth;
		int srcY = camera[1] % fieldHeight;
		int endX = (srcX + 128 - 1) % fieldWidth;
		int endY = (srcY + 160 - 1) % fieldHeight;
		boolean wrapX = false;
		boolean wrapY = false;
		int firstWidth = fieldWidth - srcX;
		int firstHeight = fieldHeight - srcY;
		int firstPartTop = shakeY;
		int firstPartHeight = firstHeight;
		if ((messageBarStyle == 0) && (firstPartTop < messageBarHeight))
			firstPartTop = messageBarHeight;
		if (firstPartTop + firstPartHeight > 160 - messageBarHeight)
			firstPartHeight = 160 - messageBarHeight - firstPartTop;
		if (firstPartHeight < 0)
			firstPartHeight = 0;
		if (firstWidth + shakeX > 128)
			firstWidth = 128 - shakeX;
		g.setClip(shakeX, firstPartTop, firstWidth, firstPartHeight);
		// Anchor 20 is TOP | LEFT in MIDP Graphics.
		g.drawImage(bufferImage, -srcX + shakeX, -srcY + shakeY, 20);
		if (endX < srcX) {
			wrapX = true;
			int partTop = shakeY;
			int partHeight = firstHeight;
			if ((messageBarStyle == 0) && (partTop < messageBarHeight))
				partTop = messageBarHeight;
			if (partTop + partHeight > 160 - messageBarHeight)
				partHeight = 160 - messageBarHeight - partTop;
			if (partHeight < 0)
				partHeight = 0;
			g.setClip(firstWidth + shakeX, partTop, endX + 1, partHeight);
			g.drawImage(bufferImage, firstWidth + shakeX, -srcY + shakeY, 20);
		}
		if (endY < srcY) {
			wrapY = true;
			int partTop = firstHeight + shakeY;
			int partHeight = endY + 1;
			if ((messageBarStyle == 0) && (partTop < messageBarHeight))
				partTop = messageBarHeight;
			if (partTop + partHeight > 160 - messageBarHeight)
				partHeight = 160 - messageBarHeight - partTop;
			if (partHeight < 0)
				partHeight = 0;
			g.setClip(shakeX, partTop, firstWidth, partHeight);
			g.drawImage(bufferImage, -srcX + shakeX, firstHeight + shakeY, 20);
		}
		if (wrapX && wrapY) {
			int partTop = firstHeight + shakeY;
			int partHeight = endY + 1;
			if ((messageBarStyle == 0) && (partTop < messageBarHeight))
				partTop = messageBarHeight;
			if (partTop + partHeight > 160 - messageBarHeight)
				partHeight = 160 - messageBarHeight - partTop;
			if (partHeight < 0)
				partHeight = 0;
			g.setClip(firstWidth + shakeX, partTop, endX + 1, partHeight);
			g.drawImage(bufferImage, firstWidth + shakeX, firstHeight + shakeY, 20);
		}
		// Remembering the drawn tile origin is what lets the next call redraw only the difference.
		drawnTileX = tileX;
		drawnTileY = tileY;
		g.setClip(0, 0, 128, 160);
		g.setColor(0);
		if (screen == 10) {
			g.fillRect(0, 0, 128, 5);
			g.fillRect(0, 150, 128, 10);
		} else {
			g.fillRect(0, 0, 128, 9);
			g.fillRect(0, 154, 128, 6);
		}
	}

	public static void paintCourtAndHud( Graphics g, boolean animate )
	{
		if (gamePhase != 3) {
			paintScene(g, animate);
		} else if (screenChanged) {
			paintScene(g, animate);
		}

		// In gamePhase 3 the HUD is drawn only at battleStep 4.
		if ((!playerIntroActive) && ((gamePhase != 3) || (battleStep == 4))) {
			drawHud(g);
		}

		if ((playerIntroActive) && (gameType != 2)) {
			if (introBannerStep == 3) {
				return;
			}
			int titleFrame = 0;
			if (introIsUserTeam)
				titleFrame = 1;
			int titleX = softKeyPanels.getFrameWidth(titleFrame);

			// introBannerStep 0 slides in and 2 slides out over four frames, 1 holds and 3 hides; a
			// frame width of 40 at scrollOffset 2 gives 20. Starting scrollOffset at 0 gives the full four
			// steps.
			if (introBannerStep == 0)
				titleX = scrollOffset * titleX / 4;
			else if (introBannerStep == 2) {
				titleX -= scrollOffset * titleX / 4;
			}

			// Any layout other than 1 mirrors the offset from the right edge.
			if (introSide != 1)
				titleX = 128 - titleX;
			drawSoftPanel(g, titleFrame, userTeam == 1, titleX, 150, 36);

			scrollOffset += 1;
			if (introBannerStep == 0) {
				if (scrollOffset >= 4)
					introBannerStep = 1;
			} else if ((introBannerStep == 2)
					&& (scrollOffset >= 4))
				introBannerStep = 3;
		}
	}

    public static int tick;
    public static int lastSelection;
    public static int introIndex;
    public static boolean active;
    public static int chosenDifficulty;
    public static int tapCount;
    public static long lastKeyTime;
    public static int pausedGamePhase;
    public static boolean paused = false;

    /**
     * Updates the layout mode and side from the current level data.
     */
    public static void showPlayerIntro() {
        // Does nothing unless playerIntroActive is set.
        if (!playerIntroActive) {
            return;
        }

        // Saved before the recompute so the cursor and scrollOffset are reset only when the layout
        // actually changes.
        int oldLayoutMode = introSide;

        short[] playerState = (short[]) ((Object[]) ((Object[]) actors[introIndex])[2])[0];

        // A value of 7 in playerState[1] selects layout 1, and anything else selects layout 2.
        // Player 0 is flipped in layout 1, and any other player is flipped in layout 2.
        if (playerState[1] == 7) {
            introSide = 1;
        } else {
            introSide = 2;
        }

        if (userTeam == 0) {
            introIsUserTeam = introSide == 1;
        } else {
            introIsUserTeam = introSide == 2;
        }

        if (gameType == 2) {
            // The index works out to introIndex - 5, so introIndex 8 reads matchLines[3]. introIndex must
            // be at least 5 here.
            popupText = matchLines[3 + introIndex - 8];
            showMessage();
        } else {
            signalReferee(playerState[34], 5);
            if (oldLayoutMode != introSide) {
                scrollOffset = 0;
                introBannerStep = 0;
            }
        }
    }

    /**
     * Draws the current menu and handles its input.
     */
    public static void paintListMenu(Graphics g, boolean update) {
        int itemCount = 0;
        int boxHeight = 0;
        String header = null;
        boolean centered = false;
        boolean filled = false;

        if (menuMode == 12) {
            itemCount = 5;
            filled = true;
        } else if (menuMode == 1) {
            itemCount = 8;
            header = getString(0, 10);
        } else if (menuMode == 4) {
            itemCount = 2;
            header = getString(0, 39);
            centered = true;
            filled = true;
        } else if (menuMode == 5 || menuMode == 7 || menuMode == 8 || menuMode == 9 || menuMode == 10) {
            itemCount = 2;
            header = getString(0, 42);
            centered = true;
            filled = true;
        } else if (menuMode == 15) {
            itemCount = 2;
            header = getString(6, 11);
            centered = true;
            filled = true;
        } else if (menuMode == 6) {
            itemCount = 2;
            header = getString(0, 41);
            centered = true;
            filled = true;
            leftSoftKey = getString(0, 3);
            rightSoftKey = getString(0, 0);
        } else if (menuMode == 11 || menuMode == 14) {
            itemCount = 3;
            header = getString(0, 40);
            centered = true;
            filled = true;
            leftSoftKey = getString(0, 3);
            rightSoftKey = getString(0, 0);
        } else if (menuMode == 2) {
            itemCount = 7;
            header = getString(0, 12);
        } else if (menuMode == 13) {
            itemCount = 7;
            filled = true;
        } else if (menuMode == 16) {
            itemCount = 2;
            filled = true;
        }

        int visibleCount;
        int x;
        int y;
        int anchor;
        int highlightX;
        int highlightWidth;
        if (centered) {
            visibleCount = itemCount;
            x = 64;
            // The box is centred on y 80 of the 160-high screen. For 2 items, boxHeight is 2*10 +
            // 7 + 11 = 38, so y = 80 - 19 = 61. The extra 11 makes room for the header line.
            boxHeight = itemCount * 10 + 7 + 11;
            y = 80 - (boxHeight >> 1);
            anchor = 1;
            highlightX = 0;
            highlightWidth = 128;
        } else if (screen != 8 && screen != 18) {
            visibleCount = 5;
            x = 84;
            y = 24;
            // 8 is Graphics.RIGHT, so rows are right-aligned at x 84 and the highlight covers x 0
            // to 84. The centred layouts use 1, Graphics.HCENTER, at x 64.
            anchor = 8;
            highlightX = 0;
            highlightWidth = 85;
        } else {
            if (screen == 8) {
                visibleCount = 5;
            } else {
                visibleCount = itemCount;
            }
            x = 64;
            // For 5 visible rows, boxHeight is 4*10 + 9 = 49, so y = 56. These screens draw no
            // header.
            boxHeight = (visibleCount - 1) * 10 + 7 + 2;
            y = 80 - (boxHeight >> 1);
            header = null;
            anchor = 1;
            highlightX = 0;
            highlightWidth = 128;
        }

        // Items for which isMenuItemHidden returns true are left out of the list. shownItems maps
        // each drawn row back to its item index, and the selected row stays 0 when menuIndex is not
        // among them.
        int hiddenCount = 0;
        for (int k = 0; k < itemCount; k++) {
            if (isMenuItemHidden(k)) {
                hiddenCount++;
            }
        }
        int shownCount = itemCount - hiddenCount;
        int[] shownItems = new int[shownCount];
        int shownIndex = 0;
        int selectedRow = 0;
        // Never show more rows than there are entries, or the window below would index past
        // shownItems.
        if (visibleCount > shownCount) {
            visibleCount = shownCount;
        }
        for (int k = 0; k < itemCount; k++) {
            if (!isMenuItemHidden(k)) {
                shownItems[shownIndex++] = k;
            }
        }
        for (int k = 0; k < shownCount; k++) {
            if (shownItems[k] == menuIndex) {
                selectedRow = k;
                break;
            }
        }

        if (filled) {
            int margin = 5;
            if (menuMode == 16) {
                margin += 5; // space for back label
            }
            // The clip is reset to the full 128x160 screen so the black backing is not cut by an
            // earlier clip. State 16 gets a margin of 10 instead of 5.
            g.setClip(0, 0, 128, 160);
            g.setColor(0);
            g.fillRect(0, y - margin - 2, 128, boxHeight + (margin << 1));
        }

        if (header != null) {
            if (centered) {
                // 0x10 is Graphics.TOP, so the text hangs from y.
                drawText(g, 2, header, x, y - 2, 0x10 | anchor);
                y += 12;
            } else {
                // 20 is Graphics.TOP | Graphics.LEFT, so the header is placed at the top-left
                // corner.
                drawText(g, 3, header, 6, 5, 20);
            }
        }

        boolean scrollable = shownCount > visibleCount;
        // first visible row keeps the selection centred where possible
        int first;
        // Keeps the selected row near the middle of the window. With 8 rows shown and 5 visible
        // (half 2), rows 6 and 7 give first 3, rows 0 to 2 give first 0, and row 4 gives first 2
        // and last 6. With no rows shown, first is 0 and last is -1, so nothing is drawn.
        if (selectedRow >= shownCount - (visibleCount >> 1)) {
            first = shownCount - visibleCount;
        } else if (selectedRow <= visibleCount >> 1) {
            first = 0;
        } else {
            first = selectedRow - (visibleCount >> 1);
        }
        int last = first + visibleCount - 1;
        String label = null;
        boolean composedLabel = false;
        int listTop = y;
        int markerY = y + (visibleCount - 1) * 10 + 2;

        if (menuMode == 1 || menuMode == 4) {
            leftSoftKey = null;
            rightSoftKey = getString(0, 0);
        } else if (menuMode == 12) {
            leftSoftKey = getString(0, 25);
            rightSoftKey = getString(0, 0);
        } else if (menuMode == 2 || menuMode == 13) {
            leftSoftKey = getString(0, 11);
            rightSoftKey = getString(0, 0);
        } else {
            leftSoftKey = getString(0, 3);
            rightSoftKey = getString(0, 0);
        }

        y += 3;

        boolean tallRow = false;
        for (int row = first; row <= last; row++) {
            int item = shownItems[row];
            if (screen == 3 && menuMode == 1) {
                int textId = -1;
                switch (item) {
                    case 0:
                        textId = 35;
                        break;
                    case 1:
                        textId = 36;
                        break;
                    case 2:
                        textId = 37;
                        break;
                    case 3:
                        textId = 28;
                        break;
                    case 4:
                        textId = 12;
                        break;
                    case 5:
                        textId = 16;
                        break;
                    case 6:
                        textId = 15;
                        break;
                    case 7:
                        textId = 9;
                        break;
                    default:
                        break;
                }
                label = getString(0, textId);
            } else if (screen == 8 && menuMode == 12) {
                if (item == 3) {
                    label = getString(4, 89);
                } else {
                    int textId = -1;
                    switch (item) {
                        case 0:
                            textId = 25;
                            break;
                        case 1:
                            textId = 38;
                            break;
                        case 2:
                            textId = 12;
                            break;
                        case 4:
                            textId = 9;
                            break;
                        default:
                            break;
                    }
                    label = getString(0, textId);
                }
            } else if (menuMode == 4 || menuMode == 5 || menuMode == 6 || menuMode == 7 || menuMode == 8 || menuMode == 9 || menuMode == 10) {
                int textId = -1;
                switch (item) {
                    case 0:
                        textId = 5;
                        break;
                    case 1:
                        textId = 6;
                        break;
                    default:
                        break;
                }
                label = getString(0, textId);
            } else if (menuMode == 15) {
                int textId;
                switch (item) {
                    case 1:
                        textId = 10;
                        break;
                    default:
                        // The retry entry reuses the text of the main-menu entry for the current
                        // mode. Main-menu items 0, 1 and 2 set gameType to 0, 1 and 2 and use
                        // texts 35, 36 and 37.
                        switch (gameType) {
                            case 1:
                                textId = 36;
                                break;
                            case 2:
                                textId = 37;
                                break;
                            default:
                                textId = 35;
                                break;
                        }
                        break;
                }
                label = getString(0, textId);
            } else if (menuMode == 11 || menuMode == 14) {
                int textId = -1;
                switch (item) {
                    case 0:
                        textId = 45;
                        break;
                    case 1:
                        textId = 44;
                        break;
                    case 2:
                        textId = 43;
                        break;
                    default:
                        break;
                }
                label = getString(0, textId);
            } else if (menuMode == 16) {
                if (item == 0) {
                    label = getString(0, 25);
                } else {
                    label = getString(0, 10);
                }
            } else {
                switch (item) {
                    case 0:
                        label = getString(0, 19);
                        break;
                    case 1:
                    case 2:
                    case 4:
                    case 5: {
                        // toggle entries show their on/off state
                        int textId;
                        int flagIndex;
                        if (item == 2) {
                            textId = 14;
                            flagIndex = 4;
                        } else if (item == 4) {
                            textId = 18;
                            flagIndex = 5;
                        } else if (item == 5) {
                            textId = 24;
                            flagIndex = 6;
                        } else {
                            textId = 13;
                            flagIndex = 0;
                        }
                        String prefix = getString(0, textId) + " ";
                        composedLabel = true;
                        if (options[flagIndex]) {
                            label = prefix + getString(0, 7);
                        } else {
                            label = prefix + getString(0, 8);
                        }
                        break;
                    }
                    case 3:
                        label = getString(0, 29);
                        break;
                    case 6:
                        label = getString(0, 17);
                        break;
                    default:
                        break;
                }
            }

            int rowHeight;
            if (item == menuIndex) {
                g.setClip(0, 0, 128, 160);
                // The highlight is 0xFF8515 on the black backing and white otherwise.
                if (filled) {
                    g.setColor(16745237);
                } else {
                    g.setColor(16777215);
                }
                // The upper 16 bits of the returned value are the row height. The selected row is
                // measured first, then the highlight is filled, and only then is the text drawn
                // over it. Drawing the text before the fill would hide it.
                rowHeight = drawTextArea(g, 5, label, x, y - 2, 128, 30, 0x10 | anchor, false) >> 16;
                g.fillRect(highlightX, y - 2, highlightWidth, rowHeight);
                drawTextArea(g, 5, label, x, y - 2, 128, 30, 0x10 | anchor);
            } else {
                // Main-menu item 5 is drawn with style 1 when it is not selected.
                rowHeight = drawTextArea(g, screen == 3 && menuMode == 1 && item == 5 ? 1 : 0, label, x, y - 2, 128, 30, 0x10 | anchor) >> 16;
            }
            // One tall row moves the lower scroll arrow down by 8.
            if (rowHeight > 10) {
                tallRow = true;
            }
            if (item == 5) {
                // Centres the marker on the row of item 5. For example, a row 20 high puts it at y
                // + 5. Without item 5 the marker stays below the last visible row.
                markerY = y + (rowHeight - 10) / 2;
            }
            // Once a composed label has been built, label is cleared after each row drawn.
            if (composedLabel) {
                label = null;
            }
            y += rowHeight;
        }

        if (scrollable) {
            g.setClip(0, 0, 128, 160);
            int bounce;
            // Gives the bounce sequence 0,1,2,3,4,3,2,1 over every 8 frames. The up arrow moves up
            // and the down arrow moves down by it, so the two arrows move apart and back together.
            if ((animFrame2 & 7) < 4) {
                bounce = animFrame2 & 3;
            } else {
                bounce = 4 - (animFrame2 & 3);
            }
            arrowSprites.drawFrame(g, 0, 78, listTop - 7 - bounce, 0, 0, 0);
            arrowSprites.drawFrame(g, 1, 78, (tallRow ? 8 : 0) + listTop + 10 * visibleCount - 1 + bounce, 0, 0, 0);
        }

        // The marker blinks. It is drawn for the first 500 of every 1024 units of lastFrameTime, and
        // only while rows 5 and up are in the visible window.
        if (screen == 3 && menuMode == 1 && last >= 5 && first <= 5 && menuVisible && (lastFrameTime & 0x3ffL) < 500L) {
            catalogArrows.drawFrame(g, 4, 85, markerY, 0);
        }
        animFrame2++;
        int input = handleNavigation(itemCount, 5140, 10560, true);

        if (input == 4) {
            if (screen == 3 && menuMode == 1) {
                switch (menuIndex) {
                    case 0: {
                        // Bit 0 of a random byte picks settings[1] as 0 or 1, with settings[2] set to
                        // 11 or 3. After the shift, options[2] is false only when the next two bits
                        // are both 0, which is 1 time in 4.
                        int bits = cRockTheRim.random.nextInt() & 0xff;
                        options[3] = true;
                        settings[1] = (short) ((bits & 1) == 0 ? 0 : 1);
                        bits >>= 1;
                        if (settings[1] == 0) {
                            settings[2] = 11;
                        } else {
                            settings[2] = 3;
                        }
                        settings[3] = 1;
                        options[2] = (bits & 3) != 0;
                        // Masking clears the sign bit so the % 3 result is 0 to 2. The loop
                        // re-rolls until getBool is false for the chosen level.
                        courtIndex = (short) ((cRockTheRim.random.nextInt() & 0x7fffffff) % 3);
                        while (isCourtLocked(courtIndex)) {
                            courtIndex = (short) ((cRockTheRim.random.nextInt() & 0x7fffffff) % 3);
                        }
                        gameType = 0;
                        // With tutorialOffered set, menu 6 is bypassed and play starts at once. State 6
                        // sets tutorialOffered when its second entry is chosen.
                        if (tutorialOffered) {
                            startSelectedMode();
                            break;
                        }
                        openMenu(6, 0);
                        break;
                    }
                    case 1:
                        settings[1] = 0;
                        settings[2] = 11;
                        gameType = 1;
                        if (tutorialOffered) {
                            startSelectedMode();
                            break;
                        }
                        openMenu(6, 0);
                        break;
                    case 2:
                        settings[1] = 0;
                        settings[2] = 11;
                        gameType = 2;
                        advanceLadder();
                        if (tutorialOffered) {
                            startSelectedMode();
                            break;
                        }
                        openMenu(6, 0);
                        break;
                    case 3:
                        gameType = -1;
                        courtIndex = (short) ((cRockTheRim.random.nextInt() & 0x7fffffff) % 3);
                        while (isCourtLocked(courtIndex)) {
                            courtIndex = (short) ((cRockTheRim.random.nextInt() & 0x7fffffff) % 3);
                        }
                        lessonStartTime = -1L;
                        setupMatch(10, null);
                        break;
                    case 4:
                        openMenu(2, 0);
                        break;
                    case 5:
                        setScreen(18);
                        break;
                    case 6:
                        setScreen(16);
                        break;
                    case 7:
                        openMenu(10, 1);
                        break;
                    default:
                        break;
                }
            } else if (screen == 8 && menuMode == 12) {
                switch (menuIndex) {
                    case 0:
                        gamePhase = pausedGamePhase;
                        if (playerIntroActive) {
                            leftSoftKey = null;
                            rightSoftKey = getString(0, 20);
                        }
                        break;
                    case 1:
                        openMenu(9, 1);
                        break;
                    case 2:
                        openMenu(13, 1);
                        break;
                    case 3:
                        openMenu(8, 1);
                        break;
                    case 4:
                        openMenu(7, 1);
                        break;
                    default:
                        break;
                }
            } else if (menuMode == 4) {
                // The first entry turns flag 0 on and the second turns it off. The result is saved
                // before leaving.
                options[0] = menuIndex == 0;
                saveSettings();
                setScreen(2);
            } else if (menuMode == 5) {
                if (menuIndex == 0) {
                    resetProgress();
                }
                openMenu(2, -1);
            } else if (menuMode == 6) {
                if (menuIndex == 0) {
                    lessonStartTime = -1L;
                    setupMatch(10, null);
                } else {
                    // Set before saveGame, so the save sees the new value.
                    tutorialOffered = true;
                    saveSettings();
                    startSelectedMode();
                }
            } else if (menuMode == 7) {
                if (menuIndex == 0) {
                    setScreen(14);
                } else {
                    openMenu(12, -1);
                }
            } else if (menuMode == 10) {
                if (menuIndex == 0) {
                    setScreen(14);
                } else {
                    openMenu(1, -1);
                }
            } else if (menuMode == 8) {
                if (menuIndex == 0) {
                    setScreen(26);
                    skipResults = true;
                } else if (screen == 10) {
                    // Encodes the old gamePhase as a negative selection: gamePhase 3 gives menuIndex
                    // -4, and gamePhase 0 gives -1. It is negative whenever gamePhase is 0 or
                    // more.
                    menuIndex = -gamePhase - 1;
                    gamePhase = 0;
                    rightSoftKey = getString(6, 0);
                    leftSoftKey = getString(0, 10);
                } else {
                    openMenu(12, -1);
                }
            } else if (menuMode == 15) {
                switch (menuIndex) {
                    case 1:
                        setScreen(26);
                        skipResults = true;
                        break;
                    default:
                        gameAfterPractice = true;
                        // Only mode 0 restarts directly. Other modes end through screen 26 with
                        // skipResults set.
                        if (gameType == 0) {
                            startSelectedMode();
                            break;
                        }
                        skipResults = true;
                        setScreen(26);
                        break;
                }
            } else if (menuMode == 9) {
                if (menuIndex == 0) {
                    startMatch();
                } else {
                    openMenu(12, -1);
                }
            } else if (menuMode == 11) {
                chosenDifficulty = menuIndex;
                // a new run takes this difficulty; screen 4 shows it and paintTournamentCard reads its AI tables
                challengeDifficulty = chosenDifficulty;
                setScreen(12);
            } else if (menuMode == 14) {
                // sets settings[0] and the AI table it names, which a quick game uses as it is
                selectDifficulty(menuIndex);
                openMenu(2, -1);
            } else if (menuMode == 16) {
                if (menuIndex == 0) {
                    gamePhase = 12;
                    leftSoftKey = null;
                    rightSoftKey = null;
                } else {
                    setScreen(3);
                    menuIndex = 5;
                }
            } else {
                switch (menuIndex) {
                    case 0:
                        openMenu(14, settings[0]);
                        break;
                    case 1:
                    case 2:
                    case 4:
                    case 5: {
                        int flagIndex;
                        if (menuIndex == 2) {
                            flagIndex = 4;
                        } else if (menuIndex == 4) {
                            flagIndex = 5;
                        } else if (menuIndex == 5) {
                            flagIndex = 6;
                        } else {
                            flagIndex = 0;
                            // stopSound is called only when flag 0 goes from on to off. Toggling
                            // options 4 to 6 has no other effect here.
                            if (options[flagIndex]) {
                                stopSound();
                            }
                        }
                        options[flagIndex] = !options[flagIndex];
                        break;
                    }
                    case 3:
                        if (screen == 8) {
                            gamePhase = 5;
                            menuIndex = 0;
                            break;
                        }
                        setScreen(24);
                        break;
                    case 6:
                        openMenu(5, 1);
                        break;
                    default:
                        break;
                }
            }
            resetInput();
        }
        // Any movement or select sets screenChangePending, and so does the back key below.
        if (input != 0) {
            screenChangePending = true;
        }

        // back key
        if ((lastKeyPress & 0x8000) != 0) {
            if (menuMode == 6 || menuMode == 11 || menuMode == 10) {
                if (screen == 10) {
                    openMenu(15, 0);
                } else {
                    openMenu(1, -1);
                }
            } else if (menuMode == 14 || menuMode == 5) {
                openMenu(2, -1);
            } else if (menuMode == 2) {
                saveSettings();
                // Passes 4, the index of the main-menu item that opens menu 2.
                openMenu(1, 4);
            } else if (menuMode == 13) {
                saveSettings();
                openMenu(12, -1);
            } else if (menuMode == 7 || menuMode == 8 || menuMode == 9 || menuMode == 15) {
                if (screen == 10) {
                    menuIndex = -gamePhase - 1;
                    gamePhase = 0;
                    rightSoftKey = getString(6, 0);
                    if (menuMode == 15) {
                        leftSoftKey = getString(0, 9);
                    } else {
                        leftSoftKey = getString(0, 10);
                    }
                } else {
                    openMenu(12, -1);
                }
            } else if (menuMode == 12) {
                gamePhase = pausedGamePhase;
                if (playerIntroActive) {
                    leftSoftKey = null;
                    rightSoftKey = getString(0, 20);
                }
            } else if (menuMode == 16) {
                gamePhase = 12;
            }
            screenChangePending = true;
        }
    }

    /**
     * Moves the menu selection on up/down keys, skipping hidden items.
     * Returns 1 for up, 2 for down, 4 for select and 0 otherwise.
     */
    public static int handleNavigation(int itemCount, int prevKeyMask, int nextKeyMask, boolean moveSelection) {
        int result;

        // Up is tested before down, and both before select, so only one action is reported per
        // call even if several bits of lastKeyPress are set.
        if ((lastKeyPress & prevKeyMask) != 0) {
            result = 1;
            if (moveSelection) {
                --menuIndex;
                if (menuIndex < 0) {
                    menuIndex = itemCount - 1;
                }

                // Steps on past every item for which isMenuItemHidden is true, wrapping from 0 to
                // the last item. The down branch wraps the other way.
                while (isMenuItemHidden(menuIndex)) {
                    --menuIndex;
                    if (menuIndex < 0) {
                        menuIndex = itemCount - 1;
                    }
                }

                screenChangePending = true;
            }
        } else if ((lastKeyPress & nextKeyMask) != 0) {
            result = 2;
            if (moveSelection) {
                ++menuIndex;
                if (menuIndex >= itemCount) {
                    menuIndex = 0;
                }

                while (isMenuItemHidden(menuIndex)) {
                    ++menuIndex;
                    if (menuIndex >= itemCount) {
                        menuIndex = 0;
                    }
                }

                screenChangePending = true;
            }
        } else if ((lastKeyPress & 0x14020) != 0) {
            result = 4;
        } else {
            result = 0;
        }

        return result;
    }

    public void keyPressed(int keyCode) {
        // Presses are dropped while paused. Releases are still recorded, so keys held across a
        // pause do not stay set in currentKeys.
        if (paused) {
            return;
        }
        int key = keyToMask(keyCode);
        currentKeys |= key;
        keyPress |= key;
        // A new press clears any pending release of the same key.
        releasedKeys &= ~key;

        // Multi-tap detection: track rapid repeated presses
        if (key == 1 && (screen == 8 || screen == 10) && controlledActor != null) {
            // A gap of more than 500 between lastFrameTime and the previous press starts the count
            // again at 1. lastKeyTime is stored as System.currentTimeMillis() plus
            // SplashCanvas.timeOffset.
            if (lastFrameTime - lastKeyTime > 500L) {
                tapCount = 1;
            } else {
                tapCount++;
            }
            lastKeyTime = System.currentTimeMillis() + SplashCanvas.timeOffset;
        }
    }

    public void keyReleased(int keyCode) {
        // There is no pause check, so currentKeys is always cleared on release.
        int key = keyToMask(keyCode);
        releasedKeys |= key;
        currentKeys &= ~key;
    }

    public static int stage;
    public static short[] sharedTable;
    public static int pendingCount;
    public static int hudCounter;
    static Level frontLayer;
    public static int barTargetHeight;
    public static boolean drawingHud;
    public static int lastShownShotClock;
    public static boolean singlePlayer;

    public static void recordSteal(byte[] defenderStats, byte[] victimStats, int defenderTeam) {
        defenderStats[8]++;
        victimStats[13] = 0;
        addHeat(defenderTeam, 2);
        // With defenderTeam 0 or 1, (defenderTeam + 1) % 2 is the other side.
        addHeat((defenderTeam + 1) % 2, 0);
        resetScoreStreak(defenderTeam == cpuTeam);
    }

    /**
     * This clears field 5 of the side opposite the flag: true clears userTeam, and false clears
     * cpuTeam.
     */
    public static void resetScoreStreak(boolean clearPlayerSide) {
        int side;
        if (clearPlayerSide) {
            side = userTeam;
        } else {
            side = cpuTeam;
        }
        ((int[]) teamHeat[side])[5] = 0;
    }

    /**
     * Example: maxAbs(-7, 5) is 7.
     */
    public static int maxAbs(int a, int b) {
        if (a < 0) {
            a = -a;
        }
        if (b < 0) {
            b = -b;
        }
        return a > b ? a : b;
    }

    public static void selectDifficulty(int index) {
        // The index is narrowed through byte, so indices above 127 are stored negative, e.g. 200
        // becomes -56.
        settings[0] = (short) (byte) index;
        tuning = (short[]) tuningTables[index];
    }

    public static byte[] getBoxScore(Object[] actor) {
        if (boxScores == null) {
            return null;
        }
        short[] actorState = (short[]) actor[1];
        // Entity ids start at 8, matching the loop start in resolveShove; actorState[0] of 10 reads
        // boxScores[2]. This returns null before boxScores is loaded.
        return (byte[]) boxScores[actorState[0] - 8];
    }

    public static void drawHud(Graphics g) {
        int heatWidth;
        drawingHud = true;
        g.setClip(0, 0, 128, 160);
        scorePlates.drawFrame(g, 0, 1, 1, 0, 0, 0);
        scorePlates.drawFrame(g, 1, 127, 1, 0, 0, 0);
        int[] leftStats = (int[]) teamHeat[0];
        if (isOnFire(0)) {
            heatWidth = 0;
            // Bars are 22 px wide, and leftStats[3] and leftStats[4] must be nonzero. Example: 11 of 20
            // gives 12 px, clipped from x 18, so the bar shrinks toward its right end at x 29.
            int leftFireWidth = (leftStats[2] * 22) / leftStats[3];
            g.setClip(8 + (22 - leftFireWidth), 12, leftFireWidth, 2);
            UnitBehavior.drawFrames(g, (Object[]) actors[0], true);
            g.setClip(0, 0, 128, 160);
            UnitBehavior.drawFrames(g, (Object[]) actors[2], true);
        } else {
            heatWidth = (leftStats[0] * 22) / leftStats[4];
        }
        if (heatWidth != 0) {
            int start = 30 - heatWidth;
            int end = 29;
            g.setColor(16740096);
            g.drawLine(start, 12, end, 12);
            g.setColor(16466688);
            g.drawLine(start, 13, end, 13);
        }
        int[] rightStats = (int[]) teamHeat[1];
        if (isOnFire(1)) {
            heatWidth = 0;
            int rightFireWidth = (rightStats[2] * 22) / rightStats[3];
            // The right fire bar clip starts at 98, so it shrinks toward the outer edge, mirroring
            // the left.
            g.setClip(98, 12, rightFireWidth, 2);
            UnitBehavior.drawFrames(g, (Object[]) actors[1], true);
            g.setClip(0, 0, 128, 160);
            UnitBehavior.drawFrames(g, (Object[]) actors[3], true);
        } else {
            heatWidth = (rightStats[0] * 22) / rightStats[4];
        }
        if (heatWidth != 0) {
            int start2 = 30 - heatWidth;
            int end2 = 29;
            // mirror the left bar onto the right edge
            int mirroredStart = 128 - start2 - 1;
            int mirroredEnd = 128 - end2 - 1;
            g.setColor(16740096);
            g.drawLine(mirroredStart, 12, mirroredEnd, 12);
            g.setColor(16466688);
            g.drawLine(mirroredStart, 13, mirroredEnd, 13);
        }
        drawingHud = false;
        int leftScoreX = 53;
        // This gives 74, mirroring 53 around the screen centre. Anchor 24 is TOP|RIGHT and 20 is
        // TOP|LEFT, so both scores grow away from the middle.
        int rightScoreX = 127 - leftScoreX;
        valueText = Integer.toString(teamScores[0]);
        fontRenderer.setPalette(0);
        fontRenderer.drawString(g, valueText, leftScoreX, 2, 24);
        valueText = Integer.toString(teamScores[1]);
        fontRenderer.drawString(g, valueText, rightScoreX, 2, 20);
        for (int i = 0; i < 2; i++) {
            String name;
            if (i == cpuTeam) {
                name = getString(4, 88);
            } else {
                name = getString(1, teamNameIds[i]);
            }
            String shortName = fontRenderer.truncate(name, 40);
            if (i == 0) {
                fontRenderer.drawString(g, shortName, 3, 2, 20);
            } else {
                fontRenderer.drawString(g, shortName, 125, 2, 24);
            }
        }
        int leftIcon;
        // The side in possession shows icon 1; otherwise it shows icon 2 once its generator is
        // released, else 0.
        if (possessionTeam == 0) {
            leftIcon = 1;
        } else if (isOnFire(0)) {
            leftIcon = 2;
        } else {
            leftIcon = 0;
        }
        possessionIcons.drawFrame(g, leftIcon, 2, 10, 0);
        int rightIcon;
        if (possessionTeam == 1) {
            rightIcon = 1;
        } else if (isOnFire(1)) {
            rightIcon = 2;
        } else {
            rightIcon = 0;
        }
        possessionIcons.drawFrame(g, rightIcon, 120, 10, 1);
        int shotClockSeconds = (int) (shotClockLeft / 1000);
        int clockBoxX = 56;
        g.setClip(0, 0, 128, 160);
        // The lower 10 bits give a 1024 ms cycle. Below 11 s the digits are blanked for the first
        // 333 ms of each cycle, e.g. 9500 & 1023 = 284 blanks them.
        if (shotClockLeft < 11000 && (shotClockLeft & 1023) < 333) {
            g.setColor(0);
            g.fillRect(clockBoxX + 1, 2, 14, 9);
        } else {
            valueText = Integer.toString(shotClockSeconds);
            g.setColor(0);
            g.fillRect(clockBoxX, 1, 16, 11);
            fontRenderer.drawString(g, valueText, (clockBoxX + 16) - 2, 2, 24);
            // This is updated only on frames that draw the digits.
            lastShownShotClock = shotClockSeconds;
        }
        // Below 10 s the border turns red while the digits are showing, in step with the blink
        // above.
        if (shotClockLeft >= 10000 || (shotClockLeft & 1023) < 333) {
            g.setColor(12105912);
        } else {
            g.setColor(16711680);
        }
        g.drawLine(clockBoxX, 1, (clockBoxX + 16) - 1, 1);
        g.drawLine(clockBoxX, 2, clockBoxX, 11);
        if (shotClockLeft < 10000 && (shotClockLeft & 1023) >= 333) {
            g.setColor(16711680);
        } else {
            g.setColor(10263708);
        }
        g.drawLine(clockBoxX, 11, (clockBoxX + 16) - 1, 11);
        g.drawLine((clockBoxX + 16) - 1, 2, (clockBoxX + 16) - 1, 11);
        if (settings[1] == 1) {
            // Example: 65000 ms shows as 1:05.
            int totalSeconds = gameClockLeft / 1000;
            int minutes = totalSeconds / 60;
            int seconds = totalSeconds % 60;
            valueText = Integer.toString(minutes);
            valueText = valueText + ":";
            if (seconds < 10) {
                valueText += "0";
                valueText += Integer.toString(seconds);
            } else {
                valueText += Integer.toString(seconds);
            }
            drawText(g, 0, valueText, 64, 14, 17);
        }
    }

    public static void openPauseMenu() {
        if (screen != 8) {
            if (screen != 10) {
                // screen 18 switches to gamePhase 13 once; later calls see 13 and fall through.
                if (screen != 18 || gamePhase == 13) {
                    if (screen == 3 && (menuMode == 10 || menuMode == 5)) {
                        menuIndex = 1;
                        return;
                    }
                    return;
                }
                gamePhase = 13;
                menuMode = 16;
                menuIndex = 0;
                return;
            }
            if (menuMode == 8 && menuIndex == 0) {
                menuIndex = 1;
            }
            // Computes now plus Clock.offset minus the stored value, so a start stamp becomes the
            // time since it and a stored duration becomes the matching start stamp; each call
            // flips the meaning.
            lessonStartTime = System.currentTimeMillis() + SplashCanvas.timeOffset - lessonStartTime;
            return;
        }
        if (gamePhase == 3) {
            if (menuMode == 9 || menuMode == 7 || menuMode == 8) {
                menuIndex = 1;
                return;
            }
            return;
        }
        // These modes and pause leave the game running. Otherwise the current gamePhase is kept in
        // pausedGamePhase and the menu opens.
        if (gamePhase == 5 || gamePhase == 7 || gamePhase == 2 || playerIntroActive) {
            return;
        }
        setShakeOffset(0, 0);
        pausedGamePhase = gamePhase;
        menuMode = 12;
        gamePhase = 3;
        rightSoftKey = getString(0, 0);
        screenChangePending = true;
        menuIndex = 0;
        singlePlayer = true;
    }

    public static void loadLadder(byte[] rawData) {
        // Parsing happens only once; later calls ignore rawData and only advance.
        if (challengeRounds == null) {
            int i = 0;
            // The count is a signed byte, so counts above 127 read negative. rawData needs 1 + 9 *
            // count bytes, e.g. 28 for three entries.
            challengeRoundCount = rawData[i++];
            challengeRounds = new Object[challengeRoundCount];
            // each entry is 9 bytes
            for (int j = 0; j < challengeRoundCount; j++) {
                byte[] item = new byte[9];
                challengeRounds[j] = item;
                item[0] = rawData[i++];
                item[1] = rawData[i++];
                item[2] = rawData[i++];
                item[3] = rawData[i++];
                item[4] = rawData[i++];
                item[5] = rawData[i++];
                item[6] = rawData[i++];
                item[7] = rawData[i++];
                item[8] = rawData[i++];
            }
        }
        advanceLadder();
    }

    public static void advanceLadder() {
        // challengeIndex must already be below challengeRoundCount here, and the list needs at least one
        // entry. The wrap at the end keeps the index in range for the next call.
        byte[] entry = (byte[]) challengeRounds[challengeIndex];
        // entry[1] is the step limit. challengeWins reaching it moves to the next entry, and challengeLosses
        // reaching it restarts the same entry.
        if (challengeWins == entry[1]) {
            challengeWins = 0;
            challengeLosses = 0;
            challengeIndex++;
            challengePair = null;
        } else if (challengeLosses == entry[1]) {
            challengeWins = 0;
            challengeLosses = 0;
            challengePair = null;
        } else if (challengeWins == 0 && challengeLosses == 0) {
            challengePair = null;
        }
        if (challengeIndex > challengeBestRound) {
            challengeBestRound = challengeIndex;
        }
        if (challengeIndex >= challengeRoundCount) {
            challengeIndex = 0;
            challengeDifficulty = -1;
        }
    }

    public static void resolveShove(Object[] actor) {
        short[] actorFields = (short[]) ((Object[]) actor[2])[0];
        for (int i = 8; i < actorCount; i++) {
            if (actors[i] != actor) {
                Object[] other = (Object[]) actors[i];
                short[] otherState = (short[]) other[1];
                short[] otherFields = (short[]) ((Object[]) other[2])[0];
                if (otherState[18] == 32) {
                    int roll = cRockTheRim.random.nextInt() & 127;
                    boolean attackerOnOffense = false;
                    // controlledUnitData is read only when a ball is held and x is not the holder, because
                    // of short-circuit evaluation.
                    if (controlledActor != null && (controlledActorArray == actor || controlledUnitData[0] == actorFields[0])) {
                        attackerOnOffense = true;
                    }
                    // The roll chance is out of 128: half of (this entity's field 18 + 128 - the
                    // other's field 21), scaled by a per-level factor over 64. Example: 40 and 8
                    // give 80, and a factor of 32 gives 40, so about 31% succeed. A result of 0 or
                    // less never succeeds, and 128 or more always does.
                    int baseChance = ((actorFields[18] + 128) - otherFields[21]) >> 1;
                    int chance = attackerOnOffense ? (tuning[31] * baseChance) >> 6 : (tuning[30] * baseChance) >> 6;
                    if (roll < chance) {
                        statsDirty = true;
                        UnitBehavior.queueAction(other, 46);
                    } else {
                        UnitBehavior.queueAction(other, 34);
                    }
                }
            }
        }
    }

    public static void updateReferee(Object[] actor) {
        short[] actorState = (short[]) actor[1];
        short action = actorState[18];
        short previousAction = actorState[20];
        short pendingAction = actorState[19];
        // With fields 19 and 20 both negative, the current state is stepped. Otherwise its
        // counters and position are set up.
        if (previousAction < 0 && pendingAction < 0) {
            switch (action) {
                case 1:
                case 5:
                    // Counter actorState[27] runs up to duration actorState[26]. The duration is set only by
                    // the setup branch below, which must run first or the division fails. With 4
                    // frames the first argument steps 0, 16, 32, 48, then 64.
                    if (actorState[27] < actorState[26]) {
                        UnitBehavior.moveRelative(actor, (actorState[27] * 64) / actorState[26], 50, 0, 0);
                        actorState[27]++;
                        break;
                    } else {
                        UnitBehavior.moveRelative(actor, 64, 50, 0, 0);
                        if (action == 5) {
                            UnitBehavior.queueAction(actor, 2);
                            break;
                        } else {
                            UnitBehavior.queueAction(actor, 3);
                            break;
                        }
                    }
                case 2:
                case 3:
                    if (actorState[27] < actorState[26]) {
                        // State 3 blinks two frames shown and two hidden; state 2 stays shown.
                        if (action != 3 || (actorState[27] & 3) < 2) {
                            UnitBehavior.setHidden(actor, false);
                        } else {
                            UnitBehavior.setHidden(actor, true);
                        }
                        actorState[27]++;
                        break;
                    } else if (action == 3) {
                        UnitBehavior.queueAction(actor, 0);
                        UnitBehavior.setHidden(actor, true);
                        break;
                    } else {
                        UnitBehavior.queueAction(actor, 4);
                        break;
                    }
                case 4:
                    if (actorState[27] < actorState[26]) {
                        // This climbs from 64 toward 128 over the same frame count.
                        UnitBehavior.moveRelative(actor, 64 + ((actorState[27] * 64) / actorState[26]), 50, 0, 0);
                        actorState[27]++;
                        break;
                    } else {
                        UnitBehavior.queueAction(actor, 0);
                        UnitBehavior.setHidden(actor, true);
                        break;
                    }
                default:
                    break;
            }
        } else {
            switch (action) {
                case 0:
                    UnitBehavior.setHidden(actor, true);
                    break;
                case 1:
                case 5:
                    UnitBehavior.setHidden(actor, false);
                    UnitBehavior.moveRelative(actor, 0, progressWidth, 0, 0);
                    actorState[27] = 0;
                    actorState[26] = 4;
                    break;
                case 2:
                case 3:
                    UnitBehavior.moveRelative(actor, 64, 50, 0, 0);
                    actorState[27] = 0;
                    actorState[26] = 20;
                    break;
                case 4:
                    actorState[27] = 0;
                    actorState[26] = 4;
                    break;
                default:
                    break;
            }
        }
        // Whichever of the two timers is smaller is compared against 7100.
        long lowerClock = shotClockLeft < gameClockLeft ? shotClockLeft : gameClockLeft;
        // After stepping, a nonzero state with field 1 at 34 or 35 is sent to token 0 when any
        // listed condition holds.
        if (action != 0 && (actorState[1] == 34 || actorState[1] == 35)
                && (ballCarrierState[18] == 14 || ballCarrierState[18] == 15 || ballCarrierState[18] == 16 || ballCarrierState[18] == 25
                || ballCarrierState[18] == 26 || ballCarrierState[18] == 20 || ballCarrierState[18] == 21 || ballCarrierState[18] == 22
                || ballCarrierState[18] == 31 || ballCarrierState[18] == 26 || lowerClock > 7100
                || ballState[18] == 1 || ballState[18] == 2
                || ballState[18] == 0 && (ballCarrier == actors[6] || ballCarrier == actors[7])
                || gamePhase == 4)) {
            UnitBehavior.queueAction(actor, 0);
        }
    }

    public static void drawTransition(Graphics g) {
        switch (messageBarPhase) {
            case 1:
                if (messageBarStep < 3) {
                    // The bar grows by thirds, then snaps to the target to absorb the remainder.
                    // Example: from 0 with a target of 40 it goes 13, 26, 39, then 40.
                    messageBarHeight += barTargetHeight / 3;
                    messageBarStep++;
                    break;
                }
                messageBarHeight = barTargetHeight;
                messageBarPhase = 2;
                messageBarStep = 0;
                if (messageBarStyle == 1) {
                    playSound(9);
                }
                break;
            case 2:
                if (gamePhase == 1 && !tipoffActive && !playerIntroActive) {
                    // messageBarStep is incremented right after this reset, so phase 3 starts at 1 and
                    // shrinks twice before snapping. Example: 40 gives 27, 14, then 0.
                    messageBarPhase = 3;
                    messageBarHeight = barTargetHeight;
                    messageBarStep = 0;
                }
                messageBarHeight = barTargetHeight;
                messageBarStep++;
                break;
            case 3:
                if (messageBarStep < 3) {
                    messageBarHeight -= barTargetHeight / 3;
                    messageBarStep++;
                    break;
                } else {
                    messageBarHeight = 0;
                    messageBarPhase = 0;
                    messageBarStep = 0;
                    screenChanged = true;
                    break;
                }
            default:
                break;
        }
        if (messageBarPhase != 0) {
            g.setClip(0, 0, 128, 160);
            g.setColor(0);
            // messageBarDrawn is set after any drawn frame and is not cleared here, so after the first
            // frame the bars are filled every frame.
            if (messageBarStep == 0 || messageBarPhase != 2 || messageBarDrawn || screenChanged) {
                // Mode 0 draws the top bar too; other modes draw only the bottom one.
                if (messageBarStyle == 0) {
                    g.fillRect(0, 0, 128, messageBarHeight);
                }
                g.fillRect(0, 160 - messageBarHeight, 128, messageBarHeight);
            }
            // In phase 2 the edge pattern alternates each frame between two single lines and a 2
            // px strip plus a line.
            if (messageBarPhase == 2 && (messageBarStep & 1) == 0) {
                int topEdgeY = messageBarHeight;
                int topLineY = topEdgeY + 3;
                int bottomBarY = 160 - messageBarHeight;
                int bottomEdgeY = bottomBarY - 1;
                int bottomLineY = bottomEdgeY - 3;
                if (messageBarStyle == 0) {
                    g.drawLine(0, topEdgeY, 128, topEdgeY);
                    g.drawLine(0, topLineY, 128, topLineY);
                }
                g.drawLine(0, bottomEdgeY, 128, bottomEdgeY);
                g.drawLine(0, bottomLineY, 128, bottomLineY);
            } else {
                int topStripY = messageBarHeight + 1;
                int topLineY = topStripY + 4;
                int bottomBarY = 160 - messageBarHeight;
                int bottomStripY = bottomBarY - 3;
                int bottomLineY = bottomStripY - 3;
                if (messageBarStyle == 0) {
                    g.fillRect(0, topStripY, 128, 2);
                    g.drawLine(0, topLineY, 128, topLineY);
                }
                g.fillRect(0, bottomStripY, 128, 2);
                g.drawLine(0, bottomLineY, 128, bottomLineY);
            }
            messageBarDrawn = true;
        }
    }

    public static void drawIntro(Graphics g, byte type) {
        applyClip(g);
        switch (introBandState) {
            case 0:
                if (type == 1) {
                    drawMap(g);
                    introBandColors = (byte[]) introBandData[0];
                    introBandHeights = (byte[]) introBandData[1];
                }
                introBandFrame = 0;
                demoLength = 0;
                introBandState = 1;
                break;
            case 1:
                if (type == 1) {
                    int band = 0;
                    int bandBottom = 0;
                    // horizontal colour bands; band heights come from introBandHeights
                    while (bandBottom < 160) {
                        int color;
                        // Each frame uses its own block of 59 colour codes. introBandFrame cycles 0 to
                        // 5, so the table needs 354 entries. Codes outside 0 to 25 draw black.
                        switch (introBandColors[band + introBandFrame * 59]) {
                            case 0:
                                color = 6156031;
                                break;
                            case 1:
                                color = 12646655;
                                break;
                            case 2:
                                color = 6877183;
                                break;
                            case 3:
                                color = 2807273;
                                break;
                            case 4:
                                color = 13367807;
                                break;
                            case 5:
                                color = 9762047;
                                break;
                            case 6:
                                color = 15597055;
                                break;
                            case 7:
                                color = 3859961;
                                break;
                            case 8:
                                color = 1754585;
                                break;
                            case 9:
                                color = 3333617;
                                break;
                            case 10:
                                color = 7598335;
                                break;
                            case 11:
                                color = 14089215;
                                break;
                            case 12:
                                color = 5434879;
                                break;
                            case 13:
                                color = 2280929;
                                break;
                            case 14:
                                color = 11204351;
                                break;
                            case 15:
                                color = 8319487;
                                break;
                            case 16:
                                color = 9040895;
                                break;
                            case 17:
                                color = 14875903;
                                break;
                            case 18:
                                color = 3596789;
                                break;
                            case 19:
                                color = 4123133;
                                break;
                            case 20:
                                color = 2544101;
                                break;
                            case 21:
                                color = 11925503;
                                break;
                            case 22:
                                color = 3070445;
                                break;
                            case 23:
                                color = 4713727;
                                break;
                            case 24:
                                color = 10483199;
                                break;
                            case 25:
                                color = 2017757;
                                break;
                            default:
                                color = 0;
                                break;
                        }
                        bandBottom += introBandHeights[band++];
                        g.setColor(color);
                        g.setClip(0, 0, 128, 160);
                        g.fillRect(0, bandBottom - introBandHeights[band - 1], 128, bandBottom);
                    }
                    // The pattern holds its frame while gamePhase is 3.
                    if (gamePhase != 3) {
                        if (introBandFrame < 5) {
                            introBandFrame++;
                        } else {
                            introBandFrame = 0;
                        }
                        demoLength++;
                    }
                }
                break;
            case 3:
                g.setColor(16777215);
                g.fillRect(0, 0, 128, 160);
                introBandState = -1;
                introBandsOn = false;
                break;
            default:
                break;
        }
    }

    public static void drawMenuBackground(Graphics g) {
        menuBackground.drawFrame(g, 0, 0, 0, 0, 0, 0);
    }

    public static void resetProgress() {
        gamesWon = 0;
        matchesPlayed = 0;
        challengeIndex = 0;
        challengeWins = 0;
        challengeLosses = 0;
        challengePair = null;
        challengeBestRound = 0;
        // -1 matches the value set when playback wraps in advanceLadder.
        challengeDifficulty = -1;
        tutorialOffered = false;
        nonTournamentWins = 0;
        playerUnlockLevel = 0;
        courtUnlockLevel = 0;
        saveSettings(true);
    }

    public static boolean isMenuItemHidden(int item) {
        // Anything not matched here is refused. In screen 5 with settings[1] at 1, only action
        // 3 passes.
        if (menuMode == 13 && (item == 6 || item == 0) && screen == 8) {
            return true;
        }
        if (menuMode == 12 && gameType == 2 && item == 1 && screen == 8) {
            return true;
        }
        if (screen == 5 && settings[1] == 1) {
            return item == 3;
        }
        return false;
    }

    public static int frameIndex;
    public static boolean needsRedraw;

    /**
     * playerUnlockLevel 1 frees entry 4, and playerUnlockLevel 2 frees entries 4 and 5, regardless of the frame
     * table.
     */
    public static boolean isLocked(int index) {
        if (playerUnlockLevel == 1) {
            if (index == 4) {
                return false;
            }
        } else if (playerUnlockLevel == 2 &&
                (index == 4 || index == 5)) {
            return false;
        }
        // The first frame that lists the index in slot 2 or 3 decides. The entry stays locked
        // until challengeBestRound passes that frame's level: found at level 2, it is locked while
        // challengeBestRound is 0, 1 or 2. An index in no frame is unlocked.
        for (int entryIndex = 0; entryIndex < challengeRoundCount; entryIndex++) {
            byte[] entry = (byte[]) challengeRounds[entryIndex];
            for (int i = 0; i < 2; i++) {
                if (entry[2 + i] == index) {
                    return challengeBestRound <= entryIndex;
                }
            }
        }

        return false;
    }

    /**
     * The set shrinks as courtUnlockLevel rises: level 0 gives entries 1 and 2, level 1 gives only entry
     * 2, and any higher level gives none.
     */
    public static boolean isCourtLocked(int index) {
        if (courtUnlockLevel == 0) {
            if (index == 1 || index == 2) {
                return true;
            }
        } else if (courtUnlockLevel == 1 && index == 2) {
            return true;
        }
        return false;
    }

    /**
     * Acts only while slot 2 is zero or below. Reaching the cap in slot 4 clamps the value and
     * reloads slot 2 from slot 3, which makes isOnFire true and blocks further gains until slot
     * 2 drops again.
     */
    public static void addHeat(int index, int amount) {
        int[] sideStats = (int[]) teamHeat[index];
        if (sideStats[2] <= 0) {
            sideStats[0] += amount;
            if (sideStats[0] >= sideStats[4]) {
                sideStats[0] = sideStats[4];
                sideStats[2] = sideStats[3];
                // Covers both sides' entities, stored from actors[8] on, teamSize per side.
                for (int i = 0; i < teamSize << 1; i++) {
                    Object[] unit = (Object[]) ((Object[]) actors[8 + i])[2];
                    short[] unitFields = (short[]) unit[0];
                    // Bit 0x400 marks a boosted entity, so each one is boosted only once. The
                    // boost starts from the stored defaults, not the current values, so repeated
                    // calls never compound.
                    if (unitFields[0] == index && (unitFields[8] & 0x400) == 0) {
                        byte[] baseRatings = (byte[]) unit[2];
                        // Integer scaling truncates. A default of 100 becomes 115, and a default
                        // of 110 at 125% becomes 137, which the loop below caps at 127.
                        unitFields[18] = (short) (baseRatings[0] * 115 / 100);
                        unitFields[19] = (short) (baseRatings[1] * 125 / 100);
                        unitFields[20] = (short) (baseRatings[2] * 125 / 100);
                        unitFields[21] = (short) (baseRatings[3] * 115 / 100);
                        unitFields[22] = (short) (baseRatings[4] * 110 / 100);
                        unitFields[23] = (short) (baseRatings[5] * 110 / 100);

                        for (int j = 18; j <= 23; j++) {
                            if (unitFields[j] > 127) {
                                unitFields[j] = 127;
                            }
                        }
                        unitFields[8] |= 0x400;
                    }
                }
            }
        }
    }

    public static boolean isOnFire(int index) {
        return ((int[]) teamHeat[index])[2] > 0;
    }

    /**
     * playerSlots is sized for both sides, but only the first teamSize slots are filled.
     * challengePair must hold at least teamSize values.
     */
    public static void initSavedSlots() {
        if (challengePair != null) {
            if (playerSlots == null) {
                playerSlots = new short[teamSize << 1];
            }
            for (int i = 0; i < teamSize; i++) {
                playerSlots[i] = challengePair[i];
            }
            setScreen(7);
        } else {
            if (playerSlots == null) {
                playerSlots = new short[teamSize << 1];
            }
            for (int i = 0; i < teamSize; i++) {
                playerSlots[i] = -1;
            }
            setScreen(6);
        }
    }

    public static void drawHelpPage(Graphics g) {
        // The header reads menuIndex before this frame's key handling, so a change shows on the
        // redraw flagged by screenChangePending.
        if (screenChanged) {
            drawTextArea(g, 0, getStringAt(8, 0, menuIndex), 5, 14, 114, 160, 20);
            String title = getString(0, 29);
            if (screen != 8) {
                drawText(g, 3, title, 6, 5, 20);
            }
            leftSoftKey = getString(0, 11);
            if (menuIndex == 2) {
                rightSoftKey = null;
            } else {
                rightSoftKey = getString(0, 4);
            }
        }

        boolean confirm = false;

        // menuIndex runs from 0 to 2. Stepping past either end counts as a confirm, and the confirm
        // branch then pins menuIndex at 3, so -1 or 3 never stays.
        if ((lastKeyPress & 0x1010) != 0) {
            if (menuIndex == 0) {
                confirm = true;
            }
            menuIndex--;

            screenChangePending = true;
        } else if ((lastKeyPress & 0x16060) != 0) {
            if (menuIndex == 2) {
                confirm = true;
            }
            menuIndex++;

            screenChangePending = true;
        } else if ((lastKeyPress & 0x8000) != 0) {
            confirm = true;
        }

        if (confirm) {
            // On screen 8, confirming closes the menu by changing gamePhase instead of the screen.
            if (screen == 8) {
                gamePhase = 3;
                needsRedraw = true;
                screenChangePending = true;
            } else {
                setScreen(3);
            }
            menuIndex = 3;
        }
    }

    // Fills the screen with a vertical three-colour gradient drawn in 5-pixel bands.
    static void fillGradient(Graphics g, int colorA, int colorB, int colorC, int yStart, int yEnd) {
        g.setClip(0, 0, 128, 160);
        // Band edges round down to multiples of 5. The top half blends colorA into colorB and the
        // bottom half blends colorB into colorC, meeting at row 80. At row 40 each channel is
        // midway between A and B; at row 160 it is pure C.
        int startY = yStart / 5 * 5;
        int endY = yEnd / 5 * 5;
        int midY = 80;
        for (int y = startY; y <= endY; y += 5) {
            int red, green, blue;
            if (y < midY) {
                red = (colorB >> 16 & 0xff) * y / midY + (colorA >> 16 & 0xff) * (midY - y) / midY;
                green = (colorB >> 8 & 0xff) * y / midY + (colorA >> 8 & 0xff) * (midY - y) / midY;
                blue = (colorB & 0xff) * y / midY + (colorA & 0xff) * (midY - y) / midY;
            } else {
                red = (colorC >> 16 & 0xff) * (y - midY) / midY + (colorB >> 16 & 0xff) * (160 - y) / midY;
                green = (colorC >> 8 & 0xff) * (y - midY) / midY + (colorB >> 8 & 0xff) * (160 - y) / midY;
                blue = (colorC & 0xff) * (y - midY) / midY + (colorB & 0xff) * (160 - y) / midY;
            }
            g.setColor(0xFF000000 | red << 16 | green << 8 | blue);
            g.fillRect(0, y, 128, y + 5);
        }
    }

    public static void drawMoreGamesPage(Graphics g) {
        if (catalogPage != 3) {
            fillGradient(g, 0, 255, 0, 0, 160);
        } else {
            fillGradient(g, 0, 31625, 0, 0, 160);
        }

        fontRenderer.setPalette(0);
        String category = "";
        if (catalogPage >= 3) {
            category = getStringAt(11, 8, catalogPage);
        }
        String pageName = getStringAt(11, 5, catalogPage);
        String rightLabel = getString(0, 3);
        String leftLabel = getString(0, 0);

        getString(11, 10);
        fontRenderer.drawWrapped(g, rightLabel, 126, 158, 80, 50, 40, true);
        if (catalogUrl != null) {
            fontRenderer.drawWrapped(g, leftLabel, 2, 158, 80, 50, 36, true);
        }

        if (catalogPage < 3) {
            g.setColor(16777215);
            // This page gets the taller outline when its string equals "URL-PPTT".
            if (getStringAt(11, 2, catalogPage).compareTo("URL-PPTT") != 0) {
                g.drawRect(11, 31, 105, 89);
            } else {
                g.drawRect(11, 19, 105, 101);
            }

            catalogPageArt[catalogPage].drawFrame(g, 0, 12, 20, 0, 0, 0);
            fontRenderer.drawWrapped(g, pageName, 64, 125, 115, 50, 1, true);
        } else if (catalogPage < 4) {
            try {
                catalogPageArt[catalogPage].drawFrame(g, 0, 28, 9, 0, 0, 0);
            } catch (Exception e) {
            }
            fontRenderer.drawWrapped(g, pageName, 64, 85, 90, 50, 3, true);
            fontRenderer.setPalette(1);
            fontRenderer.drawWrapped(g, category, 64, 71, 90, 50, 3, true);
            fontRenderer.setPalette(0);
        } else {
            g.drawImage(catalogImage, 64, 10, 17);
            fontRenderer.drawWrapped(g, pageName, 64, 80, 90, 50, 3, true);
            fontRenderer.setPalette(1);
            fontRenderer.drawWrapped(g, category, 64, 71, 90, 50, 3, true);
            fontRenderer.setPalette(0);
        }

        // Arrow bounce offset; the link label blinks in the second half of the cycle.
        int bounce;
        // Eight-frame cycle: the arrow offset runs 0,1,2,3,4,3,2,1, and the link label shows only
        // in frames 4 to 7, so it blinks.
        if ((animFrame2 & 7) < 4) {
            bounce = animFrame2 & 3;
        } else {
            bounce = 4 - (animFrame2 & 3);
            if (catalogUrl != null) {
                g.setColor(16711680);
                if (catalogPage < 3) {
                    g.fillRect(27, 68, 74, 20);
                    drawTextArea(g, 0, getString(11, 0), 64, 69, 74, 20, 17);
                } else {
                    String urlText = getString(11, 1);
                    // The first draw measures the width, the box is filled behind the text, and
                    // the second draw puts the text on top. (128 - totalWidth) >> 1 centres the
                    // box; a width of 60 starts it at 34.
                    int totalWidth = drawText(g, 0, urlText, 64, 122, 17);
                    int padding = 1;
                    if (urlText.charAt(urlText.length() - 1) == 'I' ||
                            urlText.charAt(urlText.length() - 1) == 'N') {
                        padding = 0;
                    }

                    g.fillRect((128 - totalWidth >> 1) - padding, 120, totalWidth + 2, 9);
                    drawText(g, 0, urlText, 64, 122, 17);
                }
            }

        }

        ++animFrame2;

        int leftArrowShift = 0;
        int rightArrowShift = 0;
        // Pages wrap between 0 and 4. Page 3 is skipped in either direction when no URL-SPORTS
        // link is set.
        if ((lastKeyPress & 0x1010) != 0) {
            if (catalogPage == 0) {
                catalogPage = 4;
            } else {
                --catalogPage;
                if (getPageUrl(catalogPage) == null &&
                        catalogPage == 3) {
                    --catalogPage;
                }

            }

            // Adding 2 selects the pressed frame of this arrow for this paint.
            leftArrowShift = 2;
            // A null link hides the blinking label and disables the link key.
            catalogUrl = getPageUrl(catalogPage);
        } else if ((lastKeyPress & 0x2040) != 0) {
            if (catalogPage == 4) {
                catalogPage = 0;
            } else {
                ++catalogPage;
                if (getPageUrl(catalogPage) == null &&
                        catalogPage == 3) {
                    ++catalogPage;
                }

            }

            rightArrowShift = 2;
            catalogUrl = getPageUrl(catalogPage);
        } else if ((lastKeyPress & 0x8000) != 0) {
            openPauseMenu();
            setScreen(3);
            menuIndex = 5;
            System.gc();
        } else if ((lastKeyPress & 0x14020) != 0) {
            if (catalogUrl != null && catalogUrl.length() > 3) {
                (new Thread() {
                    public void run() {
                        try {
                            cRockTheRim.instance.platformRequest(GameState.catalogUrl);
                        } catch (Exception e) {
                        }

                    }
                }).start();
            }
        }

        catalogArrows.drawFrame(g, 0 + leftArrowShift, 3 + bounce, 68, 0);
        catalogArrows.drawFrame(g, 1 + rightArrowShift, 111 - bounce, 68, 0);
        screenChangePending = true;
    }

    /**
     * Returns the page's link from the application properties, or null when the property is
     * missing or has 3 characters or fewer.
     */
    public static String getPageUrl(int index) {
        switch (index) {
            case 0:
                return validUrl(cRockTheRim.instance.getAppProperty(getString(11, 2)));
            case 1:
                return validUrl(cRockTheRim.instance.getAppProperty(getString(11, 3)));
            case 2:
                return validUrl(cRockTheRim.instance.getAppProperty(getString(11, 4)));
            case 3:
                return validUrl(cRockTheRim.instance.getAppProperty("URL-SPORTS"));
            case 4:
                return validUrl(cRockTheRim.instance.getAppProperty("URL-OPERATOR"));
        }
        return null;
    }

    public static String validUrl(String url) {
        if (url != null && url.length() > 3) {
            return url;
        }
        return null;
    }

    public static void buildStatusText() {
        byte[] entry = (byte[]) challengeRounds[challengeIndex];
        seriesRuleText = null;

        // For a count n, the status line shows n and 2n - 1; for example, 3 and 5.
        byte winsNeeded = entry[1];
        seriesRuleText = getString(0, 48);
        seriesRuleText = seriesRuleText + Integer.toString(winsNeeded);
        seriesRuleText = seriesRuleText + getString(0, 49);
        seriesRuleText = seriesRuleText + Integer.toString(winsNeeded + (winsNeeded - 1));

        seriesScoreText = null;
        seriesScoreText = getString(0, 50);
        seriesScoreText = seriesScoreText + getString(0, 51);
        seriesScoreText = seriesScoreText + Integer.toString(challengeWins);
        seriesScoreText = seriesScoreText + new String(" - ");
        seriesScoreText = seriesScoreText + getString(0, 52);
        seriesScoreText = seriesScoreText + Integer.toString(challengeLosses);

        roundStatusText = null;
        String roundLabel = getString(0, 46);
        roundLabel = roundLabel + Integer.toString(challengeIndex + 1);

        // challengeWins is checked first, so when both counts reach the target the challengeWins message wins.
        // Otherwise the round shown is challengeWins + challengeLosses + 1; for example, 1 and 1 give 3.
        if (challengeWins == entry[1]) {
            roundStatusText = roundLabel + " " + getString(0, 62);
        } else if (challengeLosses == entry[1]) {
            roundStatusText = roundLabel + " " + getString(0, 63);
        } else {
            roundStatusText = roundLabel + " - " + getString(0, 47);
            roundStatusText = roundStatusText + Integer.toString(challengeWins + challengeLosses + 1);
        }
    }

    public static void winMatch() {
        matchWon = true;
        playSound(8);

        gamePhase = 7;

        scrollOffset = 0;

        newUnlocks = false;
        // The before/after comparison depends on this order: take the snapshot here, before any
        // level changes below.
        newPlayerUnlocks = new boolean[16];
        newCourtUnlocks = new boolean[3];
        for (int i = 0; i < 16; i++) {
            newPlayerUnlocks[i] = isLocked(i);
        }

        for (int i = 0; i < 3; i++) {
            newCourtUnlocks[i] = isCourtLocked(i);
        }

        ++gamesWon;
        if (gameType == 2) {
            ++challengeWins;
            buildStatusText();
            advanceLadder();
            if (challengeBestRound == 1) {
                if (playerUnlockLevel < 2) {
                    playerUnlockLevel = 2;
                }

                if (courtUnlockLevel == 0) {
                    courtUnlockLevel = 1;
                }
            } else if (challengeBestRound == 2) {
                if (courtUnlockLevel == 1) {
                    courtUnlockLevel = 2;
                }
            }
        } else {
            // Only nonTournamentWins values 1, 2 and 3 change anything; later rounds leave the levels
            // alone. Each branch only raises a level, never lowers it.
            ++nonTournamentWins;
            if (nonTournamentWins == 1) {
                if (playerUnlockLevel == 0) {
                    playerUnlockLevel = 1;
                }

                if (courtUnlockLevel == 0) {
                    courtUnlockLevel = 1;
                }
            } else if (nonTournamentWins == 2) {
                if (playerUnlockLevel == 1) {
                    playerUnlockLevel = 2;
                }
            } else if (nonTournamentWins == 3) {
                if (courtUnlockLevel == 1) {
                    courtUnlockLevel = 2;
                }
            }
        }

        // Flag entries that became unlocked by this round.
        for (int i = 0; i < 16; i++) {
            newPlayerUnlocks[i] = newPlayerUnlocks[i] && !isLocked(i);
            if (newPlayerUnlocks[i]) {
                newUnlocks = true;
            }
        }

        // Marks entries that stopped being available this round; these also set newUnlocks.
        for (int i = 0; i < 3; i++) {
            newCourtUnlocks[i] = newCourtUnlocks[i] && !isCourtLocked(i);
            if (newCourtUnlocks[i]) {
                newUnlocks = true;
            }
        }

        saveSettings();
    }

    public static void loseMatch() {
        matchWon = false;
        playSound(2);

        gamePhase = 7;

        scrollOffset = 0;
        if (gameType == 2) {
            ++challengeLosses;
            buildStatusText();
            advanceLadder();
        }

        // Nothing is unlocked on this path, so no confirmation is left pending.
        newUnlocks = false;
        saveSettings();
    }

	// control variables
	public static int awardSlot;
	public static int cursorPos2;
	public static int cursorPos;
	public static int selection;
	public static short[] tableData;
	public static boolean isActive;
	public static boolean isLoaded;
	private static boolean painting = false;
	public static boolean skipNextPaint = false;
	public static int savedFocus;
    public static byte[] saveBuffer;
    public static short lastValue;

    public static boolean gameOver;

    // sound management

    /**
     * Draws a label column at x=3, then a value column at x=95 starting from the same top, one
     * rowData2d per row. Rows are 0 to 3 plus two on/off rows (2 and 3 of the second loops).
     * Returns the width of the value on the row chosen by menuIndex: 0 to 3 for value rows, 4 and 5
     * for the on/off rows, and 0 otherwise.
     */
    public static int drawRulesPanel(Graphics g, int top, int rowHeight) {
        int textWidth = 0;
        int maxLabelWidth = 0;;
        int labelY = top;
        int selectedWidth = 0;
        int textId = -1;

        byte rowStyle = 0;
        // Style 4 highlights every row while screen is 5 and menuMode is 0.
        boolean highlightAll = screen == 5 && menuMode == 0;
        if (highlightAll) rowStyle = 4;

        for (int ndx = 0; ndx < 6; ndx++) {
            if ((screen != 4 || ndx != 5) && ndx != 4 && ndx != 5) {
                int tableId;
                switch (ndx) {
                    case 0:
                        tableId = 5;
                        textId = 8;
                        break;
                    case 1:
                        tableId = 5;
                        textId = 13;
                        break;
                    case 2:
                        tableId = 5;
                        textId = 4;
                        break;
                    case 3:
                        tableId = 5;
                        textId = 5;
                        break;
                    default:
                        tableId = -1;
                        textId = -1;
                        break;
                }

                String label = getString(tableId, textId);
                boolean highlightRow = false;

                // Label 3 is drawn highlighted alone when menuMode is 1 outside screen 9 and
                // settings[1] is 1.
                if (screen != 9 && menuMode == 1 && ndx == 3 && settings[1] == 1) highlightRow = true;
                textWidth = drawText(g, highlightRow ? 4 : rowStyle, label, 3, labelY, 20);
                labelY += rowHeight;

                if (textWidth > maxLabelWidth) maxLabelWidth = textWidth;
            }
        }

        for (int ndx = 0; ndx < 7; ndx++) {
            if (ndx != 0 && ndx != 1 && ndx != 4 && ndx != 5 && ndx != 6) {
                switch (ndx) {
                    case 2:
                        textId = 7;
                        break;
                    case 3:
                        textId = 6;
                        break;
                }
                String toggleLabel = getString(5, textId);
                textWidth = drawText(g, rowStyle, toggleLabel, 3, labelY, 20);
                labelY += rowHeight;

                if (textWidth > maxLabelWidth) maxLabelWidth = textWidth;
            }
        }
        int valueY = top;
        // From here on, top holds the x of the value column.
        top = 95;

        for (int ndx = 0; ndx < 6; ndx++) {
            if ((screen != 4 || ndx != 5) && ndx != 4 && ndx != 5) {
                if (ndx == 3) {
                    // The value for row 3 stays blank while settings[1] is 1, but the row still
                    // takes up its height.
                    if (settings[1] == 1) {
                        valueY += rowHeight;
                        continue;
                    }
                    switch (settings[ndx]) {
                        case 1:
                            valueText = getString(2, 13);
                            valueText += " ";
                            valueText += Integer.toString(settings[2]);

                            String valuePrefix = getString(2, 13);
                            if (ndx == 3 && settings[1] == 1) {
                                textWidth = drawText(g, rowStyle, valuePrefix + " - ", 3, valueY, 20);
                                break;
                            }
                            textWidth = drawText(g, rowStyle, valueText, top, valueY, 17);
                            break;
                        case 2:
                            String valueLabel = getString(5, 9);
                            if (ndx == 3 && settings[1] == 1) {
                                textWidth = drawText(g, rowStyle, valueLabel + " - ", 3, valueY, 20);
                                break;
                            }
                            textWidth = drawText(g, rowStyle, valueLabel, top, valueY, 17);
                            break;
                    }
                } else if (ndx == 0) {
                    int difficulty = settings[ndx];
                    // In gameType 2, row 0 shows challengeDifficulty instead of the stored value.
                    if (gameType == 2) difficulty = challengeDifficulty;
                    switch (difficulty) {
                        case 0:
                            textId = 45;
                            break;
                        case 1:
                            textId = 44;
                            break;
                        case 2:
                            textId = 43;
                            break;
                    }
                    textWidth = drawText(g, rowStyle, getString(0, textId), top - 2, valueY, 17);
                } else if (ndx == 1) {
                    switch (settings[ndx]) {
                        case 0:
                            textId = 11;
                            break;
                        case 1:
                            textId = 12;
                            break;
                    }
                    textWidth = drawText(g, rowStyle, getString(5, textId), top, valueY, 17);
                } else if (settings[1] == 0) {
                    int value = settings[ndx];
                    if (ndx == 4) value /= 1000;
                    valueText = Integer.toString(value);
                    textWidth = drawText(g, rowStyle, valueText, top, valueY, 17);
                } else {
                    valueText = Integer.toString(settings[ndx]);
                    valueText += " ";
                    valueText += getString(5, 10);
                    textWidth = drawText(g, rowStyle, valueText, top, valueY, 17);
                }

                if (menuIndex == 0 && ndx == 0 || menuIndex == 2 && ndx == 2 || menuIndex == 3 && ndx == 3 || menuIndex == 1 && ndx == 1) selectedWidth = textWidth;
                valueY += rowHeight;
            }
        }

        for (int ndx = 0; ndx < 7; ndx++) {
            if (ndx != 0 && ndx != 1 && ndx != 4 && ndx != 5 && ndx != 6) {
                // options[ndx] picks string 5 when set and string 6 when clear.
                int onOffId = !options[ndx] ? 6 : 5;
                int toggleWidth = drawText(g, rowStyle, getString(0, onOffId), top, valueY, 17);
                if (menuIndex == 5 && ndx == 3 || menuIndex == 4 && ndx == 2 || menuIndex == 1 && ndx == 1) selectedWidth = toggleWidth;
                valueY += rowHeight;
            }
        }

        return selectedWidth;
    }

    /**
     * An unlisted id leaves i at -1, which gives "".
     */
    public static String getPlayerName(int id) {
        int textId = -1;
        switch (id) {
            case 0:
                textId = 16;
                break;

            case 1:
                textId = 11;
                break;

            case 2:
                textId = 10;
                break;

            case 3:
                textId = 13;
                break;

            case 4:
                textId = 14;
                break;

            case 5:
                textId = 9;
                break;

            case 6:
                textId = 8;
                break;

            case 7:
                textId = 12;
                break;

            case 8:
                textId = 1;
                break;

            case 9:
                textId = 6;
                break;

            case 10:
                textId = 4;
                break;

            case 11:
                textId = 5;
                break;

            case 12:
                textId = 3;
                break;

            case 13:
                textId = 2;
                break;

            case 14:
                textId = 17;
                break;

            case 15:
                textId = 0;
                break;
        }
        return getString(1, textId);
    }

    public static void setAwardSlot(int slot) {
        switch (slot) {
            case 0: // '\0'
                awardSlot = 0;
                break;
            case 1: // '\001'
                awardSlot = 1;
                break;
            case 2: // '\002'
                awardSlot = 2;
                break;
        }
    }

    public static void startSelectedMode() {
        switch (gameType) {
            case 0:
                setupMatch(8, null);
                break;
            case 1:
                setScreen(5);
                break;
            case 2:
                // Screen 4 is shown only when challengeDifficulty is non-negative and the league round,
                // wins or losses are non-zero.
                if (challengeDifficulty >= 0 && (challengeIndex != 0 || challengeWins != 0 || challengeLosses != 0)) {
                    setScreen(4);
                    break;
                }
                // openMenu(11, 0) below also runs after this screen change.
                if (nextScreen == 26) {
                    setScreen(3);
                }
                openMenu(11, 0);
                break;
        }
    }

    public static void signalReferee(int animId, int action)
    {
        setRefereeSignal(animId, action, false);
    }

    /**
     * Acts only on screen 8. p skips the playerIntroActive and gamePhase 7 checks, but not the screen check.
     */
    public static void setRefereeSignal(int animId, int action, boolean force)
    {
        if(screen == 8 && ((action != 1 || !playerIntroActive) && gamePhase != 7 || force))
        {
            if(meterMode == 2)
                clearMeter();
            Object actor[] = (Object[])actors[4];
            short actorState[] = (short[])actor[1];
            UnitBehavior.setAnimation(actor, animId, 0);
            // Cleared after setAnimation and before queueAction.
            actorState[18] = 0;
            UnitBehavior.queueAction(actor, action);
            UnitBehavior.setHidden(actor, true);
        }
    }

    /**
     * Only one level of focus is saved. Two calls in a row without -1 lose the earlier focus.
     */
    public static void openMenu(int mode, int focus)
    {
        menuMode = mode;
        // -1 restores the previously saved focus
        if(focus == -1)
        {
            menuIndex = savedFocus;
        } else
        {
            savedFocus = menuIndex;
            menuIndex = focus;
        }
        screenChangePending = true;
    }

    /**
     * Rounds half up for non-negative i. Example: 7/2 gives 3 with remainder 1, and 1 >= (3>>1)=1,
     * so the result is 4. For 4/3, remainder 1 < 2, so the result is 1. A negative i has a
     * non-positive remainder and is never rounded up. j == 0 throws ArithmeticException.
     */
    public static int divideRounded(int dividend, int divisor)
    {
        int quotient = dividend / divisor;
        if(dividend % divisor >= divisor + 1 >> 1)
            quotient++;
        return quotient;
    }

    public static void saveCustomSettings()
    {
        savedOptions[2] = options[2];
        savedOptions[3] = options[3];
        for(int i = 0; i < 6; i++)
            savedSettings[i] = settings[i];

    }

    /**
     * Index 0 is left out, so settings[0] keeps its current value, unlike the other saved stats.
     */
    public static void restoreCustomSettings()
    {
        options[2] = savedOptions[2];
        options[3] = savedOptions[3];
        for(int i = 0; i < 6; i++)
            if(i != 0)
                settings[i] = savedSettings[i];

    }

    public GameState()
    {
        // init runs before the thread starts, so run never sees uninitialised state.
        init();
        setFullScreenMode(true);
        loadBarRedraw = false;
        // start drawing thread
        Thread runningThread = new Thread(this);
        runningThread.start();
    }

    public void run()
    {
        while(!exitRequested)
        {
            Thread.yield();
            // While paused the loop keeps spinning on yield rather than exiting, so showNotify can
            // resume it.
            if(paused)
                continue;
            repaint();
            serviceRepaints();
            previousFrameTime = lastFrameTime;
            if(screen != 9 && !skipNextPaint)
            {
                long elapsed;
                // Waits until 120 ms have passed since previousFrameTime. A negative difference ends
                // the wait at once, so the loop cannot hang when the clock moves backwards. There
                // is no wait on screen 9 or right after skipNextPaint is set.
                do
                {
                    Thread.yield();
                    elapsed = System.currentTimeMillis() - previousFrameTime;
                } while(elapsed < 120L && elapsed >= 0L);
            }
            lastFrameTime = System.currentTimeMillis() + SplashCanvas.timeOffset;
        }

        // exit
        cRockTheRim.instance.destroyApp(true);
    }

    public void pause()
    {
        resetInput();
        skipNextPaint = true;
        stopSound();
        // MicroEmulator pauses the MIDlet (window minimised) with the canvas still shown, so the
        // loop is idled and the pause menu opened here as hideNotify does.
        if(!paused)
            hideNotify();
    }

    public void show()
    {
        // Setting the shown canvas current again would make MicroEmulator hide it; a shown canvas
        // idled by pause is resumed as showNotify does.
        if(!isShown())
            Display.getDisplay(cRockTheRim.instance).setCurrent(this);
        else if(paused)
            showNotify();
    }

    public void hide()
    {
        stopSound();
        Display.getDisplay(cRockTheRim.instance).setCurrent(null);
        // ends the run loop also when the MIDlet is destroyed from outside
        exitRequested = true;
    }

    public void paint(Graphics g)
    {
        // Guards against reentrant paint calls. The flag is reset at the end and in showNotify.
        if(painting)
            return;
        painting = true;
        if(skipNextPaint)
        {
            skipNextPaint = false;
        }
        else
        {
            try
            {
                // A false return ends the run loop, which then destroys the app. Exceptions are
                // caught so that one bad frame does not stop the loop.
                boolean alive = paintFrame(g);
                if(!alive)
                    exitRequested = true;
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        // This is only true here if skipNextPaint was set during paintFrame, for example by pause. The
        // screen is then blanked to white at a fixed 128x160 and both redraw flags are raised.
        if(skipNextPaint)
        {
            g.setClip(0, 0, 128, 160);
            g.setColor(0xffffff);
            g.fillRect(0, 0, 128, 160);
            screenChangePending = true;
            needsRedraw = true;
        }
        painting = false;
    }

    public static void saveRecord(byte buffer[], int slotId)
    {
        RecordStore rms = null;
        try
        {
            // Only record 1 is used. The first save creates it and later saves overwrite it.
            rms = RecordStore.openRecordStore("RockTheRim", true);
            if(rms.getNumRecords() == 0)
                rms.addRecord(buffer, 0, buffer.length);
            else
                rms.setRecord(1, buffer, 0, buffer.length);
        }
        catch(Exception re)
        {
            re.printStackTrace();
        }

        try
        {
            rms.closeRecordStore();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Returns null when nothing is stored, when the stored size differs from expectedLength, or on
     * any RMS error.
     */
    public static byte[] loadRecord(int expectedLength)
    {
        byte data[] = null;
        RecordStore rms = null;
        try
        {
            rms = RecordStore.openRecordStore("RockTheRim", true);
            if(rms.getNumRecords() != 0)
                data = rms.getRecord(1);

            // The store is closed before the delete below, because RMS refuses to delete an open
            // store. Setting rms to null stops the final block from closing it twice.
            rms.closeRecordStore();
            rms = null;

            // a record of the wrong size is discarded
            if(data != null && data.length != expectedLength)
            {
                RecordStore.deleteRecordStore("RockTheRim");
                data = null;
            }
        }
        catch(Exception ex)
        {
        }

        try
        {
            if(rms != null)
                rms.closeRecordStore();
        }
        catch(Exception ex) {
            ex.printStackTrace();
        }

        return data;
    }

    public void showNotify() {
        resetInput();
        // The offset grows by however far the last frame time is ahead of the clock, and it never
        // shrinks. This keeps lastFrameTime from going backwards across a hide and show.
        long clockLead = lastFrameTime - System.currentTimeMillis();
        if(clockLead < 0L)
        clockLead = 0L;
        SplashCanvas.timeOffset += clockLead;
        paused = false;
        // The next paint only clears skipNextPaint and draws nothing, and the run loop skips one frame
        // wait.
        skipNextPaint = true;
        screenChangePending = true;
        needsRedraw = true;
        // Clears the reentrancy guard in case a paint was cut off while the canvas was hidden.
        painting = false;

        if(nextScreen == 26 || nextScreen == 1 || screen == 9)
        {
            loadBarRedraw = true;
        }
    }

    public void hideNotify()
    {
        paused = true;
        openPauseMenu();
        stopSound();
        resetInput();
    }

    public void keyRepeated(int i)
    {
    }

    /**
     * Each key maps to its own bit, so masks can be ORed together. Bit 131072 is never produced,
     * and unlisted keys give 0.
     */
    public static int keyToMask(int keyCode)
    {
        switch(keyCode)
        {
            case Canvas.KEY_NUM0:
                return 1;
            case Canvas.KEY_NUM1:
                return 2;
            case Canvas.KEY_NUM2:
                return 4;
            case Canvas.KEY_NUM3:
                return 8;
            case Canvas.KEY_NUM4:
                return 16;
            case Canvas.KEY_NUM5:
                return 32;
            case Canvas.KEY_NUM6:
                return 64;
            case Canvas.KEY_NUM7:
                return 128;
            case Canvas.KEY_NUM8:
                return 256;
            case Canvas.KEY_NUM9:
                return 512;
            case Canvas.KEY_POUND:
                return 524288;
            case Canvas.KEY_STAR:
                return 262144;
            case -1:
                return 1024;
            case -2:
                return 2048;
            case -3:
                return 4096;
            case -4:
                return 8192;
            case -5:
                return 16384;
            case -6:
                return 65536;
            case -7:
                return 32768;
            default:
                return 0;
        }
    }

    /**
     * Loads 18 chunks, so the sound indexes are 0 to 17.
     */
    private static void loadSounds()
    {
        soundData = new byte[18][];
        SplashCanvas.openResource("/dsnd", false);
        for(int i = 0; i < 18; i++)
            soundData[i] = SplashCanvas.readChunk(i, false);

        SplashCanvas.closeResource();
    }

    /**
     * Indexes of 18 or more throw before the try block. Only one clip is held, so the current one
     * is stopped first. A failed start leaves no sound marked as playing.
     */
    static void playSound(int index) {
        if (options[0])
        {
            if(index < 0)
                return;
            if(soundData[index] == null)
                return;
            stopSound();
            try
            {
                audioClip = new AudioClip(3, soundData[index], 0, soundData[index].length);
                audioClip.play(1, 5);
                currentClipIndex = index;
            }
            catch(Exception _ex)
            {
                stopSound();
                currentClipIndex = -1;
            }
        }
    }

    public static void stopSound()
    {
        if(options[0])
        {
            if(currentClipIndex < 0)
                return;
            try
            {
                if(audioClip != null)
                {
                    audioClip.stop();

                    audioClip = null;
                }
            }
            catch(Exception _ex) { }
            currentClipIndex = -1;
        }
    }

    /**
     * Vibration only happens while options[4] is set.
     */
    public static void vibrate(int length)
    {
        if(options[4])
        {
            Display display = Display.getDisplay(cRockTheRim.instance);
            display.vibrate(length);
        }
    }

    public static void sleep(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    // the offset table is either given (little-endian count and entries) or built from the zero terminators
    static void setStringTable(int index, byte[] data, byte[] offsetTable)
    {
        stringData[index] = data;
        if(offsetTable != null)
        {
            // The given form starts with a little-endian 16-bit count, followed by that many
            // little-endian 16-bit offsets.
            int count = (offsetTable[0] & 0xff | (offsetTable[1] & 0xff) << 8);
            stringOffsets[index] = new short[count];
            int pos = 2;
            // Java evaluates operands left to right, so the first pos++ reads the low byte and the
            // second reads the high byte.
            for(int i=0; i<count; i++)
                stringOffsets[index][i] = (short) ((offsetTable[pos++] & 0xff) + ((offsetTable[pos++] & 0xff) << 8));
        }
        else
        {
            // Without a table, there is one entry per zero byte. Text after the last zero is never
            // reachable.
            int count = 0;
            for(int j=0; j<stringData[index].length; j++)
                if(stringData[index][j] == 0)
                    count++;
            stringOffsets[index] = new short[count];
            int pos = 0;
            for(int j=0; j<stringData[index].length; j++)
                if(stringData[index][j] == 0)
                    stringOffsets[index][pos++] = (short)(j + 1);
        }
    }

    /**
     * After this, setStringTable must be called again before getString is used on this index.
     */
    static void clearStringTable(int index)
    {
        stringOffsets[index] = null;
        stringData[index] = null;
    }

    static String getStringAt(int index, int base, int offset)
    {
        return getString(index, base + offset);
    }

    /**
     * String i runs from the end of string i-1 (or 0) up to one byte before offset i, which skips
     * the zero terminator. Example: data "ab\0c\0" gives offsets {3,5}, so string 0 is j=0, l=2
     * ("ab") and string 1 is j=3, l=1 ("c"). An index outside the table, or an empty entry, yields
     * "".
     */
    static String getString(int index, int id)
    {
        if(id < 0 || id >= stringOffsets[index].length)
            return "";

        // Offsets are read as unsigned 16-bit, so a table may address up to 65535 bytes.
        int start = id != 0 ? stringOffsets[index][id-1] & 0xffff : 0;
        int length = (stringOffsets[index][id] & 0xffff) - start - 1;
        if(length == 0)
            return "";
        return new String(stringData[index], start, length);
    }

    /**
     * Bits 0x8000 and 0x10000 are tested by the screens. Any nonzero value counts as pending
     * input.
     */
    public static boolean overlayVisible;
    public static boolean canvasActive;
    public static int selectedIndex;
    public static int replayMode;
    public static int messageTimer;
    public static boolean justCaughtFire;
    public static boolean isDunk;
    public static int shotValue;
    // Ring buffer of 30 recorded frames used by the replay.
    /**
     * Two entries per replay frame: x at index*2, y at index*2+1.
     */
    public static int messageStyle;
    public static boolean messageAcknowledged;
    public static boolean needsReload;
    public static int replayFrameCount;
    public static boolean cameraReset;
    public static int cameraTimer;

    /**
     * Intro animation in four phases of four frames each. Always returns true.
     */
    public static boolean paintTournamentCard(Graphics g) {
        byte[] entry = (byte[]) GameState.challengeRounds[GameState.challengeIndex];
        GameState.screenChanged = true;
        g.setClip(0, 0, 128, 160);
        GameState.drawMenuBackground(g);
        GameState.drawText(g, 3, GameState.getString(0, 37), 6, 5, 20);
        int barHeight = 68, n;
        if (GameState.menuIndex == 0) {
            // During phase 0 the bar grows 0, 17, 34, 51 over the four steps, then stays at 68. It
            // is centred on y = 100.
            barHeight = GameState.scrollOffset * barHeight / 4;
        }

        g.setClip(0, 0, 128, 160);
        g.setColor(0x000000);
        g.fillRect(0, 100 - (barHeight >> 1), 128, barHeight);

                n = 11;
                if (GameState.menuIndex == 0) {
                    // Left icons slide in at x = -29, -19, -9, 1 during phase 0 and rest at 11.
                    n = GameState.scrollOffset * 40 / 4 - 29;
                }
                GameState.drawPlayerPortrait(g, GameState.playerSlots[0], n, 56);
                GameState.drawPlayerPortrait(g, GameState.playerSlots[1], n, 110);
                GameState.drawText(g, 0, GameState.getString(0, 53), n + 14, 47, 17);

                n = 88;
                if (GameState.menuIndex == 1) {
                    // In phase 1 the right icons slide from x = 128 down to 98 in steps of 10,
                    // then rest at 88. They are hidden in phase 0.
                    n = 128 - (GameState.scrollOffset * 40 / 4 - 29) - 29;
                }
                if (GameState.menuIndex != 0) {
                    GameState.drawPlayerPortrait(g, entry[2], n, 56);
                    GameState.drawPlayerPortrait(g, entry[3], n, 110);
                    GameState.drawText(g, 0, GameState.getString(0, 56), n + 14, 47, 17);
                }

                int textY = 18;
                GameState.drawText(g, 3, GameState.roundStatusText, 64, textY, 17);
                GameState.drawText(g, 0, GameState.seriesRuleText, 64, textY + 9, 17);
                GameState.drawText(g, 0, GameState.seriesScoreText, 64, textY + 18, 17);

                g.setClip(0, 0, 128, 160);
                GameState.refereeSprites.drawFrame(g, 36, 64, 104, 0, 0, 0);

                // Blinks the prompt: it is shown while the low 10 bits of lastFrameTime are under
                // 500, about half of each 1024 tick cycle.
                if (GameState.menuIndex == 3 && (GameState.lastFrameTime & 0x3ff) < 500) {
                    GameState.drawText(g, 2, GameState.getString(0, 23), 64, 117, 17);
                    GameState.drawText(g, 2, GameState.getString(0, 22), 64, 124, 17);
                }

                // Flashes the screen white on steps 0 and 2 of phase 2. scrollOffset is tested before
                // the increment below.
                if (GameState.menuIndex == 2 && (GameState.scrollOffset & 0x1) == 0) {
                    g.setColor(0xffffff);
                    g.fillRect(0, 0, 128, 160);
                }

                GameState.scrollOffset++;
                // Each phase lasts four calls. Phase 3 has no exit here and waits for input.
                switch (GameState.menuIndex) {
                    case 0:
                        if (GameState.scrollOffset >= 4) {
                            GameState.scrollOffset = 0;
                            GameState.menuIndex = 1;
                        }
                        break;
                    case 1:
                        if (GameState.scrollOffset >= 4) {
                            GameState.scrollOffset = 0;
                            GameState.menuIndex = 2;
                        }
                        break;
                    case 2:
                        if (GameState.scrollOffset >= 4) {
                            GameState.scrollOffset = 0;
                            GameState.menuIndex = 3;
                        }
                        break;
                    default:
                        break;
                }
                // Bit 0x8000 leaves the intro before the code below runs. It shows screen 4 when
                // challengePair exist; otherwise slot 1 is marked -1 and screen 6 is shown.
                if ((GameState.lastKeyPress & 0x8000) != 0) {
                    if (GameState.challengePair != null) {
                        GameState.setScreen(4);
                    } else {
                        GameState.playerSlots[1] = -1;
                        GameState.setScreen(6);
                    }
                    return true;
                }
        if (GameState.lastKeyPress!=0) {
            // playerSlots must hold teamSize + 2 entries. The picked pair lands right after the
            // first teamSize entries, and only those first teamSize are copied to challengePair.
            GameState.playerSlots[GameState.teamSize + 0] = (short)entry[2];
            GameState.playerSlots[GameState.teamSize + 1] = (short)entry[3];
            int i;
            GameState.challengePair = null;
            GameState.challengePair = new short[GameState.teamSize];
            for (i = 0; i < GameState.teamSize; ++i) {
                GameState.challengePair[i] = GameState.playerSlots[i];
            }
            short[] baseTable = (short[]) GameState.tuningTables[GameState.challengeDifficulty];
            short[] nextTable = (short[]) GameState.tuningTables[GameState.challengeDifficulty + 1];
            // Both frames must hold at least 102 entries. A fresh table is built every time input
            // is pending.
            GameState.tuning = new short[102];
            for (i = 0; i < 102; ++i) {
                // Linear blend between two frames. With baseTable[i]=100, nextTable[i]=200, challengeIndex=1
                // and challengeRoundCount=4, the entry is 100 + 100*1/4 = 125. challengeRoundCount must be nonzero.
                // The integer division truncates toward zero when the second frame is lower.
                n = nextTable[i] - baseTable[i];
                GameState.tuning[i] = (short)(baseTable[i] + n * GameState.challengeIndex / GameState.challengeRoundCount);
            }
            GameState.setupMatch(8, GameState.playerSlots);
        }
        return true;
    }

    /**
     * Per-state update and paint. States that break out of the switch finish with drawGame. Always
     * returns true.
     */
    public static boolean paintMatchPhase(Graphics g) {
        switch (GameState.gamePhase) {
            case 1:
                break;
            case 2:
                if (GameState.options[5]) {
                    short savedX = GameState.camera[0];
                    short savedY = GameState.camera[1];
                    // The camera moves to the recorded position only for painting and is put back
                    // right after, so the live camera keeps its value.
                    GameState.camera[0] = GameState.replayCamera[GameState.replayPlayIndex << 1];
                    GameState.camera[1] = GameState.replayCamera[(GameState.replayPlayIndex << 1) + 1];
                    if (GameState.replayMode == 1) {
                        for (int i = 8; i < 8 + (GameState.teamSize << 1); i++) {
                            UnitBehavior.setHidden((Object[]) GameState.actors[i], true);
                        }
                        UnitBehavior.setHidden((Object[]) GameState.actors[5], true);
                    } else {
                        // Each frame holds 7 snapshots for entities 5 to 11. Each snapshot is laid
                        // out as x, y, z, then unit slots 3, 1, 39, 38 and 21.
                        Object[] frame = (Object[]) GameState.replayFrames[GameState.replayPlayIndex];
                        for (int i = 0; i < 7; i++) {
                            short[] snapshot = (short[]) frame[i];
                            Object[] actor = (Object[]) GameState.actors[i + 5];
                            short[] actorState = (short[]) actor[1];
                            short x = snapshot[0];
                            short y = snapshot[1];
                            short z = snapshot[2];
                            short animFrame = snapshot[3];
                            short animId = snapshot[4];
                            short slot39 = snapshot[5];
                            short slot38 = snapshot[6];
                            short slot21 = snapshot[7];
                            if (GameState.replayActive) {
                                // Wraps at 30 to stay inside the ring buffer.
                                int next = GameState.replayWriteIndex + 1;
                                if (next >= 30) {
                                    next = 0;
                                }
                                // The live state is recorded before placeUnit moves the unit, into
                                // the slot after replayWriteIndex. The finishing branch restores from
                                // that same slot when the replay ends.
                                short[] record = (short[]) ((Object[]) GameState.replayFrames[next])[i];
                                record[0] = actorState[5];
                                record[1] = actorState[6];
                                record[2] = actorState[7];
                                record[3] = actorState[3];
                                record[4] = actorState[1];
                                record[5] = actorState[39];
                                record[6] = actorState[38];
                                record[7] = actorState[21];
                            }
                            // Slots 3, 1, 39, 38 and 21 are written after placeUnit, so the
                            // snapshot values are what remain whatever placeUnit sets.
                            UnitBehavior.moveWithCollision(actor, x, y, z, 0, false, true);
                            actorState[3] = animFrame;
                            actorState[1] = animId;
                            actorState[39] = slot39;
                            actorState[38] = slot38;
                            actorState[21] = slot21;
                        }
                        GameState.replayActive = false;
                        if (GameState.replayMode == 2) {
                            GameState.replayPlayIndex++;
                            // Wraps at 30 to stay inside the ring buffer.
                            if (GameState.replayPlayIndex >= 30) {
                                GameState.replayPlayIndex = 0;
                            }
                        }
                    }
                    GameState.paintScene(g, false);
                    GameState.camera[0] = savedX;
                    GameState.camera[1] = savedY;
                    if (GameState.replayMode == 2) {
                        GameState.drawText(g, 2, GameState.getString(4, 86), 10, 10, 20);
                    }
                }
                // Keep replaying while playback has not caught up with replayWriteIndex and no input is
                // pending.
                if (GameState.replayPlayIndex != GameState.replayWriteIndex && GameState.lastKeyPress == 0 && GameState.options[5]) {
                    return true;
                }
                // Any input cancels playback. A finished mode 2 pass instead moves to mode 3 with
                // a 20 tick timer.
                if (GameState.lastKeyPress != 0) {
                    GameState.replayMode = 0;
                    GameState.messageTimer = 0;
                    GameState.replayFrameCount = 0;
                    GameState.resetInput();
                } else if (GameState.replayMode == 2) {
                    GameState.replayMode = 3;
                    GameState.messageTimer = 20;
                    GameState.replayFrameCount = 0;
                }
                // Only mode 0 ends the replay. Units go back to the state saved in the slot after
                // replayWriteIndex, and both indices reset to -1.
                if (GameState.replayMode == 0) {
                    GameState.popupText = null;
                    UnitBehavior.setHidden((Object[]) GameState.actors[4], true);
                    int next = GameState.replayWriteIndex + 1;
                    if (next >= 30) {
                        next = 0;
                    }
                    Object[] frame = (Object[]) GameState.replayFrames[next];
                    for (int k = 0; k < 7; k++) {
                        Object[] actor = (Object[]) GameState.actors[k + 5];
                        short[] actorState = (short[]) actor[1];
                        short[] snapshot = (short[]) frame[k];
                        UnitBehavior.moveRelative(actor, snapshot[0], snapshot[1], snapshot[2], 0);
                        actorState[39] = snapshot[5];
                        actorState[38] = snapshot[6];
                        actorState[3] = snapshot[3];
                        actorState[1] = snapshot[4];
                        actorState[21] = snapshot[7];
                        // Units at entity index 8 and above lose bit 0x10 of slot 21 on restore.
                        if (k + 5 >= 8) {
                            actorState[21] &= ~0x10;
                        }
                    }
                    GameState.replayPlayIndex = -1;
                    GameState.replayWriteIndex = -1;
                    GameState.gamePhase = GameState.phaseAfterReplay;
                    if (GameState.gamePhase == 9) {
                        GameState.scrollOffset = 0;
                    }
                    // The turn goes to the side that does not own the shooter.
                    if (((short[]) ((Object[]) GameState.shooter[2])[0])[0] == GameState.userTeam) {
                        GameState.startCheckBall(GameState.cpuTeam);
                    } else {
                        GameState.startCheckBall(GameState.userTeam);
                    }
                    UnitBehavior.queueAction((Object[]) GameState.actors[6], 1);
                    UnitBehavior.queueAction((Object[]) GameState.actors[7], 1);
                    if (GameState.settings[1] == 0) {
                        // Sends command 5 when either side is one point short of the target and
                        // leads by at least settings[3] minus one. For example, with
                        // settings[2]=11 and settings[3]=2, a score of 10 to 9 qualifies.
                        if (GameState.teamScores[GameState.userTeam] >= GameState.settings[2] - 1
                                && GameState.settings[3] - 1 <= GameState.teamScores[GameState.userTeam] - GameState.teamScores[GameState.cpuTeam]) {
                            GameState.signalReferee(5, 1);
                        } else if (GameState.teamScores[GameState.cpuTeam] >= GameState.settings[2] - 1
                                && GameState.settings[3] - 1 <= GameState.teamScores[GameState.cpuTeam] - GameState.teamScores[GameState.userTeam]) {
                            GameState.signalReferee(5, 1);
                        }
                    }
                    GameState.rightSoftKey = GameState.getString(4, 87);
                    short[] shooterFields = (short[]) ((Object[]) GameState.shooter[2])[0];
                    int firstScore;
                    int secondScore;
                    if (shooterFields[0] == 0) {
                        firstScore = GameState.teamScores[0];
                        secondScore = GameState.teamScores[1];
                    } else {
                        firstScore = GameState.teamScores[1];
                        secondScore = GameState.teamScores[0];
                    }
                    // firstScore belongs to the side in shooterFields[0]. Announcement 12 plays when that
                    // side leads by exactly 5, and 13 when it trails by exactly 2. The threshold
                    // check below runs only when neither matches.
                    if (firstScore - secondScore == 5) {
                        Actor3Handler.pickCommentary(12, GameState.shooterProjectedX);
                    } else if (secondScore - firstScore == 2) {
                        Actor3Handler.pickCommentary(13, GameState.shooterProjectedX);
                    } else {
                        int playerScore = GameState.teamScores[GameState.userTeam];
                        int opponentScore = GameState.teamScores[GameState.cpuTeam];
                        if (shooterFields[0] == GameState.userTeam) {
                            playerScore--;
                        } else {
                            opponentScore--;
                        }
                        int gap = secondScore - firstScore;
                        if (gap < 0) {
                            gap = -gap;
                        }
                        // prevGap and prevRemaining describe the score before the point just
                        // scored. One point is taken back from whichever side shooterFields[0] names.
                        int prevGap = playerScore - opponentScore;
                        if (prevGap < 0) {
                            prevGap = -prevGap;
                        }
                        int remaining;
                        if (GameState.teamScores[0] > GameState.teamScores[1]) {
                            remaining = GameState.settings[2] - GameState.teamScores[0];
                        } else {
                            remaining = GameState.settings[2] - GameState.teamScores[1];
                        }
                        // Once the leader is within settings[3] points of the target, remaining
                        // becomes settings[3] minus the current gap.
                        if (remaining < GameState.settings[3]) {
                            remaining = GameState.settings[3] - gap;
                        }
                        int prevRemaining;
                        if (playerScore > opponentScore) {
                            prevRemaining = GameState.settings[2] - playerScore;
                        } else {
                            prevRemaining = GameState.settings[2] - opponentScore;
                        }
                        if (prevRemaining < GameState.settings[3]) {
                            prevRemaining = GameState.settings[3] - prevGap;
                        }
                        // Announcement 14 fires only on the point that crosses a threshold. That
                        // means the gap falls from 2 or more to 1 or less, or remaining falls from
                        // 3 or more to 2 or less. With settings[2]=21 and settings[3]=2, a
                        // leader going from 18 to 19 moves remaining from 3 to 2 and triggers it.
                        if (prevGap > 1 && gap <= 1 || prevRemaining > 2 && remaining <= 2) {
                            Actor3Handler.pickCommentary(14, GameState.shooterProjectedX);
                        }
                    }
                    GameState.celebrationTimer = -1;
                    GameState.screenChangePending = true;
                }
                return true;
            case 5:
                if (GameState.screenChanged) {
                    g.setClip(0, 0, 128, 160);
                    g.setColor(0);
                    g.fillRect(0, 0, 128, 160);
                }
                GameState.drawHelpPage(g);
                return true;
            case 3:
                // The background is repainted only on request or at battle step 4. The overlay is
                // painted every frame.
                if (GameState.needsRedraw || GameState.battleStep == 4) {
                    GameState.paintCourtAndHud(g, false);
                    GameState.needsRedraw = false;
                }
                GameState.paintListMenu(g, true);
                return true;
            case 4:
                // Locked input or fast mode switches straight to state 1 and draws the normal game
                // this frame.
                if (GameState.checkBallPending || GameState.tipoffActive) {
                    GameState.gamePhase = 1;
                    break;
                }
                short[] shooterState = (short[]) GameState.shooter[1];
                short[] shooterFields = (short[]) ((Object[]) GameState.shooter[2])[0];
                short shooterTeam = shooterFields[0];
                // shooter is skipped in the loop by identity. Other units already in action
                // 69 or 6 are left alone; 34 becomes 69, and a unit with slot 7 at 0 gets 6.
                if (GameState.needsReload || GameState.shotValue == 2 || (GameState.isOnFire(shooterTeam) && GameState.justCaughtFire) || GameState.isDunk) {
                    for (int i = 8; i < 8 + (GameState.teamSize << 1); ++i) {
                        Object[] actor = (Object[])((GameState.actors[i]));
                        short[] actorState = (short[])(actor[1]);
                        if (actor != GameState.shooter && actorState[18] != 69 && actorState[18] != 6) {
                            if (actorState[18] == 34) {
                                UnitBehavior.queueAction(actor, 69);
                            } else if (actorState[7] == 0) {
                                UnitBehavior.queueAction(actor, 6);
                            }
                        }
                    }
                    // shooter gets action 73 on a jump and 68 otherwise, and bit 2 of slot
                    // 21 follows whether shooterFields[1] is 7. Once it is in 68 or 73, the flags clear
                    // when slot 3 reaches slot 2 minus 1.
                    if (shooterState[18] != 68 && shooterState[18] != 73) {
                        if (shooterState[7] <= 0) {
                            if (GameState.isDunk) {
                                UnitBehavior.queueAction(GameState.shooter, 73);
                            } else {
                                UnitBehavior.queueAction(GameState.shooter, 68);
                            }
                            if (shooterFields[1] == 7) {
                                shooterState[21] |= 2;
                                break;
                            }
                            shooterState[21] &= ~2;
                        }
                        break;
                    } else {
                        if (shooterState[3] >= shooterState[2] - 1) {
                            GameState.celebrationTimer = 0;
                            GameState.needsReload = false;
                            GameState.isDunk = false;
                        }
                        break;
                    }
                }
                // -1 marks an unset count. It is loaded with 60 the first time this branch runs.
                if (GameState.celebrationTimer == -1) {
                    GameState.celebrationTimer = 60;
                }
                for (int i = 8; i < 8 + (GameState.teamSize << 1); ++i) {
                    Object[] actor = (Object[])(GameState.actors[i]);
                    short[] actorState = (short[])(actor[1]);
                    if (actorState[18] != 69 && actorState[18] != 6) {
                        if (actorState[18] == 34) {
                            UnitBehavior.queueAction(actor, 69);
                        } else if (actorState[7] == 0 && actorState[18] != 29 && actorState[18] != 28) {
                            UnitBehavior.queueAction(actor, 6);
                        }
                    }
                }
                break;
            case 7:
                {
                    short[] refereeState = (short[]) ((Object[]) GameState.actors[4])[1];
                    GameState.possessionTeam = -1;
                    int winnerFirst;
                    int loserFirst;
                    // The winning pair is entities 8 and 9 when matchWon is set, otherwise 10 and
                    // 11.
                    if (GameState.matchWon) {
                        winnerFirst = 8;
                        loserFirst = 10;
                    } else {
                        winnerFirst = 10;
                        loserFirst = 8;
                    }
                    int loserSecond = loserFirst + 1;
                    int winnerSecond = winnerFirst + 1;
                    if (GameState.scrollOffset == 0) {
                        // The closing sequence waits until no unit from index 8 has slot 7 above
                        // 0, updating all 12 entities meanwhile.
                        int anyActive = 0;
                        for (int i = 8; i < (GameState.teamSize << 1) + 8; i++) {
                            if (((short[]) ((Object[]) GameState.actors[i])[1])[7] > 0) {
                                anyActive = 1;
                            }
                        }
                        if (anyActive == 0) {
                            if (GameState.matchWon) {
                                GameState.setRefereeSignal(16, 1, true);
                            } else {
                                GameState.setRefereeSignal(38, 1, true);
                            }
                            UnitBehavior.setAnimation((Object[]) GameState.actors[winnerFirst], 125, 0);
                            UnitBehavior.setAnimation((Object[]) GameState.actors[winnerSecond], 146, 0);
                            UnitBehavior.setAnimation((Object[]) GameState.actors[loserFirst], 99, 0);
                            UnitBehavior.setAnimation((Object[]) GameState.actors[loserSecond], 77, 0);
                            UnitBehavior.setLooping((Object[]) GameState.actors[winnerFirst], true);
                            UnitBehavior.setLooping((Object[]) GameState.actors[winnerSecond], true);
                            UnitBehavior.setLooping((Object[]) GameState.actors[loserFirst], true);
                            UnitBehavior.setLooping((Object[]) GameState.actors[loserSecond], false);
                            if (UnitBehavior.getPosX((Object[]) GameState.actors[winnerSecond], 0) - UnitBehavior.getPosX((Object[]) GameState.actors[loserFirst], 0) > 0) {
                                UnitBehavior.setFacing((Object[]) GameState.actors[winnerSecond], 2);
                            } else {
                                UnitBehavior.setFacing((Object[]) GameState.actors[winnerSecond], 0);
                            }
                            if (GameState.shooter != null && GameState.justCaughtFire && GameState.settings[1] == 0) {
                                short[] owner = (short[]) ((Object[]) GameState.shooter[2])[0];
                                UnitBehavior.queueAction((Object[]) GameState.actors[owner[1]], 9);
                            }
                            UnitBehavior.queueAction(GameState.ballActor, 7);
                            GameState.scrollOffset = 1;
                        } else {
                            for (int i = 0; i < 12; i++) {
                                UnitBehavior.applyPendingAction((Object[]) GameState.actors[i]);
                                UnitBehavior.dispatchUpdate((Object[]) GameState.actors[i]);
                            }
                        }
                    } else if (GameState.scrollOffset == 1) {
                        // Waits for slot 18 of the referee, entity 4, to reach 0 before showing
                        // the result message.
                        if (refereeState[18] == 0) {
                            if (GameState.matchWon) {
                                // A win by more than 5 uses string (4, 0), unless gameType is 2
                                // or settings[0] is 2 or more.
                                if (GameState.teamScores[GameState.userTeam] - GameState.teamScores[GameState.cpuTeam] > 5
                                        && GameState.gameType != 2 && GameState.settings[0] < 2) {
                                    GameState.popupText = GameState.getString(4, 0);
                                } else {
                                    GameState.popupText = GameState.matchLines[1];
                                }
                            } else {
                                GameState.popupText = GameState.matchLines[2];
                            }
                            GameState.messageAcknowledged = false;
                            GameState.messageStyle = 2;
                            GameState.showMessage();
                            GameState.scrollOffset = 2;
                        }
                    } else if (GameState.replayMode == 0) {
                        GameState.scrollOffset = -1;
                        GameState.setScreen(26);
                        return true;
                    }
                    short[] loserState = (short[]) ((Object[]) GameState.actors[loserSecond])[1];
                    // Slot 3 of loserSecond is stepped down once per frame until it is 20, then
                    // held there.
                    if (loserState[3] >= 21) {
                        loserState[3]--;
                    }
                    // Only the first 8 entities are updated after the setup step.
                    for (int i = 0; i < 8; i++) {
                        UnitBehavior.applyPendingAction((Object[]) GameState.actors[i]);
                        UnitBehavior.dispatchUpdate((Object[]) GameState.actors[i]);
                    }
                    GameState.paintCourtAndHud(g, true);
                    if ((GameState.lastKeyPress & 0x10000) != 0) {
                        GameState.skipCutscene();
                    }
                    return true;
                }
            case 8:
            case 9:
                // State 9 is a timed sequence. The camera resets at step 0, and teams are
                // rearranged behind a black frame at step 4. Full repaints follow, and it returns
                // to state 1 once scrollOffset reaches 8.
                if (GameState.gamePhase == 9) {
                    if (GameState.scrollOffset >= 8) {
                        GameState.gamePhase = 1;
                        GameState.celebrationTimer = -1;
                        GameState.scrollOffset++;
                    } else if (GameState.scrollOffset == 4) {
                        GameState.arrangeTeams(true);
                        UnitBehavior.queueAction((Object[]) GameState.actors[6], 1);
                        UnitBehavior.queueAction((Object[]) GameState.actors[7], 1);
                        UnitBehavior.setControlledUnit((Object[]) GameState.tipoffJumpers[GameState.userTeam]);
                        for (int i = 8; i < 8 + (GameState.teamSize << 1); i++) {
                            Object[] actor = (Object[]) GameState.actors[i];
                            short[] unitFields = (short[]) ((Object[]) actor[2])[0];
                            UnitBehavior.queueAction(actor, 58);
                            if (unitFields[0] == 0) {
                                unitFields[1] = 7;
                            } else {
                                unitFields[1] = 6;
                            }
                        }
                        UnitBehavior.queueAction((Object[]) GameState.actors[5], 9);
                        UnitBehavior.setBallHolder((Object[]) GameState.actors[5]);
                        UnitBehavior.moveWithCollision(GameState.ballActor, 0, 0, 0, 0, false, true);
                        GameState.moveCamera(GameState.ballState[23] - 64, GameState.ballState[24] - 80, 0);
                        GameState.cameraTimer = 0;
                        GameState.cameraReset = true;
                        for (int i = 0; i < GameState.actorCount; i++) {
                            UnitBehavior.applyPendingAction((Object[]) GameState.actors[i]);
                            UnitBehavior.dispatchUpdate((Object[]) GameState.actors[i]);
                        }
                    } else if (GameState.scrollOffset == 0) {
                        GameState.cameraTimer = 0;
                        GameState.cameraReset = true;
                    }
                    UnitBehavior.applyPendingAction((Object[]) GameState.actors[4]);
                    UnitBehavior.dispatchUpdate((Object[]) GameState.actors[4]);
                    if (GameState.scrollOffset > 4) {
                        GameState.paintCourtAndHud(g, true);
                    } else if (GameState.scrollOffset == 4) {
                        GameState.paintCourtAndHud(g, false);
                        g.setClip(0, 0, 128, 160);
                        g.setColor(0);
                        g.fillRect(0, 0, 128, 160);
                    } else {
                        GameState.paintCourtAndHud(g, false);
                    }
                    GameState.scrollOffset++;
                    return true;
                }
                // State 8 only hands the turn to the other side.
                if (GameState.possessionTeam == GameState.userTeam) {
                    GameState.startCheckBall(GameState.cpuTeam);
                } else {
                    GameState.startCheckBall(GameState.userTeam);
                }
                GameState.gamePhase = 1;
                return true;
            case 10:
            case 11:
                // scrollOffset -1 and screen 26 match the end of case 7.
                GameState.scrollOffset = -1;
                GameState.loadStep = 0;
                GameState.setScreen(26);
                return true;
            default:
                return true;
        }
        // States 1 and 4 reach here after their updates.
        drawGame(g);
        return true;
    }

    public static int panelState;
    public static boolean resetFireSparks;
    public static int transitionStep;
    public static int viewMode;
    static Level hudSprite;
    public static int remainingTurns;
    public static int menuPage;
    public static int flashTimer;

    public static void paintScene(Graphics graphics, boolean animate) {
        if (introBandsOn) {
            drawIntro(graphics, demoState);
        } else {
            drawMap(graphics);
        }
        // Resets the clip to the full 128x160 screen, because the intro and map drawing may leave
        // a smaller clip set.
        graphics.setClip(0, 0, 128, 160);
        for (int slot = 8; slot < actorCount; slot++) {
            Object[] actor = (Object[]) actors[slot];
            short[] actorState = (short[]) actor[1];
            UnitBehavior.drawShadow(graphics, actor, 2);
            if (UnitBehavior.isKnockedDown(actor)) {
                UnitBehavior.layoutSprite(actor, 2, false);
                // Alternates between frame 0 and frame 1 every 256 ms of lastFrameTime. Math.abs is
                // needed because the cast to int can make the value negative.
                int starFrame = Math.abs(((int) lastFrameTime >> 8) % 2);
                int starX = actorState[14] - camera[0] + 2;
                int starY = actorState[15] - camera[1] - 3;
                dizzyStars.drawAnimFrame(graphics, 0, starFrame, starX, starY, 0, 0, 0);
            }
        }
        if (controlledActor != null && gamePhase != 2) {
            if (controlledActor == ballCarrier) {
                UnitBehavior.drawShadow(graphics, (Object[]) controlledActor, 0);
            } else {
                // Draws with palette 1 only when the active object is not animation, then
                // restores palette 0 so later bubble sprites use the normal palette.
                shadowSprites.setPalette(1);
                UnitBehavior.drawShadow(graphics, (Object[]) controlledActor, 0);
                shadowSprites.setPalette(0);
            }
        }
        // Starts from the identity order before sorting. drawOrder holds bytes, so actorCount
        // must stay below 128.
        for (int index = 0; index < actorCount; index++) {
            drawOrder[index] = (byte) index;
        }
        sortDrawOrder();
        for (int index = 0; index < actorCount; index++) {
            // Slot 5 draws blinking. Slots 8 and up are units, and slots 4 to 7 draw normally.
            // Slots 0 to 3, and slot 4 when its sprite id is 37, are not drawn in this pass.
            if (drawOrder[index] == 5) {
                UnitBehavior.drawBlinking(graphics, (Object[]) actors[5], animate);
            } else if (drawOrder[index] >= 8) {
                Object[] actor = (Object[]) actors[drawOrder[index]];
                short[] actorState = (short[]) actor[1];
                short orgX = 0;
                short orgY = 0;
                // Only units with actorState[16] equal to 0 or 2 are shifted by the camera. Others are
                // drawn in screen coordinates.
                if (camera != null && (actorState[16] == 0 || actorState[16] == 2)) {
                    orgX = camera[0];
                    orgY = camera[1];
                }
                // A unit counts as off screen when it is more than 10 px past either side of the
                // 128 px view. For example, with orgX 100, posX must be 90 or less, or 238 or
                // more.
                short posX = actorState[23];
                short posY = actorState[24];
                // Unit is off screen horizontally: draw an edge indicator instead of the sprite
                if ((actorState[21] & 16) == 0 && actorState[16] == 0 && ((posX + 10 <= orgX ? 1 : 0) | (orgX + 128 <= posX - 10 ? 1 : 0)) != 0 && actorState[0] < 8 + teamSize) {
                    if (gamePhase != 2 && !playerIntroActive) {
                        if (carrierPartner == actor) {
                            // nearest stays -1 until the first opponent is measured. With
                            // teamSize 0 it stays -1, which passes the <= 30 test and selects
                            // palette 0.
                            int nearest = -1;
                            for (int k = 0; k < teamSize; k++) {
                                short[] otherState = (short[]) ((Object[]) actors[8 + teamSize + k])[1];
                                int dx = actorState[5] - otherState[5];
                                int dy = actorState[6] - otherState[6];
                                if (dx < 0) {
                                    dx = -dx;
                                }
                                if (dy < 0) {
                                    dy = -dy;
                                }
                                // Uses the larger of the two axis gaps, so a gap of (20, 35) gives
                                // 35, which selects palette 1.
                                int distance = dx > dy ? dx : dy;
                                if (distance < nearest || nearest == -1) {
                                    nearest = distance;
                                }
                            }
                            if (nearest <= 30) {
                                offscreenPointer.setPalette(0);
                            } else {
                                offscreenPointer.setPalette(1);
                            }
                        } else if (actor == controlledActor) {
                            offscreenPointer.setPalette(0);
                        } else {
                            offscreenPointer.setPalette(2);
                        }

                        int screenX = posX - orgX;
                        int screenY = posY - orgY;
                        // The arrow sits at x 110 on the right edge or x 18 on the left. Only y
                        // follows the unit, and it is not clamped to the screen.
                        int onRight = screenX > 0 ? 1 : 0;
                        int arrowX;
                        if (onRight != 0) {
                            arrowX = 110;
                        } else {
                            arrowX = 18;
                        }

                        // The frame-0 arrow is flipped on the left edge. The second icon then goes
                        // 3 px to the right of the arrow (113) or 11 px to the left of it (7).
                        if (onRight != 0) {
                            offscreenPointer.drawFrame(graphics, 0, arrowX, screenY, 0, 0, 0);
                            arrowX += 3;
                        } else {
                            offscreenPointer.drawFrame(graphics, 0, arrowX, screenY, 1, 0, 0);
                            arrowX -= 11;
                        }

                        if (carrierPartner != actor && actor == controlledActor) {
                            offscreenPointer.drawFrame(graphics, 1, arrowX, screenY, 0, 0, 0);
                        } else {
                            offscreenPointer.drawFrame(graphics, 2, arrowX, screenY, 0, 0, 0);
                        }
                    }

                    // The animation keeps advancing while the unit is off screen, so it is in step
                    // when the unit comes back into view.
                    if (animate) {
                        UnitBehavior.advanceFrame(actor);
                    }
                } else if (actorState[1] != 138 && actorState[1] != 140 && actorState[1] != 142 && actorState[1] != 137 && actorState[1] != 139 && actorState[1] != 141) {
                    UnitBehavior.drawFrames(graphics, actor, animate);
                } else {
                    // Animations 137 to 142 draw in two passes. First the looping animation in
                    // actorState[38]/actorState[39] is drawn and its advanced frame is saved back into actorState[39].
                    // Then the unit is raised by that frame's height and its own animation is
                    // drawn.
                    short prevAnim = actorState[1];
                    short prevFrame = actorState[3];
                    UnitBehavior.setAnimation(actor, actorState[38], actorState[39]);
                    UnitBehavior.setLooping(actor, true);
                    UnitBehavior.drawFrames(graphics, actor, animate);
                    actorState[39] = actorState[3];
                    Level sprite = (Level) actor[0];
                    // The height shrinks with depth actorState[6]. For example, height 20, courtHalfDepth 2
                    // and actorState[6] 4 give -20*2000/(2000+2000) = -10.
                    int lift = -sprite.frameHeight(sprite.getFrameIndex(actorState[38], actorState[39])) * 1000 * courtHalfDepth / (1000 * courtHalfDepth + actorState[6] * 500);
                    UnitBehavior.moveWithCollision(actor, 0, 0, -lift, 1, false, true);
                    UnitBehavior.setAnimation(actor, prevAnim, prevFrame);
                    UnitBehavior.setLooping(actor, false);
                    UnitBehavior.drawFrames(graphics, actor, animate);
                    // Undoes the earlier offset so the unit's position is unchanged after drawing.
                    UnitBehavior.moveWithCollision(actor, 0, 0, lift, 1, false, true);
                }
            } else if (drawOrder[index] > 3 && (drawOrder[index] != 4 || UnitBehavior.getAnimationId((Object[]) actors[drawOrder[index]]) != 37)) {
                UnitBehavior.drawFrames(graphics, (Object[]) actors[drawOrder[index]], animate);
            }
        }

        if (meterMode != 0 && meterLength > 0) {
            // Skips drawing on odd meterCountdown values, so the bar blinks while the action
            // countdown runs.
            if ((meterCountdown & 1) == 0) {
                if (meterMode == 1) {
                    int distance = meterSweetSpot - meterPos;
                    if (distance < 0) {
                        distance = -distance;
                    }

                    // Maps the distance from meterSweetSpot to frames 3 down to 0. For example, meterSweetSpot
                    // 20 and meterPos 15 give 5*4/20 = 1, which selects frame 2. A distance of
                    // meterSweetSpot or more is capped at 3, which selects frame 0. meterSweetSpot must not be
                    // 0.
                    int distanceStage = distance * 4 / meterSweetSpot;
                    if (distanceStage >= 4) {
                        distanceStage = 3;
                    }

                    shotMeterBars.drawFrame(graphics, 4 - distanceStage - 1, ballState[23] - camera[0], ballState[24] - camera[1], 0);
                } else if (meterMode == 2) {
                    Object[] actor = (Object[]) actors[4];
                    if (((short[]) actor[1])[18] != 0) {
                        // Setting meterPos to meterLength makes the step below hit the end,
                        // unless meterCountdown is still counting.
                        meterPos = meterLength;
                    } else {
                        Object[] holder = (Object[]) GameState.meterActor;
                        short[] holderFields = (short[]) ((Object[]) holder[2])[0];
                        short[] holderState = (short[]) holder[1];
                        if (ballCarrierState[17] == 0 && ballCarrierUnitData[0] == holderFields[0] && ballCarrierState[7] <= 0) {
                            // Centres the 25 px bar on the unit and places it 40 px above the
                            // unit.
                            int barX = holderState[23] - 12 - camera[0];
                            int barY = holderState[24] - 40 - 0 - camera[1];
                            if (controlledActor != null && holderFields[0] == controlledUnitData[0] || screen == 10) {
                                // Maps meterPos 0 to meterLength-1 onto 0 to 25 px. For example,
                                // meterLength 11 and meterPos 5 give 12. meterLength must be
                                // above 1.
                                int markerOffset = 25 * meterPos / (meterLength - 1);
                                // Centre zone width is meterSweetSpot*25/128. For example, meterSweetSpot 64
                                // gives 12, so the zone is markerOffset 7 to 17, because the shifts apply
                                // after the subtraction and addition.
                                int zoneWidth = meterSweetSpot * 25 >> 7;
                                // Marker inside the centre zone animates the icon
                                if (markerOffset > 25 - zoneWidth >> 1 && markerOffset < 25 + zoneWidth >> 1) {
                                    GameState.meterMarkerTick++;
                                    if (GameState.meterMarkerTick >= 10) {
                                        GameState.meterMarkerTick = 0;
                                    }
                                } else {
                                    GameState.meterMarkerTick = 0;
                                }

                                graphics.setClip(0, 0, 128, 160);
                                int red = 255;
                                int green = 0;
                                int blue = 0;
                                // Steps are -21 and +21 per column, so red goes 255, 234 and so on
                                // down to 24 at the eleventh column.
                                int redStep = (0 - red) / 12;
                                int greenStep = (255 - green) / 12;
                                int blueStep = (0 - blue) / 12;

                                // Gradient from red at both ends to green in the middle
                                for (int column = 0; column < 12; column++) {
                                    graphics.setColor(red << 16 | green << 8 | blue);
                                    graphics.drawLine(barX + column, barY, barX + column, barY + 1 - 1);
                                    graphics.drawLine(barX + 25 - column - 1, barY, barX + 25 - column - 1, barY + 1 - 1);
                                    red += redStep;
                                    green += greenStep;
                                    blue += blueStep;
                                }

                                graphics.setColor(0);
                                // Outlines the 25x1 bar with a 1 px border on every side.
                                graphics.drawRect(barX - 1, barY - 1, 26, 2);

                                int markerX = barX - 2 + markerOffset;
                                // meterMarkerTick runs from 0 to 9, which gives icon frames 0 to 5.
                                int iconFrame = GameState.meterMarkerTick * 6 / 10;
                                alleyOopMarker.drawFrame(graphics, iconFrame, markerX, barY, 0, 5, 5);
                            }

                            graphics.setClip(0, 0, 128, 160);
                            UnitBehavior.moveRelative(actor, barX + 12, barY - 3, 0, 0);
                            UnitBehavior.drawFrames(graphics, actor, false);
                            if (meterCountdown <= 0) {
                                // A key press while the marker has moved sets a 7-frame countdown.
                                // Reset runs when the countdown reaches 2, which is even, so the
                                // blinking skip above does not hide the check.
                                if ((currentKeys & 16416) != 0 && meterPos > 0) {
                                    meterCountdown = 7;
                                }
                            } else if (meterCountdown == 2) {
                                clearMeter();
                                UnitBehavior.setHidden((Object[]) actors[4], true);
                            }
                        } else {
                            meterPos = meterLength;
                        }
                    }
                }
            }

            // meterPos holds still while meterCountdown counts down, which freezes the marker.
            if (meterCountdown > 0) {
                meterCountdown -= 1;
            } else {
                meterPos += 1;
                if (meterPos >= meterLength) {
                    // meterPos is clamped at meterLength-1. Only mode 2 ends the bonus here. Mode
                    // 1 just holds the last value.
                    meterPos = meterLength - 1;
                    if (meterMode == 2) {
                        UnitBehavior.setHidden((Object[]) actors[4], true);
                        clearMeter();
                    }
                }
            }
        }

        if (screen == 8 && possessionTeam != -1 && isOnFire(possessionTeam) && gamePhase == 1) {
            // Clears the five particles once each time this effect starts again.
            if (resetFireSparks) {
                for (int k = 0; k < 5; k++) {
                    sparkLives[k] = 0;
                }

                resetFireSparks = false;
            }

            int originX = ballState[23] - camera[0] + 2;
            int originY = ballState[24] - camera[1] + 2;

            for (int particle = 0; particle < 5; particle++) {
                // Masking with MAX_VALUE keeps the value non-negative, so the shifts below never
                // bring in sign bits.
                int rand = cRockTheRim.random.nextInt() & Integer.MAX_VALUE;
                if (sparkLives[particle] <= 0) {
                    sparkLives[particle] = 5;
                    int posBits = rand >> 8;

                    for (int axis = 0; axis < 2; axis++) {
                        int valueIndex = (particle << 1) + axis;
                        // Each axis takes 8 random bits scaled to 0..5 and 1 bit for the sign,
                        // then the bits shift by 9. sparkPositions stores x at 2*i and y at 2*i+1,
                        // around the player's position plus 2.
                        sparkPositions[valueIndex] = (short) ((posBits & 255) * 5 / 255);
                        int shifted = posBits >> 8;
                        if ((shifted & 1) == 0) {
                            sparkPositions[valueIndex] = (short) (-sparkPositions[valueIndex]);
                        }

                        posBits = shifted >> 1;
                        if (axis == 0) {
                            sparkPositions[valueIndex] += originX;
                        } else {
                            sparkPositions[valueIndex] += originY;
                        }
                    }
                } else {
                    if (gamePhase == 1) {
                        // Each of the 3 low zero bits removes 1 life, so life can drop below 0.
                        // The next frame then respawns the particle.
                        for (int k = 0; k < 3; k++) {
                            if ((rand & 1) == 0) {
                                sparkLives[particle] -= 1;
                            }

                            rand >>= 1;
                        }
                    }

                    int sparkX = sparkPositions[particle << 1];
                    int sparkY = sparkPositions[(particle << 1) + 1];
                    // Life 1 draws a 3x3 clipped spark and life 2 draws a 7x7 clipped spark. Every
                    // other value draws a single pixel.
                    switch (sparkLives[particle]) {
                        case 1:
                            --sparkX;
                            --sparkY;
                            graphics.setClip(sparkX, sparkY, 3, 3);
                            sparkSprites.drawFrame(graphics, 1, sparkX - 7, sparkY, 0, 0, 0);
                            break;
                        case 2:
                            sparkX -= 3;
                            sparkY -= 3;
                            graphics.setClip(sparkX, sparkY, 7, 7);
                            sparkSprites.drawFrame(graphics, 0, sparkX - 0, sparkY, 0, 0, 0);
                            break;
                        default:
                            graphics.setClip(0, 0, 128, 160);
                            graphics.setColor(16749056);
                            graphics.drawLine(sparkX, sparkY, sparkX, sparkY);
                            break;
                    }
                }
            }
        } else {
            resetFireSparks = true;
        }

        drawTransition(graphics);
        if (messageBarPhase == 2) {
            drawMessagePanel(graphics);
        }

        if (menuPage > 0) {
            // Both timers count down by the elapsed milliseconds and may go below 0. Only values
            // above 0 are treated as running.
            menuPage = (int) (menuPage - (lastFrameTime - previousFrameTime));
        }

        if (flashTimer > 0) {
            flashTimer = (int) (flashTimer - (lastFrameTime - previousFrameTime));
        }

    }

    /**
     * Starts a battle. The lead unit comes from slots 8/9 when side is userTeam, otherwise
     * from 10/11. The unit with the lower stats[18] is picked, and a tie picks the second one.
     */
    public static void startCheckBall(int side) {
        int baseIndex;
        if (side == userTeam) {
            baseIndex = 8;
        } else {
            baseIndex = 10;
        }

        Object[] firstActor = (Object[]) actors[baseIndex];
        Object[] firstUnit = (Object[]) firstActor[2];
        short[] firstFields = (short[]) firstUnit[0];
        Object[] secondActor = (Object[]) actors[baseIndex + 1];
        Object[] secondUnit = (Object[]) secondActor[2];
        short[] secondFields = (short[]) secondUnit[0];
        Object[] leadActor;
        short[] leadFields;
        if (firstFields[18] < secondFields[18]) {
            leadActor = firstActor;
            leadFields = firstFields;
        } else {
            leadActor = secondActor;
            leadFields = secondFields;
        }

        int ownTeamStart;
        int otherTeamStart;
        if (leadFields[0] == userTeam) {
            otherTeamStart = 10;
            ownTeamStart = 8;
        } else {
            otherTeamStart = 8;
            ownTeamStart = 10;
        }

        int formationSide;
        int facing;
        // Owner 0 is mirrored to negative x. Its team faces 2 and the lead unit faces the opposite
        // way.
        if (leadFields[0] == 0) {
            formationSide = -1;
            facing = 2;
        } else {
            formationSide = 1;
            facing = 0;
        }
        short[] leadBox = (short[]) formationZones[1];
        short[] teammateBox = (short[]) formationZones[2];
        short[] firstOpponentBox;
        short[] secondOpponentBox;
        // Randomly decides which of formationZones[3] and formationZones[4] goes to the first
        // opposing unit.
        if ((cRockTheRim.random.nextInt() & 1) == 0) {
            firstOpponentBox = (short[]) formationZones[3];
            secondOpponentBox = (short[]) formationZones[4];
        } else {
            secondOpponentBox = (short[]) formationZones[3];
            firstOpponentBox = (short[]) formationZones[4];
        }

        // The lead unit stands 7 px past the right edge of the formationZones[1] box and 32 px
        // above it, mirrored by formationSide.
        int anchorX = (leadBox[0] + leadBox[2] + 7) * formationSide;
        int anchorY = leadBox[1] - 32;
        UnitBehavior.queueAction(leadActor, 70);
        UnitBehavior.applyPendingAction(leadActor);
        UnitBehavior.updatePlayer(leadActor);
        UnitBehavior.setBallHolder(leadActor);
        UnitBehavior.moveWithCollision(leadActor, anchorX, anchorY, 0, 0, false, true);
        UnitBehavior.setFacing(leadActor, facing == 2 ? 0 : 2);

        for (int slot = ownTeamStart; slot < ownTeamStart + teamSize; slot++) {
            if (actors[slot] != leadActor) {
                // Masking to 16 bits keeps the % result non-negative. teammateBox[2] and teammateBox[3] must not
                // be 0.
                int x = (teammateBox[0] - (cRockTheRim.random.nextInt() & '\uffff') % teammateBox[2]) * formationSide;
                int y = teammateBox[1] + (cRockTheRim.random.nextInt() & '\uffff') % teammateBox[3];
                UnitBehavior.setPendingAction((Object[]) actors[slot], 34);
                UnitBehavior.moveWithCollision((Object[]) actors[slot], x, y, 0, 0, false, true);
                UnitBehavior.setFacing((Object[]) actors[slot], facing);
            }
        }

        for (int slot = otherTeamStart; slot < otherTeamStart + teamSize; slot++) {
            short[] box;
            if (slot == otherTeamStart) {
                box = firstOpponentBox;
            } else {
                box = secondOpponentBox;
            }

            int y = box[1] + (cRockTheRim.random.nextInt() & '\uffff') % box[3];
            int edgeX = 108;
            // Depth scale in 1/1024 units. For example, courtHalfLength*courtHalfDepth 256 and y 128 give
            // 1024+512 = 1536. With courtCenterX 60 the base x is then -(48<<10)/1536 = -32. The
            // product must not be 0.
            int depthScale = 1024 + (y << 10) / (courtHalfLength * courtHalfDepth);
            int x = (-((edgeX - courtCenterX << 10) / depthScale) - (cRockTheRim.random.nextInt() & '\uffff') % box[2]) * formationSide;
            UnitBehavior.setPendingAction((Object[]) actors[slot], 34);
            UnitBehavior.moveWithCollision((Object[]) actors[slot], x, y, 0, 0, false, true);
            UnitBehavior.setFacing((Object[]) actors[slot], facing);
            if (slot == otherTeamStart) {
                ((short[]) ((Object[]) actors[slot])[1])[29] = 3;
            }
        }

        UnitBehavior.queueAction((Object[]) actors[5], 0);
        for (int slot = 6; slot <= 7; slot++) {
            Object[] hoop = (Object[]) actors[slot];
            UnitBehavior.setHidden(hoop, true);
            UnitBehavior.queueAction(hoop, 0);
            UnitBehavior.applyPendingAction(hoop);
        }

        for (int slot = 8; slot < actorCount; slot++) {
            short[] unitFields = (short[]) ((Object[]) ((Object[]) actors[slot])[2])[0];
            // Sets bit 64 in stats[8] of every unit, the same bit arrangeTeams sets when it writes
            // positions directly.
            unitFields[8] |= 64;
        }

        checkBallPending = true;
        resetFireSparks = true;
        messageBarPhase = 0;
        messageBarHeight = 0;
        cameraSnapPending = true;
        introBandsOn = false;
    }

    /**
     * Picks the top unit of each side by unitFields[16], with attributes[10] breaking ties. Side 0 keeps the
     * first top unit. For the other side, a later unit with an equal rating replaces the earlier
     * one. Each side needs at least one unit, or bestUnit stays null.
     */
    public static void arrangeTeams(boolean useCollision) {
        Object[] bestUnit = null;
        short bestRating = -1;
        byte bestPriority = -1;
        Object[] bestUnit1 = null;
        short bestRating1 = -1;
        byte bestPriority1 = -1;

        for (int i = 0; i < teamSize << 1; i++) {
            Object[] actor = (Object[]) actors[8 + i];
            Object[] unit = (Object[]) actor[2];
            short[] unitFields = (short[]) unit[0];
            byte[] attributes = (byte[]) unit[2];
            if (unitFields[0] == 0) {
                if (unitFields[16] > bestRating || unitFields[16] == bestRating && attributes[10] > bestPriority) {
                    bestRating = unitFields[16];
                    bestPriority = attributes[10];
                    bestUnit = actor;
                }
            } else if (unitFields[16] >= bestRating1 || unitFields[16] == bestRating1 && attributes[10] > bestPriority1) {
                bestRating1 = unitFields[16];
                bestPriority1 = attributes[10];
                bestUnit1 = actor;
            }
        }

        short[] stats0 = (short[]) ((Object[]) bestUnit[2])[0];
        short[] stats1 = (short[]) ((Object[]) bestUnit1[2])[0];
        UnitBehavior.queueAction((Object[]) actors[5], 12);
        short[] region = (short[]) tipoffZones[1];
        short[] cell = (short[]) tipoffZones[2];
        // Places the two picks at the centre of the tipoffZones[1] box, mirrored for side 0, with y
        // moved 3 px down. For example, box (10,20,30,40) gives (-25,-37) and (25,43).
        short pos0X = (short) -(region[0] + (region[2] >> 1));
        short pos0Y = (short) (-(region[1] + (region[3] >> 1)) + 3);
        short pos1X = (short) (region[0] + (region[2] >> 1));
        short pos1Y = (short) (region[1] + (region[3] >> 1) + 3);
        // When useCollision is true, units move with collision. Otherwise their coordinates are written
        // directly and bit 64 is set.
        if (useCollision) {
            UnitBehavior.moveWithCollision(bestUnit, pos0X, pos0Y, 0, 0, false, true);
            UnitBehavior.moveWithCollision(bestUnit1, pos1X, pos1Y, 0, 0, false, true);
        } else {
            stats0[2] = pos0X;
            stats0[3] = pos0Y;
            stats1[2] = pos1X;
            stats1[3] = pos1Y;
            stats0[8] |= 64;
            stats1[8] |= 64;
        }

        // Picks one of four x,y,w,h boxes, so tipoffZones[2] must hold at least 16 shorts. Each ally
        // goes to that box's centre, mirrored for side 0.
        int boxOffset = (cRockTheRim.random.nextInt() & 3) << 2;
        int cellX = cell[boxOffset + 0] + (cell[boxOffset + 2] >> 1);
        int cellY = cell[boxOffset + 1] + (cell[boxOffset + 3] >> 1);
        Object[] ally0 = UnitBehavior.findAlliedUnit(bestUnit);
        short[] ally0Fields = (short[]) ((Object[]) ally0[2])[0];
        Object[] ally1 = UnitBehavior.findAlliedUnit(bestUnit1);
        short[] ally1Fields = (short[]) ((Object[]) ally1[2])[0];
        if (useCollision) {
            UnitBehavior.moveWithCollision(ally0, -cellX, -cellY, 0, 0, false, true);
            UnitBehavior.moveWithCollision(ally1, cellX, cellY, 0, 0, false, true);
        } else {
            ally0Fields[2] = (short) (-cellX);
            ally0Fields[3] = (short) (-cellY);
            ally0Fields[8] |= 64;
            ally1Fields[2] = (short) cellX;
            ally1Fields[3] = (short) cellY;
            ally1Fields[8] |= 64;
        }

        tipoffJumpers[0] = bestUnit;
        tipoffJumpers[1] = bestUnit1;
        tipoffActive = true;
        remainingTurns = 3;
        if (useCollision) {
            // The board changes only when the units actually move.
            cameraTarget = ballActor;
        }

    }

    /** Team whose possession the shot clock (shotClockLeft) is counting; a change restarts it. */
    public static int shotClockTeam;
    /** Frames left of the shake started by shakeScreen. */
    public static int shakeTimer;
    /** Shot kind 0..7 rolled by UnitBehavior.selectShotAction. */

    /**
     * Screens 15 (sound prompt, menu 4), 16 (about), 18 (more games), 24 (help pages) and 25
     * (unlock notice). Always true; only screen 14 quits, through paintLoading.
     */
    public static boolean paintInfo(Graphics g) {
        switch (screen) {
            case 15:
                drawMenuBackground(g);
                paintListMenu(g, false);
                screenChanged = true;
                break;
            case 16:
                if (screenChanged) {
                    drawMenuBackground(g);
                    drawText(g, 3, getString(0, 15), 6, 5, 20);
                    drawTextArea(g, 0, messageText, 5, 18, 118, 130, 20);
                }
                if ((lastKeyPress & 0x1c020) != 0) {
                    setScreen(3);
                    menuIndex = 6;
                }
                break;
            case 18:
                // gamePhase 13 is the "resume" menu 16 that openPauseMenu opens after a hide
                if (gamePhase == 13) {
                    fillGradient(g, 0, 255, 0, 0, 160);
                    paintListMenu(g, true);
                    screenChanged = true;
                } else {
                    drawMoreGamesPage(g);
                }
                break;
            case 24:
                if (screenChanged) {
                    drawMenuBackground(g);
                }
                drawHelpPage(g);
                break;
            case 25:
                // what winMatch unlocked: a court (image and sliding name, as on screen 5) and players
                drawMenuBackground(g);
                for (int i = 0; i < 3; i++) {
                    if (newCourtUnlocks[i]) {
                        int stop = 127 - courtNames.getFrameWidth(i);
                        if (scrollOffset > stop) {
                            scrollOffset -= scrollStep;
                            scrollStep = scrollStep > 4 ? scrollStep - 3 : 1;
                        }
                        if (scrollOffset < stop) {
                            scrollOffset = stop;
                        }
                        g.setClip(0, 0, 128, 160);
                        g.drawImage(courtPreviews[i], 0, 20, 0);
                        courtNames.drawFrame(g, i, scrollOffset, 10, 0);
                        drawText(g, 0, getString(5, i), 64, 71, 3);
                    }
                }
                int x = 4;
                for (int i = 0; i < 16; i++) {
                    if (newPlayerUnlocks[i]) {
                        drawPlayerPortrait(g, i, x, 80);
                        x += 31;
                    }
                }
                drawText(g, 3, getString(0, 26), 6, 5, 20);
                rightSoftKey = getString(0, 4);
                screenChanged = true;
                // leaves as the stats screen (11) would have without a pending unlock
                if ((lastKeyPress & 0x1c020) != 0) {
                    if (gameType == 2) {
                        setScreen(challengeDifficulty == -1 ? 13 : 4);
                    } else {
                        setScreen(3);
                        playSound(5);
                        playSound(6);
                    }
                }
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * The live match frame for states 1 and 4: keys, clocks, the unit update of the practice loop,
     * replay recording, painting, and the state changes paintMatchPhase expects after a basket, a
     * shot-clock violation or time-up.
     */
    public static void drawGame(Graphics g) {
        if ((lastKeyPress & 0x10000) != 0) {
            if (!playerIntroActive) {
                // the pause menu, state 3; it returns to this state through pausedGamePhase
                openPauseMenu();
                return;
            }
            // The key reads "Skip" during the player intro: show everyone, then the jump ball.
            for (int i = 8; i < 8 + (teamSize << 1); i++) {
                UnitBehavior.setHidden((Object[]) actors[i], false);
            }
            possessionTeam = -1;
            setIntro(false);
            return;
        }
        if (possessionTeam != -1) {
            // a team has the ball, so the tip-off arrangement is over
            tipoffActive = false;
        }
        if (gamePhase == 1 && !playerIntroActive && !checkBallPending && !tipoffActive) {
            int elapsed = (int) (lastFrameTime - previousFrameTime);
            // a loose ball or a shot in flight keeps the count (a shot that touches the rim resets it)
            if (possessionTeam != -1 && possessionTeam != shotClockTeam) {
                shotClockTeam = possessionTeam;
                shotClockLeft = settings[4];
            } else if (possessionTeam != -1 && (shotClockLeft -= elapsed) <= 0) {
                // shot-clock violation: state 8 gives the ball to the other side
                shotClockLeft = settings[4];
                gamePhase = 8;
            }
            if (settings[1] == 1 && (gameClockLeft -= elapsed) <= 0) {
                gameClockLeft = 0;
                int lead = teamScores[userTeam] - teamScores[cpuTeam];
                if (lead > 0) {
                    winMatch();
                } else if (lead < 0) {
                    loseMatch();
                } else {
                    // a tie plays one more minute from a jump ball (the toss shows banner 40 for it)
                    gameClockLeft = 60000;
                    gamePhase = 9;
                    scrollOffset = 0;
                }
            }
            // A side's fire (addHeat) lasts teamHeat[2] ms; then its heat and ratings reset.
            for (int t = 0; t < 2; t++) {
                int[] side = (int[]) teamHeat[t];
                if (side[2] > 0 && (side[2] -= elapsed) <= 0) {
                    side[2] = 0;
                    side[0] = 0;
                    for (int i = 8; i < 8 + (teamSize << 1); i++) {
                        Object[] unit = (Object[]) ((Object[]) actors[i])[2];
                        short[] unitFields = (short[]) unit[0];
                        if (unitFields[0] == t) {
                            byte[] baseRatings = (byte[]) unit[2];
                            for (int j = 0; j < 6; j++) {
                                unitFields[18 + j] = baseRatings[j];
                            }
                            unitFields[8] &= ~0x400;
                        }
                    }
                }
            }
        }
        if (!checkBallPending) {
            // startCheckBall hides the hoops for the check ball; they are back (and their nets animate) once it is caught
            UnitBehavior.setHidden((Object[]) actors[6], false);
            UnitBehavior.setHidden((Object[]) actors[7], false);
        }
        int before = gamePhase;
        for (int i = 0; i < actorCount; i++) {
            UnitBehavior.applyPendingAction((Object[]) actors[i]);
        }
        if (gamePhase == 1) {
            // state 4 is scripted by paintMatchPhase, so only state 1 takes keys and AI decisions
            for (int i = 8; i < 8 + (teamSize << 1); i++) {
                Object[] actor = (Object[]) actors[i];
                if ((((short[]) actor[1])[21] & 16) == 0) {
                    ActionDispatcher.dispatch(actor);
                }
            }
        }
        for (int i = 0; i < actorCount; i++) {
            UnitBehavior.dispatchUpdate((Object[]) actors[i]);
        }
        LevelManager.steerBall();
        trackCamera();
        updateScrollPhysics();
        if (shakeTimer > 0 && --shakeTimer == 0) {
            setShakeOffset(0, 0);
        }
        paintCourtAndHud(g, true);
        if (before == 1 && !playerIntroActive) {
            // the ring of 30 frames that state 2 plays back; replayFrameCount counts the recorded ones
            if (replayWriteIndex < 0) {
                replayFrameCount = 0;
            }
            replayWriteIndex = replayWriteIndex >= 29 ? 0 : replayWriteIndex + 1;
            if (replayFrameCount < 30) {
                replayFrameCount++;
            }
            recordFrame(replayWriteIndex);
        }
        if (before == 1 && gamePhase == 4 && settings[1] == 0) {
            // a basket was just counted; in a points game it can end the match (state 7)
            int lead = teamScores[userTeam] - teamScores[cpuTeam];
            if (teamScores[userTeam] >= settings[2] && lead >= settings[3]) {
                winMatch();
            } else if (teamScores[cpuTeam] >= settings[2] && -lead >= settings[3]) {
                loseMatch();
            }
        }
        if (before == 1 && gamePhase == 4 && popupText != null) {
            // the announcer's line (Actor3Handler.pickCommentary) shows in the bottom bar while the side celebrates
            showMessage();
        }
        if (gamePhase == 4 && celebrationTimer > 0) {
            celebrationTimer--;
        }
        if (gamePhase == 4 && celebrationTimer == 0) {
            // The celebration is over. State 2 plays the replay (options[5]) or goes straight to
            // the hand-over, and restores the units from the slot after replayWriteIndex.
            int next = replayWriteIndex >= 29 ? 0 : replayWriteIndex + 1;
            recordFrame(next);
            replayPlayIndex = replayFrameCount < 30 ? 0 : next >= 29 ? 0 : next + 1;
            phaseAfterReplay = 1;
            replayMode = 0;
            if (options[5] && replayFrameCount > 0) {
                // the panel's timer ends the last replay frame (mode 3) after messageTimer frames
                showMessage();
                replayMode = 2;
            }
            gamePhase = 2;
        }
    }

    /** Stores entities 5..11 (x, y, z, slots 3, 1, 39, 38, 21) and the camera in ring slot. */
    private static void recordFrame(int slot) {
        Object[] frame = (Object[]) replayFrames[slot];
        for (int i = 0; i < 7; i++) {
            short[] state = (short[]) ((Object[]) actors[i + 5])[1];
            short[] record = (short[]) frame[i];
            record[0] = state[5];
            record[1] = state[6];
            record[2] = state[7];
            record[3] = state[3];
            record[4] = state[1];
            record[5] = state[39];
            record[6] = state[38];
            record[7] = state[21];
        }
        replayCamera[slot << 1] = camera[0];
        replayCamera[(slot << 1) + 1] = camera[1];
    }

    public static void advanceLoading() {
        // paintLoading already runs this frame's load step and leaves screen 9 itself; nothing is left.
    }

    /** Per-frame set-up of the loading screen: a new load picks a new tip (drawProgressBar). */
    public static void resetLoadingTip() {
        if (loadStep == 0) {
            scrollOffset = -1;
        }
    }

    public static void resetMatch() {
        // init sets every default itself and each match is set up by setupMatch/startMatch; nothing to reset.
    }

    public static void resetSelection() {
        // setScreen(6) itself clears the picks, cursor, scroll and screenTime (paintPlayerSelect's start); nothing is left.
    }

    /** The board load (paintLoading step 16) reads the court from courtIndex. */
    public static void loadCourt(int court) {
        courtIndex = court;
    }

    /** A match or practice lesson starts with no team on the ball and no ball target or shooter. */
    public static void resetBallState() {
        possessionTeam = -1;
        ballTarget = null;
        lastBallHandler = null;
        shooter = null;
        celebrationTimer = -1;
    }

    /**
     * Opens the bars of drawTransition for popupText, which drawMessagePanel draws while they are
     * open. replayMode stays non-zero meanwhile, which holds paintMatchPhase's state 7 on the message.
     */
    public static void showMessage() {
        messageBarStyle = messageStyle;
        barTargetHeight = 40;
        messageBarHeight = 0;
        messageBarStep = 0;
        messageBarPhase = 1;
        replayMode = 1;
        messageTimer = 25;
    }

    /** The message in the bottom bar; after messageTimer frames (not during playback) it closes. */
    public static void drawMessagePanel(Graphics g) {
        if (popupText != null) {
            drawTextArea(g, 0, popupText, 64, 164 - messageBarHeight, 124, messageBarHeight - 4, 17);
        }
        if (replayMode != 2 && --messageTimer <= 0) {
            replayMode = 0;
            messageBarPhase = 3;
            messageBarStep = 0;
        }
    }

    /** Left soft key in state 7: paintMatchPhase leaves for screen 26 on the next frame. */
    public static void skipCutscene() {
        scrollOffset = 2;
        replayMode = 0;
        messageBarPhase = 0;
    }

    /** Screen 7: a new league run takes the difficulty chosen in menu 11 (paintTournamentCard reads it). */
    public static void setupMatch() {
        if (challengeDifficulty < 0) {
            challengeDifficulty = chosenDifficulty;
        }
    }

    /** True when the basket not yet counted (shotValue points) wins a points game for team. */
    public static boolean checkMatchEnd(short team) {
        int score = teamScores[team] + shotValue;
        return settings[1] == 0 && score >= settings[2] && score - teamScores[1 - team] >= settings[3];
    }

    /**
     * Sets the player-intro flag; its end leads to the opening jump ball (paintMatchPhase state 9)
     * with the intro's baskets and heat cleared from the stats.
     */
    public static void setIntro(boolean on) {
        playerIntroActive = on;
        if (!on) {
            resetPlay();
            gamePhase = 9;
            scrollOffset = 0;
            popupText = null;
        }
    }

    /** Shows the court being loaded under its label (string 5/3) on the match loading screen. */
    public static void drawCourtName(Graphics g, int y, int x) {
        drawText(g, 3, getString(5, courtIndex), x, y, 20);
    }

    /** A short shake of the court view; drawGame ends it. */
    public static void shakeScreen() {
        setShakeOffset(2, 2);
        shakeTimer = 4;
    }

    /** selectShotAction keeps shotType when no roll matches, so each attack starts from none. */
    public static void resetShotType() {
        shotType = 0;
    }

    /** Draws softKeyPanels frame at x, y with Graphics anchor bits RIGHT/BOTTOM; flip mirrors it. */
    public static void drawSoftPanel(Graphics g, int frame, boolean flip, int x, int y, int anchor) {
        if ((anchor & Graphics.RIGHT) != 0) {
            x -= softKeyPanels.getFrameWidth(frame);
        }
        if ((anchor & Graphics.BOTTOM) != 0) {
            y -= softKeyPanels.frameHeight(frame);
        }
        g.setClip(0, 0, 128, 160);
        softKeyPanels.drawFrame(g, frame, x, y, flip ? 1 : 0);
    }
}
