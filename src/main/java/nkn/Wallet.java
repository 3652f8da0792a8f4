/*
 * Wraps a native wallet built from an account and a wallet config and exposes its chain operations
 * as native calls: balance, nonce and height queries, name registration and transfer, topic
 * subscription, token transfers, nano-payment objects and JSON export. Amounts, fees and flush
 * limits cross as Strings, and every method that submits a transaction returns a String. Methods
 * that reach the network declare Exception. Identity for equals and hashCode comes from the
 * address alone.
 */
package nkn;

/**
 * 验证钱包密码, 发起交易, 等操作
 */
public final class Wallet implements go.Seq.Proxy {
    static { Nkn.touch(); }
    
    /**
     * Reference number of the native wallet; each native method here acts on the object it names,
     * and being final it never switches to another wallet.
     */
    private final int refnum;
    
    /**
     * Bumps the native reference count before handing refnum out, so the wallet stays alive while
     * another native call holds it.
     */
    @Override public final int incRefnum() {
        go.Seq.incGoRef(refnum, this);
        return refnum;
    }
    
    /**
     * 通过给定的 账号 和 钱包配置 来创建钱包
     */
    public Wallet(nkn.Account account, nkn.WalletConfig config) {
        // The wallet is created on the native side from the given account and config; the returned
        // reference is then registered with go.Seq so this proxy tracks it.
        this.refnum = __NewWallet(account, config);
        go.Seq.trackGoRef(refnum, this);
    }

    /**
     * Wraps an existing native wallet reference instead of creating a new wallet.
     */
    Wallet(int refnum) {
        this.refnum = refnum;
        go.Seq.trackGoRef(refnum, this);
    }
    
    /**
     * Two wallets are equal when their address() strings match, so separate proxies over wallets
     * with the same address compare equal.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || !(o instanceof Wallet)) {
            return false;
        }
        Wallet that = (Wallet)o;
        
        // Each address() call crosses into native code, so equals costs two native calls.
        return this.address().equals(that.address());
    }
    
    @Override
    public int hashCode() {
        // Hashes the address only, keeping hashCode consistent with equals: equal addresses always
        // give equal hashes.
        return java.util.Arrays.hashCode(new Object[] {this.address()});
    }
    
    @Override
    public String toString() {
        // Prints only Wallet{} with no fields, so seed, public key and address do not appear in
        // toString output.
        StringBuilder b = new StringBuilder();
        b.append("Wallet").append("{");
        return b.append("}").toString();
    }
    
    /**
     * Native factory returning the reference number for the new wallet.
     */
    private static native int __NewWallet(nkn.Account account, nkn.WalletConfig config);
    
    /**
     * 返回钱包的 账号
     */
    public native nkn.Account account();
    
    /**
     * 返回钱包的地址(钱包 的外界收款地址)
     */
    public native String address();
    
    /**
     * 返回 当前钱包的余额
     */
    public native nkn.Amount balance() throws java.lang.Exception;
    
    /**
     * 返回 指定地址的余额
     */
    public native nkn.Amount balanceByAddress(String address) throws java.lang.Exception;

    /**
     * 删除名称, 返回交易哈希值
     */
    public native String deleteName(String name, nkn.TransactionConfig config) throws java.lang.Exception;
    
    /**
     * 返回 最新区块 的高度
     */
    public native int getHeight() throws java.lang.Exception;
    
    /**
     * 返回 此钱包的 随机数
     */
    public native long getNonce(boolean txPool) throws java.lang.Exception;
    
    /**
     * 根据地址来返回 随机数
     */
    public native long getNonceByAddress(String address, boolean txPool) throws java.lang.Exception;
    
    /**
     * 返回对应名字的注册信息
     */
    public native nkn.Registrant getRegistrant(String name) throws java.lang.Exception;
    /**
     * 返回 指定数量的 订阅者
     */
    public native nkn.Subscribers getSubscribers(String topic, long offset, long limit, boolean meta, boolean txPool, byte[] subscriberHashPrefix) throws java.lang.Exception;
    
    /**
     * 返回订阅者的数量
     */
    public native long getSubscribersCount(String topic, byte[] subscriberHashPrefix) throws java.lang.Exception;
    
    /**
     * 返回 此主题的订阅信息
     */
    public native nkn.Subscription getSubscription(String topic, String subscriber) throws java.lang.Exception;
    
    /**
     * 将钱包编码为JSON
     */
    public native byte[] marshalJSON() throws java.lang.Exception;
    
    /**
     * 创建支付信道
     */
    public native nkn.NanoPay newNanoPay(String recipient, String fee, long duration) throws java.lang.Exception;
    
    /**
     * 创建 支付领取对象
     */
    public native nkn.NanoPayClaimer newNanoPayClaimer(String recipient, int claimIntervalMs, int minExpirationBlocks, String minFlushAmount, nkn.OnError onError) throws java.lang.Exception;
    
    /**
     * 返回 钱包签名的 公钥
     */
    public native byte[] pubKey();
    
    /**
     * 注册名称
     */
    public native String registerName(String name, nkn.TransactionConfig config) throws java.lang.Exception;

    /**
     * 返回 此帐户的种子
     */
    public native byte[] seed();
    
    /**
     * 发送已经 签名的交易
     */
    public native String sendRawTransaction(transaction.Transaction_ tx) throws java.lang.Exception;
    
    /**
     * 使用此钱包的密钥对给定的事务进行签名
     */
    public native void signTransaction(transaction.Transaction_ tx) throws java.lang.Exception;
    
    /**
     * 订阅主题, 返回交易哈希值
     */
    public native String subscribe(String identifier, String topic, long duration, String meta, nkn.TransactionConfig config) throws java.lang.Exception;
    
    /**
     * 此钱包的JSON编码为字符串
     */
    public native String toJSON() throws java.lang.Exception;
    
    /**
     * 向指定nkn地址或nkn名称的 转账
     */
    public native String transfer(String address, String amount, nkn.TransactionConfig config) throws java.lang.Exception;
    
    /**
     * 传输名称
     */
    public native String transferName(String name, byte[] recipientPubKey, nkn.TransactionConfig config) throws java.lang.Exception;
    
    /**
     * 取消订阅
     */
    public native String unsubscribe(String identifier, String topic, nkn.TransactionConfig config) throws java.lang.Exception;
    
    /**
     * 验证密码
     */
    public native void verifyPassword(String password) throws java.lang.Exception;
}
