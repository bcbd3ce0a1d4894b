// Stand-in for Firebase Realtime Database's DatabaseReference: setValue writes the value (a POJO,
// map, list or plain value, turned into JSON by Gson) at this path of the local JSON file.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.Arrays;

public class DatabaseReference {
    private final File file;
    private final String[] path;

    DatabaseReference(File file, String[] path) {
        this.file = file;
        this.path = path;
    }

    /**
     * No key check, unlike Firebase, which throws DatabaseException on keys with . # $ [ or ].
     */
    public DatabaseReference child(String pathString) {
        String[] keys = pathString.replaceAll("^/+|/+$", "").split("/+");
        String[] childPath = Arrays.copyOf(path, path.length + keys.length);
        System.arraycopy(keys, 0, childPath, path.length, keys.length);
        return new DatabaseReference(file, childPath);
    }

    /**
     * Finishes the write before returning a completed task, unlike Firebase, whose task completes
     * once the server accepts the write.
     */
    public Task<Void> setValue(Object value) {
        synchronized (DatabaseReference.class) {
            try {
                JsonObject root = new JsonObject();
                if (file.exists()) {
                    try (Reader reader = new FileReader(file)) {
                        root = JsonParser.parseReader(reader).getAsJsonObject();
                    }
                }
                JsonObject node = root;
                for (int i = 0; i < path.length - 1; i++) {
                    if (!node.has(path[i]) || !node.get(path[i]).isJsonObject()) {
                        node.add(path[i], new JsonObject());
                    }
                    node = node.getAsJsonObject(path[i]);
                }
                if (value == null) {
                    node.remove(path[path.length - 1]);
                } else {
                    node.add(path[path.length - 1], new Gson().toJsonTree(value));
                }
                try (Writer writer = new FileWriter(file)) {
                    writer.write(root.toString());
                }
                return Tasks.forResult(null);
            } catch (IOException | RuntimeException e) {
                return Tasks.forException(e);
            }
        }
    }
}
