package simulateur;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.function.Supplier;

import javax.swing.AbstractButton;

/**
 * Helpers shared by the tests: components found in a window, a UDP client on localhost.
 */
public class OutilsDeTest {
    public static byte[] bytes(int... b) {
        byte[] r = new byte[b.length];
        for (int i = 0; i < b.length; i++)
            r[i] = (byte) b[i];
        return r;
    }

    public static int freePort() throws Exception {
        try (DatagramSocket s = new DatagramSocket(0)) {
            return s.getLocalPort();
        }
    }

    public static void waitFor(Supplier<String> text, String expected) throws Exception {
        for (int i = 0; i < 100 && !text.get().contains(expected); i++)
            Thread.sleep(50);
        assertTrue("'" + expected + "' not in:\n" + text.get(), text.get().contains(expected));
    }

    // the first component of that type, a button with that text where a text is given
    public static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component k : c.getComponents()) {
            if (type.isInstance(k) && (text == null || text.equals(((AbstractButton) k).getText())))
                return type.cast(k);
            if (k instanceof Container) {
                T t = find((Container) k, type, text);
                if (t != null)
                    return t;
            }
        }
        return null;
    }

    // starts a UDP server, then sends it the datagram it waits for to know who listens
    public static DatagramSocket clientUDP(Runnable startServer, Supplier<String> trace, int port) throws Exception {
        Thread t = new Thread(startServer);
        t.start();
        waitFor(trace, "[Waiting for a message");
        DatagramSocket client = new DatagramSocket();
        client.setSoTimeout(5000);
        client.connect(InetAddress.getLoopbackAddress(), port);
        send(client, 1);
        t.join(5000);
        return client;
    }

    public static void send(DatagramSocket client, int... b) throws Exception {
        byte[] buf = bytes(b);
        client.send(new DatagramPacket(buf, buf.length));
    }

    public static byte[] receive(DatagramSocket client) throws Exception {
        DatagramPacket p = new DatagramPacket(new byte[100], 100);
        client.receive(p);
        return Arrays.copyOf(p.getData(), p.getLength());
    }
}
