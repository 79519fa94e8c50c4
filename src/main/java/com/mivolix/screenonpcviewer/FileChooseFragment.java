/*
 * Shows the current directory of the shared FileListProvider in a RecyclerView and lets the user
 * walk the tree, pick a single file and change the sort. The provider owns both the directory
 * stack and the list the adapter displays. Every button, row click or menu choice changes the
 * provider first, then refreshes the path label and tells the adapter its data changed. The chosen
 * file lives only in selectedFilePath until Send hands it on, with the empty string meaning
 * nothing is chosen.
 */
package com.mivolix.screenonpcviewer;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NavUtils;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Browses external storage and lets the user pick one file. Send puts its path alone in
 * GlobalParameter.file_name_list_to_be_sent, raises GlobalParameter.request_send_file_to_server
 * and returns to the parent screen.
 */
public class FileChooseFragment extends Fragment {

    private static final String TAG = "FileChooseFragment";
    private RecyclerView mFileChooserRecycleView;
    private FileListAdapter mFileListAdapter;
    private FileListProvider mFileListProvider;
    private TextView mParentPathTextView;
    private Button mGotoRootButton;
    private Button mGoUpperButton;
    private Button mSendButton;
    /**
     * Color used for unselected rows, set once in onCreateView.
     */
    private int default_background_color;
    /**
     * Path of the highlighted file, or the empty string when none is highlighted. A row click
     * toggles it and Send reads it.
     */
    private String selectedFilePath;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 'setHasOptionMenu' means that the fragment wants to receive callbacks
        // Android will call the method 'onCreateOptionsMenu' when the host
        //  Activity is creating its option menu
        setHasOptionsMenu(true);

