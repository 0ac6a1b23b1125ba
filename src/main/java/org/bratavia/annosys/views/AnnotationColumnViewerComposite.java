package org.bratavia.annosys.views;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bratavia.annosys.models.ElementSelector;
import org.bratavia.annosys.models.Record;
import org.bratavia.annosys.xml.XMLNavigatorException;
import org.bratavia.annosys.xml.XMLNode;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerToolTipSupport;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.ViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ControlEditor;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Widget;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for the table and tree forms of the annotation editor. Subclasses create the concrete
 * ColumnViewer and its columns; this class wires up layout, editing, key handling, sizing and
 * scrolling.
 */
public abstract class AnnotationColumnViewerComposite extends AnnotationEditorPartComposite {
	private static final long serialVersionUID = -8915344889357868779L;

	/**
	 * Define logger for this class
	 */
	final static Logger logger = LoggerFactory.getLogger(AnnotationColumnViewerComposite.class);

	public static final String columnTitle_Element = "Element";
	public static final String columnTitle_OriginalValue = "OriginalValue";
	public static final String columnTitle_Actions = "Actions";
	public static final String columnTitle_Expectation = "Expectation";
	public static final String columnTitle_AnnotatedValue = "AnnotatedValue";
	public static final String columnTitle_AnnotatedComment = "AnnotatedComment";

	private List<String> columnTitles;

	private ElementSelector revealElementSelector;
	private int revealExpandLevel;

	// TableViewer or TreeViewer
	private ColumnViewer columnViewer;
	private ControlEditor columnViewerEditor;
	private Menu contextMenu;

	private boolean dirty = false;

	/**
	 * Column titles start as an empty list, so getColumnTitles() never returns null.
	 */
	protected AnnotationColumnViewerComposite(Composite parent, AnnotationEditorPart editorPart) {
		super(parent, editorPart);
		setColumnTitles(new ArrayList<String>());
		logger.debug("getColumnTitles()={}", getColumnTitles());
	}

	/**
	 * Creates the column viewer, its columns, editors and listeners.
	 */
	@Override
	protected void createCompositeControl() {
		// Grabbing space in both directions lets the composite fill the width and height its
		// parent gives it.
		GridDataFactory.fillDefaults().grab(true, true).applyTo(this);

		createColumnViewer(this);
		GridDataFactory.fillDefaults().grab(true, true)
				.applyTo(getColumnViewer().getControl());
		// With hash lookup off, JFace finds items by walking the item tree instead of a map keyed
		// by element. getItem(XMLNode) relies on findItem() doing this.
		getColumnViewer().setUseHashlookup(false);
		// Both the viewer control and the editor page's main composite report resizes. A change in
		// either one sets the expand item height again through resize().
		getColumnViewer().getControl().addControlListener(this);
		getEditorPage().getMainComposite().addControlListener(this);

		if (getColumnViewer() != null) {
			// Row height of 32 pixels, applied through the RAP custom item height key.
			setItemHeight(32);
			setHeaderVisible(true);
			setLinesVisible(true);
			addColumns();

			// Enable tooltips on the columns
			ColumnViewerToolTipSupport.enableFor(getColumnViewer());

			// Prepare editors
			createViewerEditor();

			// Editor activation events are only forwarded when the editor is an AnnotationEditor.
			if (getEditor() instanceof AnnotationEditor)
				getColumnViewer().getColumnViewerEditor()
						.addEditorActivationListener(new AnnotationEditorActivationListener((AnnotationEditor) getEditor()));

			// custom key bindings
			getColumnViewer().getControl().addKeyListener(new AnnotationColumnViewerKeyAdapter(this));


			// The content provider has to be set before setInput().
			getColumnViewer().setContentProvider(getContentProvider());
			// Starts with no input. Until input arrives, computeSize() keeps the size the layout
			// proposes.
			setInput(null);
		}
	}


