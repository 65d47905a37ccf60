/*
 * Runs the model 2 test over all individuals, combining the disease matrix with a covariate
 * matrix. The PermuteMatrix entry is read as the model number, printed and passed to the covariate
 * Monte Carlo test. Any TestStat other than MonteCarlo yields null. setData must precede run.
 */
package de.melnevel.beckmann.statistic;

import de.melnevel.beckmann.interfaces.AbstractStatistic;
import de.melnevel.beckmann.interfaces.Statistics;

import java.util.HashMap;

public class StatisticM2 implements Statistics{

	double[] pvalues;
	HashMap data;

	public double[] calculateT(HashMap data){
		AbstractStatistic statistic = (AbstractStatistic) data.get("ConcreteStatistics");
		// PermuteMatrix must be present in the map as an Integer, or the cast and unboxing fail.
		int model =  ((Integer) data.get("PermuteMatrix")).intValue();
		System.out.println("Using Model No.:" + model);
		statistic.setParameter(data);
		int numberOfMarker = ((Integer) data.get("NrOfMark")).intValue();
		Individual[] allIndividuals= (Individual[])data.get("AllIndividuals");
		int[][][] sharingMatrix = statistic.calculateSharing(numberOfMarker, allIndividuals);
		double[][] diseaseMatrix = statistic.calculateDSMatrix(data);
		double[][] covariateMatrix = statistic.calculateCovariateMatrix(allIndividuals);
		//Here comes the part that calculates p-values; only Monte Carlo is supported
		if(((String) data.get("TestStat")).equals("MonteCarlo"))
			return statistic.mantelMonteCarloPointWiseNullWithCov(sharingMatrix, diseaseMatrix, covariateMatrix, model);
		// Any TestStat other than MonteCarlo ends here, so run stores null as the p-values.
		return null;
	}

	public void setData(HashMap data){
		this.data = data;
	}

	public double[] getPvalues(){
		return pvalues;
	}

	public void run(){
		pvalues = calculateT(data);
	}



}
