/*
 * Combines the online machine's dispatch path with local-network access. Because it inherits
 * OnlineMachine, each dispatch still sends a status ping through the repository. However, it talks
 * to the machine's offline address through a SudoTransactor socket and fetches the tray catalogue
 * from a REST service at that same address. Connection checks and tray fetching mirror
 * OfflineMachine instead of the parent's reply-bus logic.
 */
package com.torsalix.bbinstant.core.machine.connection;

import com.torsalix.bbinstant.common.network.ServiceFactory;
import com.torsalix.bbinstant.rx.RetryWithDelay;
import com.torsalix.bbinstant.storage.ClientCredentials;
import com.torsalix.bbinstant.core.machine.MachineService;
import com.torsalix.bbinstant.core.machine.connection.transactor.SudoTransactor;
import com.torsalix.bbinstant.core.machine.entity.MachineEntity;
import com.torsalix.bbinstant.core.machine.entity.Tray;

import io.reactivex.Observable;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class SudoMachine extends OnlineMachine {

  private MachineService machineService;

  protected SudoMachine(MachineEntity machineEntity) {
    super(machineEntity);
    // Replaces the OnlineTransactor installed by the parent constructor.
    this.connection = new SudoTransactor(this);
    machineService =
        ServiceFactory.getInstance()
            .createWithBaseUrl("http://" + getEntity().getOfflineIpAddress() + ":" +
                getEntity().getOfflinePort() + "/")
            .create(MachineService.class);
  }

  @Override
  public Observable<Boolean> observeConnection() {
    // Overrides the parent's reply-bus wait. There is no timeout, and this path never calls
    // setDelay, so the transactor's offset is not updated here.
    return Observable.create(emitter -> {
      boolean isConnected = getConnection().isReady();
      if (!emitter.isDisposed()) {
        if (isConnected) {
          emitter.onNext(true);
        } else {
          emitter.onError(new Exception("Transactor is not hooked"));
        }
      }
    });
  }

  @Override public Observable<HashMap<String, List<Tray>>> getTrayGroups() {
    // Uses the same path, token header and retry arguments (5, 1, seconds) as OfflineMachine.
    return machineService.getProducts(
        "kwik24/v2/machine/" + getEntity().getId() + "/trays?details=true",
        "Bearer " + ClientCredentials.getInstance().getToken())
        .retryWhen(new RetryWithDelay(5, 1, TimeUnit.SECONDS))
        .flatMap(this::groupTrays);
  }
}
