/*
 * Runs the model 1 test on cases only. Sharing matrices over AllCases are paired with a covariate
 * matrix of those cases, which takes the disease matrix's place in the Monte Carlo or normal
 * pointwise test chosen by TestStat. setData must precede run, which stores the p-values for
 * getPvalues.
 */
package de.melnevel.beckmann.statistic;

import de.melnevel.beckmann.interfaces.AbstractStatistic;
import de.melnevel.beckmann.interfaces.Statistics;

import java.util.HashMap;

public class StatisticM1 implements Statistics{

    double[] pvalues;
    HashMap data;

    public double[] calculateT(HashMap data){
        AbstractStatistic statistic = (AbstractStatistic) data.get("ConcreteStatistics");
        statistic.setParameter(data);
        int numberOfMarker = ((Integer) data.get("NrOfMark")).intValue();
        Individual[] allCases= (Individual[])data.get("AllCases");
        int[][][] sharingMatrix = statistic.calculateSharing(numberOfMarker, allCases);
        double[][] covariateMatrix = statistic.calculateCovariateMatrix(allCases);
        //Here comes the part that calculates p-values
        if( ((String) data.get("TestStat")).equals("MonteCarlo"))
            return statistic.mantelMonteCarloPointWiseNull(sharingMatrix, covariateMatrix);
        else
            return statistic.mantelNormalPointwiseNull(sharingMatrix, covariateMatrix);
    }

    public void run(){
        pvalues = calculateT(data);
    }

    public void setData(HashMap data){
        this.data = data;
    }

    public double[] getPvalues(){
        // Null until run has completed.
        return pvalues;
    }



}
