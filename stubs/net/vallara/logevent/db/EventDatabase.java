package net.vallara.logevent.db;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the event logger's store: a SQLite table of event json rows, numbered in the order
 * they were stored.
 */
public class EventDatabase extends SQLiteOpenHelper {

    public EventDatabase(Context context) {
        super(context, "trident_events.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE events (count_id INTEGER PRIMARY KEY AUTOINCREMENT, event_json TEXT NOT NULL)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void insert(JsonObject event) {
        getWritableDatabase().execSQL("INSERT INTO events (event_json) VALUES (?)", new Object[]{event.toString()});
    }

    public int count() {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), "events");
    }

    public List<EventRecord> getAllRecords() {
        return fetchRecords(0, "");
    }

    /** The records from position offset on, oldest first; an empty limit means all of them. */
    public List<EventRecord> fetchRecords(int offset, String limit) {
        String rows = limit == null || limit.isEmpty() ? "-1" : String.valueOf(Integer.parseInt(limit));
        Cursor c = getReadableDatabase().rawQuery("SELECT count_id, event_json FROM events ORDER BY count_id LIMIT ? OFFSET ?",
                new String[]{rows, String.valueOf(offset)});
        List<EventRecord> records = new ArrayList<>();
        try {
            while (c.moveToNext()) {
                records.add(new EventRecord(c.getLong(0), c.getString(1)));
            }
        } finally {
            c.close();
        }
        return records;
    }

    public void delete(List<EventRecord> records) {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        try {
            for (EventRecord record : records) {
                db.execSQL("DELETE FROM events WHERE count_id = ?", new Object[]{record.countId});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
