package org.bratavia.annosys.xml;

import java.net.URI;
import java.util.List;

import org.bratavia.annosys.models.ElementSelector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.ximpleware.VTDNav;

/**
 * XMLNode models a node in an XML document and supports navigation to child or parent nodes.</br>
 * This implementation is based on the VTDNav and the AutoPilot as implemented in the VTD-XML parser.
 * This implementation is not intended for speed, quite to the contrary!<br/>
 * It rather represents a Chinese fire drill (VTD - containing wrappers bundled to specific purposes, many of which are
 * never used...) to access some features not offered by other exposures of VTD, i.e. movement on the tree structure not
 * restricted to successive children of a common parent etc...
 * <p>
 * In addition XMLNode does not exposes the important element cut-off methods to the user, thus unknowing users might
 * not be completely up to speed to do something wrong here. On the contrary these methods are use to extract information from Nodes only at the time when it is
 * possible and thereafter not to operate on the document. This will mainly occur when a node is created!
 * <p>
 * One (important) downside of this implementation is that it cannot (per definition) maintain an internal state. That
 * for all operation implicitly must run through their parent context, i.e. moving to the position of an element
 * perspectively and restoring the document to its former position state.
 * <p>
 * A concept that seems resource intense and clumsy, and it is. However at least it reduces the number of operations on
 * the node interface that otherwise would operate as a state machine on this node's perspectives...
 * 
 */
public class XMLNode {

	/**
	 * Logger
	 */
	static final Logger logger = LoggerFactory.getLogger(XMLNode.class);

	/**
	 * XMLNode's position (could become bulk...)
	 */
	private XMLBookmark bookmark;

	/**
	 * Constructing an XMLNode automatically memorizes the state managed by the {@link XMLNavigator} object provided in
	 * the form of a {@link XMLBookmark}.
	 * <p>
	 * Note that for this to work best, the node object should be constructed in the point in a process that state should
	 * be returned to.
	 * 
	 * @param navigator
	 */
	public XMLNode(XMLNavigator navigator) {
		// The node records where the navigator currently stands, so it must be created while the
		// navigator is positioned on the intended node.
		setBookmark(navigator);
	}

	/**
	 * Retrieve the prefix of this XMLNode, or an empty string if its name has no prefix.
	 * 
	 * @return the prefix of this Node
	 * @throws XMLNavigatorException
	 */
	public String getPrefix() throws XMLNavigatorException {
		String result = "";
		String elementName = getName();
		// A name without a colon, including an attribute or default-namespace element, yields the
		// empty prefix.
		int index = elementName.indexOf(':');
		if (index >= 0) {
			result = elementName.substring(0, index);
		}
		return result;
	}

	/**
	 * Retrieve the full name of this XMLNode, i.e. <i>prefix:localName</i>.
	 * 
	 * @return the full name of this node
	 * @throws XMLNavigatorException
	 */
	public String getName() throws XMLNavigatorException {
		String result = null;
		// Every accessor saves the navigator position, jumps to this node's bookmark, reads, and
		// restores, because all nodes share one navigator and none keeps its own cursor.
		getBookmark().getNavigator().pushContext();
		getBookmark().setPosition();
		try {
			result = getBookmark().getNavigator().getName();
		} catch (XMLNavigatorException e) {
			throw e;
		} finally {
			getBookmark().getNavigator().popContext();
		}
		return result;
	}

	/**
	 * @return the node's value
	 * @throws XMLNavigatorException
	 */
	public String getValue() throws XMLNavigatorException {
		String result = "";
		getBookmark().getNavigator().pushContext();
		getBookmark().setPosition();
		try {
			// A null value is mapped to the empty string, so callers never receive null from this
			// method.
			if (getBookmark().getNavigator().getValue() != null) {
				result = getBookmark().getNavigator().getValue();
			}
		} catch (XMLNavigatorException e) {
			throw e;
		} finally {
			getBookmark().getNavigator().popContext();
		}
		return result;
	}

	/**
	 * Retrieve the local name of this XMLNode, i.e. <i>localName</i> without any prefix info.
	 * 
	 * @return the local name of this node
	 * @throws XMLNavigatorException
	 */
	public String getLocalname() throws XMLNavigatorException {
		String result = null;
		getBookmark().getNavigator().pushContext();
		getBookmark().setPosition();
		try {
			result = getBookmark().getNavigator().getLocalname();
		} catch (XMLNavigatorException e) {
			throw e;
		} finally {
			getBookmark().getNavigator().popContext();
		}
		return result;
	}

	/**
	 * Retrieve the Namespace URI for this XMLNode.
	 * 
	 * @return Namespace URI of this Node
	 * @throws XMLNavigatorException
	 */
	public URI getNamespaceURI() throws XMLNavigatorException {
		URI result = null;
		getBookmark().getNavigator().pushContext();
		getBookmark().setPosition();
		try {
			result = getBookmark().getNavigator().getNamespaceURI();
		} catch (XMLNavigatorException e) {
			throw e;
		} finally {
			getBookmark().getNavigator().popContext();
		}
		return result;
	}