        getActivity().setTitle(" Select a File (Viewer)");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_file_chooser, container, false);

        mFileChooserRecycleView = v.findViewById(R.id.file_chooser_recyclerView);
        mFileChooserRecycleView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // default background color: the list's own color if it is a plain color, otherwise 0 (transparent)
        default_background_color = 0;
        Drawable background = mFileChooserRecycleView.getBackground();
        if (background instanceof ColorDrawable)
            default_background_color = ((ColorDrawable) background).getColor();

        // connectMCV must run before the path label is set, because it is what assigns
        // mFileListProvider.
        connectMCV();

        mParentPathTextView = v.findViewById(R.id.parent_path_textView);
        // The provider is shared and keeps its position, so this label can show a subdirectory
        // left from an earlier visit.
        mParentPathTextView.setText(mFileListProvider.getParentFileNode().getFilePath());



        // A new view always starts with no selection, even if the provider still lists the
        // directory from before.
        selectedFilePath = "";

        mGotoRootButton = v.findViewById(R.id.goRootButton);
        mGotoRootButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The provider refills the same list object the adapter holds, so a full
                // notifyDataSetChanged is enough to show the new directory.
                mFileListProvider.moveToRoot();
                mParentPathTextView.setText(mFileListProvider.getParentFileNode().getFilePath());
                mFileListAdapter.notifyDataSetChanged();
            }
        });

        mGoUpperButton = v.findViewById(R.id.moveUpButton);
        mGoUpperButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // At the root the provider ignores the request, so the label and list just redraw
                // unchanged.
                mFileListProvider.moveToUpper();
                mParentPathTextView.setText(mFileListProvider.getParentFileNode().getFilePath());
                mFileListAdapter.notifyDataSetChanged();
            }
        });

        mSendButton = v.findViewById(R.id.sendToPCButton);
        mSendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With nothing chosen, only a toast is shown and the screen stays open.
                if (!selectedFilePath.equals("")) {
                    // The file goes out through the same list that the multi-file chooser fills.
                    GlobalParameter.file_name_list_to_be_sent = new ArrayList<String>();
                    GlobalParameter.file_name_list_to_be_sent.add(selectedFilePath);
                    // A fresh one-element list replaces any earlier one before the flag is raised,
                    // so the list holds only this path when the flag is set.
                    GlobalParameter.request_send_file_to_server = true;

                    // go back to : Jump back to the Activity indicated by the hierarchical parent of the current activity
                    Intent i = NavUtils.getParentActivityIntent(getActivity());
                    // Same Up navigation as the toolbar: an existing parent instance is resumed
                    // and the activities above it are cleared.
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    NavUtils.navigateUpTo(getActivity(), i);

                } else if (selectedFilePath.equals("")) {
                    Toast.makeText(getContext(), "Please select a file before click SEND button", Toast.LENGTH_SHORT).show();
                }
            }
        });


        return v;
    }

    /**display the list of files of the current directory in the user interface
     * - connectMCV (M: fileList, C: mFileListAdapter, V: mFileChooserRecycleView)
     * - this fragment connects the Model and the Controller.
     * - the Model and the Controller do not connect to each other directly.
     */
    private void connectMCV() {
        // FileListProvider.get returns one process-wide instance, so the sort settings and the
        // current directory carry over between visits to this screen.
        mFileListProvider = FileListProvider.get(getActivity());    // Model
        List<FileNode> fileList = mFileListProvider.getFileList();
        // The adapter keeps a reference to the provider's list rather than a copy, which is what
        // lets in-place reloads appear after a notify call.
        mFileListAdapter = new FileListAdapter(fileList);           // Controller pull data from Model

        mFileChooserRecycleView.setAdapter(mFileListAdapter);       // glue together the current UI with the the newly created
                                                                    //  RecyclerView.Adapter subclass
    }

    //--------------------------------------------------------------------------------------
    // Menu section
    //    current fragment wants to participate in the management of the toolbar
    //  The fragment manager calls onCreateOptionsMenu to fill out the options menu

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The menu supplies the name, date and size sort items handled below.
        inflater.inflate(R.menu.file_chooser_option_menu, menu);
    }

    // sort_type: 0 = name, 1 = date, 2 = size; sort_order: 0 = ascending, 1 = descending.
    // Choosing the current sort type again flips the order.
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case R.id.menu_item_file_sort_name:
                // Example: with date descending active (type 1, order 1), picking Name sets order
                // 0 and type 0, giving ascending names. Picking Name again flips to order 1.
                if (mFileListProvider.sort_type == 0) {
                    if (mFileListProvider.sort_order == 0)
                        mFileListProvider.sort_order = 1;
                    else
                        mFileListProvider.sort_order = 0;
                } else {
                    // Switching to name starts ascending, while switching to date or size starts
                    // descending.
                    mFileListProvider.sort_order = 0;
                }
                mFileListProvider.sort_type = 0;
                // reloadFileList rereads the directory from disk and sorts it with the new
                // settings, so the sort fields must be set before this call.
                mFileListProvider.reloadFileList();
                mFileListAdapter.notifyDataSetChanged();
                break;

            case R.id.menu_item_file_sort_date:
                if (mFileListProvider.sort_type == 1) {
                    if (mFileListProvider.sort_order == 0)
                        mFileListProvider.sort_order = 1;
                    else
                        mFileListProvider.sort_order = 0;
                } else {
                    mFileListProvider.sort_order = 1;
                }
                mFileListProvider.sort_type = 1;
                mFileListProvider.reloadFileList();
                mFileListAdapter.notifyDataSetChanged();
                break;

            case R.id.menu_item_file_sort_size:
                if (mFileListProvider.sort_type == 2) {
                    if (mFileListProvider.sort_order == 0)
                        mFileListProvider.sort_order = 1;
                    else
                        mFileListProvider.sort_order = 0;
                } else {
                    mFileListProvider.sort_order = 1;
                }
                mFileListProvider.sort_type = 2;
                mFileListProvider.reloadFileList();
                mFileListAdapter.notifyDataSetChanged();

                break;
        }

        return super.onOptionsItemSelected(item);
    }



    //--------------------------------------------------------------------------------------
    // Tiny class
    //   * - M means model,
    //   * - V means View,
    //   * - C means Control
    //
    //


    private class FileListAdapter extends RecyclerView.Adapter<FileNodeViewHolder> {
        /**
         * The provider's own list, refilled in place on every navigation or sort.
         */
        private List<FileNode> mFileNodeList;
        private FileNodeViewHolder mFileNodeViewHolder;

        public FileListAdapter(List<FileNode> fileNodeList) {
            mFileNodeList = fileNodeList;
        }

        @Override
        public FileNodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            mFileNodeViewHolder = new FileNodeViewHolder(layoutInflater, parent);
            return mFileNodeViewHolder;
        }

        @Override
        public void onBindViewHolder(FileNodeViewHolder holder, int position) {
            FileNode fileNode = mFileNodeList.get(position);
            // Rebinding resets the row background, which is how notifyItemChanged clears an old
            // highlight.
            holder.bind(fileNode);
        }

        @Override
        public int getItemCount() {
            return mFileNodeList.size();
        }
    }



    /**
     * Holds one recycled row. The constructor inflates the layout and installs the click handler
     * once, and bind swaps in a new FileNode each time the row is reused.
     */
    private class FileNodeViewHolder extends RecyclerView.ViewHolder {

        /**
         * Set by bind and read by the click listener, so it refers to the node currently shown in
         * this recycled row.
         */
        private FileNode mFileNode;
        private TextView mFileNodeNameTextView;
        private TextView mFileNodeDateTextView;
        private TextView mFileNodeSizeTextView;

        // View holder's constructor need inflater first
        public FileNodeViewHolder(LayoutInflater layoutInflater, ViewGroup container) {
            super(layoutInflater.inflate(R.layout.list_item_file_node, container, false));
            mFileNodeNameTextView = itemView.findViewById(R.id.file_node_name_textView);
            mFileNodeDateTextView = itemView.findViewById(R.id.file_node_date_textView);
            mFileNodeSizeTextView = itemView.findViewById(R.id.file_node_size_textView);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    // getAdapterPosition gives the row's current index, used to leave the clicked
                    // row out of the refresh below.
                    int elementPosition = getAdapterPosition();
                    int viewCount = mFileListAdapter.getItemCount();

                    if (mFileNode.isFileIsFile() == true) {
                        // Clicking the highlighted file again deselects it.
                        if (selectedFilePath.equals(mFileNode.getFilePath())) {
                            itemView.setBackgroundColor(default_background_color);
                            selectedFilePath = "";
                        } else {
                            selectedFilePath = mFileNode.getFilePath();
                            itemView.setBackgroundColor(getResources().getColor(R.color.sop_orange));

                            // Example: with five rows and a click on index 2, indices 0, 1, 3 and
                            // 4 are rebound to the default color, while row 2 keeps its orange.
                            for (int i = 0; i < viewCount; i++) {
                                if (i != elementPosition)
                                    mFileListAdapter.notifyItemChanged(i);  // reset other elements background color
                            }
                        }

                    } else {
                        // A directory row descends into that directory: the node is pushed on the
                        // provider's stack and its entries replace the current list.
                        mFileListProvider.moveToLower(mFileNode);
                        mParentPathTextView.setText(mFileListProvider.getParentFileNode().getFilePath());
                        mFileListAdapter.notifyDataSetChanged();
                    }
                }
            });
        }

        public void bind(FileNode fileNode) {
            mFileNode = fileNode;

            if (mFileNode.isFileIsFile() == true) {
                // Files are marked with a minus and directories with a plus, so a folder named
                // DCIM shows as + DCIM.
                mFileNodeNameTextView.setText("- " + mFileNode.getFileName());
            } else {
                mFileNodeNameTextView.setText("+ " + mFileNode.getFileName());
            }
            mFileNodeDateTextView.setText(mFileNode.getFileDate());
            mFileNodeSizeTextView.setText(mFileNode.getFileSize());

            // Every bind clears the highlight, whatever selectedFilePath holds.
            itemView.setBackgroundColor(default_background_color);
        }
    }
}
