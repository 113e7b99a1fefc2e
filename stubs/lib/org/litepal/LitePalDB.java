/*
 * Stand-in for LitePal's LitePalDB (the LitePal library is not served): names the database that
 * LitePal.use(...) switches to.
 */
package org.litepal;

public class LitePalDB {
    private final String dbName;

    public LitePalDB(String dbName) {
        this.dbName = dbName;
    }

    /** A database with the default settings under another name. */
    public static LitePalDB fromDefault(String dbName) {
        return new LitePalDB(dbName);
    }

    public String getDbName() {
        return dbName;
    }
}
