import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Screen-wide state lives in static fields so the static helpers share it. All drawing assumes a
 * 128 by 160 screen.
 */
public final class GameState extends Canvas implements Runnable {
    public static int appState;
    public static boolean headerEnabled;
    public static boolean initialMenuState;
    public static String text;
    public static String dynamicMenuTitle;
    public static int mode2P;
    public static int menuMode;
    public static Object auxData;
    public static int stage;
    public static short[] sharedTable;
    public static int pendingCount;
    public static int animationId;
    public static int animIndex;
    public static int hudCounter;
    public static int tick;
    public static Image background;
    static Level hudLayer;
    static Level frontLayer;
    static Level fontRenderer;
    static Level barrelLayer;
    static Level boardLayer;
    static Graphics offscreenGraphics;
    static Image[] images;
    static Level arrowSprites;
    public static String heading;
    public static int appMode;
    public static short[] matchRecords;
    public static boolean paused;
    public static Object[] cacheData;
    public static int entityCount;
    public static int playerSlot;
    public static int enemySlot;
    public static short[] targetMeta;
    public static Object heldBall;
    public static Object[] holder;
    public static short[] holderMeta;
    public static Object defaultEntity;
    public static short[] shooterMeta;
    public static int fadePhase;
    public static int transitionMode;
    public static int backgroundType;
    public static int barTargetHeight;
    public static boolean needsUpdate;
    public static short[] comboStats;
    public static Object[] levelMatches;
    public static boolean busy;
    public static Object soundData;
    public static int[] scores;
    public static byte possession;
    public static long animationTimer;
    public static int psTime;
    public static Object[] sortedEntities;
    public static Object[] members;
    public static short[] introItems;
    public static int subLevelMatchesIndex;
    public static boolean hasSaveData;
    public static int settingsData;
    public static Object[] xListY;
    public static int levelBackUp;
    public static int viewCenterX;
    public static int viewCenterY;
    public static short[] mainLevelTransparent;
    public static int lastBackUp;
    public static int currentSample;
    public static int menuSubMode;
    public static byte additionalAnimationData;
    public static byte vitalsLevel;
    public static byte durability;
    public static boolean progressSaved;
    public static long elapsedTime;
    public static int fadeTimer2;
    public static boolean needsReset;
    public static int messageId;
    public static boolean introRunning;
    public static int introPhase;
    public static byte[] introOffsets;
    public static byte[] introColors;
    public static int introFrame;
    public static int introRows;
    public static Object[] introData;
    public static int menuIndex;
    public static boolean singlePlayer;

    public static void updateSlot(byte[] team, byte[] data, int index) {
        team[8]++;
        data[13] = 0;
        generateNodeFx(index, 2);
        // With index 0 or 1, (index + 1) % 2 is the other side.
        generateNodeFx((index + 1) % 2, 0);
        resetSideStats(index == enemySlot);
    }

