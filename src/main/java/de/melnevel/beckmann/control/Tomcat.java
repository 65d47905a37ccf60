/*
 * Starts the program. With no arguments it opens the Swing GUI on the event dispatch thread,
 * handing it a MantelPreparation as Options. With arguments it runs a batch job: a BatchView
 * receives that object's parameter map, parses the arguments and starts the application.
 */
package de.melnevel.beckmann.control;

import de.melnevel.beckmann.interfaces.Options;
import de.melnevel.beckmann.view.BatchView;
import de.melnevel.beckmann.view.Contact;

import java.io.PrintStream;
import java.util.HashMap;

import javax.swing.SwingUtilities;

public class Tomcat {
    
    PrintStream normalOut;
    
    Options statStarter;
    
    HashMap viewData;
    HashMap statData;
    HashMap threads = new HashMap();
    Thread thread= null;
    
    /** Starts the GUI version */
    public Tomcat() {
        statStarter = new MantelPreparation();
        
        //Schedule a job for the event dispatch thread:
        //creating and showing this application's GUI.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                Contact.createAndShowGUI(statStarter);
            }
        });
    }
    
    /** Starts batch run */
    public Tomcat(String args[]) {
        statStarter = new MantelPreparation();
        
        // getData returns MantelPreparation's own map, not a copy.
        HashMap data = statStarter.getData();
        BatchView bv = new BatchView(statStarter);
        bv.setData(data);
        
        bv.readParameters(args);
        bv.startApplication();
    }
    
    public static void main(String[] args) {
        
        String version=System.getProperty("java.version");
        // Only warns; startup continues on any version.
        if (version.startsWith("1.0")) System.out.println("!!!WARNING: JavaHelp & Swing must be run"
        +"with JDK 1.1.2 or higher version VM!!!");
        
        if (args.length==0) new Tomcat();
        else {
            new Tomcat(args);
        }
    } //main
    
} //class
