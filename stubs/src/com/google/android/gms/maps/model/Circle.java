// Stand-in for Google Maps Android API's Circle: a circle the stand-in map keeps; nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Circle {
    private final Collection<Circle> map;
    private final int strokeColor, fillColor;
    private LatLng center;
    private double radius;

    // Made by the stand-in GoogleMap, which passes the list that holds its circles.
    public Circle(CircleOptions options, Collection<Circle> map) {
        this.map = map;
        strokeColor = options.getStrokeColor();
        fillColor = options.getFillColor();
        center = options.getCenter();
        radius = options.getRadius();
    }

    public LatLng getCenter() {
        return center;
    }

    public void setCenter(LatLng center) {
        this.center = center;
    }

    public double getRadius() {
        return radius;
    }

    public void setRadius(double radius) {
        this.radius = radius;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getFillColor() {
        return fillColor;
    }

    public void remove() {
        map.remove(this);
    }
}
