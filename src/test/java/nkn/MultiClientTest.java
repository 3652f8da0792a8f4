/*
 * MultiClient tests on the shared node. The helper builds a multi-client and polls until the plain
 * client and sub-clients 0 and 1 have nodes. The messaging test covers sending and replying, one
 * message sent to several of m's addresses, sending through one chosen sub-client, and reconnect.
 * The errors test covers zero sub-clients, a missing plain client and a closed multi-client.
 */
package nkn;

import static org.junit.jupiter.api.Assertions.*;

import ixrator.StringArray;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.Test;

public class MultiClientTest {
    static final NodeStandIn node = NodeStandIn.shared();

    /** A multi-client "m" with sub-clients 0 and 1 and the plain one (-1), once they connect. */
    public static MultiClient multiClient(NodeStandIn node, int seed) throws Exception {
        // The true argument gives m its plain client. The errors test shows that with false,
        // sending through client -1 fails.
        return connected(new MultiClient(Nkn.newAccount(NknTest.seed(seed)), "m", 2, true, node.clientConfig()));
    }

    /** Waits until the clients -1 (if any), 0 and 1 of m are connected. */
    static MultiClient connected(MultiClient m) throws InterruptedException {
        // The indices -1, 0 and 1 cover the plain client and both sub-clients.
        for (long i = -1; i < 2; i++) {
            Client c = m.getClient(i);
            // Polls every 10 ms, up to 500 times (about 5 s). A null client is skipped, and the
            // method returns even if a client never connects.
            for (int t = 0; c != null && t < 500 && c.getNode() == null; t++) Thread.sleep(10);
        }
        return m;
    }

    @Test
    void messaging() throws Exception {
        MultiClient m = multiClient(node, 20);
        Client c = new Client(Nkn.newAccount(NknTest.seed(21)), "c", node.clientConfig());
        c.getOnConnect().next();
        StringArray toC = new StringArray(c.address());

        OnMessage replies = m.sendText(toC, "hi", null);
        Message got = c.getOnMessage().nextWithTimeout(5000);
        got.replyText("hello");
        // c's reply to m's message comes back on m's reply channel, with c as its source.
        assertEquals(c.address(), replies.nextWithTimeout(5000).getSrc());

        // One message to m's plain and sub-client addresses comes out of m once.
        StringArray toM = new StringArray(m.address());
        toM.append(m.getClient(0).address());
        toM.append(m.getClient(1).address());
        replies = c.sendText(toM, "yo", null);
        got = m.getOnMessage().nextWithTimeout(5000);
        assertEquals("yo", new String(got.getData()));
        assertEquals(c.address(), got.getSrc());
        got.replyText("ok");
        assertEquals("ok", new String(replies.nextWithTimeout(5000).getData()));

        // Sub-client 1 sends, so the source is "__1__." followed by m's address.
        m.sendTextWithClient(1, toC, "one", null);
        got = c.getOnMessage().nextWithTimeout(5000);
        assertEquals("__1__." + m.address(), got.getSrc());
        // Neither side has anything left within 300 ms, so the earlier sends produced no extra
        // copies.
        assertNull(m.getOnMessage().nextWithTimeout(300));
        assertNull(c.getOnMessage().nextWithTimeout(300));

        CompletableFuture<Node> connected = new CompletableFuture<>();
        m.getOnConnect().setCallback(connected::complete);
        // After reconnect, the connect callback must fire within 5 s.
        m.reconnect();
        assertNotNull(connected.get(5, TimeUnit.SECONDS));
        m.close();
        c.close();
    }

    @Test
    void errors() throws Exception {
        Account a = Nkn.newAccount(NknTest.seed(22));
        // With zero sub-clients and no plain client, there is no client to create, so construction
        // fails.
        Exception e = assertThrows(Exception.class, () -> new MultiClient(a, "m", 0, false, node.clientConfig()));
        assertEquals(Nkn.getErrCreateClientFailed().getMessage(), e.getMessage());
        MultiClient m = new MultiClient(a, "m", 1, false, node.clientConfig());
        StringArray to = new StringArray(m.address());
        // Client -1 does not exist when the plain client is turned off.
        e = assertThrows(Exception.class, () -> m.sendTextWithClient(-1, to, "x", null));
        assertEquals(Nkn.getErrNilClient().getMessage(), e.getMessage());
        m.close();
        assertTrue(m.isClosed());
        e = assertThrows(Exception.class, () -> m.sendText(to, "x", null));
        assertEquals(Nkn.getErrClosed().error(), e.getMessage());
    }
}
