package io.almetec.android.sdk.camera.ocamera.gear360.service;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.samsung.android.sdk.gear360.ResponseListener;
import com.samsung.android.sdk.gear360.device.Device;
import com.samsung.android.sdk.gear360.device.FileManager;
import com.samsung.android.sdk.gear360.device.data.FileInformation;
import com.samsung.android.sdk.gear360.device.data.FileListInformation;
import com.samsung.android.sdk.gear360.device.data.FileType;

import io.almetec.android.sdk.R;
import io.almetec.android.sdk.camera.ocamera.Constants;
import io.almetec.android.sdk.main.YouVRSDK;
import io.almetec.android.sdk.main.util.FileUtil;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Lists the files on the connected Gear 360 and copies the one tapped into the capture folder,
 * under its title with .jpg for an image and .mp4 for a video, as PreviewActivity does.
 */
public class FileManagerActivity extends Activity {

    /**
     * Number of files listed.
     */
    private static final int FILE_COUNT = 100;

    private FileManager mFileManager;
    private final List<FileInformation> mFileList = new ArrayList<>();
    private ArrayAdapter<String> mFileAdapter;
    private ProgressBar mProgressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_file_manager);

        Device device = YouVRSDK.sdk().getDevice();
        mFileManager = device != null ? device.getFileManager() : null;
        if (mFileManager == null) {
            finish();
            return;
        }

        mProgressBar = findViewById(R.id.progress_files);
        ListView fileListView = findViewById(R.id.list_files);
        mFileAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        fileListView.setAdapter(mFileAdapter);
        fileListView.setOnItemClickListener((parent, view, position, id) -> copyFile(mFileList.get(position)));

        mProgressBar.setVisibility(View.VISIBLE);
        mFileManager.getFileList(new ResponseListener<FileListInformation>() {
            @Override
            public void onSucceed(FileListInformation fileListInformation) {
                runOnUiThread(() -> {
                    mProgressBar.setVisibility(View.GONE);
                    for (FileInformation fileInformation : fileListInformation.getFileInformationList()) {
                        mFileList.add(fileInformation);
                        mFileAdapter.add(fileInformation.getTitle());
                    }
                });
            }

            @Override
            public void onFailed(ResponseListener.ErrorCode errorCode, String errorMessage) {
                Timber.e("getFileList failed : " + errorCode + " " + errorMessage);
                runOnUiThread(() -> {
                    mProgressBar.setVisibility(View.GONE);
                    Toast.makeText(FileManagerActivity.this, "Fail to get files information", Toast.LENGTH_LONG).show();
                });
            }
        }, 0, FILE_COUNT);
    }

    private void copyFile(FileInformation fileInformation) {
        String ext = FileType.IMAGE.equals(fileInformation.getType()) ? ".jpg" : ".mp4";
        final String path = FileUtil.makeExternalFolder(Constants.DIR_NAME) + "/" + fileInformation.getTitle() + ext;
        mProgressBar.setVisibility(View.VISIBLE);
        mFileManager.copyFile(new FileManager.CopyResponseListener<Void>() {
            @Override
            public void onProgressUpdated(int percent) {
                Timber.d("Progress : " + percent);
            }

            @Override
            public void onSucceed(Void result) {
                runOnUiThread(() -> {
                    mProgressBar.setVisibility(View.GONE);
                    FileUtil.scanFile(path, FileManagerActivity.this);
                    Toast.makeText(FileManagerActivity.this, R.string.copy_successful, Toast.LENGTH_LONG).show();
                });
            }

            @Override
            public void onFailed(ResponseListener.ErrorCode errorCode, String errorMessage) {
                Timber.e("copyFile failed : " + errorCode + " " + errorMessage);
                runOnUiThread(() -> {
                    mProgressBar.setVisibility(View.GONE);
                    Toast.makeText(FileManagerActivity.this, R.string.copy_failed, Toast.LENGTH_LONG).show();
                });
            }
        }, fileInformation.getId(), path, false);
    }
}
