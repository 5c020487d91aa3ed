/*
 * Shows a full-screen camera preview through one of two GPUImage filter chains: a color chain
 * (exposure, then saturation) or a green chain (monochrome, exposure, gamma). Each chain ends in a
 * movie writer, so the same filtered frames can be saved as photos or recorded as video. onResume
 * builds a fresh GPUImageView, opens the camera through the inner CameraLoader and rebuilds the
 * selected chain; onPause stops any recording, releases the camera and removes the view, so the
 * two calls must stay paired. Seek bars drive FilterAdjusters that are replaced whenever a chain
 * is rebuilt. Taps focus, pinches zoom, a shared Timer shows recording time, and saved files go to
 * FileManager and MediaStore. Interstitial ads are held back while recording and spaced by
 * lastAdShown and AdInterval.
 */
package com.dornenex.nightvision;

import android.Manifest;
import android.animation.Animator;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.PopupMenu;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.dornenex.nightvision.utils.CameraHelper;
import com.dornenex.nightvision.utils.FileManager;
import com.dornenex.nightvision.utils.GPUImageFilterTools;
import com.dornenex.nightvision.utils.GPUImageMonochromeFilter;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilterGroup;
import jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMovieWriter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * The activity is its own seek-bar and click listener, so onProgressChanged and onClick dispatch
 * on the view id.
 */
public class MainActivity extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {

    /**
     * Type codes for getOutputMediaFile; any other value makes it return null.
     */
    public static final int MEDIA_TYPE_IMAGE = 1;
    public static final int MEDIA_TYPE_VIDEO = 2;
    /**
     * 60,000 ms; showInterstitial shows an ad only when more than this has passed since
     * lastAdShown.
     */
    private static final long AdInterval = 1 * 60 * 1000;
    /**
     * Created anew in every onResume and removed in onPause, so it is null until the first resume.
     */
    private GPUImageView mGPUImageView;
    /**
     * These three are reassigned on every chain rebuild. The green chain has no saturation filter,
     * so there saturationFilter keeps the instance from the last color chain.
     */
    private GPUImageExposureFilter exposureFilter;
    private GPUImageSaturationFilter saturationFilter;
    /**
     * record() starts and stops whichever writer belongs to the current chain; the chain-changing
     * buttons are disabled while recording, so both calls reach the same writer.
     */
    private GPUImageMovieWriter mMovieWriter;
    /**
     * mFilterAdjuster follows the exposure slider and mFilterAdjusterColor the color slider;
     * setGreenFilter replaces only the first, and hides the color slider.
     */
    private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
    private GPUImageFilterTools.FilterAdjuster mFilterAdjusterColor;
    private GPUImageFilter mFilter;
    /**
     * Pixel size of the display, read once in onCreate and used as the video output size.
     */
    private int screenWidth, screenHeight;
    private CameraHelper mCameraHelper;
    private SeekBar seekBarExposure, seekBarColor;
    private ImageView btnFlash, btnColorCamera, btnGreen, btnCapture, btnRecord, btnChangeCameraType,
            imgFocus, btnRefresh, imgAnim, imgGallery, btnSwitchCamera;
    private View layColor, layInfo, viewAnim;
    private RelativeLayout layRoot;
    private TextView txtInfo, txtDuration;
    /**
     * True between the start and stop branches of record(); onPause reads it to finish a
     * recording, and showInterstitial reads it to hold ads back.
     */
    private boolean mIsRecording = false;
    /**
     * Mirrors the torch state; it changes only after setParameters succeeds, and btnFlash's
     * selected state follows it.
     */
    private boolean isFlashOn;
    private boolean hasFlash;
    private CameraLoader mCamera;
    private OrientationEventListener myOrientationEventListener;
    /**
     * Holds 0, 90 or 270, set by the orientation listener and passed as rotation when saving a
     * photo or starting a recording.
     */
    private int screenDegree = 0;
    /**
     * Gates tap-to-focus in the touch listener; every ACTION_UP sets it back to true.
     */
    private boolean canFocus = true;
    /**
     * Recording time in whole seconds, incremented on the Timer thread and formatted on the UI
     * thread.
     */
    private long duration = 0;
    /**
     * focusRunnable is posted here to hide the focus ring 1 s after a focus result.
     */
    private Handler focusHandler = new Handler();
    private InterstitialAd mInterstitialAd;
    private long lastAdShown;
    private Runnable focusRunnable = new Runnable() {
        @Override
        public void run() {
            imgFocus.setVisibility(View.GONE);
        }
    };
    private Timer timer;
    private TimerTask tTask;

