/*
 * Robolectric tests of SwMainActivity's static date, file and storage helpers and of MD5Util.
 * Dates are checked in a fixed time zone, so the same second count always gives the same calendar
 * day. The file helpers run on a JUnit temporary folder. Storage sizes come from a shadowed
 * external storage state and from StatFs figures registered per path.
 */
package com.melvalia.ssw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.common.helper.MD5Util;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.nio.file.Files;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    /**
     * TemporaryFolder gives each test a fresh directory and removes it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setTimeZone() {
        // The helpers format with the default zone, so it is fixed before each test; at UTC+8,
        // 1700000000 s falls on the date checked below.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @Test
    public void datesFromSecondsAndBack() {
        long seconds = 1700000000L; // 2023-11-15 06:13:20 in Shanghai
        assertEquals("2023年11月15日", SwMainActivity.getDateToString(seconds));
        assertEquals("15", SwMainActivity.getDayFromTime(seconds));
        assertEquals("11", SwMainActivity.getMonthFromTime(seconds));
        assertEquals("2023", SwMainActivity.getYearFromTime(seconds));
        assertEquals("2023-11-15", SwMainActivity.formatPhotoDate(seconds * 1000));
        assertEquals("06:13", SwMainActivity.timeFormat(seconds * 1000, "HH:mm"));
        // Parsing a date string gives local midnight in milliseconds: 1700000000 − 22400 s
        // (06:13:20) = 1699977600 s.
        assertEquals(1699977600000L, SwMainActivity.getStringToDate("2023年11月15日"));
        // getCurrentTime is in the seconds that getDateToString takes, so this holds whatever
        // today is.
        assertEquals(SwMainActivity.getDateToString(SwMainActivity.getCurrentTime()), SwMainActivity.getCurrentDate());
    }

    @Test
    public void unparsableDateGivesNow() {
        long before = System.currentTimeMillis();
        // An unparsable string gives the current time, so the result must fall between the two
        // clock readings around the call.
        long parsed = SwMainActivity.getStringToDate("not a date");
        assertTrue(parsed >= before && parsed <= System.currentTimeMillis());
    }

    @Test
    public void photoDateOfFileOrEpochWhenMissing() throws Exception {
        File photo = folder.newFile("photo.jpg");
        // The String overload of formatPhotoDate uses the file's last-modified time; a missing
        // file reports 0, which gives the epoch date.
        photo.setLastModified(1700000000000L);
        assertEquals("2023-11-15", SwMainActivity.formatPhotoDate(photo.getPath()));
        assertEquals("1970-01-01", SwMainActivity.formatPhotoDate(new File(folder.getRoot(), "none").getPath()));
    }

    @Test
    public void sizeAndDeleteOfATree() throws Exception {
        File dir = folder.newFolder("a");
        Files.write(new File(dir, "one").toPath(), new byte[3]);
        new File(dir, "b").mkdir();
        Files.write(new File(dir, "b/two").toPath(), new byte[4]);

        // Sizes add up through nested folders: 3 bytes in one plus 4 in b/two make 7.
        assertEquals(7, SwMainActivity.getFileOrDirSize(dir));
        assertTrue(SwMainActivity.deleteFileOrDir(dir));
        assertFalse(dir.exists());
        // After deletion the missing path counts as 0 bytes, and deleting null still returns true.
        assertEquals(0, SwMainActivity.getFileOrDirSize(dir));
        assertTrue(SwMainActivity.deleteFileOrDir(null));
    }

    @Test
    public void storageSizes() {
        // Until a mounted state is set, the shadow reports no card and the available size is 0.
        assertFalse(SwMainActivity.existsSdcard());
        assertEquals(0, SwMainActivity.getDiskAvailableSize());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertTrue(SwMainActivity.existsSdcard());
        assertTrue(SwMainActivity.isSDCardEnable());
        String sdcard = Environment.getExternalStorageDirectory().getAbsolutePath();
        assertEquals(sdcard + File.separator, SwMainActivity.getSDCardPath());
        assertEquals(Environment.getRootDirectory().getAbsolutePath(), SwMainActivity.getRootDirectoryPath());

        // registerStats takes total, free and available block counts; the all-size uses the 10000
        // total blocks and the available size the 2000 available ones, not the 3000 free ones.
        ShadowStatFs.registerStats(sdcard, 10000, 3000, 2000);
        assertEquals(10000L * ShadowStatFs.BLOCK_SIZE, SwMainActivity.getSDCardAllSize());
        assertEquals(2000L * ShadowStatFs.BLOCK_SIZE, SwMainActivity.getDiskAvailableSize());
        // 2000 available blocks fall below the helper's threshold, and 2561 lie above it.
        assertFalse(SwMainActivity.isDiskAvailable());
        ShadowStatFs.registerStats(sdcard, 10000, 3000, 2561);
        assertTrue(SwMainActivity.isDiskAvailable());
    }

    @Test
    public void md5Helpers() {
        // The first value is the standard lowercase hex MD5 of abc.
        assertEquals("900150983cd24fb0d6963f7d28e17f72", MD5Util.string2MD5("abc"));
        // convertMD5 maps each character so that applying it twice returns the input, as the next
        // line checks.
        assertEquals("\u0015\u0016\u0017", MD5Util.convertMD5("abc"));
        assertEquals("abc", MD5Util.convertMD5(MD5Util.convertMD5("abc")));
    }
}
