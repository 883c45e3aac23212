// Stand-in for Google Maps' GoogleMap (not served here): keeps a camera target and zoom, fires the
// camera listeners on each move (idle once the move settles, on the main thread) and shows each
// marker as a small TextView on the map's FrameLayout, offset from the centre by its distance from
// the camera target; tapping one calls the marker-click listener.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Applies each camera update at once: the move-started call (always with the developer-animation
 * reason), a single onCameraMove and a posted idle follow, whereas the real map animates over time
 * and calls onCameraMove repeatedly.
 */
public class GoogleMap {

    public interface OnCameraMoveStartedListener {
        int REASON_DEVELOPER_ANIMATION = 3;

        void onCameraMoveStarted(int reason);
    }

    public interface OnCameraMoveListener {
        void onCameraMove();
    }

    public interface OnCameraMoveCanceledListener {
        void onCameraMoveCanceled();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final FrameLayout view;
    private final UiSettings uiSettings = new UiSettings();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 0);
    private boolean moving;
    private OnCameraMoveStartedListener moveStartedListener;
    private OnCameraMoveListener moveListener;
    private OnCameraMoveCanceledListener moveCanceledListener;
    private OnCameraIdleListener idleListener;
    private OnMarkerClickListener markerClickListener;

    private final Runnable idle = new Runnable() {
        @Override
        public void run() {
            moving = false;
            if (idleListener != null) {
                idleListener.onCameraIdle();
            }
        }
    };

    GoogleMap(FrameLayout view) {
        this.view = view;
    }

    public final UiSettings getUiSettings() {
        return uiSettings;
    }

    public final CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    // A move not yet settled is cancelled by the next one, as an interrupted animation is.
    public final void animateCamera(CameraUpdate update) {
        if (moving) {
            handler.removeCallbacks(idle);
            if (moveCanceledListener != null) {
                moveCanceledListener.onCameraMoveCanceled();
            }
        }
        moving = true;
        if (moveStartedListener != null) {
            moveStartedListener.onCameraMoveStarted(OnCameraMoveStartedListener.REASON_DEVELOPER_ANIMATION);
        }
        cameraPosition = new CameraPosition(update.target, update.zoom);
        for (int i = 0; i < view.getChildCount(); i++) {
            place(view.getChildAt(i));
        }
        if (moveListener != null) {
            moveListener.onCameraMove();
        }
        handler.post(idle);
    }

    // No device location dot is drawn.
    public final void setMyLocationEnabled(boolean enabled) {
    }

    public final Marker addMarker(MarkerOptions options) {
        TextView label = new TextView(view.getContext());
        label.setText(options.getTitle());
        label.setTextColor(0xFF212121);
        label.setGravity(Gravity.CENTER);
        label.setTag(options.getPosition());
        final Marker marker = new Marker(label);
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener's boolean result is ignored, whereas the real map centres on the
                // marker and opens its info window when the listener returns false or none is set.
                if (markerClickListener != null) {
                    markerClickListener.onMarkerClick(marker);
                }
            }
        });
        view.addView(label, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        place(label);
        return marker;
    }

    // Plain projection: 256 dp per 360 degrees at zoom 0, doubling with each zoom level.
    private void place(View label) {
        LatLng position = (LatLng) label.getTag();
        LatLng target = cameraPosition.target;
        // Latitude maps linearly here, unlike the real Mercator projection: at zoom 0 and density
        // 1 a marker 90 degrees north sits 64 dp above centre.
        float scale = (float) (256 * Math.pow(2, cameraPosition.zoom) / 360)
                * view.getResources().getDisplayMetrics().density;
        label.setTranslationX((float) (position.longitude - target.longitude) * scale);
        label.setTranslationY((float) (target.latitude - position.latitude) * scale);
    }

    public final void setOnCameraMoveStartedListener(OnCameraMoveStartedListener listener) {
        moveStartedListener = listener;
    }

    public final void setOnCameraMoveListener(OnCameraMoveListener listener) {
        moveListener = listener;
    }

    public final void setOnCameraMoveCanceledListener(OnCameraMoveCanceledListener listener) {
        moveCanceledListener = listener;
    }

    public final void setOnCameraIdleListener(OnCameraIdleListener listener) {
        idleListener = listener;
    }

    public final void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }
}
