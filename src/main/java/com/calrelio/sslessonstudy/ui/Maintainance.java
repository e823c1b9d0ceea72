/*
 * Maintenance screen whose single button either closes it or sends the user to a store page. A
 * live listener on controller/version switches the button to "UPDATE" when the stored number is
 * above 1. The button's label then decides what a tap does, and the store address is read from
 * controller/playstore_link only when the button is tapped. The listener is kept in a field so
 * onDestroy can detach it.
 */
package com.calrelio.sslessonstudy.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.calrelio.sslessonstudy.R;

public class Maintainance extends AppCompatActivity {

    Button btn;
    TextView message;
    DatabaseReference mRef;
    /**
     * Kept so that onDestroy can remove this same listener object.
     */
    ValueEventListener versionListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintainance);


        btn =(Button)findViewById(R.id.btn);
        message =(TextView)findViewById(R.id.message);
        mRef =FirebaseDatabase.getInstance().getReference();

            // addValueEventListener keeps firing on every change, so raising the version while the
            // screen is open relabels the button straight away.
            versionListener = mRef.child("controller").child("version").addValueEventListener(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot)
                {
                     if(dataSnapshot.exists())
                     {
                         // Version 2 switches the label to UPDATE; 1 or below leaves it as it was,
                         // and nothing here switches it back.
                         Integer version =dataSnapshot.getValue(Integer.class);

                          // a newer version than 1 means the user must update
                          if(version>1)
                          {
                                btn.setText("UPDATE");
                          }
                     }
                }

                @Override
                public void onCancelled(DatabaseError databaseError)
                {

                }
            });



        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                 // The action follows the label: OK closes the screen, UPDATE opens the store
                 // link, and any other text does nothing.
                 if(btn.getText().toString().equals("OK"))
                 {
                    finish();
                 }

                 else
                 if(btn.getText().toString().equals("UPDATE"))
                 {

                     // Read once per tap, so the address in the database at that moment is used.
                     mRef.child("controller").child("playstore_link").addListenerForSingleValueEvent(new ValueEventListener() {
                         @Override
                         public void onDataChange(DataSnapshot dataSnapshot)
                         {
                             if(dataSnapshot.exists())
                             {
                                 String url =dataSnapshot.getValue(String.class);

                                 try
                                 {

                                     // Opens the link with the generic view action; any exception,
                                     // such as no installed app handling it, shows a retry toast.
                                     Intent viewIntent =new Intent("android.intent.action.VIEW", Uri.parse(url));
                                     startActivity(viewIntent);

                                 }
                                 catch (Exception e)
                                 {
                                     Toast.makeText(Maintainance.this, "Unable to Connect Try Again...", Toast.LENGTH_LONG).show();
                                     e.printStackTrace();
                                 }






                             }
                         }

                         @Override
                         public void onCancelled(DatabaseError databaseError) {

                         }
                     });



                 }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches the version listener so it stops firing once the screen is gone.
        mRef.child("controller").child("version").removeEventListener(versionListener);
    }
}
