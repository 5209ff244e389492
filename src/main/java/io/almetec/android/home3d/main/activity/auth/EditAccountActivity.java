/*
 * Lets the user pick a profile photo, save either tab's fields, and then upload the photo.
 * onOpenGallery starts an image chooser, and onActivityResult keeps the picked URI and previews it
 * in the public tab. onSaveChanges flattens the tab's JSON into a string map and calls
 * UserService.updateProfile. The answers come back as bus events on the main thread. The profile
 * answer stores the user and, when an upload credential and a pending photo exist, starts the
 * upload. The upload answer then asks the server to validate the file, and the last event stores
 * the returned user. The progress indicator stays up across these chained steps until the last one
 * ends.
 */
package io.almetec.android.home3d.main.activity.auth;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;

import io.almetec.android.home3d.R;
import io.almetec.android.home3d.main.activity.BaseActivity;
import io.almetec.android.home3d.main.activity.auth.profile.BrokerageFragment;
import io.almetec.android.home3d.main.activity.auth.profile.PublicFragment;
import io.almetec.android.home3d.main.eventbus.GlobalEvent;
import io.almetec.android.home3d.main.http.api.FileUploadService;
import io.almetec.android.home3d.main.http.api.UserService;
import io.almetec.android.home3d.main.model.User;
import io.almetec.android.home3d.main.utilities.AlertDialogUtility;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Edits the account in two tabs, the public profile and the brokerage profile. A new profile
 * photo is uploaded with the credential that the profile update answers with.
 */
public class EditAccountActivity extends BaseActivity
        implements PublicFragment.OnFragmentInteractionListener, BrokerageFragment.OnFragmentInteractionListener {

    /**
     * Matched in onActivityResult, so only this chooser's result is handled as a photo pick.
     */
    static final int SELECT_PHOTO_REQUEST_CODE = 301;

    /**
     * Created up front so that getItem has something to return. instantiateItem then replaces each
     * one with the instance the fragment manager actually shows, which after recreation may be a
     * restored fragment rather than this one.
     */
    PublicFragment publicFragment = new PublicFragment();
    BrokerageFragment brokerageFragment = new BrokerageFragment();
    /**
     * Set by a gallery pick and read both when saving and when the profile answer arrives. It is
     * cleared only after a successful upload, so a failed upload keeps the photo for the next
     * save.
     */
    Uri photoUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_account);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        ViewPager pager = findViewById(R.id.edit_account_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return position == 0 ? publicFragment : brokerageFragment;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                // super may hand back a fragment that already exists instead of calling getItem.
                // Keeping that instance makes later calls such as updateProfilePhoto reach the
                // fragment on screen.
                Object item = super.instantiateItem(container, position);
                if (position == 0) {
                    publicFragment = (PublicFragment) item;
                } else {
                    brokerageFragment = (BrokerageFragment) item;
                }
                return item;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.edit_account_public : R.string.edit_account_brokerage);
            }
        });
        TabLayout tabs = findViewById(R.id.edit_account_tabs);
        tabs.setupWithViewPager(pager);
    }

    @Override
    public void onOpenGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        startActivityForResult(Intent.createChooser(intent, getString(R.string.select_profile_image_title)),
                SELECT_PHOTO_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result without a URI, changes nothing and keeps any earlier
        // photo.
        if (requestCode == SELECT_PHOTO_REQUEST_CODE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            photoUri = data.getData();
            publicFragment.updateProfilePhoto(photoUri);
        }
    }

    /**
     * Both tabs save through here: the keys they fill are sent as the user update.
     */
    @Override
    public void onSaveChanges(JSONObject profile) throws JSONException {
        Map<String, Object> fields = new HashMap<>();
        Iterator<String> keys = profile.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = profile.get(key);
            // Nested objects are sent as their JSON text and every other value through
            // String.valueOf. For example, 5 becomes "5" and true becomes "true".
            fields.put(key, value instanceof JSONObject ? value.toString() : String.valueOf(value));
        }
        // The extension goes with the update only when the tab asked for a file update and a photo
        // has been picked.
        if (fields.containsKey("updateFile") && photoUri != null) {
            String path = photoUri.getPath();
            String type = getContentResolver().getType(photoUri);
            // The MIME type is tried first, for example image/png gives "png". Failing that, the
            // text after the path's last dot is used; with no dot, lastIndexOf gives -1 and the
            // whole path is taken.
            String extension = type != null ? MimeTypeMap.getSingleton().getExtensionFromMimeType(type) : null;
            fields.put("fileExtension", extension != null ? extension : path.substring(path.lastIndexOf('.') + 1));
        }
        showProgress();
        UserService.getInstance().updateProfile(fields);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProfileUpdateEvent(GlobalEvent.ProfileUpdateEvent event) {
        hideProgress();
        User user = event.getUser();
        // A code of 1 means success; any other code, or a missing user, ends the flow with a
        // connection-failure alert.
        if (event.getCode() != 1 || user == null) {
            AlertDialogUtility.showAlertDialogMessage(this, getString(R.string.app_name), getString(R.string.server_connection_failed));
            return;
        }
        getApp().user(user);
        // The upload needs the credential URL that this answer carries. The progress indicator is
        // shown again because it was hidden just above.
        if (user.getUploadCredential() != null && user.getUploadCredential().getUrl() != null && photoUri != null) {
            showProgress();
            FileUploadService.getInstance().uploadPhoto(user, photoUri);
        } else {
            AlertDialogUtility.showAlertDialogMessage(this, getString(R.string.app_name), getString(R.string.edit_success));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPhotoUploadEvent(GlobalEvent.FileUploadEvent event) {
        // On success the photo is cleared so that a later save does not upload it again. The
        // indicator stays up until onProfilePhotoUpdateEvent hides it.
        if (event.getCode() == 1) {
            photoUri = null;
            UserService.getInstance().validate(event.getModel(), "success", "photo");
        } else {
            hideProgress();
            AlertDialogUtility.showAlertDialogMessage(this, getString(R.string.app_name), getString(R.string.server_connection_failed));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onProfilePhotoUpdateEvent(GlobalEvent.ProfilePhotoUpdateEvent event) {
        hideProgress();
        if (event.getCode() == 1 && event.getModel() != null) {
            getApp().user(event.getModel());
            // Records in local storage that the profile photo changed.
            myDB().putBoolean("PROFILE_PHOTO_CHANGED", true);
        }
        // One alert reports either outcome, picking its text by the event's code.
        AlertDialogUtility.showAlertDialogMessage(this, getString(R.string.app_name),
                getString(event.getCode() == 1 ? R.string.edit_success : R.string.server_connection_failed));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
