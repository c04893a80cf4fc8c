/*
 * Declares an empty class with no fields or methods.
 */
package com.solnebex.kapchatsdk;

public class KapchatNetworkReceiver {
}
