package icecube.daq.db.domprodtest;

import java.io.File;

/**
 * Find a file in a list of directories.
 */
abstract class FileFinder
{
    /**
     * Find the first readable file with one of the names,
     * looking through the directories in order.
     * A directory named <tt>$HOME</tt> is the user's home directory.
     *
     * @param dirs directories to search
     * @param names file names to look for
     *
     * @return the file (or <tt>null</tt> if none was found)
     */
    static File findFile(String[] dirs, String[] names)
    {
        // Directories are the outer loop, so any matching name in an earlier directory beats every
        // name in a later one. Only the exact string "$HOME" is replaced. Empty arrays give null.
        for (int d = 0; d < dirs.length; d++) {
            String dir = dirs[d];
            if (dir.equals("$HOME")) {
                dir = System.getProperty("user.home");
            }

            for (int n = 0; n < names.length; n++) {
                File file = new File(dir, names[n]);
                // Directories and unreadable files are passed over.
                if (file.isFile() && file.canRead()) {
                    return file;
                }
            }
        }

        return null;
    }
}
