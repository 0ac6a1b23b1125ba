/*
 * Shows the annotated elements of an annotation as rows of a multi-select, full-row-selection
 * JFace table, with one column per column title, each column sized by weight through a
 * TableColumnLayout. addColumn inserts each column at a given index, or appends it when the index
 * is Integer.MAX_VALUE, and keeps the inherited column-title list in step with the table's
 * columns. Each column gets an AnnotationTableLabelProvider bound to the editor input and its
 * title. Editing is turned off by an activation strategy that accepts no event, and since the
 * table is flat, the expand-state methods report and keep nothing.
 */
package org.bratavia.annosys.views;

import org.bratavia.annosys.filter.IgnoreAnnotatedElementFilter;
import org.bratavia.annosys.models.ElementSelectors;
import org.eclipse.jface.layout.TableColumnLayout;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationEvent;
import org.eclipse.jface.viewers.ColumnViewerEditorActivationStrategy;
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
 * A read-only table of the annotated elements of an annotation. The Actions column of
 * AnnotationColumnViewerComposite is hidden for tables.
 * 
 * @see AnnotationTypeTableViewerComposite
 */
public class AnnotationTableViewerComposite extends AnnotationColumnViewerComposite {

	/** Generated serial version id. */
	private static final long serialVersionUID = -5016330416416446163L;

	/** Slf4j Logger. */
	static final Logger logger = LoggerFactory.getLogger(AnnotationTableViewerComposite.class);

	/**
	 * @param parent the parent composite.
	 * @param editorPart the editor part.
	 */
	public AnnotationTableViewerComposite(Composite parent, AnnotationEditorPart editorPart) {
		super(parent, editorPart);
	}

	@Override
	protected void createColumnViewer(Composite parent) {
		setColumnViewer(new TableViewer(parent,
				SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER));
		// addColumn reads the TableColumnLayout back through getLayout
		parent.setLayout(new TableColumnLayout());
	}

	@Override
	protected IContentProvider getContentProvider() {
		IContentProvider result = getColumnViewer().getContentProvider();
		// A content provider already on the viewer is reused; only the first call creates an
		// ArrayContentProvider.
		if (result == null) {
			result = new ArrayContentProvider();
		}
		return result;
	}

	@Override
	protected CellLabelProvider getLabelProvider(String columnTitle) {
		// A new provider per column, so each one knows which column it renders.
		return new AnnotationTableLabelProvider(getEditorInput(), columnTitle);
	}

	/**
	 * Column titles are kept in a list parallel to the table columns.
	 */
	@Override
	protected TableViewerColumn addColumn(int columnIndex, String columnTitle,
			int weight, int minWidth, boolean resizable, boolean moveable,
			CellLabelProvider labelProvider, AnnotationElementEditingSupport editingSupport) {
		TableViewerColumn column = null;
		// Integer.MAX_VALUE means append at the end rather than insert at a position.
		if (columnIndex != Integer.MAX_VALUE) {
			column = new TableViewerColumn(getColumnViewer(), SWT.LEFT, columnIndex);
			getColumnTitles().add(columnIndex, columnTitle);
		} else {
			column = new TableViewerColumn(getColumnViewer(), SWT.LEFT);
			// The new column is already counted, so count minus one is its index: with three
			// columns existing, the table now has four and the title goes in at index 3.
			getColumnTitles().add(getColumnViewer().getTable().getColumnCount() - 1, columnTitle);
		}
		((TableColumnLayout) getLayout()).setColumnData(column.getColumn(), new ColumnWeightData(
				weight, minWidth, resizable));
		// Header text is looked up under the AnnotationColumnViewerComposite key group by column
		// title.
		column.getColumn().setText(Messages.getLabel("AnnotationColumnViewerComposite", columnTitle)); //$NON-NLS-1$
		column.getColumn().setResizable(resizable);
		column.getColumn().setMoveable(moveable);
		// A null label provider or editing support leaves the column without one.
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
	 * The rows are the annotated elements of the annotation; the general comment is shown in the
	 * comment composite instead.
	 */
	@Override
	protected void setInput(ISelection selection) {
		logger.debug("setInput({}).Annotation:{}", selection, getAnnotation()); //$NON-NLS-1$
		// Without an annotation the viewer keeps whatever input it had.
		if (getAnnotation() != null) {
			getColumnViewer().setInput(getAnnotation().listAnnotatedElements(
					IgnoreAnnotatedElementFilter.getInstance(ElementSelectors.selectorGeneralComment)));
		}
	}

	@Override
	public Rectangle getItemBounds(Object element) {
		Rectangle result = null;
		// Every item is checked, so the last match wins; the result stays null when the element is
		// not shown, and element itself must not be null.
		for (TableItem item : getControl().getItems()) {
			if (element.equals(item.getData())) {
				result = item.getBounds();
			}
		}
		return result;
	}

	/**
	 * A flat table has no expanded rows.
	 */
	@Override
	public Object[] getExpandedElements() {
		return new Object[] {};
	}

	@Override
	public void setExpandedElements(Object[] expandedElements) {
	}

	/**
	 * No cell editor is ever activated, which keeps this table read-only.
	 */
	@Override
	protected ColumnViewerEditor createViewerEditor() {
		// create installs the editor on the viewer rather than returning it, so it is read back
		// afterwards.
		TableViewerEditor.create(getColumnViewer(), new ColumnViewerEditorActivationStrategy(getColumnViewer()) {
			private static final long serialVersionUID = 1L;

			@Override
			protected boolean isEditorActivationEvent(ColumnViewerEditorActivationEvent event) {
				// Rejecting every event means no cell editor ever opens.
				return false;
			}
		}, ColumnViewerEditor.DEFAULT);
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

	protected Table getControl() {
		return (Table) getColumnViewer().getControl();
	}
}
