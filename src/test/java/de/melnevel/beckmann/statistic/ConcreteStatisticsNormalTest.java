/*
 * Tests ConcreteStatisticsNormal on three individuals (six haplotypes): sharing counts, the
 * disease and covariate similarity matrices, and whether a permutation run repeats. setUp puts the
 * individuals and settings into the shared data map and passes it in with setParameter. Tests then
 * change entries in that same map and recompute without calling setParameter again, which shows
 * the statistic reads the map when it calculates. Similarity matrices have one row and column per
 * haplotype, so individual c owns rows 2c and 2c+1.
 */
package de.melnevel.beckmann.statistic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import de.melnevel.beckmann.interfaces.ViewActions;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;

/** The similarity rules that every Mantel statistic rests on. */
public class ConcreteStatisticsNormalTest {

    private final ConcreteStatisticsNormal stat = new ConcreteStatisticsNormal(1);
    private final HashMap data = new HashMap();
    private Individual[] inds;

    /**
     * split("") gives one string per character, so each letter is one marker allele. The
     * covariates go into positions 1 and 2.
     */
    static Individual individual(String ds, double cov1, double cov2, String hap1, String hap2) {
        Individual i = new Individual();
        i.setDiseaseStatus(ds);
        i.setCov(cov1, 1);
        i.setCov(cov2, 2);
        i.setHaplotype1(hap1.split(""));
        i.setHaplotype2(hap2.split(""));
        return i;
    }

    /**
     * A ViewActions that discards every message, so the statistic can report progress without a
     * window.
     */
    static ViewActions silentView() {
        return new ViewActions() {
            public void write(String message) { }
            public void writen(String message) { }
            public void setData(HashMap dat) { }
            public void finished(String message) { }
        };
    }

    @Before
    public void setUp() {
        inds = new Individual[] {individual("1", 0, 3, "AAB", "AAA"), individual("1", 1, 3, "AAC", "BAC"),
            individual("0", 1, 5, "CAC", "AAC")};
        data.put("View", silentView());
        data.put("AllIndividuals", inds);
        data.put("AffectMyDef", Boolean.TRUE);
        data.put("PhenoMyDef", Boolean.TRUE);
        // Selects covariate 2 (values 3, 3, 5) for the covariate matrix.
        data.put("PhenotypeNr", new Integer(2));
        stat.setParameter(data);
    }

    @Test
    public void sharingIsTheRunOfEqualAllelesAroundAMarkerLessOne() {
        // For "AABA" and "AACA", the equal run around marker 0 covers markers 0-1, giving length 2
        // and sharing 1. Marker 2 differs, giving 0, and marker 3 matches only itself, 1 - 1 = 0.
        // In the second pair the first marker differs and markers 1-3 form a run of 3, giving 2.
        assertArrayEquals(new int[] {1, 1, 0, 0}, stat.calculateSharingAtEachMarker("AABA".split(""), "AACA".split("")));
        assertArrayEquals(new int[] {0, 2, 2, 2}, stat.calculateSharingAtEachMarker("XBCD".split(""), "YBCD".split("")));

        int[][][] sharing = stat.calculateSharing(3, inds);
        // haplotype 2c is the first of individual c, 2c+1 its second
        assertArrayEquals(new int[] {0, 1, 1, 0, 0, 1}, sharing[0][0]);
        // At marker 2, "AAC" matches "BAC" and "CAC" over markers 1-2 (1) and all of its twin
        // "AAC" (2).
        assertArrayEquals(new int[] {0, 0, 0, 1, 1, 2}, sharing[2][2]);
        assertEquals(sharing[2][3][4], sharing[2][4][3]);
    }

