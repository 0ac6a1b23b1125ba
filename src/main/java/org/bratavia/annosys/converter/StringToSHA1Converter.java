/*
 * Turns a plain String into a password hash via ApacheSHA1PasswordService for data binding, with
 * String as both the source and the target type.
 */
package org.bratavia.annosys.converter;

import org.bratavia.annosys.security.shiro.ApacheSHA1PasswordService;
import org.eclipse.core.databinding.conversion.IConverter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StringToSHA1Converter implements IConverter {
	final static Logger logger = LoggerFactory.getLogger(StringToSHA1Converter.class);
	/**
	 * Marker for values treated as already hashed; convert returns strings beginning with it
	 * unchanged.
	 */
	public static final String prefix = "{SHA}";
	
	public StringToSHA1Converter() {
		logger.debug("StringToSHA1Converter()");
	}
	
	@Override
	public Object getFromType() {
		logger.debug("getFromType()");
		return String.class;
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
		if(fromObject instanceof String) {
			result = (String) fromObject;
			// Input already starting with the prefix is not hashed a second time; null or
			// non-String input returns null.
			if(!result.startsWith(prefix))
				result = new ApacheSHA1PasswordService().encryptPassword(result);
		}
		logger.debug("convert().returns {}", result);
		return result;
	}

}
