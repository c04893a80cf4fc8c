/*
 * Shows the wallet history screen. onCreate inflates the layout, builds the presenter and the
 * list, then asks the presenter to load. The activity serves as the WalletHistoryView, so the
 * presenter's results come back as calls that toggle the progress bar and switch between the
 * transaction list and the zero-state layout. The adapter starts on an empty list and receives the
 * presenter's list through showHistory.
 */
package com.torsalix.bbinstant.ui.wallet_history;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.kwik1.R;
import com.torsalix.bbinstant.util.FormatUtils;
import com.torsalix.bbinstant.ui.wallet_history.entities.WalletHistoryItem;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;

public class WalletHistoryActivity extends AppCompatActivity implements WalletHistoryView{

    private RecyclerView historyList;
    private TextView availableBalanceText;
    private ProgressBar progressBar;
    private RelativeLayout zeroStateLayout;

    private WalletHistoryPresenter presenter;
    /**
     * Only seeds the adapter with an empty list. After showHistory the adapter holds the
     * presenter's list instead, so this field no longer matches what is on screen.
     */
    private ArrayList<WalletHistoryItem> items;
    private WalletHistoryAdapter adapter;

    /**
     * Must run before bindViews, which hands items and a presenter-backed screen to the adapter.
     * Run after it, the adapter would be built with a null list.
     */
    private void init() {
        items = new ArrayList<>();
        presenter = new WalletHistoryPresenter(this);
    }

    private void bindViews() {
        // Up and home are enabled only when the toolbar was actually installed as the action bar.
        // Taps on the up arrow reach onSupportNavigateUp.
        setSupportActionBar(findViewById(R.id.toolBar));

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        availableBalanceText = findViewById(R.id.tvAvailableBalance);
        progressBar = findViewById(R.id.progressBar);
        zeroStateLayout = findViewById(R.id.rlZeroStateParent);
        historyList = findViewById(R.id.rvWalletHistory);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        historyList.setLayoutManager(layoutManager);

        adapter = new WalletHistoryAdapter(this, items);
        historyList.setAdapter(adapter);
    }

    /**
     * Results arrive through the WalletHistoryView callbacks below, not as a return value.
     */
    private void loadHistory() {
        presenter.loadHistory(this);

    }

    @Override
    public void showHistory(int balance, ArrayList<WalletHistoryItem> list) {
        // The list is made visible again here because an earlier showEmptyState may have hidden
        // it. The balance is formatted as rupees, and the rows are replaced wholesale through
        // setItems.
        zeroStateLayout.setVisibility(View.GONE);
        historyList.setVisibility(View.VISIBLE);
        availableBalanceText.setText(FormatUtils.formatRupeeAmount(this, balance));
        adapter.setItems(list);
    }

    @Override
    public void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void showError(int errorCode) {
        // The same network error message is shown for every code the presenter passes, 500 and 603
        // alike.
        Snackbar.make(historyList, R.string.network_error_message, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showEmptyState() {
        zeroStateLayout.setVisibility(View.VISIBLE);
        historyList.setVisibility(View.GONE);

        // The zero-state widgets are looked up inside that layout on each call and filled with
        // wallet-history text. The action button, labelled add money, only leaves the screen
        // through onBackPressed.
        ImageView imageView = zeroStateLayout.findViewById(R.id.ivZeroStateImg);
        TextView title = zeroStateLayout.findViewById(R.id.tvZeroStateTitle);
        TextView description = zeroStateLayout.findViewById(R.id.tvZeroStateDesc);
        Button actionButton = zeroStateLayout.findViewById(R.id.btnZeroStateAction);

        imageView.setImageResource(R.drawable.ic_no_wallet_history);
        title.setText(getString(R.string.title_zero_state_wallet_history));
        description.setText(getString(R.string.desc_zero_state_wallet_history));
        actionButton.setText(getString(R.string.btn_add_money));
        actionButton.setOnClickListener(view -> onBackPressed());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet_passbook);
        init();
        bindViews();
        loadHistory();
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
