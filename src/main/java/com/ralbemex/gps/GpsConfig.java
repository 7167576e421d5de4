/*
 * Persists the user's chosen city and the last GPS-derived city as strings in one private
 * SharedPreferences file, with a setter and getter per key. getInstance builds one shared instance
 * from the application context. The constructor fills the static prefs and editor, so no accessor
 * works until an instance exists. Every setter commits at once and logs instead of throwing, and
 * every getter returns "" for an unset key. isGpsCityMatched compares the located and the selected
 * city codes stored here.
 */
package com.ralbemex.gps;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

public class GpsConfig {
	/**
	 * Static, so every instance reads and writes through whichever preferences object the most
	 * recent constructor opened; each constructor opens the same named file.
	 */
	private static SharedPreferences prefs;
	/**
	 * One editor is shared by all setters; each put is committed immediately rather than batched.
	 */
	private static SharedPreferences.Editor editor;
	private  Context c;
	
	public GpsConfig(Context c){
		this.c = c;
		prefs = c.getSharedPreferences("locationcityinfo", Context.MODE_PRIVATE);
		editor = prefs.edit();
	}
	
	private static GpsConfig instance;
	/**
	 * The check and creation both run under the class lock, so concurrent first calls still
	 * produce a single instance; only the application context is stored, so the passed Activity is
	 * not retained.
	 */
	public static GpsConfig getInstance(Context c) {
		synchronized (GpsConfig.class) {
			if (instance == null) {
				instance = new GpsConfig(c.getApplicationContext());
			}
			return instance;
		}
	}
	
	private final static String KEY_CITY_CODE = "CITY_CODE_KEY";
	public void setCityCode(String value) {
		try{
		// commit() writes synchronously and its boolean result is ignored; any exception is logged
		// under "GPSConfig" and the value is lost.
		editor.putString(KEY_CITY_CODE, value).commit();
		}catch(Exception e){Log.e("GPSConfig", e.toString());}
	}
	public String getCityCode() {
		return prefs.getString(KEY_CITY_CODE, "");
	}
	
	private final static String KEY_CITY_NAME = "CITY_NAME_KEY";
	public void setCityName(String value) {
		try{
		editor.putString(KEY_CITY_NAME, value).commit();
		}catch(Exception e){Log.e("GPSConfig", e.toString());}
	}
	public String getCityName() {
		return prefs.getString(KEY_CITY_NAME, "");
	}
	
	private final static String KEY_CITY_POSITION = "CITY_POSITION_KEY";
	public void setPosition(String value) {
		try{
		editor.putString(KEY_CITY_POSITION, value).commit();
		}catch(Exception e){Log.e("GPSConfig", e.toString());}
	}
	public String getPosition() {
		return prefs.getString(KEY_CITY_POSITION, "");
	}
	
	private final static String KEY_GPS_CITY = "CITY_GPS_KEY";
	public void setGpsCity(String value) {
		try{
		editor.putString(KEY_GPS_CITY, value).commit();
		}catch(Exception e){Log.e("GPSConfig", e.toString());}
	}
	public String getGpsCity() {
		return prefs.getString(KEY_GPS_CITY, "");
	}
	
	private final static String KEY_ADCODE = "CITY_ADCODE_KEY";
	public void setAdcode(String value) {
		try{
		editor.putString(KEY_ADCODE, value).commit();
		}catch(Exception e){Log.e("GPSConfig", e.toString());}
	}
	public String getAdcode() {
		return prefs.getString(KEY_ADCODE, "");
	}
	private final static String KEY_GDCODE = "CITY_GDCODE_KEY";
	public void setGdcode(String value) {
		try{
		editor.putString(KEY_GDCODE, value).commit();
		}catch(Exception e){Log.e("GPSConfig", e.toString());}
	}
	public String getGdcode() {
		return prefs.getString(KEY_GDCODE, "");
	}
	
	private final static String KEY_GPS_ADCODE = "CITY_GPS_ADCODE_KEY";
	public void setGpsAdcode(String value) {
		try{
		editor.putString(KEY_GPS_ADCODE, value).commit();
		}catch(Exception e){Log.e("GPSConfig", e.toString());}
	}
	private final static String KEY_GPS_GDCODE = "CITY_GPS_GDCODE_KEY";
	public void setGpsGdcode(String value) {
		try{
		editor.putString(KEY_GPS_GDCODE, value).commit();
		}catch(Exception e){Log.e("GPSConfig", e.toString());}
	}
	public String getGpsGdcode() {
		return prefs.getString(KEY_GPS_GDCODE, "");
	}
	
	private final static String KEY_GPS_CITY_NAME = "CITY_NAME_GPS_KEY";
	public void setGpsCityName(String value) {
		try{
		editor.putString(KEY_GPS_CITY_NAME, value).commit();
		}catch(Exception e){Log.e("GPSConfig", e.toString());}
	}
	public String getGpsCityName() {
		return prefs.getString(KEY_GPS_CITY_NAME, "");
	}
	
	/**
	 * Example with codes x and y: located x and selected "" gives true, located x and selected x
	 * gives true, located x and selected y gives false; an empty located code always gives false.
	 */
	public boolean isGpsCityMatched(){
		boolean matched = false;
		String gpsGdcode = getGpsGdcode();
		String gdcode = getGdcode();
		if(!TextUtils.isEmpty(gpsGdcode)){
			if(TextUtils.isEmpty(gdcode)){
				matched = true;
			}else if(gdcode.equals(gpsGdcode)){
				matched = true;
			}
		}
		return matched;
	}
}
