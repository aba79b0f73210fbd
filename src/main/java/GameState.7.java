import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Game canvas: draws the menus and handles key input.
 */
public final class GameState extends Canvas implements Runnable {
    public static int screenId;
    public static long currentTime;
    public static boolean nextScreen;
    public static int keyState;
    public static int keysReleased;
    public static int dragX;
    public static int dragY;
    public static String titleText;
    public static String subtitleText;
    public static int phase2;
    public static boolean markerEnabled;
    public static int state;
    public static boolean retryChosen;
    public static int tick;
    public static int lastSelection;
    public static boolean gameOver2 = false;
    static Level arrowSprites;
    static Level enemySprites;
    static Level backLayer;
    public static int animStep;
    public static int gameState;
    public static boolean paused2;
    public static Object[] entities;
    public static int currentPlayer;
    public static Object activeObject;
    public static int animPhase;
    public static boolean[] flags;
    public static short[] flags2;
    public static int[] values;
    public static boolean active;
    public static int layoutMode;
    public static String currentLabel;
    public static boolean flipped;
    public static int cursorPos;
    public static int selectedOption;
    public static int whoseTurn;
    public static boolean skipPrompt;
    public static long levelIsReveal;
    public static int animFrame2;
    public static String[] labels;
    public static int tapCount2;
    public static long lastKeyTime;
    public static int prevMenuState;
    public static int activeLevel;
    public static boolean paused = false;

    /**
     * Updates the layout mode and side from the current level data.
     */
    public static void reloadLevel() {
        // Does nothing unless paused2 is set.
        if (!paused2) {
            return;
        }

        // Saved before the recompute so the cursor and animStep are reset only when the layout
        // actually changes.
        int oldLayoutMode = layoutMode;

        short[] levelData = (short[]) ((Object[]) ((Object[]) entities[animPhase])[2])[0];

        // A value of 7 in levelData[1] selects layout 1, and anything else selects layout 2.
        // Player 0 is flipped in layout 1, and any other player is flipped in layout 2.
        if (levelData[1] == 7) {
            layoutMode = 1;
        } else {
            layoutMode = 2;
        }

        if (currentPlayer == 0) {
            flipped = layoutMode == 1;
        } else {
            flipped = layoutMode == 2;
        }

        if (whoseTurn == 2) {
            // The index works out to animPhase - 5, so animPhase 8 reads labels[3]. animPhase must
            // be at least 5 here.
            currentLabel = labels[3 + animPhase - 8];
            startMatch();
        } else {
            sendCommand(levelData[34], 5);
            if (oldLayoutMode != layoutMode) {
                animStep = 0;
                cursorPos = 0;
            }
        }
    }

