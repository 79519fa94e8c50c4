package app.remote;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Toast;

/**
 * Buttons of FileBrowserFragment: 0 calls navigateUp, 1 calls navigateDown, and any other value
 * sends the selected file.
 */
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
        FileBrowserFragment o0 = owner;
        o0.fileModel.navigateUp();
        o0.pathView.setText(o0.fileModel.currentDirectory().path);
        o0.adapter.b();
        break;
      case 1:
        FileBrowserFragment o1 = owner;
        o1.fileModel.navigateDown();
        o1.pathView.setText(o1.fileModel.currentDirectory().path);
        o1.adapter.b();
        break;
      default:
        FileBrowserFragment self2 = owner;
        // An empty selectedPath means no file is picked, and only a toast is shown. Otherwise
        // isLocked is set before leaving.
        if (!self2.selectedPath.equals("")) {
          AppState.isLocked = true;
          Intent self2intent = x.e_2.b(self2.d());
          self2intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
          self2.d().navigateUpTo(self2intent);
        }
        else if (self2.selectedPath.equals("")) {
          String url = "Please select a file before click SEND button";
          Context context = self2.h();
          int duration = Toast.LENGTH_SHORT;
          Toast.makeText(context, url, duration).show();
        }
    }
  }
}
