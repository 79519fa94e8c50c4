package app.remote;

import common.FileBrowserState;

import java.util.Comparator;

/**
 * This class implements parts of the Comparator interface.<br>
 * It is used to sort the FileEntry pojo objects.<br>
 */
public final class FileComparator implements Comparator {
  public final FileBrowserState model;

  public FileComparator(FileBrowserState model) {
    this.model = model;
  }

  /**
   * This compare function is called by the Comparator interface.<br>
   * It is used to compare two instances of the FileEntry pojo.<br>
   * This allows us to perform a "sort by date", "sort by name", "sort by size" operations.<br>
   * It also depends on the ascending/descending state of the current "sort".<br>
   */
  @Override
  public final int compare(Object leftObject, Object rightObject) {
    // sortKey 0 sorts by name, 1 by time and 2 by size, with sortOrder 0 ascending. For keys 0 and
    // 2, ascending puts folders before files and order 1 puts files first. Any other key treats
    // all entries as equal.
    FileEntry o1 = (FileEntry) leftObject;
    FileEntry o2 = (FileEntry) rightObject;
    boolean f1 = true;
    boolean f2 = false;
    int sortKey = this.model.sortKey;
    switch (sortKey) {
      case 0:
        String title1 = o1.name;
        f1 = o1.isFile;
        String title2 = o2.name;
        f2 = o2.isFile;
        if (this.model.sortOrder == 0) {
          if ((f1 && f2) || (!f1 && !f2)) {
            return title1.compareToIgnoreCase(title2);
          } else if ((f1 && f2 == false)) {
            return 1;
          }
        } else {
          if ((f1 && f2) || (!f1 && !f2)) {
            return title2.compareToIgnoreCase(title1);
          } else if ((f1 == false || f2)) {
            return 1;
          }
        }
        return -1;

      case 1:
        // Times are compared as decimal strings, so "999" sorts after "1000". The order matches
        // numeric order only for equal digit counts.
        String string1 = String.valueOf(o1.date.getTime());
        String string2 = String.valueOf(o2.date.getTime());
        if (this.model.sortOrder == 0) {
          return string1.compareToIgnoreCase(string2);
        }
        return string2.compareToIgnoreCase(string1);

      case 2:
        long subA = o1.size;
        String titleA = o1.name;
        f1 = o1.isFile;
        long subB = o2.size;
        String titleB = o2.name;
        f2 = o2.isFile;
        // Files compare by size and folders by name, since folders have no meaningful size here.
        if (this.model.sortOrder == 0) {
          if ((f1 && f2)) {
            return Long.compare(subA, subB);
          } else if (!f1 && !f2) {
            return titleA.compareToIgnoreCase(titleB);
          } else if (f1 && f2 == false) return 1;
        } else {
          if ((f1 && f2)) {
            return Long.compare(subB, subA);
          } else if (!f1 && !f2) {
            return titleB.compareToIgnoreCase(titleA);
          } else if (f1 == false || f2) return 1;
        }
        return -1;
    default:
        return 0;
    }
  }
}
