/*
 * Holds state shared across the program: a singleton made by initPlatform, plus public static
 * fields such as platform, mode, sharedFlag, sharedOption and cache that any class reads or writes
 * directly. Through getters and setters the instance keeps the app's frame, event client, decoder
 * panel, playback panel and item list, along with a lazily loaded message bundle and default font.
 * getInstance returns null until initPlatform has run, so initPlatform must come before any caller
 * that uses the instance, such as ToolButton, which asks it for the default font. Each
 * initPlatform call re-detects the OS and overwrites platform, including the value main assigns.
 */
package app.core;

import app.ui.PlaybackPanel;

import com.AppEventHandler;

import decorder.scapDec.DecoderPanel;

import java.awt.Font;
import java.io.RandomAccessFile;
import java.util.Hashtable;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Vector;

import javax.swing.JFrame;

public final class AppState {

    private AppState() {

    }

    private static AppState instance = null;

    /**
     * The instance is created only on the first call, but detectPlatform runs on every call, so
     * platform is reset each time.
     */
    public static void initPlatform() {
        if (instance == null) {
            instance = new AppState();
        }
        AppState.detectPlatform();
    }

    /**
     * Gives null until initPlatform has run; callers such as ToolButton call methods on the result
     * without checking it.
     */
    public static AppState getInstance() {


        return instance;
    }

    /**
     * Needs loadMessages to have set the bundle first; ResourceBundle.getString throws
     * MissingResourceException for a key the bundle lacks.
     */
    private String getMessage(String key) {
        return messages.getString(key);
    }

    /**
     * Backslash only when platform is 0, which detectPlatform gives for an os.name starting with
     * "Windows"; a forward slash otherwise.
     */
    private static String pathSeparator() {
        if (AppState.platform == 0) {
            return "\\";
        }
        return "/";
    }


    private static int stateNone = 0;
    private static int stateActive = 1;
    private static int stateDone = 2;
    private ResourceBundle messages = null;
    private Font defaultFont = null;
    private Font labelFont;
    private static String unusedLabel;

    private static int modeNone = 0;
    private static int modeSingle = 1;
    private static int modeDouble = 2;
    private static int modeTriple = 3;
    private static int modeQuad = 4;

    private static short shortZero = 0;
    private static short shortOne = 1;
    private static short shortOneAlt = 1;



    private static short shortTwo = 2;

    private static short shortThree = 3;

    private static short shortFour = 4;

    /**
     * Public and static, so every class shares one value and can change it without going through
     * the instance.
     */
    public static int sharedFlag = 0;
    private static short shortX = 0;
    private static short shortY = 1;
    private static short shortZ = 2;
    private static int switchOff = 0;
    private static int switchOn = 1;
    /**
     * Public and static; setMode writes this same field.
     */
    public static int mode = 0;
    private static int switchState;
    private static int toggleOff = 0;
    private static int toggleOn = 1;
    private static int toggleState;
    private static int stageZero = 0;
    private static int stageOne = 1;
    private static int stageTwo = 2;
    private static int stageState;
    private static int levelZero = 0;
    private static int levelOne = 1;
    private static int levelTwo = 2;
    private static int levelThree = 3;
    private static int optionOff = 0;
    private static int optionOn = 1;
    private static int colorMaskByte = 0x000000ff;
    private static int colorRed = 0x00ff0000;
    private static int colorLowWord = 0x0000ffff;
    private static int colorPacked = 0x00006600;
    private static int baseValue = 0;
    private static int choiceOff = 0;
    private static int choiceOn = 1;
    private static int selectOff = 0;
    private static int selectOn = 1;
    private static int enableOff = 0;
    private static int enableOn = 1;
    private static int orderZero = 0;
    private static int orderOne = 1;
    private static int orderTwo = 2;
    private static int orderThree = 3;
    private static int markOff = 0;
    private static int markOn = 1;
    private static int lockOff = 0;
    private static int lockOn = 1;
    private static int rankZero = 0;
    private static int rankOne = 1;
    private static int rankTwo = 2;
    private static int rankThree = 3;
    private static int stepZero = 0;
    private static int stepOne = 1;
    private static int stepTwo = 2;
    private static int stepThree = 3;
    private static int stepFour = 4;
    private static int slotZero = 0;
    private static int slotOne = 1;
    private static int slotTwo = 2;
    private static int slotThree = 3;
    private static int slotFour = 4;
    private static int slotFive = 5;
    private static int slotSix = 6;
    private static int phaseZero = 0;
    private static int phaseOne = 1;
    private static int phaseTwo = 2;
    private static String resourcePath = "/rsupport/lib";
    private static int indexZero = 0;
    private static int indexOne = 1;
    private static int indexTwo = 2;
    private static int indexThree = 3;
    private static int indexFour = 4;
    private static int indexFive = 5;
    private static int indexSix = 6;
    private static int indexSeven = 7;
    private char currentChar;
    private char previousChar;
    private int currentX;
    private int currentY;
    private static int tierZero = 0;
    private static int tierOne = 1;
    private static int tierTwo = 2;
    private static int tierThree = 3;

