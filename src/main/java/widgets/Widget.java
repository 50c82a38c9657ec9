package widgets;

import java.util.List;

import simulateur.message;

public interface Widget
{
  public List<message> getMessages();
  
  public short getValue();

  public List<message> updateValue(boolean[] status, short[] values);
  
  public byte[] getCodeOps();
  
  /*
   * permet juste de differencier la liste des descriptions pour le proto en termes d'octets accedes
   * 
   * chaque tableau sera donc de taille 1 pour les widgets simples, et d'autant plus gros qu'il est
   * complique
   */
  public String[] getProtocolDescriptions();
  
  public String getProtocolDescriptions(byte codeOp);
}
