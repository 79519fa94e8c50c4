/*
 * Accepts entries of a directory that are a file or a directory and are not hidden.
 */
package app.remote;

import java.io.File;
import java.io.FilenameFilter;

public final class VisibleFileFilter implements FilenameFilter {
  @Override
  public final boolean accept(File dir, String name) {
    File f = new File(dir, name);
    return (f.isFile() || f.isDirectory()) && !f.isHidden();
  }
}
