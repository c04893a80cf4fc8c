/*
 * Inflates one tray row that holds a name label above a horizontal RecyclerView and exposes both,
 * so the caller sets the name and attaches an adapter.
 */
package com.torsalix.bbinstant.ui.machine;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.kwik1.R;
import com.torsalix.bbinstant.App;

public class MachineTrayView {

    private View rootView;
    private RecyclerView trayRecycler;
    private TextView nameText;

    public MachineTrayView(Context context) {
        // A null context falls back to the application context for inflation and for the layout
        // manager.
        if (context == null)
            context = App.getInstance().getAppContext();

        rootView = LayoutInflater.from(context).inflate(R.layout.layout_machine_tray_item, null);
        nameText = rootView.findViewById(R.id.text_name);
        trayRecycler = rootView.findViewById(R.id.recyclerview);

        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(RecyclerView.HORIZONTAL);

        trayRecycler.setLayoutManager(layoutManager);
        trayRecycler.setHasFixedSize(true);
        // With nested scrolling off, horizontal scrolls in this row are not passed on to an
        // enclosing scrolling parent.
        trayRecycler.setNestedScrollingEnabled(false);
    }


    public RecyclerView getRecyclerView() {
        return trayRecycler;
    }

    public void setTrayName(String name) {
        nameText.setText(name);
    }

    public View getRootView() {
        return rootView;
    }
}
