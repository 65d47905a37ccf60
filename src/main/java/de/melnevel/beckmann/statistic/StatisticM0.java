/*
 * Runs the model 0 test. The statistic object stored under ConcreteStatistics in the data map
 * builds per-marker sharing matrices over all individuals and a disease matrix. It then runs the
 * Monte Carlo or the normal pointwise test, as TestStat selects. setData must precede run, which
 * stores the result for getPvalues.
 */
package de.melnevel.beckmann.statistic;

import de.melnevel.beckmann.interfaces.AbstractStatistic;
import de.melnevel.beckmann.interfaces.Statistics;

import java.util.HashMap;

public class StatisticM0 implements Statistics{

    double[] pvalues;
    HashMap data;

    public double[] calculateT(HashMap data){
        AbstractStatistic statistic = (AbstractStatistic) data.get("ConcreteStatistics");
        statistic.setParameter(data);
        int numberOfMarker = ((Integer) data.get("NrOfMark")).intValue();
        Individual[] allIndividuals= (Individual[])data.get("AllIndividuals");
        int[][][] sharingMatrix = statistic.calculateSharing(numberOfMarker, allIndividuals);
        double[][] diseaseMatrix = statistic.calculateDSMatrix(data);
        //Here comes the part that calculates p-values
        if(((String) data.get("TestStat")).equals("MonteCarlo"))
            return statistic.mantelMonteCarloPointWiseNull(sharingMatrix, diseaseMatrix);
        else
            return statistic.mantelNormalPointwiseNull(sharingMatrix, diseaseMatrix);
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
