/*
 * Tests three static helpers of Braterel against a local node. The first filters a list of seed
 * RPC addresses down to the ones that answer. The second replies to a message that a multi-client
 * received. The third adds a dial hook to a client config, and repeated RPC calls through that
 * config must not leave open TCP connections behind. That last test reads /proc/net/tcp, so it
 * needs Linux.
 */
package braterel;

import static org.junit.jupiter.api.Assertions.*;

import ixrator.StringArray;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import nkn.*;
import org.junit.jupiter.api.Test;

class BraterelTest {
    @Test
    void measureSeedRPCServer() throws Exception {
        // Binding port 0 on loopback and closing the socket at once yields a port with nothing
        // listening, which serves as a dead seed address.
        int closed;
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = s.getLocalPort();
        }
        NodeStandIn node = NodeStandIn.shared();
        StringArray seeds = new StringArray("http://127.0.0.1:" + closed);
        seeds.append(node.seed);
        // The dead seed comes first and the live one second, so the result must hold exactly one
        // entry, the live seed, in its original form.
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
        // The false argument makes the reply go out unencrypted, and c accepts it only because
        // allowUnencrypted was set on its config above.
        Braterel.reply(m, got, "pong", false, 0);
        Message r = replies.nextWithTimeout(5000);
        assertEquals("pong", new String(r.getData()));
        assertFalse(r.getEncrypted());
        m.close();
        c.close();
    }

    @Test
    void dialContextLeavesNoConnectionOpen() throws Exception {
        try (NodeStandIn node = new NodeStandIn()) {
            ClientConfig conf = node.clientConfig();
            Braterel.addClientConfigWithDialContext(conf);
            // Twenty height queries through one config must leave at most one established
            // connection to the node's port, so each dial is either closed or reused.
            for (int i = 0; i < 20; i++) Nkn.getHeight(conf);
            assertTrue(connectionsTo(URI.create(node.seed).getPort()) <= 1);
        }
    }

    /** The established TCP connections to port on 127.0.0.1, as Linux lists them. */
    static long connectionsTo(int port) throws IOException {
        // /proc/net/tcp writes the remote endpoint as hex address, colon, and a four-digit
        // upper-case hex port; for example, port 8080 becomes 1F90. Fields 2 and 3 of each split
        // row are the remote endpoint and the state.
        String remote = String.format("0100007F:%04X", port);
        return Files.readAllLines(Path.of("/proc/net/tcp")).stream()
                .map(l -> l.trim().split("\\s+"))
                .filter(f -> f[2].equals(remote) && f[3].equals("01"))
                .count();
    }
}