    /**
     * This clears field 5 of the side opposite the flag: true clears playerSlot, and false clears
     * enemySlot.
     */
    public static void resetSideStats(boolean rightSide) {
        int side;
        if (rightSide) {
            side = playerSlot;
        } else {
            side = enemySlot;
        }
        ((int[]) members[side])[5] = 0;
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

    public static void selectHitSet(int index) {
        // The index is narrowed through byte, so indices above 127 are stored negative, e.g. 200
        // becomes -56.
        comboStats[0] = (short) (byte) index;
        matchRecords = (short[]) levelMatches[index];
    }

    public static byte[] getResourceData(Object[] x) {
        if (sortedEntities == null) {
            return null;
        }
        short[] meta = (short[]) x[1];
        // Entity ids start at 8, matching the loop start in resolveAttacks; meta[0] of 10 reads
        // sortedEntities[2]. This returns null before sortedEntities is loaded.
        return (byte[]) sortedEntities[meta[0] - 8];
    }

    public static void drawHud(Graphics g) {
        int progress;
        needsUpdate = true;
        g.setClip(0, 0, 128, 160);
        boardLayer.drawLayer(g, 0, 1, 1, 0, 0, 0);
        boardLayer.drawLayer(g, 1, 127, 1, 0, 0, 0);
        int[] stats = (int[]) members[0];
        if (generatorReleased(0)) {
            progress = 0;
            // Bars are 22 px wide, and stats[3] and stats[4] must be nonzero. Example: 11 of 20
            // gives 12 px, clipped from x 18, so the bar shrinks toward its right end at x 29.
            int health = (stats[2] * 22) / stats[3];
            g.setClip(8 + (22 - health), 12, health, 2);
            RockTheRim.draw(g, (Object[]) cacheData[0], true);
            g.setClip(0, 0, 128, 160);
            RockTheRim.draw(g, (Object[]) cacheData[2], true);
        } else {
            progress = (stats[0] * 22) / stats[4];
        }
        if (progress != 0) {
            int start = 30 - progress;
            int end = 29;
            g.setColor(16740096);
            g.drawLine(start, 12, end, 12);
            g.setColor(16466688);
            g.drawLine(start, 13, end, 13);
        }
        int[] stats2 = (int[]) members[1];
        if (generatorReleased(1)) {
            progress = 0;
            int health2 = (stats2[2] * 22) / stats2[3];
            // The right health clip starts at 98, so it shrinks toward the outer edge, mirroring
            // the left.
            g.setClip(98, 12, health2, 2);
            RockTheRim.draw(g, (Object[]) cacheData[1], true);
            g.setClip(0, 0, 128, 160);
            RockTheRim.draw(g, (Object[]) cacheData[3], true);
        } else {
            progress = (stats2[0] * 22) / stats2[4];
        }
        if (progress != 0) {
            int start2 = 30 - progress;
            int end2 = 29;
            // mirror the left bar onto the right edge
            int start3 = 128 - start2 - 1;
            int start4 = 128 - end2 - 1;
            g.setColor(16740096);
            g.drawLine(start3, 12, start4, 12);
            g.setColor(16466688);
            g.drawLine(start3, 13, start4, 13);
        }
        needsUpdate = false;
        int i0 = 53;
        // This gives 74, mirroring 53 around the screen centre. Anchor 24 is TOP|RIGHT and 20 is
        // TOP|LEFT, so both scores grow away from the middle.
        int i1 = 127 - i0;
        heading = Integer.toString(scores[0]);
        fontRenderer.setAlign(0);
        fontRenderer.drawText(g, heading, i0, 2, 24);
        heading = Integer.toString(scores[1]);
        fontRenderer.drawText(g, heading, i1, 2, 20);
        for (int i = 0; i < 2; i++) {
            String name;
            if (i == enemySlot) {
                name = getString(4, 88);
            } else {
                name = getString(1, introItems[i]);
            }
            String name2 = fontRenderer.truncate(name, 40);
            if (i == 0) {
                fontRenderer.drawText(g, name2, 3, 2, 20);
            } else {
                fontRenderer.drawText(g, name2, 125, 2, 24);
            }
        }
        int leftIcon;
        // The side in possession shows icon 1; otherwise it shows icon 2 once its generator is
        // released, else 0.
        if (possession == 0) {
            leftIcon = 1;
        } else if (generatorReleased(0)) {
            leftIcon = 2;
        } else {
            leftIcon = 0;
        }
        barrelLayer.drawIcon(g, leftIcon, 2, 10, 0);
        int rightIcon;
        if (possession == 1) {
            rightIcon = 1;
        } else if (generatorReleased(1)) {
            rightIcon = 2;
        } else {
            rightIcon = 0;
        }
        barrelLayer.drawIcon(g, rightIcon, 120, 10, 1);
        int i3 = (int) (animationTimer / 1000);
        int i4 = 56;
        g.setClip(0, 0, 128, 160);
        // The lower 10 bits give a 1024 ms cycle. Below 11 s the digits are blanked for the first
        // 333 ms of each cycle, e.g. 9500 & 1023 = 284 blanks them.
        if (animationTimer < 11000 && (animationTimer & 1023) < 333) {
            g.setColor(0);
            g.fillRect(i4 + 1, 2, 14, 9);
        } else {
            heading = Integer.toString(i3);
            g.setColor(0);
            g.fillRect(i4, 1, 16, 11);
            fontRenderer.drawText(g, heading, (i4 + 16) - 2, 2, 24);
            // This is updated only on frames that draw the digits.
            subLevelMatchesIndex = i3;
        }
        // Below 10 s the border turns red while the digits are showing, in step with the blink
        // above.
        if (animationTimer >= 10000 || (animationTimer & 1023) < 333) {
            g.setColor(12105912);
        } else {
            g.setColor(16711680);
        }
        g.drawLine(i4, 1, (i4 + 16) - 1, 1);
        g.drawLine(i4, 2, i4, 11);
        if (animationTimer < 10000 && (animationTimer & 1023) >= 333) {
            g.setColor(16711680);
        } else {
            g.setColor(10263708);
        }
        g.drawLine(i4, 11, (i4 + 16) - 1, 11);
        g.drawLine((i4 + 16) - 1, 2, (i4 + 16) - 1, 11);
        if (comboStats[1] == 1) {
            // Example: 65000 ms shows as 1:05.
            int i5 = psTime / 1000;
            int min = i5 / 60;
            int i7 = i5 % 60;
            heading = Integer.toString(min);
            heading = heading + ":";
            if (i7 < 10) {
                heading += "0";
                heading += Integer.toString(i7);
            } else {
                heading += Integer.toString(i7);
            }
            drawLabel(g, 0, heading, 64, 14, 17);
        }
    }

    public static void updateMenuState() {
        if (appState != 8) {
            if (appState != 10) {
                // appState 18 switches to appMode 13 once; later calls see 13 and fall through.
                if (appState != 18 || appMode == 13) {
                    if (appState == 3 && (menuMode == 10 || menuMode == 5)) {
                        mode2P = 1;
                        return;
                    }
                    return;
                }
                appMode = 13;
                menuMode = 16;
                mode2P = 0;
                return;
            }
            if (menuMode == 8 && mode2P == 0) {
                mode2P = 1;
            }
            // Computes now plus Clock.offset minus the stored value, so a start stamp becomes the
            // time since it and a stored duration becomes the matching start stamp; each call
            // flips the meaning.
            elapsedTime = System.currentTimeMillis() + Clock.offset - elapsedTime;
            return;
        }
        if (appMode == 3) {
            if (menuMode == 9 || menuMode == 7 || menuMode == 8) {
                mode2P = 1;
                return;
            }
            return;
        }
        // These modes and pause leave the game running. Otherwise the current appMode is kept in
        // menuIndex and the menu opens.
        if (appMode == 5 || appMode == 7 || appMode == 2 || paused) {
            return;
        }
        setViewOrigin(0, 0);
        menuIndex = appMode;
        menuMode = 12;
        appMode = 3;
        dynamicMenuTitle = getString(0, 0);
        initialMenuState = true;
        mode2P = 0;
        singlePlayer = true;
    }

    public static void loadAnimations(byte[] rawData) {
        // Parsing happens only once; later calls ignore rawData and only advance.
        if (xListY == null) {
            int i = 0;
            // The count is a signed byte, so counts above 127 read negative. rawData needs 1 + 9 *
            // count bytes, e.g. 28 for three entries.
            settingsData = rawData[i++];
            xListY = new Object[settingsData];
            // each entry is 9 bytes
            for (int j = 0; j < settingsData; j++) {
                byte[] item = new byte[9];
                xListY[j] = item;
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
        advanceAnimation();
    }

    public static void advanceAnimation() {
        // levelBackUp must already be below settingsData here, and the list needs at least one
        // entry. The wrap at the end keeps the index in range for the next call.
        byte[] x = (byte[]) xListY[levelBackUp];
        // x[1] is the step limit. viewCenterX reaching it moves to the next entry, and viewCenterY
        // reaching it restarts the same entry.
        if (viewCenterX == x[1]) {
            viewCenterX = 0;
            viewCenterY = 0;
            levelBackUp++;
            mainLevelTransparent = null;
        } else if (viewCenterY == x[1]) {
            viewCenterX = 0;
            viewCenterY = 0;
            mainLevelTransparent = null;
        } else if (viewCenterX == 0 && viewCenterY == 0) {
            mainLevelTransparent = null;
        }
        if (levelBackUp > lastBackUp) {
            lastBackUp = levelBackUp;
        }
        if (levelBackUp >= settingsData) {
            levelBackUp = 0;
            currentSample = -1;
        }
    }

    public static void resolveAttacks(Object[] x) {
        short[] inventory = (short[]) ((Object[]) x[2])[0];
        for (int i = 8; i < entityCount; i++) {
            if (cacheData[i] != x) {
                Object[] x2 = (Object[]) cacheData[i];
                short[] mainLevel = (short[]) x2[1];
                short[] cameraState = (short[]) ((Object[]) x2[2])[0];
                if (mainLevel[18] == 32) {
                    int rand = cRockTheRim.random.nextInt() & 127;
                    boolean isCharacter = false;
                    // holderMeta is read only when a ball is held and x is not the holder, because
                    // of short-circuit evaluation.
                    if (heldBall != null && (holder == x || holderMeta[0] == inventory[0])) {
                        isCharacter = true;
                    }
                    // The roll chance is out of 128: half of (this entity's field 18 + 128 - the
                    // other's field 21), scaled by a per-level factor over 64. Example: 40 and 8
                    // give 80, and a factor of 32 gives 40, so about 31% succeed. A result of 0 or
                    // less never succeeds, and 128 or more always does.
                    int i2 = ((inventory[18] + 128) - cameraState[21]) >> 1;
                    int i3 = isCharacter ? (matchRecords[31] * i2) >> 6 : (matchRecords[30] * i2) >> 6;
                    if (rand < i3) {
                        hasSaveData = true;
                        RockTheRim.tokenValue(x2, 46);
                    } else {
                        RockTheRim.tokenValue(x2, 34);
                    }
                }
            }
        }
    }

    public static void updateEntity(Object[] x) {
        short[] array = (short[]) x[1];
        short executionTimer = array[18];
        short parentTransform = array[20];
        short parentAnim = array[19];
        // With fields 19 and 20 both negative, the current state is stepped. Otherwise its
        // counters and position are set up.
        if (parentTransform < 0 && parentAnim < 0) {
            switch (executionTimer) {
                case 1:
                case 5:
                    // Counter array[27] runs up to duration array[26]. The duration is set only by
                    // the setup branch below, which must run first or the division fails. With 4
                    // frames the first argument steps 0, 16, 32, 48, then 64.
                    if (array[27] < array[26]) {
                        RockTheRim.moveRelative(x, (array[27] * 64) / array[26], 50, 0, 0);
                        array[27]++;
                        break;
                    } else {
                        RockTheRim.moveRelative(x, 64, 50, 0, 0);
                        if (executionTimer == 5) {
                            RockTheRim.tokenValue(x, 2);
                            break;
                        } else {
                            RockTheRim.tokenValue(x, 3);
                            break;
                        }
                    }
                case 2:
                case 3:
                    if (array[27] < array[26]) {
                        // State 3 blinks two frames shown and two hidden; state 2 stays shown.
                        if (executionTimer != 3 || (array[27] & 3) < 2) {
                            RockTheRim.setHidden(x, false);
                        } else {
                            RockTheRim.setHidden(x, true);
                        }
                        array[27]++;
                        break;
                    } else if (executionTimer == 3) {
                        RockTheRim.tokenValue(x, 0);
                        RockTheRim.setHidden(x, true);
                        break;
                    } else {
                        RockTheRim.tokenValue(x, 4);
                        break;
                    }
                case 4:
                    if (array[27] < array[26]) {
                        // This climbs from 64 toward 128 over the same frame count.
                        RockTheRim.moveRelative(x, 64 + ((array[27] * 64) / array[26]), 50, 0, 0);
                        array[27]++;
                        break;
                    } else {
                        RockTheRim.tokenValue(x, 0);
                        RockTheRim.setHidden(x, true);
                        break;
                    }
                default:
                    break;
            }
        } else {
            switch (executionTimer) {
                case 0:
                    RockTheRim.setHidden(x, true);
                    break;
                case 1:
                case 5:
                    RockTheRim.setHidden(x, false);
                    RockTheRim.moveRelative(x, 0, messageId, 0, 0);
                    array[27] = 0;
                    array[26] = 4;
                    break;
                case 2:
                case 3:
                    RockTheRim.moveRelative(x, 64, 50, 0, 0);
                    array[27] = 0;
                    array[26] = 20;
                    break;
                case 4:
                    array[27] = 0;
                    array[26] = 4;
                    break;
                default:
                    break;
            }
        }
        // Whichever of the two timers is smaller is compared against 7100.
        long playTimer = animationTimer < psTime ? animationTimer : psTime;
        // After stepping, a nonzero state with field 1 at 34 or 35 is sent to token 0 when any
        // listed condition holds.
        if (executionTimer != 0 && (array[1] == 34 || array[1] == 35)
                && (shooterMeta[18] == 14 || shooterMeta[18] == 15 || shooterMeta[18] == 16 || shooterMeta[18] == 25
                || shooterMeta[18] == 26 || shooterMeta[18] == 20 || shooterMeta[18] == 21 || shooterMeta[18] == 22
                || shooterMeta[18] == 31 || shooterMeta[18] == 26 || playTimer > 7100
                || targetMeta[18] == 1 || targetMeta[18] == 2
                || targetMeta[18] == 0 && (defaultEntity == cacheData[6] || defaultEntity == cacheData[7])
                || appMode == 4)) {
            RockTheRim.tokenValue(x, 0);
        }
    }

    public static void drawTransition(Graphics g) {
        switch (fadePhase) {
            case 1:
                if (fadeTimer2 < 3) {
                    // The bar grows by thirds, then snaps to the target to absorb the remainder.
                    // Example: from 0 with a target of 40 it goes 13, 26, 39, then 40.
                    backgroundType += barTargetHeight / 3;
                    fadeTimer2++;
                    break;
                }
                backgroundType = barTargetHeight;
                fadePhase = 2;
                fadeTimer2 = 0;
                if (transitionMode == 1) {
                    playSound(9);
                }
                break;
            case 2:
                if (appMode == 1 && !busy && !paused) {
                    // fadeTimer2 is incremented right after this reset, so phase 3 starts at 1 and
                    // shrinks twice before snapping. Example: 40 gives 27, 14, then 0.
                    fadePhase = 3;
                    backgroundType = barTargetHeight;
                    fadeTimer2 = 0;
                }
                backgroundType = barTargetHeight;
                fadeTimer2++;
                break;
            case 3:
                if (fadeTimer2 < 3) {
                    backgroundType -= barTargetHeight / 3;
                    fadeTimer2++;
                    break;
                } else {
                    backgroundType = 0;
                    fadePhase = 0;
                    fadeTimer2 = 0;
                    headerEnabled = true;
                    break;
                }
            default:
                break;
        }
        if (fadePhase != 0) {
            g.setClip(0, 0, 128, 160);
            g.setColor(0);
            // needsReset is set after any drawn frame and is not cleared here, so after the first
            // frame the bars are filled every frame.
            if (fadeTimer2 == 0 || fadePhase != 2 || needsReset || headerEnabled) {
                // Mode 0 draws the top bar too; other modes draw only the bottom one.
                if (transitionMode == 0) {
                    g.fillRect(0, 0, 128, backgroundType);
                }
                g.fillRect(0, 160 - backgroundType, 128, backgroundType);
            }
            // In phase 2 the edge pattern alternates each frame between two single lines and a 2
            // px strip plus a line.
            if (fadePhase == 2 && (fadeTimer2 & 1) == 0) {
                int i = backgroundType;
                int i2 = i + 3;
                int i3 = 160 - backgroundType;
                int i4 = i3 - 1;
                int i5 = i4 - 3;
                if (transitionMode == 0) {
                    g.drawLine(0, i, 128, i);
                    g.drawLine(0, i2, 128, i2);
                }
                g.drawLine(0, i4, 128, i4);
                g.drawLine(0, i5, 128, i5);
            } else {
                int i6 = backgroundType + 1;
                int i7 = i6 + 4;
                int i8 = 160 - backgroundType;
                int i9 = i8 - 3;
                int i10 = i9 - 3;
                if (transitionMode == 0) {
                    g.fillRect(0, i6, 128, 2);
                    g.drawLine(0, i7, 128, i7);
                }
                g.fillRect(0, i9, 128, 2);
                g.drawLine(0, i10, 128, i10);
            }
            needsReset = true;
        }
    }

    public static void drawIntro(Graphics g, byte type) {
        applyClip(g);
        switch (introPhase) {
            case 0:
                if (type == 1) {
                    drawMap(g);
                    introColors = (byte[]) introData[0];
                    introOffsets = (byte[]) introData[1];
                }
                introFrame = 0;
                introRows = 0;
                introPhase = 1;
                break;
            case 1:
                if (type == 1) {
                    int i = 0;
                    int h = 0;
                    // horizontal colour bands; band heights come from introOffsets
                    while (h < 160) {
                        int c;
                        // Each frame uses its own block of 59 colour codes. introFrame cycles 0 to
                        // 5, so the table needs 354 entries. Codes outside 0 to 25 draw black.
                        switch (introColors[i + introFrame * 59]) {
                            case 0:
                                c = 6156031;
                                break;
                            case 1:
                                c = 12646655;
                                break;
                            case 2:
                                c = 6877183;
                                break;
                            case 3:
                                c = 2807273;
                                break;
                            case 4:
                                c = 13367807;
                                break;
                            case 5:
                                c = 9762047;
                                break;
                            case 6:
                                c = 15597055;
                                break;
                            case 7:
                                c = 3859961;
                                break;
                            case 8:
                                c = 1754585;
                                break;
                            case 9:
                                c = 3333617;
                                break;
                            case 10:
                                c = 7598335;
                                break;
                            case 11:
                                c = 14089215;
                                break;
                            case 12:
                                c = 5434879;
                                break;
                            case 13:
                                c = 2280929;
                                break;
                            case 14:
                                c = 11204351;
                                break;
                            case 15:
                                c = 8319487;
                                break;
                            case 16:
                                c = 9040895;
                                break;
                            case 17:
                                c = 14875903;
                                break;
                            case 18:
                                c = 3596789;
                                break;
                            case 19:
                                c = 4123133;
                                break;
                            case 20:
                                c = 2544101;
                                break;
                            case 21:
                                c = 11925503;
                                break;
                            case 22:
                                c = 3070445;
                                break;
                            case 23:
                                c = 4713727;
                                break;
                            case 24:
                                c = 10483199;
                                break;
                            case 25:
                                c = 2017757;
                                break;
                            default:
                                c = 0;
                                break;
                        }
                        h += introOffsets[i++];
                        g.setColor(c);
                        g.setClip(0, 0, 128, 160);
                        g.fillRect(0, h - introOffsets[i - 1], 128, h);
                    }
                    // The pattern holds its frame while appMode is 3.
                    if (appMode != 3) {
                        if (introFrame < 5) {
                            introFrame++;
                        } else {
                            introFrame = 0;
                        }
                        introRows++;
                    }
                }
                break;
            case 3:
                g.setColor(16777215);
                g.fillRect(0, 0, 128, 160);
                introPhase = -1;
                introRunning = false;
                break;
            default:
                break;
        }
    }

    public static void drawOverlay(Graphics g) {
        hudLayer.drawLayer(g, 0, 0, 0, 0, 0, 0);
    }

    public static void resetGameState() {
        animationId = 0;
        animIndex = 0;
        levelBackUp = 0;
        viewCenterX = 0;
        viewCenterY = 0;
        mainLevelTransparent = null;
        lastBackUp = 0;
        // -1 matches the value set when playback wraps in advanceAnimation.
        currentSample = -1;
        progressSaved = false;
        additionalAnimationData = 0;
        vitalsLevel = 0;
        durability = 0;
        writeSaveData(true);
    }

    public static boolean isActionAllowed(int a) {
        // Anything not matched here is refused. In appState 5 with comboStats[1] at 1, only action
        // 3 passes.
        if (menuMode == 13 && (a == 6 || a == 0) && appState == 8) {
            return true;
        }
        if (menuMode == 12 && menuSubMode == 2 && a == 1 && appState == 8) {
            return true;
        }
        if (appState == 5 && comboStats[1] == 1) {
            return a == 3;
        }
        return false;
    }
}
