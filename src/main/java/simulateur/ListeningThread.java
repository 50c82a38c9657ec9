/*
 * Reads bytes in a loop from the TCP stream or the UDP socket and splits them into 3-byte
 * messages: one code op byte followed by a 16-bit parameter. Each message is traced and recorded
 * in status and value arrays indexed by code op, which are handed to Control.updateValues. Without
 * end messages the arrays are handed over after each read; with end messages, only when the end
 * code op arrives. Other unknown code ops are answered with an error frame through the shared
 * SendingObject. The loop runs until closeConnection sets stopProcess or, over TCP, the socket
 * stops being connected.
 */
package simulateur;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Socket;

public class ListeningThread extends Thread {
	//an instance of this class runs a thread constantly listening for incoming messages
	private MesTraces messagesTrace = null;
	private int delay = 0;
	private Control simul = null;
	private boolean stopProcess = true;
	private boolean isTCP;

	private SendingObject sendingObject = null;
	private DataInputStream TCPInStream = null;
	private Socket TCPSocket = null;
	private DatagramSocket UDPSocket = null;
	private DatagramPacket UDPPacket;
	public ListeningThread(MesTraces messagesTrace, int delay, Control simul, boolean isTCP, DataInputStream inStream, Socket toClientSocket, DatagramSocket UDPSocket, SendingObject sendingObject){
		//Creation of an instance of ListeningThread
		TCPInStream = inStream;
		this.messagesTrace = messagesTrace;
		this.delay = delay;
		TCPSocket = toClientSocket;
		this.simul = simul;
		this.stopProcess = false;
		this.isTCP = isTCP;
		this.UDPSocket = UDPSocket;
		this.sendingObject = sendingObject;

	} //ListeningThread (Constructeur)

	/**
	 * With propagate true, Control is told so that it can close the sending thread and stop the
	 * server; Control passes false when it is the one closing, which avoids a callback loop. The
	 * run loop exits at its next check of stopProcess.
	 */
	public void closeConnection(boolean propagate){
		messagesTrace.write("[Stopping listening thread (closeConnection called)]\n");
		if (propagate) simul.listeningThreadStopped();
		stopProcess = true;

		TCPInStream = null;
		messagesTrace = null;
		delay = 1000;
		UDPSocket = null; // references released so they can be garbage collected
		TCPSocket = null;
		simul = null;
	}

	/**
	 * UDP has no connection state, so it always counts as connected.
	 */
	private boolean isConnected(){
		if (isTCP)
			return (TCPSocket.isConnected() && (!TCPSocket.isClosed()) && (!TCPSocket.isInputShutdown()) && (!TCPSocket.isOutputShutdown()));
		return true;
	}

