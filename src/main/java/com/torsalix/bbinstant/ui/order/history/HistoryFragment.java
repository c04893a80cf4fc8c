/*
 * Order history screen that switches between the order list, an empty placeholder and an error
 * placeholder through showState. Pull-to-refresh and the retry button both re-run
 * OrderHistoryPresenter.loadOrders, and the presenter reports back through showState and
 * showOrders. Adapter clicks and large scroll changes are forwarded to the presenter. The hosting
 * context must implement ResultCallback; it is told false when orders appear and true on error.
 * Popups are dismissed in onStop, and pending loads are cleared in onDestroyView.
 */
package com.torsalix.bbinstant.ui.order.history;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.kwik1.R;
import com.torsalix.bbinstant.ResultCallback;
import com.torsalix.bbinstant.ui.NavigationFragment;
import com.torsalix.bbinstant.ui.machine.MachineFragment;

import java.util.List;

public class HistoryFragment extends NavigationFragment implements OrderHistoryView {

    private OrderHistoryPresenter presenter;

    private View rootView;
    private ViewGroup emptyLayout;
    private ViewGroup errorLayout;
    private ViewGroup listLayout;
    private RecyclerView recyclerView;
    private OrderHistoryAdapter adapter;
    private ResultCallback listener;
    private SwipeRefreshLayout refreshLayout;

    @Override
    public int getMenuItemId() {
        return R.id.nav_order_history;
    }

    /**
     * Last state applied by showState. The value -1 means none yet, so the first call always sets
     * visibility.
     */
    private int state = -1;


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws ClassCastException if the host does not implement ResultCallback.
        listener = (ResultCallback) context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_order_history, container, false);
        // Reset so that a recreated view applies its first state even when it equals the state of
        // the previous view.
        state = -1;
        presenter = new OrderHistoryPresenter(this);
        recyclerView = rootView.findViewById(R.id.recycler_view);
        errorLayout = rootView.findViewById(R.id.error_layout);
        emptyLayout = rootView.findViewById(R.id.empty_history_view);
        // Relies on the layout making the SwipeRefreshLayout the RecyclerView's direct parent; any
        // other parent makes this cast fail.
        refreshLayout = ((SwipeRefreshLayout) recyclerView.getParent());
        listLayout = recyclerView;
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new OrderHistoryAdapter();
        adapter.setOnItemClickListener(orderClickListener);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(scrollListener);

        refreshLayout.setOnRefreshListener(refreshListener);
        // The spinner stays on until the presenter's first showState call, which always turns it
        // off.
        refreshLayout.setRefreshing(true);
        presenter.loadOrders();
        // Shown in the empty layout. It leaves this screen for the machine screen.
        rootView.findViewById(R.id.btn_continue_shoping).setOnClickListener(v -> navigateTo(new MachineFragment()));
        rootView.findViewById(R.id.btnRetry).setOnClickListener(v -> presenter.loadOrders());
        return rootView;
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.dismissPopups();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        presenter.onDestroy();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateTitle(getString(R.string.order_history_title));
    }

    private OrderHistoryAdapter.OrderActionListener orderClickListener = new OrderHistoryAdapter.OrderActionListener() {

        @Override
        public void onOrderClick(OrderProductItem order) {
            presenter.onOrderClick(order);
        }

        @Override
        public void onStatusInfoClick(OrderProductItem order, View anchor) {
            presenter.onStatusInfoClick(order, anchor);
        }
    };

    /**
     * Calls the presenter only when dy changes by more than 10 between callbacks. For example, a
     * previous dy of 3 and a new dy of 20 differ by 17 and dismiss the popup, while 3 followed by
     * 8 differ by 5 and are ignored.
     */
    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        private int previousDy;


        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (Math.max(previousDy, dy) - Math.min(previousDy, dy) > 10) {
                presenter.onScrolled(dx, dy);
            }
            previousDy = dy;
        }
    };

    /**
     * A pull starts a fresh load; the next showState call stops the spinner.
     */
    SwipeRefreshLayout.OnRefreshListener refreshListener = () -> presenter.loadOrders();

    // 0: orders shown, 1: no orders, 2: error
    @Override
    public void showState(int state) {
        // The spinner stops on every call, but visibility and the host callback change only when
        // the state differs from the last one, so repeated errors notify the host once. The empty
        // state (1) does not notify the host at all.
        refreshLayout.setRefreshing(false);
        if (state != this.state) {
            switch (state) {
                case 0:
                    listener.onResult(false);
                    listLayout.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.GONE);
                    break;
                case 1:
                    listLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    listener.onResult(true);
                    listLayout.setVisibility(View.GONE);
                    errorLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                    break;
            }
        }
        this.state = state;
    }

    @Override
    public void showOrders(List<OrderListItem> orders) {
        // Replaces all rows. The presenter calls showState(0) just before this, so the list is
        // already visible.
        adapter.setItems(orders);
    }
}
