/*
 * Backs the contacts ListView: getView fills recycled cells from a list of ClassContact, loading
 * each photo in the background with two content-provider queries (phone number to photo id, then
 * photo id to bitmap), and sets the call, SMS and per-package status icons. The constructor builds
 * the fast-scroll index once from the list in its current order, mapping each first letter or
 * digit (accents stripped, anything else folded into "~") to the position where its run starts.
 * getPositionForSection and getSectionForPosition read that index. Filtering matches a lowercase
 * query against names and numbers and publishes by installing a new adapter on
 * ViewContacts.base.listViewContacts, which rebuilds the index for the filtered list. Photo loads
 * are capped by a static counter shared by every instance.
 */
package com.galbeza.vybe.adapters;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.provider.ContactsContract;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.galbeza.vybe.R;
import com.galbeza.vybe.classes.ClassContact;
import com.galbeza.vybe.classes.ClassPackage;
import com.galbeza.vybe.views.ViewContacts;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**
 * AdapterContacts handles the contacts list, section selector and search filter.
 *
 */
public class AdapterContacts extends BaseAdapter implements SectionIndexer, Filterable {
    /**
     * Holds the views found once per inflated cell and is stored as the cell's tag. index is the
     * position the cell was last bound to; the photo callback compares it with its own position to
     * tell whether the cell has since been recycled for another row.
     */
    public static class ViewHolder {
        /**
         * One status ImageView per entry of the package list, in the same order, so entry i
         * belongs to packageList.get(i) in getView.
         */
        ArrayList<ImageView> imageStatusList;

        ImageView image;
        ImageView imageStatusCall;
        ImageView imageStatusSMS;

        TextView name;
        TextView number;

        int index;
    }

    /**
     * Static, so it is shared by all adapters, including the ones the filter creates. getView
     * raises it when a photo load starts, and onPostExecute lowers it on the UI thread.
     */
    private static int threadCount = 0;
    /**
     * A load starts only while threadCount <= 8, so up to nine can run at once. A contact skipped
     * here keeps its image flag unset and is tried again on a later getView.
     */
    private static final int MAX_THREAD_COUNT = 8;

    private Context context;

    private ArrayList<ClassContact> contacts;

    /**
     * Maps a section title to the first list position of its run; filled in
     * setAlphabeticFastScroll.
     */
    private HashMap<String, Integer> sectionIndexer;
    /**
     * The sorted keys of sectionIndexer. The list form serves indexOf in getSectionForPosition,
     * and the array form is what getSections hands to the list.
     */
    private ArrayList<String> sectionList;
    private String[] sections;

    public AdapterContacts(Activity context, ArrayList<ClassContact> contacts) {
        this.context = context;
        this.contacts = contacts;

        // The section index is computed only here, from the list as it is at construction.
        setAlphabeticFastScroll();
    }

