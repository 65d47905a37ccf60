/*
 * Runs the program without a GUI. readParameters turns command-line flags into entries of a shared
 * HashMap. startApplication then opens a log file, redirects System.out so printed text goes to
 * both the console and that log, hands the map to the Options object and starts its calculation.
 * The map must be supplied through setData before readParameters runs, because the parsing only
 * adds keys to it. The write, writen and finished callbacks use the console stream and log file
 * that startApplication sets up.
 */
package de.melnevel.beckmann.view;

import de.melnevel.beckmann.interfaces.Options;
import de.melnevel.beckmann.interfaces.ViewActions;

import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.HashMap;

/**
 * Class to handle the batch process.
 */

public class BatchView  implements ViewActions{
	
	/**
	 * Settings shared with the Options object: filled by readParameters, then completed by
	 * startApplication with the real log path and this view under "View".
	 */
	private HashMap data;
	private Options statProg;
    
	/**
	 * Console stream saved before System.out is replaced, so write and writen still reach the
	 * terminal directly.
	 */
	PrintStream normalOut;
	ViewActions me;
	LoggingFile fileOut;
	/**
	 * Set by readParameters; when either is true, startApplication skips the whole run.
	 */
	boolean justHelp;
	boolean justVersion;
    
	public BatchView(Options statProg)  
	{
		this.statProg=statProg;
		me = this;
	}
    
    
    public static void printHelp(){
    	System.out.println("\nParameters for the command line:\n"+
"\nOptions marked with \"*\" are required.\n"+
"\n-oF \t\t Output file;"+
"\n-iFH *\t\t Input file containing individual haplotypes;"+
"\n-iFC *\t\t Input file  containing phenotype information;"+
"\n-nop \t\t Number of Monte Carlo permutations - default 1000;"+
"\n-Man 0|1  \t Mantel statistic - default 0;"+
"\n-dss 1..3 \t Measure of genetic similarity - default 1;"+
"\n-css 1..4 \t Measure of phenotypic similarity - default 1;"+
"\n-ctc \t\t Posititon of covariate - default 1;"+
"\n-seed \t\t Seed - default 123456789;"+
"\n-myDS \t\t Correction parameter for genetic similarity -"+
"\n\t\t default: estimated by the sample mean;"+
"\n-myCOV \t\t Correction parameter for phenotypic similarity -"+
"\n\t\t default: estimated by the sample mean;"+
"\n-SDMinP \t Provides step-down minP adjusted p-values;"+
"\n-InputPhase \t phase output (*._pairs) expected for the haplotype file"+
"\n-Xmx512 \t Option of the Java virtual machine to allocate memory."+
"\n\t\t Necessary for large data sets. If used, this option must follow the option \"-jar\""+
"\n-help, -h \t Option to see this help"+
"\n-batch  \t Output file to contain the p-values during a batch process"+
"\n\t\t The batch output file will be created only if SDMinP is selected      "+
"\n-version, -v \t See details about the version."
);
    	}
    	
