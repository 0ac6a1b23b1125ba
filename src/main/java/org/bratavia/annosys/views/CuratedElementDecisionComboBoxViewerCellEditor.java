package org.bratavia.annosys.views;

import java.net.URI;

import org.bratavia.annosys.models.CuratedElement;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ComboBoxViewerCellEditor;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * ComboBoxViewerCellEditor to edit decisions of a curated element.
 * The decisions are retrieved from CuratedElement.decisions.
 * 
 * @see org.bratavia.annosys.models.CuratedElement
 *
 */
public class CuratedElementDecisionComboBoxViewerCellEditor extends ComboBoxViewerCellEditor implements
        ILabelProvider {

    private static final long serialVersionUID = 1823194068252045824L;

    final static Logger       logger           = LoggerFactory.getLogger(CuratedElementDecisionComboBoxViewerCellEditor.class);

    public CuratedElementDecisionComboBoxViewerCellEditor(Composite parent)
    {
        // The default style is a read-only combo, and the choices come from
        // CuratedElement.decisions.
        this(parent, SWT.MULTI | SWT.READ_ONLY, CuratedElement.decisions);

    }

    /**
     * Creates a new combo box viewer editor for viewing the elements of the given list in a combo box with
     * the
     * specified style.
     * 
     * @param parent
     *            the parent control
     * @param style
     *            the style bits
     * @param decisions
     *            list of values, the values must be of type URI
     */
    public CuratedElementDecisionComboBoxViewerCellEditor(Composite parent, int style, Object decisions)
    {
        super(parent, style);

        // We set the content provider to gain the elements of the combo combobox
        setContentProvider(ArrayContentProvider.getInstance());
        // We also set the label provider to get something nice into the combo
        // box
        setLabelProvider(this);
        // The input must be an array or a collection, because ArrayContentProvider only lists
        // those. Each entry should be a URI.
        setInput(decisions);
    }

    /**
     * returns the element in the combo as string
     * 
     * @param element
     */
    @Override
    public String getText(Object element) {
        logger.debug("getText({})", element);
        String result = "";
        // Elements that are not URIs, including null, get an empty label. A URI is shortened with
        // decisionURIToString and looked up under "CuratedElementDecision".
        if (element instanceof URI) {
            result = Messages.getLabel("CuratedElementDecision", CuratedElement.decisionURIToString((URI)element));
        }
        return result;
    }

    /**
     * Listeners are not kept, because the labels never change and no change events are ever fired.
     */
    @Override
    public void addListener(ILabelProviderListener listener) {
        logger.debug("addListener({})", listener);
    }

    @Override
    public boolean isLabelProperty(Object element, String property) {
        logger.debug("isLabelProperty({},{})", element, property);
        // No property change ever requires a label to be redrawn.
        return false;
    }

    @Override
    public void removeListener(ILabelProviderListener listener) {
        logger.debug("removeListener({})", listener);

    }

    @Override
    public Image getImage(Object element) {
        logger.debug("getImage({})", element);
        // The combo shows text only.
        return null;
    }

}
