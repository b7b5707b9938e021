/*
 * Holds one map marker: a world coordinate, title and subtitle text, an optional click listener
 * and view, and screen position fields that AnnotationHolderLayout fills by projection and reads
 * back to place the view. Constructors without text default the title and subtitle to empty
 * strings, and the feature-based ones copy the feature's _center as the coordinate. Ordering
 * compares screen_order, so a sorted list runs from the largest value to the smallest.
 */
package com.prisaza.dm.android.mapsdk;

import android.content.Context;
import android.view.View;

public class Annotation implements Comparable<Annotation> {
    public String title;
    public String subtitle;
    /**
     * World coordinate sent to MapView for projection; updateCoordinate changes it, but the screen
     * fields only follow when the holder layout reprojects.
     */
    public double x, y, z;
    /**
     * Pixel offset added after the view is centered on its point; the holder layout sets it to (0,
     * -half height) when it creates the default view, so that view sits above the point.
     */
    public int anchor_x = 0;
    public int anchor_y = 0;
    /**
     * Written by AnnotationHolderLayout from the projected point; screen_order is the projected z,
     * and a negative value hides the annotation.
     */
    public double screen_x = 0;
    public double screen_y = 0;
    public double screen_order = 0;
    public OnAnnotationClickListener listener;

    /**
     * Null until the caller sets it or until the holder layout creates the default AnnotationView
     * on its next refresh.
     */
    public View view;

    public interface OnAnnotationClickListener {
        public void onAnnotationClick(Annotation annotation);
    }

    public Annotation(double x, double y, double z) {
        this("", x, y, z);
    }

    public Annotation(String title, double x, double y, double z) {
        this(title, "", x, y, z);
    }

    private Annotation(String title, String subtitle, double x, double y, double z) {
        this.title = title;
        this.subtitle = subtitle;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public Annotation(String title, String subtitle, HDMFeature feature) {
        this(title, subtitle, feature._center._x, feature._center._y, feature._center._z);
    }

    public Annotation(HDMFeature feature) {
        this("", "", feature._center._x, feature._center._y, feature._center._z);
    }

    public Annotation(String title, HDMFeature feature){
        this(title, "", feature._center._x, feature._center._y, feature._center._z);
    }

    public static View getDefaultAnnotationView(Context context, Annotation annotation) {
        return new AnnotationView(context, annotation);
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getTitle() {
        return title;
    }

    @Override
    public String toString() {
        return "{ " + x + ", " + y + ", " + z + " }";
    }

    public void updateCoordinate(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void updateCoordinate(HDMVec3 vec3) {
        this.x = vec3._x;
        this.y = vec3._y;
        this.z = vec3._z;
    }

    public void setAnchor(int anchor_x, int anchor_y) {
        this.anchor_x = anchor_x;
        this.anchor_y = anchor_y;
    }

    public void setClickListener(OnAnnotationClickListener listener) {
        this.listener = listener;
    }

    public void setCustomView(View view) {
        this.view = view;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public int compareTo(Annotation another) {
        if (this.screen_order > another.screen_order) {
            return -1;
        } else if (this.screen_order < another.screen_order) {
            return 1;
        } else {
            return 0;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj != null && getClass() == obj.getClass()) {
            Annotation annotation = (Annotation) obj;
            if (this == annotation) return true;
        }
        return false;
    }
}
