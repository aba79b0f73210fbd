import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameState extends Canvas implements Runnable {
   public static int                screenState;
   public static long               currentTime;
   public static boolean            headerShown;
   public static boolean            needsRedraw2;
   public static int                dragX;
   public static long               initTime;
   public static String             titleText;
   public static String             subtitleText;
   public static int                phase2;
   public static int                subState;
   public static int                scrollOffset;
   public static int                lastMapY;
   public static int                frameIndex;
   public static Image              background;
   static Level             backdropSprite;
   static Level             doorLayer;
   static Level             arrowSprites;
   static Level             enemySprites;
   static Level             charSet;
   static Image[]           images;
   public static String             menuText;
   public static short[]            barPositions;
   public static Object[]           itemTable;
   public static int                animStep;
   public static int                scrollSpeed;
   public static String             labelText;
   public static String             primaryValueText;
   public static String             secondaryValueText;
   public static short              cachedOption;
   public static int                pairCount;
   public static boolean[]          flags;
   public static short[]            flags2;
   public static int[]              scores;
   public static Object[]           animFrames;
   public static int                animFrame;
   public static int                mode2;
   public static int                animFrame2;
   public static int                activeTab;

   public static boolean paintMenu(Graphics s) {
      switch (screenState) {
         case 2 -> {
            s.setClip(0, 0, 128, 160);
            backdropSprite.drawFrame(s, 0, 0, 0, 0, 0, 0);
            // The text shows while the low ten bits of currentTime are below 500, about half of
            // each 1024-unit cycle.
            if ((currentTime & 1023L) < 500L) {
               drawLabel(s, 0, getString(0, 30), 64, 86, 17);
            }

            if (subState == 0) {
               // The bar grows 2 px per frame, centred on y 140, and reaches 10 px at step 5, the
               // height of the strip drawn in subState 1.
               int barHeight = animStep * 2;
               s.setColor(16777215);
               s.fillRect(0, 140 - (barHeight >> 1), 128, barHeight);
               if (animStep == 5) {
                  subState = 1;
                  animStep = 0;
               }
            } else if (subState == 2) {
               // This mirrors subState 0, shrinking from 10 px to 0. subState 3 draws no bar.
               int barHeight = 10 - animStep * 2;
               s.setColor(16777215);
               s.fillRect(0, 140 - (barHeight >> 1), 128, barHeight);
               if (animStep == 5) {
                  subState = 3;
                  animStep = 0;
               }
            } else if (subState == 1) {
               s.setColor(16777215);
               s.fillRect(0, 135, 128, 10);
               // menuText scrolls left 5 px per frame from the right edge. Once it has fully left
               // the screen, the bar closes.
               int textWidth = drawLabel(s, 0, menuText, 128 - animStep * 5, 142, 6);
               if (subState == 1 && animStep * 5 > 128 + textWidth) {
                  animStep = 0;
                  subState = 2;
               }
            }

            // One counter drives all three subStates and is reset at each change.
            ++animStep;
            if ((dragX & 16416) != 0) {
               setScreenState(3);
            }
         }
         case 3 -> {
            drawOverlay(s);
            doorLayer.drawFrame(s, 0, 107, 67, 0, 0, 0);
            paintScreen(s, false);
            headerShown = true;
         }
         case 4, 5 -> {
            s.setClip(0, 0, 128, 160);
            if (headerShown) {
               drawOverlay(s);
               s.drawImage(images[activeTab], 0, 20, 0);
               s.setColor(0);
               s.fillRect(0, 19, 128, 1);
               s.fillRect(0, 65, 128, 9);
               charSet.drawFrameAt(s, activeTab, animStep, 10, 0);
            }

            // The frame starts at x 128 and moves left by scrollSpeed, which drops by 3 each frame
            // down to 1, e.g. 26, 23, 20. The next check clamps it so the frame's right edge lands
            // at x 127.
            if (animStep > 127 - charSet.getFrameWidth(activeTab)) {
               animStep -= scrollSpeed;
               if (scrollSpeed > 1) {
                  scrollSpeed -= 3;
               }

               if (scrollSpeed < 1) {
                  scrollSpeed = 1;
               }

               needsRedraw2 = true;
            }

            if (animStep < 127 - charSet.getFrameWidth(activeTab)) {
               animStep = 127 - charSet.getFrameWidth(activeTab);
            }

            int textIndex = -1;
            // Only tabs 0 to 2 have a name. Any other tab passes -1.
            switch (activeTab) {
               case 0 -> textIndex = 0;
               case 1 -> textIndex = 1;
               case 2 -> textIndex = 2;
            }

            int textWidth = drawLabel(s, 0, getString(5, textIndex), 64, 71, 3);
            String altText = null;
            if (isTabLocked(activeTab) && screenState == 5) {
               altText = getString(0, 55);
               subtitleText = null;
            } else {
               subtitleText = getString(0, 4);
            }

            titleText = getString(0, 3);
            if (altText != null) {
               drawLabel(s, 0, altText, 64, 54, 3);
            }

            int rowY = 86;
            int rowHeight = 9;
            drawLabel(s, 3, getString(5, 3), 6, 5, 20);
            int panelWidth = drawInfoPanel(s, 86, rowHeight);
            int centerX = 95;
            int selectedY = rowY;
            rowY += rowHeight;
            if (screenState == 5) {
               s.setClip(0, 0, 128, 160);
               int arrowY;
               int leftArrowX;
               int rightArrowX;
               if (subState == 0) {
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
                  arrowY = selectedY + phase2 * rowHeight + 3 - 3;
                  leftArrowX = centerX - (panelWidth >> 1) - 2 - 3;
                  rightArrowX = centerX + (panelWidth >> 1) + 2;
                  if (phase2 == 0) {
                     leftArrowX -= 2;
                     rightArrowX -= 2;
                  }
               }

               arrowSprites.drawFrame(s, 3, leftArrowX, arrowY, 0, 0, 0);
               arrowSprites.drawFrame(s, 2, rightArrowX, arrowY, 0, 0, 0);
            }

            boolean leave = false;
            if (screenState == 5) {
               if (subState == 0) {
                  int navResult = handleNavigation(3, 5140, 10560, true);
                  // In subState 0 phase2 is the tab cursor, so activeTab follows it. Leaving the
                  // options restores phase2 from activeTab.
                  activeTab = phase2;
                  if (navResult == 1 || navResult == 2) {
                     // Changing tab restarts the slide-in from the right edge at speed 26.
                     animStep = 128;
                     scrollSpeed = 26;
                     needsRedraw2 = true;
                  }

                  titleText = getString(0, 3);
                  if (isTabLocked(activeTab)) {
                     subtitleText = null;
                  } else {
                     subtitleText = getString(0, 0);
                  }

                  if ((dragX & 32768) != 0) {
                     setScreenState(3);
                  } else if ((dragX & 81952) != 0 && !isTabLocked(activeTab)) {
                     subState = 1;
                     phase2 = 0;
                     needsRedraw2 = true;
                  }
               } else {
                  handleNavigation(6, 1028, 2304, true);
                  if ((dragX & 12368) != 0) {
                     if (phase2 == 1) {
                        int nextValue = -1;
                        if ((dragX & 12368) != 0) {
                           switch (flags2[1]) {
                              case 0, 1 -> {
                                 // Switching flags2[1] between 0 and 1 swaps flags2[2] with
                                 // cachedOption, so each setting keeps its own value. A cached 0
                                 // becomes 3. If flags2[1] is neither 0 nor 1, it is set to -1.
                                 short previousOption = cachedOption;
                                 cachedOption = flags2[2];
                                 if (previousOption == 0) {
                                    previousOption = 3;
                                 }

                                 flags2[2] = previousOption;
                                 if (flags2[1] == 0) {
                                    nextValue = 1;
                                 } else {
                                    nextValue = 0;
                                 }
                              }
                           }

                           flags2[1] = (short)nextValue;
                        }
                     } else if (phase2 == 2) {
                        int nextValue = -1;
                        // Mask 12368 is 4112 | 8256, so one of these branches always runs and -1
                        // is never stored. flags2[2] cycles 11,15,21 when flags2[1] is 0 and 3,5,7
                        // otherwise. 4112 steps back and 8256 forward, and an unknown value
                        // restarts at 11 or 3.
                        if ((dragX & 4112) != 0) {
                           if (flags2[1] == 0) {
                              switch (flags2[2]) {
                                 case 11 -> nextValue = 21;
                                 case 15 -> nextValue = 11;
                                 case 21 -> nextValue = 15;
                                 default -> nextValue = 11;
                              }
                           } else {
                              switch (flags2[2]) {
                                 case 3 -> nextValue = 7;
                                 case 5 -> nextValue = 3;
                                 case 7 -> nextValue = 5;
                                 default -> nextValue = 3;
                              }
                           }
                        } else if ((dragX & 8256) != 0) {
                           if (flags2[1] == 0) {
                              switch (flags2[2]) {
                                 case 11 -> nextValue = 15;
                                 case 15 -> nextValue = 21;
                                 case 21 -> nextValue = 11;
                                 default -> nextValue = 11;
                              }
                           } else {
                              switch (flags2[2]) {
                                 case 3 -> nextValue = 5;
                                 case 5 -> nextValue = 7;
                                 case 7 -> nextValue = 3;
                                 default -> nextValue = 3;
                              }
                           }
                        }

                        flags2[2] = (short)nextValue;
                     } else {
                        boolean toggle = false;
                        int index = -1;
                        int maxVal = -1;
                        int minVal = -1;
                        // Row 0 cycles flags2[0] in 0..2 and row 3 cycles flags2[3] in 1..2, both
                        // wrapping either way. Rows 4 and 5 flip flags[2] and flags[3].
                        switch (phase2) {
                           case 0 -> {
                              index = 0;
                              maxVal = 2;
                              minVal = 0;
                           }
                           case 3 -> {
                              index = 3;
                              maxVal = 2;
                              minVal = 1;
                           }
                           case 4 -> {
                              toggle = true;
                              index = 2;
                           }
                           case 5 -> {
                              toggle = true;
                              index = 3;
                           }
                        }

                        if (toggle) {
                           flags[index] = !flags[index];
                        } else if ((dragX & 4112) != 0) {
                           flags2[index]--;
                           if (flags2[index] < minVal) {
                              flags2[index] = (short)maxVal;
                           }
                        } else {
                           flags2[index]++;
                           if (flags2[index] > maxVal) {
                              flags2[index] = (short)minVal;
                           }
                        }
                     }

                     needsRedraw2 = true;
                  }

                  if ((dragX & 32768) != 0) {
                     subState = 0;
                     phase2 = activeTab;
                     needsRedraw2 = true;
                  } else if ((dragX & 81952) != 0 && !isTabLocked(activeTab)) {
                     leave = true;
                  }

                  titleText = getString(0, 3);
                  subtitleText = getString(0, 0);
               }
            } else {
               titleText = getString(0, 10);
               subtitleText = getString(0, 4);
               if ((dragX & 32768) != 0) {
                  setScreenState(3);
               } else if ((dragX & 81952) != 0 && !isTabLocked(activeTab)) {
                  leave = true;
               }
            }

            if (leave) {
               // flags2[0], set on row 0, is applied unless mode2 is 2. mode2 1 also saves before
               // moving on.
               if (mode2 != 2) {
                  selectHitSet(flags2[0]);
               }

               if (mode2 == 1) {
                  saveState();
               }

               if (mode2 == 2) {
                  initSavedSlots();
               } else {
                  setScreenState(6);
               }
            }
         }
      }

      return true;
   }

   public static boolean paintSlotMenu(Graphics s) {
      int filled;
      // filled counts the entries before the first -1, or pairCount if there is none.
      for(filled = 0; filled < pairCount && barPositions[filled] != -1; ++filled) {
      }

      int navAction = handleNavigation(16, 5140, 10560, false);
      boolean textChanged = false;
      if (initTime == 0L) {
         initTime = currentTime;
         // On the first call after initTime is cleared, setting bits 1 and 2 makes navAction at
         // least 3. It then equals neither 1, 2 nor 4, so no scroll or pick happens on that frame,
         // and the value texts are built.
         navAction |= 3;
         textChanged = true;
      }

      if (scrollSpeed != 0) {
         animStep += scrollSpeed;
         // A speed of ±20 reaches ±100 in five frames. The step then resets and phase2 moves one
         // item, to the next for negative speed and the previous for positive, wrapping within
         // 0..15.
         if (animStep <= -100) {
            animStep = 0;
            scrollSpeed = 0;
            ++phase2;
            if (phase2 >= 16) {
               phase2 = 0;
            }

            textChanged = true;
         } else if (animStep >= 100) {
            animStep = 0;
            scrollSpeed = 0;
            --phase2;
            if (phase2 < 0) {
               phase2 = 15;
            }

            textChanged = true;
         }
      }

      byte[] frameData = (byte[])animFrames[animFrame];
      int curPhase = phase2;
      // In mode2 2, items equal to frameData[2] or frameData[3] are locked as well. A locked item
      // gets no default subtitle and cannot be picked.
      boolean lockedFlag = mode2 == 2 && (frameData[2] == curPhase || frameData[3] == curPhase) || isLocked(curPhase);
      s.setClip(0, 0, 128, 160);
      drawOverlay(s);
      short[] stats = (short[])((Object[])((Object[])itemTable[phase2])[2])[0];
      headerShown = true;
      if (textChanged) {
         // stats[16] is split in base 12, e.g. 29 gives 2'5".
         int minutes = stats[16] / 12;
         int seconds = stats[16] % 12;
         primaryValueText = getString(1, 51);
         secondaryValueText = getString(1, 50);
         primaryValueText = String.valueOf(primaryValueText) + minutes;
         primaryValueText = String.valueOf(primaryValueText) + "'";
         primaryValueText = String.valueOf(primaryValueText) + seconds;
         primaryValueText = String.valueOf(primaryValueText) + "\"";
         secondaryValueText = String.valueOf(secondaryValueText) + stats[17];
      }

      int y = 78;
      int lineHeight = 8;
      drawLabel(s, 3, getString(1, stats[13]), 6, y, 20);
      y += lineHeight;
      drawLabel(s, 0, getString(1, stats[14]), 6, y, 20);
      y += lineHeight + 2;
      drawLabel(s, 0, labelText, 6, y, 20);
      y += lineHeight;
      drawLabel(s, 0, getString(1, stats[15]), 64, y, 17);
      y += lineHeight + 2;
      drawLabel(s, 0, String.valueOf(primaryValueText) + secondaryValueText, 6, y, 20);
      y += lineHeight + 1;
      drawLabel(s, 0, getString(1, 53), 6, y, 20);
      drawLabel(s, 0, getString(1, stats[31]), 58, y, 20);
      y += lineHeight + 1;
      drawLabel(s, 0, getString(1, 54), 6, y, 20);
      drawLabel(s, 0, getString(1, stats[32]), 61, y, 20);
      s.setClip(0, 0, 128, 160);
      subtitleText = null;

      for(int i = 0; i < pairCount; ++i) {
         if (barPositions[i] == phase2) {
            subtitleText = getString(0, 1);
         }
      }

      if (subtitleText == null && !lockedFlag) {
         subtitleText = getString(0, 0);
      }

      int originX = 0;
      int index;
      if (scrollSpeed != 0) {
         int side = animStep < 0 ? 5 : -1;
         // While scrolling, one extra item enters on the side being revealed. Slot 5 sits right of
         // the visible 0..4 for negative speed, and slot -1 sits left for positive speed. Java %
         // keeps the sign, so phase2 0 with side -1 gives -3, which is corrected to 13.
         index = (phase2 - 2 + side) % 16;
         if (index < 0) {
            index += 16;
         }

         drawItemSlot(s, index, side, animStep, false, filled);
      }

      // Draws the outer slots in pairs: 0 and 4, then 1 and 3
      for(index = 0; index < 2; ++index) {
         int slot = index;
         for(int r_idx = 0; r_idx < 2; ++r_idx) {
            // Slot s shows item phase2-2+s on a ring of 16. p is never below -2, so one +16 before
            // the modulo is enough.
            int p = phase2 - 2 + slot;
            if (p < 0) {
               p += 16;
            }

            p %= 16;
            boolean hasSlot = false;

            for(int k = 0; k < pairCount; ++k) {
               if (barPositions[k] == p) {
                  hasSlot = true;
               }
            }

            drawItemSlot(s, p, slot, animStep, hasSlot, filled);
            // slot becomes 4 after slot 0 and 3 after slot 1. The centre slot 2 is drawn after
            // this loop so it lies over its neighbours.
            slot = 5 - index - 1;
         }
      }

      if (scrollSpeed == 0) {
         s.setClip(0, 0, 128, 160);
         index = 0;
         // The arrow offset runs 0,1,2,3,4,3,2,1 over eight frames, plus 17 from the centre.
         if ((animFrame2 & 7) < 4) {
            index = animFrame2 & 3;
         } else {
            index = 4 - (animFrame2 & 3);
         }

         index += 17;
         arrowSprites.drawFrame(s, 3, 64 - index - 4, 54, 0, 0, 0);
         arrowSprites.drawFrame(s, 2, 64 + index - 2, 54, 0, 0, 0);
         ++animFrame2;
      }

      boolean selected = false;

      for(index = 0; index < pairCount; ++index) {
         if (barPositions[index] == phase2) {
            selected = true;
         }
      }

      drawItemSlot(s, phase2, 2, animStep, selected, filled);
      drawLabel(s, 3, getString(0, 54), 6, 5, 20);
      if (scrollSpeed == 0) {
         if ((navAction & 3) != 0) {
            if (navAction == 1) {
               scrollSpeed = 20;
            } else if (navAction == 2) {
               scrollSpeed = -20;
            }
         } else if (navAction == 4 && !lockedFlag) {
            headerShown = true;
            boolean remove = false;

            int r_idx;
            for(r_idx = 0; r_idx < pairCount; ++r_idx) {
               // Picking an item already in the list removes it by shifting the later entries
               // left, so a second pick undoes the first.
               if (barPositions[r_idx] == phase2) {
                  for(int i = r_idx + 1; i < pairCount; ++i) {
                     barPositions[i - 1] = barPositions[i];
                  }

                  remove = true;
                  break;
               }
            }

            if (!remove) {
               for(r_idx = 0; r_idx < pairCount; ++r_idx) {
                  if (barPositions[r_idx] == -1) {
                     barPositions[r_idx] = (short)phase2;
                     break;
                  }
               }

               // filled was counted before this append, so filled equal to pairCount-1 means the
               // last free entry was just taken. The screen changes and returns before the
               // auto-scroll below.
               if (filled == pairCount - 1) {
                  if (mode2 == 2) {
                     setScreenState(7);
                  } else {
                     configureLayout(8, barPositions);
                  }

                  return true;
               }

               // After adding an item, the carousel moves on to the next one by itself.
               scrollSpeed = -20;
            }
         }
      }

      if ((dragX & 32768) != 0) {
         // Backing out drops the selection and returns to screen 4 when mode2 is 2, else to screen
         // 5.
         barPositions = null;
         if (mode2 == 2) {
            setScreenState(4);
         } else {
            setScreenState(5);
         }
      }

      return true;
   }

}
