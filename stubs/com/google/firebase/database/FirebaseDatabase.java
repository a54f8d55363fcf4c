/* Stand-in for Firebase's realtime database, not served here: only the members the app calls; what is written is kept in memory. */
package com.google.firebase.database;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class FirebaseDatabase {

    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();
    public final Map<String, Object> datos = new ConcurrentHashMap<>();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    /**
     * Takes any path here, whereas Firebase throws on characters such as '.', '#' or '$'.
     */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, path);
    }
}
