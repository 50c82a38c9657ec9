/*
 * Exercises Control without its window: a TCP server on a free loopback port fed whole, split and
 * byte-by-byte frames, an interleave manager that sends frames unasked, traces written from two
 * threads, and 16-bit parameters whose bytes straddle UDP datagrams. Each test gets a Control
 * built after Protocol.initMessages(). connectTCP starts the blocking startServer in a thread and
 * retries the connection until the server listens.
 */
package simulateur;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static simulateur.OutilsDeTest.*;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import javax.swing.JTextArea;

import org.junit.Before;
import org.junit.Test;

import widgets.Potentiometer;

/**
 * Control as other programs use it: TCP, frames sent by themselves, and the protocol's rules.
 */
public class ControlTest {
    private final JTextArea trace = new JTextArea();
    private Control ctrl;

    // a Control joined to an applet, as the GUI's: its stopServer() does not leave the program
    @Before
    public void createControl() {
        Protocol.initMessages();
        ctrl = new Control(new MesTraces(), new AppletSimulateur());
    }

    private Socket connectTCP() throws Exception {
        int port = freePort();
        Thread t = new Thread(() -> ctrl.startServer(port, true));
        t.start();
        // Retries every 100 ms, 51 tries in all, while nothing listens on the port yet; join then
        // waits up to 5 s for startServer to return after accepting.
        for (int i = 0; ; i++) {
            try {
                Socket s = new Socket(InetAddress.getLoopbackAddress(), port);
                s.setSoTimeout(5000);
                t.join(5000);
                return s;
            } catch (ConnectException e) {
                if (i == 50)
                    throw e;
                Thread.sleep(100);
            }
        }
    }

    private static byte[] read(Socket s, int n) throws Exception {
        byte[] b = new byte[n];
        // readFully blocks until all n bytes arrive, however TCP splits them.
        new DataInputStream(s.getInputStream()).readFully(b);
        return b;
    }

    @Test
    public void tcpServerAnswersJoinsASplitMessageAndStops() throws Exception {
        new Potentiometer(0, 0x7FFF, 1, "Pot", "", (byte) 0x3C, ctrl);
        Socket s = connectTCP();
        OutputStream out = s.getOutputStream();
        out.write(bytes(0x3C, 0x01, 0x23));
        assertArrayEquals(bytes(0x3C, 0x01, 0x23, 0, 0, 0), read(s, 6));
        out.write(bytes(0x3C, 0x12));
        // The 300 ms gaps check that the server keeps the partial frame and completes it with the
        // later bytes.
        Thread.sleep(300);
        out.write(0x34);
        assertArrayEquals(bytes(0x3C, 0x12, 0x34, 0, 0, 1), read(s, 6));
        for (int b : new int[] {0x3C, 0x56, 0x78}) {
            out.write(b);
            Thread.sleep(300);
        }
        assertArrayEquals(bytes(0x3C, 0x56, 0x78, 0, 0, 2), read(s, 6));
        ctrl.stopServer();
        // After stopServer the server side is closed, so the read sees end of stream.
        assertEquals(-1, s.getInputStream().read());
    }

    @Test
    public void interleaveManagerSendsFramesEveryDelay() throws Exception {
        Potentiometer delay = new Potentiometer(0, 400, 1, "Delay", "ms", (byte) 0x50, ctrl);
        ctrl.setInterleaveManager(delay);
        Socket s = connectTCP();
        long begin = System.currentTimeMillis();
        for (int i = 0; i < 3; i++)
            assertArrayEquals(bytes(0x50, 0, 200, 0), Arrays.copyOf(read(s, 6), 4));
        // Three frames taking at least 300 ms show they are spaced in time rather than sent at
        // once.
        assertTrue(System.currentTimeMillis() - begin >= 300);
        ctrl.stopServer();
    }

    // the listening thread, the sending thread and the window's buttons trace at once
    @Test
    public void tracesWrittenByTwoThreadsAtOnceKeepTheLastFiftyLines() throws Exception {
        MesTraces traces = new MesTraces(trace);
        // A Vector, since both threads may add to it.
        List<Throwable> faults = new Vector<Throwable>();
        Runnable write = () -> {
            try {
                for (int i = 0; i < 1000; i++)
                    traces.write("line\n");
            } catch (RuntimeException e) {
                faults.add(e);
            }
        };
        Thread other = new Thread(write);
        other.start();
        write.run();
        other.join();
        assertEquals("[]", faults.toString());
        // Of the 2000 lines written, exactly the last 50 remain, and neither thread threw an
        // exception.
        assertEquals("line\n".repeat(50), trace.getText());
    }

    @Test
    public void parametersKeepTheirSixteenBitsAndLeftoverBytesJoinTheNextRead() throws Exception {
        assertArrayEquals(bytes(0x41, 0xFF, 0xFE), new message(0x41, -2, "").getBytesBuffer());
        // -2 becomes FF FE; 0x8081, above the signed range, keeps its 16 bits as 80 81.
        assertArrayEquals(bytes(0x42, 0x80, 0x81), new message(0x42, 0x8081, "").getBytesBuffer());
        int port = freePort();
        ctrl = new Control(new MesTraces(trace));
        DatagramSocket client = clientUDP(() -> ctrl.startServer(port, false), trace::getText, port);
        send(client, 0x41);
        send(client, 0xFF, 0xFE, 0x42, 0x80);
        send(client, 0x81);
        waitFor(trace::getText, "[In ] 41 - FFFE (    -2)");
        // The frames come over three datagrams, 41 | FF FE 42 80 | 81, and leftover bytes wait for
        // the next one; 0x8081 prints as -32639, that is 32897 − 65536.
        waitFor(trace::getText, "[In ] 42 - 8081 (-32639)");
        client.close();
    }
}
