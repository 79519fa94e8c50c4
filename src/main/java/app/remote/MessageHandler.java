/*
 * Runs three unrelated message loops, chosen by the type each constructor sets. Type 0 works on a
 * RemoteScreenFragment: message 0 starts the plain-socket receiver and writer threads and sends
 * the device name and password. Message 1 hides the control panels and starts the status and
 * statistics updates. Message 2 drains the writer, moves it to the SSL socket, tears down the
 * plain socket and its threads, and starts a secure receiver. Type 1 runs for a TcpWriteThread,
 * writing queued byte arrays and counting them in sentCount, which message 2 compares with
 * queuedCount. Type 2 forwards dialog button clicks and dismissals.
 */
package app.remote;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import tasks.TaskRunnable;
import ui.StatusOverlay;

public final class MessageHandler extends Handler {

    /**
     * Its type depends on the constructor: the fragment for type 0 and the writer thread for type
     * 1. The no-argument constructor leaves it null, and type 2 later casts it to a WeakReference
     * to the dialog, so it must be set before button messages arrive.
     */
    public Object target;

    public final int type;

    /**
     * Binds to the calling thread's Looper, as Handler() does, so it must be built on a thread
     * that has one.
     */
    public MessageHandler() {
        super();
        this.type = 2;
    }

