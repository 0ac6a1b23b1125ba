/*
 * Checks that an input, given as a String or an Integer, lies within an inclusive integer range.
 * Strings are parsed through StringToIntegerConverter before the comparison; in range gives OK,
 * out of range a cancel status whose message is formatted with both bounds, and any exception an
 * error status. Bounds default to the full int range and can only be narrowed through the
 * constructor.
 */
package org.bratavia.annosys.validator;

import org.bratavia.annosys.converter.StringToIntegerConverter;
import org.bratavia.annosys.views.Messages;
import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.runtime.IStatus;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Validator to check input is integer between lower and upper limit.
 * 
 */
public class IntegerValidator implements IValidator {

	final static Logger logger = LoggerFactory
			.getLogger(IntegerValidator.class);

	private Integer minValue = Integer.MIN_VALUE;

	private Integer maxValue = Integer.MAX_VALUE;

	public IntegerValidator() {
		super();
		logger.debug("IntegerValidator()");
	}

	/**
	 * A null argument keeps the matching default bound, so new IntegerValidator(1, null) accepts 1
	 * up to Integer.MAX_VALUE.
	 */
	public IntegerValidator(Integer minValue, Integer maxValue) {
		super();
		logger.debug("IntegerValidator({},{})", minValue, maxValue);
		if (minValue != null) {
			this.setMinValue(minValue);
		}
		if (maxValue != null) {
			this.setMaxValue(maxValue);
		}
	}

	public IStatus validate(Object value) {
		logger.debug("validate({})", value);
		IStatus result = null;
		Integer validateValue = null;
		try {
			if (value instanceof String) {
				validateValue = (Integer) (new StringToIntegerConverter())
						.convert(value);
			}
			if (value instanceof Integer) {
				validateValue = (Integer) value;
			}
			// Both bounds are inclusive: with 1 and 10, "10" is OK and "11" cancels with a message
			// formatted with 1 and 10. A value that is neither a String nor an Integer leaves
			// validateValue null, and unboxing it here throws, which lands in the catch below.
			if ((validateValue >= this.getMinValue())
					&& (validateValue <= this.getMaxValue())) {
				result = ValidationStatus.ok();
			} else {
				result = ValidationStatus.cancel(String.format(Messages
						.getLabel(this.getClass().getSimpleName(),
								"Message_CANCEL"), this.getMinValue(), this
						.getMaxValue()));
			}
		} catch (Exception e) {
			result = ValidationStatus.error(String.format(Messages.getLabel(
					this.getClass().getSimpleName(), "Message_ERROR"), value,
					e));
		}
		logger.debug("validate().returns {}", result);
		return result;
	}

	/**
	 * @return the minValue
	 */
	public Integer getMinValue() {
		return minValue;
	}

	/**
	 * @param minValue
	 *            the minValue to set
	 */
	protected void setMinValue(Integer minValue) {
		this.minValue = minValue;
	}

	/**
	 * @return the maxValue
	 */
	public Integer getMaxValue() {
		return maxValue;
	}

	/**
	 * @param maxValue
	 *            the maxValue to set
	 */
	protected void setMaxValue(Integer maxValue) {
		this.maxValue = maxValue;
	}

}
