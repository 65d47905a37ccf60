/*
 * Calls the static helpers of Helping directly with literal inputs: number parsing that accepts a
 * point or a comma, the field checks built on it, the lookup of a starting folder for a file
 * dialog, and a matrix writer whose file is read back line by line.
 */
package de.melnevel.beckmann.control;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The parsing rules behind the window's field checks and its Browse dialogs, and a matrix print-out. */
public class HelpingTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void parseDoubleTakesPointOrComma() {
        assertEquals(1.25, Helping.parseDouble("1,25"), 0.0);
        assertEquals(1.05, Helping.parseDouble("1.05"), 1e-12);
        assertEquals(0.5, Helping.parseDouble(".5"), 0.0);
        assertEquals(-1.5, Helping.parseDouble("-1,5"), 0.0);
        // A malformed number such as "1.2.3" gives 0.0, while a non-number gives null, so callers
        // see two different failure results.
        assertEquals(0.0, Helping.parseDouble("1.2.3"), 0.0);
        assertNull(Helping.parseDouble("a"));
    }

    @Test
    public void fieldChecks() {
        assertTrue(Helping.isDoubleBetween0and1("0,5"));
        assertTrue(Helping.isDoubleBetween0and1("1"));
        assertFalse(Helping.isDoubleBetween0and1("1.01"));
        assertFalse(Helping.isDoubleBetween0and1("-0.1"));
        assertFalse(Helping.isDoubleBetween0and1("x"));
        assertTrue(Helping.isPosInteger("3"));
        // Zero does not count as positive.
        assertFalse(Helping.isPosInteger("0"));
        // This value is larger than any int, so the check allows the full long range.
        assertTrue(Helping.isLong("12345678901"));
        assertFalse(Helping.isLong("1.5"));
    }

    @Test
    public void browseStartsAtTheLastExistingFolder() throws IOException {
        String root = tmp.getRoot().getPath();
        // Neither a nor b.txt exists, so the path is cut back to the temporary root. When no part
        // of the path exists, "." is returned.
        assertEquals(root, Helping.findLastCorrectName(root + "/a/b.txt"));
        assertEquals(".", Helping.findLastCorrectName("nothing"));
    }

    @Test
    public void matrixValuesAreCutAfterTheGivenDigitsAndKeepTheirExponent() throws IOException {
        File out = new File(tmp.getRoot(), "m.txt");
        Helping.showdoubleMatrixAccurat(new double[][] {{3.14159, 1.2345E-5}}, "m", 2, out.getPath());
        // The first line is the title, then "#" and the column indices; each row starts with its
        // index and a colon. 3.14159 is cut to 3.14 and 1.2345E-5 to 1.23E-5 with its exponent
        // kept, and every entry ends with a space.
        assertEquals(Arrays.asList("m", "# 0 1 ", "0: 3.14 1.23E-5 "), Files.readAllLines(out.toPath()));
    }
}
