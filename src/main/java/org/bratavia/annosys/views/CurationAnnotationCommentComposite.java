package org.bratavia.annosys.views;

import com.hp.hpl.jena.query.ReadWrite;

import org.bratavia.annosys.models.CurationAnnotation;
import org.bratavia.annosys.models.GUIDException;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The comment area of a curation annotation. The general comment field edits the curation
 * annotation. The private comment field shows, read-only, the general comment of the curated
 * annotation.
 */
public class CurationAnnotationCommentComposite extends AnnotationCommentComposite {

    private static final long    serialVersionUID    = -839477208241203219L;

    private static final Logger logger = LoggerFactory.getLogger(CurationAnnotationCommentComposite.class);

    /**
     * Constructor
     * @param parent The parent of the composite
     * @param editorPart the part of the AnnotationEditor this composite is in
     */
    CurationAnnotationCommentComposite(final Composite parent, final AnnotationEditorPart editorPart) {
        super(parent, editorPart);
    }

    /**
     * creates the composite (overrides the super-method)
     */
    protected void createCompositeControl() {
        // Labels and texts are added alternately, so with two columns the grid gives a row of both
        // labels and then a row of both text fields.
        setLayout(new GridLayout(2, false));
        // set up the label of the general comment
        setGeneralCommentLabel(new Label(this, SWT.NONE));
        getGeneralCommentLabel().setText(Messages.getLabel(this.getClass().getSimpleName(), "GeneralComment"));
        getGeneralCommentLabel().setToolTipText(Messages.getHelp(this.getClass().getSimpleName(), "GeneralComment"));
        // set up the label of the private comment
        setPrivateCommentLabel(new Label(this, SWT.NONE));
        getPrivateCommentLabel().setText(Messages.getLabel(this.getClass().getSimpleName(), "PrivateComment"));
        getPrivateCommentLabel().setToolTipText(Messages.getHelp(this.getClass().getSimpleName(), "PrivateComment"));
        
        // general comment is stored in the curation annotation; it becomes editable on refresh
        setGeneralComment(new Text(this, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.LEFT | SWT.CENTER));
        getGeneralComment().setToolTipText(Messages.getHelp(this.getClass().getSimpleName(), "GeneralComment"));
        // The field starts read-only. refresh() makes it editable only for a record that is the
        // current version.
        setEditable(getGeneralComment(), false);
        // The height hint is twice the preferred height of the empty field, for example 17 px
        // gives 34 px. Grabbing is horizontal only.
        Point preferredSize = getGeneralComment().computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
        GridDataFactory.fillDefaults()
                .hint(preferredSize.x, preferredSize.y * 2)
                .align(SWT.FILL, SWT.FILL)
                .grab(true, false)
                .applyTo(getGeneralComment());
        // private comment shows the general comment of the curated annotation and cannot be modified
        setPrivateComment(new Text(this, SWT.MULTI | SWT.BORDER | SWT.WRAP | SWT.V_SCROLL | SWT.LEFT | SWT.CENTER));
        getPrivateComment().setToolTipText(Messages.getHelp(this.getClass().getSimpleName(), "PrivateComment"));
        setEditable(getPrivateComment(), false);
        preferredSize = getPrivateComment().computeSize(SWT.DEFAULT, SWT.DEFAULT, true);
        GridDataFactory.fillDefaults()
                .hint(preferredSize.x, preferredSize.y * 2)
                .align(SWT.FILL, SWT.FILL)
                .grab(true, false)
                .applyTo(getPrivateComment());
    }

    /**
     * @see org.bratavia.annosys.views.AnnotationCommentComposite#refresh()
     */

