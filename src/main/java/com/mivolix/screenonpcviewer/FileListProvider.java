/*
 * Keeps one process-wide browsing state for external storage: a stack of directory nodes from the
 * root down to the current directory, and a list of the current directory's entries. Every move
 * pushes, pops or resets that stack, then reloads the list in place from disk. The reload is
 * sorted by the public sort_type and sort_order fields, which the caller sets beforehand. Because
 * the same list object is reused, anything holding it sees each reload without being handed a new
 * reference.
 */
package com.mivolix.screenonpcviewer;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FileListProvider {
    private static final String TAG = "FileListProvider";
    // Description : provide file list in the device (for FileChooseFragment)

    // singleton pattern: FileListProvider will create and hold the one and only one FileListProvider
    //     object for the application.
    private static FileListProvider sFileListProvider;
    public static FileListProvider get(Context context) {
        // The first call creates the instance; later calls return it whatever Context they pass.
        if (sFileListProvider == null) {
            sFileListProvider = new FileListProvider(context);
        }
        return sFileListProvider;
    }

    // private constructor
    private FileListProvider(Context appContext) {
        Log.d(TAG, "init sort_type " + sort_type);
        // Field initializers run before this body, so rootFileNode and both lists already exist
        // when moveToRoot uses them.
        moveToRoot();
    }

    // a series of get/set method
    public List<FileNode> getFileList() {
        // The same list instance is used for the whole lifetime, because loads clear and refill it
        // instead of replacing it.
        return fileNodeGroupList;
    }

    // a series of get/set method
    public FileNode getParentFileNode() {
        // After construction the stack always holds at least the root, so its last element, the
        // current directory, is always present.
        return fileNodeHierarchyList.get(fileNodeHierarchyList.size() - 1);
    }
    public void moveToLower(FileNode nextFileNode) {
        fileNodeHierarchyList.add(nextFileNode);
        loadFileList(getParentFileNode(), fileNodeGroupList);
    }
    public void moveToUpper() {
        // At the root (stack size 1), nothing changes and the list is not reloaded.
        if (fileNodeHierarchyList.size() > 1) {
            fileNodeHierarchyList.remove(fileNodeHierarchyList.size() - 1);
            loadFileList(getParentFileNode(), fileNodeGroupList);
        }
    }
    public void moveToRoot() {
        fileNodeHierarchyList.clear();
        Log.d(TAG, "rootFileNode: " + rootFileNode.getFilePath());
        fileNodeHierarchyList.add(rootFileNode);
        loadFileList(getParentFileNode(), fileNodeGroupList);
    }
    public void reloadFileList() {
        loadFileList(getParentFileNode(), fileNodeGroupList);
    }

    //--------------------------------------------------------------
    // varibles

    private final File rootPath = new File("" + Environment.getExternalStorageDirectory());
    /**
     * Stack of opened directories: index 0 is the root and the last element is the current
     * directory, for example root, Download, Docs.
     */
    private List<FileNode> fileNodeHierarchyList = new ArrayList<FileNode>(); // for composite pattern (root.son.gson)
    private List<FileNode> fileNodeGroupList = new ArrayList<FileNode>(); // for composite pattern (brother.brother.brother)
    private FileNode rootFileNode = new FileNode(rootPath);
    /**
     * The starting values give date order, descending, until the chooser menu changes them.
     */
    public int sort_type = 1;   // 0 = name, 1 = date, 2 = size
    public int sort_order = 1;  // 0 = ascending, 1 = descending

    //--------------------------------------------------------------
    // functions

    public void loadFileList(FileNode parentFileNode, List<FileNode> fileNodeGroupList) {
        Log.d(TAG, "loadFileList");
        File path = new File(parentFileNode.getFilePath());
        Log.d(TAG, "loadFileList path: " + path);

        try {
            // mkdirs creates the directory and any missing parents. If that is not permitted, the
            // SecurityException is only logged and loading goes on.
            path.mkdirs();
        } catch(SecurityException e) {
            Log.e(TAG, "unable to write on the sd card " );
        }

        if(path.exists()) {
            Log.d(TAG, "path exists");
            FilenameFilter filter = new FilenameFilter()
            {
                @Override
                public boolean accept(File dir, String filename) {
                    Log.d(TAG, "filetr accept dir: " + dir.getAbsolutePath() );
                    Log.d(TAG, "filetr accept filename: " + filename );
                    File sel = new File(dir, filename);
                    // Keeps only regular files and directories that are not hidden. On Android's
                    // Unix file system, hidden means the name starts with a dot, so .thumbnails is
                    // dropped while DCIM and a.txt stay.
                    return (sel.isFile() || sel.isDirectory()) && !sel.isHidden();
                }
            };

            // Cleared before listing, so an unreadable directory yields an empty list rather than
            // the old entries.
            fileNodeGroupList.clear();
            String[] fileNameGroupList = path.list(filter);
            // list() gives null when the directory cannot be read
            if (fileNameGroupList != null) {
                for (int i = 0; i < fileNameGroupList.length; i++) {
                    File sel = new File(path.getAbsolutePath() + "/" + fileNameGroupList[i]);
                    fileNodeGroupList.add(new FileNode(sel));
                }
            }
            Log.d(TAG, "sort_type: " + sort_type + " sort_order: " + sort_order);

            Collections.sort(fileNodeGroupList, new Comparator<FileNode>() {
                @Override public int compare(FileNode fileNode1, FileNode fileNode2) {
                    switch (sort_type) {
                        case 0:     // by name, directories first when ascending
                            String name1 = fileNode1.getFileName();
                            String name2 = fileNode2.getFileName();

                            // Ascending name order puts directories first, then files, each group
                            // A to Z ignoring case. Descending reverses both, putting files first
                            // and sorting Z to A.
                            if (sort_order == 0) {
                                if(fileNode1.isFileIsFile() && fileNode2.isFileIsFile()
                                        || !fileNode1.isFileIsFile() && !fileNode2.isFileIsFile()) {
                                    return name1.compareToIgnoreCase(name2);
                                } else if (fileNode1.isFileIsFile() && !fileNode2.isFileIsFile()){
                                    return 1;
                                } else {
                                    return -1;
                                }

                            } else {
                                if(fileNode1.isFileIsFile() && fileNode2.isFileIsFile()
                                        || !fileNode1.isFileIsFile() && !fileNode2.isFileIsFile()) {
                                    return name2.compareToIgnoreCase(name1);
                                } else if (fileNode1.isFileIsFile() && !fileNode2.isFileIsFile()){
                                    return -1;
                                } else {
                                    return 1;
                                }
                            }

                        case 1:     // by date
                            String date1 = fileNode1.getFileDate();
                            String date2 = fileNode2.getFileDate();

                            if (sort_order == 0) {
                                // Dates are compared as text, so the order follows the characters
                                // of whatever string FileNode returns.
                                return date1.compareToIgnoreCase(date2);
                            }
                            return date2.compareToIgnoreCase(date1);

                        case 2:     // by size, directories by name
                            long size1 = fileNode1.getFileSizeLong();
                            long size2 = fileNode2.getFileSizeLong();

                            // Ascending puts directories first by name, then files from smallest
                            // to largest. Descending puts files first from largest to smallest,
                            // then directories Z to A. Example, ascending: dir B, dir a, and files
                            // of 10 and 3 bytes become a, B, 3, 10.
                            if (sort_order == 0) {
                                if(fileNode1.isFileIsFile() && fileNode2.isFileIsFile()) {
                                    return Long.compare(size1, size2);
                                } else if (!fileNode1.isFileIsFile() && !fileNode2.isFileIsFile()) {
                                    return fileNode1.getFileName().compareToIgnoreCase(fileNode2.getFileName());
                                } else if (fileNode1.isFileIsFile() && !fileNode2.isFileIsFile()) {
                                    return 1;
                                } else {
                                    return -1;
                                }

                            } else {
                                if(fileNode1.isFileIsFile() && fileNode2.isFileIsFile()) {
                                    return Long.compare(size2, size1);
                                } else if (!fileNode1.isFileIsFile() && !fileNode2.isFileIsFile()) {
                                    return fileNode2.getFileName().compareToIgnoreCase(fileNode1.getFileName());
                                } else if (fileNode1.isFileIsFile() && !fileNode2.isFileIsFile()) {
                                    return -1;
                                } else {
                                    return 1;
                                }
                            }
                    }
                    // Reached only for a sort_type outside 0 to 2. Collections.sort is stable, so
                    // that case leaves the entries in the order they were listed.
                    return 0;   // default

                }
            });

        } else {
            // When the path is missing, the list is not cleared and keeps its previous entries.
            Log.e(TAG, "path does not exist");
        }
    }
}
