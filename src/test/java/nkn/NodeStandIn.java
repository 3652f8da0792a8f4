package nkn;

import ixrator.StringArray;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;

/** The stand-in node (target/stubs/node) on a free loopback port, for a test. */
public final class NodeStandIn implements AutoCloseable {
    private final Process process;
    /** The seed RPC server address, http://HOST:PORT. */
    public final String seed;

    /** Starts the node with the starting balances, each "ADDRESS=AMOUNT". */
    public NodeStandIn(String... balances) throws IOException {
        List<String> cmd = new ArrayList<>(List.of("target/stubs/node", "-addr", "127.0.0.1:0"));
        for (String b : balances) cmd.addAll(List.of("-balance", b));
        process = new ProcessBuilder(cmd).redirectError(ProcessBuilder.Redirect.INHERIT).start();
        String addr = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (addr == null) {
            process.destroy();
            throw new IOException("the stand-in node did not start");
        }
        seed = "http://" + addr;
    }

    private static NodeStandIn shared;

    /** One node for the tests that need no starting balances; it stops when the JVM exits. */
    public static synchronized NodeStandIn shared() {
        if (shared == null) {
            try {
                shared = new NodeStandIn();
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            Runtime.getRuntime().addShutdownHook(new Thread(shared::close));
        }
        return shared;
    }

    /** The seed RPC server addresses: the node's alone. */
    public StringArray seeds() {
        return new StringArray(seed);
    }

    public RPCConfig rpcConfig() {
        RPCConfig conf = new RPCConfig();
        conf.setSeedRPCServerAddr(seeds());
        return conf;
    }

    public ClientConfig clientConfig() {
        ClientConfig conf = new ClientConfig();
        conf.setSeedRPCServerAddr(seeds());
        return conf;
    }

    @Override
    public void close() {
        process.destroy();
    }
}
