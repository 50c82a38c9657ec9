/*
 * A potentiometer whose slider is never moved by incoming updates; it only reports its current
 * messages when the status flag for its code is set.
 */
package widgets;

import java.util.List;

import simulateur.Control;
import simulateur.message;

/**
 * <p>Titre : Traitography</p>
 *
 */
public class OutPotentiometer extends Potentiometer
{
  public OutPotentiometer(
          int min, 
          int max, 
          int precision, 
          String title, 
          String unit, 
          byte codeOp,
          Control ctrl)
  {
    super(min, max, precision, title, unit, codeOp, ctrl);
  }

  public List<message> updateValue(boolean[] status, short[] values)
  {
    if (status[codeOp])
    	return getMessages();
    else
    	return null;
  } 

}
