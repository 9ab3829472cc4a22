// Stand-in for a Maps SDK marker image: only the hue of a default marker is kept.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
