package org.bratavia.annosys.xml;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.bratavia.annosys.models.ElementSelector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The XML document of a record: a thin wrapper over an {@link XMLNavigator} working on the whole
 * document.
 */
public class XMLDocument {

	static final Logger logger = LoggerFactory.getLogger(XMLDocument.class);

	private final XMLNavigator navigator;

	/**
	 * Parses the file.
	 * 
	 * @param file an XML file
	 */
	public XMLDocument(File file) {
		this(new XMLNavigator(file));
	}

	protected XMLDocument(XMLNavigator navigator) {
		this.navigator = navigator;
	}

	/**
	 * @return the namespace URI of the root element, or <code>null</code> if it cannot be read
	 */
	public URI getNamespaceURI() {
		URI result = null;
		// The cursor is saved before moving to the root and restored in finally. Callers find the
		// navigator where they left it, even when reading fails.
		getNavigator().pushContext();
		try {
			getNavigator().moveToRoot();
			result = getNavigator().getNamespaceURI();
		} catch (XMLNavigatorException e) {
			logger.error("getNamespaceURI().Error reading the namespace of the root element.", e);
		} finally {
			getNavigator().popContext();
		}
		return result;
	}

	public XMLNamespaceContext getNamespaceContext() {
		return getNavigator().getNamespaceContext();
	}

	public XMLNavigator getNavigator() {
		return navigator;
	}

	public XMLNode getNode(ElementSelector selector) throws XMLNavigatorException {
		return getNavigator().getNode(selector);
	}

	public List<XMLNode> listNodes(ElementSelector selector) throws XMLNavigatorException {
		return getNavigator().listNodes(selector);
	}

	/**
	 * @return the element selected by <code>selector</code> as a document of its own, or
	 *         <code>null</code> if nothing is selected
	 */
	public XMLDocument getContent(ElementSelector selector) throws XMLNavigatorException {
		XMLNavigator content = getNavigator().getContent(selector);
		// A null content means nothing was selected, and it stays null instead of becoming an
		// empty document.
		return content == null ? null : new XMLDocument(content);
	}

	/**
	 * @return each element selected by <code>selector</code> as a document of its own, in document
	 *         order
	 */
	public List<XMLDocument> listContent(ElementSelector selector) throws XMLNavigatorException {
		List<XMLDocument> result = new ArrayList<>();
		for (XMLNode node : listNodes(selector)) {
			// Each node is selected again by its own selector, giving one separate document per
			// element. With n matches, the document is searched n more times.
			result.add(getContent(node.getSelector()));
		}
		return result;
	}

	/**
	 * Inserts the root element of <code>content</code> as the element <code>selector</code> points
	 * to; missing ancestors are created as last children.
	 * 
	 * @return this document
	 */
	public XMLDocument insertContent(ElementSelector selector, XMLDocument content) throws XMLNavigatorException {
		// The cursor of content is saved, moved to its root (the element that gets inserted) and
		// restored afterwards. This document's cursor is left to insertContent.
		content.getNavigator().pushContext();
		try {
			content.getNavigator().moveToRoot();
			getNavigator().insertContent(content.getNavigator(), selector, false);
		} finally {
			content.getNavigator().popContext();
		}
		return this;
	}

	/**
	 * @return the value of the node <code>selector</code> points to, or <code>defaultValue</code> if
	 *         there is no such node or it has no value
	 */
	public String getValue(ElementSelector selector, String defaultValue) throws XMLNavigatorException {
		String result = getNavigator().getValue(selector);
		// Only null falls back to defaultValue. Any other value, even an empty one, is returned as
		// is.
		return result == null ? defaultValue : result;
	}

	public void write(File file) throws IOException {
		getNavigator().write(file);
	}

	@Override
	public XMLDocument clone() {
		return new XMLDocument(getNavigator().clone());
	}
}
