/*
 * Serves the contacts authority in tests from two static lists filled by serve, which also
 * registers the provider. query answers three kinds of URI: a phone filter lookup returns the
 * photo id of each row whose number equals the last path segment, the phone list returns every
 * name and number, and any other URI is read as a photo id. Photo ids are 1-based positions in
 * photos, and 0 means no photo. The write methods change nothing.
 */
package com.galbeza.vybe;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import java.util.ArrayList;

import org.robolectric.Robolectric;

/**
 * The phone's contacts provider, as the host serves it: phone rows (name, number, photo id), the
 * phone lookup by number and the photo rows of the data table.
 */
public class ContactsHost extends ContentProvider {

    /**
     * Rows of name, number and photo id.
     */
    private static final ArrayList<Object[]> phones = new ArrayList<Object[]>();
    /**
     * Photo id n is photos.get(n - 1).
     */
    private static final ArrayList<byte[]> photos = new ArrayList<byte[]>();

    /** Serves these contacts: name, number, then the photo's bytes or null, for each. */
    public static void serve(Object... contacts) {
        phones.clear();
        photos.clear();
        // Arguments come in triples, so the count must be a multiple of three. Example: Ann with
        // bytes and then Bob with null give Ann photo id 1 and Bob 0.
        for (int i = 0; i < contacts.length; i += 3) {
            phones.add(new Object[] {contacts[i], contacts[i + 1], contacts[i + 2] == null ? 0 : photos.size() + 1});
            if (contacts[i + 2] != null) photos.add((byte[]) contacts[i + 2]);
        }
        Robolectric.setupContentProvider(ContactsHost.class, ContactsContract.AUTHORITY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        String path = uri.getPath();
        // The filter path extends the phone list path, so it is tested first; otherwise lookups
        // would get the whole list.
        if (path.startsWith(Phone.CONTENT_FILTER_URI.getPath())) {
            MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.Contacts.PHOTO_ID});
            for (Object[] phone : phones) {
                // Numbers are compared as exact strings, with no normalising.
                if (phone[1].equals(uri.getLastPathSegment())) cursor.addRow(new Object[] {phone[2]});
            }
            return cursor;
        }
        if (path.startsWith(Phone.CONTENT_URI.getPath())) {
            MatrixCursor cursor = new MatrixCursor(new String[] {Phone.DISPLAY_NAME, Phone.DATA1});
            for (Object[] phone : phones) cursor.addRow(new Object[] {phone[0], phone[1]});
            return cursor;
        }
        MatrixCursor cursor = new MatrixCursor(new String[] {ContactsContract.CommonDataKinds.Photo.PHOTO});
        // The last segment must be an integer, or parseInt throws. An id of 0 or beyond the list
        // returns an empty cursor.
        int id = Integer.parseInt(uri.getLastPathSegment());
        if (id > 0 && id <= photos.size()) cursor.addRow(new Object[] {photos.get(id - 1)});
        return cursor;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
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
