package de.melnevel.beckmann.interfaces;

import de.melnevel.beckmann.statistic.Individual;

import java.util.HashMap;

/**
 * Contract for a trio-based Mantel statistic: sharing per position, similarity matrices, and
 * permutation or normal-approximation null p-values.
 */
public interface AbstractStatistic {
    
    public int[][][] calculateSharing(int position, Individual[] trios);

    public double[][] calculateDSMatrix(HashMap data);

    public double[][] calculateCovariateMatrix(Individual[] trios);
    
    public double[] mantelMonteCarloPointWiseNull(int[][][] sharing, double[][] similarities);

    /**
     * Same Monte Carlo null as the pointwise version, but adjusted for covariates; model is the
     * PermuteMatrix setting.
     */
    public double[] mantelMonteCarloPointWiseNullWithCov(int[][][] sharing, double[][] similarities, double[][] covariates, int model);

    public void setParameter(HashMap param);

    public double[] mantelNormalPointwiseNull(int[][][] sharing, double[][] similarities);

    public void kill();

}
