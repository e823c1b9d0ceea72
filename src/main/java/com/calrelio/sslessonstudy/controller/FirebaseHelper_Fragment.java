/*
 * Base fragment giving subclasses a FirebaseDatabase instance, plus a reference field that stays
 * null until they set it.
 */
package com.calrelio.sslessonstudy.controller;

import android.support.v4.app.Fragment;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

public class FirebaseHelper_Fragment extends Fragment {
    public DatabaseReference mRef;
    public FirebaseDatabase db= FirebaseDatabase.getInstance();
}
