/*
 * JTextArea that keeps only the last maxLines strings passed to append, rebuilding its whole text
 * from that list on each append or removeFirst.
 */
package simulateur;

import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JTextArea;

public class BoundedTextArea extends JTextArea {
    /**
     * Each entry is one append argument, not necessarily one line; rebuilds lock on this list.
     */
    List<String> lignes = new Vector<String>();
    private int maxLines = 100;
    
    public BoundedTextArea() { }
    
    public BoundedTextArea(int nb) {
        maxLines = nb;
    }
    
    @Override
    public void append(String s) {
        String r = "";
        synchronized (lignes) {
            lignes.add(s);
            // Drops the oldest entry once the limit is passed, e.g. the 101st append with the
            // default 100 discards the first one.
            if (lignes.size() > maxLines)
                lignes.remove(0);
            r = "";
            for (Iterator i = lignes.iterator(); i.hasNext(); ) {
                r += (String) i.next();
            }
        }
        super.setText(r);
        repaint();
        revalidate();
    }
    
    @Override
    public void setText(String t) {
        super.setText(t);
        // Clearing the history means the next append replaces t with only the new string.
        lignes.clear();
    }
    
    public void removeFirst() {
        synchronized (lignes) {
            if (lignes.size() > 0) {
                lignes.remove(0);
                String r = "";
                for (Iterator i = lignes.iterator(); i.hasNext(); ) {
                    r += (String) i.next();
                }
                super.setText(r);
                repaint();
                revalidate();
            }
        }
    }
}
