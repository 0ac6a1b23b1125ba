package org.bratavia.annosys.views;

import org.bratavia.annosys.models.CurationAnnotation;
import org.bratavia.annosys.models.GUIDException;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A composite for viewing and editing annotations that contain general comments and data selectors.
 * 
 * 
 *
 */
public class CurationAnnotationViewerComposite extends AbstractAnnotationEditorComposite {

	/** Generated serial version id. */
	private static final long serialVersionUID = -1581024160000317785L;

	/** Slf4j Logger. */
	static final Logger logger = LoggerFactory.getLogger(CurationAnnotationViewerComposite.class);
	
	/**
	 * Creates a composite for viewing and editing annotations that contain 
	 * general comments and data selectors.
	 * @param parent the parent composite.
	 * @param editorPart the editor part.
	 */
	public CurationAnnotationViewerComposite(Composite parent, AnnotationEditorPart editorPart) {
		super(parent, editorPart);
	}

	@Override
	protected void createCommentComposite()  {
		// The composite must be made expandable before its text fields are filled.
		setAnnotationCommentComposite(new CurationAnnotationCommentComposite(getExpandBar(), getEditorPage()));
		getAnnotationCommentComposite().makeExpandable(getExpandBar(), null, true);
		
		// fill the comment fields from the curation and the curated annotation
		if (getAnnotation() != null && getAnnotation() instanceof CurationAnnotation) {
			CurationAnnotation curationAnnotation = getAnnotation(); 
			if (curationAnnotation.getGeneralComment() == null) {
				getAnnotationCommentComposite().getGeneralComment().setText("");
			} else {
				getAnnotationCommentComposite().getGeneralComment().setText(curationAnnotation.getGeneralComment());
			}
			// A GUIDException while resolving the curated annotation is only logged and the
			// private comment stays unfilled.
			try {
				if (curationAnnotation.getCuratedAnnotation().getGeneralComment() == null) {
					getAnnotationCommentComposite().getPrivateComment().setText("");
				} else {
					getAnnotationCommentComposite().getPrivateComment().setText(
							curationAnnotation.getCuratedAnnotation().getGeneralComment());
				}
			} catch (GUIDException e) {
				logger.error("createCommentComposite().Error getting curated annotation", e);
			}
		}
	}
	
	@Override
	protected void createViewer() {
		setAnnotationColumnViewerComposite(new CurationAnnotationTableViewerComposite(getExpandBar(), getEditorPage()));
		getAnnotationColumnViewerComposite().makeExpandable(getExpandBar(), null, true);
	}

	@Override
	public CurationAnnotationEditorInput getEditorInput() {
		return (CurationAnnotationEditorInput) getEditorPage().getEditorInput();
	}
	
	@Override
	public CurationAnnotation getAnnotation() {
		// Reads from the editor page's input, so the page must have its input before this
		// composite queries it.
		return getEditorInput().getCurationAnnotation();
	}
}
