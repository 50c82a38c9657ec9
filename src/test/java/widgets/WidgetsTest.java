/*
 * Calls the widgets' updateValue directly with arrays indexed by operation code, each slot holding
 * a received flag and a 16-bit value, and checks the single reply message; it also checks that
 * BoundedTextArea keeps only its last lines.
 */
package widgets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

import simulateur.BoundedTextArea;
import simulateur.Control;
import simulateur.MesTraces;
import simulateur.message;

public class WidgetsTest {
    private final Control ctrl = new Control(new MesTraces());
    private final boolean[] status = new boolean[100];
    private final short[] values = new short[100];

    /**
     * Marks the code received and stores the value cut to 16 bits; the flag stays set for the rest
     * of the test.
     */
    private byte[] answer(Widget w, int codeOp, int value) {
        status[codeOp] = true;
        values[codeOp] = (short) value;
        List<message> m = w.updateValue(status, values);
        assertEquals(1, m.size());
        return m.get(0).getBytesBuffer();
    }

    @Test
    public void inputWidgetsTakeTheValueAndEchoIt() {
        Potentiometer p = new Potentiometer(0, 1023, 1, "Pot", "", (byte) 0x50, ctrl);
        // 300 is 0x012C.
        assertArrayEquals(new byte[] {0x50, 0x01, 0x2C}, answer(p, 0x50, 300));
        assertEquals(300, p.getValue());
        ValueField v = new ValueField(-100, 100, 1, "Field", "", (byte) 0x51, ctrl);
        // -5 is sent as FF FB.
        assertArrayEquals(new byte[] {0x51, (byte) 0xFF, (byte) 0xFB}, answer(v, 0x51, -5));
        assertEquals(-5, v.getValue());
    }

    @Test
    public void outPotentiometerOnlyReportsItsOwnValue() {
        OutPotentiometer o = new OutPotentiometer(0, 1023, 1, "Out", "", (byte) 0x52, ctrl);
        // The 7 sent is ignored: the reply carries the widget's own 511, which is 0x01FF.
        assertArrayEquals(new byte[] {0x52, 0x01, (byte) 0xFF}, answer(o, 0x52, 7));
        assertEquals(511, o.getValue());
    }

    @Test
    public void boundedTextAreaKeepsItsLastAppends() {
        BoundedTextArea area = new BoundedTextArea(2);
        area.append("a\n");
        area.append("b\n");
        area.append("c\n");
        // Limited to two, the area drops "a" on the third append.
        assertEquals("b\nc\n", area.getText());
        area.removeFirst();
        assertEquals("c\n", area.getText());
    }
}
