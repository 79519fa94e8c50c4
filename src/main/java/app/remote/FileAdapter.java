/*
 * Binds FileEntry items to rows for the two file browsers. Type 0 serves FileBrowserFragment with
 * FolderViewHolder, and any other type serves FileBrowserFragment2 with FileViewHolder. d creates
 * the holder for the host's type, and c fills it from items at the given position. c also stores
 * the entry on the holder so its click listener can act on it. The list is kept by reference, so
 * when a browser refills that same list, the adapter reads the new contents.
 */
package app.remote;

import W.D_2;
import W.Y_2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.List;

public final class FileAdapter extends D_2 {
  public final int type;
  public final Fragment host;
  /**
   * Both types count rows from this list. type must match the host's class, or the casts in c and
   * d fail.
   */
  public final List items;

  public FileAdapter(Fragment host, List items, int type) {
    this.type = type;
    this.host = host;
    this.items = items;
  }

  @Override
  public final int a() {
      switch (type) {
      case 0:
        return items.size();
      default:
        return items.size();
      }
  }

  @Override
  public final void c(Y_2 holder, int pos) {
    switch (type) {
      case 0:
        FolderViewHolder vh0 = (FolderViewHolder) holder;
        FileEntry entry0 = (FileEntry) this.items.get(pos);
        TextView nameText0 = vh0.nameView;
        vh0.item = entry0;
        // Files get the prefix "- " and folders "+ ", so a folder named "DCIM" shows as "+ DCIM".
        if (entry0.isFile) {
          nameText0.setText("- " + vh0.item.name);
        } else {
          nameText0.setText("+ " + vh0.item.name);
        }
        vh0.detailView.setText(vh0.item.dateText);
        vh0.sizeView.setText(vh0.item.sizeText);
        // Holders are reused, so the background is reset on every bind; a recycled row would
        // otherwise keep an earlier row's tint.
        vh0.a.setBackgroundColor(vh0.owner.backgroundColor);
        break;
      default:
        FileViewHolder vh1 = (FileViewHolder) holder;
        FileEntry entry1 = (FileEntry) this.items.get(pos);
        FileBrowserFragment2 owner = vh1.fragment;
        View view1 = vh1.a;
        TextView sizeText1 = vh1.sizeView;
        TextView nameText1 = vh1.nameView;
        ImageView image1 = vh1.iconView;
        vh1.entry = entry1;
        if (entry1.isFile) {
          nameText1.setText(entry1.name);
        } else {
          nameText1.setText("+ " + vh1.entry.name);
        }
        vh1.dateView.setText(vh1.entry.dateText);
        if (entry1.isFile) {
          sizeText1.setText(entry1.sizeText);
        } else {
          // Folders show ">" where files show their size.
          sizeText1.setText(">");
        }
        // The row is first reset to the list background, then tinted if its path is in
        // AppState.selectedFiles, so recycled rows show the current selection.
        view1.setBackgroundColor(owner.backgroundColor);
        for(int i = 0;i < AppState.selectedFiles.size();i++) {
          String s = (String) AppState.selectedFiles.get(i);
          if (s.equals(vh1.entry.path)) {
            int color = owner.k().getColor(R.color.rgb_200_255_200);
            view1.setBackgroundColor(color);
          }
        }
        // Get the dimensions of the bitmap
        if (entry1.isFile) {
          // inJustDecodeBounds reads only the image header. When the file cannot be decoded as an
          // image, outWidth and outHeight stay -1, which the test below checks.
          BitmapFactory.Options bmOptions = new BitmapFactory.Options();
          bmOptions.inJustDecodeBounds = true;
          BitmapFactory.decodeFile(entry1.path, bmOptions);
          int photoW = bmOptions.outWidth;
          int photoH = bmOptions.outHeight;

          if (photoW != -1 && photoH != -1) {
            // File is an image
            BitmapFactory.Options bmOptions1 = new BitmapFactory.Options();
            // A sample size of 8 keeps every eighth pixel in each direction; a 4000 by 3000 photo
            // becomes a 500 by 375 icon, which keeps memory per row small.
            bmOptions1.inSampleSize = 8;
            Bitmap iconimage = BitmapFactory.decodeFile(vh1.entry.path, bmOptions1);
            image1.setImageBitmap(iconimage);
          } else {
            String filename = vh1.entry.name;
            if (filename.contains(".")) {
              // The extension runs from the last dot, so "clip.final.mp4" gives ".mp4". The match
              // is case-sensitive, so ".MP4" falls through. break ends the switch case here and
              // skips the checks below.
              String substring = filename.substring(filename.lastIndexOf("."));
              if (substring.equals(".mp4")) {
                Bitmap b = ThumbnailUtils.createVideoThumbnail(vh1.entry.path, MediaStore.Images.Thumbnails.MINI_KIND);
                image1.setImageBitmap(b);
                break;
              }
            }
            if (filename.contains(".")) {
              String substring = filename.substring(filename.lastIndexOf("."));
              if (substring.equals(".pdf") || substring.equals(".PDF")) {
                // PDFs, other files and folders all get a transparent image, which clears any icon
                // left on a recycled row.
                image1.setImageResource(android.R.color.transparent);
                break;
              }
            }
            image1.setImageResource(android.R.color.transparent);
          }
        } else {
          image1.setImageResource(android.R.color.transparent);
        }
        break;
      }
    }

  @Override
  public final Y_2 d(ViewGroup group) {
    switch (type) {
      case 0:
        FileBrowserFragment host0 = (FileBrowserFragment) host;
        LayoutInflater inflater0 = LayoutInflater.from(host0.d());
        return new FolderViewHolder(host0, inflater0, group);
      default:
        FileBrowserFragment2 host1 = (FileBrowserFragment2) host;
        LayoutInflater inflater1 = LayoutInflater.from(host1.d());
        return new FileViewHolder(host1, inflater1, group);
    }
  }
}
