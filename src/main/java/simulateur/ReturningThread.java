/*
 * Repeatedly asks Control for the next frame and sends it through the shared SendingObject,
 * sleeping Control.getDelay() milliseconds between frames. It stops when stopProcess is set or the
 * TCP socket disconnects. On exit it calls closeConnection(true), which makes Control close the
 * listening thread too; closeConnection also closes the SendingObject.
 */
package simulateur;

import java.net.Socket;

public class ReturningThread extends Thread {
    //an instance of this class runs a thread periodically sending frames to the client
    private MesTraces messagesTrace = null;
    private int delay = 0;
    private Control simul = null;
    private boolean stopProcess = true;
    private boolean isTCP;


    private Socket TCPSocket = null;
    private SendingObject so =null;
    public ReturningThread(MesTraces messagesTrace, int delay, Control simul, boolean isTCP, Socket toClientSocket, SendingObject so){
        //Creation of an instance of ReturningThread
        this.messagesTrace = messagesTrace;
        this.delay = delay;
        TCPSocket = toClientSocket;
        this.simul = simul;
        this.stopProcess = false;
        this.isTCP = isTCP;
        this.so = so;
    } //Constructeur returning Thread

    public void closeConnection(boolean propagate){
        messagesTrace.write("[Stopping listening thread (closeConnection called)]\n");
        if (propagate) simul.sendingThreadStopped();
        stopProcess = true;
        messagesTrace = null;
        delay = 1000;
        TCPSocket = null;
        simul = null;
        so.close();
        so = null;
    }

    private boolean isConnected(){
        if (isTCP)
            return (TCPSocket.isConnected() && (!TCPSocket.isClosed()) && (!TCPSocket.isInputShutdown()) && (!TCPSocket.isOutputShutdown()));
        return true;
    }


    public void run(){
        while ((isConnected()) && (!stopProcess)){

            // getNextTrame returns null when no widget has pending messages and end messages are
            // off, and that null goes straight to sendTrame.
            so.sendTrame(simul.getNextTrame());
            try{

                sleep(simul.getDelay());
            } catch (Exception ex){}
        }

        // Reached both on disconnection and after an external stop, and in both cases it closes
        // again with propagation.
        messagesTrace.write("Not connected.\n");
        closeConnection(true);
        return;
    }//run() returning 
}
