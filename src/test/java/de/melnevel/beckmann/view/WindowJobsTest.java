/*
 * Drives the Swing window of Contact as a user would. Each test opens it through createAndShowGUI
 * with a new MantelPreparation, puts the sample files and a result path into the Files tab, then
 * clicks buttons and menu items on the event dispatch thread and polls until the expected state
 * appears. Components are found by type or by label text in the component tree, so the tests
 * depend on button texts and on the order of text fields within a tab. A run counts as finished
 * when Start is enabled again, and its results are read from the window's TextArea. close disposes
 * every window so the next test starts with none open.
 */
package de.melnevel.beckmann.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static de.melnevel.beckmann.control.BatchJobsTest.pValues;

import de.melnevel.beckmann.control.MantelPreparation;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.TextArea;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.InvocationTargetException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** The window's jobs, opened as Tomcat() opens it; needs a display (Xvfb). */
public class WindowJobsTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final PrintStream realOut = System.out;
    private Contact window;
    private JFrame frame;
    private File result;

    private void show() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                // The window is built on the event dispatch thread, and frame is taken as the
                // JFrame that holds its tabbed pane.
                window = (Contact) Contact.createAndShowGUI(new MantelPreparation());
                frame = (JFrame) SwingUtilities.getWindowAncestor(window.tabbedPane);
            }
        });
    }

    @Before
    public void open() throws Exception {
        show();
        result = new File(tmp.getRoot(), "res.txt");
        // Tab 2 is "Files"; its first three text fields take the haplotype file, the phenotype
        // file and the result path. The Data paths resolve against the working directory.
        setText(field(2, 0), "Data/haptest.txt");
        setText(field(2, 1), "Data/covtest2.txt");
        setText(field(2, 2), result.getPath());
        setText(window.jTMonteCarloNr, "200");
    }

    @After
    public void close() {
        System.setOut(realOut);
        // This also covers frames and dialogs that tests open themselves, such as About.
        for (Window w : Window.getWindows()) w.dispose();
    }

    @Test
    public void theWindowOpensWithItsTabsDefaultsAndPictures() {
        String[] tabs = {"Mantel statistics", "Statistical test", "Files", "Phenotype: affection", "Phenotype: exposure"};
        for (int i = 0; i < tabs.length; i++) assertEquals(tabs[i], window.tabbedPane.getTitleAt(i).trim());
        // The exposure tab (index 4) starts disabled; Mantel 1 or Mantel 2 enables it, as later
        // tests show.
        assertFalse(window.tabbedPane.isEnabledAt(4));
        assertEquals("123456789", window.jTseed.getText());
        assertEquals("1", window.jTCovToCon.getText());
        assertEquals("0.0", window.jTprevAffection.getText());
        assertNotNull(frame.getIconImage());
        List<MantelPic> pics = all(frame.getContentPane(), MantelPic.class);
        assertEquals(2, pics.size());
        for (MantelPic pic : pics) {
            assertEquals(new Dimension(200, 100), pic.getPreferredSize());
            // a missing picture paints the black notice "Missing pic" instead
            BufferedImage painted = new BufferedImage(pic.getWidth(), pic.getHeight(), BufferedImage.TYPE_INT_RGB);
            pic.paint(painted.getGraphics());
            for (int x = 0; x < painted.getWidth(); x++)
                for (int y = 0; y < painted.getHeight(); y++) assertTrue((painted.getRGB(x, y) & 0xffffff) != 0);
        }
    }

    @Test
    public void startRunsTheAnalysisAndStopEndsIt() throws Exception {
        String out = run();
        assertTrue(out.contains("Number of Monte Carlo Permutations: 200"));
        double[] p = pValues(out);
        assertEquals(5, p.length);
        // A run ends with its timing line and a blank line.
        assertTrue(out.endsWith("seconds.\n\n"));
        assertTrue(new String(Files.readAllBytes(result.toPath())).contains("Marker 5 : " + p[4]));

        setText(window.jTMonteCarloNr, "100000000");
        // With 100000000 permutations the run stays busy long enough to see Start disabled and
        // Stop enabled.
        click("Start");
        assertFalse(window.start.isEnabled());
        assertTrue(window.stop.isEnabled());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until a "Marker: 0" line appears after the last "Finished...", which means
                // the new run has reached its marker work.
                return output().lastIndexOf("Marker: 0") > output().lastIndexOf("Finished...");
            }
        });
        click("Stop");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return window.start.isEnabled();
            }
        });
        // The text area only grows, so the first run's text is a prefix and everything after it
        // belongs to the stopped run.
        String last = output().substring(out.length());
        assertTrue(last.contains("No p-values!\nFinished..."));
        // A stopped run must not print final p-values.
        assertFalse(last.contains("Marker 1 :"));
    }

    @Test
    public void startIsEnabledAgainAfterARunThatFailsAtOnce() throws Exception {
        // With the phenotype file missing, each run fails at once.
        setText(field(2, 1), new File(tmp.getRoot(), "missing.txt").getPath());
        // such a run may end before startAction has disabled Start; tried often enough to meet that
        for (int i = 0; i < 300; i++) {
            onEdt(clicking(window.start));
            // Joining the starter thread makes sure the run is over before the buttons are
            // checked.
            window.starterThread.join();
            // finished() switches the buttons through the event queue; this waits for it
            onEdt(new Runnable() {
                public void run() {
                }
            });
            assertTrue("run " + i, window.start.isEnabled());
        }
        // The text from all 300 failed runs stays in the area; only the last ending is checked.
        assertTrue(output().endsWith("Finished... with errors!\n\n"));
    }

    @Test
    public void mantel2ShowsThePermuteOptionsAndRunsTheChosenOne() throws Exception {
        AbstractButton permuteYZ = button(frame, "permute Y and Z independently, fix X");
        // The permute-Y-and-Z option stays hidden until Mantel 2 is chosen, and permuting X is
        // selected by default.
        assertFalse(permuteYZ.isShowing());
        assertTrue(button(frame, "permute X, fix Y and Z").isSelected());
        click("Mantel 2");
        assertTrue(permuteYZ.isShowing());
        assertTrue(window.tabbedPane.isEnabledAt(4));
        click("permute Y and Z independently, fix X");
        String out = run();
        assertTrue(out.contains("Mantel statistic: 2"));
        // Choosing independent Y and Z permutation shows up as model 6, while the batch run with
        // -Man 7 reported model 1.
        assertTrue(out.contains("Using Model No.:6"));
        assertEquals(5, pValues(out).length);
    }

    @Test
    public void statisticalTestTabChoosesTheTestAndTheSeed() throws Exception {
        click("Asymptotic normal test");
        String out = run();
        assertTrue(out.contains(" assumption of asymptotic normality"));
        // The asymptotic test prints no permutation count.
        assertFalse(out.contains("Number of Monte Carlo Permutations"));
        double[] p = pValues(out);
        assertEquals(5, p.length);
        for (double v : p) assertTrue(v >= 0 && v <= 1);
        click("Monte Carlo test");
        assertEquals("MonteCarlo", window.data.get("TestStat"));

        click("Step-down Min P adjusted p-values");
        assertEquals(new Integer(5), window.data.get("Statistic Type"));
        click("Set seed for random number generator");
        assertFalse(window.jTseed.isEnabled());
        // Ticking the seed box locks the field and stores its value as a Long under "Random"; the
        // next line checks that the value is no longer the default.
        assertEquals(new Long(window.jTseed.getText()), window.data.get("Random"));
        assertFalse(window.jTseed.getText().equals("123456789"));
    }

    @Test
    public void browseFillsItsFieldAndPhaseIsChosenByCheckBoxOrKeys() throws Exception {
        final JTextField hapField = field(2, 0);
        // Queued without waiting, so this thread stays free to find the file dialog and approve a
        // file while the click has not returned.
        clickLater("Browse");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Window w : Window.getWindows()) {
                    if (w.isShowing() && w instanceof JDialog && !all(w, JFileChooser.class).isEmpty()) return true;
                }
                return false;
            }
        });
        // Any existing file will do here; the test only checks that its path reaches both the
        // field and the data map.
        final File pick = new File("Data/covtest2.txt").getAbsoluteFile();
        onEdt(new Runnable() {
            public void run() {
                for (Window w : Window.getWindows()) {
                    for (JFileChooser fc : all(w, JFileChooser.class)) {
                        fc.setSelectedFile(pick);
                        fc.approveSelection();
                    }
                }
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return hapField.getText().equals(pick.getPath());
            }
        });
        assertEquals(pick.getPath(), window.data.get("HaplotypeFile"));

        String format = "Input Format Phase or standard";
        click("Input File has format from PHASE output file *_pairs");
        assertEquals("Phase", window.data.get(format));
        // A second click on the check box switches the format back to "Normal".
        click("Input File has format from PHASE output file *_pairs");
        assertEquals("Normal", window.data.get(format));
        for (char key : new char[] {'p', 'm'}) {
            KeyEvent typed = new KeyEvent(hapField, KeyEvent.KEY_TYPED, 0, InputEvent.ALT_DOWN_MASK, KeyEvent.VK_UNDEFINED, key);
            // A synthetic Alt+p or Alt+m KEY_TYPED event is passed straight to the field's key
            // listeners instead of going through the event queue.
            for (KeyListener l : hapField.getKeyListeners()) l.keyTyped(typed);
            assertEquals(key == 'p' ? "Phase" : "Normal", window.data.get(format));
        }
    }

    @Test
    public void phenotypeTabsSetTheMeasureTheMeanAndTheCovariate() throws Exception {
        click("Mantel 1");
        assertTrue(window.tabbedPane.isEnabledAt(4));
        click("... the prevalence of the exposure");
        assertTrue(window.jTprevExposure.isEnabled());
        // A comma is accepted as the decimal point, so the output reports 0.3.
        setText(window.jTprevExposure, "0,3");
        setText(window.jTCovToCon, "2");
        click("Zij = 1 if Zi = Zj, 0  otherwise");
        click("Yij = [(Yi-\u00b5)-(Yj-\u00b5)]\u00b2");
        click("... the prevalence of the disease");
        setText(window.jTprevAffection, "0.2");
        String out = run();
        assertTrue(out.contains("Prevalence of the exposure: 0.3\nPosition of the exposure: 2"));
        // The given exposure prevalence is reported as the sample mean of the exposure.
        assertTrue(out.contains("Mean of the exposure in the sample: 0.3"));
        assertEquals(new Integer(4), window.data.get("PhenotypeSimilarity"));
        assertEquals(new Integer(3), window.data.get("AffectionSimilarity"));
        assertEquals(new Double(0.2), window.data.get("PrevalenceOfDisease"));
    }

    @Test
    public void badFieldsShowAnErrorAndRefuseStart() throws Exception {
        setText(window.jTseed, "12x");
        // A seed that is not a long is refused and the window shows tab 1, "Statistical test".
        refused("Please enter a long value", 1);
        setText(window.jTseed, "5");
        setText(window.jTCovToCon, "0");
        // Position 0 is not a positive integer, so the window shows tab 4, "Phenotype: exposure".
        refused("Please enter a positive integer", 4);
        assertTrue(window.start.isEnabled());
        // A refused start prints nothing.
        assertEquals("", output());
    }

    private void refused(String message, final int tab) throws Exception {
        // Queued without waiting, so this thread can find the "Error" dialog while it is still
        // open.
        clickLater("Start");
        final JDialog dialog = showing(JDialog.class, "Error");
        final JOptionPane pane = all(dialog.getContentPane(), JOptionPane.class).get(0);
        assertEquals(message, pane.getMessage());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return window.tabbedPane.getSelectedIndex() == tab;
            }
        });
        onEdt(new Runnable() {
            public void run() {
                // Setting the pane's value on the event dispatch thread closes the dialog as if OK
                // had been pressed.
                pane.setValue(new Integer(JOptionPane.OK_OPTION));
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !dialog.isShowing();
            }
        });
    }

    @Test
    public void closingSavesTheFilePathsForTheNextStart() throws Exception {
        // The window reads and writes LastFiles.txt in the working directory, so its earlier
        // contents are saved here and put back in the finally block.
        File last = new File("LastFiles.txt");
        byte[] before = last.exists() ? Files.readAllBytes(last.toPath()) : null;
        try {
            setText(field(2, 0), "h.txt");
            setText(field(2, 1), "c.txt");
            // closing runs the listener that saves; the second, which ends the VM, is left out here
            frame.removeWindowListener(frame.getWindowListeners()[1]);
            onEdt(new Runnable() {
                public void run() {
                    frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
                }
            });
            // Three lines are saved in order: haplotype file, phenotype file and result path.
            assertEquals(Arrays.asList("h.txt", "c.txt", result.getPath()), Files.readAllLines(last.toPath()));
            close();
            // Reopening the window must load the saved paths back into the fields and the data
            // map.
            show();
            assertEquals("h.txt", field(2, 0).getText());
            assertEquals("c.txt", field(2, 1).getText());
            assertEquals(result.getPath(), window.data.get("OutputDirectory"));
        } finally {
            if (before == null) last.delete();
            else Files.write(last.toPath(), before);
        }
    }

    @Test
    public void helpShowsMainHtmlThroughCmd() throws Exception {
        final String page = new File("./main.html").getAbsolutePath();
        for (String item : new String[] {"Help", "Help Topics"}) {
            menu(item);
            waitFor(new Callable<Boolean>() {
                public Boolean call() throws Exception {
                    // pgrep exits with 0 once a process with this command line exists, and pkill
                    // then ends it so that the second menu item is checked on its own.
                    return new ProcessBuilder("pgrep", "-f", "xmessage -title " + page).start().waitFor() == 0;
                }
            });
            new ProcessBuilder("pkill", "-f", "xmessage -title " + page).start().waitFor();
        }
    }

    @Test
    public void aboutOpensLabelDemoWithItsPicture() throws Exception {
        menu("About Tomcat 1.0");
        JFrame about = showing(JFrame.class, "About Tomcat");
        assertTrue(about.getContentPane() instanceof LabelDemo);
        JLabel label = all(about.getContentPane(), JLabel.class).get(0);
        assertEquals("Tomcat Version 1.0", label.getText());
        assertEquals(150, label.getIcon().getIconWidth());
        about.dispose();
        LabelDemo.main(new String[0]);
        // LabelDemo.main opens a new "About Tomcat" frame of its own rather than the one disposed
        // above.
        assertTrue(showing(JFrame.class, "About Tomcat") != about);
    }

    private void menu(String text) throws Exception {
        JMenuBar bar = frame.getJMenuBar();
        for (int m = 0; m < bar.getMenuCount(); m++) {
            JMenu menu = bar.getMenu(m);
            // getMenu gives null for a menu-bar component that is not a JMenu, and getItem gives
            // null for a separator, so both are skipped.
            for (int i = 0; menu != null && i < menu.getItemCount(); i++) {
                JMenuItem item = menu.getItem(i);
                if (item != null && item.getText().equals(text)) {
                    onEdt(clicking(item));
                    return;
                }
            }
        }
        throw new AssertionError("no menu item " + text);
    }

    static void onEdt(Runnable r) throws InterruptedException, InvocationTargetException {
        // Blocks until r has run on the event dispatch thread, and wraps any exception it throws
        // in InvocationTargetException. It must not be called from that thread itself.
        SwingUtilities.invokeAndWait(r);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        // Checks every 50 ms on the calling thread and fails with "timed out" after 60 seconds.
        for (long end = System.currentTimeMillis() + 60000; !condition.call(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
    }

    /**
     * Searches depth first in component order and leaves out root itself. Every Swing component is
     * a Container, so the search reaches the whole tree.
     */
    static <T extends Component> List<T> all(Container root, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) found.add(type.cast(c));
            if (c instanceof Container) found.addAll(all((Container) c, type));
        }
        return found;
    }

    static AbstractButton button(Container root, String text) {
        for (AbstractButton b : all(root, AbstractButton.class)) {
            // Returns the first button whose trimmed text matches, so padded labels are still
            // found.
            if (b.getText().trim().equals(text)) return b;
        }
        throw new AssertionError("no button " + text);
    }

    private JTextField field(int tab, int index) {
        // The index counts text fields in the order all finds them within that tab.
        return all((Container) window.tabbedPane.getComponentAt(tab), JTextField.class).get(index);
    }

    static void setText(final JTextField f, final String text) throws Exception {
        onEdt(new Runnable() {
            public void run() {
                f.setText(text);
            }
        });
    }

    static Runnable clicking(final AbstractButton b) {
        return new Runnable() {
            public void run() {
                // doClick fires the button's action listeners at once, on the calling thread.
                b.doClick();
            }
        };
    }

    private void click(String text) throws Exception {
        onEdt(clicking(button(frame, text)));
    }

    private void clickLater(String text) {
        SwingUtilities.invokeLater(clicking(button(frame, text)));
    }

    private String output() {
        // The output is the first AWT TextArea in the content pane.
        return all(frame.getContentPane(), TextArea.class).get(0).getText();
    }

    /** Starts a run and waits until Start is enabled again. */
    private String run() throws Exception {
        click("Start");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return window.start.isEnabled();
            }
        });
        // System.out is put back in case the run replaced it.
        System.setOut(realOut);
        return output();
    }

    private static <T extends Window> T showing(final Class<T> type, final String title) throws Exception {
        final List<T> found = new ArrayList<T>();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (Window w : Window.getWindows()) {
                    if (type.isInstance(w) && w.isShowing() && title.equals(
                            w instanceof Frame ? ((Frame) w).getTitle() : ((JDialog) w).getTitle())) {
                        found.add(type.cast(w));
                        return true;
                    }
                }
                return false;
            }
        });
        return found.get(0);
    }
}
