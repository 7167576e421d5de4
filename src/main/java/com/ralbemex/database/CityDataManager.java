package com.ralbemex.database;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.ralbemex.data.City;
import com.ralbemex.util.Utility;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The cities the app serves, read from the asset citylist.json (sorted by pinyin). Each entry has
 * name, pinyin, cityCode (phone area code, as AMap reports it), adCode, hskCode (the app's own city
 * id) and the centre as lat and lng. Call {@link #init()} before the lookups.
 */
public class CityDataManager {

    private static final String ASSET = "citylist.json";

    private final Context context;
    private final List<City> cities = new ArrayList<City>();

    public CityDataManager(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The parsed asset, kept once it has been read: it never changes. */
    private static List<City> parsed;

    /**
     * Loads the city list; the asset is parsed on the first call only.
     */
    public void init() {
        cities.clear();
        cities.addAll(parse(context));
    }

    private static synchronized List<City> parse(Context context) {
        if (parsed != null) {
            return parsed;
        }
        List<City> list = new ArrayList<City>();
        InputStream in = null;
        try {
            in = context.getAssets().open(ASSET);
            JSONArray array = new JSONArray(new String(Utility.readStreamToBytes(in), "UTF-8"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                City city = new City();
                city.setName(item.optString("name"));
                city.setPinyin(item.optString("pinyin"));
                city.setCityCode(item.optString("cityCode"));
                city.setAdCode(item.optString("adCode"));
                city.setHskCode(item.optString("hskCode"));
                city.setLat(item.optString("lat"));
                city.setLng(item.optString("lng"));
                list.add(city);
            }
            parsed = list;
        } catch (Exception e) {
            Log.e("CityDataManager", "cannot read " + ASSET, e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception ignored) {
                }
            }
        }
        return list;
    }

    /**
     * All cities in pinyin order, in a new list the caller may change.
     */
    public List<City> getAllCities() {
        return new ArrayList<City>(cities);
    }

    /**
     * Cities whose name contains the keyword or whose pinyin starts with it, e.g. "广" or "guang"
     * finds 广州. Empty when nothing matches.
     */
    public List<City> searchCities(String keyword) {
        List<City> result = new ArrayList<City>();
        if (TextUtils.isEmpty(keyword)) {
            return result;
        }
        String lower = keyword.trim().toLowerCase(Locale.US);
        for (City city : cities) {
            if (city.getName().contains(keyword.trim()) || city.getPinyin().startsWith(lower)) {
                result.add(city);
            }
        }
        return result;
    }

    /**
     * The city of an ad code, or null when the list has none. A district's code (e.g. 110105)
     * finds its city (110100) through the first four digits.
     */
    public City findCityByAdCode(String adCode) {
        if (TextUtils.isEmpty(adCode)) {
            return null;
        }
        for (City city : cities) {
            if (adCode.equals(city.getAdCode())) {
                return city;
            }
        }
        if (adCode.length() == 6) {
            String prefix = adCode.substring(0, 4);
            for (City city : cities) {
                if (city.getAdCode().startsWith(prefix)) {
                    return city;
                }
            }
        }
        return null;
    }
}
