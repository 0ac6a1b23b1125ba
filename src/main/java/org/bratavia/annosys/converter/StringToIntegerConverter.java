/*
 * Parses String values into Integer objects for data binding, the reverse of the Integer-to-String
 * converter in this package, with String as the source type and Integer as the target type.
 */
package org.bratavia.annosys.converter;

import org.eclipse.core.databinding.conversion.IConverter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StringToIntegerConverter implements IConverter {
	final static Logger logger = LoggerFactory.getLogger(StringToIntegerConverter.class);

	public StringToIntegerConverter() {
		logger.debug("StringToIntegerConverter()");
	}
	
	@Override
	public Object getFromType() {
		logger.debug("getFromType()");
		return String.class;
	}

	@Override
	public Object getToType() {
		logger.debug("getToType()");
		return Integer.class;
	}

	@Override
	public Object convert(Object fromObject) {
		logger.debug("convert({})", fromObject);
		
		Integer result = null;
		if(fromObject instanceof String) {
			// Unparseable text such as "12a" is caught and logged as a warning, so convert returns
			// null instead of throwing; non-String or null input also yields null.
			try {
				result = Integer.parseInt((String)fromObject);
			} catch (NumberFormatException e) {
				logger.warn("convert({}).Error converting to Integer!", fromObject, e);
			}
			
		}
		logger.debug("convert().returns {}", result);
		return result;
	}

}
