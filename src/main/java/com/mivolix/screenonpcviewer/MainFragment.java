/*
 * Runs a remote-screen viewer session: it opens a TCP connection to a server phone, draws the
 * screen images that phone streams onto a SurfaceView, turns taps, drags and pinches into remote
 * commands, and moves clipboard text and files in both directions. Start runs
 * TcpConnectionRunnable on its own thread; on success mainHandler starts a reader thread and the
 * TcpWriteThread, then sends the device name and passcode. The server's SOPC_INFO reply sets
 * GlobalParameter.connection_done, after which post_connection_process sends RESET, starts a NOP
 * timer and lets mainHandler hide the bars and start any pending upload. The reader frames
 * length-prefixed packets and hands each one to onTcpSocketReadyRead, while every outgoing byte
 * goes through the writer's single queue. GlobalParameter statics such as is_running and
 * connection_done coordinate these threads, and Stop closes the socket and ends the writer.
 */
package com.mivolix.screenonpcviewer;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.hardware.SensorManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ActionMenuView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.mivolix.screenonpcviewer.GlobalParameter.CommandOperationType;
import com.mivolix.screenonpcviewer.GlobalParameter.ServerMessageType;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import static com.mivolix.screenonpcviewer.GlobalParameter.CommandOperationType.CANCEL_FILE_TO_PHONE;
import static com.mivolix.screenonpcviewer.GlobalParameter.CommandOperationType.CLIPBOARD_DATA_TO_PC_REQUEST;
import static com.mivolix.screenonpcviewer.GlobalParameter.CommandOperationType.COPY;
import static com.mivolix.screenonpcviewer.GlobalParameter.CommandOperationType.FILE_TO_PC_REQUEST;
import static com.mivolix.screenonpcviewer.GlobalParameter.CommandOperationType.FILE_TO_PHONE;
import static com.mivolix.screenonpcviewer.GlobalParameter.CommandOperationType.MOUSE_LEFT_SINGLE;
import static com.mivolix.screenonpcviewer.GlobalParameter.CommandOperationType.MOUSE_PRESS_RELEASE;
import static com.mivolix.screenonpcviewer.GlobalParameter.CommandOperationType.MOUSE_RIGHT_SINGLE;
import static com.mivolix.screenonpcviewer.GlobalParameter.CommandOperationType.NAV_BACK;
import static com.mivolix.screenonpcviewer.GlobalParameter.CommandOperationType.NAV_HOME;
import static com.mivolix.screenonpcviewer.GlobalParameter.CommandOperationType.NAV_RECENT;
import static com.mivolix.screenonpcviewer.GlobalParameter.CommandOperationType.NAV_VOL_DOWN;
import static com.mivolix.screenonpcviewer.GlobalParameter.CommandOperationType.NAV_VOL_UP;
import static com.mivolix.screenonpcviewer.GlobalParameter.CommandOperationType.NOP;
import static com.mivolix.screenonpcviewer.GlobalParameter.CommandOperationType.PASTE;
import static com.mivolix.screenonpcviewer.GlobalParameter.CommandOperationType.RESET;
import static com.mivolix.screenonpcviewer.GlobalParameter.CommandOperationType.SLOW_PRESS_RELEASE;
import static com.mivolix.screenonpcviewer.GlobalParameter.CommandOperationType.TEXT;
import static com.mivolix.screenonpcviewer.GlobalParameter.CommandOperationType.WIFI_DEVICE_NAME;
import static com.mivolix.screenonpcviewer.GlobalParameter.CommandOperationType.WIFI_PASSCODE;
import static com.mivolix.screenonpcviewer.GlobalParameter.CommandOperationType.ZOOM_IN;
import static com.mivolix.screenonpcviewer.GlobalParameter.CommandOperationType.ZOOM_OUT;
import static com.mivolix.screenonpcviewer.GlobalParameter.ServerMessageType.SOPC_CLIPBOARD;
import static com.mivolix.screenonpcviewer.GlobalParameter.ServerMessageType.SOPC_CTL_VTD;
import static com.mivolix.screenonpcviewer.GlobalParameter.ServerMessageType.SOPC_DEVICE_NAME;
import static com.mivolix.screenonpcviewer.GlobalParameter.ServerMessageType.SOPC_FILE_TO_PC;
import static com.mivolix.screenonpcviewer.GlobalParameter.ServerMessageType.SOPC_INFO;

/**
 * Work is spread over several threads that share plain fields and GlobalParameter statics: the UI
 * thread runs lifecycle, menus and touch; the reader thread runs onTcpSocketReadyRead,
 * doImagePolling, displayImage and post_connection_process; two Timer threads run the NOP sender
 * and the upload; and TcpWriteThread owns the socket output stream.
 */
public class MainFragment extends Fragment {
    private final static String TAG = "EkiEki MainFragment";
    /**
     * What codes for mainHandler: 0 is posted by TcpConnectionRunnable once the socket connects,
     * and 1 is posted by post_connection_process once the server's SOPC_INFO has arrived.
     */
    private final static int MAIN_HANDLER_TCP_SOCKET_CONNECTED = 0;
    private final static int MAIN_HANDLER_TCP_LOGIN_PASSED = 1;

    /**
     * Start creates one connection thread per session; the reader and writer threads are created
     * by mainHandler only after the socket has connected.
     */
    private Thread mTcpConnectionThread = null;
    private Thread mTcpReadThread = null;
    private TcpWriteThread mTcpWriteThread = null;
    /**
     * Lookup table for bytesToHex: each nibble value 0 to 15 indexes the matching hex digit.
     */
    private static final char[] HEX_ARRAY = "0123456789ABCDEF".toCharArray();
    private ConstraintLayout mFragmentConstraintLayout;
    private SurfaceView mSurfaceView;
    private SurfaceHolder mSurfaceHolder;
    private LinearLayout mTopLinearLayout;
    private TextView mRunStateTopTextView;
    private TextView mRunStateTopEdgeTextView;
    private Toolbar mToolBar;
    /**
     * Y position of the top bar when it is shown, set to the system status bar height in
     * onCreateView, so the bar sits just below the status bar.
     */
    private int mToolBar_y;
    private ActionMenuView mActionMenuView;
    private Toolbar mSOPCNavToolBar;
    private ActionMenuView mSOPCNavActionMenuView;
    private LinearLayout mBottomLinearLayout;
    private TextView mRunStateBottomTextView;
    private TextView mRunStateBottomEdgeTextView;

    /**
     * Bottom bar y positions computed in onCreateView from the real screen size: show_nav_y puts
     * the bar above the system navigation bar, and hide_nav_y puts its 20 dp strip at the bottom
     * edge of the real screen.
     */
    private int mRunStateBottomTextView_show_nav_y;
    private int mRunStateBottomTextView_hide_nav_y;

    /**
     * Whether the top and bottom bars are currently shown; the side toolbar arrows read these to
     * decide whether to show or hide, and login and file-to-viewer both set them to false.
     */
    private boolean display_action_bar;
    private boolean display_navigation_bar;

    private static final int READ_WRITE_PERMISSION_REQUEST_CODE = 100;

    /**
     * Request codes for startActivityForResult; onActivityResult reacts only to
     * FILE_TO_SERVER_FILE_CHOOSE_CODE, so the settings screen's result is not read here.
     */
    private static final int FILE_TO_SERVER_FILE_CHOOSE_CODE = 200;
    private static final int SETTING_REQUEST_CODE = 300;

    /**
     * Coarse orientation last reported by the sensor listener; it stays ORIENTATION_UNDEFINED
     * until the listener reports an angle.
     */
    private int curOrientation;

    /**
     * Orientation the layout currently uses; onConfigurationChanged copies curOrientation into it
     * only when the two differ.
     */
    private int screen_orientation;

    /**
     * Counts orientation toasts shown in a row; displayImage shows at most two and resets the
     * count once the image and screen orientations agree.
     */
    private int displayed_orientation_msg = 0;

    private Display mDisplay;
    private WindowManager mWindowManager;
    private Point mDisplaySize;
    /**
     * Current drawing area; portrait uses init_screen_width by init_screen_height and landscape
     * uses them swapped, since onCreate keeps init_screen_width <= init_screen_height.
     */
    private int screen_width, screen_height;
    private int init_screen_width, init_screen_height;
    private boolean navigation_bar_exist;
    private int navigation_bar_height;
    /**
     * Size limits sent to the server in the RESET command, derived once in onCreate from the real
     * display size.
     */
    private int lite_max_width, lite_max_height;

    /**
     * Press point in image pixels and press time, written by mousePressEvent and read by
     * mouseReleaseEvent to tell a click from a drag and to measure the press length.
     */
    private int saved_mouse_to_image_x, saved_mouse_to_image_y;
    private long saved_mouse_press_time;
    /**
     * Entry gate for sendCommand: it is cleared at the start of a send and set again after the
     * packet is queued or the send is refused, so a call that arrives meanwhile is dropped rather
     * than queued.
     */
    private boolean sendCommandReady;
    private boolean view_zoom_mode_initialized;

    /**
     * Last decoded frame; displayImage rescales it, and onConfigurationChanged redraws it after
     * rotation.
     */
    private Bitmap imageReceived;
    private boolean doImagePollingIsBusy;
    private int previous_image_num;
    private long previousTimestamp;
    private int selected_embeded_target_num;
    private int image_width, image_height;
    /**
     * Size of the last frame whose control block did not set the video bit; touch and pinch
     * coordinates are mapped into this size, not into image_width and image_height.
     */
    private int image_width_not_video, image_height_not_video;
    private boolean imageLabel_height_limited;
    /**
     * Size the frame was drawn at on the surface; both stay zero until the first draw, which makes
     * the touch handlers ignore input until then.
     */
    private int scaled_image_width, scaled_image_height;
    private Bitmap imageScaled;
    private boolean selected_embeded_image_is_video;
    private int selected_embeded_image_size;
    /**
     * The 14-byte control block copied out of each image message; findLatestImage decodes it, and
     * img_file_size holds the image byte count from its bytes 2 to 5.
     */
    private byte[] ctl_file_content;
    private long ctl_file_size;
    private byte[] img_file_content;
    private long img_file_size;
    /**
     * Handler on the main looper; background threads post the two MAIN_HANDLER codes to it, and
     * hideStatusMessage posts delayed hides to it.
     */
    private Handler mainHandler;

    /**
     * Receive state for a file coming from the server: the target file and its open stream exist
     * from chunk 0 until the last chunk, a cancel, or the end of the read loop.
     */
    private boolean fileToPCIsBusy;
    private File from_server_file;
    private FileOutputStream from_server_file_os;
    private int latest_image_num;
    private long latestTimestamp;
    private int number_of_images_detected;
    private String currentContentID;

    private ClipboardManager clipBoard;

    private AlertDialog.Builder mConnectionStatusDialogBuilder;
    private AlertDialog mConnectionStatusDialog;

    private Timer nopCommandTimer;

    private String mConnectionStatusMessage;
    /**
     * Set by the dialog's Close button while a receive is busy; the next incoming chunk then
     * deletes the partial file instead of writing.
     */
    private boolean want_to_cancel_file_to_pc;

    /**
     * Send state for the upload timer: index into GlobalParameter.file_name_list_to_be_sent, 512
     * KiB chunk index within the current file, that file's length read at open, and its open
     * stream.
     */
    private Timer fileToServerTimer;
    private int file_id_to_be_sent;
    private int file_chunk_id;
    private long file_body_length;
    private File file = null;
    private BufferedInputStream buf = null;
    private String file_name_to_be_sent;

    private SOPCParameterLocalStore mSOPCParameterLocalStore;

    private ScaleGestureDetector mScaleDetector;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Menus are inflated into the layout's ActionMenuViews in onCreateView instead of the
        // activity options menu.
        setHasOptionsMenu(false);
        this.getActivity().setTitle(" " + getContext().getString(R.string.app_name));

        display_action_bar = true;
        display_navigation_bar = true;

        // GlobalParameter fields are statics that outlive this fragment instance, so each creation
        // clears any upload, clipboard and run state left from before.
        GlobalParameter.request_send_file_to_server = false;
        GlobalParameter.want_to_cancel_file_to_server = false;
        file_id_to_be_sent = 0;
        file_chunk_id = 0;

        fileToPCIsBusy = false;
        from_server_file = null;
        from_server_file_os = null;

