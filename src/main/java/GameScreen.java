import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScreen extends Canvas implements Runnable {
    public static long elapsedTicks;
    public static boolean redrawPending;
    public static boolean turnFinished;
    /**
     * Bits 0x8000 and 0x10000 are tested by the screens. Any nonzero value counts as pending
     * input.
     */
    public static int prevPending;
    public static String caption;
    public static String resultText;
    public static int phase2;
    public static boolean overlayVisible;
    public static int selection;
    public static short[] auxData;
    public static int battleStep;
    public static boolean canvasActive;
    public static int tick;
    public static short[] cameraPos;
    public static int selectedIndex;
    public static Image background;
    static Level bannerLayer;
    static Image[] images;
    public static int pendingAction = 0;
    public static short[] barPositions;
    public static int animStep;
    public static int menuIndex;
    public static int gameState;
    public static short[] hitChanceTable;
    public static boolean inputLocked;
    public static Object[] entities;
    public static int entityCount;
    public static int pairCount;
    public static int currentPlayer;
    public static int opponent;
    public static Object[] boardSprite;
    public static short[] shortData;
    public static Object activeObject;
    public static int replayMode;
    public static int replayTimer;
    public static boolean hasTarget;
    public static boolean playerJump;
    public static boolean[] flags;
    public static short[] matchRules;
    public static Object[] frames;
    public static boolean fastMode;
    public static Object[] teams;
    public static int mode;
    public static int[] scores;
    public static byte turnPlayer;
    public static int queuedCount;
    // Ring buffer of 30 recorded frames used by the replay.
    public static Object[] replayFrames;
    /**
     * Two entries per replay frame: x at index*2, y at index*2+1.
     */
    public static short[] replayCamera;
    public static int replayIndex;
    public static int recordIndex;
    public static int nextState;
    public static boolean recordPending;
    public static int messageStyle;
    public static String titleText;
    public static boolean messageAcknowledged;
    public static Object[] headerSprites;
    public static short soundId;
    public static boolean needsReload;
    public static int animCount2;
    public static Object[] animFrames;
    public static int animFrame;
    public static short[] defaultSlots;
    public static int currentAnim;
    public static String statusLine;
    public static String detailLine;
    public static String hintText;
    public static int matchType;
    public static boolean wonMatch;
    public static int replayStep;
    public static boolean cameraReset;
    public static int cameraTimer;
    public static String[] resultMessages;
    public static boolean needsRedraw;

    /**
     * Intro animation in four phases of four frames each. Always returns true.
     */
    public static boolean renderIntro(Graphics g) {
        byte[] position = (byte[]) GameScreen.animFrames[GameScreen.animFrame];
        GameScreen.redrawPending = true;
        g.setClip(0, 0, 128, 160);
        GameScreen.drawOverlay(g);
        GameScreen.drawLabel(g, 3, GameScreen.getString(0, 37), 6, 5, 20);
        int barHeight = 68, n;
        if (GameScreen.phase2 == 0) {
            // During phase 0 the bar grows 0, 17, 34, 51 over the four steps, then stays at 68. It
            // is centred on y = 100.
            barHeight = GameScreen.animStep * barHeight / 4;
        }

        g.setClip(0, 0, 128, 160);
        g.setColor(0x000000);
        g.fillRect(0, 100 - (barHeight >> 1), 128, barHeight);

                n = 11;
                if (GameScreen.phase2 == 0) {
                    // Left icons slide in at x = -29, -19, -9, 1 during phase 0 and rest at 11.
                    n = GameScreen.animStep * 40 / 4 - 29;
                }
                GameScreen.drawItemIcon(g, GameScreen.barPositions[0], n, 56);
                GameScreen.drawItemIcon(g, GameScreen.barPositions[1], n, 110);
                GameScreen.drawLabel(g, 0, GameScreen.getString(0, 53), n + 14, 47, 17);

                n = 88;
                if (GameScreen.phase2 == 1) {
                    // In phase 1 the right icons slide from x = 128 down to 98 in steps of 10,
                    // then rest at 88. They are hidden in phase 0.
                    n = 128 - (GameScreen.animStep * 40 / 4 - 29) - 29;
                }
                if (GameScreen.phase2 != 0) {
                    GameScreen.drawItemIcon(g, position[2], n, 56);
                    GameScreen.drawItemIcon(g, position[3], n, 110);
                    GameScreen.drawLabel(g, 0, GameScreen.getString(0, 56), n + 14, 47, 17);
                }

                int textY = 18;
                GameScreen.drawLabel(g, 3, GameScreen.hintText, 64, textY, 17);
                GameScreen.drawLabel(g, 0, GameScreen.statusLine, 64, textY + 9, 17);
                GameScreen.drawLabel(g, 0, GameScreen.detailLine, 64, textY + 18, 17);

                g.setClip(0, 0, 128, 160);
                GameScreen.bannerLayer.draw(g, 36, 64, 104, 0, 0, 0);

                // Blinks the prompt: it is shown while the low 10 bits of elapsedTicks are under
                // 500, about half of each 1024 tick cycle.
                if (GameScreen.phase2 == 3 && (GameScreen.elapsedTicks & 0x3ff) < 500) {
                    GameScreen.drawLabel(g, 2, GameScreen.getString(0, 23), 64, 117, 17);
                    GameScreen.drawLabel(g, 2, GameScreen.getString(0, 22), 64, 124, 17);
                }

                // Flashes the screen white on steps 0 and 2 of phase 2. animStep is tested before
                // the increment below.
                if (GameScreen.phase2 == 2 && (GameScreen.animStep & 0x1) == 0) {
                    g.setColor(0xffffff);
                    g.fillRect(0, 0, 128, 160);
                }

                GameScreen.animStep++;
                // Each phase lasts four calls. Phase 3 has no exit here and waits for input.
                switch (GameScreen.phase2) {
                    case 0:
                        if (GameScreen.animStep >= 4) {
                            GameScreen.animStep = 0;
                            GameScreen.phase2 = 1;
                        }
                        break;
                    case 1:
                        if (GameScreen.animStep >= 4) {
                            GameScreen.animStep = 0;
                            GameScreen.phase2 = 2;
                        }
                        break;
                    case 2:
                        if (GameScreen.animStep >= 4) {
                            GameScreen.animStep = 0;
                            GameScreen.phase2 = 3;
                        }
                        break;
                    default:
                        break;
                }
                // Bit 0x8000 leaves the intro before the code below runs. It shows screen 4 when
                // defaultSlots exist; otherwise slot 1 is marked -1 and screen 6 is shown.
                if ((GameScreen.prevPending & 0x8000) != 0) {
                    if (GameScreen.defaultSlots != null) {
                        GameScreen.setScreen(4);
                    } else {
                        GameScreen.barPositions[1] = -1;
                        GameScreen.setScreen(6);
                    }
                    return true;
                }
        if (GameScreen.prevPending!=0) {
            // barPositions must hold pairCount + 2 entries. The picked pair lands right after the
            // first pairCount entries, and only those first pairCount are copied to defaultSlots.
            GameScreen.barPositions[GameScreen.pairCount + 0] = (short)position[2];
            GameScreen.barPositions[GameScreen.pairCount + 1] = (short)position[3];
            int i;
            GameScreen.defaultSlots = null;
            GameScreen.defaultSlots = new short[GameScreen.pairCount];
            for (i = 0; i < GameScreen.pairCount; ++i) {
                GameScreen.defaultSlots[i] = GameScreen.barPositions[i];
            }
            short[] array = (short[]) GameScreen.frames[GameScreen.currentAnim];
            short[] array2 = (short[]) GameScreen.frames[GameScreen.currentAnim + 1];
            // Both frames must hold at least 102 entries. A fresh table is built every time input
            // is pending.
            GameScreen.hitChanceTable = new short[102];
            for (i = 0; i < 102; ++i) {
                // Linear blend between two frames. With array[i]=100, array2[i]=200, animFrame=1
                // and animCount2=4, the entry is 100 + 100*1/4 = 125. animCount2 must be nonzero.
                // The integer division truncates toward zero when the second frame is lower.
                n = array2[i] - array[i];
                GameScreen.hitChanceTable[i] = (short)(array[i] + n * GameScreen.animFrame / GameScreen.animCount2);
            }
            GameScreen.configureLayout(8, GameScreen.barPositions);
        }
        return true;
    }

    /**
     * Per-state update and paint. States that break out of the switch finish with drawGame. Always
     * returns true.
     */
    public static boolean renderState(Graphics g) {
        switch (GameScreen.gameState) {
            case 1:
                break;
            case 2:
                if (GameScreen.flags[5]) {
                    short savedX = GameScreen.cameraPos[0];
                    short savedY = GameScreen.cameraPos[1];
                    // The camera moves to the recorded position only for painting and is put back
                    // right after, so the live camera keeps its value.
                    GameScreen.cameraPos[0] = GameScreen.replayCamera[GameScreen.replayIndex << 1];
                    GameScreen.cameraPos[1] = GameScreen.replayCamera[(GameScreen.replayIndex << 1) + 1];
                    if (GameScreen.replayMode == 1) {
                        for (int i = 8; i < 8 + (GameScreen.pairCount << 1); i++) {
                            UnitBehavior.refresh((Object[]) GameScreen.entities[i], true);
                        }
                        UnitBehavior.refresh((Object[]) GameScreen.entities[5], true);
                    } else {
                        // Each frame holds 7 snapshots for entities 5 to 11. Each snapshot is laid
                        // out as x, y, z, then unit slots 3, 1, 39, 38 and 21.
                        Object[] frame = (Object[]) GameScreen.replayFrames[GameScreen.replayIndex];
                        for (int i = 0; i < 7; i++) {
                            short[] snapshot = (short[]) frame[i];
                            Object[] unit = (Object[]) GameScreen.entities[i + 5];
                            short[] unitState = (short[]) unit[1];
                            short x = snapshot[0];
                            short y = snapshot[1];
                            short z = snapshot[2];
                            short slot3 = snapshot[3];
                            short slot1 = snapshot[4];
                            short slot39 = snapshot[5];
                            short slot38 = snapshot[6];
                            short slot21 = snapshot[7];
                            if (GameScreen.recordPending) {
                                // Wraps at 30 to stay inside the ring buffer.
                                int next = GameScreen.recordIndex + 1;
                                if (next >= 30) {
                                    next = 0;
                                }
                                // The live state is recorded before placeUnit moves the unit, into
                                // the slot after recordIndex. The finishing branch restores from
                                // that same slot when the replay ends.
                                short[] record = (short[]) ((Object[]) GameScreen.replayFrames[next])[i];
                                record[0] = unitState[5];
                                record[1] = unitState[6];
                                record[2] = unitState[7];
                                record[3] = unitState[3];
                                record[4] = unitState[1];
                                record[5] = unitState[39];
                                record[6] = unitState[38];
                                record[7] = unitState[21];
                            }
                            // Slots 3, 1, 39, 38 and 21 are written after placeUnit, so the
                            // snapshot values are what remain whatever placeUnit sets.
                            UnitBehavior.placeUnit(unit, x, y, z, 0, false, true);
                            unitState[3] = slot3;
                            unitState[1] = slot1;
                            unitState[39] = slot39;
                            unitState[38] = slot38;
                            unitState[21] = slot21;
                        }
                        GameScreen.recordPending = false;
                        if (GameScreen.replayMode == 2) {
                            GameScreen.replayIndex++;
                            // Wraps at 30 to stay inside the ring buffer.
                            if (GameScreen.replayIndex >= 30) {
                                GameScreen.replayIndex = 0;
                            }
                        }
                    }
                    GameScreen.paintScene(g, false);
                    GameScreen.cameraPos[0] = savedX;
                    GameScreen.cameraPos[1] = savedY;
                    if (GameScreen.replayMode == 2) {
                        GameScreen.drawLabel(g, 2, GameScreen.getString(4, 86), 10, 10, 20);
                    }
                }
                // Keep replaying while playback has not caught up with recordIndex and no input is
                // pending.
                if (GameScreen.replayIndex != GameScreen.recordIndex && GameScreen.prevPending == 0 && GameScreen.flags[5]) {
                    return true;
                }
                // Any input cancels playback. A finished mode 2 pass instead moves to mode 3 with
                // a 20 tick timer.
                if (GameScreen.prevPending != 0) {
                    GameScreen.replayMode = 0;
                    GameScreen.replayTimer = 0;
                    GameScreen.replayStep = 0;
                    GameScreen.cancelPlayback();
                } else if (GameScreen.replayMode == 2) {
                    GameScreen.replayMode = 3;
                    GameScreen.replayTimer = 20;
                    GameScreen.replayStep = 0;
                }
                // Only mode 0 ends the replay. Units go back to the state saved in the slot after
                // recordIndex, and both indices reset to -1.
                if (GameScreen.replayMode == 0) {
                    GameScreen.titleText = null;
                    UnitBehavior.refresh((Object[]) GameScreen.entities[4], true);
                    int next = GameScreen.recordIndex + 1;
                    if (next >= 30) {
                        next = 0;
                    }
                    Object[] frame = (Object[]) GameScreen.replayFrames[next];
                    for (int k = 0; k < 7; k++) {
                        Object[] unit = (Object[]) GameScreen.entities[k + 5];
                        short[] unitState = (short[]) unit[1];
                        short[] snapshot = (short[]) frame[k];
                        UnitBehavior.setPosition(unit, snapshot[0], snapshot[1], snapshot[2], 0);
                        unitState[39] = snapshot[5];
                        unitState[38] = snapshot[6];
                        unitState[3] = snapshot[3];
                        unitState[1] = snapshot[4];
                        unitState[21] = snapshot[7];
                        // Units at entity index 8 and above lose bit 0x10 of slot 21 on restore.
                        if (k + 5 >= 8) {
                            unitState[21] &= ~0x10;
                        }
                    }
                    GameScreen.replayIndex = -1;
                    GameScreen.recordIndex = -1;
                    GameScreen.gameState = GameScreen.nextState;
                    if (GameScreen.gameState == 9) {
                        GameScreen.animStep = 0;
                    }
                    // The turn goes to the side that does not own headerSprites.
                    if (((short[]) ((Object[]) GameScreen.headerSprites[2])[0])[0] == GameScreen.currentPlayer) {
                        GameScreen.setTurn(GameScreen.opponent);
                    } else {
                        GameScreen.setTurn(GameScreen.currentPlayer);
                    }
                    UnitBehavior.setAction((Object[]) GameScreen.entities[6], 1);
                    UnitBehavior.setAction((Object[]) GameScreen.entities[7], 1);
                    if (GameScreen.matchRules[1] == 0) {
                        // Sends command 5 when either side is one point short of the target and
                        // leads by at least matchRules[3] minus one. For example, with
                        // matchRules[2]=11 and matchRules[3]=2, a score of 10 to 9 qualifies.
                        if (GameScreen.scores[GameScreen.currentPlayer] >= GameScreen.matchRules[2] - 1
                                && GameScreen.matchRules[3] - 1 <= GameScreen.scores[GameScreen.currentPlayer] - GameScreen.scores[GameScreen.opponent]) {
                            GameScreen.sendCommand(5, 1);
                        } else if (GameScreen.scores[GameScreen.opponent] >= GameScreen.matchRules[2] - 1
                                && GameScreen.matchRules[3] - 1 <= GameScreen.scores[GameScreen.opponent] - GameScreen.scores[GameScreen.currentPlayer]) {
                            GameScreen.sendCommand(5, 1);
                        }
                    }
                    GameScreen.resultText = GameScreen.getString(4, 87);
                    short[] owner = (short[]) ((Object[]) GameScreen.headerSprites[2])[0];
                    int firstScore;
                    int secondScore;
                    if (owner[0] == 0) {
                        firstScore = GameScreen.scores[0];
                        secondScore = GameScreen.scores[1];
                    } else {
                        firstScore = GameScreen.scores[1];
                        secondScore = GameScreen.scores[0];
                    }
                    // firstScore belongs to the side in owner[0]. Announcement 12 plays when that
                    // side leads by exactly 5, and 13 when it trails by exactly 2. The threshold
                    // check below runs only when neither matches.
                    if (firstScore - secondScore == 5) {
                        Announcer.announce(12, GameScreen.soundId);
                    } else if (secondScore - firstScore == 2) {
                        Announcer.announce(13, GameScreen.soundId);
                    } else {
                        int playerScore = GameScreen.scores[GameScreen.currentPlayer];
                        int opponentScore = GameScreen.scores[GameScreen.opponent];
                        if (owner[0] == GameScreen.currentPlayer) {
                            playerScore--;
                        } else {
                            opponentScore--;
                        }
                        int gap = secondScore - firstScore;
                        if (gap < 0) {
                            gap = -gap;
                        }
                        // prevGap and prevRemaining describe the score before the point just
                        // scored. One point is taken back from whichever side owner[0] names.
                        int prevGap = playerScore - opponentScore;
                        if (prevGap < 0) {
                            prevGap = -prevGap;
                        }
                        int remaining;
                        if (GameScreen.scores[0] > GameScreen.scores[1]) {
                            remaining = GameScreen.matchRules[2] - GameScreen.scores[0];
                        } else {
                            remaining = GameScreen.matchRules[2] - GameScreen.scores[1];
                        }
                        // Once the leader is within matchRules[3] points of the target, remaining
                        // becomes matchRules[3] minus the current gap.
                        if (remaining < GameScreen.matchRules[3]) {
                            remaining = GameScreen.matchRules[3] - gap;
                        }
                        int prevRemaining;
                        if (playerScore > opponentScore) {
                            prevRemaining = GameScreen.matchRules[2] - playerScore;
                        } else {
                            prevRemaining = GameScreen.matchRules[2] - opponentScore;
                        }
                        if (prevRemaining < GameScreen.matchRules[3]) {
                            prevRemaining = GameScreen.matchRules[3] - prevGap;
                        }
                        // Announcement 14 fires only on the point that crosses a threshold. That
                        // means the gap falls from 2 or more to 1 or less, or remaining falls from
                        // 3 or more to 2 or less. With matchRules[2]=21 and matchRules[3]=2, a
                        // leader going from 18 to 19 moves remaining from 3 to 2 and triggers it.
                        if (prevGap > 1 && gap <= 1 || prevRemaining > 2 && remaining <= 2) {
                            Announcer.announce(14, GameScreen.soundId);
                        }
                    }
                    GameScreen.queuedCount = -1;
                    GameScreen.turnFinished = true;
                }
                return true;
            case 5:
                if (GameScreen.redrawPending) {
                    g.setClip(0, 0, 128, 160);
                    g.setColor(0);
                    g.fillRect(0, 0, 128, 160);
                }
                GameScreen.drawMenu(g);
                return true;
            case 3:
                // The background is repainted only on request or at battle step 4. The overlay is
                // painted every frame.
                if (GameScreen.needsRedraw || GameScreen.battleStep == 4) {
                    GameScreen.paintScreen2(g, false);
                    GameScreen.needsRedraw = false;
                }
                GameScreen.paintScreen(g, true);
                return true;
            case 4:
                // Locked input or fast mode switches straight to state 1 and draws the normal game
                // this frame.
                if (GameScreen.inputLocked || GameScreen.fastMode) {
                    GameScreen.gameState = 1;
                    break;
                }
                short[] array = (short[]) GameScreen.headerSprites[1];
                short[] array2 = (short[]) ((Object[]) GameScreen.headerSprites[2])[0];
                short b2 = array2[0];
                // headerSprites is skipped in the loop by identity. Other units already in action
                // 69 or 6 are left alone; 34 becomes 69, and a unit with slot 7 at 0 gets 6.
                if (GameScreen.needsReload || GameScreen.mode == 2 || (GameScreen.hasProgress(b2) && GameScreen.hasTarget) || GameScreen.playerJump) {
                    for (int i = 8; i < 8 + (GameScreen.pairCount << 1); ++i) {
                        Object[] animated = (Object[])((GameScreen.entities[i]));
                        short[] newVar = (short[])(animated[1]);
                        if (animated != GameScreen.headerSprites && newVar[18] != 69 && newVar[18] != 6) {
                            if (newVar[18] == 34) {
                                UnitBehavior.setAction(animated, 69);
                            } else if (newVar[7] == 0) {
                                UnitBehavior.setAction(animated, 6);
                            }
                        }
                    }
                    // headerSprites gets action 73 on a jump and 68 otherwise, and bit 2 of slot
                    // 21 follows whether array2[1] is 7. Once it is in 68 or 73, the flags clear
                    // when slot 3 reaches slot 2 minus 1.
                    if (array[18] != 68 && array[18] != 73) {
                        if (array[7] <= 0) {
                            if (GameScreen.playerJump) {
                                UnitBehavior.setAction(GameScreen.headerSprites, 73);
                            } else {
                                UnitBehavior.setAction(GameScreen.headerSprites, 68);
                            }
                            if (array2[1] == 7) {
                                array[21] |= 2;
                                break;
                            }
                            array[21] &= ~2;
                        }
                        break;
                    } else {
                        if (array[3] >= array[2] - 1) {
                            GameScreen.queuedCount = 0;
                            GameScreen.needsReload = false;
                            GameScreen.playerJump = false;
                        }
                        break;
                    }
                }
                // -1 marks an unset count. It is loaded with 60 the first time this branch runs.
                if (GameScreen.queuedCount == -1) {
                    GameScreen.queuedCount = 60;
                }
                for (int i = 8; i < 8 + (GameScreen.pairCount << 1); ++i) {
                    Object[] animated2 = (Object[])(GameScreen.entities[i]);
                    short[] newVar2 = (short[])(animated2[1]);
                    if (newVar2[18] != 69 && newVar2[18] != 6) {
                        if (newVar2[18] == 34) {
                            UnitBehavior.setAction(animated2, 69);
                        } else if (newVar2[7] == 0 && newVar2[18] != 29 && newVar2[18] != 28) {
                            UnitBehavior.setAction(animated2, 6);
                        }
                    }
                }
                break;
            case 7:
                {
                    short[] refereeState = (short[]) ((Object[]) GameScreen.entities[4])[1];
                    GameScreen.turnPlayer = -1;
                    int winnerFirst;
                    int loserFirst;
                    // The winning pair is entities 8 and 9 when wonMatch is set, otherwise 10 and
                    // 11.
                    if (GameScreen.wonMatch) {
                        winnerFirst = 8;
                        loserFirst = 10;
                    } else {
                        winnerFirst = 10;
                        loserFirst = 8;
                    }
                    int loserSecond = loserFirst + 1;
                    int winnerSecond = winnerFirst + 1;
                    if (GameScreen.animStep == 0) {
                        // The closing sequence waits until no unit from index 8 has slot 7 above
                        // 0, updating all 12 entities meanwhile.
                        int anyActive = 0;
                        for (int i = 8; i < (GameScreen.pairCount << 1) + 8; i++) {
                            if (((short[]) ((Object[]) GameScreen.entities[i])[1])[7] > 0) {
                                anyActive = 1;
                            }
                        }
                        if (anyActive == 0) {
                            if (GameScreen.wonMatch) {
                                GameScreen.applySetting(16, 1, true);
                            } else {
                                GameScreen.applySetting(38, 1, true);
                            }
                            UnitBehavior.moveTo((Object[]) GameScreen.entities[winnerFirst], 125, 0);
                            UnitBehavior.moveTo((Object[]) GameScreen.entities[winnerSecond], 146, 0);
                            UnitBehavior.moveTo((Object[]) GameScreen.entities[loserFirst], 99, 0);
                            UnitBehavior.moveTo((Object[]) GameScreen.entities[loserSecond], 77, 0);
                            UnitBehavior.setFacing((Object[]) GameScreen.entities[winnerFirst], true);
                            UnitBehavior.setFacing((Object[]) GameScreen.entities[winnerSecond], true);
                            UnitBehavior.setFacing((Object[]) GameScreen.entities[loserFirst], true);
                            UnitBehavior.setFacing((Object[]) GameScreen.entities[loserSecond], false);
                            if (UnitBehavior.getCoord((Object[]) GameScreen.entities[winnerSecond], 0) - UnitBehavior.getCoord((Object[]) GameScreen.entities[loserFirst], 0) > 0) {
                                UnitBehavior.setDirection((Object[]) GameScreen.entities[winnerSecond], 2);
                            } else {
                                UnitBehavior.setDirection((Object[]) GameScreen.entities[winnerSecond], 0);
                            }
                            if (GameScreen.headerSprites != null && GameScreen.hasTarget && GameScreen.matchRules[1] == 0) {
                                short[] owner = (short[]) ((Object[]) GameScreen.headerSprites[2])[0];
                                UnitBehavior.setAction((Object[]) GameScreen.entities[owner[1]], 9);
                            }
                            UnitBehavior.setAction(GameScreen.boardSprite, 7);
                            GameScreen.animStep = 1;
                        } else {
                            for (int i = 0; i < 12; i++) {
                                UnitBehavior.update((Object[]) GameScreen.entities[i]);
                                UnitBehavior.animate((Object[]) GameScreen.entities[i]);
                            }
                        }
                    } else if (GameScreen.animStep == 1) {
                        // Waits for slot 18 of the referee, entity 4, to reach 0 before showing
                        // the result message.
                        if (refereeState[18] == 0) {
                            if (GameScreen.wonMatch) {
                                // A win by more than 5 uses string (4, 0), unless matchType is 2
                                // or matchRules[0] is 2 or more.
                                if (GameScreen.scores[GameScreen.currentPlayer] - GameScreen.scores[GameScreen.opponent] > 5
                                        && GameScreen.matchType != 2 && GameScreen.matchRules[0] < 2) {
                                    GameScreen.titleText = GameScreen.getString(4, 0);
                                } else {
                                    GameScreen.titleText = GameScreen.resultMessages[1];
                                }
                            } else {
                                GameScreen.titleText = GameScreen.resultMessages[2];
                            }
                            GameScreen.messageAcknowledged = false;
                            GameScreen.messageStyle = 2;
                            GameScreen.showMessage();
                            GameScreen.animStep = 2;
                        }
                    } else if (GameScreen.replayMode == 0) {
                        GameScreen.animStep = -1;
                        GameScreen.setScreen(26);
                        return true;
                    }
                    short[] loserState = (short[]) ((Object[]) GameScreen.entities[loserSecond])[1];
                    // Slot 3 of loserSecond is stepped down once per frame until it is 20, then
                    // held there.
                    if (loserState[3] >= 21) {
                        loserState[3]--;
                    }
                    // Only the first 8 entities are updated after the setup step.
                    for (int i = 0; i < 8; i++) {
                        UnitBehavior.update((Object[]) GameScreen.entities[i]);
                        UnitBehavior.animate((Object[]) GameScreen.entities[i]);
                    }
                    GameScreen.paintScreen2(g, true);
                    if ((GameScreen.prevPending & 0x10000) != 0) {
                        GameScreen.skipCutscene();
                    }
                    return true;
                }
            case 8:
            case 9:
                // State 9 is a timed sequence. The camera resets at step 0, and teams are
                // rearranged behind a black frame at step 4. Full repaints follow, and it returns
                // to state 1 once animStep reaches 8.
                if (GameScreen.gameState == 9) {
                    if (GameScreen.animStep >= 8) {
                        GameScreen.gameState = 1;
                        GameScreen.queuedCount = -1;
                        GameScreen.animStep++;
                    } else if (GameScreen.animStep == 4) {
                        GameScreen.arrangeTeams(true);
                        UnitBehavior.setAction((Object[]) GameScreen.entities[6], 1);
                        UnitBehavior.setAction((Object[]) GameScreen.entities[7], 1);
                        UnitBehavior.resetGroup((Object[]) GameScreen.teams[GameScreen.currentPlayer]);
                        for (int i = 8; i < 8 + (GameScreen.pairCount << 1); i++) {
                            Object[] unit = (Object[]) GameScreen.entities[i];
                            short[] unitState = (short[]) unit[1];
                            short[] owner = (short[]) ((Object[]) unit[2])[0];
                            UnitBehavior.setAction(unit, 58);
                            if (owner[0] == 0) {
                                owner[1] = 7;
                            } else {
                                owner[1] = 6;
                            }
                        }
                        UnitBehavior.setAction((Object[]) GameScreen.entities[5], 9);
                        UnitBehavior.stopUnit((Object[]) GameScreen.entities[5]);
                        UnitBehavior.placeUnit(GameScreen.boardSprite, 0, 0, 0, 0, false, true);
                        GameScreen.moveCamera(GameScreen.shortData[23] - 64, GameScreen.shortData[24] - 80, 0);
                        GameScreen.cameraTimer = 0;
                        GameScreen.cameraReset = true;
                        for (int i = 0; i < GameScreen.entityCount; i++) {
                            UnitBehavior.update((Object[]) GameScreen.entities[i]);
                            UnitBehavior.animate((Object[]) GameScreen.entities[i]);
                        }
                    } else if (GameScreen.animStep == 0) {
                        GameScreen.cameraTimer = 0;
                        GameScreen.cameraReset = true;
                    }
                    UnitBehavior.update((Object[]) GameScreen.entities[4]);
                    UnitBehavior.animate((Object[]) GameScreen.entities[4]);
                    if (GameScreen.animStep > 4) {
                        GameScreen.paintScreen2(g, true);
                    } else if (GameScreen.animStep == 4) {
                        GameScreen.paintScreen2(g, false);
                        g.setClip(0, 0, 128, 160);
                        g.setColor(0);
                        g.fillRect(0, 0, 128, 160);
                    } else {
                        GameScreen.paintScreen2(g, false);
                    }
                    GameScreen.animStep++;
                    return true;
                }
                // State 8 only hands the turn to the other side.
                if (GameScreen.turnPlayer == GameScreen.currentPlayer) {
                    GameScreen.setTurn(GameScreen.opponent);
                } else {
                    GameScreen.setTurn(GameScreen.currentPlayer);
                }
                GameScreen.gameState = 1;
                return true;
            case 10:
            case 11:
                // animStep -1 and screen 26 match the end of case 7.
                GameScreen.animStep = -1;
                GameScreen.pendingAction = 0;
                GameScreen.setScreen(26);
                return true;
            default:
                return true;
        }
        // States 1 and 4 reach here after their updates.
        drawGame(g);
        return true;
    }
}
