/*
 * Handler thread built around a connected socket. The constructor takes the socket's output
 * stream, and onLooperPrepared creates a MessageHandler for this thread once its looper exists.
 * handler stays null until the thread has started and prepared its looper, so messages cannot be
 * posted before then.
 */
package app.remote;

import android.os.HandlerThread;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

import javax.net.ssl.SSLSocket;

public final class TcpWriteThread extends HandlerThread {
    public final RemoteScreenFragment fragment;
    public volatile boolean running = false;

    public long sentCount = 0;
    public long queuedCount = 0;

    public OutputStream output;
    public SSLSocket socket;
    public MessageHandler handler;

    public TcpWriteThread(RemoteScreenFragment fragment, Socket connectSocket) {
        super("TcpWriteThread");
        this.fragment = fragment;
        try {
            // If this throws, output stays null and the thread is still constructed.
            output = connectSocket.getOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onLooperPrepared() {
      handler = new MessageHandler(this);
    }
}
