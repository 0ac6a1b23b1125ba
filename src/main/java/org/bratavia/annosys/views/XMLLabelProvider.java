package org.bratavia.annosys.views;

import org.bratavia.annosys.models.ElementSelector;
import org.bratavia.annosys.xml.XMLNavigatorException;
import org.bratavia.annosys.xml.XMLNode;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.custom.ControlEditor;
import org.eclipse.swt.custom.TreeEditor;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Label provider for one column of the XML tree of a record; the rows are {@link XMLNode}s and
 * the Actions column holds the buttons in a TreeEditor.
 * 
 * @see XMLTreeViewerComposite
 */
public class XMLLabelProvider extends AnnotationColumnViewerLabelProvider {

	private static final long serialVersionUID = 1360426007366000297L;

	static final Logger logger = LoggerFactory.getLogger(XMLLabelProvider.class);

	public XMLLabelProvider(AnnotationColumnViewerComposite columnViewerComposite, String columnTitle) {
		super(columnViewerComposite, columnTitle);
	}

	/**
	 * The label of the node's schema element, or its local name when the schema has none.
	 */
	@Override
	protected String getLabel(ViewerCell cell) {
		String result = null;
		ElementSelector selector = getSelector(cell);
		if (selector != null) {
			// Uses the xsd package's Messages, which looks labels up by schema selector, not the
			// views package's Messages.
			result = org.bratavia.annosys.xsd.Messages.getLabel(selector);
		}
		// An empty schema label counts as missing, and the node's local name is shown instead.
		if (result == null || result.isEmpty()) {
			try {
				result = getNode(cell).getLocalname();
			} catch (XMLNavigatorException e) {
				logger.error("getLabel({}).Error getting node name.", cell, e);
				// When the name cannot be read, the cell shows an empty text rather than null.
				result = "";
			}
		}
		return result;
	}

	@Override
	protected ElementSelector getSelector(ViewerCell cell) {
		ElementSelector result = null;
		try {
			result = getNode(cell).getSelector();
		} catch (XMLNavigatorException e) {
			logger.error("getSelector({}).Error getting node selector.", cell, e);
		}
		return result;
	}

	@Override
	protected XMLNode getNode(ViewerCell cell) {
		// The rows of this tree are XMLNodes; any other element would throw ClassCastException.
		return (XMLNode) cell.getElement();
	}

	@Override
	protected ImageButtonComposite createImageButtonComposite(ViewerCell cell) {
		// The buttons are a child of the tree itself, which lets a TreeEditor place them over a
		// cell.
		return new ImageButtonComposite(getTree());
	}

	@Override
	protected ControlEditor createCellEditor() {
		return new TreeEditor(getTree());
	}

	/**
	 * Places the buttons in the cell's column of the cell's tree item.
	 */
	@Override
	protected ControlEditor setCellEditor(ViewerCell cell, ImageButtonComposite imageButtonComposite) {
		// Each cell gets its own TreeEditor, which keeps the buttons over that item and column
		// when the tree scrolls or resizes.
		TreeEditor result = new TreeEditor(getTree());
		result.setEditor(imageButtonComposite, (TreeItem) cell.getItem(), cell.getColumnIndex());
		return result;
	}

	/**
	 * The element column shows the help text of the node's schema element.
	 */
	@Override
	public String getToolTipText(Object object) {
		String result = null;
		// Other columns, and elements that are not XMLNodes, have no tooltip (null).
		if (AnnotationColumnViewerComposite.columnTitle_Element.equals(getColumnTitle()) && object instanceof XMLNode) {
			try {
				result = org.bratavia.annosys.xsd.Messages.getHelp(((XMLNode) object).getSelector());
			} catch (XMLNavigatorException e) {
				logger.error("getToolTipText({}).Error getting node selector.", object, e);
			}
		}
		return result;
	}

	protected Tree getTree() {
		// The control is a Tree because this provider serves the XML tree viewer.
		return (Tree) getColumnViewerComposite().getColumnViewer().getControl();
	}
}