    /**
     * Draws the current menu and handles its input.
     */
    public static void paintScreen(Graphics g, boolean update) {
        int itemCount = 0;
        int boxHeight = 0;
        String header = null;
        boolean centered = false;
        boolean filled = false;

        if (state == 12) {
            itemCount = 5;
            filled = true;
        } else if (state == 1) {
            itemCount = 8;
            header = getString(0, 10);
        } else if (state == 4) {
            itemCount = 2;
            header = getString(0, 39);
            centered = true;
            filled = true;
        } else if (state == 5 || state == 7 || state == 8 || state == 9 || state == 10) {
            itemCount = 2;
            header = getString(0, 42);
            centered = true;
            filled = true;
        } else if (state == 15) {
            itemCount = 2;
            header = getString(6, 11);
            centered = true;
            filled = true;
        } else if (state == 6) {
            itemCount = 2;
            header = getString(0, 41);
            centered = true;
            filled = true;
            titleText = getString(0, 3);
            subtitleText = getString(0, 0);
        } else if (state == 11 || state == 14) {
            itemCount = 3;
            header = getString(0, 40);
            centered = true;
            filled = true;
            titleText = getString(0, 3);
            subtitleText = getString(0, 0);
        } else if (state == 2) {
            itemCount = 7;
            header = getString(0, 12);
        } else if (state == 13) {
            itemCount = 7;
            filled = true;
        } else if (state == 16) {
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
        } else if (screenId != 8 && screenId != 18) {
            visibleCount = 5;
            x = 84;
            y = 24;
            // 8 is Graphics.RIGHT, so rows are right-aligned at x 84 and the highlight covers x 0
            // to 84. The centred layouts use 1, Graphics.HCENTER, at x 64.
            anchor = 8;
            highlightX = 0;
            highlightWidth = 85;
        } else {
            if (screenId == 8) {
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

        // Items for which isActionAllowed returns true are left out of the list. shownItems maps
        // each drawn row back to its item index, and the selected row stays 0 when phase2 is not
        // among them.
        int hiddenCount = 0;
        for (int k = 0; k < itemCount; k++) {
            if (isActionAllowed(k)) {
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
            if (!isActionAllowed(k)) {
                shownItems[shownIndex++] = k;
            }
        }
        for (int k = 0; k < shownCount; k++) {
            if (shownItems[k] == phase2) {
                selectedRow = k;
                break;
            }
        }

        if (filled) {
            int margin = 5;
            if (state == 16) {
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
                drawLabel(g, 2, header, x, y - 2, 0x10 | anchor);
                y += 12;
            } else {
                // 20 is Graphics.TOP | Graphics.LEFT, so the header is placed at the top-left
                // corner.
                drawLabel(g, 3, header, 6, 5, 20);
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

        if (state == 1 || state == 4) {
            titleText = null;
            subtitleText = getString(0, 0);
        } else if (state == 12) {
            titleText = getString(0, 25);
            subtitleText = getString(0, 0);
        } else if (state == 2 || state == 13) {
            titleText = getString(0, 11);
            subtitleText = getString(0, 0);
        } else {
            titleText = getString(0, 3);
            subtitleText = getString(0, 0);
        }

        y += 3;

        boolean tallRow = false;
        for (int row = first; row <= last; row++) {
            int item = shownItems[row];
            if (screenId == 3 && state == 1) {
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
            } else if (screenId == 8 && state == 12) {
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
            } else if (state == 4 || state == 5 || state == 6 || state == 7 || state == 8 || state == 9 || state == 10) {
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
            } else if (state == 15) {
                int textId;
                switch (item) {
                    case 1:
                        textId = 10;
                        break;
                    default:
                        // The retry entry reuses the text of the main-menu entry for the current
                        // mode. Main-menu items 0, 1 and 2 set whoseTurn to 0, 1 and 2 and use
                        // texts 35, 36 and 37.
                        switch (whoseTurn) {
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
            } else if (state == 11 || state == 14) {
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
            } else if (state == 16) {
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
                        if (flags[flagIndex]) {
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
            if (item == phase2) {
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
                rowHeight = drawLabelBox(g, 5, label, x, y - 2, 128, 30, 0x10 | anchor, false) >> 16;
                g.fillRect(highlightX, y - 2, highlightWidth, rowHeight);
                drawLabelAt(g, 5, label, x, y - 2, 128, 30, 0x10 | anchor);
            } else {
                // Main-menu item 5 is drawn with style 1 when it is not selected.
                rowHeight = drawLabelAt(g, screenId == 3 && state == 1 && item == 5 ? 1 : 0, label, x, y - 2, 128, 30, 0x10 | anchor) >> 16;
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
            arrowSprites.drawLayer(g, 0, 78, listTop - 7 - bounce, 0, 0, 0);
            arrowSprites.drawLayer(g, 1, 78, (tallRow ? 8 : 0) + listTop + 10 * visibleCount - 1 + bounce, 0, 0, 0);
        }

        // The marker blinks. It is drawn for the first 500 of every 1024 units of currentTime, and
        // only while rows 5 and up are in the visible window.
        if (screenId == 3 && state == 1 && last >= 5 && first <= 5 && markerEnabled && (currentTime & 0x3ffL) < 500L) {
            backLayer.drawOverlay(g, 4, 85, markerY, 0);
        }
        animFrame2++;
        int input = handleNavigation(itemCount, 5140, 10560, true);

        if (input == 4) {
            if (screenId == 3 && state == 1) {
                switch (phase2) {
                    case 0: {
                        // Bit 0 of a random byte picks flags2[1] as 0 or 1, with flags2[2] set to
                        // 11 or 3. After the shift, flags[2] is false only when the next two bits
                        // are both 0, which is 1 time in 4.
                        int bits = cRockTheRim.random.nextInt() & 0xff;
                        flags[3] = true;
                        flags2[1] = (short) ((bits & 1) == 0 ? 0 : 1);
                        bits >>= 1;
                        if (flags2[1] == 0) {
                            flags2[2] = 11;
                        } else {
                            flags2[2] = 3;
                        }
                        flags2[3] = 1;
                        flags[2] = (bits & 3) != 0;
                        // Masking clears the sign bit so the % 3 result is 0 to 2. The loop
                        // re-rolls until getBool is false for the chosen level.
                        activeLevel = (short) ((cRockTheRim.random.nextInt() & 0x7fffffff) % 3);
                        while (getBool(activeLevel)) {
                            activeLevel = (short) ((cRockTheRim.random.nextInt() & 0x7fffffff) % 3);
                        }
                        whoseTurn = 0;
                        // With skipPrompt set, menu 6 is bypassed and play starts at once. State 6
                        // sets skipPrompt when its second entry is chosen.
                        if (skipPrompt) {
                            doFinishPaint();
                            break;
                        }
                        openMenu(6, 0);
                        break;
                    }
                    case 1:
                        flags2[1] = 0;
                        flags2[2] = 11;
                        whoseTurn = 1;
                        if (skipPrompt) {
                            doFinishPaint();
                            break;
                        }
                        openMenu(6, 0);
                        break;
                    case 2:
                        flags2[1] = 0;
                        flags2[2] = 11;
                        whoseTurn = 2;
                        validateDim();
                        if (skipPrompt) {
                            doFinishPaint();
                            break;
                        }
                        openMenu(6, 0);
                        break;
                    case 3:
                        whoseTurn = -1;
                        activeLevel = (short) ((cRockTheRim.random.nextInt() & 0x7fffffff) % 3);
                        while (getBool(activeLevel)) {
                            activeLevel = (short) ((cRockTheRim.random.nextInt() & 0x7fffffff) % 3);
                        }
                        levelIsReveal = -1L;
                        configureLayout(10, null);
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
            } else if (screenId == 8 && state == 12) {
                switch (phase2) {
                    case 0:
                        gameState = prevMenuState;
                        if (paused2) {
                            titleText = null;
                            subtitleText = getString(0, 20);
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
            } else if (state == 4) {
                // The first entry turns flag 0 on and the second turns it off. The result is saved
                // before leaving.
                flags[0] = phase2 == 0;
                saveGame();
                setScreen(2);
            } else if (state == 5) {
                if (phase2 == 0) {
                    resetGameState();
                }
                openMenu(2, -1);
            } else if (state == 6) {
                if (phase2 == 0) {
                    levelIsReveal = -1L;
                    configureLayout(10, null);
                } else {
                    // Set before saveGame, so the save sees the new value.
                    skipPrompt = true;
                    saveGame();
                    doFinishPaint();
                }
            } else if (state == 7) {
                if (phase2 == 0) {
                    setScreen(14);
                } else {
                    openMenu(12, -1);
                }
            } else if (state == 10) {
                if (phase2 == 0) {
                    setScreen(14);
                } else {
                    openMenu(1, -1);
                }
            } else if (state == 8) {
                if (phase2 == 0) {
                    setScreen(26);
                    gameOver2 = true;
                } else if (screenId == 10) {
                    // Encodes the old gameState as a negative selection: gameState 3 gives phase2
                    // -4, and gameState 0 gives -1. It is negative whenever gameState is 0 or
                    // more.
                    phase2 = -gameState - 1;
                    gameState = 0;
                    subtitleText = getString(6, 0);
                    titleText = getString(0, 10);
                } else {
                    openMenu(12, -1);
                }
            } else if (state == 15) {
                switch (phase2) {
                    case 1:
                        setScreen(26);
                        gameOver2 = true;
                        break;
                    default:
                        retryChosen = true;
                        // Only mode 0 restarts directly. Other modes end through screen 26 with
                        // gameOver2 set.
                        if (whoseTurn == 0) {
                            doFinishPaint();
                            break;
                        }
                        gameOver2 = true;
                        setScreen(26);
                        break;
                }
            } else if (state == 9) {
                if (phase2 == 0) {
                    startNewGame();
                } else {
                    openMenu(12, -1);
                }
            } else if (state == 11) {
                selectedOption = phase2;
                setScreen(12);
            } else if (state == 14) {
                flags2[0] = (short) phase2;
                openMenu(2, -1);
            } else if (state == 16) {
                if (phase2 == 0) {
                    gameState = 12;
                    titleText = null;
                    subtitleText = null;
                } else {
                    setScreen(3);
                    phase2 = 5;
                }
            } else {
                switch (phase2) {
                    case 0:
                        openMenu(14, flags2[0]);
                        break;
                    case 1:
                    case 2:
                    case 4:
                    case 5: {
                        int flagIndex;
                        if (phase2 == 2) {
                            flagIndex = 4;
                        } else if (phase2 == 4) {
                            flagIndex = 5;
                        } else if (phase2 == 5) {
                            flagIndex = 6;
                        } else {
                            flagIndex = 0;
                            // stopSound is called only when flag 0 goes from on to off. Toggling
                            // flags 4 to 6 has no other effect here.
                            if (flags[flagIndex]) {
                                stopSound();
                            }
                        }
                        flags[flagIndex] = !flags[flagIndex];
                        break;
                    }
                    case 3:
                        if (screenId == 8) {
                            gameState = 5;
                            phase2 = 0;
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
            clearTouchState();
        }
        // Any movement or select sets nextScreen, and so does the back key below.
        if (input != 0) {
            nextScreen = true;
        }

        // back key
        if ((dragX & 0x8000) != 0) {
            if (state == 6 || state == 11 || state == 10) {
                if (screenId == 10) {
                    openMenu(15, 0);
                } else {
                    openMenu(1, -1);
                }
            } else if (state == 14 || state == 5) {
                openMenu(2, -1);
            } else if (state == 2) {
                saveGame();
                // Passes 4, the index of the main-menu item that opens menu 2.
                openMenu(1, 4);
            } else if (state == 13) {
                saveGame();
                openMenu(12, -1);
            } else if (state == 7 || state == 8 || state == 9 || state == 15) {
                if (screenId == 10) {
                    phase2 = -gameState - 1;
                    gameState = 0;
                    subtitleText = getString(6, 0);
                    if (state == 15) {
                        titleText = getString(0, 9);
                    } else {
                        titleText = getString(0, 10);
                    }
                } else {
                    openMenu(12, -1);
                }
            } else if (state == 12) {
                gameState = prevMenuState;
                if (paused2) {
                    titleText = null;
                    subtitleText = getString(0, 20);
                }
            } else if (state == 16) {
                gameState = 12;
            }
            nextScreen = true;
        }
    }

    /**
     * Moves the menu selection on up/down keys, skipping hidden items.
     * Returns 1 for up, 2 for down, 4 for select and 0 otherwise.
     */
    public static int handleNavigation(int itemCount, int naviLeftKey, int naviRightKey, boolean tellMe) {
        int result;

        // Up is tested before down, and both before select, so only one action is reported per
        // call even if several bits of dragX are set.
        if ((dragX & naviLeftKey) != 0) {
            result = 1;
            if (tellMe) {
                --phase2;
                if (phase2 < 0) {
                    phase2 = itemCount - 1;
                }

                // Steps on past every item for which isActionAllowed is true, wrapping from 0 to
                // the last item. The down branch wraps the other way.
                while (isActionAllowed(phase2)) {
                    --phase2;
                    if (phase2 < 0) {
                        phase2 = itemCount - 1;
                    }
                }

                nextScreen = true;
            }
        } else if ((dragX & naviRightKey) != 0) {
            result = 2;
            if (tellMe) {
                ++phase2;
                if (phase2 >= itemCount) {
                    phase2 = 0;
                }

                while (isActionAllowed(phase2)) {
                    ++phase2;
                    if (phase2 >= itemCount) {
                        phase2 = 0;
                    }
                }

                nextScreen = true;
            }
        } else if ((dragX & 0x14020) != 0) {
            result = 4;
        } else {
            result = 0;
        }

        return result;
    }

    public void keyPressed(int keyCode) {
        // Presses are dropped while paused. Releases are still recorded, so keys held across a
        // pause do not stay set in keyState.
        if (paused) {
            return;
        }
        int key = keyToMask(keyCode);
        keyState |= key;
        dragY |= key;
        // A new press clears any pending release of the same key.
        keysReleased &= ~key;

        // Multi-tap detection: track rapid repeated presses
        if (key == 1 && (screenId == 8 || screenId == 10) && activeObject != null) {
            // A gap of more than 500 between currentTime and the previous press starts the count
            // again at 1. lastKeyTime is stored as System.currentTimeMillis() plus
            // SplashCanvas.timeOffset.
            if (currentTime - lastKeyTime > 500L) {
                tapCount2 = 1;
            } else {
                tapCount2++;
            }
            lastKeyTime = System.currentTimeMillis() + SplashCanvas.timeOffset;
        }
    }

    public void keyReleased(int keyCode) {
        // There is no pause check, so keyState is always cleared on release.
        int key = keyToMask(keyCode);
        keysReleased |= key;
        keyState &= ~key;
    }
}
