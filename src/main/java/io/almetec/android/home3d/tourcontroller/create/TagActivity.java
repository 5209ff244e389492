/*
 * Edits one Tag passed in the launching intent and hands it back as the activity result. The tag's
 * type marks which single attachment it carries: an image or an uploaded video, stored by file
 * path, or an iframe URL, stored as content. The image, video and iframe buttons accept a new
 * attachment only while the type is empty or text. Media picks run through a bottom sheet, which
 * posts an EventBus message. onMessageEvent then starts a camera or gallery activity, and
 * onActivityResult passes the result to addImage or addVideo; both update the tag and call
 * refreshUI. Save, delete and back each finish the activity with a result.
 */
package io.almetec.android.home3d.tourcontroller.create;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.BottomSheetDialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;

import io.almetec.android.home3d.R;
import io.almetec.android.home3d.main.activity.BaseActivity;
import io.almetec.android.home3d.main.eventbus.MessageEvent;
import io.almetec.android.home3d.main.model.Tag;
import io.almetec.android.home3d.main.utilities.AlertDialogUtility;
import io.almetec.android.home3d.main.utilities.ContentUtils;
import io.almetec.android.home3d.main.utilities.FileManager;
import io.almetec.android.sdk.main.ui.activity.SingleShotActivity;
import io.almetec.android.sdk.main.ui.activity.VideoRecorderActivity;
import io.almetec.android.sdk.main.util.FilePathUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import timber.log.Timber;

/**
 * UI for adding or editing a tag
 */

public class TagActivity extends BaseActivity {

    /**
     * The four codes must stay distinct, since onActivityResult tells image gallery, video
     * gallery, photo camera and video recorder results apart by them.
     */
    private static int SELECT_IMG_FROM_GALLERY_REQUEST_CODE = 100;
    private static int SELECT_VIDEO_FROM_GALLERY_REQUEST_CODE = 101;
    private static int TAKE_PHOTO_REQUEST_CODE = 102;
    private static int RECORD_VIDEO_REQUEST_CODE = 103;


