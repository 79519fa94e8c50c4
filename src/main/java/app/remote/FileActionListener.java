/*
 * Handles the three buttons of FileBrowserFragment. Actions 0 and 1 call navigateUp or
 * navigateDown on the browser state and show the new current path. Any other action is the send
 * button: with a file selected it sets AppState.isLocked and navigates up, and with selectedPath
 * empty it shows a toast asking for a selection.
 */
package app.remote;

import android.content.Intent;
import android.view.View;
import android.widget.Toast;

public final class FileActionListener implements View.OnClickListener {
  public final int action;
  public final FileBrowserFragment owner;

  public FileActionListener(FileBrowserFragment owner, int action) {
    this.action = action;
    this.owner = owner;
  }

  @Override
  public final void onClick(View v) {
      switch (action) {
      case 0:
        owner.fileModel.navigateUp();
        owner.pathView.setText(owner.fileModel.currentDirectory().path);
        owner.adapter.b();
        break;
      case 1:
        owner.fileModel.navigateDown();
        owner.pathView.setText(owner.fileModel.currentDirectory().path);
        owner.adapter.b();
        break;
      default:
        if (!owner.selectedPath.equals("")) {
          AppState.isLocked = true;
          Intent upIntent = x.e_2.b(owner.d());
          upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          owner.d().navigateUpTo(upIntent);
        }
        else if (owner.selectedPath.equals("")) {
          Toast.makeText(owner.h(), "Please select a file before click SEND button", Toast.LENGTH_SHORT).show();
        }
    }
  }
}
