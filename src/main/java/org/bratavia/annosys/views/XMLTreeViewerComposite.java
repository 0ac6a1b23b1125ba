/*
 * Hosts a record's XML in a virtual, multi-column JFace tree inside an expandable section, and
 * keeps that section's height equal to the tree's preferred height. Setup picks the "RevealInit"
 * selector for the record's namespace prefix and registers the composite as its own tree listener.
 * Later, expanding, collapsing, moving, resizing or selecting all end in resize(), which sizes the
 * expand item once both this composite and the main composite have non-zero sizes. Selection goes
 * from an ElementSelector to an XMLNode in the record's document, then into the viewer.
 */
package org.bratavia.annosys.views;

import org.bratavia.annosys.models.ElementSelector;
import org.bratavia.annosys.models.ElementSelectors;
import org.bratavia.annosys.models.Namespaces;
import org.bratavia.annosys.xml.XMLNavigatorException;
import org.bratavia.annosys.xml.XMLNode;
import org.eclipse.jface.layout.TreeColumnLayout;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITreeViewerListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeExpansionEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.TreeViewerColumn;
import org.eclipse.jface.viewers.TreeViewerEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Tree-based column viewer that listens to its own expand and collapse events so the surrounding
 * section can grow or shrink with the visible rows.
 */
public class XMLTreeViewerComposite extends AnnotationColumnViewerComposite implements ITreeViewerListener{
	private static final long serialVersionUID = -6781953273859289106L;

	final static Logger logger = LoggerFactory.getLogger(XMLTreeViewerComposite.class);
	
	/**
	 * Number of levels opened when the initial selection is revealed.
	 */
	public static final int xpathUnitExpandLevel = 2;
	
	/**
	 * @wbp.parser.constructor
	 **/
	public XMLTreeViewerComposite(Composite parent, AnnotationEditorPart editorPart){
		super(parent, editorPart);
	}
	
	@Override
	protected void createColumnViewer(Composite parent){
		// VIRTUAL lets SWT create tree items lazily, as rows become visible.
		setColumnViewer(new TreeViewer(parent, SWT.VIRTUAL | SWT.BORDER | SWT.FULL_SELECTION | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL));
		
		parent.setLayout(new TreeColumnLayout());	
		
		logger.debug("createColumnViewer().RevealInitSelector=" + ElementSelectors.getInstance().getXMLSelector("RevealInit", 
				Namespaces.getInstance().getPrefix(getEditorInput().getRecord().getNamespaceURI())));
		
		// The selector is looked up by the prefix of the record's namespace URI, so each namespace
		// can reveal a different starting node.
		setSelectionElementSelector( ElementSelectors.getInstance().getXMLSelector("RevealInit", Namespaces.getInstance().getPrefix(getEditorInput().getRecord().getNamespaceURI())));
		
		setRevealExpandLevel(xpathUnitExpandLevel);
		
		// Expansion changes alter the tree's preferred height, so this registration is what drives
		// resize() from treeExpanded and treeCollapsed.
		getColumnViewer().addTreeListener(this);
		
	}
	
	/**
	 * Returns the viewer's current provider, or a fresh XMLTreePathContentProvider if none is set
	 * yet; the fresh one is not installed on the viewer here.
	 */
	protected IContentProvider getContentProvider(){
		Object provider = getColumnViewer().getContentProvider();
		
		if (provider == null){
			provider = new XMLTreePathContentProvider();
		}
		
		return (IContentProvider) provider;
	}
	
	protected CellLabelProvider getLabelProvider(String annotationEditorColumn){
		CellLabelProvider result;
		
		// A new label provider per column, bound to this composite and to the column's name.
		result = new XMLLabelProvider(this, annotationEditorColumn);
		
		return result;
	}

	/**
	 * The selection argument is only logged; the input is always the editor input's record.
	 */
	protected void setInput(ISelection selection){
		logger.debug("setInput(" + selection + " )");
		
		getColumnViewer().setInput(getEditorInput().getRecord());	
	}
	
