package org.bratavia.annosys.views;

import java.util.List;

import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboBoxViewerCellEditor;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

/**
 * ComboBoxViewerCellEditor to choose the value of an element whose values are restricted by the
 * configuration or the schema. The values are Strings, and so is the value of the editor.
 * 
 * @see AnnotationElementValueEditingSupport
 */
public class RestrictionComboBoxViewerCellEditor extends ComboBoxViewerCellEditor {

	private static final long serialVersionUID = -7263000409004620624L;

	/**
	 * @param parent the parent control
	 * @param restrictions the values to choose from
	 */
	public RestrictionComboBoxViewerCellEditor(Composite parent, List<String> restrictions) {
		// READ_ONLY allows only the listed restrictions to be chosen; free text cannot be typed.
		super(parent, SWT.READ_ONLY);
		setContentProvider(ArrayContentProvider.getInstance());
		setLabelProvider(new LabelProvider());
		// The list itself is the input. ArrayContentProvider turns it into the entries, and the
		// plain LabelProvider shows each String as it is.
		setInput(restrictions);
	}
}
