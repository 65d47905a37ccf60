package de.melnevel.beckmann.statistic;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/** Rows are {marker, pointwise p-value, observed statistic, permuted statistics...}. */
public class ConcreteStatisticsSDMinPTest {

    private final ConcreteStatisticsSDMinP stat = new ConcreteStatisticsSDMinP(1);

    @Test
    public void calcPsGivesEachStatisticTheShareOfOthersAtLeastAsLarge() {
        double[][] rows = {{2, 0.25, 5, 5, 1, 2, 3}};
        // Columns 0 and 1 stay. Each statistic becomes the count of the other 4 that are at least
        // as large, divided by 4. For 2 that is {5, 5, 3}, so 3/4.
        ConcreteStatisticsSDMinP.calcPs(rows);
        // the observed 5 ties with one permutation: both get 1/4
        assertArrayEquals(new double[] {2, 0.25, 0.25, 0.25, 1, 0.75, 0.5}, rows[0], 1e-12);
    }

    @Test
    public void adjustedPValuesComeBackInMarkerOrderWithTheGlobalOneLast() {
        double[][] rows = {{0, 0.5, 2, 1, 3, 2, 0}, {1, 0, 9, 1, 2, 3, 4}, {2, 0.25, 5, 5, 1, 2, 3}};
        // One adjusted value per marker, in marker order. The last value is the global one, the
        // smallest of them.
        assertArrayEquals(new double[] {0.5, 0.25, 0.5, 0.25}, stat.sdminPAlg(rows), 1e-12);
    }

    @Test
    public void aLaterMarkerIsNeverAdjustedBelowAnEarlierOne() {
        // step-down alone gives 0.5 to marker 0 and 0.25 to marker 1, which has the same p-value
        double[][] rows = {{0, 0.25, 5, 6, 1, 1, 1}, {1, 0.25, 5, 1, 6, 1, 1}};
        assertArrayEquals(new double[] {0.5, 0.5, 0.5}, stat.sdminPAlg(rows), 1e-12);
    }
}
