/*
 * Handles the buttons of FileBrowserFragment2, where several files can be selected at once through
 * AppState.selectedFiles. Moving up or down a folder empties that list. Send needs at least one
 * selected path; it then sets AppState.isPaused to false and isLocked to true before navigating
 * up. With no paths selected it shows a toast instead.
 */
package app.remote;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

public final class MultiFileActionListener implements View.OnClickListener {
  public final int action;
  public final FileBrowserFragment2 owner;

  public MultiFileActionListener(FileBrowserFragment2 owner, int action) {
    this.action = action;
    this.owner = owner;
  }

  @Override
  public final void onClick(View v) {
      switch (action) {
      case 0:
        owner.browserState.navigateUp();
        owner.pathView.setText(owner.browserState.currentDirectory().path);
        owner.adapter.b();
        AppState.selectedFiles.clear();
        break;
      case 1:
        owner.browserState.navigateDown();
        owner.pathView.setText(owner.browserState.currentDirectory().path);
        owner.adapter.b();
        AppState.selectedFiles.clear();
        break;
      default:
        if (AppState.selectedFiles.size() != 0) {
          AppState.isPaused = false;
          AppState.isLocked = true;
          Intent upIntent = x.e_2.b(owner.d());
          upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          owner.d().navigateUpTo(upIntent);
        } else {
          Toast.makeText(owner.h(), "Please select files before click SEND button", Toast.LENGTH_SHORT).show();
        }
      }
  }
}
