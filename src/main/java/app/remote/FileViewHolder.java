/*
 * Holds the views of one file row inflated from layout_file, plus the FileEntry it shows. A click
 * on the row goes to ActionClickListener with code 2 and this holder.
 */
package app.remote;

import recycler.ItemHolder;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

public final class FileViewHolder extends ItemHolder {

    public final FileBrowserFragment2 fragment;

    public final ImageView iconView;

    public final TextView nameView;

    public final TextView sizeView;

    public final TextView dateView;

    public FileEntry entry;

    public FileViewHolder(FileBrowserFragment2 fileBrowserFragment2, LayoutInflater layoutInflater, ViewGroup viewGroup) {
        // Inflated with attachToRoot false, so the recycler, not the inflater, adds the row to its
        // parent.
        super(layoutInflater.inflate(R.layout.layout_file, viewGroup, false));
        View view = this.a;
        this.fragment = fileBrowserFragment2;
        this.iconView = (ImageView) view.findViewById(R.id.img_file);
        this.nameView = (TextView) view.findViewById(R.id.tv_name);
        this.sizeView = (TextView) view.findViewById(R.id.tv_size);
        this.dateView = (TextView) view.findViewById(R.id.tv_date);
        view.setOnClickListener(new ActionClickListener(2, this));
    }
}
