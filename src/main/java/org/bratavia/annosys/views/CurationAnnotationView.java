/*
 * Hosts the curation review as a multi-page editor that adds a single page. init names the part
 * after its input, then createPages builds a CurationAnnotationViewPage on the same editor input.
 * The record and the curation annotation are read back from that input, which must therefore be a
 * CurationAnnotationEditorInput. Save and Save As do nothing.
 */
package org.bratavia.annosys.views;

import org.bratavia.annosys.models.Annotation;
import org.bratavia.annosys.models.Record;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Annotation view for review tool
 * 
 * @see org.eclipse.ui.part.EditorPart
 * @see org.eclipse.ui.part.MultiPageEditorPart
 * @see org.eclipse.ui.part.WorkbenchPart
 * @see org.eclipse.ui.part.ViewPart
 * @see org.eclipse.ui.part.MultiPageEditorPart
 * 
 */
public class CurationAnnotationView extends MultiPageEditorPart {

	/** Generated serial Version UID. */
	private static final long serialVersionUID = 6514813199575807774L;

	/** Slf4j Logger. */
	static final Logger logger = LoggerFactory.getLogger(CurationAnnotationView.class);

	/** The view ID.*/
	public static final String ID = "org.bratavia.annosys.views.CurationAnnotationView"; //$NON-NLS-1$

	/** Annotation view page.*/
	private CurationAnnotationViewPage curationAnnotationViewPage;
	
	/** Label view page.*/
	private LabelViewPage labelViewPage;
	
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		super.init(site, input);
		// The part name is set only after super.init has stored the site and the input.
		setPartName(input.getName());
	}
	@Override
	protected void createPages() {
		try {
			createPageAnnotationView();
		} catch (PartInitException e) {
			// A page that fails to initialise is reported in a dialog instead of aborting the
			// editor, which is then left without a page.
			ErrorDialog.openError(
					getSite().getShell(),
					"Error creating nested text editor", //$NON-NLS-1$
					null,
					e.getStatus());
		}
	}

	void createPageAnnotationView()  throws PartInitException {
		setCurationAnnotationViewPage(new CurationAnnotationViewPage());
		// addPage returns the new page's index, which setPageText needs in order to label that
		// tab.
		int index = addPage(getCurationAnnotationViewPage(), getEditorInput());
		setPageText(index, Messages.getLabel("CurationAnnotationViewPage","PageText")); //$NON-NLS-1$ //$NON-NLS-2$
	}
	
	void createPageLabelView()  throws PartInitException {
	}
	
	@Override
	public void doSave(IProgressMonitor monitor) {

	}

	@Override
	public void doSaveAs() {

	}

	@Override
	public boolean isSaveAsAllowed() {
		// Save As is disabled, and doSave and doSaveAs leave the editor unchanged.
		return false;
	}
	
	public Record getRecord() {
		// Throws ClassCastException if the editor was opened with any other input type;
		// getCurationAnnotation casts the same way.
		return ((CurationAnnotationEditorInput) getEditorInput()).getRecord();
	}
	
	/**
	 * Get the annotation from the view's editor input.
	 * @return the annotation.
	 */
	public Annotation getCurationAnnotation() {
		return ((CurationAnnotationEditorInput) getEditorInput()).getCurationAnnotation();
	}
	
	public CurationAnnotationViewPage getCurationAnnotationViewPage() {
		return curationAnnotationViewPage;
	}
	
	protected void setCurationAnnotationViewPage(
			CurationAnnotationViewPage curationAnnotationViewPage) {
		this.curationAnnotationViewPage = curationAnnotationViewPage;
	}

	public LabelViewPage getLabelViewPage() {
		return labelViewPage;
	}
	
	protected void setLabelViewPage(LabelViewPage labelViewPage) {
		this.labelViewPage = labelViewPage;
	}
	
}
