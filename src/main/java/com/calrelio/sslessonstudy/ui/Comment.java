/*
 * Lets a signed-in user read, post, delete and report the comments of one topic, whose id arrives
 * as the "comment_ref" intent extra. A new comment is written under "comments" with the bare
 * topic, and its key is then pushed to "filter_comment". It stays out of the list until its topic
 * is rewritten with the "_yes" suffix that setUpComments queries for. setUpComments builds a
 * FirebaseRecyclerAdapter over the newest NUM_PAGE × NUM_COMMENTS_PER_PAGE approved comments; a
 * pull-to-refresh or a successful delete rebuilds it. Each row looks up its author under "users"
 * and offers delete for the user's own comments and report for anyone else's, with at most one
 * report slot per comment and reporter.
 */
package com.calrelio.sslessonstudy.ui;

import android.content.Intent;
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
import android.widget.PopupMenu;
import android.widget.RadioButton;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.firebase.ui.database.FirebaseRecyclerAdapter;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.calrelio.sslessonstudy.R;
import com.calrelio.sslessonstudy.model.Model_comment;
import com.calrelio.sslessonstudy.model.Model_report_comment;
import com.calrelio.sslessonstudy.model.User;
import com.calrelio.sslessonstudy.util.Util;
import com.calrelio.sslessonstudy.viewholer.ViewHolderComments;
import com.squareup.picasso.Picasso;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class Comment extends AppCompatActivity
{
    RecyclerView recComment;
    EditText  comment;
    ImageView send;


    /**
     * Single database instance behind every reference below: mref points at "comments", mrefUsers
     * at "users", and mref_report_comment and mrefGeneric at the root.
     */
    FirebaseDatabase database =FirebaseDatabase.getInstance();
    DatabaseReference mref,mref_report_comment,mrefUsers,mrefGeneric;
    FirebaseAuth firebaseAuth;


     SwipeRefreshLayout swipeRefresh;
     /**
      * Topic id of the comments on screen, set from the intent in onCreate. New comments store it
      * as it is, and the list filter uses it with "_yes" appended.
      */
     String intentCommentReference="";
      /**
       * Current list adapter. Each setUpComments call replaces it, and cleanup on the old one
       * stops that adapter's database listener.
       */
      FirebaseRecyclerAdapter<Model_comment,ViewHolderComments> commentAdapter;
     /**
      * The signed-in user's record, filled asynchronously in onCreate; rows use its class to
      * decode each author's record.
      */
     User user=new User();
     /**
      * Page size: each refresh adds this many comments to the query limit.
      */
     public final int NUM_COMMENTS_PER_PAGE = 15;
     /**
      * Pages loaded so far. It starts at 1 and only grows, so the limit is 15 at first, 30 after
      * one pull and 45 after two.
      */
     public int NUM_PAGE = 1;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.comment);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        recComment =(RecyclerView)findViewById(R.id.recComment);
        comment =(EditText)findViewById(R.id.comment);
        send =(ImageView)findViewById(R.id.send);
        swipeRefresh =(SwipeRefreshLayout)findViewById(R.id.swipeRefresh);
        // Read before setUpComments runs below, because the list query is built from this topic.
        intentCommentReference =getIntent().getStringExtra("comment_ref");


        firebaseAuth =FirebaseAuth.getInstance();
        mref =database.getReference("comments");
        mref_report_comment =database.getReference();
        mrefGeneric =database.getReference();


        // Uses the "title" extra when given, otherwise the fixed "Comments" label.
        getSupportActionBar().setTitle(getIntent().getStringExtra("title") !=null ? getIntent().getStringExtra("title") :"Comments");



        mrefUsers =database.getReference("users");
        // Loads the signed-in user's record once into user, using the id stored on the device;
        // nothing else waits for this answer.
        mrefUsers.child( Util.GET_SHAREDPREFERENCE(Comment.this,"uuid")).addListenerForSingleValueEvent(new ValueEventListener()
        {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                user=dataSnapshot.getValue(User.class);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });


        recComment.setHasFixedSize(true);
        recComment.setLayoutManager(new LinearLayoutManager(this));
       // Attaches the first page, NUM_PAGE 1, before any refresh.
       setUpComments();




        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only empty text is refused with a toast; text made only of spaces still passes
                // the length check.
                if(comment.getText().toString().length() > 0)
                {
                    // The key is taken before the write so the same id can go into the moderation
                    // queue once the comment is stored.
                    final String key = mref.push().getKey();

                    // The comment is stored with the bare topic, so the list query, which matches
                    // topic plus "_yes", won't show it yet. The author is the uuid stored on this
                    // device, and the date is the current time in milliseconds as text.
                    mref.child(key).setValue(
                            new Model_comment
                             (
                                  intentCommentReference,
                                  comment.getText().toString(),
                                  "" + System.currentTimeMillis(),
                                  "",
                                   Util.GET_SHAREDPREFERENCE(Comment.this,"uuid"),"",false

                             )).addOnCompleteListener(new OnCompleteListener<Void>() {

                                 @Override
                                 public void onComplete(@NonNull Task<Void> task)
                                 {
                                     // The queue entry is pushed only after the comment write
                                     // succeeds; a failed write goes to the failure listener below
                                     // instead.
                                     if(task.isSuccessful() && task.isComplete())
                                     {
                                         // queue the new comment for moderation
                                         Map<String,Object> notiComment =new HashMap<>();
                                            notiComment.put("comment_id",key);

                                         // Each queue entry gets its own push key and holds only
                                         // the comment's key; the moderation screen reads the
                                         // comment through it.
                                         mrefGeneric.child("filter_comment").push().setValue(notiComment).addOnSuccessListener(new OnSuccessListener<Void>() {
                                             @Override
                                             public void onSuccess(Void aVoid)
                                             {

                                                 // The input is cleared only after both writes
                                                 // succeed, so the text stays in the field if the
                                                 // queue write doesn't complete.
                                                 comment.setText("");
                                                 // Scrolls to the last row the adapter currently
                                                 // holds; the new comment isn't among them until it
                                                 // is approved.
                                                 recComment.scrollToPosition( recComment.getAdapter().getItemCount() -1);
                                                 Toast.makeText(Comment.this, "Comment under review", Toast.LENGTH_SHORT).show();

                                             }
                                         });

                                     }
                                 }
                             }).addOnFailureListener(new OnFailureListener() {
                                 @Override
                                 public void onFailure(@NonNull Exception e)
                                 {
                                     Toast.makeText(Comment.this, "Comment Failed", Toast.LENGTH_SHORT).show();
                                 }
                             });




                }
                else
                {
                    Toast.makeText(Comment.this, "Please write a comment", Toast.LENGTH_SHORT).show();
                }


            }
        });


        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                // The spinner stops at once because the new adapter fills itself in. Each pull
                // widens the query by one page instead of reloading the same rows, e.g. NUM_PAGE 2
                // asks for the last 30.
                swipeRefresh.setRefreshing(false);
                NUM_PAGE=NUM_PAGE+1;
                setUpComments();

            }


        });

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

    }



    /**
     * Builds a fresh adapter for the current page count and attaches it; it runs from onCreate,
     * each refresh and each successful delete. The query keeps comments whose topic equals the
     * topic id plus "_yes". Ties on the ordered value fall back to key order, and push keys grow
     * over time, so limitToLast keeps the newest NUM_PAGE × 15. With 40 approved comments and
     * NUM_PAGE 2, the oldest 10 are left out.
     */
    private  void setUpComments()
    {

        // the adapter this one replaces (after a refresh or a delete) stops listening
        if (commentAdapter != null) commentAdapter.cleanup();
        // only approved comments carry the "_yes" topic suffix
        commentAdapter =new FirebaseRecyclerAdapter<Model_comment, ViewHolderComments>(Model_comment.class,R.layout.comment_item,ViewHolderComments.class,mref.orderByChild("topic").equalTo(intentCommentReference + "_yes").limitToLast(NUM_PAGE * NUM_COMMENTS_PER_PAGE)) {
            @Override
            protected void populateViewHolder(final ViewHolderComments viewHolder, final Model_comment model, final int position)
            {
                // the comment bound to this row: position goes stale once an earlier row leaves the list
                final DatabaseReference ref = getRef(position);
                // Tagging the reused row with its comment key lets the author lookup below see
                // whether the row was rebound while it waited.
                viewHolder.itemView.setTag(ref.getKey());

                // Author, text and date are filled in only when this lookup answers; if it is
                // cancelled, the row keeps whatever it showed before.
                mrefUsers.child(model.getUuid()).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot)
                    {

                        // the row was bound to another comment before this answer came
                        if (!ref.getKey().equals(viewHolder.itemView.getTag())) return;
                        // an author whose record is gone shows no name and the default picture
   final User  author =dataSnapshot.exists() ? dataSnapshot.getValue(user.getClass()) : new User();

                        // A missing or empty picture address gets the default icon. Any pending
                        // load into the reused view is cancelled first, so an earlier row's
                        // picture can't arrive on top of it.
                        if(author.getUrl() != null && author.getUrl().length() > 0)
                        {
                            Picasso.with(Comment.this).load(author.getUrl()).placeholder(R.drawable.user).error(R.drawable.user).into(viewHolder.icon);

                        }
                        else
                        {
                            Picasso.with(Comment.this).cancelRequest(viewHolder.icon);
                            viewHolder.icon.setImageResource(R.drawable.user);
                        }
                        viewHolder.username.setText(author.getName());
                        viewHolder.comment.setText(model.getComment());


                        runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // The stored date is the posting time in milliseconds as text;
                                // getTimeAgo turns it into relative time.
                                viewHolder.date.setText(Util.getTimeAgo(Long.parseLong( model.getDate())));

                            }
                        });

                         // A long press opens a menu built per comment. Returning false leaves the
                         // long press unconsumed.
                         viewHolder.root.setOnLongClickListener(new View.OnLongClickListener() {
                             @Override
                             public boolean onLongClick(final View view)
                             {
                                  runOnUiThread(new Runnable()
                                  {
                                      @Override
                                      public void run()
                                      {
                                          final PopupMenu popupMenu = new PopupMenu(Comment.this, view);

                                          // Ownership is decided by comparing the comment's author
                                          // uuid with the one stored on this device: the owner
                                          // gets the delete menu, everyone else the report menu.
                                          if(model.getUuid().equals( Util.GET_SHAREDPREFERENCE(Comment.this,"uuid")))
                                          {
                                              popupMenu.inflate(R.menu.comment_action_delete);

                                          }
                                          else
                                          {
                                              popupMenu.inflate(R.menu.comment_action_report);

                                          }
                                           popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                                           {
                                               @Override
                                               public boolean onMenuItemClick(MenuItem menuItem)
                                               {
                                                   if(menuItem.getItemId() == R.id.delete)
                                                   {
                                                        // Acts on ref, the key captured when the row was
                                                        // bound, not on the row's current position.
                                                        deleteComment(ref.getKey() );



                                                   }

                                                   else
                                                   if(menuItem.getItemId() == R.id.report)
                                                   {
                                                     reportComment(ref.getKey(),model.getUuid());

                                                   }

                                                   return false;
                                               }
                                           });

                                          popupMenu.show();

                                      }
                                  });
                                 return false;

                             }
                         });


                        // Tapping the author's picture opens the user's own account screen for
                        // their own comments, otherwise the other user's profile with that user's
                        // uuid and the fetched name.
                        viewHolder.icon.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v)
                            {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run()
                                    {
                                        if(model.getUuid().equals( Util.GET_SHAREDPREFERENCE(Comment.this,"uuid")))
                                        {
                                            startActivity(new Intent(Comment.this,MyAccount.class));
                                        }
                                        else
                                        {
                                            Intent previewuser =new Intent(Comment.this,UsersAccount.class);
                                                   previewuser.putExtra("uuid",model.getUuid());
                                                   previewuser.putExtra("name",author.getName());
                                            startActivity(previewuser);
                                        }
                                    }
                                });

                            }
                        });

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError)
                    {

                    }
                });
            }
        };

        // Switches the list to the new adapter; the one it replaces was cleaned up at the top of
        // this method.
        recComment.setAdapter(commentAdapter);
    }

    /**
     * Turns a millisecond timestamp string into Date.toString() text in the device's time zone. A
     * non-numeric string makes Long.parseLong throw NumberFormatException.
     */
    public String parseDate(String mill)
    {
        Long m =Long.parseLong(mill);
        Calendar cal =Calendar.getInstance();
        cal.setTimeInMillis(m);

        return "" + cal.getTime() ;

    }


    /**
     * Removes the comment with the given key from "comments" and, on success, rebuilds the adapter
     * so the list reflects the new data. The key comes from the row's bound reference.
     */
    public  void deleteComment(final   String ref)
    {
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                mref.child(ref).removeValue(new DatabaseReference.CompletionListener() {
                    @Override
                    public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference)
                    {
                        // A non-null error means nothing was removed, so the list is left as it
                        // is.
                        if (databaseError != null)
                        {
                            Toast.makeText(Comment.this, "Unable to delete comment", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        Toast.makeText(Comment.this, "Comment deleted", Toast.LENGTH_SHORT).show();
                        setUpComments();
                    }
                });

            }
        });


    }

    /**
     * Files at most one report per comment and reporting user. It first reads the report slot
     * keyed by comment and reporter, and only when that slot is empty opens a dialog whose choices
     * fill a free-text reason. The stored report holds the reason, the topic from the intent, the
     * comment key, the comment's author, a timestamp and the reporter.
     */
    public void reportComment( String ref_comment ,String userUUID)
    {
        // one report per comment and reporting user
        final String reportKey =ref_comment + "_" + Util.GET_SHAREDPREFERENCE(Comment.this,"uuid");

        // For comment key c1 reported by user u7 the slot is "c1_u7": a second attempt by u7 finds
        // it filled, while another user gets a slot of their own.
        mref_report_comment.child("reports").child("reported_comments").child(reportKey).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot)
            {
                // Any child under the slot means a report was already stored there.
                if(dataSnapshot.getChildrenCount() > 0l)
                {
                    Toast.makeText(Comment.this, "You already reported this comment", Toast.LENGTH_SHORT).show();

                }

                else
                {

                      // Inflated with no parent because the dialog hosts it as its custom view.
                      View  v =getLayoutInflater().inflate(R.layout.report_comment,null);

                    final RadioButton abusive =(RadioButton)v.findViewById(R.id.abusive);
                    final RadioButton harassing =(RadioButton)v.findViewById(R.id.harassing);
                    final RadioButton inappropriate =(RadioButton)v.findViewById(R.id.inappropriate);
                    final EditText others =(EditText)v.findViewById(R.id.others);

                    // Each choice copies its label into the free-text field, which alone supplies
                    // the stored reason; the user can still edit the text afterwards.
                    abusive.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            others.setText(abusive.getText().toString());

                        }
                    });


                    harassing.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            others.setText(harassing.getText().toString());

                        }
                    });

                    inappropriate.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            others.setText(inappropriate.getText().toString());

                        }
                    });

                    new MaterialDialog.Builder(Comment.this)
                                 .title("Report Comment")
                                 .customView(v,true)
                                 .positiveText("report")
                                 .negativeText("cancel")
                                 .onPositive(new MaterialDialog.SingleButtonCallback() {
                                     @Override
                                     public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which)
                                     {
                                         // Reads the field through the dialog's own view; an empty
                                         // reason stores nothing and only shows a toast.
                                         EditText others =(EditText) dialog.getCustomView().findViewById(R.id.others);

                                              if(others.getText().toString().length()  <= 0)
                                              {
                                                  Toast.makeText(Comment.this, "Nothing to report", Toast.LENGTH_SHORT).show();
                                                  
                                              }
                                              else
                                              {
                                                  // Writes to the same slot checked above, so once
                                                  // this report is stored, later attempts by this user
                                                  // stop at the duplicate check.
                                                  mref_report_comment.child("reports").child("reported_comments").child(reportKey)
                                                          .setValue(new Model_report_comment(others.getText().toString(),
                                                                  getIntent().getStringExtra("comment_ref"),
                                                                  ref_comment,
                                                                  userUUID,
                                                                  "" + System.currentTimeMillis() +"",
                                                                  Util.GET_SHAREDPREFERENCE(Comment.this,"uuid")

                                                                  )).addOnSuccessListener(new OnSuccessListener<Void>() {
                                                      @Override
                                                      public void onSuccess(Void aVoid)
                                                      {
                                                          Toast.makeText(Comment.this, "Comment Reported", Toast.LENGTH_SHORT).show();
                                                      }
                                                  });
                                                  
                                              }

                                     }
                                 }).show();

                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError)
            {

            }
        });


    }




    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Stops the current adapter's listener; earlier adapters were cleaned up when they were
        // replaced.
        commentAdapter.cleanup();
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
