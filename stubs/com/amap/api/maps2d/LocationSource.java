/* Stand-in for the AMap 2D map SDK's LocationSource: the app feeds the map's my-location layer.
 * The map calls activate when the layer is switched on and deactivate when it is switched off. */
package com.amap.api.maps2d;

import android.location.Location;

public interface LocationSource {
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
