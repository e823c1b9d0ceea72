// Stand-in for the Firebase client (in-memory, for this app's build and tests).
package com.google.firebase.database;

/** previousChildName: key of the child before this one in the query's order, null if it is first. */
public interface ChildEventListener {
    void onChildAdded(DataSnapshot snapshot, String previousChildName);

    void onChildChanged(DataSnapshot snapshot, String previousChildName);

    void onChildRemoved(DataSnapshot snapshot);

    void onChildMoved(DataSnapshot snapshot, String previousChildName);

    /** Never called by the stand-in: it has no access rules. */
    void onCancelled(DatabaseError error);
}
