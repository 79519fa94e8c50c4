/*
 * File browser with single selection over the external storage tree. View setup creates the shared
 * FileBrowserState once and stores it in FileBrowserState.instance; later views reuse it, so the
 * current folder, history and sort carry over while the process lives. Row taps go through
 * FolderViewHolder and the buttons through FileActionListener, which both change selectedPath,
 * fileModel and pathView directly. The menu changes the sort in fileModel and calls adapter.b().
 */
package app.remote;

import H.F_2;
import H.Q_2;
import common.FileBrowserState;
import common.WindowInsetsListener;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.WeakHashMap;

public class FileBrowserFragment extends Fragment {
  /**
   * Path of the one selected file, or "" when none. It is reset to "" each time the view is built,
   * and the send button requires it to be non-empty.
   */
  public String selectedPath;
  /**
   * Color of the RecyclerView background, or 0 when that background is not a ColorDrawable. Rows
   * go back to this color when deselected or rebound.
   */
  public int backgroundColor;
  public TextView pathView;
  public RecyclerView recyclerView;
  public FileBrowserState fileModel;
  public FileAdapter adapter;
  @Override
  public final void r(Bundle savedInstanceState) {
    super.r(savedInstanceState);
    F(true);
    d().setTitle(" Select a File (Viewer)");
  }


  @Override
  public final void s(Menu menu, MenuInflater inflater) {
    inflater.inflate(R.menu.menu, menu);
  }
  // The returned view(s) is layed out in the location determined by
  // the container argument.
  @Override
  public final View t(LayoutInflater inflater, ViewGroup group) {
    View view = inflater.inflate(R.layout.fragment_folder, group, false);
    recyclerView = (RecyclerView) view.findViewById(R.id.RecyclerView);
    recyclerView.setLayoutManager(new LinearLayoutManager());
    backgroundColor = 0;
    Drawable background = recyclerView.getBackground();
    if (background instanceof ColorDrawable)
      backgroundColor = ((ColorDrawable) background).getColor();

    // Concatenating with "" turns the storage directory File into its path string.
    String mediaPrefPath = Environment.getExternalStorageDirectory()+"";
    // Only the first build sets up the model: empty history and entries, the storage root as
    // rootEntry, sortKey 1 and sortOrder 1, then navigateUp().
    if (FileBrowserState.instance == null) {
      FileBrowserState model0 = new FileBrowserState(2);
      File c = new File(mediaPrefPath);
      model0.history = new ArrayList();
      model0.entries = new ArrayList();
      model0.rootEntry = new FileEntry(c);
      model0.sortKey = 1;
      model0.sortOrder = 1;
      model0.navigateUp();
      FileBrowserState.instance = model0;
    }
    fileModel = FileBrowserState.instance;
    // The adapter wraps fileModel.entries itself, so whatever the model loads into that list is
    // what the rows show.
    adapter = new FileAdapter(this, (ArrayList) fileModel.entries, 0);
    recyclerView.setAdapter(adapter);
    pathView = (TextView) view.findViewById(R.id.cur_path_text_view);
    pathView.setText(fileModel.currentDirectory().path);
    selectedPath = "";
    Button upButton = (Button) view.findViewById(R.id.parent_button);
    upButton.setOnClickListener(new FileActionListener(this, 0));
    Button downButton = (Button) view.findViewById(R.id.child_button);
    downButton.setOnClickListener(new FileActionListener(this, 1));
    Button sendButton = (Button) view.findViewById(R.id.select_file);
    sendButton.setOnClickListener(new FileActionListener(this, 2));
    return view;
  }

  @Override
  public final boolean v(MenuItem item) {
    // Choosing the active sort key again flips sortOrder between 0 and 1. A new key starts with a
    // fixed order: 1 for date and type, 0 for name. For example, from key 1 with order 1, date
    // sets order 0; name then sets key 0 with order 0.
    switch (item.getItemId()) {
    case R.id.sort_by_date:
        FileBrowserState model = fileModel;
        if (model.sortKey == 1) {
          if (model.sortOrder == 0) {
              model.sortOrder = 1;
          }
          else model.sortOrder = 0;
        }
        else model.sortOrder = 1;
        model.sortKey = 1;
        model.sort();
        adapter.b();
        break;
    case R.id.sort_by_name:
        FileBrowserState model1 = fileModel;
        if (model1.sortKey == 0) {
          if (model1.sortOrder == 0) model1.sortOrder = 1;
          else model1.sortOrder = 0;
        } else model1.sortOrder = 0;
        model1.sortKey = 0;
        model1.sort();
        adapter.b();
        break;
    case R.id.sort_by_type:
        FileBrowserState model2 = fileModel;
        if (model2.sortKey == 2) {
          if (model2.sortOrder == 0) model2.sortOrder = 1;
          else
            model2.sortOrder = 0;
        } else model2.sortOrder = 1;
        model2.sortKey = 2;
        model2.sort();
        adapter.b();
        break;
    default:
        break;
    }
    // Every menu item, sorted or not, returns false.
    return false;
  }

  @Override
  public final void y(View view) {
    View c = view.findViewById(R.id.fragment_file);
    // Apply window insets to the view
    WindowInsetsListener l = new WindowInsetsListener(3);
    WeakHashMap viewMap = Q_2.a;
    F_2.u(c, l);
  }
}
