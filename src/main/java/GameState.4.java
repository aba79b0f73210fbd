import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameState extends Canvas implements Runnable {
    public static int screenId;
    public static boolean prevRedraw;
    public static boolean redrawPending;
    public static int prevPending;
    public static String titleText;
    public static String subtitleText;
    public static int phase2;
    public static int scrollOffset;
    public static int cooldown;
    public static short[] cameraPos;
    public static int scrollX;
    public static Object currentMenu;
    public static int frameIndex;
    public static Image background;
    static Level arrowSprites;
    static Level levelSprites;
    static Image[] images;
    static Level backLayer;
    public static String buffer;
    public static String menuText;
    public static String headerText;
    public static short[] barPositions;
    public static int animStep;
    public static int menuChoice;
    public static int battleIndex;
    public static String lastLevelName;
    public static int gameState;
    public static Object[] entities;
    public static int entityCount;
    public static int pairCount;
    public static int currentPlayer;
    public static int opponent;
    public static Object activeObject;
    public static short[] statusBytes;
    public static short[] attackerStats;
    public static Object defaultEntity;
    public static short[] cachedBytes;
    public static Object cachedMenu;
    public static short bonusValue;
    public static int[] scores;
    public static int currentAnim;
    public static String hintText;
    public static int mode2;
    public static boolean confirmPending;
    public static long deadline;
    public static int messageId;
    public static int animFrame2;
    public static int clipTop;
    public static int clipBottom;
    public static boolean showTitle;

    public static boolean updateInfoScreens(Graphics graphics) {
        switch (screenId) {
        case 10: {
            if (gameState < 0) {
                paintScene(graphics, false);
                paintScreen(graphics, true);
                redrawPending = true;
                break;
            }
            Object[] mainUnit = (Object[]) entities[8];
            // phase2 of 0 means the scenario in menuChoice has not been set up yet. Setup ends by
            // copying menuChoice into phase2, so it runs once per choice.
            if (phase2 == 0) {
                startNewGame();
                switch (menuChoice) {
                case 1:
                    UnitBehavior.placeSprite((Object[]) entities[8], 3, -3, true, true, false, 0);
                    // Units occupy entities[8] up to entities[8 + 2*pairCount - 1]. This sends
                    // every unit except entities[8] off screen.
                    for (int i = 1; i < (pairCount << 1); i++) {
                        UnitBehavior.retreatOffscreen((Object[]) entities[8 + i]);
                    }
                    lastLevelName = getString(6, 1);
                    break;
                case 2:
                    UnitBehavior.moveRelative(mainUnit, -28, 0, 0, 0);
                    UnitBehavior.moveRelative((Object[]) entities[9], 28, 0, 0, 0);
                    UnitBehavior.setFacing((Object[]) entities[9], 2);
                    UnitBehavior.setFacing((Object[]) entities[8], 0);
                    UnitBehavior.setActiveUnit(mainUnit);
                    UnitBehavior.queueAction(mainUnit, 33);
                    UnitBehavior.queueAction((Object[]) entities[9], 34);
                    UnitBehavior.queueAction(((Object[]) entities[5]), 0);
                    // Keeps entities[8] and entities[9] for the face-off and sends the rest off
                    // screen.
                    for (int j = 2; j < (pairCount << 1); j++) {
                        UnitBehavior.retreatOffscreen((Object[]) entities[8 + j]);
                    }
                    lastLevelName = getString(6, 2);
                    break;
                case 5:
                    UnitBehavior.placeSprite((Object[]) entities[9], 3, -3, true, true, false, 0);
                    UnitBehavior.placeSprite(mainUnit, 1, -3, true, false, false, 0);
                    UnitBehavior.retreatOffscreen((Object[]) entities[10]);
                    UnitBehavior.retreatOffscreen((Object[]) entities[11]);
                    lastLevelName = getString(6, 5);
                    break;
                case 6:
                    UnitBehavior.placeSprite((Object[]) entities[9], 1, -3, true, false, false, 0);
                    UnitBehavior.placeSprite(mainUnit, 2, -3, true, true, false, 0);
                    UnitBehavior.retreatOffscreen((Object[]) entities[10]);
                    UnitBehavior.retreatOffscreen((Object[]) entities[11]);
                    lastLevelName = getString(6, 6);
                    break;
                case 7:
                    UnitBehavior.moveRelative(mainUnit, -30, 0, 0, 0);
                    UnitBehavior.moveRelative((Object[]) entities[10], 30, 0, 0, 0);
                    UnitBehavior.setFacing((Object[]) entities[10], 2);
                    UnitBehavior.setFacing((Object[]) entities[8], 0);
                    UnitBehavior.setActiveUnit(mainUnit);
                    UnitBehavior.queueAction(mainUnit, 33);
                    UnitBehavior.queueAction((Object[]) entities[10], 34);
                    UnitBehavior.queueAction(((Object[]) entities[5]), 0);
                    UnitBehavior.retreatOffscreen((Object[]) entities[9]);
                    UnitBehavior.retreatOffscreen((Object[]) entities[11]);
                    lastLevelName = getString(6, 7);
                    break;
                case 3:
                case 4:
                case 8:
                case 9:
                case 10:
                    // battleIndex is set only for choices 8, 9 and 10; choices 3 and 4 leave it as
                    // it was.
                    switch (menuChoice) {
                    case 8:
                        battleIndex = 32;
                        break;
                    case 9:
                        battleIndex = 1;
                        break;
                    case 10:
                        battleIndex = 262144;
                        break;
                    default:
                        break;
                    }
                    UnitBehavior.placeSprite((Object[]) entities[10], 3, -3, true, true, false, 0);
                    UnitBehavior.placeSprite(mainUnit, 1, -3, false, false, false, 0);
                    UnitBehavior.retreatOffscreen((Object[]) entities[9]);
                    UnitBehavior.retreatOffscreen((Object[]) entities[11]);
                    int levelNameId;
                    // Every choice reaching here uses its own number as the name id; 3 is also the
                    // fallback.
                    switch (menuChoice) {
                    case 8:
                        levelNameId = 8;
                        break;
                    case 9:
                        levelNameId = 9;
                        break;
                    case 10:
                        levelNameId = 10;
                        break;
                    case 4:
                        levelNameId = 4;
                        break;
                    default:
                        levelNameId = 3;
                        break;
                    }
                    lastLevelName = getString(6, levelNameId);
                    break;
                default:
                    break;
                }
                cameraPos[12] = 0;
                // Subtracting 64 and 80, half of the 128x160 screen, centres the camera on the
                // unit position in stats[23] and stats[24]. With no cached bytes, entities[5] is
                // both the camera source and currentMenu.
                if ((cachedBytes == null)) {
                    short[] stats = (short[]) ((Object[]) entities[5])[1];
                    moveCamera(stats[23] - 64, stats[24] - 80, 0);
                    currentMenu = entities[5];
                } else {
                    moveCamera(cachedBytes[23] - 64, cachedBytes[24] - 80, 0);
                }
                phase2 = menuChoice;
                menuText = Integer.toString(phase2);
                // Builds the counter text, for example "7/10".
                menuText = new StringBuffer().append(menuText).append("/10").toString();
            }
            if ((phase2 == 5) && (activeObject == defaultEntity) && (statusBytes[18] == 33)) {
                UnitBehavior.queueAction((Object[]) activeObject, 11);
            } else if (phase2 == 4 && activeObject == defaultEntity && statusBytes[18] == 33) {
                UnitBehavior.queueAction((Object[]) activeObject, 12);
            }

            // Order per frame: every entity applies its pending action, units are dispatched,
            // every entity updates, then movement, camera and scroll physics run, and painting
            // comes last.
            for (int i = 0; i < entityCount; i++) {
                UnitBehavior.applyPendingAction((Object[]) entities[i]);
            }
            for (int i = 0; i < (pairCount << 1); i++) {
                Object[] entity =
                        (Object[]) entities[8 + i];
                // Units with bit 16 set in short[21] are not dispatched this frame.
                if ((((short[]) entity[1])[21] & 16) == 0) {
                    ActionDispatcher.dispatch(entity);
                }
            }
            for (int i = 0; i < entityCount; i++) {
                UnitBehavior.dispatchUpdate((Object[]) entities[i]);
            }
            LevelManager.updateMovement();
            updateCamera();
            updateScrollPhysics();

            paintScene(graphics, true);
            drawLabelAt(graphics, 0, lastLevelName, 64, 6, 123, 160, 1 | 16);
            if (activeObject == null) {
                int textWidth = drawLabel(graphics, 0, menuText, 64, 142, 3);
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

            redrawPending = true;
            // after 15 s without a selection the deadline is reset and key bit 0x2000 is raised
            final long now = (System.currentTimeMillis() + SplashCanvas.timeOffset);
            if (activeObject == null
                    && now - deadline >= 15000L
                    && deadline > 0) {
                // A positive deadline under 15000 is an elapsed time parked by the 0x8000 branch,
                // not a timestamp. It is turned back into a timestamp that keeps that elapsed
                // time: 4000 parked becomes now - 4000, so the idle bit fires about 11 s later.
                if (deadline > 0 && deadline < 15000L) {
                    deadline
                            = (System.currentTimeMillis()
                            + SplashCanvas.timeOffset)
                            - deadline;
                } else {
                    deadline = (System.currentTimeMillis() + SplashCanvas.timeOffset);
                    prevPending |= 8192;
                }
            } else if (deadline <= 0) {
                deadline = (System.currentTimeMillis() + SplashCanvas.timeOffset);
            }
            if ((prevPending & 0x10000) != 0) {
                if (activeObject == null) {
                    UnitBehavior.setTargetUnit((Object[]) entities[8]);
                    subtitleText = getString(0, 4);
                    titleText = getString(0, 3);
                    redrawPending = true;
                } else {
                    // Steps to the next scenario with wrap-around (10 to 1). Zeroing phase2 makes
                    // the next frame rebuild the scene through the setup block.
                    phase2++;
                    if (phase2 > 10) {
                        phase2 = 1;
                    }
                    menuChoice = phase2;
                    phase2 = 0;
                    break;
                }
            } else if ((prevPending & 0x8000) != 0) {
                if (activeObject == null) {
                    // A negative gameState records the scenario (phase2 3 gives -4). While it
                    // stays negative, this screen only paints and skips all updates.
                    gameState = (-phase2 - 1);
                    if (mode2 == -1) {
                        // Parks the running timer as elapsed milliseconds before leaving for state
                        // 8, so the 15 s idle wait resumes rather than restarts. A zero or
                        // negative deadline becomes the full current time here.
                        if (deadline <= 0 || deadline >= 15000L) {
                            deadline
                                    = (System.currentTimeMillis() + SplashCanvas.timeOffset) - deadline;
                        }
                        setState(8, 1);
                    } else {
                        setState(15, 0);
                    }
                    break;
                }
                deadline = (System.currentTimeMillis() + SplashCanvas.timeOffset);
                attackerStats[8] |= 64;
                UnitBehavior.setTargetUnit(null);
                subtitleText = getString(6, 0);
                if (mode2 == -1) {
                    titleText = getString(0, 10);
                } else {
                    titleText = getString(0, 9);
                }
            } else {
                // phase2 is lowered by one around handleNavigation and restored if neither of the
                // low two result bits is set. When one is set, menuChoice becomes phase2 + 1 and
                // phase2 is zeroed, so the chosen scenario is built next frame.
                phase2--;
                if (activeObject == null && (handleNavigation(10, 5140, 10560, true) & 3) != 0) {
                    deadline = (System.currentTimeMillis() + SplashCanvas.timeOffset);
                    menuChoice = phase2 + 1;
                    phase2 = 0;
                    break;
                }
                phase2 += 1;
            }
            break;
        }
        case 11: {
            // prevRedraw is forced true, so the whole stats page is repainted every frame.
            prevRedraw = true;
            int rowY = 0;
            int listTop = 0;
            subtitleText = getString(0, 4);

            if (prevRedraw) {
                graphics.setClip(0, 0, 128, 160);
                drawOverlay(graphics);

                int titleY = 11;
                drawLabel(graphics, 3, getString(0, 61), 5, titleY, 36);
                int lineHeight = 8;
                boolean firstPair = phase2 == 0;
                drawLabel(graphics, 0, getString(0, firstPair ? 53 : 56), 64, 22, 17);
                drawLabel(graphics, 0, getString(0, 57), 64, 29, 17);
                String scoreText = Integer.toString(firstPair ? scores[currentPlayer] : scores[opponent]);
                drawLabel(graphics, 0, getString(0, 58), 64, 40, 17);
                drawLabel(graphics, 0, scoreText, 64, 47, 17);
                drawLabel(graphics, 3, getString(0, 59), 64, 62, 17);

                listTop = 80;
                int maxWidth = 0;
                rowY = listTop;
                int anchor = 20;
                // row captions, seven rows per page
                for (int row = cooldown * 7; row < (cooldown + 1) * 7 && row < 13; row++) {
                    int width = drawLabel(graphics, 0, getStringAt(2, 0, row), 64, rowY, 17);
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
                    // phase2 0 shows entities[8] and entities[9] with the current player's score;
                    // any other value shows entities[10] and entities[11] with the opponent's.
                    if (firstPair) {
                        unit = (Object[]) entities[8 + side];
                    } else {
                        unit = (Object[]) entities[10 + side];
                    }
                    Object[] unitParts = (Object[]) unit[2];
                    final byte[] set = getResourceData(unit);
                    for (int row = cooldown * 7; row < (cooldown + 1) * 7 && row < 13; row++) {
                        int value = 0;
                        boolean percent = false;
                        boolean missing = false;
                        switch (row) {
                        case 0:
                            value = set[0];
                            break;
                        case 1:
                            value = set[1];
                            break;
                        case 2:
                            value = set[2];
                            break;
                        case 3:
                            // A zero total shows "-" rather than dividing by zero. Otherwise the
                            // ratio passed to divideRounded is scaled by 100, so 7 and 9 pass 700
                            // and 9.
                            if (set[2] == 0) {
                                missing = true;
                                break;
                            }
                            value = divideRounded(set[1] * 100, set[2]);
                            percent = true;
                            break;
                        case 4:
                            value = set[3];
                            break;
                        case 5:
                            value = set[4];
                            break;
                        case 6:
                            if (set[4] == 0) {
                                missing = true;
                                break;
                            }
                            value = divideRounded(set[3] * 100, set[4]);
                            percent = true;
                            break;
                        case 7:
                            value = set[5];
                            break;
                        case 8:
                            value = set[7];
                            break;
                        case 9:
                            value = set[8];
                            break;
                        case 10:
                            value = set[9];
                            break;
                        case 11:
                            value = set[10];
                            break;
                        case 12:
                            value = set[12];
                            break;
                        default:
                            break;
                        }
                        int width;
                        if (missing) {
                            width = drawLabel(graphics, 0, new String("-"), columnX, rowY, anchor);
                        } else {
                            buffer = Integer.toString(value);
                            if (percent) {
                                buffer = new StringBuffer().append(buffer).append(new String("%")).toString();
                                width = drawLabel(graphics, 0, buffer, columnX, rowY, anchor);
                            } else {
                                width = drawLabel(graphics, 0, buffer, columnX, rowY, anchor);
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
            int slide = (6 - animStep) * 10;
            for (int k = 0; k < 2; k++) {
                // Negating before each use makes icon 0 start left of its place and icon 1 right
                // of it. At animStep 2, slide is 40, giving x -30 and x 130; at animStep 6 both
                // are in place.
                slide = -slide;
                drawItemIcon(graphics, phase2 == 0 ? (int) barPositions[k] : (int) barPositions[pairCount + k], 10 + k * 80 + slide, 20);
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

            if (showTitle) {
                // At animStep 0 the box is 30 px tall and the hint sits at x 0. At animStep 6 the
                // box is 80 px and the hint is centred at x 64; the second line appears only then.
                int boxHeight = animStep * 50 / 6 + 30;
                graphics.setClip(0, 0, 128, 160);
                graphics.setColor(0);
                graphics.fillRect(0, 80 - (boxHeight >> 1), 128, boxHeight);
                int hintX = animStep * 64 / 6;
                drawLabel(graphics, 2, hintText, hintX, 80 - 10 - 1, 17);
                if (animStep >= 6) {
                    drawLabel(graphics, 0, getString(0, 21), 64, 80 + 1, 17);
                }
            }

            animFrame2++;
            if (animStep < 6) {
                animStep++;
            }
            // While the title box is up, input only dismisses it, and only once the grow animation
            // has finished. Leaving before handleNavigation ignores all other keys.
            if (showTitle) {
                if (prevPending != 0 && animStep >= 6) {
                    showTitle = false;
                }
                break;
            }
            handleNavigation(2, 4112, 8256, true);

            // Only two pages exist, so paging wraps both ways between 0 and 1.
            if ((prevPending & 1028) != 0) {
                cooldown--;
                if (cooldown < 0) {
                    cooldown = 1;
                }
            } else if ((prevPending & 2304) != 0) {
                cooldown++;
                if (cooldown > 1) {
                    cooldown = 0;
                }
            }
            // Either of these key groups restarts the icon slide-in.
            if ((prevPending & 4112) != 0
                    || (prevPending & 8256) != 0) {
                animStep = 0;
            }
            if ((prevPending & 32768) != 0) {
                if (mode2 != 2 && !confirmPending) {
                    configureLayout(8, barPositions);
                }
                break;
            }
            // 81952 is 0x14020, the same mask screens 12 and 13 use to leave.
            if ((prevPending & 81952) != 0) {
                if (confirmPending) {
                    setScreen(25);
                    break;
                }
                if (mode2 == 2) {
                    if (currentAnim == -1) {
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
            if (prevRedraw) {
                graphics.setClip(0, 0, 128, 15);
                drawOverlay(graphics);
                drawLabel(graphics, 3, getString(0, 37), 6, 5, 20);
            }
            graphics.setClip(0, 15, 128, 80);
            drawOverlay(graphics);
            int btn = 0;
            // clipTop and clipBottom bound the scrolling text to y 15..95 for this one draw only
            // and go back to -1 right after.
            if (animStep > 4) {
                clipTop = 15;
                clipBottom = 80;
                int digit;
                // Screen 12 uses texts 0 and 1 and screen 13 uses texts 2 and 3, chosen by phase2.
                if (phase2 == 0) {
                    if (screenId == 12) {
                        digit = 0;
                    } else {
                        digit = 2;
                    }
                } else {
                    if (screenId == 12) {
                        digit = 1;
                    } else {
                        digit = 3;
                    }
                }
                btn = drawLabelAt(graphics, 0, getString(7, digit), 10, messageId, 108, 160, 20);
                clipTop = -1;
                clipBottom = -1;
            }
            if (animStep > 4 && !prevRedraw) {
                // upper half of the returned value is the text height
                int height = btn >> 16;
                if (phase2 == 0) {
                    // Phase 0 scrolls the text up 2 px a frame until its bottom passes y 15. Then
                    // phase 1 starts the next text from y 95 and replays the bar animation.
                    if (messageId + height < 95 - 80) {
                        phase2 = 1;
                        messageId = 95;
                        animStep = 0;
                    } else {
                        messageId -= 2;
                    }
                } else {
                    // The stop line is 28 for screen 12 and 19 for screen 13. For example, screen
                    // 12 stops scrolling once messageId + height is 43 or less.
                    int n82 = 9;
                    if (screenId == 12) {
                        n82 *= 3;
                    } else {
                        n82 *= 2;
                    }
                    n82++;
                    int n83 = messageId + height - n82 - (80 - 65);
                    if (n83 > 0) {
                        messageId -= 2;
                    } else if (n83 + 2 > 0) {
                        subtitleText = getString(0, 4);
                        redrawPending = true;
                    }
                }
            } else {
                graphics.setClip(0, 95, 128, 55);
                drawOverlay(graphics);
                int step = animStep;
                // The bar slides in a quarter of the frame width per step and stops after four
                // steps.
                if (step > 4) {
                    step = 4;
                }
                if (phase2 == 0) {
                    drawText(graphics, 1, false, levelSprites.frameWidth(1) * step / 4, 150, 40);
                } else {
                    int leftShift = levelSprites.frameWidth(1) * step / 4;
                    int rightShift = levelSprites.frameWidth(0) * step / 4;
                    drawText(graphics, 1, false, levelSprites.frameWidth(1) - leftShift, 150, 40);
                    drawText(graphics, 0, false, 128 - rightShift, 150, 36);
                }
                animStep++;
            }
            // Leaving goes to screen 4 from 12 and to screen 3 from 13. 0x8000 alone leaves only
            // from screen 12.
            if ((prevPending & 0x14020) != 0) {
                if (screenId == 12) {
                    setScreen(4);
                } else {
                    setScreen(3);
                }
            } else if (screenId == 12 && (prevPending & 32768) != 0) {
                setScreen(3);
            }
            break;
        }
        default:
            break;
        }
        return true;
    }
}