	/**
	 * Each flag is looked up by prefix, and a value flag takes its value from the following
	 * argument: {"-nop","500"} stores Integer 500 under MonteCarloNumber. A flag that is absent
	 * leaves whatever the map already holds for its key.
	 */
	public void  readParameters(String[] arg){
		System.out.println("Reading  parameters...");	
		if ( searchStringInArray("-version",arg)!=-1 || searchStringInArray("-v",arg)!=-1)
		{
			justVersion = true;
			printVersion();
		}
		else
    		justVersion = false;
    	
		// A help request skips all further parsing, so no settings are read. The version check
		// above runs separately, so both texts can print.
		if ( searchStringInArray("-help",arg)!=-1|| searchStringInArray("-h",arg)!=-1
				|| searchStringInArray("?",arg)!=-1 )
    	{
    		justHelp=true;
    		printHelp();
    	}
    	else
    	{
    		justHelp=false;
    	
    	if ( searchStringInArray("-oF",arg)!= -1) 
    	{
    		String outputFile = arg[searchStringInArray("-oF",arg)+1];
    		data.put("OutputDirectory",outputFile);
    		System.out.println("Outputfile! "+outputFile);
    	}
        

    		
		if ( searchStringInArray("-iFH",arg)!= -1) 
		{
			String inputFile = arg[searchStringInArray("-iFH",arg)+1];
			data.put("HaplotypeFile",inputFile);
			System.out.println("InputFile Haplotypes! "+inputFile);
		}
		if ( searchStringInArray("-iFC",arg)!= -1) 
		{
			String covarFile = arg[searchStringInArray("-iFC",arg)+1];
			data.put("PhenotypeFile",covarFile);
			System.out.println("InputFile Phenotypes! "+covarFile);
		}	
	
	
	
		if ( searchStringInArray("-nop",arg)!= -1) 
		{
			String permutations = arg[searchStringInArray("-nop",arg)+1];
			// new Integer throws NumberFormatException for a non-numeric value, and it propagates
			// out of readParameters; the same holds for the other numeric flags.
			data.put("MonteCarloNumber",new Integer(permutations));
			System.out.println("Number of permutations! "+permutations);
		}
    		
    		
		if ( searchStringInArray("-dss",arg)!= -1) 
		{
			String affectn = arg[searchStringInArray("-dss",arg)+1];
			data.put("AffectionSimilarity",new Integer(affectn)); 
			System.out.println("Model for genetic similarity ! "+affectn);
		}
	
		if ( searchStringInArray("-css",arg)!= -1) 
		{
			String phenon = arg[searchStringInArray("-css",arg)+1];				
			data.put("PhenotypeSimilarity",new Integer(phenon)); 
			System.out.println("Model for phenotypic similarity ! "+phenon);
		}
		
		if ( searchStringInArray("-ctc",arg)!= -1) 
		{
			String phenoNr = arg[searchStringInArray("-ctc",arg)+1];			
			data.put("PhenotypeNr",new Integer(phenoNr));
			System.out.println("Covariate to analyze !"+phenoNr);
		}	
		
		if ( searchStringInArray("-seed",arg)!= -1) 
		{
			String seed = arg[searchStringInArray("-seed",arg)+1];							
			data.put("Random",new Long(seed));
			System.out.println("seed ! "+seed);
		}
		
		
		if ( searchStringInArray("-myDS",arg)!= -1) 
		{
			String myDS = arg[searchStringInArray("-myDS",arg)+1];												
			data.put("PrevalenceOfDisease",new Double(myDS));
			// An explicit correction value also stores false under AffectMyDef next to the value
			// itself; -myCOV does the same with PhenoMyDef.
			data.put("AffectMyDef",new Boolean(false));
			System.out.println("my-DS ! "+myDS);
		}	
			
	
		if ( searchStringInArray("-myCOV",arg)!= -1) 
		{
			String myCOV = arg[searchStringInArray("-myCOV",arg)+1];
			data.put("PrevalenceOfPhenotype",new Double(myCOV));
			data.put("PhenoMyDef",new Boolean(false));	
			System.out.println("my-COV ! "+myCOV);
		}		
        
	
		
		if ( searchStringInArray("-batch",arg)!= -1) 
		{
			String batchOutput = arg[searchStringInArray("-batch",arg)+1];
			data.put("BatchOutputFile", batchOutput);
			System.out.println("Output file for p-values in batch process! "+batchOutput);
			
		}		
			
		// -SDMinP takes no value; its presence alone stores statistic type 5.
		if (searchStringInArray("-SDMinP",arg)!= -1) 
		{
			data.put("Statistic Type",new Integer(5));
		}

		// InputFormate (Standard or Phase -pairs)
		
		if (searchStringInArray("-InputPhase",arg)!= -1) 
		{
			data.put("Input Format Phase or standard","Phase");
		}
		
		// Only "0" and "1" are stored as given; any other value, such as "7", is stored as 2.
		if (searchStringInArray("-Man",arg)!= -1) 
		{
			String mantOption = arg[searchStringInArray("-Man",arg)+1];
			if(mantOption.equals("0")) 
			{
				data.put("MantelStatistic", new Integer(mantOption));}
			else if (mantOption.equals("1")) 
			{
				data.put("MantelStatistic", new Integer(mantOption));
			}
			else 
				data.put("MantelStatistic", new Integer("2"));
			System.out.println("Mantel statistic # ! "+mantOption);
		}	
    	}
    }
    
    public static void printVersion() {
        System.out.println("Tomcat version 1.0");
    
    }
    
    
    /**
     * Returns the index of the first argument that starts with word, or -1. Because the match is
     * by prefix, "-h" also matches "-help" and "-v" matches "-version". The loop increments c once
     * more after the match, hence c-1: for {"-iFH","h.txt"} and "-iFH", c ends at 1 and 0 is
     * returned.
     */
    private int searchStringInArray(String word, String[] array)    
    {
    	int c;
    	boolean found;

    	found=false;
    	for(c=0;!found &&c<array.length;c++)
    	{
    		if(array[c].startsWith(word))
    			found=true;
    	}
    	if(found)
    		return c-1;
        
    	return -1;
    }
    
    public void startApplication(){
    	// When help or version was requested, normalOut and fileOut stay unset and no calculation
    	// starts.
    	if (!justHelp&&!justVersion) 
    	{
    		// set up the output stream
    		fileOut = new LoggingFile((String)data.get("OutputDirectory"));
    		// Replaces the requested path with the absolute path LoggingFile actually opened,
    		// which may carry a number suffix if the name was taken.
    		data.put("OutputDirectory",fileOut.getTopicalLogFileName());
    		data.put("View",me);
    		
    		// The console is saved before the redirect so write can print to it; printing through
    		// System.out from inside write would loop back into the redirect.
    		normalOut = System.out;
        	// From here on, each System.out print passes through this view's write and so reaches
        	// both the console and the log.
        	System.setOut(new PrintStream(new OutputStream()	{
            		// Single-byte writes are cast straight to a char, one byte per character.
            		public void write(int c)  throws IOException{
                		char ch = (char) c;
          
                		me.write(Character.toString(ch));
            		}
            		// Printed text comes in whole encoded chunks, so a character of several bytes stays one.
            		public void write(byte[] b, int off, int len)  throws IOException{
                		me.write(new String(b, off, len));
            		}
        		}));
        	// configurate and start calculation
    		statProg.setData(data);
    		// The calculation receives the map, which now includes the View entry it can use to
    		// report back.
    		statProg.startCalc();
    	}
    }
    
    // to implement interface
    public void write(String something){
    	// Echoes text to the saved console and to the log; both exist only after startApplication
    	// has run.
    	normalOut.print(something);
    	fileOut.write(something);
    }
    
    public void writen(String something){
    	normalOut.println(something);
    	fileOut.writen(something);
    }
    
    public void setData(HashMap data){
    	this.data = data;
    }
    
    public void finished(String remark){
    	normalOut.println("Finished...");
    	if (remark!=null)
    		normalOut.println(remark);
    	// The console gets the closing lines; LoggingFile.finished writes them to the log and
    	// closes the file.
    	fileOut.finished(remark);
    }
    
}
