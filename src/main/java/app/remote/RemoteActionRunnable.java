/*
 * Runs one fragment action chosen by a code fixed at construction. Code 0 calls the static
 * refreshScreen, codes 1 to 3 show toasts, code 4 sends key code 2, and any other code renders a
 * frame. Toast.makeText needs a thread with a Looper, so codes 1 to 3 must run on such a thread.
 */
package app.remote;

import android.widget.Toast;

public final class RemoteActionRunnable implements Runnable {

    public final int action;

    public final RemoteScreenFragment fragment;

    public RemoteActionRunnable(RemoteScreenFragment remoteScreenFragment, int i) {
        this.action = i;
        this.fragment = remoteScreenFragment;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.action) {
            case 0:
                RemoteScreenFragment.refreshScreen(this.fragment);
                break;
            case 1:
                Toast.makeText(this.fragment.h(), "Clipboard data of Server Phone has been copied to Viewer Phone", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(this.fragment.h(), "Please place the phone in Landscape position", Toast.LENGTH_LONG).show();
                break;
            case 3:
                Toast.makeText(this.fragment.h(), "Please place the phone in Portrait position", Toast.LENGTH_LONG).show();
                break;
            case 4:
                this.fragment.sendKeyCode(2);
                break;
            // Every code above 4 ends up here and calls renderFrame().
            default:
                this.fragment.renderFrame();
                break;
        }
    }
}
