/*
 * Builds a panel with a lowered etched border whose children stack vertically, with the title
 * label added first so it sits above anything added later.
 */
package widgets;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EtchedBorder;

import oracle.jdeveloper.layout.VerticalFlowLayout;

public class GroupBox extends JPanel
{
	// construit un groupbox avec le label 'title'
	public GroupBox(String title)
	{
		setBorder(BorderFactory.createEtchedBorder(EtchedBorder.LOWERED));
		this.setLayout(new VerticalFlowLayout());
		JLabel l = new JLabel();
		l.setText(title);
		this.add(l);
	}
}