	@Override
	protected TreeViewerColumn addColumn(int index, String columnName, int weight, int minWidth, boolean resizable, boolean moveable, CellLabelProvider labelProvider, AnnotationElementEditingSupport editingSupport){
		// Passing Integer.MAX_VALUE appends the column; any other index inserts it there. The
		// layout returned by getLayout() must be a TreeColumnLayout, or the cast that assigns the
		// column weight fails.
		TreeViewerColumn result = null;
		
		if(index != Integer.MAX_VALUE){
			result = new TreeViewerColumn(getColumnViewer(), 17664, index);
			getColumnTitles().add(index, columnName);
		}
		else{
			result = new TreeViewerColumn(getColumnViewer(), 17664);
			// The new column is already counted, so count - 1 is its own position; with 3 existing
			// columns the count becomes 4 and the title goes to index 3.
			getColumnTitles().add(getColumnViewer().getTree().getColumnCount() - 1, columnName);
		}
		
		((TreeColumnLayout)getLayout()).setColumnData(result.getColumn(), new ColumnWeightData(weight, minWidth, resizable));
		
		// The header text comes from Messages by column name, so columnName serves as both title
		// key and list entry.
		result.getColumn().setText(Messages.getLabel("AnnotationColumnViewerComposite", columnName));
		result.getColumn().setResizable(resizable);
		result.getColumn().setMoveable(moveable);
		
		if (labelProvider != null){
			result.setLabelProvider(labelProvider);
		}
		
		if (editingSupport != null){
			result.setEditingSupport(editingSupport);
		}
		
		return result;
	}
	
	
	// Resize the tree viewer column control accordingly -->> call the resize function expanded state changes
	public void treeCollapsed(TreeExpansionEvent event) {
		logger.debug("treeCollapsed( " + event.toString() + " )");
		
		// Resize the tree viewer control accordingly
		resize();
	}


	public void treeExpanded(TreeExpansionEvent event) {
		logger.debug("treeExpanded( " + event.toString() +" )");
		
		// Resize the tree viewer control accordingly
		resize();
	}
	
	
	// ---- 'getters' and 'setters' ----
	@Override
	public TreeViewer getColumnViewer(){
		return (TreeViewer) super.getColumnViewer();
	}

	protected Tree getControl(){
		logger.debug("getControl()");
		
		return (Tree) getColumnViewer().getControl();
	}
	// ---- end - 'getControl()' ----

	
	// ---- 'computeSize', 'getItemBounds' group ----
	@Override
	public void setDefaultSelection(boolean showSelection) {
		// Failures are logged instead of rethrown, so callers never see XMLNavigatorException from
		// here; the selection is always revealed whatever showSelection is.
		logger.debug("setDefaultSelection( " + showSelection + " )");

		try {
			setSelection(getSelectionElementSelector(), true);
		} 
		catch (XMLNavigatorException error) {
			logger.error("setDefaultSelection(" + showSelection + ").Error getting selected node " + getSelectionElementSelector() + ".", error);
		}
		
	}


	/**
	 * Order matters: the selection is set before resize() so the section fits the newly revealed
	 * rows, and focus moves only after the size is fixed. An unknown selector throws, and then
	 * scrollMainComposite is skipped.
	 */
	public void setSelection(ElementSelector elementSelector, boolean showSelection) throws XMLNavigatorException {
		logger.debug("setSelection( " + elementSelector + ", " + showSelection + " )");
		
		// Get the underlying XML Node associated with the element selector
		XMLNode nodeImpl = getRecord().getDocument().getNode(elementSelector);

		// set the selection (selected treeviewer item) using a structured selection
		if (nodeImpl != null) {
			StructuredSelection structuredSelection = new StructuredSelection(nodeImpl);
			
			logger.debug("setSelection().new StructuredSelection(selector)=" + structuredSelection);
			
			getColumnViewer().setSelection(structuredSelection, showSelection);
			
			resize();
			
			setFocus();
		}
		else{
			throw new XMLNavigatorException("element not found: " + elementSelector );
		}
		
		scrollMainComposite(null);
	}
	
	public Point computeSize(int wHint, int hHint, boolean changed) {
		logger.debug("(" + this.getClass().getSimpleName() + ").computeSize( " + wHint + ", " + hHint + ", " + changed + " )");
		
		// Delegates to the tree control, so the composite reports the tree's own preferred size
		// rather than that of its children's layout.
		Point result = getColumnViewer().getControl().computeSize(wHint, hHint, changed);
		
		logger.debug("(" + this.getClass().getSimpleName() + ").computeSize( " + wHint + ", " + hHint + ", " + changed + " ) returns {}", result);
		
		return result;
	}
	
