package com.google.firebase.database;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Stand-in for the Firebase Realtime Database (its SDK and server are not served here): a small
 * local database whose JSON tree is read from the file named by the system property
 * "firebase.database.file". Without that property the tree is empty; a file that can't be read
 * or parsed cancels each listener.
 */
public class FirebaseDatabase {

    public static final String FILE_PROPERTY = "firebase.database.file";

    private final JSONObject root;
    private final String error;

    private FirebaseDatabase(JSONObject root, String error) {
        this.root = root;
        this.error = error;
    }

    /**
     * Rereads the file and builds a new instance per call; Firebase returns one shared instance.
     */
    public static FirebaseDatabase getInstance() {
        String file = System.getProperty(FILE_PROPERTY);
        if (file == null) {
            return new FirebaseDatabase(new JSONObject(), null);
        }
        try {
            String json = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
            return new FirebaseDatabase(new JSONObject(json), null);
        } catch (IOException | JSONException e) {
            return new FirebaseDatabase(null, e.getMessage());
        }
    }

    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }

    /** The value at path: a JSONObject, a plain value, or null when the path holds nothing. */
    Object valueAt(String path) {
        Object node = root;
        for (String key : path.split("/")) {
            if (key.isEmpty()) {
                continue;
            }
            node = node instanceof JSONObject ? ((JSONObject) node).opt(key) : null;
        }
        return node;
    }

    String getError() {
        return error;
    }
}
