/*
 * Runs the command-line program end to end by calling the Tomcat constructor with an argument
 * array while System.out is redirected into a buffer, then checks the captured text and the files
 * the run leaves in a temporary folder. writeInput builds one 16-individual haplotype file and
 * phenotype file before each test. runOn adds the file, permutation-count and seed arguments that
 * most tests share. values and pValues read numbers back out of the text by regular expression,
 * and pValues is public static so the window tests reuse it.
 */
package de.melnevel.beckmann.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The batch jobs, each run as Tomcat(String[]) joins BatchView and MantelPreparation. */
public class BatchJobsTest {

    /**
     * Each test gets a fresh empty root, so the result-file numbering tested below (res.txt, then
     * res0.txt) starts over for every test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Taken when the instance is built, before any test redirects output, so it is the stream to
     * put back.
     */
    private final PrintStream realOut = System.out;
    private File hap, phen, result;
    private String hapText, phenText;

    /**
     * 16 individuals, 1-8 cases. Markers 1-2 follow the disease status, marker 3 differs between
     * individuals, markers 4-5 split cases and controls alike into two groups, and the exposure
     * (covariate 1) follows that split.
     */
    @Before
    public void writeInput() throws IOException {
        // For i = 3, alleles gives "11d11", and replace("", " ") puts a space around every
        // character; after trim the haplotype line is "3 1 1 d 1 1". The phenotype line is "3 1 1
        // 23": the id, disease status 1 (cases are 1-8), exposure 1 (groupA), and covariate 2 as
        // 20 + i.
        StringBuilder h = new StringBuilder(), p = new StringBuilder();
        for (int i = 1; i <= 16; i++) {
            String line = i + " " + alleles(i).replace("", " ").trim() + "\n";
            // Each individual needs two haplotype lines, and here both are the same.
            h.append(line).append(line);
            p.append(i + (i <= 8 ? " 1 " : " 0 ") + (groupA(i) ? 1 : 0) + " " + (20 + i) + "\n");
        }
        hapText = h.toString();
        phenText = p.toString();
        hap = write("hap.txt", hapText);
        phen = write("phen.txt", phenText);
        // Not created here; the program is expected to write it.
        result = new File(tmp.getRoot(), "res.txt");
    }

    @After
    public void restoreOut() {
        // run already restores the stream in its finally block; this also covers a test that fails
        // between the two.
        System.setOut(realOut);
    }

    @Test
    public void helpAndVersionPrintWithoutAnalysis() {
        String help = run("-help");
        assertTrue(help.contains("-SDMinP \t Provides step-down minP adjusted p-values;"));
        assertTrue(run("?").contains("-InputPhase"));
        String version = run("-v");
        assertTrue(version.contains("Tomcat version 1.0"));
        // With no "Parameters:" in either output and no result file, neither option started an
        // analysis.
        assertFalse(help.contains("Parameters:") || version.contains("Parameters:"));
        assertFalse(result.exists());
    }

    @Test
    public void mantel0GivesOnePValuePerMarkerAndRepeatsWithTheSameSeed() throws IOException {
        String out = runOn(hap, phen);
        double[] p = pValues(out);
        assertEquals(5, p.length);
        assertTrue(out.contains("Number of Monte Carlo Permutations: 200"));
        // Markers 1 and 2 are "11" for every case and "22" for every control, while marker 5
        // splits both groups evenly.
        assertTrue("marker following the disease", p[0] < 0.05);
        assertTrue("marker not following the disease", p[4] > 0.5);
        String file = read(result);
        assertTrue(file.contains("Marker 1 : " + p[0]));
        assertTrue(file.contains("Finished ..."));

        double[] again = pValues(runOn(hap, phen));
        // Seed 42 is fixed by runOn, so a repeat run must give bit-identical p-values.
        assertTrue(Arrays.equals(p, again));
        // the second run finds res.txt and writes res0.txt
        assertTrue(read(new File(tmp.getRoot(), "res0.txt")).contains("Marker 5 : " + p[4]));
    }

    @Test
    public void mantel1TestsTheExposureAmongCasesOnly() {
        String out = runOn(hap, phen, "-Man", "1", "-ctc", "1", "-myCOV", "0.5");
        assertTrue(out.contains("The sample consists of\n\t 8 individuals"));
        assertTrue(out.contains("Prevalence of the exposure: 0.5"));
        double[] p = pValues(out);
        assertEquals(5, p.length);
        assertTrue("exposure follows marker 5 among cases", p[4] < 0.1);
        // Only cases are analysed, and all of them carry "11" at marker 1, so the marker cannot
        // separate exposures and its p-value is exactly 1.
        assertEquals("all cases alike at marker 1", 1.0, p[0], 0.0);
    }

    @Test
    public void anyOtherMantelNumberRunsMantel2WithTheCovariate() {
        String out = runOn(hap, phen, "-Man", "7");
        assertTrue(out.contains("Mantel statistic: 2"));
        assertTrue(out.contains("Using Model No.:1"));
        assertTrue(out.contains("Mean of the exposure in the sample: 0.5"));
        double[] p = pValues(out);
        assertEquals(5, p.length);
        for (double v : p) assertTrue(v >= 0 && v <= 1);
    }

