package org.bratavia.annosys.views;

import java.net.URI;
import java.text.ParseException;

import org.bratavia.annosys.models.AnnotatedElement;
import org.bratavia.annosys.models.CuratedElement;
import org.bratavia.annosys.models.MassCurationAnnotation;
import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Edits the decision of the curated element that belongs to a row. Each cell gets a combo box that
 * lists the decision URIs.
 */
public class CuratedElementDecisionEditingSupport extends AnnotationElementEditingSupport
{

    private static final long                     serialVersionUID = -8977473380747358623L;
    final static Logger                           logger = LoggerFactory.getLogger(CuratedElementDecisionEditingSupport.class);

    /**
     * Constructor
     * @param columnViewer {@code ColumnViewer}; the ColumnViewer that this 
     * {@code EditingSupport} works for
     * @param editorInput {@code AnnotationEditorInput}; the input of the editor useful for the {@code EditingSupport}
     */

    CuratedElementDecisionEditingSupport(final ColumnViewer columnViewer, final AnnotationEditorInput editorInput) {
        // Unlike the comment column, this passes the input through setEditorInput instead of the
        // two-argument super constructor.
        super(columnViewer);
        setEditorInput(editorInput);
    }

    /**
     * Indicates whether the element may be edited.
     * - the curation annotation must exist
     * - the curation annotation must not be published yet
     *
     * @param element the element to be edited 
     */
    @Override
    protected boolean canEdit(Object element) {
        boolean result = false;

        try {
            // The same rule applies as for the comment column: the annotation must exist and have
            // no annotatedAt date. A ParseException leaves the cell read-only.
            if (getEditorInput().getCurationAnnotation() != null && getEditorInput().getCurationAnnotation().getAnnotatedAt() == null) {
                result = true;
            }
        } catch (ParseException e) {
            logger.error("canEdit():Error parsing curation annotation {}", getEditorInput().getCurationAnnotation(), e);
        }
        logger.debug("canEdit({}).returns {}", element, result );
        return result;
    }

    /**
     * Returns the decision URI of the curated element or null
     */
    @Override
    protected Object getValue(Object element) {
        logger.debug("getValue({})", element );
        Object result = null;
        AnnotatedElement annotatedElement = (AnnotatedElement)element;
        CuratedElement curatedElement = getEditorInput().getCurationAnnotation().getCuratedElement(annotatedElement);
        if (curatedElement != null && curatedElement.getDecision() != null) {
            // The value returned is the decision URI, because the combo elements are those URIs.
            result = curatedElement.getDecision();
        }
        logger.debug("getValue().returns {}", result );

        return result;
    }

    @Override
    protected void setValue(Object element, Object value) {
        logger.debug("setValue({},{})", element, value );
        AnnotatedElement annotatedElement = (AnnotatedElement)element;
        // The value is cast to URI, because the combo lists URIs. The comment argument is null.
        if (getEditorInput().getCurationAnnotation() instanceof MassCurationAnnotation) {
            ((MassCurationAnnotation)getEditorInput().getCurationAnnotation()).updateCuratedElement(annotatedElement, (URI) value, null);
        }
        else
        {
            getEditorInput().getCurationAnnotation().updateCuratedElement(annotatedElement, (URI) value, null);
        }
        getViewer().refresh(element);
    }
    protected CellEditor getCellEditor(Object element){

        // Throws a NullPointerException if element is null, because toString() is called before
        // the cast.
        logger.debug("getCellEditor(" + element.toString() + ")");

        AnnotatedElement annotatedElement = (AnnotatedElement)element;

        CuratedElement curatedElement = getEditorInput().getCurationAnnotation().getCuratedElement(annotatedElement);
        // A new cell editor is built on every call, bound to the current row.
        CuratedElementDecisionComboBoxViewerCellEditor result = new CuratedElementDecisionComboBoxViewerCellEditor(getComposite());
        // preselect the current decision, if there is one
        if (curatedElement != null && curatedElement.getDecision() != null) {
            // The selection uses the decision URI itself, because the combo elements are those
            // URIs.
            result.getViewer().setSelection(new StructuredSelection(curatedElement.getDecision()));
        }
        return result;
    }
    
    public CurationAnnotationEditorInput getEditorInput() {
        return (CurationAnnotationEditorInput)super.getEditorInput();
    }

}
