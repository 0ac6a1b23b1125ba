package org.bratavia.annosys.xsd;

import com.sun.xml.xsom.parser.AnnotationParser;
import com.sun.xml.xsom.parser.AnnotationParserFactory;

/**
 * A custom annotation factory for instances of
 * <code>com.sun.xml.xsom</code> package.
 * 
 * @see XSDAnnotationParser
 */
public class AnnotationFactory implements AnnotationParserFactory {

	@Override
	public AnnotationParser create() {
		// Each call returns a new parser, so no parser state is shared.
		return new XSDAnnotationParser();
	}

}