    @Test
    public void stepDownMinPAdjustsEveryMarkerAndAppendsToTheBatchFile() throws IOException {
        File batch = new File(tmp.getRoot(), "b");
        for (String mantel : new String[] {"0", "2"}) {
            for (int run = 1; run <= 2; run++) {
                String out = runOn(hap, phen, "-SDMinP", "-Man", mantel, "-batch", batch.getPath());
                // Pointwise p-values print as "Marker n: x" with no space before the colon, while
                // the adjusted ones print as "Marker n : x", which pValues matches.
                double[] raw = values(out, "^Marker \\d+: (\\S+)$");
                double[] adjusted = pValues(out);
                double[] global = values(out, "^Global p-value 1: (\\S+)$");
                assertEquals(5, raw.length);
                assertEquals(5, adjusted.length);
                assertEquals(1, global.length);
                double min = 1;
                for (int m = 0; m < 5; m++) {
                    assertTrue("Mantel " + mantel + " marker " + m, adjusted[m] >= raw[m]);
                    min = Math.min(min, adjusted[m]);
                }
                // The global p-value must equal the smallest adjusted p-value exactly.
                assertEquals(min, global[0], 0.0);
            }
            List<String> lines = Files.readAllLines(new File(batch.getPath() + ".pVAL").toPath());
            // Both Mantel settings write to the same base path, and each run adds one line to
            // b.pVAL, so the file has 2 lines after the Mantel 0 runs and 4 after the Mantel 2
            // runs.
            assertEquals(mantel.equals("0") ? 2 : 4, lines.size());
        }
    }

    @Test
    public void phaseInputTakesTheMostProbablePairOfEachIndividual() throws IOException {
        StringBuilder pairs = new StringBuilder();
        for (int i = 1; i <= 16; i++) {
            String best = alleles(i), other = alleles(i <= 8 ? i + 8 : i - 8);
            // Each individual gets three candidate pairs with probabilities 0.15, 0.8 and 0.05;
            // the 0.8 pair is (best, best), which is what hap.txt holds. For i = 3 the other
            // haplotype is alleles(11), "22l11".
            pairs.append("IND: #" + i + "\n" + other + " , " + best + " , 0.15\n" + best + " , " + best
                    + " , 0.8\n" + best + " , " + other + " , 0.05\n");
        }
        String out = runOn(write("in_pairs", pairs.toString()), phen, "-InputPhase");
        assertTrue(out.contains("Average a posterior probability of the best estimates: 0.8"));
        // Choosing the 0.8 pair for all 16 individuals rebuilds hap.txt, so the p-values must
        // match those of the standard input.
        assertTrue(Arrays.equals(pValues(runOn(hap, phen)), pValues(out)));
    }

    @Test
    public void inputErrorsEndWithAMessage() throws IOException {
        String out = runOn(hap, new File(tmp.getRoot(), "none.txt"));
        assertTrue(out.contains("Phenotype file not found"));
        assertTrue(out.contains("Finished...\n with errors"));

        // Individual 99 has two haplotype lines but no phenotype row.
        out = runOn(write("unknown.txt", hapText + "99 1 1 a 1 1\n99 1 1 a 1 1\n"), phen);
        assertTrue(out.contains(" with id:99"));
        assertTrue(out.contains("Finished...\n with errors"));

        // The last "16 " starts the second haplotype line of individual 16, so cutting there
        // leaves that individual with a single line.
        out = runOn(write("odd.txt", hapText.substring(0, hapText.lastIndexOf("16 "))), phen);
        assertTrue(out.contains("Missing 2nd haplotype"));
        assertTrue(out.contains("Finished...\n with errors"));

        // The added row has five fields, while every other row has four.
        out = runOn(hap, write("uneven.txt", phenText + "17 1 0 20 5\n"));
        assertTrue(out.contains("Error in phenofile"));
        assertTrue(out.contains("Finished...\n with errors"));
    }

    private static boolean groupA(int i) {
        // True for individuals 1-4 and 9-12, so cases and controls are each split into two halves
        // of four.
        return (i - 1) % 8 < 4;
    }

    private static String alleles(int i) {
        // Five markers: two show case or control status, a letter from 'b' to 'q' that is unique
        // to each individual, and two show the group.
        return (i <= 8 ? "11" : "22") + (char) ('a' + i) + (groupA(i) ? "11" : "22");
    }

    private File write(String name, String text) throws IOException {
        File f = new File(tmp.getRoot(), name);
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    private String run(String... args) {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        // Autoflush makes sure all printed text is in the buffer when toString reads it.
        System.setOut(new PrintStream(buf, true));
        try {
            new Tomcat(args);
        } finally {
            System.setOut(realOut);
        }
        return buf.toString();
    }

    private String runOn(File hapFile, File phenFile, String... more) {
        List<String> args = new ArrayList<String>(Arrays.asList("-iFH", hapFile.getPath(), "-iFC",
                phenFile.getPath(), "-oF", result.getPath(), "-nop", "200", "-seed", "42"));
        args.addAll(Arrays.asList(more));
        return run(args.toArray(new String[0]));
    }

    public static double[] values(String text, String regex) {
        // MULTILINE lets ^ and $ match each line of the output. Values come back in the order they
        // are printed, an empty array if nothing matches, and a capture that is not a number
        // throws NumberFormatException.
        Matcher m = Pattern.compile(regex, Pattern.MULTILINE).matcher(text);
        List<Double> found = new ArrayList<Double>();
        while (m.find()) found.add(Double.valueOf(m.group(1)));
        double[] v = new double[found.size()];
        for (int i = 0; i < v.length; i++) v[i] = found.get(i);
        return v;
    }

    public static double[] pValues(String text) {
        return values(text, "^Marker \\d+ : (\\S+)$");
    }

    private static String read(File f) throws IOException {
        // Uses the platform default charset, the same one write uses through getBytes.
        return new String(Files.readAllBytes(f.toPath()));
    }
}
