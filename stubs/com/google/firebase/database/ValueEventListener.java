// Stand-in for the Firebase client (in-memory, for this app's build and tests).
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    /** Never called by the stand-in: it has no access rules. */
    void onCancelled(DatabaseError error);
}
