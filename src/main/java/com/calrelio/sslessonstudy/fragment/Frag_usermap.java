/*
 * Shows a single map with one marker at coordinates passed in through the fragment's arguments.
 * newInstance packs the name, latitude and longitude into a Bundle. onCreateView builds the
 * MapView and asks for the map asynchronously. onMapReady later reads those arguments back to
 * place the marker and centre the camera. The fragment's resume, pause and view-destroy callbacks
 * are passed on to the MapView, which it owns from onCreateView until onDestroyView.
 */
package com.calrelio.sslessonstudy.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * A map of a user's place with a marker titled with their name. The view is a MapView, since the
 * maps library's own fragment is not a support Fragment; its lifecycle is forwarded to it.
 */
public class Frag_usermap extends Fragment implements OnMapReadyCallback {
    /**
     * Created in onCreateView; onResume, onPause and onDestroyView all call into it, so they rely
     * on the view having been built first.
     */
    MapView mapView;

    /**
     * Use this instead of the constructor: onMapReady reads the "name", "lat" and "lng" keys back
     * from getArguments().
     */
    public static Frag_usermap newInstance(String name, double lat, double lng) {
        Bundle args = new Bundle();
        args.putString("name", name);
        args.putDouble("lat", lat);
        args.putDouble("lng", lng);
        Frag_usermap fragment = new Frag_usermap();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mapView = new MapView(getActivity());
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);
        return mapView;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        LatLng place = new LatLng(getArguments().getDouble("lat"), getArguments().getDouble("lng"));
        googleMap.addMarker(new MarkerOptions().position(place).title(getArguments().getString("name")));
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(place, 14));
    }

    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        mapView.onDestroy();
        super.onDestroyView();
    }
}
