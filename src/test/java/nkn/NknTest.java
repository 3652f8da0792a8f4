/*
 * Offline tests of the nkn package. They cover accounts from 32-byte seeds, wallet address
 * derivation and its check, client addresses of the form identifier.hexpubkey, Amount parsing to
 * eight decimal places, and wallet JSON round trips under a password. They also cover
 * content-based equality of configs, hiding the password in toString, and config merges. seed(b)
 * is shared by the other tests in the package, and each picks its own number.
 */
package nkn;

import static org.junit.jupiter.api.Assertions.*;

import ncp.Config;
import org.junit.jupiter.api.Test;

class NknTest {
    /**
     * A 32-byte seed that is all zero except the first byte; distinct values of b give distinct
     * accounts.
     */
    static byte[] seed(int b) {
        byte[] seed = new byte[32];
        seed[0] = (byte) b;
        return seed;
    }

    @Test
    void accountsAndAddresses() throws Exception {
        Account a = new Account(seed(1));
        Account b = Nkn.newAccount(seed(1));
        // The constructor and newAccount derive the same keys from the same seed.
        assertArrayEquals(a.pubKey(), b.pubKey());
        assertArrayEquals(a.privKey(), b.privKey());
        assertArrayEquals(seed(1), a.seed());
        String addr = a.walletAddress();
        assertEquals(addr, b.walletAddress());
        assertNotEquals(addr, Nkn.newAccount(seed(2)).walletAddress());
        assertEquals(addr, Nkn.pubKeyToWalletAddr(a.pubKey()));
        Nkn.verifyWalletAddress(addr);
        char last = addr.charAt(addr.length() - 1);
        // The last character is replaced with '2', or with '3' if it already is '2', so only that
        // character differs and the check must fail.
        String damaged = addr.substring(0, addr.length() - 1) + (last == '2' ? '3' : '2');
        assertThrows(Exception.class, () -> Nkn.verifyWalletAddress(damaged));
        assertThrows(Exception.class, () -> Nkn.verifyWalletAddress("0OIl"));
        // A 31-byte seed is rejected.
        assertThrows(Exception.class, () -> Nkn.newAccount(new byte[31]));

        String hex = java.util.HexFormat.of().formatHex(a.pubKey());
        // The public key is read from the part after the dot.
        assertArrayEquals(a.pubKey(), Nkn.clientAddrToPubKey("alice." + hex));
        // A bare hex public key, with no identifier, is also taken as a client address.
        assertEquals(addr, Nkn.clientAddrToWalletAddr(hex));
        ClientAddr ca = new ClientAddr("alice." + hex);
        assertEquals("alice." + hex, ca.string());
        // "zz" is not hex, so this fails with ErrInvalidPubkey. "abcd" below is valid hex but only
        // 2 bytes long, so it fails on size.
        Exception e = assertThrows(Exception.class, () -> Nkn.clientAddrToPubKey("alice.zz"));
        assertEquals(Nkn.getErrInvalidPubkey().getMessage(), e.getMessage());
        e = assertThrows(Exception.class, () -> Nkn.clientAddrToPubKey("alice.abcd"));
        assertEquals(Nkn.getErrInvalidPubkeySize().getMessage(), e.getMessage());
        assertEquals(16, Nkn.randomBytes(16).length);
    }

    @Test
    void amounts() throws Exception {
        Amount a = new Amount("12.5");
        // 12.5 is stored as 1250000000, which is 12.5 × 10^8.
        assertEquals(1250000000L, a.getData());
        assertEquals("12.5", a.string());
        assertEquals("-0.00000001", Nkn.newAmount("-0.00000001").string());
        // Nine decimals go beyond the eight allowed. The twenty-digit value goes beyond the range
        // of a long.
        for (String bad : new String[] {"1.123456789", "99999999999999999999"}) {
            Exception e = assertThrows(Exception.class, () -> Nkn.newAmount(bad));
            assertEquals(Nkn.getErrInvalidAmount().getMessage(), e.getMessage());
        }
    }

