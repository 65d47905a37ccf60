/*
 * Holds one individual's data: two haplotypes as arrays of allele strings, an affected flag and
 * covariates numbered by int. The marker count comes from whichever haplotype setter ran last, and
 * haplotype positions are read 1-based.
 */
package de.melnevel.beckmann.statistic;

import java.util.HashMap;

/** This class represents an individual
  *
  * Allowed disease status:
  * - affected=1
  * - unaffected=0
  *
  */
public class Individual{

    private  String[] haplotype1, haplotype2; //These are the observed haplotypes at the actual loci
    private  double diseaseStatus;
    /**
     * Covariate values keyed by their Integer number.
     */
    private  HashMap covariates;
    private  int nrOfCovariates;
    private  boolean affected;
    private  int nrOfMarker;

    // Constructor, rest done by setters...-------------------------

    public Individual(){
        covariates = new HashMap();
    }

    // getters and setters-----------------------------------------------------------

    public int getNrOfMarkers(){
        return nrOfMarker;
    }

    public void setHaplotype1( String[] hap1){
        this.haplotype1 = hap1;
        // The marker count follows the array length; a null array fails here.
        nrOfMarker = hap1.length;
    }

    public void setHaplotype2( String[] hap2){
        this.haplotype2 = hap2;
        nrOfMarker = hap2.length;
    }

    public void setCov( double val, int nr){
        covariates.put(new Integer(nr), new Double(val));
    }

    public void setCov( Double val, int nr){
        covariates.put(new Integer(nr), val);
    }

    public double getCov( int nr){
        // The bound compares nr with the number of stored covariates, so lookups assume keys
        // numbered without gaps; any nr above the count returns the sentinel -1234567.0.
        if( nr <= covariates.size())
            return ((Double) covariates.get(new Integer(nr))).doubleValue();
        return -1234567.0;
    }

    public String getHap1At( int pos){
        // pos is 1-based: position 1 reads index 0.
        return haplotype1[pos -1];
    }

    public String getHap2At( int pos){
        return haplotype2[pos -1];
    }

    public int setDiseaseStatus( String ds){
        // Only "1" sets affected; any other string leaves it false. The method returns 0 for "0"
        // or "1" and -1 otherwise.
        affected = ds.equals("1")?true:false;
       if( ds.equals("0") || ds.equals("1")) return 0;
       else  return -1;
    }

    public int getNrOfCovariates(){
        return covariates.size();
    }

    public boolean isAffected(){
        return affected;
    }

    public int getDiseaseStatusAsInt(){
    	if(affected == true)
    		return 1;
    	else
    		return 0;
    }

    /**
     * Derived from the affected flag, not from the diseaseStatus field.
     */
    public double getDiseaseStatus(){
        if(affected == true)
            return 1.0;
        else
            return 0.0;
    }

    public String[] getHaplotype1(){
        return haplotype1;
    }

    public String[] getHaplotype2(){
        return haplotype2;
    }

}
