/*
 * A fake ContentProvider that answers for the calendar, contacts and SMS authorities from static
 * lists, so every registered instance shares one state that tests fill and inspect. install resets
 * that state, registers the three authorities and gives the app package a signature whose hash the
 * mocked assets return. It then wraps the application so that only getAssets differs. Inserts are
 * only recorded, and update and delete change nothing.
 */
package com.renrero.callnotes;

import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/**
 * What the phone holds for a test: its calendar (two calendars, ids 1 and 2), contacts and SMS
 * providers, and a context whose package signature and assets pass the app's signature check.
 */
public class Host extends ContentProvider {
    /**
     * Parallel lists: entry i of insertedUris is where entry i of inserted went.
     */
    static final List<Uri> insertedUris = new ArrayList<>();
    static final List<ContentValues> inserted = new ArrayList<>();
    /**
     * Maps a phone number to a display name, matched against the last segment of a lookup URI.
     */
    static final Map<String, String> contacts = new HashMap<>();
    /** Rows of the calendars table: id, display name. */
    static final List<Object[]> calendars = new ArrayList<>();
    /** Rows of content://sms/sent, newest first: date, status, body, address. */
    static final List<Object[]> sentSms = new ArrayList<>();

    /**
     * The real application; unlike the context that install returns, its getAssets is not mocked.
     */
    static Application app;
    /** Assets that answer the signature check with the hash of the package signature. */
    static AssetManager assets;
    static String signatureHash;

    /** Registers the providers and returns the context that the phone hands the app. */
    static Context install() throws Exception {
        // Every static list is cleared, so no rows carry over from an earlier test.
        insertedUris.clear();
        inserted.clear();
        contacts.clear();
        sentSms.clear();
        calendars.clear();
        calendars.add(new Object[] {"1", "Personal"});
        calendars.add(new Object[] {"2", "Work"});
        for (String authority : new String[] {"com.android.calendar", "com.android.contacts", "sms"})
            Robolectric.buildContentProvider(Host.class).create(authority);
        app = RuntimeEnvironment.getApplication();
        PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
        info.signatures = new Signature[] {new Signature("30820122")};
        // Computed with Util.sha1Hex from the signature's char string; every asset opened returns
        // these bytes, whatever the file name.
        signatureHash = Util.sha1Hex(info.signatures[0].toCharsString());
        assets = mock(AssetManager.class);
        when(assets.open(anyString())).thenAnswer(call -> new ByteArrayInputStream(signatureHash.getBytes()));
        // Only getAssets is overridden; every other call goes to the real application.
        return new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }

    static void settings(Consumer<AppPreferences> change) {
        // Reads, changes and saves the whole object, so settings the lambda leaves alone keep
        // their stored values.
        AppPreferences preferences = PrefsUtils.readPreference(app);
        change.accept(preferences);
        PrefsUtils.savePreference(app, preferences);
    }

    /** The values inserted under this path of the calendar provider ("events", "reminders"). */
    static List<ContentValues> rows(String path) {
        List<ContentValues> rows = new ArrayList<>();
        for (int i = 0; i < inserted.size(); i++)
            if (insertedUris.get(i).getPath().equals("/" + path))
                rows.add(inserted.get(i));
        return rows;
    }

    /** Runs the main looper until the condition holds, for the app's timers and AsyncTasks. */
    static void await(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        // Polls every 50 ms until the condition holds or the time runs out, and does not fail on
        // timeout.
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        // A last idle runs any work posted just before the loop ended.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        switch (uri.getAuthority()) {
        case "sms":
            // The SMS cursor has fixed columns whatever projection is asked for, and it holds
            // every row of sentSms.
            MatrixCursor sent = new MatrixCursor(new String[] {"date", "status", "body", "address"});
            for (Object[] row : sentSms)
                sent.addRow(row);
            return sent;
        case "com.android.calendar":
            // Columns take the projection's names, but rows stay in id-then-name order, so the
            // caller must ask for the id first.
            MatrixCursor rows = new MatrixCursor(projection);
            for (Object[] row : calendars)
                rows.addRow(row);
            return rows;
        default:
            MatrixCursor contact = new MatrixCursor(projection);
            // The number is the last path segment of the lookup URI; an unknown number gives an
            // empty cursor.
            String name = contacts.get(uri.getLastPathSegment());
            if (name != null) {
                Object[] row = new Object[projection.length];
                // "_id" gets "7", and every other requested column gets the name.
                for (int i = 0; i < row.length; i++)
                    row[i] = projection[i].equals("_id") ? "7" : name;
                contact.addRow(row);
            }
            return contact;
        }
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        // Both lists are appended under the provider's lock, so concurrent inserts keep them in
        // step.
        insertedUris.add(uri);
        inserted.add(values);
        // Ids follow the insert count, so the first row gets 1 and the next gets 2, as with an
        // event and then its reminder.
        return ContentUris.withAppendedId(uri, inserted.size());
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
