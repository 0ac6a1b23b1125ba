package org.bratavia.annosys.views;

import org.eclipse.ui.PartInitException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An editor with two pages that share one input: the annotation preview and the label preview.
 * Saving publishes the annotation.
 * 
 * @see CurationAnnotationPreview
 */
public class AnnotationPreview
extends AnnotationEditor
{
	private static final long serialVersionUID = -8400466785441427530L;

	public Logger logger = LoggerFactory.getLogger(AnnotationPreview.class);

	public static final String ID = "org.bratavia.annosys.views.AnnotationPreview";

	@Override
	protected void createPages()
	{
		try
		{
			AnnotationEditorInput input = getEditorInput();
			AnnotationPreviewPart annotationPreviewPart = new AnnotationPreviewPart();
			// Both pages get the same input object, so they show one annotation.
			int annotationIndex = addPage(annotationPreviewPart, input);
			int labelIndex = addPage(new LabelPreviewPart(), input);
			setPageText(annotationIndex, "Annotation Preview");
			setPageText(labelIndex, "Label Preview");

			// Only the annotation preview page is registered as the annotation editor part; its
			// comment composite supplies the private comment when publishing.
			setAnnotationEditorPart(annotationPreviewPart);
		}
		catch (PartInitException e)
		{
			// If either page fails, the error is only printed and no annotation editor part is
			// set.
			e.printStackTrace();
		}
	}
}
