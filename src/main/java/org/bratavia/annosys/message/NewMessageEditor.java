/*
 * An Eclipse editor for writing a message to one agent about one annotation, driven by a
 * NewMessageEditorInput. It lays out a two-column grid: recipient, a link that opens the
 * annotation, a text body and a send button. Sending builds an AnnotationMessage from the current
 * user's agent, hands it to MessageSystem and closes the editor. There is never anything to save,
 * so the save methods do nothing and isDirty is always false.
 */
package org.bratavia.annosys.message;

import java.io.IOException;
import java.util.List;

import org.bratavia.annosys.commands.OpenEditorHandler;
import org.bratavia.annosys.models.Agent;
import org.bratavia.annosys.models.Annotation;
import org.bratavia.annosys.models.AuthStoreException;
import org.bratavia.annosys.models.GUIDException;
import org.bratavia.annosys.models.UserProfile;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.layout.GridLayoutFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.part.EditorPart;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NewMessageEditor extends EditorPart {

	final static Logger logger = LoggerFactory.getLogger(NewMessageEditor.class);
	
	public static final String ID = "org.bratavia.annosys.message.newmessageeditor";
	
	
	private Text messageBody;
	
	/**
	 * Keeps a reference to the editor for the send listener, where this would mean the listener
	 * itself.
	 */
	private IEditorPart thisEditor = this;
	
	@Override
	public void createPartControl(Composite parent) {
		
		// Two columns so each label and its value share a row; the body spans both.
		GridLayoutFactory.swtDefaults().numColumns(2).applyTo(parent);
		
		// The cast requires the editor to have been opened with a NewMessageEditorInput, otherwise
		// a ClassCastException is thrown.
		final NewMessageEditorInput input = (NewMessageEditorInput)getEditorInput();
		
		Text to = new Text(parent, SWT.READ_ONLY); 
		to.setText("To:");
		Text toText = new Text(parent, SWT.READ_ONLY);
		toText.setText(input.getTo().getName());
		
		createAnnotationEditorLink(parent, input.getAnnotation());
		
		
		this.messageBody  = new Text(parent, SWT.BORDER | SWT.MULTI);
		// The body spans both columns, with a preferred size of 500 by 200 pixels.
		GridDataFactory.swtDefaults().span(2, 1).hint(500, 200).applyTo(this.messageBody );
		
		
		Button sendButton = new Button(parent, SWT.PUSH);
		sendButton.setText("Senden");
		
		sendButton.addSelectionListener(new SelectionAdapter() {

			@Override
			public void widgetSelected(SelectionEvent e) {
				try {
					Agent user = UserProfile.getInstance().getAgent();
					// The topic inside the message is left empty; the annotation URI links the
					// message to its annotation.
					AnnotationMessage annotationMessage = new AnnotationMessage(user.getName(), input.getTo().getName(), "", messageBody.getText(), input.getAnnotation().getURI());
					MessageSystem.getInstance().sendMessage(input.getTo(), annotationMessage, "Ein Topic");
					// Passing false closes the editor without a save prompt.
					PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().closeEditor(thisEditor, false);
				} catch (IOException | GUIDException | AuthStoreException e1) {
					e1.printStackTrace();
				}
			}
		});
	}

	/**
	 * Adds a label and a clickable link that fill one row of the grid.
	 */
	private void createAnnotationEditorLink(Composite parent, final Annotation annotation) {
		Text annotationLabel = new Text(parent, SWT.NONE);
		annotationLabel.setText("Annotation: ");
		Link annotationLink = new Link(parent,SWT.NONE);
		// Moves the link up two pixels relative to its label.
		GridDataFactory.swtDefaults().span(1, 1).indent(0, -2).applyTo(annotationLink );
		
		try {
			// The whole text sits inside one anchor, so all of it is clickable; if the record
			// lookup throws, the link stays without text.
			annotationLink.setText("<a>" + annotation.getMotivation() + " - " + annotation.getRecord().getScientificName() +  "</a>");
		} catch (GUIDException e2) {
			e2.printStackTrace();
		}
		annotationLink.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent event) {
				PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				try {
					// Opens the annotation with a null list, logging any failure instead of
					// showing it.
					OpenEditorHandler.openEditor((List) null, annotation, true, false);
				} catch (ExecutionException e) {
					logger.error("widgetSelected:Error opening annotation view.", e);
				}
			}
		});
	}

	@Override
	public void doSave(IProgressMonitor monitor) {
	}

	@Override
	public void doSaveAs() {
	}

	/**
	 * Only stores site and input; the input type is checked later by the cast in
	 * createPartControl.
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input)
			throws PartInitException {
		setSite(site);
		setInput(input);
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

}
