/*
 * Starts a single-client server over TCP or UDP and wires up the threads that serve it. Setup
 * tries successive ports, then builds one SendingObject that both threads share for outgoing
 * frames. A ListeningThread is always started; a ReturningThread is started only if an interleave
 * manager widget was set before the start. Widgets register their code operations in Protocol
 * through addWidget and supply messages that are packed into numbered frames (Trame). When either
 * thread stops, its callback closes the other one and then notifies the applet or shuts the server
 * down.
 */
package simulateur;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import widgets.Widget;

public class Control {
	private ReturningThread sendingThread = null;
	private ListeningThread listeningThread = null;
	private MesTraces trace = null;
	private AppletSimulateur applet = null;
	private List<Widget> widgets = new ArrayList<Widget>();
	private boolean isTCP;
	
	private ServerSocket TCPListenSocket = null; //server socket used when waiting for connections
	private Socket TCPSocketToClient = null; //to do with accepted request
	private DataInputStream TCPInStream = null;
	private DataOutputStream TCPOutStream = null;
	
	private DatagramSocket UDPSocket = null;
	
	/**
	 * Replaced at each successful start; it carries the TCP output stream, or the UDP peer address
	 * and port, used for every frame sent.
	 */
	SendingObject sendingObject = null;

	public Control(MesTraces stream){
		this.trace = stream;
	}

	public Control(MesTraces stream, AppletSimulateur as){
		this.trace = stream;
		applet = as;
	}
	
	/**
	 * Treats the call as a first attempt, so one automatic retry remains if setup fails.
	 */
	public boolean startServer(int port, boolean isTCP){
		return startServer(port,false, isTCP);
	}

	public boolean startServer(int port, boolean isARestart, boolean isTCP){
		this.isTCP = isTCP;
	    if (isTCP) return TCPStartServer(port,isARestart);
	    return UDPStartServer(port,isARestart);
	}

	public boolean TCPStartServer(int port, boolean isARestart){
		trace.write("[Starting TCP server]\n");
		TCPInStream = null;
		TCPOutStream = null;
		TCPSocketToClient = null;
		sendingThread = null;
		listeningThread = null;
		try{
			boolean connected = false;
			int essai = 0;      
			// A listening socket kept from an earlier start is reused, so a restart only waits for
			// a new client.
			if(TCPListenSocket == null){
				// Up to 51 attempts on consecutive ports: starting at 5000 with 5000 busy, 5001 is
				// tried next, and the last candidate is 5050.
				while (!connected && essai <= 50){
					try{
						TCPListenSocket = new ServerSocket(port);
						TCPListenSocket.setReuseAddress(true);
						connected = true;
					} 
					catch (IOException e){
						trace.write("[Warning] Port " + port +" still in use.\n");
						essai += 1;
						port += 1;
						trace.write("[Warning] Using another port:" + port + "\n");
					}
				}
				if (!connected){
					trace.write("[Error] Did not find any open port.\n");
					return false;
				}
			}
			//blocks until a single client connects
			TCPSocketToClient = TCPListenSocket.accept();

			TCPInStream = new DataInputStream(TCPSocketToClient.getInputStream());
			TCPOutStream = new DataOutputStream(TCPSocketToClient.getOutputStream());
			sendingObject = new SendingObject(trace, isTCP, TCPSocketToClient,TCPOutStream, null, null , 0);

			trace.write("[Starting listening thread]\n");
			listeningThread = new ListeningThread(trace, 100, this, isTCP, TCPInStream , TCPSocketToClient, null, sendingObject);
			listeningThread.start();

			if (interleaveManager != null){
				trace.write("[Starting sending thread]\n");
				sendingThread = new ReturningThread(trace, 100, this, isTCP, TCPSocketToClient, sendingObject);
				sendingThread.start();
			}else{
				trace.write("[No interleaves -> no sending thread]\n");
			}
			// Frame numbering restarts at 0 for each new client.
			trameNumber = 0;
			return true;
		}
		catch (IOException f){
			// If accepting or opening the streams fails, the listening socket is dropped and one
			// retry is made with isARestart set; the retry starts from the last port tried, and a
			// second failure returns false.
			TCPListenSocket = null;
			if (!isARestart) return startServer(port,true,isTCP);
			trace.write("[Server failed to start]\n");
			return false;
		}
	}

