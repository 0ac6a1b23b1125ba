package org.bratavia.annosys.views;

import java.text.ParseException;

import org.bratavia.annosys.models.AnnotatedElement;
import org.bratavia.annosys.models.CuratedElement;
import org.bratavia.annosys.models.MassCurationAnnotation;
import org.eclipse.jface.viewers.ColumnViewer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Edits the comment of the curated element that belongs to a row. Each edit is written into the
 * curation annotation of the editor input.
 */
public class CuratedElementCommentEditingSupport extends AnnotationElementEditingSupport
{

    private static final long serialVersionUID = -8977473380747358623L;
    final static Logger logger = LoggerFactory.getLogger(CuratedElementCommentEditingSupport.class);

    /**
     * Constructor
     * 
     * @param columnViewer
     *            {@code ColumnViewer}; the ColumnViewer that this
     *            {@code EditingSupport} works for
     * @param editorInput
     *            {@code AnnotationEditorInput}; the input of the editor useful for the {@code EditingSupport}
     */

    CuratedElementCommentEditingSupport(final ColumnViewer columnViewer, final AnnotationEditorInput editorInput) {
        super(columnViewer, editorInput);
    }

    /**
     * Indicates whether the element may be edited.
     * - the curation annotation must exist
     * - the curation annotation must not be published yet
     * 
     *@param element the element to be edited
     */
    @Override
    protected boolean canEdit(Object element) {
        boolean result = false;

        try {
            // A ParseException while reading the annotatedAt date is only logged, and the cell
            // then stays read-only.
            if (getEditorInput().getCurationAnnotation() != null && getEditorInput().getCurationAnnotation().getAnnotatedAt() == null) {
                result = true;
            }
        } catch (ParseException e) {
            logger.error("canEdit():Error parsing curation annotation {}", getEditorInput().getCurationAnnotation(), e);
        }
        logger.debug("canEdit({}).returns {}", element, result);
        return result;
    }

    /**
     * Returns the comment of the curated element or an empty string
     */
    @Override
    protected Object getValue(Object element) {
        logger.debug("getValue({})", element);
        // Returns an empty string instead of null, so the text cell editor always receives a
        // String.
        String result = "";
        AnnotatedElement annotatedElement = (AnnotatedElement)element;
        CuratedElement curatedElement = getEditorInput().getCurationAnnotation().getCuratedElement(annotatedElement);
        if (curatedElement != null && curatedElement.getComment() != null) {
            result = curatedElement.getComment();
        }
        logger.debug("getValue().returns {}", result);

        return result;
    }

    @Override
    protected void setValue(Object element, Object value) {
        logger.debug("setValue({},{})", element, value);
        AnnotatedElement annotatedElement = (AnnotatedElement)element;
        // Both branches pass the same arguments. The decision argument is null and the edited text
        // goes in as the comment.
        if (getEditorInput().getCurationAnnotation() instanceof MassCurationAnnotation) {
            ((MassCurationAnnotation)getEditorInput().getCurationAnnotation()).updateCuratedElement(annotatedElement, null,
                    (String)value);
        }
        else {
            getEditorInput().getCurationAnnotation().updateCuratedElement(annotatedElement, null, (String)value);
        }
        // Refreshes only this row so that it shows the stored comment.
        getViewer().refresh(element);
    }

    /**
     * The cast throws a ClassCastException if the input is not a CurationAnnotationEditorInput.
     */
    @Override
    public CurationAnnotationEditorInput getEditorInput() {
        return (CurationAnnotationEditorInput)super.getEditorInput();
    }
}