    public final void setClient(AppEventHandler client) {
        this.client = client;
    }

    public final AppEventHandler getClient() {
        return this.client;
    }

    /**
     * frame stays null until setFrame is called, so this needs setFrame to have run first.
     */
    public final void disposeFrame() {
        this.frame.dispose();
    }

    private AppEventHandler client = null;

    /**
     * Loads the "resource_viewer" bundle once, chosen by the default locale's country: "KR" gives
     * Korean, "JP" Japanese, and any other code English (e.g. en_US with "US" gives English). A
     * loading failure is swallowed and leaves messages null, so a later call tries again; after a
     * success the bundle never changes.
     */
    private void loadMessages() {
        if (messages == null) {
            Locale locale = Locale.getDefault();
            String viewerCode = locale.getCountry();
            try {
                if (viewerCode.equals("KR")) {
                    messages = ResourceBundle.getBundle("resource_viewer", Locale.KOREA);
                } else if (viewerCode.equals("JP")) {
                    messages = ResourceBundle.getBundle("resource_viewer", Locale.JAPAN);
                } else {
                    messages = ResourceBundle.getBundle("resource_viewer", Locale.ENGLISH);
                }
            } catch (Exception exception) {
            }
        }
    }

    private static int gradeZero = 0;
    private static int gradeOne = 1;
    private static int gradeTwo = 2;
    private static int signalOff = 0;
    private static int signalOn = 1;

    public final void setHandler(DecoderPanel handler) {
        this.handler = handler;
    }

    public final DecoderPanel getHandler() {
        return this.handler;
    }

    private DecoderPanel handler;

    public static int sharedOption = 0;

    public final void setPanel(PlaybackPanel panel) {
        this.panel = panel;
    }

    public final PlaybackPanel getPanel() {
        return panel;
    }

    private PlaybackPanel panel;

    /**
     * One raw Hashtable shared by all users of the class; Hashtable methods are synchronized, but
     * a sequence of calls is not atomic.
     */
    public static Hashtable cache = new Hashtable();
    private static byte[] buffer;
    private static RandomAccessFile dataFile;
    private static int bufferLength;

    public final Vector getItems() {
        return items;
    }

    public final void setItems(Vector items) {
        this.items = items;
    }

    private Vector items;

    private static void setMode(int mode) {
        AppState.mode = mode;
    }

    private static void setPlatform(int platform) {
        AppState.platform = platform;
    }

    private static int getPlatform() {
        return AppState.platform;
    }

    public final void setFrame(JFrame frame) {
        this.frame = frame;
    }

    public final JFrame getFrame() {
        return this.frame;
    }

    private JFrame frame = null;

    public static void notifyDataRead() {
    }

    public static void notifyDecodeFailed() {
    }

    public static void notifyFileOpened() {
    }

    /**
     * 0 for a Windows os.name and 1 for anything else, as detectPlatform sets it; getDefaultFont
     * and pathSeparator choose their branch from it.
     */
    public static int platform = 0;

    public static int osType = 1;

    /**
     * Built once on first call, in plain style at size 12, and cached after that. The platform at
     * that moment decides the family: a Unicode-escaped font name for 0 and "Arial Black"
     * otherwise. A later platform change does not replace the cached font.
     */
    public final Font getDefaultFont() {
        if (defaultFont == null) {
            if (platform == 0) {
                defaultFont = new Font("\uad74\ub9bc", 0, 12);
            } else {
                defaultFont = new Font("Arial Black", 0, 12);
            }
        }
        return defaultFont;
    }

    /**
     * The Mac branch and the fallback both give 1, so only an os.name starting with "Windows" sets
     * 0.
     */
    private static void detectPlatform() {

        String detectOs = System.getProperty("os.name");
        if (detectOs.startsWith("Windows")) {
            platform = 0;
        } else if (detectOs.startsWith("Mac")) {
            platform = 1;
        } else {
            platform = 1;
        }
    }

    /**
     * Reads sun.arch.data.model and prints it; a null value (some JVMs do not set the property) or
     * any value without "32", such as "64", gives false, while "32" gives true.
     */
    private static boolean is32Bit() {
        try {
            final String s = System.getProperty("sun.arch.data.model");
            System.out.println("java bit : " + s);
            if (s != null && s.contains("32") == true) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