	public boolean UDPStartServer(int port, boolean isARestart){
		trace.write("[Starting UDP server]\n");
		TCPSocketToClient = null;
		UDPSocket = null;
		sendingThread = null;
		try{
			boolean connected = false;
			int essai = 0;      
			if(UDPSocket == null){
				while (!connected && essai <= 50){
					try{
						UDPSocket = new DatagramSocket(port);
						UDPSocket.setReuseAddress(true);
						connected = true;
					}
					catch (IOException e){
						trace.write("[Warning] Port " + port +" still in use.\n");
						essai += 1;
						port +=1;
						trace.write("[Warning] Using another port:" + port + "\n");
					}
				}
				if (!connected){
					trace.write("[Error] Did not find any open port.\n");
					return false;
				}
			}
			DatagramPacket p;


			trace.write("[Starting listening thread]\n");
			// UDP has no connection, so the peer's address and port are only known from the first
			// datagram it sends.
			trace.write("[Waiting for a message in order to know who is listening ...]\n");
			byte[] b = new byte[1];
			p = new DatagramPacket(b,1);
			UDPSocket.receive(p);
			trace.write("[Listener : " + p.getAddress() + "\\" +p.getPort() + "]\n");

			// Replies go to the address of that first datagram; the listening thread later updates
			// it from each datagram it receives.
			sendingObject = new SendingObject(trace, isTCP, null ,null, UDPSocket,p.getAddress(),p.getPort());
			listeningThread = new ListeningThread(trace, 100, this, isTCP, null, null, UDPSocket, sendingObject);
			listeningThread.start();

			if (interleaveManager != null){
				trace.write("[Starting sending thread]\n");
				sendingThread = new ReturningThread(trace, 100, this, isTCP, null, sendingObject);
				sendingThread.start();
			}else{
				trace.write("[No interleaves -> no sending thread]\n");
			}

			trameNumber = 0;
			return true;
		}
		catch (IOException f){
			UDPSocket = null;
			if (!isARestart) 
				return startServer(port,true,isTCP);
			trace.write("[Server failed to start]\n");
			return false;
		}
	}

	/**
	 * Each resource is closed in its own try block, so a null or already closed one cannot stop
	 * the others from being closed.
	 */
	public void stopServer(){
		if (isTCP){
			try{
				TCPInStream.close();
			}		catch (Exception f){
			} 
			try{
				TCPOutStream.close();
			}		catch (Exception f){} 
			try{
				TCPSocketToClient.close();
			}		catch (Exception f){} 
			try{
				TCPListenSocket.close();
			}		catch (Exception f){}
			TCPInStream = null;
			TCPOutStream = null;
			TCPSocketToClient = null;
			sendingThread = null;
			trace.write("[TCP Connection closed]\n");
			trace.write("\n------------------\n");
		}else{
			try{
				UDPSocket.close();
			}		catch (Exception f){
			} 
			sendingThread = null;
			trace.write("[UDP Connection closed]\n");
			trace.write("\n------------------\n");
		}  

		if (sendingObject != null){
			sendingObject.close();
			sendingObject = null;
		}

		// Without an applet the program is standalone, and stopping the server ends the JVM.
		if(applet == null)
			System.exit(0);
	}

	public void listeningThreadStopped(){
		if (sendingThread != null) {
			// Passing false keeps the sending thread from calling sendingThreadStopped back, which
			// would loop between the two callbacks.
			sendingThread.closeConnection(false);
			sendingThread = null;
		}		
		if (applet != null){
			applet.serverStopped();
		}else{
			stopServer();
		}
	}

	public void sendingThreadStopped(){
		if (listeningThread != null) {
			listeningThread.closeConnection(false);
			listeningThread = null;
		}		
		if (applet != null){
			applet.serverStopped();
		}else{
			stopServer();
		}
	}


	/**
	 * The two arrays are parallel: the description at index i is stored as the Protocol text for
	 * code op co[i], so pd must be at least as long as co.
	 */
	public void addWidget(Widget w){
		byte[] co = w.getCodeOps();
		String[] pd = w.getProtocolDescriptions();
		for (int i = 0; i < co.length; i++){
			Protocol.setMessage(co[i], pd[i]);
		}                       
		widgets.add(w);
	}
	
	public void addShadowWidget(Widget w, byte CodeOp){ //Adding a codeOp from another widget
		Protocol.setMessage(CodeOp, w.getProtocolDescriptions(CodeOp));
	}

	private short trameNumber = 0;

	/**
	 * Gathers the pending messages of every widget in order, skipping null or empty lists, then
	 * appends the frame number as a message with code op 0. When Protocol.isEndMessage is set, the
	 * end message makes the frame non-empty, so null is returned only without end messages and
	 * with nothing pending. The counter is a short, so after 32767 it wraps to -32768.
	 */
	public Trame getNextTrame(){
		Trame t = new Trame();
		for (int i = 0; i < widgets.size(); i++){
			List<message> m = widgets.get(i).getMessages();
			if ((m == null) || (m.size() == 0)) continue;
			t.addAll(m);
		}
		if (Protocol.isEndMessage) t.add(new message(Protocol.endCodeOp,Protocol.endParam,Convert.short2UnsignedInt(Protocol.endParam)));
		if (t.size() > 0) {
			t.add(new message(0,trameNumber, Convert.short2UnsignedInt(trameNumber)));
			trameNumber++;
			return t;
		}
		return null;
	}


	/**
	 * Gives the received values to every widget and sends their answers at once as one frame; this
	 * numbering is shared with getNextTrame.
	 */
	public void updateValues(boolean[] status, short[] values){
		Trame t = new Trame();
		for (int i = 0 ; i < widgets.size(); i++){
			t.addAll(widgets.get(i).updateValue(status, values));
		}
		if (t.size() > 0) {
			t.add(new message(0,trameNumber,  Convert.short2UnsignedInt(trameNumber)));
			trameNumber++;
			sendingObject.sendTrame(t);
		}
	}

	private Widget interleaveManager = null;
	public void setInterleaveManager(Widget w){
		interleaveManager = w;
	}

	/**
	 * Both threads sleep for this many milliseconds between iterations; the value is 0 without an
	 * interleave manager.
	 */
	public int getDelay(){
		if (interleaveManager != null){
			return interleaveManager.getValue();
		}
		return 0;
	}

}