    @Override // android.os.Handler
    public final void handleMessage(Message message) {
        switch (this.type) {
            case 0: {
                super.handleMessage(message);
                int what = message.what;
                int tries = 0;
                if (what == 0) {
                    // Restart the receiver and writer threads on the plain socket.
                    Thread receiveThread = ((RemoteScreenFragment) this.target).receiveThread;
                    // The old receiver thread is interrupted and dropped before a new receiver is
                    // started on AppState.socket.
                    if (receiveThread != null) {
                        receiveThread.interrupt();
                        ((RemoteScreenFragment) this.target).receiveThread = null;
                    }
                    RemoteScreenFragment fragment = (RemoteScreenFragment) this.target;
                    fragment.receiver = new SocketReceiver(fragment, AppState.socket, false);
                    fragment.receiveThread = new Thread(((RemoteScreenFragment) this.target).receiver);
                    ((RemoteScreenFragment) this.target).receiveThread.start();
                    Thread writeThread = ((RemoteScreenFragment) this.target).writeThread;
                    // An existing writer is interrupted, stopped with quitSafely and joined, so
                    // the replacement starts only after the old loop has ended. An
                    // InterruptedException from join is only logged.
                    if (writeThread != null) {
                        writeThread.interrupt();
                        ((RemoteScreenFragment) this.target).writeThread.quitSafely();
                        try {
                            ((RemoteScreenFragment) this.target).writeThread.join();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        ((RemoteScreenFragment) this.target).writeThread = null;
                    }
                    ((RemoteScreenFragment) this.target).writeThread = new TcpWriteThread((RemoteScreenFragment) this.target, AppState.socket);
                    ((RemoteScreenFragment) this.target).writeThread.start();
                    ((RemoteScreenFragment) this.target).writeThread.getLooper();
                    // Wait until the writer thread has created its handler.
                    while (true) {
                        fragment = (RemoteScreenFragment) this.target;
                        if (fragment.writeThread.handler != null) {
                            break;
                        }
                        SystemClock.sleep(10L);
                    }
                    // The name sent is DEVICE_NAME with the manufacturer added when it is missing,
                    // compared without case. Example with maker "Maker" and model "M1": "maker"
                    // gives "Maker M1", "Living room" gives "Maker Living room", "Maker Tab" stays
                    // as it is, and a null or empty name gives "Maker M1".
                    String manufacturer = Build.MANUFACTURER;
                    String model = Build.MODEL;
                    String deviceName = Settings.Global.getString(fragment.h().getContentResolver(), Settings.Global.DEVICE_NAME);
                    if (deviceName != null && !deviceName.isEmpty()) {
                        String manufacturerLower = manufacturer.toLowerCase();
                        String deviceNameLower = deviceName.toLowerCase();
                        if (deviceNameLower.equals(manufacturerLower)) {
                            deviceName = manufacturer + " " + model;
                        } else if (!deviceNameLower.contains(manufacturerLower)) {
                            deviceName = manufacturer + " " + deviceName;
                        }
                    } else {
                        deviceName = manufacturer + " " + model;
                    }
                    // Packet 38 carries the name and packet 39 the password. Both are sent in this
                    // order through the writer whose handler was waited for above.
                    fragment.sendPacket(38, 0, 0, deviceName, 0, 0, 0);
                    fragment.sendPacket(39, 0, 0, AppState.password, 0, 0, 0);
                    return;
                }
                if (what != 1) {
                    if (what == 2) {
                        // Let the writer drain its queue (up to about a second), then move to the SSL socket.
                        SystemClock.sleep(50L);
                        do {
                            TcpWriteThread writeThread = ((RemoteScreenFragment) this.target).writeThread;
                            if (writeThread.queuedCount - writeThread.sentCount == 0L) {
                                break;
                            }
                            SystemClock.sleep(50L);
                        } while (++tries <= 20);
                        TcpWriteThread writeThread = ((RemoteScreenFragment) this.target).writeThread;
                        // The socket is set before message 3, which the writer handles on its own
                        // thread in queue order. Writes queued earlier still go to the plain
                        // stream; later ones go to the SSL stream.
                        writeThread.socket = AppState.sslSocket;
                        writeThread.handler.obtainMessage(3, null).sendToTarget();
                        // The connection and keep-alive threads are interrupted and cleared before
                        // the plain socket is closed.
                        Thread connectionThread = ((RemoteScreenFragment) this.target).connectionThread;
                        if (connectionThread != null) {
                            connectionThread.interrupt();
                            ((RemoteScreenFragment) this.target).connectionThread = null;
                        }
                        Thread keepAliveThread = ((RemoteScreenFragment) this.target).keepAliveThread;
                        if (keepAliveThread != null) {
                            keepAliveThread.interrupt();
                            ((RemoteScreenFragment) this.target).keepAliveThread = null;
                        }
                        Thread receiveThread = ((RemoteScreenFragment) this.target).receiveThread;
                        if (receiveThread != null) {
                            receiveThread.interrupt();
                            ((RemoteScreenFragment) this.target).receiveThread = null;
                        }
                        RemoteScreenFragment fragment = (RemoteScreenFragment) this.target;
                        if (fragment.receiver != null) {
                            fragment.receiver = null;
                        }
                        Socket socket = AppState.socket;
                        // Only an open plain socket is shut down, input first and then output, and
                        // then closed. An IOException is logged and the switch goes on.
                        if (socket != null) {
                            try {
                                if (!socket.isClosed()) {
                                    AppState.socket.shutdownInput();
                                    AppState.socket.shutdownOutput();
                                    AppState.socket.close();
                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // Any earlier secure receiver thread is interrupted first. The new
                        // receiver reads AppState.sslSocket with its secure flag set to true.
                        Thread secureReceiveThread = ((RemoteScreenFragment) this.target).secureReceiveThread;
                        if (secureReceiveThread != null) {
                            secureReceiveThread.interrupt();
                            ((RemoteScreenFragment) this.target).secureReceiveThread = null;
                        }
                        fragment = (RemoteScreenFragment) this.target;
                        if (fragment.secureReceiver != null) {
                            fragment.secureReceiver = null;
                        }
                        fragment.secureReceiver = new SocketReceiver(fragment, AppState.sslSocket, true);
                        fragment.secureReceiveThread = new Thread(((RemoteScreenFragment) this.target).secureReceiver);
                        ((RemoteScreenFragment) this.target).secureReceiveThread.start();
                        // secureConnected is set before onSecureConnected(), so the callback
                        // already sees the secure state.
                        AppState.secureConnected = true;
                        ((RemoteScreenFragment) this.target).onSecureConnected();
                        return;
                    }
                } else {
                    ((RemoteScreenFragment) this.target).screenView.setBackgroundColor(0);
                    RemoteScreenFragment fragment = (RemoteScreenFragment) this.target;
                    fragment.topPanelShown = false;
                    fragment.bottomPanelShown = false;
                    // Immersive full screen.
                    fragment.d().getWindow().getDecorView().setSystemUiVisibility(5894);
                    fragment = (RemoteScreenFragment) this.target;
                    // All four bars and handles take the same color resource.
                    fragment.topHandle.setBackgroundColor(fragment.k().getColor(2131034204));
                    fragment = (RemoteScreenFragment) this.target;
                    fragment.topBar.setBackgroundColor(fragment.k().getColor(2131034204));
                    fragment = (RemoteScreenFragment) this.target;
                    fragment.bottomBar.setBackgroundColor(fragment.k().getColor(2131034204));
                    fragment = (RemoteScreenFragment) this.target;
                    fragment.bottomHandle.setBackgroundColor(fragment.k().getColor(2131034204));
                    ((RemoteScreenFragment) this.target).topPanel.animate().y(0.0F).setDuration(250L).start();
                    ((RemoteScreenFragment) this.target).topPanel.setVisibility(View.INVISIBLE);
                    ((RemoteScreenFragment) this.target).topHandle.setVisibility(View.VISIBLE);
                    ((RemoteScreenFragment) this.target).bottomPanel.animate().y(((RemoteScreenFragment) this.target).bottomPanelY).setDuration(250L).start();
                    ((RemoteScreenFragment) this.target).bottomPanel.setVisibility(View.INVISIBLE);
                    ((RemoteScreenFragment) this.target).bottomHandle.setVisibility(View.VISIBLE);
                    // The first status line depends on showTips and the static touchMode. A second
                    // line from another string resource is always appended.
                    if (AppState.showTips && RemoteScreenFragment.touchMode) {
                        ((RemoteScreenFragment) this.target).statusText = ((RemoteScreenFragment) this.target).h().getString(2131623989) + ".";
                    } else {
                        ((RemoteScreenFragment) this.target).statusText = ((RemoteScreenFragment) this.target).h().getString(2131623991) + ".";
                    }
                    fragment = (RemoteScreenFragment) this.target;
                    String line = "\n" + ((RemoteScreenFragment) this.target).h().getString(2131623988) + ".";
                    fragment.statusText = fragment.statusText + line;
                    fragment = (RemoteScreenFragment) this.target;
                    fragment.showStatus(fragment.statusText);
                    // When not streaming, a TaskRunnable targeting the status overlay is posted to
                    // run after 3000 ms.
                    if (!AppState.streaming) {
                        fragment = (RemoteScreenFragment) this.target;
                        StatusOverlay statusOverlay = fragment.statusOverlay;
                        Handler uiHandler = fragment.uiHandler;
                        TaskRunnable task = new TaskRunnable();
                        task.target = statusOverlay;
                        uiHandler.postDelayed(task, 3000);
                    }
                    if (AppState.streaming) {
                        fragment = (RemoteScreenFragment) this.target;
                        // The counters are zeroed, and any earlier executor is shut down before a
                        // new one is made, so only one statistics task runs. It starts at once and
                        // repeats 125 ms after each run ends, so at most 8 times a second.
                        fragment.frameCount = 0;
                        fragment.byteCount = 0;
                        fragment.tickCount = 0;
                        ExecutorService service = fragment.statsExecutor;
                        if (service != null) {
                            service.shutdown();
                            ((RemoteScreenFragment) this.target).statsExecutor = null;
                        }
                        ((RemoteScreenFragment) this.target).statsExecutor = Executors.newSingleThreadScheduledExecutor();
                        ((RemoteScreenFragment) this.target).statsExecutor
                                .scheduleWithFixedDelay(new TaskRunnable(7, this), 0L, 125L, TimeUnit.MILLISECONDS);
                    }
                }
                return;
            }
            case 1: {
                int what = message.what;
                // Messages 0, 1 and 2 carry a byte[] in obj and are all written the same way.
                if (what == 0 || what == 1 || what == 2) {
                    byte[] data = (byte[]) message.obj;
                    int length = data.length;
                    int offset = 0;
                    // Write the data in chunks of at most 8192 bytes. Once a write error has closed
                    // the plain stream, later data is dropped.
                    while (offset < length && ((TcpWriteThread) this.target).output != null) {
                        // Example: 20000 bytes go out as 8192, 8192 and 3616, with a flush after
                        // each chunk.
                        int chunk = length - offset;
                        if (chunk >= 8192) {
                            chunk = 8192;
                        }
                        try {
                            ((TcpWriteThread) this.target).output.write(data, offset, chunk);
                            ((TcpWriteThread) this.target).output.flush();
                            offset += chunk;
                            continue;
                        } catch (IOException e) {
                            e.printStackTrace();
                            // On a write error the loop stops. On the plain stream with
                            // ignoreWriteErrors set, the output is closed and nulled; otherwise
                            // TaskRunnable code 11 is run through the fragment's
                            // d().runOnUiThread.
                            if (!((TcpWriteThread) this.target).secure && RemoteScreenFragment.ignoreWriteErrors) {
                                try {
                                    ((TcpWriteThread) this.target).output.close();
                                    ((TcpWriteThread) this.target).output = null;
                                } catch (IOException e1) {
                                }
                            } else {
                                ((TcpWriteThread) this.target).fragment.d().runOnUiThread(new TaskRunnable(11, this));
                            }
                        }
                        break;
                    }
                    ((TcpWriteThread) this.target).sentCount += 1L;
                    return;
                }
                if (what == 3) {
                    // Take the output stream of the socket now set on the writer.
                    ((TcpWriteThread) this.target).secure = true;
                    try {
                        TcpWriteThread writer = (TcpWriteThread) this.target;
                        writer.output = writer.socket.getOutputStream();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return;
            }
            default: {
                int what = message.what;
                // -1, -2 and -3 are DialogInterface's positive, negative and neutral button codes.
                // The listener in obj receives the dialog from the weak reference, which is null
                // once the dialog has been collected. Message 1 dismisses the dialog in obj; other
                // codes are ignored.
                if (what != -3 && what != -2 && what != -1) {
                    if (what == 1) {
                        ((DialogInterface) message.obj).dismiss();
                    }
                } else {
                    ((DialogInterface.OnClickListener) message.obj)
                            .onClick((DialogInterface) ((WeakReference) this.target).get(), message.what);
                }
                return;
            }
        }
    }

    /**
     * Type 0 handler. The looper passed in decides which thread runs the connection steps,
     * including their polling sleeps.
     */
    public MessageHandler(RemoteScreenFragment remoteScreenFragment, Looper looper) {
        super(looper);
        this.type = 0;
        this.target = remoteScreenFragment;
    }

    /**
     * Type 1 handler bound to the calling thread's Looper, so it must be created on the writer's
     * own thread for the writes to run there.
     */
    public MessageHandler(TcpWriteThread tcpWriteThread) {
        super();
        this.type = 1;
        this.target = tcpWriteThread;
    }
}
