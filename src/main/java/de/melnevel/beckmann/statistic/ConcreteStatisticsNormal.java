package de.melnevel.beckmann.statistic;

import cern.jet.stat.Probability;

import de.melnevel.beckmann.interfaces.AbstractStatistic;
import de.melnevel.beckmann.interfaces.ViewActions;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * This runs the Mantel tests on haplotype-level similarity matrices; setParameter must be called
 * before the methods that read inputData.
 */
public class ConcreteStatisticsNormal extends Thread
        implements AbstractStatistic {

    protected Random rand;
    private volatile boolean kill = false;
    private ViewActions view;
    private int consideredCovariate;
    protected HashMap inputData;

    /**
     * This only sets a flag, which mantelMonteCarloPointWiseNull checks between markers.
     */
    public void kill() {

        kill = true;
    }

    public ConcreteStatisticsNormal() {

        // The default fixed seed makes repeated runs give the same permutations.
        this(123456789);
    }

    public ConcreteStatisticsNormal(long seed) {

        rand = new Random(seed);
    }

    /**
     * Returns true on equality as well, so ties count as at least as extreme.
     */
    protected boolean firstBigger(double a, double b) {

        if (a >= b) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * computes the similarity of two individuals at each marker.
     *
     * @param hap1 haplotypes(alleles) of the first individual
     * @param hap2 haplotypes(alleles) of the second individual
     * @return
     */
    protected int[] calculateSharingAtEachMarker(String[] hap1, String[] hap2) {

        // from and to bound the current run of equal alleles, half open, while the array is
        // scanned.
        int from = 0, to = 0;
        int last = hap1.length;
        int[] sharing = new int[last];

        // Both haplotypes must have at least hap1.length entries, otherwise hap2[a] fails.
        for (int a = 0; a < last; a++) {
            // A mismatch closes the running block: every marker in it gets the block length minus
            // one, and the mismatching marker itself gets 0.
            if (!(hap1[a].equals(hap2[a]))) {
                // wenn ungleich
                for (int c = from; c < to; c++) {
                    sharing[c] = to - from - 1;
                }
                from = a + 1;
                to = a + 1;
                sharing[a] = 0;
            } else {  // wenn gleich
                to++;
            }
        }
        // This closes the block that is still open at the end of the haplotype. Example: hap1 =
        // A,A,B,A and hap2 = A,A,C,A give [1,1,0,0].
        for (int c = from; c < to; c++) {
            sharing[c] = to - from - 1;
        }
        return sharing;
    }

    /**
     * constructs the similarity matrix at each Marker.
     *
     * @param markers number of markers of the data set.
     * @param allInds all individuals (considered).
     * @return a matrix with the similarity of two haplotypes at each marker
     */
    public int[][][] calculateSharing(int markers, Individual[] allInds) {


       
        System.out.print("Computing genetic similarity...");
        int nOm = markers;
        int nOind = (allInds.length);
         
        // Haplotype index 2c is the first haplotype of individual c and 2c+1 is the second; every
        // other matrix here uses this same layout.
        int[][][] sharing = new int[markers][allInds.length * 2][allInds.length * 2];
        String[][] haplotypes = new String[2 * allInds.length][];

        for (int c = 0; c < allInds.length; c++) {
            haplotypes[2 * c] = allInds[c].getHaplotype1();
            haplotypes[2 * c + 1] = allInds[c].getHaplotype2();
        }

        // Only pairs with h1 < h2 are computed, and each value is mirrored, so the matrix is
        // symmetric.
        for (int h1 = 0; h1 < haplotypes.length - 1; h1++) {
            for (int h2 = h1 + 1; h2 < haplotypes.length; h2++) {

                int[] sharingh1h2 = calculateSharingAtEachMarker(haplotypes[h1],
                        haplotypes[h2]);

                // Looping over sharing.length, which is markers, assumes every haplotype has at
                // least that many markers.
                for (int a = 0; a < sharing.length; a++) {
                    sharing[a][h1][h2]=sharingh1h2[a];
                    sharing[a][h2][h1]=sharingh1h2[a];
                }
            }
        }

        for (int a = 0; a < nOm; a++) {
            for (int b = 0; b < nOind; b++) {
                sharing[a][b][b] = 0;
            }
        }
        System.out.println("... finished");

        return sharing;
    }

    /**
     * simialrity kind 1; y1-my * y2-my
     *
     * @param y1
     * @param y2
     * @param my
     * @return
     */
    private double similarity1(double y1, double y2, double my) {

        return (y1 - my) * (y2 - my);
    }

    /**
     * simialrity kind 2; y1-my + y2-my ^2
     *
     * @param y1
     * @param y2
     * @param my
     * @return
     */
    private double similarity2(double y1, double y2, double my) {

        return Math.pow(y1 - my + (y2 - my), 2);
    }

    /**
     * simialrity kind 3; y1-my - y2-my ^2
     *
     * @param y1
     * @param y2
     * @param my
     * @return
     */
    private double similarity3(double y1, double y2, double my) {

        return Math.pow(y1 - my - (y2 - my), 2);
    }

    /**
     * simialrity kind 4; 1 if: y1 == y2,
     * else 0
     *
     * @param y1
     * @param y2
     * @return
     */
    private double similarity4(double y1, double y2) {

        return (y1 == y2) ? 1 : 0;
    }

    /**
     * computes the prevalence of the disease in a given sample.
     *
     * @param all all individuals (considered).
     * @return
     */
    private double calcMyDS(Individual[] all) {

        double ill = 0;
        for (int c = 0; c < all.length; c++) {
            ill = (all[c].isAffected()) ? ill + 1 : ill;
        }
        return (ill / all.length);
    }

    /**
     * computes the mean value of a covariate in a given sample
     *
     * @param all all individuals (considered).
     * @param nr  index of the considered covvariate.
     * @return
     */
    private double calcMyCovariate(Individual[] all, int nr) {

        double cov = 0;
        for (int c = 0; c < all.length; c++) {
            cov += all[c].getCov(nr);
        }
        return (cov / all.length);
    }

    /**
     * constructs the similarity matrix of the disease status.
     *
     * @param data the input parameters, including all individuals (considered).
     * @return
     */
    public double[][] calculateDSMatrix(HashMap data) {


        System.out.print("Computing phenotypic similarity...");
        Boolean myKind = (Boolean) data.get("AffectMyDef");
        int similarity = (Integer) data.get("AffectionSimilarity");
        Individual[] allInds = (Individual[]) data.get("AllIndividuals");
        ViewActions con = (ViewActions) data.get("View");
        // allInds einlesen
        int nOind = (allInds.length);
        double my = 0;
        // AffectMyDef set to true takes the mean from the sample itself; otherwise the given
        // prevalence is used as the mean.
        if (myKind) {
            my = calcMyDS(allInds);
        } else {
            my = ((Double) data.get("PrevalenceOfDisease")).doubleValue();
        }
        double[][] ds = new double[2 * nOind][2 * nOind];

        // The phenotype of an individual applies to both of its haplotypes, so each pair of
        // individuals fills a 2x2 block in the haplotype-level matrix, mirrored across the
        // diagonal.
        for (int h1 = 0; h1 < nOind; h1++) {
            for (int h2 = h1; h2 < nOind; h2++) {
                double val;
                switch (similarity) {
                    case 1:
                        val = similarity1(allInds[h1].getDiseaseStatus(), allInds[h2].getDiseaseStatus(), my);
                        break;
                    case 2:
                        val = similarity2(allInds[h1].getDiseaseStatus(), allInds[h2].getDiseaseStatus(), my);
                        break;
                    case 3:
                        val = similarity3(allInds[h1].getDiseaseStatus(), allInds[h2].getDiseaseStatus(), my);
                        break;
                    // Any similarity code other than 1 to 3 makes every entry 0, so Z becomes 0.
                    default:
                        val = 0;
                }
                // h2 starts at h1, so the block of an individual with itself is filled as well;
                // the diagonal is zeroed afterwards.
                ds[2 * h1][2 * h2] = val;
                ds[2 * h2][2 * h1] = val;

                ds[2 * h1 + 1][2 * h2] = val;
                ds[2 * h2][2 * h1 + 1] = val;

                ds[2 * h1][2 * h2 + 1] = val;
                ds[2 * h2 + 1][2 * h1] = val;

                ds[2 * h1 + 1][2 * h2 + 1] = val;
                ds[2 * h2 + 1][2 * h1 + 1] = val;
            }
        }
        // Self-pairs are zeroed, but the two haplotypes of the same individual keep the
        // self-similarity value.
        for (int c = 0; c < 2 * nOind; c++) {
            ds[c][c] = 0;
        }
        System.out.println("...finished");
        con.writen("Disease prevalence in sample = " + (new Double(my)).toString());
        return ds;
    }

    /**
     * constructs the similarity matrix of a covariate.
     *
     * @param consideredIndividuals all individuals (considered).
     * @return
     */
    public double[][] calculateCovariateMatrix(Individual[] consideredIndividuals) {
 
        
        System.out.print("Computing phenotypic simialrity based on the exposure...");

        // This reads inputData, view and consideredCovariate, so setParameter must have been
        // called first.
        Boolean mYFromFiles = (Boolean) inputData.get("PhenoMyDef");
        int similarity = ((Integer) inputData.get("PhenotypeSimilarity")).intValue();
        // allInds einlesen
        int nOind = (consideredIndividuals.length);
        double my = 0;
        // When PhenoMyDef is true the mean of the chosen covariate comes from the sample;
        // otherwise the mean comes from PrevalenceOfPhenotype.
        if (mYFromFiles) {
            my = calcMyCovariate(consideredIndividuals, consideredCovariate);
        } else {
            my = (((Double) inputData.get("PrevalenceOfPhenotype")).doubleValue());
        }

        view.writen("Mean of the exposure in the sample: " + (new Double(my)).toString());

        int numberOfHaps = 2 * nOind;

        double[][] cov = new double[numberOfHaps][numberOfHaps];

        // This uses the same 2x2 block layout as calculateDSMatrix; case 4 is the only one that
        // ignores my.
        for (int h1 = 0; h1 < nOind; h1++) {
            double cov1 = ((consideredIndividuals[h1]).getCov(consideredCovariate));
            for (int h2 = h1; h2 < nOind; h2++) {

                double val;
                switch (similarity) {
                    case 1:
                        val = similarity1(cov1, (consideredIndividuals[h2]).getCov(consideredCovariate), my);
                        break;
                    case 2:
                        val = similarity2(cov1, (consideredIndividuals[h2]).getCov(consideredCovariate), my);
                        break;
                    case 3:
                        val = similarity3(cov1, (consideredIndividuals[h2]).getCov(consideredCovariate), my);
                        break;
                    case 4:
                        val = similarity4(cov1, (consideredIndividuals[h2]).getCov(consideredCovariate));
                        break;
                    default:
                        val = 0;
                }

                cov[2 * h1][2 * h2] = val;
                cov[2 * h2][2 * h1] = val;

                cov[2 * h1 + 1][2 * h2] = val;
                cov[2 * h2][2 * h1 + 1] = val;

                cov[2 * h1][2 * h2 + 1] = val;
                cov[2 * h2 + 1][2 * h1] = val;

                cov[2 * h1 + 1][2 * h2 + 1] = val;
                cov[2 * h2 + 1][2 * h1 + 1] = val;
            }
        }
        for (int c = 0; c < numberOfHaps; c++) {
            cov[c][c] = 0;
        }
        System.out.println("...finished");
        return cov;
    }

    /**
     * computes the point wise null distribution by MantelMonteCarlo.
     *
     * @param sharing
     * @param diseaseStatus
     * @return
     */
    public double[] mantelMonteCarloPointWiseNull(int[][][] sharing,
            double[][] diseaseStatus) {

        int numberOfMarker = ((Integer) inputData.get("NrOfMark")).intValue(),
                permutations = ((Integer) inputData.get("MonteCarloNumber")).intValue();
        ViewActions con = (ViewActions) inputData.get("View");
        double[] pVal = new double[numberOfMarker];
        double biggerCount = 0;
        // Progress dots are printed about 20 times per marker; step is at least 1 so that the
        // modulo never divides by zero.
        int step=permutations/20;
         if (step==0)
         {
           step=1;
         }
        // kill is checked only between markers, so the current marker runs to the end; markers
        // that are skipped keep a p-value of 0.
        for (int marker = 0; marker < numberOfMarker && !kill; marker++) {
            int[][] sharAtX = sharing[marker];

            double z = calculateZ(sharAtX, diseaseStatus);
            biggerCount = 0;
            con.write("Marker: " + Integer.toString(marker));
            for (int permNr = 0; permNr < permutations; permNr++) {
                double zPer = calculateZpermuted(sharAtX, diseaseStatus);

                // Ties count as at least as extreme, so the estimated p-value is the share of
                // permuted Z values that are at least the observed Z.
                if (firstBigger(zPer, z)) {
                    biggerCount++;
                }
                if (permNr%step==0) con.write(".");
            }
            // With zero permutations this division gives NaN.
            pVal[marker] = biggerCount / permutations;
            System.out.println("");
        }
        return pVal;
    }

    /**
     * computes the point wise null distribution by MantelMonetCarlo in the special case that
     * in instead of the gene-data matrix the phenotypic data are permuated. This is neccessary for 
     * the conducting of a permuatation test for Mantel tests in the case where covariates should be considered.
     *
     * @param sharing
     * @param diseaseStatus
     * @param covariate
     * @param model
     * @return
     */
    public double[] mantelMonteCarloPointWiseNullWithCov(int[][][] sharing,
            double[][] diseaseStatus, double[][] covariate, int model) {


        int numberOfMarker = ((Integer) inputData.get("NrOfMark")).intValue(),
                permutations = ((Integer) inputData.get("MonteCarloNumber")).intValue();
        double[] pVal = new double[numberOfMarker];
        double biggerCount = 0;
        int step=permutations/20;
         if (step==0)
         {
           step=1;
         }
        for (int marker = 0; marker < numberOfMarker; marker++) {
            int[][] sharAtX = sharing[marker];

            double z = calculateZ(sharAtX, diseaseStatus, covariate);
            biggerCount = 0;
            System.out.print("Marker: " + Integer.toString(marker));
            for (int permNr = 0; permNr < permutations; permNr++) {
                double zPer;
                // The model picks which matrices get permuted; models 1, 3 and the default give
                // the same thing and permute the sharing matrix.
                switch (model) {
                    case 1:
                        zPer = calculateZpermuted(sharAtX, diseaseStatus, covariate);
                        break;
                    case 2:
                        // The argument order picks the overload that relabels the phenotype matrix
                        // and keeps the sharing matrix fixed.
                        zPer = calculateZpermuted(diseaseStatus, sharAtX, covariate);
                        break;
                    case 3:
                        zPer = calculateZpermuted(sharAtX, diseaseStatus, covariate);
                        break;
                    case 4:
                        zPer = calculateZpermuteTwoMatricesIndependently(diseaseStatus, sharAtX, covariate);
                        break;
                    case 5:
                        zPer = calculateZpermuteTwoMatricesIndependently(covariate, sharAtX, diseaseStatus);
                        break;
                    case 6:
                        zPer = calculateZpermuteTwoMatricesIndependently(diseaseStatus, covariate, sharAtX);
                        break;
                    default:
                        zPer = calculateZpermuted(sharAtX, diseaseStatus, covariate);
                }
                biggerCount = (zPer >= z) ? biggerCount + 1 : biggerCount;

                if (permNr%step==0) System.out.print(".");
            }
            pVal[marker] = biggerCount / permutations;
            System.out.println("");
        }
        return pVal;
    }

    /**
     * computes the statistic Z = sum_i_j{S_i_j W_i_j} for one marker.
     *
     * @param sharing     the similiraity matrix of the gene-data at this marker.
     * @param ds    the similarity of the phenotypic data
     * @return value of the statistic
     */
    protected double calculateZ(int[][] sharing, double[][] ds) {

        double val = 0;
        // nur die obere dreiecksmatrix wird verwendet
        int length = sharing.length;
        // Summing the strict upper triangle and doubling it equals the full off-diagonal sum, but
        // only for a symmetric matrix with a zero diagonal.
        for (int h1 = 0; h1 < length - 1; h1++) {
            for (int h2 = h1 + 1; h2 < length; h2++) {
                val += (sharing[h1][h2]) * ds[h1][h2];
            }
        }
        return 2 * val;
    }

    /**
     * computes the statistic Z with respect to covariates.
     * The statisic is Z = sum_i_j{S_i_j W_i_j M_i_j_1 M_i_j_2 .. M_i_j_k } for one marker.
     *
     * @param sharing  the similiraity matrix of the gene-data at this marker.
     * @param ds  the similarity of the phenotypic data
     * @param cov the similarity matrix of a covariate.
     *            can be one or more covariates.
     * @return
     */
    protected double calculateZ(int[][] sharing, double[][] ds, double[][] cov) {

        double val = 0;
        // nur die obere dreiecksmatrix wird verwendet
        int length = sharing.length;
        for (int h1 = 0; h1 < length; h1++) {
            for (int h2 = h1 + 1; h2 < length; h2++) {
                val += (sharing[h1][h2]) * ds[h1][h2] * cov[h1][h2];
            }
        }
        return 2 * val;
    }

    /**
     * computes the permuted statistic for the MantelMonteCarlo test.
     *
     * @param sharing  the similiraity matrix of the gene-data at this marker.
     * @param ds  the similarity of the phenotypic data
     * @return
     */
    protected double calculateZpermuted(int[][] sharing, double[][] ds) {

        // Individuals are shuffled rather than single haplotypes, so both haplotypes of one
        // individual move together: 2a maps to 2p and 2a+1 to 2p+1.
        int indsNumber = sharing.length / 2;

        List list = new ArrayList(indsNumber);

        int hapNumber = sharing.length;

        for (int a = 0; a < indsNumber; a++) {

            list.add(new Integer(a));
        }
        // All permutations draw from the shared seeded rand, so a fixed seed makes the run
        // reproducible, but only if calls happen in the same order.
        Collections.shuffle(list, rand);
        int[] randomInt = new int[2 * indsNumber];

        for (int a = 0; a < indsNumber; a++) {

            int help = ((Integer) list.get(a)).intValue();
            randomInt[2 * a] = 2 * help;
            randomInt[2 * a + 1] = 2 * help + 1;
        }
        double val = 0;
        int h1tmp;
        int h2tmp;
        for (int h1 = 0; h1 < hapNumber - 1; h1++) {
            h1tmp = randomInt[h1];
            for (int h2 = h1 + 1; h2 < hapNumber; h2++) {
                h2tmp = randomInt[h2];

                // Only the rows and columns of the sharing matrix are relabelled; ds stays in its
                // original order, which keeps the diagonal structure.
                val += (sharing[h1tmp][h2tmp]) * ds[h1][h2];
            }

        }
        // The same factor of 2 is used as in calculateZ, so the permuted and observed values can
        // be compared directly.
        return (2.0 * val);
    }

    /**
     * computes the permuated statistic with respect to one or more covariates.
     *
     * @param sharing
     * @param ds
     * @param cov
     * @return
     */
    protected double calculateZpermuted(int[][] sharing, double[][] ds, double[][] cov) {

        // vector 1 bis n haplotypen wird zufallig permutiert.
        int hapNumber = sharing.length;
        int indNumber = hapNumber / 2;
        List list = new ArrayList(indNumber);
        for (int a = 0; a < indNumber; a++) {

            list.add(new Integer(a));
        }
        Collections.shuffle(list, rand);
        int[] randomInt = new int[hapNumber];

        for (int a = 0; a < indNumber; a++) {

            int help = ((Integer) list.get(a)).intValue();
            randomInt[2 * a] = 2 * help;
            randomInt[2 * a + 1] = 2 * help + 1;
        }
        double val = 0;
        int h1tmp;
        int h2tmp;
        for (int h1 = 0; h1 < hapNumber - 1; h1++) {
            h1tmp = randomInt[h1];
            for (int h2 = h1 + 1; h2 < hapNumber; h2++) {
                h2tmp = randomInt[h2];

                val += (sharing[h1tmp][h2tmp]) * ds[h1][h2] * cov[h1][h2];
            }

        }
        return 2.0 * val;
    }

    /**
     * computes a permuated statistic for the MantelMonteCarlo test.
     * Here the sharing matrix(gene data) is fixed and the sharing level of the Y variable or
     * the Z variable (or both variables) are permuted in order to conduct MantelMonteCarlo tests
     * for the conditional Mantel test when there are covariates.
     *
     * @param mY
     * @param sharing
     * @param mZ
     * @return
     */
    protected double calculateZpermuted(double[][] mY, int[][] sharing, double[][] mZ) {

        // vector 1 bis n haplotypen wird zufallig permutiert.
        int hapNumber = sharing.length;

        int indNumber = hapNumber / 2;
        List list = new ArrayList(indNumber);

        for (int a = 0; a < indNumber; a++) {

            list.add(new Integer(a));
        }
        Collections.shuffle(list, rand);
        int[] randomInt = new int[hapNumber];

        for (int a = 0; a < indNumber; a++) {

            int help = ((Integer) list.get(a)).intValue();
            randomInt[2 * a] = 2 * help;
            randomInt[2 * a + 1] = 2 * help + 1;
        }
        int h1tmp;
        int h2tmp;
        double val = 0;
        for (int h1 = 0; h1 < hapNumber - 1; h1++) {
            h1tmp = randomInt[h1];
            for (int h2 = h1 + 1; h2 < hapNumber; h2++) {
                h2tmp = randomInt[h2];
                // In this variant the sharing and mZ matrices stay fixed and only mY is
                // relabelled.
                val += (sharing[h1][h2]) * mY[h1tmp][h2tmp] * mZ[h1][h2];
            }
        }
        return 2.0 * val;
    }

    /**
     * computes a permutated statistic for the MantelMonteCarlo test.
     * Here in the permutation generates different permuation vectors for
     * the permuatation of the sharing level in the Y variable
     * and in the Z variable. This procedure is neccessary for the especial case
     * that only covariates are of interest (codominant markers) for that no score function is
     * calculated.
     *
     * @param mY
     * @param sharing
     * @param mZ
     * @return
     */
    protected double calculateZpermuteTwoMatricesIndependently(double[][] mY, int[][] sharing, double[][] mZ) {

        // vector 1 bis n haplotypen wird zufallig permutiert.
        int hapNumber = sharing.length;

        int indNumber = hapNumber / 2;
        List list = new ArrayList(indNumber);

        for (int a = 0; a < indNumber; a++) {

            list.add(new Integer(a));
        }
        Collections.shuffle(list, rand);
        int[] randomInt = new int[hapNumber];

        for (int a = 0; a < indNumber; a++) {

            int help = ((Integer) list.get(a)).intValue();
            randomInt[2 * a] = 2 * help;
            randomInt[2 * a + 1] = 2 * help + 1;
        }
        int[] randomInt2 = new int[hapNumber];
        list.clear();
        for (int a = 0; a < indNumber; a++) {

            list.add(new Integer(a));
        }
        Collections.shuffle(list, rand);

        for (int a = 0; a < indNumber; a++) {

            int help = ((Integer) list.get(a)).intValue();
            randomInt2[2 * a] = 2 * help;
            randomInt2[2 * a + 1] = 2 * help + 1;
        }
        int h1tmp;
        int h2tmp;
        int h3tmp;
        int h4tmp;

        double val = 0;
        for (int h1 = 0; h1 < hapNumber - 1; h1++) {
            h1tmp = randomInt[h1];
            h3tmp = randomInt2[h1];
            for (int h2 = h1 + 1; h2 < hapNumber; h2++) {
                h2tmp = randomInt[h2];
                h4tmp = randomInt2[h2];
                // Two independent shufflings are used: one relabels mY and the other relabels the
                // sharing matrix, while mZ stays fixed.
                val += (sharing[h3tmp][h4tmp]) * mY[h1tmp][h2tmp] * mZ[h1][h2];
            }
        }
        return 2.0 * val;
    }

    /**
     * computes a permutated statistic for the MantelMonteCarlo test.
     * Here in the permutation generates different permuation vectors for
     * the permuatation of the sharing level in the Z variable
     * and in the sharing level of the Y variable.
     *
     * @param mY
     * @param mZ
     * @param sharing
     * @return
     */
    protected double calculateZpermuteTwoMatricesIndependently(double[][] mY, double[][] mZ, int[][] sharing) {

        // vector 1 bis n haplotypen wird zufallig permutiert.
        int hapNumber = sharing.length;
        int indNumber = hapNumber / 2;
        List list = new ArrayList(indNumber);
        for (int a = 0; a < indNumber; a++) {
            list.add(new Integer(a));
        }
        Collections.shuffle(list, rand);
        int[] randomInt = new int[hapNumber];

        for (int a = 0; a < indNumber; a++) {
            int help = ((Integer) list.get(a)).intValue();
            randomInt[2 * a] = 2 * help;
            randomInt[2 * a + 1] = 2 * help + 1;
        }

        int[] randomInt2 = new int[hapNumber];
        list.clear();

        for (int a = 0; a < indNumber; a++) {
            list.add(new Integer(a));
        }
        Collections.shuffle(list, rand);

        for (int a = 0; a < indNumber; a++) {

            int help = ((Integer) list.get(a)).intValue();
            randomInt2[2 * a] = 2 * help;
            randomInt2[2 * a + 1] = 2 * help + 1;
        }
        int h1tmp;
        int h2tmp;
        int h3tmp;
        int h4tmp;

        double val = 0;
        for (int h1 = 0; h1 < hapNumber - 1; h1++) {
            h1tmp = randomInt[h1];
            h3tmp = randomInt2[h1];
            for (int h2 = h1 + 1; h2 < hapNumber; h2++) {
                h2tmp = randomInt[h2];
                h4tmp = randomInt2[h2];
                // Here mY and mZ are relabelled independently and the sharing matrix stays fixed.
                val += (sharing[h1][h2]) * mY[h1tmp][h2tmp] * mZ[h3tmp][h4tmp];
            }
        }
        return 2.0 * val;
    }

    /****************************************************************************
     * Mantel Normal approximation
     ****************************************************************************/
    /**
     * computes the MantelNormal approximation.
     *
     * @param sharing the similiraity matrix of the gene-data at the considered marker.
     * @param covariateSharing  the similarity matrix of a covariate.
     *                          can be one or more covariates.
     * @return
     */
    public double[] mantelNormalPointwiseNull(int[][][] sharing, double[][] covariateSharing) {

        int numberOfMarker = ((Integer) inputData.get("NrOfMark")).intValue();
        int size = covariateSharing.length;
        double[] pvalues = new double[numberOfMarker];
        BigDecimal n = new BigDecimal(size);
        BigDecimal n_1 = new BigDecimal(size - 1);
        BigDecimal n_2 = new BigDecimal(size - 2);
        BigDecimal n_3 = new BigDecimal(size - 3);
        BigDecimal zwei = new BigDecimal(2);
        int bits = 30;
        BigDecimal ay = new BigDecimal(aM(covariateSharing));
        BigDecimal by = new BigDecimal(bM(covariateSharing));
        // cy, ey and fy reuse by and dy, so only the sums a, b and d are computed for the
        // phenotype matrix.
        BigDecimal cy = by;  // je wieder ein formel ergebins
        BigDecimal dy = new BigDecimal(dM(covariateSharing));
        BigDecimal ey = dy;  // je wieder ein Formelergebnis
        BigDecimal fy = dy;  // je wieder ein Formelergebnis

        BigDecimal gy = ay.multiply(ay);
        BigDecimal hy = dy.subtract(by);
        BigDecimal iy = ey.subtract(by);
        BigDecimal jy = fy.subtract(cy);
        // This evaluates to g + b + c - d - e - 2f, the last term of the permutation variance,
        // built once because it depends only on the phenotype matrix.
        BigDecimal ky = gy.add(by.add(cy.subtract(dy.add(ey.add((fy.multiply(zwei)))))));

        // Each marker is standardised against the same phenotype-side terms, so only the sharing
        // sums change inside the loop.
        for (int marker = 0; marker < numberOfMarker; marker++) {
            int[][] x = sharing[marker];
            BigDecimal zSign = calculateZsign(covariateSharing, size, x, n, n_1, n_2, n_3, zwei, ay, by, cy, gy, hy, iy, jy, ky, bits);
            // This is a one-sided upper-tail p-value: a large positive standardised Z gives a
            // small value.
            double pval = 1 - Probability.normal(zSign.doubleValue());
            pvalues[marker] = pval;
        } // for marker
        return pvalues;
    } // method
    
    /**
     * computes the standardized statistic for the Normal appoximation.
     *
     * @return
     */     
  
    private BigDecimal calculateZsign(double[][] cov, int size, int[][] x,
            BigDecimal n, BigDecimal n_1, BigDecimal n_2, BigDecimal n_3, BigDecimal zwei,
            BigDecimal ay, BigDecimal by, BigDecimal cy, BigDecimal gy, BigDecimal hy,
            BigDecimal iy, BigDecimal jy, BigDecimal ky, int bits) {

        Double help = new Double(calculateZ(x, cov));
        BigDecimal z = new BigDecimal(help.toString());
        BigDecimal ax = new BigDecimal(aMint(x));
        BigDecimal bx = new BigDecimal(bMint(x));
        BigDecimal cx = bx;
        BigDecimal dx = new BigDecimal(dMint(x));
        BigDecimal ex = dx;
        // The c, e and f terms reuse b and d, so the variance formula below needs only three sums
        // per matrix; the same holds for the phenotype side in mantelNormalPointwiseNull.
        BigDecimal fx = dx;

        BigDecimal gx = ax.multiply(ax);
        BigDecimal hx = dx.subtract(bx);
        BigDecimal ix = ex.subtract(bx);
        BigDecimal jx = fx.subtract(cx);
        BigDecimal kx = gx.add(bx.add(cx.subtract(dx.add((ex.add(fx.multiply(zwei)))))));

        //Erwartungswert
        BigDecimal zExp = new BigDecimal("0");
        zExp = zExp.setScale(bits);
        // The expected value of Z under permutation is a_x * a_y / (n (n - 1)), rounded to the
        // given number of decimal places, rounding half down.
        zExp = zExp.add(ax.multiply(ay).divide(n.multiply(n_1), bits, BigDecimal.ROUND_HALF_DOWN));
        //Varianz
        BigDecimal zVar = new BigDecimal("0");
        zVar = zVar.setScale(bits);
        zVar = zVar.add(bx.multiply(by).add(cx.multiply(cy)));
        zVar = zVar.add((hx.multiply(hy).add(ix.multiply(iy)).add(jx.multiply(jy.multiply(zwei)))).divide(n_2, BigDecimal.ROUND_HALF_DOWN));
        zVar = zVar.add(kx.multiply(ky).divide(n_2.multiply(n_3), BigDecimal.ROUND_HALF_DOWN));
        zVar = zVar.subtract(gx.multiply(gy).divide(n.multiply(n_1), BigDecimal.ROUND_HALF_DOWN));
        // The whole variance is divided by n (n - 1) at the end, matching the denominator of the
        // expectation.
        zVar = zVar.divide(n.multiply(n_1), BigDecimal.ROUND_HALF_DOWN);
        // The square root is taken in double precision, so the scale of zVar only matters up to
        // double accuracy.
        BigDecimal sez = new BigDecimal((new Double(Math.sqrt(zVar.doubleValue()))).toString());
        // (Z - E[Z]) / sd(Z) is the standardised statistic that gets compared with the standard
        // normal.
        BigDecimal zSign = (z.subtract(zExp)).divide(sez, bits, BigDecimal.ROUND_HALF_DOWN);
        return zSign;
    }

    /**
     * sum_ij M_ij
     *
     * @param m
     * @return
     */
    protected double aM(double[][] m) {

        // Like the other sums here, this one reads only the upper triangle, so it assumes m is
        // symmetric.
        double value = 0;

        int sz = m.length;
        for (int i = 0; i < sz - 1; i++) {

            for (int j = i + 1; j < sz; j++) {

                value += m[i][j];
            }
        }
        return 2.0 * value;
    }

    /**
     * sum_ij M_ij^2
     *
     * @param m
     * @return
     */
    protected double bM(double[][] m) {

        double value = 0;
        double val1 = 0;

        int sz = m.length;
        for (int i = 0; i < sz - 1; i++) {

            for (int j = i + 1; j < sz; j++) {

                val1 = m[i][j];
                value += (val1 * val1);
            }
        }
        return 2.0 * value;
    }

    /**
     * sum_i (sum_j M_ij)^2
     *
     * @param m
     * @return
     */
    protected double dM(double[][] m) {

        double value = 0;
        double val1 = 0;
        double val2 = 0;

        int sz = m.length;
        // For each row the off-diagonal row sum is built from the upper triangle: m[j][i] for j <
        // i, read transposed, stands in for m[i][j].
        for (int i = 0; i < sz; i++) {

            val1 = 0;
            for (int j = 0; j < i; j++) {

                val2 = m[j][i];
                val1 += val2;
            }
            for (int j = i + 1; j < sz; j++) {

                val2 = m[i][j];
                val1 += val2;
            }
            value += (val1 * val1);
        }
        return value;
    }

    /**
     * sum_ij M_ij
     *
     * @param m
     * @return
     */
    protected double aMint(int[][] m) {

        double value = 0;

        int sz = m.length;
        for (int i = 0; i < sz - 1; i++) {

            for (int j = i + 1; j < sz; j++) {

                value += m[i][j];
            }
        }
        return 2.0 * value;
    }

    /**
     * sum_ij M_ij^2
     *
     * @param m
     * @return
     */
    protected double bMint(int[][] m) {

        double value = 0;
        double val1 = 0;

        int sz = m.length;
        for (int i = 0; i < sz - 1; i++) {

            for (int j = i + 1; j < sz; j++) {

                val1 = m[i][j];
                value += (val1 * val1);
            }
        }
        return 2.0 * value;
    }

    /**
     * sum_i (sum_j M_ij)^2
     *
     * @param m
     * @return
     */
    protected double dMint(int[][] m) {

        double value = 0;
        double val1 = 0;
        double val2 = 0;

        int sz = m.length;
        for (int i = 0; i < sz; i++) {

            val1 = 0;
            for (int j = 0; j < i; j++) {

                val2 = m[j][i];
                val1 += val2;
            }
            for (int j = i + 1; j < sz; j++) {

                val2 = m[i][j];
                val1 += val2;
            }
            value += (val1 * val1);
        }
        return value;
    }


    public void setParameter(HashMap dataInput) {

        inputData = dataInput;
        // The map must hold View and PhenotypeNr, otherwise the unboxing here fails.
        view = (ViewActions) dataInput.get("View");
        consideredCovariate = ((Integer) dataInput.get("PhenotypeNr")).intValue();
    }
}
