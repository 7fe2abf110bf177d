/*
 * Lists the device's videos from the media store in a grid, lets the user pick some or record a
 * new one, and forwards the chosen file paths to PaiKeActivity. onCreate copies limits and an
 * initial selection from the intent into the static SelectorSettings and VideoListContent, wires
 * the views, then asks for read-storage permission. Once it is granted, LoadFolderAndImages
 * queries the media store on an IO thread, builds the folder list and streams items into the grid
 * on the main thread. The selection lives in VideoListContent.SELECTED_IMAGES, shared with the
 * adapters and the gallery screen. Camera and gallery results both come back through
 * onActivityResult and leave through the confirm branch of onClick.
 */
package com.tallario.video.paike.activity;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.tallario.images_selector.DividerItemDecoration;
import com.tallario.images_selector.FolderRecyclerViewAdapter;
import com.tallario.images_selector.OnFolderRecyclerViewInteractionListener;
import com.tallario.images_selector.OnImageRecyclerViewInteractionListener;
import com.tallario.images_selector.SelectorSettings;
import com.tallario.images_selector.VideoRecyclerViewAdapter;
import com.tallario.images_selector.models.FolderItem;
import com.tallario.images_selector.models.FolderListContent;
import com.tallario.images_selector.models.ImageItem;
import com.tallario.images_selector.models.VideoListContent;
import com.tallario.images_selector.utilities.FileUtils;
import com.tallario.images_selector.utilities.StringUtils;
import com.tallario.video.R;
import com.tallario.video.activity.BaseActivity;
import com.tallario.video.activity.GalleryActivity;
import com.tallario.video.constant.Constants;
import com.tallario.video.event.MainEvent;
import com.tallario.video.utils.AppUtils;
import com.tallario.video.utils.LogCat;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import xyz.danoz.recyclerviewfastscroller.vertical.VerticalRecyclerViewFastScroller;

/**
 * Serves as the listener for both the video grid adapter and the folder list adapter, and as the
 * click handler for the back and confirm buttons.
 */
