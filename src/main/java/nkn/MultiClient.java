package nkn;

import go.Seq;

import ncp.Session;

import ixrator.StringArray;

import transaction.Transaction_;

/**
 * MultiClient is a collection of Client with identifier __{i}__ (e.g. __0__) for
 * i = 0 to n-1.
 */
public final class MultiClient implements Seq.Proxy {
    static { Nkn.touch(); }
    
    /**
     * Handle to the Go-side object; the Seq bridge keys its reference tracking on this number, so
     * it is set once and never changes.
     */
    private final int refnum;
    
    /**
     * Takes one more Go reference on behalf of this proxy and returns the handle, so the Go object
     * stays alive while the handle is passed back across the bridge.
     */
    @Override
    public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
    }
    
    /**
     * Creates the Go-side multi-client and registers this proxy with Seq, so the Go object is
     * released only after this Java object becomes unreachable.
     */
    public MultiClient(Account account, String identifier, long numSubClients, boolean createIfMissing, ClientConfig config) {
        this.refnum = __NewMultiClient(account, identifier, numSubClients, createIfMissing, config);
        Seq.trackGoRef(refnum, this);
    }
    
    /**
     * Wraps a handle that already exists on the Go side; it must be tracked here as well, or the
     * Go reference would never be dropped.
     */
    MultiClient(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }
    
    private static native int __NewMultiClient(Account account, String identifier, long numSubClients, boolean createIfMissing, ClientConfig config);
    
    // public methods
    public native Session acceptSession() throws Exception;
    public native Account account();
    public native String address();
    public native Amount balance() throws Exception;
    public native Amount balanceByAddress(String address) throws Exception;
    public native void close() throws Exception;
    public native String deleteName(String name, TransactionConfig tc) throws Exception;
    public native Session dialSession(String addr) throws Exception;
    public native Session dialWithConfig(String addr, DialConfig conf) throws Exception;
    /**
     * Index i picks one sub-client, matching the identifier prefix __{i}__ that the class
     * description gives.
     */
    public native Client getClient(long i);
    public native Client getDefaultClient();
    public native int getHeight() throws Exception;
    public native long getNonce(boolean txPool) throws Exception;
    public native long getNonceByAddress(String address, boolean txPool) throws Exception;
    public final native OnConnect getOnConnect();
    public final native OnMessage getOnMessage();
    public native Registrant getRegistrant(String name) throws Exception;
    public native Subscribers getSubscribers(String topic, long offset, long limit, boolean meta, boolean txPool, byte[] subscriberHashPrefix) throws Exception;
    public native long getSubscribersCount(String topic, byte[] subscriberHashPrefix) throws Exception;
    public native Subscription getSubscription(String topic, String subscriber) throws Exception;
    public native boolean isClosed();
    public native void listen(StringArray addrs) throws Exception;
    public native NanoPay newNanoPay(String recipient, String fee, long duration) throws Exception;
    public native NanoPayClaimer newNanoPayClaimer(String recipient, int claimIntervalMs, int minExpirationBlocks, String minFlushAmount, OnError onError) throws Exception;
    public native byte[] pubKey();
    public native void publishBinary(String topic, byte[] data, MessageConfig mc) throws Exception;
    public native void publishText(String topic, String data, MessageConfig mc) throws Exception;
    public native void reconnect();
    public native String registerName(String name, TransactionConfig tc) throws Exception;
    public native String resolveDest(String addrOrName) throws Exception;
    public native StringArray resolveDests(StringArray addrsOrNames) throws Exception;
    public native byte[] seed();
    public native OnMessage sendBinary(StringArray dests, byte[] data, MessageConfig mc) throws Exception;
    /**
     * Same as sendBinary but sends through the single sub-client with index i only.
     */
    public native OnMessage sendBinaryWithClient(long i, StringArray dests, byte[] data, MessageConfig mc) throws Exception;
    public native String sendRawTransaction(Transaction_ txn) throws Exception;
    public native OnMessage sendText(StringArray dests, String data, MessageConfig mc) throws Exception;
    public native OnMessage sendTextWithClient(long i, StringArray dests, String data, MessageConfig mc) throws Exception;
    public final native void setOnConnect(OnConnect onConnect);
    public final native void setOnMessage(OnMessage onMessage);
    public native void signTransaction(Transaction_ txn) throws Exception;
    public native String subscribe(String identifier, String topic, long duration, String meta, TransactionConfig tc) throws Exception;
    public native String transfer(String address, String amount, TransactionConfig tc) throws Exception;
    public native String transferName(String name, byte[] recipientPubKey, TransactionConfig tc) throws Exception;
    public native String unsubscribe(String identifier, String topic, TransactionConfig tc) throws Exception;
    
    /**
     * Equality looks only at the current OnConnect and OnMessage handlers and not at the refnum,
     * so two different Go clients with equal handlers count as equal. Each handler is read through
     * a native call on every comparison.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof MultiClient)) {
            return false;
        }
        MultiClient that = (MultiClient)o;
        Object this_onConnect = this.getOnConnect();
        Object that_onConnect = that.getOnConnect();
        if (this_onConnect == null) {
            if (that_onConnect != null) {
                return false;
            }
        } else if (!this_onConnect.equals(that_onConnect)) {
            return false;
        }
        Object this_onMessage = this.getOnMessage();
        Object that_onMessage = that.getOnMessage();
        if (this_onMessage == null) {
            if (that_onMessage != null) {
                return false;
            }
        } else if (!this_onMessage.equals(that_onMessage)) {
            return false;
        }
        return true;
    }
    /**
     * Hashes the same two handlers that equals compares, so equal objects keep equal hashes. The
     * value changes when a handler is replaced, so do not mutate a client while it is a key in a
     * hash map.
     */
    @Override public int hashCode() {
        return java.util.Arrays.hashCode(new Object[] {getOnConnect(), getOnMessage()});
    }
    /**
     * Shows the handlers only; the trailing comma before the closing brace comes from the fixed
     * append pattern.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("MultiClient").append("{");
        b.append("OnConnect:").append(getOnConnect()).append(",");
        b.append("OnMessage:").append(getOnMessage()).append(",");
        return b.append("}").toString();
    }
}
