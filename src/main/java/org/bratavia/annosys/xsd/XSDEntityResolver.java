/*
 * Supplies one shared SAX entity resolver that only logs each lookup and leaves resolution to the
 * parser's default behaviour.
 */
package org.bratavia.annosys.xsd;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class XSDEntityResolver implements EntityResolver {
	final static Logger logger = LoggerFactory.getLogger(XSDEntityResolver.class);

	private static XSDEntityResolver instance;
	
	private XSDEntityResolver() {
		logger.debug("XSDEntityResolver()");
	}

	/**
	 * Created lazily on the first call and reused after that.
	 */
	public static XSDEntityResolver getInstance() {
		if (instance == null) {
			instance = new XSDEntityResolver();
		}
		return instance;
	}	
	
	@Override
	public InputSource resolveEntity(String publicId, String systemId) {
		logger.debug("resolveEntity("+publicId+", "+systemId+")");

		// null lets the parser use its default resolution
		return null;
	}

}
