package org.bratavia.annosys.views;

import java.util.ArrayList;
import java.util.List;

import org.bratavia.annosys.models.Record;
import org.bratavia.annosys.xml.XMLNavigatorException;
import org.bratavia.annosys.xml.XMLNode;
import org.eclipse.jface.viewers.ITreePathContentProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.Viewer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Content provider for a TreeViewer showing the XML document of a {@link Record}: the input is
 * the record, the elements are {@link XMLNode}s, starting with the root element.
 * 
 * @see DOMXMLTreePathContentProvider
 */
public class XMLTreePathContentProvider implements ITreePathContentProvider {

	/** Generated serialVersionUID.*/
	private static final long serialVersionUID = -3880542826389525049L;

	/** Slf4j Logger. */
	static final Logger logger = LoggerFactory.getLogger(XMLTreePathContentProvider.class);

	public void dispose() {
		// nothing to be disposed of
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// nothing to be done, the nodes are read from the record's document on demand
	}

	/**
	 * The input must be a Record; its root element is the only root of the tree.
	 */
	public Object[] getElements(Object inputElement) {
		// An input that is not a Record, or an unreadable document, gives an empty tree.
		Object[] result = new Object[] {};
		if (inputElement instanceof Record) {
			try {
				XMLNode root = ((Record) inputElement).getNavigator().getNode().getRoot();
				if (root != null) {
					result = new Object[] { root };
				}
			} catch (XMLNavigatorException e) {
				logger.error("getElements({}).Error getting root node.", inputElement, e);
			}
		}
		return result;
	}

	public TreePath[] getParents(Object element) {
		// Elements that are not XMLNodes have no parent paths.
		TreePath[] result = new TreePath[] {};
		if (element instanceof XMLNode) {
			ArrayList<XMLNode> parents = new ArrayList<XMLNode>();
			try {
				// walk up to the root element, so the path runs from the root to the parent
				XMLNode node = ((XMLNode) element).getParent();
				while (node != null) {
					// Each ancestor goes to the front. For an attribute of element c at /a/b/c,
					// the loop yields the path [a, b, c].
					parents.add(0, node);
					node = node.getParent();
				}
				// There is exactly one path, because an XML node has one parent. For the root
				// element the path is empty.
				result = new TreePath[] { new TreePath(parents.toArray()) };
			} catch (XMLNavigatorException e) {
				logger.error("getParents({}).Error getting parent node.", element, e);
			}
		}
		return result;
	}

	public Object[] getChildren(TreePath parentPath) {
		Object[] result = new Object[] {};
		if (parentPath.getLastSegment() instanceof XMLNode) {
			result = getChildren((XMLNode) parentPath.getLastSegment()).toArray();
		}
		return result;
	}

	public boolean hasChildren(TreePath path) {
		// Lists all the children just to test for any, so the cost grows with the node's number of
		// children.
		return getChildren(path).length > 0;
	}

	/**
	 * Lists the attributes and child elements of the given node, attributes first. The attributes
	 * of the root element (namespace declarations, schema location) are not shown, and attributes
	 * have no children.
	 */
	private List<XMLNode> getChildren(XMLNode node) {
		List<XMLNode> children = new ArrayList<XMLNode>();
		try {
			if (!node.isAttribute()) {
				if (node.hasAttributes() && !node.isRoot()) {
					children.addAll(node.listAttributes());
				}
				children.addAll(node.listChildren());
			}
		} catch (XMLNavigatorException e) {
			// On a read failure, the children gathered so far are returned, for example the
			// attributes without the child elements.
			logger.error("getChildren({}).Error listing child nodes.", node, e);
		}
		return children;
	}
}
