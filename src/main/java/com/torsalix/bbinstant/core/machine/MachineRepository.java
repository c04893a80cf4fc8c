/*
 * Builds machine API URLs and sends them through MachineService, adding the stored bearer token at
 * call time. Status and preflight return the raw Response, so callers check isSuccessful
 * themselves.
 */
package com.torsalix.bbinstant.core.machine;

import com.torsalix.bbinstant.App;
import com.torsalix.bbinstant.core.machine.entity.MachineTrays;
import com.torsalix.bbinstant.storage.ClientCredentials;
import com.torsalix.bbinstant.util.FormatUtils;

import io.reactivex.Observable;

import retrofit2.Response;

public class MachineRepository {

    private MachineService service;


    public MachineRepository() {
        this.service = com.torsalix.bbinstant.common.network.ServiceFactory.getInstance().getClient().create(MachineService.class);
    }

    public Observable<MachineTrays> fetchProducts(String id) {
        // Asks for the machine's trays with details included; the result is parsed into
        // MachineTrays.
        return service.getProducts("kwik24/v2/machine/" + id + "/trays?details=true"
                , "Bearer " + ClientCredentials.getInstance().getToken());
    }

    public Observable<Response<String>> fetchStatus(String id) {
        // Status lives under a different path prefix from the other calls. BaseMachine treats any
        // successful response here as proof the machine is reachable through the cloud.
        return service.getMachineStatus("kwiksocket/v1/analytics/machine/" + id,
                "Bearer " + ClientCredentials.getInstance().getToken());
    }

    public Observable<Response<String>> runPreFlight() {
        // A PUT whose query reports the client type as Android and the installed app version read
        // from App.
        return service.preFlight("kwik24/v2/payment/preflight?uatype=Android&uaversion=" + FormatUtils.getAppVersion(App.getInstance()),
                "Bearer " + ClientCredentials.getInstance().getToken());
    }

}
