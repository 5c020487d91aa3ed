/*
 * Robolectric tests of the capture gallery, which is reached from MainActivity's gallery button.
 * The first test writes a video and a photo into the folder that captures() returns before
 * MainActivity starts, so MainActivity's last-photo URI and the grid's order both come from those
 * two files. It also listens for NVApplication.SHOW_AD on the local broadcast manager, to see that
 * opening a capture asks for an ad. The second test starts with no captures and checks the
 * placeholder and the empty-text line. Both tests use openGallery, which clicks the gallery button
 * and builds GalleryActivity from the intent that click started.
 */
package com.dornenex.nightvision;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.GridView;

import com.dornenex.nightvision.utils.FileManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

public class GalleryActivityTest extends AppTest {

    @Test
    public void listsCapturesNewestFirstAndOpensOneInViewer() throws Exception {
        captures().mkdirs();
        File video = new File(captures(), "VID_20260101_120000.mp4");
        File photo = new File(captures(), "1000.jpg");
        Files.write(video.toPath(), new byte[]{1});
        Files.write(photo.toPath(), new byte[]{1});
        // Only the video's modified time is moved back, to 1,000,000 ms after the epoch, so the
        // photo, written just now, is the newer file; the grid order asserted below depends on
        // this.
        video.setLastModified(1000000);
        MainActivity main = startMain().get();
        assertEquals(Uri.fromFile(photo).toString(), FileManager.getInstance().getLastPhotoUri());
        waitFor(() -> !showsPlaceholder(main));
        // This is a one-element array because the anonymous receiver cannot assign a local
        // boolean; the receiver flips the element and the test reads it at the end.
        boolean[] showAd = {false};
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                showAd[0] = true;
            }
        }, new IntentFilter(NVApplication.SHOW_AD));

        GridView grid = openGallery(main);
        assertEquals(2, grid.getCount());
        assertEquals(photo, grid.getItemAtPosition(0));
        assertEquals(video, grid.getItemAtPosition(1));

        // Position 1 is the older video, so the started intent must carry the video's file URI and
        // the video/mp4 type rather than an image type.
        grid.performItemClick(null, 1, 1);
        Intent view = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(video), view.getData());
        assertEquals("video/mp4", view.getType());
        // The ad flag is checked only after idle(), not right after the click.
        idle();
        assertTrue(showAd[0]);
    }

    @Test
    public void noCapturesShowNoThumbnailAndEmptyLine() {
        MainActivity main = startMain().get();
        assertNull(FileManager.getInstance().getLastPhotoUri());
        assertTrue(showsPlaceholder(main));
        GridView grid = openGallery(main);
        assertEquals(0, grid.getCount());
        assertEquals(View.VISIBLE, ((View) grid.getParent()).findViewById(R.id.txtEmpty).getVisibility());
    }

    private GridView openGallery(MainActivity main) {
        click(main, R.id.imgGallery);
        Intent open = shadowOf(app).getNextStartedActivity();
        return (GridView) Robolectric.buildActivity(GalleryActivity.class, open).setup().get().findViewById(R.id.gridGallery);
    }
}
