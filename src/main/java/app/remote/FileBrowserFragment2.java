/*
 * Shows a sortable list of files from one process-wide FileBrowserState. That state is created on
 * the first view build, with the external storage directory as its root, sortKey 1 and sortOrder
 * 1. The adapter shares the state's entries list, so the sort menu only changes the key and order,
 * calls sort() and then refresh(). The up, select and close buttons share BrowserButtonListener
 * with codes 0, 1 and 2, and every view build resets AppState.selectedFiles.
 */
package app.remote;

import common.FileBrowserState;
import common.InsetsHelper;
import common.ViewCompatHelper;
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

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.util.ArrayList;
import java.util.WeakHashMap;

public class FileBrowserFragment2 extends androidx.fragment.app.m_2 {

    public FileAdapter adapter;

    public FileBrowserState browserState;

    public RecyclerView recyclerView;

    public TextView pathView;

    public int backgroundColor;

    // Creation: enables the options menu and sets the title.
    @Override
    public final void r(Bundle bundle) {
        super.r(bundle);
        F(true);
        d().setTitle(" " + h().getString(R.string.title_file_browser));
    }

    // Fills the sorting menu.
    @Override
    public final void s(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.menu_file_sorting, menu);
    }

    // Creates the view with the file list.
    @Override
    public final View t(LayoutInflater layoutInflater, ViewGroup viewGroup) {
        View view = layoutInflater.inflate(R.layout.activity_file_browser, viewGroup, false);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.rv_files);
        this.recyclerView.setLayoutManager(new LinearLayoutManager());
        // Stays 0 when the list background is not a plain ColorDrawable, for example a shape or
        // image drawable.
        this.backgroundColor = 0;
        Drawable background = this.recyclerView.getBackground();
        if (background instanceof ColorDrawable) {
            this.backgroundColor = ((ColorDrawable) background).getColor();
        }
        // Created only once; later views reuse the static instance, so its history, entries and
        // sort settings are kept when the view is rebuilt.
        if (FileBrowserState.instance == null) {
            FileBrowserState fileBrowserState = new FileBrowserState(2);
            File externalStorageDirectory = Environment.getExternalStorageDirectory();
            fileBrowserState.history = new ArrayList();
            fileBrowserState.entries = new ArrayList();
            fileBrowserState.rootEntry = new FileEntry(new File("" + externalStorageDirectory));
            // All fields are filled and load() is called before the object is stored, so
            // FileBrowserState.instance is only ever set to a loaded state.
            fileBrowserState.sortKey = 1;
            fileBrowserState.sortOrder = 1;
            fileBrowserState.load();
            FileBrowserState.instance = fileBrowserState;
        }
        this.browserState = FileBrowserState.instance;
        // Passes the state's own entries list, not a copy, which is why sort() followed by
        // refresh() is enough to update the rows.
        this.adapter = new FileAdapter(this, (ArrayList) this.browserState.entries, 1);
        this.recyclerView.setAdapter(this.adapter);
        this.pathView = (TextView) view.findViewById(R.id.tv_path);
        this.pathView.setText(this.browserState.currentDirectory().path);
        // A fresh list on each view build drops any selection from an earlier visit.
        AppState.selectedFiles = new ArrayList<>();
        ((Button) view.findViewById(R.id.btn_up)).setOnClickListener(new BrowserButtonListener(this, 0));
        ((Button) view.findViewById(R.id.btn_select)).setOnClickListener(new BrowserButtonListener(this, 1));
        ((Button) view.findViewById(R.id.btn_close)).setOnClickListener(new BrowserButtonListener(this, 2));
        return view;
    }

    // Sorting menu: choosing the current sort key again toggles the order.
    @Override
    public final boolean v(MenuItem menuItem) {
        // Keys are 0 for name, 1 for date and 2 for size. Switching to a new key starts name at
        // order 0, and date or size at order 1. Example: with key 1 and order 1, tapping date
        // gives order 0; tapping size next gives key 2 and order 1. Every branch returns false.
        switch (menuItem.getItemId()) {
            case R.id.sort_by_date /* 2131230857 */:
                FileBrowserState fileBrowserState = this.browserState;
                if (fileBrowserState.sortKey == 1) {
                    if (fileBrowserState.sortOrder == 0) {
                        fileBrowserState.sortOrder = 1;
                    } else {
                        fileBrowserState.sortOrder = 0;
                    }
                } else {
                    fileBrowserState.sortOrder = 1;
                }
                fileBrowserState.sortKey = 1;
                fileBrowserState.sort();
                this.adapter.refresh();
                return false;
            case R.id.sort_by_name /* 2131230858 */:
                FileBrowserState fileBrowserState2 = this.browserState;
                if (fileBrowserState2.sortKey == 0) {
                    if (fileBrowserState2.sortOrder == 0) {
                        fileBrowserState2.sortOrder = 1;
                    } else {
                        fileBrowserState2.sortOrder = 0;
                    }
                } else {
                    fileBrowserState2.sortOrder = 0;
                }
                fileBrowserState2.sortKey = 0;
                fileBrowserState2.sort();
                this.adapter.refresh();
                return false;
            case R.id.sort_by_size /* 2131230859 */:
                FileBrowserState fileBrowserState3 = this.browserState;
                if (fileBrowserState3.sortKey == 2) {
                    if (fileBrowserState3.sortOrder == 0) {
                        fileBrowserState3.sortOrder = 1;
                    } else {
                        fileBrowserState3.sortOrder = 0;
                    }
                } else {
                    fileBrowserState3.sortOrder = 1;
                }
                fileBrowserState3.sortKey = 2;
                fileBrowserState3.sort();
                this.adapter.refresh();
                return false;
            default:
                return false;
        }
    }

    @Override
    public final void w() {
        this.D = true;
    }

    // Applies the window insets listener to the root layout.
    @Override
    public final void y(View view) {
        View viewFindViewById = view.findViewById(R.id.clayout_filebrowser);
        // The insets listener is built with code 4 and attached to the root layout, not to the
        // recycler.
        WindowInsetsListener windowInsetsListener = new WindowInsetsListener(4);
        WeakHashMap weakHashMap = ViewCompatHelper.viewCache;
        InsetsHelper.setOnApplyWindowInsetsListener(viewFindViewById, windowInsetsListener);
    }
}
