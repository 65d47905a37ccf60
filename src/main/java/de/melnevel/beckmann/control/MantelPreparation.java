/*
 * Runs one Mantel-statistic analysis. run calls startCalc, which prints the parameters, copies
 * them into statData and picks a concrete statistics object. It then reads the phenotype file into
 * a map of Individuals keyed by ID. Haplotypes come either from a standard
 * two-lines-per-individual file or from a Phase output file. createIndividuals attaches them and
 * stores the arrays in statData, which a Statistics object from StatisticFactory consumes on a
 * second thread before its p-values go to the view. Parameters live in viewData, filled with
 * defaults by setStandards, and setData must supply the view before run. Readers return null on
 * failure.
 */
package de.melnevel.beckmann.control;

import de.melnevel.beckmann.interfaces.Options;
import de.melnevel.beckmann.interfaces.Statistics;
import de.melnevel.beckmann.interfaces.ViewActions;
import de.melnevel.beckmann.statistic.ConcreteStatisticsNormal;
import de.melnevel.beckmann.statistic.ConcreteStatisticsSDMinP;
import de.melnevel.beckmann.statistic.Individual;
import de.melnevel.beckmann.statistic.StatisticFactory;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.LineNumberReader;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.StringTokenizer;

/**
 * Extends Thread so the whole pipeline in startCalc can run off the caller's thread when started;
 * the statistic itself then gets a further thread.
 */
public class MantelPreparation extends Thread implements Options
{
    public static boolean interrupted;
    
    ViewActions view;
    /**
     * Parameter map keyed by names such as "MantelStatistic" and "HaplotypeFile"; after setData it
     * also carries the ViewActions under "View".
     */
    HashMap viewData;
    /**
     * Built fresh by startCalc as a copy of viewData plus computed entries ("ConcreteStatistics",
     * "AllIndividuals", "AllCases", "NrOfInd", "NrOfMark"); this is all the statistic receives.
     */
    HashMap statData;
    
    /**
     * Stays null until startCalc launches the statistic; stop(int) relies on that to tell whether
     * anything is running.
     */
    Thread statThread;
    
    double[][] haplotypes;
    
    /**
     * Maps each ID string to its Individual, built from the phenotype file; both haplotype readers
     * and createIndividuals look IDs up here, so it must be filled first.
     */
    HashMap individuals;
    
    /**
     * Only defaults are set; view stays null until setData provides one, and every report goes
     * through it.
     */
    public MantelPreparation()
    {
        setStandards();
    }
    
    public void run() {
        startCalc();
    }
    
    /**
     * Echoes the run settings to the view. Each lookup casts and unboxes, so every key read here
     * must be present with the wrapper type setStandards uses, or a ClassCastException or
     * NullPointerException follows.
     */
    private void paramOutput() {
        //Mantel
        int mantelnr = ((Integer) viewData.get("MantelStatistic")).intValue();
        boolean affMyFromFiles = ((Boolean) viewData.get("AffectMyDef")).booleanValue();
        boolean phenoMyFromFiles = ((Boolean) viewData.get("PhenoMyDef")).booleanValue();
        
        view.writen("");
        view.writen("Parameters: ");
        view.writen("Haplotype file: " + ((String) viewData.get("HaplotypeFile")));
        view.writen("Phenotype file: " + ((String) viewData.get("PhenotypeFile")));
        view.writen("Result file   : " + ((String) viewData.get("OutputDirectory")));
        view.writen("Mantel statistic: " + ((Integer) viewData.get("MantelStatistic")).toString());
        
        // Any TestStat other than exactly "MonteCarlo" is reported as the normal approximation.
        if (((String) viewData.get("TestStat")).equals("MonteCarlo"))
            view.writen("Number of Monte Carlo Permutations: " +
            ((Integer) viewData.get("MonteCarloNumber")).toString());
        else //normal Distr
            view.writen(" assumption of asymptotic normality");
        
        view.writen("Seed: " + ((Long) viewData.get("Random")).toString());
        
        // 0 is disease, 1 exposure and 2 both, matching the sample-size rule in createIndividuals;
        // a prevalence is printed only when its MyDef flag is false.
        switch (mantelnr) {
            case 0:
                if (!affMyFromFiles) view.writen("Prevalence of the disease: " +
                    ((Double) viewData.get("PrevalenceOfDisease")).toString());
                break;
            case 1:
                if (!phenoMyFromFiles) view.writen("Prevalence of the exposure: " + //phenotype!
                    ((Double) viewData.get("PrevalenceOfPhenotype")).toString());
                    // Not governed by the if above: the position is printed whatever PhenoMyDef
                    // holds, here and in case 2.
                    view.writen("Position of the exposure: " +
                    ((Integer) viewData.get("PhenotypeNr")).toString());
                    break;
            case 2:
                if (!affMyFromFiles) view.writen("Prevalence of the disease: " +
                    ((Double) viewData.get("PrevalenceOfDisease")).toString());
                    if (!phenoMyFromFiles) view.writen("Prevalence of the exposure: " +
                    ((Double) viewData.get("PrevalenceOfPhenotype")).toString());
                    view.writen("Position of the exposure: " +
                    ((Integer) viewData.get("PhenotypeNr")).toString());
                    break;
        } //switch
    }
    
