/*
 * Drives the graphical mode end to end. Before each test the program starts with no arguments, a
 * free port is typed beside Start Server, and the button is clicked on the event thread. A
 * loopback UDP client then sends the datagram the server waits for. Tests send frames made of an
 * operation code and a 16-bit parameter, high byte first, and check the replies, the trace text
 * and the widget values. Replies compared in full end with three bytes whose last goes 0, 1, 2
 * with each answer.
 */
package simulateur;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.fail;
import static simulateur.OutilsDeTest.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.event.MouseEvent;
import java.net.DatagramSocket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JSlider;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToggleButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import widgets.DifferentialSaberTooth;
import widgets.GPS;
import widgets.InteractiveMap;

/**
 * The graphic mode's jobs: the program started as a user starts it, its server started
 * with the "Start Server" button, and a UDP client on localhost.
 */
public class AppletSimulateurTest {
    private JFrame frame;
    private AppletSimulateur applet;
    private JTextArea trace;
    private DatagramSocket client;

    @Before
    public void startServer() throws Exception {
        SimulateurTUI.main(new String[0]);
        Frame[] frames = Frame.getFrames();
        // The last entry of Frame.getFrames() is taken as the window main has just opened.
        frame = (JFrame) frames[frames.length - 1];
        applet = find(frame, AppletSimulateur.class, null);
        trace = find(applet, JTextArea.class, null);
        JButton start = find(applet, JButton.class, "Start Server");
        int port = freePort();
        find(start.getParent(), JTextField.class, null).setText("" + port);
        // clicked as a user clicks it: the window must not wait for the client
        FutureTask<Void> click = new FutureTask<Void>(start::doClick, null);
        EventQueue.invokeLater(click);
        // get() throws a TimeoutException after 5 s if the button's action has not returned, which
        // is how the rule above is checked.
        click.get(5, TimeUnit.SECONDS);
        // The server already runs, so the start action is empty; clientUDP waits for "[Waiting for
        // a message" in the trace and sends the one-byte datagram that tells the server where the
        // client is.
        client = clientUDP(() -> {}, trace::getText, port);
        waitFor(find(applet, JCheckBox.class, null)::getText, "Client connected (UDP)");
    }

    @After
    public void close() {
        client.close();
        frame.dispose();
    }

    private byte[] ask(int... message) throws Exception {
        send(client, message);
        return receive(client);
    }

    @Test
    public void withNoOptionOpensTheWindowWithItsThreeTabs() {
        assertEquals("Simulateur de débogage", frame.getTitle());
        JTabbedPane tabs = find(frame, JTabbedPane.class, null);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Textual trace", tabs.getTitleAt(0));
        assertEquals("Hardware interface", tabs.getTitleAt(1));
        assertEquals("GPS", tabs.getTitleAt(2));
    }

    @Test
    public void startServerShowsTheClientConnectedAndTracesMessages() throws Exception {
        JCheckBox status = find(applet, JCheckBox.class, null);
        assertEquals("Client connected (UDP)", status.getText());
        assertEquals(Color.GREEN, status.getBackground());
        ask(0x50, 0, 0);
        // The parameter appears in hex and as a signed decimal padded to six characters; the Out
        // line begins with the reply's first three bytes, 0x01FF being 511.
        waitFor(trace::getText, "[In ] 50 - 0000 (     0) // Voltage of primary cell");
        waitFor(trace::getText, "[Out] 5001FF(80#   511) // Voltage of primary cell");
    }

    @Test
    public void statusSensorsAnswerTheirValuesThenTheFrameNumber() throws Exception {
        assertArrayEquals(bytes(0x50, 0x01, 0xFF, 0, 0, 0), ask(0x50, 0, 0));
        // Two frames in one datagram get one reply holding both answers, and the trailing byte has
        // gone from 0 to 1.
        assertArrayEquals(bytes(0x51, 0x01, 0xFF, 0x4C, 0xFF, 0xFF, 0, 0, 1), ask(0x51, 0, 0, 0x4C, 0, 0));
    }

