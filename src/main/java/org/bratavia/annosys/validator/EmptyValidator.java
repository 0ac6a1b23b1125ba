/*
 * Validates data-binding input as a non-empty String: the status starts as cancel with a localized
 * message and becomes OK only when the value is a String of length above zero.
 */
package org.bratavia.annosys.validator;

import org.bratavia.annosys.views.Messages;
import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.runtime.IStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Validator to check a String is not empty.
 * 
 */
public class EmptyValidator implements IValidator {

	final static Logger logger = LoggerFactory
			.getLogger(EmptyValidator.class);

	public EmptyValidator() {
		super();
		logger.debug("EmptyValidator()");
	}

	public IStatus validate(Object value) {
		logger.debug("validate({})", value);
		// Cancel is the default, so null, any non-String value and a zero-length String all fail;
		// a String of only blanks passes, since only the length is checked.
		IStatus result = ValidationStatus.cancel(Messages.getLabel(
				this.getClass().getSimpleName(), "Message_CANCEL"));
		if ((value != null) && (value instanceof String)
				&& (!((String) value).isEmpty())) {
			result = ValidationStatus.ok();
		}
		logger.debug("validate().returns {}", result);
		return result;
	}

}
