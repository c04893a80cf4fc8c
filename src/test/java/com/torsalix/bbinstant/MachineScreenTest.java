package com.torsalix.bbinstant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Pair;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.kwik1.R;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.tabs.TabLayout;
import com.google.zxing.client.android.Intents;
import com.torsalix.bbinstant.common.device.ble.BluetoothTransport;
import com.torsalix.bbinstant.core.machine.entity.Tray;
import com.torsalix.bbinstant.core.payments.repository.Kwik24Repository;
import com.torsalix.bbinstant.storage.LocationCache;
import com.torsalix.bbinstant.storage.SharedPrefs;
import com.torsalix.bbinstant.storage.UserCache;
import com.torsalix.bbinstant.ui.BBInstantActivity;
import com.torsalix.bbinstant.ui.common.QRScanActivity;
import com.torsalix.bbinstant.ui.invoice.OrderSummaryFragment;
import com.torsalix.bbinstant.ui.location_search.LocationSearchActivity;
import com.torsalix.bbinstant.ui.machine.MachineFragment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import machine.VendingMachine;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowScanResult;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

/**
 * The machine screen on the vending-machine stand-in: browsing trays, a purchase over each
 * connection mode, a refused payment and a busy machine, the location search and the QR scan.
 */
@RunWith(RobolectricTestRunner.class)
public class MachineScreenTest {
    private static int users;
    private VendingMachine machine;
    private String phone;
    private BBInstantActivity activity;
    private WifiManager wifi;

