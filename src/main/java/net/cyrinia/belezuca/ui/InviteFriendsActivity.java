/*
 * Shows an invite-friends intro screen: a three-page tutorial pager with a page indicator, a grid
 * of nine contact photos, and handlers to open invitations, expand more information, or leave. A
 * loader queries visible contacts that have photos, most contacted first. showPhotos turns them
 * into photo URIs and fills the grid with random picks. Contact choice happens in
 * InviteContactsActivity, which is started for a result; when it returns RESULT_OK a toast is
 * shown and this screen finishes as well.
 */
package net.cyrinia.belezuca.ui;

import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.viewpagerindicator.CirclePageIndicator;

import java.util.Random;

import net.cyrinia.belezuca.R;

public class InviteFriendsActivity extends BaseActivity implements
        LoaderCallbacks<Cursor> {

    TextView titleView;
    View introView;
    View contentView;
    ViewPager viewPager;
    CirclePageIndicator pageIndicator;
    TextView subtitleView;

    /**
     * Set once by expandModeInfo; no shown code resets it, so the info expands at most once per
     * instance.
     */
    private boolean modeInfoShown;
    
    /**
     * Builds the three tutorial pages, each with a title and an icon chosen by position.
     */
    static class TutorialPageAdapter extends ViewPagerAdapter {

        final InviteFriendsActivity activity;

        public TutorialPageAdapter(InviteFriendsActivity aActivity, Context context) {
            super(context);
            activity = aActivity;
        }

        @Override
        protected View createPageView(LayoutInflater inflater, int position) {
            View pageView = inflater.inflate(R.layout.tutorial_page, null);

            ImageView iconView = (ImageView) pageView.findViewById(R.id.tutorial_page_icon);
            int titleResId;
            int iconResId;
            // Maps position 0 to the getting-along page, 1 to joining groups and 2 to creating
            // meetings, each paired with its own drawable.
            switch (position) {
                case 0:
                    titleResId = R.string.getting_along_page_title;
                    iconResId = R.drawable.tutorial_image_2;
                    break;
                case 1:
                    titleResId = R.string.joining_groups_page_title;
                    iconResId = R.drawable.tutorial_image_3;
                    break;
                case 2:
                    titleResId = R.string.creating_meetings_page_title;
                    iconResId = R.drawable.tutorial_image_1;
                    break;
                default:
                    // Only reachable for positions outside 0 to 2, which getCount's value of 3
                    // rules out.
                    throw new UnsupportedOperationException("Invalid page position!");
            }
            TextView titleView = (TextView) pageView.findViewById(android.R.id.title);
            titleView.setText(titleResId);
            iconView.setImageResource(iconResId);

            return pageView;
        }

        @Override
        public int getCount() {
            // Must match the number of cases in createPageView's switch; a larger value would
            // reach the exception.
            return 3;
        }

    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_invite_friends);
        titleView = (TextView) findViewById(android.R.id.title);
        introView = (View) findViewById(R.id.intro);
        contentView = (View) findViewById(R.id.content);
        viewPager = (ViewPager) findViewById(R.id.pager);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);

        subtitleView = (TextView) findViewById(R.id.subtitle);
        getSupportActionBar().setIcon(null);
        getSupportActionBar().setTitle(R.string.title_invite_friends);
        viewPager.setAdapter(new TutorialPageAdapter(this, this));
        // The transformer is given the id of the icon view that each tutorial page contains.
        PanPageTransformer transformer = new PanPageTransformer(R.id.tutorial_page_icon);
        viewPager.setPageTransformer(false, transformer);
        pageIndicator.setViewPager(viewPager);
        
        // initLoader reuses an existing loader with this id, for example after a configuration
        // change, rather than querying again.
        getSupportLoaderManager().initLoader(482, null, this);
	}

    @Override
    protected boolean isDrawerEnabled() {
        return false;
    }

    @Override
    protected boolean isSearchEnabled() {
        return false;
    }

    @Override
    protected boolean isFabEnabled() {
        return false;
    }

    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Selects visible contacts with a photo id and orders them by times contacted, highest
        // first. Only the _ID column is fetched, since photo URIs are built from it.
        return new CursorLoader(this, ContactsContract.Contacts.CONTENT_URI,
                new String[]{ContactsContract.Contacts._ID},
                ContactsContract.Contacts.PHOTO_ID + " is not null and " +
                        ContactsContract.Contacts.IN_VISIBLE_GROUP + " = 1",
                null, ContactsContract.Contacts.TIMES_CONTACTED + " desc");
    }

    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
        showPhotos(loader, cursor);
    }

    /**
     * Nothing to release: showPhotos copies the needed data into strings and keeps no reference to
     * the cursor.
     */
    public void onLoaderReset(Loader<Cursor> loader) {

    }

    private Handler handler = new Handler();

    // Fills the photo grid with random contact photos, or placeholders when there are too few.
    public void showPhotos(Loader<Cursor> loader, Cursor cursor) {

        String[] photoUris = new String[cursor.getCount()];
        int count = 0;
        cursor.moveToPosition(-1);
        while (cursor.moveToNext()) {
            Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, cursor.getLong(0));
            photoUris[count++] = Uri.withAppendedPath(contactUri, ContactsContract.Contacts.Photo.CONTENT_DIRECTORY).toString();
        }

        ImageView image01 = (ImageView) findViewById(R.id.image_01);
        ImageView image02 = (ImageView) findViewById(R.id.image_02);
        ImageView image04 = (ImageView) findViewById(R.id.image_04);
        ImageView image06 = (ImageView) findViewById(R.id.image_06);
        ImageView image08 = (ImageView) findViewById(R.id.image_08);
        ImageView image11 = (ImageView) findViewById(R.id.image_11);
        ImageView image13 = (ImageView) findViewById(R.id.image_13);
        ImageView image15 = (ImageView) findViewById(R.id.image_15);
        ImageView image18 = (ImageView) findViewById(R.id.image_18);

        Uri uri01 = null;
        Uri uri02 = null;
        Uri uri04 = null;
        Uri uri06 = null;
        Uri uri08 = null;
        Uri uri11 = null;
        Uri uri13 = null;
        Uri uri15 = null;
        Uri uri18 = null;

        int nameCount = photoUris.length;

        // With fewer than five photo contacts, every one of the nine cells gets the placeholder.
        // For example, four contacts with photos still produce an all-placeholder grid.
        if (nameCount < 5) {
            image01.setImageDrawable(getResources().getDrawable(R.drawable.ic_contact_picture_2));
            image02.setImageDrawable(getResources().getDrawable(R.drawable.ic_contact_picture_2));
            image04.setImageDrawable(getResources().getDrawable(R.drawable.ic_contact_picture_2));
            image06.setImageDrawable(getResources().getDrawable(R.drawable.ic_contact_picture_2));
            image08.setImageDrawable(getResources().getDrawable(R.drawable.ic_contact_picture_2));
            image11.setImageDrawable(getResources().getDrawable(R.drawable.ic_contact_picture_2));
            image13.setImageDrawable(getResources().getDrawable(R.drawable.ic_contact_picture_2));
            image15.setImageDrawable(getResources().getDrawable(R.drawable.ic_contact_picture_2));
            image18.setImageDrawable(getResources().getDrawable(R.drawable.ic_contact_picture_2));
        } else {
            // Each cell draws an index with replacement, so the same photo can appear in several
            // cells. With five contacts, each draw is 0 to 4.
            Random random = new Random();

            int index;

            index = random.nextInt(nameCount);
            uri01 = Uri.parse(photoUris[index]);

            index = random.nextInt(nameCount);
            uri02 = Uri.parse(photoUris[index]);

            index = random.nextInt(nameCount);
            uri04 = Uri.parse(photoUris[index]);

            index = random.nextInt(nameCount);
            uri06 = Uri.parse(photoUris[index]);

            index = random.nextInt(nameCount);
            uri08 = Uri.parse(photoUris[index]);

            index = random.nextInt(nameCount);
            uri11 = Uri.parse(photoUris[index]);

            index = random.nextInt(nameCount);
            uri13 = Uri.parse(photoUris[index]);

            index = random.nextInt(nameCount);
            uri15 = Uri.parse(photoUris[index]);

            index = random.nextInt(nameCount);
            uri18 = Uri.parse(photoUris[index]);

            // The picks are placed in a fixed crossed order rather than by name: uri01 goes to
            // image08, uri02 to image04, and so on down to uri18 in image06.
            if (uri01 == null) {
                image08.setImageDrawable(getResources().getDrawable(R.drawable.ic_contact_picture_2));
            } else {
                image08.setImageURI(uri01);
            }

            if (uri02 == null) {
                image04.setImageDrawable(getResources().getDrawable(R.drawable.ic_contact_picture_2));
            } else {
                image04.setImageURI(uri02);
            }

            if (uri04 == null) {
                image13.setImageDrawable(getResources().getDrawable(R.drawable.ic_contact_picture_2));
            } else {
                image13.setImageURI(uri04);
            }

            if (uri06 == null) {
                image01.setImageDrawable(getResources().getDrawable(R.drawable.ic_contact_picture_2));
            } else {
                image01.setImageURI(uri06);
            }

            if (uri08 == null) {
                image18.setImageDrawable(getResources().getDrawable(R.drawable.ic_contact_picture_2));
            } else {
                image18.setImageURI(uri08);
            }

            if (uri11 == null) {
                image02.setImageDrawable(getResources().getDrawable(R.drawable.ic_contact_picture_2));
            } else {
                image02.setImageURI(uri11);
            }

            if (uri13 == null) {
                image11.setImageDrawable(getResources().getDrawable(R.drawable.ic_contact_picture_2));
            } else {
                image11.setImageURI(uri13);
            }

            if (uri15 == null) {
                image15.setImageDrawable(getResources().getDrawable(R.drawable.ic_contact_picture_2));
            } else {
                image15.setImageURI(uri15);
            }

            if (uri18 == null) {
                image06.setImageDrawable(getResources().getDrawable(R.drawable.ic_contact_picture_2));
            } else {
                image06.setImageURI(uri18);
            }
        }
    }
    
    /**
     * These click handlers are public and take a View, the signature a layout's onClick attribute
     * requires.
     */
    public void onInviteFriendsClick(View v) {
    	openInviteContacts();
    }
    
    public void onShowModeInfoClick(View v) {
        // Expands only on the first click; later clicks do nothing.
        if (!modeInfoShown) {
            expandModeInfo();
        }
    }
    
    public void onNotNowClick(View v) {
        finish();
    }
    
    private void expandModeInfo() {
        modeInfoShown = true;
        showContent();
    }

    /**
     * Makes the content view visible and hides the view with the given id.
     */
    private void showContent() {
        contentView.setVisibility(View.VISIBLE);
        findViewById(R.id.more_info_button).setVisibility(View.GONE);
    }
    
    private void openInviteContacts() {
    	Intent intent = new Intent(this, InviteContactsActivity.class);
    	// The request code here must match the case in onActivityResult for the result to reach
    	// onInviteResult.
    	startActivityForResult(intent, 5647);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
    		Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	switch (requestCode) {
		case 5647:
			onInviteResult(resultCode, data);
			break;
		default:
			break;
		}
    }

	private void onInviteResult(int resultCode, Intent data) {
		// Any other result, such as leaving the contacts screen with back, keeps this screen open
		// with no toast.
		if (resultCode == RESULT_OK) {
			Toast.makeText(this, R.string.invitations_hash_been_sent, Toast.LENGTH_LONG).show();
			finish();
		}
	}
    
}
