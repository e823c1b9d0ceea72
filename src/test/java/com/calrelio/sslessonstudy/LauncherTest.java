package com.calrelio.sslessonstudy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.ImageView;

import com.calrelio.sslessonstudy.ui.MainActivity;
import com.calrelio.sslessonstudy.ui.Maintainance;
import com.calrelio.sslessonstudy.ui.MyAccount;
import com.calrelio.sslessonstudy.ui.UsersAccount;
import com.firebase.geofire.GeoFire;
import com.firebase.geofire.GeoLocation;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseError;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Map;

public class LauncherTest extends AppTest {

    /** What the first row shows after it is bound again, when it last showed another user's picture. */
    static int reboundPicture(RecyclerView list, int id) {
        // Puts a different drawable in the picture view first, so the result shows that binding
        // again replaced it.
        ImageView picture = row(list, 0).findViewById(id);
        picture.setImageResource(R.drawable.online);
        // The bound user's url is empty, so the expected result is R.drawable.user.
        list.getAdapter().bindViewHolder(list.findViewHolderForAdapterPosition(0), 0);
        return image(picture);
    }

    @Test
    public void maintenanceOpensAboveVersionOneAndOffersTheUpdate() {
        // At version 1 launching starts nothing. At version 2 the launcher starts Maintainance,
        // and that intent makes the button read "UPDATE" and open the playstore_link value.
        put("controller/version", 1);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        assertNull(nextStarted(start(MainActivity.class, null)));

        // Started without the launcher's intent, the button reads "OK" and finishes the screen.
        Maintainance ok = start(Maintainance.class, null);
        Button btn = ok.findViewById(R.id.btn);
        assertEquals("OK", btn.getText().toString());
        btn.performClick();
        assertTrue(ok.isFinishing());

        put("controller/version", 2);
        put("controller/playstore_link", "https://example.org/app");
        Intent opened = nextStarted(start(MainActivity.class, null));
        assertEquals(Maintainance.class.getName(), opened.getComponent().getClassName());
        Maintainance update = start(Maintainance.class, opened);
        btn = update.findViewById(R.id.btn);
        assertEquals("UPDATE", btn.getText().toString());
        btn.performClick();
        idle();
        // The update button opens an intent whose data is the stored playstore_link.
        assertEquals("https://example.org/app", nextStarted(update).getDataString());
    }

    @Test
    public void signedInUserIsStoredAndMyAccountShowsThem() {
        // Signs in as "reader", whose profile starts offline with online "1".
        FirebaseAuth.getInstance().signIn("reader");
        putUser("reader", "Ruth", "1");
        ActivityController<MainActivity> launcher = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = launcher.get();
        FirebaseAuth.getInstance().signOut();
        // Launching the main screen rewrites the signed-in user's online field to "online", even
        // though signOut has already run.
        assertEquals("online", get("users/reader/online"));
        shadowOf(main).clickMenuItem(R.id.my_account);
        MyAccount account = start(MyAccount.class, nextStarted(main));
        assertEquals("Ruth", text(account.getWindow().getDecorView(), R.id.name));
        // The account screen adds " Years Old" to the stored age "30".
        assertEquals("30 Years Old", text(account.getWindow().getDecorView(), R.id.age));
        account.finish();

        launcher.pause().stop();
        // Pausing and stopping the main screen stores a positive numeric string in online.
        assertTrue(Long.parseLong((String) get("users/reader/online")) > 0);
    }

    @Test
    public void peopleOnlineListsOthersAndSendsFriendRequestsOnlyWhereNoneIs() {
        putUser(ME, "Me", "online");
        putUser(OTHER, "Olga", "online");
        putUser("away", "Abe", "1500000000000");
        putUser("blocker", "Bea", "online");
        // A block stored in both directions, which the add-friend button must leave as is.
        put("friendship/me/blocker/status", "BLOCKED_ME");
        put("friendship/blocker/me/status", "BLOCK_USER");
        MainActivity main = start(MainActivity.class, null);
        shadowOf(main).clickMenuItem(R.id.people_online);
        idle();
        RecyclerView list = main.findViewById(R.id.list);
        // ME and the offline "away" user are left out, so 2 rows remain, ordered by key: "blocker"
        // at 0, "other" at 1.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Olga", text(row(list, 1), R.id.name));
        assertEquals(R.drawable.user, reboundPicture(list, R.id.image));

        // Adding a friend where no friendship exists writes "SENT" for ME and "RECEIVED" for the
        // other side.
        row(list, 1).findViewById(R.id.btnAddFriend).performClick();
        idle();
        assertEquals("SENT", ((Map<?, ?>) get("friendship/me/other")).get("status"));
        assertEquals("RECEIVED", ((Map<?, ?>) get("friendship/other/me")).get("status"));
        // Where a blocked friendship exists, both statuses stay and a toast says no request was
        // sent.
        row(list, 0).findViewById(R.id.btnAddFriend).performClick();
        idle();
        assertEquals("BLOCKED_ME", get("friendship/me/blocker/status"));
        assertEquals("BLOCK_USER", get("friendship/blocker/me/status"));
        assertEquals("Friend request not sent", toast());

        row(list, 1).findViewById(R.id.root).performClick();
        Intent profile = nextStarted(main);
        assertEquals(UsersAccount.class.getName(), profile.getComponent().getClassName());
        assertEquals(OTHER, profile.getStringExtra("uuid"));
    }

    @Test
    public void nearbyListsPeopleAroundTheStoredLocation() {
        putUser(OTHER, "Olga", "online");
        putUser("far", "Fred", "online");
        // GeoFire stores each key's position under location/<uuid>. The first point is about 1.3
        // km from the device location set below, and the second is several thousand km away.
        GeoFire geoFire = new GeoFire(db.child("location"));
        GeoFire.CompletionListener done = new GeoFire.CompletionListener() {
            @Override
            public void onComplete(String key, DatabaseError error) {
            }
        };
        geoFire.setLocation(OTHER, new GeoLocation(51.51, -0.12), done);
        geoFire.setLocation("far", new GeoLocation(40.71, -74.0), done);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.50);
        here.setLongitude(-0.13);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The last known GPS fix that the main screen picks up once the permission is granted.
        shadowOf(locations).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);

        MainActivity main = start(MainActivity.class, null);
        // The main screen stores its own fix through GeoFire, which keeps [latitude, longitude]
        // under "l".
        assertEquals(51.50, ((java.util.List<?>) ((Map<?, ?>) get("location/me")).get("l")).get(0));
        shadowOf(main).clickMenuItem(R.id.nearby);
        idle();
        // A second 50 ms idle also runs the work posted by callbacks from the first.
        idle();
        RecyclerView list = main.findViewById(R.id.list);
        // Only the nearby user is listed: the distant one and ME are not.
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals(R.drawable.user, reboundPicture(list, R.id.icon));
        row(list, 0).findViewById(R.id.root).performClick();
        assertEquals(OTHER, nextStarted(main).getStringExtra("uuid"));
    }
}
