/*
 * Keeps two kinds of SQLite data behind one helper, and kind picks which one: an analytics outbox
 * with a quarantine table, or a cache from keys to JSON with least-recently-used eviction.
 * putEntry stores JSON with the current time and then trims the table to a byte budget.
 * getFreshEntry returns an entry only while it is young enough and refreshes its used_at, so
 * eviction takes it later. Outbox rows are added, removed, or moved into quarantine with a status
 * inside one transaction. The cache methods synchronize on the instance, and the outbox methods do
 * not.
 */
package app.feed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.nio.charset.StandardCharsets;

public final class LocalStore extends SQLiteOpenHelper {
    // 0 = analytics outbox schema, anything else = cache entries schema
    public int kind;

    /**
     * Uses kind 0, so a newly created database file gets the outbox and quarantine tables.
     */
    public LocalStore(Context context) {
        this(context, "mobile-analytics.db", 0);
    }

    /**
     * Deleting an id that is not in the outbox changes nothing.
     */
    public final void removeFromOutbox(String id) {
        getWritableDatabase().delete("outbox", "id=?", new String[]{id});
    }

    public final void addToOutbox(String id, String payload) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("id", id);
        contentValues.put("payload", payload);
        // insertOrThrow raises an SQLException when the id is already present, because id is the
        // primary key.
        writableDatabase.insertOrThrow("outbox", null, contentValues);
    }

    public LocalStore(Context context, String name, int kind) {
        // The schema version is 1. onCreate runs only when the file does not exist yet, so the
        // kind given here must match the kind the file was created with.
        super(context, name, null, 1);
        this.kind = kind;
    }

    public final synchronized void clearEntries() {
        getWritableDatabase().delete("entries", null, null);
    }

    // Returns the stored entry if it is not older than maxAge and marks it as used
    public final synchronized CacheEntry getFreshEntry(String key, long maxAge) {
        CacheEntry cacheEntry;
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT json,stored_at FROM entries WHERE key=?", new String[]{key})) {
            if (cursor.moveToFirst()) {
                // Age is measured from stored_at, not used_at, so reading an entry never extends
                // its lifetime. Example: an entry stored 3000 ms ago with maxAge 5000 has age 3000
                // and is a hit. A negative age, from a stored_at later than the clock, counts as a
                // miss.
                long age = System.currentTimeMillis() - cursor.getLong(1);
                if (0 <= age && age <= maxAge) {
                    String json = cursor.getString(0);
                    cacheEntry = new CacheEntry(json, cursor.getLong(1));
                    // Refreshing used_at moves this key to the back of putEntry's eviction order.
                    getWritableDatabase().execSQL("UPDATE entries SET used_at=? WHERE key=?", new Object[]{Long.valueOf(System.currentTimeMillis()), key});
                } else {
                    cacheEntry = null;
                }
            } else {
                cacheEntry = null;
            }
        }
        return cacheEntry;
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        // Only kind 0 gets the outbox tables; every other value gets the entries table.
        switch (this.kind) {
            case 0:
                db.execSQL("CREATE TABLE outbox(id TEXT PRIMARY KEY,payload TEXT NOT NULL)");
                db.execSQL("CREATE TABLE quarantine(id TEXT PRIMARY KEY,payload TEXT NOT NULL,status INTEGER NOT NULL)");
                return;
            default:
                db.execSQL("CREATE TABLE entries (key TEXT PRIMARY KEY,json TEXT NOT NULL,stored_at INTEGER NOT NULL,used_at INTEGER NOT NULL)");
                return;
        }
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        switch (this.kind) {
            case 0:
                return;
            default:
                return;
        }
    }

    public final synchronized void putEntry(String key, String json) {
        // The limit is checked on UTF-8 bytes, so text with multi-byte characters reaches it with
        // fewer characters.
        byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
        // Entries larger than 4 MiB are not cached
        if (bytes.length > 4194304) {
            return;
        }
        long now = System.currentTimeMillis();
        SQLiteDatabase writableDatabase = getWritableDatabase();
        ContentValues contentValues = new ContentValues();
        contentValues.put("key", key);
        contentValues.put("json", json);
        contentValues.put("stored_at", Long.valueOf(now));
        contentValues.put("used_at", Long.valueOf(now));
        // CONFLICT_REPLACE overwrites an existing row with the same key and resets both
        // timestamps.
        writableDatabase.insertWithOnConflict("entries", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
        long totalSize;
        // The total counts bytes of stored text, not characters, and COALESCE turns the NULL sum
        // of an empty table into 0.
        try (Cursor cursor = getReadableDatabase().rawQuery("SELECT COALESCE(SUM(length(CAST(json AS BLOB))),0) FROM entries", null)) {
            cursor.moveToFirst();
            totalSize = cursor.getLong(0);
        }
        // Evict the least recently used entries until the cache is at most 20 MiB
        while (totalSize > 20971520L) {
            String oldestKey;
            long oldestSize;
            // Rows come in order of oldest used_at first, and the row just written carries the
            // newest time, so older entries go before it. Example: 19 MiB cached plus a 3 MiB
            // insert gives 22 MiB, and the oldest entries are removed until the total is at most
            // 20 MiB.
            try (Cursor oldest = getReadableDatabase().rawQuery("SELECT key,length(CAST(json AS BLOB)) FROM entries ORDER BY used_at LIMIT 1", null)) {
                oldest.moveToFirst();
                oldestKey = oldest.getString(0);
                oldestSize = oldest.getLong(1);
            }
            getWritableDatabase().delete("entries", "key=?", new String[]{oldestKey});
            // Subtracting the removed size spares a fresh SUM query on each pass.
            totalSize -= oldestSize;
        }
    }

    public final void moveToQuarantine(int status, String id, String json) {
        SQLiteDatabase writableDatabase = getWritableDatabase();
        // The insert and the delete share one transaction, so either both changes land or neither
        // does.
        writableDatabase.beginTransaction();
        try {
            ContentValues contentValues = new ContentValues();
            contentValues.put("id", id);
            contentValues.put("payload", json);
            contentValues.put("status", Integer.valueOf(status));
            // An existing quarantine row with the same id is replaced.
            writableDatabase.insertWithOnConflict("quarantine", null, contentValues, SQLiteDatabase.CONFLICT_REPLACE);
            writableDatabase.delete("outbox", "id=?", new String[]{id});
            writableDatabase.setTransactionSuccessful();
        } finally {
            writableDatabase.endTransaction();
        }
    }
}
