/*
 * Wraps one VTD-XML parse of an XML document in a cursor that can be moved, queried and edited.
 * The VTDNav holds the cursor. The AutoPilot evaluates XPath selectors against that same cursor,
 * and the XMLModifier records edits. Read-only queries save the cursor with pushContext, move, and
 * restore it with popContext in a finally block, so the caller's position is unchanged. Each edit
 * calls outputAndReparse, which produces a new navigator; setNavigator rebinds the autopilot and
 * modifier to it. Positions are then found again through XPath selectors rather than token
 * indexes. Selector arguments must be XMLSelector instances.
 */
package org.bratavia.annosys.xml;

import com.ximpleware.AutoPilot;
import com.ximpleware.ElementFragmentNs;
import com.ximpleware.ModifyException;
import com.ximpleware.NavException;
import com.ximpleware.ParseException;
import com.ximpleware.TranscodeException;
import com.ximpleware.VTDGen;
import com.ximpleware.VTDNav;
import com.ximpleware.XMLModifier;
import com.ximpleware.XPathEvalException;
import com.ximpleware.XPathParseException;
import com.ximpleware.extended.FastLongBuffer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.bratavia.annosys.models.ElementSelector;
import org.bratavia.annosys.models.XMLSelector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XMLNavigator {

	/**
	 * Shared by all instances; used for construction failures and debug traces of the edit
	 * methods.
	 */
	static final Logger logger = LoggerFactory.getLogger( XMLNavigator.class );
	
	/**
	 * Current parse and cursor; replaced after every reparse, so indexes taken from an earlier
	 * navigator are not valid afterwards.
	 */
	private VTDNav navigator;
	/**
	 * Created lazily on first use; it shares the cursor with navigator, so evaluating XPath moves
	 * the cursor.
	 */
	private AutoPilot autopilot;
	private XMLModifier modifier;
	private XMLNamespaceContext namespaceContext;
	
	public XMLNavigator( File file){
		VTDGen vg = new VTDGen();
		// The second argument turns on namespace awareness. If parsing fails, no field is set and
		// navigator stays null.
		if (vg.parseFile(file.getPath(), true)) { // parse XML file and build VTD
			setNavigator(vg.getNav());
			setNamespaceContext(new XMLNamespaceContext(this));
			try {
				setModifier(new XMLModifier(getNavigator()));
			} catch ( ModifyException e) {
				logger.error( "XMLNavigator( " + file.getPath() + " ): Could not create Modifier instance", e);
			}
		}
	}
	
	public XMLNavigator( byte[] document, int offset, int length) {
		try {
			VTDGen vg = new VTDGen();
			// Parses only the slice from offset to offset+length, with namespace awareness, as
			// getContent needs for fragment bytes.
			vg.setDoc(document, offset, length);
			vg.parse(true);
			setNavigator(vg.getNav());
			setNamespaceContext(new XMLNamespaceContext(this));
			// Built directly from the navigator because setNavigator binds the modifier only when
			// it is already non-null.
			setModifier(new XMLModifier(getNavigator()));
		} catch (ModifyException | ParseException e) {
			logger.error("XMLNavigator( byte[], int, int): Could not create Modifier instance", e);
		}
	}
	
	protected XMLNavigator( VTDNav navigator){
		// Wraps an existing navigator, as clone does; the namespace context is built only after
		// the navigator is set.
		setNavigator(navigator);
		setNamespaceContext(new XMLNamespaceContext(this));
		try {
			setModifier(new XMLModifier(getNavigator()));
		} catch ( ModifyException e) {
			logger.error( "XMLNavigator( " + navigator + " ): Could not create Modifier instance", e);
		}
	}
	
	public void write( File file) throws FileNotFoundException, IOException{
		// Writes the whole document currently held by the navigator, including edits already
		// applied by a reparse.
		getNavigator().dumpXML(file.getPath());
	}
	
	protected void checkSelector(ElementSelector selector, String methodName) throws XMLNavigatorException  {
		// A null selector is rejected before getSelectorExpression is called; an empty expression
		// is rejected too.
		if(selector == null || selector.getSelectorExpression().isEmpty())
			throw new XMLNavigatorException(methodName+"("+selector+").Error: Undefined selector");
		if(!(selector instanceof XMLSelector))
			throw new XMLNavigatorException(methodName+"("+selector+").Error: Unsupported ElementSelector type:"+selector.getClass().getName()+".");
	}

	public String getPrefix() throws XMLNavigatorException{
		// Returns the text before the first colon of the qualified name, e.g. "ex:note" gives
		// "ex"; an unprefixed name gives "".
		String result = "";
		String elementName = getName();
		int index = elementName.indexOf(':');
		if(index>=0)
			result = elementName.substring(0, index);
		return result;
	}

	public String getName() throws XMLNavigatorException {
		String result = null;
		try {
			// For an element or attribute-name token this is the qualified name as written, prefix
			// included.
			result = getNavigator().toString(getNavigator().getCurrentIndex());
		} catch (NavException e) {
			throw new XMLNavigatorException(e);
		}
		return result;
	}

	public String getLocalname() throws XMLNavigatorException {
		String result = null;
		String elementName = getName();
		int index = elementName.indexOf(':');
		// Returns the part after the first colon, e.g. "ex:note" gives "note"; an unprefixed name
		// is returned whole.
		if(index>=0)
			result = elementName.substring(index+1);
		else
			result = elementName;
		return result;
	}

	/**
	 * Builds an absolute XPath to the cursor node. An index is added only where same-named
	 * siblings exist, e.g. "/a/b[2]" for the second b under a.
	 */
	public ElementSelector getSelector() throws XMLNavigatorException {
		ElementSelector result = null;
		String selectorExpression = "";
		int depth = 0, currentDepth = 0;
		// The cursor node's own context is pushed first, so it is the last one popped.
		pushContext();
		try {
			// Every ancestor is pushed on the way up; depth counts them, so depth+1 contexts are
			// on the stack at the root.
			while(moveToParent()){
				pushContext();
				depth++;
			}
			// Pops run from the root back down to the start node, so the path is appended
			// top-down.
			for(currentDepth = 0; currentDepth<=depth; currentDepth++){
				popContext();
				if(isAttribute()){
					selectorExpression+="/@"+getName();
				}
				else if(isElement()){
					selectorExpression+="/";
					selectorExpression+=getName();
					if(hasSiblings(getLocalname(), getNamespaceURI())){
						// Position is 1-based among same-named siblings: with <a><b/><c/><b/></a>
						// and the cursor on the second b, one earlier match gives [2].
						int siblingIndex = 1;
						if(hasPreviousSiblings(getLocalname(), getNamespaceURI()))
							siblingIndex += listPreviousSiblings(getLocalname(), getNamespaceURI()).size();
						selectorExpression+="["+siblingIndex+"]";
					}
				}
			}
			result = new XMLSelector(getNamespaceContext(), selectorExpression);
		}
		catch (XMLNavigatorException e) {
			throw e;
		}
		finally{
			// If an exception stops the loop early, the remaining contexts are popped, so the
			// stack stays balanced and the cursor ends where it began.
			for(; currentDepth<=depth; currentDepth++){
				popContext();
			}
		}
		return result;
	}

	public XMLNode getNode() throws XMLNavigatorException {
		return new XMLNode( this);
	}

	/**
	 * Returns null when the selector matches nothing. The cursor is restored either way.
	 */
	public XMLNode getNode(ElementSelector selector) throws XMLNavigatorException {
		checkSelector(selector, "getNode");
		XMLNode result = null;
		pushContext();
		try{
			if(moveToSelector(selector))
				result = getNode();
		}
		catch (XMLNavigatorException e) {
			throw e;
		}
		finally{
			popContext();
		}
		return result;
	}

	public List<XMLNode> listNodes(ElementSelector selector) throws XMLNavigatorException {
		checkSelector(selector, "listNodes");
		ArrayList<XMLNode> result = new ArrayList<>();
		pushContext();
		XMLSelector xmlSelector = (XMLSelector)selector;
		// Prefixes from the selector's context are declared on the shared autopilot before the
		// expression is compiled, and they stay declared for later queries.
		if(xmlSelector.getNamespaceContext()!=null)
			declareXPathNamespace(xmlSelector.getNamespaceContext());
		try {
			getAutopilot().selectXPath(selector.getSelectorExpression());
			// Iteration through each node
			while(getAutopilot().evalXPath()!=-1){
				result.add(getNode());
			}
		} catch (XPathParseException | XPathEvalException | NavException e) {
			throw new XMLNavigatorException(e);
		}
		finally{
			popContext();
		}
		return result;
	}

	public List<String> listPrefixes(ElementSelector selector) throws XMLNavigatorException {
		checkSelector(selector, "listPrefixes");
		// The set drops duplicates, so the returned list has each prefix once, in no defined
		// order.
		HashSet<String> result = new HashSet<>();
		pushContext();
		for(XMLNode node : listSubtree(selector)){
			result.add(node.getPrefix());
		}
		popContext();
		return new ArrayList<String>(result);
	}

	public List<URI> listNamespaceURIs(ElementSelector selector) throws XMLNavigatorException {
		checkSelector(selector, "listNamespaceURIs");
		// Duplicate URIs are collapsed by the set; the list order is not defined.
		HashSet<URI> result = new HashSet<>();
		pushContext();
		for(XMLNode node : listSubtree(selector)){
			result.add(node.getNamespaceURI());
		}
		popContext();
		return new ArrayList<URI>(result);
	}

	/**
	 * Collects all descendants below the selected node, depth first with each child before its own
	 * subtree. The selected node itself is not included.
	 */
	public List<XMLNode> listSubtree(ElementSelector selector) throws XMLNavigatorException {
		checkSelector(selector, "listSubtree");
		ArrayList<XMLNode> result = new ArrayList<>();
		pushContext();
		moveToSelector(selector);
		for(XMLNode node : listChildren()){
			result.add(node);
			// Recurses through each child's own selector; the recursive call moves the shared
			// cursor and pushes and pops its own context.
			for(XMLNode addNode : listSubtree( node.getSelector())){
				result.add(addNode);
			}
		}
		popContext();
		return result;
	}

	/**
	 * Declares every prefix bound to every URI of the context, so one URI may be declared under
	 * several prefixes.
	 */
	protected void declareXPathNamespace(XMLNamespaceContext nsContext) {
		if(nsContext==null)
			return;
		for(URI namespaceURI : nsContext.listNamespaceURIs()){
			for(String prefix : nsContext.getPrefixes(namespaceURI)){
				getAutopilot().declareXPathNameSpace(prefix, namespaceURI.toString());
			}
		}
	}

	/**
	 * Attribute: the attribute's value. Element: its text token, or null when it has none. Any
	 * other token type also gives null.
	 */
	public String getValue() throws XMLNavigatorException {
		String result = null;
		try {
			if(isAttribute())
				result = getNavigator().toString(getNavigator().getAttrVal(getName()));
			else if(isElement() && getNavigator().getText()!=-1)
				result = getNavigator().toString(getNavigator().getText());
		} catch (NavException e) {
			throw new XMLNavigatorException(e);
		}
		return result;
	}

	public String getValue(ElementSelector selector) throws XMLNavigatorException {
		checkSelector(selector, "getValue");
		String result = null;
		pushContext();
		try{
			// Returns null when the selector matches nothing; the value is read with the cursor on
			// the match, then the cursor is restored.
			if(moveToSelector(selector))
				result = getValue();
		}
		catch (XMLNavigatorException e) {
			throw e;
		}
		finally{
			popContext();
		}
		return result;
	}

	protected int getType(){
		// The type of the token under the cursor; after XPath such as "@*" this can be an
		// attribute name rather than an element.
		return getNavigator().getTokenType(getNavigator().getCurrentIndex());
	}
	
	public boolean isAttribute() {
		if(getType() == VTDNav.TOKEN_ATTR_NAME)
			return true;
		else
			return false;
	}

	public boolean isElement() {
		if(getType() == VTDNav.TOKEN_STARTING_TAG)
			return true;
		else
			return false;
	}

	public boolean isDocument() {
		if(getType() == VTDNav.TOKEN_DOCUMENT)
			return true;
		else
			return false;
	}
	
	public boolean isRoot() {
		// True only when the cursor index equals the document's root element index.
		if(getNavigator().getRootIndex() == getNavigator().getCurrentIndex())
			return true;
		else
			return false;
	}

	public boolean moveToRoot() throws XMLNavigatorException {
		return move(VTDNav.ROOT);
	}

	public boolean moveToParent() throws XMLNavigatorException {
		return move(VTDNav.PARENT);
	}

	public boolean moveToFirstChild() throws XMLNavigatorException {
		return move(VTDNav.FIRST_CHILD);
	}

	public boolean moveToLastChild() throws XMLNavigatorException {
		return move(VTDNav.LAST_CHILD);
	}

	public boolean moveToNextSibling() throws XMLNavigatorException {
		return move(VTDNav.NS);
	}

	public boolean moveToPrevSibling() throws XMLNavigatorException {
		return move(VTDNav.PS);
	}

	/**
	 * Unlike the query methods, this leaves the cursor on the first match and does not restore it.
	 * The result is false when nothing matches.
	 */
	public boolean moveToSelector(ElementSelector selector) throws XMLNavigatorException {
		boolean result = false;
		checkSelector(selector, "moveToSelector");
		XMLSelector xmlSelector = (XMLSelector)selector;
		if(xmlSelector.getNamespaceContext()!=null)
			declareXPathNamespace(xmlSelector.getNamespaceContext());
		try {
			// Replaces the expression held by the shared autopilot, so any XPath iteration already
			// in progress on it is reset.
			getAutopilot().selectXPath(selector.getSelectorExpression());
			result = getAutopilot().evalXPath()!=-1;
		} catch (XPathParseException | XPathEvalException | NavException e) {
			throw new XMLNavigatorException(e);
		}
		return result;
	}
	
	/**
	 * Moves between elements only; false means no element exists in that direction.
	 */
	protected boolean move(int direction) throws XMLNavigatorException {
		try {
			return getNavigator().toElement(direction);
		} catch (NavException e) {
			throw new XMLNavigatorException(e);
		}
	}

	/**
	 * Each push must be matched by exactly one popContext; a pop restores the cursor saved by the
	 * most recent unmatched push.
	 */
	public void pushContext(){
		getNavigator().push();
	}

	public void popContext(){
		getNavigator().pop();
	}

	public boolean hasChildren() throws XMLNavigatorException {
		boolean result = false;
		// Uses the navigator's stack directly; equivalent to pushContext and popContext.
		getNavigator().push();
		try{
			result = moveToFirstChild();
		}
		catch (XMLNavigatorException e) {
			throw e;
		}
		finally{
			getNavigator().pop();
		}
		return result;
	}

	/**
	 * Element children of the cursor node in document order; the list is empty when there are
	 * none.
	 */
	public List<XMLNode> listChildren() throws XMLNavigatorException {
		ArrayList<XMLNode> result = new ArrayList<>();
		pushContext();
		try{
			if(moveToFirstChild()){
				result.add(getNode());
				while(moveToNextSibling()){
					result.add(getNode());
				}
			}
		}
		catch (XMLNavigatorException e) {
			throw e;
		}
		finally{
			popContext();
		}
		return result;
	}

	public boolean hasAttributes() {
		// Counts the attributes of the element under the cursor.
		if(getNavigator().getAttrCount()>0)
			return true;
		else 
			return false;
	}

	public List<XMLNode> listAttributes() throws XMLNavigatorException {
		ArrayList<XMLNode> result = new ArrayList<>();
		pushContext();
		try {
			// Relative XPath, so it lists the attributes of the cursor element. Each match leaves
			// the cursor on an attribute-name token, so the XMLNode is built for that attribute.
			getAutopilot().selectXPath("@*");
			// Iteration through each node
			while(getAutopilot().evalXPath()!=-1){
				result.add(getNode());
			}
		} catch (XPathParseException | XPathEvalException | NavException e) {
			throw new XMLNavigatorException(e);
		}
		finally{
			popContext();
		}
		return result;
	}

	public boolean hasSiblings() throws XMLNavigatorException {
		boolean result = false;
		pushContext();
		try{
			// Same-named matching is not applied here: any element sibling counts.
			result = hasPreviousSiblings() || hasNextSiblings();
		}
		catch (XMLNavigatorException e) {
			throw e;
		}
		finally{
			popContext();
		}
		return result;
	}

	public boolean hasPreviousSiblings() throws XMLNavigatorException {
		boolean result = false;
		pushContext();
		try{
			result = moveToPrevSibling();
		}
		catch (XMLNavigatorException e) {
			throw e;
		}
		finally{
			popContext();
		}
		return result;
	}

	public boolean hasNextSiblings() throws XMLNavigatorException {
		boolean result = false;
		pushContext();
		try{
			result = moveToNextSibling();
		}
		catch (XMLNavigatorException e) {
			throw e;
		}
		finally{
			popContext();
		}
		return result;
	}

	public boolean hasSiblings(String localName, URI namespaceURI) throws XMLNavigatorException {
		boolean result = false;
		pushContext();
		try{
			result = hasPreviousSiblings(localName, namespaceURI) || hasNextSiblings(localName, namespaceURI);
		}
		catch (XMLNavigatorException e) {
			throw e;
		}
		finally{
			popContext();
		}
		return result;
	}

	public boolean hasPreviousSiblings(String localName, URI namespaceURI) throws XMLNavigatorException {
		boolean result = false;
		pushContext();
		try{
			// The move happens before result is tested, so the cursor can step once past a match;
			// this does not matter because the context is popped.
			while(moveToPrevSibling() && !result){
				if(checkEqual(localName, namespaceURI)){
					result = true;
				}
			}
		}
		catch (XMLNavigatorException e) {
			throw e;
		}
		finally{
			popContext();
		}
		return result;
	}

	public boolean hasNextSiblings(String localName, URI namespaceURI) throws XMLNavigatorException {
		boolean result = false;
		pushContext();
		try{
			while(moveToNextSibling() && !result){
				if(checkEqual(localName, namespaceURI)){
					result = true;
				}
			}
		}
		catch (XMLNavigatorException e) {
			throw e;
		}
		finally{
			popContext();
		}
		return result;
	}

	/**
	 * Previous siblings come nearest-first, then next siblings in document order: at z in
	 * <a><x/><y/><z/><w/></a> the result is y, x, w.
	 */
	public List<XMLNode> listSiblings() throws XMLNavigatorException {
		ArrayList<XMLNode> result = new ArrayList<>();
		pushContext();
		try{
			result.addAll(listPreviousSiblings());
			result.addAll(listNextSiblings());
		}
		catch (XMLNavigatorException e) {
			throw e;
		}
		finally{
			popContext();
		}
		return result;
	}

	public List<XMLNode> listSiblings(String localName, URI namespaceURI) throws XMLNavigatorException {
		ArrayList<XMLNode> result = new ArrayList<>();
		pushContext();
		try{
			result.addAll(listPreviousSiblings(localName, namespaceURI));
			result.addAll(listNextSiblings(localName, namespaceURI));
		}
		catch (XMLNavigatorException e) {
			throw e;
		}
		finally{
			popContext();
		}
		return result;
	}

	public List<XMLNode> listPreviousSiblings() throws XMLNavigatorException {
		ArrayList<XMLNode> result = new ArrayList<>();
		pushContext();
		try{
			// Walking backwards appends the nearest sibling first, so this list is in reverse
			// document order.
			while(moveToPrevSibling()){
				result.add(getNode());
			}
		}
		catch (XMLNavigatorException e) {
			throw e;
		}
		finally{
			popContext();
		}
		return result;
	}

	public List<XMLNode> listNextSiblings() throws XMLNavigatorException {
		ArrayList<XMLNode> result = new ArrayList<>();
		pushContext();
		try{
			while(moveToNextSibling()){
				result.add(getNode());
			}
		}
		catch (XMLNavigatorException e) {
			throw e;
		}
		finally{
			popContext();
		}
		return result;
	}

	public List<XMLNode> listPreviousSiblings(String localName, URI namespaceURI) throws XMLNavigatorException {
		ArrayList<XMLNode> result = new ArrayList<>();
		pushContext();
		try{
			while(moveToPrevSibling()){
				if(checkEqual(localName, namespaceURI))
					result.add(0, getNode()); // insert at the front to keep document order
			}
		}
		catch (XMLNavigatorException e) {
			throw e;
		}
		finally{
			popContext();
		}
		return result;
	}

	/**
	 * Matches the cursor node by local name and namespace. A non-null namespaceURI must equal the
	 * node's URI, while a null one requires the node to have no URI.
	 */
	protected boolean checkEqual(String localName, URI namespaceURI) throws XMLNavigatorException {
		boolean result = false;
		// both namespaces present are identical
		if(getNode().getLocalname().equals(localName) && namespaceURI!=null && getNode().getNamespaceURI().equals(namespaceURI)){
			result=true;
		}
		// both namespaces are not present
		else if(getNode().getLocalname().equals(localName) && namespaceURI==null && getNode().getNamespaceURI()==null){
			result=true;
		}
		return result;
	}

	public List<XMLNode> listNextSiblings(String localName, URI namespaceURI) throws XMLNavigatorException {
		ArrayList<XMLNode> result = new ArrayList<>();
		pushContext();
		try{
			while(moveToNextSibling()){
				// both namespaces present are identical
				if(getNode().getLocalname().equals(localName) && namespaceURI!=null && getNode().getNamespaceURI().equals(namespaceURI)){
					result.add(getNode());
				}
				// both namespaces are not present
				else if(getNode().getLocalname().equals(localName) && namespaceURI==null && getNode().getNamespaceURI()==null){
					result.add(getNode());
				}
			}
		}
		catch (XMLNavigatorException e) {
			throw e;
		}
		finally{
			popContext();
		}
		return result;
	}

	/**
	 * Creates an empty attribute or element at selector, first creating missing ancestors through
	 * recursion, then tries to return the cursor to where it was.
	 */
	public void insertElement(ElementSelector selector, boolean first) throws XMLNavigatorException {
		if (!(selector instanceof XMLSelector))
			throw new XMLNavigatorException("moveToSelector("+selector+").Error: called with unsupported ElementSelector type:"+selector.getClass().getName()+".");
		// The starting position is saved as a selector, not an index, because every reparse below
		// replaces the navigator and its indexes.
		XMLSelector restoreSelector = (XMLSelector)getSelector();
		XMLSelector xmlSelector = (XMLSelector)selector;
		try {
			// get parent/forefather of selector expression
			if(!moveToSelector(xmlSelector.getParent())){
				// parent is not available, create parent/forefather
				insertElement(xmlSelector.getParent(), first);
			}
			// if the element/attribute pointed to by selector is attribute insert attribute into node the selector points to
			if(xmlSelector.isAttributeSelector()){
				// Inserts into the element under the cursor with an empty value, e.g. local name
				// "id" gives " id=''".
				getModifier().insertAttribute(" "+xmlSelector.getLocalName()+"=''");
				// Applies the pending edit and rebinds the autopilot and modifier to the reparsed
				// document.
				setNavigator(getModifier().outputAndReparse());
				// reset the selector to parent
				moveToSelector(xmlSelector.getParent());
			}
			// element selector
			else{
				String newElement ="";
				// The prefix comes from this navigator's namespace context; a null or empty prefix
				// gives an unprefixed tag.
				String localPrefix = getNamespaceContext().getPrefix(xmlSelector.getNamespaceURI());
				// first=true adds the element as the first child, after the parent's start tag;
				// otherwise it is added as the last child, before the end tag.
				if(first){
					newElement+="\n\t<";
					if(localPrefix!=null && !localPrefix.isEmpty())
						newElement+=localPrefix+":";
					newElement+=xmlSelector.getLocalName();
					newElement+="/>";
					getModifier().insertAfterHead(newElement);
				}
				else{
					newElement+="\t<";
					if(localPrefix!=null && !localPrefix.isEmpty())
						newElement+=localPrefix+":";
					newElement+=xmlSelector.getLocalName();
					// E.g. prefix "ex" and local name "note" give "\t<ex:note/>\n\t" before the
					// closing tag.
					newElement+="/>\n\t";
					getModifier().insertBeforeTail(newElement);
				}
				setNavigator(getModifier().outputAndReparse());
				// Leaves the cursor on the new element until the finally block moves it back.
				moveToSelector(xmlSelector);
			}
		} catch (NavException | ModifyException | ParseException | TranscodeException | IOException | XMLNavigatorException e) {
			throw new XMLNavigatorException(e);
		}
		finally{
			// Restores the earlier position by XPath, since the new document has different token
			// offsets.
			if(restoreSelector!=null && !restoreSelector.getSelectorExpression().isEmpty()){
				moveToSelector(restoreSelector);
			}
		}
	}

	/**
	 * Copies the element at the other navigator's cursor, with its tags, into this document as the
	 * first child of selector's parent, creating that parent if it is missing.
	 */
	public void insertContent(XMLNavigator navigator, ElementSelector selector, boolean first) throws XMLNavigatorException {
		logger.debug("insertContent({},{})", navigator, selector+", "+first);
		if (!(selector instanceof XMLSelector))
			throw new XMLNavigatorException("moveToSelector("+selector+").Error: called with unsupported ElementSelector type:"+selector.getClass().getName()+".");
		XMLSelector restoreSelector = (XMLSelector)getSelector();
		logger.debug("insertContent().restoreSelector={}", restoreSelector);
		XMLSelector xmlSelector = (XMLSelector)selector;
		logger.debug("insertContent().xmlselector={}", xmlSelector);
		try {
			// get parent/forefather of selector expression
			if(!moveToSelector(xmlSelector.getParent())){
				// parent is not available, create parent/forefather
				logger.debug("insertContent().Vor insertElement {}", navigator, selector+", "+first);
				// The flag only controls where missing ancestors are created. The copied content
				// itself always goes after the parent's start tag.
				insertElement(xmlSelector.getParent(), first);
				// Moves explicitly onto the newly created parent, because insertElement's finally
				// block moves the cursor back.
				moveToSelector(xmlSelector.getParent());
			}
			logger.debug("insertContent().getSelector {}", getSelector());
			// The fragment offset and length refer to the other navigator's buffer, which is why
			// that navigator is passed along with them.
			getModifier().insertAfterHead(navigator.getNavigator(), navigator.getNavigator().getElementFragment());
			setNavigator(getModifier().outputAndReparse());

			// move to the inserted element
			moveToSelector(xmlSelector);
		} catch (NavException | ModifyException | ParseException | TranscodeException | IOException | XMLNavigatorException e) {
			throw new XMLNavigatorException(e);
		}
		finally{
			if(restoreSelector!=null && !restoreSelector.getSelectorExpression().isEmpty()){
				moveToSelector(restoreSelector);
			}
		}
	}

	/**
	 * Removes the matched attribute or element. It can also prune ancestors that become empty, and
	 * then moves the cursor back to where it was, or to the nearest ancestor of that spot that
	 * still exists.
	 */
	public void removeElement(ElementSelector selector, boolean removeEmptyParents) throws XMLNavigatorException {
		logger.debug("removeElement({}, {})", selector, removeEmptyParents);
		if (!(selector instanceof XMLSelector))
			throw new XMLNavigatorException("moveToSelector("+selector+").Error: called with unsupported ElementSelector type:"+selector.getClass().getName()+".");
		XMLSelector restoreSelector = (XMLSelector)getSelector();
		XMLSelector xmlSelector = (XMLSelector)selector;
		logger.debug("removeElement().restoreSelector = {}", restoreSelector);
		logger.debug("removeElement().xmlSelector = {}", xmlSelector);
		try {
			// test if selector links to an element
			if(moveToSelector(xmlSelector)){
				// Attributes and elements need different modifier calls; the attribute removal
				// uses the current token index.
				if(isAttribute()){
					getModifier().removeAttribute(getNavigator().getCurrentIndex());
				}
				else{
					getModifier().remove();
				}
				setNavigator(getModifier().outputAndReparse());
				// move to parent because selected element has been removed
				moveToSelector(xmlSelector.getParent());
				if(removeEmptyParents) {
					// Runs with the cursor on the parent of the removed node.
					removeParentsWithoutChildren();
				}
				// A second reparse applies any removals queued by removeParentsWithoutChildren.
				setNavigator(getModifier().outputAndReparse());
			}
		} catch (NavException | ModifyException | XMLNavigatorException | ParseException | TranscodeException | IOException e) {
			throw new XMLNavigatorException(e);
		}
		finally{
			if(restoreSelector!=null && !restoreSelector.getSelectorExpression().isEmpty()){
				// walk up until the selector points to a node that still exists
				while(getNode(restoreSelector)==null)
					restoreSelector = (XMLSelector)restoreSelector.getParent();
				logger.debug("removeElement().movedTo {}", restoreSelector);
				moveToSelector(restoreSelector);
			}
		}
	}
	
	/**
	 * Climbs from the cursor while the node has no attributes, no text and no siblings, and stops
	 * below the root. The node where the climb stops is removed. The removal takes effect only
	 * after the caller reparses. A cursor node that still has children is kept.
	 */
	public void removeParentsWithoutChildren() throws XMLNavigatorException {
		try {
			if(hasChildren())
				return;
			do{
				// Stops climbing at the first node that carries data or has any sibling; that node
				// is the one removed.
				if(hasAttributes() || getValue()!=null || hasSiblings())
					break;
			} while(moveToParent() && !isRoot());
			// When the climb reached the root, the cursor steps down to its first child so the
			// root itself is never removed; a root with no child means nothing is removed.
			if(isRoot() && !moveToFirstChild())
				return;
			getModifier().remove();
			// Leaves the cursor on the removed node's parent.
			moveToParent();
		} catch (XMLNavigatorException | NavException | ModifyException e) {
			throw new XMLNavigatorException(e);
		}				
	}

	/**
	 * Each entry packs a fragment as offset in the low 32 bits and length in the high 32 bits.
	 * Only the first entry is written, and an empty buffer returns before any file is created.
	 */
	protected void write(FastLongBuffer flb, File file) throws IOException {
		if(flb.size()==0) return;
		FileOutputStream fos = new FileOutputStream(file);
		fos.write(getNavigator().getXML().getBytes(), flb.lower32At(0), flb.upper32At(0));
		fos.close();
	}

	public void writeElement(File file) throws IOException, XMLNavigatorException {
		FastLongBuffer flb = new FastLongBuffer();
		try {
			// The element fragment covers the cursor element including its start and end tags.
			flb.append(getNavigator().getElementFragment());
			write(flb, file);
		} catch (NavException e) {
			throw new XMLNavigatorException(e);
		}
	}

	public void writeContent(File file) throws IOException, XMLNavigatorException {
		FastLongBuffer flb = new FastLongBuffer();
		try {
			// The content fragment covers only what lies between the cursor element's start and
			// end tags.
			flb.append(getNavigator().getContentFragment());
			write(flb, file);
		} catch (NavException e) {
			throw new XMLNavigatorException(e);
		}
	}
	
	/**
	 * Returns a new, independent navigator parsed from a copy of the selected element, or null
	 * when nothing matches; this navigator's cursor is restored.
	 */
	public XMLNavigator getContent(ElementSelector selector) throws XMLNavigatorException{
		logger.debug("getContent({})", selector);
		checkSelector(selector, "getContent");
		if (!(selector instanceof XMLSelector))
			throw new XMLNavigatorException("getContent("+selector+").Error: called with unsupported ElementSelector type:"+selector.getClass().getName()+".");
		XMLSelector xmlSelector = (XMLSelector)selector;
		XMLNavigator result = null;
		pushContext();
		try{
			if(moveToSelector(xmlSelector)){
				// The namespace-aware fragment carries the namespace declarations in scope, so the
				// copy can be parsed on its own.
				ElementFragmentNs elementFragmentNs = getNavigator().getElementFragmentNs();
				logger.debug("getContent()", elementFragmentNs);
				// Bytes and size both use the source document's encoding, so the new parse covers
				// exactly the fragment.
				result = new XMLNavigator(elementFragmentNs.toBytes(getNavigator().getEncoding()), 0, elementFragmentNs.getSize(getNavigator().getEncoding()));
			}
		} catch (NavException | XMLNavigatorException | TranscodeException  e) {
			throw new XMLNavigatorException(e);
		}
		finally{
			popContext();
		}
		logger.debug("getContent().returns {}", result);
		return result;
	}

	public URI getNamespaceURI() throws XMLNavigatorException {
		try {
			// Evaluated relative to the cursor node, using the shared autopilot.
			getAutopilot().selectXPath("namespace-uri(.)");
		} catch (XPathParseException e) {
			throw new XMLNavigatorException(e);
		}
		// The XPath string result becomes the URI; a string with invalid URI syntax makes
		// URI.create throw IllegalArgumentException.
		return URI.create(getAutopilot().evalXPathToString());
	}

	public XMLNamespaceContext getNamespaceContext() {
		return namespaceContext;
	}

	protected void setNamespaceContext(XMLNamespaceContext namespaceContext) {
		this.namespaceContext = namespaceContext;
	}

	public VTDNav getNavigator() {
		return navigator;
	}

	protected void setNavigator(VTDNav navigator) {
		// The autopilot and modifier are rebound so later queries and edits work on this navigator
		// rather than the replaced one.
		this.navigator = navigator;
		if(getAutopilot()!=null)
			getAutopilot().bind(navigator);
		if(getModifier()!=null)
			try {
				// A failed bind is only logged, so the modifier can keep referring to the old
				// navigator.
				getModifier().bind(navigator);
			} catch (ModifyException e) {
				logger.error("setNavigator("+navigator+").Error binding navigator to modifier "+getModifier()+".", e);
			}
	}

	public AutoPilot getAutopilot() {
		// Created on first use so it binds to whatever navigator is current at that moment.
		if(autopilot==null){
			setAutopilot(new AutoPilot(getNavigator()));
		}
		return autopilot;
	}

	protected void setAutopilot(AutoPilot autopilot) {
		this.autopilot = autopilot;
	}

	protected XMLModifier getModifier() {
		return modifier;
	}

	protected void setModifier(XMLModifier modifier) {
		this.modifier = modifier;
	}
	
	@Override
	public XMLNavigator clone() {
		// The copy gets its own cursor, namespace context, modifier and lazily created autopilot.
		return new XMLNavigator(getNavigator().cloneNav());
	}
}
