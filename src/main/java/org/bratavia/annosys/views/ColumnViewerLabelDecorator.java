/*
 * Decorates column viewer labels, and changes only images, and only when the decoration context is
 * a ViewerColumnContext. For such a context it validates the column's current element value with
 * the model-to-target strategy and asks the context's decoration updater for the image matching
 * the resulting status. The context-aware decorateText returns its text unchanged. The
 * context-free decorate methods return null, and listener registration, disposal and
 * prepareDecoration do nothing beyond logging and fixed results.
 */
package org.bratavia.annosys.views;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.IDecorationContext;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.LabelDecorator;
import org.eclipse.swt.graphics.Image;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Label decorator for column viewers.
 */
public class ColumnViewerLabelDecorator extends LabelDecorator {
private static final long serialVersionUID = -8437417402679623834L;

static final Logger logger = LoggerFactory.getLogger(ColumnViewerLabelDecorator.class);

/**
 * Set from the constructor and exposed through getColumnViewer; none of the decoration methods
 * read it.
 */
private ColumnViewer columnViewer;

    /**
     * @param columnViewer the decorated column viewer
     */
    public ColumnViewerLabelDecorator(ColumnViewer columnViewer) {
        super();
        logger.debug("ColumnViewerLabelDecorator({})", columnViewer);
        setColumnViewer(columnViewer);
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ILabelDecorator#decorateImage(org.eclipse.swt.graphics.Image, java.lang.Object)
     */
    public Image decorateImage(Image image, Object element) {
        logger.debug("decorateImage({},{})", image, element);

        // Null tells the caller that no decoration applies to this image.
        return null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ILabelDecorator#decorateText(java.lang.String, java.lang.Object)
     */
    public String decorateText(String text, Object element) {
        logger.debug("decorateText({},{})", text, element);

        // As with the context-free decorateImage, null means no text decoration.
        return null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.IBaseLabelProvider#addListener(org.eclipse.jface.viewers.ILabelProviderListener)
     */
    public void addListener(ILabelProviderListener listener) {
        // No listener is stored, so viewers are never told that decorations changed.
        logger.debug("addListener({},{})", listener);
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.IBaseLabelProvider#dispose()
     */
    public void dispose() {
        logger.debug("dispose()");
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.IBaseLabelProvider#isLabelProperty(java.lang.Object, java.lang.String)
     */
    public boolean isLabelProperty(Object element, String property) {
        logger.debug("isLabelProperty({},{})", element, property);

        // False means that no property change of an element requires this decorator's label to be
        // refreshed.
        return false;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.IBaseLabelProvider#removeListener(org.eclipse.jface.viewers.ILabelProviderListener)
     */
    public void removeListener(ILabelProviderListener listener) {
        logger.debug("removeListener({})", listener);
    }

    public Image decorateImage(Image image, Object element,
        IDecorationContext context) {
        logger.debug("decorateImage({},{})", image,
            element + ", " + context);

        Image result = null;

        // validation status image of the column's current value
        if (context instanceof ViewerColumnContext) {
            ViewerColumnContext viewerColumnContext = (ViewerColumnContext) context;

            // Without a model-to-target strategy no status can be computed, and the image stays
            // null.
            if (viewerColumnContext.getModelToTarget() != null) {
                // validateAfterGet checks the value as read, before any conversion; if it yields
                // an error status, for instance, the updater's image for that status is returned.
                IStatus status = viewerColumnContext.getModelToTarget()
                    .validateAfterGet(viewerColumnContext.getElementValue());
                result = viewerColumnContext.getDecorationUpdater().getImage(status);
            }
        }

        // Any other context type leaves the result null, so the image is not decorated.
        return result;
    }

    public String decorateText(String text, Object element,
        IDecorationContext context) {
        logger.debug("decorateText({},{})", text,
            element + ", " + context);

        // The context must not be null, because its properties are iterated below; they are only
        // logged.
        logger.debug("getColumnText().context={}", context);

        // props
        for (String property : context.getProperties()) {
            logger.debug("property({})={}", property,
                context.getProperty(property));
        }

        // The text is returned exactly as given, so this decorator never alters column text when a
        // context is supplied.
        String result = text;
        logger.debug("decorateText().returns {}", result);

        return result;
    }

    @Override
    public boolean prepareDecoration(Object element, String originalText,
        IDecorationContext context) {
        logger.debug("prepareDecoration({},{})", element,
            originalText + ", " + context);
        logger.debug("prepareDecoration().context.getProperties={}",
            context.getProperties());

        // False for every element, whatever the context contains.
        boolean result = false;

        return result;
    }

    /**
     * @return the columnViewer
     */
    public ColumnViewer getColumnViewer() {
        return columnViewer;
    }

    /**
     * @param columnViewer the columnViewer to set
     */
    protected void setColumnViewer(ColumnViewer columnViewer) {
        this.columnViewer = columnViewer;
    }
}
