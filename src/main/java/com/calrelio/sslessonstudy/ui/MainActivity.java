/*
 * Builds a seven-page pager for the current Saturday-to-Friday week of lessons, then swaps one
 * content area between that pager, a shared RecyclerView and a fragment container as menu items
 * are chosen. On start and stop it marks the user online or stamps a last-seen time. After
 * location permission it stores one last-known fix through GeoFire. The people-online and nearby
 * lists each fill parallel key and profile lists whose indexes must stay aligned, since row clicks
 * look up the user id by position. The date picker opens a single lesson in jump mode and
 * registers this activity so that lesson can reopen the picker.
 */
package com.calrelio.sslessonstudy.ui;

import android.Manifest;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.DatePicker;
import android.widget.Toast;

import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.firebase.geofire.GeoQuery;
import com.firebase.geofire.GeoQueryEventListener;
import com.firebase.geofire.LocationCallback;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.calrelio.sslessonstudy.R;
import com.calrelio.sslessonstudy.adapter.Adapter_People_Online;
import com.calrelio.sslessonstudy.adapter.Adapter_nearby_friends;
import com.calrelio.sslessonstudy.adapter.LessonPagerAdapter;
import com.calrelio.sslessonstudy.controller.Friendship;
import com.calrelio.sslessonstudy.fragment.Frag_Lesson;
import com.calrelio.sslessonstudy.fragment.Frag_friendrequest;
import com.calrelio.sslessonstudy.fragment.Frag_friends;
import com.calrelio.sslessonstudy.fragment.Frag_inbox;
import com.calrelio.sslessonstudy.interfaces.OnJumpToDateListener;
import com.calrelio.sslessonstudy.model.User_Online;
import com.calrelio.sslessonstudy.util.LessonDateHelper;
import com.calrelio.sslessonstudy.util.Util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The launcher: this week's lessons Sat..Fri, and a menu for the other screens. It stores the
 * signed-in user's id as the preference "uuid", and keeps users/<uuid>/online and location/<uuid>.
 */
public class MainActivity extends AppCompatActivity implements OnJumpToDateListener {
    /**
     * Radius in kilometres for the GeoFire query in showNearby; users whose stored point lies
     * within it of this user's own stored point are listed.
     */
    public static final double NEARBY_RADIUS_KM = 50;

