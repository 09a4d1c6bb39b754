/*
 * Checks the app's phone, e-mail, empty-string, relative-time, sorting, pinyin and file helpers
 * under Robolectric, with fixed inputs and exact expected results. The tests share no state.
 * friendlyTime reads the system clock, and directorySizeAndDeletion works only inside a fresh
 * temporary directory.
 */
package com.cytaren.app.model.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cytaren.app.bean.ActivityInfo;
import com.cytaren.app.bean.SceneInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class UtilRulesTest {

	@Test
	public void phoneAndEmailChecks() {
		assertTrue(StringUtils.isPhoneNumber("13912345678"));
		// Only the second digit differs from the accepted number above, so the check looks at the
		// prefix and not just the length; the next line adds a twelfth digit.
		assertFalse(StringUtils.isPhoneNumber("12912345678"));
		assertFalse(StringUtils.isPhoneNumber("139123456789"));
		assertTrue(StringUtils.isEmail("a.b@mail.example.com"));
		// A domain with no dot is expected to be rejected, and null is expected to give false
		// instead of throwing.
		assertFalse(StringUtils.isEmail("a@b"));
		assertFalse(StringUtils.isEmail(null));
		// Whitespace-only text counts as empty.
		assertTrue(StringUtils.isEmpty("  "));
	}

	@Test
	public void friendlyTime() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		long now = System.currentTimeMillis();
		// Each time is formatted with the pattern the helper is expected to parse. The extra 1000
		// ms in the next cases keeps the age just past the whole unit: 5*60000+1000 = 301000 ms
		// reads as five minutes.
		assertEquals("刚刚", StringUtils.friendly_time(format.format(new Date(now - 10000))));
		assertEquals("5分钟前", StringUtils.friendly_time(format.format(new Date(now - 5 * 60000 - 1000))));
		assertEquals("3小时前", StringUtils.friendly_time(format.format(new Date(now - 3 * 3600000 - 1000))));
		assertEquals("昨天", StringUtils.friendly_time(format.format(new Date(now - 25 * 3600000L))));
		// An old date comes back as its date part only, and text that does not parse comes back
		// unchanged.
		assertEquals("2013-05-20", StringUtils.friendly_time("2013-05-20 12:00:00"));
		assertEquals("not a time", StringUtils.friendly_time("not a time"));
	}

	@Test
	public void sortsByGetterAscendingOrDescending() {
		List<ActivityInfo> songs = new ArrayList<ActivityInfo>();
		for (String time : new String[] { "2013-01-02", "2013-01-03", "2013-01-01" }) {
			ActivityInfo info = new ActivityInfo();
			info.insertTime = time;
			songs.add(info);
		}
		// Sort takes the getter's name as a string and "desc" for descending order. The dates
		// start out of order (02, 03, 01), so both ends of the result are checked.
		new SortList<ActivityInfo>().Sort(songs, "getInsertTime", "desc");
		assertEquals("2013-01-03", songs.get(0).insertTime);
		assertEquals("2013-01-01", songs.get(2).insertTime);
		List<SceneInfo> scenes = new ArrayList<SceneInfo>();
		for (int id : new int[] { 24, 12, 14 }) {
			SceneInfo scene = new SceneInfo();
			scene.drawableIndex = id;
			scenes.add(scene);
		}
		// With a null order the result is expected ascending, checked pairwise below: 24, 12, 14
		// should become 12, 14, 24.
		new SortList<SceneInfo>().SortByInteger(scenes, "getDrawableIndex", null);
		for (int i = 1; i < scenes.size(); i++)
			assertTrue(scenes.get(i - 1).getDrawableIndex() <= scenes.get(i).getDrawableIndex());
	}

	@Test
	public void pinyinInitials() {
		// Chinese characters are expected to give upper-case initials, Latin text is upper-cased
		// whole, and digits are kept.
		assertEquals("ZJL", SpellUtil.getSpells("周杰伦"));
		assertEquals("BEYOND", SpellUtil.getSpells("Beyond"));
		assertEquals("A1", SpellUtil.getSpells("爱1"));
	}

	@Test
	public void directorySizeAndDeletion() throws Exception {
		File dir = Files.createTempDirectory("fileutil").toFile();
		File sub = new File(dir, "sub");
		sub.mkdirs();
		write(new File(dir, "a"), 100);
		write(new File(sub, "b"), 50);
		// Files in subdirectories count too: 100 bytes in dir plus 50 in sub gives 150.
		assertEquals(150, FileUtil.getFileSize(dir));
		// The directory is expected to be emptied, nested folder included, while the directory
		// itself stays.
		FileUtil.delAllFile(dir.getAbsolutePath());
		assertTrue(dir.exists());
		assertEquals(Arrays.asList(), Arrays.asList(dir.list()));
		// The parent folder x does not exist yet, so copyFile must create it for the 10-byte copy
		// to appear.
		File copy = new File(dir, "x/copy");
		write(new File(dir, "src"), 10);
		FileUtil.copyFile(new File(dir, "src"), copy);
		assertEquals(10, copy.length());
	}

	/**
	 * Creates or overwrites file with size zero bytes, so its length is exactly size.
	 */
	private static void write(File file, int size) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(new byte[size]);
		out.close();
	}
}