    private HashMap getParameterMap() {
        return viewData;
    }
    
    
    /**
     * Printed whenever an input file fails to parse or an ID is missing; it describes only the
     * standard layout, not the Phase one.
     */
    private void showExpectedValues() {
        view.writen("Error while reading input files. Please refer to manual!");
        view.writen("Expected format for standard haplotype input file:");
        view.writen("ID H1M1 H1M2 H1M3 ...");
        view.writen("ID H2M1 H2M2 H2M3 ...");
        view.writen("Expected format for standard phenotype file:");
        view.writen("ID ds cov1 cov2 cov3 ...");
        view.writen("(With disease status ds coded as 0 (unaffected) or 1 (affected))");
        
    }
    
    /** Gets an ArrayList of String[] with haplotypes and creates all
     *Individuals out of it. All Individuals are saved in an array and a HashMap
     *(HashMap name:"AllIndividuals" or "AllCases")
     */
    private int createIndividuals(ArrayList hapData) throws WrongIDException {
        System.out.print("Reading input files...");
        Individual tmpInd=new Individual();
        ArrayList allIndsList=new ArrayList();
        ArrayList allCasesList=new ArrayList();
        String[] tmphapData = new String[0];
        
        // Rows come in pairs, so count advances twice per pass: rows 0 and 1 are the first
        // individual's two haplotypes, rows 2 and 3 the next. Only the first row's ID is looked
        // up; the second row's first token is dropped unchecked. An odd row count would overrun
        // hapData.get, but both readers emit pairs.
        for (int count=0;count<hapData.size();count++) { //alle haplos
            
            tmphapData = (String[]) hapData.get(count);
            tmpInd=(Individual) individuals.get(tmphapData[0]); //ID
            if (tmpInd==null) throw new WrongIDException(tmphapData[0]);
            
            // Drops the ID column: a row "7 1 2 1" becomes the marker array {"1","2","1"}.
            String tmp2[] = new String[tmphapData.length-1];
            for (int a=0;a<tmp2.length;a++) tmp2[a]=tmphapData[a+1];
            tmpInd.setHaplotype1(tmp2);
            
            ++count;
            tmphapData = (String[]) hapData.get(count);
            tmp2 = new String[tmphapData.length-1];
            for (int a=0;a<tmp2.length;a++) tmp2[a]=tmphapData[a+1];
            tmpInd.setHaplotype2(tmp2);
            
            // An affected Individual goes into both lists, so AllCases is a subset of
            // AllIndividuals sharing the same objects.
            if (tmpInd.isAffected()) allCasesList.add(tmpInd);
            allIndsList.add(tmpInd);
        } //for - alle haplos
        
        Individual allInds[]=new Individual[allIndsList.size()];
        allInds = (Individual[]) allIndsList.toArray(allInds);
        
        // Sized exactly, so toArray below fills this array in place and allCases.length equals the
        // case count used later.
        Individual allCases[]=new Individual[allCasesList.size()];
        
        statData.put("AllIndividuals",allInds);
        statData.put("AllCases",allCasesList.toArray(allCases));
        statData.put("NrOfInd",new Integer(allInds.length));
        // The marker count comes from the last individual processed; row lengths are not compared
        // here.
        statData.put("NrOfMark",new Integer(tmpInd.getNrOfMarkers()));
        
        
        int mantelnr = ((Integer) viewData.get("MantelStatistic")).intValue();
        int nrOfIndividuals;
        // For statistic 1 the reported sample size counts only cases; for example, 40 individuals
        // with 15 affected report 15.
        if (mantelnr==1) nrOfIndividuals=allCases.length;   //exposure, only for cases
        else nrOfIndividuals=allInds.length;                //disease or exposure&disease
        System.out.println("... finished");
        view.writen("The sample consists of\n\t "+Integer.toString(nrOfIndividuals)+" individuals with \n\t "+
        ((Integer) statData.get("NrOfMark")).toString() + " markers.");
        
        // The return value is constant; failures arrive only as WrongIDException.
        return 0;
    } //createIndividuals
    
