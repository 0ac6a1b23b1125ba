package org.bratavia.annosys.xml;

import com.ximpleware.BookMark;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A position in the document of an {@link XMLNavigator}, kept as a VTD-XML {@link BookMark}.
 * <p>
 * The navigator replaces its VTDNav after every edit, so the bookmark always records and restores
 * against the navigator's current VTDNav. A position recorded before an edit belongs to the old
 * tree and is not restored on the new one.
 */
public class XMLBookmark {

	static final Logger logger = LoggerFactory.getLogger(XMLBookmark.class);

	private final XMLNavigator navigator;

	private final BookMark bookMark;

	public XMLBookmark(XMLNavigator navigator) {
		this.navigator = navigator;
		// Bound to the VTDNav that is current at construction. Recording and restoring pass the
		// navigator's current VTDNav each time.
		this.bookMark = new BookMark(navigator.getNavigator());
	}

	public XMLNavigator getNavigator() {
		return navigator;
	}

	/**
	 * Records the current cursor position of the navigator.
	 * 
	 * @return true if the position was recorded
	 */
	public boolean recordPosition() {
		return bookMark.recordCursorPosition(getNavigator().getNavigator());
	}

	/**
	 * Moves the navigator's cursor to the recorded position.
	 * 
	 * @return false if no position was recorded on the navigator's current tree
	 */
	public boolean setPosition() {
		// Returns false instead of moving when the recorded position belongs to another VTDNav,
		// for example one replaced by an edit.
		boolean result = bookMark.setCursorPosition(getNavigator().getNavigator());
		if (!result) {
			logger.debug("setPosition(): no position recorded on the current tree of {}", getNavigator());
		}
		return result;
	}

	/**
	 * VTD's BookMark.hashCode fails on a position at the document level (the node of
	 * xpointer(/), the general comment's selector); such a position hashes to -1.
	 */
	@Override
	public int hashCode() {
		try {
			return bookMark.hashCode();
		} catch (ArrayIndexOutOfBoundsException e) {
			// All document-level positions share the hash value -1.
			return -1;
		}
	}

}