	/**
	 * Adds the columns with their weights, minimum widths, label providers and editing supports.
	 */
	protected void addColumns() {
		// Every column is appended; the two numbers after each title are its weight and minimum
		// width.
		int columnIndex = Integer.MAX_VALUE ;
		addColumn(columnIndex, columnTitle_Element,
				39,
				150,
				true, true,
				getLabelProvider(columnTitle_Element), null);

		addColumn(columnIndex, columnTitle_OriginalValue,
				25,
				150, true, true,
				getLabelProvider(columnTitle_OriginalValue),
				null);

		// For tables the Actions column gets 0 and 0, which keeps it out of sight. Tree viewers
		// get 1 and 32.
		if(this instanceof AnnotationTableViewerComposite) {
			// the actions column is hidden for tables
			addColumn(columnIndex, columnTitle_Actions,
					0,
					0,
					false, true,
					getLabelProvider(columnTitle_Actions), null);
		} else {
			addColumn(columnIndex, columnTitle_Actions,
					1,
					32,
					false, true,
					getLabelProvider(columnTitle_Actions), null);
		}

		// Only the annotated value and comment columns are editable; all other columns pass a null
		// editing support.
		addColumn(columnIndex, columnTitle_AnnotatedValue,
				25,
				150, true, true,
				getLabelProvider(columnTitle_AnnotatedValue),
				new AnnotationElementValueEditingSupport(getColumnViewer(), getEditorInput()));
		addColumn(columnIndex, columnTitle_AnnotatedComment,
				10,
				150, true, true,
				getLabelProvider(columnTitle_AnnotatedComment),
				new AnnotationElementCommentEditingSupport(getColumnViewer(), getEditorInput()));

		addColumn(columnIndex,columnTitle_Expectation,
				5,
				90, true, true,
				getLabelProvider(columnTitle_Expectation),
				null);
		// Expectation gets minimal space
	}


	/**
	 * Implemented by subclasses for their viewer type. The returned column belongs to the viewer
	 * created in createColumnViewer().
	 */
	protected abstract ViewerColumn addColumn(int columnIndex, String columnTitle, int weight, int minWidth, boolean resizable, boolean moveable, CellLabelProvider labelProvider,
			AnnotationElementEditingSupport editingSupport);


	protected abstract void createColumnViewer(Composite composite);


	protected abstract void setInput(ISelection selection);


	protected abstract IContentProvider getContentProvider();


	protected abstract CellLabelProvider getLabelProvider(String columnTitle);


	/**
	 * @param selectionElement
	 * @return the bounds of the item showing the given element
	 */
	public abstract Rectangle getItemBounds(Object selectionElement);

	/**
	 * Returns the elements which are explicitly expanded.
	 * All other elements are implicitly collapsed.
	 *
	 * @return the expanded XMLNodes
	 */
	public abstract Object[] getExpandedElements();


	/**
	 * @param expandedElements
	 */
	public abstract void setExpandedElements(Object[] expandedElements);


	/**
	 * Called after addColumns(). Its ColumnViewerEditor receives the activation listener added in
	 * createCompositeControl().
	 */
	protected abstract ColumnViewerEditor createViewerEditor();


	/**
	 * computeSize returns the minimum height of the XMlTreeViewerComposite.
	 * This height is recalculated by a ControlListener on resize of the containing 
	 * ExpandBar. Some calculations depend on the fact that the XMLTreeViewerComposite 
	 * contains a ternary TreeViewer. If there were more levels of Composite inside the  
	 * ExpandBar this Method would fail.
	 */
	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		// Starts from the size the layout manager proposes. That size is returned unchanged while
		// this composite or its parent has no area, while the editor page has no annotation editor
		// composite yet, or while the viewer has no input.
		logger.debug("(" + getClass().getSimpleName() + ").computeSize( " + wHint + ", " + hHint + ", " + changed + " )");
		Point result;

		// preset return variables
		int width = wHint;
		int height = hHint;
		// let the layout manager settle first how much space we get
		result = super.computeSize(width, height, changed);
		Rectangle bounds = getBounds();
		logger.debug("bounds={}", bounds);

		// not laid out yet
		if (bounds.width == 0 || bounds.height == 0) {
			width = wHint;
			height = hHint;
			logger.debug("width= {} height={}", width, height);
			logger.debug("returns {}", result);
			return result;
		}

		Point parentSize = getParent().getSize();
		logger.debug("parentSize={}", parentSize);
		Point mainCompositeSize = getEditorPage().getMainComposite().getSize();
		logger.debug("mainCompositeSize= {}", mainCompositeSize);

		if (parentSize.x == 0 || parentSize.y == 0) {
			width = wHint;
			height = hHint;
			logger.debug("width= {} height={}", width, height);
			logger.debug("returns {}", result);
			return result;
		}

