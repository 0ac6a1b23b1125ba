/*
 * Converts Integer values to their decimal String form for data binding, reporting Integer as the
 * source type and String as the target type, and logging every call at debug level.
 */
package org.bratavia.annosys.converter;

import org.eclipse.core.databinding.conversion.IConverter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IntegerToStringConverter implements IConverter {
	final static Logger logger = LoggerFactory.getLogger(IntegerToStringConverter.class);
	
	public IntegerToStringConverter() {
		logger.debug("IntegerToStringConverter()");
	}
	
	@Override
	public Object getFromType() {
		logger.debug("getFromType()");
		return Integer.class;
	}

	@Override
	public Object getToType() {
		logger.debug("getToType()");
		return String.class;
	}

	@Override
	public Object convert(Object fromObject) {
		logger.debug("convert({})", fromObject);
		
		String result = null;
		// Any non-Integer input, including null, falls through and returns null rather than
		// throwing.
		if(fromObject instanceof Integer) {
			result = fromObject.toString();
		}
		logger.debug("convert().returns {}", result);
		return result;
	}

}
