/*
 * Lays out the curation review page on its expand bar. The parent editor part calls these factory
 * hooks, and this page fills them with curation-specific composites, each made expandable and
 * registered with this page as its control listener. No selector composite is created.
 */
package org.bratavia.annosys.views;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * View of the annotation system for review tool.
 * 
 */
public class CurationAnnotationViewPage extends AnnotationEditorPart {

	/** Generated serial id. */
	private static final long serialVersionUID = 2812887405419060538L;

	/** Slf4j Logger. */
	static final Logger logger = LoggerFactory.getLogger(CurationAnnotationViewPage.class);
	
	/** The view ID.*/
	public static final String ID = "org.bratavia.annosys.views.CurationAnnotationView"; //$NON-NLS-1$

	@Override
	protected void createAnnotationMetadataComposite() {
		// Both metadata sections are built only when the input holds a curation annotation;
		// otherwise their composites stay unset.
		if (getEditorInput().getCurationAnnotation() != null) {
			setAnnotationMetadataComposite(new CurationAnnotationMetadataComposite(getExpandBar(), this));
			getAnnotationMetadataComposite().makeExpandable(getExpandBar(), null, true);
			getAnnotationMetadataComposite().addControlListener(this);
		}
	}
	
	@Override
	protected void createCuratedAnnotationMetadataComposite() {
		if (getEditorInput().getCurationAnnotation() != null) {
			setCuratedAnnotationMetadataComposite(new CuratedAnnotationMetadataComposite(getExpandBar(), this));
			getCuratedAnnotationMetadataComposite().makeExpandable(getExpandBar(), null, true);
			getCuratedAnnotationMetadataComposite().addControlListener(this);
		}
	}

	@Override
	protected void createSelectorComposite() {
		// no selectors to be created	
	}
	@Override
	protected void createAnnotationEditorComposite()  {
		// Built whatever the input holds; its own hooks add the comment fields and the curation
		// table.
		setAnnotationEditorComposite(new CurationAnnotationViewerComposite(getExpandBar(), this));
		getAnnotationEditorComposite().makeExpandable(getExpandBar(), null, true);
		getAnnotationEditorComposite().addControlListener(this);
	}
	
	@Override
	public CurationAnnotationEditorInput getEditorInput() {
		return (CurationAnnotationEditorInput) super.getEditorInput();
	}
}
