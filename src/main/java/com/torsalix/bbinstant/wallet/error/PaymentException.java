/*
 * Root of payment failures, with empty subclasses that callers tell apart only by class; for
 * example checkout maps an incomplete result to CancelledException, and WalletManager raises
 * NoMethodException.
 */
package com.torsalix.bbinstant.wallet.error;

public class PaymentException extends WalletException {

    public static class AuthException extends PaymentException {
    }

    public static class NoMethodException extends PaymentException {
    }

    public static class InsufficientBalanceException extends PaymentException {
    }

    public static class DeclinedException extends PaymentException {
    }

    public static class CancelledException extends PaymentException {
    }

    public static class TimeoutException extends PaymentException {
    }

    public static class NetworkException extends PaymentException {
    }
}
