/*
 * Base composite for annotation editors that stack a comment section and a column viewer, each in
 * its own expandable item, and size themselves to fit the page. createCompositeControl builds the
 * layout, then the comment composite, then the subclass's viewer, and listens to that viewer's
 * control events. Resize, move, expand and collapse events all funnel into resize, which
 * recomputes the height through computeSize and writes it to this editor's own expand item.
 * Refresh and selection changes are forwarded to whichever child composites exist.
 */
package org.bratavia.annosys.views;

import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.ExpandEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.ExpandBar;
import org.eclipse.swt.widgets.ExpandItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for custom editors.
 * 
 */
public abstract class AbstractAnnotationEditorComposite extends
		AnnotationEditorPartComposite implements ControlListener {

	/**
	 * Serial no.
	 */
	private static final long serialVersionUID = 9084004626487958198L;

	private static final Logger logger = LoggerFactory
			.getLogger(AbstractAnnotationEditorComposite.class);

	/**
	 * Composite for comments.
	 */
	private AnnotationCommentComposite annotationCommentComposite;

	/**
	 * Column viewer composite.
	 */
	private AnnotationColumnViewerComposite annotationColumnViewerComposite;

	/**
	 * Constructor for custom editors.
	 * 
	 * @param parent
	 *            The parent composite
	 * @param editorPart
	 *            Main parent composite.
	 */
	public AbstractAnnotationEditorComposite(Composite parent,
			AnnotationEditorPart editorPart) {
		super(parent, editorPart);

	}

	/**
	 * Abstract method to create a viewer.
	 */
	protected abstract void createViewer();

	/**
	 * createExpandBar runs before createCommentComposite, which hands getExpandBar() to the new
	 * comment composite; createViewer must store a viewer through
	 * setAnnotationColumnViewerComposite, because the listener registration dereferences it and
	 * throws NullPointerException on null.
	 */
	@Override
	protected void createCompositeControl() {

		// Grid Layout
		GridDataFactory.fillDefaults().align(SWT.FILL, SWT.BEGINNING).grab(true,
				true).applyTo(this);
		this.setLayout(new GridLayout());

		// Create expandBar for Comment
		this.createExpandBar();

		// Create global and private comment composite
		this.createCommentComposite();

		// Create content viewer
		this.createViewer();

		// Register a control listener on the Viewer
		this.getAnnotationColumnViewerComposite().addControlListener(this);

	}

	/**
	 * Create a composite to show general and private comments.
	 */
	protected void createCommentComposite() {
		// The comment composite is placed in this editor's expand bar and becomes an expanded item
		// there with no image.
		this.setAnnotationCommentComposite(new AnnotationCommentComposite(this
				.getExpandBar(), this.getEditorPage()));
		this.getAnnotationCommentComposite().makeExpandable(getExpandBar(),
				null, true);
	}

	/**
	 * Returns the superclass size until this composite and the page expand bar both have non-zero
	 * sizes. After that, the width is the page expand bar width minus both side margins unless a
	 * width hint is given, and the height is the content height capped at the hint or, without
	 * one, at the space left below this composite.
	 */
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {

		logger.debug("(" + this.getClass().getSimpleName() + ").computeSize( "
				+ wHint + ", " + hHint + ", " + changed + " )");
		int width = wHint;
		int height = hHint;
		Point result = super.computeSize(width, height, changed);

		// Get real size of main composite
		Rectangle bounds = this.getBounds();
		logger.debug("bounds={}", bounds);

		if ((bounds.width != 0) && bounds.height != 0) {
			// Get size of page expand bar
			Point pageExpandBarSize = getEditorPage().getExpandBar().getSize();
			logger.debug("pageExpandBarSize= {}", pageExpandBarSize);

			// Get size of main composite
			Point mainCompositeSize = getEditorPage().getMainComposite()
					.getSize();
			logger.debug("mainCompositeSize= {}", mainCompositeSize);

			if (pageExpandBarSize.x != 0 && pageExpandBarSize.y != 0) {

				// Calculate width and height aso

				int itemHeight = this.getExpandItem().getHeaderHeight();
				int spacing = getEditorPage().getExpandBar().getSpacing();
				int borderWidth = getEditorPage().getExpandBar()
						.getBorderWidth();
				// These casts require the page's main composite to use a GridLayout; any other
				// layout throws ClassCastException here.
				int marginHeight = ((GridLayout) getEditorPage()
						.getMainComposite().getLayout()).marginHeight;
				int marginWidth = ((GridLayout) getEditorPage()
						.getMainComposite().getLayout()).marginWidth;
				// Example: a page expand bar of 800 x 600, margins of 5 and bounds.y of 40 give
				// maxWidth 800 - 10 = 790 and maxHeight 600 - 10 - 40 = 550.
				int maxWidth = pageExpandBarSize.x - (2 * marginWidth);
				int maxHeight = pageExpandBarSize.y - (2 * marginHeight)
						- bounds.y;

				logger.debug("maxWidth= {} maxHeight={}", maxWidth, maxHeight);

				// calculate current height

				int currentHeight = (2 * marginHeight) + (2 * getExpandBar().getSpacing());
				if (this.getAnnotationCommentComposite() != null) {
					currentHeight = currentHeight + 
							getExpandBar().getSpacing();
					currentHeight = currentHeight
							+ this.getAnnotationCommentComposite()
									.getExpandItem().getHeaderHeight();
					if (this.getAnnotationCommentComposite().getExpandItem()
							.getExpanded()) {
						currentHeight = currentHeight
								+ this.getAnnotationCommentComposite()
										.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
					}
				}
				if (this.getAnnotationColumnViewerComposite() != null) {
					currentHeight = currentHeight
							+ getExpandBar().getSpacing();
					currentHeight = currentHeight
							+ this.getAnnotationColumnViewerComposite()
									.getExpandItem().getHeaderHeight();
					if (this.getAnnotationColumnViewerComposite()
							.getExpandItem().getExpanded()) {
						currentHeight = currentHeight
								+ this.getAnnotationColumnViewerComposite()
										.computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
					}
				}

				logger.debug("currentHeight={}", currentHeight);

				if (wHint == SWT.DEFAULT) {
					width = maxWidth;
				}
				if (hHint == SWT.DEFAULT) {
					height = maxHeight;
				}

				// The smaller value wins, so in the example height = min(174, 550) = 174; an
				// explicit hHint of 150 would give 150 instead.
				height = Math.min(currentHeight, height);

				result = new Point(width, height);
			}
		}
		logger.debug("width= {} height={}", width, height);
		logger.debug("returns {}", result);
		return result;
	}

	public void resize() {
		// Skipped while the page expand bar has no size yet, since computeSize would then return
		// only the superclass size; otherwise the computed height is written to this editor's
		// expand item.
		Point pageExpandBarSize = getEditorPage().getExpandBar().getSize();
		if (pageExpandBarSize.x != 0 && pageExpandBarSize.y != 0) {
			int editorHeight = computeSize(SWT.DEFAULT, SWT.DEFAULT).y;
			logger.debug("editorHeight=" + editorHeight);
			this.getExpandItem().setHeight(editorHeight);
		}
	}

	/**
	 * Callback for controlEvent.
	 * 
	 * Recomputes the size of the editor.
	 * 
	 */
	public void controlResized(ControlEvent e) {
		// The event source is cast to Composite, so this listener must only be registered on
		// Composite controls.
		logger
				.debug("(" + this.getClass().getSimpleName()
						+ ").controlResized( " + e.toString() + " ) to "
						+ ((Composite) e.getSource()).getBounds());
		logger.debug("(" + this.getClass().getSimpleName()
				+ ").controlResized() e.getSource()=" + e.getSource());
		this.resize();
	}

	/**
	 * Callback for controlEvent.
	 * 
	 * Handled like a resize.
	 * 
	 */
	public void controlMoved(ControlEvent e) {
		logger
				.debug("(" + this.getClass().getSimpleName()
						+ ").controlMoved( " + e.toString() + " ) to "
						+ ((Composite) e.getSource()).getBounds());
		logger.debug("(" + this.getClass().getSimpleName()
				+ ").controlMoved() e.getSource()=" + e.getSource());
		this.controlResized(e);
	}

	@Override
	public ExpandItem makeExpandable(ExpandBar expandBar, Image image,
			boolean expanded) {
		// The item is stored so resize can later change its height; this composite becomes the
		// item's control.
		this.setExpandItem(new ExpandItem(expandBar, SWT.NONE));
		this.getExpandItem().setControl(this);
		// The height is computed from the content, limited by the expand bar's width.
		this.getExpandItem().setHeight(computeSize(expandBar.getSize().x, SWT.DEFAULT).y);
		this.getExpandItem().setText(this.getExpandItemText());
		this.getExpandItem().setImage(image);
		this.getExpandItem().setExpanded(expanded);
		return this.getExpandItem();
	}

	@Override
	public AnnotationEditorPart getEditorPage() {
		return super.getEditorPage();
	}

	/**
	 * @return the annotationCommentComposite
	 */
	public AnnotationCommentComposite getAnnotationCommentComposite() {
		return annotationCommentComposite;
	}

	/**
	 * @return the annotationColumnViewerComposite
	 */
	public AnnotationColumnViewerComposite getAnnotationColumnViewerComposite() {
		return annotationColumnViewerComposite;
	}

	/**
	 * @param annotationColumnViewerComposite
	 *            the annotationColumnViewerComposite to set
	 */
	protected void setAnnotationColumnViewerComposite(
			AnnotationColumnViewerComposite annotationColumnViewerComposite) {
		this.annotationColumnViewerComposite = annotationColumnViewerComposite;
	}

	/**
	 * @param annotationCommentComposite
	 *            the annotationCommentComposite to set
	 */
	protected void setAnnotationCommentComposite(
			AnnotationCommentComposite annotationCommentComposite) {
		this.annotationCommentComposite = annotationCommentComposite;
	}

	/**
	 * Refresh the custom editor.
	 */
	public void refresh() {
		// Each child is refreshed only if it exists; selectionChanged below forwards events the
		// same way.
		if (this.getAnnotationCommentComposite() != null) {
			this.getAnnotationCommentComposite().refresh();
		}
		if (this.getAnnotationColumnViewerComposite() != null) {
			this.getAnnotationColumnViewerComposite().refresh();
		}
	}

	/**
	 * {@link ISelectionChangedListener#selectionChanged(SelectionChangedEvent)}
	 */
	public void selectionChanged(SelectionChangedEvent event) {
		if (this.getAnnotationCommentComposite() != null) {
			this.getAnnotationCommentComposite().selectionChanged(event);
		}
		if (this.getAnnotationColumnViewerComposite() != null) {
			this.getAnnotationColumnViewerComposite().selectionChanged(event);
		}
	}

	/**
	 * Set input into the viewer.
	 * 
	 * @param selection
	 *            The (tree) selection to set.
	 */
	void setInput(ISelection selection) {
		// Unlike refresh, nothing here is null-checked, so both child composites must exist before
		// input is set; both comment fields are emptied for the new input.
		this.getAnnotationColumnViewerComposite().setInput(selection);
		this.getAnnotationCommentComposite().getGeneralComment().setText("");
		this.getAnnotationCommentComposite().getPrivateComment().setText("");
	}

	@Override
	public void dispose() {
		// Listeners attached to other widgets are detached before the widget itself is disposed;
		// the viewer composite must exist, while the annotation type selector may be absent, hence
		// its null check.
		this.getExpandBar().removeExpandListener(this);
		this.getAnnotationColumnViewerComposite().removeControlListener(this);
		if (getEditorPage().getAnnotationTypeSelectorComposite() != null) {
			getEditorPage().getAnnotationTypeSelectorComposite()
					.removeSelectionChangedListener(this);
		}
		super.dispose();
	}

	/**
	 * Expanding or collapsing an item changes the content height, so both callbacks re-run resize.
	 */
	public void itemCollapsed(ExpandEvent e) {
		logger.debug("(" + this.getClass().getSimpleName()
				+ ").itemCollapsed( " + e.toString() + " )");
		this.resize();
	}

	public void itemExpanded(ExpandEvent e) {
		logger.debug("(" + this.getClass().getSimpleName()
				+ ").itemExpanded( " + e.toString() + " )");
		this.resize();
	}

	@Override
	public void setSize(Point size) {
		// Both setSize overloads only log the request and pass it on unchanged.
		logger.debug("(" + this.getClass().getSimpleName() + ").setSize( "
				+ size + " )");
		super.setSize(size);
	}

	@Override
	public void setSize(int width, int height) {
		logger.debug("(" + this.getClass().getSimpleName() + ").setSize( "
				+ width + ", " + height + " )");
		super.setSize(width, height);
	}

}
