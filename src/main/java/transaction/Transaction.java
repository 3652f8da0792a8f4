package transaction;

import go.Seq;

/**
 *  Package transaction Transaction message.  */
public abstract class Transaction {static { Seq.touch(); _init(); }private Transaction() {} // uninstantiable
/**
 * Runs once from the static initializer after Seq.touch(), before any native here is used.
 */
private static native void _init();
    
    // Length of a transaction nonce.
    public static final long TransactionNonceLength = 32L;
    
    // Compares two transactions by fee.
    public static native long compareTxnsByFee(Transaction_ first, Transaction_ second);
    
    // Compares two transactions by fee per size.
    public static native long compareTxnsByFeePerSize(Transaction_ first, Transaction_ second);
    
    // Reports whether the transaction's fee is considered low by the default rule.
    public static native boolean defaultIsLowFeeTxn(Transaction_ obj);
    
    // Reports whether the transaction's fee per size is considered low.
    public static native boolean isLowFeePerSizeTxn(Transaction_ obj);
    
    // Reports whether the transaction's fee is considered low.
    public static native boolean isLowFeeTxn(Transaction_ obj);
    
    /**
     * Empty on purpose: calling it loads this class and runs _init; Transaction_ calls it in its
     * static block.
     */
    public static void touch() {}
}
