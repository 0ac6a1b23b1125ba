package org.bratavia.annosys.xml;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.validation.Schema;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.bratavia.annosys.xsd.XSDSchemaNamespaceContext;
import org.custommonkey.xmlunit.Diff;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Some utility functions around the XML standard API of DOM and XPath.
 */
public final class XMLUtils {

	static final Logger logger = LoggerFactory.getLogger(XMLUtils.class);
	
	/**
	 * Determines whether two streams are identical, i.e. they:<br>
	 * (1) have the same document encoding,<br>
	 * (2) the version and standalone attributes of the XML declaration are
	 *     equal,<br>
	 * (3) the document type declarations are equal,<br>
	 * (4) the qualified names of the document elements are equal, and<br>
	 * (5) all attributes of the document elements are equal.<br><br>
	 * (See org.custommonkey.xmlunit.Diff.identical() )
	 * 
	 * @param control  - Control XML document
	 * @param test  - Test XML document
	 * @return Boolean value indicating whether the two sources are
	 *         identical.
	 * @throws IOException - I/O error
	 * @throws SAXException - errors during parsing of the XML document
	 */
	public static boolean identical(InputStream control, InputStream test) throws SAXException, IOException {
		// Both readers use the platform default charset, so a document in another encoding is
		// decoded by that charset and not by its XML declaration.
		InputStreamReader readerControl = new InputStreamReader(control);
		InputStreamReader readertest = new InputStreamReader(test);
		// Diff parses both readers fully, so both streams end up consumed; callers must not reuse
		// them.
		return new Diff(readerControl, readertest).identical();
	}
	
	/**
	 * Determines whether two streams are similar, i.e. they:<br>
	 * (1) have the same document element name and namespace, and<br>
	 * (2) have identical child element tag name sequences<br><br>
	 * (See org.custommonkey.xmlunit.Diff.similar() )
	 * 
	 * @param control  - Control XML document
	 * @param test  - Test XML document
	 * @return Boolean value indicating whether the two sources are
	 *         similar.
	 * @throws SAXException - errors during parsing of the XML document
	 * @throws IOException - I/O error
	 */
	public static boolean similar(InputStream control, InputStream test) throws SAXException, IOException {
		InputStreamReader readerControl = new InputStreamReader(control);
		InputStreamReader readertest = new InputStreamReader(test);
		// Similar is weaker than identical: documents that differ only in ways Diff treats as
		// recoverable, such as namespace prefixes, still compare as similar.
		return new Diff(readerControl, readertest).similar();
	}
	
