/*
 * Shows location rows and section headers for the search screen. displayedItems is what the list
 * draws. allItems is the searchable set, which filter scans on a worker thread by lowercase name
 * substring before posting the matches back through a Handler. A generation counter, raised by
 * every filter and setDisplayedItems call, drops results that a newer call has made stale.
 * Distance strings, read as kilometres, show in metres below one and in kilometres with two
 * decimals otherwise.
 */
package com.torsalix.bbinstant.ui.location_search;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.kwik1.R;
import com.torsalix.bbinstant.core.location.entity.Location;

import java.util.ArrayList;

public class LocationSearchAdapter extends RecyclerView.Adapter<LocationSearchAdapter
        .BaseViewHolder> {

    private ArrayList<LocationItem> displayedItems;
    private ArrayList<LocationItem> allItems;
    private Context context;
    private EmptyStateListener emptyStateListener;
    private LocationItemClickListener itemClickListener;
    /**
     * Incremented by filter and setDisplayedItems; a filter result is applied only if its captured
     * value still matches.
     */
    private int filterGeneration;

    public LocationSearchAdapter(Context context) {
        this.context = context;
    }

    static String formatDistance(String distance) {
        return buildDistanceText(distance);
    }

    /**
     * Null gives an empty string. Below 1, the value times 1000 is rounded to metres: "0.45" gives
     * "450 m" and "0.9996" gives "1000 m". Otherwise two decimals are used: "2.5" gives "2.50 Km".
     * A non-numeric string throws NumberFormatException from Float.valueOf.
     */
    private static String buildDistanceText(String distance) {
        StringBuilder stringBuilder = new StringBuilder();

        String label = "distance" + " : " + distance;

        if (distance != null) {
            Float value = Float.valueOf(distance);
            stringBuilder.append(value < 1 ?
                    (String.valueOf(Math.round(value * 1000)) + " m")
                    : (String.format("%.2f", value) + " Km"));
            label = stringBuilder.toString();
        } else {
            label = "";
        }

        return label;
    }

    @Override
    public int getItemCount() {
        return displayedItems == null ? 0 : displayedItems.size();
    }

    public void setEmptyStateListener(EmptyStateListener emptyStateListener) {
        this.emptyStateListener = emptyStateListener;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder holder, int position) {
        holder.bind(displayedItems.get(position));
    }

    public void setItemClickListener(LocationItemClickListener clickListener) {
        this.itemClickListener = clickListener;
    }

    /**
     * Does nothing when no searchable items are set or the set is empty, so the empty-state panel
     * is not updated then.
     */
    public void filter(final String query) {
        if (allItems != null && allItems.size() > 0) {
            final int generation = ++filterGeneration;
            // Bound to the calling thread's Looper, which must exist; the text watcher calls
            // filter on the main thread, so the callback runs there.
            final Handler handler = new Handler(new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    // Example: typing "ab" then "abc" sets generations 1 and 2, so a late result
                    // for "ab" is dropped here.
                    if (generation != filterGeneration) {
                        return false;
                    }
                    Bundle bundle = msg.getData();
                    ArrayList<LocationItem> filteredList =
                            (ArrayList<LocationItem>) bundle.getSerializable("filteredList");

                    if (filteredList != null) {
                        // No matches keeps the current rows and only shows the empty-state panel;
                        // matches replace the rows and hide the panel.
                        if (filteredList.size() > 0) {
                            setDisplayedItems(filteredList);
                            if (emptyStateListener != null) {
                                emptyStateListener.hideEmptyState();
                            }
                        } else {
                            if (emptyStateListener != null) {
                                emptyStateListener.showEmptyState();
                            }
                        }
                    }

                    return false;
                }
            });

            new Thread(new Runnable() {
                @Override
                public void run() {
                    ArrayList<LocationItem> filteredList = new ArrayList<>();
                    // Every searchable item must be a Location, since each is cast here; locations
                    // with empty names never match.
                    for (LocationItem item : allItems) {
                        Location location = (Location) item;

                        if (!TextUtils.isEmpty(location.getName())) {
                            // The query arrives lowercased from the activity and names are
                            // lowercased here, so matching ignores case.
                            if (location.getName().toLowerCase().contains(query)) {
                                filteredList.add(item);
                            }
                        }
                    }

                    Message msg = new Message();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("filteredList", filteredList);
                    msg.setData(bundle);
                    handler.sendMessage(msg);
                }
            }).start();
        }
    }

    public void setAllItems(ArrayList<LocationItem> allItems) {
        // Keeps the caller's list object, not a copy.
        this.allItems = allItems;
    }

    @Override
    public int getItemViewType(int position) {
        LocationItem item = displayedItems.get(position);
        // SectionHeader rows use view type 100 with the header layout; every other row uses 200
        // and is bound as a Location.
        return (item instanceof SectionHeader) ? 100 : 200;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseViewHolder viewHolder;
        View view;
        switch (viewType) {
            case 100: {
                view = LayoutInflater.from(context).inflate(R.layout
                        .adapter_location_search_item_header, parent, false);
                viewHolder = new HeaderViewHolder(view);
                break;
            }

            case 200: {
                view = LayoutInflater.from(context).inflate(R.layout
                        .adapter_location_search_item_location, parent, false);
                viewHolder = new LocationViewHolder(view);
                break;
            }

            // Not reached for the two types above; returns an empty holder that binds nothing.
            default: {
                view = new View(context);
                viewHolder = new BaseViewHolder(view) {
                    @Override
                    void bind(LocationItem item) {

                    }
                };
                break;
            }
        }

        return viewHolder;
    }

    public void setDisplayedItems(ArrayList<LocationItem> items) {
        // Raising the generation here discards any pending filter result, so a list set explicitly
        // while a search runs stays on screen.
        filterGeneration++;
        this.displayedItems = items;
        notifyDataSetChanged();
    }

    abstract static class BaseViewHolder extends RecyclerView.ViewHolder {
        public BaseViewHolder(View itemView) {
            super(itemView);
        }

        abstract void bind(LocationItem item);
    }

    class LocationViewHolder extends BaseViewHolder {
        TextView nameText;
        TextView distanceText;

        public LocationViewHolder(View itemView) {
            super(itemView);

            nameText = itemView.findViewById(R.id.tvLocationName);
            distanceText = itemView.findViewById(R.id.tvLocationDistance);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time and NO_POSITION is skipped, so taps
                    // during a data change do nothing.
                    int position = getAdapterPosition();
                    if (itemClickListener != null && position != RecyclerView.NO_POSITION) {
                        itemClickListener.onItemClick(view, displayedItems.get(position));
                    }
                }
            });
        }

        @Override
        void bind(LocationItem item) {
            Location location = (Location) item;

            nameText.setText(location.getName());

            String distanceLabel = formatDistance(location.getDistance());
            distanceText.setText(distanceLabel);
        }
    }

    static class HeaderViewHolder extends BaseViewHolder {
        TextView titleText;

        public HeaderViewHolder(View itemView) {
            super(itemView);

            titleText = itemView.findViewById(R.id.tvSectionTitle);
        }

        @Override
        void bind(LocationItem item) {
            SectionHeader header = (SectionHeader) item;
            titleText.setText(header.getTitle());
        }
    }
}
