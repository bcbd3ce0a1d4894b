package files;

import java.io.File;

public class FileUtils {

    /**
     * Deletes everything inside dir, sub-folders included, and keeps dir itself.
     */
    public static void clearDirectory(File dir) {
        File[] children = dir.listFiles();
        // Null when dir is missing or is not a folder; nothing is done then.
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                clearDirectory(child);
            }
            // Sub-folders are emptied first because a folder can only be deleted when empty.
            // Failed deletes are ignored.
            child.delete();
        }
    }
}
