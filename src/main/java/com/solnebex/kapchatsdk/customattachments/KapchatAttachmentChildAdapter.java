/*
 * Binds one folder's gallery items into a grid of square-ish image cells, with heading rows for
 * entries that carry no real path. Each cell's height comes from the screen width read once in the
 * constructor. Images load through Glide from the file on disk, and tapping one hands its path
 * back to the hosting folder activity, which ends the picker.
 */
package com.solnebex.kapchatsdk.customattachments;

import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;

import com.solnebex.kapchatsdk.R;

import java.io.File;
import java.util.ArrayList;

public class KapchatAttachmentChildAdapter extends RecyclerView.Adapter<KapchatAttachmentChildAdapter.viewholder> {
    Context context;
    ArrayList<KapchatGalleryStructure> items;
    /**
     * Read once in the constructor and used by every holder to size its cell, so a later rotation
     * does not change heights of holders already created.
     */
    Display display = null;

    public KapchatAttachmentChildAdapter(Context mContext, ArrayList<KapchatGalleryStructure> pItems) {
        this.context = mContext;
        this.items = pItems;
        // The context must be able to supply the window service, since the default display is
        // taken from it here.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
    }

    @Override
    public int getItemCount() {
        // Rows map one-to-one onto the list passed in; the list is held by reference, so changes
        // made to it by the caller show here only after the adapter is notified.
        return items.size();
    }
    @Override
    public void onBindViewHolder(viewholder holder, final int position) {
        // A null path or the literal marker "foldername" (any case) turns the row into a text
        // heading; every other path is treated as an image file.
        if(items.get(position).getFilePath() == null || items.get(position).getFilePath().equalsIgnoreCase("foldername")) {
            // A null bucket name clears the heading text.
            if(items.get(position).getBucketName() != null) {
                holder.headingText.setText(items.get(position).getBucketName());
            } else {
                holder.headingText.setText("");
            }
            holder.headingText.setVisibility(View.VISIBLE);
            holder.loadingText.setVisibility(View.GONE);
            holder.cameraImage.setVisibility(View.GONE);
        } else {
            // The path is checked on disk first so a stale media-store entry does not start a load
            // for a missing file.
            File f = new File(items.get(position).getFilePath());
            // A path whose file is gone gets no image load; the holder is cleared and shows the
            // no-preview picture instead.
            if(f.exists()) {
                BitmapRequestBuilder builder = Glide.with(context).load(f).asBitmap();
                // Skipping the memory cache makes each bind decode from disk again, trading speed
                // for lower memory use while scrolling many thumbnails.
                builder.skipMemoryCache(true);
                builder.centerCrop();
                builder.placeholder(R.drawable.kapchat_nopreview);
                builder.into(holder.cameraImage);
            } else {
                // Clearing cancels any load still pending for this recycled view, so a late image
                // from an earlier row cannot overwrite the placeholder.
                Glide.clear(holder.cameraImage);
                holder.cameraImage.setImageResource(R.drawable.kapchat_nopreview);
            }
            holder.headingText.setVisibility(View.GONE);
            holder.loadingText.setVisibility(View.GONE);
            holder.cameraImage.setVisibility(View.VISIBLE);
            // The listener captures the position given at bind time and reads that item's path
            // when tapped.
            holder.cameraImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Only the folder activity can receive the pick; under any other context the
                    // tap does nothing.
                    if(context instanceof KapchatAttachmentFolderViewActivity) {
                        ((KapchatAttachmentFolderViewActivity)context).returnSelectedImage(items.get(position).getFilePath());
                    }
                }
            });
        }
    }
    @Override
    public viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_kapchat_attachment_child_list, parent, false);
        return new viewholder(view);
    }
    /**
     * Holds the image, heading and loading views of one cell; heading rows and image rows share
     * this layout and differ only in which views are visible.
     */
    public class viewholder extends RecyclerView.ViewHolder {
        ImageView cameraImage;
        TextView headingText;
        TextView loadingText;
        LinearLayout outerLayout;
        public viewholder(View itemView) {
            super(itemView);
            this.cameraImage = itemView.findViewById(R.id.cameraimg);
            this.headingText = itemView.findViewById(R.id.textheading);
            this.loadingText = itemView.findViewById(R.id.loading);
            this.outerLayout = itemView.findViewById(R.id.outerLayout);
            // Cell height is one third of the screen width, e.g. a 1080-pixel-wide display gives
            // 360-pixel rows.
            this.outerLayout.getLayoutParams().height = display.getWidth() / 3;
        }
    }
}
