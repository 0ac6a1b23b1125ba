/*
 * Wraps a column label provider and a label decorator so that table viewers get per-column text
 * and images that have passed through the decorator. Most methods only log and then delegate to
 * DecoratingLabelProvider. The per-column methods getColumnText and getColumnImage work
 * differently: they fetch the column's context from the list held here, load it with the element's
 * value from the label provider's attribute map for that column, and pass it to the decorator.
 * Both the context list and the attribute map array are indexed by column index, so each must have
 * an entry for every column the viewer asks about.
 */
package org.bratavia.annosys.views;

import java.util.List;

import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.IDecorationContext;
import org.eclipse.jface.viewers.ILabelDecorator;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelDecorator;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.ViewerLabel;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A DecoratingColumnViewerLabelProvider builds a label provider for column
 * viewers by combining a ILabelProvider and an ILabelDecorator. <br>
 * It adds the ViewerColumnContext information as parameter to the label
 * decorators.
 */
public class DecoratingColumnViewerLabelProvider extends DecoratingLabelProvider implements ITableLabelProvider {

	private static final long serialVersionUID = -7656415925600282034L;
	// Required class debugging attributes
	final static Logger logger = LoggerFactory.getLogger(DecoratingColumnViewerLabelProvider.class);

	/**
	 * Column specific context information, one entry per column index
	 */
	private List<ViewerColumnContext> viewerColumnContexts;

