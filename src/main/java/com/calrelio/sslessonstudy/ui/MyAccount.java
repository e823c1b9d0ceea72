/*
 * Displays the signed-in user's name, email, age, gender, address and picture from users/<uuid>,
 * with the id taken from the "uuid" preference. A value listener attached in onCreate refills
 * every view whenever that node changes. onDestroy detaches that same listener through the kept
 * reference and listener.
 */
package com.calrelio.sslessonstudy.ui;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.calrelio.sslessonstudy.R;
import com.calrelio.sslessonstudy.model.User;
import com.calrelio.sslessonstudy.util.Util;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The signed-in user's own profile, read from users/<own uuid>.
 */
public class MyAccount extends AppCompatActivity {

    TextView name, email, age, gender, address;
    CircleImageView profile_image;
    DatabaseReference userRef;
    /**
     * Kept so onDestroy can remove exactly the listener that onCreate added.
     */
    ValueEventListener userListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_account);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        name = (TextView) findViewById(R.id.name);
        email = (TextView) findViewById(R.id.email);
        age = (TextView) findViewById(R.id.age);
        gender = (TextView) findViewById(R.id.gender);
        address = (TextView) findViewById(R.id.address);
        profile_image = (CircleImageView) findViewById(R.id.profile_image);

        // The id is the one MainActivity stores in the "uuid" preference when a user is signed in.
        userRef = FirebaseDatabase.getInstance().getReference().child("users")
                .child(Util.GET_SHAREDPREFERENCE(this, "uuid"));
        userListener = userRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // When the node is absent the views keep their layout text; this callback also
                // runs again on each later change.
                if (dataSnapshot.exists()) {
                    User user = dataSnapshot.getValue(User.class);
                    getSupportActionBar().setTitle(user.getName());
                    name.setText(user.getName());
                    email.setText(user.getEmail());
                    // Age is stored as text, so "30" shows as "30 Years Old".
                    age.setText(user.getAge() + " Years Old");
                    gender.setText(user.getGender());
                    address.setText(user.getAddress());
                    // The picture is loaded only for a non-empty url; the user drawable shows
                    // while loading and if loading fails, and otherwise the layout's image stays.
                    if (user.getUrl() != null && user.getUrl().length() > 0) {
                        Picasso.with(MyAccount.this)
                                .load(user.getUrl())
                                .placeholder(R.drawable.user)
                                .error(R.drawable.user)
                                .into(profile_image);
                    }
                }
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detached here so changes to the node stop reaching this finished screen.
        userRef.removeEventListener(userListener);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like Back.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