    @Override
    public void refresh() {
        logger.debug("refresh()");
        // if annotation equals null don't write in the composite
        try {
            logger.debug("refresh().getAnnotation()={}", getAnnotation());
            // Nothing is written unless the annotation is a CurationAnnotation whose record is the
            // current version. In every other case both fields keep their text and their editable
            // state.
            if (getAnnotation() != null && getAnnotation() instanceof CurationAnnotation
                    && getAnnotation().getRecord().isCurrentVersion() == true) {
                CurationAnnotation curationAnnotation = getAnnotation();
                logger.debug("refresh().curationAnnotation={}", curationAnnotation);
                // The returned flag goes back to endTransaction in the finally block, so the read
                // transaction is closed on every exit path.
                boolean transactionInit = getAnnotation().getStore().beginTransaction(ReadWrite.READ);
                try {
                    // if there's a comment, display the text (only the initial general comment must be
                    // set)
                    if (getGeneralComment() != null && curationAnnotation.getGeneralComment() != null) {
                        getGeneralComment().setText(curationAnnotation.getGeneralComment());
                    }
                    setEditable(getGeneralComment(), true);
                    logger.debug("refresh().setEditable(GeneralComment)");
                    logger.debug("refresh().curationAnnotation.getCuratedAnnotation={}",
                            curationAnnotation.getCuratedAnnotation());
                    // getCuratedAnnotation() must not be null here, or a NullPointerException ends
                    // the refresh.
                    logger.debug("refresh().curationAnnotation.getCuratedAnnotation().getGeneralComment()={}", curationAnnotation.getCuratedAnnotation().getGeneralComment());
                    if (curationAnnotation.getCuratedAnnotation().getGeneralComment() != null) {
                        getPrivateComment().setText(curationAnnotation.getCuratedAnnotation().getGeneralComment());
                    }
                    setEditable(getPrivateComment(), false);
                    logger.debug("refresh().setEditable(PrivateComment)");
                }
                finally {
                    getAnnotation().getStore().endTransaction(transactionInit);
                }
            }
        } catch (GUIDException e) {
            logger.error("Could not get annotation record.", e);
        }
    }

    @Override
    public void selectionChanged(SelectionChangedEvent event) {
        // Every selection change rereads both comments from the annotation.
        refresh();
    }

    /**
     * focusLost
     * 
     * @param event
     *            {@code FocusEvent}
     * has to be implemented if this class implements {@code FocusListener}
     */
    @Override
    public void focusLost(FocusEvent event) {
        // The event source is cast to Text, so this listener may only be added to text fields.
        logger.debug("focusLost({}).getText()={}", event, ((Text)event.getSource()).getText());
        // CurationAnnotation can only be directly edited in the general comment
        if (event.getSource() == getGeneralComment()) {
            if (getAnnotation() != null && getAnnotation() instanceof CurationAnnotation) {
                CurationAnnotation curationAnnotation = getAnnotation();
                // The write transaction ends in the finally block, also after a GUIDException.
                final boolean transactionInitiated = getAnnotation().getStore().beginTransaction(ReadWrite.WRITE);
                try {
                    // Empty text removes the general comment's curated element instead of storing
                    // "". Text with only whitespace counts as non-empty and is stored.
                    if (!getGeneralComment().getText().isEmpty()) {
                        // the text is added as the general comment
                        curationAnnotation.setGeneralComment(getGeneralComment().getText());
                    }
                    else {
                        // the text is empty
                        // remove the general comment
                        curationAnnotation.removeCuratedElement(curationAnnotation.getGeneralCommentAsCuratedElement());
                    }
                } catch (GUIDException e) {
                    logger.error("focusLost();Error getting/removing general comment's curated element.", e);
                } finally {
                    getAnnotation().getStore().endTransaction(transactionInitiated);
                    // if the text as typed in this.generalComment is stored, the annotation gets dirty
                    // display that by showing an asterisk in the editor title or tab
                    ((CurationAnnotationEditor)getEditor()).updateDirty();
                    logger.debug("focusLost().nach updateDirty()");
                }
            }
            else {
                // Without a curation annotation, the typed text is not stored anywhere.
                logger.error("focusLost(): No annotation created yet !");
            }
        }
    }
    
    public CurationAnnotationEditorInput getEditorInput() {
        return (CurationAnnotationEditorInput)getEditorPage().getEditorInput();
    }
    
    @Override
    public CurationAnnotation getAnnotation() {
        // The annotation is always read from the editor input, so an annotation replaced in the
        // input is seen here without any other change.
        return getEditorInput().getCurationAnnotation();
    }

    
}
