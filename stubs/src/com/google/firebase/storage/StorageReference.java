// Stand-in for Firebase Storage's StorageReference: a path inside a local bucket folder.
package com.google.firebase.storage;

import java.io.File;
import java.io.InputStream;

public class StorageReference {
    private final File bucket;
    private final String path;

    StorageReference(File bucket, String path) {
        this.bucket = bucket;
        this.path = path == null ? "" : path.replaceAll("^/+|/+$", "");
    }

    public StorageReference child(String pathString) {
        return new StorageReference(bucket, path + "/" + pathString);
    }

    /** Copies the stream into the bucket folder at this reference's path, in the background. */
    public UploadTask putStream(InputStream stream, StorageMetadata metadata) {
        if (stream == null) {
            throw new IllegalArgumentException("stream cannot be null");
        }
        // The metadata is not stored.
        return new UploadTask(stream, new File(bucket, path));
    }
}
