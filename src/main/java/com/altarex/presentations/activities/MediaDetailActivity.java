/*
 * Shows a swipeable pager of images and videos described by a list of maps from the intent, each
 * map read by the keys url, mimeType and date. The pager adapter builds one image or video view
 * per page and stores the inner view by position in mediaViews. The page-change listener uses that
 * map to start the newly selected video, pause and rewind the one left behind, and refresh the
 * date subtitle and the isImage/isVideo flags. Sharing first passes a storage permission check,
 * then either inserts the current image's bitmap into the media store and shares it, or downloads
 * the video to a fixed path and shares it when a download-complete broadcast arrives. tempUri
 * holds that shared copy until deleteMedia removes it on resume or when a page is left.
 */
package com.altarex.presentations.activities;

import android.Manifest;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.altarex.presentations.R;
import com.altarex.presentations.utils.Constants;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.photoview.PhotoViewAttacher;

public class MediaDetailActivity extends BaseActivity {

    private String LOG_TAG = MediaDetailActivity.class.getSimpleName();

    private String mPlayerName;

    /**
     * Uri of the copy made for sharing, or null when there is none; shareMedia reuses it instead
     * of making another copy, and deleteMedia removes the copy and resets this to null.
     */
    Uri tempUri;
    /**
     * Type flags for the current page, recomputed in onCreate and in each onPageSelected;
     * shareMedia and deleteMedia read them.
     */
    boolean isImage, isVideo;

    /**
     * Each entry must hold a value for every key read through getMediaValueForKeyAtPosition, since
     * that method calls toString on the value.
     */
    ArrayList<HashMap> media;
    /**
     * Holds the inner ImageView or VideoView, not the wrapping layout, by page position. The casts
     * in preparePage, onPageSelected and shareMedia depend on that.
     */
    HashMap<Integer, Object> mediaViews;
    ViewPager viewPager;
    /**
     * Index of the page last handled by onPageSelected; it starts as the startPosition extra.
     */
    int currentPosition;

    View statusBar;
    ActionBar actionBar;

