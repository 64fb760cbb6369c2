/*
 * Lets the user pick contacts that have an email address and queue invitations to them. A
 * CursorLoader queries email data rows, and showContacts wraps the result in DistinctCursor so
 * each address appears once. ContactsAdapter binds those rows and routes checkbox clicks to
 * setContactSelected. The selectedContacts map, keyed by email, is shared state: it restores
 * checkbox state when rows are rebound, and it drives a toolbar action mode whose count and invite
 * button show while at least one contact is selected. Tapping invite starts InviteContactsTask in
 * the background, sets RESULT_OK and finishes.
 */
package net.cyrinia.belezuca.ui;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.support.v7.widget.Toolbar;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.cyrinia.belezuca.R;
import net.cyrinia.belezuca.data.utils.EmailInvitationsHelper;
import net.cyrinia.belezuca.model.Contact;
import net.cyrinia.belezuca.ui.utils.ImageLoaderWrapper;
import net.cyrinia.belezuca.utils.SyncHelper;

public class InviteContactsActivity extends BaseActivity implements
        LoaderCallbacks<Cursor>, ActionMode.Callback {

    private TextView selectedCountView;

    /**
     * Picks the display-name column by platform level: Contacts.DISPLAY_NAME from Honeycomb on,
     * Email.DISPLAY_NAME before that; the same value feeds both the projection and the sort order.
     */
    private static final String nameColumn = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? ContactsContract.Contacts.DISPLAY_NAME
            : Email.DISPLAY_NAME;

    /**
     * Other code reads this projection by index, so the order must not change: 1 is the contact
     * id, 2 the name, 3 the address and 4 the photo id. Phone.NUMBER and Email.ADDRESS name the
     * same data column, so against Email.CONTENT_URI index 3 yields the email address.
     */
    private static final String[] projection = new String[] { Phone._ID,
            Phone.CONTACT_ID, nameColumn, Phone.NUMBER, Phone.PHOTO_ID };

    private ContactsAdapter adapter;
    private ListView listView;
    /**
     * Keyed by email address, so selecting two rows with the same address leaves one entry. It is
     * package-visible because the adapter reads it while binding rows.
     */
    Map<String, Contact> selectedContacts = new HashMap<String, Contact>();
    private ActionMode actionMode;
    /**
     * Only the most recently started task is kept here; sendInvitations cancels an earlier one
     * before replacing it.
     */
    private InviteContactsTask inviteTask;

    /**
     * Binds email rows to list items and reports checkbox changes back to the owning activity,
     * which holds the selection.
     */
    static class ContactsAdapter extends CursorAdapter {

        final InviteContactsActivity activity;
        private Drawable placeholderDrawable;

        public ContactsAdapter(InviteContactsActivity aActivity,
                Context context, Cursor c) {
            // The cursor may be null here; rows appear once the loader delivers data. The true
            // flag asks CursorAdapter to requery on content changes.
            super(context, c, true);
            activity = aActivity;
            // Loaded once per adapter and shared by every row that has no photo.
            placeholderDrawable = activity.getResources().getDrawable(R.drawable.ic_contact_picture_2);
        }

        /**
         * Stored as the view's tag so that bindView can reach child views without repeated
         * lookups. Each row gets its own ImageLoaderWrapper tied to that row's progress bar.
         */
        static class ViewHolder {
            final ContactsAdapter adapter;
            ProgressBar progressBar;
            ImageView photoView;
            TextView emailView;
            TextView nameView;
            ImageLoaderWrapper imageLoader;
            CheckBox checkBox;

            ViewHolder(ContactsAdapter anAdapter) {
                adapter = anAdapter;
            }
        }

        @Override
        public View newView(Context context, Cursor cursor, ViewGroup parent) {
            View view = activity.getLayoutInflater().inflate(
                    R.layout.invite_contact_item, null);
            ViewHolder holder = new ViewHolder(this);
            view.setTag(holder);
            holder.progressBar = (ProgressBar) view
                    .findViewById(android.R.id.progress);
            holder.photoView = (ImageView) view.findViewById(R.id.photo);
            holder.nameView = (TextView) view.findViewById(R.id.name);
            holder.emailView = (TextView) view.findViewById(R.id.email);
            holder.imageLoader = new ImageLoaderWrapper().setProgressBar(holder.progressBar);
            holder.checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            return view;
        }

        @Override
        public void bindView(View view, Context context, Cursor cursor) {
            ViewHolder holder = (ViewHolder) view.getTag();

            String photoUrl = getPhotoUrl(cursor);
            // A null photo id (column 4) means the contact has no photo, so the centered
            // placeholder is shown instead of loading the URI built above.
            if (cursor.isNull(4)) {
                holder.photoView.setScaleType(ImageView.ScaleType.CENTER);
                holder.imageLoader.showDrawable(placeholderDrawable,
                        holder.photoView);
            } else {
                holder.photoView
                        .setScaleType(ImageView.ScaleType.CENTER_CROP);
                holder.imageLoader.displayImage(photoUrl,
                        holder.photoView);
            }

            final String name = cursor.getString(2);
            final String email = cursor.getString(3);

            holder.nameView.setText(name);
            holder.emailView.setText(email);

            // Rows are recycled, so the checkbox state has to be rebuilt from the map on every
            // bind rather than left from the previous row.
            boolean selected = activity.selectedContacts.get(email) != null;
            holder.checkBox.setChecked(selected);

            // The listener is replaced on every bind so that it captures this row's email and
            // name. isChecked already reflects the toggled state when onClick runs.
            holder.checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    CheckBox checkBox = (CheckBox) v;
                    boolean checked = checkBox.isChecked();
                    activity.setContactSelected(email, name, checked);
                }
            });

        }

        /**
         * Appends the contact id from column 1 and the photo directory to the contacts URI. For
         * example, contact id 42 gives the contacts URI with /42/photo appended.
         */
        private String getPhotoUrl(Cursor cursor) {
            long contactId = cursor.getLong(1);
            Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
            Uri photoUri = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY);
            String photoUrl = photoUri.toString();
            return photoUrl;
        }

    }

    /**
     * Exposes only the first row for each distinct value of the given column.
     */
    static class DistinctCursor extends CursorWrapper {
        /**
         * Maps each visible position to a row position in the wrapped cursor.
         */
        List<Integer> positions;
        int column;
        Cursor cursor;

        public DistinctCursor(final Cursor cursor, int column) {
            super(cursor);
            this.cursor = cursor;
            this.column = column;
            // Rebuilds the position map whenever the underlying data changes, but skips this once
            // the wrapped cursor is closed.
            registerContentObserver(new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange) {
                    if (!cursor.isClosed()) {
                        computePositions();
                    }
                }
            });
            computePositions();
        }

        /**
         * Walks the inner cursor directly, because this wrapper's moveToPosition override reads
         * positions, which is the list being rebuilt. The first row for each value wins. With rows
         * [Ann a@x, Bob a@x, Bob b@x], positions becomes [0, 2] and getCount returns 2.
         */
        final void computePositions() {
            int count = cursor.getCount();
            positions = new ArrayList<Integer>(count);
            Set<String> retrived = new HashSet<String>(cursor.getCount());
            cursor.moveToPosition(-1);
            while (cursor.moveToNext()) {
                String email = cursor.getString(column);
                if (!retrived.contains(email)) {
                    retrived.add(email);
                    positions.add(cursor.getPosition());
                }
            }
            // Leaves the inner cursor before the first row so that later reads start from a known
            // place.
            cursor.moveToPosition(-1);

        }

        @Override
        public boolean requery() {
            // The map is rebuilt on first use after the inner cursor has reloaded its rows.
            positions = null;
            return super.requery();
        }

        private List<Integer> positions() {
            if (positions == null) {
                computePositions();
            }
            return positions;
        }

        @Override
        public int getCount() {
            return positions().size();
        }

        @Override
        public boolean moveToPosition(int position) {
            // Translates a visible position into the wrapped one; in the example above, position 1
            // moves the inner cursor to row 2.
            return super.moveToPosition(positions().get(position));
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invite_contacts);

        listView = (ListView) findViewById(android.R.id.list);
        // Starts with no cursor; the loader callback supplies data later.
        adapter = new ContactsAdapter(this, this, null);
        listView.setAdapter(adapter);

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the platform contacts screen so the user can add or edit contacts outside
                // this screen.
                Intent i = new Intent(Intent.ACTION_VIEW,
                        ContactsContract.Contacts.CONTENT_URI);
                startActivity(i);
            }
        });

        loadContacts();
    }

    private void loadContacts() {
        // restartLoader with id 0 discards any earlier loader under that id and queries afresh.
        getSupportLoaderManager().restartLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri contentUri = Email.CONTENT_URI;
        // Because rows are sorted by name and then address, DistinctCursor keeps, for each
        // duplicated address, the row whose name sorts first.
        String sortOrder = nameColumn + ", " + Phone.NUMBER; // sort by contact name, email
        // Keeps only contacts in visible groups whose address column is not null.
        return new CursorLoader(this, contentUri, projection,
                ContactsContract.Contacts.IN_VISIBLE_GROUP + " = 1 and " + Phone.NUMBER + " is not null", null,
                sortOrder);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        showContacts(loader, cursor);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Called when the loader's cursor is about to become unusable; the adapter is handed null
        // in place of a wrapper.
        adapter.swapCursor(null);
    }

    public void showContacts(Loader<Cursor> loader, Cursor cursor) {
        // Column 3 is the address, so rows that share an address are collapsed into one.
        adapter.swapCursor(new DistinctCursor(cursor, 3));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

        // Finishing here sets no result, so the caller receives RESULT_CANCELED. super is still
        // called afterwards.
        case android.R.id.home:
            finish();
            break;

        default:
            break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * The task starts before finish. It is a static nested class with no reference to the
     * activity, so it keeps running after the screen closes. RESULT_OK is the value
     * InviteFriendsActivity checks for.
     */
    final void submitInvitations() {
        sendInvitations();

        setResult(RESULT_OK);
        finish();
    }

    private void sendInvitations() {

        if (inviteTask != null) {
            // Passing false lets a running doInBackground finish rather than interrupting it.
            inviteTask.cancel(false);
        }

        Collection<Contact> contactsCollection = selectedContacts.values();
        // Copies the selection into an array so that later changes to the map, such as the clear
        // in onDestroyActionMode, do not alter what the task sends.
        Contact[] contacts = new Contact[contactsCollection.size()];
        contactsCollection.toArray(contacts);
        inviteTask = new InviteContactsTask(contacts);
        inviteTask.execute();

    }

    static class InviteContactsTask extends AsyncTask<Void, Void, Void> {

        Contact[] contacts;

        InviteContactsTask(Contact[] contacts) {
            this.contacts = contacts;
        }

        @Override
        protected Void doInBackground(Void... params) {
            return sendInvites(params);
        }

        /**
         * Runs on the background thread. It passes the contacts to EmailInvitationsHelper, then
         * starts the sync service, and returns null because the task has no result.
         */
        protected Void sendInvites(Void... params) {
            EmailInvitationsHelper.replaceEmailInvitations(contacts);
            SyncHelper.startSyncService();
            return null;
        }

    }

    /**
     *  ActionMode.Callback methods
     */


    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // Returning true lets the mode start with an empty menu; updateActionMode supplies the
        // custom view afterwards.
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return true;
    }

    /**
     * Runs both when the user dismisses the mode and when hideActionMode calls finish. It resets
     * the whole selection; the rebinding that invalidateViews requests reads the emptied map, so
     * every checkbox shows unchecked.
     */
    @Override
    public void onDestroyActionMode(ActionMode mode) {
        clearActionMode();
        listView.clearChoices();
        listView.invalidateViews();
        selectedContacts.clear();

    }

    /**
     * Keeps this rule: an empty selection closes the action mode, and any other selection opens it
     * or refreshes its count.
     */
    private void setContactSelected(String email, String name, boolean selected) {

        if (selected) {
            Contact contact = new Contact();
            contact.name = name;
            contact.email = email;
            selectedContacts.put(email, contact);
        } else {
            selectedContacts.remove(email);
        }

        if (selectedContacts.isEmpty()) {
            hideActionMode();
        } else {
            updateActionMode();
        }

    }

    private void updateActionMode() {

        // Only the first selection builds the custom view and starts the mode; later calls just
        // update the count.
        if (!isActionModeActive()) {
            View actionModeView = getLayoutInflater().inflate(R.layout.invite_contacts_action_mode, null);
            selectedCountView = (TextView) actionModeView.findViewById(android.R.id.title);
            actionModeView.findViewById(R.id.invite_button).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            submitInvitations();
                        }
                    }
            );
            
            TextView buttonTextView = (TextView) actionModeView.findViewById(R.id.invite_button_text);
            buttonTextView.setText(R.string.menu_invite_contacts);
            
            Toolbar toolbar = getToolbar();
            // Started from the toolbar with this activity as its callback, so dismissing the mode
            // ends in onDestroyActionMode.
            actionMode = toolbar.startActionMode(this);
            
            actionMode.setCustomView(actionModeView);
        }

        int selectedCount = selectedContacts.size();
        // Uses the plural resource, passing the count both to pick the plural form and as the
        // format argument; for example, 3 selections use the form for 3.
        String countText = getResources().getQuantityString(R.plurals.selected_contacts_count, selectedCount, selectedCount);
        setCountText(countText);

    }

    private void hideActionMode() {
        if (actionMode != null) {
            // finish calls back into onDestroyActionMode, which clears the state. clearActionMode
            // is repeated here so the field is reset even when no mode existed.
            actionMode.finish();
        }
        clearActionMode();
    }

    private void clearActionMode() {
        actionMode = null;
    }

    private boolean isActionModeActive() {
        return actionMode != null;
    }


    /**
     * selectedCountView is set only when updateActionMode creates the mode view, so this must not
     * run before that.
     */
    public void setCountText(String text) {
        selectedCountView.setText(text);
    }

}
