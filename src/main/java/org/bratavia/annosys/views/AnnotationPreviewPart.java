package org.bratavia.annosys.views;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;

/**
 * The annotation page of an {@link AnnotationPreview}: the annotation view with a preview top bar
 * on a grey background, and the private comment that goes with the publication.
 * 
 * @see CurationAnnotationPreviewPart
 */
public class AnnotationPreviewPart 
extends AnnotationViewPage
{
	private static final long serialVersionUID = 3107925567306374913L;

	/**
	 * One colour (RGB 222, 222, 222) shared by every preview part.
	 */
	private static final Color LIGHT_GREY = new Color(null, 222, 222, 222);

	@Override
	public void createPartControl(Composite parent) 
	{
		super.createPartControl(parent);
		// Applied after the superclass has built the page, on its main composite.
		getMainComposite().setBackground(LIGHT_GREY);
	}

	/**
	 * AnnotationEditor.doSave publishes with the private comment of this page.
	 */
	@Override
	protected void createAnnotationEditorComposite()
	{
		super.createAnnotationEditorComposite();
		AnnotationCommentComposite commentComposite = getAnnotationEditorComposite().getAnnotationCommentComposite();
		// The private comment field is forced visible so it can be filled before saving.
		commentComposite.setVisible(commentComposite.getPrivateComment(), true);
	}

	@Override
	protected void createTopBar(Composite parent) 
	{
		// Replaces the superclass top bar with the preview bar.
		new PreviewTopBarComposite(parent, this);
	}
}
