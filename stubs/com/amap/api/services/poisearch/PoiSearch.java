/* Stand-in for the AMap search SDK's PoiSearch, answered from the stand-in's POI data file
 * (services.core.PoiTable) instead of AMap's servers:
 * - keyword: the place's name or type contains it (empty: any place);
 * - type: the place's type contains it (empty: any type);
 * - city: a city name (北京 or 北京市), city code (010) or adcode (110100); empty: the whole country;
 * - bound: only places within the radius of the centre, their distance set; sorted nearest first when
 *   the bound asks for it, otherwise in data-file order;
 * - pages: pageNum counts from 0, pageSize places a page (default 20).
 * When a city finds nothing, the cities with matching places are offered as suggestions.
 * The result reaches the listener on the main looper with code 1000 (success), as from the SDK. */
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.core.PoiTable;
import com.amap.api.services.core.SuggestionCity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PoiSearch {

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int rCode);

        void onPoiItemSearched(PoiItem item, int rCode);
    }

    public static class Query {
        private final String keyword;
        private final String type;
        private final String city;
        private int pageSize = 20;
        private int pageNum = 0;

        public Query(String keyword, String type, String city) {
            this.keyword = keyword == null ? "" : keyword;
            this.type = type == null ? "" : type;
            this.city = city == null ? "" : city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radiusInMeters;
        private final boolean distanceSort;

        public SearchBound(LatLonPoint center, int radiusInMeters, boolean isDistanceSort) {
            this.center = center;
            this.radiusInMeters = radiusInMeters;
            this.distanceSort = isDistanceSort;
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) {
        this.query = query;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void searchPOIAsyn() {
        final PoiResult result = search();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(result, 1000);
                }
            }
        });
    }

    private PoiResult search() {
        List<PoiItem> hits = new ArrayList<PoiItem>();
        Map<String, SuggestionCity> otherCities = new LinkedHashMap<String, SuggestionCity>();
        for (PoiTable.Row row : PoiTable.rows()) {
            if ((!row.name.contains(query.keyword) && !row.type.contains(query.keyword))
                    || !row.type.contains(query.type)) {
                continue;
            }
            if (!inCity(row)) {
                otherCities.put(row.adCode, new SuggestionCity(row.city, row.cityCode, row.adCode));
                continue;
            }
            PoiItem item = new PoiItem(new LatLonPoint(row.lat, row.lng), row.name, row.address);
            if (bound != null) {
                int distance = Math.round(row.distanceTo(bound.center.getLatitude(), bound.center.getLongitude()));
                if (distance > bound.radiusInMeters) {
                    continue;
                }
                item.setDistance(distance);
            }
            hits.add(item);
        }
        if (bound != null && bound.distanceSort) {
            Collections.sort(hits, new Comparator<PoiItem>() {
                @Override
                public int compare(PoiItem a, PoiItem b) {
                    return a.getDistance() - b.getDistance();
                }
            });
        }
        int from = Math.min(hits.size(), query.pageNum * query.pageSize);
        int to = Math.min(hits.size(), from + query.pageSize);
        List<SuggestionCity> suggestions = new ArrayList<SuggestionCity>();
        if (hits.isEmpty() && !query.city.isEmpty()) {
            suggestions.addAll(otherCities.values());
        }
        return new PoiResult(query, new ArrayList<PoiItem>(hits.subList(from, to)), suggestions);
    }

    private boolean inCity(PoiTable.Row row) {
        String c = query.city;
        return c.isEmpty() || c.equals(row.cityCode) || c.equals(row.adCode) || row.city.startsWith(c);
    }
}
