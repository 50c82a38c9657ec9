/*
 * Checked exception holding the code op byte and 16-bit parameter of a message; both getters
 * return them unchanged.
 */
package simulateur;

public class ExceptionCodeInconnu extends java.lang.Exception{
    byte codeOp;
    short data;

    ExceptionCodeInconnu(byte code, short value){
        codeOp = code;
        data = value;
    }

    ExceptionCodeInconnu(byte code, short value, String mesg){
        super(mesg);
        codeOp = code;
        data = value;
    }
    public byte getCodeOp(){
        return codeOp;
    }
    public short getData(){
        return data;
    }
}
