package org.bratavia.annosys.views;

import org.bratavia.annosys.models.AnnotationType;
import org.eclipse.jface.viewers.ColumnViewerEditor;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewerEditor;
import org.eclipse.swt.widgets.Composite;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * An editable table of the elements of an annotation type: one row for each element selector
 * configured for the type. Values and comments are edited in the cells; elements are removed and
 * restored through the context menu, since tables hide the Actions column.
 */
public class AnnotationTypeTableViewerComposite extends AnnotationTableViewerComposite {

	/** Generated serial version id. */
	private static final long serialVersionUID = 4301557467426049093L;

	/** Slf4j Logger. */
	static final Logger logger = LoggerFactory.getLogger(AnnotationTypeTableViewerComposite.class);

	/**
	 * @param parent the parent composite.
	 * @param editorPart the editor part.
	 */
	public AnnotationTypeTableViewerComposite(Composite parent, AnnotationEditorPart editorPart) {
		super(parent, editorPart);
	}

	/**
	 * The first element of the selection is the name of the annotation type; an empty selection
	 * empties the table.
	 */
	@Override
	protected void setInput(ISelection selection) {
		logger.debug("setInput({})", selection); //$NON-NLS-1$
		// A non-structured selection, or a first element that is not a String, empties the table.
		Object type = null;
		if (selection instanceof IStructuredSelection) {
			type = ((IStructuredSelection) selection).getFirstElement();
		}
		if (type instanceof String) {
			// One row per element selector configured for the type in the record's schema.
			getColumnViewer().setInput(AnnotationType.getTypeElements(getEditorInput().getSchemaPrefix(), (String) type));
		} else {
			getColumnViewer().setInput(null);
		}
		// the expand item follows the number of rows
		resize();
	}

	@Override
	protected ColumnViewerEditor createViewerEditor() {
		// No focus cell manager; Tab moves across cells and to neighbouring rows, and the keyboard
		// can start editing.
		TableViewerEditor.create(getColumnViewer(), null,
				new DefaultColumnViewerEditorActivationStrategy(getColumnViewer()),
				ColumnViewerEditor.TABBING_HORIZONTAL | ColumnViewerEditor.TABBING_MOVE_TO_ROW_NEIGHBOR
						| ColumnViewerEditor.TABBING_VERTICAL | ColumnViewerEditor.KEYBOARD_ACTIVATION);
		// remove and undo of the selected element
		new AnnotationColumnViewerMenuManager(getColumnViewer());
		// The menu manager above is built only for its effect on the viewer; no reference is kept.
		return getColumnViewer().getColumnViewerEditor();
	}
}
