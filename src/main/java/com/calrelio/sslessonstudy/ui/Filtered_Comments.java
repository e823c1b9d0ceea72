/*
 * Moderation screen over the "filter_comment" queue, where each posted comment leaves an entry
 * holding its key. A row first shows that key, then looks up the comment under "comments" and its
 * author under "users" and shows the comment text, age and author picture. Approve rewrites the
 * comment's topic with the "_yes" suffix that the comment list filters on, marks it approved and
 * records the moderator. Delete removes the comment. In both cases the queue entry is removed only
 * after the comment write succeeds, so a failed write leaves the entry queued.
 */
package com.calrelio.sslessonstudy.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.calrelio.sslessonstudy.R;
import com.calrelio.sslessonstudy.model.Model_filtered_comments;
import com.calrelio.sslessonstudy.util.Util;
import com.calrelio.sslessonstudy.viewholer.ViewHolderFilteredComments;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;

public class Filtered_Comments extends AppCompatActivity
{
    RecyclerView rec_filtered_comments;

   /**
    * Root reference; the queue, comments and users are all reached from it.
    */
   DatabaseReference mRef;

    /**
     * Live adapter over the whole queue, so each removal from "filter_comment" drops its row.
     */
    FirebaseRecyclerAdapter<Model_filtered_comments,ViewHolderFilteredComments> adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filtered__comments);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


          mRef =FirebaseDatabase.getInstance().getReference();
          rec_filtered_comments =(RecyclerView)findViewById(R.id.rec_filtered_comments);

        rec_filtered_comments.setHasFixedSize(true);
         rec_filtered_comments.setLayoutManager(new LinearLayoutManager(this));

        // No ordering or limit: entries come in key order, which for push keys is the order they
        // were queued.
        adapter =new FirebaseRecyclerAdapter<Model_filtered_comments, ViewHolderFilteredComments>(Model_filtered_comments.class,
                R.layout.item_filtered_comments,
                ViewHolderFilteredComments.class,
                mRef.child("filter_comment"))

        {
            @Override
            protected void populateViewHolder(final ViewHolderFilteredComments viewHolder, final Model_filtered_comments model, final int position)
            {
                // the queue key as bound: position goes stale once an earlier row leaves the queue
                final String queueKey = getRef(position).getKey();
                // Tagged with the queue key so the late user lookup can tell whether this row
                // still shows the same entry.
                viewHolder.itemView.setTag(queueKey);

                // If the comment no longer exists or has no fields, nothing more happens and the
                // row keeps showing the raw key set below.
                mRef.child("comments").child(model.getComment_id()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot)
                    {
                            if(dataSnapshot.exists() && dataSnapshot.getChildrenCount() > 0l)
                            {
                               // The four fields are read by name; topic is kept as stored so
                               // approval can append "_yes" to it.
                               final String  uuid =dataSnapshot.child("uuid").getValue(String.class);
                               final String comment =dataSnapshot.child("comment").getValue(String.class);
                               final String date =dataSnapshot.child("date").getValue(String.class);
                               final String topic =dataSnapshot.child("topic").getValue(String.class);


                                mRef.child("users").child(uuid).addListenerForSingleValueEvent(new ValueEventListener() {
                                    @Override
                                    public void onDataChange(DataSnapshot dataSnapshot)
                                    {
                                        // the row was bound to another entry before this answer came
                                        if (!queueKey.equals(viewHolder.itemView.getTag())) return;
                                        String img_url =dataSnapshot.child("url").getValue(String.class);

                                        viewHolder.message.setText(comment);
                                        // date is the millisecond text written when the comment
                                        // was posted.
                                        viewHolder.timestamp.setText(Util.getTimeAgo(Long.parseLong(date)));


                                        try
                                        {
                                            // Any exception from starting the load falls through
                                            // to the default picture below.
                                            Picasso.with(Filtered_Comments.this).load(img_url)
                                                    .placeholder(R.drawable.user)
                                                    .error(R.drawable.user)
                                                    .into(viewHolder.noti_icon);


                                        }
                                        catch (Exception e)
                                        {
                                            // no usable address: the default picture, not the last row's
                                            Picasso.with(Filtered_Comments.this).cancelRequest(viewHolder.noti_icon);
                                            viewHolder.noti_icon.setImageResource(R.drawable.user);
                                        }


                                        // Approval turns a topic such as "lesson3" into
                                        // "lesson3_yes", which is exactly what the comment
                                        // screen's query for that topic matches; approve_by is the
                                        // moderator's uuid stored on this device.
                                        viewHolder.approved.setOnClickListener(new View.OnClickListener()
                                        {
                                            @Override
                                            public void onClick(View v)
                                            {
                                                // the "_yes" suffix makes the comment visible under its topic
                                                Map<String,Object> approve_comment =new HashMap<>();
                                                approve_comment.put("approved",true);
                                                approve_comment.put("topic",topic + "_yes");
                                                approve_comment.put("approve_by", Util.GET_SHAREDPREFERENCE(Filtered_Comments.this,"uuid")
                                                );


                                                // updateChildren changes only these three fields and
                                                // keeps the text, date and author.
                                                mRef.child("comments").child(model.getComment_id()).updateChildren(approve_comment).addOnSuccessListener(new OnSuccessListener<Void>() {
                                                    @Override
                                                    public void onSuccess(Void aVoid)
                                                    {
                                                             // Removes the entry by its bound key, so the right
                                                             // entry goes even if rows have moved since binding.
                                                             mRef.child("filter_comment").child(queueKey).removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                 @Override
                                                                 public void onSuccess(Void aVoid)
                                                                 {
                                                                         Toast.makeText(Filtered_Comments.this, "Comment Approved", Toast.LENGTH_SHORT).show();
                                                                 }
                                                             });
                                                    }
                                                });



                                            }
                                        });


                                        viewHolder.delete.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v)
                                            {
                                                // Deleting removes the comment itself, not only the
                                                // request; the queue entry is dropped only after
                                                // that removal succeeds.
                                                mRef.child("comments").child(model.getComment_id()).removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
                                                    @Override
                                                    public void onSuccess(Void aVoid)
                                                    {
                                                        mRef.child("filter_comment").child(queueKey).removeValue().addOnSuccessListener(new OnSuccessListener<Void>() {
                                                            @Override
                                                            public void onSuccess(Void aVoid)
                                                            {
                                                                Toast.makeText(Filtered_Comments.this, "Comment Request Deleted", Toast.LENGTH_SHORT).show();
                                                            }
                                                        });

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
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

                // Runs before either lookup answers, so the row shows the comment key until both
                // lookups succeed and overwrite it.
                viewHolder.message.setText(model.getComment_id());


            }
        };

        rec_filtered_comments.setAdapter(adapter);


    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops the adapter's queue listener together with the screen.
        adapter.cleanup();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId()) {
            case android.R.id.home:
                // app icon in action bar clicked; go home
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }

    }
}
