/*
 * Row holder for FileBrowserFragment. It inflates R.layout.file_raw, keeps the name, details and
 * size views, and installs ActionClickListener kind 1 on the row. FileAdapter sets item on each
 * bind, and that listener reads it on tap.
 */
package app.remote;

import W.Y_2;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public final class FolderViewHolder extends Y_2 {
  public final FileBrowserFragment owner;
  public final TextView nameView;
  public final TextView detailView;
  public final TextView sizeView;
  public FileEntry item;

  public FolderViewHolder(FileBrowserFragment owner, LayoutInflater inflater, ViewGroup group) {
    super(inflater.inflate(R.layout.file_raw, group, false));
    this.owner = owner;
    View itemView = this.a;
    this.nameView = (TextView)itemView.findViewById(R.id.name_text_view);
    this.detailView = (TextView)itemView.findViewById(R.id.details_text_view);
    this.sizeView = (TextView)itemView.findViewById(R.id.size_text_view);
    itemView.setOnClickListener(new ActionClickListener(1, this));
  }
}
