package simulateur;

import java.util.ArrayList;
import java.util.List;

/**
 * Static protocol table shared by all classes: the text for each code op, a list of error
 * descriptions, and the special code ops for interleave, end and error. initMessages sets these
 * constants at every call but builds the tables only once, filling every slot with an invalid-code
 * text and slot 0 with the frame-number text. The setters call it lazily, and ListeningThread uses
 * the getters to annotate its trace lines.
 */
public class Protocol {
    private static List<String> messages = null;
    private static List<ErrorDescription> errors = null;
    public static int maxCodeOp = 100;
    public static byte interleaveCodeOp = 50;
    public static boolean isEndMessage = false;
    public static byte endCodeOp = -128;
    public static short endParam = -32640;
    public static byte errorCodeOp = -1;
    private static final String errorDefaultMessage = "Unrecognized error code";

    
    public static void initMessages(){
        initMessages(100,(byte)50,(byte)-128,(short)-32640,(byte)-1,false);
    }
    /**
     * The constants are overwritten at every call, but the message table keeps the size given by
     * the first call.
     */
    public static void initMessages(int nbCodeOp, byte interleaveCode, byte endCode, short endParameter, byte errorCode, boolean isEndMessage){
       
        maxCodeOp = nbCodeOp;
        interleaveCodeOp = interleaveCode;
        endCodeOp = endCode;
        endParam = endParameter;
        errorCodeOp = errorCode;
        Protocol.isEndMessage = isEndMessage;
        //Messages array creation
        if (messages == null){
            messages = new ArrayList<String>(maxCodeOp);
            for (int i = 0; i < maxCodeOp; i++) messages.add(i, "Invalid codeOp. Operation skiped.");
            messages.set(0, "Frame number");
        }
        //Error Array creation
        if (errors == null){
            errors = new ArrayList<ErrorDescription>();
        }
    }
    
    
    
    
    /**
     * Replaces the text when codeOp already has a slot; otherwise inserts it at that index, which
     * shifts later entries.
     */
    public static void setMessage(byte codeOp, String msg){
    	if (messages == null) Protocol.initMessages();
        if ((codeOp < messages.size()) && (messages.get(codeOp)!= null))
            messages.set(codeOp, msg);
        else
            messages.add(codeOp, msg);
    }
    
    public static void setErrorMessage(short param, String msg){
    	if (errors == null) Protocol.initMessages();
        errors.add(new ErrorDescription(param,msg));
    }
    
    public static String getMessage(int codeOp){
        return getMessage((byte)codeOp);
    }
    
    public static String getMessage(byte codeOp){
    	if ((codeOp < 0) || (codeOp > maxCodeOp)) return "Unrecognized code operation";
        return messages.get(codeOp);
    }
    
    public static String getErrorMessage(int param){
        return getErrorMessage((short)param);
    }
    
    /**
     * Linear search for the first description with a matching parameter; with duplicates the
     * earliest added wins, and with no match the default text is returned.
     */
    public static String getErrorMessage(short param){
        String s = errorDefaultMessage;
        int i = 0;
        while((i < errors.size()) && (param != errors.get(i).param)) i++;
        if (i < errors.size()) s = errors.get(i).msg;
        return s;
    }
}
