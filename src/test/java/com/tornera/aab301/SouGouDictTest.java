/*
 * Tests SouGouDict's path from a saved division tree to a word list: Spider saves and reloads a
 * province file, toSet collects names into a set, subEnd trims a suffix, and WriteTxt writes one
 * entry per line.
 */
package com.tornera.aab301;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SouGouDictTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	static Isea area(String text, Isea... children) {
		Isea isea = new Isea();
		isea.setText(text);
		// With no children given, the list stays null, giving the leaf that ends toSet's walk down
		// a branch.
		if (children.length > 0)
			isea.setChildren(new ArrayList<Isea>(Arrays.asList(children)));
		return isea;
	}

	/** As SouGouDict.main joins it: a province file saved by Spider, read back, written as a word list. */
	@Test
	public void wordListFromSavedProvince() throws Exception {
		Spider spider = new Spider();
		spider.setFilePath(tmp.getRoot().getPath());
		spider.toXml(new ArrayList<Isea>(Arrays.asList(area("石家庄市", area("长安区", area("建北街道办事处", area("建北居民委员会")))))), "河北.xml");

		List<Isea> list = spider.fromXml("河北.xml");
		HashSet<String> set = new HashSet<String>();
		SouGouDict.toSet(set, list);
		File txt = tmp.newFile("河北词条.txt");
		FileWriter fio = new FileWriter(txt);
		SouGouDict.WriteTxt(fio, set);
		fio.close();

		assertEquals(new HashSet<String>(Arrays.asList("石家庄市", "长安区", "建北")),
				new HashSet<String>(Files.readAllLines(txt.toPath())));
	}

	@Test
	public void suffixesCutOnceInOrder() {
		assertEquals("建北", SouGouDict.subEnd("建北街道办事处"));
		assertEquals("光明", SouGouDict.subEnd("光明居民委员会"));
		assertEquals("西庄", SouGouDict.subEnd("西庄村委会"));
		// Only the first matching suffix is cut, so 村委会 survives once 街道办事处 is removed.
		assertEquals("东村委会", SouGouDict.subEnd("东村委会街道办事处"));
		assertEquals("长安区", SouGouDict.subEnd("长安区"));
	}

	@Test
	public void shortNamesDroppedRepeatsKeptOnceNullChildrenEndBranch() throws Exception {
		HashSet<String> set = new HashSet<String>();
		SouGouDict.toSet(set, Arrays.asList(area("桥西区", area("东村委会"), area("桥西区街道办事处"), area("村委会")),
				area("桥西区")));
		// 东村委会 trims to 东 and the bare 村委会 to nothing, both too short to keep, while 桥西区 comes
		// from three nodes but is held once.
		assertEquals(new HashSet<String>(Arrays.asList("桥西区")), set);
	}
}
