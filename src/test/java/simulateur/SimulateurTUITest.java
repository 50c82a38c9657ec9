/*
 * Runs main as a command line: -? prints the usage text, and an unknown option prints an error
 * line before it. With -TUI <port> the program runs in text mode, where the trace goes to standard
 * output while a loopback UDP client exchanges frames. Standard output is swapped for a buffer and
 * put back after each test.
 */
package simulateur;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static simulateur.OutilsDeTest.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.DatagramSocket;

import org.junit.After;
import org.junit.Test;

public class SimulateurTUITest {
    private final PrintStream stdout = System.out;
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    private void captureStdout() {
        // Auto-flush puts each trace line in the buffer at once for waitFor to see.
        System.setOut(new PrintStream(out, true));
    }

    @After
    public void restoreStdout() {
        System.setOut(stdout);
    }

    @Test
    public void printsTheUsageAndRefusesAnUnknownOption() {
        captureStdout();
        SimulateurTUI.main(new String[] {"-?"});
        assertTrue(out.toString().startsWith("Usage : "));
        assertTrue(out.toString().contains("-TUI <port> : start in text mode"));
        // Emptied so the second check sees only the -X output.
        out.reset();
        SimulateurTUI.main(new String[] {"-X"});
        assertTrue(out.toString().startsWith("Error : option '-X' not supported." + System.lineSeparator()
                                             + System.lineSeparator() + "Usage : "));
    }

    @Test
    public void textModeTracesMessagesAndAnswersAnUnknownCodeWithTheErrorFrame() throws Exception {
        captureStdout();
        int port = freePort();
        DatagramSocket client = clientUDP(() -> SimulateurTUI.main(new String[] {"-TUI", "" + port}),
                                          out::toString, port);
        send(client, 0x50, 0, 0);
        waitFor(out::toString, "[In ] 50 - 0000 (     0) // ");
        send(client, 0x7F, 0, 0);
        // An unknown code, 0x7F, gets the frame FF 0000 in reply.
        assertArrayEquals(bytes(0xFF, 0, 0), receive(client));
        waitFor(out::toString, "[In ] 7F - 0000 (     0) // Unrecognized error code");
        send(client, 0x51, 0x12, 0x34);
        // 0x1234 prints as 4660.
        waitFor(out::toString, "[In ] 51 - 1234 (  4660)");
        client.close();
    }
}
