package org.bratavia.annosys.views;

import org.eclipse.swt.widgets.Composite;

/**
 * The LabelPreviewPart is a LabelViewPage with a preview top bar.
 */
public class LabelPreviewPart extends LabelViewPage {

	public LabelPreviewPart() {
		super();
	}
	
	/**
	 * Create the PreviewTopBarComposite.
	 * 
	 * @param parent parental instance.
	 */
	@Override
	protected void createTopBar(Composite parent) {
		// The bar is created as a child of the parent and is given this page as its owner.
		new PreviewTopBarComposite(parent, this);
	}

}
