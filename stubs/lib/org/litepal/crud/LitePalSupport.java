/*
 * Stand-in for LitePal's LitePalSupport (the LitePal library is not served): the base class of the
 * app's models, saving, updating and deleting the object's row in its table.
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.lang.reflect.Field;

import org.litepal.LitePal;

public class LitePalSupport {

    private Field idField() {
        for (Field field : Tables.fields(getClass())) {
            if (field.getName().equals("id")) return field;
        }
        throw new IllegalStateException(getClass().getName() + " has no id field");
    }

    /** The row id, 0 before the first save. */
    public long getBaseObjId() {
        try {
            return ((Number) idField().get(this)).longValue();
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private void setBaseObjId(long id) {
        try {
            Field field = idField();
            if (field.getType() == int.class || field.getType() == Integer.class) field.set(this, (int) id);
            else field.set(this, id);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean isSaved() {
        long id = getBaseObjId();
        if (id <= 0) return false;
        SQLiteDatabase db = LitePal.getDatabase();
        String table = Tables.ensure(db, getClass());
        try (Cursor cursor = db.query(table, new String[]{"id"}, "id = ?", new String[]{String.valueOf(id)}, null, null, null)) {
            return cursor.moveToFirst();
        }
    }

    /** Inserts the object (a new row id unless it has one), or updates its row when that exists. */
    public boolean save() {
        SQLiteDatabase db = LitePal.getDatabase();
        String table = Tables.ensure(db, getClass());
        if (isSaved()) {
            return db.update(table, Tables.values(this, false), "id = ?", new String[]{String.valueOf(getBaseObjId())}) > 0;
        }
        long id = db.insert(table, null, Tables.values(this, getBaseObjId() > 0));
        if (id == -1) return false;
        setBaseObjId(id);
        return true;
    }

    /** Updates the rows that match the conditions with this object's values, or saves it when none does. */
    public boolean saveOrUpdate(String... conditions) {
        if (conditions == null || conditions.length == 0) return save();
        SQLiteDatabase db = LitePal.getDatabase();
        String table = Tables.ensure(db, getClass());
        long firstId = -1;
        try (Cursor cursor = db.query(table, new String[]{"id"}, Tables.clause(conditions), Tables.args(conditions), null, null, "id", "1")) {
            if (cursor.moveToFirst()) firstId = cursor.getLong(0);
        }
        if (firstId == -1) return save();
        ContentValues values = Tables.values(this, false);
        db.update(table, values, Tables.clause(conditions), Tables.args(conditions));
        setBaseObjId(firstId);
        return true;
    }

    public int delete() {
        if (!isSaved()) return 0;
        SQLiteDatabase db = LitePal.getDatabase();
        int rows = db.delete(Tables.ensure(db, getClass()), "id = ?", new String[]{String.valueOf(getBaseObjId())});
        setBaseObjId(0);
        return rows;
    }
}
