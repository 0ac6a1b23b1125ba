/*
 * Restricts the base editing support to an annotated element's value. canEdit additionally refuses
 * elements whose annotation marks them for removal. getCellEditor replaces the text editor with a
 * RestrictionComboBoxViewerCellEditor when a list of allowed values is found. That list comes from
 * a Config key built from the record's namespace prefix and the selector's property name, or
 * otherwise from the enumeration of the specification's restriction for the selector. The base
 * getValue and setValue choose the value field because of this class's type.
 */
package org.bratavia.annosys.views;

import java.util.Arrays;
import java.util.List;

import org.bratavia.annosys.models.AnnotatedElement;
import org.bratavia.annosys.models.Config;
import org.bratavia.annosys.models.ElementSelector;
import org.bratavia.annosys.models.Namespaces;
import org.bratavia.annosys.models.Specification;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * EditingSupport für die Ausprägung (Wert) des AnnotatedElement. Erbt AnnotationElementEditingSupport
 * @see org.bratavia.annosys.views.AnnotationElementEditingSupport
 * 
 */
public class AnnotationElementValueEditingSupport extends AnnotationElementEditingSupport {

	/**
	 * Zur Serialisierung ...
	 */
	private static final long serialVersionUID = -15565135054355499L;

	static final Logger logger = LoggerFactory.getLogger(AnnotationElementValueEditingSupport.class);
	
	AnnotationElementValueEditingSupport(final ColumnViewer columnViewer, final AnnotationEditorInput editorInput) {
		super(columnViewer, editorInput);
	}

	/**
	 * Gibt an, ob Wert bearbeitet werden kann.
	 * @param element
	 * @return
	 * @see org.eclipse.jface.viewers.EditingSupport#canEdit(java.lang.Object)
	 */
	@Override
	protected boolean canEdit(final Object element) {
		logger.debug("{}.canEdit({})",this.getClass().getSimpleName(),element);
		boolean result = super.canEdit(element);
		if (result){
			// Checked only after the base rules allow editing; an element marked
			// EXPECTATIONURI_REMOVE becomes read-only, while a missing element stays editable so
			// that a first value can be entered.
			AnnotatedElement annElement = getEditorInput().getAnnotation().getAnnotatedElement(element);
			logger.debug("canEdit().annElement={}",annElement);
			if (annElement != null && annElement.getExpectation().equals(AnnotatedElement.EXPECTATIONURI_REMOVE))
				result = false;
		}
		logger.debug("canEdit().returns {}",result);
		return result;
	}
	
	@Override
	protected CellEditor getCellEditor(final Object element){
		logger.debug(new StringBuilder("getCellEditor(").append(element.toString()).append(")").toString());
		// The plain text editor is kept when no selector is found or no restrictions apply.
		CellEditor cellEditor = super.getCellEditor(element);
		List<String> restrictions = null;
		ElementSelector selector = getEditElementSelector(element);
		if (selector != null){
			String configKey = null;
			// ToDo: Umstellung auf getSchemaNamespace()
			configKey = "AnnotationRestriction."+Namespaces.getInstance().getPrefix(getEditorInput().getRecord().getNamespaceURI())+"."+org.bratavia.annosys.xsd.Messages.toPropertyName(selector);
			Specification specification = Namespaces.getInstance().getNamespace(getEditorInput().getRecord().getNamespaceURI()).getSpecification();
			logger.debug(new StringBuilder("getCellEditor() configKey=").append(configKey).toString());
			// Restriktionen für die Combobox aus Config oder Spezifikation ermitteln
			if (Config.getInstance().containsKey(configKey)){
				logger.debug("getCellEditor() configKey found");
				restrictions = Arrays.asList(Config.getInstance().getStringArray(configKey));
			}
			else if (specification != null && specification.getRestriction(selector) != null) {
				logger.debug("specification available");
				logger.debug(new StringBuilder("restriction=").append(specification.getRestriction(selector)).toString());
				logger.debug(new StringBuilder("enumeration=").append(specification.getRestriction(selector).getEnumeration()).toString());
				restrictions = specification.getRestriction(selector).getEnumeration();
			}
			logger.debug(new StringBuilder("getCellEditor() restrictions=").append(restrictions).toString());
			
			// ComboBox als CellEditor verwenden falls passende specification available
			if (Config.getInstance().containsKey(configKey)
				|| (restrictions != null && !restrictions.isEmpty())
				)
					{
				cellEditor = new RestrictionComboBoxViewerCellEditor(getComposite(), restrictions);
			} 
		}
		return cellEditor;
	}

}
