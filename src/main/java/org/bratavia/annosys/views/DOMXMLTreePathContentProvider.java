package org.bratavia.annosys.views;

import java.util.ArrayList;

import org.eclipse.jface.viewers.ITreePathContentProvider;
import org.eclipse.jface.viewers.TreePath;
import org.eclipse.jface.viewers.Viewer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Content Provider for a TreeViewer containing xml dom elements. 
 * 
 * @see org.eclipse.jface.viewers.TreePath
 * @see org.eclipse.jface.viewers.ITreePathContentProvider     
 * 
 */
public class DOMXMLTreePathContentProvider implements ITreePathContentProvider {

	/** Generated serialVersionUID.*/
	private static final long serialVersionUID = 7647233872707546973L;

	/** Slf4j Logger. */
	static final Logger logger = LoggerFactory.getLogger(DOMXMLTreePathContentProvider.class);

	public void dispose() {
		// nothing to be disposed of
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// nothing to be done, static input 
	}


	/**
	 * The input must be a DOM Node; its attributes and element children become the roots.
	 */
	public Object[] getElements(Object inputElement) {
		Object [] result = null;
		result = getChildren((Node) inputElement).toArray();
		return result;
	}

	public TreePath[] getParents(Object element) {
		TreePath[] result = new TreePath[]{ };
		
		if (element instanceof Node) {
			Node node = (Node) element;
			ArrayList<Node> parents = new ArrayList<Node>();
			
			// Walks up to the document, inserting at the front so the path runs from root to the
			// element's parent.
			while (node.getParentNode() != null) {
				node = node.getParentNode();
				parents.add(0, node);
			}
			// A node has exactly one parent path; non-Node elements get an empty array.
			result = new TreePath[]{new TreePath(parents.toArray())};
			return result;
		} else {
			return result;
		}
	}	
	
	/**
	 * Returns null, not an empty array, when the last segment is not a Node.
	 */
	public Object[] getChildren(TreePath parentPath) {
		Object [] result = null;
		if (parentPath.getLastSegment() instanceof Node) {
			result = getChildren((Node) parentPath.getLastSegment()).toArray();
		}
		return result;
	}
	
	/**
	 * Lists the attributes and element children of the given node.
	 * @param node the node
	 * @return the child nodes, attributes first
	 */
	private ArrayList<Node> getChildren(Node node) {
		NodeList childNodes = node.getChildNodes();
		ArrayList<Node> children = new ArrayList<Node>();
		/* 
		 * Node attributes are to be put first, they will not be displayed
		 * on canonic xml form but apear as child nodes with this code. 
		 */
		if (node.hasAttributes() && 
				node.getParentNode().getNodeType() != Node.DOCUMENT_NODE) {
			NamedNodeMap attributeNodes = node.getAttributes();
			for (int j = 0; j < attributeNodes.getLength(); j++) {
				children.add(attributeNodes.item(j));
			}
		}
		// Text, comment and other non-element nodes are not shown as children.
		for (int i = 0; i < childNodes.getLength(); i++) {
			if (childNodes.item(i).getNodeType() == Node.ELEMENT_NODE) 
				children.add(childNodes.item(i));
		}
		return children;
	}

	public boolean hasChildren(TreePath path) {
		return ! getChildren((Node) path.getLastSegment()).isEmpty();
	}

}
