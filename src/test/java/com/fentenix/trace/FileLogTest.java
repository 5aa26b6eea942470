/*
 * Checks the file logging layer in two ways. The first test builds a log folder by hand: 23 empty
 * files and an oversized 24.log under today's date, plus a folder eight days old and one two days
 * old. It then asserts how LogFileConfig picks the current file, drops the day's oldest file and
 * deletes expired day folders, and finally writes one line through FileLogWriter. The second test
 * goes through FileTracer after app init. It checks the folder and suffix of the file
 * Tracer.internalLog reports, the written line, and an error-level logcat entry.
 */
package com.fentenix.trace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Log;

import com.fentenix.core.AppGlobal;
import com.fentenix.core.DateFormats;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class FileLogTest {
    /**
     * Milliseconds in one day, used to name folders a given number of days back.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Folder name for a day: the date of millis formatted as yyyy-MM-dd.
     */
    private static String day(long millis) {
        return DateFormats.get("yyyy-MM-dd").format(millis);
    }

    /** Waits for the writer's worker thread to flush the line into the file. */
    private static String awaitContent(File file, String marker) throws Exception {
        // Polls up to 100 times at 50 ms, about 5 s, and returns whatever it read last, even
        // without the marker, so the caller's assertion shows the actual content.
        String content = "";
        for (int i = 0; i < 100 && !content.contains(marker); i++) {
            Thread.sleep(50);
            content = file.exists() ? new String(Files.readAllBytes(file.toPath()), "UTF-8") : "";
        }
        return content;
    }

    /**
     * Pads the marker with a three-character chunk until it reaches at least 600 characters,
     * giving a long line with non-ASCII text. For example, the 8-character marker "line-one" gets
     * 198 appends and ends at 602 characters.
     */
    private static String longMessage(String marker) {
        StringBuilder sb = new StringBuilder(marker);
        while (sb.length() < 600) {
            sb.append(" 充值");
        }
        return sb.toString();
    }

    @Test
    public void logFilesRotateBySizeAndCountAndExpire() throws Exception {
        File root = tmp.newFolder("logs");
        LogFileConfig config = new LogFileConfig(root, "Test.File.Tracer", ".log");
        File today = new File(root, day(System.currentTimeMillis()));
        today.mkdirs();
        // Files 1 to 23 plus 24.log make 24 files for the day.
        for (int i = 1; i <= 23; i++) {
            new File(today, i + ".log").createNewFile();
        }
        RandomAccessFile full = new RandomAccessFile(new File(today, "24.log"), "rw");
        // One byte over 512 KB, just past the size the assertion below expects to force a new
        // file.
        full.setLength(512 * 1024 + 1);
        full.close();
        // Eight days back should count as expired; two days back should not.
        File expired = new File(root, day(System.currentTimeMillis() - 8 * DAY));
        expired.mkdirs();
        new File(expired, "1.log").createNewFile();
        File recent = new File(root, day(System.currentTimeMillis() - 2 * DAY));
        recent.mkdirs();

        // 24.log is over 512 KB, so writing moves on to 25.log and the oldest of the day goes.
        assertEquals(new File(today, "25.log"), config.getCurrentFile());
        assertFalse(new File(today, "1.log").exists());
        assertTrue(new File(today, "2.log").exists());

        config.deleteExpired();
        assertFalse(expired.exists());
        assertTrue(recent.exists());

        FileLogWriter writer = new FileLogWriter(config);
        String msg = longMessage("line-one");
        // The expected line format is the thread name in brackets, then the tag, a colon and the
        // message, ending with a newline.
        writer.dispatch(Thread.currentThread(), System.currentTimeMillis(), "PayTest", msg);
        String content = awaitContent(new File(today, "25.log"), "line-one");
        assertTrue(content, content.contains("[" + Thread.currentThread().getName() + "] PayTest: " + msg + "\n"));
    }

    @Test
    public void fileTracerWritesToTheSdkLogFolderAndLogcat() throws Exception {
        // The app-wide context is set before FileTracer logs, and the file location is checked
        // after that.
        AppGlobal.init(Robolectric.buildActivity(Activity.class).setup().get());
        String msg = longMessage("tracer-line");
        FileTracer.log("PayTest", msg);

        File file = Tracer.internalLog.getCurrentFile();
        assertTrue(file.getPath(), file.getPath().contains("demopay" + File.separator + "logs"));
        assertTrue(file.getName().endsWith(".demopaylog"));
        assertTrue(awaitContent(file, "tracer-line").contains("PayTest: " + msg));
        // The first logcat entry for the tag must be at error level.
        assertEquals(Log.ERROR, ShadowLog.getLogsForTag("PayTest").get(0).type);
    }
}
