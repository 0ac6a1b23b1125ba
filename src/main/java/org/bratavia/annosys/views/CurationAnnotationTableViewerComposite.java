/*
 * Builds the table in which a curation annotation's annotated elements are reviewed. It creates a
 * multi-select TableViewer under a TableColumnLayout and adds seven columns with weighted widths.
 * Each column gets a CurationAnnotationTableLabelProvider keyed by its title, and only the
 * decision and comment columns get editing support. Rows come from the editor input's annotation
 * through an array-backed content provider. Column titles are kept in a list in the same order as
 * the table columns, and the expansion hooks are empty because a table has no hierarchy.
 */
package org.bratavia.annosys.views;

import org.bratavia.annosys.filter.IgnoreAnnotatedElementFilter;
import org.bratavia.annosys.models.ElementSelectors;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A table composite for viewing and editing curation annotations.
 * 
 */
public class CurationAnnotationTableViewerComposite extends AnnotationColumnViewerComposite {

	/** Generated serial version id. */
	private static final long serialVersionUID = 8248163469795928642L;

	/** Slf4j Logger. */
	static final Logger logger = LoggerFactory.getLogger(CurationAnnotationTableViewerComposite.class);
	
	/** Table column title for the curated element decision. */
	public static final String columnTitle_CuratedElementDecision = "CuratedElementDecision"; //$NON-NLS-1$
	
	/** Table column title for the curated element comment. */
	public static final String columnTitle_CuratedElementComment = "CuratedElementComment"; //$NON-NLS-1$
	
	/**
	 * Creates a composite .
	 * @param parent the parent composite.
	 * @param editorPart the editor part.
	 */
	public CurationAnnotationTableViewerComposite(Composite parent, AnnotationEditorPart editorPart) {
		super(parent, editorPart);
		
	}

	/**
	 * @see org.bratavia.annosys.views.AnnotationColumnViewerComposite#createColumnViewer(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void createColumnViewer(Composite parent) {
		setColumnViewer(new TableViewer(parent, 
				SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER
				));
		// The weights passed in addColumn are handed to this layout, which shares the table width
		// by weight while keeping each column's minimum width.
		parent.setLayout(new TableColumnLayout());
	}

	@Override
	protected IContentProvider getContentProvider() {
		// Reuses a provider already set on the viewer, so repeated calls return the same one; an
		// ArrayContentProvider accepts the list passed in setInput.
		IContentProvider result = getColumnViewer().getContentProvider();
		if (result == null) {
			result = new ArrayContentProvider();
		}
		return result;

	}

	@Override
	protected CellLabelProvider getLabelProvider(String columnTitle) {
		// A new label provider is made on each call because each one is bound to a single column
		// title.
		CellLabelProvider result = new CurationAnnotationTableLabelProvider(getEditorInput(), columnTitle);
		return result;
	}

	@Override
	public CurationAnnotationEditorInput getEditorInput() {
		return (CurationAnnotationEditorInput) super.getEditorInput();
	}

	@Override
	protected void addColumns() {
		
		// Every column is appended at the end, so the table order is the call order: decision,
		// comment, expectation, element, original value, annotated value, annotated comment. The
		// weights total 90, so the decision column gets 15/90, a sixth of the width, but never
		// less than 110 pixels.
		addColumn(
				Integer.MAX_VALUE,
				columnTitle_CuratedElementDecision,
				15, 110, true, true,
				getLabelProvider(columnTitle_CuratedElementDecision),
				new CuratedElementDecisionEditingSupport(getColumnViewer(), getEditorInput()));
		
		addColumn(
				Integer.MAX_VALUE,
				columnTitle_CuratedElementComment,
				15, 100, true, true,
				getLabelProvider(columnTitle_CuratedElementComment),
				new CuratedElementCommentEditingSupport(getColumnViewer(), getEditorInput()));
		
		// From here on the columns have no editing support and are read-only.
		addColumn(
				Integer.MAX_VALUE,
				"Expectation", //$NON-NLS-1$
				5, 80, true , true,
				getLabelProvider("Expectation"), //$NON-NLS-1$
				null);

		addColumn(
				Integer.MAX_VALUE,
				"Element", //$NON-NLS-1$
				15, 125, true , true,
				getLabelProvider("Element"), //$NON-NLS-1$
				null);

		addColumn(
				Integer.MAX_VALUE,
				"OriginalValue", //$NON-NLS-1$
				15, 125, true , true,
				getLabelProvider("OriginalValue"), //$NON-NLS-1$
				null);
		
		addColumn(
				Integer.MAX_VALUE,
				"AnnotatedValue", //$NON-NLS-1$
				15, 80, true , true,
				getLabelProvider("AnnotatedValue"), //$NON-NLS-1$
				null);

		addColumn(
				Integer.MAX_VALUE,
				"AnnotatedComment", //$NON-NLS-1$
				10, 80, true , true,
				getLabelProvider("AnnotatedComment"), //$NON-NLS-1$
				null);

	}

	@Override
	protected TableViewerColumn addColumn( int columnIndex, String columnTitle, 
			int weight, int minWidth, boolean resizable, boolean moveable,
			CellLabelProvider labelProvider, AnnotationElementEditingSupport editingSupport) {
		// Relies on this composite's layout being a TableColumnLayout, as createColumnViewer sets
		// on its parent; any other layout makes the cast below throw ClassCastException.
		TableViewerColumn column = null;
		// With an explicit index, the column and its title are inserted at that index. Otherwise
		// the column is appended and its title goes at the new last index: when the third column
		// is appended the count becomes 3 and the title lands at 2, which keeps titles aligned
		// with column positions.
		if (columnIndex != Integer.MAX_VALUE){
			column = new TableViewerColumn(getColumnViewer(),
					132352, columnIndex);
			getColumnTitles().add(columnIndex, columnTitle);
		} else {
			column = new TableViewerColumn(getColumnViewer(),
					132352);
			getColumnTitles().add(getColumnViewer().getTable().getColumnCount() -1 , columnTitle); 
		}
		((TableColumnLayout)getLayout()).setColumnData(column.getColumn(), new ColumnWeightData(
				weight, minWidth, resizable));
		// The header shows the localized label, while the raw title stays the key the label
		// provider switches on.
		column.getColumn().setText(Messages.getLabel("AnnotationColumnViewerComposite", columnTitle)); //$NON-NLS-1$
		column.getColumn().setResizable(resizable);
		column.getColumn().setMoveable(moveable);
		if (labelProvider != null) {
			column.setLabelProvider(labelProvider);
		}
		if (editingSupport != null) {
			column.setEditingSupport(editingSupport);
		}
		return column;
	}

	@Override
	public TableViewer getColumnViewer() {
		return (TableViewer) super.getColumnViewer();
	}

	/**
	 * @see org.bratavia.annosys.views.AbstractAnnotationComposite#setInput()
	 */
	@Override
	protected void setInput(ISelection selection) {
		logger.debug("setInput( " + selection + //$NON-NLS-1$
				" ).Annotation:" + getAnnotation()); //$NON-NLS-1$
		// The selection argument is only logged. Rows come from the editor input's annotation,
		// listed through an IgnoreAnnotatedElementFilter for selectorGeneralComment, and each row
		// reaches the label provider as an AnnotatedElement.
		getColumnViewer().setInput(getEditorInput().getAnnotation().listAnnotatedElements(
				IgnoreAnnotatedElementFilter.getInstance(
						ElementSelectors.selectorGeneralComment)));
	}

