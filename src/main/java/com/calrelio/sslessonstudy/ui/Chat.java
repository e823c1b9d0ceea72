/*
 * Runs a one-to-one chat in the Firebase Realtime Database between the signed-in user, whose id
 * comes from the "uuid" shared preference, and another user, whose id comes from the "uuid" intent
 * extra. A live listener on chat/user/<my id> finds the room key that contains the other id and
 * then calls populateChat. populateChat binds the last messages under chat/rooms/<key> to the list
 * through a FirebaseRecyclerAdapter. Sending pushes a message into that room. The first send also
 * writes index entries for both users, and later sends mark the other user's entry unread. A
 * friendship status listener shows a block prompt, and onDestroy detaches both live listeners and
 * the adapter.
 */
package com.calrelio.sslessonstudy.ui;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;
import com.calrelio.sslessonstudy.R;
import com.calrelio.sslessonstudy.controller.Friendship;
import com.calrelio.sslessonstudy.model.Model_chat;
import com.calrelio.sslessonstudy.model.User;
import com.calrelio.sslessonstudy.util.Util;
import com.calrelio.sslessonstudy.viewholer.ViewHolderChat;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

public class Chat extends AppCompatActivity {
    /**
     * Shared database instance; mref, the root reference taken from it in onCreate, is the base of
     * every path below.
     */
    FirebaseDatabase db = FirebaseDatabase.getInstance();
    DatabaseReference mref;
    RecyclerView recChat;
    EditText message;
    ImageView send;
    SwipeRefreshLayout swipeRefresh;
    /**
     * Stays empty until the index listener finds a room or addChat builds a key. addChat and the
     * refresh listener compare it with "" to tell whether a room exists yet.
     */
    public String chat_room_reference = "";

    RelativeLayout blockPrompt;
    /**
     * These are kept in fields so onDestroy can pass the same listener objects back to
     * removeEventListener.
     */
    private ValueEventListener mListener, blockListener;
    /**
     * Turns false only next to a populateChat call, so the scroll calls it guards read
     * getAdapter() only after an adapter has been set.
     */
    boolean isFirstMessage = true;
    /**
     * One-shot flag: nothing resets it to false, so the scroll listener jumps to the bottom once
     * and later user scrolling is left alone.
     */
    boolean isScrolling = false;
    /**
     * Page size; the loaded window is NUM_PAGE times this many of the newest messages.
     */
    public final int NUM_COMMENTS_PER_PAGE = 15;
    /**
     * Starts at 1 and only grows, once per pull-to-refresh.
     */
    public int NUM_PAGE = 1;

    FirebaseRecyclerAdapter<Model_chat, ViewHolderChat> adapter_chat;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Root reference; each read and write below builds its path from here with child().
        mref = db.getReference();

        recChat = findViewById(R.id.recChat);
        message = findViewById(R.id.message);
        send = findViewById(R.id.send);
        blockPrompt = findViewById(R.id.blockPrompt);
        swipeRefresh = findViewById(R.id.swipeRefresh);

        // Item changes do not resize the RecyclerView itself, so it can skip full relayouts.
        recChat.setHasFixedSize(true);
        // Vertical and not reversed, so the newest message is the last position.
        recChat.setLayoutManager(new LinearLayoutManager(Chat.this,LinearLayoutManager.VERTICAL,false));

        checkBlocking();

