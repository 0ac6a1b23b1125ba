/*
 * Shows a two-column form with a label and a multi-line field for a general comment and for a
 * private comment, and writes the general comment into the annotation's store. refresh reads the
 * general comment inside a READ transaction and makes that field editable only for a current
 * record version. setEditable attaches or detaches this object as modify and focus listener
 * together with editability, so focusLost only runs while the field is editable. focusLost opens a
 * WRITE transaction, then creates, updates or removes the general-comment element depending on
 * whether the text is empty, and finally asks the editor to recompute its dirty state. The private
 * comment is never stored here; AnnotationEditor.doSave reads it straight from the widget.
 */
package org.bratavia.annosys.views;

import com.hp.hpl.jena.query.ReadWrite;

import org.bratavia.annosys.models.AnnotatedElement;
import org.bratavia.annosys.models.ElementSelectors;
import org.bratavia.annosys.models.GUIDException;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnnotationCommentComposite extends AnnotationEditorPartComposite implements ModifyListener, FocusListener { 

	private static final long serialVersionUID = -839477208241203219L;
	private static final Logger logger = LoggerFactory.getLogger(AnnotationCommentComposite.class);
	
	private Label generalCommentLabel;
	private Text generalComment;
	private Label privateCommentLabel;
	private Text privateComment;
	
	AnnotationCommentComposite(Composite parent, AnnotationEditorPart editorPart) {
		super(parent, editorPart);
	}

	@Override
	protected void createCompositeControl() {
		
		// Two columns put both labels in the first row and both fields in the second, so each
		// label sits above its own field.
		this.setLayout(new GridLayout(2, false));
		
		this.setGeneralCommentLabel(new Label(this, SWT.NONE));
		this.getGeneralCommentLabel().setText(Messages.getLabel(this.getClass().getSimpleName(), "GeneralComment"));
		this.getGeneralCommentLabel().setToolTipText(Messages.getHelp(this.getClass().getSimpleName(), "GeneralComment"));
		
		this.setPrivateCommentLabel(new Label(this, SWT.NONE));
		this.getPrivateCommentLabel().setText(Messages.getLabel(this.getClass().getSimpleName(), "PrivateComment"));
		this.getPrivateCommentLabel().setToolTipText(Messages.getHelp(this.getClass().getSimpleName(), "PrivateComment"));
		
		// multi-line text field with border, wrapping and vertical scroll bar
		this.setGeneralComment(new Text(this, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.LEFT | SWT.CENTER));
		this.getGeneralComment().setToolTipText(Messages.getHelp(this.getClass().getSimpleName(), "GeneralComment"));
		// The general comment starts read-only and without listeners; refresh enables it once an
		// annotation on the current record version is present.
		this.setEditable(this.getGeneralComment(), false);
		// Default hints give the preferred size of the still empty field, and doubling the height
		// makes it start about two lines tall; grab(true, false) lets it widen with the composite
		// but not grow taller.
		Point preferredSize = this.getGeneralComment().computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		GridDataFactory.fillDefaults()
				.hint(preferredSize.x, preferredSize.y * 2)
				.align(SWT.FILL, SWT.FILL)
				.grab(true, false)
				.applyTo(this.getGeneralComment());
		
		// The private field keeps the default editable state and never gets listeners, so its text
		// lives only in the widget until it is read at save time.
		this.setPrivateComment(new Text(this, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.LEFT | SWT.CENTER));
		this.getPrivateComment().setToolTipText(Messages.getHelp(this.getClass().getSimpleName(), "PrivateComment"));
		preferredSize = this.getPrivateComment().computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
		GridDataFactory.fillDefaults()
				.hint(preferredSize.x, preferredSize.y * 2)
				.align(SWT.FILL, SWT.FILL)
				.grab(true, false)
				.applyTo(this.getPrivateComment());
	}
	
	@Override
	public void refresh() {
		try {
			// Without an annotation, or for a historic record version, nothing is read and the
			// general field stays read-only.
			if (this.getAnnotation() != null && this.getAnnotation().getRecord().isCurrentVersion()) {
				// The flag returned here is handed back to endTransaction in the finally block, so
				// the transaction is closed even if reading the comment throws.
				boolean transactionInit = this.getAnnotation().getStore().beginTransaction(ReadWrite.READ);
				try {
					// A null stored comment leaves whatever text the field already shows instead
					// of clearing it.
					if (this.getGeneralComment() != null && !(this.getAnnotation().getGeneralComment() == null)) {
						this.getGeneralComment().setText( this.getAnnotation().getGeneralComment() );
					}
					this.setEditable(this.getGeneralComment(), true);
				}
				finally {
					this.getAnnotation().getStore().endTransaction(transactionInit);
				}
			}
		} catch (GUIDException e) {
			logger.error("refresh()."+"Could not get annotation record.", e);
		}
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		this.refresh();
	}
	
	/**
	 * Editability and listener registration are switched together, so the modify and focus
	 * handlers only see events from an editable field.
	 */
	public void setEditable(Text comment, boolean editable) {
		logger.debug("setEditable("+comment+", "+editable);
		comment.setEditable(editable);
		if (editable) {
			comment.addModifyListener(this);
			comment.addFocusListener(this);
		}
		else {
			comment.removeModifyListener(this);
			comment.removeFocusListener(this);
		}
	}
	
	public void setVisible(Text comment, boolean visible) {
		// Any Text other than the two comment fields is ignored.
		if (comment.equals(this.getGeneralComment())) {
			this.getGeneralCommentLabel().setVisible(visible);
			this.getGeneralComment().setVisible(visible);
		}
		else if (comment.equals(this.getPrivateComment())) {
			this.getPrivateCommentLabel().setVisible(visible);
			this.getPrivateComment().setVisible(visible);
		}
	}

	public Text getGeneralComment() {
		return generalComment;
	}

	public Text getPrivateComment() {
		return privateComment;
	}
	
	/**
	 * Event listener for text modifications. This method will be called by SWT on key events.
	 */
	public void modifyText(ModifyEvent event) {
		logger.debug("modifyText( " + event.toString() + ")");
		
	}
	
	public void focusGained(FocusEvent event) {
		logger.debug("focusGained({}).getText()={}", event, ((Text)event.getSource()).getText());
    }
    
    public void focusLost(FocusEvent event) {
    	logger.debug("focusLost({}).getText()={}", event, ((Text)event.getSource()).getText());
    	// Only the general comment is persisted on focus loss.
    	if (event.getSource() == this.getGeneralComment()) {
    		if (this.getAnnotation() != null) {
    	    	
    	    	logger.debug("focusLost()().vor begin Transaction(WRITE)");
    			boolean transactionInitiated = this.getAnnotation().getStore().beginTransaction(ReadWrite.WRITE);
    			try {
    				
    				// Update general comment
    				AnnotatedElement annElement = this.getAnnotation().getAnnotatedElement(ElementSelectors.selectorGeneralComment);
    				// Non-empty text creates or updates the element and empty text removes it; for
    				// example typing "x" into a field with no stored element creates one with the
    				// general-comment selector and update expectation, sets "x" and updates it,
    				// while clearing the field later removes that element.
    				if (!this.getGeneralComment().getText().isEmpty()) {
    					if (annElement == null) {
    						// create new generalComment Element
    						annElement = AnnotatedElement.newInstance(this.getAnnotation().getStore(), this.getAnnotation())
    								.setSelector(ElementSelectors.selectorGeneralComment)
    								.setExpectation(AnnotatedElement.EXPECTATIONURI_UPDATE);
    						this.getAnnotation().addAnnotatedElement(annElement);
    					}
    					annElement.setComment(this.getGeneralComment().getText());
    					this.getAnnotation().updateAnnotatedElement(annElement);
    				}
    				else {
    					if (annElement != null) {
    						this.getAnnotation().removeAnnotatedElement(annElement);
    					}
    				}
    			}
    			catch (GUIDException e) {
    				logger.error("focusLost({})."+"Error removing annotated element.", event, e);
    			}
    			finally {
    				// The finally block ends the transaction and recomputes the dirty state even
    				// after a GUIDException, so the editor's dirty flag follows whatever elements
    				// the annotation now holds.
    				this.getAnnotation().getStore().endTransaction(transactionInitiated);
    				logger.debug("focusLost().nach endTransaction(WRITE)");
    				((AnnotationEditor)this.getEditor()).updateDirty();
    				logger.debug("focusLost().nach updateDirty()");
    			}
    		}
    		else {
    			logger.error("modifyText(): No annotation created yet !");
    		}
    	}
	}

	protected void setGeneralComment(Text generalComment) {
		this.generalComment = generalComment;
	}

	protected void setPrivateComment(Text privateComment) {
		this.privateComment = privateComment;
	}

	public Label getGeneralCommentLabel() {
		return generalCommentLabel;
	}

	protected void setGeneralCommentLabel(Label generalCommentLabel) {
		this.generalCommentLabel = generalCommentLabel;
	}

	public Label getPrivateCommentLabel() {
		return privateCommentLabel;
	}

	protected void setPrivateCommentLabel(Label privateCommentLabel) {
		this.privateCommentLabel = privateCommentLabel;
	}

}
