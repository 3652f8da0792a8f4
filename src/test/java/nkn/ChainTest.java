/*
 * Exercises chain queries and transactions, each test against its own node process. Each node is
 * seeded with one balance in the form "ADDRESS=AMOUNT". The wallet helper shares the node's seeds
 * and uses a low scrypt N. Balances are compared as the strings that Amount.string() produces, so
 * the fee arithmetic shows in the expected values.
 */
package nkn;

import static nkn.NknTest.seed;
import static org.junit.jupiter.api.Assertions.*;

import ixrator.StringArray;
import java.util.HexFormat;
import org.junit.jupiter.api.Test;

class ChainTest {
    static Wallet wallet(Account a, NodeStandIn node) throws Exception {
        WalletConfig wc = new WalletConfig();
        wc.setSeedRPCServerAddr(node.seeds());
        ScryptConfig sc = new ScryptConfig();
        // A low scrypt cost of 1024 keeps key derivation cheap during tests.
        sc.setN(1024);
        wc.setScryptConfig(sc);
        return new Wallet(a, wc);
    }

    static String hex(byte[] b) {
        return HexFormat.of().formatHex(b);
    }

    @Test
    void queries() throws Exception {
        String addr = new Account(seed(10)).walletAddress();
        try (NodeStandIn node = new NodeStandIn(addr + "=100")) {
            RPCConfig conf = node.rpcConfig();
            assertEquals("100", Nkn.getBalance(addr, conf).string());
            // The address has sent nothing yet, so its nonce is 0.
            assertEquals(0, Nkn.getNonce(addr, true, conf));
            // A Java implementation of RPCConfigInterface works wherever an RPC config is taken.
            // This one supplies a concurrency of 1, a timeout of 5000 and the node's seeds.
            RPCConfigInterface javaConf = new RPCConfigInterface() {
                public int rpcGetConcurrency() { return 1; }
                public int rpcGetRPCTimeout() { return 5000; }
                public StringArray rpcGetSeedRPCServerAddr() { return node.seeds(); }
            };
            assertEquals(1, Nkn.getHeight(javaConf));
            assertEquals(1, Nkn.getNodeState(conf).getHeight());
            assertEquals(node.seed, "http://" + Nkn.getWsAddr(addr, conf).getAddr());
        }
    }

    @Test
    void transactions() throws Exception {
        Account a = new Account(seed(11)), b = new Account(seed(12));
        try (NodeStandIn node = new NodeStandIn(a.walletAddress() + "=100")) {
            Wallet w = wallet(a, node), v = wallet(b, node);
            TransactionConfig fee = new TransactionConfig();
            fee.setFee("0.5");
            // After sending 20 with a fee of 0.5 from 100, the balance is 100 − 20 − 0.5 = 79.5.
            assertEquals(64, w.transfer(b.walletAddress(), "20", fee).length());
            assertEquals("79.5", w.balance().string());
            assertEquals("20", w.balanceByAddress(b.walletAddress()).string());
            // One transaction has been sent, so the nonce is now 1.
            assertEquals(1, w.getNonce(true));
            // The height moved from 1 on a fresh node to 2 after the transfer.
            assertEquals(2, v.getHeight());

            v.registerName("bob", null); // the registration fee is 10
            assertEquals(hex(b.pubKey()), w.getRegistrant("bob").getRegistrant());
            // A transfer to a registered name reaches the name's registrant, b.
            w.transfer("bob", "1", null);
            // b's balance is 20 received, minus the 10 registration fee, plus 1 sent to "bob",
            // which gives 11. Both calls pass a null config, and a null config merges to a fee of
            // "0".
            assertEquals("11", v.balance().string());
            v.transferName("bob", a.pubKey(), null);
            assertEquals(hex(a.pubKey()), v.getRegistrant("bob").getRegistrant());
            w.deleteName("bob", null);
            // After deletion, the registrant is an empty string.
            assertEquals("", v.getRegistrant("bob").getRegistrant());

            w.subscribe("id", "news", 100, "hi", null);
            // The subscriber key is the identifier, a dot and the subscriber's hex public key.
            String sub = "id." + hex(a.pubKey());
            assertEquals("hi", v.getSubscribers("news", 0, 10, true, false, null).getSubscribers().get(sub));
            assertEquals("hi", v.getSubscription("news", sub).getMeta());
            assertEquals(1, v.getSubscribersCount("news", null));
            w.unsubscribe("id", "news", null);
            // After the unsubscribe, the count drops back to 0.
            assertEquals(0, v.getSubscribersCount("news", null));
        }
    }

    @Test
    void refusals() throws Exception {
        Account a = new Account(seed(13));
        try (NodeStandIn node = new NodeStandIn(a.walletAddress() + "=1")) {
            Wallet w = wallet(a, node);
            // The balance is 1, so a transfer of 2 is refused.
            Exception e = assertThrows(Exception.class, () -> w.transfer(a.walletAddress(), "2", null));
            assertEquals(Nkn.getErrInsufficientBalance().getMessage(), e.getMessage());
            // "nobody" is not a valid wallet address and no name by that name is registered.
            e = assertThrows(Exception.class, () -> w.transfer("nobody", "0.5", null));
            assertEquals(Nkn.getErrInvalidDestination().getMessage(), e.getMessage());
            TransactionConfig tc = new TransactionConfig();
            tc.setFixNonce(true);
            tc.setNonce(5);
            // Fixing the nonce at 5 while the account's nonce is 0 makes the node reject the
            // transfer with a message that mentions the nonce.
            e = assertThrows(Exception.class, () -> w.transfer(a.walletAddress(), "0.5", tc));
            assertTrue(e.getMessage().contains("nonce"), e.getMessage());
        }
    }
}
