// Stand-in for the Firebase client (in-memory, for this app's build and tests).
package com.google.firebase.database;

/** Subclass with the wanted type, e.g. new GenericTypeIndicator<Map<String, Object>>() {}, for DataSnapshot.getValue. */
public abstract class GenericTypeIndicator<T> {
}
