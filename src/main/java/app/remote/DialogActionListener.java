/*
 * Serves three dialog roles through one listener, chosen by the action code fixed at construction.
 * Action 1 only records the clicked item index as the fragment's pending language. Action 0, the
 * confirm button, copies that pending index into AppState, commits it to preferences synchronously
 * and calls recreate() on d(). Any other code requests a streaming stop and marks a showing dialog
 * as confirmed.
 */
package app.remote;

import android.content.DialogInterface;
import android.content.SharedPreferences;

public final class DialogActionListener implements DialogInterface.OnClickListener {

    public final int action;

    public final RemoteScreenFragment fragment;

    public DialogActionListener(RemoteScreenFragment remoteScreenFragment, int i) {
        this.action = i;
        this.fragment = remoteScreenFragment;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        switch (this.action) {
            case 0:
                // Store the chosen UI language and recreate the activity.
                AppState.languageIndex = this.fragment.selectedLanguageIndex;
                SharedPreferences.Editor editor = ((SharedPreferences) this.fragment.prefsHolder.prefs).edit();
                editor.putInt("UiLanguageIndex", this.fragment.selectedLanguageIndex);
                editor.commit();
                this.fragment.d().recreate();
                break;
            case 1:
                // Item clicks pass the chosen row as i; nothing is applied until action 0 runs.
                this.fragment.selectedLanguageIndex = i;
                break;
            default:
                if (AppState.streaming) {
                    AppState.stopRequested = true;
                }
                if (this.fragment.dialogShowing) {
                    this.fragment.dialogConfirmed = true;
                    break;
                }
                break;
        }
    }
}
