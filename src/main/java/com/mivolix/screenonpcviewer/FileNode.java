/*
 * Snapshots a file or folder when it is built: the absolute path, the name, the modification time
 * formatted to the minute, and the size. Size is kept both as a byte count and as a display
 * string. The type checks either test the name's extension or, for images, decode the file's
 * bounds.
 */
package com.mivolix.screenonpcviewer;

import android.graphics.BitmapFactory;

import java.io.File;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileNode {
    /**
     * Pattern: year-month-day, then 24-hour time to the minute. Each node creates its own
     * formatter.
     */
    private final DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    DecimalFormat dec = new DecimalFormat("0.00");

    private String filePath;
    private String fileName;
    private String fileDate;
    private boolean fileIsFile; // file is true, otherwise it is a folder
    private String fileSize;
    private long fileSizeLong;

    public FileNode(File f)
    {
        filePath = f.getAbsolutePath();
        fileName = f.getName();
        fileDate = df.format(new Date(f.lastModified()));
        fileIsFile = f.isFile();
        if(fileIsFile)
        {
            // represent file Size as string
            fileSizeLong = f.length();
            double temp;
            // Picks the largest unit the size strictly exceeds. 3,145,728 bytes gives "3.00 MB",
            // 2,048 bytes gives "2.00 KB", and exactly 1,024 bytes is not above 1 KB, so it
            // becomes "1024 Byte".
            temp = fileSizeLong / (1024.0 * 1024.0);
            if (temp > 1) {
                fileSize = dec.format(temp).concat(" MB");
            } else {
                temp = fileSizeLong / 1024.0;
                if (temp > 1) {
                    fileSize = dec.format(temp).concat(" KB");
                } else {
                    // The int cast cannot overflow here, because this branch is reached only for
                    // at most 1,024 bytes.
                    fileSize = Integer.toString((int)fileSizeLong) + " Byte";
                }
            }
        } else {
            // Folders report size 0 and an empty size string.
            fileSizeLong = 0;
            fileSize = "";
        }
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileDate() {
        return fileDate;
    }

    public void setFileDate(String fileDate) {
        this.fileDate = fileDate;
    }

    public boolean isFileIsFile() {
        return fileIsFile;
    }

    public void setFileIsFile(boolean fileIsFile) {
        this.fileIsFile = fileIsFile;
    }

    public String getFileSize() {
        return fileSize;
    }

    public void setFileSize(String fileSize) {
        this.fileSize = fileSize;
    }

    public long getFileSizeLong() {
        return fileSizeLong;
    }

    public void setFileSizeLong(long fileSizeLong) {
        this.fileSizeLong = fileSizeLong;
    }

    public boolean isFileImage() {
        // BitmapFactory.Options object set inJustDecodeBounds property to true
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is parsed and no pixel memory is allocated, but the file is opened again
        // on every call.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, options);

        // outWidth and outHeight equal to -1 show it is not a bitmap, otherwise it is a bitmap(image file)
        if(options.outWidth == -1 || options.outHeight == -1) {
            return false;
        } else {
            return true;
        }
    }

    public boolean isFileMp4() {
        int i = fileName.lastIndexOf(".");
        if(i < 0) {
            return false;
        }
        String extention = fileName.substring(i);
        // Only a lower-case extension matches, so "clip.MP4" returns false, unlike isFilePdf,
        // which also accepts ".PDF".
        if(extention.equals(".mp4")) {
            return true;
        } else {
            return false;
        }
    }
    public boolean isFilePdf() {
        int i = fileName.lastIndexOf(".");
        if(i < 0) {
            return false;
        }
        String extention = fileName.substring(i);
        if(extention.equals(".pdf") || extention.equals(".PDF")) {
            return true;
        } else {
            return false;
        }
    }
}
