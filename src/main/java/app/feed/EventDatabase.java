/*
 * SQLite helper for a local table of queued events at schema version 2, each row holding an id, a
 * JSON payload and a priority. New databases get all three columns, and version-1 databases gain
 * priority with default 0. deleteEventsOfTypes reads every row and parses each payload with Gson
 * as a MobileEvent. It collects the ids whose type is in the given set, closes the cursor, then
 * removes them through deleteEvents.
 */
package app.feed;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;

import kotlin.io.CloseableKt;
import kotlin.jvm.internal.Intrinsics;

import com.google.gson.Gson;

import tv.dalneno.mobile.MobileEvent;

public final class EventDatabase extends SQLiteOpenHelper {

    public final Gson gson = new Gson();

    public EventDatabase(Context context, String dbName) {
        super(context, dbName, null, 2);
    }

    @Override
    public final void onCreate(SQLiteDatabase db) {
        Intrinsics.checkNotNullParameter(db, "db");
        db.execSQL("CREATE TABLE events (id TEXT PRIMARY KEY, payload TEXT NOT NULL, priority INTEGER NOT NULL DEFAULT 0)");
    }

    @Override
    public final void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
        Intrinsics.checkNotNullParameter(db, "db");
        if (oldVer < 2) {
            // Only version-1 files lack priority; existing rows get 0.
            db.execSQL("ALTER TABLE events ADD COLUMN priority INTEGER NOT NULL DEFAULT 0");
        }
    }

    public final void deleteEvents(AbstractList ids) {
        Intrinsics.checkNotNullParameter(ids, "ids");
        SQLiteDatabase writableDatabase = getWritableDatabase();
        // All deletes commit together. If any throws, setTransactionSuccessful is skipped and
        // endTransaction rolls them all back. An empty list commits an empty transaction.
        writableDatabase.beginTransaction();

        try {
            Iterator it = ids.iterator();
            while (it.hasNext()) {
                writableDatabase.delete("events", "id=?", new String[]{(String) it.next()});
            }
            writableDatabase.setTransactionSuccessful();
        } finally {
            writableDatabase.endTransaction();
        }
    }

    public final void deleteEventsOfTypes(Set eventTypes) {
        Cursor cursor = getReadableDatabase().rawQuery("SELECT id,payload FROM events", null);
        ArrayList toDelete;
        try {
            ArrayList matching = new ArrayList();
            while (cursor.moveToNext()) {
                // A payload that fails to parse throws here, so the cursor is closed with that
                // exception and nothing is deleted.
                if (eventTypes.contains(
                        gson.fromJson(
                                cursor.getString(1), MobileEvent.class
                        ).getType()
                )) {
                    matching.add(cursor.getString(0));
                }
            }
            toDelete = matching;
        } catch (Throwable exception) {
            try {
                throw exception;
            } finally {
                CloseableKt.closeFinally(cursor, exception);
            }
        }
        // Closes the cursor before deleting, so reading and writing never overlap.
        CloseableKt.closeFinally(cursor, null);
        deleteEvents(toDelete);
    }
}
