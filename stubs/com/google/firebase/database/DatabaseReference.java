/* Stand-in for a Firebase realtime database reference, not served here: setValue keeps the value in FirebaseDatabase.datos. */
package com.google.firebase.database;

public class DatabaseReference {

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String path) {
        return new DatabaseReference(database, this.path + "/" + path);
    }

    /**
     * Stores in datos at once and returns nothing; Firebase's setValue returns a Task and writes
     * asynchronously.
     */
    public void setValue(Object value) {
        database.datos.put(path, value);
    }
}
