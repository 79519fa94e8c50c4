/*
 * Handles clicks for several views. The kind set at construction picks the branch, and target is
 * the object that branch casts and acts on. Kind 0 copies the settings form into AppState, saves
 * each value, then navigates up with FLAG_ACTIVITY_CLEAR_TOP. Kinds 1 and 2 handle taps on rows of
 * the two file browsers: a file row toggles its selection and highlight, and a folder row is
 * appended to the browser history and its entries are loaded. Kinds 3 and 4 forward to the target,
 * and any other kind treats target as a Toolbar.
 */
package app.remote;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import n.n_2;
import o.b1;

public final class ActionClickListener implements View.OnClickListener {
  /**
   * Kinds 0 to 4 have their own cases and every other value goes to the Toolbar branch, so a kind
   * that does not match the target's class fails with a ClassCastException on the cast.
   */
  public final int kind;
  public final Object target;

  public ActionClickListener(int kind, Object target) {
    this.kind = kind;
    this.target = target;
  }

  @Override
  public final void onClick(View v) {
    switch (kind) {
      case 0:
        SettingsFragment settings = (SettingsFragment) target;
        // Field and octet names are crossed: ipAddress3Field feeds ipPart1 and is stored under
        // "ipAddress3". Keep these pairings together when renaming.
        AppState.ipPart1 = settings.ipAddress3Field.getText().toString();
        AppState.ipPart2 = settings.ipAddress2Field.getText().toString();
        AppState.ipPart3 = settings.ipAddress1Field.getText().toString();
        AppState.ipPart4 = settings.ipAddress0Field.getText().toString();

        AppState.password = settings.passcodeField.getText().toString();
        // Each value gets its own editor and commit, so the values are written synchronously one
        // at a time, in this order.
        SharedPreferences.Editor editor0 = ((SharedPreferences) settings.prefs.value).edit();
        editor0.putString("ipAddress3", AppState.ipPart1);
        editor0.commit();
        SharedPreferences.Editor editor1 = ((SharedPreferences) settings.prefs.value).edit();
        editor1.putString("ipAddress2", AppState.ipPart2);
        editor1.commit();
        SharedPreferences.Editor editor2 = ((SharedPreferences) settings.prefs.value).edit();
        editor2.putString("ipAddress1", AppState.ipPart3);
        editor2.commit();
        SharedPreferences.Editor editor3 = ((SharedPreferences) settings.prefs.value).edit();
        editor3.putString("ipAddress0", AppState.ipPart4);
        editor3.commit();
        SharedPreferences.Editor editor4 = ((SharedPreferences) settings.prefs.value).edit();
        editor4.putString("wifiPasscode", AppState.password);
        editor4.commit();

        // The encryption checkbox is kept in AppState.encryptionEnabled and stored as
        // "enableEncryption".
        AppState.encryptionEnabled = settings.encryptionBox.isChecked();
        SharedPreferences.Editor editor5 = ((SharedPreferences) settings.prefs.value).edit();
        editor5.putBoolean("enableEncryption", AppState.encryptionEnabled);
        editor5.commit();

        // Navigation starts only after all values are in AppState and the preferences, so the
        // screen reached next reads the new values.
        Intent upIntent = x.e_2.b(settings.d());
        upIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        settings.d().navigateUpTo(upIntent);
        break;
      case 1:
        FolderViewHolder folderHolder = (FolderViewHolder) target;
        View view1 = folderHolder.a;
        FileBrowserFragment owner1 = folderHolder.owner;
        // The row's adapter position, or -1 when q is null; -1 matches no index, so the loop below
        // then runs for every row.
        int position1 = folderHolder.q != null ? folderHolder.q.C(folderHolder) : -1;
        final int elementCount = owner1.adapter.items.size();
        final FileEntry item = folderHolder.item;
        // Single selection. A second tap on the selected file clears selectedPath and restores the
        // list background. Tapping another file makes it the selection, tints it, and calls
        // adapter.a.b for every other index; for example, with five rows and position 2, it runs
        // for 0, 1, 3 and 4.
        if (item.isFile) {
          if (owner1.selectedPath.equals(item.path)) {
            view1.setBackgroundColor(owner1.backgroundColor);
            owner1.selectedPath = "";
          } else {
            owner1.selectedPath = folderHolder.item.path;
            int color = owner1.k().getColor(R.color.rgb_200_200_255);
            view1.setBackgroundColor(color);
            for (int i = 0; i < elementCount; i++) {
              if (i != position1) {
                owner1.adapter.a.b(i);
              }
            }
          }
        } else {
          ((ArrayList) owner1.fileModel.history).add(item);
          owner1.fileModel.loadEntries(owner1.fileModel.currentDirectory(), (ArrayList) owner1.fileModel.entries);
          owner1.pathView.setText(owner1.fileModel.currentDirectory().path);
          owner1.adapter.b();
        }
        break;
      case 2:
        FileViewHolder fileHolder = (FileViewHolder) target;
        View view2 = fileHolder.a;
        FileBrowserFragment2 owner2 = fileHolder.fragment;
        RecyclerView r2 = fileHolder.q;
        int position2 = r2 != null? r2.C(fileHolder):-1;
        owner2.adapter.a();
        // Multi-selection is kept as paths in AppState.selectedFiles. The loop removes the first
        // matching path and restores the background, and it breaks at once, so the index shift
        // caused by remove is never seen. Only when no match was found is the path appended and
        // the row tinted.
        if (fileHolder.entry.isFile) {
          boolean isThere = false;
          for (int i = 0;i < AppState.selectedFiles.size();i++) {
            String s = (String) AppState.selectedFiles.get(i);
            if (s.equals(fileHolder.entry.path)) {
              view2.setBackgroundColor(owner2.backgroundColor);
              AppState.selectedFiles.remove(i);
              isThere = true;
              break;
            }
          }
          if (!isThere) {
            AppState.selectedFiles.add(fileHolder.entry.path);
            int color = owner2.k().getColor(R.color.rgb_200_255_200);
            view2.setBackgroundColor(color);
          }
        } else {
          ((ArrayList) owner2.browserState.history).add(fileHolder.entry);
          owner2.browserState.loadEntries(owner2.browserState.currentDirectory(), (ArrayList) owner2.browserState.entries);
          owner2.pathView.setText(owner2.browserState.currentDirectory().path);
          owner2.adapter.b();
          // Entering a folder empties selectedFiles, so a selection never holds paths from more
          // than one folder.
          AppState.selectedFiles.clear();
        }
        break;
      case 3:
        i.f self3 = (i.f) target;
        // Message.obtain(Message) sends a copy, so the message in self3.i can be sent again on a
        // later click. The copy goes out only when v is the view held in self3.g and i is set. The
        // second message, with what 1 and obj self3.b, goes through self3.y on every click.
        Message msg = v == self3.g && self3.i != null ? Message.obtain(self3.i) : null;
        if (msg != null) {
          msg.sendToTarget();
        }
        self3.y.obtainMessage(1, self3.b).sendToTarget();
        break;
      case 4:
        m.a_2 self4 = (m.a_2) target;
        self4.a();
        break;
      default:
        Toolbar toolbar = (Toolbar) target;
        // Collapses the action view reached through the toolbar's L field and its b field, and
        // does nothing when either is null.
        b1 customNavView = toolbar.L;
        n_2 custom = customNavView == null ? null : customNavView.b;
        if (custom != null) custom.collapseActionView();
        return;
      }
    }
  }
