package evbeto;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/** The EVM JSON-RPC stand-in (target/stubs/evm) on a free loopback port, for a test. */
public final class EvmStandIn implements AutoCloseable {
    private final Process process;
    /** The RPC server's address, http://HOST:PORT. */
    public final String rpc;

    /** Starts the stand-in with the resolver contract's address and names, each "NAME=ADDRESS". */
    public EvmStandIn(String contract, String... names) throws IOException {
        List<String> cmd = new ArrayList<>(List.of("target/stubs/evm", "-contract", contract));
        for (String n : names) cmd.addAll(List.of("-name", n));
        process = new ProcessBuilder(cmd).start();
        rpc = "http://" + new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
    }

    @Override
    public void close() {
        process.destroy();
    }
}
