/*
 * Turns an array of layout ids into ViewPager pages without fragments. Each page is a freshly
 * inflated view added to the container, and that same view is the key object the pager tracks.
 */
package com.torsalix.bbinstant.ui.walkthrough;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

public class WelcomePagerAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater inflater;

    private int[] layoutIds;

    public WelcomePagerAdapter(Context context, int[] layoutIds) {
        this.context = context;
        this.layoutIds = layoutIds;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem returned for this position.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return layoutIds.length;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Fetches the inflater from the context on each call, so the field only holds the latest
        // one.
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // attachToRoot is false and the view is then added explicitly, because PagerAdapter
        // expects instantiateItem to add the page itself.
        View view = inflater.inflate(layoutIds[position], container, false);
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A plain identity check is enough because instantiateItem returns the view itself as the
        // key.
        return view == object;
    }
}
