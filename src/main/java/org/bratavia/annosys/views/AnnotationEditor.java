/*
 * Multi-page workbench editor for one annotation on a record, with a form page and an XML page
 * that share one AnnotationEditorInput holding the record and the annotation. init can switch the
 * input to the current record version after asking the user, and createPages wires each page's
 * type selector to notify both pages. The dirty state is derived rather than tracked: the
 * annotation is on a current record and has at least one annotated element, and updateDirty fires
 * PROP_DIRTY only when that result changes. doSave publishes the annotation with the private
 * comment and optional contact emails, closes this editor, shows the publication result and
 * reopens an editor on the published annotation.
 */
package org.bratavia.annosys.views;

import java.util.Collections;
import java.util.List;

import org.bratavia.annosys.commands.OpenEditorHandler;
import org.bratavia.annosys.models.Annotation;
import org.bratavia.annosys.models.AnnotationStore;
import org.bratavia.annosys.models.AnnotationStoreException;
import org.bratavia.annosys.models.AnnotationStoreFactory;
import org.bratavia.annosys.models.Config;
import org.bratavia.annosys.models.GUIDException;
import org.bratavia.annosys.models.Namespaces;
import org.bratavia.annosys.models.Record;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnnotationEditor extends MultiPageEditorPart {
	
	private static final long serialVersionUID = 5153196994834894335L;
	
	static final Logger logger = LoggerFactory.getLogger(AnnotationEditor.class);
	public final static String ID = "org.bratavia.annosys.views.AnnotationEditor";
	private AnnotationEditorPart annotationEditorPart;
	private AnnotationXMLEditorPage annotationXMLEditorPage;
	/**
	 * Last dirty value reported to the workbench; updateDirty compares against it so the property
	 * event is sent only on a change.
	 */
	private boolean dirty = false;
	
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		logger.debug("init( {}, {})", site, input);
		// The input must be an AnnotationEditorInput, or this cast throws.
		AnnotationEditorInput editorInput = (AnnotationEditorInput)input;
		if (editorInput.hasRecords()) {
			// For a historic record the user may switch to the current version; any other choice
			// keeps the historic record, for which isDirty stays false and doSave does nothing.
			if (!editorInput.getRecord().isCurrentVersion()) {
				// Check if history was selected
				logger.debug("init(): input is not current record version "+editorInput.getRecord());
				try {
					logger.debug("init(): getActivePage() {}", PlatformUI.getWorkbench().getActiveWorkbenchWindow());
					logger.debug("init(): getActivePage().getShell() {}", PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
					AnnotationEditorCurrentVersionQuestionDialog dialog = new AnnotationEditorCurrentVersionQuestionDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell() );
					if (dialog.open() == AnnotationEditorCurrentVersionQuestionDialog.CURRENTVERSION_BUTTON_ID) {
						// change to current version
						logger.debug("init(): change to current version "+editorInput.getRecord());
						editorInput.updateRecord();
					}
				} catch (GUIDException e) {
					// A GUIDException from the dialog or updateRecord is printed and init
					// continues with the record it already had.
					e.printStackTrace();
				}
			}
		}
		// super.init stores the input, which may have just been switched to the current version,
		// before the part name is taken from it.
		super.init(site, input);
		this.setPartName(input.getName());
	}
	
	protected void createPages() {
		logger.debug("createPages()");
		try {
			// only create the annotation editor page for record formats with known namespace prefixes
			if (!Namespaces.getInstance().listPrefixes( this.getRecord().getNamespaceURI() ).isEmpty()) {
				this.createPageAnnotationEditor();
			}
			else {
				logger.error("createPages(): "+"Record format unknown !");
			}
			this.createPageXMLEditor();
			
			// Each page's type selector notifies both pages, so choosing an annotation type on one
			// page also updates the other.
			if (this.getAnnotationEditorPart() != null) {
				this.addPageChangedListener(this.getAnnotationEditorPart());
				this.getAnnotationEditorPart().getAnnotationTypeSelectorComposite().addSelectionChangedListener(this.getAnnotationEditorPart());
				if (this.getAnnotationXMLEditorPage() != null) {
					this.getAnnotationEditorPart().getAnnotationTypeSelectorComposite().addSelectionChangedListener(this.getAnnotationXMLEditorPage());
				}
			}
			if (this.getAnnotationXMLEditorPage() != null) {
				this.addPageChangedListener(this.getAnnotationXMLEditorPage());
				this.getAnnotationXMLEditorPage().getAnnotationTypeSelectorComposite().addSelectionChangedListener(this.getAnnotationXMLEditorPage());
				if (this.getAnnotationEditorPart() != null) {
					this.getAnnotationXMLEditorPage().getAnnotationTypeSelectorComposite().addSelectionChangedListener(this.getAnnotationEditorPart());
				}
			}
		} catch (PartInitException e) {
			// A PartInitException from either addPage ends page creation and skips the remaining
			// listener wiring.
			ErrorDialog.openError(getSite().getShell(),
					"Error creating nested text editor", null, e.getStatus());
		}
	}
	
	void createPageAnnotationEditor() throws PartInitException {
		this.setAnnotationEditorPart(new AnnotationEditorPage());
		int index = this.addPage(this.getAnnotationEditorPart(), this.getEditorInput());
		this.setPageText(index, Messages.getLabel("AnnotationEditorPage", "PageText"));
	}
	
	void createPageXMLEditor() throws PartInitException {
		this.setAnnotationXMLEditorPage(new AnnotationXMLEditorPage());
		int index = this.addPage(this.getAnnotationXMLEditorPage(), this.getEditorInput());
		this.setPageText(index, Messages.getLabel("XMLEditorPage", "PageText"));
	}
	
	public void refresh() {
		logger.debug("refresh()");
		if (this.getAnnotationEditorPart() != null) {
			logger.debug("getAnnotationEditorPage().refresh() called by refresh()");
			this.getAnnotationEditorPart().refresh();
		}
		if (this.getAnnotationXMLEditorPage() != null) {
			logger.debug("getAnnotationXMLEditorPage().refresh() called by refresh()");
			this.getAnnotationXMLEditorPage().refresh();
		}
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
		logger.debug("doSave( "+monitor.toString()+")");
		
		// Saving needs the same conditions as isDirty: an annotation, a current record version and
		// at least one annotated element; otherwise doSave does nothing.
		if ( this.getAnnotation() != null && this.getRecord().isCurrentVersion() && !this.getAnnotation().listAnnotatedElements().isEmpty() ) {
			try {
				
				// The contact list stays empty unless this is a test version; there the dialog is
				// filled with the record's contact names and the configured default mail address
				// for both contacts, and cancelling keeps the list empty.
				List<String> contactEmails = Collections.emptyList();
				if (Config.getInstance().isTestVersion()) {
					NotificationDialog dialog = new NotificationDialog(this.getSite().getShell());
			        
			        Record record = this.getRecord();
		        	String contentContactEmail = Config.getInstance().getMessageDefaultMailAddress();
		        	String contentContactName  = record.getContentContactName();
		        	String technicalContactEmail = Config.getInstance().getMessageDefaultMailAddress();
		        	String technicalContactName = record.getTechnicalContactName();
		    		dialog.setContentContact(contentContactName, contentContactEmail);
		    		dialog.setTechnicalContact(technicalContactName, technicalContactEmail);
		        	
			        if (dialog.open() == Window.OK) {
				        contactEmails = dialog.getContactEmails();
			        }
				}
				
				AnnotationStore store = AnnotationStoreFactory.getInstance();
				// Without a form page (unknown record format) there is no private comment, so an
				// empty one is published.
				String privateCommentText = "";
				if (this.getAnnotationEditorPart() != null) {
					privateCommentText = this.getAnnotationEditorPart().getAnnotationEditorComposite().getAnnotationCommentComposite().getPrivateComment().getText();
				}
				// publish returns a new annotation, which replaces the one in the editor input
				// before the dirty state is recomputed.
				Annotation publishedAnnotation = store.publish(this.getAnnotation(), privateCommentText, contactEmails);
				this.setAnnotation(publishedAnnotation);
				logger.debug("doSave().Annotation published {}", this.getAnnotation());
				this.updateDirty();
				
				// Close the current annotation editor, reopen it with updated record and annotation
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				// Passing false closes without a save prompt; the published annotation is then
				// shown in a fresh editor.
				page.closeEditor(this, false);
				

				boolean isPrimaryAnn = true;
				PublicationInfoDialog dialog = new PublicationInfoDialog(this.getEditorSite().getShell(), this.getAnnotation());
				dialog.open();
				OpenEditorHandler.openEditor((List)null, this.getAnnotation(), isPrimaryAnn, false);
            } catch (AnnotationStoreException e) {
            	// On a publish failure the error dialog is shown; a GUIDException while building
            	// it is only printed.
            	logger.error("Annotation {} could not be published.", this.getAnnotation());
            	try {
	            	PublicationErrorDialog dialog = new PublicationErrorDialog(this.getEditorSite().getShell(), this.getAnnotation());
	            	dialog.open();
            	}
            	catch (GUIDException ex) {
            		ex.printStackTrace();
            	}
            } catch (GUIDException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				logger.error("doSave("+monitor+")."+"Error opening annotation view !", e);
			}
		}
    }

	/**
	 * Delegates save-as to both editor pages.
	 */
	public void doSaveAs() {
		this.getAnnotationEditorPart().doSaveAs();
		this.getAnnotationXMLEditorPage().doSaveAs();
	}

	public boolean isSaveAsAllowed() {
		// Save As is never offered, so the workbench does not call doSaveAs.
		return false;
	}

	public AnnotationEditorPart getAnnotationEditorPart() {
		return annotationEditorPart;
	}

	protected void setAnnotationEditorPart(AnnotationEditorPart annotationEditorPart) {
		this.annotationEditorPart = annotationEditorPart;
	}

	public AnnotationXMLEditorPage getAnnotationXMLEditorPage() {
		return annotationXMLEditorPage;
	}

	protected void setAnnotationXMLEditorPage(AnnotationXMLEditorPage annotationXMLEditorPage) {
		this.annotationXMLEditorPage = annotationXMLEditorPage;
	}

	@Override
	public AnnotationEditorInput getEditorInput() {
		return (AnnotationEditorInput)super.getEditorInput();
	}
	
	public Annotation getAnnotation() {
		return this.getEditorInput().getAnnotation();
	}
	
	protected void setAnnotation(Annotation annotation) {
		this.getEditorInput().setAnnotation( annotation );
	}
	
	public Record getRecord() {
		return this.getEditorInput().getRecord();
	}
	
	public List<Record> getRecords() {
		return this.getEditorInput().getRecords();
	}
	
	@Override
	public boolean isDirty() {
		boolean result = false;
		if (this.getAnnotation() != null && this.getRecord().isCurrentVersion()) {
			result = this.getAnnotation().hasAnnotatedElements();
		}
		logger.debug("isDirty() returns "+result);
		return result;
	}
	
	public void updateDirty() {
		boolean isDirty = this.isDirty();
		logger.debug("updateDirty().isDirty()="+isDirty+" this.dirty="+this.dirty);
		// The event fires only on a change; for example the first added element turns isDirty from
		// false to true and fires PROP_DIRTY, while a second element leaves it true and fires
		// nothing.
		if ( isDirty != this.dirty ) {
			this.dirty = isDirty;
			logger.debug("updateDirty(): Vor firePropertyChange(PROP_DIRTY)");
			this.firePropertyChange(PROP_DIRTY);
			logger.debug("updateDirty(): Nach firePropertyChange(PROP_DIRTY)");
		}
	}
	
	@Override
	public void dispose() {
		// Removes the page-changed listeners added in createPages before the pages are disposed.
		if (this.getAnnotationEditorPart() != null) {
			this.removePageChangedListener(this.getAnnotationEditorPart());
		}
		if (this.getAnnotationXMLEditorPage() != null) {
			this.removePageChangedListener(this.getAnnotationXMLEditorPage());
		}
		super.dispose();
	}
}
