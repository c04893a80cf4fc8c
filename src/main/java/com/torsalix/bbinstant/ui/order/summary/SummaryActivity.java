/*
 * Hosts the order summary screen. It sets up the toolbar, then creates a presenter that reads the
 * order from the launching intent and pushes the built rows back through showItems into the
 * RecyclerView adapter. Taps on the report button in the purchase-details row reach the presenter
 * through the listener.
 */
package com.torsalix.bbinstant.ui.order.summary;

import android.content.Context;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.DefaultItemAnimator;

import com.app.kwik1.R;

import java.util.List;

public class SummaryActivity extends AppCompatActivity implements SummaryView {
    private RecyclerView recyclerView;
    private SummaryPresenter presenter;
    private SummaryAdapter adapter = new SummaryAdapter();
    private final SummaryAdapter.OnReportClickListener reportListener = new SummaryAdapter.OnReportClickListener() {
        @Override
        public void onReportClick() {
            presenter.openHelp();
        }
    };

    @Override
    public void showItems(List<SummaryItem> items) {
        adapter.setItems(items);
    }

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            // Up navigation behaves like the back button.
            toolbar.setNavigationOnClickListener((v) -> onBackPressed());
        }
        setTitle(getResources().getString(R.string.title_order_summary));

        // The presenter constructor already calls showItems, so the adapter must exist before this
        // line. Attaching the adapter afterwards still shows the rows it already holds.
        this.presenter = new SummaryPresenter(this);
        this.recyclerView = findViewById(R.id.recycler_view);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setLayoutManager(new LinearLayoutManager(this));
        this.recyclerView.setAdapter(adapter);
        this.adapter.setReportListener(reportListener);
    }
}
