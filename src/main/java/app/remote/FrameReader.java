/*
 * Reads frames from the socket's input stream in a loop. Each frame is a 4-byte big-endian total
 * length, which counts the header itself, followed by the payload. Each complete frame, header
 * included, goes to RemoteScreenFragment.handleMessage together with reportEnd. Reading stops on
 * end of stream, on a failed read or on an out-of-range length. Unless stopped has been set,
 * TransferTask kind 10 then runs on the UI thread.
 */
package app.remote;

import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;

import transfer.TransferTask;

/**
 * Reads length-prefixed frames from a socket on its own thread
 * and hands each complete frame to the fragment.
 */

public final class FrameReader implements Runnable {
    public final RemoteScreenFragment owner;
    public final Socket socket;
    /**
     * Set from outside to mark a deliberate stop; while it is true, the end of reading is not
     * reported.
     */
    public boolean stopped;
    /**
     * Passed unchanged to every handleMessage call.
     */
    public final boolean reportEnd;

    public FrameReader(RemoteScreenFragment owner, Socket socket, boolean reportEnd) {
        this.owner = owner;
        this.socket = socket;
        this.reportEnd = reportEnd;
        this.stopped = false;
    }

    @Override
    public final void run() {
        RemoteScreenFragment fragment = this.owner;
        InputStream inputStream = null;
        try {
            inputStream = socket.getInputStream();
        } catch (IOException e) {

            // Without a stream there is nothing to read, and the end is not reported.
            e.printStackTrace();
            return;
        }
        if (inputStream != null) {
            int lastRead;
            byte[] headerBuffer = new byte[4];

            readLoop:
            while (true) {
                // Reset for each frame. It stays -1 unless a read returns end of stream or a full
                // frame arrives, and that value decides whether the next frame is read and whether
                // the end is reported.
                lastRead = -1;
                int bytesReadTotal = 0;
                int totalLength;

                try {
                    // The 4 length bytes may also arrive in several reads.
                    int headerBytes = 0;
                    while (headerBytes < 4) {
                        int bytesRead = inputStream.read(headerBuffer, headerBytes, 4 - headerBytes);
                        if (bytesRead <= 0) {
                            lastRead = bytesRead;
                            break readLoop;
                        }
                        headerBytes += bytesRead;
                    }

                    // Big-endian decode, with each byte masked against sign extension. For
                    // example, bytes 00 00 01 0A give 266: 4 header bytes plus 262 payload bytes.
                    totalLength = ((headerBuffer[0] << 24) & 0xff000000) | ((headerBuffer[1] << 16) & 0x00ff0000) | ((headerBuffer[2] << 8) & 0x0000ff00) | ((headerBuffer[3]) & 0x000000ff);

                    // A length below the 4 header bytes or above 100000000 ends reading. lastRead
                    // is still -1 at that point, so the end is reported.
                    if (totalLength < 4 || totalLength > 100000000) break;
                } catch (IOException e) {

                    e.printStackTrace();
                    break;
                }

                int frameBytes = totalLength - 4;
                // The buffer holds the whole frame, with the header copied in first, so
                // handleMessage receives the bytes exactly as they arrived.
                byte[] frameBuffer = new byte[totalLength];

                frameBuffer[0] = headerBuffer[0];
                frameBuffer[1] = headerBuffer[1];
                frameBuffer[2] = headerBuffer[2];
                frameBuffer[3] = headerBuffer[3];
                // A frame with an empty payload has nothing to read or hand on.
                if (frameBytes == 0) continue;

                while (true) {

                    try {
                        // The payload is written after the 4-byte header. After a short read, the
                        // loop continues from bytesReadTotal until frameBytes have arrived.
                        int bytesRead = inputStream.read(frameBuffer, bytesReadTotal + 4, frameBytes - bytesReadTotal);
                        if (bytesRead > 0) {
                            bytesReadTotal += bytesRead;
                            if (bytesReadTotal < frameBytes) {
                                continue;
                            }
                            RemoteScreenFragment.handleMessage(fragment, reportEnd, frameBuffer);
                        }
                        lastRead = bytesRead;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // After a full frame, lastRead is positive and the outer loop reads the next
                    // header. End of stream, or an exception after a partial read, leaves it at 0
                    // or -1 and stops reading.
                    if (!(lastRead > 0)) break readLoop;
                    continue readLoop;
                }
            }

            if (lastRead <= 0 && !this.stopped) {
                fragment.getHostActivity().runOnUiThread(new TransferTask(10, this));
            }
        }
    }
}