		int headerHeight = getExpandItem().getHeaderHeight();
		int spacing = getEditorPage().getExpandBar().getSpacing();
		logger.debug("headerHeight={} spacing={}", headerHeight, spacing);

		getEditorPage().getExpandBar().getBorderWidth();
		int marginHeight = ((GridLayout) getEditorPage().getMainComposite().getLayout()).marginHeight;
		int marginWidth = ((GridLayout) getEditorPage().getMainComposite().getLayout()).marginWidth;

		logger.debug("marginWidth={} marginHeight={}", marginWidth, marginHeight);



		if (getEditorPage().getAnnotationEditorComposite() == null ) {
			// no sufficient informations exist yet to compute this size, i.e. if we have not been layout yet...
			width = wHint;
			height = hHint;
		} else {

			// Space left below the annotation editor composite inside the expand bar.
			Point maxParentSize = new Point(getEditorPage().getExpandBar().getSize().x - (2 * marginWidth), getEditorPage().getExpandBar().getSize().y - (2 * marginHeight) - getEditorPage().getAnnotationEditorComposite().getBounds().y);
			logger.debug("maxParentSize={}", maxParentSize);

			// commentCompositeSize must be calculated on demand, it's size might have changed on resizing
			Point commentCompositeSize = new Point(0, 0);
			// The comment composite always adds its header height. It adds its own height only
			// when its expand item is expanded. This is recomputed on every call, because a resize
			// can change it.
			if(getEditorPage().getAnnotationEditorComposite().getAnnotationCommentComposite() != null) {
				commentCompositeSize =
						new Point(getEditorPage().getAnnotationEditorComposite().getAnnotationCommentComposite().getSize().x,
								getEditorPage().getAnnotationEditorComposite().getAnnotationCommentComposite().getExpandItem().getHeaderHeight());
				// if expand item is expanded, add the size of the composite
				if(getEditorPage().getAnnotationEditorComposite().getAnnotationCommentComposite().getExpandItem().getExpanded())
					commentCompositeSize.y += getEditorPage().getAnnotationEditorComposite().getAnnotationCommentComposite().getSize().y;
			}
			logger.debug("commentCompositeSize={}", commentCompositeSize);

			// The viewer's preferred size. It is the upper bound for both width and height.
			Point maxColumnViewerSize = getColumnViewer().getControl().computeSize(SWT.DEFAULT, SWT.DEFAULT);
			logger.debug("maxColumnViewerSize={}", maxColumnViewerSize);

			// Margins are taken off once more here. For example, an expand bar 800 pixels wide
			// with marginWidth 5 gives maxParentSize.x = 790 and maxWidth = 780.
			int maxWidth = maxParentSize.x - (2 * marginWidth);
			// expand items are separated by spacing pixels
			int maxHeight = maxParentSize.y - spacing
					// the header of an ExpandableComposite, always present
					- (2 * headerHeight)
					- commentCompositeSize.y;
			logger.debug("maxWidth={} maxHeight={}", maxWidth, maxHeight);

			// check if we have got input yet
			logger.debug("columnViewer.Input={}", getColumnViewer().getInput());
			if(getColumnViewer().getInput() != null) {

				// SWT.DEFAULT means we should use the preferred size
				if(wHint == SWT.DEFAULT )
					width = maxWidth;
				if(hHint== SWT.DEFAULT )
					height = maxHeight;

				// minimum of available drawing size and the viewer's preferred size
				width = Math.min(width, maxColumnViewerSize.x);
				height = Math.min(height, maxColumnViewerSize.y);

				result = getColumnViewer().getControl().computeSize(width, height);
				result = new Point(width,  height);
			}
		}
		logger.debug("width= {} height={}", width, height);
		logger.debug("returns {}", result);
		return result;
	}

	/**
	 * resize() sets the height of the hosting ExpandItem to the computed height of this composite. 
	 */
	public void resize() {
		logger.debug("(" + getClass().getSimpleName() + ").resize()");
		Rectangle bounds = getBounds();
		logger.debug("bounds={}", bounds);

		// not laid out yet
		if (bounds.width == 0 || bounds.height == 0) {
			return;
		}

		logger.debug("getParent()={} {}", getParent(), getParent().isDisposed());
		logger.debug("getMainComposite()={} {}", getEditorPage().getMainComposite(), getEditorPage().getMainComposite().isDisposed());
		Point parentSize = getParent().getSize();
		logger.debug("parentSize={}", parentSize);
		Point mainCompositeSize = getEditorPage().getMainComposite().getSize();
		logger.debug("mainCompositeSize= {}", mainCompositeSize);
		if (mainCompositeSize.x != 0 && mainCompositeSize.y != 0) {
			int height = computeSize(SWT.DEFAULT, SWT.DEFAULT).y;

			logger.debug("sourceHeight=" + height);

			// The expand item's height follows this composite's unconstrained computed height.
			getExpandItem().setHeight(height);
		}
	}


	/**
	 * Resizes this composite when a watched control is resized.
	 */
	@Override
	public void controlResized(ControlEvent e) {
		logger.debug("(" + getClass().getSimpleName() + ").controlResized( " + e.toString() + " )");
		logger.debug("(" + getClass().getSimpleName() + ").controlResized() e.getSource()=" + e.getSource());
		resize();
	}


	@Override
	public void controlMoved(ControlEvent e) {
		logger.debug("(" + getClass().getSimpleName() + ").controlMoved( " + e.toString() + " ) not implemented");
		logger.debug("(" + getClass().getSimpleName() + ").controlMoved() e.getSource()=" + e.getSource());
		// A move is handled the same way as a resize.
		controlResized(e);
	}


	/**
	 * Returns the widget showing the given node, or null if there is none.
	 * @param elementNode the node to look up
	 * @return the widget
	 */
	public Widget getItem(XMLNode elementNode) {
		logger.debug(getClass().getName() + ".getItem( " + elementNode + " )");

		Widget result = null;

		// use reflection to call the protected StructuredViewer.findItem(Object)
		try {
			Method findItemMethod;
			findItemMethod = StructuredViewer.class.getDeclaredMethod("findItem", Object.class);
			findItemMethod.setAccessible(true);
			result = (Widget) findItemMethod.invoke(getColumnViewer(), elementNode);

		} catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
			logger.error("getItem(" + elementNode + ") call to findItem(Object) failed.", e);
		}

		return result;
	}


	/**
	 * Resolves the selector through the record's navigator. If no node is found, it logs a warning
	 * and returns null.
	 */
	public Widget getItem(ElementSelector selector) {
		logger.debug(getClass().getName() + ".getItem( " + selector + " )");

		Widget result = null;

		Record record = getRecord();
		try {
			XMLNode elementNode = record.getNavigator().getNode(selector);

			result = getItem(elementNode);

		} catch (XMLNavigatorException e) {
			logger.warn("getItem( " + selector + " ) could not get node.", e);
		}
		logger.debug("getItem( " + selector + " ) returns " + result);
		return result;
	}


	@Override
	public void refresh() {
		logger.debug("(" + getClass().getSimpleName() + ").refresh()");
		if(getColumnViewer() != null)
			getColumnViewer().refresh();
	}


	public void clearSelection() {
		// Clears the selection and asks the viewer to reveal it.
		getColumnViewer().setSelection(new StructuredSelection(), true);
	}


	public void setLinesVisible(boolean visible) {
		logger.warn("(" + getClass().getSimpleName() + ").setLinesVisible(boolean) not implemented");
	}


	public void setHeaderVisible(boolean visible) {
		logger.warn("(" + getClass().getSimpleName() + ").setHeaderVisible(boolean) not implemented");
	}


	public Item getItem(Object itemObj) {
		logger.warn("(" + getClass().getSimpleName() + ").getItem(Object) not implemented");
		return null;
	}


	public void setSelection(ElementSelector selector, boolean reveal) throws XMLNavigatorException {
		logger.warn("(" + getClass().getSimpleName() + ")setSelection(String, boolean) not implemented");
	}

	public void setDefaultSelection(boolean showSelection) {
		logger.warn("(" + getClass().getSimpleName() + ")setDefaultSelection(boolean) not implemented");
	}


	public void scroll(IStructuredSelection selection) {
		logger.warn("(" + getClass().getSimpleName() + ")scrollMainComposite(IStructuredSelection) not implemented");
	}


	public ColumnViewer getColumnViewer() {
		return columnViewer;
	}


	protected void setColumnViewer(ColumnViewer columnViewer) {
		this.columnViewer = columnViewer;
	}


	public int getItemHeight() {
		logger.warn("(" + getClass().getSimpleName() + ")getItemHeight() not implemented");
		return -1;
	}

	public int getHeaderHeight() {
		logger.warn("(" + getClass().getSimpleName() + ")getHeaderHeight() not implemented");
		return -1;
	}


	@Override
	public void setSize(Point size) {
		logger.debug("(" + getClass().getSimpleName() + ").setSize( " + size + " )");
		super.setSize(size);
	}


	@Override
	public void setSize(int width, int height) {
		logger.debug("(" + getClass().getSimpleName() + ").setSize( " + width + ", " + height + " )");
		super.setSize(width, height);
	}


	/**
	 * forceFocus puts focus on the viewer control even where setFocus would pass it to a child.
	 */
	public boolean setFocus() {
		return getColumnViewer().getControl().forceFocus();
	}


	public boolean isDirty() {
		return dirty;
	}


	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}


	public ElementSelector getSelectionElementSelector() {
		return revealElementSelector;
	}
	protected void setSelectionElementSelector(ElementSelector revealElementSelector) {
		this.revealElementSelector = revealElementSelector;
	}
	public int getRevealExpandLevel() {
		return revealExpandLevel;
	}
	protected void setRevealExpandLevel(int revealExpandLevel) {
		this.revealExpandLevel = revealExpandLevel;
	}



	/**
	 * This key and value only take effect under RAP.
	 */
	protected void setItemHeight(int height) {
		// RAP custom row height
		getColumnViewer().getControl().setData("org.eclipse.rap.rwt.customItemHeight", height);
	}

	/**
	 * Scrolls the ScrolledComposite of the editor page so that the first element of the
	 * given selection (or of the viewer's current selection, if null) becomes visible.
	 * A single selected element is moved towards the middle of the client area.
	 * 		
	 * @param selection 
	 */
	public void scrollMainComposite(IStructuredSelection selection) {
		// A null selection means the viewer's current selection. An empty selection causes no
		// scrolling.
		IStructuredSelection scrollSelection = selection;
		logger.debug("scrollMainComposite( " + selection + " )");
		if(scrollSelection == null)
			scrollSelection = (IStructuredSelection) getColumnViewer().getSelection();

		logger.debug("scrollMainComposite( " + selection + " ): scrollSelection=" + scrollSelection + " elements=" + scrollSelection.size());
		logger.debug("scrollMainComposite( " + selection + " ): scrollSelection.getFirstElement()=" + scrollSelection.getFirstElement());
		if (scrollSelection.isEmpty()) 
			return;
		try {
			logger.debug("scrollMainComposite( " + selection + " ): scrollSelection.getFirstElement().getSelector()=" + ((XMLNode) scrollSelection.getFirstElement()).getSelector());
		} catch (XMLNavigatorException e) {
			e.printStackTrace();
		} 

		Rectangle scrollItemRect = getItemBounds(scrollSelection.getFirstElement());
		logger.debug("scrollMainComposite( " + selection + " ):scrollItemRect=" + scrollItemRect);

		ScrolledComposite scrolledMainComposite = getEditorPage().getScrolledMainComposite(); 
		logger.debug("scrollMainComposite( " + selection + " ):scrolledMainComposite=" + scrolledMainComposite);

		AbstractAnnotationEditorComposite annotationEditorComposite = getEditorPage().getAnnotationEditorComposite();
		logger.debug("scrollMainComposite( " + selection + " ):annotationEditorComposite=" + annotationEditorComposite);

		if (scrolledMainComposite == null || annotationEditorComposite == null)
			return;

		logger.debug(getClass().getSimpleName() + ".scrollMainComposite() scrolledMainComposite.getBounds()=" + getEditorPage().getScrolledMainComposite().getBounds());
		logger.debug(getClass().getSimpleName() + ".scrollMainComposite() mainComposite.getBounds()=" + getEditorPage().getMainComposite().getBounds());

		Point scrolledMainCompositeOrigin = scrolledMainComposite.getOrigin();

		logger.debug(getClass().getSimpleName() + ".scrollMainComposite() scrolledMainComposite.getBounds()=" + getEditorPage().getScrolledMainComposite().getBounds());
		logger.debug(getClass().getSimpleName() + ".scrollMainComposite() mainComposite.getBounds()=" + getEditorPage().getMainComposite().getBounds());

		logger.debug("scrollMainComposite().scrolledMainCompositeOrigin=" + scrolledMainCompositeOrigin);

		// The target y is the current origin plus the offsets of the annotation editor composite,
		// of this composite and of the item. For example, 0 + 100 + 40 + 250 gives 390.
		scrolledMainCompositeOrigin.y += annotationEditorComposite.getBounds().y;
		logger.debug("scrollMainComposite().annotationEditorCompositeBounds=" + annotationEditorComposite.getBounds());

		scrolledMainCompositeOrigin.y += getBounds().y;
		logger.debug("scrollMainComposite().XMLTreeViewerCompositeBounds=" + getBounds());

		scrolledMainCompositeOrigin.y += scrollItemRect.y;

		logger.debug("scrollMainComposite().scrollItemBounds=" + scrollItemRect);

		// if there is only one element to reveal, it should be in the middle
		if (scrollSelection.size() == 1) {
			logger.debug("scrollMainComposite().scrolledMainCompositeClientArea=" + scrolledMainComposite.getClientArea());
			logger.debug("scrollMainComposite().mainCompositeClientArea=" + getEditorPage().getMainComposite().getClientArea());

			// fall back to the main composite's client area if the scrolled composite has none
			Rectangle clientArea = getEditorPage().getScrolledMainComposite().getClientArea();
			// A scrolled composite with no height yet falls back to the main composite's client
			// area.
			if (clientArea.height <= 0) {
				clientArea = getEditorPage().getMainComposite().getClientArea();
			}

			logger.debug("scrollMainComposite().clientArea=" + clientArea);

			if (getEditorPage().getMainComposite().getBounds().height - scrolledMainCompositeOrigin.y > clientArea.height / 2)
				scrolledMainCompositeOrigin.y -=  clientArea.height / 2;
		}

		logger.debug("scrollMainComposite().scrollTo=" + scrolledMainCompositeOrigin);
		scrolledMainComposite.setOrigin(scrolledMainCompositeOrigin);
	}

	/**
	 * Returns the selectors of the elements which are explicitly expanded.
	 * All other elements are implicitly collapsed.
	 *
	 * @return a list of expanded ElementSelectors
	 */
	public List<ElementSelector> getExpandedElementsAsElementSelectors() {
		// Nodes whose selector cannot be determined are logged and left out, so the list can be
		// shorter than the expanded elements.
		List<ElementSelector> result = new ArrayList<>();

		Object [] expandedElements = getExpandedElements();
		for (int i = 0; i < expandedElements.length; i++)
			try {
				result.add(((XMLNode) expandedElements[i]).getSelector());
			} catch (XMLNavigatorException e) {
				logger.warn("Could not determine XPath", e);
			}
		return result;
	}


	/**
	 * Sets the expanded elements to the nodes of the record's document
	 * found for the given selectors. Selectors without a node are skipped.
	 *
	 * @param originalExpandedElements list of element selectors
	 */
	public void setExpandedElements(List<ElementSelector> originalExpandedElements) {
		// Selectors that match no node in the record's document are logged and skipped.
		List<XMLNode> expandedElements = new ArrayList<>();
		for (ElementSelector selector : originalExpandedElements)
			try {
				expandedElements.add(getRecord().getDocument().getNode(selector));
			} catch (XMLNavigatorException e) {
				logger.warn("Could not find element for ElementSelector " + selector, e);
			}
		setExpandedElements(expandedElements.toArray());

	}


	public Menu getContextMenu() {
		return contextMenu;
	}


	protected void setContextMenu(Menu contextMenu) {
		this.contextMenu = contextMenu;
	}


	public ControlEditor getColumnViewerEditor() {
		return columnViewerEditor;
	}


	protected void setColumnViewerEditor(ControlEditor columnViewerEditor) {
		this.columnViewerEditor = columnViewerEditor;
	}


	/**
	 * The list is created on demand, so callers always receive a non-null list.
	 */
	public List<String> getColumnTitles() {
		if(columnTitles==null) {
			setColumnTitles(new ArrayList<String>());
		}
		return columnTitles;
	}


	protected void setColumnTitles(List<String> columnTitles) {
		this.columnTitles = columnTitles;
	}
}
