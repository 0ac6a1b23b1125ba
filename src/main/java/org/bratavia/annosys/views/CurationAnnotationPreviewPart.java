/*
 * Preview variant of the curation view page, which draws a light grey background and a preview top
 * bar in place of the default one.
 */
package org.bratavia.annosys.views;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

public class CurationAnnotationPreviewPart 
extends CurationAnnotationViewPage
{
	private static final long serialVersionUID = 175787120455276366L;

	/**
	 * A single colour, RGB 222/222/222, is shared by every instance.
	 */
	private static final Color LIGHT_GREY = new Color(null, 222, 222, 222);
	
	@Override
	public void createPartControl(Composite parent) 
	{
		super.createPartControl(parent);
		// The background is set after the inherited setup, which is where the main composite comes
		// into existence.
		getMainComposite().setBackground(LIGHT_GREY);
	}
	
	@Override
	protected void createTopBar(Composite parent) 
	{
		new PreviewTopBarComposite(parent, this);
	}
}
