/*
 * Shows one cover tile per media folder in a grid, looking each folder up by name in the shared
 * bucket map. The name list fixes the row order and the map supplies the data for each row.
 * Tapping a folder's name asks the hosting folder activity to switch to that folder's images.
 */
package com.solnebex.kapchatsdk.customattachments;

import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.BitmapRequestBuilder;
import com.bumptech.glide.Glide;

import com.solnebex.kapchatsdk.R;

import java.util.ArrayList;
import java.util.HashMap;

public class KapchatAttachmentFolderListAdapter extends RecyclerView.Adapter<KapchatAttachmentFolderListAdapter.viewholder> {
    Context context;
    /**
     * Keyed by bucket name; each key is expected to appear in the name list so that every row
     * finds its entry.
     */
    HashMap<String, KapchatBucketData> buckets;
    /**
     * Row order comes from this list, and position is used only to index into it.
     */
    ArrayList<String> folderNames;
    Display display = null;

    public KapchatAttachmentFolderListAdapter(Context mContext, HashMap<String, KapchatBucketData> buckets, ArrayList<String> folderNames) {
        this.context = mContext;
        this.buckets = buckets;
        this.folderNames = folderNames;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
    }

    @Override
    public int getItemCount() {
        // The count comes from the map, not the list, so the two must hold the same number of
        // entries or binding indexes past the list's end.
        return buckets.size();
    }
    @Override
    public void onBindViewHolder(viewholder holder, final int position) {
        // If a name has no entry in the map, the row is left as it was last bound.
        final KapchatBucketData bucket = buckets.get(folderNames.get(position));
        if(bucket != null) {
            if(bucket.getBucketName() != null) {
                holder.folderNameText.setText(bucket.getBucketName());
            } else {
                holder.folderNameText.setText("");
            }
            // Any earlier cover load for this recycled view is cancelled first, so a folder
            // without a cover path does not keep showing another folder's image.
            Glide.clear(holder.coverImage);
            if(bucket.getCoverPath() != null) {
                BitmapRequestBuilder builder = null;

                    builder = Glide.with(context).load(bucket.getCoverPath()).asBitmap();
                    builder.placeholder(R.drawable.kapchat_nopreview);
                    builder.skipMemoryCache(true);
                    builder.centerCrop();
                    builder.into(holder.coverImage);

            }
            // Only the name text is clickable; tapping the cover image does nothing.
            holder.folderNameText.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if(context instanceof KapchatAttachmentFolderViewActivity) {
                        ((KapchatAttachmentFolderViewActivity)context).loadFolderImages(bucket.getBucketName());
                    }
                }
            });
        }
    }
    @Override
    public viewholder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_kapchat_attachment_folder, parent, false);
        return new viewholder(view);
    }
    public class viewholder extends RecyclerView.ViewHolder {
        RelativeLayout outerLayout;
        ImageView coverImage;
        TextView folderNameText;
        public viewholder(View itemView) {
            super(itemView);
            this.coverImage = itemView.findViewById(R.id.overviewimage);
            this.folderNameText = itemView.findViewById(R.id.foldername);
            this.outerLayout = itemView.findViewById(R.id.outerLayout);
            // Tiles are half the screen width tall, e.g. 540 pixels on a 1080-pixel-wide display.
            this.outerLayout.getLayoutParams().height = display.getWidth() / 2;
        }
    }
}
