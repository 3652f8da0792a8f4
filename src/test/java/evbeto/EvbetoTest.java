/*
 * Tests the EVM contract resolver against a JSON-RPC process that knows one name under one
 * contract address. It also checks that the four preset chain configs differ by prefix and share
 * the default dial timeout.
 */
package evbeto;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Set;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;

class EvbetoTest {
    @Test
    void resolvesThroughTheContract() throws Exception {
        String contract = "0x00000000000000000000000000000000000000aa";
        try (EvmStandIn evm = new EvmStandIn(contract, "alice=alice.addr")) {
            Config c = new Config();
            c.setRpcServer(evm.rpc);
            c.setContractAddress(contract);
            Config merged = Evbeto.mergeConfig(c);
            // A config that sets no prefix takes the Ethereum preset's prefix during the merge.
            assertEquals(Evbeto.getDefaultEthereumConfig().getPrefix(), merged.getPrefix());
            Resolver r = Evbeto.newResolver(c);
            assertEquals("alice.addr", r.resolve(merged.getPrefix() + "alice"));
            assertEquals("", r.resolve("DNS:alice"));
            assertThrows(Exception.class, () -> r.resolve(merged.getPrefix() + "bob"));
            // A new Resolver built on the same merged config but a different contract address can
            // no longer resolve alice, which shows that lookups depend on the contract address.
            merged.setContractAddress("0x00000000000000000000000000000000000000bb");
            assertThrows(Exception.class, () -> new Resolver(merged).resolve(merged.getPrefix() + "alice"));
        }
    }

    @Test
    void defaultResolvers() throws Exception {
        Config[] presets = {Evbeto.getDefaultEthereumConfig(), Evbeto.getDefaultHarmonyConfig(),
                Evbeto.getDefaultIotexConfig(), Evbeto.getDefaultThetaConfig()};
        // Set.of throws on duplicate elements, so two equal prefixes would fail here even before
        // the size is compared with 4.
        assertEquals(4, Set.of(Stream.of(presets).map(Config::getPrefix).toArray()).size());
        assertTrue(Stream.of(presets).allMatch(p -> p.getDialTimeout() == Evbeto.DefaultDialTimeout));
        ixrator.ResolverArray rs = Evbeto.newDefaultResolvers();
        assertEquals(4, rs.len());
        // The fourth default resolver gives an empty string for input that carries none of its
        // prefix.
        assertEquals("", rs.get(3).resolve("no prefix"));
    }
}
