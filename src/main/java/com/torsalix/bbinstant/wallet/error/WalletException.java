/*
 * Checked base for wallet and payment errors, adding nothing to Exception.
 */
package com.torsalix.bbinstant.wallet.error;

public class WalletException extends Exception {
}
