/*
 * Shows one annotation in a multi-page editor that has a single read-only page. init names the
 * part after its input. createPages then adds an AnnotationViewPage that gets this editor's own
 * input. The save actions do nothing.
 */
package org.bratavia.annosys.views;

import org.bratavia.annosys.models.Annotation;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Read-only view of a published annotation.
 * 
 * @see CurationAnnotationView
 */
public class AnnotationView extends MultiPageEditorPart {

	/** Generated serial Version UID. */
	private static final long serialVersionUID = -4622395441851375339L;

	/** Slf4j Logger. */
	static final Logger logger = LoggerFactory.getLogger(AnnotationView.class);

	/** The view ID.*/
	public static final String ID = "org.bratavia.annosys.views.AnnotationView"; //$NON-NLS-1$

	/** Annotation view page.*/
	private AnnotationViewPage annotationViewPage;

	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		super.init(site, input);
		// The tab title comes from the input's name, so the input must be set by super.init first.
		setPartName(input.getName());
	}

	@Override
	protected void createPages() {
		try {
			createPageAnnotationView();
		} catch (PartInitException e) {
			// A failure while building the page opens an error dialog and does not propagate, so
			// the editor opens with no pages.
			ErrorDialog.openError(
					getSite().getShell(),
					"Error creating nested text editor", //$NON-NLS-1$
					null,
					e.getStatus());
		}
	}

	void createPageAnnotationView() throws PartInitException {
		setAnnotationViewPage(new AnnotationViewPage());
		// The page is given this editor's input, and the returned index is needed to set that
		// page's title.
		int index = addPage(getAnnotationViewPage(), getEditorInput());
		// Resolves to the field AnnotationViewPageLabel_PageText in Messages.
		setPageText(index, Messages.getLabel("AnnotationViewPage", "PageText")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/**
	 * Nothing is ever changed here, so there is nothing to write back.
	 */
	@Override
	public void doSave(IProgressMonitor monitor) {

	}

	@Override
	public void doSaveAs() {

	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	/**
	 * Get the annotation from the view's editor input.
	 * @return the annotation.
	 */
	public Annotation getAnnotation() {
		// The input must be an AnnotationEditorInput, or the cast throws ClassCastException.
		return ((AnnotationEditorInput) getEditorInput()).getAnnotation();
	}

	public AnnotationViewPage getAnnotationViewPage() {
		return annotationViewPage;
	}

	protected void setAnnotationViewPage(AnnotationViewPage annotationViewPage) {
		this.annotationViewPage = annotationViewPage;
	}
}