    // Populate each cell in the Contacts ListView.
    public View getView(final int position, View convertView, final ViewGroup parent) {
        final ClassContact contact = contacts.get(position);
        // Fetched on every call; imageStatusList was sized from this list when the cell was
        // inflated, so the loop below assumes the list has kept the same size and order.
        final ArrayList<ClassPackage> packageList = ClassPackage.getPackageListForContacts();
        final int packageListSize = packageList.size();

        final ViewHolder viewHolder;

        // Construct the necessary elements of the cell.
        if (convertView == null) {
            LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = vi.inflate(R.layout.contacts_item, parent, false);

            viewHolder = new ViewHolder();
            // Storing the holder lets a recycled cell skip the findViewById lookups.
            convertView.setTag(viewHolder);

            viewHolder.name = (TextView) convertView.findViewById(R.id.textViewContactName);
            viewHolder.number = (TextView) convertView.findViewById(R.id.textViewContactNumber);

            viewHolder.image = (ImageView) convertView.findViewById(R.id.imageViewContact);
            viewHolder.imageStatusCall = (ImageView) convertView.findViewById(R.id.imageViewVibrationStatusCall);
            viewHolder.imageStatusSMS = (ImageView) convertView.findViewById(R.id.imageViewVibrationStatusSMS);

            viewHolder.imageStatusList = new ArrayList<ImageView>();
            for (int i = 0; i < packageListSize; i++) {
                ClassPackage newPackage = packageList.get(i);
                // Each package supplies the id of its own status ImageView inside the
                // contacts_item layout.
                ImageView newImageView = (ImageView) convertView.findViewById(newPackage.getViewListStatusImage());
                viewHolder.imageStatusList.add(newImageView);
            }
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        viewHolder.name.setText(contact.getName());
        viewHolder.number.setText(contact.getNumber());

        // Asynchronously load the thumbnail images.
        viewHolder.index = position;
        // isImageSet becomes true only when a load finishes, so until then a later getView for the
        // same contact can start another load if the cap allows.
        if (!contact.getIsImageSet() && threadCount <= MAX_THREAD_COUNT) {
            // If the image hasn't been set, look up the photo id from the contact's number and asynchronously fetch the image.
            threadCount += 1;

            // This local task captures contact, position and viewHolder; the queries run in
            // doInBackground off the UI thread, and the view update runs in onPostExecute on it.
            class LoadThumbnails extends AsyncTask<Void, Integer, Void> {
                @Override
                protected Void doInBackground(Void... params) {
                    // The image is stored on the contact only when both the id lookup and the
                    // decode succeed; otherwise it stays unset.
                    Integer thumbnailId = fetchThumbnailId(contact.getNumber());
                    if (thumbnailId != null) {
                        Bitmap thumbnail = fetchThumbnail(thumbnailId);
                        if (thumbnail != null) {
                            contact.setImage(thumbnail);
                        }
                    }

                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    // Set whether or not a photo was found, so a contact without one is not
                    // queried again and falls back to the placeholder.
                    contact.setIsImageSet(true);
                    threadCount -= 1;

                    // The cell is updated only if it still shows this position; if it was recycled
                    // for another row, the bitmap stays on the contact and appears the next time
                    // that contact is bound.
                    if (position == viewHolder.index) {
                        Bitmap bitmap = contact.getImage();
                        if (bitmap != null) {
                            viewHolder.image.setImageBitmap(bitmap);
                        }
                        else {
                            viewHolder.image.setImageBitmap(BitmapFactory.decodeResource(ViewContacts.base.getResources(), R.drawable.contact_item_empty));
                        }
                    }
                }
            }

            new LoadThumbnails().execute();
        }

        // Show the contact thumbnail if it has been loaded, otherwise the empty placeholder.
        Bitmap bitmap = contact.getImage();
        // Shown only when an image exists and its load has finished; otherwise the cell, possibly
        // recycled, is reset to the placeholder.
        if (bitmap != null && contact.getIsImageSet()) {
            viewHolder.image.setImageBitmap(bitmap);
        }
        else {
            viewHolder.image.setImageBitmap(BitmapFactory.decodeResource(ViewContacts.base.getResources(), R.drawable.contact_item_empty));
        }

        // If the contact has vybrations set, make the matching status ImageViews visible.
        if (contact.getIsCallVybrationSet()) {
            viewHolder.imageStatusCall.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.imageStatusCall.setVisibility(View.INVISIBLE);
        }

        if (contact.getIsSMSVybrationSet()) {
            viewHolder.imageStatusSMS.setVisibility(View.VISIBLE);
        }
        else {
            viewHolder.imageStatusSMS.setVisibility(View.INVISIBLE);
        }

        // Index i matches the order used to fill imageStatusList when the cell was inflated.
        for (int i = 0; i < packageListSize; i++) {
            ClassPackage newPackage = packageList.get(i);
            if (contact.getIsThirdPartyVybrationSet(newPackage.getName())) {
                viewHolder.imageStatusList.get(i).setVisibility(View.VISIBLE);
            }
            else {
                viewHolder.imageStatusList.get(i).setVisibility(View.INVISIBLE);
            }
        }

        // If this cell is selected, set it to the selected colour.
        final ListView lv = (ListView) parent;
        // Selection colours are applied only in a choice mode; with CHOICE_MODE_NONE the
        // background is left as it is.
        if (lv.getChoiceMode() != AbsListView.CHOICE_MODE_NONE) {
            SparseBooleanArray checked = lv.getCheckedItemPositions();
            if (checked.get(position)) {
                convertView.setBackgroundColor(context.getResources().getColor(R.color.selection));
            }
            else {
                convertView.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            }
        }

        return convertView;
    }

    // Get the number of contacts in the list.
    public int getCount() {
        return contacts.size();
    }

    // Get the contact at the index "position".
    public Object getItem(int position) {
        return contacts.get(position);
    }

    // Get the ID of the list item at "position".
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when the list is filtered.
        return position;
    }