    /**
     * Matched in onRequestPermissionsResult to recognise the storage request made by
     * checkStoragePermission.
     */
    private final int REQUEST_CODE_ASK_STORAGE = 1;
    private final String DATE = "date";
    private final String URL = "url";
    private final String MIME_TYPE = "mimeType";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_detail);

        mPlayerName = getExtras("playerName");

        // Set custom action bar
        assert getSupportActionBar() != null;
        actionBar = getSupportActionBar();
        View searchBarView = LayoutInflater.from(this).inflate(R.layout.action_bar_subtitle, null);
        actionBar.setCustomView(searchBarView);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);

        TextView titleTextView = (TextView) searchBarView.findViewById(R.id.title_text_view);
        final TextView subtitleTextView = (TextView) searchBarView.findViewById(R.id.subtitle_text_view);

        titleTextView.setText(mPlayerName);
        actionBar.getCustomView();

        // The decor view takes the system UI flags that hide or show the status bar together with
        // the action bar.
        statusBar = this.getWindow().getDecorView();

        // Reference intent and gather data
        media = (ArrayList) getIntent().getSerializableExtra("mediaURLs");
        mediaViews = new HashMap<>();
        // getInt gives 0 when the intent has no startPosition value.
        currentPosition = getIntent().getExtras().getInt("startPosition");

        // If starting at the first item, set date right away
        if (currentPosition == 0) {
            setDate(subtitleTextView);
        }

        // Evaluate MIME type
        String mimeType = getMediaValueForKeyAtPosition(MIME_TYPE, currentPosition);
        // Set here for the start page so sharing works before any page change; onPageSelected
        // recomputes them.
        isImage = Constants.IMAGE_TYPES.contains(mimeType);
        isVideo = Constants.VIDEO_TYPES.contains(mimeType);

        viewPager = (ViewPager) findViewById(R.id.media_view_pager);
        final ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {

                // If newly selected position is not the same position as current position
                if ( position != currentPosition ) {
                    preparePage(currentPosition);
                }
                currentPosition = position;

                // Set up action bar transitions
                if (!actionBar.isShowing()) {
                    statusBar.setSystemUiVisibility(0);
                    actionBar.show();
                }

                // Set up subtitle date bar
                setDate(subtitleTextView);

                // Obtain MIME type for each media
                String mimeType = getMediaValueForKeyAtPosition(MIME_TYPE, position);
                isImage = Constants.IMAGE_TYPES.contains(mimeType);
                isVideo = Constants.VIDEO_TYPES.contains(mimeType);

                // Process video
                if (isVideo && mediaViews.containsKey(position)) {
                    VideoView videoView = (VideoView) mediaViews.get(position);
                    // Start playback of the selected video
                    videoView.start();
                }
            }

            @Override public void onPageScrollStateChanged(int state) {
            }
        };
        viewPager.setOnPageChangeListener(onPageChangeListener);
        viewPager.setAdapter(new MediaPagerAdapter());
        // Posted so it runs after the adapter and pager are set up, running the selection steps,
        // such as starting a video, for whichever page is current then.
        viewPager.post(new Runnable() {
            @Override
            public void run() {
                onPageChangeListener.onPageSelected(viewPager.getCurrentItem());
            }
        });
    }

    /**
     * Resets the page being left: a video there is paused, rewound to its start and loses focus,
     * and any shared copy is removed.
     */
    private void preparePage(int position) {

        String mimeType = getMediaValueForKeyAtPosition(MIME_TYPE, position);
        boolean isVideo = Constants.VIDEO_TYPES.contains(mimeType) && mediaViews.containsKey(position);

        if (isVideo) {
            VideoView videoView = (VideoView) mediaViews.get(position);
            videoView.pause();
            videoView.seekTo(0);
            videoView.clearFocus();
        }

        // deleteMedia reads the class-wide flags, which still describe the page being left because
        // onPageSelected calls this before recomputing them.
        deleteMedia();
    }

    /**
     * Gives "" for a position past the end; with three entries, position 3 returns "". Negative
     * positions are not checked.
     */
    public String getMediaValueForKeyAtPosition(String key, int position) {
        return position < media.size() ?  media.get(position).get(key).toString() : "";
    }

    /**
     * Reads the date of currentPosition, not of a passed position, and shows the raw string when
     * it cannot be parsed; an out-of-range position gives "", which fails to parse and is shown as
     * "".
     */
    public void setDate(TextView textView) {

        // Default date is unformatted date
        String date = getMediaValueForKeyAtPosition(DATE, currentPosition);

        // Format date
        try {
            // The stored date is parsed with one formatter from Constants and rewritten with
            // another.
            date = Constants.monthDateTimeFormatter.format(Constants.monthDateYearSecondsFormatter.parse(
                    getMediaValueForKeyAtPosition(DATE, currentPosition)));
        } catch (ParseException e){
            Log.d(LOG_TAG, "Parse Exception: " + e);
        }

        textView.setText(date);
    }

    /**
     * Picasso loads the image asynchronously, and the wrapping layout is returned at once; the
     * inner ImageView is what goes into mediaViews.
     */
    private LinearLayout insertImage(String mediaURL, int position) {
        final ImageView imageView = new ImageView(this);

        com.squareup.picasso.Callback callback = new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                // Zoom and the tap handler are attached only after a successful load, so an image
                // that fails to load has neither.
                PhotoViewAttacher mPhotoViewAttacher = new PhotoViewAttacher(imageView);
                mPhotoViewAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
                    public void onViewTap(View view, float x, float y) {
                        // Each tap flips both bars together: shown bars are hidden with the
                        // fullscreen flag, hidden bars are shown again.
                        if (actionBar.isShowing()) {
                            statusBar.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                            actionBar.hide();
                        }

                        else {
                            statusBar.setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
                            actionBar.show();
                        }
                    }
                });
            }

            @Override
            public void onError() {

            }
        };

        // fit() resizes the image to the view's bounds, so the load waits until the view has been
        // measured.
        Picasso.with(this).load(mediaURL).fit().into(imageView, callback);

        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT
        );
        imageView.setLayoutParams(imageParams);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        layout.setLayoutParams(layoutParams);
        layout.addView(imageView);
        mediaViews.put(position, imageView);

        return layout;
    }

    /**
     * The video is only prepared here; playback starts when onPageSelected selects this page.
     */
    private LinearLayout insertVideo(String mediaURL, int position) {

        final VideoView videoView = new VideoView(this);

        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                android.view.ViewGroup.LayoutParams.MATCH_PARENT
        );
        videoView.setLayoutParams(imageParams);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
        );
        layout.setLayoutParams(layoutParams);
        layout.addView(videoView);

        // Setup errors are only logged, leaving an empty video view on the page.
        try {
            // Create a new MediaController
            MediaController mediaController = new MediaController(this);
            mediaController.setAnchorView(videoView);

            // Set the video source to the media URL
            Uri videoUri = Uri.parse(mediaURL);
            videoView.setMediaController(mediaController);
            videoView.setVideoURI(videoUri);

        } catch (Exception e) {
            Log.e("Error playing video: ", e.getMessage());
        }
        // Stored after the try, so a failed setup still keeps one view for this page.
        mediaViews.put(position, videoView);

        return layout;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_media_detail, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        boolean result;

        // Sharing always goes through the permission check, which shares at once when both storage
        // permissions are already granted.
        switch (id) {
            case R.id.action_share_media:
                checkStoragePermission();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(item);
        }
        return result;
    }

    /**
     * An image is shared from a media-store copy of its loaded bitmap, titled with its URL; a
     * video is shared only after it has been downloaded from its URL.
     */
    private void shareMedia() {

        // While a copy exists it is reused, so sharing the same page again makes no second
        // media-store entry until deleteMedia clears it.
        if ( tempUri == null ) {
            String mediaURL = getMediaValueForKeyAtPosition(URL, currentPosition);

            // Save image if it is an image
            if ( isImage && mediaViews.containsKey(currentPosition) ) {
                ImageView imageView = (ImageView) mediaViews.get(currentPosition);
                Drawable mDrawable = imageView.getDrawable();

                // An image still loading, or whose load failed, has nothing to share yet.
                if (mDrawable != null) {
                    Bitmap mBitmap = ((BitmapDrawable)mDrawable).getBitmap();

                    String path = MediaStore.Images.Media.insertImage(getContentResolver(), mBitmap, mediaURL, null);
                    tempUri = Uri.parse(path);
                }
            }

            // if it is a video, just get the URI
            else if (isVideo) {
                tempUri = Uri.parse(mediaURL);
            }
        }

        if (tempUri != null) {
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);

            // Only an image opens the chooser here; a video's chooser is opened by onComplete once
            // its download finishes.
            if (isImage) {
                shareIntent.putExtra(Intent.EXTRA_STREAM, tempUri);
                shareIntent.setType("image/*");
                startActivity(Intent.createChooser(shareIntent, "Share Media"));
            }

            else if (isVideo) {
                downloadVideo(tempUri);
            }
        }
    }

    // Checks and opens dialog to prompt for storage permissions.
    // If the permissions are already granted, the media is shared right away.
    private void checkStoragePermission() {

        // Collects the storage permissions not yet granted; an empty list means both are held and
        // the media is shared right away, otherwise the answer arrives in
        // onRequestPermissionsResult.
        List<String> permissionsList = new ArrayList<>();

        addPermission(permissionsList, Manifest.permission.READ_EXTERNAL_STORAGE);
        addPermission(permissionsList, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionsList.size() > 0) {
            ActivityCompat.requestPermissions(this,
                    permissionsList.toArray(new String[permissionsList.size()]),
                    REQUEST_CODE_ASK_STORAGE);
        }

        else {
            shareMedia();
        }
    }

    // Adds a permission to the list if it has not been granted yet
    private boolean addPermission(List<String> permissionsList, String permission) {

        // Permission has not yet been granted
        if (ActivityCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
            // The permission is added whether or not a rationale should be shown; the result is
            // false only when it is missing and no rationale is needed, and true otherwise.
            permissionsList.add(permission);
            // No rationale needs to be shown
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this, permission))
                return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        switch (requestCode) {
            case REQUEST_CODE_ASK_STORAGE:
                // Both entries start as granted so that only the permissions actually requested
                // are overwritten; if only WRITE was requested and granted, READ keeps its
                // prefilled grant and sharing goes ahead.
                Map<String, Integer> permissionsMap = new HashMap<>();

                // Initialize map with both permissions
                permissionsMap.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                permissionsMap.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                // Relies on permissions and grantResults being parallel arrays of equal length.
                for (int i = 0; i < permissions.length; i++) {
                    permissionsMap.put(permissions[i], grantResults[i]);
                }
                // Check for access
                if (permissionsMap.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                        && permissionsMap.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {

                    // The resume that follows the permission dialog removes any shared copy, so
                    // the copy is made after it.
                    viewPager.post(new Runnable() {
                        @Override
                        public void run() {
                            shareMedia();
                        }
                    });

                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Reacts to the first download-complete broadcast after registration, without checking which
     * download finished, shares the file at the fixed path, then unregisters itself.
     */
    BroadcastReceiver onComplete = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Share the downloaded video
            Intent shareIntent = new Intent();
            shareIntent.setAction(Intent.ACTION_SEND);

            // Same fixed path that downloadVideo writes to and deleteMedia removes.
            Uri videoURI = Uri.fromFile(new File(Environment.getExternalStoragePublicDirectory(
                    Environment.DIRECTORY_DOWNLOADS), "/.AppMedia/shared_video.mp4"));
            shareIntent.putExtra(Intent.EXTRA_STREAM, videoURI);
            shareIntent.setType("video/*");

            startActivity(Intent.createChooser(shareIntent, "Share Media"));
            unregisterReceiver(onComplete);
            onCompleteRegistered = false;
        }
    };
    /**
     * True only while onComplete is registered, so onDestroy unregisters it only then;
     * unregistering a receiver that is not registered throws IllegalArgumentException.
     */
    boolean onCompleteRegistered;

    private void downloadVideo(Uri uri) {

        DownloadManager.Request request = new DownloadManager.Request(uri);

        // Set what should show in the notification bar.
        String date = getMediaValueForKeyAtPosition(DATE, currentPosition);
        // The notification shows the raw stored date and the player name.
        request.setDescription(date);
        request.setTitle(mPlayerName);

        // Set the destination folder and file name.
        request.allowScanningByMediaScanner();

        // This path must stay the same as the one the receiver shares and deleteMedia removes. A
        // video left there from an earlier share is removed, or the download would take another name.
        new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "/.AppMedia/shared_video.mp4").delete();
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "/.AppMedia/shared_video.mp4");

        // Get the download manger service and enqueue the request.
        DownloadManager manager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);
        manager.enqueue(request);

        // Wait to open the share chooser until video download completes
        registerReceiver(onComplete, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        onCompleteRegistered = true;
    }

    /**
     * An image copy is removed through the content resolver; the video file is removed only while
     * write permission is held. tempUri is cleared in both cases, so the next share makes a fresh
     * copy.
     */
    private void deleteMedia() {

        if (tempUri != null ) {
            if (isImage) {
                getContentResolver().delete(tempUri, null, null);
            } else if (isVideo && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                File downloadedVideo = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS), "/.AppMedia/shared_video.mp4");
                downloadedVideo.delete();
            }
            tempUri = null;
        }
    }

    /**
     * Also runs when the activity comes back from the permission dialog or the share chooser, so
     * any shared copy is removed at that point.
     */
    public void onResume() {
        super.onResume();
        deleteMedia();
    }

    public void onDestroy() {
        super.onDestroy();
        // A download still running when the screen goes is not shared.
        if (onCompleteRegistered)
            unregisterReceiver(onComplete);
    }

    /**
     * The intent must carry an extras bundle, or getExtras() returns null and this call fails.
     */
    private String getExtras(String key) {
        return getIntent().getExtras().getString(key);
    }

    /**
     * One page per media entry; instantiateItem returns the layout itself as the page key, which
     * is why isViewFromObject compares by identity.
     */
    public class MediaPagerAdapter extends PagerAdapter {

        /**
         * Ensures setCurrentItem runs once, on the first finishUpdate, to move the pager to the
         * start position after the pages are first built.
         */
        boolean finished;

        @Override
        public int getCount() {
            return  media.size();
        }

        @Override
        public boolean isViewFromObject(View v, Object o) {
            return v == o;
        }

        public Object instantiateItem(ViewGroup container, int position) {

            String mediaURL = getMediaValueForKeyAtPosition(URL, position);
            String mimeType = getMediaValueForKeyAtPosition(MIME_TYPE, position);
            boolean isImage = Constants.IMAGE_TYPES.contains(mimeType);
            boolean isVideo = Constants.VIDEO_TYPES.contains(mimeType);
            // A MIME type that is neither image nor video yields no view, and the page stays
            // empty.
            LinearLayout linearLayout = null;

            if (isImage) {
                linearLayout = insertImage(mediaURL, position);
            }

            else if (isVideo) {
                linearLayout = insertVideo(mediaURL, position);
            }

            if (linearLayout != null) {
                container.addView(linearLayout);
            }

            return linearLayout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object obj) {
            // mediaViews keeps its entry for this position; a later instantiateItem for the same
            // position replaces it.
            container.removeView((LinearLayout)obj);
        }

        public void finishUpdate(ViewGroup containter) {
            if (!finished) {
                finished = true;
                viewPager.setCurrentItem(currentPosition);
            }
        }
    }
}
