/*
 * Keeps one list of the app's capture files for the whole process. The list is built by scanning
 * the folder when the singleton is first made. New photos and videos go to the front without a
 * rescan, and initPhotosPaths rebuilds the list from disk. getCaptures hands out the live list
 * itself, so callers see later changes to it.
 */
package com.dornenex.nightvision.utils;

import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Keeps the app's captures, the photos (.jpg) and videos (.mp4) in Pictures/NightVision, newest
 * first.
 */
public class FileManager {

    /**
     * Created lazily in getInstance and kept for the rest of the process.
     */
    private static FileManager instance;
    private final List<File> captures = new ArrayList<File>();

    private FileManager() {
        initPhotosPaths();
    }

    /**
     * Synchronized so that two threads calling at once cannot each create an instance.
     */
    public static synchronized FileManager getInstance() {
        if (instance == null) {
            instance = new FileManager();
        }
        return instance;
    }

    /**
     * Reads the captures folder again, newest first.
     */
    public void initPhotosPaths() {
        captures.clear();
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "NightVision");
        // listFiles returns null when the folder is missing or cannot be read, and the list then
        // stays empty.
        File[] files = folder.listFiles();
        if (files != null) {
            for (File file : files) {
                // The suffix test is case-sensitive, so a file ending in ".JPG" is not listed.
                if (file.getName().endsWith(".jpg") || file.getName().endsWith(".mp4")) {
                    captures.add(file);
                }
            }
        }
        Collections.sort(captures, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                // Comparing b before a sorts by modification time, newest first; Long.compare
                // avoids the overflow that subtracting the two longs into an int result could
                // cause.
                return Long.compare(b.lastModified(), a.lastModified());
            }
        });
    }

    public void addPhoto(File file) {
        addCapture(file);
    }

    public void addVideo(File file) {
        addCapture(file);
    }

    private void addCapture(File file) {
        // Removing first means adding a file already in the list moves it to the front instead of
        // listing it twice; File.equals compares paths.
        captures.remove(file);
        captures.add(0, file);
    }

    public List<File> getCaptures() {
        return captures;
    }

    /**
     * The newest capture as a file:// URI, or null when there is none.
     */
    public String getLastPhotoUri() {
        // Index 0 is the newest, both after the sort and after addCapture.
        return captures.isEmpty() ? null : Uri.fromFile(captures.get(0)).toString();
    }
}
