import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Canvas whose static fields hold the shared game state. paintScene draws one frame on the fixed
 * 128x160 screen, and startBattle and arrangeTeams place units inside the entities array.
 */
public final class MainCanvas extends Canvas implements Runnable {
    public static int screenState;
    public static long currentTime;
    public static long lastFrameTime;
    public static int keyState;
    public static String messageText;
    public static int panelState;
    public static int bonusMode;
    public static int frameTick;
    public static int progressMax;
    public static Object cachedData;
    public static int barWidth;
    public static int scrollOffset;
    public static int actionTimer;
    public static short[] levelTable;
    public static byte[] particleLife;
    public static boolean hasStarted;
    public static int transitionStep;
    public static short[] cameraPos;
    public static int horizonY;
    public static int scrollX;
    public static int pixelScaleY;
    public static Object currentBoard;
    public static int selectedIndex;
    public static boolean battleReady;
    public static int viewMode;
    public static Image background;
    static Level hudSprite;
    static Level sparkSprites;
    static Level enemySprites;
    static Level bubbleSprites;
    static Level barSprites;
    static Level iconSprites;
    static Level arrowSprites;
    static Image[] tileImages;
    static Level[] spriteBank;
    public static int gameState;
    public static boolean frozen;
    public static boolean paused2;
    public static Object[] entities;
    public static int entityCount;
    public static int pairCount;
    public static int currentPlayer;
    public static Object[] boardSprite;
    public static short[] playerStats;
    public static Object activeObject;
    public static short[] attackerStats;
    public static Object defaultEntity;
    public static short[] targetStats;
    public static short[] ownerStats;
    public static Object focusEntity;
    public static int phase;
    public static int phaseStep;
    public static byte[] drawOrder;
    public static Object[] formationData;
    public static Object[] chestData;
    public static boolean fastMode;
    public static Object[] cellArray;
    public static byte lastDir;
    public static int remainingTurns;
    public static boolean frameReady;
    public static byte introStep;
    public static int menuPage;
    public static int flashTimer;

