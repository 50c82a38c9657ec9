/*
 * Sends frames to one peer over either a TCP stream or a UDP socket, with the transport fixed by
 * the isTCP flag given at construction. The constructor stores whichever socket objects the caller
 * supplies and builds a "to address:port protocol" suffix that appears in every trace line.
 * sendTrame is the only sending method: it dispatches to the TCP or UDP path, each of which writes
 * the frame's bytes, logs them through the shared MesTraces and reports success as a boolean.
 * updateSender lets the UDP destination change after construction.
 */
package simulateur;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;

public class SendingObject {
    private MesTraces messagesTrace=null;
    private boolean isTCP;
    private String host="";

    // Que si TCP
    private DataOutputStream TCPOutStream=null;
    private Socket TCPSocket=null;

    // Que si UDP
    private DatagramSocket UDPSocket=null;
    private int UDPPort;
    private InetAddress UDPAddress;

    /**Mise à jour de l'UDPAddress et du port du SendingObject.
     *
     *     @param UDPAddress
     *     @param UDPPort
     */
    public void updateSender (InetAddress UDPAddress, int UDPPort){
        // Rebuilds host as well, so later trace lines name the new destination; isTCP is left as
        // it is, so in TCP mode only the trace text changes.
        this.UDPAddress=UDPAddress;
        this.UDPPort=UDPPort;
        this.host=" to "+UDPAddress+":"+UDPPort+" UDP";
    }


    /**
     * Constructeur
     *
     *     @param theMesTraces gestionnaire d'affichage des traces
     *     @param isTCP
     *     @param toClientSocket
     *     @param outStream
     *     @param UDPSocket
     *     @param UDPAddress
     *     @param UDPport
     */
    public SendingObject(MesTraces theMesTraces,boolean isTCP, Socket toClientSocket, DataOutputStream outStream,DatagramSocket UDPSocket,InetAddress UDPAddress, int UDPport){
        TCPOutStream = outStream;
        messagesTrace=theMesTraces;
        TCPSocket=toClientSocket;
        this.isTCP=isTCP;
        this.UDPSocket=UDPSocket;
        this.UDPAddress=UDPAddress;
        this.UDPPort=UDPport;
        // In TCP mode toClientSocket must be non-null because its address and port are read here;
        // the UDP arguments are still stored but play no part in the host text.
        if(isTCP) this.host=" to "+TCPSocket.getInetAddress()+":"+TCPSocket.getPort()+" TCP";
        else this.host=" to "+UDPAddress+":"+UDPport+" UDP";

    }

    /**
     * Clears the references held by this object without calling close on them; sendTrame must not
     * be called after this.
     */
    public synchronized void close(){

        TCPOutStream=null;
        messagesTrace=null;
        UDPSocket=null;
        TCPSocket=null;
    }


    /**
     * Synchronized together with close, so one frame's write and its trace lines finish before
     * another send or a close begins.
     */
    public synchronized boolean sendTrame(Trame trame) {
      if (isTCP)
          return(TCPsendTrame(trame));
      else
    {
          return(UDPsendTrame(trame));
      }
    }

    private boolean TCPsendTrame(Trame trame) {
        try {
            byte[] buf=trame.getBytes();
            TCPOutStream.write(buf,0,buf.length);
            TCPOutStream.flush(); // send even if buffer not full
            // Trace lines are written only after the flush succeeds; on IOException only the error
            // line is traced and false is returned.
            messagesTrace.write("\n[Out "+buf.length+" bytes "+host+"]");
            messagesTrace.write(trame.getPrintableDescription()+"\n");
            messagesTrace.write("// Fin de trame\n");
          return true;
        } catch (IOException e) {
         messagesTrace.write("[Out] Error while sending.\n");
            return false;
        }
    }

    private boolean UDPsendTrame(Trame trame) {
        try {
            byte[] buf=trame.getBytes();
            // Each frame goes out as exactly one datagram addressed to the current UDPAddress and
            // UDPPort.
            DatagramPacket packet = new DatagramPacket(buf,buf.length,UDPAddress,UDPPort);
            UDPSocket.send(packet);

            System.out.print(" - ");

            // Echoes the sent bytes to standard output as signed decimals, so bytes 0x4d then 0xFF
            // print " - 77 - -1 - ".
            for(int i=0;i<buf.length;i++){
                System.out.print(buf[i]+" - ");
            }
            System.out.println();

            messagesTrace.write("\n[Out "+buf.length+" bytes "+host+"]");
            messagesTrace.write(trame.getPrintableDescription()+"\n");
            messagesTrace.write("// Fin de trame\n\n");
            return true;
        } catch (IOException e) {
            messagesTrace.write("[Out] Error while sending.\n");
            return false;
        }
    }

}
