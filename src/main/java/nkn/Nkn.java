package nkn;

import go.Seq;

import ncp.Config;
import ncp.GenericError;
import ncp.Ncp;

import ixrator.Ixrator;
import ixrator.StringArray;

import transaction.Transaction;
import transaction.Transaction_;

/**
 * Many members are reached only from native code through the bridge, so they look unused from
 * Java.
 */
@SuppressWarnings({"unused", "WeakerAccess"})
public abstract class Nkn {
    static {
        // Loading the dependent packages first lets their native setup finish before _init runs
        // for this package.
        Seq.touch(); // for class loading
        Ixrator.touch();
        Transaction.touch();
        Ncp.touch();
        // Runs once per class load, after the dependent packages are touched; moving it above the
        // touch calls changes the setup order.
        _init();
    }
    // Empty on purpose: calling it forces the static initializer to run, which is why each proxy
    // class calls Nkn.touch() in its own static block.
    public static void touch() {} // for explicit loading
    private static native void _init(); // called only once
    
    // constants
    public static final int AckType = 2;
    // One whole unit in the smallest integer unit, 10^8; for example, 2.5 units is 250000000.
    public static final long AmountUnit = 100000000L;
    public static final int BinaryType = 0;
    // Regex that matches any address, so by default sessions are accepted from everyone.
    public static final String DefaultSessionAllowAddr = ".*";
    public static final long MessageIDSize = 8L;
    // Matches identifiers such as __0__ or __12__, the sub-client prefixes of MultiClient. It does
    // not match __a__ or _0_.
    public static final String MultiClientIdentifierRe = "^__\\d+__$";
    public static final long SessionIDSize = 8L;
    // Payload type codes are 0 for binary, 1 for text, 2 for ack and 3 for session; they must stay
    // distinct.
    public static final int SessionType = 3;
    public static final int TextType = 1;
    
    // public functions
    public static native byte[] clientAddrToPubKey(String addr) throws Exception;
    public static native String clientAddrToWalletAddr(String addr) throws Exception;
    public static native Amount getBalance(String address, RPCConfigInterface conf) throws Exception;
    public static native ClientConfig getDefaultClientConfig();
    public static native DialConfig getDefaultDialConfig(Config sc);
    public static native MessageConfig getDefaultMessageConfig();
    public static native RPCConfig getDefaultRPCConfig();
    public static native Config getDefaultSessionConfig();
    public static native TransactionConfig getDefaultTransactionConfig();
    public static native WalletConfig getDefaultWalletConfig();
    
    // error functions
    public static native Exception getErrAddrNotAllowed();
    public static native GenericError getErrClosed();
    public static native Exception getErrConnectFailed();
    public static native Exception getErrCreateClientFailed();
    public static native Exception getErrDecryptFailed();
    public static native Exception getErrExpiredNanoPay();
    public static native Exception getErrExpiredNanoPayTxn();
    public static native Exception getErrInsufficientBalance();
    public static native Exception getErrInvalidAmount();
    public static native Exception getErrInvalidDestination();
    public static native Exception getErrInvalidPayloadType();
    public static native Exception getErrInvalidPubkey();
    public static native Exception getErrInvalidPubkeyOrName();
    public static native Exception getErrInvalidPubkeySize();
    public static native Exception getErrInvalidResolver();
    public static native Exception getErrInvalidWalletVersion();
    public static native Exception getErrKeyNotInMap();
    public static native Exception getErrMessageOversize();
    public static native Exception getErrNanoPayClosed();
    public static native Exception getErrNilClient();
    public static native Exception getErrNilWebsocketConn();
    public static native Exception getErrNoDestination();
    public static native Exception getErrNotNanoPay();
    public static native Exception getErrResolveLimit();
    public static native Exception getErrUnencryptedMessage();
    public static native Exception getErrWrongPassword();
    public static native Exception getErrWrongRecipient();
    public static native void setErrAddrNotAllowed(Exception err);
    public static native void setErrClosed(GenericError err);
    public static native void setErrConnectFailed(Exception err);
    public static native void setErrCreateClientFailed(Exception err);
    public static native void setErrDecryptFailed(Exception err);
    public static native void setErrExpiredNanoPay(Exception err);
    public static native void setErrExpiredNanoPayTxn(Exception err);
    public static native void setErrInsufficientBalance(Exception err);
    public static native void setErrInvalidAmount(Exception err);
    public static native void setErrInvalidDestination(Exception err);
    public static native void setErrInvalidPayloadType(Exception err);
    public static native void setErrInvalidPubkey(Exception err);
    public static native void setErrInvalidPubkeyOrName(Exception err);
    public static native void setErrInvalidPubkeySize(Exception err);
    public static native void setErrInvalidResolver(Exception err);
    public static native void setErrInvalidWalletVersion(Exception err);
    public static native void setErrKeyNotInMap(Exception err);
    public static native void setErrMessageOversize(Exception err);
    public static native void setErrNanoPayClosed(Exception err);
    public static native void setErrNilClient(Exception err);
    public static native void setErrNilWebsocketConn(Exception err);
    public static native void setErrNoDestination(Exception err);
    public static native void setErrNotNanoPay(Exception err);
    public static native void setErrResolveLimit(Exception err);
    public static native void setErrUnencryptedMessage(Exception err);
    public static native void setErrWrongPassword(Exception err);
    public static native void setErrWrongRecipient(Exception err);

