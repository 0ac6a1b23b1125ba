/*
 * Stand-in for a BioCASe data provider (protocol 1.3, ABCD 2.06), written for this project's
 * tests and local runs from what its clients send and read (unitloader.ProtocolQuery,
 * unitloader.XmlExtractor, models.RecordStore.importRecord). Not a provider implementation.
 */
package org.bratavia.stubs.biocase;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Answers protocol requests (HTTP POST, form field {@code query}) on 127.0.0.1 from the ABCD 2.06
 * documents (*.xml) of a folder, read anew for each request: capabilities (the concept paths
 * found in the records), scan (the distinct values of a concept) and search (the units matching
 * the filter, paged by start/limit, with the total when count is true).
 * <p>
 * Start by hand: {@code BioCaseProvider [recordFolder [port]]}, defaults {@code home/samples}
 * and 18090.
 */
public class BioCaseProvider {
	static final Logger logger = LoggerFactory.getLogger(BioCaseProvider.class);

	public static final String PROTOCOL_NS = "http://www.biocase.org/schemas/protocol/1.3";
	public static final String ABCD_NS = "http://www.tdwg.org/schemas/abcd/2.06";
	public static final int DEFAULT_PORT = 18090;

	private final File recordFolder;
	private final HttpServer server;

	public BioCaseProvider(File recordFolder, int port) throws IOException {
		this.recordFolder = recordFolder;
		this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		this.server.createContext("/", this::handle);
	}

	public static void main(String[] args) throws IOException {
		File folder = new File(args.length > 0 ? args[0] : "home/samples");
		int port = args.length > 1 ? Integer.parseInt(args[1]) : DEFAULT_PORT;
		BioCaseProvider provider = new BioCaseProvider(folder, port).start();
		System.out.println("BioCASe provider stand-in on " + provider.getURL() + " serving "
				+ folder.getAbsolutePath());
	}

	public BioCaseProvider start() {
		server.start();
		return this;
	}

	public void stop() {
		server.stop(0);
	}

