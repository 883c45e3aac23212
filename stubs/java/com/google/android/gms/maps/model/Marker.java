// Stand-in for Google Maps' Marker (not served here): a TextView with the title on the map's view;
// its icon is drawn above the title.
package com.google.android.gms.maps.model;

import android.view.ViewGroup;
import android.widget.TextView;

public final class Marker {
    private final TextView view;
    private Object tag;

    public Marker(TextView view) {
        this.view = view;
    }

    public String getTitle() {
        return view.getText().toString();
    }

    public void setIcon(BitmapDescriptor icon) {
        view.setCompoundDrawablesWithIntrinsicBounds(0, icon.resId, 0, 0);
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }

    public void remove() {
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
