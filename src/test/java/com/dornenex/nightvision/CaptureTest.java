/*
 * Tests capture in MainActivity end to end. It covers photos from the capture button and the
 * volume-down key, refused storage and microphone permissions and the info panel they open, and
 * video recording with its timer and locked controls. It also covers a recording that must not
 * start when the folder cannot be made. Results are checked on disk, in FileManager's list, in the
 * filter chain and in the content resolver's insert log.
 */
package com.dornenex.nightvision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dornenex.nightvision.utils.FileManager;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImageMovieWriter;

public class CaptureTest extends AppTest {

    @Test
    public void photoIsSavedListedShownAndAddedToMediaStore() throws Exception {
        // Storage is granted, so the capture goes ahead without a permission request.
        MainActivity activity = startMain(Manifest.permission.WRITE_EXTERNAL_STORAGE).get();
        click(activity, R.id.btnCapture);
        // Polls until the gallery thumbnail leaves the placeholder, which marks the photo as
        // saved.
        waitFor(() -> !showsPlaceholder(activity));
        File photo = FileManager.getInstance().getCaptures().get(0);
        assertEquals(captures(), photo.getParentFile());
        // The name must be digits only, followed by .jpg.
        assertTrue(photo.getName().matches("\\d+\\.jpg"));
        assertTrue(photo.length() > 0);
        assertEquals(Uri.fromFile(photo).toString(), FileManager.getInstance().getLastPhotoUri());
        // The last insert must go to the images table with this file's path.
        assertInserted(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, photo);

        // Volume down takes a second photo, which makes the list grow to two.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        waitFor(() -> FileManager.getInstance().getCaptures().size() == 2);
    }

    @Test
    public void refusedStoragePermissionShowsPanelThatOpensSettings() {
        // No storage permission is granted, so the capture below is expected to ask for it.
        MainActivity activity = startMain().get();
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        // The request is answered with the real grant state, which is denied here.
        refuseLastRequest(activity);
        View info = activity.findViewById(R.id.layInfo);
        assertEquals(View.VISIBLE, info.getVisibility());
        assertEquals(activity.getString(R.string.capture_permission), infoText(activity));

        // Back with the panel open only hides the panel and keeps the activity.
        activity.onBackPressed();
        assertEquals(View.GONE, info.getVisibility());
        assertFalse(activity.isFinishing());

        click(activity, R.id.btnCapture);
        refuseLastRequest(activity);
        ((ViewGroup) info).getChildAt(1).performClick();
        Intent settings = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:com.dornenex.nightvision", settings.getDataString());
        // Opening settings also hides the panel.
        assertEquals(View.GONE, info.getVisibility());

        // With the panel closed, back finishes the activity.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void recordingRunsWithTimerAndLockedControlsThenIsSaved() throws Exception {
        ActivityController<MainActivity> main = startMain(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        MainActivity activity = main.get();
        // Switching to video mode shows the record button and hides the photo button.
        click(activity, R.id.btnChangeCameraType);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnRecord).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.btnCapture).getVisibility());

        click(activity, R.id.btnRecord);
        // Assumes the movie writer is the third filter in the chain.
        GPUImageMovieWriter writer = (GPUImageMovieWriter) chain(activity).get(2);
        assertTrue(writer.isRecording());
        // The video is recorded at the screen's full pixel size.
        assertEquals(activity.getResources().getDisplayMetrics().widthPixels, writer.getWidth());
        assertEquals(activity.getResources().getDisplayMetrics().heightPixels, writer.getHeight());
        // These controls must be disabled during recording and enabled again afterwards.
        int[] locked = {R.id.imgGallery, R.id.btnColorCamera, R.id.btnGreen, R.id.btnChangeCameraType, R.id.btnSwitchCamera};
        for (int id : locked) {
            assertFalse(activity.findViewById(id).isEnabled());
        }
        assertEquals(View.GONE, activity.findViewById(R.id.btnRefresh).getVisibility());
        TextView duration = (TextView) activity.findViewById(R.id.txtDuration);
        // Waits for the timer to reach one second.
        waitFor(() -> "00:01".equals(duration.getText().toString()));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imgAnim).getVisibility());

        click(activity, R.id.btnRecord);
        assertFalse(writer.isRecording());
        File video = FileManager.getInstance().getCaptures().get(0);
        assertEquals(captures(), video.getParentFile());
        // The name is VID_, then 8 digits, an underscore, 6 digits and .mp4.
        assertTrue(video.getName().matches("VID_\\d{8}_\\d{6}\\.mp4"));
        assertTrue(video.exists());
        assertInserted(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, video);
        for (int id : locked) {
            assertTrue(activity.findViewById(id).isEnabled());
        }
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btnRefresh).getVisibility());
        assertEquals(View.GONE, duration.getVisibility());

        // Starts a new recording, then checks that pausing the activity stops the new writer.
        click(activity, R.id.btnRecord);
        writer = (GPUImageMovieWriter) chain(activity).get(2);
        main.pause();
        assertFalse(writer.isRecording());
    }

    @Test
    public void recordingDoesNotStartWhenThePicturesFolderCannotBeMade() throws Exception {
        MainActivity activity = startMain(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO).get();
        click(activity, R.id.btnChangeCameraType);
        // A link into a plain file stands for a storage where the folder cannot be made.
        File blocker = new File(captures().getParentFile(), "blocker");
        assertTrue(blocker.createNewFile());
        // The link target lies under a plain file, so creating the folder through the link fails.
        Files.createSymbolicLink(captures().toPath(), new File(blocker, "NightVision").toPath());

        click(activity, R.id.btnRecord);
        assertFalse(((GPUImageMovieWriter) chain(activity).get(2)).isRecording());
        // The mode switch stays enabled, showing the controls were never locked.
        assertTrue(activity.findViewById(R.id.btnChangeCameraType).isEnabled());

        // delete removes the link itself, after which the folder can be made and recording starts.
        assertTrue(captures().delete());
        click(activity, R.id.btnRecord);
        assertTrue(((GPUImageMovieWriter) chain(activity).get(2)).isRecording());
    }

    @Test
    public void refusedMicrophoneShowsRecordPanel() {
        MainActivity activity = startMain(Manifest.permission.WRITE_EXTERNAL_STORAGE).get();
        click(activity, R.id.btnChangeCameraType);
        click(activity, R.id.btnRecord);
        refuseLastRequest(activity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layInfo).getVisibility());
        assertEquals(activity.getString(R.string.record_permission), infoText(activity));
    }

    private static String infoText(MainActivity activity) {
        return ((TextView) activity.findViewById(R.id.txtInfo)).getText().toString();
    }

    private void refuseLastRequest(MainActivity activity) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // One result per requested permission, each taken from what the shadow app has granted, so
        // ungranted permissions come back denied.
        int[] results = new int[request.requestedPermissions.length];
        for (int i = 0; i < results.length; i++) {
            results[i] = app.checkSelfPermission(request.requestedPermissions[i]);
        }
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    private void assertInserted(Uri table, File file) {
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
        // Only the latest insert is checked.
        ShadowContentResolver.InsertStatement last = inserts.get(inserts.size() - 1);
        assertEquals(table, last.getUri());
        // The _data column must hold the file's absolute path.
        assertEquals(file.getAbsolutePath(), last.getContentValues().getAsString("_data"));
    }
}
