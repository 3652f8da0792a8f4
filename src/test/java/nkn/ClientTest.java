/*
 * Client tests against one node process shared by the whole class. They cover encrypted and
 * unencrypted messaging with replies, Java callbacks on the message and connect channels, replies
 * from a mix of clients, publishing to subscribers, and error cases. They also check the seed
 * lookups a client makes around close, resolution through DNS and EVM resolvers, and the resolver
 * depth limit. Each test picks its own seed numbers, so client addresses don't collide on the
 * shared node.
 */
package nkn;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;
import dnsresolver.Dnsmasq;
import evbeto.EvmStandIn;
import evbeto.Evbeto;
import ixrator.ResolverArray;
import ixrator.StringArray;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.jupiter.api.Test;

class ClientTest {
    /**
     * This node is shared by every test in the class and is never closed here.
     */
    static final NodeStandIn node = NodeStandIn.shared();

    static Client client(int seed, boolean allowUnencrypted) throws Exception {
        ClientConfig conf = node.clientConfig();
        conf.setAllowUnencrypted(allowUnencrypted);
        return client(seed, conf);
    }

    static Client client(int seed, ClientConfig conf) throws Exception {
        Client c = new Client(Nkn.newAccount(NknTest.seed(seed)), "c" + seed, conf);
        // Waits for the first connect event. The node reported must be reachable at the seed's
        // host and port.
        assertEquals(node.seed, "http://" + c.getOnConnect().next().getRPCAddr());
        return c;
    }

    @Test
    void messaging() throws Exception {
        // a refuses unencrypted messages and b accepts them.
        Client a = client(10, false), b = client(11, true);
        StringArray toB = new StringArray(b.address());
        // The returned channel receives the replies to this message.
        OnMessage replies = a.sendText(toB, "hello", null);
        Message m = b.getOnMessage().nextWithTimeout(5000);
        assertEquals(a.address(), m.getSrc());
        assertEquals("hello", new String(m.getData()));
        assertEquals(Nkn.TextType, m.getType());
        assertTrue(m.getEncrypted());
        // a expects a reply, so the message arrives without the no-reply flag.
        assertFalse(m.getNoReply());
        m.replyBinary(new byte[] {1, 2});
        Message r = replies.nextWithTimeout(5000);
        assertEquals(b.address(), r.getSrc());
        assertArrayEquals(new byte[] {1, 2}, r.getData());
        assertEquals(Nkn.BinaryType, r.getType());
        assertTrue(r.getEncrypted());

        MessageConfig mc = new MessageConfig();
        mc.setUnencrypted(true);
        mc.setNoReply(true);
        // With noReply set, no reply channel is made and sendBinary returns null.
        assertNull(a.sendBinary(toB, new byte[] {3}, mc));
        m = b.getOnMessage().nextWithTimeout(5000);
        assertArrayEquals(new byte[] {3}, m.getData());
        // b receives the plain message only because it was created with allowUnencrypted.
        assertFalse(m.getEncrypted());
        assertTrue(m.getNoReply());

        // A Java callback gets what b sends to a, and the node a is told of on reconnecting.
        CompletableFuture<Message> got = new CompletableFuture<>();
        // a's incoming messages now go to the callback, which completes the future with the first
        // one.
        a.setOnMessage(new OnMessage(1, got::complete));
        b.sendText(new StringArray(a.address()), "hi", null);
        assertEquals("hi", new String(got.get(5, TimeUnit.SECONDS).getData()));
        CompletableFuture<Node> connected = new CompletableFuture<>();
        a.getOnConnect().setCallback(connected::complete);
        // reconnect(null) makes a connect again. The node passed to the connect callback must be
        // the one getNode returns afterwards.
        a.reconnect(null);
        assertEquals(connected.get(5, TimeUnit.SECONDS), a.getNode());
        a.close();
        b.close();
    }

    @Test
    void everyReplyReachesTheSender() throws Exception {
        Client a = client(24, false), b = client(26, false);
        MultiClient m = MultiClientTest.multiClient(node, 25);
        StringArray dests = new StringArray(b.address());
        dests.append(m.address());
        // One send to two destinations returns a single channel for both replies.
        OnMessage replies = a.sendBinary(dests, new byte[] {1}, null);
        b.getOnMessage().nextWithTimeout(5000).replyText("b");
        m.getOnMessage().nextWithTimeout(5000).replyText("m");
        Thread.sleep(500);
        // The replies are gathered in a set, so the order in which b and m answer does not matter.
        Set<String> got = new HashSet<>();
        for (int i = 0; i < 2; i++) got.add(new String(replies.nextWithTimeout(5000).getData()));
        assertEquals(Set.of("b", "m"), got);
        a.close();
        b.close();
        m.close();
    }

    @Test
    void publishReachesSubscribers() throws Exception {
        Client a = client(14, false), b = client(15, false);
        // The identifier "c15" is b's own name ("c" plus its seed), so messages published to
        // "news" reach b.
        b.subscribe("c15", "news", 100, "", null);
        a.publishText("news", "extra", null);
        Message m = b.getOnMessage().nextWithTimeout(5000);
        assertEquals("extra", new String(m.getData()));
        // Published messages arrive flagged no-reply.
        assertTrue(m.getNoReply());
        a.close();
        b.close();
    }

