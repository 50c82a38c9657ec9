/*
 * Picks the simulator's start-up mode from the first command-line argument, matched ignoring case.
 * With no argument or "-GUI" it embeds an AppletSimulateur in a centred window. "-TUI" followed by
 * a port builds the trace and Control objects and starts a server on that port with no window.
 * "-?" prints the usage text, and any other argument prints an error line followed by the usage
 * text.
 */
package simulateur;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.JFrame;

/**
 * Point d'entrée du Simulateur, en mode graphique ou texte.
 */
public class SimulateurTUI {
    /**
     * Affiche l'usage du programme.
     */
    public static void usage() {
        System.out.println("Usage : ");
        System.out.println("    java Simulateur [option]");
        System.out.println("    option = {");
        System.out.println("                 -?          : this message");
        System.out.println("                 -GUI        : start in graphic mode (defaut)");
        System.out.println("                 -TUI <port> : start in text mode");
        System.out.println("             }");
    }

    public static void main(String[] args) {
        // args.length==0 is tested first, so args[0] is never read from an empty array.
        if (args.length==0 || args[0].equalsIgnoreCase("-GUI")) {
            AppletSimulateur applet=new AppletSimulateur();
            JFrame frame = new JFrame();
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.getContentPane().add(applet, BorderLayout.CENTER );//the panel
            frame.setTitle ("Simulateur de débogage");
            // The applet lifecycle methods are called directly because the JFrame does not invoke
            // them.
            applet.init();
            applet.start();
            frame.setSize(600,700);
            Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
            Dimension frameSize = frame.getSize();
            // Centres the window: on a 1920x1080 screen the 600x700 frame lands at (660, 190).
            frame.setLocation((screen.width - frameSize.width) / 2, (screen.height - frameSize.height) / 2);
            frame.setVisible(true);
        } else {
            if (args[0].equalsIgnoreCase("-?")) {
                usage();
            } else {
                // "-TUI" with no port fails this test and falls through to the error branch.
                if (args[0].equalsIgnoreCase("-TUI") && args.length>1) {
                    MesTraces traces=new MesTraces();
                    Protocol.initMessages();
                    Control control=new Control(traces);
                    // Integer.parseInt throws NumberFormatException for a non-numeric port, which
                    // ends main with that exception.
                    control.startServer(Integer.parseInt(args[1]),false);
                } else {
                    System.out.println("Error : option '"+args[0]+"' not supported.");
                    System.out.println();
                    usage();
                }
            }
        }
    }
}
