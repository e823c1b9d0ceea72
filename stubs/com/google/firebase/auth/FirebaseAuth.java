// Stand-in for the Firebase Auth client (in-memory, for this app's build and tests): no service, no passwords.
package com.google.firebase.auth;

/** Nobody is signed in until signIn(uid) is called (by a test or by the run's own setup). */
public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private volatile FirebaseUser user;

    private FirebaseAuth() {}

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The signed-in user, or null. */
    public FirebaseUser getCurrentUser() {
        return user;
    }

    /** Stand-in only: makes uid the signed-in user. */
    public void signIn(String uid) {
        if (uid == null || uid.isEmpty()) throw new IllegalArgumentException("uid must not be empty");
        user = new FirebaseUser(uid);
    }

    public void signOut() {
        user = null;
    }
}
