/* Stand-in for Firebase Authentication, not served here: only the members the app calls; anonymous sign-in always succeeds. */
package com.google.firebase.auth;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private boolean anonimo;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /**
     * Unlike Firebase, whose signInAnonymously returns a Task that finishes later, this only sets
     * a flag at once.
     */
    public void signInAnonymously() {
        anonimo = true;
    }

    public void signOut() {
        anonimo = false;
    }
}
