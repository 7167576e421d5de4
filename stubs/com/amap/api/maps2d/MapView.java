/* Stand-in for the AMap 2D map SDK's MapView: a plain view that draws its AMap without tiles (a
 * plain background, the lines, the my-location dot, the markers, the scale bar and compass when
 * switched on) and shows the open info window as a child view. A drag pans the camera, a tap goes to
 * the marker under it (then its info window) or to the map click listener. Camera-change callbacks
 * are delivered only while the view is resumed (onResume .. onPause); a move made before that is
 * reported on resume. */
package com.amap.api.maps2d;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.RectF;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.amap.api.maps2d.model.BitmapDescriptor;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.amap.api.maps2d.model.Polyline;

/**
 * Keeps the camera, overlays and listeners in its AMap and only draws and routes input itself: a
 * finished move goes through onCameraMoved, which re-lays out the open info window, redraws, and
 * then either posts the finishing camera callback or holds it until onResume. Only one pointer is
 * handled, so unlike the SDK's map there is no pinch zoom; the zoom changes only through camera
 * updates.
 */
public class MapView extends FrameLayout {
    private static final String STATE_CAMERA = "com.amap.api.maps2d.camera";
    private final AMap map;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private final TextView locationButton;
    private View infoWindow;
    private Marker infoMarker;
    private boolean resumed;
    private boolean cameraPending;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        density = getResources().getDisplayMetrics().density;
        map = new AMap(this);
        locationButton = new TextView(context);
        locationButton.setText("◎");
        locationButton.setTextSize(24);
        locationButton.setBackgroundColor(Color.WHITE);
        locationButton.setVisibility(GONE);
        locationButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Location l = map.myLocation;
                if (l != null) {
                    map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(l.getLatitude(), l.getLongitude()),
                            map.getCameraPosition().zoom));
                }
            }
        });
        int margin = (int) (12 * density);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.RIGHT);
        lp.setMargins(margin, margin, margin, margin);
        addView(locationButton, lp);
    }

    public AMap getMap() {
        return map;
    }

    /** Restores the camera that onSaveInstanceState kept. */
    public void onCreate(Bundle savedInstanceState) {
        double[] c = savedInstanceState == null ? null : savedInstanceState.getDoubleArray(STATE_CAMERA);
        if (c != null) {
            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(c[0], c[1]), (float) c[2]));
        }
    }

    public void onResume() {
        resumed = true;
        if (cameraPending) {
            cameraPending = false;
            postCameraFinish();
        }
    }

    public void onPause() {
        resumed = false;
    }

    public void onSaveInstanceState(Bundle outState) {
        CameraPosition c = map.getCameraPosition();
        outState.putDoubleArray(STATE_CAMERA, new double[]{c.target.latitude, c.target.longitude, c.zoom});
    }

    /** Switches the my-location layer off (deactivating its source) and drops everything drawn. */
    public void onDestroy() {
        resumed = false;
        handler.removeCallbacksAndMessages(null);
        map.setMyLocationEnabled(false);
        map.clear();
    }

    void showLocationButton(boolean show) {
        locationButton.setVisibility(show ? VISIBLE : GONE);
    }

    void onCameraMoved() {
        requestLayout();
        invalidate();
        if (resumed) {
            postCameraFinish();
        } else {
            cameraPending = true;
        }
    }

    private void postCameraFinish() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                map.notifyCameraChange(true);
            }
        });
    }

    void showInfoWindow(final Marker marker) {
        hideInfoWindow();
        View window = map.infoWindowFor(marker);
        if (window == null) {
            return;
        }
        infoMarker = marker;
        infoWindow = window;
        window.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (map.infoWindowClickListener != null) {
                    map.infoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        addView(window, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    void hideInfoWindow() {
        if (infoWindow != null) {
            removeView(infoWindow);
        }
        infoWindow = null;
        infoMarker = null;
    }

    void onMarkerRemoved(Marker marker) {
        if (marker == infoMarker) {
            hideInfoWindow();
        }
        invalidate();
    }

    /** The info window sits centred above its marker's icon. */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (infoWindow != null) {
            Point p = map.getProjection().toScreenLocation(infoMarker.getPosition());
            int w = infoWindow.getMeasuredWidth();
            int h = infoWindow.getMeasuredHeight();
            int bottomEdge = (int) markerRect(infoMarker).top;
            infoWindow.layout(p.x - w / 2, bottomEdge - h, p.x - w / 2 + w, bottomEdge);
        }
    }

    private Bitmap iconOf(BitmapDescriptor icon) {
        return icon == null ? null : icon.getBitmap(getContext());
    }

    /** Where a marker's icon is drawn; without an icon, the default pin is a 20dp circle. */
    private RectF markerRect(Marker marker) {
        Bitmap icon = iconOf(marker.getOptions().getIcon());
        float w = icon != null ? icon.getWidth() : 20 * density;
        float h = icon != null ? icon.getHeight() : 20 * density;
        Point p = map.getProjection().toScreenLocation(marker.getPosition());
        float l = p.x - w * marker.getOptions().getAnchorU();
        float t = p.y - h * marker.getOptions().getAnchorV();
        return new RectF(l, t, l + w, t + h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(0xFFF2EFE9);
        Projection projection = map.getProjection();
        paint.setStyle(Paint.Style.STROKE);
        for (Polyline line : map.polylines) {
            Path path = new Path();
            for (LatLng latLng : line.getOptions().getPoints()) {
                Point p = projection.toScreenLocation(latLng);
                if (path.isEmpty()) {
                    path.moveTo(p.x, p.y);
                } else {
                    path.lineTo(p.x, p.y);
                }
            }
            paint.setColor(line.getOptions().getColor());
            paint.setStrokeWidth(line.getOptions().getWidth());
            canvas.drawPath(path, paint);
        }
        Location location = map.myLocation;
        if (location != null) {
            MyLocationStyle style = map.myLocationStyle;
            Point p = projection.toScreenLocation(new LatLng(location.getLatitude(), location.getLongitude()));
            if (location.hasAccuracy()) {
                float radius = (float) (location.getAccuracy() / projection.metersPerPixel());
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(style.getRadiusFillColor());
                canvas.drawCircle(p.x, p.y, radius, paint);
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(style.getStrokeWidth());
                paint.setColor(style.getStrokeColor());
                canvas.drawCircle(p.x, p.y, radius, paint);
            }
            Bitmap icon = iconOf(style.getMyLocationIcon());
            if (icon != null) {
                canvas.drawBitmap(icon, p.x - icon.getWidth() / 2f, p.y - icon.getHeight() / 2f, null);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xFF3F7FD0);
                canvas.drawCircle(p.x, p.y, 6 * density, paint);
            }
        }
        for (Marker marker : map.markers) {
            RectF r = markerRect(marker);
            Bitmap icon = iconOf(marker.getOptions().getIcon());
            if (icon != null) {
                canvas.drawBitmap(icon, null, r, null);
            } else {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(0xFFE5412D);
                canvas.drawCircle(r.centerX(), r.centerY(), r.width() / 2, paint);
            }
        }
        if (map.getUiSettings().scaleControlsEnabled) {
            drawScaleBar(canvas, projection);
        }
        if (map.getUiSettings().compassEnabled) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.WHITE);
            canvas.drawCircle(24 * density, 24 * density, 14 * density, paint);
            paint.setColor(Color.RED);
            paint.setTextSize(14 * density);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("N", 24 * density, 29 * density, paint);
        }
    }

    /** A bar of a round length (1, 2 or 5 times a power of ten metres) of at most 100dp. */
    private void drawScaleBar(Canvas canvas, Projection projection) {
        double metersPerPixel = projection.metersPerPixel();
        double maxMeters = 100 * density * metersPerPixel;
        double step = Math.pow(10, Math.floor(Math.log10(maxMeters)));
        double meters = maxMeters >= 5 * step ? 5 * step : maxMeters >= 2 * step ? 2 * step : step;
        float length = (float) (meters / metersPerPixel);
        float x = 12 * density;
        float y = getHeight() - 12 * density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * density);
        paint.setColor(Color.DKGRAY);
        canvas.drawLine(x, y, x + length, y, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(12 * density);
        paint.setTextAlign(Paint.Align.LEFT);
        canvas.drawText(meters >= 1000 ? (long) (meters / 1000) + "公里" : (long) meters + "米", x, y - 4 * density, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.hypot(event.getX() - downX, event.getY() - downY)
                        > ViewConfiguration.get(getContext()).getScaledTouchSlop()) {
                    dragging = true;
                }
                if (dragging) {
                    Point center = new Point(Math.round(map.width() / 2f - (event.getX() - lastX)),
                            Math.round(map.height() / 2f - (event.getY() - lastY)));
                    map.setCamera(new CameraPosition(map.getProjection().fromScreenLocation(center),
                            map.getCameraPosition().zoom));
                    lastX = event.getX();
                    lastY = event.getY();
                    requestLayout();
                    invalidate();
                    map.notifyCameraChange(false);
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    onCameraMoved();
                } else {
                    tap(event.getX(), event.getY());
                }
                return true;
            default:
                // Any other action, including a second finger going down, goes to the plain view,
                // so a two-finger gesture does not zoom the map as it would on the SDK's map.
                return super.onTouchEvent(event);
        }
    }

    private void tap(float x, float y) {
        Marker hit = null;
        for (Marker marker : map.markers) {
            if (markerRect(marker).contains(x, y)) {
                hit = marker; // the last one drawn lies on top
            }
        }
        if (hit != null) {
            if (map.markerClickListener == null || !map.markerClickListener.onMarkerClick(hit)) {
                showInfoWindow(hit);
            }
        } else {
            hideInfoWindow();
            if (map.mapClickListener != null) {
                map.mapClickListener.onMapClick(map.getProjection().fromScreenLocation(new Point((int) x, (int) y)));
            }
        }
    }
}
