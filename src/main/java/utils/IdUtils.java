package utils;

import java.io.File;

public class IdUtils {

    /**
     * The same URL, folder and file name always give the same id.
     */
    public static int getUniqueId(String url, String dirPath, String fileName) {
        // A String hash, so different triples can give the same id.
        return (url + File.separator + dirPath + File.separator + fileName).hashCode();
    }
}
