/*
 * Captures a File's absolute path, name, modification time, kind and length once, at construction,
 * and precomputes the display strings. Directories get size 0 and an empty size text.
 */
package app.remote;

import java.io.File;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public final class FileEntry {

    public final boolean isFile;

    public final long size;

    public final Date date;

    public final String path;

    public final String name;

    public final String sizeText;

    public final String dateText;

    public FileEntry(File file) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        this.path = file.getAbsolutePath();
        this.name = file.getName();
        this.date = new Date(file.lastModified());
        this.dateText = simpleDateFormat.format(this.date);
        this.isFile = file.isFile();
        if (!this.isFile) {
            this.size = 0L;
            this.sizeText = "";
            return;
        }
        long length = file.length();
        this.size = length;
        // Units step by 1024 and use a strict comparison. 1048576 bytes gives 1.0, which is not
        // above 1, so it shows as "1024.00 KB". 1536 bytes shows as "1.50 KB", and 1024 bytes as
        // "1024 Byte".
        double d = length / 1048576.0d;
        if (d > 1.0d) {
            this.sizeText = decimalFormat.format(d) + " MB";
            return;
        }
        double d2 = length / 1024.0d;
        if (d2 > 1.0d) {
            this.sizeText = decimalFormat.format(d2) + " KB";
            return;
        }
        this.sizeText = Integer.toString((int) length) + " Byte";
    }
}
