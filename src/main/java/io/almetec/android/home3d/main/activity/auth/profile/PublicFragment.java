/*
 * Shows the public profile form (names, alias URL, social links, photo), fills it from the app's
 * current user, and on save builds a JSONObject for the host activity. The alias field always
 * starts with a fixed URL prefix that a text watcher restores; only the part after it is sent. A
 * save goes out only when resultUri holds a non-empty path, and an existing local file marks the
 * request with updateFile. The host supplies gallery access and receives the saved object through
 * OnFragmentInteractionListener. Two private update methods validate the names and send through
 * UserService, sharing fileExt and the progress dialog helpers.
 */
package io.almetec.android.home3d.main.activity.auth.profile;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import io.almetec.android.home3d.R;
import io.almetec.android.home3d.main.AlmeTecApplication;
import io.almetec.android.home3d.main.http.api.UserService;
import io.almetec.android.home3d.main.model.User;
import io.almetec.android.home3d.main.utilities.AlertDialogUtility;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class PublicFragment extends Fragment {
    private String TAG = this.getClass().getSimpleName();

    /**
     * Set in onAttach; used by the save and picture buttons to hand work to the host.
     */
    OnFragmentInteractionListener mListener;

    EditText firstNameView, lastNameView,linkedInView,twitterView,facebookView,aliasView;
    TextView userName;
    Button saveChanges;
    LinearLayout profilePictureChange;

    /**
     * Hold the prefill values at first, then are overwritten with the current field text on every
     * save click.
     */
    String name,lastName, alias;
    /**
     * Location of the profile image, taken from the user's image URL in onCreateView or from
     * updateProfilePhoto; saves and updates stop with an alert while it is null or has an empty
     * path.
     */
    Uri resultUri = null;

    /**
     * Rebuilt on each save click, so keys put by an earlier click are not sent again.
     */
    JSONObject profileObject = new JSONObject();

    public AlmeTecApplication getApp() {
        return AlmeTecApplication.getInstance();
    }

    public PublicFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState
    ) {
        View view = inflater.inflate(R.layout.fragment_public, container, false);
        firstNameView= view.findViewById(R.id.first_name);
        lastNameView = view.findViewById(R.id.last_name);
        saveChanges = view.findViewById(R.id.save_changes);
        userName = view.findViewById(R.id.user_name);
        photoImage = view.findViewById(R.id.photoImageView);
        profilePictureChange = view.findViewById(R.id.profile_picture_btn);
        linkedInView = view.findViewById(R.id.linkedin_url);
        twitterView = view.findViewById(R.id.twitter_url);
        facebookView = view.findViewById(R.id.facebook_url);
        aliasView = view.findViewById(R.id.alias);

        User user = getApp().user();
        // The prefix is set and the caret moved to its end so that typing appends the alias after
        // it.
        aliasView.setText("https://agent.tourapp.example/");
        Selection.setSelection(aliasView.getText(), aliasView.getText().length());
        aliasView.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
                // Keep the fixed URL prefix in front of the alias
                if(!s.toString().startsWith("https://agent.tourapp.example/")){
                    // setText fires this watcher again, but the new text starts with the prefix,
                    // so the recursion stops after one pass; any typed alias is lost, for example
                    // deleting one prefix character leaves only the prefix.
                    aliasView.setText("https://agent.tourapp.example/");
                    Selection.setSelection(aliasView.getText(), aliasView.getText().length());
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
               
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
           });

        // All prefill and both click listeners are set only when a user exists; with no user the
        // buttons have no handlers.
        if(user != null) {

            name = TextUtils.isEmpty( user.getFirstName()) ? "": user.getFirstName();
            lastName = TextUtils.isEmpty(user.getLastName()) ? "": user.getLastName();
            alias =  TextUtils.isEmpty(user.getAlias()) ? "": user.getAlias();
            firstNameView.setText(name);
            lastNameView.setText(lastName);
            userName.setText(user.getUserName());
            // The stored alias is shown after the prefix, so the field holds the full URL.
            aliasView.setText("https://agent.tourapp.example/"+alias);

            if(user.getLinks() != null){
                facebookView.setText(TextUtils.isEmpty( user.getLinks().getFacebook()) ? "": user.getLinks().getFacebook());
                linkedInView.setText(TextUtils.isEmpty( user.getLinks().getLinkedin()) ? "": user.getLinks().getLinkedin());
                twitterView.setText(TextUtils.isEmpty( user.getLinks().getTwitter()) ? "": user.getLinks().getTwitter());
            }
            // A failure while parsing or loading the stored image is printed and ignored, so the
            // view is still returned.
            try {
                if (!TextUtils.isEmpty(user.getImageUrl())) {
                    resultUri = Uri.parse(user.getImageUrl());
                    // The launcher icon stays as a placeholder until the image loads or if it
                    // fails.
                    Picasso.with(mContext)
                            .load(resultUri)
                            .placeholder(R.mipmap.ic_app_launcher)
                            .into(photoImage);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            saveChanges.setOnClickListener(view1 -> {

                if(profileObject == null){
                    return;
                }

                try {
                    profileObject = new JSONObject();

                    name = firstNameView.getText().toString();
                    lastName = lastNameView.getText().toString();
                    alias = aliasView.getText().toString();
                    if(!TextUtils.isEmpty(name))
                        profileObject.put("firstName",name);
                    if(!TextUtils.isEmpty(lastName))
                        profileObject.put("lastName",lastName);
                    if(!TextUtils.isEmpty(alias)) {
                        // Splitting on the prefix leaves the alias as the second part: prefix plus
                        // "jane" gives "jane"; a field holding only the prefix has no second part,
                        // so no alias key is sent.
                        String[] parts = alias.split("https://agent.tourapp.example/");
                        if(parts.length > 1)
                        profileObject.put("alias", parts[1]);
                    }

                    // Only filled links go into linkObject, and links is added only if at least
                    // one was filled; filling only twitter sends links with just a twitter key.
                    boolean isSocialUploaded = false;
                    JSONObject linkObject = new JSONObject();

                    if(!TextUtils.isEmpty(facebookView.getText())) {
                        linkObject.put("facebook", facebookView.getText().toString());
                        isSocialUploaded = true;
                    }
                    if(!TextUtils.isEmpty(twitterView.getText())) {
                        linkObject.put("twitter", twitterView.getText().toString());
                        isSocialUploaded =  true;
                    }
                    if(!TextUtils.isEmpty(linkedInView.getText())) {
                        linkObject.put("linkedin", linkedInView.getText().toString());
                        isSocialUploaded =  true;
                    }

                    if(isSocialUploaded) {
                        profileObject.put("links", linkObject);
                    }

                    // Without an image nothing is sent, not even changed names; the alert asks the
                    // user to pick one.
                    if(resultUri == null){
                        AlertDialogUtility.showAlertDialogMessage(mContext,getString(R.string.select_profile_image_title),getString(R.string.select_profile_image_content));
                        return;
                    }else if(TextUtils.isEmpty(resultUri.getPath())){
                        AlertDialogUtility.showAlertDialogMessage(mContext,getString(R.string.select_profile_image_title),getString(R.string.select_profile_image_content));
                        return;
                    }
                    else {
                        // Only a path naming an existing file on the device sets updateFile;
                        // otherwise the object goes out without it.
                        File file = new File(resultUri.getPath());
                        if (file.exists()){
                            // The extension is taken from the URI string, so a URI ending in
                            // photo.jpg gives jpg; it is kept in the field for later updates.
                            fileExt = MimeTypeMap.getFileExtensionFromUrl(resultUri.toString());
                            profileObject.put("updateFile","true");
                        }
                    }

                    // JSONException from building the object or from the host is caught below and
                    // only printed.
                    mListener.onSaveChanges(profileObject);
                }catch (JSONException ex){
                   ex.printStackTrace();
                }
            });

            profilePictureChange.setOnClickListener(view2 -> {
                // Picking a photo is left to the host activity.
                mListener.onOpenGallery();
            });
        }

        return view;
    }

    /**
     * Extension of the last local image found by a save or update; passed to
     * UserService.updateProfile.
     */
    String fileExt = "";

    /**
     * Validates the names, requires an image, then sends the names with the file flag and
     * extension through UserService and shows the progress dialog.
     */
    private void updateProfile() {

        // Reset errors.
        firstNameView.setError(null);
        lastNameView.setError(null);

        // Store values at the time of the update attempt.
        String firstName = firstNameView.getText().toString();
        String lastName = lastNameView.getText().toString();
       

        boolean cancel = false;
        View focusView = null;
        boolean isUpdateFile = false;
        // Check for required names.
        if (TextUtils.isEmpty(firstName)) {
            firstNameView.setError(getString(R.string.error_field_required));
            focusView = firstNameView;
            cancel = true;
        }

        // Focus goes to the last failing field, so with both names empty it lands on lastNameView.
        if (TextUtils.isEmpty(lastName)) {
            lastNameView.setError(getString(R.string.error_field_required));
            focusView = lastNameView;
            cancel = true;
        }

        // The image check runs before the cancel check: with no image the alert returns even when
        // names are invalid, so their errors are set but no field is focused.
        if(resultUri == null){
            AlertDialogUtility.showAlertDialogMessage(mContext,getString(R.string.select_profile_image_title),getString(R.string.select_profile_image_content));
            return;
        }else if(TextUtils.isEmpty(resultUri.getPath())){
            AlertDialogUtility.showAlertDialogMessage(mContext,getString(R.string.select_profile_image_title),getString(R.string.select_profile_image_content));
            return;
        }else {
            File file = new File(resultUri.getPath());
            if (file.exists()){
                fileExt = MimeTypeMap.getFileExtensionFromUrl(resultUri.toString());
                isUpdateFile = true;
            }
        }



        if (cancel) {
            // There was an error; don't attempt the update and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            // The request is started before the progress dialog is shown.
            UserService.getInstance().updateProfile(firstName,lastName,isUpdateFile,fileExt);
            showProgress();
        }
    }

    /**
     * Same checks and request as updateProfile, except that each missing-image case first records
     * a failed result through getApp() before the alert.
     */
    private void updateProfileInfo() {

        // Reset errors.
        firstNameView.setError(null);
        lastNameView.setError(null);

        // Store values at the time of the update attempt.
        String firstName = firstNameView.getText().toString();
        String lastName = lastNameView.getText().toString();


        boolean cancel = false;
        View focusView = null;
        boolean isUpdateFile = false;
        // Check for required names.
        if (TextUtils.isEmpty(firstName)) {
            firstNameView.setError(getString(R.string.error_field_required));
            focusView = firstNameView;
            cancel = true;
        }

        if (TextUtils.isEmpty(lastName)) {
            lastNameView.setError(getString(R.string.error_field_required));
            focusView = lastNameView;
            cancel = true;
        }

        if(resultUri == null){
            getApp().mixPanelTrack("EditAccount@Done#result",false,"Profile image is required");
            AlertDialogUtility.showAlertDialogMessage(mContext,getString(R.string.select_profile_image_title),getString(R.string.select_profile_image_content));
            return;
        }else if(TextUtils.isEmpty(resultUri.getPath())){
            getApp().mixPanelTrack("EditAccount@Done#result",false,"Profile image is required");
            AlertDialogUtility.showAlertDialogMessage(mContext,getString(R.string.select_profile_image_title),getString(R.string.select_profile_image_content));
            return;
        }else {
            File file = new File(resultUri.getPath());
            if (file.exists()) {
                fileExt = MimeTypeMap.getFileExtensionFromUrl(resultUri.toString());
                isUpdateFile = true;
            }
        }

        if (cancel) {
            // There was an error; don't attempt the update and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            UserService.getInstance().updateProfile(firstName,lastName,isUpdateFile,fileExt);
            showProgress();
        }
    }

    /**
     * Stores the Uri even when null and shows it only if the image view exists; onCreateView later
     * replaces resultUri with the user's image URL when that is non-empty.
     */
    public void updateProfilePhoto(Uri resultUri){
        this.resultUri = resultUri;

        if(resultUri != null && photoImage!= null){
            Picasso.with(mContext)
                    .load(resultUri)
                    .placeholder(R.mipmap.ic_app_launcher)
                    .into(photoImage);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for Picasso, the alert dialogs and the progress dialog, which all need a Context.
        mContext = context;
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    Context mContext;

    @Override
    public void onDetach() {
        super.onDetach();
    }

    ProgressDialog progressDialog;
    /**
     * Builds an indeterminate, non-cancelable dialog without showing it; showProgress needs it
     * built first.
     */
    protected void progressDialog() {
        progressDialog = new ProgressDialog(mContext,
                android.R.style.Theme_Material_Light_Dialog_Alert);
        progressDialog.setMessage(getString(R.string.please_wait));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
    }

    /**
     * True only while a built dialog is on screen.
     */
    public boolean isProgress() {
        return progressDialog != null && progressDialog.isShowing();
    }

    public void showProgress() {
        try {
            // Any exception from show, including a dialog that was never built, is logged rather
            // than thrown.
            progressDialog.show();
        } catch (Exception e) {
            Timber.e(e, "BaseActivity.showProgress()");
        }
    }

    public void hideProgress() {

        // hide keeps the instance, so isProgress turns false and a later showProgress can reuse
        // it.
        if (progressDialog != null) {
            progressDialog.hide();
        }
    }

    ImageView photoImage;



    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    public interface OnFragmentInteractionListener {
        /**
         * Called by the profile picture button.
         */
        void onOpenGallery();
        void onSaveChanges(JSONObject userObj) throws JSONException;
    }
}
