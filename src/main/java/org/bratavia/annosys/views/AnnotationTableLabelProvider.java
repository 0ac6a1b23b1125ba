package org.bratavia.annosys.views;

import com.hp.hpl.jena.query.ReadWrite;

import org.bratavia.annosys.models.AnnotatedElement;
import org.bratavia.annosys.models.Annotation;
import org.bratavia.annosys.models.ElementSelector;
import org.bratavia.annosys.models.GUIDException;
import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Label provider for one column of an annotation table. The rows are either the
 * {@link AnnotatedElement}s of an annotation or the {@link ElementSelector}s of an annotation
 * type; for a selector the annotated element of the editor's annotation is looked up.
 * 
 * @see AnnotationTableViewerComposite
 * @see AnnotationTypeTableViewerComposite
 */
public class AnnotationTableLabelProvider extends CellLabelProvider {

	/** Generated serial version UID */
	private static final long serialVersionUID = -2262467436525436335L;

	/** Slf4j Logger. */
	static final Logger logger = LoggerFactory.getLogger(AnnotationTableLabelProvider.class);

	/**
	 * Both fields are set once in the constructor and never change.
	 */
	private AnnotationEditorInput editorInput;
	private String columnTitle;

	/**
	 * @param editorInput the input of the editor showing the table
	 * @param columnTitle one of the column title constants of AnnotationColumnViewerComposite
	 */
	public AnnotationTableLabelProvider(AnnotationEditorInput editorInput, String columnTitle) {
		super();
		this.editorInput = editorInput;
		this.columnTitle = columnTitle;
	}

	@Override
	public void update(ViewerCell cell) {
		logger.debug("update({}).getColumnTitle()={}", cell, getColumnTitle()); //$NON-NLS-1$
		cell.setText(getText(cell.getElement()));
	}

	/**
	 * The element column shows the help text of the element, the other columns their text.
	 */
	@Override
	public String getToolTipText(Object element) {
		String result = getText(element);
		ElementSelector selector = getSelector(element);
		// Only the element column of a row with a selector shows help; all other cells repeat
		// their text, possibly "".
		if (AnnotationColumnViewerComposite.columnTitle_Element.equals(getColumnTitle()) && selector != null) {
			result = org.bratavia.annosys.xsd.Messages.getHelp(selector);
		}
		return result;
	}

	@Override
	public boolean useNativeToolTip(Object object) {
		// The tooltip is drawn by JFace, not by the native control.
		return false;
	}

	/**
	 * Text of the given row in this provider's column; never null.
	 */
	protected String getText(Object element) {
		String result = null;
		ElementSelector selector = getSelector(element);
		if (selector != null) {
			// columnTitle must not be null here, as a switch on a null string throws.
			switch (getColumnTitle()) {
			case AnnotationColumnViewerComposite.columnTitle_Element:
				result = org.bratavia.annosys.xsd.Messages.getLabel(selector);
				// elements without a label are shown by their name, the last step of their path
				if (result == null || result.isEmpty()) {
					String path = selector.getSelectorExpressionAsPath(false);
					// For a path "a/b/name" this gives "name"; a path without '/' gives
					// lastIndexOf -1 and is kept whole.
					result = path.substring(path.lastIndexOf('/') + 1);
				}
				break;
			case AnnotationColumnViewerComposite.columnTitle_OriginalValue:
				try {
					if (element instanceof AnnotatedElement) {
						// Annotated element rows read their own record; selector rows read the
						// editor's record, and without one the cell stays empty.
						result = ((AnnotatedElement) element).getRecord().getValue(selector, ""); //$NON-NLS-1$
					} else if (getEditorInput().getRecord() != null) {
						result = getEditorInput().getRecord().getValue(selector, ""); //$NON-NLS-1$
					}
				} catch (GUIDException e) {
					// On failure the cell shows "".
					logger.error("getText({}).Error getting the record of the annotated element.", element, e); //$NON-NLS-1$
				}
				break;
			case AnnotationColumnViewerComposite.columnTitle_AnnotatedValue:
			case AnnotationColumnViewerComposite.columnTitle_AnnotatedComment:
			case AnnotationColumnViewerComposite.columnTitle_Expectation:
				Annotation annotation = getEditorInput().getAnnotation();
				AnnotatedElement annElement = null;
				if (element instanceof AnnotatedElement) {
					annElement = (AnnotatedElement) element;
				} else if (annotation != null) {
					// A selector row looks up its annotated element inside a read transaction; the
					// flag is handed back unchanged to endTransaction.
					boolean transactionInit = annotation.getStore().beginTransaction(ReadWrite.READ);
					annElement = annotation.getAnnotatedElement(selector);
					annotation.getStore().endTransaction(transactionInit);
				}
				if (annElement != null) {
					if (AnnotationColumnViewerComposite.columnTitle_AnnotatedValue.equals(getColumnTitle())) {
						result = annElement.getValue();
					} else if (AnnotationColumnViewerComposite.columnTitle_AnnotatedComment.equals(getColumnTitle())) {
						result = annElement.getComment();
					} else if (annElement.getExpectation() != null) {
						result = AnnotatedElement.expectationURIToString(annElement.getExpectation());
					}
				}
				break;
			// Unknown column titles give "".
			default:
			}
		}
		return result == null ? "" : result; //$NON-NLS-1$
	}

	/**
	 * The selector of a row: the row itself or the selector of the annotated element.
	 */
	protected ElementSelector getSelector(Object element) {
		ElementSelector result = null;
		if (element instanceof AnnotatedElement) {
			result = ((AnnotatedElement) element).getSelector();
		} else if (element instanceof ElementSelector) {
			result = (ElementSelector) element;
		}
		// Any other row type gives null, which leaves every column empty.
		return result;
	}

	public String getColumnTitle() {
		return columnTitle;
	}

	public AnnotationEditorInput getEditorInput() {
		return editorInput;
	}
}