    @Before
    public void setUp() throws Exception {
        Harness.reset();
        machine = VendingMachine.start(Harness.server.baseUrl());
        Harness.server.setMachineAddress(machine.host(), machine.port());
        phone = "98700" + (10000 + users++);
        Harness.signIn(phone);
        machine.onVend((tray, quantity) -> Harness.server.recordVend(phone, "M101", tray, quantity));
        machine.onLockCode(tray -> Harness.server.lockCode("M101", tray));
        SharedPrefs.getInstance().putBoolean("SHOULD_SHOW_CASE_APPEAR", false);
        Shadows.shadowOf(App.getInstance()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The lobby machines' Wi-Fi is in range: the last scan lists it (the app compares the BSSID with the wifissid).
        wifi = (WifiManager) App.getInstance().getSystemService(Context.WIFI_SERVICE);
        Shadows.shadowOf(wifi).setStartScanSucceeds(false);
        Shadows.shadowOf(wifi).setScanResults(Arrays.asList(ShadowScanResult.newInstance("BBI_M101", "BBI_M101", "WPA", -50, 2412),
                ShadowScanResult.newInstance("BBI_M102", "BBI_M102", "WPA", -50, 2412)));
    }

    @After
    public void tearDown() throws Exception {
        machine.stop();
    }

    /** Credit in the wallet: a top-up the test itself confirms as paid. */
    private void topUp(int amount) {
        Kwik24Repository credit = new Kwik24Repository();
        credit.enableWallet(true).blockingFirst();
        String order = credit.addMoney(amount).blockingFirst().getOrderId();
        credit.updateTransactionStatus(order, "charged").blockingFirst();
    }

    /** The app's main screen, once the machine screen shows its trays. */
    private void open() throws Exception {
        activity = Robolectric.buildActivity(BBInstantActivity.class).setup().get();
        Harness.await(() -> activity.currentFragment() instanceof MachineFragment
                && ((ViewGroup) activity.findViewById(R.id.content)).getChildCount() > 0);
    }

    /** The tray item of that name, once the screen shows it. */
    private View trayItem(String name) throws Exception {
        return Harness.await(() -> {
            ViewGroup rows = activity.findViewById(R.id.content);
            for (int r = 0; r < rows.getChildCount(); r++) {
                RecyclerView row = rows.getChildAt(r).findViewById(R.id.recyclerview);
                for (int i = 0; i < row.getChildCount(); i++) {
                    View item = row.getChildAt(i);
                    if (item.getTag() instanceof Tray && name.equals(((Tray) item.getTag()).getName())) return item;
                }
            }
            return null;
        });
    }

    private String productIn(String tray) {
        try {
            return ((TextView) trayItem(tray).findViewById(R.id.text_name)).getText().toString();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private String subtitle() {
        return ((TextView) activity.findViewById(R.id.subtitle)).getText().toString();
    }

    /** Buys the tray through its buy button and the confirmation, once buying is enabled. */
    private void buy(String tray) throws Exception {
        Harness.await(() -> subtitle().contains("CONNECTED") && !subtitle().startsWith("NOT"));
        Dialog before = ShadowDialog.getLatestDialog();
        trayItem(tray).findViewById(R.id.text_buy_now).performClick();
        Dialog confirm = Harness.await(() -> ShadowDialog.getLatestDialog() != before
                && ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog ? ShadowDialog.getLatestDialog() : null);
        ((androidx.appcompat.app.AlertDialog) confirm).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    @Test
    public void browsesTheMachinesTrays() throws Exception {
        open();
        // The location's activation offers: the dialog, and a tooltip that opens it again.
        DialogFragment offers = (DialogFragment) Harness.await(() -> fragment().getChildFragmentManager().findFragmentByTag("offerDialog"));
        offers.dismiss();
        ViewGroup tooltip = activity.findViewById(android.R.id.content).findViewWithTag("com.bbinstant.widget.tooltip");
        assertTrue(((TextView) ((ViewGroup) tooltip.getChildAt(0)).getChildAt(1)).getText().toString().startsWith("Get ₹20 credited"));
        tooltip.getChildAt(0).performClick();
        Harness.await(() -> fragment().getChildFragmentManager().findFragmentByTag("offerDialog"));
        assertEquals("Cold Coffee", productIn("A1"));
        trayItem("B1").performClick();
        Dialog detail = Harness.await(ShadowDialog::getLatestDialog);
        assertEquals("Chicken Sandwich", ((TextView) detail.findViewById(R.id.text_name)).getText().toString());
        // The other machine's tab shows its trays.
        TabLayout tabs = activity.findViewById(R.id.tablayout);
        tabs.getTabAt(1).view.performClick();
        Harness.await(() -> "Veg Biryani".equals(productIn("A1")));
        // The machine left behind is told so before the next one is asked for.
        Harness.await(() -> machine.commands().contains("M102:connectnew"));
        int released = machine.commands().indexOf("M101:disconnect");
        assertTrue(machine.commands().toString(), released >= 0 && released < machine.commands().indexOf("M102:connectnew"));
    }

    /** Opens the screen, buys tray A1 and waits for the order summary, then rates it. */
    private void buyAndRate() throws Exception {
        buy("A1");
        Harness.await(() -> activity.currentFragment() instanceof OrderSummaryFragment);
        assertEquals("Total Amount  ₹40", ((TextView) activity.findViewById(R.id.tv_totalAmntCheckout)).getText().toString());
        View star = activity.findViewById(R.id.ivSuperHappy);
        star.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        activity.findViewById(R.id.submit_feedback).performClick();
        Harness.await(() -> "Thanks for your feedback".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void buysOnlineAndRatesTheOrder() throws Exception {
        topUp(200);
        open();
        buyAndRate();
        String order = Harness.server.lastFeedbackOrderId(phone);
        assertTrue(order, order.startsWith("ORD"));
        // The refused scan's cached list and the broadcast that follows it give one discovery: one handshake.
        assertEquals(machine.commands().toString(), 1, Collections.frequency(machine.commands(), "M101:connectnew"));
        // The open command's time field holds the time alone, on the machine's clock.
        String command = machine.commands().stream().filter(c -> c.contains(":open:")).findFirst().get();
        assertTrue(command, Math.abs(Long.parseLong(command.split(":")[4]) - System.currentTimeMillis()) < 60_000);
    }

    /** No mobile data: the app joins the machine's Wi-Fi (the test plays its access point) and buys there. */
    @Test
    public void buysOfflineOverTheMachinesWifi() throws Exception {
        topUp(200);
        SharedPrefs.getInstance().putBoolean("shouldShowOfflineHeadsUp", true);
        ConnectivityManager cm = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        activity = Robolectric.buildActivity(BBInstantActivity.class).setup().get();
        Pair<Integer, Boolean> asked = Harness.await(() -> Shadows.shadowOf(wifi).getLastEnabledNetwork());
        onMachineWifi(asked.first);
        App.getInstance().sendBroadcast(new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        Harness.await(() -> subtitle().equals("OFFLINE CONNECTED"));
        // The heads-up banner and its learn-more sheet.
        activity.findViewById(R.id.btn_learn_more).performClick();
        Harness.await(() -> ShadowDialog.getLatestDialog() instanceof BottomSheetDialog);
        activity.findViewById(R.id.btn_ok).performClick();
        assertEquals(null, activity.findViewById(R.id.lite_mode_info));
        buyAndRate();
        assertTrue(Harness.server.lastFeedbackOrderId(phone).startsWith("ORD"));
    }

    private void onMachineWifi(int networkId) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        Shadows.shadowOf(info).setSSID("BBI_M101");
        Shadows.shadowOf(info).setNetworkId(networkId);
        Shadows.shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
        Shadows.shadowOf(wifi).setConnectionInfo(info);
    }

    /** Already on the machine's Wi-Fi, whose probe answers false: sudo mode, paid from the wallet. */
    @Test
    public void buysInSudoMode() throws Exception {
        topUp(200);
        machine.setSudo(true);
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"BBI_M101\"";
        onMachineWifi(wifi.addNetwork(config));
        open();
        buyAndRate();
        assertTrue(machine.commands().toString(), machine.commands().contains(
                UserCache.getInstance().getUser().getUser().getClientId() + ":connectnew"));
    }

    /** No network and no Wi-Fi join: the machine is found over BLE and opened there. */
    @Test
    public void buysOverBluetooth() throws Exception {
        topUp(200);
        Shadows.shadowOf(App.getInstance()).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT);
        ConnectivityManager cm = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(null);
        Shadows.shadowOf(wifi).setAddNetworkFailure();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Shadows.shadowOf(adapter).setEnabled(true);
        String mac = LocationCache.getInstance().getRecentLocations().get(0).getMachines().get(0).getBleMacAddress();
        BluetoothDevice device = adapter.getRemoteDevice(mac);
        // The machine's GATT service: one characteristic that takes commands and notifies replies.
        BluetoothGattService service = new BluetoothGattService(BluetoothTransport.SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        BluetoothGattCharacteristic port = new BluetoothGattCharacteristic(BluetoothTransport.WRITE_CHARACTERISTIC_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        port.addDescriptor(new BluetoothGattDescriptor(BluetoothTransport.CLIENT_CONFIG_DESCRIPTOR_UUID, 0));
        service.addCharacteristic(port);
        BluetoothGatt[] link = new BluetoothGatt[1];
        BluetoothGattCallback[] app = new BluetoothGattCallback[1];
        List<String> toTheMachine = new CopyOnWriteArrayList<>();
        ExecutorService radio = Executors.newSingleThreadExecutor();
        Shadows.shadowOf(device).setGattConnectionInterceptor(gatt -> {
            Shadows.shadowOf(gatt).addDiscoverableService(service);
            app[0] = Shadows.shadowOf(gatt).getGattCallback();
            Shadows.shadowOf(gatt).setGattCallback(fromTheRadio(app[0], toTheMachine, radio));
            link[0] = gatt;
        });
        activity = Robolectric.buildActivity(BBInstantActivity.class).setup().get();
        // The app's scan hears the machine's advertisement; the first match ends the scan.
        ScanCallback scan = Harness.await(() -> Shadows.shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().stream().findFirst().orElse(null));
        scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, new ScanResult(device, null, -50, 0));
        Harness.await(() -> subtitle().equals("OFFLINE CONNECTED"));
        assertTrue(Shadows.shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        buy("A");
        // The command the app wrote (after the notification descriptor), handed to the machine.
        String command = Harness.await(() -> {
            byte[] written = link[0] == null ? null : Shadows.shadowOf(link[0]).getLatestWrittenBytes();
            return written != null && new String(written).contains(":") ? new String(written) : null;
        });
        for (String reply : machine.handle(command)) {
            // The reply comes over the radio too, after the write's callback.
            radio.execute(() -> {
                port.setValue(reply.getBytes());
                app[0].onCharacteristicChanged(link[0], port);
            });
            if (reply.endsWith("dooropened")) {
                // The door is open: the GIF moves on to picking the item.
                Harness.await(() -> {
                    Fragment gif = fragment().getChildFragmentManager().findFragmentByTag("gif-dialog");
                    return gif != null && gif.getView() != null
                            && ((TextView) gif.getView().findViewById(R.id.text)).getText().toString().startsWith("Please pickup the item");
                });
            }
        }
        // Over BLE the order summary waits for the normal mode: the purchase dialog says so.
        Dialog done = Harness.await(() -> ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog
                ? ShadowDialog.getLatestDialog() : null);
        assertEquals("Thank you for your purchase", Shadows.shadowOf((android.app.AlertDialog) done).getTitle());
        // Each command reaches the machine once.
        assertEquals(toTheMachine.toString(), 1, Collections.frequency(toTheMachine, command));
    }

    /** The app's GATT callbacks as a radio calls them: later, in order, on its own thread, none once closed. */
    private static BluetoothGattCallback fromTheRadio(BluetoothGattCallback app, List<String> written, ExecutorService radio) {
        return new BluetoothGattCallback() {
            private void later(BluetoothGatt gatt, Runnable callback) {
                radio.execute(() -> {
                    if (!Shadows.shadowOf(gatt).isClosed()) callback.run();
                });
            }

            @Override
            public void onConnectionStateChange(BluetoothGatt gatt, int status, int state) {
                later(gatt, () -> app.onConnectionStateChange(gatt, status, state));
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt gatt, int status) {
                later(gatt, () -> app.onServicesDiscovered(gatt, status));
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic c, int status) {
                written.add(new String(c.getValue()));
                later(gatt, () -> app.onCharacteristicWrite(gatt, c, status));
            }
        };
    }

    @Test
    public void showsTheLowBalanceSheetWhenThePaymentFails() throws Exception {
        open();
        buy("A1");
        Harness.await(() -> fragment().getChildFragmentManager().findFragmentByTag("lowBalanceAlert"));
        assertTrue(machine.commands().stream().noneMatch(c -> c.contains(":open:")));
    }

    @Test
    public void busyAndUnavailableMachines() throws Exception {
        topUp(200);
        open();
        machine.setBusy(true);
        buy("A1");
        Harness.await(() -> "Please wait for your turn".equals(ShadowToast.getTextOfLatestToast()));
        machine.setUnavailable(true);
        buy("A1");
        Harness.await(() -> subtitle().equals("NOT CONNECTED"));
        assertTrue(activity.currentFragment() instanceof MachineFragment);
    }

    private MachineFragment fragment() {
        return (MachineFragment) activity.currentFragment();
    }

    /** "View more" in the recent-locations menu opens the search; a picked location opens its machine. */
    @Test
    public void searchesForALocation() throws Exception {
        open();
        ((View) activity.findViewById(R.id.title).getParent().getParent()).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        Shadows.shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.action_view_more));
        Intent search = Harness.nextStarted(activity);
        // The device stands at the hospital.
        LocationManager gps = (LocationManager) App.getInstance().getSystemService(Context.LOCATION_SERVICE);
        android.location.Location here = new android.location.Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(12.9352);
        here.setLongitude(77.6245);
        Shadows.shadowOf(gps).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Shadows.shadowOf(gps).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        LocationSearchActivity searchActivity = Robolectric.buildActivity(LocationSearchActivity.class, search).setup().get();
        // No Play services here to check the location settings: the user turns location on in the settings dialog.
        Shadows.shadowOf(searchActivity).callOnActivityResult(200, Activity.RESULT_OK, null);
        RecyclerView results = searchActivity.findViewById(R.id.rvSearchResults);
        // Recent searches, then the nearby block, nearest first.
        String rows = Harness.await(() -> {
            StringBuilder shown = new StringBuilder();
            for (int i = 0; i < results.getChildCount(); i++) {
                TextView text = results.getChildAt(i).findViewById(R.id.tvLocationName);
                if (text == null) text = results.getChildAt(i).findViewById(R.id.tvSectionTitle);
                shown.append(text.getText()).append("|");
            }
            return shown.indexOf("LOCATIONS NEAR BY") >= 0 ? shown.toString() : null;
        });
        assertTrue(rows, rows.startsWith("RECENT SEARCH|") && rows.contains("|LOCATIONS NEAR BY|City Hospital, Ground Floor|"));
        assertEquals(rows, LocationCache.getInstance().getRecentLocations().size() + 1,
                rows.substring(0, rows.indexOf("LOCATIONS NEAR BY")).split("\\|").length);
        ((EditText) searchActivity.findViewById(R.id.etSearch)).setText("hospital");
        View hospital = Harness.await(() -> results.getChildCount() == 1 ? results.getChildAt(0) : null);
        assertEquals("0 m", ((TextView) hospital.findViewById(R.id.tvLocationDistance)).getText().toString());
        hospital.performClick();
        Harness.await(searchActivity::isFinishing);
        Shadows.shadowOf(activity).receiveResult(search, Shadows.shadowOf(searchActivity).getResultCode(),
                Shadows.shadowOf(searchActivity).getResultIntent());
        Harness.await(() -> ((TextView) activity.findViewById(R.id.title)).getText().toString().startsWith("City Hospital"));
        assertEquals("Roasted Almonds", productIn("A1"));
    }

    /** The scan button opens the QR scanner; a scanned mid= opens that machine. */
    @Test
    public void scansAMachinesQrCode() throws Exception {
        open();
        activity.findViewById(R.id.fab_scan_btn).performClick();
        Intent scan = Harness.nextStarted(activity);
        assertEquals(QRScanActivity.class.getName(), scan.getComponent().getClassName());
        Robolectric.buildActivity(QRScanActivity.class, scan).setup();
        Shadows.shadowOf(activity).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra(Intents.Scan.RESULT, "https://bbinstant.example/machine?mid=M201"));
        Harness.await(() -> ((TextView) activity.findViewById(R.id.title)).getText().toString().startsWith("City Hospital"));
        assertEquals("Roasted Almonds", productIn("A1"));
    }
}
