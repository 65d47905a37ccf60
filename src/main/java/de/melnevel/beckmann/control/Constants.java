package de.melnevel.beckmann.control;

/**  Class defining constants for dfile input,
 * for example, which are shared by different classes
 *
 */

public class Constants{

  
    /**Name of haplotype file*/
    public final static String NAME_HAPLOTYPEFILE_HASHMAP="HaplotypeFile";

    /**Name of phenotype file*/
    public final static String NAME_PHENOTYPEFILE_HASHMAP="PhenotypeFile";

    /**Name of outputfile*/
    public final static String OUTPUTFILE_HASHMAP="OutputDirectory";
    /**Number of Monte Carlo simulations to find significance level*/
    public final static String MONTECARLONUMBER_HASHMAP="MonteCarloNumber";
    /**Name of statistic*/
    public final static String TESTSTATISTIC_HASHMAP="TestStat";
    /**Name of sample* */
    public final static String SAMPLE_HASHMAP="Sample";
    /**Name of mantel test statistic type* */
    public final static String MANTELNUMBER_HASHMAP="MantelStatistic";


    //*** Mantel test specific ****//

    /**Name of affection status similarity kind* */
    public final static String AFFECTION_SIMILARITY_KIND_HASHMAP="AffectionSimilarity";

    /**Name of phenotype similarity kind* */
    public final static String PHENOTYPE_SIMILARITY_KIND_HASHMAP="PhenotypeSimilarity";

    /**Name of prevalence of disease kind* */
    public final static String PREVALENCE_OF_DISEASE_HASHMAP="PrevalenceOfDisease";

    /**Name of prevalence of phenotype kind* */
    public final static String PREVALENCE_OF_PHENOTYPE_HASHMAP="PrevalenceOfPhenotype";

    /**Name of prevalence of disease from sample kind* */
    public final static String AFFECTION_PREVALENCE_FROM_SAMPLE="AffectMyDef";

     /**Name of prevalence of phenotype from sample kind* */
    public final static String PHENO_PREVALENCE_FROM_SAMPLE="PhenoMyDef";

    /**
     * The constants below without their own comment are keys shared between classes, so renaming a
     * value breaks every lookup that uses the old string.
     */
    public final static String NAME_PHENO_NR_TO_CONSIDER_HASHMAP="PhenotypeNr";
    public final static String NUMBER_OF_INDIVIDUALS_STAT="NrOfInd";
    public final static String NUMBER_OF_MARKER_STAT="NrOfMark";
    public final static String ALL_INDIVIDUALS_ARRAY_STAT="AllIndividuals";
    public final static String ALL_CASES_STAT="AllCases";
    public final static String VIEW_INSTANCE_STAT="View";
    public final static String CONCRETE_STATISTICS_OBJECT="ConcreteStatistics";
    public final static String RANDOM_NUMBER="Random";
    /**
     * The key text contains spaces and is matched exactly, so its spacing and wording must stay as
     * they are.
     */
    public final static String INPUT_FORMAT_HAPLOTYPE_FILE="Input Format Phase or standard";
    public final static String STAT_TYPE="Statistic Type";
    public final static String PERMUTATION_MATRIX_ALGORITHM="PermuteMatrix";
    /**
     * Like every key here, this value must stay unique in its map, or two settings would overwrite
     * each other.
     */
    public final static String BATCH_FILE="BatchOutputFile";
}
