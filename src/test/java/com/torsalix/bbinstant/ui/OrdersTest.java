package com.torsalix.bbinstant.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.kwik1.R;
import com.torsalix.bbinstant.Harness;
import com.torsalix.bbinstant.ui.help.HelpFragment;
import com.torsalix.bbinstant.ui.order.summary.SummaryActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/** The order history from the drawer, an order's summary and its report link to help. */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
    private BBInstantActivity main;

    @Before
    public void setUp() throws Exception {
        Harness.reset();
    }

    /** The history list once its first load has ended, laid out so its rows are bound. */
    private RecyclerView openHistory() throws Exception {
        main = Harness.openFromDrawer(R.id.nav_order_history);
        RecyclerView list = Harness.await(() -> {
            RecyclerView view = main.findViewById(R.id.recycler_view);
            return view != null && !((SwipeRefreshLayout) view.getParent()).isRefreshing() ? view : null;
        });
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void orderOpensSummaryAndReportOpensHelp() throws Exception {
        Harness.signIn("9876500010");
        String orderId = Harness.server.recordVend("9876500010", "M101", "A1", 2);
        RecyclerView list = openHistory();
        assertEquals(2, list.getAdapter().getItemCount());
        assertTrue(text(list.findViewHolderForAdapterPosition(0).itemView, R.id.text_date_time).startsWith("TODAY, "));
        View row = list.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(orderId, text(row, R.id.text_order_id));
        // Unpaid from the empty wallet: the status has its explanation popup.
        assertEquals("Due Pending", text(row, R.id.text_status));
        row.findViewById(R.id.iv_status_info).performClick();
        assertTrue(Shadows.shadowOf(main.getApplication()).getLatestPopupWindow().isShowing());

        row.performClick();
        Intent summary = Harness.nextStarted(main);
        assertEquals(SummaryActivity.class.getName(), summary.getComponent().getClassName());
        SummaryActivity activity = Robolectric.buildActivity(SummaryActivity.class, summary).setup().get();
        RecyclerView items = activity.findViewById(R.id.recycler_view);
        items.measure(0, 0);
        items.layout(0, 0, 1080, 4000);
        View info = items.findViewHolderForAdapterPosition(1).itemView;
        assertEquals(orderId, text(info, R.id.text_order_id));
        View product = items.findViewHolderForAdapterPosition(3).itemView;
        assertEquals("Cold Coffee", text(product, R.id.text_product_name));
        assertEquals("2", text(product, R.id.text_qty));
        // Nothing was paid for it: all of it is due.
        assertEquals("\u20B980", text(items.findViewHolderForAdapterPosition(5).itemView, R.id.text_due_amount));
        info.findViewById(R.id.btn_report).performClick();

        // The report link opens help on the main screen, about this order.
        BBInstantActivity help = Robolectric.buildActivity(BBInstantActivity.class, Harness.nextStarted(activity)).setup().get();
        assertTrue(help.currentFragment() instanceof HelpFragment);
        help.findViewById(R.id.mailus).performClick();
        assertTrue(Harness.nextStarted(help).<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getDataString()
                .endsWith("ID [" + orderId + "]"));
    }

    @Test
    public void priceCardExpandsTransactions() throws Exception {
        // A due order settled later, as the backend sends it (the stand-in books no settlements).
        com.torsalix.bbinstant.ui.order.history.entity.OrderHistory order = new com.google.gson.Gson().fromJson(
                "{id:'ORD-77',date:'2024-05-01 10:00:00',amount:40,status:'Success',type:'due',items:[],"
                        + "transactions:[{dueOrderId:'ORD-78',date:'2024-05-02',paidAmount:40,amountPaidFromWallet:40}]}",
                com.torsalix.bbinstant.ui.order.history.entity.OrderHistory.class);
        SummaryActivity activity = Robolectric.buildActivity(SummaryActivity.class,
                new Intent().putExtra("data", order)).setup().get();
        RecyclerView items = activity.findViewById(R.id.recycler_view);
        items.measure(0, 0);
        items.layout(0, 0, 1080, 4000);
        View price = items.findViewHolderForAdapterPosition(3).itemView;
        android.view.ViewGroup transactions = price.findViewById(R.id.transactions_container);
        assertEquals(View.GONE, transactions.getVisibility());
        price.performClick();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, transactions.getVisibility());
        assertEquals("Transaction No. ORD-78", text(transactions.getChildAt(0), R.id.text_transaction_id));
        assertEquals("Wallet \u20B940", text(transactions.getChildAt(0), R.id.text_payment_info));
        // Collapsing hides the rows once its animation ends, then scrolls the list.
        price.performClick();
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(View.GONE, transactions.getVisibility());
    }

    @Test
    public void noOrdersShowsEmptyState() throws Exception {
        Harness.signIn("9876500011");
        openHistory();
        assertEquals(View.VISIBLE, main.findViewById(R.id.empty_history_view).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.recycler_view).getVisibility());
    }

    @Test
    public void offlineShowsErrorThenRetryLoads() throws Exception {
        Harness.signIn("9876500012");
        Harness.server.recordVend("9876500012", "M101", "A1", 1);
        ConnectivityManager network = (ConnectivityManager) org.robolectric.RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo connected = network.getActiveNetworkInfo();
        Shadows.shadowOf(network).setActiveNetworkInfo(null);
        openHistory();
        assertEquals(View.VISIBLE, main.findViewById(R.id.error_layout).getVisibility());
        Shadows.shadowOf(network).setActiveNetworkInfo(connected);
        main.findViewById(R.id.btnRetry).performClick();
        Harness.await(() -> main.findViewById(R.id.recycler_view).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.error_layout).getVisibility());
    }
}
