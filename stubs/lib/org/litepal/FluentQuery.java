/*
 * Stand-in for LitePal's FluentQuery (the LitePal library is not served): where / order / limit,
 * then find, findFirst or count over the model's table.
 */
package org.litepal;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.litepal.crud.LitePalSupport;
import org.litepal.crud.Tables;

public class FluentQuery {
    private String[] conditions;
    private String order;
    private String limit;

    public FluentQuery where(String... conditions) {
        this.conditions = conditions;
        return this;
    }

    public FluentQuery order(String column) {
        this.order = column;
        return this;
    }

    public FluentQuery limit(int value) {
        this.limit = String.valueOf(value);
        return this;
    }

    public <T extends LitePalSupport> List<T> find(Class<T> modelClass) {
        SQLiteDatabase db = LitePal.getDatabase();
        String table = Tables.ensure(db, modelClass);
        List<T> list = new ArrayList<>();
        try (Cursor cursor = db.query(table, null, Tables.clause(conditions), Tables.args(conditions), null, null, order, limit)) {
            while (cursor.moveToNext()) {
                list.add(Tables.read(cursor, modelClass));
            }
        }
        return list;
    }

    public <T extends LitePalSupport> T findFirst(Class<T> modelClass) {
        limit = "1";
        List<T> list = find(modelClass);
        return list.isEmpty() ? null : list.get(0);
    }

    public int count(Class<? extends LitePalSupport> modelClass) {
        SQLiteDatabase db = LitePal.getDatabase();
        String table = Tables.ensure(db, modelClass);
        try (Cursor cursor = db.query(table, new String[]{"count(*)"}, Tables.clause(conditions), Tables.args(conditions), null, null, null)) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }
}