    // Get the photo id from the phone number.
    private Integer fetchThumbnailId(String number) {
        final String[] PHOTO_ID_PROJECTION = new String[] { ContactsContract.Contacts.PHOTO_ID };

        Integer thumbnailId = null;
        boolean usable = true;
        Cursor cursor = null;

        try {
            // The phone filter URI finds contacts whose number matches; sorting by display name
            // makes the first row, the one read below, the first match in name order.
            Uri uri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, Uri.encode(number));
            cursor = context.getContentResolver().query(uri, PHOTO_ID_PROJECTION, null, null, ContactsContract.Contacts.DISPLAY_NAME + " ASC");

            // With no matching row, thumbnailId stays null and the caller skips the bitmap query.
            if (cursor.moveToFirst()) {
                thumbnailId = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));
            }
        }
        catch (Exception e) {
            // Any failure yields null. Clearing usable makes the finally block, which still runs
            // after this return, skip closing the cursor.
            usable = false;
            return null;
        }
        finally {
            if (usable) {
                cursor.close();
            }
        }

        return thumbnailId;
    }

    // Get the contact bitmap from the photo id.
    final Bitmap fetchThumbnail(final int thumbnailId) {
        final String[] PHOTO_BITMAP_PROJECTION = new String[] { ContactsContract.CommonDataKinds.Photo.PHOTO };

        Bitmap thumbnail = null;
        boolean usable = true;
        Cursor cursor = null;

        try {
            Uri uri = ContactsContract.Data.CONTENT_URI;
            // Appending the photo id addresses the single data row that holds the photo blob.
            uri = ContentUris.withAppendedId(uri, thumbnailId);
            cursor = context.getContentResolver().query(uri, PHOTO_BITMAP_PROJECTION, null, null, null);

            if (cursor.moveToFirst()) {
                // Column 0 is PHOTO, the only projected column.
                final byte[] thumbnailBytes = cursor.getBlob(0);
                if (thumbnailBytes != null) {
                    // decodeByteArray returns null for bytes it cannot decode, which leaves
                    // thumbnail null.
                    thumbnail = BitmapFactory.decodeByteArray(thumbnailBytes, 0, thumbnailBytes.length);
                }
            }
        }
        catch (Exception e) {
            usable = false;
            return null;
        }
        finally {
            if (usable) {
                cursor.close();
            }
        }

        return thumbnail;
    }

    // Get an ordered list of the alphabet and numbers, for the section index.
    private ArrayList<String> getSectionArrayList() {
        // Only membership is checked against this list, and the final section order comes from
        // sorting, so the order here does not matter.
        ArrayList<String> alphabetical = new ArrayList<String>();
        alphabetical.add("A");
        alphabetical.add("B");
        alphabetical.add("C");
        alphabetical.add("D");
        alphabetical.add("E");
        alphabetical.add("F");
        alphabetical.add("G");
        alphabetical.add("H");
        alphabetical.add("I");
        alphabetical.add("J");
        alphabetical.add("K");
        alphabetical.add("L");
        alphabetical.add("M");
        alphabetical.add("N");
        alphabetical.add("O");
        alphabetical.add("P");
        alphabetical.add("Q");
        alphabetical.add("R");
        alphabetical.add("S");
        alphabetical.add("T");
        alphabetical.add("U");
        alphabetical.add("V");
        alphabetical.add("W");
        alphabetical.add("X");
        alphabetical.add("Y");
        alphabetical.add("Z");
        alphabetical.add("0");
        alphabetical.add("1");
        alphabetical.add("2");
        alphabetical.add("3");
        alphabetical.add("4");
        alphabetical.add("5");
        alphabetical.add("6");
        alphabetical.add("7");
        alphabetical.add("8");
        alphabetical.add("9");

        return alphabetical;
    }

    // Strip accents from the contact name.
    @TargetApi(Build.VERSION_CODES.GINGERBREAD)
    public static String removeAccents(String str) {
        // Null passes through unchanged.
        if (str == null) {
            return null;
        }

        // NFD splits an accented letter into its base letter plus combining marks, and the regex
        // deletes the marks: "É" becomes "E" followed by U+0301, which leaves "E".
        return Normalizer.normalize(str, Normalizer.Form.NFD).replaceAll("\\p{InCombiningDiacriticalMarks}+", "");
    }

    // Set the fast scroll sections in the sectionIndexer list, for each section of the contact list.
    private void setAlphabeticFastScroll() {
        // Get the arraylist with the indexes to be used for the section index.
        ArrayList<String> sectionArrayList = getSectionArrayList();

        // Create an hashmap to cache the section title and position.
        sectionIndexer = new HashMap<String, Integer>();

        // Assumes the contacts are grouped by first character, since a section is recorded only
        // where the character changes.
        int size = contacts.size();
        // Starting with "" makes the first non-empty name always open a section.
        String oldCh = "";
        for (int x = 0; x < size; x++) {
            String s = contacts.get(x).getName();
            if (s.length() > 0) {
                String ch = s.substring(0, 1);
                // Uppercasing before stripping accents lets "émile" fall under "E".
                ch = ch.toUpperCase();

                ch = removeAccents(ch);

                if (!sectionArrayList.contains(ch)) {
                    // Anything that is not A–Z or 0–9 shares the "~" section.
                    ch = "~";
                }

                // Only the start of each run is stored. For ["Anna", "Alex", "Bob", "+44"] this
                // gives A→0, B→2, ~→3. If a character shows up again in a later run, put
                // overwrites its entry with the later start.
                if (!oldCh.equals(ch)) {
                    sectionIndexer.put(ch, x);
                    oldCh = ch;
                }
            }
            else {
                // An empty name moves the current section's entry to this position, or creates a
                // "" entry if no section has opened yet.
                sectionIndexer.put(oldCh, x);
            }
        }

        // Set each section of the sectionIndexer arraylist, sorted.
        sectionList = new ArrayList<String>(sectionIndexer.keySet());
        // Strings sort by character code, so digits come before letters and "~" after them: keys
        // {A, B, ~, 0} become [0, A, B, ~]. This order defines the section numbers the ListView
        // uses.
        Collections.sort(sectionList);
        sections = new String[sectionList.size()];
        sectionList.toArray(sections);
    }

    /**
     * SectionIndexer methods
     *
     */

    // Get the position in the list for the section.
    public int getPositionForSection(int section) {
        int position = 0;

        try {
            // An out-of-range section, or a missing key whose null cannot unbox, is caught and
            // leaves position 0.
            position = sectionIndexer.get(sections[section]);
        }
        catch (Exception e) {
        }

        return position;
    }

    // Get the section index for the list position.
    public int getSectionForPosition(int position) {
        int index = 0;

        try {
            String ch = contacts.get(position).getName().substring(0, 1);
            ch = removeAccents(ch.toUpperCase());
            // As in setAlphabeticFastScroll, a character without its own section is under "~".
            // An empty name or a bad position leaves 0.
            if (!sectionList.contains(ch)) ch = "~";
            // The result indexes the same sorted order as the sections array, so it pairs with
            // getPositionForSection.
            index = sectionList.indexOf(ch);
        }
        catch (Exception e) {
        }

        return index;
    }

    // Get the sections for the index.
    public Object[] getSections() {
        return sections;
    }

    /**
     * Filter methods
     *
     */

    // Handle the contact filter result in the Contacts class.
    public Filter getFilter() {
        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                // Lowercasing both sides makes the match case-insensitive: "an" matches "Anna" as
                // well as "Joan". Filter runs this method on a worker thread.
                constraint = constraint.toString().toLowerCase();
                FilterResults newFilterResults = new FilterResults();
                if (constraint != null && constraint.length() > 0) {
                    ArrayList<ClassContact> auxData = new ArrayList<ClassContact>();
                    int size = contacts.size();

                    for (int i = 0; i < size; i++) {
                        if (contacts.get(i).getName().toLowerCase().contains(constraint) || contacts.get(i).getNumber().toLowerCase().contains(constraint)) {
                            auxData.add(contacts.get(i));
                        }
                    }

                    newFilterResults.count = auxData.size();
                    newFilterResults.values = auxData;
                }
                else {
                    // An empty query gives back the whole list unchanged.
                    newFilterResults.count = contacts.size();
                    newFilterResults.values = contacts;
                }

                return newFilterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                try {
                    ArrayList<ClassContact> newData = (ArrayList<ClassContact>) results.values;
                    // Runs on the UI thread. The new adapter wraps the result list and builds its
                    // own section index; if anything throws, the previous adapter stays in place.
                    AdapterContacts adapter = new AdapterContacts(ViewContacts.base, newData);
                    ViewContacts.base.listViewContacts.setAdapter(adapter);
                }
                catch (Exception e) {
                }
            }
        };

        return filter;
    }
}
