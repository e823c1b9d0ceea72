/*
 * Shows another user's profile to the current user and lets them manage the friendship, message,
 * report or block that user. The profile user's id comes from the "uuid" intent extra, and the
 * current user's id comes from shared preferences under "uuid". Both are used as keys in a
 * Firebase Realtime Database. Friendship state is stored twice, under friendship/<me>/<them> and
 * friendship/<them>/<me>, and each action writes the current user's side first and the other side
 * only once that write succeeds. The friendship button's label acts as the state: a listener on
 * the current user's side sets it, and the click handler branches on it. Lasting listeners are
 * registered through listen() so that onDestroy can remove them.
 */
package com.calrelio.sslessonstudy.ui;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.LocationCallback;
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
import com.calrelio.sslessonstudy.controller.Notification;
import com.calrelio.sslessonstudy.fragment.Frag_usermap;
import com.calrelio.sslessonstudy.model.Model_friend_request;
import com.calrelio.sslessonstudy.model.Model_notification;
import com.calrelio.sslessonstudy.model.User;
import com.calrelio.sslessonstudy.util.Util;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.IOException;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Expects the "uuid" and "name" extras on its launching intent. Nearly every database path here is
 * built from the "uuid" extra, so a missing extra breaks each of those lookups.
 */
public class UsersAccount extends AppCompatActivity {


