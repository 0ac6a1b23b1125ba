/*
 * A Group with an etched border, titled with the given name, whose two-column grid holds the
 * search rows.
 */
package org.bratavia.annosys.views.search;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;

public class AnnotationSearchFilterGroup extends Group {
	private static final long serialVersionUID = 5720135259869408391L;

	public AnnotationSearchFilterGroup(Composite parent, String name) {
		super(parent, SWT.SHADOW_ETCHED_IN);
		setText(name);
		this.setLayout(new GridLayout(2, false));
	}

}
