package org.bratavia.annosys.xsd;

import com.sun.xml.xsom.parser.AnnotationContext;
import com.sun.xml.xsom.parser.AnnotationParser;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.EntityResolver;
import org.xml.sax.ErrorHandler;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Parses an <code>xs:annotation</code> of a schema component into the text of its
 * <code>xs:documentation</code> elements.
 * 
 * @see AnnotationFactory
 */
public class XSDAnnotationParser extends AnnotationParser {

	static final Logger logger = LoggerFactory.getLogger(XSDAnnotationParser.class);

	/** The documentation text read so far */
	private final StringBuilder documentation = new StringBuilder();

	/** Depth inside xs:documentation elements; text is collected while positive */
	private int documentationDepth = 0;

	@Override
	public ContentHandler getContentHandler(AnnotationContext context, String parentElementName,
			ErrorHandler errorHandler, EntityResolver entityResolver) {
		return new DefaultHandler() {
			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) {
				// Elements nested inside xs:documentation are counted too, so their text is kept.
				// The depth returns to zero only at the closing documentation tag.
				if (documentationDepth > 0 || "documentation".equals(localName)) {
					// A space separates the texts of successive documentation elements. For
					// example, "Name" and "Label" give "Name Label".
					if (documentationDepth == 0 && documentation.length() > 0) {
						documentation.append(' ');
					}
					documentationDepth++;
				}
			}

			@Override
			public void endElement(String uri, String localName, String qName) {
				if (documentationDepth > 0) {
					// End tags outside documentation leave the depth at zero instead of making it
					// negative.
					documentationDepth--;
				}
			}

			@Override
			public void characters(char[] ch, int start, int length) {
				if (documentationDepth > 0) {
					// Text may arrive in several chunks, and each chunk is appended unchanged.
					documentation.append(ch, start, length);
				}
			}
		};
	}

	/**
	 * @return the documentation text as a String, or the existing annotation if this one holds no
	 *         documentation
	 */
	@Override
	public Object getResult(Object existing) {
		String result = documentation.toString().trim();
		logger.debug("getResult({}) documentation={}", existing, result);
		if (result.isEmpty() && existing instanceof String) {
			return existing;
		}
		// An empty text with an existing annotation that is not a String gives null, so that
		// annotation is dropped.
		return result.isEmpty() ? null : result;
	}
}