    /** Gets a HashMap (params) as input,
     *sets the standard values in System
     */
    public void setData(HashMap data) {
        // Replaces the whole map, defaults included, so the caller's map must hold every key the
        // run reads; the view is taken from its "View" entry.
        viewData = data;
        view = (ViewActions) viewData.get("View");
    }
    
    /**
     * Parses the standard layout: lines in pairs, each "ID marker marker ...", with both IDs
     * required in individuals. Returns the token arrays in file order, or null after any error,
     * which has already been written to the view.
     */
    private ArrayList readHapInputFile(String fileName) {
        System.out.print("Reading haplotype file...");
        File file = new File(fileName);
        ArrayList hapData = new ArrayList(0);
        String[] tmphapData=null;
        
        try (LineNumberReader lr = new LineNumberReader(new FileReader(file))) {
            
            int lncnt = 0;
            String line = lr.readLine();
            // An empty file is reported like a read error.
            if (line==null) throw new IOException();
            StringTokenizer sToken = new StringTokenizer(line);
            
            int pos=0;
            do {
                pos = 0;
                tmphapData=new String[sToken.countTokens()];
                while (sToken.hasMoreElements()) {
                    tmphapData[pos]=sToken.nextToken();
                    ++pos;
                }
                hapData.add(tmphapData);
                // The row is already added, but the exception discards the whole list through the
                // catch below.
                if (!individuals.containsKey(tmphapData[0])) throw new WrongIDException(tmphapData[0]);
                
                ++lncnt;
                //for 2nd haplotype
                line = lr.readLine();
                // EOF right after a first haplotype means an odd line count.
                if (line==null) throw new IDCountException(-1, -3);
                sToken = new StringTokenizer(line);
                tmphapData=new String[sToken.countTokens()];
                pos = 0;
                while (sToken.hasMoreElements()) {
                    tmphapData[pos]=sToken.nextToken();
                    ++pos;
                }
                hapData.add(tmphapData);
                if (!individuals.containsKey(tmphapData[0])) throw new WrongIDException(tmphapData[0]);
                
                ++lncnt;
                line = lr.readLine();
                // At EOF sToken keeps the previous line, but the loop test checks line first. A
                // blank line ends reading, so anything after it is ignored.
                if (line != null) sToken = new StringTokenizer(line);
            }
            while (line!=null && sToken.countTokens() != 0);
        } catch (FileNotFoundException e) {
            view.writen("Error readHapInputFile!");
            return null;
        } catch (IOException e) {
            view.writen("IOError readHapInputFile!");
            return null;
        } catch (WrongIDException wID) {
            view.writen("Something´s wrong with the IDs - no exposure defined for individual!");
            if (wID.which!=null) view.writen(" with id:"+wID.which);
            hapData=null;
        } catch (IDCountException wID) {
            view.writen("Missing 2nd haplotype");
            hapData=null;
        }
        System.out.println("... finished");
        return hapData;
    }
    
    
    /**
     * Reads a Phase output file. An "IND:" line opens an individual whose ID follows a leading
     * '#'. Each following line is a candidate pair, with haplotype 1 in column 0, haplotype 2 in
     * column 2 and its probability in column 4. Per individual only the strictly most probable
     * pair is kept, so ties keep the earlier line. That pair is emitted as two standard rows [ID,
     * allele, allele, ...]. Any parse error yields null.
     */
    private ArrayList readPhaseHapInputFile(String fileName, String outputFileName) {
        //Always 2 best estimates IND1, estimate1, estimate2...
        System.out.println("Reading haplotypes from Phase output file...");
        File file = new File(fileName);
        ArrayList hapData = new ArrayList(0);
        String[] tmp2,tmp3=new String[2];
        String indID=new String();   //indID
        double goodness=0;
        
        try (LineNumberReader lr = new LineNumberReader(new FileReader(file))) {
            
            int lncnt = lr.getLineNumber();
            String h1=new String(),h2=new String();      //haplotypes
            String line = lr.readLine();
            StringTokenizer sToken = new StringTokenizer(line);
            
            lncnt=0;
            int pos=0;
            double prob=0;      //best estimate
            do {
                pos = 0;
                String[] tmphapData=new String[sToken.countTokens()];
                while (sToken.hasMoreElements()) {
                    tmphapData[pos]=sToken.nextToken();
                    ++pos;
                }
                
                if (tmphapData[0].equals("IND:")) {
                    // The very first IND: line has nothing pending and emits nothing; later ones
                    // flush the previous individual's best pair.
                    if (lncnt>0) {
                        tmp2=createHaplotypeFromString(h1);
                        tmp3=new String[tmp2.length+1];
                        for (int c=0;c<tmp2.length;c++) tmp3[c+1]=tmp2[c];
                        tmp3[0]=indID;
                        hapData.add(tmp3);
                        
                        tmp2=createHaplotypeFromString(h2);
                        tmp3=new String[tmp2.length+1];
                        for (int c=0;c<tmp2.length;c++) tmp3[c+1]=tmp2[c];
                        tmp3[0]=indID;
                        hapData.add(tmp3);
                        goodness+=prob;
                    }
                    
                    // For example "#12" gives the ID "12", which createIndividuals must find in
                    // individuals.
                    indID=tmphapData[1].substring(1,tmphapData[1].length()); //without # sign
                    // Resetting to 0 lets the first candidate with a positive probability win.
                    prob=0;
                }
                else {
                    if ((new Double(tmphapData[4])).doubleValue()>prob) {
                        prob=(new Double(tmphapData[4])).doubleValue();
                        h1=tmphapData[0];
                        h2=tmphapData[2];
                    }
                }
                ++lncnt;
                
                line = lr.readLine();
                
                // The final individual has no following IND: line, so it is flushed here before
                // leaving the loop.
                if (line==null) {       //EOF
                    //the last one
                    tmp2=createHaplotypeFromString(h1);
                    tmp3=new String[tmp2.length+1];
                    for (int c=0;c<tmp2.length;c++) tmp3[c+1]=tmp2[c];
                    tmp3[0]=indID;
                    hapData.add(tmp3);
                    
                    tmp2=createHaplotypeFromString(h2);
                    tmp3=new String[tmp2.length+1];
                    for (int c=0;c<tmp2.length;c++) tmp3[c+1]=tmp2[c];
                    tmp3[0]=indID;
                    hapData.add(tmp3);
                    goodness+=prob;
                    break;
                }
                
                sToken = new StringTokenizer(line);
            }
            while (line!=null);
        } catch (FileNotFoundException e) {
            System.out.println("Error readHapInputFile!");
            return null;
        } catch (IOException e) {
            System.out.println("IOError readHapInputFile!");
            return null;
        } catch (Exception ex) {
            view.writen("Error in hapfile");
            return null;
        }
        // Each individual contributes two rows and one best probability, so this is the mean best
        // probability; best values 0.9 and 0.7 give 1.6*2/4 = 0.8.
        goodness=goodness*2/hapData.size();
        view.writen("Average a posterior probability of the best estimates: "+
        Double.toString(goodness)+" for "+hapData.size()/2+" individuals");
        
        // Parses the same file again to write it in standard layout to the OutputDirectory path;
        // its failures are only reported, so hapData is returned regardless.
        createMantelInputFileFromPhaseOutputFile(fileName, outputFileName);
        System.out.println("... finished");
        
        return hapData;
    } //readPhaseHapInputFile
    
