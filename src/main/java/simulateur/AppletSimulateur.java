/*
 * Swing applet front end for a simulator. init registers the Protocol error texts, builds a
 * MesTraces logger over the trace area and a Control object, and creates hardware widgets wired to
 * that Control; jbInit then lays them out in three tabs above a connection bar. The Start Server
 * button runs Control's server start on a background thread and posts the result back to the event
 * thread. The networkStatus checkbox shows the connection state and the transport chosen by isTCP.
 * The Send field parses hexadecimal groups into opcode/value pairs and hands them to Control once
 * a terminator group arrives.
 */
package simulateur;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import oracle.jdeveloper.layout.VerticalFlowLayout;

import widgets.DifferentialSaberTooth;
import widgets.GPS;
import widgets.GroupBox;
import widgets.OutPotentiometer;

public class AppletSimulateur extends JApplet {
    private JTextArea messagesTrace = new  JTextArea();
    private JPanel panneauConnexion = new JPanel();
    private JLabel jLabel1 = new JLabel();
    private JTextField portField = new JTextField();
    private JButton startButton = new JButton();
    private JCheckBox networkStatus = new JCheckBox();
    private MesTraces traces;
    private Control ctrl;
    private JTabbedPane jTabbedPane1 = new JTabbedPane();
    private JPanel hwPanel = new JPanel();
    private VerticalFlowLayout verticalFlowLayout1 = new VerticalFlowLayout();
    private GroupBox groupeStatus;
    private JPanel jp = new JPanel();
    private JPanel textualPanel = new JPanel();
    private BorderLayout bl1 = new BorderLayout();
    private BorderLayout bl2 = new BorderLayout();
    private JLabel jl = new JLabel();
    private JTextField toSend = new JTextField();
    private JButton send = new JButton();
    private OutPotentiometer voltagePile;
    private OutPotentiometer voltageBat;
    private DifferentialSaberTooth saberTooth;
    private GPS gps;
    private OutPotentiometer leftCoder, rightCoder;
    
    /**
     * Chooses TCP or UDP for startServer and for the status text; init sets it to false, so the
     * applet uses UDP and the Start button's stop branch skips stopServer.
     */
    private boolean isTCP;
    
    /**
     * >>> Ne pas modifier <<<
     * J Builder la classe
     * @throws java.lang.Exception
     */
    private void jbInit() throws Exception 
    {
        this.getContentPane().setLayout(new BorderLayout());
        this.setSize(new Dimension(610, 800));
        jLabel1.setText("127.0.0.1    ");
        portField.setText("5000");
        portField.setColumns(6);
        startButton.setText("Start Server");
        startButton.addActionListener(new java.awt.event.ActionListener() 
                {public void actionPerformed(ActionEvent e)
                                {connectButton_actionPerformed(e);}} );
        networkStatus.setSelected(false);
        // Runs once before the listener is attached, so the checkbox starts red with the "not
        // connected" text.
        networkStatus_actionPerformed();
        networkStatus.addActionListener(new java.awt.event.ActionListener() 
                {public void actionPerformed(ActionEvent e)
                                {networkStatus_actionPerformed();}} );
        panneauConnexion.add(jLabel1, null);
        panneauConnexion.add(portField, null);
        panneauConnexion.add(startButton, null);
        panneauConnexion.add(networkStatus, null);
        this.getContentPane().add(panneauConnexion, BorderLayout.SOUTH);
        messagesTrace.setFont(new java.awt.Font("Monospaced", 0, 14));
        JScrollPane jScrollBar1 = new JScrollPane(messagesTrace);
        jl.setText("Hexadecimal code to send");
        send.setText("Send");
        send.addActionListener(new java.awt.event.ActionListener() 
                {public void actionPerformed(ActionEvent e)
                         {send_actionPerformed();}} );
        toSend.setColumns(20);
        toSend.addActionListener(new java.awt.event.ActionListener() 
                {public void actionPerformed(ActionEvent e)
                         {send_actionPerformed();}} );
        jp.setLayout(bl2);
        jp.add(jl, BorderLayout.WEST);
        jp.add(toSend, BorderLayout.CENTER);
        jp.add(send, BorderLayout.EAST);
        textualPanel.setLayout(bl1);
        textualPanel.add(jp, BorderLayout.NORTH);
        textualPanel.add(jScrollBar1, BorderLayout.CENTER);
        jTabbedPane1.addTab("Textual trace", textualPanel);
        hwPanel.setLayout(verticalFlowLayout1);
        groupeStatus = new GroupBox("Status ");
        // These widgets must already exist: init creates them before calling jbInit, otherwise
        // null would be added to the group.
        groupeStatus.add(voltagePile);
        groupeStatus.add(voltageBat);
        groupeStatus.add(leftCoder);
        groupeStatus.add(rightCoder);
        hwPanel.add(groupeStatus);
        hwPanel.add(saberTooth);
        jTabbedPane1.addTab("Hardware interface", hwPanel);
        jTabbedPane1.addTab("GPS", gps);
        jTabbedPane1.setEnabled(true);
        this.getContentPane().add(jTabbedPane1, BorderLayout.CENTER);
    }

