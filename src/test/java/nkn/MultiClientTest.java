package nkn;

import static org.junit.jupiter.api.Assertions.*;

import ixrator.StringArray;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

public class MultiClientTest {
    static NodeStandIn node;

    @BeforeAll
    static void start() throws Exception {
        node = new NodeStandIn();
    }

    @AfterAll
    static void stop() {
        node.close();
    }

    public static ClientConfig config(NodeStandIn node) {
        ClientConfig conf = new ClientConfig();
        conf.setSeedRPCServerAddr(node.seeds());
        return conf;
    }

    /** A multi-client "m" with sub-clients 0 and 1 and the plain one (-1), once they connect. */
    public static MultiClient multiClient(NodeStandIn node, int seed) throws Exception {
        MultiClient m = new MultiClient(Nkn.newAccount(NknTest.seed(seed)), "m", 2, true, config(node));
        for (long i = -1; i < 2; i++) {
            for (int t = 0; t < 500 && m.getClient(i).getNode() == null; t++) Thread.sleep(10);
        }
        return m;
    }

    @Test
    void messaging() throws Exception {
        MultiClient m = multiClient(node, 20);
        Client c = new Client(Nkn.newAccount(NknTest.seed(21)), "c", config(node));
        c.getOnConnect().next();
        StringArray toC = new StringArray(c.address());

        OnMessage replies = m.sendText(toC, "hi", null);
        Message got = c.getOnMessage().nextWithTimeout(5000);
        got.replyText("hello");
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

        m.sendTextWithClient(1, toC, "one", null);
        got = c.getOnMessage().nextWithTimeout(5000);
        assertEquals("__1__." + m.address(), got.getSrc());
        assertNull(m.getOnMessage().nextWithTimeout(300));
        assertNull(c.getOnMessage().nextWithTimeout(300));

        CompletableFuture<Node> connected = new CompletableFuture<>();
        m.getOnConnect().setCallback(connected::complete);
        m.reconnect();
        assertNotNull(connected.get(5, TimeUnit.SECONDS));
        m.close();
        c.close();
    }

    @Test
    void errors() throws Exception {
        Account a = Nkn.newAccount(NknTest.seed(22));
        Exception e = assertThrows(Exception.class, () -> new MultiClient(a, "m", 0, false, config(node)));
        assertEquals(Nkn.getErrCreateClientFailed().getMessage(), e.getMessage());
        MultiClient m = new MultiClient(a, "m", 1, false, config(node));
        StringArray to = new StringArray(m.address());
        e = assertThrows(Exception.class, () -> m.sendTextWithClient(-1, to, "x", null));
        assertEquals(Nkn.getErrNilClient().getMessage(), e.getMessage());
        m.close();
        assertTrue(m.isClosed());
        e = assertThrows(Exception.class, () -> m.sendText(to, "x", null));
        assertEquals(Nkn.getErrClosed().error(), e.getMessage());
    }
}
