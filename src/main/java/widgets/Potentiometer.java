/*
 * Displays a labelled slider for one protocol code and registers itself with the Control when
 * constructed. The slider holds raw integers between min and max, and the right-hand label shows
 * them divided by precision, followed by the unit. When the status flag at the widget's code is
 * set, an incoming update moves the slider and returns the resulting message, which getMessages
 * builds from the slider.
 */
package widgets;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import simulateur.Control;
import simulateur.Convert;
import simulateur.message;

/**
 * <p>Titre : Traitography</p>
 *
 */
public class Potentiometer extends JPanel implements Widget
{
  private JLabel jLabel1 = new JLabel();
  private JLabel jLabel2 = new JLabel();
  private JSlider jSlider1 = new JSlider();
  private BorderLayout borderLayout1 = new BorderLayout();
  protected byte codeOp;
  private int precision;
  private String unit;
  private String title;

  public Potentiometer(
          int min, 
          int max, 
          int precision, 
          String title, 
          String unit, 
          byte codeOp,
          Control ctrl)
  {
    try
    {
      jbInit();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    this.unit = unit;
    this.precision = precision;
    this.codeOp = codeOp;
    this.title = title;

    jLabel1.setText(title + ":");

    jSlider1.setMinimum(min);
    jSlider1.setMaximum(max);
    jSlider1.addChangeListener(new ChangeListener() {
      public void stateChanged(ChangeEvent e)
      {
        updateDisplay();
      }
    });
    // The listener is attached first so that moving to the midpoint fills the value label. For
    // example, min 0 and max 1000 give 500, shown as 50.0V with precision 10 and unit V.
    jSlider1.setValue(min + ((max-min)/2));
    ctrl.addWidget(this);
  }

  private void jbInit() throws Exception
  {
    this.setLayout(borderLayout1);
    this.add(jLabel1, BorderLayout.WEST);
    this.add(jSlider1, BorderLayout.CENTER);
    this.add(jLabel2, BorderLayout.EAST);
  }

  private void updateDisplay()
  {
    jLabel2.setText((double) jSlider1.getValue()/precision + unit);
  }

  public List<message> getMessages()
  {
  	message m;
    
    // A negative minimum means the value is signed and is passed as is; otherwise the raw value
    // goes through Convert.short2UnsignedInt to give the message's third argument.
    if(jSlider1.getMinimum()<0)
      m = new message(codeOp, getValue(), jSlider1.getValue());
    else
    	m = new message(codeOp, getValue(), Convert.short2UnsignedInt(jSlider1.getValue()));
    ArrayList<message> a= new ArrayList<message>();
    a.add(m);
    return a;
  }
  
  public short getValue()
  {
  	// The cast keeps the low 16 bits, so 40000 becomes -25536.
  	return (short)jSlider1.getValue();
  }

  public List<message> updateValue(boolean[] status, short[] values)
  {
    if (status[codeOp])
    {
      // JSlider clamps values outside min..max to the nearest bound.
      jSlider1.setValue(values[codeOp]);
      return getMessages();
    }
    else
    {
      // Returns null, not an empty list, when this widget's code is not flagged.
      return null;
    }
  }
  
  public byte[] getCodeOps()
  {
    byte[] b = {codeOp};
    return b;
  }

  @Override
  public String[] getProtocolDescriptions()
  {
    String[] s = {title};
    return s;
  }

  public String getProtocolDescriptions(byte codeOp)
  {
    if(codeOp==this.codeOp)
      return title;
    else
      return "";
  }
}
