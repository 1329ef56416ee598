/*
 * Exercises the data layer directly on Robolectric's application context, with no server and no
 * screens. It covers the settings table, cart rows, cigarette rows and their substitutes, reply
 * parsing, failed posts, the MD5 helper and unzipping. Cigarette rows go in through cigars, and
 * codes reduces any returned list to a sorted set of codes so row order does not matter.
 */
package com.velvilia;

import android.content.ContentValues;
import android.content.Context;
import android.text.SpannableStringBuilder;

import com.velvilia.db.CigarDb;
import com.velvilia.db.SystemSetDb;
import com.velvilia.db.TrolleyDb;
import com.velvilia.db.TrolleyDb.TrolleyObj;
import com.velvilia.tools.HttpUtils;
import com.velvilia.tools.SystemUtils;
import com.velvilia.tools.XZip;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The rules the data layer holds: settings, cart, cigarettes, answers, digests, unzipping. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private final Context ctx = RuntimeEnvironment.getApplication();

	/** Cigarettes as code|category|qty_lmt. */
	private void cigars(String... rows) {
		List<ContentValues> lv = new ArrayList<ContentValues>();
		for (String r : rows) {
			// The pipe is escaped because split takes a regular expression. For example, 1|A|20
			// gives code 1, category A, limit 20, short code s1 and price 11.
			String[] f = r.split("\\|");
			ContentValues cv = new ContentValues();
			cv.put("cgt_code", f[0]);
			cv.put("category", f[1]);
			cv.put("qty_lmt", f[2]);
			cv.put("short_code", "s" + f[0]);
			cv.put("price", "1" + f[0]);
			cv.put("um_sale_name", "条");
			lv.add(cv);
		}
		new CigarDb(ctx).insterCigarDb(lv);
	}

	private static TreeSet<String> codes(List<?> rows) {
		TreeSet<String> s = new TreeSet<String>();
		for (Object r : rows) {
			// Cart rows arrive as TrolleyObj and cigarette rows as maps. The TreeSet sorts codes
			// as strings.
			s.add(r instanceof TrolleyObj ? ((TrolleyObj) r).getCgt_code() : "" + ((Map<?, ?>) r).get("cgt_code"));
		}
		return s;
	}

	@Test
	public void settingsKeepOneValuePerKey() {
		SystemSetDb db = new SystemSetDb(ctx);
		// isshowimage starts as true, while an unknown key reads as the empty string.
		assertEquals("true", db.getValue("isshowimage"));
		assertEquals("", db.getValue("autologin"));
		// UpdateValue on a key with no row inserts nothing, as the next line shows.
		db.UpdateValue("autologin", "1");
		assertEquals("", db.getValue("autologin"));
		// A key holding a quote still works, and saving twice leaves one row holding the later
		// value.
		db.SaveValueOrUpdate("it's", "1");
		db.SaveValueOrUpdate("it's", "0");
		assertEquals("0", db.getValue("it's"));
		assertEquals(1, db.searchRow(null, "configkey = ?", new String[] { "it's" }, null, null, null, null).size());
		db.UpdateValue("it's", "2");
		assertEquals("2", db.getValue("it's"));
	}

	@Test
	public void cartRowsAreKeyedByCodeAndUser() {
		TrolleyDb db = new TrolleyDb(ctx);
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("user_id", "u1");
		m.put("cgt_code", "1");
		// An Integer count and a Spannable demand are both read back as text, giving 5/7.
		m.put("cgt_num", 5);
		m.put("cgt_demand", new SpannableStringBuilder("7"));
		assertTrue(db.addRow(m));
		assertEquals("5/7", db.getTrolleyObjectByCode("1").getCgt_num() + "/" + db.getTrolleyObjectByCode("1").getCgt_demand());
		m.put("cgt_num", 6);
		// The same code and user update the existing row, while the same code for u2 adds a second
		// row.
		db.addOrUpdateRow(m);
		m.put("user_id", "u2");
		db.addOrUpdateRow(m);
		assertEquals(2, db.getTableSize());
		assertTrue(db.updateCgt_numByCode("1", "9", "9", "u1"));
		// Returns false when no row has the code.
		assertFalse(db.updateCgt_numByCode("2", "9", "9", "u1"));
		assertEquals("9", db.searchRow("user_id = 'u1'", null, null, null, null, null).get(0).getCgt_num());
		db.clearTrolleyByUser("u1");
		List<TrolleyObj> left = db.searchRow(null, null, null, null, null, null);
		assertEquals(1, left.size());
		// Clearing u1 leaves only u2's row, which carries the 6 from the update.
		assertEquals("u2/6", left.get(0).getUser_id() + "/" + left.get(0).getCgt_num());
		String id = left.get(0).getAuto_id();
		assertEquals("1", db.getCgtCodeByAutoID(id));
		assertTrue(db.delByAutoId(id));
		// A second delete of the same id finds nothing and returns false. Lookups then give the
		// empty string and null.
		assertFalse(db.delByAutoId(id));
		assertEquals("", db.getCgtCodeByAutoID(id));
		assertNull(db.getTrolleyObjectByCode("1"));
	}

	@Test
	public void cigarFieldsAndSubstitutes() {
		cigars("1|A|20", "2|A|5", "3|A|0", "4|B|5", "5|A|5", "6|A|3");
		TrolleyDb db = new TrolleyDb(ctx);
		ContentValues inCart = new ContentValues();
		inCart.put("cgt_code", "5");
		inCart.put("user_id", "u1");
		List<ContentValues> lv = new ArrayList<ContentValues>();
		lv.add(inCart);
		db.insterTrolley(lv);
		// Substitutes for code 1 are 2 and 6. Left out are 1 itself, 3 with limit 0, 4 of category
		// B and 5, which is already in the cart. The second argument caps the count, so 1 returns
		// one row.
		assertEquals("[2, 6]", codes(db.getDT("1", "3")).toString());
		assertEquals(1, db.getDT("1", "1").size());
		TrolleyObj sub = db.getInsteadByType("1", "3").get(0);
		// The substitute carries the short code and price that cigars wrote, s<code> and 1<code>.
		assertEquals("s" + sub.getCgt_code() + "/1" + sub.getCgt_code(), sub.getCgt_short_code() + "/" + sub.getCgt_price());
		assertEquals("条", db.getSaleNameByCgtcode("1"));
		// An unknown code gives empty strings, not null.
		assertEquals("", db.getSaleNameByCgtcode("9"));
		assertEquals("", db.getCgtInfoByCode("9").getQty_lmt());
	}

	@Test
	public void marketListLeavesOutWhatCannotBeOrdered() {
		cigars("1|A|20", "2|A|0", "3|A|5");
		CigarDb db = new CigarDb(ctx);
		// Rows with limit 0 are filtered out even when the selection names them.
		assertEquals("[1, 3]", codes(db.searchRow_filter(null, null, null, null, null, null, null)).toString());
		assertEquals("[1]", codes(db.searchRow_filter(null, "cgt_code = ? or cgt_code = ?", new String[] { "2", "1" }, null, null, null, null)).toString());
		// UpdateLMT changes the limit in place, so code 1 drops out and code 2 comes in.
		db.UpdateLMT("1", "0");
		db.UpdateLMT("2", "4");
		assertEquals("[2, 3]", codes(db.searchRow_filter(null, null, null, null, null, null, null)).toString());
	}

	@Test
	public void answersAreReadWithAndWithoutDecoding() {
		String answer = "rtn_code=0000&msg=%E6%88%90%E5%8A%9F+1&url=a=b";
		// getAttribute URL-decodes and turns + into a space. A value ends at the next & and may
		// itself contain =.
		assertEquals("成功 1", new HttpUtils(answer).getAttribute("msg"));
		assertEquals("a=b", new HttpUtils(answer).getAttribute("url"));
		// getAttribute1 returns the raw value, and both methods give the empty string for a
		// missing key.
		assertEquals("%E6%88%90%E5%8A%9F+1", new HttpUtils(answer).getAttribute1("msg"));
		assertEquals("", new HttpUtils(answer).getAttribute("qty_lmt"));
		assertEquals("", new HttpUtils(answer).getAttribute1("qty_lmt"));
		String withHeaders = "HTTP/1.1 200 OK Content-Length=9 Connection: closertn_code=0001";
		// The key is found even when it is glued to header text in front of it.
		assertEquals("0001", new HttpUtils(withHeaders).getAttribute("rtn_code"));
		assertEquals("0001", new HttpUtils(withHeaders).getAttribute1("rtn_code"));
		// A null answer gives null rather than throwing.
		assertNull(new HttpUtils(null).getAttribute("rtn_code"));
	}

	/** A post that gets no answer gives null, not its own form body or a crash. */
	@Test
	public void failedPostsGiveNull() throws Exception {
		// Binding port 0 picks a free port. Closing it leaves nothing listening there, so the
		// posts are refused.
		ServerSocket closed = new ServerSocket(0);
		HttpUtils.SERVERURL = "http://127.0.0.1:" + closed.getLocalPort();
		closed.close();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("cgt_code", "1101001"));
		assertNull(HttpUtils.postMethod1("getCgtLmt", params));
		assertNull(HttpUtils.postMethod("getCgtLmt", params));
	}

	@Test
	public void hashedIsTheMd5InLowerHex() {
		assertEquals("e10adc3949ba59abbe56e057f20f883e", SystemUtils.hashed("123456"));
		assertEquals("006f52e9102a8d3be2fe5614f42ba989", SystemUtils.hashed("168"));
	}

	@Test
	public void unzipsFilesAndFolders() throws Exception {
		File zip = tmp.newFile("Image.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		out.putNextEntry(new ZipEntry("pics/"));
		out.putNextEntry(new ZipEntry("pics/1101001.jpg"));
		// 3000 bytes exceed the 1 KB copy buffer, so the copy loop runs several rounds.
		out.write(new byte[3000]);
		// No folder entries come before this one, so its parents must be created during
		// extraction.
		out.putNextEntry(new ZipEntry("a/b/readme.txt"));
		out.write("卷烟".getBytes("UTF-8"));
		out.close();
		File dir = tmp.newFolder("out");
		XZip.UnZipFolder(zip.getPath(), dir.getPath());
		assertEquals(3000, new File(dir, "pics/1101001.jpg").length());
		assertEquals("卷烟", new String(Files.readAllBytes(new File(dir, "a/b/readme.txt").toPath()), "UTF-8"));
	}
}
