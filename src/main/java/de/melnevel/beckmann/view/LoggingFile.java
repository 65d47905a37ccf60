/*
 * Opens a log file under a name that does not clash with an existing file and writes text to it
 * through a buffered writer. The constructor picks and opens the file, and getTopicalLogFileName
 * returns the absolute path chosen. Because output is buffered, the file can lag behind what was
 * written until finished closes the writer.
 */
package de.melnevel.beckmann.view;

import de.melnevel.beckmann.interfaces.ViewActions;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;

/**
 * Class to handle lockations of output.
 */
public class LoggingFile implements ViewActions{
	
	BufferedWriter fileOut;
	String topicalFileName;
	
	public LoggingFile(String targetOfOutput){
		topicalFileName = checkFileName(targetOfOutput);
	}
	
	public String getTopicalLogFileName(){
		return topicalFileName;
	}
	
	/**
	 * An empty name becomes TomCat.txt. If the file exists, the name is split at its last dot and
	 * a counter is inserted before the extension until a free name is found: with out.txt and
	 * out0.txt taken, "out.txt" yields out1.txt. A name without a dot gets the counter plus a
	 * trailing dot, so "log" becomes "log0.".
	 */
	private String checkFileName(String fileName)
	{
		try {	
		
			String path = fileName;
			if (path.equals(""))
				path = new String("TomCat.txt");
			File file = new File(path);
			int c = 0; 
			String first = new String();
			String second = new String();
        	if (file.exists()) 
        	{
            	boolean point = false;
            	// Scans back to the last dot; c ends one before it, so first is the text before
            	// the dot and second the text after it.
            	c=path.length()-1;
            	
            	while(!point&&c>-1){
            		point = (path.charAt(c)=='.');
                	c--;
            	}
                
            	if (point) 
            	{
                	first = path.substring(0, c + 1);
                	second = path.substring(c + 2);
            	} 
            	else 
            	{
                	first = path;
            	}
        	}
        
        	c = 0;
        
	        // When the given name is free, this loop does not run and the file keeps that name.
	        while (file.exists()) 
	        {
	            String name =  first + Integer.toString(c) + "." + second;
	            file = new File(name);
	            c++;
	        }
        	// Missing parent directories are created so the FileWriter can open the file.
        	if (file.getParent()!=null)
        		new File(file.getParent()).mkdirs();
        	fileOut = new BufferedWriter(new FileWriter(file));
	        return file.getAbsolutePath();
		}
		catch (Exception exp){
			// Any failure while choosing or opening the file falls back to StandardOutput.txt,
			// which is numbered the same way if that name is taken.
			exp.printStackTrace();
			System.out.println("Problems while creating output file -> see error file!");
			// When the fallback file cannot be created either, the log is dropped and the run goes on.
			if (fileName.equals("StandardOutput.txt")) {
				fileOut = new BufferedWriter(Writer.nullWriter());
				return new File(fileName).getAbsolutePath();
			}
			return checkFileName("StandardOutput.txt");
		}
    }
	
	/**
	 * IOExceptions are printed and not passed on, so callers never see a failed write; writen
	 * behaves the same.
	 */
	public void write(String something){
        try {
        	fileOut.write(something);
        	} 
        catch (IOException exp) {
            exp.printStackTrace();
        	}
	}
	
	public void writen(String something){
        try {
        	fileOut.write(something);
        	fileOut.newLine();
        	} 
        catch (IOException exp) {
            exp.printStackTrace();
        	}
	}

	public void setData(HashMap data) {
		// do nothing
	}
	
	/**
	 * Appends the closing text directly after earlier output, without a line break, then closes
	 * the file.
	 */
	public void finished(String remark){
		try {
				fileOut.write("Finished ...");
				if (remark!=null)
					fileOut.write(remark);
        		fileOut.close();
        		
        		// in case fileOut is written to again
        		fileOut = new BufferedWriter(new FileWriter("~tmpOut"));
        		      		
        	} catch (IOException exp) {
            	exp.printStackTrace();
        	}
	}
}
