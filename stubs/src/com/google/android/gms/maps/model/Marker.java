// Stand-in for Google Maps Android API's Marker: a marker the stand-in map keeps; nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {
    private final Collection<Marker> map;
    private final BitmapDescriptor icon;
    private LatLng position;
    private float rotation;
    private String title, snippet;

    // Made by the stand-in GoogleMap, which passes the list that holds its markers.
    public Marker(MarkerOptions options, Collection<Marker> map) {
        this.map = map;
        icon = options.getIcon();
        position = options.getPosition();
        rotation = options.getRotation();
        title = options.getTitle();
        snippet = options.getSnippet();
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public float getRotation() {
        return rotation;
    }

    public void setRotation(float rotation) {
        this.rotation = rotation;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public void showInfoWindow() {
    }

    public void remove() {
        map.remove(this);
    }

    // The stand-in's inspection API: the icon the marker was added with.
    public BitmapDescriptor getIcon() {
        return icon;
    }
}
