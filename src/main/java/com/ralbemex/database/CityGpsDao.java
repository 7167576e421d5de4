/*
 * Names the columns of a city GPS table; it opens no database and runs no queries.
 */
package com.ralbemex.database;

public class CityGpsDao extends DatabaseBase {

    protected CityGpsDao() {
        super(null, null, null);
    }

    public enum CityGpsColumn {
        _id,
        areaid,
        name,
        gps,
        temp;//预留字段
    }
}