    /**
     * Registered in onCreate for NVApplication.SHOW_AD through LocalBroadcastManager and
     * unregistered in onDestroy; each broadcast goes through the same checks as any other ad
     * request.
     */
    BroadcastReceiver showAdReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            showInterstitial();
        }
    };

    public void initScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }

    /**
     * Scales by the physical horizontal dpi, not by the density bucket. For example, with xdpi
     * 320, 32 dp becomes round(32 * 320 / 160) = 64 px.
     */
    public int dpToPx(int dp) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        return Math.round(dp * (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_main);

        // Backdates the last ad by 25 s, so with the 60 s interval the first ad can appear 35 s
        // after creation.
        lastAdShown = System.currentTimeMillis() - 25000L;

        initScreenSize();
        layInfo = findViewById(R.id.layInfo);
        txtInfo = (TextView) findViewById(R.id.txtInfo);
        txtDuration = (TextView) findViewById(R.id.txtDuration);
        viewAnim = findViewById(R.id.viewAnim);
        layRoot = (RelativeLayout) findViewById(R.id.layRoot);
        layColor = findViewById(R.id.layColor);
        imgFocus = (ImageView) findViewById(R.id.imgFocus);
        btnFlash = (ImageView) findViewById(R.id.btnFlash);
        btnColorCamera = (ImageView) findViewById(R.id.btnColorCamera);
        btnCapture = (ImageView) findViewById(R.id.btnCapture);
        btnRecord = (ImageView) findViewById(R.id.btnRecord);
        btnGreen = (ImageView) findViewById(R.id.btnGreen);
        btnChangeCameraType = (ImageView) findViewById(R.id.btnChangeCameraType);
        imgGallery = (ImageView) findViewById(R.id.imgGallery);
        btnRefresh = (ImageView) findViewById(R.id.btnRefresh);
        imgAnim = (ImageView) findViewById(R.id.imgAnim);
        btnRefresh.setOnClickListener(this);
        btnFlash.setOnClickListener(this);
        btnColorCamera.setOnClickListener(this);
        btnCapture.setOnClickListener(this);
        btnRecord.setOnClickListener(this);
        btnGreen.setOnClickListener(this);
        btnChangeCameraType.setOnClickListener(this);
        imgGallery.setOnClickListener(this);
        // Color mode is the default; onResume picks the green chain only when btnGreen is
        // selected.
        btnColorCamera.setSelected(true);
        seekBarExposure = (SeekBar) findViewById(R.id.seekBarExposure);
        seekBarExposure.setOnSeekBarChangeListener(this);
        seekBarColor = (SeekBar) findViewById(R.id.seekBarColor);
        seekBarColor.setOnSeekBarChangeListener(this);

        mCameraHelper = new CameraHelper(this);
        mCamera = new CameraLoader();

        btnSwitchCamera = (ImageView) findViewById(R.id.btnSwitchCamera);
        btnSwitchCamera.setOnClickListener(this);
        // Camera switching is offered only when the device has both a front and a back camera.
        if (!mCameraHelper.hasFrontCamera() || !mCameraHelper.hasBackCamera()) {
            btnSwitchCamera.setVisibility(View.GONE);
        }

        // Maps the device angle to screenDegree: 45–134 gives 90 and 225–314 gives 270; 135–224
        // and everything outside 45–314 give 0. For example, 100 gives 90, 180 gives 0, 300 gives
        // 270 and 10 gives 0. ORIENTATION_UNKNOWN keeps the last value.
        myOrientationEventListener
                = new OrientationEventListener(MainActivity.this, SensorManager.SENSOR_DELAY_NORMAL) {

            @Override
            public void onOrientationChanged(int orientation) {
                if (orientation != ORIENTATION_UNKNOWN) {
                    if (orientation < 315 && orientation >= 45) {
                        if (orientation >= 45 && orientation < 135) {
                            screenDegree = 90;
                        } else if (orientation >= 135 && orientation < 225) {
                            screenDegree = 0;
                        } else if (orientation >= 225 && orientation < 315) {
                            screenDegree = 270;
                        }
                    } else {
                        screenDegree = 0;
                    }
                }
            }
        };
        // Waits for layout so that layColor's width is known, then removes itself so the
        // positioning runs only once.
        layColor.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // removeOnGlobalLayoutListener exists from Jelly Bean on; older releases only have
                // the removeGlobalOnLayoutListener name.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    layColor.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                } else {
                    layColor.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                }
                View toolBar = findViewById(R.id.topBar);
                // With a width of 200 px and 32 dp = 64 px, x = 100 - 64 = 36 px; y places the
                // panel below the top bar, offset by half its width.
                layColor.setX(layColor.getWidth() / 2 - dpToPx(32));
                layColor.setY(toolBar.getHeight() + layColor.getWidth() / 2);
            }
        });

        hasFlash = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        // Below API 18 the photo/video toggle is hidden, so only photo mode can be reached there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
            btnChangeCameraType.setVisibility(View.GONE);
        }

        // At this point both adjusters are still null, because they are created in setFilter
        // during onResume, so these calls only set the slider positions.
        seekBarColor.setProgress(50);
        seekBarExposure.setProgress(0);

        // The settings popup has two outcomes: the contact item sends an email intent, and any
        // other item opens a share chooser with a text message.
        findViewById(R.id.btnSettings).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(MainActivity.this, v);
                MenuInflater inflater = popup.getMenuInflater();
                inflater.inflate(R.menu.menu_settings, popup.getMenu());
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getItemId() == R.id.contact) {

                            Intent email = new Intent(Intent.ACTION_SEND);
                            email.putExtra(Intent.EXTRA_EMAIL, new String[]{"feedback@app.example"});
                            email.setType("message/rfc822");

                            // startActivity throws when no app handles ACTION_SEND with this type,
                            // so the failure becomes a toast.
                            try {
                                startActivity(email);
                            } catch (Exception e) {
                                Toast.makeText(NVApplication.getContext(), "There are no email clients installed.", Toast.LENGTH_LONG).show();
                            }

                        } else {
                            String shareBody = "Hey! I found great app. I think you'll enjoy it!\n\nhttps://play.google.com/store/apps/details?id=com.dornenex.nightvision";
                            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
                            sharingIntent.setType("text/plain");
                            sharingIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Subject Here");
                            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);

                            startActivity(Intent.createChooser(sharingIntent, "Invite Friends"));
                        }
                        return true;
                    }
                });

                popup.show();//showing popup menu
            }
        });

        // One Timer is created per activity and reused for every recording. Its tasks are
        // cancelled in stopTimer, and the Timer itself in onDestroy.
        timer = new Timer();

        // The ad listener is set up before the receiver is registered, so a SHOW_AD broadcast
        // never finds mInterstitialAd null.
        initAdMob();
        LocalBroadcastManager.getInstance(this).registerReceiver(showAdReceiver, new IntentFilter(NVApplication.SHOW_AD));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling the shared Timer ends any recording tick task still scheduled.
        timer.cancel();
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(showAdReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The view goes in at index 0 so that it sits behind every control in layRoot. Its touch
     * listener turns single-finger taps into focus requests and multi-finger moves into zoom
     * steps.
     */
    void initGpuImageView() {
        mGPUImageView = new GPUImageView(this);
        layRoot.addView(mGPUImageView, 0, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        mGPUImageView.setOnTouchListener(new View.OnTouchListener() {

            private float startX, startY;
            private int CLICK_ACTION_THRESHHOLD = 200;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Without an open camera the event is not consumed, so it can reach other
                // handlers.
                if (mCamera != null && mCamera.mCameraInstance != null) {
                    // A single-finger press records where it started; on release, a move of at
                    // most 200 px in each axis counts as a tap and starts autoFocus at the release
                    // point.
                    if (event.getPointerCount() == 1 && canFocus) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                startX = event.getX();
                                startY = event.getY();
                                break;
                            case MotionEvent.ACTION_UP:
                                float endX = event.getX();
                                float endY = event.getY();
                                if (isAClick(startX, endX, startY, endY)) {
                                    autoFocus(event);
                                }
                                break;
                        }
                    }

                    // Any release re-enables focusing, whatever the pointer count.
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_UP:
                            canFocus = true;
                            break;
                    }

                    try {
                        Camera.Parameters params = mCamera.mCameraInstance.getParameters();
                        int action = event.getAction();
                        // Camera parameters are read on every event, and zoom is handled only for
                        // moves with at least two pointers on cameras that report zoom support.
                        if (event.getPointerCount() > 1) {
                            if (action == MotionEvent.ACTION_MOVE && params.isZoomSupported()) {
                                handleZoom(event, params);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    return false;
                }
                return true;
            }

            // A tap means neither axis moved more than the threshold. For example, (100,100) to
            // (250,180) gives 150 and 80, so it counts as a click; a change of 201 in either axis
            // does not.
            private boolean isAClick(float startX, float endX, float startY, float endY) {
                float differenceX = Math.abs(startX - endX);
                float differenceY = Math.abs(startY - endY);
                return !(differenceX > CLICK_ACTION_THRESHHOLD || differenceY > CLICK_ACTION_THRESHHOLD);
            }

            // mDist holds the finger spacing at the last zoom step. Each move changes zoom by at
            // most one step, and only when the spacing differs from mDist by more than 5 px; zoom
            // is clamped to 0..maxZoom. For example, with mDist 300, a spacing of 306 raises zoom
            // and sets mDist to 306, while 303 does nothing.
            private void handleZoom(MotionEvent event, Camera.Parameters params) {
                int maxZoom = params.getMaxZoom();
                int zoom = params.getZoom();
                float newDist = getFingerSpacing(event);
                if (newDist > mDist + 5) {
                    if (zoom < maxZoom)
                        zoom++;
                    mDist = newDist;
                    params.setZoom(zoom);
                } else if (newDist < mDist - 5) {
                    if (zoom > 0) {
                        zoom--;
                    }
                    mDist = newDist;
                    params.setZoom(zoom);
                }
                try {
                    // setParameters runs on every multi-finger move, even when zoom did not
                    // change; failures are only logged.
                    mCamera.mCameraInstance.setParameters(params);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            /** Determine the space between the first two fingers */
            private float getFingerSpacing(MotionEvent event) {
                // Euclidean distance between pointers 0 and 1; the only caller runs after checking
                // that more than one pointer is down.
                float x = event.getX(0) - event.getX(1);
                float y = event.getY(0) - event.getY(1);
                return (float) Math.sqrt(x * x + y * y);
            }
        });
    }

    /**
     * Starts at 0 and is never reset between gestures, so a new pinch is measured against the last
     * spacing of the previous one.
     */
    float mDist = 0;

    /**
     * Centres the focus ring on the touch point, switches the camera to FOCUS_MODE_AUTO and starts
     * a one-shot autofocus. The callback shows a success or failure image and hides the ring 1 s
     * later; any exception in setup shows the failure image on the same 1 s schedule.
     */
    void autoFocus(MotionEvent event) {
        if (mCamera != null && mCamera.mCameraInstance != null) {
            // Removing a pending hide keeps an earlier tap's timer from hiding this ring early.
            focusHandler.removeCallbacks(focusRunnable);
            imgFocus.setX(event.getX() - imgFocus.getWidth() / 2);
            imgFocus.setY(event.getY() - imgFocus.getHeight() / 2);
            imgFocus.setImageResource(R.drawable.focus);
            imgFocus.setVisibility(View.VISIBLE);
            try {
                Camera camera = mCamera.mCameraInstance;
                camera.cancelAutoFocus();
                Camera.Parameters parameters = camera.getParameters();

                if (!parameters.getFocusMode().contentEquals(
                        Camera.Parameters.FOCUS_MODE_AUTO)) {
                    parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                }

                camera.cancelAutoFocus();
                camera.setParameters(parameters);
                camera.startPreview();

                camera.autoFocus(new Camera.AutoFocusCallback() {
                    @Override
                    public void onAutoFocus(boolean success, Camera camera) {
                        // After the one-shot focus, the continuous focus mode matching the current
                        // mode is restored; the selected btnChangeCameraType means video.
                        if (btnChangeCameraType.isSelected()) {
                            changeToVideo();
                        } else {
                            changeToPhoto();
                        }
                        imgFocus.setImageResource(success ? R.drawable.focus_succeed : R.drawable.focus_failed);
                        focusHandler.postDelayed(focusRunnable, 1000);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
                imgFocus.setImageResource(R.drawable.focus_failed);
                focusHandler.postDelayed(focusRunnable, 1000);
            }
        }
    }

    /**
     * Builds the color chain: exposure, then saturation, then the movie writer. The writer comes
     * last, so recorded frames carry both adjustments. With updateProgress true, the current
     * slider positions are pushed into the new filter instances, which keeps settings across
     * pauses and mode changes. With false, the sliders go back to 50 and 0; setProgress notifies
     * the listener only when the value actually changes.
     */
    private void setFilter(boolean updateProgress) {
        // The color slider panel is shown only in this mode; setGreenFilter hides it.
        layColor.setVisibility(View.VISIBLE);
        List<GPUImageFilter> filters = new LinkedList<GPUImageFilter>();

        filters.add(exposureFilter = new GPUImageExposureFilter(0));
        filters.add(saturationFilter = new GPUImageSaturationFilter(1));
        filters.add(mMovieWriter = new GPUImageMovieWriter());

        mFilterAdjusterColor = new GPUImageFilterTools.FilterAdjuster(saturationFilter);
        // The adjusters must be replaced before mFilter is applied, or slider moves would keep
        // changing filters that are no longer rendered.
        mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(exposureFilter);

        mFilter = new GPUImageFilterGroup(filters);
        mGPUImageView.setFilter(mFilter);

        if (updateProgress) {
            onProgressChanged(seekBarColor, seekBarColor.getProgress(), false);
            onProgressChanged(seekBarExposure, seekBarExposure.getProgress(), false);
        } else {
            seekBarColor.setProgress(50);
            seekBarExposure.setProgress(0);
        }
    }

    /**
     * Builds the green chain: a monochrome filter at full intensity with the green color vector,
     * then exposure, then gamma 1, then the movie writer, so recordings keep the green look. Only
     * the exposure slider is wired to this chain; the color slider's panel is hidden.
     */
    private void setGreenFilter(boolean updateProgress) {
        layColor.setVisibility(View.GONE);
        List<GPUImageFilter> filters = new LinkedList<GPUImageFilter>();

        filters.add(new GPUImageMonochromeFilter(1f, new float[]{0, 1f, 0, 1f}));
        filters.add(exposureFilter = new GPUImageExposureFilter(0));
        filters.add(new GPUImageGammaFilter(1f));
        filters.add(mMovieWriter = new GPUImageMovieWriter());

        mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(exposureFilter);

        mFilter = new GPUImageFilterGroup(filters);
        mGPUImageView.setFilter(mFilter);

        if (updateProgress) {
            onProgressChanged(seekBarColor, seekBarColor.getProgress(), false);
            onProgressChanged(seekBarExposure, seekBarExposure.getProgress(), false);
        } else {
            seekBarColor.setProgress(50);
            seekBarExposure.setProgress(0);
        }
    }

    /**
     * The order matters: the torch goes off while the camera is still open, and an active
     * recording is finished before the camera and the view go away. Then the ticker stops, the
     * camera is released and the GPU view is paused and detached; onResume builds a new one.
     */
    @Override
    protected void onPause() {
        super.onPause();
        turnOffFlash();
        if (mIsRecording) {
            record();
        }
        // This is harmless after record() has already stopped the ticker, because stopTimer checks
        // tTask for null.
        stopTimer();
        mCamera.onPause();

        if (mGPUImageView != null) {
            mGPUImageView.onPause();
        }
        layRoot.removeView(mGPUImageView);
        myOrientationEventListener.disable();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without camera permission the activity hands over to PermissionsActivity and finishes,
        // so none of the camera setup below runs.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_DENIED) {
            Intent intent = new Intent(this, PermissionsActivity.class);
            startActivity(intent);
            finish();
        } else {
            AppRater.checkAndShowRateDialog(this);

            // The view must exist before mCamera.onResume, because setUpCamera attaches the camera
            // to this view's GPUImage; the filter chain is built after that, with updateProgress
            // true so the slider values survive the pause.
            initGpuImageView();
            mCamera.onResume();

            if (btnGreen.isSelected()) {
                setGreenFilter(true);
            } else {
                setFilter(true);
            }
            if (myOrientationEventListener.canDetectOrientation()) {
                myOrientationEventListener.enable();
            }
            displayImage(false);

            FileManager.getInstance().initPhotosPaths();
        }
    }

    /**
     * Loads the most recent entry from FileManager into the gallery thumbnail, skipping this when
     * there is none. With showAnimation true, viewAnim fades to full opacity over 200 ms and then
     * snaps back to transparent, acting as a capture flash.
     */
    private void displayImage(boolean showAnimation) {
        String lastPhotoUri = FileManager.getInstance().getLastPhotoUri();
        if (null != lastPhotoUri) {
            ImageLoader.getInstance().displayImage(lastPhotoUri, imgGallery);
        }

        if (showAnimation) {
            viewAnim.animate().alpha(1f).setDuration(200).setInterpolator(new AccelerateInterpolator()).setListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    viewAnim.setAlpha(0f);
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            }).start();
        }
    }

    /**
     * Both volume keys act as a shutter in photo mode. Their events are always consumed, so the
     * volume never changes here. A capture happens on each ACTION_DOWN, and auto-repeat while the
     * key is held sends more of them.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        int action = event.getAction();
        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (action == KeyEvent.ACTION_DOWN) {
                    if (!btnChangeCameraType.isSelected()) {
                        capture();
                    }
                }
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (action == KeyEvent.ACTION_DOWN) {
                    if (!btnChangeCameraType.isSelected()) {
                        capture();
                    }
                }
                return true;
            default:
                return super.dispatchKeyEvent(event);
        }
    }

    /**
     * When storage permission is missing, a request is made instead of a capture, and
     * onRequestPermissionsResult retries capture once it is granted.
     */
    private void capture() {
        if (checkPermissionsForCapture()) {
            takePicture();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSwitchCamera:
                mCamera.switchCamera();
                break;
            case R.id.imgGallery:
                Intent intent = new Intent(this, GalleryActivity.class);
                startActivity(intent);
                // The gallery is started first, and the ad check runs right after it.
                showInterstitial();
                break;
            case R.id.btnRecord:
                record();
                break;
            case R.id.btnCapture:
                capture();
                break;
            case R.id.btnFlash:
                if (hasFlash) {
                    if (isFlashOn) {
                        turnOffFlash();
                    } else {
                        turnOnFlash();
                    }
                } else {
                    Toast.makeText(NVApplication.getContext(), "Sorry, your device doesn't support flash light!", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnChangeCameraType:
                // btnChangeCameraType's selected state is the video-mode flag; autoFocus and the
                // volume keys read it too.
                btnChangeCameraType.setSelected(!btnChangeCameraType.isSelected());
                if (btnChangeCameraType.isSelected()) {
                    changeToVideo();
                } else {
                    changeToPhoto();
                }
                break;
            case R.id.btnColorCamera:
                btnColorCamera.setSelected(true);
                btnGreen.setSelected(false);
                setFilter(true);
                break;
            // Refresh reopens the current camera and rebuilds the chain with updateProgress false.
            // The sliders are reset before the rebuild, so the new filters keep their constructor
            // values.
            case R.id.btnRefresh:
                mCamera.refreshCamera();

                seekBarColor.setProgress(50);
                seekBarExposure.setProgress(0);

                if (btnGreen.isSelected()) {
                    setGreenFilter(false);
                } else {
                    setFilter(false);
                }
                break;
            case R.id.btnGreen:
                btnColorCamera.setSelected(false);
                btnGreen.setSelected(true);
                setGreenFilter(true);
                break;
        }
    }

    /**
     * Torch mode is used so the light stays on during preview; if the camera is not open or
     * setParameters fails, isFlashOn stays false.
     */
    private void turnOnFlash() {
        if (!isFlashOn && mCamera.mCameraInstance != null) {
            try {
                Camera.Parameters params = mCamera.mCameraInstance.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                mCamera.mCameraInstance.setParameters(params);
                isFlashOn = true;
                toggleButtonImage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing when the torch is already off or no camera is open; releaseCamera and onPause
     * call it for that reason.
     */
    private void turnOffFlash() {
        try {
            if (isFlashOn && mCamera.mCameraInstance != null) {
                Camera.Parameters params = mCamera.mCameraInstance.getParameters();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCamera.mCameraInstance.setParameters(params);
                isFlashOn = false;
                toggleButtonImage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void toggleButtonImage() {
        btnFlash.setSelected(isFlashOn);
    }

    /**
     * Resets the count, replaces any earlier task, and schedules a tick every 1000 ms, starting
     * after 1000 ms. Each tick increments duration on the Timer thread and formats it on the UI
     * thread. For example, 3725 s gives hr 1, rem 125, mn 2, sec 5, shown as "01:02:05"; 75 s
     * shows as "01:15".
     */
    void startTimer() {
        duration = 0;
        txtDuration.setVisibility(View.VISIBLE);
        if (tTask != null) {
            tTask.cancel();
        }
        tTask = new TimerTask() {
            @Override
            public void run() {
                ++duration;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        long hr = duration / 3600;
                        long rem = duration - hr * 3600;
                        long mn = rem / 60;
                        rem = rem - mn * 60;
                        long sec = rem;
                        String min, s;

                        if (mn < 10) {
                            min = String.format(Locale.US, "0%d", mn);
                        } else {
                            min = String.valueOf(mn);
                        }

                        if (sec < 10) {
                            s = String.format(Locale.US, "0%d", sec);
                        } else {
                            s = String.valueOf(sec);
                        }

                        if (hr == 0) {
                            txtDuration.setText(min + ":" + s);
                        } else {
                            txtDuration.setText("0" + hr + ":" + min + ":" + s);
                        }

                        // blink the recording indicator every second
                        if (imgAnim.getVisibility() != View.VISIBLE) {
                            imgAnim.setVisibility(View.VISIBLE);
                        } else {
                            imgAnim.setVisibility(View.GONE);
                        }
                    }
                });
            }
        };
        timer.schedule(tTask, 1000, 1000);
    }

    /**
     * The indicators are hidden only when a task exists. duration is reset in startTimer, after
     * the last tick of a cancelled task.
     */
    void stopTimer() {
        if (tTask != null) {
            txtDuration.setVisibility(View.GONE);
            imgAnim.setVisibility(View.GONE);
            tTask.cancel();
            tTask = null;
        }
    }

    /**
     * Toggles recording once storage and audio permissions are held. Stopping finishes the writer,
     * registers the file with FileManager and MediaStore, flashes, refreshes the thumbnail again 1
     * s later, stops the ticker and re-enables the controls. Starting asks for a new file path and
     * stops early, changing nothing, when none can be made. It then records at screen size with
     * the screenDegree of that moment and disables every control that would rebuild the chain or
     * reopen the camera.
     */
    private void record() {
        if (checkPermissionsForRecord()) {
            if (mIsRecording) {
                mIsRecording = false;
                mMovieWriter.stopRecording();
                FileManager.getInstance().addVideo(recordFile);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        displayImage(false);
                    }
                }, 1000);
                displayImage(true);
                stopTimer();
                btnRefresh.setVisibility(View.VISIBLE);
                imgGallery.setEnabled(true);
                btnColorCamera.setEnabled(true);
                btnGreen.setEnabled(true);
                btnChangeCameraType.setEnabled(true);
                btnSwitchCamera.setEnabled(true);

                try {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Video.Media.TITLE, getString(R.string.app_name));
                    values.put(MediaStore.Video.Media.DESCRIPTION, getString(R.string.app_name));
                    values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
                    // BUCKET_ID is the hash of the lower-cased full path, and BUCKET_DISPLAY_NAME
                    // is the lower-cased file name.
                    values.put(MediaStore.Video.Media.BUCKET_ID, recordFile.toString().toLowerCase(Locale.US).hashCode());
                    values.put(MediaStore.Video.Media.BUCKET_DISPLAY_NAME, recordFile.getName().toLowerCase(Locale.US));
                    values.put("_data", recordFile.getAbsolutePath());

                    getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                recordFile = getOutputMediaFile(MEDIA_TYPE_VIDEO);
                if (recordFile == null) {
                    return;
                }
                mIsRecording = true;
                mMovieWriter.startRecording(recordFile.getAbsolutePath(), screenWidth, screenHeight, screenDegree);

                btnRefresh.setVisibility(View.GONE);
                imgGallery.setEnabled(false);
                btnColorCamera.setEnabled(false);
                btnGreen.setEnabled(false);
                btnChangeCameraType.setEnabled(false);
                btnSwitchCamera.setEnabled(false);

                startTimer();
            }
        }
    }

    /**
     * GPUImageView saves the filtered frame under the folder name NightVision, with a
     * millisecond-timestamp file name and screenDegree as rotation. The callback registers the
     * file with FileManager, flashes, and inserts an image row into MediaStore, using the same
     * scheme as videos.
     */
    private void takePicture() {
        mGPUImageView.saveToPictures("NightVision", System.currentTimeMillis() + ".jpg", screenDegree, new GPUImageView.OnPictureSavedListener() {

            @Override
            public void onPictureSaved(File file) {
                FileManager.getInstance().addPhoto(file);
                displayImage(true);
                try {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.TITLE, getString(R.string.app_name));
                    values.put(MediaStore.Images.Media.DESCRIPTION, getString(R.string.app_name));
                    values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
                    values.put(MediaStore.Images.Media.BUCKET_ID, file.toString().toLowerCase(Locale.US).hashCode());
                    values.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, file.getName().toLowerCase(Locale.US));
                    values.put("_data", file.getAbsolutePath());

                    getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Set when recording starts and read when it stops; between the two calls it names the file
     * the writer is filling.
     */
    File recordFile;

    /**
     * INVISIBLE keeps the swapped button's layout space, so the other button appears in the same
     * place.
     */
    private void changeToVideo() {
        btnCapture.setVisibility(View.INVISIBLE);
        btnRecord.setVisibility(View.VISIBLE);

        mCamera.changeToVideo();
    }

    private void changeToPhoto() {
        btnCapture.setVisibility(View.VISIBLE);
        btnRecord.setVisibility(View.INVISIBLE);
        mCamera.changeToPhoto();
    }

    /**
     * Returns a path in the public Pictures/NightVision directory, creating the directory when it
     * is missing; the file itself is not created. It returns null when mkdirs fails or the type is
     * unknown. Names follow "VID_yyyyMMdd_HHmmss.mp4" or "IMG_...jpg" at one-second resolution, so
     * two recordings started in the same second get the same name.
     */
    private static File getOutputMediaFile(int type) {
        File mediaFile = null;
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "NightVision");
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyCameraApp", "failed to create directory");
                return null;
            }
        }
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "IMG_" + timeStamp + ".jpg");
        } else if (type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timeStamp + ".mp4");
        } else {
            return null;
        }
        return mediaFile;
    }

    /**
     * The exposure slider goes to mFilterAdjuster and any other slider to mFilterAdjusterColor;
     * the null checks cover calls made before the first chain is built.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar.getId() == R.id.seekBarExposure) {
            if (mFilterAdjuster != null) {
                mFilterAdjuster.adjust(progress);
            }
        } else {
            if (mFilterAdjusterColor != null) {
                mFilterAdjusterColor.adjust(progress);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * The listener keeps an ad ready: closing one loads the next, and a failed load is retried
     * after 10 s. The first load starts at once.
     */
    private void initAdMob() {
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.ad_unit_id));

        mInterstitialAd.setAdListener(new AdListener() {

            public void onAdClosed() {
                loadAds();
            }

            public void onAdLoaded() {
                super.onAdLoaded();
            }

            public void onAdFailedToLoad(int errorCode) {
                super.onAdFailedToLoad(errorCode);

                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        loadAds();
                    }
                }, 10 * 1000);
            }
        });
        loadAds();
    }

    /**
     * Nothing happens while recording. An ad is shown only when some activity is visible, an ad is
     * loaded and more than AdInterval has passed; otherwise a visible app starts a load so a later
     * call can show one. For example, a call 30 s after the last ad only triggers loadAds.
     */
    private void showInterstitial() {
        if (!mIsRecording) {
            if (NVApplication.isAnyActivityVisible() && mInterstitialAd != null && mInterstitialAd.isLoaded() && System.currentTimeMillis() - lastAdShown > AdInterval) {
                lastAdShown = System.currentTimeMillis();
                mInterstitialAd.show();
            } else if (NVApplication.isAnyActivityVisible()) {
                loadAds();
            }
        }
    }

    /**
     * Skips the request while a load is running or an ad is waiting, so repeated triggers never
     * stack up requests.
     */
    private void loadAds() {
        if (!mInterstitialAd.isLoading() && !mInterstitialAd.isLoaded()) {
            AdRequest request = new AdRequest.Builder().build();
            mInterstitialAd.loadAd(request);
        }
    }

    /**
     * Request codes let onRequestPermissionsResult tell whether to retry capture() or record().
     */
    private final static int CAPTURE_REQUEST = 100;
    private final static int RECORD_REQUEST = 200;

    private boolean checkPermissionsForCapture() {
        boolean result = false;
        int storagePerm = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (storagePerm != PermissionChecker.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, CAPTURE_REQUEST);
        } else {
            result = true;
        }
        return result;
    }

    /**
     * Recording needs both storage and microphone access; a request for both is made if either is
     * missing.
     */
    private boolean checkPermissionsForRecord() {
        boolean result = true;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PermissionChecker.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PermissionChecker.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO}, RECORD_REQUEST);
            result = false;
        }
        return result;
    }

    /**
     * All results must be granted, and an empty results array leaves the flag true. On success,
     * the blocked action is retried after 1 s, but only if the preview view exists. Otherwise the
     * info panel explains which permission is needed.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        boolean hasGrantedAllPermissions = true;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                hasGrantedAllPermissions = false;
                break;
            }
        }
        switch (requestCode) {
            case CAPTURE_REQUEST:
                if (hasGrantedAllPermissions) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mGPUImageView != null) {
                                capture();
                            }
                        }
                    }, 1000);
                } else {
                    txtInfo.setText(getString(R.string.capture_permission));
                    layInfo.setVisibility(View.VISIBLE);
                }
                break;
            case RECORD_REQUEST:
                if (hasGrantedAllPermissions) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (mGPUImageView != null) {
                                record();
                            }
                        }
                    }, 1000);
                } else {
                    txtInfo.setText(getString(R.string.record_permission));
                    layInfo.setVisibility(View.VISIBLE);
                }
                break;
        }

    }

    /**
     * Hides the info panel and opens this app's details page in system settings, where the
     * permissions can be changed.
     */
    public void btnTurnOn_Click(View view) {
        layInfo.setVisibility(View.GONE);
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivity(intent);
    }

    /**
     * Back first closes the permission info panel, and leaves the activity only when the panel is
     * already hidden.
     */
    @Override
    public void onBackPressed() {
        if (layInfo.getVisibility() == View.VISIBLE) {
            layInfo.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Owns the open Camera and the index of the selected camera. The activity reads
     * mCameraInstance directly for focus, zoom and torch changes.
     */
    private class CameraLoader {
        private int mCurrentCameraId = 0;
        private Camera mCameraInstance;

        void onResume() {
            setUpCamera(mCurrentCameraId);
        }

        void onPause() {
            releaseCamera();
        }

        void switchCamera() {
            releaseCamera();
            // The index cycles through every camera; with two cameras it goes 0, 1, 0.
            mCurrentCameraId = (mCurrentCameraId + 1) % mCameraHelper.getNumberOfCameras();
            setUpCamera(mCurrentCameraId);
        }

        void refreshCamera() {
            releaseCamera();
            setUpCamera(mCurrentCameraId);
        }

        /**
         * Opens the camera and, when supported, sets continuous picture focus; a parameter failure
         * is only logged, and the camera is still attached. It then computes the display
         * orientation, mirrors horizontally for a front-facing camera, and hands the camera to the
         * current view's GPUImage. Nothing is attached when opening fails.
         */
        private void setUpCamera(final int id) {
            mCameraInstance = getCameraInstance(id);
            if (mCameraInstance != null) {
                try {
                    Camera.Parameters parameters = mCameraInstance.getParameters();
                    parameters.get("iso-values");
                    if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    }
                    mCameraInstance.setParameters(parameters);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Uses mCurrentCameraId rather than id; every caller passes mCurrentCameraId, so
                // the two match.
                final int orientation = mCameraHelper.getCameraDisplayOrientation(MainActivity.this, mCurrentCameraId);

                CameraHelper.CameraInfo2 cameraInfo = new CameraHelper.CameraInfo2();
                mCameraHelper.getCameraInfo(mCurrentCameraId, cameraInfo);
                final boolean flipHorizontal = cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
                mGPUImageView.getGPUImage().setUpCamera(mCameraInstance, orientation, flipHorizontal, false);
            }
        }

        /**
         * Returns null when opening throws, so callers must check the result.
         */
        private Camera getCameraInstance(final int id) {
            Camera c = null;
            try {
                c = mCameraHelper.openCamera(id);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return c;
        }

        /**
         * Turns the torch off, so isFlashOn and btnFlash match the next camera, and detaches the
         * preview callback before releasing, so no frames are delivered to a released camera.
         */
        void releaseCamera() {
            turnOffFlash();
            if (mCameraInstance != null) {
                mCameraInstance.setPreviewCallback(null);
                mCameraInstance.release();
                mCameraInstance = null;
            }
        }

        /**
         * Opens the camera if none is held. It sets continuous video focus when supported, and
         * clears focus areas on cameras that support any.
         */
        void changeToVideo() {
            if (mCameraInstance == null) {
                mCameraInstance = getCameraInstance(mCurrentCameraId);
            }
            if (mCameraInstance != null) {
                try {
                    Camera.Parameters parameters = mCameraInstance.getParameters();
                    if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                    }
                    if (parameters.getMaxNumFocusAreas() > 0) {
                        parameters.setFocusAreas(null);
                    }
                    mCameraInstance.setParameters(parameters);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Same as changeToVideo, but with continuous picture focus; autoFocus's callback calls one
         * or the other to leave the one-shot auto mode.
         */
        void changeToPhoto() {
            if (mCameraInstance == null) {
                mCameraInstance = getCameraInstance(mCurrentCameraId);
            }
            if (mCameraInstance != null) {
                try {
                    Camera.Parameters parameters = mCameraInstance.getParameters();
                    if (parameters.getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                        parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    }
                    if (parameters.getMaxNumFocusAreas() > 0) {
                        parameters.setFocusAreas(null);
                    }
                    mCameraInstance.setParameters(parameters);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
