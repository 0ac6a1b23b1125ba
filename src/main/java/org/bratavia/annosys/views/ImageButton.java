package org.bratavia.annosys.views;

import java.util.ArrayList;

import org.eclipse.jface.layout.RowDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An ImageButton provides a label which handles mouse down events
 * and has a dynamic scaling of its image provided. The default preferred
 * size is calculated by the layout of the parent {@link ImageButtonComposite}.
 * 
 *
 */
public class ImageButton extends Label implements MouseListener {

	private static final long serialVersionUID = -4628054181226254558L;
	
	// Required class debugging attributes
	final static Logger logger = LoggerFactory.getLogger(ImageButton.class);

	// TODO handle element specific key binding (STRG,ALT, (SHIFT = only MenuItems) ...)
	
	/** List of registered SelectionListeners */
	private ArrayList<SelectionListener> selectionListeners = new ArrayList<SelectionListener>();

	/** Default Image to be used as source for scaling */
	private Image defaultImage;
	
	/**
	 * Build a label.
	 * 
	 * @param parent A widget which will be the parent of the new instance (cannot be null)
	 * @param style The style of widget to construct.
	 */
	public ImageButton(Composite parent, int style) {
		super(parent, style);
		// The button listens to its own mouse events and turns a mouse down into a selection.
		addMouseListener(this);
	}
	
	/**
	 * Build a label.
	 * 
	 * @param parent A widget which will be the parent of the new instance (cannot be null)
	 * @param style The style of widget to construct.
	 * @param image default image to be scaled, used must keep track of this image for disposal, therefore 
	 * the image shall not be disposed by the ImageButton itself.
	 */	
	public ImageButton(Composite parent, int style, Image image) {
		this(parent, style);
		setDefaultImage(image);
	}
	
	/**
	 * Build a label.
	 * 
	 * @param parent A widget which will be the parent of the new instance (cannot be null)
	 * @param image default image to be scaled, used must keep track of this image for disposal, therefore 
	 * the image shall not be disposed by the ImageButton itself.
	 */	
	public ImageButton(Composite parent, Image image) {
		this(parent, SWT.NONE, image);
	}

	/**
	 * Adds the listener to receive events.
	 * <p>
	 *
	 * @param listener the listener
	 *
	 * @exception IllegalArgumentException if the listener is null
	 * @exception SWTException <ul>
	 *    <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
	 * </ul>
	 *
	 * @see SelectionListener
	 * @see #removeSelectionListener
	 * @see SelectionEvent
	 */
	public void addSelectionListener (SelectionListener listener) {
		if (listener == null) throw new IllegalArgumentException("Listener can not be null.");
		if (isDisposed()) throw new SWTException(SWT.ERROR_WIDGET_DISPOSED);
		// Duplicates are allowed, so a listener added twice is notified twice per press.
		selectionListeners.add(listener);
	}

	/**
	 * Removes the listener from the collection of listeners who will
	 * be notified when the control is selected by the user.
	 *
	 * @param listener the listener
	 *
	 * @exception IllegalArgumentException if the listener is null
	 * @exception SWTException <ul>
	 *    <li>ERROR_WIDGET_DISPOSED - if the receiver has been disposed</li>
	 * </ul>
	 *
	 * @see SelectionListener
	 * @see #addSelectionListener
	 */
	public void removeSelectionListener (SelectionListener listener) {
		if (listener == null) throw new IllegalArgumentException("Listener can not be null.");
		if (isDisposed()) throw new SWTException(SWT.ERROR_WIDGET_DISPOSED);
		selectionListeners.remove(listener);
	}
	
	@Override
	public void mouseDoubleClick(MouseEvent e) {
		logger.debug("mouseDoubleClick("+e+")");
	}

