/*
 * Accumulates protocol messages into one outgoing frame. Each added message contributes its raw
 * bytes to a growing byte list and a text entry to two descriptions, one on a single line and one
 * with a line per message. getBytes flattens the list into the array that is actually sent.
 */
package simulateur;

import java.util.ArrayList;
import java.util.List;

public class Trame {
    private List<Byte> buffer;
    private String monoLineDescription="[Out] ";
    private String printableDescription="";
    
    public Trame() {
        buffer= new ArrayList<Byte>();
    }
    
    public Trame(message msg) {
        this();
        add(msg);
    }
    
    public Trame(List<message> list) {
        this();
        addAll(list);
    }
    
    public void add(message msg) {
        // Null messages are skipped, so addAll over a list that contains nulls still succeeds.
        if(msg!=null) {
            byte[] tmp=msg.getBytesBuffer();
            for (int i=0;i<tmp.length;i++) {
                buffer.add(tmp[i]);
            }
            monoLineDescription+=" "+msg.toString();
            printableDescription+="\n[Out] "+msg.toString();
            // Codes are signed bytes, so codes 0x80 to 0xFF read as negative and get no protocol
            // description appended.
            if (msg.getCodeOp()>=0) {
                printableDescription+=" // "+Protocol.getMessage(msg.getCodeOp());
            }
        }
    }
   
    public byte[] getBytes() {
        // A fresh array is built on each call, so the caller may alter it without affecting the
        // frame.
        byte[] buf=new byte[buffer.size()];
        for (int i=0;i<buf.length;i++) {
            buf[i]=buffer.get(i);
        }
        return(buf);
    }
    
    public String getMonoLineDescription() {
        return(monoLineDescription);
    }
    
    public String getPrintableDescription() {
        return(printableDescription);
    }
    
    public void addAll(List<message> list) {
        if (list!=null) {
            for (message msg: list) {
                add(msg);
            }
        }
    }
    
    public int size() {
        return(buffer.size());
    }
    
}