	/**
	 * Reads an XML document.
	 * <p>
	 * Configures the document factory with the <code>namespaceAware</code>
	 * configuration flag and with the <code>validateSchema</code> variable.
	 * Parses <code>url</code>.
	 * 
	 * @param url - instance of a <code>java.net.URL</code>, where to get the xml document from.
	 * @param namespaceAware - indicator whether parsing should be done with the 
	 *                         <code>DocumentBuilderFactory.isNamespaceAware()</code> flag.
	 * @param validateSchema - schema to validate against, null for none
	 * @return - instance of <code>org.w3c.dom.Document</code>, the parsed document.
	 * @throws SAXException - errors during parsing of the XML document
	 * @throws IOException - I/O error
	 * @throws ParserConfigurationException - if a DocumentBuilder cannot be created
	 *                                        which satisfies the configuration
	 *                                        requested.
	 */
	public static Document readDocument(URL url, boolean namespaceAware, Schema validateSchema)
			throws SAXException, IOException, ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(namespaceAware);
		// do not resolve external entities
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		// Both entity features must be off before the builder is created; the factory settings are
		// copied into the builder when newDocumentBuilder is called.
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		if (validateSchema != null) {
			factory.setSchema(validateSchema);
			// The schema alone validates; setValidating(true) would also ask for DTD validation, so a
			// document without a DOCTYPE would report validation errors alongside the schema errors.
			factory.setValidating(false);
		}
		// The URL is parsed as a system id string, so relative references in the document resolve
		// against this URL.
		return newDocumentBuilder(factory).parse(url.toString());
	}
	
	/**
	 * Reads an XML document.
	 * <p>
	 * Configures the document factory with the <code>namespaceAware</code>
	 * configuration flag and with the <code>validateSchema</code> variable.
	 * Parses <code>file</code>.
	 * 
	 * @param file - instance of a <code>java.io.File</code>, where to get the xml document from.
	 * @param namespaceAware - indicator whether parsing should be done with the 
	 *                         <code>DocumentBuilderFactory.isNamespaceAware()</code> flag.
	 * @param validateSchema - schema to validate against, null for none
	 * @return - instance of <code>org.w3c.dom.Document</code>, the parsed document.
	 * @throws SAXException - errors during parsing of the XML document
	 * @throws IOException - I/O error
	 * @throws ParserConfigurationException - if a DocumentBuilder cannot be created
	 *                                        which satisfies the configuration
	 *                                        requested.
	 */
	public static Document readDocument(File file, boolean namespaceAware, Schema validateSchema)
			throws SAXException, IOException, ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(namespaceAware);
		// do not resolve external entities
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		if (validateSchema != null) {
			factory.setSchema(validateSchema);
			factory.setValidating(false);
		}
		// The file overload parses through the file's URI, so relative references resolve against
		// the file's directory.
		return newDocumentBuilder(factory).parse(file);
	}
	
	
	/**
	 * Reads an XML document.
	 * <p>
	 * Configures the document factory with the <code>namespaceAware</code>
	 * configuration flag and with the <code>validateSchema</code> variable.
	 * Parses <code>input</code>.
	 * 
	 * @param input - instance of a <code>java.io.InputStream</code>, where to get the xml document from.
	 * @param namespaceAware - indicator whether parsing should be done with the 
	 *                         <code>DocumentBuilderFactory.isNamespaceAware()</code> flag.
	 * @param validateSchema - schema to validate against, null for none
	 * @return - instance of <code>org.w3c.dom.Document</code>, the parsed document.
	 * @throws SAXException - errors during parsing of the XML document
	 * @throws IOException - I/O error
	 * @throws ParserConfigurationException - if a DocumentBuilder cannot be created
	 *                                        which satisfies the configuration
	 *                                        requested.
	 */
	public static Document readDocument(InputStream input, boolean namespaceAware, Schema validateSchema)
			throws SAXException, IOException, ParserConfigurationException {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(namespaceAware);
		// do not resolve external entities
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		if (validateSchema != null) {
			factory.setSchema(validateSchema);
			factory.setValidating(false);
		}
		// The stream is not closed here; the caller owns it.
		return newDocumentBuilder(factory).parse(input);
	}
	
	private static DocumentBuilder newDocumentBuilder(DocumentBuilderFactory factory)
			throws ParserConfigurationException {
		DocumentBuilder builder = factory.newDocumentBuilder();
		if (factory.getSchema() != null) {
			builder.setErrorHandler(new ErrorHandler() {
				public void warning(SAXParseException e) {
					logger.warn("Schema validation warning.", e);
				}
				public void error(SAXParseException e) throws SAXException {
					throw e;
				}
				public void fatalError(SAXParseException e) throws SAXException {
					throw e;
				}
			});
		}
		return builder;
	}
	
	/**
	 * Writes the XML document <code>document</code> to the file
	 * <code>file</code>.
	 * 
	 * @param document - XML document
	 * @param file - Output file
	 * @throws TransformerException - I/O error
	 */
	public static void writeDocument(Document document, File file) throws TransformerException {
		TransformerFactory tFactory = TransformerFactory.newInstance();
		Transformer transformer = tFactory.newTransformer();
		DOMSource source = new DOMSource(document);
		StreamResult result = new StreamResult(file);
		// The transformer has no output properties set, so the file gets the transformer's default
		// encoding and no indentation.
		transformer.transform(source, result);
	}
	
	/**
	 * Returns the text value of an org.w3c.dom.Node,
	 * returns "" for Nodes without text, returns the 
	 * attributes value for org.w3c.dom.Attr. Use this method
	 * for reading the text content of XML nodes which contain 
	 * simple types
	 *<p>
	 * The values of all text child nodes are concatenated.
	 * 
	 * @see XMLUtils#setNodeValue(Node, String)
	 * 
	 * @param node - instance of an org.w3c.dom.Node
	 * @return - the text content of <b>node</b>
	 */
	public static String getNodeValue(Node node) {
		if (node == null) 
			return "";
		// An Attr returns its whole value directly, because its text children are not reliably
		// exposed as TEXT_NODE items.
		if ( node instanceof Attr ) 
			return ((Attr)node).getValue();
		StringBuffer result = new StringBuffer();
		try {
			NodeList childNodes = node.getChildNodes();
			for (int i=0; i < childNodes.getLength(); i++) {
				// Only direct TEXT_NODE children count: CDATA sections and the text of nested
				// elements are skipped, so "<a>x<b>y</b>z</a>" yields "xz".
				if (childNodes.item(i).getNodeType() == Node.TEXT_NODE )
					result.append(childNodes.item(i).getNodeValue());
			}
			childNodes = null;
		} catch (DOMException e) {
			logger.error("getNodeValue raised DOMException.", e);
		}
		return result.toString();
	}

	/**
	 * Replaces the value of the first text child node of a node
	 * with the String <code>value</code>.
	 * 
	 * @see XMLUtils#getNodeValue(Node)
	 * 
	 * @param node - instance of an org.w3c.dom.Node
	 * @param value - the new text
	 */
	public static void setNodeValue(Node node, String value) {
		// A node without a text child is left unchanged; no text node is created, so setting a
		// value on an empty element has no effect.
		NodeList childNodes = node.getChildNodes();
		for (int i=0; i < childNodes.getLength(); i++) {
			if (childNodes.item(i).getNodeType() == Node.TEXT_NODE ) {
				childNodes.item(i).setNodeValue(value);
				break;
			}
		}

	}

	/**
	 * Returns the parent path of a given XPath expression.
	 * 
	 * @param xPath - arbitrary XPath expression
	 * @return - string
	 * <br>Example<br>
	 *   "/root/path/to/node" => "/root/path/to"
	 */
	public static String getParentPath(String xPath) {
		// The argument must contain "/", otherwise lastIndexOf returns -1 and substring throws. A
		// top-level path "/root" yields "".
		return xPath.substring(0, xPath.lastIndexOf("/"));
	}

	/**
	 * Returns the node name for an XPath expression.
	 * 
	 * @param xPath - XPath to a node
	 * @return - if xPath points to an element node:
	 *     base name of the element node, e.g. "/root/node" => "node"
	 *   - if xPath points to an attribute node:
	 *     base name of the attribute name, e.g. "/root/node/@attr" => "attr"
	 */
	public static String getLocalName(String xPath) {
		String result;
		if(isAttribute(xPath)) {
			// For "/root/node/@attr" the last "@" is at index 11, so the result is "attr".
			result = xPath.substring(xPath.lastIndexOf("@") + 1);
		} else {
			result = xPath.substring(xPath.lastIndexOf("/") + 1);
		}
		return result;
	}
	
	/**
	 * Checks whether <code>xPath</code> points to an attribute or element node
	 * of a document. 
	 * <br>This test is syntactical based only!
	 * 
	 * @param xPath - any arbitrary xPath expression
	 * @return - true, if attribute, false otherwise
	 */
	public static boolean isAttribute(String xPath) {
		// Only the final step is tested, so "/a/@b/c" is not treated as an attribute; a path
		// without "/" tests the whole string.
		return xPath.substring(xPath.lastIndexOf("/") + 1).startsWith("@");
	}
	
	/**
	 * Returns true, if the node is the document's root node.
	 * 
	 * @param xPath - a string representing an XPath expression
	 * @return - true if node represents root node of a document
	 */
	public static boolean isDocumentRoot(String xPath) {
		return xPath.equals("/");
	}
	
	/**
	 * Returns true, if the node is the document's root node.
	 * 
	 * @param node - an org.w3c.dom.Node instance.
	 * @return - true if node is root node of a document
	 */
	public static boolean isDocumentRoot(Node node) {
		// Only the Document node itself matches; the document element does not.
		return node.getNodeType() == Node.DOCUMENT_NODE;
	}
	
	/**
	 * Gets the parent xPath for given node.
	 * If node is an instance of Attr, the parent path of its owner element is returned.
	 * 
	 * @param node - any node in the XML document
	 * @return - the path of the node's ancestors, built from their local names
	 */
	public static String getParentPath(Node node) {
		if ( node instanceof Attr )
			return getParentPath(((Attr)node).getOwnerElement());
		StringBuffer parentPath = new StringBuffer();
		// The loop stops below the Document node, so the path starts at the document element. For
		// /root/a/b called on b the result is "/root/a". A node detached from any parent throws
		// NullPointerException here.
		while ( node.getParentNode().getParentNode() != null ) {
			// Local names are used, so prefixes are dropped, and the paths are built without
			// positional predicates.
			parentPath.insert(0, "/" + node.getParentNode().getLocalName());
			node = node.getParentNode();
		}
		return parentPath.toString();
	}
	
	/**
	 * Gets an XPath to a node specified by <code>node</code>.
	 * @param node - any node in the XML document
	 * @return - an XPath expression of <code>node</code>.
	 */
	public static String getXPath(Node node) {
		if ( node.getNodeType() == Node.ATTRIBUTE_NODE ) {
			// The owner element name is appended before "/@", so for an attribute x on element b
			// the result is "/root/a/b/@x".
			return getParentPath(((Attr)node).getOwnerElement()) + 
			       "/" +
			       ((Attr)node).getOwnerElement().getLocalName()+"/@"+ ((Attr)node).getLocalName();
		}
		if ( node.getParentNode() == null ) {
			// Only the Document node, or a node with no parent, maps to "/".
			return "/";
		}
		return getParentPath(node) + "/" + node.getLocalName();
	}
	
	/**
	 * Checks, whether an XML node has an attribute.
	 * @param element - arbitrary XML node
	 * @param localName - of the attribute
	 * @return - true, if node has an attribute with <code>localName</code>
	 */
	public static boolean hasAttribute(Node element, String localName) {
		boolean result;
		result = getAttribute(element, localName) != null ;
		return result;
	}
		
	/**
	 * Gets an attribute node <code>localName</code> from an 
	 * element <code>element</code>. The element must not be a 
	 * document node or a document fragment!
	 * 
	 * @param element - arbitrary XML node
	 * @param localName - of the node
	 * @return - the attribute node identified by <code>localName</code> if 
	 *           it exists in <code>element</code>, null otherwise
	 */
	public static Attr getAttribute(Node element, String localName) {
		Attr result = null;
		// Attr nodes have no attributes of their own, so for them the result is always null.
		if ( element.getNodeType() != Node.ATTRIBUTE_NODE ) {
			NamedNodeMap attributes = element.getAttributes();
			for (int i=0; i < attributes.getLength(); i++) {
				// Matching is on getNodeName, which is the prefixed name, so a prefixed attribute
				// "p:x" does not match the local name "x".
				if ( attributes.item(i).getNodeName().equals(localName) ) {
					result = (Attr)attributes.item(i);
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Compiles an XPath expression <code>xpathPattern</code> and returns the compilation object.
	 * The expression has prefixes replaced from <code>document</code>'s declared namespaces.
	 * If the processed XPath expression points to an attribute, the name node without the attribute
	 * name is returned; i.e. "/path/to/node/@attr" results in the XPath expression "/path/to/node".
	 * 
	 * @param document - XML document 
	 * @param xpathPattern - xpath pattern with default namespace prefixes
	 * @return - XPathExpression object
	 * @throws XPathExpressionException - errors during expression compilation
	 */
	public static XPathExpression compileXPathExpression(Document document, String xpathPattern) throws XPathExpressionException {
		XPathExpression xpathExpression;
		XPath xpath = XPathFactory.newInstance().newXPath();
		// The fixed schema namespace context resolves the prefixes that transformXPathPrefix
		// inserts.
		xpath.setNamespaceContext(XSDSchemaNamespaceContext.getInstance());
		// Only the owner element is selected here; getXPathNode picks the attribute out of it
		// afterwards.
		if ( isAttribute(xpathPattern) ) { //remove attribute name from xpath
			xpathExpression = xpath.compile(transformXPathPrefix(document, getParentPath(xpathPattern)));
		} else {
			xpathExpression = xpath.compile(transformXPathPrefix(document, xpathPattern));
		}
		xpath.reset();
		xpath = null;
		document = null;
		return xpathExpression;

	}
	
	/**
	 * Executes an XPath expression on an XML document and returns 
	 * the first found value of the located nodes.
	 * 
	 * @see XMLUtils#getNodeValue(Node)
	 * @see XPathExpression#evaluate(Object, javax.xml.namespace.QName)
	 * 
	 * @param document - in which the node specified by <code>xpathPattern</code>
	 *                       should get located
	 * @param xpathPattern - XPath expression which locates a node in <code>document</code>
	 * @return - the value of the node specified by <code>xpathPattern</code>, if
	 *           it exists, "" if it does not exist, which is also true, if
	 *           the found node has no simple type content.
	 * @throws XPathExpressionException - errors from <code>XPathExpression.evaluate(Object, QName)</code>
	 */
	public static String getXPathValue(Document document, String xpathPattern)
	         throws XPathExpressionException {
		logger.debug("getXPathValue( "+document+", "+xpathPattern+" )");
		Node result = getXPathNode(document, xpathPattern);
		String value = getNodeValue(result);
		result = null;
		return value;
	}
	
	/**
	 * Gets a node from an XPath expression.
	 * 
	 * @see XMLUtils#compileXPathExpression(Document, String)
	 * @see XPathExpression#evaluate(Object, javax.xml.namespace.QName)
	 * 
	 * @param document  - in which the node specified by <code>xpathPattern</code>
	 * should get located
	 * @param xpathPattern  - XPath expression which locates a node in <code>document</code>
	 * @return - instance of <code>org.w3c.dom.Node</code> - the root of the located
	 * path in the document. If the XPath expression points to an attribute, the 
	 * attribute node is returned.
	 * @throws XPathExpressionException - errors from <code>XPathExpression.evaluate(Object, QName)</code>
	 */
	public static Node getXPathNode(Document document, String xpathPattern) 
	        throws XPathExpressionException {
		// NODE evaluation returns only the first match in document order.
		Node result = (Node)compileXPathExpression(document, xpathPattern).evaluate(document,XPathConstants.NODE);
		// The null check is needed because getAttribute would throw on a missing element.
		if (result != null && isAttribute(xpathPattern) ) {
			result = getAttribute(result, getLocalName(xpathPattern));
		}
		document = null;
		return result;

	}
	
	/**
	 * Checks, if an XPath expression points to a node in <code>document<code>.
	 * @param document - the document
	 * @param xpathPattern - path to the node to check
	 * @return - true, if <code>xpathPattern</code> can be resolved to a node, 
	 *           false otherwise
	 * @throws XPathExpressionException
	 */
	public static boolean hasXPathNode(Document document, String xpathPattern) 
	       throws XPathExpressionException {
		if ( getXPathNode(document, xpathPattern) != null) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * Executes an XPath expression on an XML document and returns the org.w3c.dom.NodeList 
	 * result.
	 * 
	 * @see XPathExpression#evaluate(Object, javax.xml.namespace.QName)
	 * 
	 * @param document  - in which the node specified by <code>xpathPattern</code>
	 *                     should get located
	 * @param xpathPattern  - XPath expression which locates a node in <code>document</code>
	 * @return - instance of <code>org.w3c.dom.NodeList</code> - located nodes 
	 * @throws XPathExpressionException - errors from <code>XPathExpression.evaluate(Object, QName)</code>
	 */
	public static NodeList getXPathNodeList(Document document, String xpathPattern) 
	       throws XPathExpressionException {
		return (NodeList)compileXPathExpression(document, xpathPattern).evaluate(document, XPathConstants.NODESET);
	}
	
	/**
	 * Inserts a new Node or attribute into the document.
	 * Missing parent nodes are inserted as well. New elements get the
	 * namespace and prefix of their parent node.
	 * 
	 * @param document - in which the node specified by <code>xpathPattern</code>
	 *                       should get located
	 * @param xpathPattern - XPath expression which may locate a node in <code>document</code>
	 * @return - the node specified by <code>xpathPattern</code>
	 * @throws XPathExpressionException - errors from <code>XPathExpression.evaluate(Object, QName)</code>
	 */
	public static Node insertXPathNode(Document document, String xpathPattern) throws XPathExpressionException {
		// Missing ancestors are created recursively, top down. The recursion only ends once it
		// reaches an existing node; a path whose root element is absent keeps shortening until
		// getParentPath throws.
		Node parentNode = getXPathNode(document, getParentPath(xpathPattern));
		if (parentNode == null) {
			parentNode = insertXPathNode(document, getParentPath(xpathPattern));
		}
		
		if ( isAttribute(xpathPattern) ) {
			((Element)parentNode).setAttributeNS(parentNode.getNamespaceURI(),getLocalName(xpathPattern),"");
			// The attribute is re-read through XPath, so a prefix mismatch there can return null
			// even though the attribute was set.
			return getXPathNode(document, xpathPattern);
		}
		// The new element is named prefix ":" localName; a parent without a prefix gives the bare
		// local name.
		return parentNode.appendChild(parentNode.getOwnerDocument().createElementNS(parentNode.getNamespaceURI(),parentNode.getPrefix() == null ? getLocalName(xpathPattern) : parentNode.getPrefix()+":"+getLocalName(xpathPattern)));
	}
	
	/**
	 * Prefixes the element steps of an XPath expression with the prefix
	 * known for the namespace of the document's root element.
	 * 
	 * @param document - instance of org.w3c.dom.Document
	 * @param xpath - xpath expression
	 * @return the xpath expression with the namespace prefix of document
	 */
	public static String transformXPathPrefix(Document document, String xpath) {
		String prefix = XSDSchemaNamespaceContext.getInstance().
	           getPrefix(document.getDocumentElement().getNamespaceURI());
		return transformXPathPrefix(prefix, xpath);
	}
	
	/**
	 * Prefixes every element step in <code>xpath</code> with <code>prefix</code>,
	 * i.e <code>transformXPathPrefix("prefix","/first/second")</code> results in
	 * "/prefix:first/prefix:second". Attribute steps are kept unchanged.
	 * @param prefix - prefix to add in <code>xpath</code>, null leaves <code>xpath</code> unchanged
	 * @param xpath - xpath expression
	 * @return - modified xpath with the namespace prefix <code>prefix</code>
	 */
	public static String transformXPathPrefix(String prefix, String xpath) {
		String result = xpath;
		if(prefix != null) {
			// Leading "/" gives an empty first token, which is skipped, as are the empty tokens
			// from "//". So "//a" turns into "/p:a" and its descendant meaning is lost.
			String[] xpathTokens = xpath.split("/");
			result="";
			for (int i = 0; i < xpathTokens.length; i++) {
				if (!xpathTokens[i].isEmpty()) {
					// A relative expression keeps no leading slash, so "a/b" becomes "p:a/p:b".
					if(i == 0 && !xpath.startsWith("/")) {
						// do nothing
					} else {
						result+="/";
					}
					if(xpathTokens[i].startsWith("@")) {
						result+=xpathTokens[i];
					} else {
						// Every step is prefixed without checking, so steps that already have a
						// prefix, as well as "*", "." or function calls, become invalid.
						result += prefix + ":" + xpathTokens[i];
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Gets an XML document's namespace URI.
	 * @param document - instance of an org.w3c.dom.Document.
	 * @return - the document namespace URI, i.e. the namespace URI
	 *           of the document's root element
	 */
	public static String getNamespaceURI(Document document) {
		return document.getDocumentElement().getNamespaceURI();
	}
	
	
	
	
}