    /**
     * Repeats the Phase parse of readPhaseHapInputFile step for step, but writes every emitted row
     * as space-separated tokens, one haplotype per line, to outputFile in the layout
     * readHapInputFile parses. The local list and goodness are not returned.
     */
    private void createMantelInputFileFromPhaseOutputFile(String fileName, String outputFile) {
        //Always 2 best estimates IND1, estimate1, estimate2...
        File file = new File(fileName);
        ArrayList hapData = new ArrayList(0);
        String[] tmp2,tmp3=new String[2];
        String indID=new String();   //individual ID
        double goodness=0;
        
        try (LineNumberReader lr = new LineNumberReader(new FileReader(file));
            BufferedWriter out = new BufferedWriter(new FileWriter(outputFile))) {
            
            int lncnt = lr.getLineNumber();
            String h1=new String(),h2=new String();      //two haplotypes
            String line = lr.readLine();
            StringTokenizer sToken = new StringTokenizer(line);
            
            lncnt=0;
            int pos=0;
            double prob=0;      //best estimate
            do {
                pos = 0;
                String[] tmphapData=new String[sToken.countTokens()];
                while (sToken.hasMoreElements()) {
                    tmphapData[pos]=sToken.nextToken();
                    ++pos;
                }
                
                if (tmphapData[0].equals("IND:")) {
                    if (lncnt>0) {
                        tmp2=createHaplotypeFromString(h1);
                        tmp3=new String[tmp2.length+1];
                        for (int c=0;c<tmp2.length;c++) tmp3[c+1]=tmp2[c];
                        tmp3[0]=indID;
                        hapData.add(tmp3);
                        for (int a=0;a<tmp3.length;a++) out.write(tmp3[a]+" ");
                        out.newLine();
                        
                        tmp2=createHaplotypeFromString(h2);
                        tmp3=new String[tmp2.length+1];
                        for (int c=0;c<tmp2.length;c++) tmp3[c+1]=tmp2[c];
                        tmp3[0]=indID;
                        hapData.add(tmp3);
                        for (int a=0;a<tmp3.length;a++) out.write(tmp3[a]+" ");
                        out.newLine();
                        goodness+=prob;
                    }
                    
                    indID=tmphapData[1].substring(1,tmphapData[1].length());    //without # sign
                    prob=0;
                }
                else {
                    if ((new Double(tmphapData[4])).doubleValue()>prob) {
                        prob=(new Double(tmphapData[4])).doubleValue();
                        h1=tmphapData[0];
                        h2=tmphapData[2];
                    }
                }
                ++lncnt;
                
                line = lr.readLine();
                
                // Breaking here skips the loop test; the last individual is written after the
                // loop.
                if (line==null) break;
                sToken = new StringTokenizer(line);
            }
            while (line!=null);
            
            //the last one
            tmp2=createHaplotypeFromString(h1);
            tmp3=new String[tmp2.length+1];
            for (int c=0;c<tmp2.length;c++) tmp3[c+1]=tmp2[c];
            tmp3[0]=indID;
            hapData.add(tmp3);
            for (int a=0;a<tmp3.length;a++) out.write(tmp3[a]+" ");
            out.newLine();
            
            tmp2=createHaplotypeFromString(h2);
            tmp3=new String[tmp2.length+1];
            for (int c=0;c<tmp2.length;c++) tmp3[c+1]=tmp2[c];
            tmp3[0]=indID;
            hapData.add(tmp3);
            for (int a=0;a<tmp3.length;a++) out.write(tmp3[a]+" ");
            out.newLine();
            goodness+=prob;
            
            out.close();
        } catch (FileNotFoundException e) {
            System.out.println("Error readHapInputFile!");
        } catch (IOException e) {
            System.out.println("IOError readHapInputFile!");
        } catch (Exception ex) {
            view.writen("Error in hapfile");
        }
    } //createMantelInputFileFromPhaseOutputFile
    
