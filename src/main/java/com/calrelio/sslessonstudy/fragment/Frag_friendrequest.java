/*
 * Shows the signed-in user's incoming friend requests as a live list and lets the user accept,
 * decline, or open the requester's profile. The adapter watches the user's own friendship children
 * whose status equals RECEIVED. Each child key is used as the other user's id. Each bound row
 * reads that user's users node once, then fills the row and attaches the button and row handlers.
 * Accept writes FRIENDS on both sides of the pair and decline deletes both entries; in each case
 * the user's own side is written first and the mirror entry only after that succeeds. The user's
 * id is read from the "uuid" shared preference wherever it is needed.
 */
package com.calrelio.sslessonstudy.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.calrelio.sslessonstudy.R;
import com.calrelio.sslessonstudy.controller.Friendship;
import com.calrelio.sslessonstudy.model.Model_friend_request;
import com.calrelio.sslessonstudy.model.User;
import com.calrelio.sslessonstudy.ui.UsersAccount;
import com.calrelio.sslessonstudy.util.Util;
import com.calrelio.sslessonstudy.viewholer.ViewHolderFriendRequest;
import com.squareup.picasso.Picasso;

public class Frag_friendrequest extends Fragment {

    /**
     * The default database instance, fixed per fragment object; mRef, the root reference, is only
     * set in onCreateView, so every database path below starts from there.
     */
    FirebaseDatabase db = FirebaseDatabase.getInstance();
    DatabaseReference mRef;
    RecyclerView rec_friendrequest;
    /**
     * Created in onCreateView and cleaned up in onDestroyView, so onDestroyView relies on
     * onCreateView having built it.
     */
    FirebaseRecyclerAdapter<Model_friend_request, ViewHolderFriendRequest> firebaseRecyclerAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View v = inflater.inflate(R.layout.frag_friendrequest, container, false);
        mRef = db.getReference();
        rec_friendrequest = v.findViewById(R.id.rec_friendrequest);
        rec_friendrequest.setHasFixedSize(true);
        rec_friendrequest.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Query on friendship/<own uuid> ordered by status and matching RECEIVED only. For
        // example, a child "X" with status RECEIVED appears as a row; once it is accepted and its
        // status becomes FRIENDS, it no longer matches and the row drops out on its own.
        firebaseRecyclerAdapter = new FirebaseRecyclerAdapter<Model_friend_request, ViewHolderFriendRequest>(Model_friend_request.class,
        R.layout.friend_request, ViewHolderFriendRequest.class, mRef.child("friendship")
        .child(Util.GET_SHAREDPREFERENCE(getActivity(), "uuid")).orderByChild("status")
        .equalTo(Friendship.RECEIVED.toString())) {
            @Override
            protected void populateViewHolder(final ViewHolderFriendRequest viewHolder, final Model_friend_request model, final int position) {
                // getActivity() is dereferenced here, so a bind needs the fragment to still be
                // attached to its activity.
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // position is the adapter position at bind time; its reference is
                        // friendship/<own uuid>/<key>, and the key doubles as the requester's id
                        // in the users read and in both friendship paths below.
                        final DatabaseReference ref = firebaseRecyclerAdapter.getRef(position);
                        // A recycled row gets a new tag on each bind, so a late users answer can
                        // compare its own key with the tag to detect that the row now shows
                        // another request.
                        viewHolder.itemView.setTag(ref.getKey());
                        // The requester's users node is read once per bind. It writes the texts and
                        // sets the click listeners of the row, if it is still bound to this request.
                        mRef.child("users").child(ref.getKey()).
                        addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot dataSnapshot) {
                                // isAdded() also stops the callback from touching getActivity()
                                // and views after the fragment has left its activity.
                                if (!isAdded() || !ref.getKey().equals(viewHolder.itemView.getTag())) return;
                                final User user = dataSnapshot.getValue(User.class);
                                viewHolder.name.setText(user.getName());
                                viewHolder.address.setText(user.getAddress());
                                // An empty url skips loading and shows the default picture, so no
                                // request is made for users without one.
                                if (user.getUrl().length() > 0) {
                                    try {
                                        Picasso.with(getActivity())
                                        .load(user.getUrl())
                                        .placeholder(R.drawable.user)
                                        .error(R.drawable.user)
                                        .into(viewHolder.icon);
                                    }catch(Exception err) {

                                    }
                                }else {
                                    // Cancelling first stops a load still pending from an earlier
                                    // bind of this recycled view from replacing the default
                                    // picture later.
                                    Picasso.with(getActivity()).cancelRequest(viewHolder.icon);
                                    viewHolder.icon.setImageResource(R.drawable.user);
                                }

                                viewHolder.acceptrequest.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // Only the positive button has a callback, so choosing no
                                        // just closes the dialog and changes nothing.
                                        new MaterialDialog.Builder(getActivity())
                                        .title("Confirm")
                                        .content("Accept friend request?")
                                        .positiveText("yes")
                                        .negativeText("no")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog,
                                                                @NonNull DialogAction which) {
                                                // Sets friendship/<own uuid>/<requester>/status to
                                                // FRIENDS; this alone moves the row out of this
                                                // list, since the adapter's query matches RECEIVED
                                                // only.
                                                mRef.child("friendship").child(Util
                                                    .GET_SHAREDPREFERENCE(getActivity(), "uuid"))
                                                    .child(ref.getKey()).child("status")
                                                    .setValue(Friendship.FRIENDS.toString()).
                                                    addOnSuccessListener(new OnSuccessListener<Void>() {
                                                        @Override
                                                        public void onSuccess(Void aVoid) {
                                                            // The mirror entry friendship/<requester>/<own
                                                            // uuid>/status is written only inside the first
                                                            // write's success callback, so a failed first write
                                                            // leaves both entries unchanged.
                                                            mRef.child("friendship").child(ref.getKey()).
                                                            child(Util.GET_SHAREDPREFERENCE(getActivity(),
                                                            "uuid")).child("status").setValue(Friendship
                                                            .FRIENDS.toString())
                                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                @Override
                                                                public void onSuccess(Void aVoid) {
                                                                    // The name comes from the User read when this
                                                                    // row was bound.
                                                                    Toast.makeText(getActivity(), "You accepted " +
                                                                            user.getName() + "'s friend request", Toast.LENGTH_SHORT).show();
                                                                }
                                                            }).addOnFailureListener(new OnFailureListener() {
                                                                @Override
                                                                public void onFailure(@NonNull Exception e) {
                                                                    // Shown when the mirror write fails, after the own
                                                                    // entry already holds FRIENDS.
                                                                    Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
                                                                }
                                                            });
                                                        }
                                                    }).addOnFailureListener(new OnFailureListener() {
                                                        @Override
                                                        public void onFailure(@NonNull Exception e) {
                                                            // Shown when the own write fails; the mirror write
                                                            // is then never attempted.
                                                            Toast.makeText(getActivity(), "Error", Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                            }
                                        })
                                        .show();
                                    }
                                });

                                // Declining deletes the whole friendship child on both sides
                                // instead of setting a status, using the same own-side-first order
                                // as accepting.
                                viewHolder.declinerequest.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        //delete friend request
                                        new MaterialDialog.Builder(getActivity())
                                        .title("Confirm")
                                        .content("Decline friend request?")
                                        .positiveText("yes")
                                        .negativeText("no")
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(@NonNull MaterialDialog dialog,
                                                                @NonNull DialogAction which) {
                                                // Removing friendship/<own uuid>/<requester> drops
                                                // the row from this list through the adapter's
                                                // query.
                                                mRef.child("friendship").child(Util
                                                        .GET_SHAREDPREFERENCE(getActivity(), "uuid"))
                                                        .child(ref.getKey()).removeValue()
                                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                            @Override
                                                            public void onSuccess(Void aVoid) {
                                                                // The requester's entry for this user is removed
                                                                // only after the own removal succeeded.
                                                                mRef.child("friendship").child(ref.getKey()).
                                                                        child(Util.GET_SHAREDPREFERENCE(getActivity(),
                                                                                "uuid")).removeValue()
                                                                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                            @Override
                                                                            public void onSuccess(Void aVoid) {
                                                                                Toast.makeText(getActivity(), "Friend Request Declined", Toast.LENGTH_SHORT).show();
                                                                            }
                                                                        }).addOnFailureListener(new OnFailureListener() {
                                                                    @Override
                                                                    public void onFailure(@NonNull Exception e) {
                                                                        Toast.makeText(getActivity(), "An error occured. Please try again", Toast.LENGTH_SHORT).show();
                                                                    }
                                                                });
                                                            }
                                                        }).addOnFailureListener(new OnFailureListener() {
                                                    @Override
                                                    public void onFailure(@NonNull Exception e) {
                                                        // Reached when the own removal fails, so neither
                                                        // entry was removed.
                                                        Toast.makeText(getActivity(), "An error occured. Please try again", Toast.LENGTH_SHORT).show();
                                                    }
                                                });
                                            }
                                        })
                                        .show();
                                    }
                                });

                                // The row click is set only after the users read answers, because
                                // it passes the loaded User's name along with the id.
                                viewHolder.root.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // The intent is built on the UI thread and needs the
                                        // fragment attached, since getActivity() is used again at
                                        // click time.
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

                            // A cancelled read leaves the row without texts, picture or handlers
                            // from this bind.
                            @Override
                            public void onCancelled(DatabaseError databaseError) {

                            }
                        });
                    }
                });
            }
        };

        rec_friendrequest.setAdapter(firebaseRecyclerAdapter);
        return v;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the adapter's listening on the friendship query along with the view; late single
        // reads are held back by the isAdded() check in their callback.
        firebaseRecyclerAdapter.cleanup();
    }
}
