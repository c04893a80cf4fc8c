/*
 * Runs the payments list screen. It inflates a recycler view inside a swipe-refresh container,
 * along with error and loading views, and sets up the adapter. It then builds a
 * PaymentListPresenterImpl that drives the screen through the PaymentListView methods. Taps on row
 * views are routed by view id to presenter calls, and pull-to-refresh and the retry button both
 * reload through loadPaymentTypes. The host activity must implement ResultCallback, because every
 * switch to the error or data state is reported to it.
 */
package com.torsalix.bbinstant.ui.payments.list;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.app.kwik1.R;
import com.torsalix.bbinstant.ResultCallback;
import com.torsalix.bbinstant.ui.NavigationFragment;
import com.torsalix.bbinstant.ui.payments.list.adapter.LayoutManager;
import com.torsalix.bbinstant.ui.payments.list.adapter.PaymentsAdapter;
import com.torsalix.bbinstant.ui.payments.list.items.OtherPaymentItem;
import com.google.android.material.snackbar.Snackbar;

public class PaymentFragment extends NavigationFragment implements PaymentListView {
  private RecyclerView recyclerView;
  private PaymentsAdapter adapter;
  private SwipeRefreshLayout swipeRefreshLayout;
  private PaymentListPresenter presenter;
  private ResultCallback host;
  private View errorLayout, loadingScreen, contentView;


  /**
   * Chooses the action by the id of the tapped view, not by the row. Link, add-money and row taps
   * all cast the item to OtherPaymentItem, so these ids should only appear on rows of that type.
   */
  private PaymentsAdapter.OnItemClickListener itemClickListener =
      (view, item) -> {
        switch (view.getId()) {
          case R.id.btn_link:
            presenter.linkPayment((OtherPaymentItem) item);
            break;
          case R.id.checkbox:
            // On the credit wallet row the checkbox toggles the wallet's enabled flag. The break
            // inside the if keeps that row from also being sent to setDefaultPayment, which every
            // other row's checkbox triggers.
            if (item instanceof OtherPaymentItem.WalletItem) {
              presenter.setWalletEnabled(((CheckBox) view).isChecked());
              break;
            }
            presenter.setDefaultPayment((OtherPaymentItem) item);
            break;
          case R.id.btn_addmoney:
            presenter.openWalletDetails((OtherPaymentItem) item);
            break;
          case R.id.ll_paymen_wallet:
          case R.id.payment_item:
            presenter.openWalletDetails((OtherPaymentItem) item);
            break;
        }
      };


  /**
   * Clears the spinner right after asking for a reload, so the presenter's loading screen is the
   * only progress shown.
   */
  SwipeRefreshLayout.OnRefreshListener refreshListener =
      () -> {
        presenter.loadPaymentTypes();
        swipeRefreshLayout.setRefreshing(false);
      };

  public static PaymentFragment newInstance(Bundle args) {
    PaymentFragment fragment = new PaymentFragment();
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    updateTitle(getString(R.string.title_payment_screen));
  }

  /**
   * Each state shows its own view and hides at least one other. ERROR hides loading and content,
   * and DATA hides loading and error. LOADING only hides the error view and leaves the content
   * visibility unchanged. The host hears true on ERROR and false on DATA, but nothing on LOADING,
   * and unknown values change nothing.
   */
  @Override
  public void setViewState(int state) {
    View toHide;
    switch (state) {
      case Section.ERROR:
        host.onResult(true);
        errorLayout.setVisibility(View.VISIBLE);
        contentView.setVisibility(View.GONE);
        toHide = loadingScreen;
        break;
      case Section.LOADING:
        loadingScreen.setVisibility(View.VISIBLE);
        toHide = errorLayout;
        break;
      case Section.DATA:
        host.onResult(false);
        contentView.setVisibility(View.VISIBLE);
        loadingScreen.setVisibility(View.GONE);
        toHide = errorLayout;
        break;
      default:
        return;
    }
    toHide.setVisibility(View.GONE);
  }

  @Override
  public void showSnackbar(Snackbar snackbar) {
    snackbar.show();
  }

  @Override
  public View getSnackbarParent() {
    // Snackbars anchor to the activity's content root rather than to this fragment's view.
    return getActivity().findViewById(android.R.id.content);
  }

  @Override
  public PaymentsAdapter getAdapter() {
    return adapter;
  }

  @Override
  public int getMenuItemId() {
    return R.id.nav_payments;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only request codes 22 and 23 have any effect in the presenter.
    presenter.handleActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onAttach(Context context) {
    super.onAttach(context);
    // Throws ClassCastException if the activity does not implement ResultCallback. This runs
    // before onCreateView, which needs host for its first setViewState call.
    host = (ResultCallback) context;
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_payments, container, false);
    errorLayout = view.findViewById(R.id.error_layout);
    loadingScreen = view.findViewById(R.id.loading_screen);

    recyclerView = view.findViewById(R.id.recyclerview);
    // Relies on the recycler view's direct parent in the layout being the SwipeRefreshLayout.
    swipeRefreshLayout = (SwipeRefreshLayout) recyclerView.getParent();
    swipeRefreshLayout.setOnRefreshListener(refreshListener);

    contentView = recyclerView;
    recyclerView.setLayoutManager(new LayoutManager(getContext()));



    adapter = new PaymentsAdapter();
    adapter.setOnItemClickListener(itemClickListener);
    recyclerView.setAdapter(adapter);


    // The DATA state calls host.onResult(false), so onAttach must already have run.
    setViewState(Section.DATA);
    // The adapter must exist first, because the presenter reaches it through getAdapter. Arguments
    // are handled before the first load, so a link deep link can open its screen immediately.
    presenter = new PaymentListPresenterImpl(this);
    presenter.handleArguments(getArguments());
    presenter.loadPaymentTypes();

    view.findViewById(R.id.btnRetry).setOnClickListener(v -> presenter.loadPaymentTypes());

    return view;
  }


  /**
   * These values must match the raw ints the presenter passes to setViewState: 0 for data, 1 for
   * error, 2 for loading.
   */
  private static class Section {
    private static final int DATA = 0;
    private static final int ERROR = 1;
    private static final int LOADING = 2;
  }
}
