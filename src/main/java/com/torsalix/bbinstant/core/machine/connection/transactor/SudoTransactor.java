/*
 * Works like OfflineTransactor in every operation, but getMode() reports SUDO.
 */
package com.torsalix.bbinstant.core.machine.connection.transactor;

import com.torsalix.bbinstant.core.machine.Machine;

public class SudoTransactor extends OfflineTransactor {

  public SudoTransactor(Machine machine) {
    super(machine);
    this.connectionType = ConnectionState.SUDO;
  }
}
