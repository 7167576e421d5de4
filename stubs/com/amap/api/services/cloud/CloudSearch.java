/* Stand-in for the AMap search SDK's CloudSearch (search around a point in one of the app's AMap
 * cloud tables), answered from the stand-in's POI data file (services.core.PoiTable), which also
 * declares the tables: one holds the places that have cloud fields, the others one row per group of
 * those places (per zone, per district), placed at the group's mean position, carrying the fields
 * all its places share, the group's point type (ipointtype) and its number of places (icount).
 * - keyword: terms split at "|"; a row matches when one term is contained in its title, address or a
 *   field value (empty: any row);
 * - addFilterString(key, value): the row's field key equals value;
 * - bound: only rows within the radius of the centre, their distance set, nearest first;
 * - the first page of pageSize rows (default 20) is returned, with the page count.
 * An unknown table id finds nothing. The result reaches the listener on the main looper with code
 * 1000 (success). */
package com.amap.api.services.cloud;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiTable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class CloudSearch {

    public interface OnCloudSearchListener {
        void onCloudSearched(CloudResult result, int rCode);

        void onCloudItemDetailSearched(CloudItemDetail item, int rCode);
    }

    public static class Query {
        private final String tableId;
        private final String keyword;
        private final SearchBound bound;
        private final Map<String, String> filters = new LinkedHashMap<String, String>();
        private int pageSize = 20;

        public Query(String tableId, String keyword, SearchBound bound) {
            this.tableId = tableId;
            this.keyword = keyword == null ? "" : keyword;
            this.bound = bound;
        }

        public void addFilterString(String key, String value) {
            filters.put(key, value);
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radiusInMeters;

        public SearchBound(LatLonPoint center, int radiusInMeters) {
            this.center = center;
            this.radiusInMeters = radiusInMeters;
        }
    }

    /** A sort order for cloud results (0 by weight, 1 by distance); results here always come
     *  nearest first, so the order is not kept. */
    public static class Sortingrules {
        public Sortingrules(int type) {
        }
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnCloudSearchListener listener;

    public CloudSearch(Context context) {
    }

    public void setOnCloudSearchListener(OnCloudSearchListener listener) {
        this.listener = listener;
    }

    public void searchCloudAsyn(Query query) {
        final CloudResult result = search(query);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onCloudSearched(result, 1000);
                }
            }
        });
    }

    private static CloudResult search(Query query) {
        List<CloudItem> hits = new ArrayList<CloudItem>();
        for (CloudItem item : tableRows(query.tableId)) {
            if (!matches(item, query)) {
                continue;
            }
            if (query.bound != null) {
                int distance = Math.round(PoiTable.distance(item.getLatLonPoint(), query.bound.center));
                if (distance > query.bound.radiusInMeters) {
                    continue;
                }
                item.setDistance(distance);
            }
            hits.add(item);
        }
        Collections.sort(hits, new Comparator<CloudItem>() {
            @Override
            public int compare(CloudItem a, CloudItem b) {
                return a.getDistance() - b.getDistance();
            }
        });
        int pageCount = (hits.size() + query.pageSize - 1) / query.pageSize;
        return new CloudResult(query, new ArrayList<CloudItem>(hits.subList(0, Math.min(hits.size(), query.pageSize))), pageCount);
    }

    private static boolean matches(CloudItem item, Query query) {
        for (Map.Entry<String, String> filter : query.filters.entrySet()) {
            if (!filter.getValue().equals(item.getCustomfield().get(filter.getKey()))) {
                return false;
            }
        }
        boolean anyTerm = false;
        for (String term : query.keyword.split("\\|")) {
            if (term.isEmpty()) {
                continue;
            }
            anyTerm = true;
            if (item.getTitle().contains(term) || item.getSnippet().contains(term)) {
                return true;
            }
            for (String value : item.getCustomfield().values()) {
                if (value.contains(term)) {
                    return true;
                }
            }
        }
        return !anyTerm;
    }

    /** The rows of a table, made afresh for each search. */
    private static List<CloudItem> tableRows(String tableId) {
        List<CloudItem> items = new ArrayList<CloudItem>();
        PoiTable.CloudTable table = PoiTable.cloudTable(tableId);
        if (table == null) {
            return items;
        }
        Map<String, List<PoiTable.Row>> groups = new LinkedHashMap<String, List<PoiTable.Row>>();
        for (PoiTable.Row row : PoiTable.rows()) {
            if (row.custom.isEmpty()) {
                continue;
            }
            if (table.groupField == null) {
                items.add(new CloudItem(row.id, new LatLonPoint(row.lat, row.lng), row.name, row.address,
                        new HashMap<String, String>(row.custom)));
            } else if (row.custom.containsKey(table.groupField)) {
                String key = row.custom.get(table.groupField);
                if (!groups.containsKey(key)) {
                    groups.put(key, new ArrayList<PoiTable.Row>());
                }
                groups.get(key).add(row);
            }
        }
        for (Map.Entry<String, List<PoiTable.Row>> group : groups.entrySet()) {
            List<PoiTable.Row> members = group.getValue();
            HashMap<String, String> shared = new HashMap<String, String>(members.get(0).custom);
            double lat = 0, lng = 0;
            for (PoiTable.Row row : members) {
                lat += row.lat / members.size();
                lng += row.lng / members.size();
                shared.entrySet().retainAll(row.custom.entrySet());
            }
            shared.put("ipointtype", table.pointType);
            shared.put("icount", String.valueOf(members.size()));
            String title = shared.containsKey(table.titleField) ? shared.get(table.titleField) : group.getKey();
            items.add(new CloudItem(group.getKey(), new LatLonPoint(lat, lng), title, "", shared));
        }
        return items;
    }
}
