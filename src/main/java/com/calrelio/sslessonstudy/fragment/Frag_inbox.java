/*
 * Lists the signed-in user's conversations from chat/user/<own uuid>, either all of them or only
 * those with is_read false. The mode is chosen by an int argument that newInstance stores. Both
 * modes build the same kind of adapter. On each bind the row works out the other participant,
 * reads that user's node once, then fills the name, a second line and the picture, and colours the
 * name by read state. A tap opens the chat with that user. The adapter is cleaned up with the view
 * if one was created.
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

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.calrelio.sslessonstudy.R;
import com.calrelio.sslessonstudy.model.Model_inbox;
import com.calrelio.sslessonstudy.model.User;
import com.calrelio.sslessonstudy.ui.Chat;
import com.calrelio.sslessonstudy.util.Util;
import com.calrelio.sslessonstudy.viewholer.ViewHolderInboxItem;
import com.squareup.picasso.Picasso;

public class Frag_inbox extends Fragment {

    FirebaseDatabase db = FirebaseDatabase.getInstance();
    DatabaseReference mRef;
    RecyclerView rec_inbox;
    FirebaseRecyclerAdapter<Model_inbox, ViewHolderInboxItem> adapterInbox;
    /**
     * isNoti decides the mode in onCreateView: 0 shows all conversations, 1 only unread ones, any
     * other value a toast and no list. onCreateView reads this argument bundle, so the fragment
     * has to be created through this method or be given the same arguments.
     */
    public static Frag_inbox newInstance(int isNoti) {
        Bundle bundle = new Bundle();
        bundle.putInt("isfromnotification", isNoti);
        Frag_inbox fragment = new Frag_inbox();
        fragment.setArguments(bundle);
        return fragment;
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.frag_inbox, container, false);
        rec_inbox = v.findViewById(R.id.rec_inbox);
        rec_inbox.setHasFixedSize(true);
        rec_inbox.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRef = db.getReference();
        // The argument is read on every view creation, so a recreated view comes back in the same
        // mode.
        if (getArguments().getInt("isfromnotification") == 0) {
            allMessages();
        }else if (getArguments().getInt("isfromnotification") == 1) {
            populateUnreadMessages();
        }else {
            // No adapter is created in this case, leaving adapterInbox null and the list empty.
            Toast.makeText(getActivity(), "Unable to load data", Toast.LENGTH_SHORT).show();
        }
        return v;
    }

    public void populateUnreadMessages() {
        // Filters on is_read equal to false, so a conversation leaves this list as soon as its
        // is_read flips to true.
        adapterInbox = new FirebaseRecyclerAdapter<Model_inbox, ViewHolderInboxItem>(Model_inbox.class,
        R.layout.inbox_item, ViewHolderInboxItem.class, mRef.child("chat").child("user")
        .child(Util.GET_SHAREDPREFERENCE(getActivity(), "uuid")).orderByChild("is_read").equalTo(false)) {
            @Override
            protected void populateViewHolder(final ViewHolderInboxItem viewHolder, final Model_inbox model, int position) {
                // The conversation key is stored as the row's tag, which the users callback
                // compares to detect that the row was rebound.
                final String key = getRef(position).getKey();
                viewHolder.itemView.setTag(key);
                // the other participant of the conversation
                final String user_ref;
                // For example, with user_1 equal to the own uuid and user_2 equal to "X", the else
                // branch picks "X". If neither matches, user_1 is taken.
                if (!model.getUser_1().equals(Util.GET_SHAREDPREFERENCE(getActivity(), "uuid"))) {
                    user_ref = model.getUser_1();
                }else {
                    user_ref = model.getUser_2();
                }

                mRef.child("users").child(user_ref).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // the fragment was left, or the row bound to another conversation, before this answer came
                        if (!isAdded() || !key.equals(viewHolder.itemView.getTag())) return;
                        final User user = dataSnapshot.getValue(User.class);
                        viewHolder.name.setText(user.getName());
                        // In this mode the second line shows the other user's email, while
                        // allMessages shows the address.
                        viewHolder.address.setText(user.getEmail());
                        if (user.getUrl().length() > 0) {
                            Picasso.with(getActivity()).load(user.getUrl()).placeholder(R.drawable.user)
                            .error(R.drawable.user).into(viewHolder.icon);
                        }else {
                            Picasso.with(getActivity()).cancelRequest(viewHolder.icon);
                            viewHolder.icon.setImageResource(R.drawable.user);
                        }
                        // Unread rows get colorPrimary and read rows the normal text colour; with
                        // this query's filter only the unread branch can occur.
                        if (!model.isIs_read()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    viewHolder.name.setTextColor(getResources()
                                    .getColor(R.color.colorPrimary));
                                }
                            });
                        }else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    viewHolder.name.setTextColor(getResources()
                                    .getColor(R.color.text));
                                }
                            });
                        }

                        // The chat is opened with the other participant's id, not the conversation
                        // key.
                        viewHolder.root.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent goChat = new Intent(getActivity(),
                                        Chat.class);
                                        goChat.putExtra("uuid", user_ref);
                                        startActivity(goChat);
                                    }
                                });
                            }
                        });

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

            }
        };

        rec_inbox.setAdapter(adapterInbox);
    }

    public void allMessages() {
        // No filter here: every child of chat/user/<own uuid> becomes a row, read or not.
        adapterInbox = new FirebaseRecyclerAdapter<Model_inbox, ViewHolderInboxItem>(Model_inbox.class,
        R.layout.inbox_item, ViewHolderInboxItem.class, mRef.child("chat").child("user")
        .child(Util.GET_SHAREDPREFERENCE(getActivity(), "uuid"))) {
            @Override
            protected void populateViewHolder(final ViewHolderInboxItem viewHolder, final Model_inbox model, int position) {
                final String key = getRef(position).getKey();
                viewHolder.itemView.setTag(key);
                // the other participant of the conversation
                final String user_ref;
                // Same rule as the unread list: user_1 is taken unless it is the signed-in user,
                // in which case user_2 is.
                if (!model.getUser_1().equals(Util.GET_SHAREDPREFERENCE(getActivity(), "uuid"))) {
                    user_ref = model.getUser_1();
                }else {
                    user_ref = model.getUser_2();
                }

                mRef.child("users").child(user_ref).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // the fragment was left, or the row bound to another conversation, before this answer came
                        if (!isAdded() || !key.equals(viewHolder.itemView.getTag())) return;
                        final User user = dataSnapshot.getValue(User.class);
                        viewHolder.name.setText(user.getName());
                        viewHolder.address.setText(user.getAddress());
                        if (user.getUrl().length() > 0) {
                            Picasso.with(getActivity()).load(user.getUrl()).placeholder(R.drawable.user)
                            .error(R.drawable.user).into(viewHolder.icon);
                        }else {
                            Picasso.with(getActivity()).cancelRequest(viewHolder.icon);
                            viewHolder.icon.setImageResource(R.drawable.user);
                        }
                        // Both branches occur in this list, so a row rebound from an unread to a
                        // read conversation gets its colour reset instead of keeping colorPrimary.
                        if (!model.isIs_read()) {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    viewHolder.name.setTextColor(getResources()
                                    .getColor(R.color.colorPrimary));
                                }
                            });
                        }else {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    viewHolder.name.setTextColor(getResources()
                                    .getColor(R.color.text));
                                }
                            });
                        }

                        // The click handler is set only once the users read answers, so the row is
                        // not tappable from this bind before then.
                        viewHolder.root.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                getActivity().runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Intent goChat = new Intent(getActivity(),
                                        Chat.class);
                                        goChat.putExtra("uuid", user_ref);
                                        startActivity(goChat);
                                    }
                                });
                            }
                        });

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

            }
        };

        rec_inbox.setAdapter(adapterInbox);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check covers the argument value that creates no adapter; otherwise cleanup
        // stops the adapter's listening on the chat query.
        if (adapterInbox != null) adapterInbox.cleanup();
    }
}