	/** @return http://127.0.0.1:port (any path on it is answered) */
	public String getURL() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	private void handle(HttpExchange exchange) throws IOException {
		String answer;
		int status = 200;
		// Only POST is answered here; the BioCASe provider also takes the query as a URL parameter
		// of a GET request.
		if (!"POST".equals(exchange.getRequestMethod())) {
			status = 405;
			answer = "POST a form with the field query";
		} else {
			String body;
			try (InputStream in = exchange.getRequestBody()) {
				body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			String query = null;
			// Form fields other than query, dsa among them, are ignored, so every data source name
			// and path gets the same folder; the BioCASe provider picks its data source by dsa.
			for (String field : body.split("&")) {
				if (field.startsWith("query=")) {
					query = URLDecoder.decode(field.substring(6), StandardCharsets.UTF_8);
				}
			}
			answer = answer(query, getURL() + exchange.getRequestURI().getPath());
		}
		byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type",
				status == 200 ? "text/xml; charset=UTF-8" : "text/plain");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	/** Builds the protocol response document for one request. */
	String answer(String query, String source) {
		String type = "";
		String destination = "";
		String content = null;
		String error;
		try {
			if (query == null) {
				throw new IllegalArgumentException("no query field in the request");
			}
			Element request = parse(query).getDocumentElement();
			Element header = child(request, "header");
			type = text(child(header, "type"));
			for (Element s : children(header, "source")) {
				destination += (destination.isEmpty() ? "" : ", ") + text(s);
			}
			List<Element[]> units = loadUnits();
			if (type.equals("capabilities")) {
				content = capabilities(units);
			} else if (type.equals("scan")) {
				content = scan(units, child(request, "scan"));
			} else if (type.equals("search")) {
				content = search(units, child(request, "search"));
			} else {
				throw new IllegalArgumentException("unknown request type '" + type + "'");
			}
			error = null;
		} catch (Exception e) {
			logger.warn("answer(): {}", e.toString());
			error = e.getMessage() == null ? e.toString() : e.getMessage();
		}
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		sb.append("<biocase:response xmlns:biocase=\"").append(PROTOCOL_NS).append("\">");
		sb.append("<biocase:header><biocase:version software=\"BioCASe provider stand-in\">1.3</biocase:version>");
		sb.append("<biocase:sendTime>")
				.append(new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX").format(new Date()))
				.append("</biocase:sendTime>");
		sb.append("<biocase:source>").append(escape(source)).append("</biocase:source>");
		sb.append("<biocase:destination>").append(escape(destination)).append("</biocase:destination>");
		sb.append("<biocase:type>").append(escape(type)).append("</biocase:type></biocase:header>");
		if (error != null) {
			sb.append("<biocase:diagnostics><biocase:diagnostic code=\"request\" severity=\"ERROR\">")
					.append(escape(error)).append("</biocase:diagnostic></biocase:diagnostics>");
		} else {
			sb.append(content);
		}
		return sb.append("</biocase:response>").toString();
	}

	private String capabilities(List<Element[]> units) {
		TreeSet<String> concepts = new TreeSet<String>();
		for (Element[] unit : units) {
			collectPaths(unit[1], path(unit[1]), concepts);
		}
		StringBuilder sb = new StringBuilder("<biocase:content><biocase:capabilities>");
		sb.append("<biocase:SupportedSchemas namespace=\"").append(ABCD_NS)
				.append("\" request=\"true\" response=\"true\">");
		for (String concept : concepts) {
			sb.append("<biocase:Concept>").append(escape(concept)).append("</biocase:Concept>");
		}
		return sb.append("</biocase:SupportedSchemas></biocase:capabilities></biocase:content>")
				.toString();
	}

	private String scan(List<Element[]> units, Element scan) {
		checkFormat(scan, "requestFormat");
		String concept = text(child(scan, "concept"));
		TreeSet<String> values = new TreeSet<String>();
		for (Element[] unit : units) {
			values.addAll(values(unit, concept));
		}
		StringBuilder sb = new StringBuilder("<biocase:content><biocase:scan>");
		for (String value : values) {
			sb.append("<biocase:value>").append(escape(value)).append("</biocase:value>");
		}
		return sb.append("</biocase:scan></biocase:content>").toString();
	}

	private String search(List<Element[]> units, Element search) {
		checkFormat(search, "requestFormat");
		checkFormat(search, "responseFormat");
		List<Element> responseFormat = children(search, "responseFormat");
		int start = responseFormat.isEmpty() ? 0 : number(responseFormat.get(0).getAttribute("start"), 0);
		int limit = responseFormat.isEmpty() ? Integer.MAX_VALUE
				: number(responseFormat.get(0).getAttribute("limit"), Integer.MAX_VALUE);
		List<Element> filter = children(child(search, "filter"), null);
		boolean count = !children(search, "count").isEmpty() && "true".equals(text(child(search, "count")));
		List<Element[]> hits = new ArrayList<Element[]>();
		for (Element[] unit : units) {
			if (filter.isEmpty() || matches(unit, filter.get(0))) {
				hits.add(unit);
			}
		}
		List<Element[]> page = hits.subList(Math.min(start, hits.size()),
				(int) Math.min((long) start + limit, hits.size()));
		// the order of the content attributes is the one the clients read them in
		StringBuilder sb = new StringBuilder("<biocase:content recordDropped=\"0\" recordCount=\"")
				.append(page.size()).append("\" recordStart=\"").append(start).append('"');
		if (count) {
			sb.append(" totalSearchHits=\"").append(hits.size()).append('"');
		}
		sb.append('>');
		if (!page.isEmpty()) {
			// units of one data set stay together under a copy of its data set
			Map<Element, List<Element>> dataSets = new LinkedHashMap<Element, List<Element>>();
			for (Element[] unit : page) {
				dataSets.computeIfAbsent(unit[0], k -> new ArrayList<Element>()).add(unit[1]);
			}
			sb.append("<DataSets xmlns=\"").append(ABCD_NS).append("\">");
			for (Map.Entry<Element, List<Element>> dataSet : dataSets.entrySet()) {
				sb.append("<DataSet>");
				for (Element part : children(dataSet.getKey(), null)) {
					if (part.getLocalName().equals("Units")) {
						sb.append("<Units>");
						for (Element unit : dataSet.getValue()) {
							write(unit, sb);
						}
						sb.append("</Units>");
					} else {
						write(part, sb);
					}
				}
				sb.append("</DataSet>");
			}
			sb.append("</DataSets>");
		}
		return sb.append("</biocase:content>").toString();
	}

	/** Only ABCD 2.06 is served: another (optional) request or response format is an error. */
	private void checkFormat(Element parent, String name) {
		for (Element format : children(parent, name)) {
			if (!text(format).isEmpty() && !text(format).equals(ABCD_NS)) {
				throw new IllegalArgumentException("unsupported format " + text(format));
			}
		}
	}

	/** Evaluates one filter operator on a unit; a path with several values matches if one does. */
	private boolean matches(Element[] unit, Element op) {
		String name = op.getLocalName();
		List<Element> args = children(op, null);
		switch (name) {
		case "and":
			for (Element arg : args) {
				if (!matches(unit, arg)) {
					return false;
				}
			}
			return true;
		case "or":
			for (Element arg : args) {
				if (matches(unit, arg)) {
					return true;
				}
			}
			return false;
		case "not":
			return !matches(unit, args.get(0));
		case "andNot":
			return matches(unit, args.get(0)) && !matches(unit, args.get(1));
		case "orNot":
			return matches(unit, args.get(0)) || !matches(unit, args.get(1));
		default:
		}
		List<String> values = values(unit, op.getAttribute("path"));
		if (name.equals("isNull")) {
			return values.isEmpty();
		}
		if (name.equals("isNotNull")) {
			return !values.isEmpty();
		}
		List<String> operands = new ArrayList<String>();
		if (name.equals("in")) {
			for (Element value : children(op, "value")) {
				operands.add(text(value));
			}
		} else {
			operands.add(text(op));
		}
		if (name.equals("notEquals")) {
			return !values.isEmpty() && !values.contains(operands.get(0));
		}
		for (String value : values) {
			for (String operand : operands) {
				if (compare(name, value, operand)) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean compare(String op, String value, String operand) {
		switch (op) {
		case "equals":
		case "in":
			return value.equals(operand);
		case "like":
			// * and % stand for any text; case is ignored
			StringBuilder regex = new StringBuilder();
			for (char ch : operand.toCharArray()) {
				regex.append(ch == '*' || ch == '%' ? ".*" : Pattern.quote(String.valueOf(ch)));
			}
			return Pattern.compile(regex.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL)
					.matcher(value).matches();
		default:
		}
		int c;
		try {
			c = Double.compare(Double.parseDouble(value), Double.parseDouble(operand));
		} catch (NumberFormatException e) {
			c = value.compareTo(operand);
		}
		switch (op) {
		case "lessThan":
			return c < 0;
		case "lessThanOrEquals":
			return c <= 0;
		case "greaterThan":
			return c > 0;
		case "greaterThanOrEquals":
			return c >= 0;
		default:
			throw new IllegalArgumentException("unknown operator " + op);
		}
	}

	/**
	 * The non-empty values of a concept path (/DataSets/DataSet/Units/Unit/..., a last step
	 * {@code @name} for an attribute) for one unit: where the path passes through the unit's own
	 * data set and unit, only those are followed.
	 */
	List<String> values(Element[] unit, String path) {
		List<String> result = new ArrayList<String>();
		String[] steps = path.replaceFirst("^/+", "").split("/");
		Element root = unit[0].getOwnerDocument().getDocumentElement();
		if (steps.length == 0 || !steps[0].equals(root.getLocalName())) {
			return result;
		}
		List<Element> nodes = new ArrayList<Element>();
		nodes.add(root);
		for (int i = 1; i < steps.length; i++) {
			List<Element> next = new ArrayList<Element>();
			if (steps[i].startsWith("@")) {
				for (Element node : nodes) {
					if (node.hasAttribute(steps[i].substring(1))) {
						result.add(node.getAttribute(steps[i].substring(1)).trim());
					}
				}
				result.removeIf(String::isEmpty);
				return result;
			}
			for (Element node : nodes) {
				List<Element> found = children(node, steps[i]);
				Element own = null;
				for (Element f : found) {
					if (f == unit[0] || f == unit[1] || f == unit[1].getParentNode()) {
						own = f;
					}
				}
				if (own != null) {
					next.add(own);
				} else {
					next.addAll(found);
				}
			}
			nodes = next;
		}
		for (Element node : nodes) {
			if (children(node, null).isEmpty() && !text(node).isEmpty()) {
				result.add(text(node));
			}
		}
		return result;
	}

	/** Pairs {DataSet, Unit} of every unit in the folder's documents. */
	private List<Element[]> loadUnits() throws Exception {
		List<Element[]> units = new ArrayList<Element[]>();
		File[] files = recordFolder.listFiles((dir, name) -> name.endsWith(".xml"));
		if (files == null) {
			throw new IOException("no record folder " + recordFolder);
		}
		java.util.Arrays.sort(files);
		for (File file : files) {
			Element root = builder().parse(file).getDocumentElement();
			if (!ABCD_NS.equals(root.getNamespaceURI()) || !root.getLocalName().equals("DataSets")) {
				continue;
			}
			for (Element dataSet : children(root, "DataSet")) {
				for (Element unitList : children(dataSet, "Units")) {
					for (Element unit : children(unitList, "Unit")) {
						units.add(new Element[] { dataSet, unit });
					}
				}
			}
		}
		return units;
	}

	private void collectPaths(Element element, String path, TreeSet<String> paths) {
		List<Element> children = children(element, null);
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Attr a = (Attr) attributes.item(i);
			if (a.getNamespaceURI() == null) {
				paths.add(path + "/@" + a.getLocalName());
			}
		}
		if (children.isEmpty()) {
			paths.add(path);
		}
		for (Element child : children) {
			collectPaths(child, path + "/" + child.getLocalName(), paths);
		}
	}

	private static String path(Element element) {
		String path = "";
		for (Node n = element; n instanceof Element; n = n.getParentNode()) {
			path = "/" + n.getLocalName() + path;
		}
		return path;
	}

	/** Writes an ABCD element without prefixes, in the default namespace of the DataSets. */
	private static void write(Element element, StringBuilder sb) {
		sb.append('<').append(element.getLocalName());
		NamedNodeMap attributes = element.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Attr a = (Attr) attributes.item(i);
			if (a.getNamespaceURI() == null) {
				sb.append(' ').append(a.getLocalName()).append("=\"").append(escape(a.getValue()))
						.append('"');
			}
		}
		sb.append('>');
		for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				write((Element) n, sb);
			} else if ((n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE)
					&& !n.getNodeValue().trim().isEmpty()) {
				sb.append(escape(n.getNodeValue()));
			}
		}
		sb.append("</").append(element.getLocalName()).append('>');
	}

	private static DocumentBuilder builder() throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		factory.setExpandEntityReferences(false);
		factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		return factory.newDocumentBuilder();
	}

	private static Document parse(String xml) throws Exception {
		return builder().parse(new InputSource(new StringReader(xml)));
	}

	/** Child elements by local name (any name for null). */
	private static List<Element> children(Element parent, String name) {
		List<Element> result = new ArrayList<Element>();
		if (parent != null) {
			for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
				if (n instanceof Element && (name == null || name.equals(n.getLocalName()))) {
					result.add((Element) n);
				}
			}
		}
		return result;
	}

	private static Element child(Element parent, String name) {
		List<Element> found = children(parent, name);
		if (found.isEmpty()) {
			throw new IllegalArgumentException("no " + name + " element in the request");
		}
		return found.get(0);
	}

	private static String text(Element element) {
		return element == null ? "" : element.getTextContent().trim();
	}

	private static int number(String value, int otherwise) {
		return value == null || value.isEmpty() ? otherwise : Integer.parseInt(value);
	}

	private static String escape(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"",
				"&quot;");
	}
}