    @BindView(R.id.tag_title)
    EditText tagTitle;
    @BindView(R.id.tag_description)
    EditText tagDescription;
    @BindView(R.id.media_layout)
    FrameLayout mediaLayout;
    @BindView(R.id.image_view)
    ImageView imageView;
    @BindView(R.id.iFrame_title)
    TextView iFrameTitleView;
    @BindView(R.id.video_view)
    VideoView videoView;
    @BindView(R.id.iframe_layout)
    RelativeLayout iFrameLayout;
    @BindView(R.id.txt_iframe_url)
    TextView iFrameUrlView;
    @BindView(R.id.remove_iframe)
    ImageButton removeIFrameBtn;
    /**
     * Built by the first playVideo call and reused afterwards, so the video view keeps one
     * controller.
     */
    MediaController mediaController;
    /**
     * The tag being edited; handlers change it in place, and save or delete put this same object
     * into the result.
     */
    Tag mTag;
    /**
     * Offset given to seekTo once the video is prepared; playback starts automatically only while
     * it is 0.
     */
    private int position = 0;
    /**
     * Read from the launch intent; true hides the delete action and selects the add title instead
     * of the edit one.
     */
    boolean isNew = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag);
        init();
    }

    private void init() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Content is loaded only when both extras are present.
        if (getIntent().hasExtra("EXTRA_SHARED_TAG") && getIntent().hasExtra("EXTRA_SHARED_NEW")) {
            mTag = (Tag) getIntent().getSerializableExtra("EXTRA_SHARED_TAG");
            isNew = getIntent().getBooleanExtra("EXTRA_SHARED_NEW", false);
            setTitle(isNew ? getString(R.string.add_tag) : getString(R.string.edit_tag));

            // A null tag extra closes the screen at once rather than showing an empty editor.
            if(mTag==null) {
                finish();
                return;
            }

            displayTagContent();

        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // onStop stops playback, so each return to the foreground reloads an uploaded video from
        // its local file path.
        if (mTag != null && mTag.getType().equalsIgnoreCase(Tag.TAG_TYPE_VIDE_UPLOAD)
                && !TextUtils.isEmpty(mTag.getFilePath())) {
            playVideo(Uri.fromFile(new File(mTag.getFilePath())));
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tag, menu);
        // New tags hide delete, so deleteTag runs only when an existing tag is being edited.
        if (isNew) {
            menu.findItem(R.id.action_delete).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_delete:
                deleteTag();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back, the up arrow and Cancel all end here, so none of them returns the edited tag.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops playback whenever the activity leaves the screen; onStart restarts it for uploaded
        // videos.
        releasePlayer();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Only below API 24 is the video paused here; on newer versions it keeps playing until
        // onStop stops it.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            videoView.pause();
        }
    }

    @OnClick(R.id.image_btn)
    void onImageClick() {
        // An image may be added only while the tag has no type or is text; an existing image,
        // video or iframe must be removed first, and the toast names which one.
        if (TextUtils.isEmpty(mTag.getType()) || mTag.getType().equalsIgnoreCase(Tag.TAG_TYPE_TEXT)) {
            BottomMenuFragment addPhotoBottomDialogFragment = new BottomMenuFragment();
            addPhotoBottomDialogFragment.show(getSupportFragmentManager(),
                    addPhotoBottomDialogFragment.getTag());
        } else {
            showToast(deleteFirstMessage(mTag.getType()));
        }
    }

    @OnClick(R.id.btn_cancel)
    void onCancelClick() {
        onBackPressed();
    }

    @OnClick(R.id.remove_item)
    void onRemoveClick() {
        // Both remove buttons share removeTagContent, which resets the tag to text.
        removeTagContent();
    }

    @OnClick(R.id.remove_iframe)
    void onRemoveIFrame() {
        removeTagContent();
    }

    @OnClick(R.id.btn_save)
    void onSaveClick() {
        String title = tagTitle.getText().toString();
        String description = tagDescription.getText().toString();

        title = TextUtils.isEmpty(title) ? "" : title;
        description = TextUtils.isEmpty(description) ? "" : description;

        mTag.setTitle(title);
        mTag.setDescription(description);
        // The launching intent is reused as the result, so its other extras, such as
        // EXTRA_SHARED_NEW, go back to the caller with the updated tag under the same key.
        Intent returnIntent = getIntent();
        returnIntent.putExtra("EXTRA_SHARED_TAG", mTag);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

    @OnClick(R.id.video_btn)
    void onVideoClick() {
        // Same guard as onImageClick: a video can replace only an empty or text tag.
        if (TextUtils.isEmpty(mTag.getType()) || mTag.getType().equalsIgnoreCase(Tag.TAG_TYPE_TEXT)) {
            VideoBottomMenuFragment videoBottomDialogFragment = new VideoBottomMenuFragment();
            videoBottomDialogFragment.show(getSupportFragmentManager(),
                    videoBottomDialogFragment.getTag());
        } else {
            showToast(deleteFirstMessage(mTag.getType()));
        }
    }

    @OnClick(R.id.iFrame_btn)
    void onIFrameClick() {
        // An iframe URL is asked for only when no image, video or iframe is attached yet.
        if (TextUtils.isEmpty(mTag.getType()) || mTag.getType().equalsIgnoreCase(Tag.TAG_TYPE_TEXT)) {
            createIFrame();
        } else {
            showToast(deleteFirstMessage(mTag.getType()));
        }
    }


    /**
     * Shows the views for a single type; type must be non-null. For example, image shows the media
     * frame and its image view; video upload shows the frame and its video view; iframe shows the
     * title and URL row; text hides all five.
     */
    private void refreshUI(String type) {
        mediaLayout.setVisibility((type.equalsIgnoreCase(Tag.TAG_TYPE_IMAGE) || type.equalsIgnoreCase(Tag.TAG_TYPE_VIDE_UPLOAD)) ? View.VISIBLE : View.GONE);
        imageView.setVisibility(type.equalsIgnoreCase(Tag.TAG_TYPE_IMAGE) ? View.VISIBLE : View.GONE);
        videoView.setVisibility(type.equalsIgnoreCase(Tag.TAG_TYPE_VIDE_UPLOAD) ? View.VISIBLE : View.GONE);
        iFrameTitleView.setVisibility(type.equalsIgnoreCase(Tag.TAG_IFRAME) ? View.VISIBLE : View.GONE);
        iFrameLayout.setVisibility(type.equalsIgnoreCase(Tag.TAG_IFRAME) ? View.VISIBLE : View.GONE);
    }


    private void displayTagContent() {
        if (!TextUtils.isEmpty(mTag.getTitle())) {
            tagTitle.setText(mTag.getTitle());
        }
        if (!TextUtils.isEmpty(mTag.getDescription())) {
            tagDescription.setText(mTag.getDescription());
        }
        // Image and video need both a type and a file path before anything is shown, while the
        // iframe branch below needs only its type, and its URL text is optional.
        if (!TextUtils.isEmpty(mTag.getType()) && !TextUtils.isEmpty(mTag.getFilePath())) {
            if (mTag.getType().equalsIgnoreCase(Tag.TAG_TYPE_IMAGE)) {
                refreshUI(mTag.getType());
                addImageToTag(mTag.getFilePath());
            } else if (mTag.getType().equalsIgnoreCase(Tag.TAG_TYPE_VIDE_UPLOAD)) {
                refreshUI(mTag.getType());
                // Only the URI is set here; playback itself starts in onStart through playVideo.
                videoView.setVideoURI(Uri.parse(mTag.getFilePath()));
            }
        }
        if (!TextUtils.isEmpty(mTag.getType()) && mTag.getType().equalsIgnoreCase(Tag.TAG_IFRAME)) {
            refreshUI(mTag.getType());
            if (!TextUtils.isEmpty(mTag.getContent())) {
                iFrameUrlView.setText(mTag.getContent());
            }
        }
    }

    private void playVideo(Uri uri) {
        // The controller is created once and anchored to the video view; later calls reuse it.
        if (mediaController == null) {
            mediaController = new MediaController(this);
            mediaController.setAnchorView(videoView);
            videoView.setMediaController(mediaController);
        }
        try {
            // The URI is first turned into a file path; if that throws, the error is logged and
            // the video view keeps its previous source.
            String path = FilePathUtil.getPath(this, uri);
            videoView.setVideoPath(path);

        } catch (Exception e) {
            Timber.e(e.getMessage());
            e.printStackTrace();
        }
        videoView.requestFocus();
        // Once prepared, playback resumes at position; a nonzero position seeks without starting.
        videoView.setOnPreparedListener(mediaPlayer -> {
            videoView.seekTo(position);
            if (position == 0) {
                videoView.start();
            }

            // When the video file ready for playback.
            mediaPlayer.setOnVideoSizeChangedListener((mediaPlayer1, i, i1) -> {
                // Add controllers to MediaController
                mediaController.setAnchorView(videoView);
            });
        });
    }

    /**
     * Release the MediaPlayer
     */
    private void releasePlayer() {
        // Frees the media player; a source must be set again before the video can play.
        videoView.stopPlayback();
    }

    private void deleteTag() {
        // Deletion waits for confirmation. Yes returns RESULT_OK with EXTRA_DELETE set to true
        // plus the tag, so the caller tells a delete from a save by that flag; no only closes the
        // dialog.
        AlertDialogUtility.showAlertDialog(this, "", getString(R.string.delete_tag_dialog_message), getString(R.string.yes), (dialog, which) -> {
            Intent returnIntent = getIntent();
            returnIntent.putExtra("EXTRA_DELETE", true);
            returnIntent.putExtra("EXTRA_SHARED_TAG", mTag);
            setResult(Activity.RESULT_OK, returnIntent);
            finish();
        }, getString(R.string.no), (dialog, which) -> dialog.dismiss());
    }


    private void createIFrame() {
        LayoutInflater li = LayoutInflater.from(this);
        View promptsView = li.inflate(R.layout.dialog_input_view, null);
        final EditText input = (EditText) promptsView.findViewById(R.id.input_text);
        final TextView modelName = (TextView) promptsView.findViewById(R.id.dialog_title);
        modelName.setText(getString(R.string.iframe_url));
        input.requestFocus();

        // The positive button gets a null listener here and its real handler in the show listener.
        // A builder listener would close the dialog even when the input is rejected.
        AlertDialog dialog = new AlertDialog.Builder(this, R.style.AppDialogTheme)
                .setTitle("")
                .setView(promptsView)
                .setPositiveButton(android.R.string.yes, null)

                .setNegativeButton(android.R.string.no, (dialog1, which) -> {
                    dialog1.dismiss();
                })
                .create();

        dialog.setOnShowListener(dialogf -> {

            // The button is fetched inside onShow, once the dialog has been shown, and its handler
            // is replaced there.
            Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);

            button.setOnClickListener(view -> {
                // Empty and whitespace-only input show the same toast and keep the dialog open;
                // for example, three spaces pass the first check but fail after trim.
                if (!TextUtils.isEmpty(input.getText())) {
                    String url = input.getText().toString();
                    if (url.trim().isEmpty()) {
                        Toast.makeText(this, getString(R.string.empty_space), Toast.LENGTH_LONG).show();
                        return;
                    }
                    dialogf.dismiss();
                    // Accepting sets the tag to iframe with the URL as its content, shows the URL,
                    // and refreshUI switches to the iframe views.
                    mTag.setType(Tag.TAG_IFRAME);
                    mTag.setContent(url);
                    iFrameUrlView.setText(url);
                    refreshUI(Tag.TAG_IFRAME);

                } else {
                    Toast.makeText(this, getString(R.string.empty_space), Toast.LENGTH_LONG).show();
                }
            });
        });
        // Back presses and outside taps are ignored, so only the two buttons close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    private void removeTagContent() {
        // Resetting to text clears the content and reopens the image, video and iframe buttons.
        mTag.setType(Tag.TAG_TYPE_TEXT);
        mTag.setContent("");
        refreshUI(Tag.TAG_TYPE_TEXT);
    }

    /**
     * Maps the attached type to the message asking to remove it first; any other type gives null.
     */
    private String deleteFirstMessage(String type) {
        if (type.equalsIgnoreCase(Tag.TAG_TYPE_VIDE_UPLOAD)) {
            return getString(R.string.delete_video_first);
        } else if (type.equalsIgnoreCase(Tag.TAG_TYPE_IMAGE)) {
            return getString(R.string.delete_image_first);
        } else if (type.equalsIgnoreCase(Tag.TAG_IFRAME)) {
            return getString(R.string.delete_iframe_first);
        }
        return null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Matches the strings the two bottom sheets post. GALLERY and VIDEO_GALLERY open the
        // picker for images or videos, CAMERA and VIDEO_CAMERA open photo or video capture, and
        // any other message is ignored. The subscription delivers events on the main thread.
        if ("GALLERY".equalsIgnoreCase(event.getMessage())) {
            openGallery(true);
        } else if ("CAMERA".equalsIgnoreCase(event.getMessage())) {
            openCamera(false);
        } else if ("VIDEO_CAMERA".equalsIgnoreCase(event.getMessage())) {
            openCamera(true);
        } else if ("VIDEO_GALLERY".equalsIgnoreCase(event.getMessage())) {
            openGallery(false);
        }
    }

    private void openCamera(boolean isVideo) {
        if (isVideo) {
            // Both capture screens return the saved file path in an extra, which onActivityResult
            // reads.
            startActivityForResult(new Intent(this, VideoRecorderActivity.class), RECORD_VIDEO_REQUEST_CODE);
        } else {
            startActivityForResult(new Intent(this, SingleShotActivity.class), TAKE_PHOTO_REQUEST_CODE);
        }
    }

    private void openGallery(boolean isImage) {
        Intent intent = new Intent();
        if (isImage) {
            intent.setType("image/*");
        } else {
            intent.setType("video/*");
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.setAction(Intent.ACTION_GET_CONTENT);
        // The request code records whether an image or a video was asked for, which sends the
        // result to addImage or addVideo.
        startActivityForResult(Intent.createChooser(intent, ""), isImage ? SELECT_IMG_FROM_GALLERY_REQUEST_CODE : SELECT_VIDEO_FROM_GALLERY_REQUEST_CODE);
    }

    /**
     * @param string image url or local path to load image
     */
    final void addImageToTag(String string) {
        if (mTag != null) {
            // Glide skips its memory cache, so a repeated path is read again instead of being
            // served from memory.
            Glide.with(this)
                    .load(string)
                    .asBitmap()
                    .skipMemoryCache(true)
                    .into(imageView);
            // Type and path are set even when the string is a remote URL; the size is updated only
            // for an existing local file.
            mTag.setType(Tag.TAG_TYPE_IMAGE);
            mTag.setFilePath(string);

            File file1 = new File(string);
            if (file1.exists()) {
                mTag.setFileSize(file1.length());
            }
            refreshUI(mTag.getType());
        }
    }


    private void addImage(Uri selectedImage) {
        if (selectedImage != null) {
            String filePath = ContentUtils.getPath(this, selectedImage);
            if (TextUtils.isEmpty(filePath)) {
                // No local path: copy the content into a temp file instead
                loadPhotoFromCloud(selectedImage);
                return;
            }
            // The string arg_exc from ContentUtils is treated as a lookup error, not a path.
            if (filePath.equalsIgnoreCase("arg_exc")) {
                Toast.makeText(getApplicationContext(), "Error on adding images", Toast.LENGTH_SHORT).show();
            } else {
                addImageToTag(filePath);
            }
        } else {
            Toast.makeText(getApplicationContext(), "Error on loading image", Toast.LENGTH_SHORT).show();
        }
    }

    private void addVideo(Uri selectedVideo) {
        if (selectedVideo == null) return;
        // filePath must be non-null, since it goes to the File constructor below; playback itself
        // is started from the original URI.
        String filePath = FilePathUtil.getPath(this, selectedVideo);
        playVideo(selectedVideo);
        mTag.setType(Tag.TAG_TYPE_VIDE_UPLOAD);
        mTag.setFilePath(filePath);

        File file1 = new File(filePath);
        if (file1.exists()) {
            mTag.setFileSize(file1.length());
        }
        refreshUI(Tag.TAG_TYPE_VIDE_UPLOAD);
    }


    void loadPhotoFromCloud(Uri uri) {
        // Copies the picked content on a background thread, with the progress indicator shown from
        // onPreExecute until onPostExecute.
        new AsyncTask() {

            // Written on the background thread and read in onPostExecute, which AsyncTask runs
            // after doInBackground returns.
            File file;

            @Override
            protected void onPreExecute() {
                showProgress();
            }

            @Override
            protected Object doInBackground(Object[] params) {
                ContentResolver cr = getContentResolver();
                InputStream in = null;
                OutputStream out = null;
                try {
                    in = cr.openInputStream(uri);
                    // The copy goes to a uniquely named .tmp file in the app's external Pictures
                    // directory, moved in 1024-byte chunks until read returns -1.
                    file = File.createTempFile("loaded", ".tmp", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                    out = new BufferedOutputStream(new FileOutputStream(file));
                    byte[] buf = new byte[1024];
                    int len;
                    while ((len = in.read(buf)) != -1)
                        out.write(buf, 0, len);
                    // Closing inside the try sends a failed flush to the catch, so the file is
                    // discarded.
                    out.close();
                } catch (Exception e) {
                    Timber.e(e, "--->SceneCreatorActivity.loadPhotoFromCloud():ContentResolver ");
                    // On any failure the partial file is deleted and the field set to null, which
                    // onPostExecute reads as a failed copy.
                    FileManager.closeQuietly(out);
                    if (file != null) {
                        file.delete();
                        file = null;
                    }
                } finally {
                    // Both streams are closed again in finally, whatever the outcome.
                    FileManager.closeQuietly(in);
                    FileManager.closeQuietly(out);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object object) {
                hideProgress();
                // A null file means the copy failed, so an error toast is shown.
                if (file == null || TextUtils.isEmpty(file.getAbsolutePath())) {
                    runOnUiThread(() -> Toast.makeText(TagActivity.this, getString(R.string.error_on_loading_scene), Toast.LENGTH_SHORT).show());
                } else {
                    addImageToTag(file.getAbsolutePath());
                }
            }
        }.execute();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Canceled results and results without data are ignored, so the tag stays unchanged.
        if (resultCode == RESULT_OK && data != null) {
            if (requestCode == SELECT_IMG_FROM_GALLERY_REQUEST_CODE) {
                Uri selectedImage = data.getData();
                addImage(selectedImage);
            } else if (requestCode == TAKE_PHOTO_REQUEST_CODE) {
                // The camera returns a file path, which is wrapped in a file URI so photos take
                // the same addImage route as gallery picks.
                if (data.hasExtra("EXTRA_IMG_URL")) {
                    String filePath = data.getStringExtra("EXTRA_IMG_URL");
                    if (!TextUtils.isEmpty(filePath)) {
                        Uri uri = Uri.fromFile(new File(filePath));
                        addImage(uri);
                    }

                }

            } else if (requestCode == SELECT_VIDEO_FROM_GALLERY_REQUEST_CODE) {
                Uri selectedVideo = data.getData();
                addVideo(selectedVideo);
            } else if (requestCode == RECORD_VIDEO_REQUEST_CODE) {
                // A recorded video's path is wrapped in a file URI and goes through addVideo like
                // a gallery pick.
                if (data.hasExtra("EXTRA_VIDEO_FILE_PATH")) {
                    String filePath = data.getStringExtra("EXTRA_VIDEO_FILE_PATH");
                    if (!TextUtils.isEmpty(filePath)) {
                        Uri uri = Uri.fromFile(new File(filePath));
                        addVideo(uri);
                    }
                }
            }
        }
    }


    /**
     * Bottom sheet for video: each row posts a message to the activity over EventBus and closes
     * the sheet, and the activity decides what to launch.
     */
    public static class VideoBottomMenuFragment extends BottomSheetDialogFragment {

        private Unbinder unbinder;

        @Override
        public void setupDialog(Dialog dialog, int style) {
            super.setupDialog(dialog, style);
            View permissionModeView = View.inflate(getContext(), R.layout.fragment_bottomsheet_video_taking, null);
            dialog.setContentView(permissionModeView);
            // Binding the inflated view connects the two rows to onTakeVideo and onGalleryPhoto;
            // the unbinder is kept for onDestroyView.
            unbinder = ButterKnife.bind(this, permissionModeView);
        }

        @OnClick(R.id.take_video_layout)
        void onTakeVideo() {
            MessageEvent messageEvent = new MessageEvent();
            messageEvent.setMessage("VIDEO_CAMERA");
            EventBus.getDefault().post(messageEvent);
            dismiss();
        }

        @OnClick(R.id.select_from_gallery_layout)
        void onGalleryPhoto() {
            MessageEvent messageEvent = new MessageEvent();
            messageEvent.setMessage("VIDEO_GALLERY");
            EventBus.getDefault().post(messageEvent);
            dismiss();
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Detaches the row listeners; it relies on setupDialog having set unbinder.
            unbinder.unbind();
        }
    }

    /**
     * Photo version of VideoBottomMenuFragment: its rows post CAMERA or GALLERY instead of the
     * video messages.
     */
    public static class BottomMenuFragment extends BottomSheetDialogFragment {

        private Unbinder unbinder;

        @Override
        public void setupDialog(Dialog dialog, int style) {
            super.setupDialog(dialog, style);
            View permissionModeView = View.inflate(getContext(), R.layout.fragment_bottomsheet_photo_taking, null);
            dialog.setContentView(permissionModeView);
            // Binds the photo rows to onTakePhoto and onGalleryPhoto; onDestroyView releases them
            // through this unbinder.
            unbinder = ButterKnife.bind(this, permissionModeView);
        }

        @OnClick(R.id.take_photo_layout)
        void onTakePhoto() {
            MessageEvent messageEvent = new MessageEvent();
            messageEvent.setMessage("CAMERA");
            EventBus.getDefault().post(messageEvent);
            dismiss();
        }

        @OnClick(R.id.select_from_gallery_layout)
        void onGalleryPhoto() {
            MessageEvent messageEvent = new MessageEvent();
            messageEvent.setMessage("GALLERY");
            EventBus.getDefault().post(messageEvent);
            dismiss();
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            unbinder.unbind();
        }
    }
}
