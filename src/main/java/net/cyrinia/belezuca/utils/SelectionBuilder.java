package net.cyrinia.belezuca.utils;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the WHERE clause of a query, update or delete on one table. Each where() call adds a
 * clause joined with AND; values are always passed as selection arguments.
 */
public class SelectionBuilder {
    private String table;
    private final StringBuilder selection = new StringBuilder();
    private final List<String> selectionArgs = new ArrayList<>();

    public SelectionBuilder setTable(String table) {
        this.table = table;
        return this;
    }

    /**
     * An empty selection adds nothing (its arguments, if any, are ignored).
     */
    public SelectionBuilder where(String selection, String... selectionArgs) {
        if (TextUtils.isEmpty(selection)) {
            return this;
        }
        if (this.selection.length() > 0) {
            this.selection.append(" AND ");
        }
        this.selection.append('(').append(selection).append(')');
        if (selectionArgs != null) {
            for (String arg : selectionArgs) {
                this.selectionArgs.add(arg);
            }
        }
        return this;
    }

    public Cursor query(SQLiteDatabase database, String[] projection, String orderBy) {
        return database.query(getTable(), projection, getSelection(), getSelectionArgs(), null,
                null, orderBy);
    }

    public int update(SQLiteDatabase database, ContentValues values) {
        return database.update(getTable(), values, getSelection(), getSelectionArgs());
    }

    public int delete(SQLiteDatabase database) {
        return database.delete(getTable(), getSelection(), getSelectionArgs());
    }

    private String getTable() {
        if (table == null) {
            throw new IllegalStateException("Table not specified");
        }
        return table;
    }

    private String getSelection() {
        return selection.toString();
    }

    private String[] getSelectionArgs() {
        return selectionArgs.toArray(new String[selectionArgs.size()]);
    }
}
