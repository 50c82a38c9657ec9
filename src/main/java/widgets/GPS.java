package widgets;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Point2D;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import simulateur.BoundedTextArea;
import simulateur.Control;
import simulateur.message;

/**
 * <p>Titre : Traitography</p>
 *
 */
public class GPS extends GroupBox implements Widget
{
	// attributs des composants graphiques
	private BoundedTextArea visualPositionsList = new BoundedTextArea(2048);

	// le monde bleu en petit
	private LittleBlueWorld world = new LittleBlueWorld();

	private JScrollPane jScrollBar2 = new JScrollPane(visualPositionsList);

	// la carte de la zone
	private InteractiveMap theMap;

	// liste des positions gps
	private List<Point2D.Float> positions = new ArrayList<Point2D.Float>();

	// liste de ces positions en pixels
	private List<Point> pixels = new ArrayList<Point>();
	
	private Point2D.Float lastPoint2D;
	
	private final String[] protocolDescriptions = {"GPS Latitude/Longitude", "GPS speed", "GPS direction", "GPS validity", "GPS hour", "GPS minute", "GPS seconde"};
	private boolean isValid = true;
	
	/**
	 * code op pour le premier octet de la longitude / latitude
	 */
	private final byte longLatCodeOp = 79;
  private final byte speedCodeOp = 86;
  private final byte dirCodeOp = 87;
  private final byte validCodeOp = 90;
  private final byte heureCodeOp = 72;
  private final byte minCodeOp = 75;
  private final byte secCodeOp = 83;
	
