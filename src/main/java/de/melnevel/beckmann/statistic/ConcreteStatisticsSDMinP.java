/*
 * Runs Monte Carlo Mantel tests per marker and adjusts the pointwise p-values with a step-down
 * minP procedure. One set of individual-level permutations is drawn once and reused for every
 * marker, so a given permutation column means the same relabelling in each marker's row. Each test
 * method fills a table with one row per marker holding the marker index, raw p, observed statistic
 * and permuted statistics. It prints the raw p-values, then hands the table to
 * adjustAndAppendToBatchFile, which runs sdminPAlg and appends raw and adjusted values to the
 * batch file. Settings come from the inherited inputData map.
 */
package de.melnevel.beckmann.statistic;

import de.melnevel.beckmann.interfaces.AbstractStatistic;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;

public class ConcreteStatisticsSDMinP extends ConcreteStatisticsNormal
implements AbstractStatistic {

	/**
	 * Writer for the per-permutation statistics of the covariate test; reopened on each call of
	 * mantelMonteCarloPointWiseNullWithCov.
	 */
	BufferedWriter outFile;
	/**
	 * Writer for the batch p-value file; reopened in append mode by each
	 * adjustAndAppendToBatchFile call and closed before that method returns.
	 */
	BufferedWriter outBatchFile;

	/** empty constructor, calls super class, sets the standard seed
	 *
	 */
	public ConcreteStatisticsSDMinP(){
		this(123456789L);
	}

	public ConcreteStatisticsSDMinP(long seed){
		super(seed);
		System.out.println(" SDMinP statistic object created." );
	}


	/** The following method creates the permutation arrays. It is a very simple implementation which uses the fact that exactly 2 "sons" have a common father. **/
	protected int[][] createPermutations(int perm, int individuals){
		List list = new ArrayList();
		int[][] helping = new int[perm][];
		int indsNumber = individuals;
		for(int c =0; c<perm; c++){
			int[] randomInt = new int[2*indsNumber];
			list = new ArrayList();
			for(int a=0;a<indsNumber; a++ ) {
				list.add(new Integer(a));
			}
			Collections.shuffle(list, rand);
			// Individual i is expanded to haplotype slots 2i and 2i+1, so both haplotypes of an
			// individual move together and keep their order. Example: 2 individuals shuffled to 1,
			// 0 give the row 2, 3, 0, 1.
			for(int a=0; a<indsNumber; a++) {
				int help = ((Integer)list.get(a)).intValue();
				randomInt[2*a] = 2* help;
				randomInt[2*a+1] = 2* help + 1;
			}
			helping[c] = randomInt;
		}

		return helping;
	}

	/**
	 * Relabels the sharing rows and columns through the permutation while the disease matrix stays
	 * fixed. It sums sharing[p[h1]][p[h2]] * ds[h1][h2] over pairs h1 < h2 and doubles the result.
	 * The permutation needs at least sharing.length entries.
	 */
	protected double calculateZpermuted(int[][] sharing, double[][] ds, int[] permutation){
		int hapNumber =sharing.length;
		double val =0.0;
		for(int h1 = 0; h1< hapNumber-1; h1++){
			int h1tmp = permutation[h1];
			for(int h2 =h1+1; h2<hapNumber; h2++){
				int h2tmp = permutation[h2];
				val += sharing[h1tmp][h2tmp] * ds[h1][h2];
			}
		}
		return  2*val;
	}



	/**
	 * Same pairwise sum as the two-matrix version, with each term also weighted by the fixed
	 * covariate entry cov[h1][h2].
	 */
	protected double calculateZpermuted(int[][] sharing, double[][] ds, double[][] cov,  int[] permutation){
		int hapNumber =sharing.length;
		double val =0.0;
		for(int h1 = 0; h1< hapNumber-1; h1++){
			int h1tmp = permutation[h1];
			for(int h2 =h1+1; h2<hapNumber; h2++){
				int h2tmp = permutation[h2];
				val += (sharing[h1tmp][h2tmp]) * ds[h1][h2] * cov[h1][h2];
			}
		}
		return 2*val;
	}


	/** This is the mantel test method. It is simple and computes every permutation explicitly. **/
	public double[] mantelMonteCarloPointWiseNull(int[][][] sharing,  double[][] diseaseStatus){
		int numberOfMarker = ((Integer) inputData.get("NrOfMark")).intValue();
		int permutations = ((Integer) inputData.get("MonteCarloNumber")).intValue();
		double[] pVal =null;
		double[] zAllX = null;
		try{
			// Row layout per marker: index 0 marker number, 1 raw p-value, 2 observed statistic, 3
			// onward one permuted statistic per permutation; sdminPAlg depends on this layout.
			double[][] allTValues = new double[numberOfMarker][permutations+3];
			pVal = new double[numberOfMarker];
			zAllX = new double[numberOfMarker];
			double biggerCount=0;
			// Progress output prints about 20 dots per marker; step is raised to 1 so the modulo
			// below never divides by zero when there are fewer than 20 permutations.
			int step = permutations/20;
			if(step==0) step=1;
			// Drawing the permutations once keeps columns aligned across markers, which the joint
			// minP adjustment needs; diseaseStatus.length/2 is the number of individuals with two
			// haplotype rows each.
			int[][] permutationInstances = createPermutations(permutations, diseaseStatus.length/2);
			for(int marker =0;marker<numberOfMarker; marker++){
				int[][] sharAtX = sharing[marker];
				zAllX[marker] = calculateZ(sharAtX, diseaseStatus);
				allTValues[marker][0] = marker;
				allTValues[marker][2] = zAllX[marker];
				biggerCount=0;
				System.out.print("Marker "+Integer.toString(marker));
				for(int permNr = 0; permNr< permutations; permNr++){
					double zPer = calculateZpermuted(sharAtX, diseaseStatus, permutationInstances[permNr]);
					allTValues[marker][permNr+3] = zPer;
					if(firstBigger(zPer, zAllX[marker])) biggerCount +=1.0;
					if(permNr%step==0) System.out.print(".");
				}
				System.out.println();
				// The raw p-value is the share of permutations for which firstBigger(permuted,
				// observed) holds.
				pVal[marker]= biggerCount/permutations;
				allTValues[marker][1] = pVal[marker];
			}
			System.out.println("Unadjusted p-values 1: ");
			for(int a=0; a<pVal.length; a++){
				// Printed numbering is 1-based, whereas the progress lines above print the 0-based
				// marker index.
				int aa = a+1;
				System.out.println("Marker "+Integer.toString(aa)+ ": "+pVal[a]);
			}
			// Returns adjusted p-values in original marker order plus the smallest one at the end;
			// an IOException is printed and null is returned.
			return adjustAndAppendToBatchFile(pVal, allTValues);
		} catch( IOException e){
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Adjusts the pointwise p-values by step-down minP and appends one line to the batch file.
	 */
	private double[] adjustAndAppendToBatchFile(double[] pVal, double[][] allTValues) throws IOException{
		// The name is the BatchOutputFile setting plus the suffix .pVAL, opened for appending.
		// Each run adds one line: raw p-values, two tabs, adjusted p-values, two tabs, then the
		// smallest adjusted p-value.
		outBatchFile = new BufferedWriter(new FileWriter(((String)inputData.get("BatchOutputFile"))+".pVAL", true));
		for(int a=0; a<pVal.length; a++){
			outBatchFile.write(new Double(pVal[a]).toString());
			outBatchFile.write("  ");
		}
		// sdminPAlg also sorts and overwrites allTValues.
		double[] adjpval = this.sdminPAlg(allTValues);
		outBatchFile.write("\t");
		outBatchFile.write("\t");
		for(int a=0; a<pVal.length; a++){
			outBatchFile.write(new Double(adjpval[a]).toString());
			outBatchFile.write("  ");
		}
		outBatchFile.write("\t");
		outBatchFile.write("\t");
		outBatchFile.write(new Double(adjpval[pVal.length]).toString());

		outBatchFile.newLine();
		outBatchFile.flush();
		outBatchFile.close();
		return adjpval;
	}

	/**
	 * Orders statistic rows ascending by column pos, the raw p-value; Arrays.sort on objects is
	 * stable, so ties keep marker order.
	 */
	class Comper implements Comparator {
		int pos = 1;
		public int compare(Object first, Object second){
			double[] firstRow = (double[])first;
			double[] secondRow = (double[])second;
			if(firstRow[pos] < secondRow[pos])
				return -1;
			else{
				if(firstRow[pos]==secondRow[pos]) return 0;
				else return 1;
			}
		}
	}

	/**
	 * Turns columns 2 onward of each row into empirical p-values: value v becomes 1 - d/n, where d
	 * counts strictly smaller entries in the row and n is the number of permutations. That equals
	 * the count of other row entries that are >= v, divided by n.
	 */
	public static void calcPs( double[][] input){
		// This methods manipulates the incoming double[][] field!!
		// index 0 contains position records, index 1 plain p-value records,
		// indices 2 onwards raw test statistic records
		double permutations = input[0].length - 3;
		int permInt = new Double(permutations).intValue();
		double[][] b = new double[input.length][permInt+1];
		double remember = 0.0;

		for( int a = 0; a < input.length; a++)
			System.arraycopy(input[a],2,b[a],0,permInt+1); 

		Hashtable hs = new Hashtable(permInt+1);
		for( int c = 0; c < input.length; c++){
			double [] helper = b[c];
			Arrays.sort(helper);
			hs.clear();
			remember = 0;
			// A value is stored only at the lowest index of its run of equal values. Example with
			// n = 3 and row 5, 2, 7, 2: sorted 2, 2, 5, 7 gives 7 -> 0, 5 -> 1/3, 2 -> 1.
			for( int d = helper.length-1; d >= 0; d--){
				// Index 0 always starts its run, so the smallest value maps to 1 - 0/n = 1.
				if( d <=0) {
					for( int a = 0; a <= remember; a++){
						hs.put(new Double(helper[d+a]),new BigDecimal(Double.toString(1- d/permutations)));
					}
					remember = 0;
				} else {
					if( helper[d] != helper[d-1]){
						hs.put(new Double(helper[d]),new BigDecimal(Double.toString(1- d/permutations)));
						remember = 0;
					}
				}
			} // for
			for( int d = 0; d < permInt+1; d++){
				Double x = new Double(input[c][d+2]);
				// Every row entry was also in the sorted copy, so each lookup finds its key.
				input[c][2+d] = ((BigDecimal)hs.get(x)).doubleValue();
			}
		}
	}

	/**
	 * Counts entries from index from onward that are <= size; sdminPAlg passes 3 so only
	 * permutation columns count.
	 */
	private static int countSmaller(double[] values, double size, int from){
		int a=0;
		for(int c = from; c< values.length; c++){
			if(values[c]<= size) a++;
		}
		return a;
	}


	/**
	 * Counts entries from index from onward that are >= size.
	 */
	private static int countBigger(double[] values, double size, int from){
		int a=0;
		for(int c = from; c< values.length; c++){
			if(values[c]>= size) a++;
		}
		return a;
	}

	/**
	 * Sorts the rows in place and overwrites their columns 2 onward. It returns one adjusted
	 * p-value per marker, placed at the index stored in column 0, plus a final extra slot.
	 */
	public double[] sdminPAlg(double[][] statistics){
		double[] af = new double[statistics.length];
		double[] newPVal = new double[statistics.length+1];
		// statistics[0].length ... array, m ... no rows = no markers, n ... no of Permutations
		double noP = statistics[0].length-3;
		// Sorting by raw p-value must precede the successive minima below, which run from the
		// least to the most significant marker.
		Arrays.sort(statistics, new Comper());
		// replace the statistic and permutation values from index 2 onwards by their p-values
		calcPs(statistics);

		// The least significant marker uses its own permutation p-values: the share of
		// permutations with p <= its observed p in column 2.
		af[statistics.length-1] = countSmaller(statistics[statistics.length-1], statistics[statistics.length-1][2],3)/noP;
		// af[m] = |{p_i^* <= p_m^* | i = 1,...,m}| / n
		for(int c = statistics.length-2; c >= 0; c-- ){
			// Afterwards column a of row c holds the smallest p-value for permutation a over rows
			// c to the end; column 2, the observed p, is left unchanged.
			for(int a = 3; a< statistics[c].length; a++){
				if(statistics[c+1][a] < statistics[c][a]) statistics[c][a] = statistics[c+1][a];
			}
			// Example with n = 4: observed p 0.25 and minima 0.5, 0.0, 0.75, 0.25 give 2/4 = 0.5.
			af[c] = countSmaller(statistics[c], statistics[c][2], 3)/noP;
		}
		// Adjusted values are made non-decreasing in sorted order, so no marker gets a smaller
		// adjusted p than a more significant one.
		for(int a = 1; a < af.length; a++){
			if(af[a-1]>af[a]) af[a] = af[a-1];
		}
		// The last slot keeps the minimum adjusted value, which after the pass above is af[0].
		for(int a= 0; a< af.length; a++){
			if(a == 0) newPVal[newPVal.length-1] = af[a];
			else{
				if(af[a]<newPVal[newPVal.length-1]){
					newPVal[newPVal.length-1] = af[a]; // to calculate AST (Allele Significance Test) -> minimum p-values Test adj. p
				}
			}
			newPVal[new Double(statistics[a][0]).intValue()] = af[a];
		}
		return newPVal;
	}

	/**
	 * Same procedure as sdminPAlg, holding adjusted values as BigDecimal built from the double
	 * fractions and raising them with compareTo; results are returned as doubles.
	 */
	public double[] sdminPAlgBigDecimal(double[][] statistics){
		BigDecimal[] af = new BigDecimal[statistics.length];
		double[] newPVal = new double[statistics.length+1];
		// statistics[0].length ... array, m ... no rows = no markers, n ... no of Permutations
		double noP = statistics[0].length-3;
		Arrays.sort(statistics, new Comper());
		// replace the statistic and permutation values from index 2 onwards by their p-values
		calcPs(statistics);
		af[statistics.length-1] = new BigDecimal(countSmaller(statistics[statistics.length-1], statistics[statistics.length-1][2],3)/noP);
		// af[m] = |{p_i^* <= p_m^* | i = 1,...,m}| / n
		for(int c = statistics.length-2; c >= 0; c-- ){
			for(int a = 3; a< statistics[c].length; a++){
				if(statistics[c+1][a] < statistics[c][a]) statistics[c][a] = statistics[c+1][a];
			}
			af[c] = new BigDecimal(countSmaller(statistics[c], statistics[c][2], 3)/noP);
		}
		for(int a = 1; a < af.length; a++){
			if(af[a-1].compareTo(af[a])==+1) af[a] = af[a-1];
		}
		for(int a= 0; a< af.length; a++){
			if(a == 0) newPVal[newPVal.length-1] = af[a].doubleValue();
			else{
				if(af[a].doubleValue()<newPVal[newPVal.length-1]){
					newPVal[newPVal.length-1] = af[a].doubleValue(); // to calculate AST (Allele Significance Test) -> minimum p-values Test adj. p
				}
			}
			newPVal[	new Double(statistics[a][0]).intValue()	] = af[a].doubleValue();
		}
		return newPVal;
	}


	/** This is the mantel test method with covariates. It is simple and computes every permutation explicitly. **/
	public double[] mantelMonteCarloPointWiseNullWithCov(int[][][] sharing,  double[][] diseaseStatus, double[][] covariate, int model){
		int numberOfMarker = ((Integer) inputData.get("NrOfMark")).intValue();
		int permutations = ((Integer) inputData.get("MonteCarloNumber")).intValue();


		double[] pVal = new double[numberOfMarker];
		try{
			double[][] allTValues = new double[numberOfMarker][permutations+3];
			// Overwrites the file named by OutputDirectory plus .SDMinP with one line per marker:
			// M and the index, NA, the observed statistic, then every permuted statistic.
			outFile = new BufferedWriter(new FileWriter(((String) inputData.get("OutputDirectory"))+".SDMinP"));
			double biggerCount=0;
			int step = permutations/20;
			if(step==0) step=1;
			int[][] permutationInstances = createPermutations(permutations, diseaseStatus.length/2);
			for(int marker =0;marker<numberOfMarker; marker++){
				int[][] sharAtX = sharing[marker];
				double z = calculateZ(sharAtX, diseaseStatus, covariate);
				allTValues[marker][0] = marker;
				allTValues[marker][2] = z;
				biggerCount=0;
				System.out.print("Marker "+Integer.toString(marker));
				outFile.write("M"+Integer.toString(marker)+" NA "+Double.toString(z));
				for(int permNr = 0; permNr< permutations; permNr++){
					double zPer =  calculateZpermuted(sharAtX, diseaseStatus, covariate, permutationInstances[permNr]);
					allTValues[marker][permNr+3] = zPer;
					outFile.write(" "+ Double.toString(zPer) );
					// A permuted statistic counts when it is greater than or equal to the observed
					// one, compared directly rather than through firstBigger.
					biggerCount = (zPer>=z)?(biggerCount+1.0):biggerCount;
					if(permNr%step==0) System.out.print(".");
				}
				System.out.println("");
				outFile.newLine();
				pVal[marker]= biggerCount/permutations;
				allTValues[marker][1] = pVal[marker];
			}
			outFile.close();
			System.out.println("Unadjusted p-values: ");
			for(int a=0; a<pVal.length; a++){
				int aa = a+1;
				System.out.println("Marker "+Integer.toString(aa)+ ": "+pVal[a]);
			}
			return adjustAndAppendToBatchFile(pVal, allTValues);
		} catch( IOException e){
			e.printStackTrace();
		}

		return null;
	}
}