	public ElementSelector getSelector() throws XMLNavigatorException {
		ElementSelector result = null;
		getBookmark().getNavigator().pushContext();
		getBookmark().setPosition();
		try {
			result = getBookmark().getNavigator().getSelector();
		} catch (XMLNavigatorException e) {
			throw e;
		} finally {
			getBookmark().getNavigator().popContext();
		}
		return result;
	}

	/*
	 * NAVIGATION
	 */

	/**
	 * @return the root XMLNode, or <code>null</code> if it cannot be reached
	 * @throws XMLNavigatorException if navigation fails
	 */
	public XMLNode getRoot() throws XMLNavigatorException {
		return getNode(VTDNav.ROOT);
	}

	/**
	 * @return the parent XMLNode, or <code>null</code> if there is none
	 * @throws XMLNavigatorException if navigation fails
	 */
	public XMLNode getParent() throws XMLNavigatorException {
		return getNode(VTDNav.PARENT);
	}

	/**
	 * @return the first child XMLNode, or <code>null</code> if there is none
	 * @throws XMLNavigatorException if navigation fails
	 */
	public XMLNode getFirstChild() throws XMLNavigatorException {
		return getNode(VTDNav.FIRST_CHILD);
	}

	/**
	 * @return the last Child XMLNode, or <code>null</code> if there is none
	 * @throws XMLNavigatorException if navigation fails
	 */
	public XMLNode getLastChild() throws XMLNavigatorException {
		return getNode(VTDNav.LAST_CHILD);
	}

	/**
	 * @return the next Sibling XMLNode element of this node, or <code>null</code> if there is none
	 * @throws XMLNavigatorException if navigation fails
	 */
	public XMLNode getNextSibling() throws XMLNavigatorException {
		return getNode(VTDNav.NEXT_SIBLING);
	}

	/**
	 * @return the prev Sibling of this node, or <code>null</code> if there is none
	 * @throws XMLNavigatorException if navigation fails
	 */
	public XMLNode getPrevSibling() throws XMLNavigatorException {
		return getNode(VTDNav.PREV_SIBLING);
	}

	/**
	 * Does the actual query for the navigation method calls.
	 * 
	 * @param direction
	 * @return the node reached in the given direction, or <code>null</code> if the move failed
	 * @throws XMLNavigatorException
	 */
	protected XMLNode getNode(int direction) throws XMLNavigatorException {
		XMLNode result = null;
		getNavigator().pushContext();
		getBookmark().setPosition();
		try {
			// The direction is one of VTDNav's ROOT, PARENT, FIRST_CHILD, LAST_CHILD, NEXT_SIBLING
			// and PREV_SIBLING, as XMLNavigator.move takes it.
			if (getNavigator().move(direction)) {
				// The new node is bookmarked while the navigator is still at the target, before
				// popContext moves it back.
				result = new XMLNode(getNavigator());
			}
		} catch (XMLNavigatorException e) {
			throw e;
		} finally {
			getNavigator().popContext();
		}
		return result;
	}

	/*
	 * TEST NODE STATES
	 */
	/**
	 * Checks if this is an Attribute node.
	 * 
	 * @return true or false
	 */
	public boolean isAttribute() {
		boolean result = false;
		getNavigator().pushContext();
		getBookmark().setPosition();
		result = getNavigator().isAttribute();
		getNavigator().popContext();
		return result;
	}

	/**
	 * Checks if this is an Element node.
	 * 
	 * @return true or false
	 */
	public boolean isElement() {
		boolean result = false;
		getNavigator().pushContext();
		getBookmark().setPosition();
		result = getNavigator().isElement();
		getNavigator().popContext();
		return result;
	}

	/**
	 * Checks if this is an Document node.
	 * 
	 * @return true or false
	 */
	public boolean isDocument() {
		boolean result = false;
		getNavigator().pushContext();
		getBookmark().setPosition();
		result = getNavigator().isDocument();
		getNavigator().popContext();
		return result;
	}

	/**
	 * @see XMLNavigator#isRoot()
	 */
	public boolean isRoot() {
		boolean result = false;
		getNavigator().pushContext();
		getBookmark().setPosition();
		result = getNavigator().isRoot();
		getNavigator().popContext();
		return result;
	}

	/*
	 * LISTS
	 */

	/**
	 * Is it possible to move down into the node hierarchy from here, i.e. this node is not a leaf?
	 * 
	 * @return true if this node has sub-nodes, false otherwise
	 */
	public boolean hasChildren() throws XMLNavigatorException {
		// Costs a full push, move and pop plus a node allocation on each call.
		if (getFirstChild() != null) {
			return true;
		}
		return false;
	}