	@Override
	public void mouseDown(MouseEvent e) {
		logger.debug("mouseDown("+e+")");
		// The selection fires on mouse down, not on mouse up, so dragging off the button does not
		// cancel it.
		Event eventBase = new Event();
		// set org.eclipse.swt.widgets.Event counterparts
		eventBase.data = e.data;
		eventBase.display = e.display;
		eventBase.time = e.time;
		eventBase.widget = e.widget;
		SelectionEvent selectionEvent = new SelectionEvent(eventBase);
		// set remaining additional org.eclipse.swt.events.SelectionEvent attributes
		selectionEvent.x = e.x;
		selectionEvent.y = e.y;
		selectionEvent.stateMask = e.stateMask;
		// Listeners run in the order they were added.
		for(SelectionListener selectionListener : selectionListeners) {
			selectionListener.widgetSelected(selectionEvent);
		}
	}

	@Override
	public void mouseUp(MouseEvent e) {
		logger.debug("mouseUp("+e+")");
	}
	
	/**
	 * Scales the image to the preferred width of the layout data.
	 */
	public void layout() {
		logger.debug("layout()");
		// Width is used for both sides, so the image is scaled into a square; this requires
		// RowData layout data, or the cast fails.
		scaleImage(new Point(((RowData)getLayoutData()).width, ((RowData)getLayoutData()).width));
	}

	/**
	 * Creates scaled image in specified size.
	 * 
	 * @param size Point with width and height
	 */
	protected void scaleImage(Point size) {
		logger.debug("scaleImage("+size+")");
		if (getDefaultImage() != null) {
			if (getImage() != null) {
				// The previous scaled copy is owned by this button and disposed, but the default
				// image is never disposed because the caller owns it.
				if (getImage() != getDefaultImage()) getImage().dispose();
			}
			// The image is only shrunk, never enlarged; for example a 64x64 default within a 32x32
			// size is scaled to 32x32, and at 100x100 the original is kept.
			if (
					(size.x < getDefaultImage().getImageData().width)
					|| (size.y < getDefaultImage().getImageData().height)
					) {
				// The scaled copy is created new on each call and disposed by the next call.
				setImage(new Image(getDisplay(), getDefaultImage().getImageData().scaledTo(size.x, size.y)));
				logger.debug("scaleImage("+size.x+", "+size.y+") scaledImage set.");
			} else {
				if (getImage() != getDefaultImage()) {
					setImage(getDefaultImage());
					logger.debug("scaleImage("+size.x+", "+size.y+") unscaledImage set.");
				}
			}
		}		
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Control#setSize(org.eclipse.swt.graphics.Point)
	 */
	@Override
	public void setSize(Point size) {
		logger.debug("setSize({})",size);
		super.setSize(size);
		// Rescaling after every explicit resize keeps the image matched to the button size.
		scaleImage(size);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Control#setSize(int, int)
	 */
	@Override
	public void setSize(int width, int height) {
		logger.debug("setSize({},{})",width,height);
		// Routing through the Point overload makes both setSize forms rescale.
		setSize(new Point(width, height));
	}

	/**
	 * @param size the rowDataSize to set
	 */
	public void setPreferredSize(Point size) {
		// This replaces the layout data with new RowData, dropping any other RowData settings.
		RowDataFactory.swtDefaults() //
				.hint(size) // TODO introduce any kind of minimum size requirement
				.applyTo(this);
	}

	/**
	 * @param width the preferred width to set
	 * @param height the preferred height to set
	 */
	public void setPreferredSize(int width, int height) {
		RowDataFactory.swtDefaults() //
				.hint(width, height) // TODO introduce any kind of minimum size requirement
				.applyTo(this);
	}

	/**
	 * Returns layout data preferred size, to be used by a compatible layout.
	 * @return the preferred width and height of the layout data
	 */
	public Point getPreferredSize() {
		// TODO instance of RowData required if other than RowLayout
		return new Point(((RowData)getLayoutData()).width,((RowData)getLayoutData()).height);
	}
	
	/**
	 * @return the defaultImage
	 */
	protected Image getDefaultImage() {
		return defaultImage;
	}

	/**
	 * @param defaultImage the defaultImage to set
	 */
	protected void setDefaultImage(Image defaultImage) {
		this.defaultImage = defaultImage;
	}

}
