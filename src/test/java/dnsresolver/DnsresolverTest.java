/*
 * Tests the DNS TXT resolver against a local dnsmasq holding one well-formed record and one
 * malformed record. It also checks the default prefix and the error cases.
 */
package dnsresolver;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

class DnsresolverTest {
    /**
     * Only message prefixes are compared, because resolve errors can add detail after the known
     * error's text.
     */
    static void assertFails(Exception want, Executable call) {
        assertTrue(assertThrows(Exception.class, call).getMessage().startsWith(want.getMessage()));
    }

    @Test
    void resolvesTxtRecordsAtItsServer() throws Exception {
        try (Dnsmasq dns = new Dnsmasq("_nkn.alice.test,nkn address=alice.addr", "_nkn.bad.test,hello")) {
            Config c = new Config();
            c.setDnsServer(dns.server);
            assertEquals(Dnsresolver.PREFIX, Dnsresolver.mergeConfig(c).getPrefix());
            Resolver r = Dnsresolver.newResolver(c);
            assertEquals("alice.addr", r.resolve("DNS:alice.test"));
            // A name without this resolver's prefix resolves to an empty string rather than an
            // error.
            assertEquals("", r.resolve("ETH:alice.test"));
            assertFails(Dnsresolver.getErrResolveFailed(), () -> r.resolve("DNS:bob.test"));
            // The record for bad.test is just "hello", which lacks the "nkn address=" form, so it
            // counts as invalid.
            assertFails(Dnsresolver.getErrInvalidRecord(), () -> r.resolve("DNS:bad.test"));
            assertFails(Dnsresolver.getErrInvalidDomain(), () -> r.resolve("DNS:no..domain"));
            assertFails(Dnsresolver.getErrInvalidRecord(), () -> Dnsresolver.parseTXT("nkn addr"));
        }
    }
}
