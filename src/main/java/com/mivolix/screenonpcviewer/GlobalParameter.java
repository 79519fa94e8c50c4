/*
 * Holds process-wide mutable state in public static fields that any class reads and writes
 * directly, with no locking. Two enums map numeric ids to server message types and command types.
 * Their getName lookups scan the constants by id and fall back to the first constant when no id
 * matches.
 */
package com.mivolix.screenonpcviewer;

import java.net.Socket;
import java.util.List;

public class GlobalParameter {
    public static byte ctl_app_type;
    public static byte info_app_type;

    public static boolean is_running;

    // Global TCP socket to the server
    public static Socket tcpSocket;

    public static boolean is_in_error_handling;
    public static boolean is_trying_to_stop;

    public static boolean connection_done;

    public static boolean request_send_file_to_server;

    public static boolean want_to_cancel_file_to_server;

    /**
     * Absolute paths picked in FileMultiChooseFragment. Null until that fragment first creates its
     * view.
     */
    public static List<String> file_name_list_to_be_sent;

    public static String macAddress;
    public static String deviceName; // the Android device name
    /**
     * Fallback returned by SOPCParameterLocalStore.getWifiPasscode when no passcode has been
     * saved.
     */
    public static String wifi_passcode = "a1b2c3d4";
    // IP address parts of the last/desired WIFI connection
    public static String ipAddress0 = "10";
    /**
     * These four strings are the fallbacks the SOPCParameterLocalStore IP getters return for parts
     * that have not been saved.
     */
    public static String ipAddress1 = "1";
    public static String ipAddress2 = "168";
    public static String ipAddress3 = "192";

    // use for clipboard
    public static String wifi_clipboard_content;

    // information of info server
    public static int info_server_version_code;
    public static int info_server_major_version;
    public static int info_server_minor_version;
    public static int info_server_build_version;
    public static int info_server_api_level;

    /**
     * Types of messages received from the server
     */
    public enum ServerMessageType {
        /**
         * Here the ids match the declaration order, 0 to 4.
         */
        SOPC_DEVICE_NAME(0),
        SOPC_INFO(1),
        SOPC_CTL_VTD(2),
        SOPC_CLIPBOARD(3),
        SOPC_FILE_TO_PC(4);

        private final int id;

        ServerMessageType(final int newValue) {
            id = newValue;
        }

        public int getId() { return id; }

        /**
         * Scans values() from last to first for a matching id. An unknown id such as 7 returns
         * SOPC_DEVICE_NAME, the first constant, so callers cannot tell it apart from a real 0.
         */
        public static ServerMessageType getName(final int message_type_value)
        {
            final ServerMessageType[] message_types = ServerMessageType.values();
            for (int i = message_types.length - 1; i >= 0; --i)
            {
                if (message_types[i].getId() == message_type_value)
                {
                    return message_types[i];
                }
            }
            return message_types[0];
        }
    }

    /**
     * OperationType
     */

    public enum CommandOperationType {
        RESET(0),
        NOP(1),
        NAV_HOME(2),
        NAV_BACK(3),
        NAV_RECENT(4),

        MOUSE_LEFT_SINGLE(5),
        MOUSE_RIGHT_SINGLE(6),
        MOUSE_DOUBLE(7),

        SWIPE_UP(8),
        SWIPE_DOWN(9),
        FAST_SWIPE_UP(10),
        FAST_SWIPE_DOWN(11),

        SWIPE_LEFT(12),
        SWIPE_RIGHT(13),
        FAST_SWIPE_LEFT(14),
        FAST_SWIPE_RIGHT(15),

        ZOOM_IN(16),
        ZOOM_OUT(17),

        TEXT(18),
        RECEIVE(19),
        COPY(20),
        PASTE(21),
        NAV_VOL_DOWN(22),
        NAV_VOL_UP(23),
        MOUSE_PRESS_RELEASE(24),
        SLOW_PRESS_RELEASE(25),
        SERVER_SCALE(26),
        SERVER_SCREENSHOT(27),
        PAGE_DOWN(28),
        PAGE_UP(29),
        HD_TRIAL(30),

        CAMERA_ROTATE(31),
        CAMERA_LED_TOGGLE(32),
        CAMERA_CONTINUOUS_FOCUS(33),
        CAMERA_FOCUS_AND_LOCK(34),

        FAST_PAGE_DOWN(35),
        FAST_PAGE_UP(36),

        /**
         * The ids jump from 36 to 192. Because getName matches by id and not by ordinal,
         * WIFI_DEVICE_NAME has ordinal 37 but is found only by 192.
         */
        WIFI_DEVICE_NAME(192),
        WIFI_PASSCODE(193),
        FILE_TO_PC_REQUEST(194),
        FILE_TO_PHONE(195),
        CANCEL_FILE_TO_PC(196),
        CANCEL_FILE_TO_PHONE(197),
        CLIPBOARD_DATA_TO_PC_REQUEST(198);

        private final int id;

        CommandOperationType(final int newValue) {
            id = newValue;
        }

        public int getId() { return id; }

        /**
         * Same lookup as ServerMessageType.getName, so an unmatched id returns RESET.
         */
        public static CommandOperationType getName(final int operation_type_value)
        {
            final CommandOperationType[] operation_types = CommandOperationType.values();
            for (int i = operation_types.length - 1; i >= 0; --i)
            {
                if (operation_types[i].getId() == operation_type_value)
                {
                    return operation_types[i];
                }
            }
            return operation_types[0];
        }
    }
}