	public DecoratingColumnViewerLabelProvider(ILabelProvider provider, ILabelDecorator decorator, List<ViewerColumnContext> viewerColumnContexts) {
		super(provider, decorator);
		// The context list is stored as given, not copied, so later changes the caller makes to
		// that list show up in every column lookup.
		setViewerColumnContexts(viewerColumnContexts);
		logger.debug("DecoratingColumnViewerLabelProvider({},{})", provider, decorator + "," + viewerColumnContexts);
		// The provider must be a ColumnViewerLabelProvider, because this line and getLabelProvider
		// both cast it. Any other ILabelProvider already throws ClassCastException here, during
		// construction.
		logger.debug("DecoratingColumnViewerLabelProvider().provider.getAttributeMaps()={}", ((ColumnViewerLabelProvider) provider).getAttributeMaps());
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.LabelProvider#addListener(org.eclipse.jface .viewers.ILabelProviderListener)
	 */
	@Override
	public void addListener(ILabelProviderListener listener) {
		logger.debug("addListener({})", listener);
		super.addListener(listener);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.LabelProvider#dispose()
	 */
	@Override
	public void dispose() {
		logger.debug("dispose()");
		super.dispose();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.DecoratingLabelProvider#getImage(java.lang.Object)
	 */
	@Override
	public Image getImage(Object element) {
		logger.debug("getImage({})", element);
		Image result = super.getImage(element);
		logger.debug("getImage().returns {}", result);
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.DecoratingLabelProvider#getLabelDecorator()
	 */
	@Override
	public LabelDecorator getLabelDecorator() {
		// The decorator set through the constructor or setLabelDecorator is cast to LabelDecorator
		// because the column methods call its three-argument decorateText and decorateImage, which
		// take a decoration context. A decorator that is only an ILabelDecorator makes this cast,
		// and with it every column lookup, fail.
		LabelDecorator result = (LabelDecorator) super.getLabelDecorator();
		logger.debug("getLabelDecorator().returns {}", result);
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.DecoratingLabelProvider#getLabelProvider()
	 */
	@Override
	public ColumnViewerLabelProvider getLabelProvider() {
		// Narrowed to ColumnViewerLabelProvider so that the column methods reach getAttributeMaps
		// and the column-indexed getColumnText and getColumnImage without casting again.
		ColumnViewerLabelProvider result = (ColumnViewerLabelProvider) super.getLabelProvider();
		logger.debug("getLabelProvider().returns {}", result);
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.DecoratingLabelProvider#getText(java.lang.Object)
	 */
	@Override
	public String getText(Object element) {
		logger.debug("getText({})", element);
		String result = super.getText(element);
		logger.debug("getText().returns {}", result);
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.DecoratingLabelProvider#isLabelProperty(java.lang.Object, java.lang.String)
	 */
	@Override
	public boolean isLabelProperty(Object element, String property) {
		logger.debug("isLabelProperty({},{})", element, property);
		boolean result = super.isLabelProperty(element, property);
		logger.debug("isLabelProperty().returns {}", result);
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.LabelProvider#removeListener(org.eclipse.jface .viewers.ILabelProviderListener)
	 */
	@Override
	public void removeListener(ILabelProviderListener listener) {
		logger.debug("removeListener({})", listener);
		super.removeListener(listener);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.DecoratingLabelProvider#setLabelDecorator(org .eclipse.jface.viewers.ILabelDecorator)
	 */
	@Override
	public void setLabelDecorator(ILabelDecorator decorator) {
		logger.debug("setLabelDecorator({})", decorator);
		super.setLabelDecorator(decorator);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.DecoratingLabelProvider#updateLabel(org.eclipse .jface.viewers.ViewerLabel, java.lang.Object)
	 */
	@Override
	public void updateLabel(ViewerLabel settings, Object element) {
		logger.debug("updateLabel({},{})", settings, element);
		super.updateLabel(settings, element);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.DecoratingLabelProvider#updateForDecorationReady(org.eclipse.jface.viewers.ViewerLabel,
	 * java.lang.Object)
	 */
	@Override
	protected void updateForDecorationReady(ViewerLabel settings, Object element) {
		logger.debug("updateForDecorationReady({},{})", settings, element);
		super.updateForDecorationReady(settings, element);
	}

	public Color getBackground(Object element) {
		logger.debug("getBackground({})", element);
		Color result = super.getBackground(element);
		logger.debug("getBackground().returns {}", result);
		return result;
	}

	public Font getFont(Object element) {
		logger.debug("getFont({})", element);
		Font result = super.getFont(element);
		logger.debug("getFont().returns {}", result);
		return result;
	}

	public Color getForeground(Object element) {
		logger.debug("getForeground({})", element);
		Color result = super.getForeground(element);
		logger.debug("getForeground().returns {}", result);
		return result;
	}

	public IDecorationContext getDecorationContext() {
		IDecorationContext result = super.getDecorationContext();
		logger.debug("getDecorationContext().returns {}", result);
		return result;
	}

	public void setDecorationContext(IDecorationContext decorationContext) {
		logger.debug("setDecorationContext({})", decorationContext);
		super.setDecorationContext(decorationContext);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.TreePathLabelProvider#updateLabel(org.eclipse .jface.viewers.ViewerLabel,
	 * org.eclipse.jface.viewers.TreePath)
	 */
	@Override
	public void updateLabel(ViewerLabel label, TreePath elementPath) {
		logger.debug("updateLabel({},{})", label, elementPath);
		// Reads the last segment only for logging, so elementPath must be non-null before the
		// superclass is reached.
		logger.debug("updateLabel().elementPath.getLastSegment={}", elementPath.getLastSegment());
		super.updateLabel(label, elementPath);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang .Object, int)
	 */
	@Override
	public Image getColumnImage(Object element, int columnIndex) {
		logger.debug("getColumnImage({},{})", element, columnIndex);
		// Looks up the column's context by position, so a column index at or past the list size
		// throws IndexOutOfBoundsException. The same context object is reused for every row in
		// that column.
		ViewerColumnContext context = getViewerColumnContexts().get(columnIndex);
		// The element's value for this column is written into the shared context before
		// decorating, so the decorator sees the current row's value. The value stays in the
		// context after the call until the next row of this column overwrites it.
		context.setElementValue(getLabelProvider().getAttributeMaps()[columnIndex].get(element));
		// The undecorated image comes from the wrapped provider's column method rather than
		// super.getImage, and the loaded context is passed as the decoration context.
		Image result = getLabelDecorator().decorateImage(getLabelProvider().getColumnImage(element, columnIndex), element, context);
		logger.debug("getColumnImage().returns {}", result);
		return result;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang .Object, int)
	 */
	@Override
	public String getColumnText(Object element, int columnIndex) {
		logger.debug("getColumnText({},{})", element, columnIndex);
		ViewerColumnContext context = getViewerColumnContexts().get(columnIndex);
		logger.debug("getColumnText().context={}", context);
		// Only logs each property of the context; nothing is changed.
		for (String property : context.getProperties()) {
			logger.debug("property({})={}", property, context.getProperty(property));
		}
		// Same order as in getColumnImage: set the element value first, then decorate. Example:
		// for column index 1, the value stored for the element in the second attribute map goes
		// into the second context before decorateText runs on the provider's column-1 text.
		context.setElementValue(getLabelProvider().getAttributeMaps()[columnIndex].get(element));
		// The provider's plain column text is the input, and the decorator's return value is what
		// the viewer shows.
		String result = getLabelDecorator().decorateText(getLabelProvider().getColumnText(element, columnIndex), element, context);
		logger.debug("getColumnText().returns {}", result);
		return result;
	}

	/**
	 * @return the viewerColumnContexts
	 */
	public List<ViewerColumnContext> getViewerColumnContexts() {
		return viewerColumnContexts;
	}

	/**
	 * @param viewerColumnContexts
	 *            the viewerColumnContexts to set
	 */
	public void setViewerColumnContexts(List<ViewerColumnContext> viewerColumnContexts) {
		// Replaces the whole list reference; the next getColumnText or getColumnImage call
		// resolves contexts from the new list.
		this.viewerColumnContexts = viewerColumnContexts;
	}
}
