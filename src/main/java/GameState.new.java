import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// Bodies that the first commit calls and that no piece held.
public final class GameState extends Canvas implements Runnable {
    /** Team whose possession the shot clock (matchTime) is counting; a change restarts it. */
    public static int shotClockTeam;
    /** Frames left of the shake started by shakeScreen. */
    public static int shakeTimer;
    /** Shot kind 0..7 rolled by UnitBehavior.selectAttackAction. */
    public static int shotType;

    /**
     * Screens 15 (sound prompt, menu 4), 16 (about), 18 (more games), 24 (help pages) and 25
     * (unlock notice). Always true; only screen 14 quits, through paintStage.
     */
    public static boolean paintInfo(Graphics g) {
        switch (screen) {
            case 15:
                drawOverlay(g);
                paintScreen(g, false);
                screenChanged = true;
                break;
            case 16:
                if (screenChanged) {
                    drawOverlay(g);
                    drawText(g, 3, getString(0, 15), 6, 5, 20);
                    drawTextArea(g, 0, messageText, 5, 18, 118, 130, 20);
                }
                if ((lastKeyPress & 0x1c020) != 0) {
                    setScreen(3);
                    menuIndex = 6;
                }
                break;
            case 18:
                // gamePhase 13 is the "resume" menu 16 that updateMenuState opens after a hide
                if (gamePhase == 13) {
                    fillGradient(g, 0, 255, 0, 0, 160);
                    paintScreen(g, true);
                    screenChanged = true;
                } else {
                    drawPageSelect(g);
                }
                break;
            case 24:
                if (screenChanged) {
                    drawOverlay(g);
                }
                drawMenu(g);
                break;
            case 25:
                // what startRound unlocked: a court (image and sliding name, as on screen 5) and players
                drawOverlay(g);
                for (int i = 0; i < 3; i++) {
                    if (earnedAwards[i]) {
                        int stop = 127 - charSet.getFrameWidth(i);
                        if (scrollOffset > stop) {
                            scrollOffset -= scrollStep;
                            scrollStep = scrollStep > 4 ? scrollStep - 3 : 1;
                        }
                        if (scrollOffset < stop) {
                            scrollOffset = stop;
                        }
                        g.setClip(0, 0, 128, 160);
                        g.drawImage(images[i], 0, 20, 0);
                        charSet.drawFrame(g, i, scrollOffset, 10, 0);
                    }
                }
                int x = 4;
                for (int i = 0; i < 16; i++) {
                    if (unlockedAwards[i]) {
                        drawItemIcon(g, i, x, 80);
                        x += 42;
                    }
                }
                drawText(g, 3, getString(0, 26), 6, 5, 20);
                rightSoftKey = getString(0, 4);
                screenChanged = true;
                // leaves as the stats screen (11) would have without a pending unlock
                if ((lastKeyPress & 0x1c020) != 0) {
                    if (gameType == 2) {
                        setScreen(challengeUnlocked == -1 ? 13 : 4);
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
     * replay recording, painting, and the state changes renderState expects after a basket, a
     * shot-clock violation or time-up.
     */
    public static void drawGame(Graphics g) {
        if ((lastKeyPress & 0x10000) != 0) {
            if (!dialogOpen) {
                // the pause menu, state 3; it returns to this state through prevMenuState
                updateMenuState();
                return;
            }
            // The key reads "Skip" during the player intro: show everyone, then the jump ball.
            for (int i = 8; i < 8 + (teamCount << 1); i++) {
                UnitBehavior.setHidden((Object[]) shotTable[i], false);
            }
            quarter = -1;
            setIntro(false);
            return;
        }
        if (quarter != -1) {
            // a team has the ball, so the tip-off arrangement is over
            recordsLoaded = false;
        }
        if (gamePhase == 1 && !dialogOpen && !phaseDone && !recordsLoaded) {
            int elapsed = (int) (lastFrameTime - frameTime);
            if (quarter != shotClockTeam) {
                shotClockTeam = quarter;
                matchTime = settings[4];
            } else if (quarter != -1 && (matchTime -= elapsed) <= 0) {
                // shot-clock violation: state 8 gives the ball to the other side
                matchTime = settings[4];
                gamePhase = 8;
            }
            if (settings[1] == 1 && (clockTicks -= elapsed) <= 0) {
                clockTicks = 0;
                int lead = teamScores[currentPlayer] - teamScores[opponent];
                if (lead > 0) {
                    startRound();
                } else if (lead < 0) {
                    endRound();
                } else {
                    // a tie plays one more minute from a jump ball (the toss shows banner 40 for it)
                    clockTicks = 60000;
                    gamePhase = 9;
                    scrollOffset = 0;
                }
            }
            // A side's fire (advanceProgress) lasts teamStats[2] ms; then its heat and ratings reset.
            for (int t = 0; t < 2; t++) {
                int[] side = (int[]) teamStats[t];
                if (side[2] > 0 && (side[2] -= elapsed) <= 0) {
                    side[2] = 0;
                    side[0] = 0;
                    for (int i = 8; i < 8 + (teamCount << 1); i++) {
                        Object[] data = (Object[]) ((Object[]) shotTable[i])[2];
                        short[] props = (short[]) data[0];
                        if (props[0] == t) {
                            byte[] base = (byte[]) data[2];
                            for (int j = 0; j < 6; j++) {
                                props[18 + j] = base[j];
                            }
                            props[8] &= ~0x400;
                        }
                    }
                }
            }
        }
        int before = gamePhase;
        for (int i = 0; i < shotCount; i++) {
            UnitBehavior.applyPendingAction((Object[]) shotTable[i]);
        }
        if (gamePhase == 1) {
            // state 4 is scripted by renderState, so only state 1 takes keys and AI decisions
            for (int i = 8; i < 8 + (teamCount << 1); i++) {
                Object[] unit = (Object[]) shotTable[i];
                if ((((short[]) unit[1])[21] & 16) == 0) {
                    ActionDispatcher.dispatch(unit);
                }
            }
        }
        for (int i = 0; i < shotCount; i++) {
            UnitBehavior.dispatchUpdate((Object[]) shotTable[i]);
        }
        LevelManager.updateMovement();
        trackCamera();
        updateScrollPhysics();
        if (shakeTimer > 0 && --shakeTimer == 0) {
            setViewOrigin(0, 0);
        }
        paintScreen2(g, true);
        if (before == 1 && !dialogOpen) {
            // the ring of 30 frames that state 2 plays back; replayStep counts the recorded ones
            if (replayLength < 0) {
                replayStep = 0;
            }
            replayLength = replayLength >= 29 ? 0 : replayLength + 1;
            if (replayStep < 30) {
                replayStep++;
            }
            recordFrame(replayLength);
        }
        if (before == 1 && gamePhase == 4 && settings[1] == 0) {
            // a basket was just counted; in a points game it can end the match (state 7)
            int lead = teamScores[currentPlayer] - teamScores[opponent];
            if (teamScores[currentPlayer] >= settings[2] && lead >= settings[3]) {
                startRound();
            } else if (teamScores[opponent] >= settings[2] && -lead >= settings[3]) {
                endRound();
            }
        }
        if (gamePhase == 4 && possession > 0) {
            possession--;
        }
        if (gamePhase == 4 && possession == 0) {
            // The celebration is over. State 2 plays the replay (options[5]) or goes straight to
            // the hand-over, and restores the units from the slot after replayLength.
            int next = replayLength >= 29 ? 0 : replayLength + 1;
            recordFrame(next);
            replayIndex = replayStep < 30 ? 0 : next >= 29 ? 0 : next + 1;
            replayFrame = 1;
            replayMode = 0;
            if (options[5] && replayStep > 0) {
                // the panel's timer ends the last replay frame (mode 3) after replayTimer frames
                showMessage();
                replayMode = 2;
            }
            gamePhase = 2;
        }
    }

    /** Stores entities 5..11 (x, y, z, slots 3, 1, 39, 38, 21) and the camera in ring slot. */
    private static void recordFrame(int slot) {
        Object[] frame = (Object[]) replays[slot];
        for (int i = 0; i < 7; i++) {
            short[] state = (short[]) ((Object[]) shotTable[i + 5])[1];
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
        replayData[slot << 1] = palette[0];
        replayData[(slot << 1) + 1] = palette[1];
    }

    public static void advanceLoading() {
        // paintStage already runs this frame's load step and leaves screen 9 itself; nothing is left.
    }

    /** Per-frame set-up of the loading screen: a new load picks a new tip (drawProgressBar). */
    public static void beginPaint() {
        if (loadStep == 0) {
            scrollOffset = -1;
        }
    }

    public static void resetMatch() {
        // init sets every default itself and each match is set up by setupMatch/startMatch; nothing to reset.
    }

    public static void resetSelection() {
        // setScreen(6) itself clears the picks, cursor, scroll and screenTime (paintSlotMenu's start); nothing is left.
    }

    /** The board load (paintStage step 16) reads the court from startLevel. */
    public static void loadCourt(int court) {
        startLevel = court;
    }

    /** A match or practice lesson starts with no team on the ball and no ball target or shooter. */
    public static void resetPlayers() {
        quarter = -1;
        saveData = null;
        loadedData = null;
        brackets = null;
        possession = -1;
    }

    /**
     * Opens the bars of drawTransition for popupText, which drawMessagePanel draws while they are
     * open. replayMode stays non-zero meanwhile, which holds renderState's state 7 on the message.
     */
    public static void showMessage() {
        transitionMode = messageStyle;
        barTargetHeight = 40;
        backgroundType = 0;
        fadeStep = 0;
        phase = 1;
        replayMode = 1;
        replayTimer = 25;
    }

    /** The message in the bottom bar; after replayTimer frames (not during playback) it closes. */
    public static void drawMessagePanel(Graphics g) {
        if (popupText != null) {
            drawTextArea(g, 0, popupText, 64, 164 - backgroundType, 124, backgroundType - 4, 17);
        }
        if (replayMode != 2 && --replayTimer <= 0) {
            replayMode = 0;
            phase = 3;
            fadeStep = 0;
        }
    }

    /** Left soft key in state 7: renderState leaves for screen 26 on the next frame. */
    public static void skipCutscene() {
        scrollOffset = 2;
        replayMode = 0;
        phase = 0;
    }

    /** Screen 7: a new league run takes the difficulty chosen in menu 11 (renderIntro reads it). */
    public static void setupMatch() {
        if (challengeUnlocked < 0) {
            challengeUnlocked = selectedOption;
        }
    }

    /** True when the basket not yet counted (shotValue points) wins a points game for team. */
    public static boolean checkMatchEnd(short team) {
        int score = teamScores[team] + shotValue;
        return settings[1] == 0 && score >= settings[2] && score - teamScores[1 - team] >= settings[3];
    }

    /** Sets the player-intro flag; its end leads to the opening jump ball (renderState state 9). */
    public static void setIntro(boolean on) {
        dialogOpen = on;
        if (!on) {
            gamePhase = 9;
            scrollOffset = 0;
            popupText = null;
        }
    }

    /** Shows the court being loaded under its label (string 5/3) on the match loading screen. */
    public static void drawMarker(Graphics g, int y, int x) {
        drawText(g, 3, getString(5, startLevel), x, y, 20);
    }

    /** A short shake of the court view; drawGame ends it. */
    public static void shakeScreen() {
        setViewOrigin(2, 2);
        shakeTimer = 4;
    }

    /** selectAttackAction keeps shotType when no roll matches, so each attack starts from none. */
    public static void beginAction() {
        shotType = 0;
    }

    /** Draws levelSprites frame at x, y with Graphics anchor bits RIGHT/BOTTOM; flip mirrors it. */
    public static void drawTitle(Graphics g, int frame, boolean flip, int x, int y, int anchor) {
        if ((anchor & Graphics.RIGHT) != 0) {
            x -= levelSprites.getFrameWidth(frame);
        }
        if ((anchor & Graphics.BOTTOM) != 0) {
            y -= levelSprites.frameHeight(frame);
        }
        g.setClip(0, 0, 128, 160);
        levelSprites.drawFrame(g, frame, x, y, flip ? 1 : 0);
    }
}