	/**
	 * This method returns a List containing all <i>direct children</i> of the current node. If any leaf nodes (for
	 * example, text segments) have been explicitly requested according to the ruleset in the AutoPilot, they will have
	 * been included in the result List.
	 * 
	 * @return a List containing objects of class XMLNode
	 * @throws XMLNavigatorException
	 */
	public List<XMLNode> listChildren() throws XMLNavigatorException {
		List<XMLNode> result = null;
		getNavigator().pushContext();
		getBookmark().setPosition();
		try {
			result = getNavigator().listChildren();
		} catch (XMLNavigatorException e) {
			throw e;
		} finally {
			getNavigator().popContext();
		}
		return result;
	}

	/**
	 * Checks, if this node has siblings.
	 * <p>
	 * Similar to the {@link #getNextSibling()} method, this method supports a rather complex node model, thus sibling
	 * information might be available but does not denote an element from an (Xml) user's perspective...
	 * 
	 * @see XMLNavigator#hasSiblings()
	 */
	public boolean hasSiblings() throws XMLNavigatorException {
		boolean result = false;
		getNavigator().pushContext();
		getBookmark().setPosition();
		try {
			result = getNavigator().hasSiblings();
		} catch (XMLNavigatorException e) {
			throw e;
		} finally {
			getNavigator().popContext();
		}
		return result;
	}

	/**
	 * Node will return all siblings (including the called one). If no siblings are found, list will be empty;
	 * <p>
	 * Similar to the {@link #getNextSibling()} method, this method supports a rather complex node model, thus sibling
	 * information might be available but does not denote an element from an (Xml) user's perspective...
	 * 
	 * @see XMLNavigator#listSiblings()
	 */
	public List<XMLNode> listSiblings() throws XMLNavigatorException {
		List<XMLNode> result = null;
		getNavigator().pushContext();
		getBookmark().setPosition();
		try {
			result = getNavigator().listSiblings();
		} catch (XMLNavigatorException e) {
			throw e;
		} finally {
			getNavigator().popContext();
		}
		return result;
	}

	/**
	 * Return if this node has attributes to be extracted.
	 * <p>
	 * Note that attribute nodes do not possess attributes.
	 * 
	 * @see XMLNavigator#hasAttributes()
	 */
	public boolean hasAttributes() {
		boolean result = false;
		getNavigator().pushContext();
		getBookmark().setPosition();
		// isAttribute pushes and pops its own context, nested inside this one, so the stack stays
		// balanced.
		if (!this.isAttribute()) {
			result = getNavigator().hasAttributes();
		}
		getNavigator().popContext();
		return result;
	}

	/**
	 * Return a list of attributes of an element or <code>null</code> if this node is an attribute node.
	 * <p>
	 * Note that attribute nodes do not possess attributes.
	 * 
	 * @see XMLNavigator#listAttributes()
	 */
	public List<XMLNode> listAttributes() throws XMLNavigatorException {
		List<XMLNode> result = null;
		getNavigator().pushContext();
		getBookmark().setPosition();
		try {
			// Attribute nodes get null, not an empty list.
			if (!this.isAttribute()) {
				result = getNavigator().listAttributes();
			}
		} catch (XMLNavigatorException e) {
			throw e;
		} finally {
			getNavigator().popContext();
		}
		return result;
	}

	/*
	 * EQUALITY
	 */
	/**
	 * This equality evaluation may work, but it does not very seriously. The problem is that the {@link XMLNavigator}
	 * only holds a reference to the VTDNavigator (node) which further holds only a reference to the VTDGen it is access
	 * through. Storing and comparing the VTDNav objects might do the trick but the <b>encoding</b> also needs to be
	 * evaluated...
	 * <p>
	 * Only working partly...
	 * <p>
	 * For working with XMLNode you might stick to comparing the positions in the document...
	 * 
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		XMLNode other = (XMLNode) obj;
		boolean result = false;
		try {
			// Nodes are equal when their selectors are equal; a selector failure is logged and
			// counts as not equal.
			result = this.getSelector().equals(other.getSelector());
		} catch (XMLNavigatorException e) {
			logger.error("equals({}).ERROR in equals of XMLNode selectors.", obj, e);
		}
		return result;
	}

	@Override
	public int hashCode() {
		int result = 0;
		if (this.getBookmark() != null) {
			// The hash comes from the bookmark while equality uses the selector, so equal nodes
			// are only guaranteed equal hashes if equal selectors imply equal bookmarks.
			result = this.getBookmark().hashCode();
		}
		return result;
	}

	/*
	 * Getter/Setter
	 */

	public XMLBookmark getBookmark() {
		return bookmark;
	}

	protected void setBookmark(XMLBookmark bookmark) {
		this.bookmark = bookmark;
	}

	protected void setBookmark(XMLNavigator navigator) {
		// An existing bookmark is reused, only its recorded position is refreshed from the
		// navigator.
		if (this.getBookmark() == null) {
			this.bookmark = new XMLBookmark(navigator);
		}
		getBookmark().recordPosition();
	}

	public XMLNavigator getNavigator() {
		return this.getBookmark().getNavigator();
	}
}