public class PaiKeSelectorActivity extends BaseActivity
        implements OnImageRecyclerViewInteractionListener, OnFolderRecyclerViewInteractionListener, View.OnClickListener {
    private static final String TAG = "PaiKeSelectorActivity";
    private final static String ARG_COLUMN_COUNT = "column-count";
    /**
     * Distinct codes let onActivityResult tell the gallery and camera results apart, and let
     * onRequestPermissionsResult tell the storage and camera permission requests apart.
     */
    private final static int REQUEST_CODE = 0x0F6;
    private final static int CAMERA_REQUEST_CODE = 0x2B6;
    private final static int MY_PERMISSIONS_REQUEST_STORAGE_CODE = 0x0C5;
    private final static int MY_PERMISSIONS_REQUEST_CAMERA_CODE = 0x155;
    /**
     * Both animations are built on first use, opening or closing, and then reused for every later
     * toggle.
     */
    private TranslateAnimation exitAnimation;
    private TranslateAnimation startAnimation;
    /**
     * With 4 columns the grid layout is used; a value of 1 or less would switch the list to a
     * single linear column.
     */
    private int mColumnCount = 4;
    private RecyclerView recyclerView;
    private RecyclerView folderRrecyclerview;
    private View popupLayout;
    /**
     * Path of the folder whose videos the grid shows, compared in OnFolderChange to skip reloading
     * the same folder.
     */
    private String currentFolderPath;
    private TextView mFolderSelectButton;
    private boolean isFolderPopupShown = false;
    private View mButtonPreView, mButtonBack;
    private Button mButtonConfirm;
    /**
     * File the camera app records into; set by launchVideo and read, or deleted, in
     * onActivityResult.
     */
    private File mTempImageFile;
    private ContentResolver contentResolver;
    /**
     * Columns read for each row in LoadFolderAndImages, looked up there by name: file path,
     * display name and duration.
     */
    private final String[] projections = new String[]{
            MediaStore.Video.VideoColumns.DATA,
            MediaStore.Video.VideoColumns.DISPLAY_NAME,
            MediaStore.Video.VideoColumns.DURATION
    };
    /**
     * Copy of the selection taken just before the gallery opens, restored if the gallery returns
     * RESULT_CANCELED.
     */
    private final ArrayList<String> tempSelected = new ArrayList<>();

    /**
     * Sent as MediaStore.EXTRA_DURATION_LIMIT, which the platform reads in seconds, so recordings
     * are capped at 60 seconds.
     */
    private final int RECORD_VIDEO_MAXTIME = 60;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // SelectorSettings fields are static, so these values outlive this screen. A missing
        // max-number extra becomes 5; the other two keep their current static value as default.
        SelectorSettings.mMaxImageNumber = getIntent().getIntExtra("selector_max_image_number", 5);
        SelectorSettings.isShowCamera = getIntent().getBooleanExtra("selector_show_camera", SelectorSettings.isShowCamera);
        SelectorSettings.mMinImageSize = getIntent().getIntExtra("selector_min_image_size", SelectorSettings.mMinImageSize);
        ArrayList<String> arrayList = getIntent().getStringArrayListExtra("selector_initial_selected_list");

        // The shared selection is reset and then seeded from the intent; a missing or empty list
        // leaves it empty.
        VideoListContent.SELECTED_IMAGES.clear();
        if (arrayList != null && arrayList.size() > 0) {
            VideoListContent.SELECTED_IMAGES.addAll(arrayList);
        }

        mButtonBack = findViewById(R.id.ll_actionbar_left);
        mButtonBack.setOnClickListener(this);
        mButtonConfirm = (Button) findViewById(R.id.bt_actionbar_right);
        mButtonConfirm.setOnClickListener(this);

        View view = findViewById(R.id.image_recycerview);
        popupLayout = findViewById(R.id.ll_folder_recyclerview);

        if (view instanceof RecyclerView) {
            Context context = view.getContext();
            recyclerView = (RecyclerView) view;
            if (mColumnCount <= 1) {
                recyclerView.setLayoutManager(new LinearLayoutManager(context));
            } else {
                recyclerView.setLayoutManager(new GridLayoutManager(context, mColumnCount));
            }
            // The adapter is backed by the static IMAGES list itself, so every change to that list
            // must be followed by a notify call, as onNext and OnFolderChange do.
            recyclerView.setAdapter(new VideoRecyclerViewAdapter(VideoListContent.IMAGES, this));

            final VerticalRecyclerViewFastScroller fastScroller =
                    (VerticalRecyclerViewFastScroller) findViewById(R.id.recyclerview_fast_scroller);

            // Connect the recycler to the scroller (to let the scroller scroll the list)
            fastScroller.setRecyclerView(recyclerView);

            // Connect the scroller to the recycler (to let the recycler scroll the scroller's handle)
            recyclerView.addOnScrollListener(fastScroller.getOnScrollListener());

            // The fast scroller is linked both ways but hidden, so it has no visible effect.
            fastScroller.setVisibility(View.GONE);
        }
        View folder = findViewById(R.id.folder_recyclerview);
        if (folder instanceof RecyclerView) {
            Context context = folder.getContext();
            folderRrecyclerview = (RecyclerView) folder;
            folderRrecyclerview.setLayoutManager(new LinearLayoutManager(context));
            folderRrecyclerview.addItemDecoration(new DividerItemDecoration(context, LinearLayoutManager.VERTICAL, 0));
            folderRrecyclerview.setAdapter(new FolderRecyclerViewAdapter(FolderListContent.FOLDERS, this));
        }

        // The folder list takes 0.618 of the screen height, anchored to the bottom; for a 1920 px
        // screen that is (int) 1186.56 = 1186 px. The same value is the slide-up start offset
        // below.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, (int) (Constants.screenHeight * 0.618));
        params.gravity = Gravity.BOTTOM;
        folder.setLayoutParams(params);
        popupLayout.setBackgroundColor(getResources().getColor(R.color.popup_transparent));

        mFolderSelectButton = (TextView) findViewById(R.id.selector_image_folder_button);
        mFolderSelectButton.setText("所有视频");
        mFolderSelectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFolderPopupShown is true while the folder popup is open. This button toggles it, and the
                // back button, the backdrop and the preview button all close the popup by clicking
                // it.
                if (!isFolderPopupShown) {
                    // Opening branch: the backdrop and list are made visible before the slide
                    // starts, so the animation has something to draw.
                    isFolderPopupShown = !isFolderPopupShown;
                    LogCat.i(TAG, "nicknameFlag = B" + isFolderPopupShown + " popupLayout.getHeight()" + popupLayout.getHeight() + " mPopupAnchorView.getHeight():" + folderRrecyclerview.getHeight());
                    popupLayout.setVisibility(View.VISIBLE);
                    folderRrecyclerview.setVisibility(View.VISIBLE);
                    if (startAnimation == null) {
                        // Slides the list up from 0.618 screen heights below its place over 250
                        // ms; the list is made focusable only once the slide ends.
                        startAnimation = new TranslateAnimation(
                                0, 0,
                                (int) (Constants.screenHeight * 0.618), 0);
                        startAnimation.setDuration(250);
                        startAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                LogCat.i(TAG, "exitAnimationStart");
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                LogCat.i(TAG, "exitAnimationEnd");
                                folderRrecyclerview.setFocusable(true);
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }
                    folderRrecyclerview.startAnimation(startAnimation);
                } else {
                    isFolderPopupShown = !isFolderPopupShown;
                    LogCat.i(TAG, "nicknameFlag = C" + isFolderPopupShown);
                    if (exitAnimation == null) {
                        // The slide distance is the list's height measured at the first close and
                        // is kept for later closes, since the animation is built only once.
                        exitAnimation = new TranslateAnimation(
                                0, 0,
                                0, folderRrecyclerview.getHeight());
                        exitAnimation.setDuration(250);
                        exitAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {
                                LogCat.i(TAG, "exitAnimationStart");
                                // The list is hidden as the slide begins, and the backdrop is
                                // hidden and faded out when it ends.
                                folderRrecyclerview.setVisibility(View.GONE);
                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                LogCat.i(TAG, "exitAnimationEnd");
                                popupLayout.setVisibility(View.INVISIBLE);
                                popupLayout.startAnimation(AnimationUtils.loadAnimation(PaiKeSelectorActivity.this,
                                        R.anim.umeng_socialize_fade_out));
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }
                        });
                    }
                    folderRrecyclerview.startAnimation(exitAnimation);
                }

            }
        });
        // Tapping the dimmed backdrop closes the popup; when it is already closed, the tap does
        // nothing.
        popupLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isFolderPopupShown) {
                    mFolderSelectButton.performClick();
                }
            }
        });
        mButtonPreView = findViewById(R.id.selector_image_preview_button);
        mButtonPreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The popup is closed first, then the preview opens only if at least one video is
                // selected.
                if (isFolderPopupShown) {
                    mFolderSelectButton.performClick();
                }
                if (VideoListContent.SELECTED_IMAGES.size() < 1) {
                    return;
                }
                Intent intent = new Intent(PaiKeSelectorActivity.this, GalleryActivity.class);
                LogCat.i(TAG, "----------GalleryActivity");
                intent.putExtra("position", "1");
                // The snapshot is taken right before launching, so a cancelled gallery restores
                // exactly this selection.
                tempSelected.clear();
                tempSelected.addAll(VideoListContent.SELECTED_IMAGES);
                intent.putStringArrayListExtra("selector_initial_selected_list", VideoListContent.SELECTED_IMAGES);
                startActivityForResult(intent, REQUEST_CODE);
            }
        });

        // The shared static lists are emptied before loading. LoadFolderAndImages creates the
        // all-videos folder only when FOLDERS is empty, so leftovers from an earlier load would
        // skip it and add duplicates.
        currentFolderPath = "";
        FolderListContent.clear();
        VideoListContent.clear();
        // Sets the confirm button's enabled state and label from the selection seeded above.
        updateDoneButton();
        /* ------------------ Request Permission ------------------ */
        requestReadStorageRuntimePermission();
    }

    @Override
    protected void onDestroy() {
        LogCat.i(TAG, "onDestroy gallery bd.getBitmap().recycle();");
        tempSelected.clear();
        FolderListContent.clear();
        VideoListContent.clear();
        super.onDestroy();
    }

    @Override
    protected void initView() {

    }

    /**
     * Loads at once when read access is already granted; otherwise loading waits for
     * onRequestPermissionsResult.
     */
    public void requestReadStorageRuntimePermission() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                    MY_PERMISSIONS_REQUEST_STORAGE_CODE);
        } else {
            LoadFolderAndImages();
        }
    }

    /**
     * Both camera and write-storage access are needed. If either is missing, both are requested
     * and recording starts from the permission callback. isCameraCall false only checks or
     * requests.
     */
    public void requestCameraRuntimePermissions(boolean isCameraCall) {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this,
                    new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA},
                    MY_PERMISSIONS_REQUEST_CAMERA_CODE);
        } else {
            if (isCameraCall) launchVideo();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array, which the platform delivers when the request is cancelled,
        // is ignored with no toast.
        if (grantResults != null && grantResults.length != 0) {
            switch (requestCode) {
                case MY_PERMISSIONS_REQUEST_CAMERA_CODE:
                    // Recording starts only when both permissions, in the order they were
                    // requested, come back granted.
                    if (grantResults.length == 2
                            && grantResults[0] == PackageManager.PERMISSION_GRANTED
                            && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
                        launchVideo();
                    } else {
                        Toast.makeText(this, R.string.tips_open_permission, Toast.LENGTH_SHORT).show();
                    }
                    return;

                case MY_PERMISSIONS_REQUEST_STORAGE_CODE:
                    // Loading runs only on a single granted result; otherwise a hint toast asks
                    // the user to enable storage access.
                    if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                        LoadFolderAndImages();
                    } else {
                        Toast.makeText(this, R.string.tips_open_storatge_permission, Toast.LENGTH_SHORT).show();
                    }
                    return;
            }
        }
    }

    /**
     * Observable.just("") only starts the chain. subscribeOn puts the query in flatMap on an IO
     * thread, and observeOn delivers each item to onNext on the main thread, where the shared
     * lists and adapter are touched.
     */
    public void LoadFolderAndImages() {
        LogCat.i(TAG, "Load Folder And Images...");
        Observable.just("").flatMap(new Func1<String, Observable<ImageItem>>() {
            @Override
            public Observable<ImageItem> call(String text) {
                LogCat.i(TAG, "call: " + text);
                List<ImageItem> results = new ArrayList<>();
                Uri mImageUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                // Only videos whose SIZE is greater than mMinImageSize bytes are listed, newest
                // first by DATE_ADDED.
                final String mWhere = MediaStore.Video.Media.SIZE + " > " + SelectorSettings.mMinImageSize;
                contentResolver = PaiKeSelectorActivity.this.getContentResolver();
                Cursor mCursor = contentResolver.query(mImageUri, projections, mWhere, null,
                        MediaStore.Video.VideoColumns.DATE_ADDED + " DESC");
                try {
                // A null cursor or one with no rows yields an empty results list, so the grid
                // stays empty and onCompleted follows.
                if (mCursor == null) {
                    LogCat.i(TAG, "call: Empty images");
                } else if (mCursor.moveToFirst()) {
                    LogCat.i(TAG, "cursor.getCount:" + mCursor.getCount());
                    FolderItem allImageFolder = null;
                    int pathIndex = mCursor.getColumnIndex(MediaStore.Video.VideoColumns.DATA);
                    int nameIndex = mCursor.getColumnIndex(MediaStore.Video.VideoColumns.DISPLAY_NAME);
                    int durationIndex = mCursor.getColumnIndex(MediaStore.Video.VideoColumns.DURATION);
                    do {
                        String path = mCursor.getString(pathIndex);
                        String name = mCursor.getString(nameIndex);
                        int duration = mCursor.getInt(durationIndex);
                        ImageItem image = new ImageItem(name, path,duration);
                        LogCat.i(TAG, "images name:" + name + " " + mCursor.getCount() + " path:" + path);
                        // The first row creates the all-videos folder at index 0, marks it
                        // selected and passes it that row's path. When the camera entry is
                        // enabled, it is added ahead of every video, so it sits at grid position
                        // 0.
                        if (FolderListContent.FOLDERS.size() == 0) {
                            FolderListContent.selectedFolderIndex = 0;
                            allImageFolder = new FolderItem("所有视频", "", path);
                            LogCat.i(TAG, "images:" + path);
                            FolderListContent.addItem(allImageFolder);
                            if (SelectorSettings.isShowCamera) {
                                results.add(VideoListContent.cameraItem);
                                allImageFolder.addImageItem(VideoListContent.cameraItem);
                            }
                        }

                        results.add(image);

                        // Each video goes into the all-videos folder and into a folder keyed by
                        // its parent directory's absolute path. For example, /sdcard/DCIM/a.mp4
                        // and /sdcard/DCIM/b.mp4 share one folder keyed /sdcard/DCIM, created when
                        // the first of them is read.
                        allImageFolder.addImageItem(image);
                        File parentFile = new File(path).getParentFile();
                        String parentFolderPath = parentFile.getAbsolutePath();

                        FolderItem folder = FolderListContent.getItem(parentFolderPath);
                        if (folder == null) {
                            folder = new FolderItem(StringUtils.getLastPathSegment(parentFolderPath), parentFolderPath, path);
                            FolderListContent.addItem(folder);
                        }

                        folder.addImageItem(image);
                    } while (mCursor.moveToNext());
                }
                } finally {
                    // The finally block closes the cursor even when reading a row throws.
                    if (mCursor != null) {
                        mCursor.close();
                    }
                }

                LogCat.i(TAG, "call: results" + results.size());
                // Items are emitted one at a time, in the order they were added to results: camera
                // entry first, then videos newest first.
                return Observable.from(results);
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ImageItem>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are only logged; items already delivered stay in the grid.
                        LogCat.i(TAG, "onError: " + Log.getStackTraceString(e));
                    }

                    @Override
                    public void onNext(ImageItem image) {
                        // The folder contents are built off the main thread, but the grid list
                        // itself is filled here one item at a time.
                        VideoListContent.addItem(image);
                        // Each emission appends exactly one item, so the inserted position is
                        // always the new last index.
                        recyclerView.getAdapter().notifyItemInserted(VideoListContent.IMAGES.size() - 1);
                    }
                });
    }

    /**
     * The button is disabled with nothing selected. Its label is formatted with the selected count
     * and the maximum, e.g. 2 and 5.
     */
    public void updateDoneButton() {
        if (VideoListContent.SELECTED_IMAGES.size() == 0) {
            mButtonConfirm.setEnabled(false);
        } else {
            mButtonConfirm.setEnabled(true);
        }

        String text = getResources().getString(R.string.selector_action_done, VideoListContent.SELECTED_IMAGES.size(), SelectorSettings.mMaxImageNumber);
        mButtonConfirm.setText(text);
    }

    /**
     * The folder button is clicked to toggle the popup. If the selected folder's path differs from
     * the current one, the grid list is swapped for that folder's items and fully refreshed; the
     * same path leaves the grid as is.
     */
    public void OnFolderChange() {
        mFolderSelectButton.performClick();
        FolderItem folder = FolderListContent.getSelectedFolder();
        if (!TextUtils.equals(folder.path, currentFolderPath)) {
            LogCat.i(TAG, "OnFolderChange: folder.path:" + folder.path);
            currentFolderPath = folder.path;
            mFolderSelectButton.setText(folder.name);
            VideoListContent.IMAGES.clear();
            // Only the all-videos folder received the camera entry during loading, so other
            // folders show videos alone.
            VideoListContent.IMAGES.addAll(folder.mImages);
            recyclerView.getAdapter().notifyDataSetChanged();
        } else {
            LogCat.i(TAG, "OnFolderChange: Same folder selected, skip loading.");
        }
    }

    @Override
    public void onFolderItemInteraction(FolderItem item) {
        OnFolderChange();
    }

    @Override
    public void onImageItemInteraction(ImageItem item) {
        LogCat.i(TAG, "onImageItemInteraction: " + item.path + " " + item.toString());
        // The camera entry goes through the permission check, which records once access is
        // granted; any other item opens a preview of its file.
        if (item.isCamera()) {
            requestCameraRuntimePermissions(item.isCamera());
        } else {
            AppUtils.startPreviewActivity(this, item.path, null, 1, 0);
        }
    }

    @Override
    public void onImageItemSelectInteraction(ImageItem item) {
        LogCat.i(TAG, "onImageItemSelectInteraction: " + item.path + " " + item.toString());
        // The flag is consumed here: the hint is shown once and the flag reset, so the toast
        // appears again only when the flag is set again.
        if (VideoListContent.bReachMaxNumber) {
            Toast.makeText(this,
                    getResources().getString(R.string.selector_reach_max_video_hint, 1),
                    Toast.LENGTH_SHORT).show();
            VideoListContent.bReachMaxNumber = false;
        }
        // Refreshes the count label after each select or deselect.
        updateDoneButton();
    }

    /**
     * Starts video capture into a fresh temp file, or shows a toast when no camera app can handle
     * the intent or the file could not be made.
     */
    public void launchVideo() {
        Intent getVideoFromCamera = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        // resolveActivity returns null when no installed app handles ACTION_VIDEO_CAPTURE, so
        // startActivityForResult is never called without a handler.
        if (getVideoFromCamera.resolveActivity(getPackageManager()) != null) {
            try {
                // On IOException the field keeps its earlier value, so the existence check below
                // decides whether recording goes ahead.
                mTempImageFile = FileUtils.createVideoTmpFile(this);
            } catch (IOException ex) {
                Log.e(TAG, "launchVideo: ", ex);
            }
            if (mTempImageFile != null && mTempImageFile.exists()) {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    LogCat.i(TAG, "7.0照相==" + mTempImageFile.getAbsolutePath());
                    Uri imageUri = FileProvider.getUriForFile(this,
                            "com.tallario.video.fileprovider",
                            mTempImageFile);
                    getVideoFromCamera.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
                    getVideoFromCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    getVideoFromCamera.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } else {
                    LogCat.i(TAG, "不是7.0照相");
                    getVideoFromCamera.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(mTempImageFile));
                }
                // Caps the recording at RECORD_VIDEO_MAXTIME seconds.
                getVideoFromCamera.putExtra(MediaStore.EXTRA_DURATION_LIMIT, RECORD_VIDEO_MAXTIME);
                startActivityForResult(getVideoFromCamera, CAMERA_REQUEST_CODE);
            } else {
                Toast.makeText(this,"图片错误",Toast.LENGTH_SHORT).show();
            }
        }else {
            Toast.makeText(this,"无法启动相机!",Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogCat.i(TAG, "onActivityResult:" + requestCode);
        if (requestCode == CAMERA_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                if (mTempImageFile != null) {
                    // Asks the media scanner to index the new file so it shows up in later media
                    // store queries.
                    sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(mTempImageFile)));

                    VideoListContent.clear();
                    // The recorded file alone becomes the selection, which goes on to the uploader
                    // as confirm hands it.
                    VideoListContent.SELECTED_IMAGES.add(mTempImageFile.getAbsolutePath());
                    // Calls the confirm branch directly, so it runs even while the button itself
                    // is disabled.
                    onClick(mButtonConfirm);
                }
            } else {
                // Tries once to delete the temp file if it exists. A successful delete nulls the
                // field.
                if (mTempImageFile != null && mTempImageFile.exists()) {
                    // When the delete fails, the field keeps pointing at the file.
                    boolean success = mTempImageFile.delete();
                    if (success) {
                        mTempImageFile = null;
                    }
                }
            }
        }
        // Result from the gallery launched by the preview button.
        if (requestCode == REQUEST_CODE) {
            LogCat.i(TAG, "onActivityResult:requestCode" + requestCode);
            if (resultCode == RESULT_OK) {
                // The gallery's result replaces the selection and goes straight on to the uploader
                // as confirm hands it.
                ArrayList<String> images = data.getStringArrayListExtra("selector_results");
                VideoListContent.SELECTED_IMAGES.clear();
                if (images != null) {
                    VideoListContent.SELECTED_IMAGES.addAll(images);
                }
                onClick(mButtonConfirm);
            } else if (resultCode == Activity.RESULT_CANCELED) {
                LogCat.i(TAG, "onActivityResult:RESULT_CANCELED" );
                VideoListContent.SELECTED_IMAGES.clear();
                if (null != tempSelected) {
                    VideoListContent.SELECTED_IMAGES.addAll(tempSelected);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Back closes an open popup first; only with the popup closed does it cancel and finish.
        if (v == mButtonBack) {
            if (isFolderPopupShown) {
                mFolderSelectButton.performClick();
            } else {
                setResult(RESULT_CANCELED);
                finish();
            }
        } else if (v == mButtonConfirm) {
            // Confirm does nothing with an empty selection. Otherwise it passes the paths and a
            // "src" marker to PaiKeActivity and finishes, so back from there does not return here.
            if (VideoListContent.SELECTED_IMAGES.size() == 0)
                return;
            Intent intent = new Intent(this, PaiKeActivity.class);
            intent.putStringArrayListExtra("selector_results", VideoListContent.SELECTED_IMAGES);
            intent.putExtra("src","PaikeViewList");
            startActivity(intent);
            finish();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is routed through the back button so it closes the popup first. Only back is
        // consumed; other keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            mButtonBack.performClick();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_paike_selector;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the user is not logged in, a MainEvent(CHOOSE_TYPE) is posted and this screen closes.
        if (!getNanduApplication().isLogined()) {
            EventBus.getDefault().post(new MainEvent(MainEvent.CHOOSE_TYPE));
            finish();
        }
    }
}
