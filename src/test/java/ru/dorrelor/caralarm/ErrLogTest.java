/*
 * Tests that the error logger writes its records to a file in the app's folder on external
 * storage. The tests also check that the logger empties that folder once too many files have piled
 * up there. newLogger forces ErrLogger to build a new logger, so each test sees its setup work run
 * again.
 */
package ru.dorrelor.caralarm;

import android.os.Environment;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.Logger;

import ru.dorrelor.caralarm.utils.ErrLogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The error log. */
public class ErrLogTest extends AppRun {

    final File folder = new File(Environment.getExternalStorageDirectory(), "data/ru.dorrelor.caralarm/.logs");

    static Logger newLogger() throws Exception {
        // Clearing the private static LOGGER field by reflection makes the next getLog build the
        // logger again.
        Field field = ErrLogger.class.getDeclaredField("LOGGER");
        field.setAccessible(true);
        field.set(null, null);
        // Logger.getLogger returns the same instance for the same name, so handlers from an
        // earlier build are removed and closed before the next one.
        Logger logger = Logger.getLogger("MagicSystems");
        for (Handler handler : logger.getHandlers()) {
            logger.removeHandler(handler);
            handler.close();
        }
        return ErrLogger.getLog();
    }

    @Test
    public void recordsLandInALogFile() throws Exception {
        Host.launch();
        Logger log = newLogger();
        log.log(Level.SEVERE, "relay did not answer");
        File[] logs = folder.listFiles((dir, name) -> name.endsWith("_log.txt"));
        // One build and one record must leave exactly one file whose name ends in _log.txt.
        assertEquals(1, logs.length);
        assertTrue(new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8).contains("relay did not answer"));
    }

    @Test
    public void aFolderOfMoreThanAHundredFilesIsEmptied() throws Exception {
        Host.launch();
        folder.mkdirs();
        // With exactly 100 files the folder is kept: the first build adds its own file, giving
        // more than 100. The second build finds more than a hundred files and empties the folder.
        for (int i = 0; i < 100; i++) {
            assertTrue(new File(folder, "old" + i + ".txt").createNewFile());
        }
        newLogger();
        assertTrue(folder.list().length > 100);
        newLogger();
        // Only the old files are counted, because the second build may leave a new log file
        // behind.
        assertEquals(0, folder.list((dir, name) -> name.startsWith("old")).length);
    }
}
