package app.remote;

import android.os.HandlerThread;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

import javax.net.ssl.SSLSocket;

/**
 * Writer thread for a socket. handler stays null until onLooperPrepared runs on the started
 * thread, so nothing may be posted to it before then.
 */
public final class TcpWriteThread extends HandlerThread {
    public final RemoteScreenFragment server;
    public volatile boolean running = false;

    public long sentBytes = 0;
    public long queuedBytes = 0;

    public OutputStream outputStream;
    public SSLSocket sslSocket;
    public MessageHandler handler;

    public TcpWriteThread(RemoteScreenFragment server, Socket connectSocket) {
        super("TcpWriteThread");
        this.server = server;
        try {
            // If this throws, outputStream stays null and the thread is still constructed.
            outputStream = connectSocket.getOutputStream();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public final void onLooperPrepared() {
      handler = new MessageHandler(this);
    }
}
