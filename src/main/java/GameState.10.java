import com.samsung.util.AudioClip;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public final class GameState extends Canvas implements Runnable {
	public static Image background;
	// control variables
	public static int screenState;
	public static int subState;
	public static int screenId;
	public static int menuMode;
	public static int cursorPos2;
	public static int cursorPos;
	public static int selection;
	public static int frameIndex;
	public static int tick;
	public static int gameState;
	public static int bonusMode;
	public static int currentAnim;
	public static int earnedPoints;
	public static int earnedBonus;
	public static int earnedExtra;
	public static long currentTime;
	public static long lastFrameTime;
	public static String titleText;
	public static String statusText;
	public static short[] tableData;
	public static boolean isActive;
	public static boolean isLoaded;
	private static boolean painting = false;
	public static boolean paused = false;
	public static boolean paused2;
	public static boolean paused3 = false;
	public static boolean exitRequested = false;
	public static boolean needsRedraw;
	public static boolean needsRedraw2; // repaint flags
    public static boolean needsRedraw4;
	public static int phase2;
	public static int savedFocus;
    public static Object[] entities;
    public static Object[] boardSprite;
    public static Object cachedMenu;
    public static byte[] saveBuffer;
    public static boolean[] flags;
    public static short[] flags2;
    public static boolean[] savedFlags;
    public static short[] savedStats;
    public static Object cachedData;
    public static short lastValue;
    public static int[] scores;
    public static int mode2;

    public static boolean gameOver;


    static Level menu;

    private static byte[][] stringData = new byte[12][];
    private static short[][] stringOffsets = new short[12][];
    // sound management
    static int currentSoundIndex = -1;
    static AudioClip currentClip = null;
    static byte[][] soundData;

    public static String buffer;
    public static String headerText;

    /**
     * Draws a label column at x=3, then a value column at x=95 starting from the same top, one
     * rowData2d per row. Rows are 0 to 3 plus two on/off rows (2 and 3 of the second loops).
     * Returns the width of the value on the row chosen by phase2: 0 to 3 for value rows, 4 and 5
     * for the on/off rows, and 0 otherwise.
     */
    public static int drawInfoPanel(Graphics i, int top, int rowData2d) {
        int textWidth = 0;
        int l = 0;;
        int i3 = top;
        int j3 = 0;
        int i4 = -1;

        byte flg = 0;
        // Style 4 highlights every row while screenState is 5 and subState is 0.
        boolean flagged = screenState == 5 && subState == 0;
        if (flagged) flg = 4;

        for (int ndx = 0; ndx < 6; ndx++) {
            if ((screenState != 4 || ndx != 5) && ndx != 4 && ndx != 5) {
                int l2;
                switch (ndx) {
                    case 0:
                        l2 = 5;
                        i4 = 8;
                        break;
                    case 1:
                        l2 = 5;
                        i4 = 13;
                        break;
                    case 2:
                        l2 = 5;
                        i4 = 4;
                        break;
                    case 3:
                        l2 = 5;
                        i4 = 5;
                        break;
                    default:
                        l2 = -1;
                        i4 = -1;
                        break;
                }

                String s = getString(l2, i4);
                boolean flag2 = false;

                // Label 3 is drawn highlighted alone when subState is 1 outside screen 9 and
                // flags2[1] is 1.
                if (screenState != 9 && subState == 1 && ndx == 3 && flags2[1] == 1) flag2 = true;
                textWidth = drawLabel(i, flag2 ? 4 : flg, s, 3, i3, 20);
                i3 += rowData2d;

                if (textWidth > l) l = textWidth;
            }
        }

        for (int ndx = 0; ndx < 7; ndx++) {
            if (ndx != 0 && ndx != 1 && ndx != 4 && ndx != 5 && ndx != 6) {
                switch (ndx) {
                    case 2:
                        i4 = 7;
                        break;
                    case 3:
                        i4 = 6;
                        break;
                }
                String s1 = getString(5, i4);
                textWidth = drawLabel(i, flg, s1, 3, i3, 20);
                i3 += rowData2d;

                if (textWidth > l) l = textWidth;
            }
        }
        int j = top;
        // From here on, top holds the x of the value column.
        top = 95;

        for (int ndx = 0; ndx < 6; ndx++) {
            if ((screenState != 4 || ndx != 5) && ndx != 4 && ndx != 5) {
                if (ndx == 3) {
                    // The value for row 3 stays blank while flags2[1] is 1, but the row still
                    // takes up its height.
                    if (flags2[1] == 1) {
                        j += rowData2d;
                        continue;
                    }
                    switch (flags2[ndx]) {
                        case 1:
                            buffer = getString(2, 13);
                            buffer += " ";
                            buffer += Integer.toString(flags2[2]);

                            String s3width = getString(2, 13);
                            if (ndx == 3 && flags2[1] == 1) {
                                textWidth = drawLabel(i, flg, s3width + " - ", 3, j, 20);
                                break;
                            }
                            textWidth = drawLabel(i, flg, buffer, top, j, 17);
                            break;
                        case 2:
                            String s4 = getString(5, 9);
                            if (ndx == 3 && flags2[1] == 1) {
                                textWidth = drawLabel(i, flg, s4 + " - ", 3, j, 20);
                                break;
                            }
                            textWidth = drawLabel(i, flg, s4, top, j, 17);
                            break;
                    }
                } else if (ndx == 0) {
                    int k5 = flags2[ndx];
                    // In mode2 2, row 0 shows currentAnim instead of the stored value.
                    if (mode2 == 2) k5 = currentAnim;
                    switch (k5) {
                        case 0:
                            i4 = 45;
                            break;
                        case 1:
                            i4 = 44;
                            break;
                        case 2:
                            i4 = 43;
                            break;
                    }
                    textWidth = drawLabel(i, flg, getString(0, i4), top - 2, j, 17);
                } else if (ndx == 1) {
                    switch (flags2[ndx]) {
                        case 0:
                            i4 = 11;
                            break;
                        case 1:
                            i4 = 12;
                            break;
                    }
                    textWidth = drawLabel(i, flg, getString(5, i4), top, j, 17);
                } else if (flags2[1] == 0) {
                    int l5 = flags2[ndx];
                    if (ndx == 4) l5 /= 1000;
                    buffer = Integer.toString(l5);
                    textWidth = drawLabel(i, flg, buffer, top, j, 17);
                } else {
                    buffer = Integer.toString(flags2[ndx]);
                    buffer += " ";
                    buffer += getString(5, 10);
                    textWidth = drawLabel(i, flg, buffer, top, j, 17);
                }

                if (phase2 == 0 && ndx == 0 || phase2 == 2 && ndx == 2 || phase2 == 3 && ndx == 3 || phase2 == 1 && ndx == 1) j3 = textWidth;
                j += rowData2d;
            }
        }

        for (int ndx = 0; ndx < 7; ndx++) {
            if (ndx != 0 && ndx != 1 && ndx != 4 && ndx != 5 && ndx != 6) {
                // flags[ndx] picks string 5 when set and string 6 when clear.
                int j5 = !flags[ndx] ? 6 : 5;
                int k3 = drawLabel(i, flg, getString(0, j5), top, j, 17);
                if (phase2 == 5 && ndx == 3 || phase2 == 4 && ndx == 2 || phase2 == 1 && ndx == 1) j3 = k3;
                j += rowData2d;
            }
        }

        return j3;
    }

    /**
     * An unlisted id leaves i at -1, which gives "".
     */
    public static String getLabelText(int id) {
        int i = -1;
        switch (id) {
            case 0:
                i = 16;
                break;

            case 1:
                i = 11;
                break;

            case 2:
                i = 10;
                break;

            case 3:
                i = 13;
                break;

            case 4:
                i = 14;
                break;

            case 5:
                i = 9;
                break;

            case 6:
                i = 8;
                break;

            case 7:
                i = 12;
                break;

            case 8:
                i = 1;
                break;

            case 9:
                i = 6;
                break;

            case 10:
                i = 4;
                break;

            case 11:
                i = 5;
                break;

            case 12:
                i = 3;
                break;

            case 13:
                i = 2;
                break;

            case 14:
                i = 17;
                break;

            case 15:
                i = 0;
                break;
        }
        return getString(1, i);
    }

    public static void setMenuMode(int i) {
        switch (i) {
            case 0: // '\0'
                menuMode = 0;
                break;
            case 1: // '\001'
                menuMode = 1;
                break;
            case 2: // '\002'
                menuMode = 2;
                break;
        }
    }

    public static void proceed() {
        switch (mode2) {
            case 0:
                startScreen(8, null);
                break;
            case 1:
                changeScreen(5);
                break;
            case 2:
                // Screen 4 is shown only when currentAnim is non-negative and at least one earned
                // value is non-zero.
                if (currentAnim >= 0 && (earnedPoints != 0 || earnedBonus != 0 || earnedExtra != 0)) {
                    changeScreen(4);
                    break;
                }
                // setState(11, 0) below also runs after this screen change.
                if (screenId == 26) {
                    changeScreen(3);
                }
                setState(11, 0);
                break;
        }
    }

    public static void sendCommand(int i, int j)
    {
        applySetting(i, j, false);
    }

    /**
     * Acts only on screen 8. p skips the paused2 and gameState 7 checks, but not the screen check.
     */
    public static void applySetting(int i, int j, boolean p)
    {
        if(screenState == 8 && ((j != 1 || !paused2) && gameState != 7 || p))
        {
            if(bonusMode == 2)
                resetScreenState();
            Object obj[] = (Object[])entities[4];
            short word0[] = (short[])obj[1];
            UnitBehavior.setAnimation(obj, i, 0);
            // Cleared after setAnimation and before queueAction.
            word0[18] = 0;
            UnitBehavior.queueAction(obj, j);
            UnitBehavior.setHidden(obj, true);
        }
    }

    /**
     * Only one level of focus is saved. Two calls in a row without -1 lose the earlier focus.
     */
    public static void setState(int i, int j)
    {
        subState = i;
        // -1 restores the previously saved focus
        if(j == -1)
        {
            phase2 = savedFocus;
        } else
        {
            savedFocus = phase2;
            phase2 = j;
        }
        needsRedraw2 = true;
    }

    /**
     * Rounds half up for non-negative i. Example: 7/2 gives 3 with remainder 1, and 1 >= (3>>1)=1,
     * so the result is 4. For 4/3, remainder 1 < 2, so the result is 1. A negative i has a
     * non-positive remainder and is never rounded up. j == 0 throws ArithmeticException.
     */
    public static int divideRounded(int i, int j)
    {
        int k = i / j;
        if(i % j >= j + 1 >> 1)
            k++;
        return k;
    }

    public static void saveState()
    {
        savedFlags[2] = flags[2];
        savedFlags[3] = flags[3];
        for(int i = 0; i < 6; i++)
            savedStats[i] = flags2[i];

    }

    /**
     * Index 0 is left out, so flags2[0] keeps its current value, unlike the other saved stats.
     */
    public static void restoreState()
    {
        flags[2] = savedFlags[2];
        flags[3] = savedFlags[3];
        for(int i = 0; i < 6; i++)
            if(i != 0)
                flags2[i] = savedStats[i];

    }

    public GameState()
    {
        // init runs before the thread starts, so run never sees uninitialised state.
        init();
        setFullScreenMode(true);
        needsRedraw4 = false;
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
            lastFrameTime = currentTime;
            if(screenState != 9 && !paused3)
            {
                long l;
                // Waits until 120 ms have passed since lastFrameTime. A negative difference ends
                // the wait at once, so the loop cannot hang when the clock moves backwards. There
                // is no wait on screen 9 or right after paused3 is set.
                do
                {
                    Thread.yield();
                    l = System.currentTimeMillis() - lastFrameTime;
                } while(l < 120L && l >= 0L);
            }
            currentTime = System.currentTimeMillis() + SplashCanvas.timeOffset;
        }

        // exit
        cRockTheRim.instance.destroyApp(true);
    }

    public void pause()
    {
        clearTouchState();
        paused3 = true;
        stopSound();
    }

    public void show()
    {
        Display.getDisplay(cRockTheRim.instance).setCurrent(this);
    }

    public void hide()
    {
        stopSound();
        Display.getDisplay(cRockTheRim.instance).setCurrent(null);
    }

    public void paint(Graphics g)
    {
        // Guards against reentrant paint calls. The flag is reset at the end and in showNotify.
        if(painting)
            return;
        painting = true;
        if(paused3)
        {
            paused3 = false;
        }
        else
        {
            try
            {
                // A false return ends the run loop, which then destroys the app. Exceptions are
                // caught so that one bad frame does not stop the loop.
                boolean alive = renderFrame(g);
                if(!alive)
                    exitRequested = true;
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
        // This is only true here if paused3 was set during renderFrame, for example by pause. The
        // screen is then blanked to white at a fixed 128x160 and both redraw flags are raised.
        if(paused3)
        {
            g.setClip(0, 0, 128, 160);
            g.setColor(0xffffff);
            g.fillRect(0, 0, 128, 160);
            needsRedraw2 = true;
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
        byte abyte0[] = null;
        RecordStore rms = null;
        try
        {
            rms = RecordStore.openRecordStore("RockTheRim", true);
            if(rms.getNumRecords() != 0)
                abyte0 = rms.getRecord(1);

            // The store is closed before the delete below, because RMS refuses to delete an open
            // store. Setting rms to null stops the final block from closing it twice.
            rms.closeRecordStore();
            rms = null;

            // a record of the wrong size is discarded
            if(abyte0 != null && abyte0.length != expectedLength)
            {
                RecordStore.deleteRecordStore("RockTheRim");
                abyte0 = null;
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

        return abyte0;
    }

    public void showNotify() {
        clearTouchState();
        // The offset grows by however far the last frame time is ahead of the clock, and it never
        // shrinks. This keeps currentTime from going backwards across a hide and show.
        long l = currentTime - System.currentTimeMillis();
        if(l < 0L)
        l = 0L;
        SplashCanvas.timeOffset += l;
        paused = false;
        // The next paint only clears paused3 and draws nothing, and the run loop skips one frame
        // wait.
        paused3 = true;
        needsRedraw2 = true;
        needsRedraw = true;
        // Clears the reentrancy guard in case a paint was cut off while the canvas was hidden.
        painting = false;

        if(screenId == 26 || screenId == 1 || screenState == 9)
        {
            needsRedraw4 = true;
        }
    }

    public void hideNotify()
    {
        paused = true;
        updateMenuState();
        stopSound();
        clearTouchState();
    }

    public void keyRepeated(int i)
    {
    }

    /**
     * Each key maps to its own bit, so masks can be ORed together. Bit 131072 is never produced,
     * and unlisted keys give 0.
     */
    public static int keyToMask(int k)
    {
        switch(k)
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
        if (flags[0])
        {
            if(index < 0)
                return;
            if(soundData[index] == null)
                return;
            stopSound();
            try
            {
                currentClip = new AudioClip(3, soundData[index], 0, soundData[index].length);
                currentClip.play(1, 5);
                currentSoundIndex = index;
            }
            catch(Exception _ex)
            {
                stopSound();
                currentSoundIndex = -1;
            }
        }
    }

    public static void stopSound()
    {
        if(flags[0])
        {
            if(currentSoundIndex < 0)
                return;
            try
            {
                if(currentClip != null)
                {
                    currentClip.stop();

                    currentClip = null;
                }
            }
            catch(Exception _ex) { }
            currentSoundIndex = -1;
        }
    }

    /**
     * Vibration only happens while flags[4] is set.
     */
    public static void vibrate2(int length)
    {
        if(flags[4])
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
    static void setTable(int index, byte[] data, byte[] compressedData)
    {
        stringData[index] = data;
        if(compressedData != null)
        {
            // The given form starts with a little-endian 16-bit count, followed by that many
            // little-endian 16-bit offsets.
            int count = (compressedData[0] & 0xff | (compressedData[1] & 0xff) << 8);
            stringOffsets[index] = new short[count];
            int pos = 2;
            // Java evaluates operands left to right, so the first pos++ reads the low byte and the
            // second reads the high byte.
            for(int i=0; i<count; i++)
                stringOffsets[index][i] = (short) ((compressedData[pos++] & 0xff) + ((compressedData[pos++] & 0xff) << 8));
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
     * After this, setTable must be called again before getString is used on this index.
     */
    static void clearTable(int index)
    {
        stringOffsets[index] = null;
        stringData[index] = null;
    }

    static String getStringAt(int index, int i, int j)
    {
        return getString(index, i + j);
    }

    /**
     * String i runs from the end of string i-1 (or 0) up to one byte before offset i, which skips
     * the zero terminator. Example: data "ab\0c\0" gives offsets {3,5}, so string 0 is j=0, l=2
     * ("ab") and string 1 is j=3, l=1 ("c"). An index outside the table, or an empty entry, yields
     * "".
     */
    static String getString(int index, int i)
    {
        if(i < 0 || i >= stringOffsets[index].length)
            return "";

        // Offsets are read as unsigned 16-bit, so a table may address up to 65535 bytes.
        int j = i != 0 ? stringOffsets[index][i-1] & 0xffff : 0;
        int l = (stringOffsets[index][i] & 0xffff) - j - 1;
        if(l == 0)
            return "";
        return new String(stringData[index], j, l);
    }
}
