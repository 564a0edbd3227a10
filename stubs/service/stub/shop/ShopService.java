// Stand-in for the shop's SOAP web service (http://www.shop.example/WebService.asmx) and its image hosts, for tests
// and the start: a local HTTP server on 127.0.0.1 that answers from shop-data.json and its in-memory state.
package stub.shop;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The app reaches it through the HTTP proxy setting, so a request names its original host in an absolute URI or in
 * the Host header. POST /WebService.asmx is a SOAP 1.2 call; a GET of an image path that the data names, on one of
 * the shop's hosts, gets a small PNG; GET /apk/ypk.apk gets the update package; anything else gets 404.
 */
public class ShopService {
	static final String ENV = "http://www.w3.org/2003/05/soap-envelope";
	static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
	static final List<String> HOSTS = List.of("www.shop.example", "www.parts-shop.example", "www.partshop.example",
			"www.demo-shop.example", "www.shop-assets.example", "www.store.example");
	static final String ICON_HOST = "203.0.113.10:8091";

	final ShopState state;
	final byte[] apk;
	HttpServer server;
	ExecutorService pool;

	/** Loads the data file; the state (members, carts, favourites, addresses, orders, points) starts fresh. */
	public ShopService() throws IOException {
		state = new ShopState(ShopService.class.getResourceAsStream("shop-data.json"));
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(b)) {
			z.putNextEntry(new ZipEntry("AndroidManifest.xml"));
			z.write(("<manifest package=\"com.example.ypk\" versionName=\"" + state.version() + "\"/>\n")
					.getBytes(StandardCharsets.UTF_8));
			z.putNextEntry(new ZipEntry("README.txt"));
			z.write(("示例商城 " + state.version() + " 更新包：测试用的替身，不可安装。\n").getBytes(StandardCharsets.UTF_8));
		}
		apk = b.toByteArray();
	}

	/** Listens on 127.0.0.1 on a free port, which it returns. */
	public int start() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
		server.createContext("/", this::handle);
		pool = Executors.newFixedThreadPool(4);
		server.setExecutor(pool);
		server.start();
		return server.getAddress().getPort();
	}

	public void stop() {
		if (server != null) {
			server.stop(0);
			pool.shutdownNow();
			server = null;
		}
	}

	/** The JSON reply for one method (what a SOAP call gets), or null for a method the service does not have. */
	public String answer(String method, Map<String, String> params) {
		return state.answer(method, params);
	}

	void handle(HttpExchange ex) throws IOException {
		try {
			URI uri = ex.getRequestURI();
			String path = uri.getPath();
			String host = uri.getHost() != null ? uri.getHost() + (uri.getPort() < 0 ? "" : ":" + uri.getPort())
					: ex.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.toLowerCase();
			boolean local = host.startsWith("127.0.0.1") || host.startsWith("localhost");
			String name = host.replaceFirst(":80$", "");
			if ("POST".equals(ex.getRequestMethod()) && "/WebService.asmx".equals(path)) {
				soap(ex);
			} else if (!"GET".equals(ex.getRequestMethod())) {
				send(ex, 404, "text/plain", new byte[0]);
			} else if ((local || HOSTS.contains(name)) && state.images.contains(path)) {
				send(ex, 200, "image/png", png(path));
			} else if ((local || ICON_HOST.equals(name)) && path.matches("/productTypeIco/productType_\\w+\\.png")
					&& state.categoryIds.contains(path.substring(28, path.length() - 4))) {
				send(ex, 200, "image/png", png(path));
			} else if ((local || "www.shop.example".equals(name)) && "/apk/ypk.apk".equals(path)) {
				send(ex, 200, "application/vnd.android.package-archive", apk);
			} else {
				send(ex, 404, "text/plain", new byte[0]);
			}
		} finally {
			ex.close();
		}
	}

	/** Dispatches on the local name of the Body's first element; its child elements are the parameters. */
	void soap(HttpExchange ex) throws IOException {
		String method;
		Map<String, String> params = new LinkedHashMap<String, String>();
		try {
			DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
			f.setNamespaceAware(true);
			DocumentBuilder db = f.newDocumentBuilder();
			db.setErrorHandler(new DefaultHandler());
			Node body = db.parse(ex.getRequestBody()).getElementsByTagNameNS(ENV, "Body").item(0);
			Element m = firstElement(body.getFirstChild());
			method = m.getLocalName();
			for (Element c = firstElement(m.getFirstChild()); c != null; c = firstElement(c.getNextSibling())) {
				params.put(c.getLocalName(), "true".equals(c.getAttributeNS(XSI, "nil")) ? null : c.getTextContent());
			}
		} catch (Exception e) {
			fault(ex, "Sender", "请求不是有效的 SOAP 1.2 调用");
			return;
		}
		String json;
		try {
			json = state.answer(method, params);
		} catch (RuntimeException e) {
			fault(ex, "Receiver", "服务器内部错误：" + e);
			return;
		}
		if (json == null) {
			fault(ex, "Sender", "未知方法：" + method);
			return;
		}
		send(ex, 200, "application/soap+xml; charset=utf-8", envelope("<" + method + "Response xmlns=\"ypk\"><"
				+ method + "Result>" + escape(json) + "</" + method + "Result></" + method + "Response>"));
	}

	static Element firstElement(Node n) {
		while (n != null && n.getNodeType() != Node.ELEMENT_NODE) {
			n = n.getNextSibling();
		}
		return (Element) n;
	}

	void fault(HttpExchange ex, String code, String reason) throws IOException {
		send(ex, 500, "application/soap+xml; charset=utf-8", envelope("<soap:Fault><soap:Code><soap:Value>soap:" + code
				+ "</soap:Value></soap:Code><soap:Reason><soap:Text xml:lang=\"zh\">" + escape(reason)
				+ "</soap:Text></soap:Reason></soap:Fault>"));
	}

	static byte[] envelope(String body) {
		return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\" xmlns:xsi=\""
				+ XSI + "\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><soap:Body>" + body
				+ "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
	}

	static String escape(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\r", "&#13;");
	}

	static void send(HttpExchange ex, int status, String type, byte[] b) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, b.length == 0 ? -1 : b.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(b);
		}
	}

	/** A 16x16 PNG of one colour, taken from the path, so different images differ. */
	static byte[] png(String path) throws IOException {
		int c = path.hashCode();
		ByteArrayOutputStream raw = new ByteArrayOutputStream();
		try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
			for (int y = 0; y < 16; y++) {
				z.write(0);
				for (int x = 0; x < 16; x++) {
					z.write(new byte[] { (byte) (c >> 16), (byte) (c >> 8), (byte) c });
				}
			}
		}
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(b);
		out.write(new byte[] { (byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n' });
		chunk(out, "IHDR", new byte[] { 0, 0, 0, 16, 0, 0, 0, 16, 8, 2, 0, 0, 0 });
		chunk(out, "IDAT", raw.toByteArray());
		chunk(out, "IEND", new byte[0]);
		return b.toByteArray();
	}

	static void chunk(DataOutputStream out, String type, byte[] data) throws IOException {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(data);
		out.writeInt(data.length);
		out.write(t);
		out.write(data);
		out.writeInt((int) crc.getValue());
	}
}