	public void controlMoved(ControlEvent e) {
		logger.debug("(" + this.getClass().getSimpleName() + ").controlMoved( " + e.toString() + " )");
		logger.debug("(" + this.getClass().getSimpleName() + ").controlMoved() e.getSource()=" + e.getSource());

		// A move is handled the same as a resize.
		this.controlResized(e);
	}         

	public void controlResized(ControlEvent e) {
		logger.debug("(" + this.getClass().getSimpleName() + ").controlResized( " + e.toString() + " )");
		logger.debug("(" + this.getClass().getSimpleName() + ").controlResized() e.getSource()=" + e.getSource());
		
		// Resize the tree viewer column control accordingly
		resize();
		
	}
	
	/**
	 * Does nothing until this composite and the main composite both have non-zero width and
	 * height, which avoids sizing against a layout that has not run yet. parentSize is only
	 * logged.
	 */
	public void resize() {
		logger.debug("(" + this.getClass().getSimpleName() + ").resize()");

		Rectangle viewerBounds = getBounds();
		
		logger.debug("bounds={}", viewerBounds);
		
		if( (viewerBounds.width != 0) && (viewerBounds.height != 0) ){

			Point parentSize = this.getParent().getSize();
			
			logger.debug("parentSize={}", parentSize);
			
			// Don't do anything if the main composite has no size yet
			Point mainCompositeSize = this.getEditorPage().getMainComposite().getSize();
			
			logger.debug("mainCompositeSize= {}", mainCompositeSize);
			
			if( (mainCompositeSize.x != 0) && (mainCompositeSize.y != 0) ){
				
				// Fit the expand item to the tree's preferred height
				int sourceHeight = computeSize(SWT.DEFAULT, SWT.DEFAULT).y;

				logger.debug("sourceHeight=" + sourceHeight);
				
				getExpandItem().setHeight(sourceHeight);
			}
			
		}
	}
	
	public Rectangle getItemBounds(Object element){
		logger.debug("getItemBounds( " + element + " )");

		// The element must be an XMLNode, and the base class's item for it must be a TreeItem, or
		// a ClassCastException is thrown.
		TreeItem item = (TreeItem) getItem((XMLNode)element);
		
		return item.getBounds();
	}
	// ---- end 'computeSize', 'getItemBounds' group ----
	
	// ---- 'setHeaderVisible', 'setLinesVisible', 'getItemHeight', 'getHeaderHeight' group ----
	public void setHeaderVisible(boolean show){
		getControl().setHeaderVisible(show);
	}
	
	public void setLinesVisible(boolean show){
		getControl().setLinesVisible(show);
	}
	
	public int getItemHeight(){
		logger.debug("getItemHeight()");

		return getControl().getItemHeight();
	}
	
	public int getHeaderHeight(){
		logger.debug("getHeaderHeight()");

		return getControl().getHeaderHeight();
	}
	// ---- end 'setHeaderVisible', 'setLinesVisible', 'getItemHeight', 'getHeaderHeight' group ----
	
	// ---- 'getExpandedElements', 'setExpandedElements' group ----
	public Object[] getExpandedElements(){
		return getColumnViewer().getExpandedElements();
	}
	
	public void setExpandedElements(Object[] elements){
		getColumnViewer().setExpandedElements(elements);
	}
	// ---- end 'getExpandedElements', 'setExpandedElements' group ----
	
	@Override
	protected ColumnViewerEditor createViewerEditor(){
		// Installs the cell editor on the viewer; Tab moves across and down between cells, cycles
		// within a row, and keys can start editing. The editor is then read back from the viewer,
		// not taken from create's return.
		TreeViewerEditor.create(getColumnViewer(), null, new DefaultColumnViewerEditorActivationStrategy(getColumnViewer()), ColumnViewerEditor.TABBING_HORIZONTAL | ColumnViewerEditor.TABBING_VERTICAL | ColumnViewerEditor.KEYBOARD_ACTIVATION |
				ColumnViewerEditor.TABBING_CYCLE_IN_ROW); 
		
		return getColumnViewer().getColumnViewerEditor();
	}
}
