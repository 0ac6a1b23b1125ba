/*
 * Read-only preview editor for a curation annotation. It opens two tabs that share one input, an
 * annotation preview and a label preview. The annotation preview is registered as the editor's
 * annotation part, and the title comes from the input's name.
 */
package org.bratavia.annosys.views;

import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CurationAnnotationPreview 
extends CurationAnnotationEditor 
{
	private static final long serialVersionUID = 4234872589361749048L;

	public Logger logger = LoggerFactory.getLogger(CurationAnnotationPreview.class);

	public static final String ID = "org.bratavia.annosys.views.CurationAnnotationPreview";

	@Override
	protected void createPages()
	{
		try
		{
			CurationAnnotationEditorInput input = getEditorInput();
			CurationAnnotationPreviewPart curationAnnotationPreviewPart = new CurationAnnotationPreviewPart();
			// addPage returns the tab index, which is then used to set that tab's caption.
			int annotationIndex = addPage(curationAnnotationPreviewPart, input);
			int labelIndex = addPage(new LabelPreviewPart(), input);
			setPageText(annotationIndex, "Curation Annotation Preview");
			setPageText(labelIndex, "Label Preview");

			// The annotation preview, not the label preview, is registered as the editor part.
			setAnnotationEditorPart(curationAnnotationPreviewPart);

		}        
		catch (PartInitException e)
		{
			// A PartInitException is only printed, so the editor can open with fewer than two
			// tabs.
			e.printStackTrace();
		}
	}

	public void init(IEditorSite site, IEditorInput input) throws PartInitException
	{
		super.init(site, input);
		// For a curation input, getName returns an empty string when no curation exists, which
		// leaves a blank title.
		setPartName(input.getName());
	}
}
