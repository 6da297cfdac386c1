/*
 * Runs DatabaseConfigUtil's main method in a separate JVM, with a temporary directory as its
 * working directory. It then compares the ORMLite config it writes there against the one checked
 * in under src/main/res/raw. Lines starting with "# generated on" are dropped from both files
 * first, so only the table and field definitions are compared.
 */
package com.galletro.android.gearfit.watchstyler;

import static org.junit.Assert.*;

import com.galletro.android.gearfit.watchstyler.db.DatabaseConfigUtil;

import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

/** DatabaseConfigUtil regenerates the ORMLite config that the app ships. */
public class DatabaseConfigUtilTest {

    @Test
    public void regeneratesTheShippedConfig() throws Exception {
        // A temporary working directory with an empty res/raw keeps the generated file away from
        // the checked-in one that it is compared against.
        File work = Files.createTempDirectory("ormlite").toFile();
        File raw = new File(work, "res/raw");
        assertTrue(raw.mkdirs());
        // A child JVM reuses the current java.home and class path, so it sees the same compiled
        // classes as the test. Its working directory makes a relative output path land in the
        // temporary tree.
        Process run = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), DatabaseConfigUtil.class.getName())
                .directory(work).inheritIO().start();
        // Exit code 0 is required before comparing, so a generator that crashed cannot pass with a
        // file left over from somewhere else.
        assertEquals(0, run.waitFor());
        assertEquals(withoutDate(new File("src/main/res/raw/ormlite_config.txt")), withoutDate(new File(raw, "ormlite_config.txt")));
    }

    private static List<String> withoutDate(File config) throws Exception {
        // Files.readAllLines reads as UTF-8, and line endings are dropped, so only the line
        // content is compared.
        return Files.readAllLines(config.toPath()).stream().filter(l -> !l.startsWith("# generated on")).collect(Collectors.toList());
    }
}
