package dnsresolver;

import static org.junit.jupiter.api.Assertions.*;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.DatagramSocket;
import java.net.InetAddress;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class DnsresolverTest {
    static void assertFails(Exception want, Executable call) {
        assertTrue(assertThrows(Exception.class, call).getMessage().startsWith(want.getMessage()));
    }

    @Test
    void resolvesTxtRecordsAtItsServer() throws Exception {
        int port;
        try (DatagramSocket s = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        Process dnsmasq = new ProcessBuilder("dnsmasq", "--keep-in-foreground", "--log-facility=-",
                "--port=" + port, "--listen-address=127.0.0.1", "--bind-interfaces", "--no-resolv",
                "--no-hosts", "--conf-file=/dev/null", "--pid-file=",
                "--txt-record=_nkn.alice.test,nkn address=alice.addr", "--txt-record=_nkn.bad.test,hello")
                .redirectErrorStream(true).start();
        try {
            assertTrue(new BufferedReader(new InputStreamReader(dnsmasq.getInputStream())).readLine().contains("started"));
            Config c = new Config();
            c.setDnsServer("127.0.0.1:" + port);
            assertEquals(Dnsresolver.PREFIX, Dnsresolver.mergeConfig(c).getPrefix());
            Resolver r = Dnsresolver.newResolver(c);
            assertEquals("alice.addr", r.resolve("DNS:alice.test"));
            assertEquals("", r.resolve("ETH:alice.test"));
            assertFails(Dnsresolver.getErrResolveFailed(), () -> r.resolve("DNS:bob.test"));
            assertFails(Dnsresolver.getErrInvalidRecord(), () -> r.resolve("DNS:bad.test"));
            assertFails(Dnsresolver.getErrInvalidDomain(), () -> r.resolve("DNS:no..domain"));
            assertFails(Dnsresolver.getErrInvalidRecord(), () -> Dnsresolver.parseTXT("nkn addr"));
        } finally {
            dnsmasq.destroy();
            dnsmasq.waitFor();
        }
    }
}
