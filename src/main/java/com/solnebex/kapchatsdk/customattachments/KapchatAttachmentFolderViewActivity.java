/*
 * Lets the user pick an image from device storage in two steps. On creation it scans the external
 * image store once, groups rows into buckets keyed by folder name with the first image seen as
 * cover, and shows them as a two-column grid. Picking a folder re-queries only that folder and
 * swaps in the image adapter. Picking an image sets it as the result and closes the screen, while
 * back returns from images to folders before it exits.
 */
package com.solnebex.kapchatsdk.customattachments;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MenuItem;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solnebex.kapchatsdk.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

public class KapchatAttachmentFolderViewActivity extends AppCompatActivity {
    
    ActionBar actionBar = null;
    /**
     * Both queries read these columns; the bucket name and data path drive grouping and the
     * returned selection.
     */
    String[] projection = { MediaStore.Files.FileColumns._ID,   MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME,  MediaStore.Images.ImageColumns.DATE_TAKEN,
            MediaStore.Images.ImageColumns.DATA};
    HashMap<String, KapchatBucketData> buckets = new HashMap<String, KapchatBucketData>();
    /**
     * Reused across folder visits and cleared at the start of each load.
     */
    ArrayList<KapchatGalleryStructure> galleryItems = new ArrayList<KapchatGalleryStructure>();
    RecyclerView recyclerView;
    /**
     * Tells back and home presses whether to return to the folder grid or leave the screen.
     */
    Boolean showingFolders = true;

    /**
     * The path goes back on the same intent that started this screen, under the key
     * "selectedImage", with RESULT_OK.
     */
    public void returnSelectedImage(String selectedImage) {
        Intent intent = getIntent();
        intent.putExtra("selectedImage", selectedImage);
        setResult(RESULT_OK, intent);
        finish();
    }

    public void loadFolderImages(String folderName)  {
        try {
            // Set before the query so back returns to the folder grid even when loading fails.
            showingFolders = false;
            // Escape single quotes for the SQL string literal below
            String searchFolderName = folderName.replace("'", "''");
            // A folder named O'Neil becomes the condition BUCKET_DISPLAY_NAME = 'O''Neil', which
            // matches the name exactly.
            String selection = MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME + " = '" + searchFolderName + "'";
            Uri uriExternal = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            Cursor cursor = getContentResolver().query(uriExternal, projection, selection, null,
                    null);
            galleryItems.clear();
            String cursorInfo = " query count=" + cursor.getCount();
            if (cursor != null && cursor.getCount() > 0) {
                if (cursor.moveToFirst()) {
                    int bucketColumn = cursor.getColumnIndex(
                            MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                    int dateTakenColumn = cursor.getColumnIndex(
                            MediaStore.Images.Media.DATE_TAKEN);
                    int mediaPathColumn = cursor.getColumnIndex(
                            MediaStore.Images.Media.DATA);
                    do {
                        final String bucket = cursor.getString(bucketColumn);
                        final String date = cursor.getString(dateTakenColumn);
                        final String mediapath = cursor.getString(mediaPathColumn);

                        KapchatGalleryStructure item = new KapchatGalleryStructure();
                        item.setDateTaken(date);
                        item.setFilePath(cursor.getString(mediaPathColumn));
                        item.setBucketName(bucket);
                        item.setMediaType("img");
                        galleryItems.add(item);
                    } while (cursor.moveToNext());
                }

                // Items are ordered by trimmed bucket name, ignoring case; an item with a null
                // bucket name would throw here and fall to the catch below, leaving the adapter
                // unset.
                Collections.sort(galleryItems, new Comparator<Object>() {
                    @Override
                    public int compare(final Object object1, final Object object2) {
                        KapchatGalleryStructure p1 = (KapchatGalleryStructure) object1;
                        KapchatGalleryStructure p2 = (KapchatGalleryStructure) object2;

                        String name1 = p1.getBucketName().trim();
                        String name2 = p2.getBucketName().trim();
                        return name1.compareToIgnoreCase(name2);
                    }
                });
                // The layout manager set by showFolders stays in place, so images use the same
                // two-column grid.
                recyclerView.setAdapter(new KapchatAttachmentChildAdapter(KapchatAttachmentFolderViewActivity.this, galleryItems));
            }
            if (cursor != null) {
                cursor.close();
            }
        } catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the name list on each call from the map's values, so folder order follows HashMap
     * iteration and is not sorted. With no buckets, no layout manager or adapter is set and the
     * list stays empty.
     */
    public void showFolders() {
        showingFolders = true;
        ArrayList<String> folderNames = new ArrayList<String>();
        if(buckets != null && buckets.size() > 0) {
            for(KapchatBucketData bucket : buckets.values()) {
                folderNames.add(bucket.getBucketName());
            }
            KapchatAttachmentFolderListAdapter listAdapter = new KapchatAttachmentFolderListAdapter(KapchatAttachmentFolderViewActivity.this, buckets, folderNames);
            recyclerView.setLayoutManager(new GridLayoutManager(KapchatAttachmentFolderViewActivity.this, 2));
            recyclerView.setAdapter(listAdapter);
        }
    }
    
    /**
     * When folders are showing, finish runs with no result set, so the caller receives the
     * activity's default cancelled result.
     */
    public void onBackPressed() {
        if(!showingFolders) {
            showFolders();
        } else {
            finish();
        }
    }
    
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_kapchat_attachment_folder_view);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        actionBar = getSupportActionBar();
        // Assumes the toolbar in the layout was set as the action bar just above; otherwise this
        // is null.
        actionBar.setElevation(0f);
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setHomeButtonEnabled(true);
        recyclerView = findViewById(R.id.attachmentListView);
        Uri uriExternal = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        // No selection or sort order is given, so every external image is scanned in the
        // provider's default order.
        Cursor cursor = getContentResolver().query(uriExternal, projection,
                null, null, null);
        if (cursor != null && cursor.getCount() > 0) {
            if (cursor.moveToFirst()) {
                int bucketColumn = cursor.getColumnIndex(
                        MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                int mediaPathColumn = cursor.getColumnIndex(
                        MediaStore.Images.Media.DATA);
                do {
                    final String bucket = cursor.getString(bucketColumn);
                    // Only the first row seen for a bucket creates its entry and sets its cover;
                    // later rows of the same folder are skipped. A null bucket name is a valid
                    // HashMap key, so such images share one entry whose name is null.
                    KapchatBucketData eachBucket = buckets.get(bucket);
                    if(eachBucket == null) {
                        eachBucket = new KapchatBucketData();
                        eachBucket.setBucketName(bucket);
                        eachBucket.setCoverPath(cursor.getString(mediaPathColumn));
                        buckets.put(bucket, eachBucket);
                    }
                } while (cursor.moveToNext());
            }
        }
        if (cursor != null) {
            cursor.close();
        }
        // Runs after the scan and after the cursor is closed, so the grid reflects the whole
        // bucket map.
        showFolders();
    }
    
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow follows the same path as back: to the folders first, then out.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
