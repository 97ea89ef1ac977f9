/*
 * Crawls the statistics site's area-code pages into a tree of Isea nodes and saves it as XML.
 * getALL reads the index, getProvince builds level-1 nodes, and getBase fetches each child page,
 * reads code, optional village type and name from each table row, then recurses through getCounty,
 * getTown and getvillage down to villages. Each province is cached in its own XML file under
 * filePath, so setFilePath must be called before any crawl or file method.
 */
package com.tornera.aab301;

import com.thoughtworks.xstream.XStream;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * @info 地名词语爬取
 * 
 */
public class Spider {
	/**
	 * Sent as the User-Agent header on every page request made by getDoc.
	 */
	public static final String USER_AGENT = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/31.0.1650.63 Safari/537.36";
	/**
	 * Province links from the index are relative and are prefixed with this address.
	 */
	private static final String BASE_URL = "http://www.stats.gov.cn/tjsj/tjbz/tjyqhdmhcxhfdm/2013/";
	private static final String INDEX = "index.html";
	
	/**
	 * Running count of rows parsed across the whole crawl, used only in the log line.
	 */
	private int total=0;
	private String filePath;

	/**
	 * @param filePath the filePath to set
	 */
	public void setFilePath(String filePath) {
		//格式化文件路径，统一分隔符位"/"，并且后缀为"/"
		String path = filePath.replaceAll("\\\\", "/");
		// For example, D:\data becomes D:/data/, so file names can be appended directly.
		if(!path.endsWith("/"))
			path+="/";
		this.filePath=path;
	}
	public static void main(String[] args) {
		// Accepts one or two arguments: the output folder and an optional XML file name.
		if(args.length<1||args.length>2){
			System.out.println("参数错误");
			System.out.println("程序需要一个保存XML的路径和一个可选参数xml文件名,xml文件名默认为\"行政区划_ALL.xml\"");
			System.out.println("如java -jar iseaSpider.jar d:/folderA/ 行政区划_ALL.xml");
			System.out.println("如果字符串有空格，请使用双引号\"");
			return;
		}
		Spider spider = new Spider();
		String fileName="行政区划_ALL.xml";
		if(args.length==2)
			fileName = args[1];
		spider.setFilePath(args[0]);
		// The whole tree is built in memory before the combined file is written; per-province
		// files are already written during getALL.
		List<Isea> iseaList = spider.getALL();
		try {
			spider.toXml(iseaList, fileName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	  * 写到XML文件
	 * @throws Exception 
	  */
	public void toXml(List<Isea> list, String fileName) throws Exception
	{
		//输出到XML
		XStream xstream=new XStream();
		// The list root is written under the element name areas, matching the alias fromXml reads
		// back.
		xstream.alias("areas", List.class);
		xstream.autodetectAnnotations(true);
		
		FileOutputStream fos = null;
		try{
			//保存到文件
			fos = new FileOutputStream(new File(this.filePath+fileName));
			// The declaration is written as raw bytes before the GBK writer so it heads the file.
			fos.write("<?xml version=\"1.0\" encoding=\"GBK\" ?>\n".getBytes());
			xstream.toXML(list, new OutputStreamWriter(fos, "GBK"));
		}finally{
			try{
				if (fos != null)  
					fos.close();
			}catch(Exception e){
				throw new Exception(e.getMessage());
			}
		}
	}
	
	/**
	  * 读取XML文件
	  */
	public List<Isea> fromXml(String fileName)
	{
		System.out.println("读取:"+fileName);
		//读取XML
		XStream xstream = new XStream();
		// These aliases map the areas and area elements back to ArrayList and Isea when reading.
		xstream.alias("areas", ArrayList.class);
		xstream.alias("area", Isea.class);
		xstream.autodetectAnnotations(true);
		
		FileInputStream fis =null;
		try{
			fis = new FileInputStream(new File(this.filePath+fileName));
			
			@SuppressWarnings("unchecked")
			List<Isea> list = (List<Isea>) xstream.fromXML(
					new File(this.filePath + fileName), Charset.forName("UTF8"));
			return list;
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}finally{
			if (fis != null)try {fis.close();} catch (IOException e) {}
		}
		// Reached only when the file is not found; callers then get null instead of a list.
		return null;
	}

	
	/**
	  * 文件是否存在
	  */
    private boolean fileExists(String fileName) 
    {
        File file = new File(this.filePath + fileName);
        
        if (file.exists()) 
        	return true;
        
        return false;
    }

	/**
	 * 全部爬取
	 */
	public List<Isea> getALL() {
		// Provinces come from the index page; each one is then either loaded from its cached XML
		// or crawled.
		Document doc = this.getDoc(BASE_URL + INDEX);
		List<Isea> provinces = this.getProvince(doc);
		
		// A province whose file name already exists is read back rather than fetched, so reruns
		// skip finished provinces.
		for(Isea isea: provinces)
			if(this.fileExists(isea.getText() + ".xml"))
				isea.setChildren(this.fromXml(isea.getText() + ".xml"));
			else{
				// The whole city, county, town and village subtree is crawled before it is saved.
				isea.setChildren(this.getCity(isea));
				try {
					// A failed save is only printed; the crawled children stay attached to the
					// province in memory.
					this.toXml(isea.getChildren(), isea.getText() + ".xml");
				} catch (Exception e) {
					System.out.println(e.getMessage());
				}
			}

		return provinces;
	}

	/**
	 * 获取多个省
	 * 
	 * @param baseDoc
	 */
	public List<Isea> getProvince(Document baseDoc) {
		Elements elements = baseDoc.select(DM.PROVINCE.val());
		Iterator<Element> iter = elements.iterator();

		Element element = null;
		List<Isea> list = new ArrayList<Isea>();
		Isea area = null;

		while (iter.hasNext()) {
			element = iter.next();
			area = new Isea();
			String href = element.attr("href");
			area.setType(DM.PROVINCE.toString());
			area.setLevel(1);
			// For example, an href of 13.html gives the code 13 below and a full page address
			// under BASE_URL.
			area.setHref(BASE_URL+href);
			area.setText(element.text());
			area.setCode(href.substring(0,href.lastIndexOf(".")));
			System.out.println("省：" + area.getText() + " - 代码：" + area.getCode());
			list.add(area);
		}

		return list;
	}

	/**
	 * 获取多个城市
	 * 
	 * @param isea
	 */
	public List<Isea> getCity(Isea isea) {
		if(isea.getHref()==null||isea.getHref().equals(""))
			return null;
		String baseURL = isea.getHref();
		// Keeps everything up to and including the last slash, e.g. .../2013/13.html gives
		// .../2013/, so a child link 13/1301.html resolves to .../2013/13/1301.html.
		baseURL = baseURL.substring(0, baseURL.lastIndexOf("/")+1) ;
		return this.getBase(isea, DM.CITY, baseURL);
	}
	
	/**
	 * 获取多个县区
	 * 
	 * @param isea
	 */
	public List<Isea> getCounty(Isea isea) {
		if(isea.getHref()==null||isea.getHref().equals(""))
			return null;
		String baseURL = isea.getHref();
		baseURL = baseURL.substring(0, baseURL.lastIndexOf("/")+1) ;
		return this.getBase(isea, DM.COUNTY, baseURL);
	}
	/**
	 * 获取多个街道
	 * 
	 * @param isea
	 */
	public List<Isea> getTown(Isea isea) {
		if(isea.getHref()==null||isea.getHref().equals(""))
			return null;
		String baseURL = isea.getHref();
		baseURL = baseURL.substring(0, baseURL.lastIndexOf("/")+1) ;
		return this.getBase(isea, DM.TOWN, baseURL);
	}
	/**
	 * 获取多个村委会
	 * 
	 * @param isea
	 */
	public List<Isea> getvillage(Isea isea) {
		// A null base leaves every village href null, which ends the recursion at this level.
		return this.getBase(isea, DM.VILLAGE, null);
		
	}
	/**
	 * 获取下级行政区划的代码 参考：省市县镇村 两层的处理方法都是一样的。根据第一个相对链接即可获得url基准路径
	 * 
	 * @param isea
	 * @param dm
	 * @param baseURL
	 */
	public List<Isea> getBase(Isea isea, DM dm, String baseURL) {
		// Rows without a link reach here with a null href and get null children.
		if(isea.getHref()==null)
			return null;
		Document doc = this.getDoc(isea.getHref());
		if(doc==null)
			return null;
		
		Elements elements = doc.select(dm.val());
		Iterator<Element> iter = elements.iterator();
		Element element = null;
		List<Isea> list = new ArrayList<Isea>();
		Isea area = null;
		while (iter.hasNext()) {
			element = iter.next();
			Elements cells = element.select("td");
			Iterator<Element> cellIter = cells.iterator();
			
			area = new Isea();
			area.setType(dm.toString());
			// Province is level 1, so cities become 2, counties 3, towns 4 and villages 5.
			area.setLevel(isea.getLevel() + 1);

			Element cell = null;
			// The first cell holds the code; its link, when present, gives the first href.
			if (cellIter.hasNext()){
				cell = cellIter.next();
				if (cell.select("a").size() > 0) {
					String href = cell.select("a").first().attr("href");
					if(href!=null && !href.equals("") && baseURL!=null)
						area.setHref(baseURL + href);
					else
						area.setHref(null);
				}
				else
					area.setHref(null);
				
				area.setCode(cell.text());
			}

			// 村委会有类型
			if (dm==DM.VILLAGE && cellIter.hasNext()){
				cell = cellIter.next();
				area.setType(cell.text());
			}
			
			// The name cell is read last; its link check runs again and sets href to its own link,
			// or to null when it has none.
			if (cellIter.hasNext()){
				cell = cellIter.next();
				if (cell.select("a").size() > 0) {
					String href = cell.select("a").first().attr("href");
					if(href!=null && !href.equals("") && baseURL!=null)
						area.setHref(baseURL + href);
					else
						area.setHref(null);
				}
				else
					area.setHref(null);
				
				area.setText(cell.text());
			}
			System.out.println("序号：" + (total++) + " - 名称：" + area.getText() + " - 代码：" + area.getCode());

			// Each parsed row drives the next level down before being added, so the crawl is
			// depth-first; VILLAGE falls to default and stops.
			switch (dm){
			case CITY:
				area.setChildren(this.getCounty(area));
				break;
			case COUNTY:
				area.setChildren(this.getTown(area));
				break;
			case TOWN:
				area.setChildren(this.getvillage(area));
				break;
			default:
				break;
			}
			list.add(area);
		}
		return list;
	}
	
	public Document getDoc(String url) {
		Document doc = null;
		try {
			// timeout(0) means jsoup waits indefinitely. Any failure stops the crawl, so a province
			// with a page missing is not saved and a rerun fetches it again.
			doc = Jsoup.connect(url)
					.timeout(0)
					.userAgent(USER_AGENT)
					.get();
		} catch (Exception e) {
			// Wrapping in an unchecked exception lets the failure pass up through getBase and
			// getALL without declarations.
			throw new RuntimeException(e);
		}
		return doc;
	}

}
