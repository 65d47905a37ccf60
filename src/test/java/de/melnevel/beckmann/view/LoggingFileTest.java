/*
 * Checks how LoggingFile picks a free result-file name and writes to it. It also starts the
 * program in a separate JVM to see that its p-values still reach standard output when no file can
 * be created.
 */
package de.melnevel.beckmann.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class LoggingFileTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void anExistingResultFileGetsTheNextFreeNumber() throws IOException {
        File first = tmp.newFile("log.txt");
        tmp.newFile("log0.txt");
        LoggingFile log = new LoggingFile(first.getPath());
        File used = new File(tmp.getRoot(), "log1.txt");
        // log.txt and log0.txt are taken, so the next free name, log1.txt, is chosen and reported
        // as an absolute path.
        assertEquals(used.getAbsolutePath(), log.getTopicalLogFileName());
        log.writen("p");
        log.finished(" in 1 s");
        // writen ends its text with a newline, and finished writes "Finished ..." followed by its
        // argument with no newline after it.
        assertEquals("p\nFinished ... in 1 s", new String(Files.readAllBytes(used.toPath())));

        File inNewFolder = new File(tmp.getRoot(), "out/r.txt");
        assertEquals(inNewFolder.getAbsolutePath(), new LoggingFile(inNewFolder.getPath()).getTopicalLogFileName());
        // The missing folder out is created, and the file exists as soon as the LoggingFile has
        // been built.
        assertTrue(inNewFolder.exists());
    }

    @Test
    public void aRunWhereNoFileCanBeMadeStillGivesItsPValues() throws Exception {
        // /proc takes no new files, so neither the result file nor the fallback can be made there
        File out = new File(tmp.getRoot(), "out");
        // The data paths are made absolute before the run, because the child starts in /proc and
        // the relative "r.txt" resolves there. An exit code of 0 shows the run was not cut short
        // by the file problem.
        Process run = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "de.melnevel.beckmann.control.Tomcat",
                "-iFH", new File("Data/haptest.txt").getAbsolutePath(), "-iFC",
                new File("Data/covtest2.txt").getAbsolutePath(), "-nop", "20", "-oF", "r.txt")
                .directory(new File("/proc")).redirectOutput(out)
                .redirectError(ProcessBuilder.Redirect.DISCARD).start();
        assertEquals(0, run.waitFor());
        assertTrue(new String(Files.readAllBytes(out.toPath())).contains("Marker 1 : "));
    }
}
