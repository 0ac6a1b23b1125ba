package org.bratavia.annosys.views;

import org.eclipse.core.databinding.UpdateValueStrategy;
import org.eclipse.jface.viewers.DecorationContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Decoration context of one column of a column viewer: the bean property the column shows, the
 * update strategies (converters and validators) used to bind and to decorate its cells, and the
 * value of the element currently decorated.
 */
public class ViewerColumnContext extends DecorationContext {

	final static Logger logger = LoggerFactory.getLogger(ViewerColumnContext.class);

	/**
	 * Bean property shown and edited in the column.
	 */
	private String propertyName;

	private UpdateValueStrategy targetToModel;

	private UpdateValueStrategy modelToTarget;

	private DecorationUpdater decorationUpdater;

	/**
	 * Set by the label provider before each decoration.
	 */
	private Object elementValue;

	/**
	 * @param propertyName the bean property of the column
	 * @param targetToModel strategy from cell editor to bean, may be null
	 * @param modelToTarget strategy from bean to cell, may be null; its after-get validator
	 *            decorates the cells
	 * @param decorationUpdater gives the image of a validation status
	 */
	public ViewerColumnContext(String propertyName, UpdateValueStrategy targetToModel,
			UpdateValueStrategy modelToTarget, DecorationUpdater decorationUpdater) {
		logger.debug("ViewerColumnContext({})", propertyName);
		this.propertyName = propertyName;
		this.targetToModel = targetToModel;
		this.modelToTarget = modelToTarget;
		this.decorationUpdater = decorationUpdater;
		// Also stored as a property of the decoration context under "propertyName". Decorators
		// that only see the DecorationContext can read the column's property from it.
		putProperty("propertyName", propertyName);
	}

	public String getPropertyName() {
		return propertyName;
	}

	public UpdateValueStrategy getTargetToModel() {
		return targetToModel;
	}

	public UpdateValueStrategy getModelToTarget() {
		return modelToTarget;
	}

	public DecorationUpdater getDecorationUpdater() {
		return decorationUpdater;
	}

	public Object getElementValue() {
		return elementValue;
	}

	public void setElementValue(Object elementValue) {
		// One context serves every cell of the column, so this value holds only for the decoration
		// in progress. It is overwritten before the next one.
		this.elementValue = elementValue;
	}
}
