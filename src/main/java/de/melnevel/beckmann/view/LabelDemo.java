package de.melnevel.beckmann.view;

import java.awt.Dimension;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

public class LabelDemo extends JPanel {
    public LabelDemo() {
        // createImageIcon returns null when TC1.jpg is not found next to this class; the label
        // then shows its text only.
        ImageIcon TomCatIcon = createImageIcon("TC1.jpg","");
        JLabel label1 = new JLabel("Tomcat Version 1.0",TomCatIcon,JLabel.CENTER);
        label1.setVerticalTextPosition(JLabel.BOTTOM);
        label1.setHorizontalTextPosition(JLabel.CENTER);
        JLabel label3 = new JLabel("Copyright \u00A9 2005 Example Research Center");
        label3.setPreferredSize(new Dimension(175, 178));
        add(label1);
        add(label3);
    }
    
    /**
     * The path is resolved relative to this class's package on the classpath.
     */
    protected static ImageIcon createImageIcon(String path,String description) {
        URL imgURL = LabelDemo.class.getResource(path);
        if (imgURL != null) {
            return new ImageIcon(imgURL, description);
        } else {
            System.err.println("Couldn't find file: " + path);
            return null;
        }
    }

    /**
     * Must run on the event-dispatching thread, where main schedules it; the decoration setting
     * affects only frames created after it.
     */
    private static void createAndShowGUI() {
        //Make sure we have nice window decorations.
        JFrame.setDefaultLookAndFeelDecorated(true);
        
        //Create and set up the window.
        JFrame frame = new JFrame("About Tomcat");
        // Disposing rather than exiting lets the about window close without ending the JVM.
        frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        //Create and set up the content pane.
        LabelDemo newContentPane = new LabelDemo();
        newContentPane.setOpaque(true); //content panes must be opaque
        frame.setContentPane(newContentPane);

        //Display the window.
        frame.pack();
        frame.setVisible(true);
    }

    public static void main(String[] args) {
        //Schedule a job for the event-dispatching thread:
        //creating and showing this application's GUI.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                createAndShowGUI();
            }
        });
    }
}
