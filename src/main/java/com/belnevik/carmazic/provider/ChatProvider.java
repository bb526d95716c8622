/*
 * A SQLite-backed ContentProvider with two tables: profiles, one row per dealer keyed by a unique
 * did and holding an unread count, and messages. A UriMatcher maps each URI to a case. query ties
 * every cursor to a notification URI, and insert and update write first and then notify that URI,
 * so watching loaders reload. Storing a dealer's message also raises that dealer's count in the
 * same call.
 */
package com.belnevik.carmazic.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * The chat store: one profile a dealer this device talks with, with its count of unread
 * messages, and the messages themselves, from a dealer (fdid) or to one (tdid).
 */
public class ChatProvider extends ContentProvider {
    public static final String AUTHORITY = "com.belnevik.carmazic.provider";
    public static final Uri CONTENT_URI_PROFILE = Uri.parse("content://" + AUTHORITY + "/profile");
    /**
     * Append a did to reach that dealer's profile.
     */
    public static final Uri CONTENT_URI_PROFILEDID = Uri.parse("content://" + AUTHORITY + "/profile_did");
    public static final Uri CONTENT_URI_MESSAGES = Uri.parse("content://" + AUTHORITY + "/messages");

    private static final String TABLE_PROFILE = "profile";
    private static final String TABLE_MESSAGES = "messages";

    private static final int PROFILES = 1;
    private static final int PROFILE_ID = 2;
    private static final int PROFILE_DID = 3;
    private static final int MESSAGES = 4;

    /**
     * "#" accepts only digits and "*" accepts any single segment, so profile/abc matches nothing
     * while profile_did/abc matches PROFILE_DID. CONTENT_URI_PROFILEDID on its own matches nothing
     * until a did is appended.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(AUTHORITY, "profile", PROFILES);
        uriMatcher.addURI(AUTHORITY, "profile/#", PROFILE_ID);
        uriMatcher.addURI(AUTHORITY, "profile_did/*", PROFILE_DID);
        uriMatcher.addURI(AUTHORITY, "messages", MESSAGES);
    }

    /**
     * Set in onCreate; the database file is opened on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    private DbHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new DbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor cursor;
        switch (uriMatcher.match(uri)) {
            case PROFILES:
                cursor = db.query(TABLE_PROFILE, projection, selection, selectionArgs, null, null, sortOrder);
                // Every profile cursor, whichever URI it came from, watches CONTENT_URI_PROFILE,
                // so every profile insert, update or count change reaches it.
                cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI_PROFILE);
                break;
            case PROFILE_ID:
                // The caller's selection, arguments and sort order are ignored here; the id comes
                // from the path.
                cursor = db.query(TABLE_PROFILE, projection, "_id = ?", new String[]{uri.getLastPathSegment()}, null, null, null);
                cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI_PROFILE);
                break;
            case PROFILE_DID:
                cursor = db.query(TABLE_PROFILE, projection, "did = ?", new String[]{uri.getLastPathSegment()}, null, null, null);
                cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI_PROFILE);
                break;
            case MESSAGES:
                cursor = db.query(TABLE_MESSAGES, projection, selection, selectionArgs, null, null, sortOrder);
                // Every message insert notifies this URI, so a loader on the messages reloads
                // whatever its selection is.
                cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI_MESSAGES);
                break;
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return cursor;
    }

    /**
     * A message from a dealer (with fdid) adds one to that dealer's unread count.
     */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        switch (uriMatcher.match(uri)) {
            case PROFILES: {
                // insertOrThrow throws on failure, so storing a second profile whose did is
                // already stored fails on the UNIQUE constraint instead of returning -1.
                long id = db.insertOrThrow(TABLE_PROFILE, null, values);
                notifyChange(CONTENT_URI_PROFILE);
                // The returned profile/<id> is the form that PROFILE_ID, and so update, accepts.
                return ContentUris.withAppendedId(CONTENT_URI_PROFILE, id);
            }
            case MESSAGES: {
                long id = db.insertOrThrow(TABLE_MESSAGES, null, values);
                String fdid = values.getAsString("fdid");
                // Only incoming messages count; a message with just tdid leaves every count alone.
                // Example: a profile with did "7" and count 2 goes to 3 after storing {msg, fdid
                // "7"}. If no profile has that did, no row changes and no error is raised.
                if (fdid != null) {
                    db.execSQL("UPDATE " + TABLE_PROFILE + " SET count = count + 1 WHERE did = ?", new Object[]{fdid});
                    notifyChange(CONTENT_URI_PROFILE);
                }
                notifyChange(CONTENT_URI_MESSAGES);
                return ContentUris.withAppendedId(CONTENT_URI_MESSAGES, id);
            }
            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Only profile/<id> can be updated, and only by id; the caller's selection is ignored.
        if (uriMatcher.match(uri) != PROFILE_ID) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        int count = dbHelper.getWritableDatabase().update(TABLE_PROFILE, values, "_id = ?", new String[]{uri.getLastPathSegment()});
        // Notifies even when no row matched.
        notifyChange(CONTENT_URI_PROFILE);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Chats are not deleted");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private void notifyChange(Uri uri) {
        // Passing null as the observer excludes none, so every observer registered for the URI is
        // told.
        getContext().getContentResolver().notifyChange(uri, null);
    }

    private static class DbHelper extends SQLiteOpenHelper {
        DbHelper(Context context) {
            super(context, "carmazic_chat.db", null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // count defaults to 0, so a profile stored without it starts with no unread messages.
            db.execSQL("CREATE TABLE " + TABLE_PROFILE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, did TEXT UNIQUE, name TEXT, email TEXT, count INTEGER NOT NULL DEFAULT 0)");
            // The AUTOINCREMENT _id follows insertion order, which is what FragmentChatView sorts
            // by.
            db.execSQL("CREATE TABLE " + TABLE_MESSAGES + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, msg TEXT, fdid TEXT, tdid TEXT, at TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
