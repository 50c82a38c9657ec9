/*
 * Pairs an error parameter with its text for Protocol.getErrorMessage.
 */
package simulateur;

public class ErrorDescription {
	public short param;
	public String msg;
	
	public ErrorDescription(short errorParam, String errorMsg){
		param = errorParam;
		msg = errorMsg;
	}

}
