/*
 * Shows a terrain image stretched to the panel and draws the points of the given list over it.
 * Mouse clicks and drags are turned into GPS coordinates and handed to the GPS object, if one is
 * set. Two calibration pairs map GPS values linearly to image pixels, and the image size then
 * scales those to the panel size. The from* methods undo the same chain in reverse order. The list
 * is only read here, during painting.
 */
package widgets;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Point2D;
import java.io.File;
import java.io.InputStream;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

/**
 * <p>Titre : Traitography</p>
 *
 */
public class InteractiveMap extends JPanel
{
  // l'image de la carte des terrains
  private Image imageTerrains;
  
  // la liste des positions pointees par le gps
  private List<Point2D.Float> positions;
  
  // dimensions de l'image chargee
  private int imgWidth, imgHeight;
  
  // constructeur : 
  //  positions : instance de la liste des points dans lequel enregistrer les points gps calcules par la map
  public InteractiveMap(List<Point2D.Float> p)
  {
    positions = p;
    try
    {
      jbInit();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    try
    {
    	// The image is looked up as a classpath resource next to this class, while the messages
    	// below report a file of that name in the working directory.
    	InputStream is = getClass().getResourceAsStream("terrains.png");
      imageTerrains = ImageIO.read(is);
      imgWidth = imageTerrains.getWidth(null);
      imgHeight = imageTerrains.getHeight(null);
    } 
    catch (Exception e)
    {
      System.out.println("Erreur d'acces fichier ("+(new File("terrains.png").getAbsoluteFile())+")\n");
      System.out.println("     Existe-t-il ? "+(new File("terrains.png").exists())+"\n");
      e.printStackTrace();
    }
  }
  
  public double getImageSizeRatio()
  {
    // Height over width of the loaded image; for example, 600 by 800 gives 0.75.
    return (double)imgHeight/imgWidth;
  }

  ////////////////////////////////////////////////////////////////////////
  ////////////////////////////////////////////////////////////////////////
	// CALIBRATION MAP GPS <-> MAP IMAGE
	//  deux points non proches sont donnes avec leurs positions dans chacun des deux systemes
	final int pt1X = 215;
	/**
	 * Each axis maps linearly between its two pairs. Image X 215 to 545 covers GPS X 4.882822 to
	 * 4.883255. Image Y 225 to 425 goes from 45.785526 down to 45.78534, so GPS Y falls as image Y
	 * grows.
	 */
	final float gps1X = 4.882822f;
	final int pt2X = 545;
	final float gps2X = 4.883255f;
	
	final int pt1Y = 225;
	final float gps1Y = 45.785526f;
	final int pt2Y = 425;
	final float gps2Y = 45.78534f;

  private int toImgX(float x)
  {
    // For example, the midpoint 4.8830385 gives 215 + 330*0.5 = 380, and the int cast truncates
    // toward zero.
    return pt1X + (int)((float)(pt2X - pt1X)*(x - gps1X)/(float)(gps2X-gps1X));
  }
  
  private int toImgY(float y)
  {
    return pt1Y + (int)((float)(pt2Y - pt1Y)*(y - gps1Y)/(float)(gps2Y-gps1Y));
  }

  private int toScreenX(float x)
  {
    // Scales image pixels to panel pixels; an image 400 wide drawn in an 800 wide panel turns
    // image x 380 into 760.
    return this.getWidth() * toImgX(x) / imgWidth;
  }
  
  private int toScreenY(float y)
  {
    return this.getHeight() * toImgY(y) / imgHeight;
  }
  
  private float fromImgX(float x)
  {
    return gps1X + (float)(gps2X-gps1X)*(x - pt1X)/(float)(pt2X - pt1X);
  }
  
  private float fromImgY(float y)
  {
    return gps1Y + (float)(gps2Y-gps1Y)*(y - pt1Y)/(float)(pt2Y - pt1Y);
  }

  private float fromScreenX(int x)
  {
    // Undoes the panel scaling first and then the calibration, so fromScreenX(toScreenX(x)) gives
    // back x up to rounding.
    return fromImgX((float)imgWidth*x/(float)this.getWidth());
  }
  
  private float fromScreenY(int y)
  {
    return fromImgY((float)imgHeight*y/(float)this.getHeight());
  }

	private GPS gps = null;
  public void setGPS(GPS g)
  {
    gps = g;
  }
  ////////////////////////////////////////////////////////////////////////
  ////////////////////////////////////////////////////////////////////////

	private void map_mouseClicked(MouseEvent e)
	{
    // With no GPS set, clicks and drags are ignored.
    if(gps!=null)
    	gps.add(fromScreenX(e.getX()), fromScreenY(e.getY()));
  }

  // affichage ...
  protected void paintComponent(Graphics g)
  {
    super.paintComponent(g);
    g.drawImage(imageTerrains, 0, 0, this.getWidth(),this.getHeight(), null);
    int couleur = 255;
    Color c = new Color(couleur, 0, 0);
    g.setColor(c);
    // Walks from the newest (last) point backward and darkens the red by 3 each step. Starting at
    // 255, at most 86 points are drawn, and older ones are skipped. Each oval's top-left corner
    // sits on the point.
    for(int i=positions.size()-1; couleur>=0 && i>=0; i--, couleur-=3)
    {
      c = new Color(couleur, 0, 0);
      g.setColor(c);
      g.fillOval(toScreenX(positions.get(i).x), toScreenY(positions.get(i).y), 5, 5);
    }
  }

  // interface graphique ...
  private void jbInit() throws Exception
  {
    this.addMouseListener(new MouseAdapter()
		{
      public void mouseClicked(MouseEvent e)
			{
				map_mouseClicked(e);
      }
    });
    // Dragging reuses the click handler, so every drag event adds another GPS point.
    this.addMouseMotionListener(new MouseMotionAdapter()
		{
      public void mouseDragged(MouseEvent e)
			{
        map_mouseClicked(e);
      }
    });
  }
}
