import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameState extends Canvas implements Runnable {
    public static int screenId;
    public static boolean headerShown;
    public static boolean needsRedraw2;
    public static int dragX;
    public static String titleText;
    public static String subtitleText;
    public static int phase2;
    public static int pageIndex2;
    public static int scrollOffset;
    public static short[] levelTable;
    public static int tick;
    public static int frameIndex;
    static Level largeFont;
    static Level arrowSprites;
    static Level fontRenderer;
    static Level enemySprites;
    static Level hudPanel;
    static Image[] images;
    static Level backLayer;
    static Level[] layerArray;
    static Image pageImage;
    public static String headerText;
    public static short[] barPositions;
    public static int animStep;
    public static int battleIndex;
    public static int gameState;
    public static Object[] entities;
    public static int pairCount;
    public static Object cachedMenu;
    public static short bonusValue;
    public static int[] scores;
    public static Object[] scoreBoards;
    public static int animCount2;
    public static Object[] animFrames;
    public static int animFrame;
    public static int lives;
    public static int bonusCount;
    public static short[] defaultSlots;
    public static int blockLevel;
    public static String statusLine;
    public static String detailLine;
    public static String hintText;
    public static int mode2;
    public static boolean inRound;
    public static byte difficulty;
    public static byte glowLevel;
    public static byte flashLevel;
    public static boolean confirmPending;
    public static int animFrame2;
    public static boolean[] lockedFlags;
    public static boolean[] hintFlags;
    public static boolean needsRedraw;

    /**
     * glowLevel 1 frees entry 4, and glowLevel 2 frees entries 4 and 5, regardless of the frame
     * table.
     */
    public static boolean isLocked(int index) {
        if (glowLevel == 1) {
            if (index == 4) {
                return false;
            }
        } else if (glowLevel == 2 &&
                (index == 4 || index == 5)) {
            return false;
        }
        // The first frame that lists the index in slot 2 or 3 decides. The entry stays locked
        // until blockLevel passes that frame's level: found at level 2, it is locked while
        // blockLevel is 0, 1 or 2. An index in no frame is unlocked.
        for (int level = 0; level < animCount2; level++) {
            byte[] frame = (byte[]) animFrames[level];
            for (int i = 0; i < 2; i++) {
                if (frame[2 + i] == index) {
                    return blockLevel <= level;
                }
            }
        }

        return false;
    }

    /**
     * The set shrinks as flashLevel rises: level 0 gives entries 1 and 2, level 1 gives only entry
     * 2, and any higher level gives none.
     */
    public static boolean isAvailable(int index) {
        if (flashLevel == 0) {
            if (index == 1 || index == 2) {
                return true;
            }
        } else if (flashLevel == 1 && index == 2) {
            return true;
        }
        return false;
    }

    /**
     * Acts only while slot 2 is zero or below. Reaching the cap in slot 4 clamps the value and
     * reloads slot 2 from slot 3, which makes hasProgress true and blocks further gains until slot
     * 2 drops again.
     */
    public static void advanceProgress(int index, int amount) {
        int[] progress = (int[]) scoreBoards[index];
        if (progress[2] <= 0) {
            progress[0] += amount;
            if (progress[0] >= progress[4]) {
                progress[0] = progress[4];
                progress[2] = progress[3];
                // Covers both sides' entities, stored from entities[8] on, pairCount per side.
                for (int i = 0; i < pairCount << 1; i++) {
                    Object[] sprite = (Object[]) ((Object[]) entities[8 + i])[2];
                    short[] props = (short[]) sprite[0];
                    // Bit 0x400 marks a boosted entity, so each one is boosted only once. The
                    // boost starts from the stored defaults, not the current values, so repeated
                    // calls never compound.
                    if (props[0] == index && (props[8] & 0x400) == 0) {
                        byte[] defaults = (byte[]) sprite[2];
                        // Integer scaling truncates. A default of 100 becomes 115, and a default
                        // of 110 at 125% becomes 137, which the loop below caps at 127.
                        props[18] = (short) (defaults[0] * 115 / 100);
                        props[19] = (short) (defaults[1] * 125 / 100);
                        props[20] = (short) (defaults[2] * 125 / 100);
                        props[21] = (short) (defaults[3] * 115 / 100);
                        props[22] = (short) (defaults[4] * 110 / 100);
                        props[23] = (short) (defaults[5] * 110 / 100);

                        for (int j = 18; j <= 23; j++) {
                            if (props[j] > 127) {
                                props[j] = 127;
                            }
                        }
                        props[8] |= 0x400;
                    }
                }
            }
        }
    }

    public static boolean hasProgress(int index) {
        return ((int[]) scoreBoards[index])[2] > 0;
    }

    /**
     * barPositions is sized for both sides, but only the first pairCount slots are filled.
     * defaultSlots must hold at least pairCount values.
     */
    public static void initSavedSlots() {
        if (defaultSlots != null) {
            if (barPositions == null) {
                barPositions = new short[pairCount << 1];
            }
            for (int i = 0; i < pairCount; i++) {
                barPositions[i] = defaultSlots[i];
            }
            setScreen(7);
        } else {
            if (barPositions == null) {
                barPositions = new short[pairCount << 1];
            }
            for (int i = 0; i < pairCount; i++) {
                barPositions[i] = -1;
            }
            setScreen(6);
        }
    }

    public static void drawMenu(Graphics g) {
        // The header reads phase2 before this frame's key handling, so a change shows on the
        // redraw flagged by needsRedraw2.
        if (headerShown) {
            drawLabelAt(g, 0, getStringAt(8, 0, phase2), 5, 14, 114, 160, 20);
            String title = getString(0, 29);
            if (screenId != 8) {
                drawLabel(g, 3, title, 6, 5, 20);
            }
            titleText = getString(0, 11);
            if (phase2 == 2) {
                subtitleText = null;
            } else {
                subtitleText = getString(0, 4);
            }
        }

        boolean confirm = false;

        // phase2 runs from 0 to 2. Stepping past either end counts as a confirm, and the confirm
        // branch then pins phase2 at 3, so -1 or 3 never stays.
        if ((dragX & 0x1010) != 0) {
            if (phase2 == 0) {
                confirm = true;
            }
            phase2--;

            needsRedraw2 = true;
        } else if ((dragX & 0x16060) != 0) {
            if (phase2 == 2) {
                confirm = true;
            }
            phase2++;

            needsRedraw2 = true;
        } else if ((dragX & 0x8000) != 0) {
            confirm = true;
        }

        if (confirm) {
            // On screen 8, confirming closes the menu by changing gameState instead of the screen.
            if (screenId == 8) {
                gameState = 3;
                needsRedraw = true;
                needsRedraw2 = true;
            } else {
                setScreen(3);
            }
            phase2 = 3;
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
            int r, green, b;
            if (y < midY) {
                r = (colorB >> 16 & 0xff) * y / midY + (colorA >> 16 & 0xff) * (midY - y) / midY;
                green = (colorB >> 8 & 0xff) * y / midY + (colorA >> 8 & 0xff) * (midY - y) / midY;
                b = (colorB & 0xff) * y / midY + (colorA & 0xff) * (midY - y) / midY;
            } else {
                r = (colorC >> 16 & 0xff) * (y - midY) / midY + (colorB >> 16 & 0xff) * (160 - y) / midY;
                green = (colorC >> 8 & 0xff) * (y - midY) / midY + (colorB >> 8 & 0xff) * (160 - y) / midY;
                b = (colorC & 0xff) * (y - midY) / midY + (colorB & 0xff) * (160 - y) / midY;
            }
            g.setColor(0xFF000000 | r << 16 | green << 8 | b);
            g.fillRect(0, y, 128, y + 5);
        }
    }

    public static void drawPageSelect(Graphics g) {
        if (pageIndex2 != 3) {
            fillGradient(g, 0, 255, 0, 0, 160);
        } else {
            fillGradient(g, 0, 31625, 0, 0, 160);
        }

        fontRenderer.setFontStyle(0);
        String category = "";
        if (pageIndex2 >= 3) {
            category = getStringAt(11, 8, pageIndex2);
        }
        String pageName = getStringAt(11, 5, pageIndex2);
        String title = getString(0, 3);
        String banner = getString(0, 0);

        getString(11, 10);
        fontRenderer.drawWrapped(g, title, 126, 158, 80, 50, 40, true);
        if (headerText != null) {
            fontRenderer.drawWrapped(g, banner, 2, 158, 80, 50, 36, true);
        }

        if (pageIndex2 < 3) {
            g.setColor(16777215);
            // This page gets the taller outline when its string equals "URL-PPTT".
            if (getStringAt(11, 2, pageIndex2).compareTo("URL-PPTT") != 0) {
                g.drawRect(11, 31, 105, 89);
            } else {
                g.drawRect(11, 19, 105, 101);
            }

            layerArray[pageIndex2].draw(g, 0, 12, 20, 0, 0, 0);
            fontRenderer.drawWrapped(g, pageName, 64, 125, 115, 50, 1, true);
        } else if (pageIndex2 < 4) {
            try {
                layerArray[pageIndex2].draw(g, 0, 28, 9, 0, 0, 0);
            } catch (Exception e) {
            }
            fontRenderer.drawWrapped(g, pageName, 64, 85, 90, 50, 3, true);
            fontRenderer.setFontStyle(1);
            fontRenderer.drawWrapped(g, category, 64, 71, 90, 50, 3, true);
            fontRenderer.setFontStyle(0);
        } else {
            g.drawImage(pageImage, 64, 10, 17);
            fontRenderer.drawWrapped(g, pageName, 64, 80, 90, 50, 3, true);
            fontRenderer.setFontStyle(1);
            fontRenderer.drawWrapped(g, category, 64, 71, 90, 50, 3, true);
            fontRenderer.setFontStyle(0);
        }

        // Arrow bounce offset; the link label blinks in the second half of the cycle.
        int offset;
        // Eight-frame cycle: the arrow offset runs 0,1,2,3,4,3,2,1, and the link label shows only
        // in frames 4 to 7, so it blinks.
        if ((animFrame2 & 7) < 4) {
            offset = animFrame2 & 3;
        } else {
            offset = 4 - (animFrame2 & 3);
            if (headerText != null) {
                g.setColor(16711680);
                if (pageIndex2 < 3) {
                    g.fillRect(27, 68, 74, 20);
                    drawLabelAt(g, 0, getString(11, 0), 64, 69, 74, 20, 17);
                } else {
                    String urlText = getString(11, 1);
                    // The first draw measures the width, the box is filled behind the text, and
                    // the second draw puts the text on top. (128 - totalWidth) >> 1 centres the
                    // box; a width of 60 starts it at 34.
                    int totalWidth = drawLabel(g, 0, urlText, 64, 122, 17);
                    int padding = 1;
                    if (urlText.charAt(urlText.length() - 1) == 'I' ||
                            urlText.charAt(urlText.length() - 1) == 'N') {
                        padding = 0;
                    }

                    g.fillRect((128 - totalWidth >> 1) - padding, 120, totalWidth + 2, 9);
                    drawLabel(g, 0, urlText, 64, 122, 17);
                    Object released = null;
                }
            }

        }

        ++animFrame2;

        int keyLeft = 0;
        int keyRight = 0;
        // Pages wrap between 0 and 4. Page 3 is skipped in either direction when no URL-SPORTS
        // link is set.
        if ((dragX & 0x1010) != 0) {
            if (pageIndex2 == 0) {
                pageIndex2 = 4;
            } else {
                --pageIndex2;
                if (getPageUrl(pageIndex2) == null &&
                        pageIndex2 == 3) {
                    --pageIndex2;
                }

            }

            // Adding 2 selects the pressed frame of this arrow for this paint.
            keyLeft = 2;
            // A null link hides the blinking label and disables the link key.
            headerText = getPageUrl(pageIndex2);
        } else if ((dragX & 0x2040) != 0) {
            if (pageIndex2 == 4) {
                pageIndex2 = 0;
            } else {
                ++pageIndex2;
                if (getPageUrl(pageIndex2) == null &&
                        pageIndex2 == 3) {
                    ++pageIndex2;
                }

            }

            keyRight = 2;
            headerText = getPageUrl(pageIndex2);
        } else if ((dragX & 0x8000) != 0) {
            updateMenuState();
            setScreen(3);
            phase2 = 5;
            System.gc();
        } else if ((dragX & 0x14020) != 0) {
            if (headerText != null && headerText.length() > 3) {
                (new Thread() {
                    public void run() {
                        try {
                            cRockTheRim.instance.platformRequest(GameState.headerText);
                        } catch (Exception e) {
                        }

                    }
                }).start();
            }
        }

        backLayer.draw(g, 0 + keyLeft, 3 + offset, 68, 0);
        backLayer.draw(g, 1 + keyRight, 111 - offset, 68, 0);
        needsRedraw2 = true;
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
        byte[] attrs = (byte[]) animFrames[animFrame];
        statusLine = null;

        // For a count n, the status line shows n and 2n - 1; for example, 3 and 5.
        byte totalLives = attrs[1];
        statusLine = getString(0, 48);
        statusLine = statusLine + Integer.toString(totalLives);
        statusLine = statusLine + getString(0, 49);
        statusLine = statusLine + Integer.toString(totalLives + (totalLives - 1));

        detailLine = null;
        detailLine = getString(0, 50);
        detailLine = detailLine + getString(0, 51);
        detailLine = detailLine + Integer.toString(lives);
        detailLine = detailLine + new String(" - ");
        detailLine = detailLine + getString(0, 52);
        detailLine = detailLine + Integer.toString(bonusCount);

        hintText = null;
        String roundLabel = getString(0, 46);
        roundLabel = roundLabel + Integer.toString(animFrame + 1);

        // lives is checked first, so when both counts reach the target the lives message wins.
        // Otherwise the round shown is lives + bonusCount + 1; for example, 1 and 1 give 3.
        if (lives == attrs[1]) {
            hintText = roundLabel + " " + getString(0, 62);
        } else if (bonusCount == attrs[1]) {
            hintText = roundLabel + " " + getString(0, 63);
        } else {
            hintText = roundLabel + " - " + getString(0, 47);
            hintText = hintText + Integer.toString(lives + bonusCount + 1);
        }
    }

    public static void startRound() {
        inRound = true;
        playSound(8);

        gameState = 7;

        animStep = 0;

        confirmPending = false;
        // The before/after comparison depends on this order: take the snapshot here, before any
        // level changes below.
        lockedFlags = new boolean[16];
        hintFlags = new boolean[3];
        for (int i = 0; i < 16; i++) {
            lockedFlags[i] = isLocked(i);
        }

        for (int i = 0; i < 3; i++) {
            hintFlags[i] = isAvailable(i);
        }

        ++tick;
        if (mode2 == 2) {
            ++lives;
            buildStatusText();
            advanceAnimation();
            if (blockLevel == 1) {
                if (glowLevel < 2) {
                    glowLevel = 2;
                }

                if (flashLevel == 0) {
                    flashLevel = 1;
                }
            } else if (blockLevel == 2) {
                if (flashLevel == 1) {
                    flashLevel = 2;
                }
            }
        } else {
            // Only difficulty values 1, 2 and 3 change anything; later rounds leave the levels
            // alone. Each branch only raises a level, never lowers it.
            ++difficulty;
            if (difficulty == 1) {
                if (glowLevel == 0) {
                    glowLevel = 1;
                }

                if (flashLevel == 0) {
                    flashLevel = 1;
                }
            } else if (difficulty == 2) {
                if (glowLevel == 1) {
                    glowLevel = 2;
                }
            } else if (difficulty == 3) {
                if (flashLevel == 1) {
                    flashLevel = 2;
                }
            }
        }

        // Flag entries that became unlocked by this round.
        for (int i = 0; i < 16; i++) {
            lockedFlags[i] = lockedFlags[i] && !isLocked(i);
            if (lockedFlags[i]) {
                confirmPending = true;
            }
        }

        // Marks entries that stopped being available this round; these also set confirmPending.
        for (int i = 0; i < 3; i++) {
            hintFlags[i] = hintFlags[i] && !isAvailable(i);
            if (hintFlags[i]) {
                confirmPending = true;
            }
        }

        saveGame();
    }

    public static void endRound() {
        inRound = false;
        playSound(2);

        gameState = 7;

        animStep = 0;
        if (mode2 == 2) {
            ++bonusCount;
            buildStatusText();
            advanceAnimation();
        }

        // Nothing is unlocked on this path, so no confirmation is left pending.
        confirmPending = false;
        saveGame();
    }
}
