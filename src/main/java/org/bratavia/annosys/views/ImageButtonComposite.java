package org.bratavia.annosys.views;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An ImageButtonComposite is a composite which provides unified layout handling for all its
 * children which are {@link ImageButton} instances by registering itself as a {@link ControlListener}.
 * Any other children are treated as regular composite members and receive their default behavior.
 *
 */
public class ImageButtonComposite extends Composite implements ControlListener {

	private static final long serialVersionUID = -2917927976166613179L;
	// Required class debugging attributes
	final static Logger logger = LoggerFactory.getLogger(ImageButtonComposite.class);

	/**
	 * Construct an ImageButtonComposite as a composite which layouts its ImageButton
	 * children in relation to its own dimension. The layout manager is automatically set
	 * to a RowLayout.
	 * 
	 * @param parent the Composite to register to
	 */
	public ImageButtonComposite(Composite parent) {
		super(parent, SWT.NONE);
		setDefaultLayout();
		addControlListener(this);
	}
	
	/**
	 * Sets the default layout manager as a RowLayout.
	 */
	protected void setDefaultLayout() {
		// The buttons stack in a column.
		RowLayout rowlayout = new RowLayout(SWT.VERTICAL);
		rowlayout.wrap = true;
		rowlayout.fill = true;
		rowlayout.center = true;
		rowlayout.spacing = 0;
		rowlayout.marginWidth = 0;
		rowlayout.marginHeight = 0;
		rowlayout.marginLeft = 0;
		rowlayout.marginRight = 0;
		rowlayout.marginTop = 0;
		rowlayout.marginBottom = 0;
		rowlayout.pack = false;
		rowlayout.justify = true;
		setLayout(rowlayout);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Composite#layout()
	 */
	@Override
	public void layout() {
		logger.debug("layout()");
		// initial assignment of Buttons
        if ((getSize().x > 0) || (getSize().y > 0)) {
    		for (ImageButton iButton : listImageButtons()) {
    			// Each button gets half the composite height as both width and height; for example
    			// a height of 100 gives 50x50 buttons.
    			iButton.setPreferredSize(getSize().y/2,getSize().y/2);
    			// The button scales its image first, so the rows are computed with the new hints.
    			iButton.layout();
    		}
        }
        super.layout();
	}

	/**
	 * Add an ImageButton with an image to this composite.
	 * 
	 * @param buttonImage to be added to the image button as its default image
	 * @param textToolTip optional text to be set as tool tip
	 * @param data object with additional data
	 * @param selectionListener the default selection listener
	 * @return the added ImageButton
	 */
	public ImageButton add(Image buttonImage, String textToolTip, Object data, SelectionListener selectionListener) {
		// The image is only referenced; the caller keeps ownership and must dispose it.
		ImageButton result = new ImageButton(this, buttonImage);
		if (textToolTip != null) result.setToolTipText(textToolTip);
		if (data != null) result.setData(data);
		if (selectionListener != null) result.addSelectionListener(selectionListener);
		return result;
	}
	
	/**
	 * Get the ImageButton with the indicated image.
	 * @param buttonImage the default Image of the ImageButton to be retrieved
	 * @return the matching ImageButton, otherwise null
	 */
	public ImageButton getButton(Image buttonImage) {
		ImageButton result = null;
		for (ImageButton iButton : listImageButtons()) {
			// A button without a default image throws a NullPointerException here; only the first
			// match is returned.
			if (iButton.getDefaultImage().equals(buttonImage)) {
				result = iButton;
				break;
			}
		}
		return result;
	}

	/**
	 * Get the registered ImageButton which equals the given one.
	 * 
	 * @param imageButton the ImageButton to be retrieved
	 * @return the matching ImageButton, otherwise null
	 */
	public ImageButton getButton(ImageButton imageButton) {
		ImageButton result = null;
		for (ImageButton iButton : listImageButtons()) {
			if (iButton.equals(imageButton)) {
				result = iButton;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Dispose the ImageButton with the indicated image.
	 * @param buttonImage the default Image of the ImageButton to be retrieved
	 */
	public void dispose(Image buttonImage) {
		ImageButton removeButton = getButton(buttonImage);
		if (removeButton != null) removeButton.dispose();
	}

	/**
	 * Dispose the registered ImageButton which equals the given one.
	 * 
	 * @param imageButton the ImageButton to be disposed
	 */
	public void dispose(ImageButton imageButton) {
		// Only children of this composite are disposed; a button from elsewhere is ignored.
		for (ImageButton iButton : listImageButtons()) {
			if (iButton.equals(imageButton)) {
				iButton.dispose();
			}
		}
	}
	
	/**
	 * Get a list of all registered ImageButtons.
	 * Please note that the ImageButtonComposite itself can have other children.
	 * 
	 * @return List of all registered ImageButtons
	 */
	public List<ImageButton> listImageButtons() {
		ArrayList<ImageButton> result = new ArrayList<ImageButton>();
		Control[] children = getChildren();
		for ( int i = 0; i < children.length; i++ ) {
		  if ( children[i] instanceof ImageButton ) result.add((ImageButton) children[i]);
		}
		return result;
	}
	
	@Override
	public void controlMoved(ControlEvent e) {
		logger.debug("controlMoved("+e+").getBounds()="+getBounds());
	}

	@Override
	public void controlResized(ControlEvent e) {
		logger.debug("controlResized("+e+").getBounds()="+getBounds());
		logger.debug("controlResized("+e+").calls layout()");
		// Each resize lays out again, which rescales every button to the new height.
		layout();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Composite#dispose()
	 */
	@Override
	public void dispose() {
		logger.debug("dispose()");
		super.dispose();
	}
}