    public void init() 
    {
        // Start with TCP : isTCP = true
        isTCP = false;
        Protocol.initMessages(100, (byte) 0x32, (byte) 0x80, (short)0x8080, (byte) 0x45,false);
        Protocol.setErrorMessage((short)0x434f, "Too short command");
        Protocol.setErrorMessage((short)0x4c4f, "Too long command");
        Protocol.setErrorMessage((short)0x3f3f, "Unknown command");
        Protocol.setErrorMessage((short)0x4f56, "RS232 overflow");
        // Order matters: Control receives traces, and every widget below receives ctrl, so each
        // must be built before the next.
        traces = new MesTraces(messagesTrace);
        ctrl = new Control(traces, this);
        voltagePile = new OutPotentiometer(0,1023,1,"Voltage of primary cell", "V",
                                           (byte) 0x50, ctrl);
        voltageBat = new OutPotentiometer(0,1023,1,"Voltage of battery", "V",
                                          (byte) 0x51, ctrl);
        saberTooth = new DifferentialSaberTooth(ctrl);
        gps = new GPS(ctrl);
        leftCoder = new OutPotentiometer(-32768,32767,1,"Left coder", "imp.",
                                           (byte) 0x4B, ctrl);
        rightCoder = new OutPotentiometer(-32768,32767,1,"Right coder", "imp.",
                                          (byte) 0x4C, ctrl);
        // Layout failures are only printed, so the applet may come up partly built.
        try  { 
            jbInit(); 
        }
        catch (Exception e){ 
            e.printStackTrace(); 
        }
    }
    
    public void start() {
    }
    public void stop() {
    }
    public void destroy() {
    }
    
    /**
     * Puts the indicator back to disconnected and re-enables Start Server.
     */
    public void serverStopped() {
        networkStatus.setSelected(false);
        networkStatus_actionPerformed();        
    }
    
    /**
     * Called when the "Start Server" button is pressed
     * @param e
     */
    private void connectButton_actionPerformed(ActionEvent e) {
        boolean res = false;
        if (!networkStatus.isSelected()) {
            // the server waits for its client: not in the window's thread
            final int port = Integer.parseInt(portField.getText());
            // Disabled for the whole attempt so no second server thread can be launched while this
            // one waits.
            startButton.setEnabled(false);
            new Thread() {
                public void run() {
                    final boolean started = ctrl.startServer(port,isTCP);
                    // Swing components are only touched on the event thread; if startServer
                    // returns false, the indicator goes red and the button is enabled again.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            networkStatus.setSelected(started);
                            networkStatus_actionPerformed();
                        }
                    });
                }
            }.start();
            // Returns so the code below does not immediately mark the connection as down while the
            // server thread is still running.
            return;
        }
        else {
            // With UDP there is nothing to stop here; the indicator is simply cleared.
            if (isTCP)
                ctrl.stopServer();
            res = false;
        }
        networkStatus.setSelected(res);
        networkStatus_actionPerformed();
    }

    /**
     * Keeps the checkbox colour and text and the Start button in step with the checkbox's selected
     * state.
     */
    private void networkStatus_actionPerformed() {
        if (networkStatus.isSelected()) {
            networkStatus.setBackground(Color.GREEN);
            networkStatus.setText("Client connected (" + ((isTCP)?"TCP":"UDP") + ")");
            startButton.setEnabled(false);
        }
        else {
            networkStatus.setBackground(Color.RED);
            networkStatus.setText("Client not connected (" + ((isTCP)?"TCP":"UDP") + ")");
            startButton.setText("Start Server");
            startButton.setEnabled(true);
        }
    }

    private void send_actionPerformed() {
        // Splitting an empty field yields one empty token, not zero, so the length check below
        // does not return; that token is then skipped by the inner loop.
        String[] messages = toSend.getText().split(" ");
        boolean[] status = new boolean[Protocol.maxCodeOp];
        short[] values = new short[Protocol.maxCodeOp];
        if (messages.length == 0)
            return;
        String message = "";
        for (int i = 0; i < messages.length; i++) {
            message = messages[i];
            // Joins neighbouring tokens while the result stays at most six hex digits, e.g. "4B 00
            // 10" becomes "4B0010", but "4B00 1010" stays as two groups.
            while ((message.length() < 6) && (messages.length > (i+1)) && 
                ((message.length()+messages[i+1].length()) <= 6))
                    message += messages[++i];
            while (message.length() > 0) {
                int intMessage = 0;
                // A token longer than six digits is consumed in chunks of six, e.g. "4B0010500200"
                // gives "4B0010" then "500200".
                if (message.length() <= 6) {
                    intMessage = Integer.parseInt(message, 16);
                    message = "";
                }
                else {
                    intMessage = Integer.parseInt(message.substring(0, 6), 16);
                    message = message.substring(6);
                }
                // The top byte is the opcode and the low 16 bits are the value, e.g. 0x4B0010
                // gives codeOp 0x4B and data 0x0010.
                byte codeOp = (byte) (intMessage / (256*256));
                short data = (short) (intMessage % (256*256));
                // Opcode bytes 0x80 to 0xFF become negative after the cast, so they are never
                // stored; only the 0x80/0x8080 group among them has an effect.
                if (codeOp >= 0) {
                    status[codeOp] = true;
                    values[codeOp] = data;
                }
                else if (codeOp == (byte) 0x80 && data == (short) 0x8080) {
                    // Only the terminator group sends. Groups parsed without one live in local
                    // arrays and are dropped, and the field keeps its text.
                    ctrl.updateValues(status, values);
                    toSend.setText("");
                    repaint();
                    return;
                }
            }
        }
        repaint();
    }
}
