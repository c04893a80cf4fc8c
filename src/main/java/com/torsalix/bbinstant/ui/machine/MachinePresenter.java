/*
 * Declares what the machine screen's presenter must provide: Activity lifecycle and result
 * callbacks, reactions to menu, tray and machine choices, a retry and a reply subscription, and
 * read access to the current location, machine, offline flag and selected tray.
 */
package com.torsalix.bbinstant.ui.machine;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import com.torsalix.bbinstant.core.location.entity.Location;
import com.torsalix.bbinstant.core.machine.Machine;
import com.torsalix.bbinstant.core.machine.entity.Tray;

public interface MachinePresenter {
    void release();

    void onActivityResult(int requestCode, int resultCode, Intent data);

    void onCreate(Bundle bundle);

    void onMenuItemSelected(MenuItem menuItem);

    void onTraySelected(Tray tray);

    void onMachineSelected(String machineId);

    void retry();

    void subscribeReplies();

    Location getLocation();

    Machine getMachine();

    boolean isOfflineMode();

    Tray getSelectedTray();
}
