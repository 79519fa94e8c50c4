package app.remote;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

/**
 * Buttons of FileBrowserFragment2: 0 goes up, 1 goes down, and any other value sends the
 * selection. Moving to another directory clears AppState.selectedFiles, so selections do not carry
 * across directories.
 */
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
        FileBrowserFragment2 o0 = owner;
        o0.browserState.navigateUp();
        o0.pathView.setText(o0.browserState.currentDirectory().path);
        o0.adapter.b();
        AppState.selectedFiles.clear();
        break;
      case 1:
        FileBrowserFragment2 o1 = owner;
        o1.browserState.navigateDown();
        o1.pathView.setText(o1.browserState.currentDirectory().path);
        o1.adapter.b();
        AppState.selectedFiles.clear();
        break;
      default:
        Fragment self2 = owner;
        // Sending needs at least one path. It clears isPaused and sets isLocked before navigating
        // up.
        if (AppState.selectedFiles.size() != 0) {
          AppState.isPaused = false;
          AppState.isLocked = true;
          Intent self2Intent = x.e_2.b(self2.d());
          self2Intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          self2.d().navigateUpTo(self2Intent);
        } else {
          String url = "Please select files before click SEND button";
          Context context = self2.h();
          int duration = Toast.LENGTH_SHORT;
          Toast.makeText(context, url, duration).show();
        }
      }
  }
}
