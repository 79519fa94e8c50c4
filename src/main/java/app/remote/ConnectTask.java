/*
 * Opens the connection to the server at the address built from the four AppState.ipPart fields.
 * Kind 0 closes any open AppState.socket, connects a new plain socket and posts message 0 to the
 * handler. Every other kind first calls RemoteScreenFragment.stopConnections, then gets a TLS
 * socket from AppState.settings and posts message 2 once the handshake succeeds. It blocks on the
 * network and passes its results back through the handler and runOnUiThread. On an IOException,
 * both paths append an error text to the fragment's statusMessage, show it, and run TransferTask
 * kind 9 on the host activity's UI thread.
 */
package app.remote;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import transfer.TransferTask;

/**
 * Opens the plain socket (kind 0) or the TLS socket to the server
 * and reports the result to the handler.
 */

public final class ConnectTask implements Runnable {

    /**
     * 0 selects the plain socket path; any other value selects the TLS path.
     */
    public final int kind;
    public final RemoteScreenFragment owner;
    public final Handler handler;

    /**
     * The MessageHandler is kept only as a Handler, to obtain the result messages.
     */
    public ConnectTask(RemoteScreenFragment ownerFragment, MessageHandler messageHandler, int type) {
        kind = type;
        owner = ownerFragment;
        handler = messageHandler;
    }

    @Override
    public final void run() {
        switch (kind) {
            case 0:
                try {
                    RemoteScreenFragment fragment = owner;

                    // A previous socket that is still open is shut down in both directions and
                    // closed before AppState.socket is replaced, so a single plain connection is
                    // held. A failure while closing is only logged, and the new socket is still
                    // created.
                    Socket socket = AppState.socket;
                    if (socket != null) {
                        try {
                            if (!socket.isClosed()) {
                                AppState.socket.shutdownInput();
                                AppState.socket.shutdownOutput();
                                AppState.socket.close();
                            }
                        } catch (IOException ioe) {
                            ioe.printStackTrace();
                        }
                    }
                    AppState.socket = new Socket();
                    String ip = AppState.ipPart1 + "." + AppState.ipPart2 + "." + AppState.ipPart3 + "." + AppState.ipPart4;
                    // The status text is set before the connect call blocks, so the user sees
                    // which address is being tried.
                    fragment.statusMessage = fragment.getContext().getString(2131623992) + " " + ip + " ...";
                    fragment.updateInfoText(fragment.statusMessage);

                    // connect to server
                    AppState.socket.connect(new InetSocketAddress(ip, 6178), 4000);
                    // Reached only when connect succeeded on port 6178 within the 4000 ms timeout.
                    Message msg = handler.obtainMessage(0);
                    msg.sendToTarget();
                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    // Two recognised exception messages are replaced with shorter wording; any
                    // other message is shown as it is.
                    String msg = ioe.getMessage();
                    if (msg.equals("No route to host")) {
                        msg = "Device not connected to network";
                    } else if (msg.contains("failed to connect") && msg.contains("after")) {
                        msg = "Connection refused.";
                    }
                    RemoteScreenFragment fragment = owner;
                    // Appended with +=, so the error line follows the "connecting" text set above
                    // instead of replacing it.
                    fragment.statusMessage += "\n" + fragment.getContext().getString(2131623987) + ".\nNetwork connection error occurred.\nError: " + msg + "\nPlease check IP Address and Passcode, and click Start on the server app.";
                    fragment.updateInfoText(fragment.statusMessage);
                    // TransferTask kind 9 runs on the UI thread, after the error text has been
                    // shown.
                    fragment.getHostActivity().runOnUiThread(new TransferTask(9, this));
                }
                break;
            default:
                try {
                    RemoteScreenFragment fragment = owner;

                    // Existing connections are stopped before the new TLS socket is created and
                    // stored in AppState.sslSocket.
                    RemoteScreenFragment.stopConnections(fragment);

                    {
                        String ip = AppState.ipPart1 + "." + AppState.ipPart2 + "." + AppState.ipPart3 + "." + AppState.ipPart4;
                        // connect to server
                        AppState.sslSocket = AppState.settings.createSslSocket(ip);
                        (AppState.sslSocket).startHandshake();

                        // Sent only after the handshake completes without error. TLS failures end
                        // as a failed plain connect does.
                        Message msg = handler.obtainMessage(2);
                        msg.sendToTarget();
                    }

                } catch (IOException ioe) {
                    ioe.printStackTrace();
                    String msg = ioe.getMessage();
                    if (msg.equals("No route to host")) {
                        msg = "Device not connected to network";
                    } else if (msg.contains("failed to connect") && msg.contains("after")) {
                        msg = "Connection refused.";
                    }
                    RemoteScreenFragment fragment = owner;
                    // This path never sets statusMessage itself, so the error text is added to
                    // whatever text the fragment already holds.
                    fragment.statusMessage += "\n" + fragment.getContext().getString(2131623987) + ".\nNetwork connection error occurred.\nError: " + msg + "\nPlease check IP Address and Passcode, and click Start on the server app.";
                    fragment.updateInfoText(fragment.statusMessage);
                    fragment.getHostActivity().runOnUiThread(new TransferTask(9, this));
                }
                break;
        }
    }

}
