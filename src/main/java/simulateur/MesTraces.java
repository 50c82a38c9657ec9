/*
 * Writes trace text to the console or, when built with a text area, shows the last 50 written
 * strings joined together. write is synchronized because Control and both threads call it.
 */
package simulateur;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.JTextArea;

public class MesTraces {
    private JTextArea ta = null;
    List<String> lignes = null;

    public MesTraces(){
        ;
    }
    public MesTraces(JTextArea t){
        ta = t;
        lignes = new LinkedList<String>();
    }
    public synchronized void write(String s){
        if (ta != null){
            lignes.add(s);
            if (lignes.size()>50) lignes.remove(0);
            String r = "";
            Iterator i = lignes.iterator();
            while (i.hasNext()) r +=i.next();
            ta.setText(r);
            ta.repaint();
            ta.revalidate();
        } else {
            System.out.print(s);
        }
    }
}
