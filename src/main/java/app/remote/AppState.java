/*
 * Holds process-wide static state that other classes read and write directly: connection flags,
 * the plain and SSL sockets, the server address and password, display options and the UI language
 * tables. MessageHandler starts reader and writer threads on socket, later moves them to sslSocket
 * and sets secureConnected. DialogActionListener stores languageIndex, and the file browser
 * replaces selectedFiles.
 */
package app.remote;

import config.ConnectionSettings;

import java.net.Socket;
import java.util.ArrayList;

import javax.net.ssl.SSLSocket;

public abstract class AppState {

    public static boolean connected;

    public static boolean serverRunning;

    public static boolean secureConnected;

    public static boolean paused;

    public static Socket socket;

    public static SSLSocket sslSocket;

    public static String deviceKey = "00000000000000000000000000000000";

    // Parts of the server IP address.
    public static String ipPart1 = "192";

    public static String ipPart2 = "168";

    public static String ipPart3 = "1";

    public static String ipPart4 = "10";

    public static String password = "a1b2c3d4";

    public static boolean showTips = true;

    // The settings screen's encryption checkbox, stored as "enableEncryption".
    public static boolean encryptionEnabled;

    public static String serverAddress;

    public static int serverPort;

    /**
     * While true, the connect handler starts a statistics task every 125 ms, and the dialog
     * listener's default action sets stopRequested.
     */
    public static boolean streaming;

    public static boolean ready;

    public static ArrayList receivedFiles;

    /**
     * Replaced with a new empty list each time the file browser builds its view, so earlier
     * selections do not carry over.
     */
    public static ArrayList selectedFiles;

    public static boolean stopRequested;

    public static ConnectionSettings settings;

    // UI language names, their language codes and country codes by index.
    public static final String[] languageNames = {"Automatic Selection", "English", "Arabic (العربية)", "Chinese (简体中文)", "Chinese (繁體中文)", "Dutch (Nederlands)", "French (Français)", "German (Deutsch)", "Hindi (हिंदी)", "Indonesian (Indonesia)", "Italian (Italiano)", "Japanese (日本語)", "Korean (한국어)", "Malay (Bahasa Melayu)", "Polish (Polski)", "Portuguese (Português)", "Russian (Русский)", "Spanish (Español)", "Swedish (Svenska)", "Thai (ไทย)", "Turkish (Türkçe)", "Vietnamese (Tiếng Việt)"};

    /**
     * Parallel to languageNames; all three arrays have 22 entries. Index 3 gives zh with CN, index
     * 4 gives zh with TW, and index 0 pairs with "automatic".
     */
    public static final String[] languageCodes = {"automatic", "en", "ar", "zh", "zh", "nl", "fr", "de", "hi", "in", "it", "ja", "ko", "ms", "pl", "pt", "ru", "es", "sv", "th", "tr", "vi"};

    public static final String[] countryCodes = {"", "", "", "CN", "TW", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", ""};

    /**
     * Index into the three language arrays. 0 is Automatic Selection, and the language dialog
     * saves changes under UiLanguageIndex.
     */
    public static int languageIndex = 0;
}
