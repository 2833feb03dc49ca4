// Stand-in for Google Play services maps (com.google.android.gms.maps.model.Marker): a marker kept
// in its map's list; nothing is drawn.
package com.google.android.gms.maps.model;

import java.util.Collection;

public final class Marker {
    private final Collection<Marker> owner;
    private LatLng position;
    private final boolean draggable;

    /** Made by GoogleMap.addMarker; {@code owner} is the map's marker list. */
    public Marker(MarkerOptions options, Collection<Marker> owner) {
        this.owner = owner;
        this.position = options.getPosition();
        this.draggable = options.isDraggable();
        owner.add(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public boolean isDraggable() {
        return draggable;
    }

    /** The stand-in shows no info window. */
    public void showInfoWindow() {
    }

    public void remove() {
        owner.remove(this);
    }
}
