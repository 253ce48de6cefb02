/*
 * Unit checks of shared pieces. They cover CategoryAdapter with two titled sections,
 * IsChineseOrNot on the replacement character and dp-to-pixel truncation at hdpi. They also cover
 * CityLifeGPSUtils distances and the FileTracer log sink: buffering, day folders, roll-over by
 * size and culling by count and age.
 */
package com.daldato.citycommercialarea;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Process;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.example.qr_codescan.IsChineseOrNot;
import com.priravel.Util;
import com.tencent.open.log.FileTracer;
import com.tencent.open.log.FileTracerConfig;
import com.tencent.open.log.TraceLevel;
import com.zalbetix.entity.CityLifeGPSUtils;
import com.zalbetix.view.Category;
import com.zalbetix.view.CategoryAdapter;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** The library pieces. */
public class LibraryPiecesTest extends AppTest {
	/**
	 * Milliseconds in one day, used for the log keep period and folder ages.
	 */
	static final long DAY = 24L * 3600 * 1000;

	static CategoryAdapter sections() {
		// Title rows show "index:title", so the test can tell which section a title row belongs
		// to.
		CategoryAdapter ca = new CategoryAdapter() {
			protected View getTitleView(String title, int index, View convertView, ViewGroup parent) {
				TextView t = new TextView(parent.getContext());
				t.setText(index + ":" + title);
				return t;
			}
		};
		ca.addCategory("市场", new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
				android.R.layout.simple_list_item_1, new String[] { "即墨路", "李村" }));
		ca.addCategory("商家", new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
				android.R.layout.simple_list_item_1, new String[] { "小王服装店" }));
		return ca;
	}

	static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	@Test
	public void categoryAdapterPutsATitleRowBeforeEachSection() {
		CategoryAdapter ca = sections();
		ViewGroup parent = new android.widget.ListView(RuntimeEnvironment.getApplication());
		// Five positions: the title and two rows of the first section, then the title and one row
		// of the second.
		assertEquals(5, ca.getCount());
		// Three view types: one for titles plus one per section adapter, as each ArrayAdapter has
		// a single type.
		assertEquals(3, ca.getViewTypeCount());
		assertEquals("商家", ((Category) ca.getItem(3)).getTitle());
		assertEquals("李村", ca.getItem(2));
		assertEquals("小王服装店", ca.getItem(4));
		int[] types = new int[5];
		for (int i = 0; i < 5; i++) {
			types[i] = ca.getItemViewType(i);
		}
		// Title rows have type 0, and rows of section i have type 1 + i, so section 0's rows are 1
		// and section 1's row is 2.
		assertArrayEquals(new int[] { 0, 1, 1, 0, 2 }, types);
		assertEquals("0:市场", text(ca.getView(0, null, parent)));
		// The index passed to getTitleView is the section number, not the list position: position
		// 3 gives "1:".
		assertEquals("1:商家", text(ca.getView(3, null, parent)));
		assertEquals("小王服装店", text(ca.getView(4, null, parent)));
	}

	@Test
	public void categoryAdapterHasNothingPastTheEnd() {
		CategoryAdapter ca = sections();
		// One past the end gives a null item, type -1 and a null view, not an exception.
		assertNull(ca.getItem(5));
		assertEquals(-1, ca.getItemViewType(5));
		assertNull(ca.getView(5, null, new android.widget.ListView(RuntimeEnvironment.getApplication())));
	}

	@Test
	public void isChineseOrNotFindsTheReplacementCharacter() throws Exception {
		assertTrue(IsChineseOrNot.isChineseCharacter("城市商圈abc"));
		// A string holding U+FFFD, or the non-character U+FFFF, is reported as not Chinese even
		// when it also has a Chinese character.
		assertFalse(IsChineseOrNot.isChineseCharacter("城\uFFFD"));
		assertFalse(IsChineseOrNot.isChineseCharacter("\uFFFF"));
		// The UTF-8 bytes are re-read as ISO-8859-1. The encoded replacement character is found in
		// that text, while plain 城市 is not flagged.
		assertTrue(IsChineseOrNot.isSpecialCharacter(new String("城\uFFFD".getBytes("UTF-8"), "ISO-8859-1")));
		assertFalse(IsChineseOrNot.isSpecialCharacter(new String("城市".getBytes("UTF-8"), "ISO-8859-1")));
	}

	@Test
	public void dpToPxTruncates() {
		RuntimeEnvironment.setQualifiers("hdpi");
		// hdpi scales by 1.5: 48 dp gives 72 px, and 3 dp gives 4.5, truncated to 4.
		assertEquals(72, Util.dpToPx(RuntimeEnvironment.getApplication().getResources(), 48));
		assertEquals(4, Util.dpToPx(RuntimeEnvironment.getApplication().getResources(), 3));
	}

	@Test
	public void distanceBetweenTwoPoints() {
		// one degree of latitude on the earth's equatorial radius; the same point is 0 m away
		assertEquals(6378137.0 * Math.PI / 180, CityLifeGPSUtils.getDistance(120.38, 36.0, 120.38, 37.0), 0.01);
		assertEquals(0.0, CityLifeGPSUtils.getDistance(120.38, 36.07, 120.38, 36.07), 0.0);
		// Swapping the two points gives the same distance.
		assertEquals(CityLifeGPSUtils.getDistance(120.38, 36.07, 120.33, 36.08),
				CityLifeGPSUtils.getDistance(120.33, 36.08, 120.38, 36.07), 1e-6);
	}

	static String read(File f) throws Exception {
		// A missing file reads as empty, so a wait can poll before the file exists.
		return f.exists() ? new String(Files.readAllBytes(f.toPath()), "UTF-8") : "";
	}

	@Test
	public void logSinkWritesBufferedLinesToTheDayFolderOnFlush() throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "log");
		// Same argument order as the second log test: up to 3 files of 64 KiB, a 4096-char buffer,
		// ".log" names, a 7-day keep period.
		FileTracerConfig cfg = new FileTracerConfig(dir, 3, 64 * 1024, 4096, "Tracer.File", 10000L,
				Process.THREAD_PRIORITY_BACKGROUND, ".log", 7 * DAY);
		FileTracer log = new FileTracer(cfg);
		log.trace(TraceLevel.INFO, "tag", "message", null);
		final File file = new File(new File(dir, new SimpleDateFormat("yyyy-MM-dd").format(new Date())), "1.log");
		// Nothing is on disk before flush, because the line is still buffered.
		assertEquals("", read(file));
		log.flush();
		// Line format: date, time, the level letter I, the thread in brackets, then "tag:
		// message".
		waitUntil(() -> read(file).matches("[-0-9]+ [:.0-9]+ I/\\[.+\\] tag: message\n"));
		log.trace(TraceLevel.INFO, "tag", "last", null);
		log.quit(); // what is still buffered is written before the file closes
		waitUntil(() -> read(file).endsWith(" tag: last\n"));
	}

	@Test
	public void logFilesRollBySizeAndAreCulledByCountAndAge() throws Exception {
		File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "log");
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
		// Eight days is past the 7-day keep period and six is not; "notes" is not a day name.
		File old = new File(dir, day.format(new Date(System.currentTimeMillis() - 8 * DAY)));
		File recent = new File(dir, day.format(new Date(System.currentTimeMillis() - 6 * DAY)));
		File other = new File(dir, "notes");
		for (File f : new File[] { old, recent, other }) {
			f.mkdirs();
			new File(f, "1.log").createNewFile();
		}
		// 2 files of at most 10 chars, a 1-char buffer: every line flushes itself
		FileTracerConfig cfg = new FileTracerConfig(dir, 2, 10, 1, "Tracer.File", 10000L,
				Process.THREAD_PRIORITY_BACKGROUND, ".log", 7 * DAY);
		FileTracer log = new FileTracer(cfg);
		// Culling runs in the constructor: the old day folder is gone at once, and the recent and
		// non-day folders stay.
		assertFalse(old.exists());
		assertTrue(recent.exists() && other.exists());

		// getDayFolder maps a time to its day folder under dir, here today's.
		final File today = cfg.getDayFolder(System.currentTimeMillis());
		for (int n = 1; n <= 3; n++) {
			log.trace(TraceLevel.WARN, "t", "line" + n, null);
			final String name = n + ".log";
			// Each line with its prefix passes 10 chars, so every line starts the next numbered
			// file.
			waitUntil(() -> read(new File(today, name)).length() > 0);
		}
		log.quit();
		String[] left = today.list();
		Arrays.sort(left);
		// Only two files are kept, so 1.log, the oldest, was removed once 3.log existed.
		assertArrayEquals(new String[] { "2.log", "3.log" }, left);
		assertTrue(read(new File(today, "3.log")).matches(".+ W/\\[.+\\] t: line3\n"));
	}
}