    @Test
    public void diseaseSimilarityFollowsTheChosenMeasureAndMean() {
        data.put("AffectionSimilarity", new Integer(1));
        // Measure 1 is the product of deviations from the mean: cases at 1/3 and the control at
        // -2/3, so case with case gives 1/9 and case with control gives -2/9. Two haplotypes of
        // one individual are not zeroed; only the diagonal is.
        double[][] ds = stat.calculateDSMatrix(data); // mean 2/3 from the sample
        assertEquals(1.0 / 9, ds[0][2], 1e-12);
        assertEquals(-2.0 / 9, ds[1][5], 1e-12);
        assertEquals("the two haplotypes of one individual", 1.0 / 9, ds[0][1], 1e-12);
        assertEquals(0.0, ds[3][3], 0.0);

        data.put("AffectMyDef", Boolean.FALSE);
        data.put("PrevalenceOfDisease", new Double(0.25));
        data.put("AffectionSimilarity", new Integer(2));
        ds = stat.calculateDSMatrix(data);
        // With the given prevalence 0.25, both values match the square of the summed deviations:
        // (0.75 + 0.75)² = 2.25 and (0.75 - 0.25)² = 0.25.
        assertEquals(2.25, ds[0][2], 1e-12);
        assertEquals(0.25, ds[0][4], 1e-12);
        data.put("AffectionSimilarity", new Integer(3));
        ds = stat.calculateDSMatrix(data);
        // Measure 3 squares the difference of deviations instead: 0 between two cases and 1
        // between a case and a control.
        assertEquals(0.0, ds[0][2], 1e-12);
        assertEquals(1.0, ds[0][4], 1e-12);
        data.put("AffectionSimilarity", new Integer(9));
        // A measure number that is not recognised gives 0 here.
        assertEquals(0.0, stat.calculateDSMatrix(data)[0][4], 0.0);
    }

    @Test
    public void covariateSimilarityUsesTheCovariateAtPhenotypeNr() {
        data.put("PhenotypeSimilarity", new Integer(1));
        // Deviations from 11/3 are -2/3 for the first two individuals and 4/3 for the third, so
        // 4/9 and -8/9.
        double[][] cov = stat.calculateCovariateMatrix(inds); // covariate 2, mean 11/3
        assertEquals(4.0 / 9, cov[0][2], 1e-12);
        assertEquals(-8.0 / 9, cov[0][4], 1e-12);

        data.put("PhenoMyDef", Boolean.FALSE);
        data.put("PrevalenceOfPhenotype", new Double(4));
        // With the mean set to 4, the result is (3 - 4)(5 - 4) = -1.
        assertEquals(-1.0, stat.calculateCovariateMatrix(inds)[0][4], 1e-12);
        data.put("PhenotypeSimilarity", new Integer(4));
        cov = stat.calculateCovariateMatrix(inds);
        // Measure 4 is 1 for equal covariates (3 and 3) and 0 for different ones (3 and 5), and
        // the diagonal stays 0.
        assertEquals(1.0, cov[1][3], 0.0);
        assertEquals(0.0, cov[1][5], 0.0);
        assertEquals(0.0, cov[1][1], 0.0);
    }

    @Test
    public void permutingYAndZIndependentlyRepeatsWithTheSameSeed() {
        int[][][] sharing = new int[3][12][12];
        double[][] y = new double[12][12], z = new double[12][12];
        // Symmetric matrices with a zero diagonal. y and z depend only on i / 2, so both
        // haplotypes of an individual get the same values, which fits the last argument of 6
        // individuals for 12 haplotypes.
        for (int i = 0; i < 12; i++) {
            for (int j = 0; j < 12; j++) {
                for (int m = 0; m < 3; m++) sharing[m][i][j] = i == j ? 0 : (i * j + m) % 4;
                y[i][j] = i == j ? 0 : (i / 2 + j / 2) % 3 - 1;
                z[i][j] = i == j ? 0 : (i / 2) * (j / 2) % 5 - 2;
            }
        }
        data.put("NrOfMark", new Integer(3));
        data.put("MonteCarloNumber", new Integer(500));
        double[] first = stat.mantelMonteCarloPointWiseNullWithCov(sharing, y, z, 6);
        ConcreteStatisticsNormal again = new ConcreteStatisticsNormal(1);
        again.setParameter(data);
        // A second instance set up from the same map must give exactly the same p-values, so the
        // permutation draws repeat from one instance to the next.
        assertArrayEquals(first, again.mantelMonteCarloPointWiseNullWithCov(sharing, y, z, 6), 0.0);
    }
}
