/*
 * Shows one checkbox for each annotation type of the "abcd2.06b" schema, three to a row.
 * getCheckboxValues returns the type names of the ticked boxes.
 */
package org.bratavia.annosys.views.search;

import java.util.LinkedList;
import java.util.List;

import org.bratavia.annosys.models.AnnotationType;
import org.bratavia.annosys.views.Messages;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class AnnotationCheckboxGroup extends Group implements Checkboxes {
	private static final long serialVersionUID = -549866805776872354L;
	private Button[] checkboxes;
	private final String schemaPrefix = "abcd2.06b";

	public AnnotationCheckboxGroup(Composite parent, String name) {
		super(parent, SWT.SHADOW_ETCHED_IN);
		setText(name);
		// Takes both columns of the parent's two-column grid, so it spans the whole form width.
		GridDataFactory.swtDefaults().span(2, 1).applyTo(this);
		setLayout(new GridLayout(3, false));

		List<String> types = AnnotationType.getTypes(schemaPrefix);
		checkboxes = new Button[types.size()];
		for (int i = 0; i < types.size(); i++) {
			checkboxes[i] = new Button(this, SWT.CHECK);
			checkboxes[i].setText(Messages.getLabel("AnnotationType", types.get(i)));
		}
	}

	@Override
	public List<String> getCheckboxValues() {
		// Box i is matched to entry i, so AnnotationType.getTypes must return the same types in
		// the same order as it did when the boxes were built.
		List<String> types = AnnotationType.getTypes(schemaPrefix);

		List<String> values = new LinkedList<String>();
		for (int i = 0; i < checkboxes.length; i++) {
			if (checkboxes[i].getSelection())
				values.add(types.get(i));
		}
		return values;
	}

}
