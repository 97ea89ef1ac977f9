/*
 * Runs Spider against a local HTTP server started as a child process and reached as a proxy, so
 * the bureau URLs resolve to it. The tests check a full crawl saved with one file per province,
 * reuse of a saved province, and a failed page stopping the crawl; flatten turns trees into
 * comparable lines.
 */
package com.tornera.aab301;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Crawls the stand-in for the bureau's site (stubs/SiteStub.java), reached as an HTTP proxy. */
public class SpiderCrawlTest {
	static final String BASE = "http://www.stats.gov.cn/tjsj/tjbz/tjyqhdmhcxhfdm/2013/";
	static Process site;

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@BeforeClass
	public static void startSite() throws Exception {
		// Port 0 lets the OS choose a free port, which is closed at once and passed to the server
		// process.
		ServerSocket free = new ServerSocket(0);
		String port = String.valueOf(free.getLocalPort());
		free.close();
		site = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/SiteStub.java", port)
				.redirectErrorStream(true).start();
		// its first line says it listens
		new BufferedReader(new InputStreamReader(site.getInputStream())).readLine();
		// Set only after the server reports it listens, so the JVM's default proxy settings send
		// plain-HTTP requests to it.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", port);
	}

	@AfterClass
	public static void stopSite() {
		site.destroy();
	}

	/** Depth-first, one line a node: type level code text href (relative to BASE) and number of children. */
	static void flatten(List<Isea> list, List<String> lines) {
		for (Isea a : list) {
			// String.valueOf prints a null href as "null" without throwing, and "-" marks a null
			// children list apart from an empty one.
			lines.add(a.getType() + " " + a.getLevel() + " " + a.getCode() + " " + a.getText() + " "
					+ String.valueOf(a.getHref()).replace(BASE, "") + " " + (a.getChildren() == null ? "-" : a.getChildren().size()));
			if (a.getChildren() != null)
				flatten(a.getChildren(), lines);
		}
	}

	@Test
	public void crawlSavesWholeTreeAndEachProvince() throws Exception {
		Spider spider = new Spider();
		spider.setFilePath(tmp.getRoot().getPath());
		spider.toXml(spider.getALL(), "all.xml");

		// Both province files exist after one getALL call, each named by the province text plus
		// ".xml".
		assertTrue(new File(tmp.getRoot(), "河北省.xml").exists());
		assertTrue(new File(tmp.getRoot(), "山西省.xml").exists());
		List<String> lines = new ArrayList<String>();
		flatten(spider.fromXml("all.xml"), lines);
		// Villages at level 5 carry a numeric type, and nodes without a link keep a null href and
		// no children.
		assertEquals(Arrays.asList(
				"PROVINCE 1 13 河北省 13.html 2",
				"CITY 2 130100000000 石家庄市 13/1301.html 2",
				"COUNTY 3 130101000000 市辖区 null -",
				"COUNTY 3 130102000000 长安区 13/01/130102.html 2",
				"TOWN 4 130102001000 建北街道办事处 13/01/02/130102001.html 2",
				"111 5 130102001001 建北居民委员会 null -",
				"220 5 130102001002 谈固村委会 null -",
				"TOWN 4 130102002000 青园街道办事处 null -",
				"CITY 2 130200000000 唐山市 null -",
				"PROVINCE 1 14 山西省 14.html 1",
				"CITY 2 140100000000 太原市 null -"), lines);
	}

	@Test
	public void savedProvinceIsReadBackNotFetched() throws Exception {
		Spider spider = new Spider();
		spider.setFilePath(tmp.getRoot().getPath());
		Isea saved = new Isea();
		saved.setType("CITY");
		saved.setLevel(2);
		saved.setCode("140200000000");
		saved.setText("大同市");
		spider.toXml(new ArrayList<Isea>(Arrays.asList(saved)), "山西省.xml");

		List<Isea> all = spider.getALL();
		List<String> lines = new ArrayList<String>();
		// subList(1, 2) picks 山西省, whose children come from the saved file, so 大同市 appears in
		// place of 太原市.
		flatten(all.subList(1, 2), lines);
		assertEquals(Arrays.asList("PROVINCE 1 14 山西省 14.html 1", "CITY 2 140200000000 大同市 null -"), lines);
	}

	/** A page the site can't give stops the crawl, rather than leaving the province empty to be saved and skipped. */
	@Test(expected = RuntimeException.class)
	public void failedPageStopsTheCrawl() {
		Isea province = new Isea();
		province.setLevel(1);
		province.setHref(BASE + "15.html");
		// The server has no page for 15.html, so getCity must throw instead of returning.
		new Spider().getCity(province);
	}
}
