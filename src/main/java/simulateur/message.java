/*
 * Holds one protocol message as a byte array plus a text form of its parameter. The usual layout
 * is three bytes: the operation code followed by the high and low bytes of a 16-bit parameter. The
 * byte-array constructor accepts any layout instead, and the int overloads narrow their inputs
 * before delegating.
 */
package simulateur;

/**
 * Description d'un message du protocole (code opération + paramètre)
 */
public class message {
    private byte[] buffer;
    private String printableParam;

    public message(byte[] b, String printableParam) {
        // The array is kept as given, not copied; getBytesBuffer returns this same array, and
        // toString and getCodeOp need it to be non-empty.
        buffer=b;
        this.printableParam=printableParam;
    }
    
    public message(byte c,short p,String printableParam) {
        buffer=new byte[3];
        buffer[0]=c;
        buffer[1]=Convert.short2HighByte(p);
        buffer[2]=Convert.short2LowByte(p);
        this.printableParam=printableParam;
    }
    
    public message(int c,int p,String printableParam) {
        // The cast keeps only the low 8 bits of c, so c=200 becomes -56 and getCodeOp reports a
        // negative code.
        this((byte)c,Convert.int2param(p),printableParam);
    }
    
    public message(int c, int p, int printableParam) {
        // The printable text is right-aligned to six characters, so 42 becomes "    42".
        this(c,Convert.int2param(p),String.format("%6d",printableParam));
    }
    
    public message(int c, short p, int printableParam) {
        this(c,p,String.format("%6d",printableParam));
    }
    
    public String toString() {
        return(Convert.bytes2Hexa(buffer)+"("+buffer[0]+"#"+printableParam+")");
    }
    
    public byte[] getBytesBuffer() {
        return(buffer);
    }

    public byte getCodeOp() {
        return(buffer[0]);
    }

    public String getPrintableParam() {
        return(printableParam);
    }
}
