/*
 * Shows one vending location: a title that opens a recent-locations menu, one tab per machine, and
 * tray rows whose horizontal scrolling is kept in step. The fragment is the view half of a
 * MachineConnectionPresenter built with this fragment. User actions (tab taps, tray taps, buy
 * confirmations, menu picks, retry) go to the presenter, and the presenter answers through the
 * MachineView callbacks, which switch layouts, open dialogs, sheets and balloons, and log tracking
 * events. Call order matters: onAttach subscribes the presenter and takes the host as a
 * ResultCallback, onViewCreated binds views before starting the presenter, and onDetach releases
 * it. The tray row list, the reused progress dialog and its auto-close timer are shared across
 * these callbacks.
 */
package com.torsalix.bbinstant.ui.machine;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Layout;
import android.text.SpannableString;
import android.text.style.AlignmentSpan;
import android.util.DisplayMetrics;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.kwik1.R;
import com.torsalix.bbinstant.App;
import com.torsalix.bbinstant.PermissionUtils;
import com.torsalix.bbinstant.ResultCallback;
import com.torsalix.bbinstant.analytics.MoEngageHelper;
import com.torsalix.bbinstant.analytics.tracking.ScreenTracking;
import com.torsalix.bbinstant.common.PopupManager;
import com.torsalix.bbinstant.wallet.error.PaymentException;
import com.torsalix.bbinstant.payments.model.PaymentHandler;
import com.torsalix.bbinstant.payments.model.PaymentType;
import com.torsalix.bbinstant.payments.model.WalletManager;
import com.torsalix.bbinstant.rx.RxUtils;
import com.torsalix.bbinstant.storage.LocationCache;
import com.torsalix.bbinstant.storage.SharedPrefs;
import com.torsalix.bbinstant.storage.UserCache;
import com.torsalix.bbinstant.core.location.entity.Location;
import com.torsalix.bbinstant.core.machine.entity.MachineEntity;
import com.torsalix.bbinstant.core.machine.entity.Product;
import com.torsalix.bbinstant.core.machine.entity.Tray;
import com.torsalix.bbinstant.core.offers.entity.OfferData;
import com.torsalix.bbinstant.analytics.events.MachineInteractionEvent;
import com.torsalix.bbinstant.analytics.events.ScreenViewEvent;
import com.torsalix.bbinstant.ui.BBInstantActivity;
import com.torsalix.bbinstant.ui.NavigationFragment;
import com.torsalix.bbinstant.ui.invoice.OrderSummaryFragment;
import com.torsalix.bbinstant.ui.login.repository.entity.UserEntity;
import com.torsalix.bbinstant.ui.payments.LowBalanceAlertSheet;
import com.torsalix.bbinstant.ui.payments.errors.CheckoutErrorView;
import com.torsalix.bbinstant.ui.payments.list.PaymentFragment;
import com.torsalix.bbinstant.ui.referral.ReferralVerificationDialog;
import com.torsalix.bbinstant.ui.showcase.ShowCaseActivity;
import com.torsalix.bbinstant.ui.widgets.Tooltip;
import com.torsalix.bbinstant.tooltip.BalloonPopup;
import com.facebook.shimmer.ShimmerFrameLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Most MachineView callbacks write to fields bound in onViewCreated, so they rely on that method
 * having run first.
 */
public class MachineFragment extends NavigationFragment implements MachineView {

    private Button retryButton;
    private ImageView indicatorView;
    private BBInstantActivity hostActivity;
    private ShimmerFrameLayout shimmerLayout;
    private ViewGroup errorLayout;
    private ViewGroup contentLayout;
    private NestedScrollView scrollView;

    private TextView titleView;
    private TextView subtitleView;
    /**
     * Created once in showProgress and then reused. It is shown under gifDialogTag in the child
     * fragment manager, moved to step 1 by showDoorOpened and step 2 by showDoorClosed, and closed
     * by the timer, hideProgress or showProductList.
     */
    private GifDialogFragment gifDialog;
    private TabLayout tabLayout;
    /**
     * Holds one entry per tray row added by addTrayRows, and clearTrays empties it. isBuyEnabled
     * reads only the first entry, while the scroll sync, setBuyEnabled and setTrayMode go through
     * every entry.
     */
    private List<MachineTrayView> recyclerSections = new ArrayList<>();
    /**
     * Timer from startPolling. It is disposed and replaced on every restart, so only the most
     * recent 15 second timer can close the progress dialog.
     */
    private io.reactivex.disposables.Disposable subscription;

    private ProgressDialog progressDialog;
    private String gifDialogTag = "gif-dialog";
    /**
     * The host activity, cast in onAttach. setScreenState passes it true when the error layout is
     * shown and false when content is shown.
     */
    private ResultCallback listener;
    /**
     * Created when the fragment is constructed, so it already exists when onAttach calls
     * subscribeReplies.
     */
    private MachinePresenter presenter = new MachineConnectionPresenter(this);