        clipBoard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        GlobalParameter.wifi_clipboard_content = null;

        GlobalParameter.is_running = false;
        GlobalParameter.is_in_error_handling = false;
        GlobalParameter.is_trying_to_stop = false;
        GlobalParameter.connection_done = false;
        view_zoom_mode_initialized = false;

        // Load the stored SOPC configuration parameters into the globals
        mSOPCParameterLocalStore = new SOPCParameterLocalStore(getActivity());
        // The four stored address parts are joined as ipAddress3.ipAddress2.ipAddress1.ipAddress0
        // in TcpConnectionRunnable, so ipAddress3 is the first dotted field.
        GlobalParameter.ipAddress3 = mSOPCParameterLocalStore.getIpAddress3();
        GlobalParameter.ipAddress2 = mSOPCParameterLocalStore.getIpAddress2();
        GlobalParameter.ipAddress1 = mSOPCParameterLocalStore.getIpAddress1();
        GlobalParameter.ipAddress0 = mSOPCParameterLocalStore.getIpAddress0();
        GlobalParameter.wifi_passcode = mSOPCParameterLocalStore.getWifiPasscode();

        displayed_orientation_msg = 0;

        curOrientation = Configuration.ORIENTATION_UNDEFINED;
        // The listener is enabled only when the device can report orientation. Otherwise
        // curOrientation stays ORIENTATION_UNDEFINED and never matches a real orientation.
        mOrientationChangeCallback = new OrientationChangeCallback(getContext());
        if (mOrientationChangeCallback.canDetectOrientation()) {
            mOrientationChangeCallback.enable();
        }

        sendCommandReady = true;

        // Get initial screen_height and Screen_width - will be used when screen is rotated
        mWindowManager = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        mDisplay = mWindowManager.getDefaultDisplay();

        mDisplaySize = new Point();
        // getRealSize includes the system bars, so these are full panel dimensions, not the app
        // window size.
        mDisplay.getRealSize(mDisplaySize);
        init_screen_width = mDisplaySize.x;
        init_screen_height = mDisplaySize.y;
        screen_width = init_screen_width;
        screen_height = init_screen_height;
        // The first orientation is inferred from the real size, because the sensor listener may
        // not have reported any angle yet.
        if (screen_width > screen_height) {
            screen_orientation = Configuration.ORIENTATION_LANDSCAPE;
        } else {
            screen_orientation = Configuration.ORIENTATION_PORTRAIT;
        }
        // Always make init_screen_width <= init_screen_height
        if (init_screen_width > init_screen_height) {
            int tmp = init_screen_width;
            init_screen_width = init_screen_height;
            init_screen_height = tmp;
        }

        // lite_max_width and lite_max_height are sent with the RESET command
        lite_max_width = mDisplaySize.x;
        lite_max_height = mDisplaySize.y;
        // Worked examples: 1440x3040 exceeds 2220 and becomes 720x1520; 1080x1920 is portrait over
        // 1600 and becomes 540x960; 1920x1080 is landscape over 1600 and becomes 960x540; 720x1280
        // matches no branch and stays as it is.
        if (lite_max_width > 2220 || lite_max_height > 2220) {
            lite_max_width = lite_max_width / 2;
            lite_max_height = lite_max_height / 2;
        } else if (lite_max_width < lite_max_height && lite_max_height > 1600) {
            lite_max_width = lite_max_width / 2;
            lite_max_height = lite_max_height / 2;
        } else if (lite_max_width > lite_max_height && lite_max_width > 1600) {
            lite_max_width = lite_max_width / 2;
            lite_max_height = lite_max_height / 2;
        }

        imageReceived = null;
        doImagePollingIsBusy = false;
        // Starting at -1 makes the first frame's number differ from the previous one.
        previous_image_num = -1;
        previousTimestamp = 0;