    @Test
    void wallets() throws Exception {
        ScryptConfig sc = new ScryptConfig();
        sc.setN(1024);
        WalletConfig wc = new WalletConfig();
        wc.setPassword("pw");
        wc.setScryptConfig(sc);
        Account account = new Account(seed(3));
        Wallet w = Nkn.newWallet(account, wc);
        String json = w.toJSON();
        // toJSON and marshalJSON yield the same text.
        assertEquals(json, new String(w.marshalJSON()));
        assertTrue(json.contains(account.walletAddress()));

        Wallet back = Nkn.walletFromJSON(json, wc);
        assertArrayEquals(seed(3), back.seed());
        assertEquals(w.address(), back.address());
        // A wallet restored from its JSON equals the original and has the same hash code.
        assertEquals(w, back);
        assertEquals(w.hashCode(), back.hashCode());
        assertNotEquals(w, Nkn.newWallet(new Account(seed(4)), wc));
        // verifyPassword returns normally when the password is right.
        back.verifyPassword("pw");

        // After the config's password is changed, reading the JSON fails with ErrWrongPassword.
        wc.setPassword("wrong");
        Exception e = assertThrows(Exception.class, () -> Nkn.walletFromJSON(json, wc));
        assertEquals(Nkn.getErrWrongPassword().getMessage(), e.getMessage());
        assertThrows(Exception.class, () -> w.verifyPassword("wrong"));
        e = assertThrows(Exception.class,
                () -> Nkn.walletFromJSON(json.replace("\"Version\":1", "\"Version\":9"), wc));
        assertEquals(Nkn.getErrInvalidWalletVersion().getMessage(), e.getMessage());
    }

    @Test
    void configsCompareByContentAndHideThePassword() {
        ScryptConfig[] scrypt = {new ScryptConfig(), new ScryptConfig()};
        TransactionConfig[] tx = {new TransactionConfig(), new TransactionConfig()};
        WalletConfig[] wallet = {new WalletConfig(), new WalletConfig()};
        // Each pair holds equal contents in separate array objects, so equality must compare the
        // contents.
        for (int i = 0; i < 2; i++) {
            scrypt[i].setSalt(new byte[] {1, 2});
            tx[i].setAttributes(new byte[] {3});
            wallet[i].setIV(new byte[] {4});
            wallet[i].setMasterKey(new byte[] {5});
            wallet[i].setPassword("secret");
            wallet[i].setScryptConfig(scrypt[i]);
        }
        for (Object[] pair : new Object[][] {scrypt, tx, wallet}) {
            assertEquals(pair[0], pair[0]);
            assertEquals(pair[0], pair[1]);
            // Finding pair[1] in a set that holds pair[0] checks that hashCode agrees with equals.
            assertTrue(new java.util.HashSet<>(java.util.List.of(pair[0])).contains(pair[1]));
        }
        // A one-byte change in the salt breaks scrypt equality and, through the nested scrypt
        // config, wallet equality.
        scrypt[1].setSalt(new byte[] {1, 3});
        assertNotEquals(scrypt[0], scrypt[1]);
        assertNotEquals(wallet[0], wallet[1]);
        assertFalse(wallet[0].toString().contains("secret"));
    }

    @Test
    void configMergeKeepsSetFieldsAndFillsTheRest() throws Exception {
        ClientConfig cc = new ClientConfig();
        cc.setRPCTimeout(1234);
        Config sc = new Config();
        sc.setMTU(512);
        cc.setSessionConfig(sc);
        ClientConfig merged = Nkn.mergeClientConfig(cc);
        ClientConfig def = Nkn.getDefaultClientConfig();
        // The timeout that was set is kept and unset fields come from the defaults. The nested
        // session config merges field by field: MTU 512 stays, and linger takes the default.
        assertEquals(1234, merged.rpcGetRPCTimeout());
        assertEquals(def.getMsgChanLen(), merged.getMsgChanLen());
        assertEquals(512, merged.getSessionConfig().getMTU());
        assertEquals(def.getSessionConfig().getLinger(), merged.getSessionConfig().getLinger());
        assertEquals(def.getMessageConfig().getLimit(), merged.getMessageConfig().getLimit());

        // The session config given to mergeDialConfig carries its MTU into the result.
        DialConfig dc = Nkn.mergeDialConfig(sc, null);
        assertEquals(512, dc.getSessionConfig().getMTU());
        WalletConfig wc = Nkn.mergeWalletConfig(new WalletConfig());
        // An empty wallet config gets a 16-byte IV and a 32-byte master key.
        assertEquals(16, wc.getIV().length);
        assertEquals(32, wc.getMasterKey().length);
        // A null transaction config merges to a fee of "0".
        assertEquals("0", Nkn.mergeTransactionConfig(null).getFee());
    }
}
