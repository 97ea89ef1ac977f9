/*
 * Builds a word list from one saved province tree: every node name, with a trailing office suffix
 * removed by subEnd, is gathered recursively into a HashSet so repeated names appear once, then
 * written one per line in the set's unspecified order.
 */
package com.tornera.aab301;

import java.io.File;
import java.io.FileWriter;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * @info 地名词语录入到搜狗
 * 
 */
public class SouGouDict {
	/**
	 * Shared running count of names passed to subEnd; it only numbers the log line.
	 */
	private static int total = 0;
	public static final String END_1 = "街道办事处";
	public static final String END_2 = "居民委员会";
	public static final String END_3 = "村委会";
	
	public static final int LENGTH_1 = END_1.length();
	public static final int LENGTH_2 = END_2.length();
	public static final int LENGTH_3 = END_3.length();
	
	public static void main(String[] args) throws Exception {
		Spider spider = new Spider();
		
		String folder = "D:/行政区划/";
		spider.setFilePath(folder);
		List<Isea> list = spider.fromXml("河北.xml");
		HashSet<String> set = new HashSet<String>();
		toSet(set, list);

		FileWriter fio = new FileWriter(new File(folder + "河北词条.txt"));
		WriteTxt(fio, set);
		fio.close();
	}
	public static void toSet(HashSet<String> set, List<Isea> list) throws Exception {
		String text = null;
		for(Isea isea :list){
			text = subEnd(isea.getText());
			// Results of one character or fewer are dropped, e.g. a text that is exactly 村委会
			// strips to an empty string and is skipped.
			if(text.length()>1)
				set.add(text);
			
			if(isea.getChildren()!=null)
				toSet(set, isea.getChildren());
		}
	}
	public static void WriteTxt(FileWriter fio,HashSet<String> set ) throws Exception{
		Iterator<String> iter = set.iterator();
		while(iter.hasNext())
			fio.write(iter.next()+"\n");
	}
	
	public static String subEnd(String text){
		System.out.println("序号："+(total++) +" - 写入 - " + text);
		// Suffixes are tried in this order and only the first match is removed, e.g. 东关村委会 becomes
		// 东关.
		if(text.endsWith(END_1))
			return text.substring(0, text.length() - LENGTH_1);
		if(text.endsWith(END_2))
			return text.substring(0, text.length() - LENGTH_2);
		if(text.endsWith(END_3))
			return text.substring(0, text.length() - LENGTH_3);
		return text;
	}
}