    @Test
    void errors() throws Exception {
        Client a = client(12, false), b = client(13, false);
        StringArray toB = new StringArray(b.address());
        // An empty JSON array gives no destination at all.
        Exception e = assertThrows(Exception.class, () -> a.sendText(new StringArray("[]"), "x", null));
        assertEquals(Nkn.getErrNoDestination().getMessage(), e.getMessage());
        // A payload of 4000001 bytes goes over the size limit for messages.
        e = assertThrows(Exception.class, () -> a.sendBinary(toB, new byte[4000001], null));
        assertEquals(Nkn.getErrMessageOversize().getMessage(), e.getMessage());

        // b drops the unencrypted message and gets the encrypted one sent after it.
        MessageConfig mc = new MessageConfig();
        mc.setUnencrypted(true);
        // b was created without allowUnencrypted, so it drops this message and reads "sealed"
        // first.
        a.sendText(toB, "plain", mc);
        a.sendText(toB, "sealed", null);
        assertEquals("sealed", new String(b.getOnMessage().nextWithTimeout(5000).getData()));

        a.close();
        assertTrue(a.isClosed());
        e = assertThrows(Exception.class, () -> a.sendText(toB, "x", null));
        // After close, sending fails with ErrClosed, which is compared through its error() text.
        assertEquals(Nkn.getErrClosed().error(), e.getMessage());
        b.close();
    }

    @Test
    void closedClientDoesNotConnectAgain() throws Exception {
        // A proxy in front of the node counts the client's asks for a node to connect to.
        AtomicInteger asks = new AtomicInteger();
        HttpClient http = HttpClient.newHttpClient();
        HttpServer proxy = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        // The proxy forwards each request body to the node and returns the node's answer as is. It
        // counts the bodies that contain "getwsaddr".
        proxy.createContext("/", ex -> {
            byte[] body = ex.getRequestBody().readAllBytes();
            if (new String(body).contains("getwsaddr")) asks.incrementAndGet();
            try {
                HttpRequest req = HttpRequest.newBuilder(URI.create(node.seed)).POST(HttpRequest.BodyPublishers.ofByteArray(body)).build();
                byte[] answer = http.send(req, HttpResponse.BodyHandlers.ofByteArray()).body();
                ex.sendResponseHeaders(200, answer.length);
                ex.getResponseBody().write(answer);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            ex.close();
        });
        proxy.start();
        ClientConfig conf = new ClientConfig();
        // The proxy is the only seed, so every RPC the client makes passes through the counter.
        conf.setSeedRPCServerAddr(new StringArray("http://127.0.0.1:" + proxy.getAddress().getPort()));
        Client a = client(27, conf);
        a.close();
        // The pause leaves time for any connect attempt after close. Exactly one lookup, the first
        // connect, is allowed.
        Thread.sleep(500);
        assertEquals(1, asks.get());
        proxy.stop(0);
    }

    @Test
    void sendsToResolvedNames() throws Exception {
        Client b = client(16, false);
        String contract = "0x00000000000000000000000000000000000000aa";
        // Both resolvers map "bob" to b's address: the DNS one through the TXT record for
        // _nkn.bob.test, the EVM one through the contract's name "bob".
        try (Dnsmasq dns = new Dnsmasq("_nkn.bob.test,nkn address=" + b.address());
                EvmStandIn evm = new EvmStandIn(contract, "bob=" + b.address())) {
            dnsresolver.Config dc = new dnsresolver.Config();
            dc.setDnsServer(dns.server);
            evbeto.Config ec = new evbeto.Config();
            ec.setRpcServer(evm.rpc);
            ec.setContractAddress(contract);
            ResolverArray resolvers = new ResolverArray(new dnsresolver.Resolver(dc));
            resolvers.append(new evbeto.Resolver(ec));
            ClientConfig conf = node.clientConfig();
            conf.setResolvers(resolvers);
            Client a = client(17, conf);
            String eth = Evbeto.getDefaultEthereumConfig().getPrefix() + "bob";
            // The Ethereum-prefixed name resolves to b's address without sending anything.
            assertEquals(b.address(), a.resolveDest(eth));
            // Here the destination is given as JSON array text.
            a.sendText(new StringArray("[\"DNS:bob.test\"]"), "by dns", null);
            assertEquals("by dns", new String(b.getOnMessage().nextWithTimeout(5000).getData()));
            a.sendText(new StringArray(eth), "by eth", null);
            assertEquals("by eth", new String(b.getOnMessage().nextWithTimeout(5000).getData()));
            a.close();
        }
        b.close();
    }

    @Test
    void resolvingStopsAtResolverDepth() throws Exception {
        ClientConfig conf = node.clientConfig();
        // The resolver strips one leading x per pass and returns "" for anything else. With depth
        // 2, "xxa" takes two passes to reach "a"; "xxxa" would need three, so it fails with
        // ErrResolveLimit.
        conf.setResolvers(new ResolverArray(v -> v.startsWith("x") ? v.substring(1) : ""));
        conf.setResolverDepth(2);
        Client a = client(18, conf);
        assertEquals("a", a.resolveDest("xxa"));
        Exception e = assertThrows(Exception.class, () -> a.resolveDest("xxxa"));
        assertEquals(Nkn.getErrResolveLimit().getMessage(), e.getMessage());
        a.close();

        // A resolver array holding a null entry. This client is built directly, without waiting
        // for a connection, and resolveDest fails with ErrInvalidResolver.
        conf.setResolvers(new ResolverArray(null));
        Client b = new Client(Nkn.newAccount(NknTest.seed(28)), "", conf);
        e = assertThrows(Exception.class, () -> b.resolveDest("x"));
        assertEquals(Nkn.getErrInvalidResolver().getMessage(), e.getMessage());
        b.close();
    }
}