	@Override
	public void run(){
		byte[] data = new byte[2048];
		// Holds the bytes of a message that was split across two reads; nb_reste counts them.
		byte[] reste = new byte[3]; 
		int nb_reste = 0;
		int size = 0;

		String host = "";
		if (isTCP) host = " from " + TCPSocket.getInetAddress() + ":"+TCPSocket.getPort() + " TCP";

		byte codeOp;
		short param;
		// Both arrays are sized from Protocol.maxCodeOp when the thread starts and are replaced by
		// new ones after each hand-over.
		boolean[] status = new boolean[Protocol.maxCodeOp];
		short[] values = new short[Protocol.maxCodeOp];

		while (!stopProcess){
			try{
				if (!isConnected()){
					messagesTrace.write("Not connected.\n");
					closeConnection(true);
					return;
				}
				size = 0;
					// Over TCP the thread reads only when bytes are available, so the loop does
					// not block and can still check stopProcess and the connection; UDP receive
					// blocks until a datagram arrives.
					if ((!isTCP) || (0 < TCPInStream.available())){
					
					if (isTCP)
						size = TCPInStream.read(data);
					else{
						UDPPacket = new DatagramPacket(data, data.length);
						UDPSocket.receive(UDPPacket);
						size = UDPPacket.getLength();
						// Each datagram sends later replies back to its own sender.
						sendingObject.updateSender(UDPPacket.getAddress(), UDPPacket.getPort());
						host = " from " + UDPPacket.getAddress() + ":"+UDPPacket.getPort() + " UDP";
					}

					messagesTrace.write("[In " + size + " bytes" + host + "] \n");
					// messages are 3 bytes long; bytes left over from the previous read come first
					int i;
					// i starts at -nb_reste so that leftover bytes come first. With 2 leftover
					// bytes and size 7, i=-2 takes reste[0], reste[1] and data[0]; i=1 and i=4
					// take data[1..3] and data[4..6]; at i=7 the test 9<7 fails.
					for (i = 0-nb_reste; i + 2 < size; i += 3){
						if (i == -2){
							codeOp = reste[0];
							param = Convert.bytebyte2short(reste[1],data[0]);
						} else if (i == -1){
							codeOp = reste[0];
							param = Convert.bytebyte2short(data[0],data[1]);
						}
						else {
							codeOp = data[i];
							param = Convert.bytebyte2short(data[i+1],data[i+2]);
						}

						String leMessage = "[In ] " + Convert.byte2Hexa(codeOp) + " - " + Convert.short2Hexa(param) + " (" + String.format("%6d", param) + ")" + " // ";
						if (codeOp == Protocol.errorCodeOp){
							leMessage += Protocol.getErrorMessage(param);
						}
						else{
							if ((codeOp >= 0) && (codeOp < Protocol.maxCodeOp)){
								leMessage += Protocol.getMessage(codeOp);
								status[codeOp] = true;
								// Code ops 4 and 5 are clamped to 0..255: 300 becomes 255 and -5
								// becomes 0, and a warning is traced.
								if ((codeOp == 4) || (codeOp == 5)){
									values[codeOp] = (short)Math.max(0,Math.min(255,param));
									if ((param < 0) || (param > 255)) leMessage += "// Warning : Débordement de l'intervalle [0..255].";
								} else values[codeOp] = param;
							} else if ((Protocol.isEndMessage)&&(Protocol.endCodeOp==codeOp)){
								simul.updateValues(status, values);
								status = new boolean[Protocol.maxCodeOp];
								values = new short[Protocol.maxCodeOp];
							} else if ((!Protocol.isEndMessage)||(Protocol.endCodeOp!=codeOp)){   /*Renvoi le message d'erreur par défaut si le message n'existe pas*/
								leMessage += Protocol.getErrorMessage(0);
								message m = new message(Protocol.errorCodeOp,0,Protocol.getErrorMessage(0));
								sendingObject.sendTrame(new Trame(m));
							}
						}
						messagesTrace.write(leMessage + "\n");
					}
					if (!Protocol.isEndMessage){
						simul.updateValues(status, values);
						status = new boolean[Protocol.maxCodeOp];
						values = new short[Protocol.maxCodeOp];
					}
					// Keeps the bytes after the last whole message. With nb_reste 0 and size 5, i
					// stops at 3, so data[3] and data[4] are kept; with nb_reste 1 and size 1, i
					// stays at -1 and the byte is appended, giving 2.
					if (i < 0){ // no whole message: the new bytes join the leftover ones
						for (int j = 0; j < size; j++) reste[nb_reste++] = data[j];
					} else if (i + 1 < size){ 
						reste[0] = data[i];
						reste[1] = data[i+1];
						nb_reste = 2;
					}else if (i < size){
						reste[0] = data[i];
						nb_reste = 1;
					} else {
						nb_reste = 0;
					}
				}
			} catch (IOException e){
				// Read errors are only traced, and the loop keeps going.
				messagesTrace.write("[In Err] Getting error\n");
			} //IO catching Exception

			// Only TCP polling needs this pause; UDP receive already waits.
			if (isTCP){
				try{
					sleep(simul.getDelay());
				} catch (Exception ex){}
			}
		}//while !stopProcess
	}//run
}//classe ListeningThread
