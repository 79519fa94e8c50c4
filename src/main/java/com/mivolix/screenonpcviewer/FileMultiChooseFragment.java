/*
 * Shows a browsable file list in a RecyclerView and lets the user pick files to send to a server.
 * FileListProvider holds the current folder and its node list, and the adapter reads that list, so
 * after each navigation or sort the fragment only calls notifyDataSetChanged. Picked paths live in
 * the shared static GlobalParameter.file_name_list_to_be_sent, which is replaced with a new list
 * in onCreateView and cleared whenever the folder changes. Tapping a file toggles its path in that
 * list, tapping a folder calls moveToLower with it, and the send button sets
 * GlobalParameter.request_send_file_to_server and returns to the parent activity.
 */
package com.mivolix.screenonpcviewer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NavUtils;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class FileMultiChooseFragment extends Fragment {
    private static final String TAG = "FileMultiChooseFragment";

    private RecyclerView mFileChooserRecycleView;

    private FileListProvider mFileListProvider;
    private FileListAdapter mFileListAdapter;

    private Button mGoUpperButton;
    private Button mGotoRootButton;
    private Button mSendButton;
    private TextView mParentPathTextView;

    /**
     * Color given back to a row when it is not selected. It is read from the RecyclerView
     * background in onCreateView, or stays 0 (fully transparent) if that background is not a plain
     * ColorDrawable.
     */
    private int default_background_color;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called, and the sort
        // menu would not appear.
        setHasOptionsMenu(true);
        getActivity().setTitle(" File Transfer to Server");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // inflate fragment_file_multi_chooser.xml
        View v = inflater.inflate(R.layout.fragment_file_multi_chooser, container, false);

        // get a reference to the recycler view
        mFileChooserRecycleView = v.findViewById(R.id.file_chooser_recyclerView);
        mFileChooserRecycleView.setLayoutManager(new LinearLayoutManager(getActivity()));

        default_background_color = 0;
        Drawable background = mFileChooserRecycleView.getBackground();
        if (background instanceof ColorDrawable) {
            default_background_color = ((ColorDrawable) background).getColor();
        }

        // Must run before the path label is set, because it assigns mFileListProvider, which the
        // next lines read.
        connectMCV();

        mParentPathTextView = v.findViewById(R.id.parent_path_textView);
        mParentPathTextView.setText(mFileListProvider.getParentFileNode().getFilePath());

        // A new list each time the view is created, so selections from an earlier visit are
        // dropped. The row click listeners and bind() below read and write this same shared list.
        GlobalParameter.file_name_list_to_be_sent = new ArrayList<String>();

        mGotoRootButton = v.findViewById(R.id.goRootButton);
        mGotoRootButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Every navigation takes the same steps: update the path label, redraw the
                        // list, and clear the selection, since the selected paths belong to the
                        // folder being left.
                        mFileListProvider.moveToRoot();
                        mParentPathTextView.setText(mFileListProvider.getParentFileNode().getFilePath());
                        mFileListAdapter.notifyDataSetChanged();
                        GlobalParameter.file_name_list_to_be_sent.clear();
                    }
        });

        mGoUpperButton = v.findViewById(R.id.moveUpButton);
        mGoUpperButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mFileListProvider.moveToUpper();
                        mParentPathTextView.setText(mFileListProvider.getParentFileNode().getFilePath());
                        mFileListAdapter.notifyDataSetChanged();
                        GlobalParameter.file_name_list_to_be_sent.clear();
                    }
                });

        mSendButton = v.findViewById(R.id.sendToPCButton);
        mSendButton.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // With an empty selection only a toast is shown, and
                        // request_send_file_to_server is left as it was.
                        if(GlobalParameter.file_name_list_to_be_sent.size() != 0) {
                            GlobalParameter.request_send_file_to_server = true;
                            Intent intent = NavUtils.getParentActivityIntent(getActivity());
                            // CLEAR_TOP with navigateUpTo brings back the existing parent instead
                            // of stacking a new one.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); // return to the existing parent activity instead of launching another instance
                            NavUtils.navigateUpTo(getActivity(), intent);
                        }
                        else
                        {
                            Toast.makeText(getContext(), "Please select files before click SEND button",Toast.LENGTH_SHORT).show();
                        }
                    }
                });

        return v;
    }

    /**
     * The adapter keeps the List reference handed out by getFileList. Navigation and sorting only
     * call notifyDataSetChanged afterwards, so they rely on the provider updating that same list
     * object.
     */
    private void connectMCV()
    {
        mFileListProvider = FileListProvider.get(getActivity());
        List<FileNode> mFileNodeList = mFileListProvider.getFileList();
        mFileListAdapter = new FileListAdapter(mFileNodeList);
        mFileChooserRecycleView.setAdapter(mFileListAdapter);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        menuInflater.inflate(R.menu.file_chooser_option_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // sort_type: 0 = name, 1 = date, 2 = size; selecting the same type again toggles sort_order
        switch (item.getItemId()) {
            // Example: with a name sort ascending (type 0, order 0), choosing date sets order 1
            // and type 1, and choosing date again flips order to 0. A first switch to name starts
            // at order 0, while date and size start at 1.
            case R.id.menu_item_file_sort_date:
                if(mFileListProvider.sort_type == 1) {
                    if(mFileListProvider.sort_order == 0) {
                        mFileListProvider.sort_order = 1;
                    } else {
                        mFileListProvider.sort_order = 0;
                    }
                } else {
                    mFileListProvider.sort_order = 1;
                }
                mFileListProvider.sort_type = 1;
                // Both sort fields are written before reloadFileList, so the reload sees the new
                // choice.
                mFileListProvider.reloadFileList();
                mFileListAdapter.notifyDataSetChanged();
                break;
            case R.id.menu_item_file_sort_size:
                if(mFileListProvider.sort_type == 2) {
                    if(mFileListProvider.sort_order == 0) {
                        mFileListProvider.sort_order = 1;
                    } else {
                        mFileListProvider.sort_order = 0;
                    }
                } else {
                    mFileListProvider.sort_order = 1;
                }
                mFileListProvider.sort_type = 2;
                mFileListProvider.reloadFileList();
                mFileListAdapter.notifyDataSetChanged();
                break;
            case R.id.menu_item_file_sort_name:
                if(mFileListProvider.sort_type == 0) {
                    if(mFileListProvider.sort_order == 0) {
                        mFileListProvider.sort_order = 1;
                    } else {
                        mFileListProvider.sort_order = 0;
                    }
                } else {
                    mFileListProvider.sort_order = 0;
                }
                mFileListProvider.sort_type = 0;
                mFileListProvider.reloadFileList();
                mFileListAdapter.notifyDataSetChanged();
                break;
            default:
                break;
        }

        // Every path reaches this return, so the item is never reported as handled here, even
        // after a sort has run.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * One row of the list. mFileNode is set by bind() and read by the click listener, so a click
     * acts on the node this holder was last bound to.
     */
    private class FileNodeViewHolder extends RecyclerView.ViewHolder
    {
        private ImageView mFileNodeThumbnailImageView;
        private TextView mFileNodeNameTextView;
        private TextView mFileNodeDateTextView;
        private TextView mFileNodeSizeTextView;

        private FileNode mFileNode;

        public FileNodeViewHolder(LayoutInflater inflater, ViewGroup parent) {
            super(inflater.inflate(R.layout.list_item_file_node_thumbnail, parent, false));

            mFileNodeThumbnailImageView = itemView.findViewById(R.id.file_node_thumbnail_imageView);
            mFileNodeNameTextView = itemView.findViewById(R.id.file_node_name_textView);
            mFileNodeDateTextView = itemView.findViewById(R.id.file_node_date_textView);
            mFileNodeSizeTextView = itemView.findViewById(R.id.file_node_size_textView);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if(mFileNode.isFileIsFile()) {

                        // toggle selection of the tapped file
                        boolean path_found = false;
                        // Linear search by path. Example: with the selection [a, b], tapping b
                        // removes index 1 and restores the default color, while tapping c finds
                        // nothing and appends c with the highlight color.
                        for(int i=0; i<GlobalParameter.file_name_list_to_be_sent.size(); i++) {
                            if(GlobalParameter.file_name_list_to_be_sent.get(i).equals(mFileNode.getFilePath())) {
                                itemView.setBackgroundColor(default_background_color);
                                // The loop breaks right after the removal, so the index shift that
                                // remove causes does not skip any element.
                                GlobalParameter.file_name_list_to_be_sent.remove(i);
                                path_found = true;
                                break;
                            }
                        }

                        if(path_found == false) {
                            GlobalParameter.file_name_list_to_be_sent.add(mFileNode.getFilePath());
                            itemView.setBackgroundColor(getResources().getColor(R.color.sop_song_blue_trans));
                        }
                    } else {
                        // Descending into a folder clears the selection, just as the two
                        // navigation buttons do.
                        mFileListProvider.moveToLower(mFileNode);
                        mParentPathTextView.setText(mFileListProvider.getParentFileNode().getFilePath());
                        mFileListAdapter.notifyDataSetChanged();
                        GlobalParameter.file_name_list_to_be_sent.clear();
                    }
                }
            });
        }

        public void bind(FileNode fileNode)
        {
            mFileNode = fileNode;
            // Folders get a "+ " name prefix, and a ">" in place of a size.
            if(mFileNode.isFileIsFile())
                mFileNodeNameTextView.setText(mFileNode.getFileName());
            else
                mFileNodeNameTextView.setText("+ " + mFileNode.getFileName());

            mFileNodeDateTextView.setText(fileNode.getFileDate());

            if(fileNode.isFileIsFile())
                mFileNodeSizeTextView.setText(fileNode.getFileSize());
            else
                mFileNodeSizeTextView.setText(">");

            // Reset first, because a recycled holder keeps the color of its previous row. The row
            // is highlighted only if its path is in the selection list.
            itemView.setBackgroundColor(default_background_color);
            for(int i=0; i<GlobalParameter.file_name_list_to_be_sent.size(); i++) {
                if(GlobalParameter.file_name_list_to_be_sent.get(i).equals(mFileNode.getFilePath())) {
                    itemView.setBackgroundColor(getResources().getColor(R.color.sop_song_blue_trans));
                }
            }

            if(mFileNode.isFileIsFile()) {
                // isFileImage already does a bounds-only decode of the file, so an image row reads
                // the file twice on each bind.
                if(mFileNode.isFileImage())
                {
                    // set smaller thumbnail
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Decodes at one eighth of the width and height, so a 4000x3000 image becomes
                    // a 500x375 bitmap.
                    options.inSampleSize = 8;
                    Bitmap bitmap = BitmapFactory.decodeFile(mFileNode.getFilePath(), options);
                    mFileNodeThumbnailImageView.setImageBitmap(bitmap);

                } else if(mFileNode.isFileMp4()) {
                    // file type is MP4
                    Bitmap bm = ThumbnailUtils.createVideoThumbnail(mFileNode.getFilePath(), MediaStore.Video.Thumbnails.MINI_KIND);
                    mFileNodeThumbnailImageView.setImageBitmap(bm);
                } else if(mFileNode.isFilePdf()) {
                    // file type is PDF
                    mFileNodeThumbnailImageView.setImageResource(android.R.color.transparent);
                } else {
                    // file type is others
                    mFileNodeThumbnailImageView.setImageResource(android.R.color.transparent);
                }
            } else {
                // Folders, PDFs and other files all get a transparent image, so a recycled row
                // does not keep an earlier thumbnail.
                mFileNodeThumbnailImageView.setImageResource(android.R.color.transparent);
            }
        }
    }

    /**
     * Row count and bindings read the wrapped list directly on each call, so they reflect whatever
     * the provider last put in it.
     */
    private class FileListAdapter extends RecyclerView.Adapter<FileNodeViewHolder>
    {
        private List<FileNode> mFileNodeList;
        private FileNodeViewHolder mFileNodeViewHolder;

        public FileListAdapter(List<FileNode> fileNodeList)
        {
           mFileNodeList = fileNodeList;
        }

        @Override
        public FileNodeViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
            mFileNodeViewHolder = new FileNodeViewHolder(layoutInflater, parent);
            return mFileNodeViewHolder;
        }

        @Override
        public void onBindViewHolder(FileNodeViewHolder holder, int position)
        {
            FileNode fileNode = mFileNodeList.get(position);
            holder.bind(fileNode);
        }

        @Override
        public int getItemCount() {
            return mFileNodeList.size();
        }
    }
}
