/*
 * Picks and builds the machine variant for a MachineEntity, and holds the behaviour every variant
 * shares. connect first checks whether the phone is on the machine's Wi-Fi or the free Wi-Fi is
 * available. If so, it asks the machine's local endpoint (Sudo or Offline) and falls back to the
 * cloud status (Online). If not, it tries the cloud status and then joins the machine's Wi-Fi and
 * asks locally. Any error from either path ends in a Bluetooth LE scan. The instance methods go
 * through a connection that subclasses set. A static subject reports the progress of each Wi-Fi
 * join.
 */
package com.torsalix.bbinstant.core.machine.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;
import android.os.Build;
import android.text.TextUtils;

import com.torsalix.bbinstant.analytics.tracking.ScreenTracking;
import com.torsalix.bbinstant.core.machine.Machine;
import com.torsalix.bbinstant.core.machine.MachineRepository;
import com.torsalix.bbinstant.core.machine.MachineService;
import com.torsalix.bbinstant.core.machine.entity.MachineEntity;
import com.torsalix.bbinstant.core.machine.entity.MachineTrays;
import com.torsalix.bbinstant.core.machine.entity.Tray;
import com.torsalix.bbinstant.socket.ConnectionStateBus;
import com.torsalix.bbinstant.socket.ReplyBus;
import com.torsalix.bbinstant.socket.reply.Reply;
import com.torsalix.bbinstant.socket.reply.model.ClosedReply;
import com.torsalix.bbinstant.socket.reply.model.InvoiceReply;
import com.torsalix.bbinstant.socket.reply.model.OpenReply;
import com.torsalix.bbinstant.connection.state.ConnectionState;
import com.torsalix.bbinstant.wifi.WifiConnector;
import com.torsalix.bbinstant.common.network.ServiceFactory;
import com.torsalix.bbinstant.rx.RetryWithDelay;
import com.torsalix.bbinstant.rx.SubjectHolder;
import com.torsalix.bbinstant.storage.SettingsCache;
import com.torsalix.bbinstant.util.ConnectivityUtils;
import com.torsalix.bbinstant.analytics.events.ConnectionEvent;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.functions.Function;

