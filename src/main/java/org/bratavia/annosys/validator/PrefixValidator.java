/*
 * Validates that a data-binding input is a String beginning with the prefix given at construction;
 * a match gives OK, a mismatch a cancel status whose localized message is formatted with the
 * prefix, and any exception an error status carrying that exception.
 */
package org.bratavia.annosys.validator;

import org.bratavia.annosys.views.Messages;
import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.runtime.IStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Validator to check a String starts with a specific prefix.
 * 
 * 
 */
public class PrefixValidator implements IValidator {

	final static Logger logger = LoggerFactory.getLogger(PrefixValidator.class);

	/**
	 * The prefix to check.
	 */
	private String prefix;

	/**
	 * Constructor.
	 * 
	 * @param prefix
	 */
	public PrefixValidator(String prefix) {
		super();
		logger.debug("PrefixValidator({})", prefix);
		setPrefix(prefix);
	}

	public IStatus validate(Object value) {
		logger.debug("validate({})", value);
		IStatus result = null;
		String validateValue = null;
		try {
			if (value instanceof String) {
				validateValue = (String) value;
			}
			// A non-String value leaves validateValue null, and a null prefix makes startsWith
			// throw; both cases reach the catch and give an error status. Example: with prefix
			// "abc", "abcd" is OK and "xabc" is cancelled.
			if (validateValue.startsWith(prefix)) {
				result = ValidationStatus.ok();
			} else {
				result = ValidationStatus.cancel(String.format(Messages
						.getLabel(this.getClass().getSimpleName(),
								"Message_CANCEL"), prefix));
			}
		} catch (Exception e) {
			result = ValidationStatus.error(String.format(Messages.getLabel(
					this.getClass().getSimpleName(), "Message_ERROR"), value),
					e);
		}
		logger.debug("validate().returns {}", result);
		return result;
	}

	/**
	 * @return The prefix to check.
	 */
	public String getPrefix() {
		return prefix;
	}

	/**
	 * @param prefix
	 *            The prefix to set.
	 */
	protected void setPrefix(String prefix) {
		this.prefix = prefix;
	}

}
