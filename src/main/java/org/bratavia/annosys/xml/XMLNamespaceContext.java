package org.bratavia.annosys.xml;

import com.ximpleware.NavException;
import com.ximpleware.VTDNav;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.namespace.NamespaceContext;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implementation of the {@link NamespaceContext} interface that allows for the management of multiple namespaces.</br>
 * This implementation is bidirectional: it can resolve the URI of a given prefix, but also the prefix of a given URI (
 * {@link #getPrefix(String)} or {@link #getPrefix(URI)} and {@link #getPrefixes(String)} or {@link #getPrefixes(URI)}
 * ).
 * <p>
 * This method also offer specific methods to add or delete namespaces ({@link #addNamespace(String, URI)} or
 * {@link #removeNamespace(String)}).
 * <p>
 * Additional methods offer the possibility to list all namespaces in this context ({@link #listPrefixes()} and
 * {@link #listNamespaceURIs()}).
 * <p>
 * Methods for the automated creation of namespace contexts from the content of an XML document and from other
 * namespace contexts offer further flexibility for the creation and maintenance of namespace contexts (
 * {@link #XMLNamespaceContext(File)} and {@link #XMLNamespaceContext(XMLNamespaceContext)}).
 * <p>
 * Some final methods provide for equality, using the same implementations as an internal {@link HashMap}, and for a
 * {@link String} representation of the contained namespace mappings (prefix to URI).
 * <p>
 * <h2>Predefined namespaces</h2> This class provides also predefined namespace contexts that are frequently used in
 * specific applications. You access these contexts using the static {@link #getInstance(URI)} method providing the
 * namespace URI of the specific application specification
 * 
 * @see XMLNavigator
 */
public class XMLNamespaceContext implements NamespaceContext {

    /**
     * Logger
     */
    static final Logger logger = LoggerFactory.getLogger(XMLNamespaceContext.class);

    /**
     * A Map to hold the namespaces of this context.
     * <p>
     * Note that prefixes cannot be easily re-assigned, i.e. by adding a second namespace with the same prefix, the
     * original prefix is reassigned to a new namespace, which may result in the first namespace no longer being
     * accessible via a prefix!<br/>
     * There are ways to dot this again, however in the most situations namespaces are already known and won't change.
     */
    private HashMap<String, URI> mapNamespaces = new HashMap<>();

    /**
     * The default constructor does create an empty context.
     * <p>
     * Reasons to work with an empty context are that namespaces are not known in advance, but will be added using
     * {@link #addNamespace(String, URI)} or {@link #addNamespaces(XMLNamespaceContext)}.
     */
    public XMLNamespaceContext() {
        // NO values to initialize!
    }

    /**
     * Constructs a new namespace context, that is equivalent or a copy of the provided
     * <code>namespaceContex</code>.</br>
     * This method offers ways to make copies of namespace contexts and thus to be able to create distinct namespace
     * contexts thus providing a flexible way to work with namespaces.
     * 
     * @param namespaceContext an existing XMLNamespaceContext to work with
     * @see XMLNamespaceContext#addNamespaces(XMLNamespaceContext)
     */
    public XMLNamespaceContext(XMLNamespaceContext namespaceContext) {
        super();
        addNamespaces(namespaceContext);
    }

    /**
     * Constructs a new namespace context using the <strong>provided XML <code>file</code></strong>.</br>
     * This methods does not allow for namespaces to be explicit added. It is an effort to allow for the initialization
     * of a new namespace context using the name-space prefixes found in the file. This can be valuable if the
     * structure of the XML file is well known and the same namespace can be used on different types of XML files.
     * 
     * @param file an existing XML fileto work with
     * @see XMLNamespaceContext#listPrefixes()
     */
    public XMLNamespaceContext(File file) {
        this(new XMLNavigator(file));
    }

    /**
     * Constructs a new namespace context using the <strong>provided <code>nav</code></strong>.</br>
     * This methods does not allow for namespaces to be explicitly added. It is an effort to allow for the
     * initialization of a new namespace context using the name-space prefixes found at the navigator's current
     * element. This can be valuable if the structure of the XML file is well known and the same namespace can be used
     * on different types of XML files.
     * 
     * @param nav an XMLNavigator positioned on the element to work with
     * @see XMLNamespaceContext#listPrefixes()
     */
    public XMLNamespaceContext(XMLNavigator nav) {
        super();
        try {
            // Store current position in stack before moving along document and
            // parsing for namespaces
            nav.pushContext();
            // Only declarations on the navigator's current element are collected; an empty context
            // results if it declares none.
            parseNamespaces(nav.getNavigator());
        } catch (NavException e) {
            // Parsing errors are logged rather than thrown, so the context may hold only the
            // prefixes read before the failure.
            logger.error("Error parsing namespaces", e);
        } finally {
            // Restore Navigator position to its before-state, i.e. pop stored
            // position from stack
            nav.popContext();
        }
    }

    /**
     * This method provides a way to access already defined namespace contexts representing frequently used
     * combinations on prefix to namespaces.
     * <p>
     * The namespace contexts returned here provide only a list of prefixes associating them to known namespace URIs.
     * 
     * @param namespaceURI a namespace URI from which the namespace context is sought
     * @return an XMLNamespaceContext associating well-known namespaces to specific prefixes or <code>null</code> if no
     *         such context is known
     */
    public static XMLNamespaceContext getInstance(URI namespaceURI) {
        XMLNamespaceContext result = null;
        if (namespaceURI != null) {
            if (namespaceURI.equals(ABCDNamespaceContext.namespaceURI)) {
                // Only the ABCD and BioCASE namespace URIs are recognised; any other URI, or null,
                // yields null.
                result = ABCDNamespaceContext.getInstance();
            } else if (namespaceURI.equals(BioCASENamespaceContext.namespaceURI)) {
                result = BioCASENamespaceContext.getInstance();
            } else {
                result = null;
            }
        }
        return result;
    }

    /**
     * This is a helper method that runs through all attributes in an (element) document and parses the attributes for
     * namespace definitions.
     * <p>
     * When a namespace definition is found it is added to the collection of well-known namespaces for this element.
     * Currently it does not allow for namespaces starting at the current element but only collects namespaces from the
     * current element and the preceding ones. This might be considered a "Well"-known bug, but handling name-spaces is
     * only easy if you consider namespaces supplied with the current document (or a preceding one) and completely
     * forget about namespaces or elemtns used in child documents. (The later need quite some overhead on searching for
     * prefixes.)
     * <p>
     * This methods works on the provided {@link VTDNav} object.
     * 
     * @param nav the VTD navigator positioned on the element to parse
     * @throws NavException should an error occur during parsing
     */
    protected void parseNamespaces(VTDNav nav) throws NavException {
        // Start after the element and parse element attributes for namespace
        // definitions
        int index = nav.getCurrentIndex() + 1;
        // The bound is the token count of the whole document; the loop normally ends earlier at
        // the break, this only guards against reading past the last token.
        int total = nav.getTokenCount();
        // parse through all attributes (and attribute values) of an element
        // until done
        while (index < total) {
            int type = nav.getTokenType(index);
            // skip attribute names
            while (type == VTDNav.TOKEN_ATTR_NAME) {
                // Each attribute is a name token followed by its value token, so stepping by two
                // skips a whole name/value pair and lands on the next attribute or namespace
                // token.
                index += 2;
                type = nav.getTokenType(index);
            }
            // parse for namespace definitions
            if (type == VTDNav.TOKEN_ATTR_NS) {
                // The namespace attribute token text starts with "xmlns"; cutting five characters
                // leaves "" for a default namespace or ":p" for a prefixed one, so "xmlns:abc"
                // becomes "abc" and "xmlns" becomes the empty prefix.
                String prefix = nav.toString(index).substring(5);
                if (prefix.length() > 0) {
                    prefix = prefix.substring(1);
                }
                String namespace = nav.toString(index + 1);
                // A later declaration of the same prefix overwrites an earlier one; a malformed
                // URI value makes URI.create throw an unchecked IllegalArgumentException, which
                // the NavException catch in the constructor does not handle.
                mapNamespaces.put(prefix, URI.create(namespace));
            } else if (type == VTDNav.TOKEN_ATTR_VAL) {
                // no need to do anything, jut skip to next
            } else {
                // hm, No Namespace, no value, no name .... time to leave!
                break;
            }
            // After a namespace token this lands on its value token, which the next pass treats as
            // TOKEN_ATTR_VAL and skips.
            index++;
        }
    }

    /**
     * Adds a specific namespace URI to this namespace context, associating it with a specific <code>prefix</code>.
     * Prefixes will only be stored once for this context (whereas the same URI can conceivably be associated with more
     * than one prefix).</br>
     * NOTE that this object will not check if prefixes are being reused and thus the order in which namespaces are
     * added may influence the result.
     * 
     * @param prefix       a prefix to be associated with a namespace
     * @param namespaceURI a namespace URI to which the <code>prefix</code> will be associated
     * @return the namespace context with proper name-spaces added for fluent interfaces
     * @see #removeNamespace(String)
     */
    public XMLNamespaceContext addNamespace(String prefix, URI namespaceURI) {
        mapNamespaces.put(prefix, namespaceURI);
        return this;
    }

    /**
     * Removes the name-space URI associated with the given prefix from the context.
     * 
     * @param prefix
     * @return
     * @see {@link #addNamespace(String, URI)}, {@link HashMap#remove(Object)}
     */
    public XMLNamespaceContext removeNamespace(String prefix) {
        mapNamespaces.remove(prefix);
        return this;
    }

    /**
     * Removes the name-space URI and its prefix from the context.
     * 
     * @param namespaceURI
     * @return
     * @see {@link #addNamespace(String, URI)}, {@link HashMap#remove(Object)}
     */
    public XMLNamespaceContext removeNamespace(URI namespaceURI) {
        // If no prefix maps to the URI, getPrefix returns null and the map removal of null is a
        // no-op.
        return removeNamespace(getPrefix(namespaceURI));
    }

    /**
     * Adds all namespace prefixes and URIs recorded in the provided namespace context to this one.<br/>
     * This works only if prefixes in the provided context do not exist in the current context.
     * 
     * @param namespaceContext an existing XMLNamespcae context to import prefixes from
     * @return the namespace context with proper name-spaces added for fluent interfaces
     * @see {@link #addNamespace(String, URI)}
     */
    public XMLNamespaceContext addNamespaces(XMLNamespaceContext namespaceContext) {
        if (namespaceContext != null) {
            for (String prefix : namespaceContext.listPrefixes()) {
                // Prefixes already present win; imported mappings never replace existing ones, so
                // the order of imports decides which URI a shared prefix keeps.
                if (!mapNamespaces.containsKey(prefix)) {
                    // The URI goes through its String form and back, so a URI that does not
                    // round-trip through URI.create would throw here.
                    addNamespace(prefix, URI.create(namespaceContext.getNamespaceURI(prefix)));
                }
            }
        }
        return this;
    }

    /**
     * @see javax.xml.namespace.NamespaceContext#getNamespaceURI(java.lang.String)
     */
    @Override
    public String getNamespaceURI(String prefix) {
        // Per the NamespaceContext contract an unknown prefix gives the empty string rather than
        // null.
        String result = "";
        if (prefix == null) {
            throw new IllegalArgumentException(getClass().getName() + ".getNamespaceURI(null)");
        } else if (prefix.equals(XMLConstants.XML_NS_PREFIX)) {
            result = XMLConstants.XML_NS_URI;
        } else if (prefix.equals(XMLConstants.XMLNS_ATTRIBUTE)) {
            result = XMLConstants.XMLNS_ATTRIBUTE_NS_URI;
        } else {
            URI prefixURI = mapNamespaces.get(prefix);
            if (prefixURI != null) {
                result = prefixURI.toString();
            }
        }
        return result;
    }

    /**
     * This method is for referential integrity only. It does not perform too well at the moment, since
     * {@link #getPrefix(URI)} does scan through all prefixes for every single invocation.. Note that namespaces might
     * be assigned more than one prefix and any of these prefixes may be returned form this method!.
     * <p>
     * If a namespace has no prefix assigned <code>null</code> will be returned.
     * 
     * @param namspaceURI an URI for which we want to find a prefix.
     * @return a prefix for the requested URI
     * @throws IllegalArgumentException if the parameter <i>namespaceURI</i> is <code>null</code>
     */
    @Override
    public String getPrefix(String namespaceURI) {
        if (namespaceURI == null) {
            throw new IllegalArgumentException(getClass().getName() + ".getPrefix(null)");
        }
        return getPrefix(URI.create(namespaceURI));
    }

    /**
     * This method is for referential integrity only. It does not perform too well at the moment, since
     * {@link #getPrefixes(URI)} does scan through all prefixes for every single invocation. Note that namespaces might
     * be assigned more than one prefix and only one of these prefixes is returned form this method!
     * <p>
     * If a namespace has no prefix assigned <code>null</code> will be returned.
     * 
     * @param namspaceURI an URI for which we want to find a prefix.
     * @return a prefix for the requested URI
     * @throws IllegalArgumentException if the parameter <i>namespaceURI</i> is <code>null</code>
     */
    public String getPrefix(URI namespaceURI) {
        String result = null;
        if (namespaceURI == null) {
            throw new IllegalArgumentException(getClass().getName() + ".getPrefix(null)");
        } else if (namespaceURI.equals(XMLConstants.XML_NS_URI)) {
            result = XMLConstants.XML_NS_PREFIX;
        } else if (namespaceURI.equals(XMLConstants.XMLNS_ATTRIBUTE_NS_URI)) {
            result = XMLConstants.XMLNS_ATTRIBUTE;
        } else {
            result = null;
            // The set is a HashSet, so with several prefixes for one URI the one returned depends
            // on hash order, not insertion order.
            for (String prefix : getPrefixes(namespaceURI)) {
                // return (the) last prefix
                result = prefix;
            }
        }
        return result;
    }

    /**
     * This method yields all prefix strings that have been registered for the provided namespace <code>String</code>
     * or a default prefix iterator that would be returned by {@link #getPrefixes(URI)} if there was no prefix
     * associated with the namespace.
     * 
     * @see javax.xml.namespace.NamespaceContext#getPrefix(String)
     */
    @Override
    public Iterator<String> getPrefixes(String namespaceURI) {
        if (namespaceURI == null) {
            throw new IllegalArgumentException(getClass().getName() + ".getPrefix(null)");
        }
        return getPrefixes(URI.create(namespaceURI)).iterator();
    }

    /**
     * This method yields all prefix strings that have been registered for the provided namespace or a default prefix
     * iterator that would be returned by {@link#getPrefixes} if there was no prefix associated with the namespace.
     * <p>
     * If a namespace has no prefix assigned then an empty list will be returned.
     * 
     * @param namspaceURI an URI for which we want to find a prefix.
     * @return a List of strings with all prefixes defined for the namespace
     * @throws IllegalArgumentException if the parameter <i>namespaceURI</i> is <code>null</code>
     */
    public Set<String> getPrefixes(URI namespaceURI) {
        if (namespaceURI == null) {
            throw new IllegalArgumentException(getClass().getName() + ".getPrefix(null)");
        }
        HashSet<String> prefixes = new HashSet<>();
        if (namespaceURI.equals(URI.create(XMLConstants.XML_NS_URI))) {
            prefixes.add(XMLConstants.XML_NS_PREFIX);
        } else if (namespaceURI.equals(URI.create(XMLConstants.XMLNS_ATTRIBUTE_NS_URI))) {
            prefixes.add(XMLConstants.XMLNS_ATTRIBUTE);
        } else {
            // The containsValue check is only a shortcut; the key scan below would also yield an
            // empty set.
            if (mapNamespaces.containsValue(namespaceURI)) {
                Iterator<String> keySetIt = mapNamespaces.keySet().iterator();
                while (keySetIt.hasNext()) {
                    String key = keySetIt.next();
                    // Stored URIs may be null if added through addNamespace(prefix, null); such an
                    // entry throws NullPointerException here.
                    if (mapNamespaces.get(key).equals(namespaceURI)) {
                        prefixes.add(key);
                    }
                }
            }
        }
        return prefixes;
    }

    /**
     * This is to lift the methods visibility on the iterators returned from this class for getting prefixes...
     * 
     * @return
     * @see {@link HashMap#keySet()}
     */
    public List<String> listPrefixes() {
        ArrayList<String> result = new ArrayList<>();
        for (String key : mapNamespaces.keySet()) {
            result.add(key);
        }
        return result;
    }

    /**
     * This method provides you with a list of all namespace URIs known for this context.
     * 
     * @return a list with all namespace URIs of the context
     */
    public List<URI> listNamespaceURIs() {
        ArrayList<URI> result = new ArrayList<>();
        Iterator<String> prefixIt = mapNamespaces.keySet().iterator();
        while (prefixIt.hasNext()) {
            // The URI passes through getNamespaceURI, so a prefix "xml" or "xmlns" in the map
            // reports the reserved URI, not the stored one.
            URI namespaceURI = URI.create(getNamespaceURI(prefixIt.next()));
            // The same URI under several prefixes is listed once; the list check makes this
            // quadratic in the number of namespaces.
            if (!result.contains(namespaceURI)) {
                result.add(namespaceURI);
            }
        }
        return result;
    }

    @Override
    public String toString() {
        String result = "(";
        Iterator<String> keySetIt = mapNamespaces.keySet().iterator();
        while (keySetIt.hasNext()) {
            String key = keySetIt.next();
            result += key + ":" + mapNamespaces.get(key);
            if (keySetIt.hasNext()) {
                result += ",";
            }
        }
        result += ")";
        return result;
    }

    /*
     * Essential methods for a stable implementation
     */

    /**
     * Simple hash code function, just using the hash code of the internal {@link HashMap}.
     * 
     * @return a reasonable hash code that tries to add to distribution on a Map
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() {
        // Consistent with equals, since both rely solely on the internal map.
        return mapNamespaces.hashCode();
    }

    /**
     * Equality just means the internal {@link HashMap} (and thus all contained prefix - name-space pairs) are equal.
     * A <code>null</code> argument or one of another type yields <code>false</code>.
     * 
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof XMLNamespaceContext)) {
            return false;
        }
        // Only XMLNamespaceContext arguments, including subclasses, reach the cast below.
        XMLNamespaceContext other = (XMLNamespaceContext) obj;
        return this.mapNamespaces.equals(other.mapNamespaces);
    }

}
