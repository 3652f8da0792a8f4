import ixrator.StringArray;
import nkn.*;

/** Two clients on the node at args[0]: alice sends a text, bob prints it and replies, alice prints the reply. */
public class Chat {
    static Client client(String name, String seedRPC) throws Exception {
        ClientConfig conf = new ClientConfig();
        conf.setSeedRPCServerAddr(new StringArray(seedRPC));
        Client c = new Client(new Account(Nkn.randomBytes(32)), name, conf);
        c.getOnConnect().next();
        return c;
    }

    public static void main(String[] args) throws Exception {
        Client alice = client("alice", args[0]), bob = client("bob", args[0]);
        OnMessage replies = alice.sendText(new StringArray(bob.address()), "Hello, bob!", null);
        Message m = bob.getOnMessage().nextWithTimeout(5000);
        System.out.println("bob got: " + new String(m.getData()));
        m.replyText("Hi, alice!");
        System.out.println("alice got: " + new String(replies.nextWithTimeout(5000).getData()));
        alice.close();
        bob.close();
    }
}