    /**
     * Profile text views, found once in setUI and then filled by the database listeners.
     */
    TextView name, email, age, gender, address,num_comments,num_friends,isactive;
    CircleImageView profile_image;
    /**
     * mref is the database root that every path here starts from. mRefLocation is the "location"
     * node that GeoFire reads positions from, keyed by user id.
     */
    DatabaseReference mref,mRefLocation;
    FirebaseDatabase db = FirebaseDatabase.getInstance();
    /**
     * Its label is also the friendship state: "ADD FRIEND", "ACCEPT FRIEND REQUEST", "CANCEL
     * FRIEND REQUEST" or "UNFRIEND". The click handler compares against these exact strings, so a
     * label change must be made in both places.
     */
    Button btnfriendship;
    ImageView ic_isactive;
    TextView distance,current_address;
    /**
     * Assigned only when the map fragment is placed in initMap.
     */
    FragmentManager fm;
    /**
     * Built over mRefLocation in onCreate. initMap uses it to read both users' stored coordinates.
     */
    GeoFire geoFire;
    // the lasting listeners of this screen, with where each listens; removed in onDestroy
    Map<ValueEventListener, Query> listeners = new HashMap<>();
    /**
     * setUI must run before the three loaders because their callbacks write into the view fields
     * it assigns. initMap, checkBlocking and the populate listeners then run independently, and
     * their results arrive in no fixed order.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_users_account);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar is non-null here because setSupportActionBar has just installed the
        // toolbar. The up arrow is handled as android.R.id.home in onOptionsItemSelected.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                sendUserAMessage();
            }
        });

        // The title comes straight from the "name" extra, so it shows before the profile data
        // loads.
        getSupportActionBar().setTitle(getIntent().getStringExtra("name"));
        mref = db.getReference();
        mRefLocation = db.getReference().child("location");
        // GeoFire stores each user's position under location/<uuid>, and both lookups in initMap
        // read from there.
        geoFire = new GeoFire(mRefLocation);
        setUI();
        populateUserAccount();
        checkBlocking();
        initMap();
    }

    /**
     * Makes two nested one-shot GeoFire reads, first the profile user's position and then the
     * current user's. Distance, address and map are filled only when both positions exist. If
     * either is missing, those views keep their layout defaults and no map fragment is added.
     */
    public void initMap(){


        geoFire.getLocation(getIntent().getStringExtra("uuid"), new LocationCallback() {
            @Override
            public void onLocationResult(String key, GeoLocation location) {
                    // no stored location for this user
                    if (location == null) {
                        return;
                    }
                    // Kept final so the inner callback can capture the profile user's coordinates
                    // after the second lookup completes.
                    final double user_lat=location.latitude;
                    final double user_long=location.longitude;

                // The second lookup starts only after the first returns a location, so the two
                // reads never overlap.
                geoFire.getLocation(Util.GET_SHAREDPREFERENCE(UsersAccount.this,"uuid"), new LocationCallback() {
                    @Override
                    public void onLocationResult(String key, GeoLocation location) {
                            // no stored location for the current user
                            if (location == null) {
                                return;
                            }
                            double my_lat=location.latitude;
                            double my_long=location.longitude;


                        Location locationA = new Location("point A");

                        locationA.setLatitude(user_lat);
                        locationA.setLongitude(user_long);

                        Location locationB = new Location("point B");

                        locationB.setLatitude(my_lat);
                        locationB.setLongitude(my_long);
                        // Location.distanceTo returns the straight-line distance in meters between
                        // the two users.
                        double _distance = locationA.distanceTo(locationB);

                        // Setting decimal notation with a precision of 2 decimal points.
                        DecimalFormat decimalFormat = new DecimalFormat("##.00");
                        // Meters are converted to kilometers and rounded to two places. For
                        // example, 12345.6 m becomes 12.3456 km and is shown as "12.35". Because
                        // the integer digits are optional in the pattern, 450 m is shown as ".45".
                        String displayDistance = decimalFormat.format(_distance / 1000);

                        distance.setText(displayDistance + " Km");

                        Geocoder geocoder;
                        List<Address> addresses;
                        geocoder = new Geocoder(UsersAccount.this, Locale.getDefault());

                        try {
                            // Reverse-geocodes the profile user's position, not the current
                            // user's, and asks for at most one result.
                            addresses = geocoder.getFromLocation(user_lat, user_long, 1); // Here 1 represent max location result to returned

                            // An empty result leaves current_address unchanged. The map fragment
                            // is still added below.
                            if (addresses != null && !addresses.isEmpty()) {
                                String address = addresses.get(0).getAddressLine(0);



                                current_address.setText(address);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        fm=getSupportFragmentManager();
                        // The map is centered on the profile user. commitAllowingStateLoss is used
                        // because this callback can arrive after the activity has saved its state,
                        // where a plain commit would throw IllegalStateException.
                        fm.beginTransaction().replace(R.id.container_map,Frag_usermap.newInstance(getIntent().getStringExtra("name"),user_lat,user_long)).commitAllowingStateLoss();






                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

    }

    /**
     * Watches the status on the current user's side of the friendship. Blocking writes BLOCKED_ME
     * on the blocker's side and BLOCK_USER on the other side. So BLOCK_USER here means the profile
     * user blocked the current user, and BLOCKED_ME means the current user blocked them. Either
     * value shows a dialog that cannot be dismissed and whose only button closes this screen.
     */
    public void checkBlocking(){

        listen(mref.child("friendship").child(Util.GET_SHAREDPREFERENCE(this,"uuid")).child(getIntent().getStringExtra("uuid")).child("status"), new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // A missing node, meaning no relationship at all, shows nothing and keeps the
                // screen open.
                if (dataSnapshot.exists() && dataSnapshot!=null){

                    // Because this listener is lasting, blocking from the menu on this same screen
                    // also lands here after the first write. The "You've blocked this user" dialog
                    // then closes the screen.
                    if (dataSnapshot.getValue().toString().equals(Friendship.BLOCK_USER.toString())){

                        new MaterialDialog.Builder(UsersAccount.this)
                                .title("Ops!")
                                .content("You've been blocked by the user.")
                                .cancelable(false)
                                .positiveText("got it")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        UsersAccount.this.finish();
                                    }
                                })
                                .show();
                    }else if (dataSnapshot.getValue().toString().equals(Friendship.BLOCKED_ME.toString())){
                        new MaterialDialog.Builder(UsersAccount.this)
                                .title("Ops!")
                                .content("You've blocked this user.")
                                .cancelable(false)
                                .positiveText("got it")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                        UsersAccount.this.finish();
                                    }
                                })
                                .show();
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    /**
     * Looks up every view, then installs the friendship button handler. Each click branches on the
     * button's current label.
     */
    private void setUI() {
        name = (TextView) findViewById(R.id.name);
        email = (TextView) findViewById(R.id.email);
        age = (TextView) findViewById(R.id.age);
        gender = (TextView) findViewById(R.id.gender);
        address = (TextView) findViewById(R.id.address);
        profile_image = (CircleImageView) findViewById(R.id.profile_image);
        num_comments=(TextView)findViewById(R.id.num_comments);
        num_friends=(TextView)findViewById(R.id.num_friends);
        btnfriendship=(Button)findViewById(R.id.btnfriendship);
        ic_isactive=(ImageView)findViewById(R.id.ic_isactive);
        isactive=(TextView)findViewById(R.id.isactive);
        distance=(TextView)findViewById(R.id.distance);
        current_address=(TextView)findViewById(R.id.current_address);


        btnfriendship.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Sends a request. The current user's side gets status SENT, and only after that
                // succeeds, the other side gets RECEIVED. If the second write fails, the current
                // user's side stays SENT, so the listener relabels the button "CANCEL FRIEND
                // REQUEST".
                if (btnfriendship.getText().equals("ADD FRIEND")){

                    // The button is disabled while the writes are pending to block repeat taps.
                    // Every success and failure path of this branch enables it again.
                    btnfriendship.setEnabled(false);
                    final String userId=getIntent().getStringExtra("uuid");

                    Map<String,String> friendrequest = new HashMap<>();
                    // The date is the current time in milliseconds, stored as a string alongside
                    // the status.
                    friendrequest.put("date", String.valueOf(System.currentTimeMillis()));
                    friendrequest.put("status",Friendship.SENT.toString());

                    mref.child("friendship").child(Util.GET_SHAREDPREFERENCE(UsersAccount.this,"uuid")).child(userId)
                            .setValue(friendrequest)
                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {

                                    Map<String,String> friendrequesttorecipient =  new HashMap<>();
                                    // Taken separately from the sender's timestamp, so the two
                                    // records' dates can differ by the time the first write took.
                                    friendrequesttorecipient.put("date", String.valueOf(System.currentTimeMillis()));
                                    friendrequesttorecipient.put("status",Friendship.RECEIVED.toString());

                                    mref.child("friendship").child(userId).child(Util.GET_SHAREDPREFERENCE(UsersAccount.this,"uuid"))
                                            .setValue(friendrequesttorecipient)
                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void aVoid) {

                                                    btnfriendship.setEnabled(true);
                                                    Toast.makeText(UsersAccount.this, "Friend request sent", Toast.LENGTH_SHORT).show();
                                                }
                                            })
                                            .addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception e) {
                                                    btnfriendship.setEnabled(true);
                                                    Toast.makeText(UsersAccount.this, "Unable to send request. Please try again", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                }
                            }).addOnFailureListener(new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {
                            btnfriendship.setEnabled(true);
                            Toast.makeText(UsersAccount.this, "Unable to send request. Please try again", Toast.LENGTH_SHORT).show();
                        }
                    });

                }else if (btnfriendship.getText().equals("ACCEPT FRIEND REQUEST")){

                    // Accepting changes only the status child on both sides, so each side's
                    // original request date is kept. The current user's side is written first,
                    // then the other side.
                    btnfriendship.setEnabled(false);
                    mref.child("friendship")
                            .child(Util.GET_SHAREDPREFERENCE(UsersAccount.this,"uuid"))
                            .child(getIntent().getStringExtra("uuid"))
                            .child("status")
                            .setValue(Friendship.FRIENDS.toString())
                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {


                                    mref.child("friendship")
                                            .child(getIntent().getStringExtra("uuid"))
                                            .child(Util.GET_SHAREDPREFERENCE(UsersAccount.this,"uuid"))
                                            .child("status")
                                            .setValue(Friendship.FRIENDS.toString())
                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void aVoid) {

                                                    //notify user that his friend request was accepted by sending notification
                                                    mref.child("notification").child(getIntent().getStringExtra("uuid")).push()
                                                            .setValue(new Model_notification("Accepted you friend request",String.valueOf(System.currentTimeMillis()),"", Notification.FRIEND_REQUEST_ACCEPTED.toString(),Util.GET_SHAREDPREFERENCE(UsersAccount.this,"uuid"),false));

                                                    Toast.makeText(UsersAccount.this, "Friend Request Accepted", Toast.LENGTH_SHORT).show();
                                                    btnfriendship.setEnabled(true);
                                                }
                                            })
                                            .addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception e) {
                                                    btnfriendship.setEnabled(true);
                                                    Toast.makeText(UsersAccount.this, "An error occured. Please try again", Toast.LENGTH_SHORT).show();

                                                }
                                            });
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    btnfriendship.setEnabled(true);
                                    Toast.makeText(UsersAccount.this, "An error occured Please try again", Toast.LENGTH_SHORT).show();
                                }
                            });

                }else if (btnfriendship.getText().equals("CANCEL FRIEND REQUEST")){
                    // Cancelling deletes the whole record on both sides, mine first. The label is
                    // reset here directly, and the listener on the current user's side resets it
                    // too once the node is gone.
                    btnfriendship.setEnabled(false);

                    mref.child("friendship")
                            .child(Util.GET_SHAREDPREFERENCE(UsersAccount.this,"uuid"))
                            .child(getIntent().getStringExtra("uuid"))
                            .removeValue()
                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                @Override
                                public void onSuccess(Void aVoid) {


                                    mref.child("friendship")
                                            .child(getIntent().getStringExtra("uuid"))
                                            .child(Util.GET_SHAREDPREFERENCE(UsersAccount.this,"uuid"))
                                            .removeValue()
                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void aVoid) {
                                                    Toast.makeText(UsersAccount.this, "Friend Request Cancelled", Toast.LENGTH_SHORT).show();
                                                    btnfriendship.setEnabled(true);
                                                    btnfriendship.setText("ADD FRIEND");

                                                }
                                            })
                                            .addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception e) {
                                                    btnfriendship.setEnabled(true);
                                                    Toast.makeText(UsersAccount.this, "An error occured. Please try again", Toast.LENGTH_SHORT).show();
                                                }
                                            });
                                }
                            })
                            .addOnFailureListener(new OnFailureListener() {
                                @Override
                                public void onFailure(@NonNull Exception e) {
                                    btnfriendship.setEnabled(true);
                                    Toast.makeText(UsersAccount.this, "An error occured. Please try again", Toast.LENGTH_SHORT).show();

                                }
                            });
                }else if (btnfriendship.getText().equals("UNFRIEND")){


                    // Unfriending asks for confirmation first and then deletes both records in the
                    // same order as cancelling. Unlike the other branches, this one never disables
                    // the button.
                    new MaterialDialog.Builder(UsersAccount.this)
                            .title("Warning")
                            .content(name.getText().toString()+" will be removed from your list of friends.\nDo you want to continue?")
                            .positiveText("yes")
                            .negativeText("cancel")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    mref.child("friendship")
                                            .child(Util.GET_SHAREDPREFERENCE(UsersAccount.this,"uuid"))
                                            .child(getIntent().getStringExtra("uuid"))
                                            .removeValue()
                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                @Override
                                                public void onSuccess(Void aVoid) {
                                                    mref.child("friendship")
                                                            .child(getIntent().getStringExtra("uuid"))
                                                            .child(Util.GET_SHAREDPREFERENCE(UsersAccount.this,"uuid"))
                                                            .removeValue()
                                                            .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                                @Override
                                                                public void onSuccess(Void aVoid) {
                                                                    Toast.makeText(UsersAccount.this, "Success", Toast.LENGTH_SHORT).show();
                                                                    btnfriendship.setText("ADD FRIEND");
                                                                }
                                                            })
                                                            .addOnFailureListener(new OnFailureListener() {
                                                                @Override
                                                                public void onFailure(@NonNull Exception e) {
                                                                    Toast.makeText(UsersAccount.this, "An error occured. Please try again", Toast.LENGTH_SHORT).show();
                                                                }
                                                            });
                                                }
                                            })
                                            .addOnFailureListener(new OnFailureListener() {
                                                @Override
                                                public void onFailure(@NonNull Exception e) {
                                                    Toast.makeText(UsersAccount.this, "An error occured. Please try again", Toast.LENGTH_SHORT).show();

                                                }
                                            });
                                }
                            })
                            .show();
                }
            }
        });
    }

    /**
     * Starts four lasting listeners: the profile record, a comment count, a friend count, and the
     * relationship record on the current user's side that drives the button label. Each fires once
     * with current data on registration and again on every change.
     */
    public void populateUserAccount() {
        listen(mref.child("users")
                .child(getIntent().getStringExtra("uuid")), new ValueEventListener() {
            @Override
            public void onDataChange(final DataSnapshot dataSnapshot) {

                if (dataSnapshot.exists()) {
                    UsersAccount.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The record is mapped onto User. A missing node never reaches this
                            // point because of the exists() check above.
                            User user = dataSnapshot.getValue(User.class);
                            name.setText(user.getName());
                            email.setText("***" + user.getEmail().substring(3, user.getEmail().length()));
                            age.setText(user.getAge() + " Years Old");
                            address.setText(user.getAddress());
                            gender.setText(user.getGender());
                            // The image is loaded only for a non-empty URL. Otherwise the layout's
                            // default image stays, and Picasso shows the user drawable while
                            // loading or on error.
                            if (user.getUrl() != null && user.getUrl().length() > 0) {
                                Picasso.with(UsersAccount.this)
                                        .load(user.getUrl())
                                        .placeholder(R.drawable.user)
                                        .error(R.drawable.user)
                                        .into(profile_image);
                            }



                            // The online field holds either the literal "online" or a last-seen
                            // time in milliseconds as a string. That string is parsed and passed
                            // to Util.getTimeAgo.
                            if (user.getOnline().equals("online")){
                                isactive.setText("Active Now");
                                ic_isactive.setImageResource(R.drawable.online);
                            }else {

                                //set last activity
                                ic_isactive.setImageResource(R.drawable.offline);
                                isactive.setText(Util.getTimeAgo(Long.parseLong(user.getOnline())));
                            }
                        }
                    });
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // Counts every comment whose "uuid" child equals the profile user's id. The count is the
        // number of matching children, so 4 matches show "4 Comments".
        listen(mref.child("comments").orderByChild("uuid").equalTo(getIntent().getStringExtra("uuid")),
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {

                        num_comments.setText(dataSnapshot.getChildrenCount()+" Comments");

                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

        // Counts entries under the profile user's own friendship node whose status is FRIENDS.
        // Pending or blocked entries are left out, so 3 FRIENDS and 1 SENT show "3 Friends".
        listen(mref.child("friendship")
                .child(getIntent().getStringExtra("uuid"))
                .orderByChild("status").equalTo(Friendship.FRIENDS.toString()),
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        num_friends.setText(dataSnapshot.getChildrenCount() + " Friends");
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });

        // Maps the current user's side of the relationship to the button label. RECEIVED gives
        // accept, SENT gives cancel, and any other status gives "UNFRIEND". That last case covers
        // FRIENDS, and also both block values, where checkBlocking's dialog closes the screen.
        listen(mref.child("friendship").child(Util.GET_SHAREDPREFERENCE(UsersAccount.this,"uuid")).child(getIntent().getStringExtra("uuid")),
                new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        if (dataSnapshot.exists()){
                            // A node with child fields such as date and status has a positive
                            // count. A node that exists but has no children falls to "ADD FRIEND".
                            if (dataSnapshot.getChildrenCount() > 0){
                                Model_friend_request model_friend_request=dataSnapshot.getValue(Model_friend_request.class);

                                if (model_friend_request.getStatus().equals(Friendship.RECEIVED.toString())) {
                                    btnfriendship.setText("ACCEPT FRIEND REQUEST");

                                }else if (model_friend_request.getStatus().equals(Friendship.SENT.toString())){
                                    btnfriendship.setText("CANCEL FRIEND REQUEST");
                                }else {
                                    btnfriendship.setText("UNFRIEND");
                                }
                            }else {
                                btnfriendship.setText("ADD FRIEND");

                            }
                        }else {
                            // the other side cancelled, declined or unfriended
                            btnfriendship.setText("ADD FRIEND");
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
    }

    /**
     * addValueEventListener returns the listener it was given, so the map is keyed by listener,
     * with the query it is attached to as the value. Each call passes a new listener object, so
     * entries never overwrite one another.
     */
    private void listen(Query query, ValueEventListener listener) {
        listeners.put(query.addValueEventListener(listener), query);
    }

    /**
     * Detaches every lasting listener so later database changes no longer reach this destroyed
     * screen's views. The GeoFire lookups and the single-value report check are one-shot reads and
     * are not tracked.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        for (Map.Entry<ValueEventListener, Query> listener : listeners.entrySet()) {
            listener.getValue().removeEventListener(listener.getKey());
        }
    }

    /**
     * Opens the chat screen with the profile user's id as its "uuid" extra.
     */
    private void sendUserAMessage() {
            Intent goChat = new Intent(this, Chat.class);
            goChat.putExtra("uuid",getIntent().getStringExtra("uuid"));
            startActivity(goChat);


    }

    /**
     * Adds the report and block items handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //inflate the xml menu file
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.user_report, menu);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles report, block and the up arrow. Report and block start their work asynchronously and
     * then fall through to the superclass call at the end. Only the up arrow returns true
     * directly.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.report) {

            // A report is stored under the key <them>_<me>, so each pair of users can hold one
            // report. This one-shot read checks whether that key already has children before
            // offering the form.
            mref.child("reports").child("reported_user")
                    .child(getIntent().getStringExtra("uuid")+"_"+ Util.GET_SHAREDPREFERENCE(this,"uuid"))
                    .addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(final DataSnapshot dataSnapshot) {
                    if (dataSnapshot.getChildrenCount() > 0){
                        Toast.makeText(UsersAccount.this, "You already reported this user", Toast.LENGTH_SHORT).show();
                    } else {

                        new MaterialDialog.Builder(UsersAccount.this)
                                .title("Report User")
                                .customView(R.layout.report_user, true)
                                .positiveText("report")
                                .negativeText("cancel")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                                        View view = dialog.getCustomView();
                                        final EditText reason = (EditText) view.findViewById(R.id.reason);

                                        // An empty reason only shows a toast, and nothing is
                                        // written.
                                        if (reason.getText().toString().length() <= 0) {
                                            Toast.makeText(UsersAccount.this, "Please enter reason for reporting", Toast.LENGTH_SHORT).show();
                                        } else {

                                            //report
                                            Map<String, String> report = new HashMap<>();
                                            report.put("reason", reason.getText().toString());
                                            report.put("user_uuid", getIntent().getStringExtra("uuid"));
                                            report.put("timestamp", String.valueOf(System.currentTimeMillis()));
                                            report.put("reported_by", Util.GET_SHAREDPREFERENCE(UsersAccount.this, "uuid"));

                                            // Writes to the same <them>_<me> key that the check
                                            // above reads, so a later attempt sees this report and
                                            // is refused. Only success is reported with a toast.
                                            mref.child("reports").child("reported_user")
                                                    .child(getIntent().getStringExtra("uuid")+"_"+Util.GET_SHAREDPREFERENCE(UsersAccount.this,"uuid"))
                                                    .setValue(report)
                                                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                        @Override
                                                        public void onSuccess(Void aVoid) {
                                                        Toast.makeText(UsersAccount.this, "Report sent", Toast.LENGTH_SHORT).show();

                                                        }
                                                    });
                                        }

                                    }
                                })
                                .show();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {

                }
            });
        }else if (item.getItemId() == R.id.block_user){
            new MaterialDialog.Builder(this)
                    .title("Confirmation")
                    .content("Do you really want to block this user?")
                    .negativeText("cancel")
                    .positiveText("confirm")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                            // Blocking writes BLOCKED_ME to the current user's side first, then
                            // BLOCK_USER to the profile user's side. Only the status child is set,
                            // so a pair with no prior record gets a node holding just that status.
                            // The first write also triggers checkBlocking's listener on this
                            // screen.
                            mref.child("friendship")
                                    .child(Util.GET_SHAREDPREFERENCE(UsersAccount.this,"uuid"))
                                    .child(getIntent().getStringExtra("uuid"))
                                    .child("status")
                                    .setValue(Friendship.BLOCKED_ME.toString())
                                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                                        @Override
                                        public void onSuccess(Void aVoid) {

                                            mref.child("friendship")
                                                    .child(getIntent().getStringExtra("uuid"))
                                                    .child(Util.GET_SHAREDPREFERENCE(UsersAccount.this,"uuid"))
                                                    .child("status")
                                                    .setValue(Friendship.BLOCK_USER.toString())
                                                    .addOnSuccessListener(new OnSuccessListener<Void>() {
                                                        @Override
                                                        public void onSuccess(Void aVoid) {
                                                            Toast.makeText(UsersAccount.this, "User blocked", Toast.LENGTH_SHORT).show();
                                                        }
                                                    })
                                                    .addOnFailureListener(new OnFailureListener() {
                                                        @Override
                                                        public void onFailure(@NonNull Exception e) {
                                                            Toast.makeText(UsersAccount.this, "An error occured. Please try again", Toast.LENGTH_SHORT).show();
                                                        }
                                                    });
                                        }
                                    })
                                    .addOnFailureListener(new OnFailureListener() {
                                        @Override
                                        public void onFailure(@NonNull Exception e) {
                                            Toast.makeText(UsersAccount.this, "An error occured. Please try again", Toast.LENGTH_SHORT).show();
                                        }
                                    });
                        }
                    }).show();
        }else if (item.getItemId()== android.R.id.home){
            onBackPressed();
            return true;
        }

        // Any item not handled above, along with report and block after they start, goes to the
        // superclass, whose default result is returned.
        return super.onOptionsItemSelected(item);

    }

}