    public static native NodeState getNodeState(RPCConfigInterface conf) throws Exception;
    public static native int getHeight(RPCConfigInterface conf) throws Exception;
    public static native long getNonce(String address, boolean txPool, RPCConfigInterface conf) throws Exception;
    public static native String sendRawTransaction(Transaction_ txn, RPCConfigInterface conf) throws Exception;
    public static native Registrant getRegistrant(String name, RPCConfigInterface conf) throws Exception;
    public static native Node getWsAddr(String pubKey, RPCConfigInterface conf) throws Exception;
    public static native Node getWssAddr(String pubKey, RPCConfigInterface conf) throws Exception;
    public static native Subscribers getSubscribers(String topic, long offset, long limit, boolean meta, boolean txPool, byte[] subscriberHashPrefix, RPCConfigInterface conf) throws Exception;
    public static native long getSubscribersCount(String topic, byte[] subscriberHashPrefix, RPCConfigInterface conf) throws Exception;
    public static native Subscription getSubscription(String topic, String subscriber, RPCConfigInterface conf) throws Exception;
    
    // The merge functions fill fields left unset with the defaults from the matching getDefault
    // function.
    public static native ClientConfig mergeClientConfig(ClientConfig cc) throws Exception;
    public static native DialConfig mergeDialConfig(Config sc, DialConfig dc) throws Exception;
    public static native MessageConfig mergeMessageConfig(MessageConfig base, MessageConfig extra) throws Exception;
    public static native TransactionConfig mergeTransactionConfig(TransactionConfig tc) throws Exception;
    public static native WalletConfig mergeWalletConfig(WalletConfig wc) throws Exception;
    
    public static native Account newAccount(byte[] seed) throws Exception;
    public static native Amount newAmount(String s) throws Exception;
    public static native ClientAddr newClientAddr(String addr);
    public static native Client newClient(Account account, String identifier, ClientConfig cc) throws Exception;
    public static native MultiClient newMultiClient(Account account, String identifier, long numSubClients, boolean createIfMissing, ClientConfig cc) throws Exception;
    // The buffer size limits how many events can be queued before the callback consumes them.
    public static native OnConnect newOnConnect(long buffSize, OnConnectFunc onConnectFunc);
    public static native OnError newOnError(long buffSize, OnErrorFunc onErrorFunc);
    public static native OnMessage newOnMessage(long buffSize, OnMessageFunc onMessageFunc);
    public static native Wallet newWallet(Account account, WalletConfig wc) throws Exception;
    public static native String pubKeyToWalletAddr(byte[] pubKey) throws Exception;
    public static native byte[] randomBytes(long size) throws Exception;
    public static native Wallet walletFromJSON(String jsonStr, WalletConfig wc) throws Exception;
    public static native void verifyWalletAddress(String address) throws Exception;
    
    // proxies for Go-implemented interfaces
    private static final class proxyErrorWithCode implements Seq.Proxy, ErrorWithCode {
        @Override
        public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        private final int refnum;

        proxyErrorWithCode(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

        public native int code();
        public native String error();
    }
    private static final class proxyOnConnectFunc implements Seq.Proxy, OnConnectFunc {
        @Override
        public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        private final int refnum;

        proxyOnConnectFunc(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

        public native void onConnect(Node node);
    }
    private static final class proxyOnErrorFunc implements Seq.Proxy, OnErrorFunc {
        @Override
        public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        private final int refnum;

        proxyOnErrorFunc(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

        public native void onError(Exception content);
    }
    private static final class proxyOnMessageFunc implements Seq.Proxy, OnMessageFunc {
        @Override
        public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        private final int refnum;

        proxyOnMessageFunc(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

        public native void onMessage(Message msg);
    }
    private static final class proxyRPCConfigInterface implements Seq.Proxy, RPCConfigInterface {
        @Override
        public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        private final int refnum;

        proxyRPCConfigInterface(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

        public native int rpcGetConcurrency();
        public native int rpcGetRPCTimeout();
        public native StringArray rpcGetSeedRPCServerAddr();
    }
    private static final class proxyResolver implements Seq.Proxy, Resolver {
        @Override
        public final int incRefnum() {
            Seq.incGoRef(refnum, this);
            return refnum;
        }
        
        private final int refnum;

        proxyResolver(int refnum) { this.refnum = refnum; Seq.trackGoRef(refnum, this); }

        public native String resolve(String address) throws Exception;
    }
    
    // Holds only static members; the private constructor keeps it from being built.
    private Nkn() {} // uninstantiable
}
