package com.google.firebase.database;

/**
 * Stand-in for a Firebase database location (see FirebaseDatabase): a listener added here is
 * handed the node at this path at once.
 */
public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    /**
     * Fires once now; Firebase fires later, per change.
     */
    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        if (database.getError() != null) {
            listener.onCancelled(new DatabaseError(database.getError()));
        } else {
            String[] keys = path.split("/");
            listener.onDataChange(new DataSnapshot(keys[keys.length - 1], database.valueAt(path)));
        }
        return listener;
    }
}
