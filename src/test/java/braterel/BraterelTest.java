package braterel;

import static org.junit.jupiter.api.Assertions.*;

import ixrator.StringArray;
import java.net.InetAddress;
import java.net.ServerSocket;
import nkn.*;
import org.junit.jupiter.api.Test;

class BraterelTest {
    @Test
    void measureSeedRPCServer() throws Exception {
        int closed;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = s.getLocalPort();
        }
        NodeStandIn node = NodeStandIn.shared();
        StringArray seeds = new StringArray("http://127.0.0.1:" + closed);
        seeds.append(node.seed);
        StringArray live = Braterel.measureSeedRPCServer(seeds, 2);
        assertEquals(1, live.len());
        assertEquals(node.seed, live.get(0));
    }

    @Test
    void reply() throws Exception {
        NodeStandIn node = NodeStandIn.shared();
        ClientConfig conf = node.clientConfig();
        conf.setAllowUnencrypted(true);
        Client c = new Client(Nkn.newAccount(new byte[32]), "c", conf);
        MultiClient m = MultiClientTest.multiClient(node, 30);
        c.getOnConnect().next();
        OnMessage replies = c.sendText(new StringArray(m.address()), "ping", null);
        Message got = m.getOnMessage().nextWithTimeout(5000);
        Braterel.reply(m, got, "pong", false, 0);
        Message r = replies.nextWithTimeout(5000);
        assertEquals("pong", new String(r.getData()));
        assertFalse(r.getEncrypted());
        m.close();
        c.close();
    }
}
