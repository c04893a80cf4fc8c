/*
 * Loads the order history, turns it into a date-grouped row list for the view, and handles row
 * clicks. loadOrders subscribes to the repository with onOrdersLoaded and onError as callbacks.
 * The loaded orders are kept so that clicks, which carry only an OrderProductItem, can be matched
 * back to a full OrderHistory by id. Status taps show a balloon through PopupManager under the key
 * "order_info", which scrolling and onStop dismiss. Every subscription goes into one
 * CompositeDisposable that onDestroy clears.
 */
package com.torsalix.bbinstant.ui.order.history;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.kwik1.R;
import com.torsalix.bbinstant.common.PopupManager;
import com.torsalix.bbinstant.rx.RxUtils;
import com.torsalix.bbinstant.util.ConnectivityUtils;
import com.torsalix.bbinstant.util.DateUtils;
import com.torsalix.bbinstant.tooltip.BalloonPopup;
import com.torsalix.bbinstant.ui.order.history.entity.OrderHistory;
import com.torsalix.bbinstant.ui.order.history.repository.OrderHistoryRepository;
import com.torsalix.bbinstant.ui.order.summary.SummaryActivity;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class OrderHistoryPresenter implements OrderHistoryContract {

    private OrderHistoryView view;
    private OrderHistoryRepository repository = new OrderHistoryRepository();
    private Map<String, BalloonPopup> popupMap = new LinkedHashMap<>();
    /**
     * Holds the last successful load and stays empty until then, so clicks made before any load
     * finds nothing.
     */
    private List<OrderHistory> orders = new LinkedList<>();
    private CompositeDisposable disposables = new CompositeDisposable();

    OrderHistoryPresenter(OrderHistoryView view) {
        this.view = view;
    }

    public void loadOrders() {
        // With no connection, the error state is shown at once and no request is made.
        if (ConnectivityUtils.isConnected()) {
            // Each call adds a new subscription. A refresh and a retry can therefore both be in
            // flight, and onDestroy clears them together.
            disposables.add(repository
                    .fetchPaymentOrders()
                    .compose(RxUtils.observableComputationToMain())
                    .subscribe(this::onOrdersLoaded,
                            this::onError));
        } else {
            view.showState(2);
        }

    }


    public void onScrolled(int dx, int dy) {
        PopupManager.getInstance().dismiss("order_info");
    }

    public void onOrderClick(OrderProductItem order) {
        // The full OrderHistory goes to SummaryActivity as the "data" extra, so OrderHistory must
        // be a type that putExtra accepts.
        OrderHistory history = findOrder(order);
        if (history != null) {
            Intent intent = new Intent(view.getContext(), SummaryActivity.class);
            intent.putExtra("data", history);
            view.startActivity(intent);
        }
    }

    public void onStatusInfoClick(OrderProductItem order, View anchor) {
        String title = order.getStatus();
        String message = "";
        // Matching here is exact and case-sensitive. Statuses that match neither label return
        // without showing a popup.
        switch (order.getStatus()) {
            case "Due Pending":
                // For "Due Pending", the message stays empty when the order is not among the
                // loaded ones.
                message = findOrder(order) == null ? "" :
                    view.getContext().getString(R.string
                        .rusk_message_amount_due);
                break;
            case "Incomplete Purchase":
                message = view.getContext().getString(R.string
                    .rusk_message_not_picked);
                break;
            default:
                return;
        }

        PopupManager.getInstance().show("order_info",
                buildInfoPopup(title, message, anchor), true);

    }

    /**
     * Builds the balloon content from a template. The anchor's parent supplies layout parameters,
     * but the view is not attached to it. The cancel icon dismisses every popup through
     * PopupManager, and tapping outside the balloon can also close it because it is cancelable.
     */
    private BalloonPopup buildInfoPopup(String title, String message, View anchor) {
        LayoutInflater inflater = LayoutInflater.from(anchor.getContext());

        View contentView = inflater.inflate(
                R.layout.history_rusk_template_layout,
                (ViewGroup) anchor.getParent(), false);

        ((TextView) contentView.findViewById(R.id.text_heading)).setText(title);
        ((TextView) contentView.findViewById(R.id.text_content)).setText(message);
        contentView.findViewById(R.id.iv_cancel).setOnClickListener(v -> {
            PopupManager.getInstance().dismissAll();
        });

        BalloonPopup balloonPopup =
            BalloonPopup.create(view.getContext(), BalloonPopup.BalloonStyle.CUSTOM);
        balloonPopup.setContentView(contentView);
        balloonPopup.setAnchorView(anchor);
        balloonPopup.setCancelable(true);
        balloonPopup.setDuration(6000);
        balloonPopup.setBackgroundColor(anchor.getContext()
                                                         .getResources().getColor(R.color.primary_text_color_dark));
        return balloonPopup;
    }

    private OrderHistory findOrder(OrderProductItem order) {
        for (OrderHistory loaded : orders) {
            // Ids are compared ignoring case, and the first match wins.
            if (loaded.getId().equalsIgnoreCase(order.getOrderId())) {
                return loaded;
            }
        }
        return null;
    }

    public void onError(Throwable throwable) {
        view.showState(2);
    }

    public void onOrdersLoaded(List<OrderHistory> orders) {
        // Stored before grouping so that later clicks can be matched against these orders.
        this.orders = orders;
        List<OrderListItem> items = groupByDate(orders);
        // An empty result shows the empty state. Otherwise the list state is set first, then the
        // rows are handed over.
        if (items.size() == 0) {
            view.showState(1);
        } else {
            view.showState(0);
            view.showOrders(items);
        }
    }

    /**
     * The LinkedHashMap keeps dates in the order they first appear, and orders within a day keep
     * their input order. For example, orders 1, 2, 3 dated A, B, A become: header A, order 1,
     * order 3, header B, order 2.
     */
    private List<OrderListItem> groupByDate(List<OrderHistory> items) {
        List<OrderListItem> listViewItems = new ArrayList<>();
        Map<String, List<OrderHistory>> groupedOrders = new LinkedHashMap<>();

        // Grouping the items based on date
        for (OrderHistory item : items) {

            // Keeping only the part before the first space as the date key
            String date = item.getDate().split(" ")[0];

            // The first order seen for a date creates that date's list; later orders for the same
            // date are appended to it.
            if (groupedOrders.containsKey(date)) {
                groupedOrders.get(date).add(item);
            } else {
                List<OrderHistory> list = new ArrayList<>();
                list.add(item);
                groupedOrders.put(date, list);
            }

        }

        // Creating the list view items
        for (String key : groupedOrders.keySet()) {

            // Creating date headers
            listViewItems.add(new OrderDateHeader(DateUtils.formatRelativeDate(key)));

            // Creating order items
            for (OrderHistory order : groupedOrders.get(key)) {
                listViewItems.add(OrderProductItem.create(order));
            }
        }
        return listViewItems;
    }

    public void dismissPopups() {
        PopupManager.getInstance().dismiss("order_info");
    }

    /**
     * Called from onDestroyView, so a load still running does not reach the destroyed view.
     */
    public void onDestroy() {
        disposables.clear();
    }
}