    //splits the string into single characters, so values > 9 are not supported
    private String[] createHaplotypeFromString(String line) {
        String[] hap=new String[line.length()];
        
        // For example "1021" gives {"1","0","2","1"}.
        for (int c=0;c<line.length();c++) hap[c]=line.substring(c,c+1);
        
        return hap;
        
    }
    
    /**
     * Reads the phenotype layout "ID ds cov1 cov2 ..." into a map from ID to a new Individual. The
     * first line fixes the column count, and any later line with a different count aborts with
     * null. A repeated ID replaces the earlier Individual.
     */
    private HashMap readPhenoInputFile(String phenoFileName) {
        System.out.print("Reading phenotype file...");
        File file = new File(phenoFileName);
        HashMap indis = new HashMap();
        
        try (LineNumberReader lr = new LineNumberReader(new FileReader(file))) {
            
            int lncnt = 0;
            
            String line = lr.readLine();
            StringTokenizer sToken = new StringTokenizer(line);
            String liner[];
            
            int size = sToken.countTokens(); //number of cols / should stay the same!
            
            lncnt = 0;
            int pos=0;
            do {
                pos = 0;
                liner=new String[size];
                
                // Checked before tokens are copied, so a longer line cannot overflow liner.
                if (size!=sToken.countTokens()) {
                    view.writen("Error in phenofile");
                    return null;
                }
                
                
                //reads all columns of the line
                while (sToken.hasMoreElements()) {
                    liner[pos]=sToken.nextToken();
                    ++pos;
                }
                
                //now there is an individual
                //the second col is the diseas status 0=not affected
                //the following data is covariates
                /*            liner[0]=>ID, 1=DS, rest are covs*/
                Individual i = new Individual();
                i.setDiseaseStatus(liner[1]);
                int position = 1;
                // The increment happens inside the test, so covariates are read from column 2
                // through the last column and stored at index position-1 (column 2 goes to index 1).
                while (position++<liner.length-1) {
                    // Five columns run this three times, storing columns 2 to 4 at covariate
                    // indices 1 to 3.
                    i.setCov((new Double(liner[position])).doubleValue(),position-1);
                }
                indis.put(liner[0], i);
                
                ++lncnt;
                
                line = lr.readLine();
                // Reading stops only at EOF; unlike readHapInputFile, a blank line is no end
                // marker, and its zero tokens fail the column-count check.
                if (line == null) break;
                sToken = new StringTokenizer(line);
            }
            while (line!=null);
        } catch (FileNotFoundException e) {
            view.writen("Phenotype file not found");
            return null;
        } catch (IOException e) {
            view.writen("IO-Error pheno file");
            return null;
        } catch (Exception e) {
            view.writen("Some error in pheno file");
        }
        System.out.println("... finished");
        
        return indis;
    } //readPhenoInputFile
    
    
    /** Returns all parameters in a HashMap
     */
    public HashMap getData() {
        // Returns the live map, not a copy, so changes made by the caller are what startCalc later
        // reads.
        return viewData;
    }
    
    
    /** called from constructor
     *sets standard values in the System
     */
    public void setStandards() {
        // Starts a new map, so a previously set "View" entry is dropped from it, though the view
        // field keeps its value. "Statistic Type" 1 selects ConcreteStatisticsNormal, and the
        // format value "Normal" selects readHapInputFile because only "Phase" picks the Phase
        // reader.
        viewData = new HashMap();
        viewData.put(new String("MantelStatistic"), new Integer(0));       //How to analyse data
        viewData.put(new String("TestStat"), new String("MonteCarlo"));
        viewData.put(new String("MonteCarloNumber"), new Integer(1000));
        viewData.put(new String("HaplotypeFile"), new String("./Data/haptest.txt"));
        viewData.put(new String("PhenotypeFile"), new String("./Data/covtest2.txt"));
        viewData.put(new String("OutputDirectory"), new String("./out/TomCat.txt"));
        viewData.put(new String("Sample"), new Integer(1));
        viewData.put(new String("AffectionSimilarity"), new Integer(1));
        viewData.put(new String("PhenotypeSimilarity"), new Integer(1));
        viewData.put(new String("AffectMyDef"), new Boolean(true));
        viewData.put(new String("PhenoMyDef"), new Boolean(true));
        viewData.put(new String("PrevalenceOfDisease"), new Double(0.0));
        //additional bits and pieces
        viewData.put("Input Format Phase or standard", "Normal");
        viewData.put("PrevalenceOfPhenotype", new Double(0.0));
        viewData.put("PhenotypeNr", new Integer(1));
        viewData.put("Random", new Long(123456789l));
        viewData.put("Statistic Type", new Integer(1));
        viewData.put("PermuteMatrix", new Integer(1));
        
    } //setstandards
    
