/*
 * Collects SAX parse warnings, errors and fatal errors by writing them to the debug log.
 */
package org.bratavia.annosys.xsd;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

public class XSDErrorHandler implements ErrorHandler
{
	final static Logger logger = LoggerFactory.getLogger(XSDErrorHandler.class);

	public XSDErrorHandler()
	{
		logger.debug("XSDErrorHandler()");
	}

	@Override
	public void warning(SAXParseException exception) throws SAXException
    {
		// None of the three callbacks rethrows, so the problems show up only when debug logging is
		// enabled.
		logger.debug("warning("+exception+")");
    }

	@Override
    public void error(SAXParseException exception) throws SAXException
    {
    	logger.debug("error("+exception+")");
    }

	@Override
    public void fatalError(SAXParseException exception) throws SAXException
    {
    	logger.debug("fatalError("+exception+")");
    }
    
}