        // Runs on the main thread; the cases below are triggered from the connection thread and
        // the reader thread.
        mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg_from_other_thread) {
                super.handleMessage(msg_from_other_thread);
                switch (msg_from_other_thread.what) {
                    case MAIN_HANDLER_TCP_SOCKET_CONNECTED:
                        // The reader blocks on the socket input and calls onTcpSocketReadyRead on
                        // its own thread for each complete packet.
                        mTcpReadThread = new Thread(new TcpReadRunnable(mainHandler));
                        mTcpReadThread.start();

                        mTcpWriteThread = new TcpWriteThread(mainHandler);
                        mTcpWriteThread.start();
                        mTcpWriteThread.getLooper(); //Must call before TX! get looper instance and initialize the handler

                        // Ensure TcpWriteThread initialises the handler in its runloop
                        while (mTcpWriteThread.mHandler == null) {
                            // getLooper returns once the looper exists, which can be before
                            // onLooperPrepared assigns mHandler, so this polls every 10 ms; any
                            // write before mHandler is set would fail.
                            SystemClock.sleep(10);
                        }
                        // Device name and passcode are the only commands sendCommand lets through
                        // before connection_done, which is what makes this login step possible.
                        onTcpSocketConnected();
                        break;
                    case MAIN_HANDLER_TCP_LOGIN_PASSED:
                    {
                        mSurfaceView.setBackgroundColor(Color.TRANSPARENT);
                        // Hide top and bottom control bar once connected
                        display_action_bar = false;
                        display_navigation_bar = false;
                        // Immersive sticky flags hide both system bars while keeping the layout
                        // stable; a swipe from the edge shows them only briefly.
                        getActivity().getWindow().getDecorView().setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                        View.SYSTEM_UI_FLAG_FULLSCREEN |
                                        View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

                        // Reset status to normal as connection succeeded
                        mRunStateTopEdgeTextView.setBackgroundColor(getResources().getColor(R.color.sop_blue));
                        mRunStateTopTextView.setBackgroundColor(getResources().getColor(R.color.sop_blue));
                        mRunStateBottomTextView.setBackgroundColor(getResources().getColor(R.color.sop_blue));
                        mRunStateBottomEdgeTextView.setBackgroundColor(getResources().getColor(R.color.sop_blue));

                        mTopLinearLayout.animate().y(0).setDuration(250).start();
                        mTopLinearLayout.setVisibility(View.INVISIBLE);
                        mBottomLinearLayout.animate().y(mRunStateBottomTextView_hide_nav_y).setDuration(0).start();
                        mBottomLinearLayout.setVisibility(View.INVISIBLE);

                        // Appends to the "Connecting ..." text that TcpConnectionRunnable put into
                        // the shared message.
                        mConnectionStatusMessage += "\nSuccessfully connected to ScreenOnPC server.";
                        showStatusMessage(mConnectionStatusMessage);
                        // When an upload is pending the dialog is left open, because the upload
                        // timer reuses it for progress.
                        if (!GlobalParameter.request_send_file_to_server) {
                            hideStatusMessage(mConnectionStatusDialog, 2000);
                        }

                        // Start a timer that sends the chosen files to the server phone chunk by chunk
                        if (GlobalParameter.request_send_file_to_server) {
                            file_id_to_be_sent = 0;
                            file_chunk_id = 0;
                            // A new Timer thread ticks every 125 ms, the first tick at once; each
                            // tick queues at most one chunk.
                            fileToServerTimer = new Timer();
                            fileToServerTimer.scheduleAtFixedRate(new TimerTask() {
                                @Override
                                public void run() {
                                    long length = 0;
                                    byte[] data = null;
                                    // Cancel path, raised by the dialog's Close button, by stop,
                                    // or by a file that cannot be opened.
                                    // It closes the open stream, tells the server with
                                    // CANCEL_FILE_TO_PHONE, and stops this timer. The code below
                                    // this block still runs in the same tick, with the request
                                    // flag already cleared.
                                    if (GlobalParameter.want_to_cancel_file_to_server) {
                                        if (buf != null) {
                                            try {
                                                buf.close();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                            buf = null;
                                        }
                                        file = null;

                                        file_id_to_be_sent = 0;
                                        file_chunk_id = 0;
                                        GlobalParameter.request_send_file_to_server = false;
                                        GlobalParameter.want_to_cancel_file_to_server = false;
                                        sendCommand(CANCEL_FILE_TO_PHONE);

                                        fileToServerTimer.cancel();
                                        fileToServerTimer.purge();
                                        fileToServerTimer = null;
                                    }
                                    // Once the request flag is cleared, by cancel or elsewhere,
                                    // the indices reset so a later upload starts from the first
                                    // file's first chunk.
                                    if (!GlobalParameter.request_send_file_to_server) {
                                        file_id_to_be_sent = 0;
                                        file_chunk_id = 0;
                                    }
                                    if (GlobalParameter.request_send_file_to_server) {
                                        // Chunk 0 opens the next file without waiting; for later
                                        // chunks the tick is skipped while any write, whether
                                        // chunk or command, is still queued, so chunks do not
                                        // build up in the writer queue.
                                        if (file_chunk_id == 0) {
                                            file_name_to_be_sent = GlobalParameter.file_name_list_to_be_sent.get(file_id_to_be_sent);
                                            file = new File(file_name_to_be_sent);
                                            // The length is read once at open, and every later
                                            // offset and remaining-size value is computed from it.
                                            file_body_length = file.length();
                                            try {
                                                buf = new BufferedInputStream(new FileInputStream(file));
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                                // A file that cannot be opened ends the transfer:
                                                // the next tick takes the cancel path above.
                                                mConnectionStatusMessage = "- From Viewer Phone to Server Phone" +
                                                                    "\n- Source: " + file_name_to_be_sent +
                                                                    "\n- Cannot open the file: " + e.getMessage();
                                                showStatusMessage(mConnectionStatusMessage);
                                                GlobalParameter.want_to_cancel_file_to_server = true;
                                                return;
                                            }
                                        } else {
                                            if (!mTcpWriteThread.isQueueEmpty()) {
                                                return;
                                            }
                                        }
                                        // Worked example for a 1,200,000-byte file: chunk 0 sees
                                        // 1,200,000 and sends 524,288; chunk 1 sees 675,712 and
                                        // sends 524,288; chunk 2 sees 151,424, sends all of it and
                                        // closes the stream.
                                        long file_remaining_length = file_body_length - (file_chunk_id * 524288L);
                                        try {
                                            // The test is strictly greater, so a remainder of
                                            // exactly 524,288 is treated as the last chunk and
                                            // closes the stream, and an empty file sends one chunk
                                            // with no data bytes.
                                            if (file_remaining_length > 524288L) {
                                                length = 524288L;
                                                data = new byte[524288];
                                                buf.read(data, 0, 524288);
                                            } else {
                                                length = file_remaining_length;
                                                data = new byte[(int) file_remaining_length];
                                                buf.read(data, 0, (int) file_remaining_length);
                                                buf.close();
                                                buf = null;
                                                file = null;
                                            }
                                        } catch (FileNotFoundException e) {
                                            e.printStackTrace();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }

                                        if (data != null) {
                                            // 256-byte header followed by the chunk, rounded up to a multiple of 256
                                            int databuf_length = ((int) length + 256 + 255) / 256 * 256;
                                            // Worked sizes: a full chunk gives (524288 + 511) /
                                            // 256 * 256 = 524,544, which is 256 + 524,288; the
                                            // 151,424-byte last chunk gives 151,808, and its
                                            // padding bytes stay zero.
                                            byte[] databuf = new byte[databuf_length];
                                            // Header layout: bytes 0-3 total buffer length, 4
                                            // zero, 5 FILE_TO_PHONE id, 6-13 whole file length,
                                            // 14-15 low 16 bits of the chunk index, 16-19 this
                                            // chunk's data length, 20 name length, 21 onward the
                                            // name, and the data from 256.
                                            databuf[0] = (byte) ((databuf_length >> 24) & 0xFF);
                                            databuf[1] = (byte) ((databuf_length >> 16) & 0xFF);
                                            databuf[2] = (byte) ((databuf_length >> 8) & 0xFF);
                                            databuf[3] = (byte) ((databuf_length >> 0) & 0xFF);
                                            databuf[4] = (byte) 0;
                                            databuf[5] = (byte) FILE_TO_PHONE.getId();
                                            databuf[6] = (byte) ((file_body_length >> 56) & 0xFF);
                                            databuf[7] = (byte) ((file_body_length >> 48) & 0xFF);
                                            databuf[8] = (byte) ((file_body_length >> 40) & 0xFF);
                                            databuf[9] = (byte) ((file_body_length >> 32) & 0xFF);
                                            databuf[10] = (byte) ((file_body_length >> 24) & 0xFF);
                                            databuf[11] = (byte) ((file_body_length >> 16) & 0xFF);
                                            databuf[12] = (byte) ((file_body_length >> 8) & 0xFF);
                                            databuf[13] = (byte) ((file_body_length >> 0) & 0xFF);
                                            databuf[14] = (byte) ((file_chunk_id >> 8) & 0xFF);
                                            databuf[15] = (byte) ((file_chunk_id >> 0) & 0xFF);
                                            databuf[16] = (byte) ((length >> 24) & 0xFF);
                                            databuf[17] = (byte) ((length >> 16) & 0xFF);
                                            databuf[18] = (byte) ((length >> 8) & 0xFF);
                                            databuf[19] = (byte) ((length >> 0) & 0xFF);
                                            // Only the last path segment is sent; a name without a
                                            // slash is sent as is, because lastIndexOf returns -1.
                                            String file_name_to_be_sent_without_path = file_name_to_be_sent.substring(file_name_to_be_sent.lastIndexOf("/") + 1);
                                            byte[] file_name_to_be_sent_without_path_bytes = file_name_to_be_sent_without_path.getBytes(Charset.forName("UTF-8"));
                                            int string_actual_bytes = file_name_to_be_sent_without_path_bytes.length;
                                            // Capping at 235 keeps the name inside the header,
                                            // since 21 + 235 = 256.
                                            if (string_actual_bytes > 235) {
                                                string_actual_bytes = 235;
                                            }
                                            databuf[20] = (byte) string_actual_bytes;
                                            for (int i = 0; i < string_actual_bytes; i++)
                                                databuf[21 + i] = file_name_to_be_sent_without_path_bytes[i];
                                            System.arraycopy(data, 0, databuf, 256, (int) length);
                                            // Chunks are queued directly on the writer instead of
                                            // through sendCommand, so neither the sendCommandReady
                                            // gate nor the 300 ms pause applies to them.
                                            mTcpWriteThread.setWriteFileData(databuf);

                                            // Progress is shown for chunk 0 and then for chunks 9,
                                            // 19, 29 and so on, that is, about every 5 MB.
                                            if (file_chunk_id == 0 || ((file_chunk_id + 1) % 10) == 0) {
                                                mConnectionStatusMessage = "- From Viewer Phone to Server Phone" +
                                                                    "\n- File Number / Total Files: " + (file_id_to_be_sent + 1) + " / " + GlobalParameter.file_name_list_to_be_sent.size() +
                                                                    "\n- Source: " + file_name_to_be_sent +
                                                                    "\n- Destination: /Download" +
                                                                    "\n- Transferring ......" +
                                                                    "\n- To terminate, click CLOSE" +
                                                                    "\n- Remaining: " + Long.toString(file_remaining_length >> 20) + " MB";
                                                showStatusMessage(mConnectionStatusMessage);
                                            }
                                        }
                                        // True when this tick read everything left; on a read
                                        // failure data stays null, nothing is queued, and the
                                        // chunk index still advances.
                                        if (file_remaining_length <= length) {
                                            // End of current file
                                            if (file_id_to_be_sent >= (GlobalParameter.file_name_list_to_be_sent.size() - 1)) {
                                                // End of Everything
                                                mConnectionStatusMessage = "- From Viewer Phone to Server Phone" +
                                                                    "\n- File Number / Total Files: " + (file_id_to_be_sent + 1) + " / " + GlobalParameter.file_name_list_to_be_sent.size() +
                                                                    "\n- Transfer completed";
                                                showStatusMessage(mConnectionStatusMessage);
                                                hideStatusMessage(mConnectionStatusDialog, 2000);

                                                file_id_to_be_sent = 0;
                                                file_chunk_id = 0;
                                                GlobalParameter.request_send_file_to_server = false;

                                                fileToServerTimer.cancel();
                                                fileToServerTimer.purge();
                                                fileToServerTimer = null;
                                            } else {
                                                // The next tick sees chunk 0 and opens the next file
                                                // in the list.
                                                file_id_to_be_sent++;
                                                file_chunk_id = 0;
                                            }
                                        } else {
                                            file_chunk_id++;
                                        }
                                    }
                                }
                            }, 0, 125);
                        }
                        break;
                    }
                }
            }
        };
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);

        mFragmentConstraintLayout = rootView.findViewById(R.id.fragmentConstraintLayout);
        mSurfaceView = rootView.findViewById(R.id.image_surfaceView);
        // The dark background stays until login succeeds, when mainHandler makes it transparent.
        mSurfaceView.setBackgroundColor(getResources().getColor(R.color.sop_pc_dark_background));
        mSurfaceHolder = mSurfaceView.getHolder();

        mScaleDetector = new ScaleGestureDetector(getContext(), new MyPinchListener());

        mSurfaceView.setOnTouchListener(new View.OnTouchListener() {
            int x, y;
            boolean touchStarted = false;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                x = (int) event.getX();
                y = (int) event.getY();

                // Any touch with two or more pointers goes only to the pinch detector and never
                // becomes a tap or drag.
                if(event.getPointerCount() > 1){
                    mScaleDetector.onTouchEvent(event);
                    return true;
                }

                // With one pointer, getAction equals the plain action code, so these cases match
                // directly.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        touchStarted = true;
                        // The press only records the point and time; the command is chosen and
                        // sent on release.
                        mousePressEvent(x, y);
                        break;
                    }
                    case MotionEvent.ACTION_MOVE:
                        if (touchStarted) {
                            touchStarted = false;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        mouseReleaseEvent(x, y);
                        break;
                }
                return true;
            }
        });

        mTopLinearLayout = rootView.findViewById(R.id.top_linearLayout);
        mRunStateTopTextView = rootView.findViewById(R.id.runStatusTopTextView);
        mRunStateTopEdgeTextView = rootView.findViewById(R.id.runStatusTopEdgeTextView);

        mToolBar = rootView.findViewById(R.id.main_toolBar);
        mActionMenuView = rootView.findViewById(R.id.main_actionMenuView);
        mActionMenuView.setOnMenuItemClickListener(new ActionMenuView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.menu_item_about: {
                        showAboutMessage();
                    }
                    break;

                    case R.id.menu_item_quick_guide: {
                        showQuickGuide();
                    }
                    break;

                    case R.id.menu_item_setting: {
                        Intent intent = new Intent(getActivity(), ConfigActivity.class);
                        // The settings screen edits stored values; onCreate loads them into
                        // GlobalParameter.
                        startActivityForResult(intent, SETTING_REQUEST_CODE);
                        return true;
                    }

                    case R.id.menu_item_vol_down: {
                        sendCommand(NAV_VOL_DOWN);
                    }
                    break;

                    case R.id.menu_item_vol_up: {
                        sendCommand(NAV_VOL_UP);
                    }
                    break;

                    case R.id.menu_item_copy_to_viewer: {
                        // A server reporting API level 29 or higher is asked for its clipboard,
                        // and the reply arrives as SOPC_CLIPBOARD; for lower levels the content
                        // last pushed by the server is used, if any.
                        if (GlobalParameter.info_server_api_level >= 29) {
                            sendCommand(CLIPBOARD_DATA_TO_PC_REQUEST);
                        } else {
                            if (GlobalParameter.wifi_clipboard_content == null) {
                                Toast.makeText(getContext(), "Need start Viewer and copy data on the Server phone first", Toast.LENGTH_SHORT).show();
                            } else {
                                ClipData clip = ClipData.newPlainText("ScreenOnPC", GlobalParameter.wifi_clipboard_content);
                                clipBoard.setPrimaryClip(clip);
                                Toast.makeText(getContext(), "Clipboard data of Server Phone has been copied to Viewer Phone", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    break;

                    case R.id.menu_item_copy_to_server: {
                        if (!GlobalParameter.is_running) {
                            Toast.makeText(getContext(), "Need start Viewer before copy text", Toast.LENGTH_SHORT).show();
                            break;
                        } else {
                            // Only the first item on the clipboard is sent, coerced to text
                            ClipData clip = clipBoard.getPrimaryClip();
                            if (clip == null) {
                                break;
                            }

                            ClipData.Item item = clip.getItemAt(0);
                            if (item == null) {
                                break;
                            }

                            CharSequence charSequence = item.coerceToText(getContext());
                            if (charSequence == null) {
                                break;
                            }
                            // COPY carries the text in its string field; sendCommand drops it if
                            // another command is still in progress.
                            sendCommand(COPY, 0, 0, charSequence.toString());
                            Toast.makeText(getContext(), "Clipboard data of Viewer Phone has been copied to Server Phone", Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;

                    case R.id.menu_item_file_to_server:
                        if (!GlobalParameter.is_running) {
                            Toast.makeText(getContext(), "Need start Viewer before transfer a file", Toast.LENGTH_SHORT).show();
                            break;
                        } else {
                            // A second upload request is ignored while one is running.
                            if (GlobalParameter.request_send_file_to_server) {
                                break;
                            }
                            // If permission is missing, the request is shown and the user has to
                            // choose the menu item again afterwards.
                            String[] perms = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
                            if (!hasPermissions(getContext(), perms)) {
                                ActivityCompat.requestPermissions(getActivity(), perms, READ_WRITE_PERMISSION_REQUEST_CODE);
                            } else {
                                // The chooser's result is handled in onActivityResult.
                                Intent intent = new Intent(getActivity(), FileMultiChooseActivity.class);
                                startActivityForResult(intent, FILE_TO_SERVER_FILE_CHOOSE_CODE);
                                return true;
                            }
                        }
                        break;

                    case R.id.menu_item_file_to_viewer: {
                        if (!GlobalParameter.is_running) {
                            Toast.makeText(getContext(), "Need start Viewer before transfer a file", Toast.LENGTH_SHORT).show();
                            break;
                        } else {
                            // Asks the server to start sending a file; its chunks arrive as
                            // SOPC_FILE_TO_PC packets in onTcpSocketReadyRead.
                            sendCommand(FILE_TO_PC_REQUEST);
                            getActivity().getWindow().getDecorView().setSystemUiVisibility(
                                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

                            mTopLinearLayout.animate().y(0).setDuration(0).start();
                            mTopLinearLayout.setVisibility(View.INVISIBLE);
                            mBottomLinearLayout.animate().y(mRunStateBottomTextView_hide_nav_y).setDuration(0).start();
                            mBottomLinearLayout.setVisibility(View.INVISIBLE);
                            display_action_bar = false;
                            display_navigation_bar = false;
                        }
                    }
                    break;

                    case R.id.menu_item_start: {
                        // The screen is kept on only while a session is running, and Stop and
                        // onPause clear the flag.
                        on_actionStart_triggered();
                        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                    break;

                    case R.id.menu_item_stop: {
                        on_actionStop_triggered();
                        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                    break;

                    default:
                        break;
                }
                return onOptionsItemSelected(menuItem);
            }
        });

        // Both menus are inflated straight into their ActionMenuViews, which is why
        // setHasOptionsMenu is false.
        Menu mainMenu = mActionMenuView.getMenu();
        MenuInflater mainInflater = new MenuInflater(getContext());
        mainInflater.inflate(R.menu.option_menu, mainMenu);

        mSOPCNavToolBar = rootView.findViewById(R.id.sopc_nav_toolBar);
        mSOPCNavActionMenuView = rootView.findViewById(R.id.sopc_nav_actionMenuView);
        Menu sopcNavMenu = mSOPCNavActionMenuView.getMenu();
        mainInflater.inflate(R.menu.sopc_nav_menu, sopcNavMenu);
        mSOPCNavActionMenuView.setOnMenuItemClickListener(new ActionMenuView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                switch (menuItem.getItemId()) {
                    case R.id.menu_item_show_top: {
                        convertPxToDp(mToolBar.getHeight());
                        convertPxToDp(mBottomLinearLayout.getHeight());
                        Window w = getActivity().getWindow();
                        // When the bars are shown, both are hidden and the system bars go
                        // immersive; otherwise the top bar returns, and the bottom bar returns
                        // only in portrait.
                        if (display_action_bar == true) {
                            w.getDecorView().setSystemUiVisibility(
                                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                            View.SYSTEM_UI_FLAG_FULLSCREEN |
                                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
                            mTopLinearLayout.animate().y(0).setDuration(250).start();
                            mTopLinearLayout.setVisibility(View.INVISIBLE);
                            mBottomLinearLayout.animate().y(mRunStateBottomTextView_hide_nav_y).setDuration(100).start();
                            mBottomLinearLayout.setVisibility(View.INVISIBLE);
                            display_action_bar = false;
                            display_navigation_bar = false;
                        } else {
                            mTopLinearLayout.setTranslationY(0);
                            mTopLinearLayout.setVisibility(View.VISIBLE);
                            mTopLinearLayout.animate().y(mToolBar_y).setDuration(250).start();
                            if (screen_orientation == Configuration.ORIENTATION_PORTRAIT) {
                                mBottomLinearLayout.setVisibility(View.VISIBLE);
                                mBottomLinearLayout.animate().y(mRunStateBottomTextView_show_nav_y).setDuration(100).start();
                            } else {
                                mBottomLinearLayout.animate().y(mRunStateBottomTextView_hide_nav_y).setDuration(100).start();
                                mBottomLinearLayout.setVisibility(View.INVISIBLE);
                            }
                            // These flags omit FULLSCREEN and HIDE_NAVIGATION, so the system bars
                            // reappear while the layout still extends under them.
                            w.getDecorView().setSystemUiVisibility(
                                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                            View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                                            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
                            display_action_bar = true;
                            display_navigation_bar = true;
                        }
                    }
                    break;

                    case R.id.menu_item_show_bottom: {
                        Window w = getActivity().getWindow();
                        // Toggles only the bottom bar; the status bar flag follows
                        // display_action_bar, so the top state is left unchanged.
                        if (display_navigation_bar == true) {
                            if (display_action_bar == true) {
                                w.getDecorView().setSystemUiVisibility(
                                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
                            } else {
                                w.getDecorView().setSystemUiVisibility(
                                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                                View.SYSTEM_UI_FLAG_FULLSCREEN |
                                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
                            }
                            mBottomLinearLayout.animate().y(mRunStateBottomTextView_hide_nav_y).setDuration(250).start();
                            mBottomLinearLayout.setVisibility(View.INVISIBLE);
                            display_navigation_bar = false;
                        } else {
                            if (display_action_bar == true) {
                                w.getDecorView().setSystemUiVisibility(
                                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
                            } else {
                                w.getDecorView().setSystemUiVisibility(
                                        View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                                                View.SYSTEM_UI_FLAG_FULLSCREEN |
                                                View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                                                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                                                View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);
                            }
                            // In landscape the bottom bar is kept hidden, matching
                            // onConfigurationChanged.
                            if (screen_orientation == Configuration.ORIENTATION_PORTRAIT) {
                                mBottomLinearLayout.setVisibility(View.VISIBLE);
                                mBottomLinearLayout.animate().y(mRunStateBottomTextView_show_nav_y).setDuration(250).start();
                            } else {
                                mBottomLinearLayout.animate().y(mRunStateBottomTextView_hide_nav_y).setDuration(250).start();
                                mBottomLinearLayout.setVisibility(View.INVISIBLE);
                            }
                            display_navigation_bar = true;
                        }
                    }
                    break;

                    case R.id.menu_item_sopc_nav_back: {
                        sendCommand(NAV_BACK);
                    }
                    break;

                    case R.id.menu_item_sopc_nav_home: {
                        sendCommand(NAV_HOME);
                    }
                    break;

                    case R.id.menu_item_sopc_nav_recent: {
                        sendCommand(NAV_RECENT);
                    }
                    break;

                    default:
                        break;
                }
                return onOptionsItemSelected(menuItem);
            }
        });

        // After layout, this offsets the side toolbar by half its height minus half its width and
        // moves it down half the screen height; for example, width 600 and height 120 gives
        // translationX -240.
        mSOPCNavToolBar.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int toolBarWidth = mSOPCNavToolBar.getWidth();
                int toolBarHeight = mSOPCNavToolBar.getHeight();
                mSOPCNavToolBar.setTranslationX(-toolBarWidth / 2 + toolBarHeight / 2);
                mSOPCNavToolBar.setTranslationY(screen_height / 2);
                mSOPCNavActionMenuView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });

        // Lets the side toolbar be dragged: DOWN stores the offset between the view and the
        // finger, MOVE places the view at finger plus offset, and UP returns true only when there
        // was no MOVE.
        mSOPCNavToolBar.setOnTouchListener(new View.OnTouchListener() {
            float dX;
            float dY;
            int lastAction;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        dX = v.getX() - event.getRawX();
                        dY = v.getY() - event.getRawY();
                        lastAction = MotionEvent.ACTION_DOWN;
                        break;

                    case MotionEvent.ACTION_MOVE:
                        v.setX(event.getRawX() + dX);
                        v.setY(event.getRawY() + dY);
                        lastAction = MotionEvent.ACTION_MOVE;
                        break;

                    case MotionEvent.ACTION_UP:
                        if (lastAction == MotionEvent.ACTION_DOWN) {
                            break;
                        }
                        return false;

                    default:
                        return false;
                }
                return true;
            }
        });

        Point i_realSize = getRealScreenSize(getContext());
        getAppUsableScreenSize(getContext());
        // The helper returns the bar's thickness in y for both a right-side and a bottom bar, and
        // 0 when there is none.
        navigation_bar_height = getNavigationBarSize(getContext()).y;
        if (navigation_bar_height > 0) {
            navigation_bar_exist = true;
        } else {
            navigation_bar_exist = false;
        }

        mToolBar_y = 0;
        // The system status_bar_height dimension gives the top bar's y; when the resource is not
        // found, the bar stays at 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            mToolBar_y = getResources().getDimensionPixelSize(resourceId);
        }
        mTopLinearLayout.animate().y(mToolBar_y).setDuration(0).start();

        mBottomLinearLayout = rootView.findViewById(R.id.bottom_linearLayout);
        mRunStateBottomTextView = rootView.findViewById(R.id.runStatusBottomTextView);
        mRunStateBottomEdgeTextView = rootView.findViewById(R.id.runStatusBottomEdgeTextView);
        // 20 dp in pixels; for example, at density 3 it is 60 px.
        int textviewBottomHeight = (int)convertDpToPx(20);
        if (navigation_bar_exist) {
            if (screen_orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Worked example for portrait with a 2400 px real height, a 126 px navigation bar
                // and a 60 px strip: show_nav_y = 2214, and hide_nav_y below = 2340.
                mRunStateBottomTextView_show_nav_y = (i_realSize.y - navigation_bar_height - textviewBottomHeight);
            } else {
                mRunStateBottomTextView_show_nav_y = (i_realSize.x - navigation_bar_height - textviewBottomHeight);
            }
        } else {
            if (screen_orientation == Configuration.ORIENTATION_PORTRAIT) {
                mRunStateBottomTextView_show_nav_y = (i_realSize.y - textviewBottomHeight);
            } else {
                mRunStateBottomTextView_show_nav_y = (i_realSize.x - textviewBottomHeight);
            }
        }
        if (screen_orientation == Configuration.ORIENTATION_PORTRAIT) {
            mRunStateBottomTextView_hide_nav_y = (i_realSize.y - textviewBottomHeight);
        } else {
            mRunStateBottomTextView_hide_nav_y = (i_realSize.x - textviewBottomHeight);
        }
        mBottomLinearLayout.animate().y(mRunStateBottomTextView_show_nav_y).setDuration(0).start();

        // The first layout draws behind the system bars while leaving them visible, the same flags
        // as showing both bars.
        getActivity().getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN |
                        View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION);

        // One dialog is reused for connection status, transfer progress and the quick guide; Close
        // sets a cancel flag only for a transfer that is running.
        mConnectionStatusDialogBuilder = new AlertDialog.Builder(getActivity());
        mConnectionStatusDialogBuilder.setPositiveButton("Close", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                if (GlobalParameter.request_send_file_to_server) {
                    GlobalParameter.want_to_cancel_file_to_server = true;
                }
                if (fileToPCIsBusy) {
                    want_to_cancel_file_to_pc = true;
                }
            }
        });
        mConnectionStatusDialogBuilder.setCancelable(true);
        mConnectionStatusDialog = mConnectionStatusDialogBuilder.create();
        // The dialog window does not take input focus.
        mConnectionStatusDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        mConnectionStatusDialog.setMessage(" ");
        // The message view is created only when the dialog is shown, so it is shown once with a
        // placeholder to reach that view and make links clickable, then hidden.
        mConnectionStatusDialog.show();
        TextView textView = mConnectionStatusDialog.findViewById(android.R.id.message);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        mConnectionStatusDialog.hide();

        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Log.d(TAG,"onConfigurationChanged()");
        Log.d(TAG,"doing_orientatin_change false");
        // The decision uses the sensor value, not newConfig, so the layout changes only when the
        // sensor orientation differs from the one in use.
        if (curOrientation != screen_orientation) {
            screen_orientation = curOrientation;
            Log.d(TAG,"doing_orientatin_change true");
            // Portrait restores the initial width and height, while landscape swaps them, so
            // displayImage fits frames to the new shape.
            if (screen_orientation == Configuration.ORIENTATION_PORTRAIT) {
                screen_width = init_screen_width;
                screen_height = init_screen_height;
                if (display_navigation_bar) {
                    mBottomLinearLayout.setVisibility(View.VISIBLE);
                    mBottomLinearLayout.animate().y(mRunStateBottomTextView_show_nav_y).setDuration(250).start();
                }
            } else {
                screen_width = init_screen_height;
                screen_height = init_screen_width;
                mBottomLinearLayout.animate().y(mRunStateBottomTextView_hide_nav_y).setDuration(250).start();
                mBottomLinearLayout.setVisibility(View.INVISIBLE);
            }

            // Recomputes the side toolbar position for the new screen height, in the same way as
            // the first layout.
            int toolBarWidth = mSOPCNavToolBar.getWidth();
            int toolBarHeight = mSOPCNavToolBar.getHeight();
            mSOPCNavToolBar.setTranslationX(-toolBarWidth / 2 + toolBarHeight / 2);
            mSOPCNavToolBar.setTranslationY(screen_height / 2);

            // Redraws at once unless the reader thread is in the middle of decoding a frame.
            if (imageReceived != null && image_width != 0 && image_height != 0) {
                if (!doImagePollingIsBusy) {
                    displayImage();
                }
            }
        }

        if (imageReceived != null) {
            // Redraw once more after the new layout has settled
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    displayImage();
                }
            }, 1000);
        }
    }

    private void showAboutMessage() {
        AlertDialog.Builder mAboutDialog = new AlertDialog.Builder(getActivity());
        StringBuilder aboutMsg_builder = new StringBuilder();
        PackageInfo pinfo;
        String versionName = "unknown";
        PackageManager packageManager = getActivity().getPackageManager();
        try {
            // If the package lookup fails, the version shows as "unknown".
            pinfo = packageManager.getPackageInfo(getContext().getPackageName(), 0);
            versionName = pinfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {}
        String aboutMsg = aboutMsg_builder.append(getContext().getString(R.string.about_software_name_label))
                .append("<br>" + getContext().getString(R.string.about_software_version_label))
                .append(" " + versionName)
                .append("<br>" + getContext().getString(R.string.about_copyright_year_company_label))
                .append("<br>" + getContext().getString(R.string.about_all_rights_reserved_label))
                .append("<br><br>" + getContext().getString(R.string.about_for_more_information_label))
                .append("<br><a href=\"http://www.vendor.example\">http://www.vendor.example</a>")
                .toString();
        // The message is HTML; the link becomes clickable only after show, through the movement
        // method set below.
        mAboutDialog.setMessage(Html.fromHtml(aboutMsg));
        mAboutDialog.setPositiveButton("OK", null);
        mAboutDialog.setCancelable(true);
        AlertDialog mAboutDialogWindow = mAboutDialog.create();
        mAboutDialogWindow.show();
        ((TextView)mAboutDialogWindow.findViewById(android.R.id.message)).setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Compares the app window size with the real size. For a real size of 1080x2400 and a window
     * of 1080x2274 it returns (1080, 126); rotated to 2400x1080 with a window of 2274x1080 it
     * returns (1080, 126) again.
     */
    public static Point getNavigationBarSize(Context context) {
        Point appUsableSize = getAppUsableScreenSize(context);
        Point realScreenSize = getRealScreenSize(context);

        // navigation bar on the right
        if (appUsableSize.x < realScreenSize.x) {
            return new Point(appUsableSize.y, realScreenSize.x - appUsableSize.x);
        }

        // navigation bar at the bottom
        if (appUsableSize.y < realScreenSize.y) {
            return new Point(appUsableSize.x, realScreenSize.y - appUsableSize.y);
        }

        // navigation bar is not present
        return new Point();
    }

    public static Point getAppUsableScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size;
    }
    public static Point getRealScreenSize(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getRealSize(size);
        return size;
    }

    private void on_actionStop_triggered() {
        // The NOP timer is stopped first so it cannot queue another command while the session is
        // closing.
        if (nopCommandTimer != null) {
            nopCommandTimer.cancel();
            nopCommandTimer.purge();
            nopCommandTimer = null;
        }
        if (GlobalParameter.is_running) {
            // During error handling only a stop request is recorded, and is_running stays true.
            if (GlobalParameter.is_in_error_handling) {
                GlobalParameter.is_trying_to_stop = true;
            } else {
                if (GlobalParameter.request_send_file_to_server) {
                    GlobalParameter.want_to_cancel_file_to_server = true;
                    // The 200 ms wait is longer than one 125 ms upload tick, so the timer can see
                    // the cancel and send CANCEL_FILE_TO_PHONE while is_running still allows
                    // commands.
                    SystemClock.sleep(200);
                    GlobalParameter.want_to_cancel_file_to_server = false;
                    GlobalParameter.request_send_file_to_server = false;
                }
                GlobalParameter.is_running = false;
            }
            mRunStateTopEdgeTextView.setBackgroundColor(getResources().getColor(R.color.sop_orange));
            mRunStateTopTextView.setBackgroundColor(getResources().getColor(R.color.sop_orange));
            mRunStateBottomTextView.setBackgroundColor(getResources().getColor(R.color.sop_orange));
            mRunStateBottomEdgeTextView.setBackgroundColor(getResources().getColor(R.color.sop_orange));
            if (GlobalParameter.tcpSocket != null) {
                try {
                    // Closing the socket makes the reader's blocked read fail, so its loop ends;
                    // its own call back here then does nothing, because is_running is already
                    // false.
                    GlobalParameter.tcpSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // Each connection starts its own writer thread, so this session's one ends here.
            if (mTcpWriteThread != null) {
                mTcpWriteThread.quit();
            }
        }
    }

    private void on_actionStart_triggered() {
        if (GlobalParameter.is_running) {
            return;
        } else {
            String[] perm = {"android.permission.READ_EXTERNAL_STORAGE", "android.permission.WRITE_EXTERNAL_STORAGE"};
            // Permission is only requested here, and the connection starts without waiting for the
            // answer.
            if (!hasPermissions(getContext(), perm)) {
                ActivityCompat.requestPermissions(getActivity(), perm, READ_WRITE_PERMISSION_REQUEST_CODE);
            }
            number_of_images_detected = 0;
            GlobalParameter.is_running = true;
            GlobalParameter.connection_done = false;
            view_zoom_mode_initialized = false;
            if (nopCommandTimer != null) {
                nopCommandTimer.cancel();
                nopCommandTimer.purge();
                nopCommandTimer = null;
            }
            start_wifi_connection_using_ip_addr();
        }
    }

    /**
     * Returns true when every permission is granted, and also when the context or array is null or
     * the list is empty.
     */
    public boolean hasPermissions(Context context, String... permissions) {
        if (context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    void start_wifi_connection_using_ip_addr() {
        mTcpConnectionThread = new Thread(new TcpConnectionRunnable(mainHandler));
        mTcpConnectionThread.start();
    }

    /**
     * Runs on the main thread from mainHandler. With manufacturer "Maker" and model "M1": no
     * device name gives "Maker M1", a name of "maker" gives "Maker M1", "Kitchen" gives "Maker
     * Kitchen", and "Maker Tab" stays as it is.
     */
    void onTcpSocketConnected() {
        String manufacturer = Build.MANUFACTURER;

        String model = Build.MODEL;
        String deviceName = Settings.Global.getString(getContext().getContentResolver(), Settings.Global.DEVICE_NAME);
        if (deviceName == null || deviceName.isEmpty()) {
            deviceName = manufacturer + " " + model;
        } else {
            String manufacturer_lower_case = manufacturer.toLowerCase();
            String deviceName_lower_case = deviceName.toLowerCase();
            if (deviceName_lower_case.equals(manufacturer_lower_case)) {
                deviceName = manufacturer + " " + model;
            } else {
                if (!deviceName_lower_case.contains(manufacturer_lower_case)) {
                    deviceName = manufacturer + " " + deviceName;
                }
            }
        }
        sendCommand(WIFI_DEVICE_NAME, 0, 0, deviceName);
        sendCommand(WIFI_PASSCODE, 0, 0, GlobalParameter.wifi_passcode);
    }

    /**
     * The shorter overloads fill the missing arguments with zero coordinates, an empty string and
     * zero duration.
     */
    void sendCommand(CommandOperationType ops_code) { sendCommand(ops_code, 0, 0, "", 0, 0, 0); }
    void sendCommand(CommandOperationType ops_code, int x, int y) { sendCommand(ops_code, x, y, "", 0, 0, 0); }
    void sendCommand(CommandOperationType ops_code, int x, int y, String s) { sendCommand(ops_code, x, y, s, 0, 0, 0); }
    void sendCommand(CommandOperationType ops_code, int x, int y, String s, int x2, int y2) { sendCommand(ops_code, x, y, s, x2, y2, 0); }
    void sendCommand(CommandOperationType ops_code, int mouse_x_or_scroll_amount, int mouse_y, String string, int second_mouse_x, int second_mouse_y, int duration) {
        if (sendCommandReady == false) {return;}
        sendCommandReady = false;

        // Before SOPC_INFO sets connection_done, only the device name and passcode may go out;
        // everything is refused while stopped, while stopping, or during error handling.
        if (!GlobalParameter.is_running
                || GlobalParameter.is_in_error_handling
                || GlobalParameter.is_trying_to_stop
                || (ops_code != WIFI_DEVICE_NAME && ops_code != WIFI_PASSCODE && !GlobalParameter.connection_done)) {
            sendCommandReady = true;
            return;
        }

        byte[] databuf;
        if (ops_code == TEXT || ops_code == COPY || ops_code == PASTE || ops_code == WIFI_DEVICE_NAME || ops_code == WIFI_PASSCODE) {
            byte[] string_bytes = string.getBytes(Charset.forName("UTF-8"));
            int string_actual_bytes = string_bytes.length;
            // 12-byte header followed by the string, rounded up to a multiple of 256
            int databuf_length = (string_actual_bytes + 12 + 255) / 256 * 256;
            if (databuf_length < 256) {
                databuf_length = 256;
            }
            databuf = new byte[databuf_length];
            // Header layout: bytes 0-3 buffer length, 4 zero, 5 op id, 6-7 and 8-9 the low 16 bits
            // of x and y, 10-11 the low 16 bits of the string length, and the string from 12.
            databuf[0] = (byte) ((databuf_length >> 24) & 0xFF);
            databuf[1] = (byte) ((databuf_length >> 16) & 0xFF);
            databuf[2] = (byte) ((databuf_length >> 8) & 0xFF);
            databuf[3] = (byte) ((databuf_length >> 0) & 0xFF);
            databuf[4] = (byte) 0;
            databuf[5] = (byte) ops_code.getId();
            databuf[6] = (byte) ((mouse_x_or_scroll_amount >> 8) & 0xFF);
            databuf[7] = (byte) ((mouse_x_or_scroll_amount >> 0) & 0xFF);
            databuf[8] = (byte) ((mouse_y >> 8) & 0xFF);
            databuf[9] = (byte) ((mouse_y >> 0) & 0xFF);
            databuf[10] = (byte) ((string_actual_bytes >> 8) & 0xFF);
            databuf[11] = (byte) ((string_actual_bytes >> 0) & 0xFF);
            for (int i = 0; i < string_actual_bytes; i++)
                databuf[12 + i] = string_bytes[i];
            // Unused bytes up to 256 are filled with their own index; in larger buffers the bytes
            // beyond 256 stay zero.
            for (int i = 12 + string_actual_bytes; i < 256; i++)
                databuf[i] = (byte) (i & 0xFF);
        } else if (ops_code == MOUSE_PRESS_RELEASE || ops_code == SLOW_PRESS_RELEASE) {
            int databuf_length = 256;
            databuf = new byte[databuf_length];
            // Bytes 0-3 hold 256, the fixed size of this packet; the first point is at 6-9, the
            // second at 12-15 and the duration at 16-17.
            databuf[0] = (byte) 0x00;
            databuf[1] = (byte) 0x00;
            databuf[2] = (byte) 0x01;
            databuf[3] = (byte) 0x00;
            databuf[4] = (byte) 0;
            databuf[5] = (byte) ops_code.getId();
            databuf[6] = (byte) ((mouse_x_or_scroll_amount >> 8) & 0xFF);
            databuf[7] = (byte) ((mouse_x_or_scroll_amount >> 0) & 0xFF);
            databuf[8] = (byte) ((mouse_y >> 8) & 0xFF);
            databuf[9] = (byte) ((mouse_y >> 0) & 0xFF);
            databuf[10] = (byte) 0x00;
            databuf[11] = (byte) 0x00;
            databuf[12] = (byte) ((second_mouse_x >> 8) & 0xFF);
            databuf[13] = (byte) ((second_mouse_x >> 0) & 0xFF);
            databuf[14] = (byte) ((second_mouse_y >> 8) & 0xFF);
            databuf[15] = (byte) ((second_mouse_y >> 0) & 0xFF);
            databuf[16] = (byte) ((duration >> 8) & 0xFF);
            databuf[17] = (byte) ((duration >> 0) & 0xFF);
            for (int i = 18; i < databuf_length; i++)
                databuf[i] = (byte) (i & 0xFF);
        } else {
            int databuf_length = 256;
            databuf = new byte[databuf_length];
            databuf[0] = (byte) 0x00;
            databuf[1] = (byte) 0x00;
            databuf[2] = (byte) 0x01;
            databuf[3] = (byte) 0x00;
            databuf[4] = (byte) 0;
            databuf[5] = (byte) ops_code.getId();
            databuf[6] = (byte) ((mouse_x_or_scroll_amount >> 8) & 0xFF);
            databuf[7] = (byte) ((mouse_x_or_scroll_amount >> 0) & 0xFF);
            databuf[8] = (byte) ((mouse_y >> 8) & 0xFF);
            databuf[9] = (byte) ((mouse_y >> 0) & 0xFF);
            databuf[10] = (byte) 0x00;
            databuf[11] = (byte) 0x00;
            // For every other op the second point field repeats the first point.
            databuf[12] = (byte) ((mouse_x_or_scroll_amount >> 8) & 0xFF);
            databuf[13] = (byte) ((mouse_x_or_scroll_amount >> 0) & 0xFF);
            databuf[14] = (byte) ((mouse_y >> 8) & 0xFF);
            databuf[15] = (byte) ((mouse_y >> 0) & 0xFF);
            databuf[16] = (byte) ((duration >> 8) & 0xFF);
            databuf[17] = (byte) ((duration >> 0) & 0xFF);
            for (int i = 18; i < databuf_length; i++)
                databuf[i] = (byte) (i & 0xFF);
        }
        sendWifiMessage(ops_code, databuf);
    }

    private void sendWifiMessage(CommandOperationType cmd, byte[] buf) {
        // Queued on the writer thread; the actual socket write happens there in order.
        mTcpWriteThread.writeMessageData(buf);
        if (cmd != WIFI_DEVICE_NAME && cmd != WIFI_PASSCODE && cmd != FILE_TO_PHONE) {
            // Ordinary commands hold the caller for 300 ms before the gate reopens, so commands
            // are spaced at least that far apart and calls arriving meanwhile are dropped; when
            // called from a touch handler, this pause runs on the UI thread.
            SystemClock.sleep(300);
        }
        sendCommandReady = true;
    }

    /**
     * Runs on the reader thread. byteBuf is the whole packet including its 4-byte length prefix,
     * so byte 4 is the message type and payload offsets count from the start of the packet.
     */
    private void onTcpSocketReadyRead(byte[] byteBuf) {
        int numOfBytes=byteBuf.length;
        byte[] byteBuf_body = null;
        ServerMessageType messageType = ServerMessageType.getName(byteBuf[4] & 0xFF);
        // Before login only SOPC_DEVICE_NAME and SOPC_INFO are handled, and afterwards only
        // images, clipboard and file chunks, so any other type in either phase is ignored.
        if (GlobalParameter.connection_done) {
            if (messageType == SOPC_CTL_VTD) {
                // An image packet is the 5-byte prefix, the 14-byte control block at offsets 5 to
                // 18, and the encoded image from 19.
                if (numOfBytes > 64) {
                    ctl_file_size = 14;
                    ctl_file_content = Arrays.copyOfRange(byteBuf, 5, 5 + (int) ctl_file_size);
                    img_file_size = (((long) ctl_file_content[2] & 0xFFL) << 24)
                            | (((long) ctl_file_content[3] & 0xFFL) << 16)
                            | (((long) ctl_file_content[4] & 0xFFL) << 8)
                            | (((long) ctl_file_content[5] & 0xFFL) << 0);
                    doImagePolling(true, (int) img_file_size, numOfBytes, byteBuf);
                }
            } else if (messageType == SOPC_CLIPBOARD) {
                if (numOfBytes < 7) {
                    return;
                }
                // The text length is a 16-bit value at bytes 5-6; for example, a declared 40 with
                // only 30 bytes present keeps the 30 that arrived.
                int clipboardStringSize = ((byteBuf[5] & 0xFF) << 8) | (byteBuf[6] & 0xFF);
                if (clipboardStringSize <= numOfBytes - 7) {
                    byteBuf_body = Arrays.copyOfRange(byteBuf, 7, 7 + clipboardStringSize);
                } else {
                    byteBuf_body = Arrays.copyOfRange(byteBuf, 7, numOfBytes);
                }
                GlobalParameter.wifi_clipboard_content = new String(byteBuf_body, Charset.forName("UTF-8"));
                // For a server at API level 29 or higher the text answers this viewer's request
                // and goes straight to the local clipboard; for lower levels it is only stored for
                // the copy menu item.
                if (GlobalParameter.info_server_api_level >= 29) {
                    if (GlobalParameter.wifi_clipboard_content == null) {
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getContext(), "Need start Viewer and copy data on the Server phone first", Toast.LENGTH_SHORT).show();
                            }
                        });
                    } else {
                        ClipData clip = ClipData.newPlainText("ScreenOnPC", GlobalParameter.wifi_clipboard_content);
                        clipBoard.setPrimaryClip(clip);
                        ((Activity) getContext()).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getContext(), "Clipboard data of Server Phone has been copied to Viewer Phone", Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            } else if (messageType == SOPC_FILE_TO_PC) {
                if (numOfBytes < 256) {
                    return;
                }
                // Incoming chunk header: bytes 5-12 whole file length, 13-14 chunk index, 15-18
                // chunk length, 19 name length, name from 20 and data from 256, each field one
                // byte earlier than in the outgoing layout.
                long fts_file_length = (((long)byteBuf[5] & 0xFF) << 56) | (((long)byteBuf[6] & 0xFF) << 48) | (((long)byteBuf[7] & 0xFF) << 40) | (((long)byteBuf[8] & 0xFF) << 32)
                        | (((long)byteBuf[9] & 0xFF) << 24) | (((long)byteBuf[10] & 0xFF) << 16) | (((long)byteBuf[11] & 0xFF) << 8) | (((long)byteBuf[12] & 0xFF));
                int fts_chunk_id = ((byteBuf[13] & 0xFF) << 8) | ((byteBuf[14] & 0xFF));
                int fts_chunk_length = ((byteBuf[15] & 0xFF) << 24) | ((byteBuf[16] & 0xFF) << 16) | ((byteBuf[17] & 0xFF) << 8) | ((byteBuf[18] & 0xFF));
                int string_length = byteBuf[19] & 0xFF;
                // The name must be 1 to 236 bytes so that it ends before the data at 256.
                if (string_length <= 0 || string_length > 236 || fts_chunk_length < 0) {
                    return;
                }
                byteBuf_body = Arrays.copyOfRange(byteBuf, 20, 20 + string_length);
                String fts_file_name = new String(byteBuf_body, Charset.forName("UTF-8"));
                // Keep only the last path segment so the file always lands in /Download
                fts_file_name = new File(fts_file_name).getName();
                // Chunk 0 starts a new file and first closes any stream left open from an earlier
                // transfer.
                if (fts_chunk_id == 0) {
                    if (from_server_file_os != null) {
                        try {
                            from_server_file_os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        from_server_file_os = null;
                        from_server_file = null;
                    }
                    // The Download folder is created if needed, and the chunk is dropped if the
                    // folder still does not exist.
                    File dirTest = new File(Environment.getExternalStorageDirectory() + "/Download");
                    if (!dirTest.exists()) {
                        dirTest.mkdir();
                    }
                    if (!dirTest.exists()) {
                        return;
                    }
                    from_server_file = new File(dirTest + "/" + fts_file_name);
                    // A name already taken gets the local time added before its extension, for
                    // example "report.pdf" becomes "report_yyyyMMdd_HHmmss.pdf" filled in with the
                    // current time.
                    if (from_server_file.exists()) {
                        // put a timestamp in the local time zone into the file name
                        TimeZone tz = Calendar.getInstance().getTimeZone();
                        Date date = new Date();
                        DateFormat df = new SimpleDateFormat("_yyyyMMdd_HHmmss");
                        df.setTimeZone(tz);
                        String Timestamp_Str = df.format(date);

                        String[] s = fts_file_name.split("\\.");
                        if (s.length > 1) {
                            fts_file_name = s[0] + Timestamp_Str + "." + s[1];
                        } else {
                            fts_file_name = fts_file_name + Timestamp_Str;
                        }
                        from_server_file = new File(dirTest + "/" + fts_file_name);
                    }

                    // Opening in append mode would extend an existing file, so any file at the
                    // final path is deleted first.
                    if (from_server_file.exists()) {
                        from_server_file.delete();
                    }
                    try {
                        from_server_file_os = new FileOutputStream(from_server_file.getPath(), true);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else if (from_server_file == null || from_server_file_os == null) {
                    fileToPCIsBusy = false;
                    return;
                } else {
                    if (want_to_cancel_file_to_pc) {
                        if (from_server_file.exists()) {
                            from_server_file.delete();
                        }
                        try {
                            from_server_file_os.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        from_server_file_os = null;
                        from_server_file = null;
                        want_to_cancel_file_to_pc = false;
                        fileToPCIsBusy = false;
                        return;
                    }
                }
                if (from_server_file_os != null) {
                    fileToPCIsBusy = true;
                    // The payload is what follows the 256-byte header, and at most the declared
                    // chunk length of it is written.
                    int num_of_payload_bytes = numOfBytes - 256;
                    try {
                        if (fts_chunk_length <= num_of_payload_bytes) {
                            from_server_file_os.write(byteBuf, 256, fts_chunk_length);
                        } else {
                            from_server_file_os.write(byteBuf, 256, num_of_payload_bytes);
                        }
                        from_server_file_os.flush();
                        // Assumes every earlier chunk was 524,288 bytes. For a 1,200,000-byte
                        // file, chunk 2 of length 151,424 gives 1,200,000 - (1,048,576 + 151,424)
                        // = 0, which completes the file.
                        long file_remaining_length = fts_file_length - (fts_chunk_id * 524288L + fts_chunk_length);
                        long mb_remaining_length = file_remaining_length >> 20;
                        mConnectionStatusMessage = "- From Server Phone to Viewer Phone" +
                                "\n- Source: " + fts_file_name +
                                "\n- Destination: /Download" +
                                "\n- Transferring ......" +
                                "\n- To terminate, click CLOSE" +
                                "\n- Remaining: " + Long.toString(mb_remaining_length) + " MB";
                        showStatusMessage(mConnectionStatusMessage);
                        if (file_remaining_length <= 0) {
                            from_server_file_os.close();
                            from_server_file_os = null;
                            from_server_file = null;
                            want_to_cancel_file_to_pc = false;
                            fileToPCIsBusy = false;
                            mConnectionStatusMessage = "- From Server Phone to Viewer Phone" +
                                    "\n- Source: " + fts_file_name +
                                    "\n- Destination: /Download" +
                                    "\n- Transferring ......" +
                                    "\n- To terminate, click CLOSE" +
                                    "\n- Remaining: " + Long.toString(mb_remaining_length) + " MB" +
                                    "\n- Transfer completed";
                            showStatusMessage(mConnectionStatusMessage);
                            hideStatusMessage(mConnectionStatusDialog, 2000);
                        }
                    } catch (FileNotFoundException e) {
                        fileToPCIsBusy = false;
                        e.printStackTrace();
                    } catch (IOException e) {
                        fileToPCIsBusy = false;
                        e.printStackTrace();
                    }
                }
            }
        } else {
            if (messageType == SOPC_DEVICE_NAME || messageType == SOPC_INFO) {
                // The payload after the 5-byte prefix is shared by both login messages below.
                byteBuf_body = Arrays.copyOfRange(byteBuf, 5, numOfBytes);
            }

            if (messageType == SOPC_DEVICE_NAME) {
                // Layout: 17 bytes stored in macAddress, a length byte at 17, and the name from
                // 18; if the declared length runs past the data, copyOfRange pads the name with
                // zero bytes.
                if (byteBuf_body.length < 18) {
                    return;
                }
                byte[] mac_address_bytes = Arrays.copyOfRange(byteBuf_body, 0, 17);
                Charset cs_ = Charset.forName("UTF-8");
                GlobalParameter.macAddress = new String(mac_address_bytes, cs_);
                int deviceName_length = byteBuf_body[17] & 0xFF;
                byte[] deviceName_bytes = Arrays.copyOfRange(byteBuf_body, 18, 18 + deviceName_length);
                GlobalParameter.deviceName = new String(deviceName_bytes, cs_);
            } else if (messageType == SOPC_INFO) {
                if (byteBuf_body.length < 21) {
                    return;
                }
                // 21 bytes: the app type in byte 0, then five big-endian 32-bit values for version
                // code, API level, and major, minor and build versions.
                GlobalParameter.info_app_type = byteBuf_body[0];
                GlobalParameter.info_server_version_code = ((byteBuf_body[1] & 0x00FF) << 24) | ((byteBuf_body[2] & 0x00FF) << 16) | ((byteBuf_body[3] & 0x00FF) << 8) | (byteBuf_body[4] & 0x00FF);
                GlobalParameter.info_server_api_level = ((byteBuf_body[5] & 0x00FF) << 24) | ((byteBuf_body[6] & 0x00FF) << 16) | ((byteBuf_body[7] & 0x00FF) << 8) | (byteBuf_body[8] & 0x00FF);
                GlobalParameter.info_server_major_version = ((byteBuf_body[9] & 0x00FF) << 24) | ((byteBuf_body[10] & 0x00FF) << 16) | ((byteBuf_body[11] & 0x00FF) << 8) | (byteBuf_body[12] & 0x00FF);
                GlobalParameter.info_server_minor_version = ((byteBuf_body[13] & 0x00FF) << 24) | ((byteBuf_body[14] & 0x00FF) << 16) | ((byteBuf_body[15] & 0x00FF) << 8) | (byteBuf_body[16] & 0x00FF);
                GlobalParameter.info_server_build_version = ((byteBuf_body[17] & 0x00FF) << 24) | ((byteBuf_body[18] & 0x00FF) << 16) | ((byteBuf_body[19] & 0x00FF) << 8) | (byteBuf_body[20] & 0x00FF);
                // Setting this opens sendCommand to every op and switches later packets to the
                // post-login branch.
                GlobalParameter.connection_done = true;

                post_connection_process();
            }
        }
    }

    private void doImagePolling(boolean forceShow, int img_size,int numOfBytes,byte[] byteBuf) {
        // Runs on the reader thread; the busy flag turns a second call made during a decode into a
        // no-op.
        if (doImagePollingIsBusy) {
            return;
        }
        doImagePollingIsBusy = true;
        boolean has_latest_img_file = false;
        int find_result = findLatestImage();
        if (!GlobalParameter.is_running) {
            doImagePollingIsBusy = false;
            return;
        }
        if (find_result != 0) { //something wrong
            doImagePollingIsBusy = false;
            return;
        }
        // findLatestImage always sets latest_image_num to 0, so this return is not taken.
        if (latest_image_num == 8) {
            doImagePollingIsBusy = false;
            return;
        }

        // The only caller passes forceShow true, so every image packet is decoded and drawn.
        if (latest_image_num != previous_image_num || forceShow == true) {
            has_latest_img_file = true;
        }
        if (!has_latest_img_file) {
            doImagePollingIsBusy = false;
            return;
        }

        previous_image_num = latest_image_num;
        previousTimestamp = latestTimestamp;
        // The image follows the 5-byte header and the 14-byte control block
        int tmpImageSize=numOfBytes-19;
        // Decodes the declared size when it fits inside the packet, and otherwise everything after
        // offset 19; for example, a 50,019-byte packet declaring 60,000 bytes decodes 50,000.
        imageReceived = BitmapFactory.decodeByteArray(byteBuf, 19, (img_size < 0 || img_size > tmpImageSize) ? tmpImageSize : img_size);
        image_width = imageReceived.getWidth();
        image_height = imageReceived.getHeight();

        // Bit 7 of control byte 0 is the video flag, and only frames without it update the size
        // used for touch mapping.
        if (selected_embeded_image_is_video == false) {
            image_width_not_video = image_width;
            image_height_not_video = image_height;
        }

        // Drawing happens here on the reader thread, straight onto the surface.
        displayImage();

        if (GlobalParameter.is_running == false) {
            if (nopCommandTimer != null) {
                nopCommandTimer.cancel();
                nopCommandTimer.purge();
                nopCommandTimer = null;
            }
        }

        doImagePollingIsBusy = false;
    }

    private void displayImage() {
        // A landscape frame on a portrait screen is rotated 90 degrees, so its drawn width comes
        // from image_height.
        if (image_width > image_height && screen_width < screen_height) {
            Matrix matrix = new Matrix();
            matrix.postRotate(90);
            Bitmap rotatedBitmap = Bitmap.createBitmap(imageReceived, 0, 0, image_width, image_height, matrix, true);

            // Fits while keeping the aspect ratio. A 1600x720 frame on a 1080x2340 screen is
            // height-limited: 1080*1600 = 1,728,000 > 2340*720 = 1,684,800, so it is drawn at
            // 1053x2340.
            if (screen_width * image_width > screen_height * image_height) {
                imageLabel_height_limited = true;
                scaled_image_height = screen_height;
                scaled_image_width = (scaled_image_height * image_height) / image_width;
            } else {
                imageLabel_height_limited = false;
                scaled_image_width = screen_width;
                scaled_image_height = (scaled_image_width * image_width) / image_height;
            }

            imageScaled = Bitmap.createScaledBitmap(rotatedBitmap, scaled_image_width, scaled_image_height, false);
        } else {
            // Example: a 720x1280 frame on a 1080x2400 screen gives 1,382,400 < 1,728,000, so it
            // is width-limited and drawn at 1080x1920.
            if (screen_width * image_height > screen_height * image_width) {
                imageLabel_height_limited = true;
                scaled_image_height = screen_height;
                scaled_image_width = (scaled_image_height * image_width) / image_height;
            } else {
                imageLabel_height_limited = false;
                scaled_image_width = screen_width;
                scaled_image_height = (scaled_image_width * image_height) / image_width;
            }

            imageScaled = Bitmap.createScaledBitmap(imageReceived, scaled_image_width, scaled_image_height, false);
        }

        // The frame is drawn at the top-left; when the surface is not ready, lockCanvas returns
        // null and the frame is skipped.
        Canvas canvas = mSurfaceHolder.lockCanvas();
        if (canvas != null) {
            canvas.drawBitmap(imageScaled, 0, 0, null);
            mSurfaceHolder.unlockCanvasAndPost(canvas);
        }

        // A mismatch between frame and screen orientation shows a toast at most twice in a row,
        // and a matching frame resets the count.
        if (image_width > image_height && screen_width < screen_height) {
            if (displayed_orientation_msg < 2) {
                displayed_orientation_msg++;
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), "Please place the phone in Landscape position", Toast.LENGTH_LONG).show();
                    }
                });
            }
        } else if (image_width < image_height && screen_width > screen_height) {
            if (displayed_orientation_msg < 2) {
                displayed_orientation_msg++;
                ((Activity) getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getContext(), "Please place the phone in Portrait position", Toast.LENGTH_LONG).show();
                    }
                });
            }
        } else {
            displayed_orientation_msg = 0;
        }
    }

    private int findLatestImage() {
        latest_image_num = previous_image_num;
        latestTimestamp = previousTimestamp;
        // Control block layout: byte 0 holds the target number in its low 7 bits and the video
        // flag in bit 7, byte 1 the app type, bytes 2-5 the image size and bytes 6-13 a 64-bit
        // timestamp.
        int latest_vtd_num = ctl_file_content[0] & 0x7F;
        boolean latest_vtd_file_found = (ctl_file_content[0] & 0x80) == 0x80;
        int latest_vtd_file_size = ((ctl_file_content[2] & 0xFF) << 24)
                | ((ctl_file_content[3] & 0xFF) << 16)
                | ((ctl_file_content[4] & 0xFF) << 8)
                | (ctl_file_content[5] & 0xFF);
        GlobalParameter.ctl_app_type = ctl_file_content[1];
        long latest_vtd_timestamp = ((ctl_file_content[6] & 0xFFL) << 56)
                | ((ctl_file_content[7] & 0xFFL) << 48)
                | ((ctl_file_content[8] & 0xFFL) << 40)
                | ((ctl_file_content[9] & 0xFFL) << 32)
                | ((ctl_file_content[10] & 0xFFL) << 24)
                | ((ctl_file_content[11] & 0xFFL) << 16)
                | ((ctl_file_content[12] & 0xFFL) << 8)
                | ((ctl_file_content[13] & 0xFFL) << 0);
        number_of_images_detected++;
        latest_image_num = 0;
        latestTimestamp = latest_vtd_timestamp;
        selected_embeded_target_num = latest_vtd_num;
        selected_embeded_image_size = latest_vtd_file_size;
        selected_embeded_image_is_video = latest_vtd_file_found;
        // Always succeeds, so the failure branch in doImagePolling is not reached.
        return 0;
    }

    private void post_connection_process() {
        if (GlobalParameter.connection_done) {
            // The lite limits are sent both as the main point and as the second point of RESET.
            sendCommand(RESET, lite_max_width, lite_max_height, "", lite_max_width, lite_max_height);
            // The UI part of login, which hides the bars and may start the upload, must run on the
            // main thread, so it is posted there.
            mainHandler.obtainMessage(MAIN_HANDLER_TCP_LOGIN_PASSED).sendToTarget();

            saved_mouse_to_image_x = 0;
            saved_mouse_to_image_y = 0;
            saved_mouse_press_time = System.currentTimeMillis();
            nopCommandTimer = new Timer();
            // Sends NOP every 10 seconds, the first at once; a NOP arriving while another command
            // is in progress is dropped by the gate.
            nopCommandTimer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    sendCommand(NOP);
                }
            }, 0, 1000 * 10);
        } else {
            GlobalParameter.is_running = false;
        }
    }

    /**
     * Two uppercase hex digits per byte, high nibble first; for example, {0x0A, 0xFF} gives
     * "0AFF".
     */
    public static String bytesToHex(byte[] bytes) {
        char[] hexChars = new char[bytes.length * 2];
        for (int j = 0; j < bytes.length; j++) {
            int v = bytes[j] & 0xFF;
            hexChars[j * 2] = HEX_ARRAY[v >>> 4];
            hexChars[j * 2 + 1] = HEX_ARRAY[v & 0x0F];
        }
        return new String(hexChars);
    }

    public float convertDpToPx(float dp){
        // Scales by display density; for example, 20 dp at density 2.75 is 55 px.
        return dp * getContext().getResources().getDisplayMetrics().density;
    }
    public float convertPxToDp(float px){
        return px / getContext().getResources().getDisplayMetrics().density;
    }

    private void mousePressEvent(int mouse_x, int mouse_y) {
        if (scaled_image_width == 0 || scaled_image_height == 0) {
            return;
        }
        saved_mouse_press_time = System.currentTimeMillis();

        // Maps view pixels to server image pixels; for example, with a 1080 px drawn width and a
        // 720 px image, x = 540 maps to 360.
        int mouse_to_image_x = mouse_x * image_width_not_video / scaled_image_width;
        int mouse_to_image_y = mouse_y * image_height_not_video / scaled_image_height;
        if (mouse_to_image_x < 0 || mouse_to_image_y < 0) {
            return;
        }
        // A press outside the drawn image keeps the earlier saved point, but the press time is
        // still updated above.
        if (mouse_to_image_x < image_width_not_video && mouse_to_image_y < image_height_not_video) {
            saved_mouse_to_image_x = mouse_to_image_x;
            saved_mouse_to_image_y = mouse_to_image_y;
        }
    }

    private void mouseReleaseEvent(int mouse_x, int mouse_y) {
        if (scaled_image_width == 0 || scaled_image_height == 0) {
            return;
        }
        int mouse_to_image_x = mouse_x * image_width_not_video / scaled_image_width;
        int mouse_to_image_y = mouse_y * image_height_not_video / scaled_image_height;
        int mouse_press_duration=(int)(System.currentTimeMillis() - saved_mouse_press_time);

        if (mouse_to_image_x < 0 || mouse_to_image_y < 0) {
            return;
        }
        if (mouse_to_image_x < image_width_not_video && mouse_to_image_y < image_height_not_video) {
            // A release close to the press point is a click, anything else is a drag
            if (saved_mouse_to_image_x-mouse_to_image_x <= 8 && saved_mouse_to_image_x-mouse_to_image_x >= -8
                    && saved_mouse_to_image_y-mouse_to_image_y <= 8 && saved_mouse_to_image_y-mouse_to_image_y >= -8) {
                saved_mouse_to_image_x = mouse_to_image_x;
                saved_mouse_to_image_y = mouse_to_image_y;
                // A click held longer than the system long-press timeout becomes a right click; a
                // shorter one becomes a left click.
                if (mouse_press_duration > ViewConfiguration.getLongPressTimeout()) {
                    sendCommand(MOUSE_RIGHT_SINGLE, mouse_to_image_x, mouse_to_image_y, "", 0, 0, mouse_press_duration);
                } else {
                    sendCommand(MOUSE_LEFT_SINGLE, mouse_to_image_x, mouse_to_image_y, "", 0, 0, mouse_press_duration);
                }
            } else {
                // A drag sends the saved press point as the first point and the release point as
                // the second, with the press duration.
                sendCommand(MOUSE_PRESS_RELEASE, saved_mouse_to_image_x, saved_mouse_to_image_y, "", mouse_to_image_x, mouse_to_image_y, mouse_press_duration);
            }
        }
    }

    private void showStatusMessage(String status_msg) {
        // Callers include the timer, reader and connection threads, so the dialog is only touched
        // on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mConnectionStatusDialog.setMessage(status_msg);
                mConnectionStatusDialog.show();
            }
        });
    }

    private void hideStatusMessage(AlertDialog dialog, int delay) {
        // The hide is not cancelled by later messages, so anything shown within the delay closes
        // with it.
        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.hide();
            }
        }, delay);
    }

    private void showQuickGuide() {
        mConnectionStatusMessage = "- Steps to run:" +
                "\n1) On the server phone, run ScreenOnPC Server app." +
                "\n2) On this viewer app, go to Setting, configure server phone IP Address and Passcode to match with the values shown on the server phone." +
                "\n3) On the server app, tap START button" +
                "\n4) On this viewer app, tap Start button" +
                "\n\n- Side Toolbar:" +
                "\n1) Upper and Lower Arrows: to show or hide stauts and control bars of this viewer phone." +
                "\n2) Back, Home, and Recent buttons: to navigate the server phone." +
                "\n3) The toolbar can be dragged and moved." +
                "\n\n- Boundary and Status:" +
                "\n1) Two horizontal lines indicate the area showing Server phone screen." +
                "\n2) Color of the two lines indicate running status of the Viewer." +
                "\n\n- Text Copy:" +
                "\n1) Transfer text in clipboard of the Server or Viewer to the clipboard of its counterpart.";
        // Reuses the status dialog and overwrites the shared status text.
        showStatusMessage(mConnectionStatusMessage);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == FILE_TO_SERVER_FILE_CHOOSE_CODE) {
            // Starting returns at once when a session is already running.
            on_actionStart_triggered();
        }
    }

    private OrientationChangeCallback mOrientationChangeCallback;

    /**
     * Maps sensor angles to two coarse orientations without touching the layout;
     * onConfigurationChanged applies the result.
     */
    private class OrientationChangeCallback extends OrientationEventListener {

        OrientationChangeCallback(Context context) {
            super(context, SensorManager.SENSOR_DELAY_UI);
        }

        @Override
        public void onOrientationChanged(int orientation) {

            // A negative angle, reported when the device lies flat, keeps the last orientation.
            if (orientation < 0) {
                return;
            }

            // Bands: up to 45, 136 to 225 and over 315 are portrait, while 46 to 135 and 226 to
            // 315 are landscape; for example, 90 is landscape and 200 is portrait.
            if (orientation <= 45) {
                curOrientation = Configuration.ORIENTATION_PORTRAIT;
            } else if (orientation <= 135) {
                curOrientation = Configuration.ORIENTATION_LANDSCAPE;
            } else if (orientation <= 225) {
                curOrientation = Configuration.ORIENTATION_PORTRAIT;
            } else if (orientation <= 315) {
                curOrientation = Configuration.ORIENTATION_LANDSCAPE;
            } else {
                curOrientation = Configuration.ORIENTATION_PORTRAIT;
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Leaving the screen ends the session, so a resumed viewer needs Start again.
        on_actionStop_triggered();
        getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private class TcpReadRunnable implements Runnable {
        Handler serviceHandler;
        public TcpReadRunnable(Handler handler) {
            serviceHandler = handler;
        }
        @Override
        public void run() {
            InputStream tcpInputStream = null;
            try {
                tcpInputStream = GlobalParameter.tcpSocket.getInputStream();
            } catch (IOException e) {
                e.printStackTrace();
                return;
            }
            if (tcpInputStream == null) {
                return;
            }

            // Stays -1 when a read fails, which is treated like end of stream after the loop.
            int num_of_read_bytes = -1;
            int num_of_temp_bytes;
            byte[] byteBuf_tmp_packet_header = new byte[4];
            while (true) {
                num_of_read_bytes = -1;
                num_of_temp_bytes = 0;
                int num_of_packet_bytes;
                try {
                    // The 4 length bytes may also arrive in several reads.
                    int num_of_header_bytes = 0;
                    while (num_of_header_bytes < 4) {
                        int num_of_new_bytes = tcpInputStream.read(byteBuf_tmp_packet_header, num_of_header_bytes, 4 - num_of_header_bytes);
                        if (num_of_new_bytes <= 0) {
                            num_of_header_bytes = num_of_new_bytes;
                            break;
                        }
                        num_of_header_bytes += num_of_new_bytes;
                    }
                    if (num_of_header_bytes <= 0) {
                        num_of_read_bytes = num_of_header_bytes;
                        break;
                    }
                    // The big-endian prefix counts the whole packet including itself; for example,
                    // 00 00 01 00 means 256 bytes in total.
                    num_of_packet_bytes = ((byteBuf_tmp_packet_header[0] << 24) & 0xFF00_0000)
                            | ((byteBuf_tmp_packet_header[1] << 16) & 0x00FF_0000)
                            | ((byteBuf_tmp_packet_header[2] <<  8) & 0x0000_FF00)
                            | ((byteBuf_tmp_packet_header[3] <<  0) & 0x0000_00FF);
                    if (num_of_packet_bytes < 5 || num_of_packet_bytes > 100000000) { //header plus message type, maximum 100MB
                        break;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    break;
                }

                int remaining_length = num_of_packet_bytes - 4;
                // The buffer keeps the prefix so that offsets in onTcpSocketReadyRead count from
                // the start of the packet.
                byte[] byteBuf_tmp = new byte[num_of_packet_bytes];
                byteBuf_tmp[0] = byteBuf_tmp_packet_header[0];
                byteBuf_tmp[1] = byteBuf_tmp_packet_header[1];
                byteBuf_tmp[2] = byteBuf_tmp_packet_header[2];
                byteBuf_tmp[3] = byteBuf_tmp_packet_header[3];
                while (true) {
                    try {
                        // Reads until the body is complete; the remaining length is at least 1, so
                        // a read returns either data or -1.
                        int num_of_body_bytes = tcpInputStream.read(byteBuf_tmp, 4 + num_of_temp_bytes, remaining_length - num_of_temp_bytes);
                        if (num_of_body_bytes > 0) {
                            num_of_temp_bytes += num_of_body_bytes;
                            if (num_of_temp_bytes < remaining_length) {
                                continue;
                            }
                            // Handled on this thread, so the next packet is not read until
                            // handling, including image decoding, returns.
                            onTcpSocketReadyRead(byteBuf_tmp);
                        }
                        num_of_read_bytes = num_of_body_bytes;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                if (num_of_read_bytes <= 0) {
                    break;
                }
            }
            // Reaching this point means end of stream, a read error, or a bad length. A file
            // transfer to the viewer that it cuts off is closed and its part deleted, as Close does.
            if (from_server_file_os != null) {
                try {
                    from_server_file_os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                from_server_file.delete();
                from_server_file_os = null;
                from_server_file = null;
                want_to_cancel_file_to_pc = false;
                fileToPCIsBusy = false;
            }
            // Stop runs on the UI thread because it touches views.
            if (num_of_read_bytes <= 0) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        on_actionStop_triggered();
                    }
                });
            }
        }
    }

    private class TcpConnectionRunnable implements Runnable {
        Handler mainHandler;
        public TcpConnectionRunnable(Handler handler) {
            mainHandler = handler;
        }

        @Override
        public void run() {
            try {
                // A new socket per attempt is stored globally, where the reader, writer and Stop
                // pick it up.
                GlobalParameter.tcpSocket = new Socket();
                String server_ip_address_str = String.valueOf(GlobalParameter.ipAddress3) + "." +
                        String.valueOf(GlobalParameter.ipAddress2) + "." +
                        String.valueOf(GlobalParameter.ipAddress1) + "." +
                        String.valueOf(GlobalParameter.ipAddress0);
                mConnectionStatusMessage = "Connecting " + server_ip_address_str + " ...";
                showStatusMessage(mConnectionStatusMessage);
                // Fixed port 6178 with a 4-second connect timeout.
                GlobalParameter.tcpSocket.connect(new InetSocketAddress(server_ip_address_str, 6178), 4000);

                // Reader and writer creation is left to the main thread through mainHandler.
                mainHandler.obtainMessage(MAIN_HANDLER_TCP_SOCKET_CONNECTED).sendToTarget();
            } catch (IOException e) {
                e.printStackTrace();
                String err_msg = e.getMessage();
                // Two common system messages are replaced with shorter text for the dialog.
                if (err_msg.equals("No route to host")) {
                    err_msg = "Device not connected to network";
                }
                if (err_msg.contains("failed to connect") && err_msg.contains("after")) {
                    err_msg = "Connection refused.";
                }
                mConnectionStatusMessage = mConnectionStatusMessage + "\nNetwork connection error occurred." + "\nError: " + err_msg + "\nPlease check IP Address and Passcode, and click Start on the server app.";
                showStatusMessage(mConnectionStatusMessage);
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        on_actionStop_triggered();
                    }
                });
            }
        }
    }

    /**
     * One looper thread serialises every socket write, so packets never interleave; the three
     * message kinds are written the same way in arrival order.
     */
    private class TcpWriteThread extends HandlerThread {
        private static final String TAG_NAME="TcpWriteThread";
        private OutputStream tcpOutputStream;
        private static final int WRITE_CRITICAL_DATA=0;
        private static final int WRITE_MESSAGE_DATA=1;
        private static final int WRITE_FILE_DATA=2;
        Handler serviceHandler;
        public Handler mHandler;
        private long enqueue_cnt;
        private long dequeue_cnt;
        private long enqueue_any_cnt;
        private long dequeue_any_cnt;
        public long max_pending_writes;
        private long num_of_pending_writes;

        public TcpWriteThread(Handler handler) {
            super(TAG_NAME);
            serviceHandler = handler;
            max_pending_writes=1;
            enqueue_cnt=0;
            dequeue_cnt=0;
            enqueue_any_cnt=0;
            dequeue_any_cnt=0;
            try {
                // The stream is taken from the socket current at construction, so a new session
                // needs a new writer.
                tcpOutputStream = GlobalParameter.tcpSocket.getOutputStream();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        public void setWriteCriticalData(byte[] byteBuf) {
            enqueue_any_cnt++;
            mHandler.obtainMessage(WRITE_CRITICAL_DATA,byteBuf).sendToTarget();
        }

        public void writeMessageData(byte[] byteBuf) {
            enqueue_cnt++;
            enqueue_any_cnt++;
            mHandler.obtainMessage(WRITE_MESSAGE_DATA,byteBuf).sendToTarget();
        }

        public void setWriteFileData(byte[] byteBuf) {
            enqueue_any_cnt++;
            mHandler.obtainMessage(WRITE_FILE_DATA,byteBuf).sendToTarget();
        }

        /**
         * Compares the enqueue and dequeue counts of all three kinds; the upload timer uses it to
         * wait for the queue to drain.
         */
        public boolean isQueueEmpty() {
            return ((enqueue_any_cnt - dequeue_any_cnt) == 0);
        }

        @Override
        protected void onLooperPrepared() {
            // Created inside onLooperPrepared, the handler binds to this thread's looper.
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msgfromAnotherThread) {
                    switch (msgfromAnotherThread.what) {
                        case WRITE_CRITICAL_DATA:
                        case WRITE_MESSAGE_DATA:
                        case WRITE_FILE_DATA:
                            byte[] byteArrayReceived = (byte[]) msgfromAnotherThread.obj;
                            int byteArrayLength = byteArrayReceived.length;
                            int totalWrittenLength = 0;
                            int restLength;

                            // Write in pieces of at most 8192 bytes
                            while (totalWrittenLength < byteArrayLength) {
                                restLength = byteArrayLength - totalWrittenLength;
                                // A 524,544-byte chunk buffer goes out as 64 writes of 8192 bytes
                                // plus one of 256.
                                if (restLength >= 8192) {
                                    restLength = 8192;
                                }
                                try {
                                    tcpOutputStream.write(byteArrayReceived, totalWrittenLength, restLength);
                                    tcpOutputStream.flush();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    getActivity().runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            on_actionStop_triggered();
                                        }
                                    });
                                    // After a write failure the rest of this buffer is dropped,
                                    // and Stop is run on the UI thread.
                                    break;
                                }
                                totalWrittenLength += restLength;
                            }
                            // Counted even after a failure, so isQueueEmpty stays balanced.
                            dequeue_any_cnt++;
                            break;
                        default:
                            break;
                    }
                }
            };
        }
    }

    private class MyPinchListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
            Log.d("TAG", "onScale End factor: " + scaleGestureDetector.getScaleFactor());
            // Runs when a pinch ends; the focus point is mapped into image pixels the same way as
            // a tap.
            if (scaled_image_width != 0 && scaled_image_height != 0) {
                int center_x = (int) scaleGestureDetector.getFocusX();
                int center_y = (int) scaleGestureDetector.getFocusY();
                int mouse_to_image_x = center_x * image_width_not_video / scaled_image_width;
                int mouse_to_image_y = center_y * image_height_not_video / scaled_image_height;
                // A factor above 1 sends ZOOM_IN and anything else ZOOM_OUT, each through the same
                // gate as other commands.
                if (scaleGestureDetector.getScaleFactor() > 1.0f) {
                    Log.d(TAG, "zoom in x: " + mouse_to_image_x + " y: " + mouse_to_image_y);
                    sendCommand(ZOOM_IN, mouse_to_image_x, mouse_to_image_y);
                } else {
                    Log.d(TAG, "zoom out x: " + mouse_to_image_x + " y: " + mouse_to_image_y);
                    sendCommand(ZOOM_OUT, mouse_to_image_x, mouse_to_image_y);
                }
            }
            super.onScaleEnd(scaleGestureDetector);
        }
    }
}