    /**
     * Order matters: phenotypes are read before haplotypes because both haplotype readers check
     * IDs against individuals, and createIndividuals needs both before the statistic gets
     * statData. Each handled outcome ends with a view.finished call.
     */
    public void startCalc() {
        paramOutput();    //write parameters
        
        // A shallow copy, so entries added for the statistic do not appear in viewData.
        statData = new HashMap(getParameterMap());
        statData.put("View",view);
        
        long seed = ((Long) viewData.get("Random")).longValue();
        boolean sdMinP = false;
        
        // A missing type falls back to the normal statistics, and types 2 to 4 store no
        // ConcreteStatistics entry. Type 5 also switches the result output to the step-down layout
        // below.
        if (getParameterMap().get("Statistic Type") == null) {
            statData.put("ConcreteStatistics", new ConcreteStatisticsNormal(seed));
        }
        else {
            int value = ((Integer) getParameterMap().get("Statistic Type")).intValue();
            
            switch (value) {
                case 1: statData.put("ConcreteStatistics", new ConcreteStatisticsNormal(seed));
                break;
                case 2:
                break;
                case 3:
                break;
                case 4:
                break;
                case 5: sdMinP = true;
                statData.put("ConcreteStatistics", new ConcreteStatisticsSDMinP(seed));
                break;
                default: statData.put("ConcreteStatistics", new ConcreteStatisticsNormal(seed));
            }
        }
        
        individuals = readPhenoInputFile((String) viewData.get("PhenotypeFile")); //fills general list of Individuals with covs and affections
        
        
        ArrayList hapFileData;
        if (individuals != null) {
            // Only the exact value "Phase" selects the Phase reader, which also writes a converted
            // copy to the OutputDirectory path.
            if (((String) statData.get("Input Format Phase or standard")).equals("Phase")) hapFileData = readPhaseHapInputFile(
            (String) viewData.get("HaplotypeFile"), (String) viewData.get("OutputDirectory"));
            else  hapFileData = readHapInputFile((String) viewData.get("HaplotypeFile"));
        }
        else {
            hapFileData = null;
        }
        
        //start the whole show
        Date start = new Date(System.currentTimeMillis());
        Date end = null;
        
        if (hapFileData!=null) {    //everything okay?
            try {
                createIndividuals(hapFileData); // sets the haplotypes of all individuals
                
                Statistics stat = StatisticFactory.getStatistic(((Integer) viewData.get("MantelStatistic")).toString());
                
                stat.setData(statData);
                
                // The statistic runs on its own thread so stop(int) can halt it; this thread
                // blocks in join until it ends.
                statThread = new Thread(stat);
                statThread.start();
                
                try {
                    synchronized(statThread) {
                        statThread.join();
                    }
                } catch (InterruptedException e) {
                    System.out.println("Thread interrupted!");
                    statThread.interrupt();
                    statThread.stop();
                }
                
                // Shares the monitor with stop(int), so a manual stop cannot run while results are
                // written.
                synchronized(this) {
                    double values[] = stat.getPvalues();
                    if (values != null) {
                        // Normal output gives one p-value per marker, numbered from 1. In
                        // step-down minP mode the last element is the global p-value, so four
                        // values print markers 1 to 3 and then the global one.
                        if (!sdMinP) for (int c=0;c<values.length;c++) {
                            int cc=c+1;
                            view.writen(new String("Marker "+cc+" : "+values[c]));
                        }
                        else {
                            view.writen(new String("Step-down minP adjusted p-values 1"));
                            for (int c=0;c<values.length-1;c++) {
                                int cc=c+1;
                                view.writen(new String("Marker "+cc+" : "+values[c]));
                            }
                            view.writen(new String("Global p-value 1: "+values[values.length-1]));  //global p value
                        }
                    }
                    else {
                        view.writen("No p-values!");
                    }
                    end = new Date(System.currentTimeMillis());
                    
                    // Milliseconds to seconds: 2500 ms prints as 2.5.
                    double duration = (double) (end.getTime() - start.getTime());  duration/=1000;
                    view.finished(" in " + Double.toString(duration) + " seconds.");
                } //synchronized
            }
            
            catch(WrongIDException e){
                // Raised by createIndividuals when a haplotype row's ID has no phenotype entry.
                view.writen("Something is wrong with the IDs - missing in cov, etc.");
                if (e.which!=null) view.writen("Missing "+e.which+" in phenotype file!");
                showExpectedValues();
                view.finished(" with errors");
            }
        }
        else {
            showExpectedValues();
            view.finished(" with errors!");
        }
        
    } //startcalc
    
    /**
     * The argument is ignored. Before the statistic thread has started there is nothing to stop.
     */
    public synchronized void stop(int nr) {
        if (statThread == null) return;
        statThread.stop();
        System.out.println(" Computing stopped manually... ");
    }
    
} //MantelPreparation
