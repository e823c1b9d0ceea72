/*
 * Shows the signed-in user's friends: children of friendship/<own uuid> whose status equals
 * FRIENDS, each row kept up to date from the friend's users node. Unlike a one-time read, every
 * row holds a value listener that stays attached. The listeners are recorded in rowListeners,
 * keyed by the row's root view. A new bind of the same row removes the old listener before adding
 * its own, and onDestroyView removes every remaining one after cleaning up the adapter. Tapping a
 * row opens that friend's account screen.
 */
package com.calrelio.sslessonstudy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.calrelio.sslessonstudy.R;
import com.calrelio.sslessonstudy.controller.Friendship;
import com.calrelio.sslessonstudy.model.Model_friend_request;
import com.calrelio.sslessonstudy.model.User;
import com.calrelio.sslessonstudy.ui.UsersAccount;
import com.calrelio.sslessonstudy.util.Util;
import com.calrelio.sslessonstudy.viewholer.ViewHolderFriends;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

public class Frag_friends extends Fragment {

    FirebaseDatabase db = FirebaseDatabase.getInstance();
    DatabaseReference mRef;
    RecyclerView rec_friends;
    FirebaseRecyclerAdapter<Model_friend_request, ViewHolderFriends> firebaseRecyclerAdapter;
    // each row's users listener, with where it listens: replaced when the row is bound again, all removed with the view
    Map<View, Pair<Query, ValueEventListener>> rowListeners = new HashMap<>();
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_friends, container, false);
        mRef = db.getReference();
        rec_friends = v.findViewById(R.id.rec_friends);
        rec_friends.setHasFixedSize(true);
        rec_friends.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Query on friendship/<own uuid> ordered by status and matching FRIENDS; an entry deleted
        // or set to another status leaves the list.
        firebaseRecyclerAdapter = new FirebaseRecyclerAdapter<Model_friend_request, ViewHolderFriends>(
        Model_friend_request.class, R.layout.friends_item, ViewHolderFriends.class, mRef
                .child("friendship").child(Util.GET_SHAREDPREFERENCE(getActivity(), "uuid"))
                .orderByChild("status").equalTo(Friendship.FRIENDS.toString())
        ) {
            @Override
            protected void populateViewHolder(final ViewHolderFriends viewHolder, final Model_friend_request model, final int position) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        final DatabaseReference ref = firebaseRecyclerAdapter.getRef(position);
                        // For example, a row showing friend A rebound to friend B: A's listener is
                        // removed here, so a later change to A's users node cannot write A's name
                        // into the row now showing B.
                        Pair<Query, ValueEventListener> old = rowListeners.remove(viewHolder.root);
                        if (old != null) old.first.removeEventListener(old.second);
                        // The listener stays attached while the row shows this friend, so name,
                        // picture and the online icon are refreshed whenever the friend's users
                        // node changes.
                        final Query userRef = mRef.child("users").child(ref.getKey());
                        // addValueEventListener returns the listener it was given, so the pair
                        // keeps the exact instance needed for removeEventListener later.
                        rowListeners.put(viewHolder.root, Pair.create(userRef, userRef.
                        addValueEventListener(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                final User user =  dataSnapshot.getValue(User.class);
                                viewHolder.name.setText(user.getName());
                                viewHolder.address.setText(user.getAddress());
                                if (user.getUrl().length() > 0) {
                                    try {
                                        Picasso.with(getActivity())
                                        .load(user.getUrl())
                                        .placeholder(R.drawable.user)
                                        .error(R.drawable.user)
                                        .into(viewHolder.icon);
                                    }catch (Exception err) {

                                    }
                                }else {
                                    Picasso.with(getActivity()).cancelRequest(viewHolder.icon);
                                    viewHolder.icon.setImageResource(R.drawable.user);
                                }
                                // Any online value other than the exact string "online" shows the
                                // offline icon.
                                if (user.getOnline().equals("online")) {
                                    viewHolder.ic_isactive.setImageResource(R.drawable.online);
                                }else {
                                    viewHolder.ic_isactive.setImageResource(R.drawable.offline);
                                }

                                // Set again on each update, so a tap always passes the name from
                                // the latest snapshot.
                                viewHolder.root.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                Intent previewuser = new Intent(getActivity(),
                                                UsersAccount.class);
                                                previewuser.putExtra("uuid", ref.getKey());
                                                previewuser.putExtra("name", user.getName());
                                                startActivity(previewuser);
                                            }
                                        });
                                    }
                                });
                            }

                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        })));
                    }
                });
            }
        };

        rec_friends.setAdapter(firebaseRecyclerAdapter);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The adapter's listener goes first, then each row listener is removed on the query it was
        // added to.
        firebaseRecyclerAdapter.cleanup();
        for (Pair<Query, ValueEventListener> listener : rowListeners.values()) {
            listener.first.removeEventListener(listener.second);
        }
        // The map belongs to the fragment object and outlives its view, so it is emptied to let a
        // recreated view start with no stale entries.
        rowListeners.clear();
    }
}
