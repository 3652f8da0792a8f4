/*
 * Nano payment tests, each against its own node process. One wallet pays another through a growing
 * NanoPay, and the recipient's claimer returns the running total claimed. flush and close put the
 * claimed amount on chain. The refusals test covers a wrong recipient, an expired payment, a
 * transaction that is not a nano payment, and a closed claimer.
 */
package nkn;

import static nkn.ChainTest.wallet;
import static nkn.NknTest.seed;
import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import transaction.Transaction_;

class NanoPayTest {
    @Test
    void pay() throws Exception {
        Account a = new Account(seed(20)), b = new Account(seed(21));
        try (NodeStandIn node = new NodeStandIn(a.walletAddress() + "=10")) {
            Wallet w = wallet(a, node), v = wallet(b, node);
            NanoPay np = w.newNanoPay(b.walletAddress(), "0.1", 100);
            // The claimer is made on the recipient's wallet, so it accepts payments addressed to
            // b.
            NanoPayClaimer c = v.newNanoPayClaimer("", 60000, 1, "", null);
            // Each claim returns the running total: 1, then 1 + 2 = 3.
            assertEquals("1", c.claim(np.incrementAmount("1", "")).string());
            assertEquals("3", c.claim(np.incrementAmount("2", "")).string());
            // flush puts the 3 claimed so far on chain, so v's balance is 3.
            c.flush();
            assertEquals("3", v.balance().string());
            assertEquals("3.5", c.claim(np.incrementAmount("0.5", "")).string());
            // Closing commits the last claim, so the balance becomes 3.5.
            c.close();
            assertEquals("3.5", v.balance().string());
            // a started with 10 and paid 3.5, which leaves 6.5. The balance shows 6.3, so the two
            // fees together come to 0.2.
            assertEquals("6.3", w.balance().string()); // less two fees
        }
    }

    /**
     * The whole message is compared, not just a prefix.
     */
    static void assertFails(Exception expected, Executable call) {
        assertEquals(expected.getMessage(), assertThrows(Exception.class, call).getMessage());
    }

    @Test
    void refusals() throws Exception {
        Account a = new Account(seed(22));
        try (NodeStandIn node = new NodeStandIn(a.walletAddress() + "=10")) {
            Wallet w = wallet(a, node);
            // The claimer is on a's own wallet, so only payments addressed to a are valid.
            NanoPayClaimer c = w.newNanoPayClaimer("", 0, 1, "", null);
            NanoPay other = w.newNanoPay(new Account(seed(23)).walletAddress(), "0", 100);
            assertFails(Nkn.getErrWrongRecipient(), () -> c.claim(other.incrementAmount("1", "")));
            // This payment is made with 0 where the others use 100, and it is already expired when
            // claimed.
            NanoPay expiring = w.newNanoPay(a.walletAddress(), "0", 0);
            assertFails(Nkn.getErrExpiredNanoPay(), () -> c.claim(expiring.incrementAmount("1", "")));
            Transaction_ transfer = new Transaction_();
            transfer.unmarshal(new byte[] {10, 2, 10, 0}); // an empty transfer
            w.signTransaction(transfer);
            // This signed transaction is not a nano payment, so claim rejects it.
            assertFails(Nkn.getErrNotNanoPay(), () -> c.claim(transfer));
            c.close();
            assertTrue(c.isClosed());
            NanoPay np = w.newNanoPay(a.walletAddress(), "0", 100);
            // A claimer that is closed refuses even a valid payment to a.
            assertFails(Nkn.getErrNanoPayClosed(), () -> c.claim(np.incrementAmount("1", "")));
        }
    }
}
