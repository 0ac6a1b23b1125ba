/*
 * A read-only workbench editor that shows a message's sender and recipient and, when the message
 * refers to an annotation, a link that opens that annotation in its own editor. init only stores
 * the site and input. createPartControl then casts the input to MessageEditorInput, so the editor
 * must be opened with that input type. The save methods do nothing and isDirty always returns
 * false, so the workbench never offers to save.
 */
package org.bratavia.annosys.views;

import java.util.List;

import org.bratavia.annosys.commands.OpenEditorHandler;
import org.bratavia.annosys.models.Annotation;
import org.bratavia.annosys.models.AnnotationStoreFactory;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorPart;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MessageEditor extends EditorPart {

	final static Logger logger = LoggerFactory.getLogger(MessageEditor.class);
	
	public MessageEditor() {
		super();
	}

	@Override
	public void createPartControl(Composite parent) {
		MessageEditorInput input = (MessageEditorInput) getEditorInput();
		// Two columns pair each label with its text field.
		GridLayoutFactory.fillDefaults().numColumns(2).applyTo(parent);
		Label from = new Label(parent, SWT.NONE);
		from.setText("From:");
		Text fromText = new Text(parent, SWT.NONE);
		fromText.setText(input.getFrom());
		Label to = new Label(parent, SWT.NONE);
		to.setText("To:");
		Text toText = new Text(parent, SWT.NONE);
		toText.setText(input.getTo());
		// The link row is added only when the message carries an annotation URI.
		if (input.getAnnotationUri() != null) {
			createAnnotationEditorLink(parent, input.getAnnotationUri());
		}
	}

	private void createAnnotationEditorLink(Composite parent, final String annotationUri) {
		Link annotationLink = new Link(parent, SWT.NONE);
		// Spanning both columns puts the link on a full row below the address fields.
		GridDataFactory.swtDefaults().span(2, 1).applyTo(annotationLink);
		annotationLink.setText("<a>Open Annotation Editor</a>");
		annotationLink.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent event) {
				IWorkbenchPage activePage = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				// The annotation is looked up by URI when the link is clicked, not when the editor
				// is built, so it reflects the store at click time.
				Annotation annotation = AnnotationStoreFactory.getInstance().findAnnotation(annotationUri);
				try {
					OpenEditorHandler.openEditor((List) null, annotation, true, false);
				} catch (ExecutionException e) {
					// A failure to open is only logged; the message editor stays as it is.
					logger.error("widgetSelected:Error opening annotation view.", e);
				}
			}
		});
	}
	
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		setSite(site);
		setInput(input);
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public void doSaveAs() {
	}

	@Override
	public boolean isDirty() {
		return false;
	}

	@Override
	public boolean isSaveAsAllowed() {
		return false;
	}

	@Override
	public void setFocus() {
	}

	public static final String ID = "org.bratavia.annosys.views.messageeditor";

}
