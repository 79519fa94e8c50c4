package com.mivolix.screenonpcviewer;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** A peer on 127.0.0.1:6178 that notes the viewer's command ids and sends only what a test gives it. */
class ScriptedPeer implements Closeable {
    final List<Integer> commands = new CopyOnWriteArrayList<>();
    private final ServerSocket server = new ServerSocket();
    private volatile Socket socket;
    /** Above 0: each message goes out in two writes, split after this many bytes, as TCP may deliver it. */
    volatile int splitAt;

    ScriptedPeer() throws IOException {
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress("127.0.0.1", 6178));
        Thread thread = new Thread(() -> {
            try {
                socket = server.accept();
                DataInputStream in = new DataInputStream(socket.getInputStream());
                while (true) {
                    byte[] frame = new byte[in.readInt() - 4];
                    in.readFully(frame);
                    commands.add(frame[1] & 0xFF);
                }
            } catch (IOException e) {
                // the viewer or the test closed the connection
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    /** Answers the login as a server phone does: its name, then its info. */
    void login() throws IOException {
        send(message(0, 18).put("02:00:00:00:00:01".getBytes()).put((byte) 0));
        send(message(1, 21).put((byte) 0).putInt(1).putInt(29).putInt(1).putInt(0).putInt(0));
    }

    /** A screen frame: the 14-byte control block, then the encoded image. */
    void sendScreen(byte[] image) throws IOException {
        send(message(2, 14 + image.length).put((byte) 0).put((byte) 0).putInt(image.length).putLong(0).put(image));
    }

    private static ByteBuffer message(int type, int body) {
        return ByteBuffer.allocate(5 + body).putInt(5 + body).put((byte) type);
    }

    private void send(ByteBuffer message) throws IOException {
        int first = splitAt > 0 ? splitAt : message.capacity();
        socket.getOutputStream().write(message.array(), 0, first);
        if (first < message.capacity()) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            socket.getOutputStream().write(message.array(), first, message.capacity() - first);
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
        if (socket != null) {
            socket.close();
        }
    }
}
