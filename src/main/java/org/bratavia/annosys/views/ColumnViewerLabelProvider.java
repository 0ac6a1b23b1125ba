/*
 * Supplies labels for viewer columns from observable attribute maps, one map per column, each
 * mapping a row element to the value shown in that column. Cell updates and tooltip styling defer
 * to the inherited observable-map provider. The table-style getColumnText picks the map at the
 * column index and renders its value with toString. No image is ever supplied, tooltip text is
 * built from the element itself, and getText uses the element's own toString rather than any map.
 */
package org.bratavia.annosys.views;

import org.eclipse.core.databinding.observable.map.IObservableMap;
import org.eclipse.jface.databinding.viewers.ObservableMapCellLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.jface.viewers.ViewerColumn;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Cell and table label provider backed by observable attribute maps.
 */
public class ColumnViewerLabelProvider extends ObservableMapCellLabelProvider
implements ITableLabelProvider, ILabelProvider {
private static final long serialVersionUID = 7018431563706783114L;

static final Logger logger = LoggerFactory.getLogger(ColumnViewerLabelProvider.class);

    /**
     * @param attributeMaps one attribute map per column
     */
    public ColumnViewerLabelProvider(IObservableMap[] attributeMaps) {
        // The array order defines the column indexes used by getColumnText: map i serves column i.
        super(attributeMaps);
        logger.debug("ColumnViewerLabelProvider({})", attributeMaps);
    }

    /**
     * @param attributeMap the attribute map
     */
    public ColumnViewerLabelProvider(IObservableMap attributeMap) {
        // A single map serves only column index 0 in getColumnText.
        super(attributeMap);
        logger.debug("ColumnViewerLabelProvider({})", attributeMap);
    }

    public void update(ViewerCell cell) {
        logger.debug("update({})", cell);
        // The inherited update fills the cell from the first attribute map.
        super.update(cell);
    }

    // ToolTip
    public Image getToolTipImage(Object object) {
        // This and the remaining tooltip hooks, except getToolTipText, only log and return the
        // inherited default.
        logger.debug("getToolTipImage({})", object);

        return super.getToolTipImage(object);
    }

    public String getToolTipText(final Object element) {
        logger.debug("getToolTipText({})", element);

        // For an element whose toString is A the tooltip reads Tooltip(A); a null element gives
        // Tooltip(null).
        return new StringBuilder("Tooltip(").append(element).append(
            ")").toString();
    }

    public Color getToolTipBackgroundColor(Object object) {
        logger.debug("getToolTipBackgroundColor({})", object);

        return super.getToolTipBackgroundColor(object);
    }

    public Color getToolTipForegroundColor(Object object) {
        logger.debug("getToolTipForegroundColor({})", object);

        return super.getToolTipForegroundColor(object);
    }

    public Font getToolTipFont(Object object) {
        logger.debug("getToolTipFont({})", object);

        return super.getToolTipFont(object);
    }

    public Point getToolTipShift(Object object) {
        logger.debug("getToolTipShift({})", object);

        return super.getToolTipShift(object);
    }

    public boolean useNativeToolTip(Object object) {
        logger.debug("useNativeToolTip({})", object);

        boolean result = super.useNativeToolTip(object);
        logger.debug("useNativeToolTip().returns {}", result);

        return result;
    }

    public int getToolTipTimeDisplayed(Object object) {
        logger.debug("getToolTipTimeDisplayed({})", object);

        return super.getToolTipTimeDisplayed(object);
    }

    public int getToolTipDisplayDelayTime(Object object) {
        logger.debug("getToolTipDisplayDelayTime({})", object);

        return super.getToolTipDisplayDelayTime(object);
    }

    public int getToolTipStyle(Object object) {
        logger.debug("getToolTipStyle({})", object);

        return super.getToolTipStyle(object);
    }

    
    
    @Override
    protected void initialize(ColumnViewer viewer, ViewerColumn column) {
         // Runs when the provider is attached to a viewer column; delegating keeps the inherited
         // setup.
         logger.debug("initialize({},{})", viewer, column);
         super.initialize(viewer, column);
    }

    @Override
    public void dispose(ColumnViewer viewer, ViewerColumn column) {
        // Delegates so that the inherited cleanup still runs when the column releases this
        // provider.
        logger.debug("dispose({},{})", viewer, column);
        super.dispose(viewer, column);
    }


    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object, int)
     */
    public Image getColumnImage(Object element, int columnIndex) {
        logger.debug("getColumnImage({},{})", element, columnIndex);

        // No column ever receives an image from this provider.
        Image result = null;

        logger.debug("getColumnImage().returns {}", result);

        return result;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
     */
    public String getColumnText(Object element, int columnIndex) {
        logger.debug("getColumnText({},{})", element, columnIndex);
        // The element must not be null, because hashCode is called before any map is read.
        logger.debug("getColumnText({)).element.hashCode={}",
            element.hashCode());
        
        String result = null;
        logger.debug("getColumnText().attributeMaps.length={}",
            attributeMaps.length);

        // Every map is read once just for logging, so the cost grows with the column count even
        // though only one value is returned.
        for (int i = 0; i < attributeMaps.length; i++) {
            logger.debug("getColumnText().attributeMaps[{}]={}", i,
                attributeMaps[i]);
            logger.debug("getColumnText().attributeMaps[{}].get()={}", i,
                attributeMaps[i].get(element));
        }

        
        // columnIndex must lie in 0 to attributeMaps.length - 1. With maps over name and age,
        // column 1 and an age of 42, the value 42 becomes the text 42; a null map value leaves the
        // result null.
        if (attributeMaps[columnIndex].get(element) != null) {
            result = (attributeMaps[columnIndex].get(element)).toString();
        }
        logger.debug("getColumnText().returns {}", result);

        return result;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ILabelProvider#getImage(java.lang.Object)
     */
    public Image getImage(Object element) {
        logger.debug("getImage({})", element);

        Image result = null;

        return result;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ILabelProvider#getText(java.lang.Object)
     */
    public String getText(Object element) {
        logger.debug("getText({})", element);

        // Ignores the attribute maps and uses the element's own toString; a null element throws
        // NullPointerException.
        return element.toString();
    }

    /**
     * @return the attributeMaps
     */
    public IObservableMap[] getAttributeMaps() {
        // Returns the array itself, not a copy, so changing its entries affects later
        // getColumnText calls.
        return attributeMaps;
    }

    /**
     * @param attributeMaps the attributeMaps to set
     */
    protected void setAttributeMaps(IObservableMap[] attributeMaps) {
        // Replaces the array read by getColumnText and by the inherited update; it must have an
        // entry for every column index that will be requested.
        this.attributeMaps = attributeMaps;
    }
}
