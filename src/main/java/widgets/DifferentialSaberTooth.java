/*
 * Simulates a differential drive controller panel. It shows an on/off state, forward and direction
 * commands and the left and right motor values derived from them, plus two sliders for local
 * manual control. In Remote mode, updateValue consumes incoming commands indexed by operation
 * code, applies start, stop, forward and direction, recomputes left and right, and returns the
 * messages to echo; in Local mode it only reports the manual slider values. A start arms a
 * one-second timer that resets the display unless another start arrives first. getValue and
 * getPrintableValue read the current field contents for a code.
 */
package widgets;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import simulateur.Control;
import simulateur.Convert;
import simulateur.message;

public class DifferentialSaberTooth extends GroupBox implements Widget {
	private JLabel startLabel = new JLabel("On/off:");
	private JLabel leftLabel = new JLabel("Left:");
	private JLabel rightLabel = new JLabel("Right:");
	private JLabel fwdLabel = new JLabel("Forward:");
	private JLabel dirLabel = new JLabel("Direction:");
	private JLabel autoLabel=new JLabel("Mode:");
	private JLabel leftManuLabel= new JLabel("Manual left:");
        private JLabel rightManuLabel= new JLabel("Manuel right:");
	private JToggleButton startValue = new JToggleButton("Off");
	private JTextField leftValue = new JTextField();
	private JTextField rightValue = new JTextField();
	private JTextField fwdValue = new JTextField();
	private JTextField dirValue = new JTextField();
	private JToggleButton autoValue=new JToggleButton("Remote");
	private JSlider fwdManuValue = new JSlider();
	private JSlider dirManuValue = new JSlider();
	private JLabel startUnit = new JLabel();
	private JLabel leftUnit = new JLabel();
	private JLabel rightUnit = new JLabel();
	private JLabel fwdUnit = new JLabel();
	private JLabel dirUnit = new JLabel();
	private JLabel autoUnit = new JLabel();
	private JLabel leftManuUnit= new JLabel();
        private JLabel rightManuUnit= new JLabel();
	/**
	 * Eight rows of label, value and unit, matching the eight rows added in jbInit.
	 */
	private GridLayout gridLayout1 = new GridLayout(8,3);
	
	/**
	 * These codes double as indices into the status and value arrays passed to updateValue, so
	 * those arrays need at least 0x4d + 1 entries.
	 */
	private final byte startCodeOp=0x4d,fwdCodeOp=0x41,dirCodeOp=0x44,leftCodeOp=0x42,rightCodeOp=0x43,leftManuCodeOp=0x49,rightManuCodeOp=0x4a;
        /**
         * updateValue compares the start command's parameter against these two values; any other
         * parameter neither starts nor stops.
         */
        private final short startParam=0x4d4d;
        private final short stopParam=0x4141;
	private final String titles[]={"Start/stop command","Forward command","Direction command","Left rotor command","Right motor command","Foward manual","Direction manual"};
	
	private final int minFwd=-127, maxFwd=127;
	private final int minDir=-127, maxDir=127;
	/**
	 * Clamp range for the left and right values computed in updateValue.
	 */
	private final int minLR=0		,maxLR=255;
	
