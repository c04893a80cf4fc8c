/*
 * Stand-in for the Paytm PG SDK's com.paytm.pgsdk.PaytmClientCertificate (no registry serves the SDK): the
 * optional client certificate of PaytmPGService.initialize; the app passes null.
 */
package com.paytm.pgsdk;

public class PaytmClientCertificate {
}
