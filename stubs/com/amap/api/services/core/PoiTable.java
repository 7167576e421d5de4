/* Stand-in internals, not an SDK class: the places AMap's servers answer PoiSearch and CloudSearch
 * from (and reverse-geocode the location stand-in with), read once from the data file
 * stubs/com/amap/api/services/pois.txt on the class path. Its format is described in the file.
 * Also the one distance the search stand-ins (POI, cloud and route) measure with. */
package com.amap.api.services.core;

import com.amap.api.maps2d.AMapUtils;
import com.amap.api.maps2d.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class PoiTable {
    private static final String FILE = "/com/amap/api/services/pois.txt";

    /** One place. */
    public static final class Row {
        public final String id, name, type, address, city, cityCode, adCode;
        public final double lat, lng;
        /** Its fields in the app's AMap cloud table; empty when the place is not in that table. */
        public final Map<String, String> custom;

        Row(String[] f) {
            id = f[0];
            name = f[1];
            type = f[2];
            address = f[3];
            lat = Double.parseDouble(f[4]);
            lng = Double.parseDouble(f[5]);
            city = f[6];
            cityCode = f[7];
            adCode = f[8];
            Map<String, String> fields = new LinkedHashMap<String, String>();
            for (String pair : f[9].split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    fields.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
            custom = Collections.unmodifiableMap(fields);
        }

        public float distanceTo(double latitude, double longitude) {
            return distance(lat, lng, latitude, longitude);
        }
    }

    /** A cloud table: the places with cloud fields themselves (groupField null), or one item per value
     * of groupField, titled by titleField and marked with pointType. */
    public static final class CloudTable {
        public final String groupField, titleField, pointType;

        CloudTable(String groupField, String titleField, String pointType) {
            this.groupField = groupField;
            this.titleField = titleField;
            this.pointType = pointType;
        }
    }

    /** Metres from (lat1, lng1) to (lat2, lng2), by AMapUtils.calculateLineDistance. */
    public static float distance(double lat1, double lng1, double lat2, double lng2) {
        return AMapUtils.calculateLineDistance(new LatLng(lat1, lng1), new LatLng(lat2, lng2));
    }

    /** Metres from a to b, by AMapUtils.calculateLineDistance. */
    public static float distance(LatLonPoint a, LatLonPoint b) {
        return distance(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude());
    }

    private static List<Row> rows;
    private static Map<String, CloudTable> tables;

    private PoiTable() {
    }

    public static synchronized List<Row> rows() {
        load();
        return rows;
    }

    /** The cloud table with this id, or null when there is none. */
    public static synchronized CloudTable cloudTable(String tableId) {
        load();
        return tables.get(tableId);
    }

    public static Row nearest(double lat, double lng) {
        Row best = null;
        float bestDistance = 0;
        for (Row row : rows()) {
            float distance = row.distanceTo(lat, lng);
            if (best == null || distance < bestDistance) {
                best = row;
                bestDistance = distance;
            }
        }
        return best;
    }

    private static void load() {
        if (rows != null) {
            return;
        }
        List<Row> loadedRows = new ArrayList<Row>();
        Map<String, CloudTable> loadedTables = new HashMap<String, CloudTable>();
        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(PoiTable.class.getResourceAsStream(FILE), "UTF-8"));
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    line = line.trim();
                    if (line.isEmpty() || line.startsWith("#")) {
                        continue;
                    }
                    if (line.startsWith("@table ")) {
                        String[] t = line.split("\\s+");
                        boolean grouped = !"-".equals(t[2]);
                        loadedTables.put(t[1], grouped ? new CloudTable(t[2], t[3], t[4]) : new CloudTable(null, null, null));
                    } else {
                        loadedRows.add(new Row(line.split("\\|", -1)));
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + FILE, e);
        }
        rows = Collections.unmodifiableList(loadedRows);
        tables = loadedTables;
    }
}
