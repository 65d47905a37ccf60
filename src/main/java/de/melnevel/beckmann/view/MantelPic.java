/*
 * Shows one image centred in a panel of fixed preferred size, or the text "Missing pic" when the
 * image cannot be found. The constructor resolves the name through Helping.checkURL and starts
 * loading with this panel as the observer; paint draws whatever has loaded so far.
 */
package de.melnevel.beckmann.view;

import de.melnevel.beckmann.control.Helping;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Toolkit;
import java.net.URL;

import javax.swing.JPanel;

/**
 * This class implements the object to handle the pictures for the user guide and the homepage.
 */
class MantelPic extends JPanel 
{
	private Image img;
	int x;
	int y;

	private MantelPic()
	{
	
	}


	public MantelPic(String name,int x, int y)
	{
		Dimension dim = new Dimension(x,y);
		URL pathU = Helping.checkURL(name);
		
		if (pathU != null) 
		{
			img = Toolkit.getDefaultToolkit().getImage(pathU);
			// Loading runs in the background; as the observer, the panel is repainted as image
			// data arrives.
			Toolkit.getDefaultToolkit().prepareImage(img, -1, -1, this);				
			this.x=x;
			this.y=y;	
			this.setMinimumSize(dim);
			this.setPreferredSize(dim);
		}
		else {
			// Without an image, x and y stay 0 and only the preferred size is set.
			img=null;	
			this.setPreferredSize(dim);
			Toolkit.getDefaultToolkit().beep();
		}
	}

	public void paint(Graphics g) 
	{
		super.paint(g);
		
		// The image is centred in the x by y box: with x of 200 and an image width of 100, the
		// left edge is placed at 50.
		if (img!=null)
				g.drawImage(img, x/2 - img.getWidth(this)/2, y/2 - img.getHeight(this)/2, this);
		else
		{
			g.setColor(Color.BLACK);
			g.setFont((GraphicsEnvironment.getLocalGraphicsEnvironment().getAllFonts()[0]).deriveFont(12f));
			g.drawString("Missing pic ",1,g.getFontMetrics().getAscent());
			System.out.println("SDG");
		}				
	}
}