import retrofit2.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public abstract class BaseMachine implements Machine {

    // wifi connection attempts: 0 = started, 1 = succeeded, 2 = failed
    private static SubjectHolder<Integer> attemptStatus;
    /**
     * Never assigned in this class. Subclasses must set it, because isConnected,
     * getConnectionMode, dispatchTray and discoverServices call it without a null check.
     */
    protected Connection connection;
    protected MachineEntity entity;
    protected MachineRepository repository;

    static {
        // One subject for the whole process, shared by every connect call and every subscriber of
        // getAttemptStatus.
        attemptStatus = new SubjectHolder<>();
    }

    protected BaseMachine(MachineEntity entity) {
        this.entity = entity;
        this.repository = new MachineRepository();
    }

    /**
     * True when the phone is connected to the machine's Wi-Fi name, or when the free Wi-Fi named
     * in settings is available. A null entity gives false, so connect takes the Wi-Fi path.
     */
    private static boolean isWifiAvailable(MachineEntity entity) {
        if (entity == null) {
            return false;
        }
        return WifiConnector.getInstance().isConnectedTo(entity.getWifiName()) || WifiConnector.getInstance()
                .isNetworkAvailable(SettingsCache.getInstance().getSettings().getFreeWifiName());
    }

    /**
     * Builds an OnlineMachine without probing anything, unlike connect.
     */
    public static Machine create(MachineEntity entity) {
        return new OnlineMachine(entity);
    }

    public static Observable<Machine> connect(MachineEntity entity) {
        // Any error from the chosen path, including timeouts and "not online machine", resumes
        // with a Bluetooth LE scan for the same entity. For example, with no Wi-Fi, a failed cloud
        // check and a Wi-Fi join that times out after 10 s, the result is BleMachine.
        Function<? super Throwable, ? extends ObservableSource<? extends Machine>> errorHandler
                = throwable -> connectBluetooth(entity);
        if (isWifiAvailable(entity)) {
            return connectOnline(entity).onErrorResumeNext(errorHandler);
        } else {
            return connectWifi(entity).onErrorResumeNext(errorHandler);
        }
    }

    /**
     * Asks the machine's local endpoint first. A successful reply picks Sudo or Offline. An
     * unsuccessful reply, or a successful one with a null body, errors, and connect then scans
     * Bluetooth. Only an exception here, such as a timeout or an unreachable host, tries the cloud
     * through checkOnline.
     */
    private static Observable<Machine> connectOnline(MachineEntity entity) {
        return Observable.create((ObservableEmitter<Machine> emitter) -> {

            MachineService service = ServiceFactory.getInstance()
                    .getRetrofit(entity.getOfflineIpAddress(), entity.getOfflinePort())
                    .create(MachineService.class);

            try {

                // The 5 s timeout sits after retryWhen, so it limits all the retries together, not
                // each one. blockingFirst blocks the thread that subscribed, so subscribers must
                // use a background scheduler.
                Response<String> statusResponse = service
                        .getLocalMachineStatus()
                        .retryWhen(new RetryWithDelay(3, 1, TimeUnit.SECONDS))
                        .timeout(5L, TimeUnit.SECONDS)
                        .blockingFirst();
                if (statusResponse != null && statusResponse.isSuccessful()) {
                    if (statusResponse.body() != null) {
                        // Any body that contains the text false anywhere picks SudoMachine. Every
                        // other non-null body picks OfflineMachine.
                        if (statusResponse.body().contains("false")) {
                            if (!emitter.isDisposed()) {
                                emitter.onNext(new SudoMachine(entity));
                                return;
                            }
                        } else {
                            if (!emitter.isDisposed()) {
                                emitter.onNext(new OfflineMachine(entity));
                                return;
                            }
                        }
                    }
                }

                if (!emitter.isDisposed()) {
                    emitter.onError(new Throwable("failed with offline and sudo offline"));
                }

            } catch (Exception ex) {
                // After disposal nothing is emitted and the cloud check is skipped.
                if (emitter.isDisposed()) return;
                try {
                    Machine machine = checkOnline(entity).blockingFirst();
                    if (!emitter.isDisposed()) {
                        emitter.onNext(machine);
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                    if (!emitter.isDisposed()) {
                        emitter.onError(e1);
                    }
                }
            }

        });

    }

    /**
     * Tries the cloud status first and returns OnlineMachine when it succeeds. Otherwise it
     * publishes attempt 0 and joins the machine's Wi-Fi. On success it publishes 1 and asks the
     * local endpoint. On failure or after 10 s it publishes 2 and errors.
     */
    private static Observable<Machine> connectWifi(MachineEntity entity) {
        return Observable.create((ObservableEmitter<Machine> emitter) -> {

            MachineRepository repository = new MachineRepository();

            // With no connectivity the cloud check is skipped and the Wi-Fi join starts at once. A
            // failed or throwing check also falls through to the join.
            if (ConnectivityUtils.isConnected()) {
                try {
                    Response<String> statusResponse = repository.fetchStatus(entity.getId()).blockingFirst();
                    if (statusResponse != null && statusResponse.isSuccessful()) {
                        if (!emitter.isDisposed()) {
                            emitter.onNext(new OnlineMachine(entity));
                            return;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
            // Stops before starting a Wi-Fi join if the subscriber left during the blocking cloud
            // check.
            if (emitter.isDisposed()) return;

            ScreenTracking.FeedbackEvents.trackEventCompleted(ConnectionEvent.ConnectionStatus.ATTEMPT);
            attemptStatus.publish(0);
            // Disposing the outer stream disposes the Wi-Fi subscription, which cancels a join
            // still in progress.
            emitter.setCancellable(WifiConnector.getInstance()
                    .connect(entity.getWifiName(), entity.getWifiPassword(), entity.getWifiSecurityType())
                    .timeout(10L, TimeUnit.SECONDS)
                    .observeOn(Schedulers.computation())
                    .subscribe(result -> {
                        if (emitter.isDisposed()) return;
                        attemptStatus.publish(1);
                        ScreenTracking.FeedbackEvents.trackEventCompleted(ConnectionEvent.ConnectionStatus.SUCCESS);
                        try {
                            // Unlike connectOnline, a failure of the local check here does not try
                            // the cloud again; the error goes to connect's Bluetooth fallback.
                            Machine machine = connectOfflineStatus(entity).blockingFirst();
                            if (!emitter.isDisposed()) {
                                emitter.onNext(machine);
                            }
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            if (!emitter.isDisposed()) {
                                emitter.onError(e1);
                            }
                        }
                    }, throwable -> {
                        attemptStatus.publish(2);
                        ScreenTracking.FeedbackEvents.trackEventCompleted(ConnectionEvent.ConnectionStatus.FAIL);
                        if (!emitter.isDisposed()) {
                            emitter.onError(throwable);
                        }
                    })::dispose);
        });
    }

    /**
     * Emits OnlineMachine only when there is connectivity and the cloud status response is
     * successful. An unsuccessful response, an exception or no connectivity all end in the same
     * "not online machine" error.
     */
    private static Observable<Machine> checkOnline(MachineEntity entity) {
        return Observable.create((ObservableEmitter<Machine> emitter) -> {
            final MachineRepository repository = new MachineRepository();
            if (ConnectivityUtils.isConnected()) {
                try {
                    Response<String> statusResponse = repository.fetchStatus(entity.getId()).blockingFirst();
                    if (statusResponse != null && statusResponse.isSuccessful()) {
                        if (!emitter.isDisposed()) {
                            emitter.onNext(new OnlineMachine(entity));
                            return;
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            if (!emitter.isDisposed()) {
                emitter.onError(new Exception("not online machine"));
            }
        });
    }

    /**
     * Emits BleMachine once a scan finds the entity's BLE MAC address. A null adapter, an empty
     * MAC address or an API level below Lollipop each end in an error.
     */
    private static Observable<Machine> connectBluetooth(final MachineEntity entity) {
        return Observable.create((ObservableEmitter<Machine> emitter) -> {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (bluetoothAdapter == null) {
                if (!emitter.isDisposed()) {
                    emitter.onError(new Throwable("Bluetooth not supported"));
                    return;
                }
            }
            // If Bluetooth is off, the adapter is switched on and the thread waits 3 s before
            // scanning.
            if (!bluetoothAdapter.isEnabled()) {
                bluetoothAdapter.enable();
                Thread.sleep(3000);
            }
            if (TextUtils.isEmpty(entity.getBleMacAddress())) {
                if (!emitter.isDisposed()) {
                    emitter.onError(new Exception("Le not supported"));
                }
                return;
            }
            // ScanCallback and getBluetoothLeScanner exist only from API 21.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                ScanCallback leScanCallback = new ScanCallback() {
                    @Override
                    public void onScanResult(int callbackType, final ScanResult result) {
                        super.onScanResult(callbackType, result);
                        // Every matching scan result emits a new BleMachine, and the scan never
                        // completes on its own, so the stream can emit more than once.
                        if (entity.getBleMacAddress().equals(result.getDevice().getAddress())) {
                            if (!emitter.isDisposed()) {
                                emitter.onNext(new BleMachine(entity));
                            }
                        }
                    }
                };

                BluetoothAdapter.getDefaultAdapter()
                        .getBluetoothLeScanner()
                        .startScan(leScanCallback);

                // Stops the scan when the subscriber disposes; until then it keeps running.
                emitter.setCancellable(() -> BluetoothAdapter.getDefaultAdapter()
                        .getBluetoothLeScanner()
                        .stopScan(leScanCallback));
            } else {
                emitter.onError(new Exception("Le not supported"));
            }
        });
    }

    /**
     * Runs the same local probe as connectOnline, but any exception goes straight to onError with
     * no cloud fallback. It is used after a Wi-Fi join.
     */
    private static Observable<Machine> connectOfflineStatus(MachineEntity entity) {
        return Observable.create((ObservableEmitter<Machine> emitter) -> {

            MachineService service = ServiceFactory.getInstance()
                    .getRetrofit(entity.getOfflineIpAddress(), entity.getOfflinePort())
                    .create(MachineService.class);
            try {
                Response<String> statusResponse = service
                        .getLocalMachineStatus()
                        .retryWhen(new RetryWithDelay(3, 1, TimeUnit.SECONDS))
                        .timeout(5L, TimeUnit.SECONDS)
                        .blockingFirst();
                if (statusResponse != null && statusResponse.isSuccessful()) {
                    if (statusResponse.body() != null) {
                        if (statusResponse.body().contains("false")) {
                            if (!emitter.isDisposed()) {
                                emitter.onNext(new SudoMachine(entity));
                                return;
                            }
                        } else {
                            if (!emitter.isDisposed()) {
                                emitter.onNext(new OfflineMachine(entity));
                                return;
                            }
                        }
                    }
                }

                if (!emitter.isDisposed()) {
                    emitter.onError(new Throwable("failed with offline and sudo offline"));
                }

            } catch (Exception ex) {
                if (emitter.isDisposed()) return;
                emitter.onError(ex);
            }

        });
    }

    /**
     * The only emissions come from connectWifi's join attempts. Cloud, local and Bluetooth checks
     * publish nothing.
     */
    public static Observable<Integer> getAttemptStatus() {
        return attemptStatus.getSubject();
    }

    @Override
    public MachineEntity getEntity() {
        return entity;
    }

    @Override
    public boolean isOnWifi() {
        // Evaluated again on every call, so the answer follows the phone's current Wi-Fi state.
        return isWifiAvailable(entity);
    }


    /**
     * Groups trays by the first character of their name. LinkedHashMap keeps groups in the order
     * they first appear, so names A1, B1, A2 give {A: [A1, A2], B: [B1]}. An empty name makes
     * charAt(0) throw, and Observable.create passes that to onError. The map is emitted once and
     * the stream does not complete.
     */
    protected Observable<HashMap<String, List<Tray>>> groupTrays(final MachineTrays trays) {
        return Observable.create((ObservableEmitter<HashMap<String, List<Tray>>> emitter) -> {
            HashMap<String, List<Tray>> groups = new LinkedHashMap<>();
            for (Tray tray : trays.getTrays()) {
                if (groups.containsKey(String.valueOf(tray.getName().charAt(0)))) {
                    groups.get(String.valueOf(tray.getName().charAt(0))).add(tray);
                } else {
                    List<Tray> trayList = new ArrayList<>();
                    trayList.add(tray);
                    groups.put(String.valueOf(tray.getName().charAt(0)), trayList);
                }
            }
            emitter.onNext(groups);
        });
    }

    @Override
    public Observable<Boolean> dispatchTray(Tray tray) {
        // Emits true for every open, closed or invoice reply on the bus, with no check that the
        // reply belongs to this tray. The stream does not complete, so callers decide when to
        // stop.
        return Observable.create((ObservableEmitter<Boolean> emitter) ->
        {
            // Subscribes before sendTray, so replies published as soon as the tray is sent are
            // already being observed.
            emitter.setCancellable(ReplyBus.getInstance().getReplies()
                    .subscribe((Reply reply) -> {
                        if (emitter.isDisposed()) return;
                        if (reply instanceof OpenReply ||
                                reply instanceof ClosedReply || reply instanceof InvoiceReply) {
                            emitter.onNext(true);
                        }
                    }, (Throwable throwable) -> {
                        if (!emitter.isDisposed()) {
                            emitter.onError(throwable);
                        }
                    })::dispose);

            // When sendTray returns false the tray was not handed to the connection, and the
            // caller gets an error instead of waiting for replies.
            if (!getConnection().sendTray(tray)) {
                if (!emitter.isDisposed()) {
                    emitter.onError(new Exception("Transactor is not hooked"));
                }
            }
        });
    }

    @Override
    public boolean isConnected() {
        return getConnection().isActive();
    }

    @Override
    public Connection.ConnectionState getConnectionMode() {
        return getConnection().getMode();
    }

    @Override
    public Connection getConnection() {
        return connection;
    }

    /**
     * Listens for connection states, then resets the connection. It emits true each time a
     * connected state arrives after that, and never completes.
     */
    @Override
    public Observable<Boolean> discoverServices() {
        return Observable.create((ObservableEmitter<Boolean> emitter) -> {
            emitter.setCancellable(ConnectionStateBus.getInstance().getStates()
                    .subscribe((ConnectionState state) -> {
                        if (!emitter.isDisposed() && state.isConnected()) {
                            emitter.onNext(true);
                        }
                    }, (Throwable throwable) -> {
                        if (!emitter.isDisposed()) emitter.onError(throwable);
                    })::dispose);

            getConnection().reset();
        });
    }

}