    /**
     * Handles taps on the custom tab views built in addMachineTabs. It selects the tagged tab,
     * tells the presenter which machine was picked, and logs a screen view marked OFFLINE while
     * the error layout is visible. Example: the tag "1:abc" selects tab 1 and passes "abc" to
     * onMachineSelected.
     */
    private View.OnClickListener tabClickListener =
            v -> {
                // tag format is "<tab position>:<machine id>"
                String tag = (String) v.getTag();
                // Views with no tag, which addMachineTabs does not produce, are ignored.
                if (tag == null) return;
                String[] values = tag.split(":");

                // A tag like "3" with no machine id after the colon is dropped, so onMachineSelected
                // never receives a missing id.
                if (values.length < 2) return;
                // A non-numeric position, or getTabAt returning null, only logs the exception. The
                // presenter is still told about the machine below.
                try {
                    tabLayout.getTabAt(Integer.valueOf(values[0]))
                        .select();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                presenter.onMachineSelected(values[1]);

                ScreenTracking.ScreenEvents.trackScreenView(
                        MachineFragment.class.getName(),
                        ScreenViewEvent.ScreenAction.NEW_MACHINE_SELECTED,
                        errorLayout.getVisibility() == View.VISIBLE
                                ? ScreenViewEvent.ScreenState.OFFLINE
                                : ScreenViewEvent.ScreenState.ONLINE);
            };

    /**
     * Forwards picks from the recent-locations menu to the presenter. Every item except View More
     * is also logged as a new location selection. Returning true marks the click as handled.
     */
    private PopupMenu.OnMenuItemClickListener menuItemClickListener =
            item -> {
                presenter.onMenuItemSelected(item);
                if (item.getItemId() != R.id.action_view_more)
                    ScreenTracking.ScreenEvents.trackScreenView(
                            MachineFragment.class.getName(),
                            ScreenViewEvent.ScreenAction.NEW_LOCATION_SELECTED,
                            errorLayout.getVisibility() == View.VISIBLE
                                    ? ScreenViewEvent.ScreenState.OFFLINE
                                    : ScreenViewEvent.ScreenState.ONLINE);
                return true;
            };

    /**
     * Set on every TrayAdapter. A tap on the buy now view asks for confirmation before the tray
     * goes to the presenter. A tap anywhere else on the item opens the product detail popup.
     */
    public TrayAdapter.OnItemClickListener trayItemClickListener =
            (view, tray) -> {
                if (view.getId() == R.id.text_buy_now) {
                    if (getActivity() == null) return;
                    AlertDialog.Builder builder =
                            new AlertDialog.Builder(getActivity(), R.style.DialogTheme);
                    builder.setTitle("Confirmation");
                    builder.setMessage("Are you sure you want to buy the product?");
                    builder.setPositiveButton(
                            "Yes",
                            (dialog, which) -> {
                                presenter.onTraySelected(tray);
                                ScreenTracking.MachineEvents.logMachineEvent(presenter.getMachine(), MachineInteractionEvent.MachineEventStatus.OK_CLICK);
                            });
                    builder.setNegativeButton(
                            "No",
                            (dialog, which) -> {
                                dialog.dismiss();
                                ScreenTracking.MachineEvents.logMachineEvent(presenter.getMachine(), MachineInteractionEvent.MachineEventStatus.CANCEL_CLICK);
                            });
                    builder.create().show();
                    // The product-select and button-click events are logged when the dialog opens,
                    // not when the user confirms, and only for trays that are not empty. The
                    // confirmation itself appears for any tray.
                    if (!tray.isEmpty()) {
                        ScreenTracking.ProductEvents.trackProductSelect(presenter.getMachine(), tray);
                        ScreenTracking.MachineEvents.logMachineEvent(presenter.getMachine(), MachineInteractionEvent.MachineEventStatus.BUTTON_CLICK);
                    }
                } else {
                    // The detail popup enables or disables its buy button from the flag held by
                    // the first tray row's adapter.
                    showTrayPopup(tray, isBuyEnabled());
                    ScreenTracking.ScreenEvents.trackListItemClick();
                }
            };


    // keeps every tray row scrolled to the same offset as the one being scrolled
    private RecyclerView.OnScrollListener scrollSyncListener =
            new RecyclerView.OnScrollListener() {
                // Stops re-entry. scrollBy on the other rows fires onScrolled for each of them,
                // and without this flag each of those calls would scroll every row again.
                private boolean syncing;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(
                        RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    if (!syncing) {
                        syncing = true;
                        for (MachineTrayView trayView : recyclerSections) {
                            if (!recyclerView.equals(trayView.getRecyclerView()))
                                trayView.getRecyclerView().scrollBy(dx, dy);
                        }
                        syncing = false;
                    }
                    // Any horizontal movement closes every popup held by PopupManager. This
                    // includes the onScrolled calls that the sync above causes on the other rows.
                    if (dx != 0) PopupManager.getInstance().dismissAll();
                }
            };

    /**
     * Fills the menu resource's item slots with recent location names, with slot i taking location
     * i+1. Example: with four recent locations, slots 0 to 2 get locations 1 to 3. Locations
     * beyond the number of slots in the resource are not listed.
     */
    private void showRecentLocationsMenu() {
        ContextThemeWrapper wrapper = new ContextThemeWrapper(hostActivity, R.style.popupMenuStyle);
        PopupMenu popupMenu = new PopupMenu(wrapper, titleView);
        popupMenu.getMenuInflater().inflate(R.menu.recent_location_popup, popupMenu.getMenu());

        List<Location> recentLocations = LocationCache.getInstance().getRecentLocations();
        // the first recent location is the current one, so the menu starts from the second
        for (int i = 0; i < recentLocations.size() - 1; i++) {
            if (i + 1 < recentLocations.size() + 1) {
                SpannableString title = new SpannableString(recentLocations.get(i + 1).getName());
                // Normal alignment keeps the location names left-aligned, unlike the centred View
                // More entry.
                title.setSpan(
                        new AlignmentSpan.Standard(Layout.Alignment.ALIGN_NORMAL),
                        0,
                        title.length(),
                        0);
                // Only slots that already exist in the menu resource are given a title and made
                // visible.
                if (i < popupMenu.getMenu().size()) {
                    popupMenu.getMenu().getItem(i).setTitle(title);
                    popupMenu.getMenu().getItem(i).setVisible(true);
                }
            }
        }

        SpannableString title = new SpannableString("View More");
        title.setSpan(
                new AlignmentSpan.Standard(Layout.Alignment.ALIGN_CENTER),
                0,
                title.length(),
                0);
        // The last item of the menu resource is used as View More. menuItemClickListener
        // recognises it by its id and skips tracking for it.
        popupMenu.getMenu().getItem(popupMenu.getMenu().size() - 1).setTitle(title);
        popupMenu.setOnMenuItemClickListener(menuItemClickListener);
        popupMenu.show();
    }

    /**
     * Called by the startPolling timer. It does nothing once the fragment has no activity, and
     * dismissAllowingStateLoss still works after the host has saved its state.
     */
    private void dismissGifDialog() {
        if (getActivity() == null) return;
        if (gifDialog != null) gifDialog.dismissAllowingStateLoss();
    }

    /**
     * Builds a relink sheet for the wallet handler of the currently selected payment type. If
     * there is no handler for that type, nothing is shown.
     */
    private void showSessionTimeoutDialog() {
        if (getActivity() == null) return;
        PaymentHandler handler =
                WalletManager.getInstance()
                        .getHandler(WalletManager.getInstance().getSelectedType());
        if (handler == null) return;

        CheckoutErrorView errorView = new CheckoutErrorView(getActivity());
        errorView.setTitle("Relink " + handler.name() + ".");
        errorView.setDescription(
                handler.getBalanceInfo().getPaymentType().getDisplayName() + " session timeout. Kindly relink.");
        BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
        dialog.setContentView(errorView.getRootView());
        errorView
                .getPositiveButton()
                .setOnClickListener(
                        v -> {
                            // The payment screen gets a bundle with deeplink set to "link" and the
                            // handler's payment type key, so it can open on that type.
                            Bundle bundle = new Bundle();
                            bundle.putString("deeplink", "link");
                            bundle.putString("paymentType", handler.getBalanceInfo().getPaymentType().getKey());
                            navigateTo(PaymentFragment.newInstance(bundle));
                            dialog.dismiss();
                        });
        errorView.getCancelButton().setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Shown by showError for NetworkException. Its positive button opens the payment list with no
     * arguments.
     */
    private void showPaymentDisabledDialog(){
        if (getActivity() == null) return;
        CheckoutErrorView errorView = new CheckoutErrorView(getContext());
        errorView.setTitle("Your payment method " + PaymentType.KWIK24CREDIT.getDisplayName() + " is disabled");
        errorView.setDescription("Your payment method " + PaymentType.KWIK24CREDIT.getDisplayName() + " is disabled. Please enable it to continue purchase");
        BottomSheetDialog dialog = new BottomSheetDialog(getContext());
        dialog.setContentView(errorView.getRootView());
        errorView
                .getPositiveButton()
                .setOnClickListener(
                        v -> {
                            navigateTo(PaymentFragment.newInstance(null));
                            dialog.dismiss();
                        });
        errorView.getCancelButton().setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * While buying is enabled, an offline machine keeps the user where they are: the location menu stays
     * closed so they cannot switch away.
     */
    private void handleTitleClick() {
        // If no machine is loaded yet, the menu opens.
        if (presenter.getMachine() != null
                && presenter.getMachine().getConnectionMode().isOffline()
                && isBuyEnabled()) {
            return;
        }
        showRecentLocationsMenu();
    }

    /**
     * Wired to the retry button in the error layout in onViewCreated.
     */
    private void retryFetch() {
        presenter.retry();
    }

    /**
     * Generic sheet used for NoMethodException and for any other PaymentException. The cancel
     * button is made INVISIBLE, so it keeps its space but cannot be seen, and OK only closes the
     * sheet.
     */
    private void showErrorDialog() {
        if (getActivity() == null) return;
        CheckoutErrorView errorView = new CheckoutErrorView(getActivity());
        errorView.setTitle("Something went wrong");
        errorView.setDescription("Something went wrong, please try again.");
        BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
        dialog.setContentView(errorView.getRootView());
        errorView.getCancelButton().setVisibility(View.INVISIBLE);
        errorView.getPositiveButton().setText("OK");
        errorView.getPositiveButton().setOnClickListener(v -> dialog.dismiss());

        dialog.show();
    }

    private void showUnsupportedPaymentDialog() {
        if (getActivity() == null) return;

        CheckoutErrorView errorView = new CheckoutErrorView(getActivity());
        errorView.setTitle("Unsupported Payment Type");

        // The machine's payment_type key is mapped to a PaymentType. If the key is unknown, the
        // method returns without showing anything.
        PaymentType paymentType =
                PaymentType.fromKey(presenter.getMachine().getEntity().getPayment_type());
        if (paymentType == null) return;
        errorView.setDescription(
                "This machine supports only "
                        + paymentType.getDisplayName()
                        + ". Please add your "
                        + paymentType.getDisplayName()
                        + " account to use this machine. Add now?");
        BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
        dialog.setContentView(errorView.getRootView());

        errorView
                .getPositiveButton()
                .setOnClickListener(
                        v -> {
                            navigateTo(PaymentFragment.newInstance(null));
                            dialog.dismiss();
                        });
        errorView.getCancelButton().setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Defaults to true, so the demo prompt appears until the snackbar's Ok action stores false
     * under the same key. Connection balloons are also held back while this flag is true.
     */
    private boolean isShowCaseNeeded() {
        return SharedPrefs.getInstance().getBoolean("SHOULD_SHOW_CASE_APPEAR", true);
    }

    /**
     * Inserts the offline heads-up view at index 0 of contentLayout's parent, which puts it above
     * the trays. If a lite_mode_info view is already in the parent, no second copy is added, and
     * clearTrays removes it. The smooth scroll to the top is posted with a 100 ms delay instead of
     * running at once.
     */
    private void addOfflineHeadsUpView() {
        if (contentLayout.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) contentLayout.getParent();
            if (parent.findViewById(R.id.lite_mode_info) == null) {
                parent.addView(new OfflineHeadsUpView(hostActivity).getRootView(), 0);
                scrollView.postDelayed(() -> scrollView.smoothScrollTo(0, 0), 100);
            }
        }
    }

    /**
     * Indefinite snackbar on the content layout that stays until the user taps Ok. Ok logs the
     * choice, switches the showcase flag off, opens ShowCaseActivity and closes the snackbar.
     */
    private void showDemoSnackbar() {
        Snackbar snackbar = Snackbar.make(contentLayout, "Try a quick demo?", Snackbar.LENGTH_INDEFINITE);
        snackbar.setActionTextColor(requireActivity().getResources().getColor(R.color.white));
        TextView snackbarText = snackbar.getView().findViewById(R.id.snackbar_text);
        snackbarText.setTextSize(15);
        snackbar.setAction("Ok", v -> {
            ScreenTracking.ScreenEvents.trackDemoOk();
            SharedPrefs.getInstance().putBoolean("SHOULD_SHOW_CASE_APPEAR", false);
            startShowCaseActivity();
            snackbar.dismiss();
        });
        snackbar.show();
    }

    private void showReferralDialog() {
        ReferralVerificationDialog whitelistDialog = new ReferralVerificationDialog();
        // Once verification succeeds, the presenter retries and reloads the screen.
        whitelistDialog.setOnVerifiedListener(this::refreshPresenter);
        whitelistDialog.show(getChildFragmentManager(), "");
    }

    private void startShowCaseActivity() {
        // Request code 1111. The result comes back through onActivityResult, which passes it to
        // the presenter.
        startActivityForResult(
                new Intent(requireActivity(), ShowCaseActivity.class), 1111);
    }

    /**
     * Detail popup sized to 80% of the screen width and 45% of its height. Example: a 1080 by 1920
     * pixel display gives 864 by 864 pixels.
     */
    private void showTrayPopup(Tray tray, boolean buyEnabled) {
        if (getActivity() == null) return;
        Dialog dialog = new Dialog(getActivity());
        ProductDetailView detailView = new ProductDetailView(App.getInstance());
        // The transparent window background means only the detail view's own drawing shows.
        dialog.getWindow()
                .setBackgroundDrawable(
                        new ColorDrawable(
                                App.getInstance()
                                        .getResources()
                                        .getColor(android.R.color.transparent)));
        dialog.setContentView(detailView.bindTray(tray, buyEnabled));
        detailView
                .getBuyButton()
                .setOnClickListener(
                        v -> {
                            // This buy path skips the confirmation used by the buy now button. It
                            // logs the button and OK events together, plus a product add, before
                            // closing.
                            presenter.onTraySelected(tray);
                            ScreenTracking.MachineEvents.logMachineEvent(presenter.getMachine(), MachineInteractionEvent.MachineEventStatus.BUTTON_CLICK);
                            ScreenTracking.MachineEvents.logMachineEvent(presenter.getMachine(), MachineInteractionEvent.MachineEventStatus.OK_CLICK);
                            ScreenTracking.ProductEvents.trackProductAdd(presenter.getMachine(), tray);
                            dialog.dismiss();
                        });
        detailView
                .getCloseButton()
                .setOnClickListener(
                        v -> {
                            dialog.dismiss();
                        });

        Display display = getActivity().getWindowManager().getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        dialog.getWindow()
                .setLayout((int) (metrics.widthPixels * .8), (int) (metrics.heightPixels * .45));
        dialog.show();
    }

    /**
     * Adds a banner that does not close on its own for one activation detail. Tapping its action
     * opens the offer dialog and removes the banner. showOffer calls this once per qualifying
     * detail, so several details add several banners.
     */
    private void showOfferTooltip(
            OfferData data, OfferData.ActivationDetail activationDetail) {
        if (getActivity() == null) return;
        Tooltip tooltip =
                Tooltip.create(
                        getActivity(),
                        R.drawable.bbcoin,
                        "Get "
                                + getText(R.string.rupee_symbol)
                                + activationDetail.getAmount()
                                + " credited to your instant wallet on your next transaction");
        tooltip.setBackground(getResources().getColor(R.color.blue));
        tooltip.setAnchor(R.id.app_bar_layout);
        tooltip.setAutoCloseEnabled(false);
        tooltip.setActionListener(
                v -> {
                    showOfferDialog(data);
                    tooltip.dismiss();
                });
        // The tooltip is a banner over the activity content; show() places it below the anchor.
        ((ViewGroup) getActivity().findViewById(android.R.id.content)).addView(tooltip.getView());
        tooltip.show();
    }

    /**
     * Matches the type ignoring case, so "Cold" and "COLD" both get the cold icon. Any unmatched
     * type falls through to the hybrid icon.
     */
    private void setTabIcon(String type, ImageView imageView) {
        if (type.equalsIgnoreCase("warm")) {
            imageView.setImageResource(R.drawable.ic_tab_warm);
        } else if (type.equalsIgnoreCase("cold")) {
            imageView.setImageResource(R.drawable.ic_tab_cold);
        } else if (type.equalsIgnoreCase("ambient")) {
            imageView.setImageResource(R.drawable.ic_tab_ambient);
        } else {
            // hybrid and any other type
            imageView.setImageResource(R.drawable.ic_tab_hybrid);
        }
    }

    /**
     * Builds one custom tab per machine in list order. position starts at -1 and is
     * pre-incremented, so tags read "0:<id>", "1:<id>" and so on, matching tab indexes. Taps reach
     * tabClickListener on each custom view's root, and that listener selects the tab itself.
     */
    private void addMachineTabs(Location location) {
        int position = -1;
        for (MachineEntity entity : location.getMachines()) {
            View tabView =
                    LayoutInflater.from(App.getInstance())
                            .inflate(R.layout.template_tab, null);
            ((TextView) tabView.findViewById(R.id.text_name)).setText(entity.getDisplayName());
            ImageView imageView = tabView.findViewById(R.id.icon);
            setTabIcon(entity.getType(), imageView);
            TabLayout.Tab tab = tabLayout.newTab();
            tab.setCustomView(tabView);
            tab.getCustomView().getRootView().setOnClickListener(tabClickListener);
            tab.getCustomView().getRootView().setTag(++position + ":" + entity.getId());
            tabLayout.addTab(tab);
        }
    }

    /**
     * Any earlier dialog under the offerDialog tag is dismissed first, so this method leaves at
     * most one open. The OfferData travels in the arguments under offerList.
     */
    private void showOfferDialog(OfferData data) {
        if (getActivity() == null) return;
        Fragment prev = getChildFragmentManager().findFragmentByTag("offerDialog");
        if (prev != null) {
            ((DialogFragment) prev).dismissAllowingStateLoss();
        }
        ActivationOfferDialogFragment dialogFragment = new ActivationOfferDialogFragment();
        dialogFragment.setCancelable(true);
        Bundle bundle = new Bundle();
        bundle.putSerializable("offerList", data);
        dialogFragment.setArguments(bundle);
        dialogFragment.show(getChildFragmentManager(), "offerDialog");
    }

    /**
     * Works in two passes. The first finds the longest tray list, and the second builds one row
     * per key, giving every adapter that maximum. Example: key A with 5 trays and key B with 3
     * give both adapters 5. Rows follow HashMap iteration order, which is not sorted by key.
     */
    private void addTrayRows(HashMap<String, List<Tray>> list) {
        int maxTrayCount = 0;
        for (String key : list.keySet()) {
            if (maxTrayCount < list.get(key).size()) maxTrayCount = list.get(key).size();
        }

        for (String key : list.keySet()) {
            MachineTrayView trayView = new MachineTrayView(getContext());
            trayView.setTrayName("Tray " + key);
            TrayAdapter adapter = new TrayAdapter(list.get(key), maxTrayCount);
            adapter.setOnItemClickListener(trayItemClickListener);
            trayView.getRecyclerView().setAdapter(adapter);
            trayView.getRecyclerView().addOnScrollListener(scrollSyncListener);
            recyclerSections.add(trayView);
            contentLayout.addView(trayView.getRootView());
        }
    }

    /**
     * Stores the id under machineId in the arguments that the presenter's onCreate receives in
     * onViewCreated, reloadMachine and onRequestPermissionsResult.
     */
    public static MachineFragment newInstance(String id) {
        MachineFragment fragment = new MachineFragment();
        Bundle bundle = new Bundle();
        bundle.putString("machineId", id);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Disposing the previous subscription first means each call restarts the countdown. So every
     * progress or door event pushes the auto-close back another 15 seconds. The wait runs on the
     * computation scheduler, and the dismissal runs on the main thread.
     */
    private void startPolling() {
        if (getActivity() == null) return;
        RxUtils.disposeAll(subscription);
        // closes the gif dialog after 15 seconds
        subscription =
                io.reactivex.Completable.timer(15, TimeUnit.SECONDS)
                        .subscribeOn(io.reactivex.schedulers.Schedulers.computation())
                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribe(this::dismissGifDialog, Throwable::printStackTrace);
    }

    private boolean isBuyEnabled() {
        boolean result = false;
        try {
            // The flag is read from the first row's adapter. With no rows, or a different
            // adapter, the exception is logged and the result is false.
            result = ((TrayAdapter) recyclerSections.get(0).getRecyclerView().getAdapter()).isBuyEnabled();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    private void maybeShowShowCase() {
        if (isShowCaseNeeded()) {
            showDemoSnackbar();
        }
    }

    /**
     * Clears the row list, the content layout and the offline heads-up, so showTrays rebuilds from
     * nothing on every call.
     */
    private void clearTrays() {
        recyclerSections.clear();
        contentLayout.removeAllViews();
        if (contentLayout.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) contentLayout.getParent();
            View view = parent.findViewById(R.id.lite_mode_info);
            if (view != null) {
                parent.removeView(view);
            }
        }
    }

    /**
     * State codes: 1 is loading (shimmer shown and running, content and error hidden). 2 is
     * content (shimmer stopped, content shown, error layout visibility left as it was). 3 is error
     * (only the error layout shown, shimmer stopped, popups closed). Any other value changes
     * nothing.
     */
    @Override
    public void setScreenState(int state) {
        switch (state) {
            case 3:
                // The host gets true for the error state and false for the content state, and the
                // loading state does not notify it.
                listener.onResult(true);
                shimmerLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
                contentLayout.setVisibility(View.GONE);
                shimmerLayout.stopShimmer();
                PopupManager.getInstance().dismissAll();
                break;
            case 2:
                listener.onResult(false);
                shimmerLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.VISIBLE);
                shimmerLayout.stopShimmer();
                break;
            case 1:
                shimmerLayout.setVisibility(View.VISIBLE);
                errorLayout.setVisibility(View.GONE);
                contentLayout.setVisibility(View.GONE);
                shimmerLayout.startShimmer();
                break;
        }
    }

    @Override
    public void showDialog(Dialog dialog) {
        dialog.show();
    }

    /**
     * Shows the location with its first machine tab selected.
     */
    @Override
    public void setLocation(Location location) {
        showNearbyLocation(location, 0);
    }

    /**
     * Removes all tabs and rebuilds them, then selects the tab at position. position must be
     * within the location's machine count, because getTabAt returns null otherwise. Selecting a
     * tab here does not run tabClickListener, which only handles taps.
     */
    @Override
    public void showNearbyLocation(Location location, int position) {
        tabLayout.removeAllTabs();
        titleView.setText(location.getName());
        addMachineTabs(location);
        tabLayout.getTabAt(position).select();
        MoEngageHelper.identifyUser();
    }

    /**
     * The offer dialog opens only when the first activation detail is unredeemed, active and has a
     * positive amount. After that, a tooltip is added for every detail passing the same test, the
     * first one included.
     */
    @Override
    public void showOffer(OfferData offerData) {
        if (getActivity() == null) return;
        List<OfferData.ActivationDetail> details = offerData.getActivationDetails();
        if (details.size() > 0) {
            OfferData.ActivationDetail detail = details.get(0);
            if (!detail.getHasRedeemed() && detail.getActive() && detail.getAmount() > 0) {
                showOfferDialog(offerData);
            }
        }
        for (OfferData.ActivationDetail detail : offerData.getActivationDetails()) {
            if (!detail.getHasRedeemed() && detail.getActive() && detail.getAmount() > 0) {
                showOfferTooltip(offerData, detail);
            }
        }
    }

    /**
     * Indicator updates are posted to the subtitle view so they run on its UI thread. Navigation
     * locking follows. After the showcase is done, a connected state shows the connected balloon,
     * and any other state shows the scan balloon only if its view is absent or visible. While the
     * showcase is pending, no balloon is shown.
     */
    @Override
    public void showConnectionState(ConnectionState state) {
        if (getActivity() == null) return;
        subtitleView.post(
                () -> {
                    subtitleView.setText(state.getStatusLabel());
                    subtitleView.setTextColor(state.getStatusColor());
                    indicatorView.setBackgroundResource(state.getIconRes());
                    // Animated indicator drawables are started; static ones are only set.
                    if (indicatorView.getBackground() instanceof AnimationDrawable)
                        ((AnimationDrawable) indicatorView.getBackground()).start();
                });
        onConnectionStateChanged(state);
        if (getActivity() == null) return;
        if (state.isConnected() && !isShowCaseNeeded())
            PopupManager.getInstance().show("connected", buildConnectedBar(), true);
        else {
            BalloonPopup scanBar = buildScanBar();
            if (!isShowCaseNeeded()
                    && (scanBar.getView() == null || scanBar.getView().getVisibility() == View.VISIBLE))
                PopupManager.getInstance().show("disconnected", scanBar, true);
        }
    }

    /**
     * Maps each PaymentException subtype to a response: CancelledException only logs a low-balance
     * event, and TimeoutException opens the low-balance sheet. The plain PaymentException check
     * must stay last, because it also matches every subtype. Throwables that are not
     * PaymentException are ignored.
     */
    @Override
    public void showError(Throwable t) {
        if (getActivity() == null) return;
        if (t instanceof PaymentException.CancelledException) {
            ScreenTracking.MachineEvents.logLowBalance(presenter.getMachine());
        } else if (t instanceof PaymentException.TimeoutException) {
            // Any low-balance sheet already open under the same tag is closed before the new one
            // is shown.
            DialogFragment existingDialog =
                    ((DialogFragment) getChildFragmentManager().findFragmentByTag("lowBalanceAlert"));
            if (existingDialog != null) {
                existingDialog.dismissAllowingStateLoss();
            }
            LowBalanceAlertSheet.getInstance().show(getChildFragmentManager(), "lowBalanceAlert");
            ScreenTracking.MachineEvents.logLowBalance(presenter.getMachine());
            ScreenTracking.ProductEvents.trackProductInfo(presenter.getMachine(), presenter.getSelectedTray());
        } else if (t instanceof PaymentException.DeclinedException) {
            showSessionTimeoutDialog();
        } else if (t instanceof PaymentException.AuthException) {
            showSessionTimeoutDialog();
        } else if (t instanceof PaymentException.NetworkException) {
            showPaymentDisabledDialog();
        } else if (t instanceof PaymentException.NoMethodException) {
            showErrorDialog();
        } else if (t instanceof PaymentException.InsufficientBalanceException) {
            showUnsupportedPaymentDialog();
        } else if (t instanceof PaymentException) {
            showErrorDialog();
        }
    }

    @Override
    public void showTrays(HashMap<String, List<Tray>> trayList) {
        clearTrays();
        addTrayRows(trayList);

        // The offline heads-up is added only for an offline machine while the
        // shouldShowOfflineHeadsUp preference is true.
        if (presenter.getMachine().getConnectionMode().isOffline()
                && SharedPrefs.getInstance().getBoolean("shouldShowOfflineHeadsUp"))
            addOfflineHeadsUpView();
    }

    @Override
    public void showProductList(List<Product> boughtProducts, String price, String totalQtyPicked, boolean itemPicked, SelectedOption orderIdHolder) {
        if (getActivity() == null) return;
        String id = price + totalQtyPicked + boughtProducts;
        if (gifDialog != null) {
            gifDialog.dismissAllowingStateLoss();
        }
        OrderSummaryFragment orderSummaryFragment = OrderSummaryFragment.newInstance(new ArrayList<>(boughtProducts), price, totalQtyPicked, itemPicked);
        orderSummaryFragment.setSelectedOption(orderIdHolder);
        hostActivity.addFragment(orderSummaryFragment, "", true);
        ScreenTracking.ScreenEvents.trackProductListLaunch();
    }

    @Override
    public void setBuyEnabled(boolean state) {
        for (MachineTrayView recyclerSection : recyclerSections) {
            TrayAdapter adapter = (TrayAdapter) recyclerSection.getRecyclerView().getAdapter();
            if (adapter == null) continue;
            adapter.setBuyEnabled(state);
        }
    }

    @Override
    public void hideProgress() {
        if (getActivity() == null) return;
        if (gifDialog != null) {
            gifDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void setTrayMode(int mode) {
        for (MachineTrayView recyclerSection : recyclerSections) {
            TrayAdapter adapter = (TrayAdapter) recyclerSection.getRecyclerView().getAdapter();
            if (adapter == null) continue;
            adapter.setMode(mode);
        }
    }

    /**
     * Only OFFLINE_CONNECTED locks navigation; every other state unlocks it.
     */
    public void onConnectionStateChanged(ConnectionState state) {
        if (getActivity() == null) return;
        if (state == ConnectionState.OFFLINE_CONNECTED) lockNavigation();
        else unlockNavigation();
    }

    @Override
    public void showWifiProgress(int mode) {
        if (presenter.isOfflineMode() && getActivity() != null) {
            if (mode == 0) {
                if (getActivity() == null) return;
                progressDialog = new ProgressDialog(getActivity());
                progressDialog.setMessage("Please wait while we connect to QuickBox Wi-Fi");
                progressDialog.show();
            } else if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void showReferralIfNeeded() {
        UserEntity userEntity = UserCache.getInstance().getUser();
        if(userEntity != null && userEntity.getUser() != null && !userEntity.getUser().isWhitelisted()) {
           showReferralDialog();
        }
    }

    @Override
    public void reloadMachine() {
        presenter.onCreate(getArguments());
    }

    @Override
    public void showDoorClosed() {
        if (getActivity() == null) return;
        if (gifDialog != null) {
            gifDialog.showStep(2);
            startPolling();
        }
        if (gifDialog != null && presenter.getMachine().getConnectionMode().isOffline()) {
            gifDialog.dismissAllowingStateLoss();
        }
        ScreenTracking.MachineEvents.logMachineEvent(presenter.getMachine(), MachineInteractionEvent.MachineEventStatus.CLOSED);
    }

    @Override
    public void showDoorOpened() {
        if (getActivity() == null) return;
        if (gifDialog != null) {
            gifDialog.showStep(1);
            startPolling();
        }
        ScreenTracking.MachineEvents.logMachineEvent(presenter.getMachine(), MachineInteractionEvent.MachineEventStatus.OPENED);

    }

    @Override
    public void showProgress() {
        if (getActivity() == null) return;
        if (gifDialog == null) gifDialog = new GifDialogFragment();
        gifDialog.show(getChildFragmentManager(), gifDialogTag);
        ScreenTracking.MachineEvents.logMachineEvent(presenter.getMachine(), MachineInteractionEvent.MachineEventStatus.ATTEMPT);
        startPolling();
    }

    @Override
    public boolean hidesToolbar() {
        // Tells the NavigationFragment host to hide its toolbar for this screen.
        return true;
    }

    @Override
    public int getMenuItemId() {
        // The navigation item this screen corresponds to.
        return R.id.nav_home;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        presenter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        presenter.subscribeReplies();
        listener = (ResultCallback) context;
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_machine, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        presenter.release();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        presenter.onCreate(getArguments());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {}

    @Override
    public void onStop() {
        super.onStop();
        PopupManager.getInstance().dismissAll();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        contentLayout = view.findViewById(R.id.content);
        errorLayout = view.findViewById(R.id.error_layout);
        tabLayout = view.findViewById(R.id.tablayout);
        retryButton = view.findViewById(R.id.btnRetry);
        scrollView = view.findViewById(R.id.nested_scrollview);
        indicatorView = view.findViewById(R.id.iv_machine_indicator);

        hostActivity = (BBInstantActivity) getActivity();
        this.shimmerLayout = view.findViewById(R.id.shimmer);
        titleView = view.findViewById(R.id.title);
        subtitleView = view.findViewById(R.id.subtitle);
        ((View) titleView.getParent().getParent())
                .setOnClickListener(v -> handleTitleClick());
        view.findViewById(R.id.action_menu_iv)
                .setOnClickListener(v -> openDrawer());
        retryButton.setOnClickListener(v -> retryFetch());
        // Request code 212. If permission is missing, onRequestPermissionsResult starts the
        // presenter once the user answers.
        if (PermissionUtils.hasLocationPermission(getActivity())) {
            presenter.onCreate(getArguments());
        } else {
            PermissionUtils.requestLocationPermissions(MachineFragment.this, 212);
        }
        // A vertical change of more than 10 pixels between callbacks closes all popups, while
        // smaller movements leave them open.
        scrollView.setOnScrollChangeListener(
                (NestedScrollView.OnScrollChangeListener) (v, scrollX, scrollY, oldScrollX, oldScrollY) -> {
                    if (Math.abs(oldScrollY - scrollY) > 10)
                        PopupManager.getInstance().dismissAll();
                });
        // Runs after the presenter starts, so the demo prompt can appear on the first visit.
        maybeShowShowCase();
    }

    /**
     * Retries the presenter; used as the referral dialog's verified callback.
     */
    void refreshPresenter() {
        presenter.retry();
    }

    /**
     * Balloon in the root's container, anchored on the scan button and shown for 3000 ms. Its text
     * combines the presenter's location name and machine display name, so both must be loaded when
     * it is built.
     */
    public BalloonPopup buildConnectedBar() {
        BalloonPopup balloonPopup =
                BalloonPopup.create((ViewGroup) subtitleView.getRootView().findViewById(R.id.container),
                        BalloonPopup.BalloonStyle.DEFAULT);
        balloonPopup.setText(
                "Connected to " + presenter.getLocation().getName() + " (" + presenter.getMachine().getEntity().getDisplayName() + ")");
        balloonPopup.setAnchorId(R.id.fab_scan_btn);
        balloonPopup.setOffset(50);
        balloonPopup.setDuration(3000);
        balloonPopup.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
        return balloonPopup;
    }

    /**
     * Unlike the connected balloon, this one can be cancelled, places its arrow at the top and
     * uses bold text. Its duration is -1 where the connected balloon uses 3000.
     */
    public BalloonPopup buildScanBar() {
        BalloonPopup balloonPopup =
                BalloonPopup.create((ViewGroup) subtitleView.getRootView().findViewById(R.id.container),
                        BalloonPopup.BalloonStyle.DEFAULT);
        balloonPopup.setDuration(-1);
        balloonPopup.setAnchorId(R.id.fab_scan_btn);
        balloonPopup.setText("Scan and Connect");
        balloonPopup.setCancelable(true);
        balloonPopup.setPosition(BalloonPopup.ArrowPosition.TOP);
        balloonPopup.setOffset(30);
        balloonPopup.getTextView().setTypeface(Typeface.DEFAULT_BOLD);
        balloonPopup.setPadding(0, 20, 0, 20);
        return balloonPopup;
    }
}