	public GPS(Control ctrl)
	{
		super("GPS status");
		theMap = new InteractiveMap(positions);
		theMap.setGPS(this);
		try
		{
			jbInit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		newPoint(0,0); // pour pas que ca plante
		
		lastPoint2D = new Point2D.Float(objectToEarthX(0), objectToEarthY(0));
		
		ctrl.addWidget(this);
	}

	// initialisation de l'interface graphique
	private void jbInit() throws Exception
	{
		JPanel p = new JPanel();
		jScrollBar2.setPreferredSize(new Dimension(400, 100));
		jScrollBar2.setMinimumSize(new Dimension(400, 100));
		world.setPreferredSize(new Dimension(100, 100));
		world.setMinimumSize(new Dimension(100, 100));
		world.setMaximumSize(new Dimension(100, 100));
		theMap.setPreferredSize(new Dimension(500, (int) (500 * theMap.getImageSizeRatio())));
		world.setBorder(BorderFactory.createLineBorder(Color.black, 1));
		world.setBackground(new Color(115, 165, 255)); // bleu !?
		world.addMouseMotionListener(
			new MouseMotionAdapter()
			{
				public void mouseDragged(MouseEvent e)
				{
					gps_mouseDragged(e);
				}
			});
		world.addMouseListener(
			new MouseAdapter() {
				public void mouseClicked(MouseEvent e)
				{
					gps_mouseClicked(e);
				}
			});
		p.setLayout(new FlowLayout());
		p.add(world);
		p.add(jScrollBar2);
		add(p);
		// FlowLayout aux dimensions preferees -- a l'air de bien marcher
		JPanel jp = new JPanel();
		jp.add(theMap);
		add(jp);
	}

	////////////////////////////////////////////////////////////
	// la classe 'zone bleue' qui affiche les positions du GPS dans le simulateur
	//  elle fait 100*100 pixels, et c'est pas reglable
	////////////////////////////////////////////////////////////
	private class LittleBlueWorld extends JPanel
	{
		protected void paintComponent(Graphics g)
		{
			super.paintComponent(g);
	        int couleur = 255;
			for(int i=0; couleur>=0 && i<pixels.size(); i++, couleur-=3)
			{
				Color c = new Color(couleur, 0, 0);
				g.setColor(c);
				g.fillOval(pixels.get(i).x, pixels.get(i).y, 3, 3);
			}
		}
	}
	
	public short getAngle()
  {
		float x = positions.get(0).x - lastPoint2D.x;
	  float y = positions.get(0).y - lastPoint2D.y;
	  
	  if (x == 0 && y == 0)
		  return -100;
		else
		{
		  double theta = Math.atan2(y,x);
			
			// we want the angle in [0, 2Pi]
			while (theta < 0)
				theta += 2*Math.PI;

			return (short)(theta * 18000 / Math.PI);
		}
  }
  
  /**
	 * 
	 * @return the distance between the current and the last position
	 */
  public short getVitesse()
  {
		float x = positions.get(0).x - lastPoint2D.x;
	  float y = positions.get(0).y - lastPoint2D.y;
	  return (short)Math.hypot(x, y);
  }
	
	// used to display the points on the small world we added
	private int earthToObjectX(float x)
	{
		return (int)((x+180.0)*(float)(world.getWidth()-1))/360;
	}
	
	// used to display the points on the small world we added
	private int earthToObjectY(float y)
	{
		return (int)((y+180.0)*(float)(world.getHeight()-1))/360;
	}

	// permet de rajouter un point dont les coordonnees sont passees en deux parties (x1/100 + x2/1000000),
	//  utilise dans le cas d'affichage de position recue du microcontroleur
	public void add(short x1, short x2, short y1, short y2)
	{
	  float x = (float)((float)x1/100.0 + (float)x2/1000000.0);
	  float y = (float)((float)y1/100.0 + (float)y2/1000000.0);
	  add(x,y);
	}
	
	// permet de rajouter un point aux coordonnees flottantes passees en parametre, 
	//  utilise dans le cas d'affichage de position recue du microcontroleur
	public void add(float dx, float dy)
	{
    int x = earthToObjectX(dx);
    int y = earthToObjectY(dy);
		positions.add(new Point2D.Float(dx, dy));
		pixels.add(new Point(x, y));
    visualPositionsList.append("("+x+"px, "+y+"px)/("+dx+", "+dy+")\n");
    repaint();
	}
	
	// permet de rajouter un nouveau point incremental a partir des coordonnees d'un point 
	//  ca permet par exemple de positionner un point cliquable ou deplacable a partir des coordonnees de la souris
	private void newPoint(int x, int y)
	{
    float dx = objectToEarthX(x);
    float dy = objectToEarthY(y);
    positions.add(new Point2D.Float(dx, dy));
    pixels.add(new Point(x, y));
    visualPositionsList.append("("+x+"px, "+y+"px)/("+dx+", "+dy+")\n");
    repaint();
	}
	
	private float objectToEarthX(int x)
	{
		return (float)((float)(x*360)/(world.getWidth()-1)-180.0);
	}
	
	private float objectToEarthY(int y)
	{
		return (float)((float)(y*360)/(world.getHeight()-1)-180.0);
	}
	
  private void gps_mouseClicked(MouseEvent e)
	{
		newPoint(e.getX(), e.getY());
	}

	// permet de recuperer le point suivant dans la liste des positions et de l'enlever tout en gardant un point (pour le cas ou il y en aurait plus)
	public Point2D.Float getNextPosition()
	{
		Point2D.Float p =  positions.get(0);
		lastPoint2D = p;

		if(positions.size()>1)
		{
			positions.remove(0);
			pixels.remove(0);
      visualPositionsList.removeFirst();
		}
		repaint();
		theMap.repaint();
		return p;
	}

  public short getCurrentLong1()
	{
		Point2D.Float p =  positions.get(0);
		return (short)earthToObjectX((float)(p.x*100.0));
	}
	
	public short getCurrentLong2()
	{
		Point2D.Float p =  positions.get(0);
		return (short)earthToObjectX((float)(p.x*1000000.0));
	}
	
	public short getCurrentLat1()
	{
		Point2D.Float p =  positions.get(0);
		return (short)earthToObjectY((float)(p.y*100.0));
	}
	
	public short getCurrentLat2()
	{
		Point2D.Float p =  positions.get(0);
		return (short)earthToObjectY((float)(p.y*1000000.0));
	}
	
  private void gps_mouseDragged(MouseEvent e)
	{
		newPoint(e.getX(), e.getY());
	}

	/**
	 * permet de recuperer les messages a envoyer au microcontroleur : position, vitesse, direction,
	 * validite, heure, minute et seconde.
	 * 
	 * passe ensuite a la position suivante dans la liste des positions.
	 * 
	 * @return the messages
	 */
	public List<message> getMessages()
	{
		List<message> res = new LinkedList<message>();
		calendar = new GregorianCalendar(); // the time of this answer
			
		res.add(getMessage(longLatCodeOp));
		res.add(getMessage(speedCodeOp));
		res.add(getMessage(dirCodeOp));
		res.add(getMessage(validCodeOp));
		res.add(getMessage(heureCodeOp));
		res.add(getMessage(minCodeOp));
		res.add(getMessage(secCodeOp));
		
		Point2D.Float p =  positions.get(0);
		lastPoint2D = p;

		if(positions.size()>1)
		{
			positions.remove(0);
			pixels.remove(0);
      visualPositionsList.removeFirst();
		}
		repaint();
		theMap.repaint();
		
		return res;
	}
	
	private GregorianCalendar calendar = new GregorianCalendar();
	
	private message getMessage(byte codeOp)
	{
		switch(codeOp)
		{
		case longLatCodeOp:
      byte[] tmp = new byte[9];
      ByteBuffer bf = ByteBuffer.wrap(tmp);
      bf.put(longLatCodeOp);
      bf.putFloat(positions.get(0).y);
      bf.putFloat(positions.get(0).x);
      return new message(tmp, ""+positions.get(0).y+", "+positions.get(0).x);
		case speedCodeOp:
      return new message(speedCodeOp, getVitesse(), ""+getVitesse());
		case dirCodeOp:
      return new message(dirCodeOp, getAngle(), ""+getAngle());
		case validCodeOp:
      return new message(validCodeOp, isValid?1:0, ""+isValid);
    case heureCodeOp:
    {
  		int heure = calendar.get(Calendar.HOUR_OF_DAY);
      return new message(heureCodeOp, (short)heure, ""+heure);
    }
    case minCodeOp:
    {
  		int min = calendar.get(Calendar.MINUTE);
      return new message(minCodeOp, (short)min, ""+min);
    }
    case secCodeOp:
    {
  		int sec = calendar.get(Calendar.SECOND);
      return new message(secCodeOp, (short)sec, ""+sec);
    }
    default:
      return null;
		}
	}

	/**
	 * @see widgets.Widget#getValue()
	 */
	public short getValue() {
		return 0;
	}

	/**
	 * @see widgets.Widget#updateValue(boolean[], short[])
	 */
	public List<message> updateValue(boolean[] status, short[] values) {
		List<message> res = new LinkedList<message>();
		calendar = new GregorianCalendar(); // the time of this answer
		
    if(status[longLatCodeOp])
      res.add(getMessage(longLatCodeOp));
    if(status[speedCodeOp])
      res.add(getMessage(speedCodeOp));
    if(status[dirCodeOp])
      res.add(getMessage(dirCodeOp));
    if(status[validCodeOp])
      res.add(getMessage(validCodeOp));
    if(status[heureCodeOp])
      res.add(getMessage(heureCodeOp));
    if(status[minCodeOp])
      res.add(getMessage(minCodeOp));
    if(status[secCodeOp])
      res.add(getMessage(secCodeOp));
		
		
    if(res.size()>0)
    {
			Point2D.Float p =  positions.get(0);
			lastPoint2D = p;
	
			if(positions.size()>1)
			{
				positions.remove(0);
				pixels.remove(0);
	      visualPositionsList.removeFirst();
			}
			repaint();
			theMap.repaint();
			
			return res;
		}
		else
		  return null;
	}

  public byte[] getCodeOps()
  {
    byte[] b = {longLatCodeOp, speedCodeOp, dirCodeOp, validCodeOp, heureCodeOp, minCodeOp, secCodeOp};
    return b;
  }

  @Override
  public String[] getProtocolDescriptions()
  {
    return protocolDescriptions;
  }

  public String getProtocolDescriptions(byte codeOp)
  {
    switch(codeOp)
    {
    case longLatCodeOp:
      return protocolDescriptions[0];
    case speedCodeOp:
      return protocolDescriptions[1];
    case dirCodeOp:
      return protocolDescriptions[2];
    case validCodeOp:
      return protocolDescriptions[3];
    case heureCodeOp:
      return protocolDescriptions[4];
    case minCodeOp:
      return protocolDescriptions[5];
    case secCodeOp:
      return protocolDescriptions[6];
    default:
      return "";
    }
  }
}
