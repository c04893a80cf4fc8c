/*
 * Represents a machine reached through a cloud WebSocket server via the online transactor, with
 * status and product data coming from the shared repository. Each tray dispatch first fires a
 * status request whose result is ignored. observeConnection listens on the reply bus for the
 * server's time reply, stores the clock offset on the transactor and emits true; it fails if the
 * handshake send does not go through or no reply arrives in time.
 */
package com.torsalix.bbinstant.core.machine.connection;

import com.torsalix.bbinstant.rx.RetryWithDelay;
import com.torsalix.bbinstant.rx.RxUtils;
import com.torsalix.bbinstant.socket.ReplyBus;
import com.torsalix.bbinstant.socket.reply.model.CustomReply;
import com.torsalix.bbinstant.core.machine.connection.transactor.OnlineTransactor;
import com.torsalix.bbinstant.core.machine.entity.MachineEntity;
import com.torsalix.bbinstant.core.machine.entity.Tray;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class OnlineMachine extends BaseMachine {

    protected OnlineMachine(MachineEntity machineEntity) {
        super(machineEntity);

        connection = new OnlineTransactor(this);
    }

    /**
     * The fetch is subscribed at once and is not tied to any caller's subscription, so its outcome
     * never gates a dispatch.
     */
    private void sendPing() {
        // The response is ignored; only failures are printed
        repository.fetchStatus(entity.getId())
                .compose(RxUtils.observableComputationToMain())
                .subscribe(response -> {  }, Throwable::printStackTrace);
    }

    @Override
    public Observable<Boolean> dispatchTray(Tray tray) {
        // The ping starts when the dispatch stream is built, even if that stream is never
        // subscribed.
        sendPing();
        return super.dispatchTray(tray);
    }

    @Override
    public Observable<Boolean> observeConnection() {
        return Observable.create(emitter -> {
            // The bus subscription is set up before isReady() sends the handshake, so a reply that
            // follows the handshake is already being listened for. timeout(3 s) errors the stream
            // if 3 seconds pass before the first reply or between replies.
            Disposable dispose = ReplyBus.getInstance()
                    .getReplies()
                    .timeout(3, TimeUnit.SECONDS)
                    .subscribe(reply -> {
                        if (reply instanceof CustomReply) {
                            if (!emitter.isDisposed()) {
                                // The reply text is parsed as cloud time in milliseconds, and
                                // setDelay stores local time minus cloud time. For example, local
                                // 1,000,500 and cloud 1,000,000 give an offset of 500.
                                getConnection().setDelay(Long.parseLong(reply.getText()));
                                emitter.onNext(true);
                            }
                        }
                    }, throwable -> {
                        if (!emitter.isDisposed()) {
                            emitter.onError(throwable);
                        }
                    });
            // Disposing the returned stream also disposes the bus subscription.
            emitter.setCancellable(dispose::dispose);

            boolean isConnected = getConnection().isReady();
            // Only a failed handshake is reported here; success is reported only when a
            // CustomReply arrives.
            if (!emitter.isDisposed() && !isConnected) {
                emitter.onError(new Exception("Transactor is not hooked"));
            }
        });
    }

    @Override
    public Observable<HashMap<String, List<Tray>>> getTrayGroups() {
        // Repository failures are resubscribed through RetryWithDelay with arguments 3, 1 and
        // seconds, before grouping by the base class.
        return repository.fetchProducts(entity.getId())
                .retryWhen(new RetryWithDelay(3, 1, TimeUnit.SECONDS))
                .flatMap(this::groupTrays);
    }
}