    DatabaseReference mRef = FirebaseDatabase.getInstance().getReference();
    /**
     * GeoFire keeps each user's point under location/<uuid>; saveLocation writes here and
     * showNearby reads and queries it.
     */
    GeoFire geoFire = new GeoFire(mRef.child("location"));
    ViewPager pager;
    RecyclerView list;
    View fragment_container;
    /**
     * onCreate, onStart and onStop touch users/ and location/ only when this is non-empty.
     */
    String uuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        pager = (ViewPager) findViewById(R.id.pager);
        list = (RecyclerView) findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(this));
        fragment_container = findViewById(R.id.fragment_container);

        // A signed-in user's id overwrites the preference; with nobody signed in, uuid falls back
        // to whatever the preference already held.
        if (FirebaseAuth.getInstance().getCurrentUser() != null) {
            Util.REG_SHAREDPREFERENCE(this, "uuid", FirebaseAuth.getInstance().getCurrentUser().getUid());
        }
        uuid = Util.GET_SHAREDPREFERENCE(this, "uuid");

        mRef.child("controller").child("version").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // Read once at start: a stored integer above 1 opens the Maintainance screen on
                // top of this one, while 1 or less, or no value, changes nothing.
                if (dataSnapshot.exists() && dataSnapshot.getValue(Integer.class) > 1) {
                    startActivity(new Intent(MainActivity.this, Maintainance.class));
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });

        // the pages are Saturday..Friday of the week that holds today
        LessonPagerAdapter lessons = new LessonPagerAdapter(getSupportFragmentManager());
        Calendar day = Calendar.getInstance();
        // Calendar numbers Sunday 1 to Saturday 7, so (dow - 7 + 7) % 7 is the number of days
        // since the last Saturday: Wednesday (4) gives 4 and steps back to Saturday, Saturday (7)
        // gives 0 and stays, Sunday (1) gives 1.
        day.add(Calendar.DAY_OF_MONTH, -((day.get(Calendar.DAY_OF_WEEK) - Calendar.SATURDAY + 7) % 7));
        for (int i = 0; i < 7; i++) {
            // false is the non-jump mode, and i + 1 runs from 1 on Saturday to 7 on Friday; each
            // ref is built from that day's date before day moves on by one.
            lessons.addLesson(Frag_Lesson.newFrag_LessonInstance(LessonDateHelper.GET_REF(day), false, i + 1));
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        pager.setAdapter(lessons);

        // Location is stored only for a signed-in user; without the permission, the request (code
        // 1) is answered in onRequestPermissionsResult, which then saves it.
        if (uuid.length() > 0) {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                saveLocation();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (uuid.length() > 0) {
            // While visible the user is marked "online", which is exactly the value
            // showPeopleOnline's equalTo query matches.
            mRef.child("users").child(uuid).child("online").setValue("online");
        }
    }

    @Override
    protected void onStop() {
        if (uuid.length() > 0) {
            // On leaving, online becomes the current time in milliseconds as text, so the user
            // drops out of the people-online query.
            mRef.child("users").child(uuid).child("online").setValue("" + System.currentTimeMillis());
        }
        super.onStop();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only one permission is requested in this class, so the first result alone decides; the
        // request code is not checked.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            saveLocation();
        }
    }

    @SuppressWarnings("MissingPermission")
    void saveLocation() {
        LocationManager locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null) {
                geoFire.setLocation(uuid, new GeoLocation(location.getLatitude(), location.getLongitude()), new GeoFire.CompletionListener() {
                    @Override
                    public void onComplete(String key, DatabaseError error) {

                    }
                });
                // Stops after the first write so later providers cannot overwrite it.
                return;
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Shows the pager again; any fragment last placed in the container stays there,
            // hidden, until the next showFragment replaces it.
            case R.id.this_week:
                show(pager);
                return true;
            case R.id.jump_to_date:
                onShowDatePicker();
                return true;
            case R.id.inbox:
                showFragment(Frag_inbox.newInstance(0));
                return true;
            case R.id.unread:
                showFragment(Frag_inbox.newInstance(1));
                return true;
            case R.id.friends:
                showFragment(new Frag_friends());
                return true;
            case R.id.friend_requests:
                showFragment(new Frag_friendrequest());
                return true;
            case R.id.people_online:
                showPeopleOnline();
                return true;
            case R.id.nearby:
                showNearby();
                return true;
            case R.id.review_comments:
                startActivity(new Intent(this, Filtered_Comments.class));
                return true;
            case R.id.my_account:
                startActivity(new Intent(this, MyAccount.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onShowDatePicker() {
        Calendar today = Calendar.getInstance();
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar chosen = Calendar.getInstance();
                // The picker's month is zero-based like Calendar's, so it passes straight to set;
                // the time of day stays as now, which GET_REF ignores.
                chosen.set(year, month, dayOfMonth);
                // true selects jump-to-date mode, and the last argument is Calendar's DAY_OF_WEEK,
                // 1 for Sunday to 7 for Saturday.
                Frag_Lesson lesson = Frag_Lesson.newFrag_LessonInstance(LessonDateHelper.GET_REF(chosen), true, chosen.get(Calendar.DAY_OF_WEEK));
                // Registered so the lesson page can ask for the picker again through
                // onShowDatePicker.
                lesson.setOnJumpToDateListener(MainActivity.this);
                showFragment(lesson);
            }
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * Makes exactly the given one of the three content views visible and hides the other two;
     * passing any other view hides all three.
     */
    void show(View content) {
        pager.setVisibility(content == pager ? View.VISIBLE : View.GONE);
        list.setVisibility(content == list ? View.VISIBLE : View.GONE);
        fragment_container.setVisibility(content == fragment_container ? View.VISIBLE : View.GONE);
    }

    void showFragment(Fragment fragment) {
        show(fragment_container);
        // replace keeps at most one fragment in the container, and with no back stack entry Back
        // leaves the activity instead of returning to the previous screen.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    /**
     * Opens UsersAccount with the chosen user's id and name as the "uuid" and "name" extras.
     */
    void openProfile(String userId, String name) {
        Intent previewuser = new Intent(this, UsersAccount.class);
        previewuser.putExtra("uuid", userId);
        previewuser.putExtra("name", name);
        startActivity(previewuser);
    }

    void showPeopleOnline() {
        // keys and people are filled together so that index pos in one matches pos in the other;
        // both click handlers rely on that pairing.
        final Adapter_People_Online adapter = new Adapter_People_Online(this);
        final List<String> keys = new ArrayList<>();
        final List<User_Online> people = new ArrayList<>();
        adapter.setOnItemClickCallBack(new Adapter_People_Online.OnItemClickCallBack() {
            @Override
            public void onItemClick(int pos) {
                openProfile(keys.get(pos), people.get(pos).getName());
            }

            @Override
            public void onAddFriendClick(final int pos, View btn) {
                // only where UsersAccount would offer ADD FRIEND: no entry of ours for this user yet
                mRef.child("friendship").child(uuid).child(keys.get(pos)).addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        // Any existing entry, whatever its status, blocks a new request, so
                        // repeated taps never send a second one.
                        if (dataSnapshot.exists()) {
                            Toast.makeText(MainActivity.this, "Friend request not sent", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // the same entries as UsersAccount's ADD FRIEND: SENT on our side, RECEIVED on theirs
                        Map<String, Object> request = new HashMap<>();
                        // updateChildren writes all four paths as one multi-path update, so
                        // neither side is left half written; the toast below does not wait for it
                        // to finish.
                        request.put("friendship/" + uuid + "/" + keys.get(pos) + "/date", String.valueOf(System.currentTimeMillis()));
                        request.put("friendship/" + uuid + "/" + keys.get(pos) + "/status", Friendship.SENT.toString());
                        request.put("friendship/" + keys.get(pos) + "/" + uuid + "/date", String.valueOf(System.currentTimeMillis()));
                        request.put("friendship/" + keys.get(pos) + "/" + uuid + "/status", Friendship.RECEIVED.toString());
                        mRef.updateChildren(request);
                        Toast.makeText(MainActivity.this, "Friend request sent", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {

                    }
                });
            }
        });
        list.setAdapter(adapter);
        show(list);
        // A single read of users whose online field equals "online"; anyone showing a last-seen
        // time is left out, and the list does not update afterwards.
        mRef.child("users").orderByChild("online").equalTo("online").addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                for (DataSnapshot user : dataSnapshot.getChildren()) {
                    // The signed-in user is skipped so only other people appear.
                    if (!user.getKey().equals(uuid)) {
                        keys.add(user.getKey());
                        people.add(user.getValue(User_Online.class));
                    }
                }
                // Handed over once, after every match has been added.
                adapter.addData(people);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    void showNearby() {
        final Adapter_nearby_friends adapter = new Adapter_nearby_friends(this);
        final List<String> keys = new ArrayList<>();
        final List<User_Online> people = new ArrayList<>();
        adapter.setOnItemClickListener(new Adapter_nearby_friends.OnItemClickCallBack() {
            @Override
            public void onItemclick(int pos) {
                openProfile(keys.get(pos), people.get(pos).getName());
            }
        });
        list.setAdapter(adapter);
        show(list);
        // Starts from this user's own stored point rather than a live fix, so the list reflects
        // the location last saved by saveLocation.
        geoFire.getLocation(uuid, new LocationCallback() {
            @Override
            public void onLocationResult(String key, GeoLocation location) {
                // location is null when location/<uuid> does not exist, for example when
                // permission was refused or no provider had a cached fix.
                if (location == null) {
                    Toast.makeText(MainActivity.this, "Your location is not known yet", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Circle of NEARBY_RADIUS_KM around the user's point, so 50 km in every direction.
                final GeoQuery query = geoFire.queryAtLocation(location, NEARBY_RADIUS_KM);
                final List<String> found = new ArrayList<>();
                query.addGeoQueryEventListener(new GeoQueryEventListener() {
                    @Override
                    public void onKeyEntered(String key, GeoLocation location) {
                        // The user's own key lies at the centre of the circle, so it is filtered
                        // out here.
                        if (!key.equals(uuid)) {
                            found.add(key);
                        }
                    }

                    @Override
                    public void onKeyExited(String key) {

                    }

                    @Override
                    public void onKeyMoved(String key, GeoLocation location) {

                    }

                    @Override
                    public void onGeoQueryReady() {
                        // the people found so far are listed once; the query is not kept
                        query.removeAllListeners();
                        // Each profile is read separately; users found by location but with no
                        // users/ node are dropped.
                        for (final String other : found) {
                            mRef.child("users").child(other).addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    if (dataSnapshot.exists()) {
                                        keys.add(other);
                                        people.add(dataSnapshot.getValue(User_Online.class));
                                        // The whole growing list is passed after each arrival, so
                                        // rows appear in the order the reads complete, not by
                                        // distance.
                                        adapter.addData(people);
                                    }
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {

                                }
                            });
                        }
                    }

                    @Override
                    public void onGeoQueryError(DatabaseError error) {

                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }
}
