/*
 * Java handle for a Go-side client object addressed by refnum. It is created from an Account, an
 * identifier string and a ClientConfig. Every operation is a native call on that one handle,
 * whether messaging, publishing, name registration, subscriptions, transfers or balance queries.
 * The OnConnect and OnMessage callbacks are the only state exposed through getters and setters,
 * and equals, hashCode and toString are built from them alone. Methods declared with throws
 * Exception can fail on the native side, and callers must handle that.
 */
package nkn;

import go.Seq;

import java.util.Arrays;

import ixrator.StringArray;

import transaction.Transaction_;

public final
class Client implements Seq.Proxy {
    static { Nkn.touch(); }

    private final int refnum;

    @Override public final int incRefnum() {
        Seq.incGoRef(refnum, this);
        return refnum;
    }

    /**
     * The native constructor runs first so that refnum is assigned before the proxy is tracked,
     * since the final field cannot be set afterwards.
     */
    public Client(Account account_, String identifier_, ClientConfig config_) {
        // The account, identifier and config are passed as Go references, so they must already be
        // live proxies.
        this.refnum = __NewClient(account_, identifier_, config_);
        Seq.trackGoRef(refnum, this);
    }

    /**
     * Wraps a refnum that already exists on the Go side instead of creating a new client, and only
     * code in this package can call it.
     */
    Client(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

    private static native int __NewClient(Account account_, String identifier_, ClientConfig config_);

    public native Account account();

    public native byte[] pubKey();

    public native byte[] seed();

    public native void close() throws Exception;

    public native String deleteName(String regName_, TransactionConfig txConfig_) throws Exception;

    public native int getHeight() throws Exception;

    public native Node getNode();

    public native long getNonce(boolean txPool_) throws Exception;

    public native long getNonceByAddress(String address_, boolean txPool_) throws Exception;

    public final native OnConnect getOnConnect();

    public final native OnMessage getOnMessage();

    public native Registrant getRegistrant(String name_) throws Exception;

    /**
     * Takes paging by offset and limit, flags for metadata and the transaction pool, and a hash
     * prefix, and hands all of them unchanged to the native call.
     */
    public native Subscribers getSubscribers(String topic_, long offset_, long limit_, boolean meta_, boolean txPool_, byte[] subscriberHashPrefix_) throws Exception;

    public native long getSubscribersCount(String topic_, byte[] subscriberHashPrefix_) throws Exception;

    public native Subscription getSubscription(String topic_, String subscriber_) throws Exception;

    public native boolean isClosed();

    public native NanoPay newNanoPay(String recipient_, String fee_, long duration_) throws Exception;

    public native NanoPayClaimer newNanoPayClaimer(String recipient_, int claimIntervalMs_, int minExpirationBlocks_, String minFlushAmount_, OnError onError_) throws Exception;

    public native void publishBinary(String topic_, byte[] data_, MessageConfig config_) throws Exception;

    public native void publishText(String topic_, String text_, MessageConfig config_) throws Exception;

    public native void reconnect(Node node_);

    public native String registerName(String name_, TransactionConfig txConfig_) throws Exception;

    public native String resolveDest(String addrOrName_) throws Exception;

    public native StringArray resolveDests(StringArray addrsOrNames_) throws Exception;

    public native OnMessage sendBinary(StringArray dests_, byte[] data_, MessageConfig config_) throws Exception;

    public native String sendRawTransaction(Transaction_ txn_) throws Exception;

    public native OnMessage sendText(StringArray dests_, String text_, MessageConfig config_) throws Exception;

    /**
     * The setters replace the callback held on the Go side, which changes what equals, hashCode
     * and toString report for this client.
     */
    public final native void setOnConnect(OnConnect v);

    public final native void setOnMessage(OnMessage v);

    public native void signTransaction(Transaction_ txn_) throws Exception;

    public native String subscribe(String identifier_, String topic_, long duration_, String meta_, TransactionConfig txConfig_) throws Exception;

    public native String transfer(String address_, String amount_, TransactionConfig txConfig_) throws Exception;

    public native String transferName(String regName_, byte[] recipientPubKey_, TransactionConfig txConfig_) throws Exception;

    public native String unsubscribe(String identifier_, String topic_, TransactionConfig txConfig_) throws Exception;

    public native Amount balance() throws Exception;

    public native Amount balanceByAddress(String address_) throws Exception;

    public native String address();

    /**
     * Two clients compare equal when both OnConnect values are null or equal, and likewise both
     * OnMessage values. Account, identifier and connection state are not compared. Each getter is
     * a native call, so one full comparison makes four calls.
     */
    @Override public boolean equals(Object o) {
        if (o == null || !(o instanceof Client)) {
            return false;
        }

        Client that = (Client)o;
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
     * Hashes the same two callback values that equals compares, so equal clients hash alike as
     * long as the callbacks' own hashCode agrees with their equals.
     */
    @Override public int hashCode() {
        return Arrays.hashCode(new Object[] {
            getOnConnect(),
            getOnMessage()
        });
    }

    /**
     * Renders only the callbacks, each followed by a comma, for example
     * Client{OnConnect:null,OnMessage:null,} when neither is set.
     */
    @Override public String toString() {
        StringBuilder b = new StringBuilder();
        b.append("Client").append("{");
        b.append("OnConnect:").append(getOnConnect()).append(",");
        b.append("OnMessage:").append(getOnMessage()).append(",");
        return b.append("}").toString();
    }
}