	private void jbInit() throws Exception {
		JPanel p = new JPanel();
		add(p);
		p.setLayout(gridLayout1);
		p.add(autoLabel);
		p.add(autoValue);
		p.add(autoUnit);
		p.add(startLabel);
        p.add(startValue);        
        p.add(startUnit);
        p.add(leftLabel);
        p.add(leftValue);        
        p.add(leftUnit);
        p.add(rightLabel);
        p.add(rightValue);        
        p.add(rightUnit);
        p.add(fwdLabel);
        p.add(fwdValue);        
        p.add(fwdUnit);
        p.add(dirLabel);
        p.add(dirValue);        
        p.add(dirUnit);
        p.add(leftManuLabel);
        p.add(fwdManuValue);        
        p.add(leftManuUnit);
        p.add(rightManuLabel);
        p.add(dirManuValue);        
        p.add(rightManuUnit);
        // Every value field starts disabled so that only updateValue and the sliders change it;
        // the mode button stays enabled.
        startValue.setEnabled(false);
        leftValue.setEnabled(false);
        rightValue.setEnabled(false);
        fwdValue.setEnabled(false);
        dirValue.setEnabled(false);
        fwdManuValue.setEnabled(false);
        dirManuValue.setEnabled(false);
        // The sliders keep JSlider's default minimum of 0, so they span 0 to 1023.
        fwdManuValue.setMaximum(1023);
        dirManuValue.setMaximum(1023);
        autoValue.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent actionEvent) {
				//Active les valeurs de contrôle manuel
				if (autoValue.isSelected()) {
					fwdManuValue.setEnabled(true);
					dirManuValue.setEnabled(true);
					autoValue.setText("Local");
					// Seeds each slider from the current text: a forward value of 100 sets the
					// slider to 100*255/1023 = 24 by integer division.
					fwdManuValue.setValue(Integer.parseInt(fwdValue.getText())*255/1023);
					dirManuValue.setValue(Integer.parseInt(dirValue.getText())*255/1023);
				} else {
				//Désactive les valeurs de contrôle manuel
					fwdManuValue.setEnabled(false);
					dirManuValue.setEnabled(false);
					autoValue.setText("Remote");
					// Switching back to Remote zeroes both commands and both sliders.
					fwdValue.setText("0");
					dirValue.setText("0");
					fwdManuValue.setValue(0);
					dirManuValue.setValue(0);
				}
			}
		});

		// Scales the slider to the forward field: 1023 gives 255 and 512 gives 127 by integer
		// division, so the field shows 0 to 255 while in Local.
		fwdManuValue.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent changeEvent) {
				//Change la valeur texte de consigne en avant lorsque le paramètre manuel est changé.
				fwdValue.setText(""+((fwdManuValue.getValue()*255)/1023));
			}
		});
		// Same scaling as the forward slider, written into the direction field.
		dirManuValue.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent changeEvent) {
				//Change la valeur texte de consigne en direction lorsque le paramètre manuel est changé.
				dirValue.setText(""+((dirManuValue.getValue()*255)/1023));
			}
		});
	}
	
	   public DifferentialSaberTooth(Control ctrl) {
	        super("Differential SaberTooth");
	        try {
	            // Exceptions raised while building the layout are printed, and construction
	            // continues.
	            jbInit();
	        }
	        catch (Exception e) {
	            e.printStackTrace();
	        }

	        // 127 is the value updateValue computes for left and right when forward and direction
	        // are both 0.
	        leftValue.setText("127");
	        rightValue.setText("127");
	        fwdValue.setText("0");
	        dirValue.setText("0");
	        leftUnit.setText(" [0..255]");
	        rightUnit.setText(" [0..255]");
	        fwdUnit.setText(" [-127..127]");
	        dirUnit.setText(" [-127..127]");
	        leftManuUnit.setText(" [0..1023]");
	        rightManuUnit.setText(" [0..1023]");
	        // Registration comes last, once every field holds its starting text.
	        ctrl.addWidget(this);
	    }

	/**
	 * Only the left and right motor values are reported here, each built from the current field
	 * text.
	 */
	public List<message> getMessages() {
		//Retourne la commande contenant les nouvelles valeurs des écrans
		ArrayList<message> messages = new ArrayList<message>();
		messages.add(new message(leftCodeOp,getValue(leftCodeOp),getPrintableValue(leftCodeOp)));
		messages.add(new message(rightCodeOp,getValue(rightCodeOp),getPrintableValue(rightCodeOp)));
		return messages;
	}
	/**
	 * Start and stop map to the fixed parameter pair, the text fields are parsed and passed to
	 * Convert.int2param, and the manual codes read the sliders; an unknown code gives 0.
	 */
	public short getValue(byte codeOp) {
		switch (codeOp) {
			case startCodeOp:
				return (startValue.isSelected() ? startParam : stopParam);
			case fwdCodeOp:
				return(Convert.int2param(Integer.parseInt(fwdValue.getText())));
			case dirCodeOp:
				return(Convert.int2param(Integer.parseInt(dirValue.getText())));
			case leftCodeOp:
				return(Convert.int2param(Integer.parseInt(leftValue.getText())));
			case rightCodeOp:
				return(Convert.int2param(Integer.parseInt(rightValue.getText())));
			case leftManuCodeOp:
				return(Convert.int2param(fwdManuValue.getValue()));
			case rightManuCodeOp:
				return(Convert.int2param(dirManuValue.getValue()));
		}
		return(0);
	}
	public short getValue() {
		return(0);
	}
	//Retourne une chaine de la valeur formatée en écriture décimale
	public String getPrintableValue(byte codeOp) {
		switch (codeOp) {
		case startCodeOp:
			return(""+(startValue.isSelected() ? startParam : stopParam));
		case fwdCodeOp:
			return(""+Convert.int2param(Integer.parseInt(fwdValue.getText())));
		case dirCodeOp:
			return(""+Convert.int2param(Integer.parseInt(dirValue.getText())));
		case leftCodeOp:
			// Left and right pass through Convert.short2UnsignedInt, while forward and direction
			// print the signed short.
			return(""+Convert.short2UnsignedInt(Convert.int2param(Integer.parseInt(leftValue.getText()))));
		case rightCodeOp:
			return(""+Convert.short2UnsignedInt(Convert.int2param(Integer.parseInt(rightValue.getText()))));
		case leftManuCodeOp:
			return(""+fwdManuValue.getValue());
		case rightManuCodeOp:
			return(""+dirManuValue.getValue());
		}
		return("");
	}

	/**
	 * Kept between updateValue calls so that a new start can cancel the reset still pending.
	 */
	Timer timer=null;

	public List<message> updateValue(boolean[] status, short[] value) {
		//La valeur de chaque champ est retourné dans value, status note le(s) champ(s) qui a (ont) changer.
		ArrayList<message> res=new ArrayList<message>();
		int fwd,dir,left,right;
		// fwd and dir start from the displayed values, so left and right are recomputed even when
		// no forward or direction command arrived.
		fwd=getValue(fwdCodeOp);
		dir=getValue(dirCodeOp);
		if(autoValue.isSelected()==false) {
			if(status[startCodeOp] && value[startCodeOp]==startParam){//On start
				startValue.setSelected(true);
				startValue.setText("On");
				res.add(new message(startCodeOp,getValue(startCodeOp),getPrintableValue(startCodeOp)));
				//Timer pour réinitialiser la directin et l'arrêt
				if(timer!=null) {
					try{
						timer.cancel();
					}catch (java.lang.IllegalStateException e){
						//si le timer à déjà été déclenché ou anéantie il se produit une exception
					}
				}
				timer=new Timer();
				// The task runs on the Timer's own thread one second after the latest start and
				// puts the controls back to Off with neutral commands.
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						startValue.setSelected(false);//on remet à jour le bouton
						startValue.setText("Off");
						fwdValue.setText("0");//on remet à zéro les consignes
						dirValue.setText("0");
						leftValue.setText("127");
						rightValue.setText("127");
					}
				}, 1000);
			}
			// A stop clears forward and direction before left and right are computed, which gives
			// 127 for both.
			if(status[startCodeOp] && value[startCodeOp]==stopParam){
				fwd=0;
				dir=0;
				fwdValue.setText(""+fwd);
				dirValue.setText(""+dir);
				startValue.setSelected(false);
				startValue.setText("Off");
				res.add(new message(startCodeOp,getValue(startCodeOp),getPrintableValue(startCodeOp)));
			} // arrêt
			else if(startValue.isSelected()==true){
				// Reached only when no stop arrived; a start in this same update has already
				// selected the button, so forward and direction sent together with a start are
				// applied at once.
				if(status[fwdCodeOp]){
					fwd=value[fwdCodeOp];
					fwdValue.setText(""+fwd);
					res.add(new message(fwdCodeOp,getValue(fwdCodeOp),getPrintableValue(fwdCodeOp)));
				}
				if(status[dirCodeOp]){
					dir=value[dirCodeOp];
					dirValue.setText(""+dir);
					res.add(new message(dirCodeOp,getValue(dirCodeOp),getPrintableValue(dirCodeOp)));
				}
			}
			// Example: fwd=100 and dir=50 give left 277, clamped to 255, and right 177; fwd=0 and
			// dir=0 give 127 for both.
			left=fwd+dir+127;
			right=fwd-dir+127;
			if(left<minLR)left=minLR;
			if(left>maxLR)left=maxLR;
			if(right<minLR)right=minLR;
			if(right>maxLR)right=maxLR;
			leftValue.setText(""+left);
			rightValue.setText(""+right);
		} else{
			// In Local mode incoming start, forward and direction values are ignored; only flagged
			// manual codes produce messages, and left and right are not recomputed.
			if(status[leftManuCodeOp]){
				res.add(new message(leftManuCodeOp,getValue(leftManuCodeOp),getPrintableValue(leftManuCodeOp)));
			}
			if(status[rightManuCodeOp]){
				res.add(new message(rightManuCodeOp,getValue(rightManuCodeOp),getPrintableValue(rightManuCodeOp)));
			}
		}
		return res;
	}

	public byte[] getCodeOps() {
		// The codes are listed in the same order as titles, so index i of each array describes the
		// same command.
		byte res[]={startCodeOp,fwdCodeOp,dirCodeOp,leftCodeOp,rightCodeOp,leftManuCodeOp,rightManuCodeOp};
		return res;
	}
	// delivre la descriptions regroupées
	public String[] getProtocolDescriptions() {
		// Returns the titles field itself rather than a copy.
		return titles;
	}
	//delivre la description du codeop donné
	public String getProtocolDescriptions(byte codeOp) {
		// Maps a code to its title by position; an unknown code gives an empty string.
		switch (codeOp) {
		case startCodeOp:
			return(titles[0]);
		case fwdCodeOp:
			return(titles[1]);
		case dirCodeOp:
			return(titles[2]);
		case leftCodeOp:
			return(titles[3]);
		case rightCodeOp:
			return(titles[4]);
		case leftManuCodeOp:
			return(titles[5]);
		case rightManuCodeOp:
			return(titles[6]);
		}
		return("");
	}
}