	/* (non-Javadoc)
	 * @see org.bratavia.annosys.views.AnnotationColumnViewerComposite#getItemBounds(java.lang.Object)
	 */
	@Override
	public Rectangle getItemBounds(Object itemObj) {
		// Expects the item key as a String and expects getItem to return a TableItem; other types
		// fail the casts.
		return ((TableItem) getItem((String) itemObj)).getBounds();
	}

	/* (non-Javadoc)
	 * @see org.bratavia.annosys.views.AnnotationColumnViewerComposite#getExpandedElements()
	 */
	@Override
	public Object[] getExpandedElements() {
		// A flat table has nothing to expand, so none is reported and setExpandedElements ignores
		// its argument.
		return new Object[]{};
	}

	/* (non-Javadoc)
	 * @see org.bratavia.annosys.views.AnnotationColumnViewerComposite#setExpandedElements(java.lang.Object[])
	 */
	@Override
	public void setExpandedElements(Object[] expandedElements) {
	}

	/* (non-Javadoc)
	 * @see org.bratavia.annosys.views.AnnotationColumnViewerComposite#createViewerEditor()
	 */
	@Override
	protected ColumnViewerEditor createViewerEditor() {
		// Installs the editor without a focus cell manager. Tab moves across cells, wraps to the
		// neighbouring row and moves vertically, and editing can start from the keyboard. Because
		// create returns nothing, the installed editor is read back from the viewer.
		TableViewerEditor.create(getColumnViewer(), null,
				new DefaultColumnViewerEditorActivationStrategy(getColumnViewer()),
				ColumnViewerEditor.TABBING_HORIZONTAL | ColumnViewerEditor.TABBING_MOVE_TO_ROW_NEIGHBOR
						| ColumnViewerEditor.TABBING_VERTICAL | ColumnViewerEditor.KEYBOARD_ACTIVATION);
		return getColumnViewer().getColumnViewerEditor();
	}

	@Override
	public void setHeaderVisible(boolean visible) {
		getControl().setHeaderVisible(visible);
	}

	@Override
	public void setLinesVisible(boolean visible) {
		getControl().setLinesVisible(visible);
	}
	
	/**
	 * Header and line visibility both go through this cast, which holds because createColumnViewer
	 * builds a TableViewer, whose control is a Table.
	 */
	protected Table getControl() {
		logger.debug("getControl()");//$NON-NLS-1$
		return (Table) getColumnViewer().getControl();
	}
	
}
