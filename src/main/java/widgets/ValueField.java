/*
 * Displays an editable numeric field for one protocol code, with its unit and allowed range, and
 * registers itself with the Control when constructed. The text holds the value in display units,
 * and multiplying it by precision gives the raw parameter sent in the message. When the code's
 * status flag is set, an incoming update rewrites the text from the raw value and then returns the
 * message read back from that text.
 */
package widgets;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import simulateur.Control;
import simulateur.Convert;
import simulateur.message;

/**
 * <p>Titre : Traitography</p>
 *
 */
public class ValueField extends JPanel implements Widget
{
  private JLabel titleLabel = new JLabel();
  private JLabel unitLabel = new JLabel();
  private JTextField valueField = new JTextField();
  private BorderLayout borderLayout1 = new BorderLayout();
  private byte codeOp;
  private int precision;
  private String title;
  private int min;
  private int max;
  
  private boolean isRelative;

  public ValueField(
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
    this.precision = precision;
    this.codeOp = codeOp;
    this.title = title;
    
    this.min=min;
    this.max=max;
    
    // The value is signed unless the range is non-negative with a max above 0x7FFD; for example,
    // 0..1000 counts as signed and 0..65535 as unsigned.
    this.isRelative = (min<0 || max<=0x7FFD);

    titleLabel.setText(title + ":");
    // Uses integer division, so min 0, max 1000 and precision 10 show 50.
    valueField.setText(""+(min + ((max-min)/2))/precision);
    unitLabel.setText(unit+" ["+min+".."+max+"]");
    
    ctrl.addWidget(this);
  }


  private void jbInit() throws Exception
  {
    this.setLayout(borderLayout1);
    this.add(titleLabel, BorderLayout.WEST);
    this.add(valueField, BorderLayout.CENTER);
    this.add(unitLabel, BorderLayout.EAST);
  }

  public List<message> getMessages()
  {
    ArrayList<message> a= new ArrayList<message>();
    a.add(new message(codeOp, getValue(), getPrintableValue()));
    return a;
  }

  public short getValue()
  {
  	// Text that is not a number makes parseDouble throw; for example, "12.5" with precision 10
  	// gives 125 before Convert.int2param.
  	return Convert.int2param((int)(precision * Double.parseDouble(valueField.getText())));
  }
  
	public int getPrintableValue()
	{
		if(isRelative)
			return Convert.int2param((int)(precision * Double.parseDouble(valueField.getText())));
		else
			return Convert.short2UnsignedInt(Convert.int2param((int)(precision * Double.parseDouble(valueField.getText()))));
	}
  
  public List<message> updateValue(boolean[] status, short[] values)
  {
    if (status[codeOp])
    {
			if(isRelative)
				valueField.setText(values[codeOp]/precision+"");
			else
				valueField.setText(Convert.short2UnsignedInt(values[codeOp])/precision+"");
			
      return getMessages();
    }
    else
    {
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