    public static void paintScene(Graphics graphics, boolean flag) {
        if (frameReady) {
            drawIntro(graphics, introStep);
        } else {
            drawMap(graphics);
        }
        // Resets the clip to the full 128x160 screen, because the intro and map drawing may leave
        // a smaller clip set.
        graphics.setClip(0, 0, 128, 160);
        for (int i2 = 8; i2 < entityCount; i2++) {
            Object[] object = (Object[]) entities[i2];
            short[] st = (short[]) object[1];
            Sprite.drawSprite(graphics, object, 2);
            if (Sprite.isDying(object)) {
                Sprite.setHidden(object, 2, false);
                // Alternates between frame 0 and frame 1 every 256 ms of currentTime. Math.abs is
                // needed because the cast to int can make the value negative.
                int i5 = Math.abs(((int) currentTime >> 8) % 2);
                int i6 = st[14] - cameraPos[0] + 2;
                int i7 = st[15] - cameraPos[1] - 3;
                enemySprites.drawAnimFrame(graphics, 0, i5, i6, i7, 0, 0, 0);
            }
        }
        if (activeObject != null && gameState != 2) {
            if (activeObject == defaultEntity) {
                Sprite.drawSprite(graphics, (Object[]) activeObject, 0);
            } else {
                // Draws with palette 1 only when the active object is not defaultEntity, then
                // restores palette 0 so later bubble sprites use the normal palette.
                bubbleSprites.setPalette(1);
                Sprite.drawSprite(graphics, (Object[]) activeObject, 0);
                bubbleSprites.setPalette(0);
            }
        }
        // Starts from the identity order before sorting. drawOrder holds bytes, so entityCount
        // must stay below 128.
        for (int index = 0; index < entityCount; index++) {
            drawOrder[index] = (byte) index;
        }
        sortItems();
        for (int index = 0; index < entityCount; index++) {
            // Slot 5 draws blinking. Slots 8 and up are units, and slots 4 to 7 draw normally.
            // Slots 0 to 3, and slot 4 when its sprite id is 37, are not drawn in this pass.
            if (drawOrder[index] == 5) {
                Sprite.drawBlinking(graphics, (Object[]) entities[5], flag);
            } else if (drawOrder[index] >= 8) {
                Object[] object = (Object[]) entities[drawOrder[index]];
                short[] st = (short[]) object[1];
                short orgX = 0;
                short orgY = 0;
                // Only units with st[16] equal to 0 or 2 are shifted by the camera. Others are
                // drawn in screen coordinates.
                if (cameraPos != null && (st[16] == 0 || st[16] == 2)) {
                    orgX = cameraPos[0];
                    orgY = cameraPos[1];
                }
                // A unit counts as off screen when it is more than 10 px past either side of the
                // 128 px view. For example, with orgX 100, posX must be 90 or less, or 238 or
                // more.
                short posX = st[23];
                short posY = st[24];
                // Unit is off screen horizontally: draw an edge indicator instead of the sprite
                if ((st[21] & 16) == 0 && st[16] == 0 && ((posX + 10 <= orgX ? 1 : 0) | (orgX + 128 <= posX - 10 ? 1 : 0)) != 0 && st[0] < 8 + pairCount) {
                    if (gameState != 2 && !paused2) {
                        if (focusEntity == object) {
                            // nearest stays -1 until the first opponent is measured. With
                            // pairCount 0 it stays -1, which passes the <= 30 test and selects
                            // palette 0.
                            int nearest = -1;
                            for (int i7 = 0; i7 < pairCount; i7++) {
                                short[] st2 = (short[]) ((Object[]) entities[8 + pairCount + i7])[1];
                                int i8 = st[5] - st2[5];
                                int i6 = st[6] - st2[6];
                                if (i8 < 0) {
                                    i8 = -i8;
                                }
                                if (i6 < 0) {
                                    i6 = -i6;
                                }
                                // Uses the larger of the two axis gaps, so a gap of (20, 35) gives
                                // 35, which selects palette 1.
                                int distance = i8 > i6 ? i8 : i6;
                                if (distance < nearest || nearest == -1) {
                                    nearest = distance;
                                }
                            }
                            if (nearest <= 30) {
                                arrowSprites.setPalette(0);
                            } else {
                                arrowSprites.setPalette(1);
                            }
                        } else if (object == activeObject) {
                            arrowSprites.setPalette(0);
                        } else {
                            arrowSprites.setPalette(2);
                        }

                        int i6 = posX - orgX;
                        int i7 = posY - orgY;
                        // The arrow sits at x 110 on the right edge or x 18 on the left. Only y
                        // follows the unit, and it is not clamped to the screen.
                        int i12 = i6 > 0 ? 1 : 0;
                        int i8;
                        if (i12 != 0) {
                            i8 = 110;
                        } else {
                            i8 = 18;
                        }

                        // The frame-0 arrow is flipped on the left edge. The second icon then goes
                        // 3 px to the right of the arrow (113) or 11 px to the left of it (7).
                        if (i12 != 0) {
                            arrowSprites.drawFrame(graphics, 0, i8, i7, 0, 0, 0);
                            i8 += 3;
                        } else {
                            arrowSprites.drawFrame(graphics, 0, i8, i7, 1, 0, 0);
                            i8 -= 11;
                        }

                        if (focusEntity != object && object == activeObject) {
                            arrowSprites.drawFrame(graphics, 1, i8, i7, 0, 0, 0);
                        } else {
                            arrowSprites.drawFrame(graphics, 2, i8, i7, 0, 0, 0);
                        }
                    }

                    // The animation keeps advancing while the unit is off screen, so it is in step
                    // when the unit comes back into view.
                    if (flag) {
                        Sprite.advanceAnimation(object);
                    }
                } else if (st[1] != 138 && st[1] != 140 && st[1] != 142 && st[1] != 137 && st[1] != 139 && st[1] != 141) {
                    Sprite.drawFrames(graphics, object, flag);
                } else {
                    // Animations 137 to 142 draw in two passes. First the looping animation in
                    // st[38]/st[39] is drawn and its advanced frame is saved back into st[39].
                    // Then the unit is raised by that frame's height and its own animation is
                    // drawn.
                    short prevAnim = st[1];
                    short prevFrame = st[3];
                    Sprite.setAnimation(object, st[38], st[39]);
                    Sprite.setLooping(object, true);
                    Sprite.drawFrames(graphics, object, flag);
                    st[39] = st[3];
                    Level level = (Level) object[0];
                    // The height shrinks with depth st[6]. For example, height 20, pixelScaleY 2
                    // and st[6] 4 give -20*2000/(2000+2000) = -10.
                    int i10 = -level.frameHeight(level.frameIndex(st[38], st[39])) * 1000 * pixelScaleY / (1000 * pixelScaleY + st[6] * 500);
                    Sprite.moveWithCollision(object, 0, 0, -i10, 1, false, true);
                    Sprite.setAnimation(object, prevAnim, prevFrame);
                    Sprite.setLooping(object, false);
                    Sprite.drawFrames(graphics, object, flag);
                    // Undoes the earlier offset so the unit's position is unchanged after drawing.
                    Sprite.moveWithCollision(object, 0, 0, i10, 1, false, true);
                }
            } else if (drawOrder[index] > 3 && (drawOrder[index] != 4 || Sprite.getSpriteId((Object[]) entities[drawOrder[index]]) != 37)) {
                Sprite.drawFrames(graphics, (Object[]) entities[drawOrder[index]], flag);
            }
        }

        if (bonusMode != 0 && progressMax > 0) {
            // Skips drawing on odd actionTimer values, so the bar blinks while the action
            // countdown runs.
            if ((actionTimer & 1) == 0) {
                if (bonusMode == 1) {
                    int i7 = barWidth - frameTick;
                    if (i7 < 0) {
                        i7 = -i7;
                    }

                    // Maps the distance from barWidth to frames 3 down to 0. For example, barWidth
                    // 20 and frameTick 15 give 5*4/20 = 1, which selects frame 2. A distance of
                    // barWidth or more is capped at 3, which selects frame 0. barWidth must not be
                    // 0.
                    int level = i7 * 4 / barWidth;
                    if (level >= 4) {
                        level = 3;
                    }

                    barSprites.drawFrame(graphics, 4 - level - 1, playerStats[23] - cameraPos[0], playerStats[24] - cameraPos[1], 0);
                } else if (bonusMode == 2) {
                    Object[] object = (Object[]) entities[4];
                    if (((short[]) object[1])[18] != 0) {
                        // Setting frameTick to progressMax makes the step below hit the end,
                        // unless actionTimer is still counting.
                        frameTick = progressMax;
                    } else {
                        Object[] holder = (Object[]) MainCanvas.cachedData;
                        short[] st2 = (short[]) ((Object[]) holder[2])[0];
                        short[] st3 = (short[]) holder[1];
                        if (targetStats[17] == 0 && ownerStats[0] == st2[0] && targetStats[7] <= 0) {
                            // Centres the 25 px bar on the unit and places it 40 px above the
                            // unit.
                            int barX = st3[23] - 12 - cameraPos[0];
                            int barY = st3[24] - 40 - 0 - cameraPos[1];
                            if (activeObject != null && st2[0] == attackerStats[0] || screenState == 10) {
                                // Maps frameTick 0 to progressMax-1 onto 0 to 25 px. For example,
                                // progressMax 11 and frameTick 5 give 12. progressMax must be
                                // above 1.
                                int gap = 25 * frameTick / (progressMax - 1);
                                // Centre zone width is barWidth*25/128. For example, barWidth 64
                                // gives 12, so the zone is gap 7 to 17, because the shifts apply
                                // after the subtraction and addition.
                                int hl = barWidth * 25 >> 7;
                                // Marker inside the centre zone animates the icon
                                if (gap > 25 - hl >> 1 && gap < 25 + hl >> 1) {
                                    MainCanvas.scrollOffset++;
                                    if (MainCanvas.scrollOffset >= 10) {
                                        MainCanvas.scrollOffset = 0;
                                    }
                                } else {
                                    MainCanvas.scrollOffset = 0;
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
                                for (int i18 = 0; i18 < 12; i18++) {
                                    graphics.setColor(red << 16 | green << 8 | blue);
                                    graphics.drawLine(barX + i18, barY, barX + i18, barY + 1 - 1);
                                    graphics.drawLine(barX + 25 - i18 - 1, barY, barX + 25 - i18 - 1, barY + 1 - 1);
                                    red += redStep;
                                    green += greenStep;
                                    blue += blueStep;
                                }

                                graphics.setColor(0);
                                // Outlines the 25x1 bar with a 1 px border on every side.
                                graphics.drawRect(barX - 1, barY - 1, 26, 2);

                                int markerX = barX - 2 + gap;
                                // scrollOffset runs from 0 to 9, which gives icon frames 0 to 5.
                                int iconFrame = MainCanvas.scrollOffset * 6 / 10;
                                iconSprites.drawFrame(graphics, iconFrame, markerX, barY, 0, 5, 5);
                            }

                            graphics.setClip(0, 0, 128, 160);
                            Sprite.moveRelative(object, barX + 12, barY - 3, 0, 0);
                            Sprite.drawFrames(graphics, object, false);
                            if (actionTimer <= 0) {
                                // A key press while the marker has moved sets a 7-frame countdown.
                                // Reset runs when the countdown reaches 2, which is even, so the
                                // blinking skip above does not hide the check.
                                if ((keyState & 16416) != 0 && frameTick > 0) {
                                    actionTimer = 7;
                                }
                            } else if (actionTimer == 2) {
                                resetScreenState();
                                Sprite.setHidden((Object[]) entities[4], true);
                            }
                        } else {
                            frameTick = progressMax;
                        }
                    }
                }
            }

            // frameTick holds still while actionTimer counts down, which freezes the marker.
            if (actionTimer > 0) {
                actionTimer -= 1;
            } else {
                frameTick += 1;
                if (frameTick >= progressMax) {
                    // frameTick is clamped at progressMax-1. Only mode 2 ends the bonus here. Mode
                    // 1 just holds the last value.
                    frameTick = progressMax - 1;
                    if (bonusMode == 2) {
                        Sprite.setHidden((Object[]) entities[4], true);
                        resetScreenState();
                    }
                }
            }
        }

        if (screenState == 8 && lastDir != -1 && hasProgress(lastDir) && gameState == 1) {
            // Clears the five particles once each time this effect starts again.
            if (hasStarted) {
                for (int i5 = 0; i5 < 5; i5++) {
                    particleLife[i5] = 0;
                }

                hasStarted = false;
            }

            int i6 = playerStats[23] - cameraPos[0] + 2;
            int i7 = playerStats[24] - cameraPos[1] + 2;

            for (int i13 = 0; i13 < 5; i13++) {
                // Masking with MAX_VALUE keeps the value non-negative, so the shifts below never
                // bring in sign bits.
                int i16 = cRockTheRim.random.nextInt() & Integer.MAX_VALUE;
                if (particleLife[i13] <= 0) {
                    particleLife[i13] = 5;
                    int i17 = i16 >> 8;

                    for (int i18 = 0; i18 < 2; i18++) {
                        int i19 = (i13 << 1) + i18;
                        // Each axis takes 8 random bits scaled to 0..5 and 1 bit for the sign,
                        // then the bits shift by 9. levelTable stores x at 2*i and y at 2*i+1,
                        // around the player's position plus 2.
                        levelTable[i19] = (short) ((i17 & 255) * 5 / 255);
                        int shifted = i17 >> 8;
                        if ((shifted & 1) == 0) {
                            levelTable[i19] = (short) (-levelTable[i19]);
                        }

                        i17 = shifted >> 1;
                        if (i18 == 0) {
                            levelTable[i19] += i6;
                        } else {
                            levelTable[i19] += i7;
                        }
                    }
                } else {
                    if (gameState == 1) {
                        // Each of the 3 low zero bits removes 1 life, so life can drop below 0.
                        // The next frame then respawns the particle.
                        for (int i17 = 0; i17 < 3; i17++) {
                            if ((i16 & 1) == 0) {
                                particleLife[i13] -= 1;
                            }

                            i16 >>= 1;
                        }
                    }

                    int i17 = levelTable[i13 << 1];
                    int i21 = levelTable[(i13 << 1) + 1];
                    // Life 1 draws a 3x3 clipped spark and life 2 draws a 7x7 clipped spark. Every
                    // other value draws a single pixel.
                    switch (particleLife[i13]) {
                        case 1:
                            --i17;
                            --i21;
                            graphics.setClip(i17, i21, 3, 3);
                            sparkSprites.drawFrame(graphics, 1, i17 - 7, i21, 0, 0, 0);
                            break;
                        case 2:
                            i17 -= 3;
                            i21 -= 3;
                            graphics.setClip(i17, i21, 7, 7);
                            sparkSprites.drawFrame(graphics, 0, i17 - 0, i21, 0, 0, 0);
                            break;
                        default:
                            graphics.setClip(0, 0, 128, 160);
                            graphics.setColor(16749056);
                            graphics.drawLine(i17, i21, i17, i21);
                            break;
                    }
                }
            }
        } else {
            hasStarted = true;
        }

        drawTransition(graphics);
        if (phase == 2) {
            drawMessagePanel(graphics);
        }

        if (menuPage > 0) {
            // Both timers count down by the elapsed milliseconds and may go below 0. Only values
            // above 0 are treated as running.
            menuPage = (int) (menuPage - (currentTime - lastFrameTime));
        }

        if (flashTimer > 0) {
            flashTimer = (int) (flashTimer - (currentTime - lastFrameTime));
        }

    }

    /**
     * Starts a battle. The lead unit comes from slots 8/9 when side is currentPlayer, otherwise
     * from 10/11. The unit with the lower stats[18] is picked, and a tie picks the second one.
     */
    public static void startBattle(int side) {
        int baseIndex;
        if (side == currentPlayer) {
            baseIndex = 8;
        } else {
            baseIndex = 10;
        }

        Object[] baseUnitA = (Object[]) entities[baseIndex];
        Object[] baseDataA = (Object[]) baseUnitA[2];
        short[] baseStatsA = (short[]) baseDataA[0];
        Object[] baseUnitB = (Object[]) entities[baseIndex + 1];
        Object[] baseDataB = (Object[]) baseUnitB[2];
        short[] baseStatsB = (short[]) baseDataB[0];
        Object[] unitA;
        short[] statsA;
        if (baseStatsA[18] < baseStatsB[18]) {
            unitA = baseUnitA;
            statsA = baseStatsA;
        } else {
            unitA = baseUnitB;
            statsA = baseStatsB;
        }

        int startIndex2;
        int startIndex1;
        if (statsA[0] == currentPlayer) {
            startIndex1 = 10;
            startIndex2 = 8;
        } else {
            startIndex1 = 8;
            startIndex2 = 10;
        }

        int formationSide;
        int facing;
        // Owner 0 is mirrored to negative x. Its team faces 2 and the lead unit faces the opposite
        // way.
        if (statsA[0] == 0) {
            formationSide = -1;
            facing = 2;
        } else {
            formationSide = 1;
            facing = 0;
        }
        short[] var8 = (short[]) formationData[1];
        short[] var7 = (short[]) formationData[2];
        short[] var9;
        short[] var10;
        // Randomly decides which of formationData[3] and formationData[4] goes to the first
        // opposing unit.
        if ((cRockTheRim.random.nextInt() & 1) == 0) {
            var9 = (short[]) formationData[3];
            var10 = (short[]) formationData[4];
        } else {
            var10 = (short[]) formationData[3];
            var9 = (short[]) formationData[4];
        }

        // The lead unit stands 7 px past the right edge of the formationData[1] box and 32 px
        // above it, mirrored by formationSide.
        int anchorX = (var8[0] + var8[2] + 7) * formationSide;
        int anchorY = var8[1] - 32;
        Sprite.queueAction(unitA, 70);
        Sprite.applyPendingAction(unitA);
        Sprite.updateUnit(unitA);
        Sprite.setActiveUnit(unitA);
        Sprite.moveWithCollision(unitA, anchorX, anchorY, 0, 0, false, true);
        Sprite.setFacing(unitA, facing == 2 ? 0 : 2);

        for (int var12 = startIndex2; var12 < startIndex2 + pairCount; var12++) {
            if (entities[var12] != unitA) {
                // Masking to 16 bits keeps the % result non-negative. var7[2] and var7[3] must not
                // be 0.
                int var15 = (var7[0] - (cRockTheRim.random.nextInt() & '\uffff') % var7[2]) * formationSide;
                int var14 = var7[1] + (cRockTheRim.random.nextInt() & '\uffff') % var7[3];
                Sprite.setPendingAction((Object[]) entities[var12], 34);
                Sprite.moveWithCollision((Object[]) entities[var12], var15, var14, 0, 0, false, true);
                Sprite.setFacing((Object[]) entities[var12], facing);
            }
        }

        for (int startIndex = startIndex1; startIndex < startIndex1 + pairCount; startIndex++) {
            short[] var20;
            if (startIndex == startIndex1) {
                var20 = var9;
            } else {
                var20 = var10;
            }

            int var15 = var20[1] + (cRockTheRim.random.nextInt() & '\uffff') % var20[3];
            int var21 = 108;
            // Depth scale in 1/1024 units. For example, scrollX*pixelScaleY 256 and y 128 give
            // 1024+512 = 1536. With horizonY 60 the base x is then -(48<<10)/1536 = -32. The
            // product must not be 0.
            int var19 = 1024 + (var15 << 10) / (scrollX * pixelScaleY);
            int var16 = (-((var21 - horizonY << 10) / var19) - (cRockTheRim.random.nextInt() & '\uffff') % var20[2]) * formationSide;
            Sprite.setPendingAction((Object[]) entities[startIndex], 34);
            Sprite.moveWithCollision((Object[]) entities[startIndex], var16, var15, 0, 0, false, true);
            Sprite.setFacing((Object[]) entities[startIndex], facing);
            if (startIndex == startIndex1) {
                ((short[]) ((Object[]) entities[startIndex])[1])[29] = 3;
            }
        }

        Sprite.queueAction((Object[]) entities[5], 0);
        for (int startIndex = 6; startIndex <= 7; startIndex++) {
            Object[] var23 = (Object[]) entities[startIndex];
            Sprite.setHidden(var23, true);
            Sprite.queueAction(var23, 0);
            Sprite.applyPendingAction(var23);
        }

        for (int startIndex = 8; startIndex < entityCount; startIndex++) {
            short[] var24 = (short[]) ((Object[]) ((Object[]) entities[startIndex])[2])[0];
            // Sets bit 64 in stats[8] of every unit, the same bit arrangeTeams sets when it writes
            // positions directly.
            var24[8] |= 64;
        }

        frozen = true;
        hasStarted = true;
        phase = 0;
        phaseStep = 0;
        battleReady = true;
        frameReady = false;
    }

    /**
     * Picks the top unit of each side by stats[16], with b2[10] breaking ties. Side 0 keeps the
     * first top unit. For the other side, a later unit with an equal rating replaces the earlier
     * one. Each side needs at least one unit, or bestUnit stays null.
     */
    public static void arrangeTeams(boolean flag) {
        Object[] bestUnit = null;
        short bestRating = -1;
        byte bestPriority = -1;
        Object[] bestUnit1 = null;
        short bestRating1 = -1;
        byte bestPriority1 = -1;

        for (int i2 = 0; i2 < pairCount << 1; i2++) {
            Object[] object = (Object[]) entities[8 + i2];
            Object[] object2 = (Object[]) object[2];
            short[] st = (short[]) object2[0];
            byte[] b2 = (byte[]) object2[2];
            if (st[0] == 0) {
                if (st[16] > bestRating || st[16] == bestRating && b2[10] > bestPriority) {
                    bestRating = st[16];
                    bestPriority = b2[10];
                    bestUnit = object;
                }
            } else if (st[16] >= bestRating1 || st[16] == bestRating1 && b2[10] > bestPriority1) {
                bestRating1 = st[16];
                bestPriority1 = b2[10];
                bestUnit1 = object;
            }
        }

        short[] stats0 = (short[]) ((Object[]) bestUnit[2])[0];
        short[] stats1 = (short[]) ((Object[]) bestUnit1[2])[0];
        Sprite.queueAction((Object[]) entities[5], 12);
        short[] region = (short[]) chestData[1];
        short[] cell = (short[]) chestData[2];
        // Places the two picks at the centre of the chestData[1] box, mirrored for side 0, with y
        // moved 3 px down. For example, box (10,20,30,40) gives (-25,-37) and (25,43).
        short newX = (short) -(region[0] + (region[2] >> 1));
        short newY = (short) (-(region[1] + (region[3] >> 1)) + 3);
        short pos1X = (short) (region[0] + (region[2] >> 1));
        short pos1Y = (short) (region[1] + (region[3] >> 1) + 3);
        // When flag is true, units move with collision. Otherwise their coordinates are written
        // directly and bit 64 is set.
        if (flag) {
            Sprite.moveWithCollision(bestUnit, newX, newY, 0, 0, false, true);
            Sprite.moveWithCollision(bestUnit1, pos1X, pos1Y, 0, 0, false, true);
        } else {
            stats0[2] = newX;
            stats0[3] = newY;
            stats1[2] = pos1X;
            stats1[3] = pos1Y;
            stats0[8] |= 64;
            stats1[8] |= 64;
        }

        // Picks one of four x,y,w,h boxes, so chestData[2] must hold at least 16 shorts. Each ally
        // goes to that box's centre, mirrored for side 0.
        int i2 = (cRockTheRim.random.nextInt() & 3) << 2;
        int cellX = cell[i2 + 0] + (cell[i2 + 2] >> 1);
        int cellY = cell[i2 + 1] + (cell[i2 + 3] >> 1);
        Object[] object2 = Sprite.findAlliedUnit(bestUnit);
        short[] st = (short[]) ((Object[]) object2[2])[0];
        Object[] object3 = Sprite.findAlliedUnit(bestUnit1);
        short[] st2 = (short[]) ((Object[]) object3[2])[0];
        if (flag) {
            Sprite.moveWithCollision(object2, -cellX, -cellY, 0, 0, false, true);
            Sprite.moveWithCollision(object3, cellX, cellY, 0, 0, false, true);
        } else {
            st[2] = (short) (-cellX);
            st[3] = (short) (-cellY);
            st[8] |= 64;
            st2[2] = (short) cellX;
            st2[3] = (short) cellY;
            st2[8] |= 64;
        }

        cellArray[0] = bestUnit;
        cellArray[1] = bestUnit1;
        fastMode = true;
        remainingTurns = 3;
        if (flag) {
            // The board changes only when the units actually move.
            currentBoard = boardSprite;
        }

    }

}
