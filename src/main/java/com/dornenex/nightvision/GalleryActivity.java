/*
 * Shows FileManager's capture list as a grid of square thumbnails loaded through Universal Image
 * Loader. A tapped item is opened with ACTION_VIEW, and then the local SHOW_AD broadcast is sent.
 * The adapter and the click listener both index the list fetched once in onCreate, which is
 * FileManager's own list object rather than a copy.
 */
package com.dornenex.nightvision;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.dornenex.nightvision.utils.FileManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

/**
 * Lists the captured photos and videos, newest first. A tap opens one in the device's viewer.
 */
public class GalleryActivity extends AppCompatActivity {

    private List<File> captures;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        captures = FileManager.getInstance().getCaptures();
        // Each thumbnail's side is a third of the screen width in pixels; for example, a 1080 px
        // wide screen gives 360 px squares.
        final int size = getResources().getDisplayMetrics().widthPixels / 3;

        GridView grid = (GridView) findViewById(R.id.gridGallery);
        // The grid shows txtEmpty in its place whenever the adapter's count is zero.
        grid.setEmptyView(findViewById(R.id.txtEmpty));
        grid.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return captures.size();
            }

            @Override
            public File getItem(int position) {
                return captures.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                ImageView imageView = (ImageView) convertView;
                // Only new views get size and scale type; a recycled view already carries both
                // from when it was created.
                if (imageView == null) {
                    imageView = new ImageView(GalleryActivity.this);
                    imageView.setLayoutParams(new GridView.LayoutParams(size, size));
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                }
                ImageLoader.getInstance().displayImage(Uri.fromFile(getItem(position)).toString(), imageView);
                return imageView;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = captures.get(position);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The MIME type is chosen by suffix: ".mp4" gives video/mp4, and anything else
                // gives image/jpeg, which covers the two kinds FileManager lists.
                intent.setDataAndType(Uri.fromFile(file), file.getName().endsWith(".mp4") ? "video/mp4" : "image/jpeg");
                startActivity(intent);
                // The broadcast goes out after the viewer has been started.
                LocalBroadcastManager.getInstance(GalleryActivity.this).sendBroadcast(new Intent(NVApplication.SHOW_AD));
            }
        });
    }
}