    @Test
    public void saberToothStartsDrivesStopsAndTimesOut() throws Exception {
        DifferentialSaberTooth saberTooth = find(applet, DifferentialSaberTooth.class, null);
        assertArrayEquals(bytes(0x4D, 0x4D, 0x4D, 0, 0, 0), ask(0x4D, 0x4D, 0x4D));
        assertArrayEquals(bytes(0x41, 0, 0x10, 0x44, 0, 5, 0, 0, 1), ask(0x41, 0, 0x10, 0x44, 0, 5));
        // 148 and 138 equal 127 + 16 + 5 and 127 + 16 − 5, where 16 and 5 are the parameters of
        // the 0x41 and 0x44 frames.
        assertEquals(148, saberTooth.getValue((byte) 0x42));
        assertEquals(138, saberTooth.getValue((byte) 0x43));
        assertArrayEquals(bytes(0x4D, 0x41, 0x41, 0, 0, 2), ask(0x4D, 0x41, 0x41));
        assertEquals(127, saberTooth.getValue((byte) 0x42));
        ask(0x4D, 0x4D, 0x4D);
        // With no frame for 1.3 s, the 0x4D value is expected to read 0x4141: this is the time-out
        // of the test's name.
        Thread.sleep(1300);
        assertEquals(0x4141, saberTooth.getValue((byte) 0x4D));
        // Local mode: the manual sliders answer
        find(saberTooth, JToggleButton.class, "Remote").doClick();
        find(saberTooth, JSlider.class, null).setValue(600);
        // 600 is 0x0258; the trailing 4 follows this test's four earlier answers, the unchecked
        // one included.
        assertArrayEquals(bytes(0x49, 0x02, 0x58, 0, 0, 4), ask(0x49, 0, 0));
    }

    @Test
    public void gpsAnswersThePositionsOneAfterTheOther() throws Exception {
        InteractiveMap map = find(applet, InteractiveMap.class, null);
        map.dispatchEvent(new MouseEvent(map, MouseEvent.MOUSE_CLICKED, 0, 0,
                                         map.getWidth() / 2, map.getHeight() / 2, 1, false));
        ByteBuffer first = ByteBuffer.wrap(ask(0x4F, 0, 0));
        assertEquals(0x4F, first.get());
        assertEquals(-180f, first.getFloat(), 0f);
        ByteBuffer second = ByteBuffer.wrap(ask(0x4F, 0, 0));
        assertEquals(12, second.capacity());
        assertEquals(0x4F, second.get());
        assertEquals(45.7855, second.getFloat(), 1e-4);
        assertEquals(4.8830, second.getFloat(), 1e-4);
        // the blue square's middle is the middle of its -180..180 world
        Component world = ((Container) find(applet, GPS.class, null).getComponent(1)).getComponent(0);
        world.dispatchEvent(new MouseEvent(world, MouseEvent.MOUSE_CLICKED, 0, 0, 50, 50, 1, false));
        // This answer is skipped, as after the map click: the expected position comes in the
        // second answer.
        ask(0x4F, 0, 0);
        ByteBuffer third = ByteBuffer.wrap(ask(0x4F, 0, 0));
        assertEquals(0x4F, third.get());
        assertEquals(1.818, third.getFloat(), 1e-3);
        // the time goes on, on the 24-hour clock: in a zone where it is now 15 h
        int hourUTC = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Chooses the GMT offset that gives a local hour of 15: at 10 h UTC, (27 − 10) % 24 − 12 =
        // 5; at 20 h, 7 − 12 = −5; at 2 h, 1 − 12 = −11, giving 15 h the day before.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", (27 - hourUTC) % 24 - 12)));
        assertArrayEquals(bytes(0x48, 0, 15), Arrays.copyOf(ask(0x48, 0, 0), 3));
        byte[] seconds = ask(0x53, 0, 0);
        Thread.sleep(1100);
        // The low byte of the 0x53 parameter must change within 1.1 s.
        assertNotEquals(seconds[2], ask(0x53, 0, 0)[2]);
    }

    @Test
    public void clientErrorCodesAreTracedWithTheirMessage() throws Exception {
        send(client, 0x45, 0x43, 0x4F);
        waitFor(trace::getText, "[In ] 45 - 434F ( 17231) // Too short command");
    }

    @Test
    public void hexadecimalCodeIsSentWhenEndedBy808080() throws Exception {
        JButton sendButton = find(applet, JButton.class, "Send");
        JTextField toSend = find(sendButton.getParent(), JTextField.class, null);
        // The trailing 808080 ends the input and spaces do not matter; the typed frames are
        // answered like a received request, so 50 0000 comes back as 50 01FF.
        toSend.setText("500000 4D4D4D 808080");
        sendButton.doClick();
        assertArrayEquals(bytes(0x50, 0x01, 0xFF, 0x4D, 0x4D, 0x4D, 0, 0, 0), receive(client));
        assertEquals("", toSend.getText());
        toSend.setText("41 0020 808080");
        sendButton.doClick();
        assertArrayEquals(bytes(0x41, 0, 0x20, 0, 0, 1), receive(client));
        sendButton.doClick();
        // The last send emptied the field, so silence is expected: the SocketTimeoutException
        // after 300 ms is the passing case.
        client.setSoTimeout(300);
        try {
            receive(client);
            fail("an empty field sent a frame");
        } catch (SocketTimeoutException e) {
        }
    }
}
