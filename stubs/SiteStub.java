// Stand-in for the statistics bureau's 2013 division code site (www.stats.gov.cn), which this
// machine can't reach. It renders every page from stubs/areas.txt (one area a line: code, name,
// and for villages the urban-rural type), in the site's layout that DM and Spider.getBase read.
// Start it from the project folder: java stubs/SiteStub.java <port>
// Spider reaches it as an HTTP proxy: java -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port> ...
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public class SiteStub {
	static final String PREFIX = "/tjsj/tjbz/tjyqhdmhcxhfdm/2013/";
	// Code lengths and row classes of province, city, county, town and village.
	static final int[] LENGTHS = {2, 4, 6, 9, 12};
	static final String[] ROWS = {"provincetr", "citytr", "countytr", "towntr", "villagetr"};
	static final List<String[]> areas = new ArrayList<String[]>();

	public static void main(String[] args) throws Exception {
		for (String line : Files.readAllLines(Paths.get("stubs/areas.txt"), StandardCharsets.UTF_8))
			if (!line.isBlank())
				areas.add(line.trim().split("\\s+"));
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			String page = path.startsWith(PREFIX) ? render(path.substring(PREFIX.length())) : null;
			byte[] body = (page == null ? "not found" : page).getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			exchange.sendResponseHeaders(page == null ? 404 : 200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.out.println("SiteStub listening on 127.0.0.1:" + args[0]);
	}

	/** "index.html" lists the provinces, "<folder><code>.html" the children of that area; else null. */
	static String render(String page) {
		String parent = page.substring(page.lastIndexOf('/') + 1).replace(".html", "");
		int level = 0;
		if (!page.equals("index.html")) {
			level = levelOf(parent) + 1;
			if (level == 0 || level == LENGTHS.length || find(parent) == null || !page.equals(pageOf(parent)))
				return null;
		}
		String folder = page.substring(0, page.lastIndexOf('/') + 1);
		StringBuilder html = new StringBuilder("<html><body><table>\n");
		for (String[] area : areas) {
			String code = area[0];
			if (code.length() != LENGTHS[level] || (level > 0 && !code.startsWith(parent)))
				continue;
			String href = pageOf(code).substring(folder.length());
			String full = (code + "000000000000").substring(0, 12);
			html.append("<tr class='").append(ROWS[level]).append("'>");
			if (level == 0)
				html.append("<td><a href='").append(href).append("'>").append(area[1]).append("<br/></a></td>");
			else if (level == LENGTHS.length - 1)
				html.append("<td>").append(code).append("</td><td>").append(area[2]).append("</td><td>").append(area[1]).append("</td>");
			else if (hasChildren(code))
				html.append("<td><a href='").append(href).append("'>").append(full).append("</a></td><td><a href='")
						.append(href).append("'>").append(area[1]).append("</a></td>");
			else
				html.append("<td>").append(full).append("</td><td>").append(area[1]).append("</td>");
			html.append("</tr>\n");
		}
		return html.append("</table></body></html>\n").toString();
	}

	static int levelOf(String code) {
		for (int i = 0; i < LENGTHS.length; i++)
			if (LENGTHS[i] == code.length())
				return i;
		return -1;
	}

	static String[] find(String code) {
		for (String[] area : areas)
			if (area[0].equals(code))
				return area;
		return null;
	}

	static boolean hasChildren(String code) {
		for (String[] area : areas)
			if (area[0].startsWith(code) && levelOf(area[0]) == levelOf(code) + 1)
				return true;
		return false;
	}

	/** The page that lists an area's children, e.g. 130102001 -> 13/01/02/130102001.html. */
	static String pageOf(String code) {
		StringBuilder path = new StringBuilder();
		for (int i = 0; i < levelOf(code); i++)
			path.append(code, 2 * i, 2 * i + 2).append('/');
		return path.append(code).append(".html").toString();
	}
}