        // This listens on my whole chat index while the chat is open (removed in onDestroy), so it
        // runs again whenever any of my rooms changes. Each time it reopens the matching room and
        // marks it read.
        mListener = mref.child("chat").child("user").child(Util.GET_SHAREDPREFERENCE(Chat.this, "uuid")).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // With no rooms in the index, chat_room_reference stays empty and the first send
                // creates the room.
                if(dataSnapshot.getChildrenCount() > 0){
                    //Check if this chat reference exist
                    for(DataSnapshot snapshot : dataSnapshot.getChildren()){
                        String ref = snapshot.getKey();
                        // Room keys are "<sender id>@<receiver id>", so the other id appears in
                        // the key whichever user started the room. With me "a1" and other "b2",
                        // key "b2@a1" contains "b2".
                        if(ref.contains(getIntent().getStringExtra("uuid"))){
                            chat_room_reference = ref;
                            isFirstMessage = false;
                            populateChat();

                            //Set Seen to true
                            mref.child("chat").child("user").child(Util.GET_SHAREDPREFERENCE(Chat.this, "uuid")).child(chat_room_reference).child("is_read").setValue(true);
                        }
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // The click already runs on the UI thread, and runOnUiThread then runs addChat at once.
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        addChat();
                    }
                });
            }
        });

        recChat.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if(!isScrolling){
                    // The last index is count minus one: with 15 messages loaded this scrolls to
                    // position 14.
                    recChat.scrollToPosition(recChat.getAdapter().getItemCount()-1);
                    isScrolling = true;
                }
            }
        });

        // Tapping the input brings the newest message into view once a room is loaded.
        message.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isFirstMessage) {
                    recChat.scrollToPosition(recChat.getAdapter().getItemCount()-1);
                }
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is stopped at once; the larger window loads through the new adapter,
                // not through this callback.
                swipeRefresh.setRefreshing(false);
                // No room yet: nothing to page through (an empty key would load every room).
                if (chat_room_reference.equals("")) return;
                // Each pull widens the window by NUM_COMMENTS_PER_PAGE, from 15 to 30 on the first
                // pull.
                NUM_PAGE++;
                populateChat();
            }
        });

        setActionBarTitle();
        // With ADJUST_PAN the window pans to keep the focused input visible when the keyboard
        // opens, instead of resizing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    /**
     * Needs chat_room_reference set. It is called by the index listener, by pull-to-refresh and
     * after the first message's index entry is written, and each call rebinds the list from
     * scratch.
     */
    public void populateChat(){
        // The window grows with each pull-to-refresh. Page 1 loads the last 15 messages and page 3
        // the last 45. A new adapter replaces the old one on each call, and the old one stops listening.
        if (adapter_chat != null) adapter_chat.cleanup();
        // Room children are push keys, which sort by creation time, so limitToLast on the default
        // key order keeps the newest messages.
        Query q = mref.child("chat").child("rooms").child(chat_room_reference).limitToLast(NUM_PAGE * NUM_COMMENTS_PER_PAGE);
        adapter_chat = new FirebaseRecyclerAdapter<Model_chat, ViewHolderChat>(Model_chat.class,R.layout.chat_item,ViewHolderChat.class,q) {
            @Override
            protected void populateViewHolder(final ViewHolderChat viewHolder, final Model_chat model, final int position) {
                // The sender id decides the side: my messages use the user_me layout and all
                // others use other_user.
                if(model.getSender().equals(Util.GET_SHAREDPREFERENCE(Chat.this, "uuid"))) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Both layouts are set on every bind because holders are recycled; a
                            // holder that last showed the other side would otherwise keep that
                            // layout visible.
                            viewHolder.other_user.setVisibility(View.GONE);
                            viewHolder.user_me.setVisibility(View.VISIBLE);

                            viewHolder.message_me.setText(model.getMessage());

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // A one-time read of my profile for each bound row, so no
                                    // listener stays attached to users/<my id>.
                                    mref.child("users").child(Util.GET_SHAREDPREFERENCE(Chat.this, "uuid")).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot data) {
                                            User user = data.getValue(User.class);
                                            // "" means no picture (Picasso throws on an empty path); the layout shows the default
                                            if (user.getUrl() != null && user.getUrl().length() > 0)
                                                Picasso.with(Chat.this).load(user.getUrl()).placeholder(R.drawable.user).error(R.drawable.user).into(viewHolder.icon_me);
                                        }
                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });
                                }
                            });

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // recordchat stores the timestamp as decimal milliseconds in a
                                    // string, so it is parsed back to a long for the relative-time
                                    // text.
                                    viewHolder.hour_ago_me.setText(Util.getTimeAgo(Long.parseLong(model.getTimestamp())));
                                }
                            });

                            // The icon is reset to visible first because the holder may be
                            // recycled from a row that hid it.
                            viewHolder.icon_me.setVisibility(View.VISIBLE);
                            // A row hides its avatar when the previous row has the same sender, so
                            // only the first of a run shows it. If positions 3 to 5 are mine and 2
                            // is not, only 3 shows my icon.
                            if(position > 0) {
                                if (adapter_chat.getItem(position - 1).getSender().equals(Util.GET_SHAREDPREFERENCE(Chat.this, "uuid"))) {
                                    viewHolder.icon_me.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            viewHolder.user_me.setVisibility(View.GONE);
                            viewHolder.other_user.setVisibility(View.VISIBLE);

                            viewHolder.message_user.setText(model.getMessage());

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The other user's profile is read once per bound row, just as
                                    // mine is above.
                                    mref.child("users").child(getIntent().getStringExtra("uuid")).addListenerForSingleValueEvent(new ValueEventListener() {
                                        @Override
                                        public void onDataChange(DataSnapshot data) {
                                            User user = data.getValue(User.class);
                                            // "" means no picture (Picasso throws on an empty path); the layout shows the default
                                            if (user.getUrl() != null && user.getUrl().length() > 0)
                                                Picasso.with(Chat.this).load(user.getUrl()).placeholder(R.drawable.user).error(R.drawable.user).into(viewHolder.icon_user);
                                        }
                                        @Override
                                        public void onCancelled(DatabaseError databaseError) {

                                        }
                                    });
                                }
                            });

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    viewHolder.hour_ago_user.setText(Util.getTimeAgo(Long.parseLong(model.getTimestamp())));
                                }
                            });

                            viewHolder.icon_user.setVisibility(View.VISIBLE);
                            if(position > 0) {
                                // The same grouping rule as for my rows, checked against the other
                                // user's id.
                                if (adapter_chat.getItem(position - 1).getSender().equals(getIntent().getStringExtra("uuid"))) {
                                    viewHolder.icon_user.setVisibility(View.INVISIBLE);
                                }
                            }
                        }
                    });
                }
            }
        };
        // Setting the new adapter replaces the old one, whose listener populateChat already
        // stopped with cleanup().
        recChat.setAdapter(adapter_chat);
    }

    public void addChat(){
        // The length check counts characters as typed, so a message of only spaces still passes.
        if (message.getText().length() <= 0){
            Toast.makeText(Chat.this,"Message is empty", Toast.LENGTH_SHORT).show();
        } else {
            //Update chat
            if(chat_room_reference.equals("")) {
                // The first message makes this user the first half of the key, for example "a1@b2"
                // when "a1" writes to "b2".
                chat_room_reference = Util.GET_SHAREDPREFERENCE(Chat.this, "uuid") + "@" + getIntent().getStringExtra("uuid");
                recordchat();

            } else {
                recordchat();
            }
        }
    }

    public void recordchat(){
        // All values are strings; the timestamp is milliseconds as text, which populateViewHolder
        // parses back.
        final Map<String, String> chatmessage = new HashMap<>();
        chatmessage.put("message",message.getText().toString());
        chatmessage.put("sender", Util.GET_SHAREDPREFERENCE(Chat.this, "uuid"));
        chatmessage.put("timestamp", ""+System.currentTimeMillis());

        // The field is cleared before the write finishes; the text is already copied into
        // chatmessage.
        message.setText("");
        // push() creates a new time-ordered key under the room, so messages never overwrite one
        // another.
        mref.child("chat").child("rooms").child(chat_room_reference).push().setValue(chatmessage).addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                if (!isFirstMessage) {
                    recChat.scrollToPosition(recChat.getAdapter().getItemCount() - 1);
                }

                // A one-time read of my index entry for this room decides whether this was the
                // first message.
                mref.child("chat").child("user").child(Util.GET_SHAREDPREFERENCE(Chat.this, "uuid")).child(chat_room_reference).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if(dataSnapshot.getChildrenCount() > 0){
                            // The room is already indexed, so only the other user's entry is
                            // flagged unread.
                            mref.child("chat").child("user").child(getIntent().getStringExtra("uuid")).child(chat_room_reference).child("is_read").setValue(false);
                        } else  {

                            // First message: my entry names me as user_1 and the receiver as
                            // user_2, and is marked read.
                            Map<String, Object> timeCreate = new HashMap<String, Object>();
                            timeCreate.put("user_1", Util.GET_SHAREDPREFERENCE(Chat.this, "uuid"));
                            timeCreate.put("user_2", getIntent().getStringExtra("uuid"));
                            timeCreate.put("timestamp", "" + System.currentTimeMillis());
                            timeCreate.put("is_read", true);

                            // Writing under chat/user/<my id> also fires mListener, which finds
                            // this key and calls populateChat too; each call replaces the adapter.
                            mref.child("chat").child("user").child(Util.GET_SHAREDPREFERENCE(Chat.this, "uuid")).child(chat_room_reference).setValue(timeCreate).addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    Toast.makeText(Chat.this,"Success",Toast.LENGTH_SHORT).show();
                                    populateChat();
                                    isFirstMessage = false;
                                }
                            });

                            // The receiver's copy holds the same two ids but starts unread.
                            Map<String, Object> timeCreate_to_user = new HashMap<String, Object>();
                            timeCreate_to_user.put("user_1", Util.GET_SHAREDPREFERENCE(Chat.this, "uuid"));
                            timeCreate_to_user.put("user_2", getIntent().getStringExtra("uuid"));
                            timeCreate_to_user.put("timestamp", "" + System.currentTimeMillis());
                            timeCreate_to_user.put("is_read", false);

                            mref.child("chat").child("user").child(getIntent().getStringExtra("uuid")).child(chat_room_reference).setValue(timeCreate_to_user).addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {
                                    Toast.makeText(Chat.this,"Success",Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        }).addOnFailureListener(new OnFailureListener() {
            // This failure listener belongs to the message push only; the index writes above have
            // no failure handling.
            @Override
            public void onFailure(@NonNull Exception e) {
                Toast.makeText(Chat.this,"Failed to send message",Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Sets the toolbar title to the other user's name from one read of users/<other id>.
     */
    public void setActionBarTitle(){
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mref.child("users").child(getIntent().getStringExtra("uuid")).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        User user = dataSnapshot.getValue(User.class);
                        getSupportActionBar().setTitle(user.getName());
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        });
    }

    public void checkBlocking(){
        // A live listener on my friendship status toward the other user, removed in onDestroy.
        blockListener = mref.child("friendship").child(Util.GET_SHAREDPREFERENCE(Chat.this, "uuid")).child(getIntent().getStringExtra("uuid")).child("status").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                if(dataSnapshot.exists() && dataSnapshot != null) {

                    // Stored values are compared with the string form of the Friendship constants;
                    // either block state shows the prompt.
                    if (dataSnapshot.getValue().toString().equals(Friendship.BLOCK_USER.toString())) {
                        blockPrompt.setVisibility(View.VISIBLE);
                    } else if (dataSnapshot.getValue().toString().equals(Friendship.BLOCKED_ME.toString())) {
                        blockPrompt.setVisibility(View.VISIBLE);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        boolean result;
        switch (menuItem.getItemId()) {
            // The toolbar's up arrow behaves like the back button.
            case android.R.id.home:
                result = true;
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(menuItem);
        }
        return result;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The path is rebuilt from the same pieces used when adding, so each listener is detached
        // from the node it was added on.
        mref.child("chat").child("user").child(Util.GET_SHAREDPREFERENCE(Chat.this, "uuid")).removeEventListener(mListener);
        mref.child("friendship").child(Util.GET_SHAREDPREFERENCE(Chat.this, "uuid")).child(getIntent().getStringExtra("uuid")).child("status").removeEventListener(blockListener);
        // The adapter is null if no room was ever loaded; otherwise cleanup() stops its query
        // listener.
        if (adapter_chat != null) adapter_chat.cleanup();
    }
}
