package com.solnebex.kapchatsdk.interfaces;

import android.view.View;

public interface MessageListItemClickListner {
    /**
     * this function is used to get the click on the row in recycler view
     */
    void onItemClick(View view, int position);


    /**
     * this function is used to get the long click on the row in recycler view
     */
    void onItemLongClick(View view, int position);
}
