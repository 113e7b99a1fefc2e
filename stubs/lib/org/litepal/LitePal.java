/*
 * Stand-in for LitePal's LitePal entry class (the LitePal library is not served): the calls the app
 * makes, done over Android's SQLite. Each model class (a LitePalSupport subclass) is a table named
 * after the class, with a column per field; "id" is the row id.
 */
package org.litepal;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;

import org.litepal.crud.LitePalSupport;
import org.litepal.crud.Tables;

public class LitePal {
    public static final String DEFAULT_DB_NAME = "litepal";
    private static Context context;
    private static String dbName = DEFAULT_DB_NAME;

    public static void initialize(Context ctx) {
        Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (app != context) Tables.reset();
        context = app;
        dbName = DEFAULT_DB_NAME;
    }

    /** Later calls go to the given database (created on first use). */
    public static void use(LitePalDB db) {
        dbName = db.getDbName();
    }

    public static void useDefault() {
        dbName = DEFAULT_DB_NAME;
    }

    public static SQLiteDatabase getDatabase() {
        if (context == null) throw new IllegalStateException("LitePal.initialize(context) was not called");
        return Tables.open(context, dbName);
    }

    /** conditions: a where clause with ? placeholders, then their values. */
    public static FluentQuery where(String... conditions) {
        return new FluentQuery().where(conditions);
    }

    public static FluentQuery order(String column) {
        return new FluentQuery().order(column);
    }

    public static <T extends LitePalSupport> List<T> findAll(Class<T> modelClass) {
        return new FluentQuery().find(modelClass);
    }

    public static int updateAll(Class<? extends LitePalSupport> modelClass, ContentValues values, String... conditions) {
        SQLiteDatabase db = getDatabase();
        String table = Tables.ensure(db, modelClass);
        return db.update(table, values, Tables.clause(conditions), Tables.args(conditions));
    }

    public static int deleteAll(Class<? extends LitePalSupport> modelClass, String... conditions) {
        SQLiteDatabase db = getDatabase();
        String table = Tables.ensure(db, modelClass);
        return db.delete(table, Tables.clause(conditions), Tables.args(conditions));
    }
}
