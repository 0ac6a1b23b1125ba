package org.bratavia.annosys.xsd;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import javax.xml.namespace.NamespaceContext;

import org.bratavia.annosys.models.Config;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

/**
 * Class representing a {@link Collection} of {@value XSDSchemaNamespaceContext} storing the target namespaces of supported specifications.
 * Also providing prefix information for easy handling.
 * 
 * The data storage is implemented as a {@link Singleton}, so it is globally available in the application.
 * 
 * 
 */
public class XSDSchemaNamespaceContext implements NamespaceContext{
	/** a {@link Logger} */
	final static Logger 	 logger   = LoggerFactory.getLogger(XSDSchemaNamespaceContext.class); 	
	/** Static String representing the prefix "Schema" for {@link XSDSchemaNamespaceContext} */
	public final static String prefix = "Schema";  
	/** {@value instance} representing the {@link Singleton} design pattern of {@value XSDSchemaNamespaceContext} */
	private static XSDSchemaNamespaceContext instance;
	/** defines a {@link Map} to store {@value XSDSchemaNamespaceContext}s */
	private TreeMap<String, XSDSchema> mapSchema = new TreeMap<String, XSDSchema>(); 
	/** defines a {@link Map} to store prefixes "key" and targetNamespaces "value" of {@value XSDSchemaNamespaceContext}s  */
	private TreeMap<String, String> mapNamespace = new TreeMap<String, String>();
	
	/**
	 * Constructs a new {@link XSDSchemaNamespaceContext}.
	 */
	private XSDSchemaNamespaceContext(){
		// Each config key "Schema.<prefix>" must hold a string array whose first item is the
		// target namespace URI and whose second is the XSD file path.
		super();
		String schemaPrefix;
		String schemaNamespaceURI;
		String schemaFile;
		XSDSchema schema = null;
		
		for(Iterator<String> schemaIt = Config.getInstance().getKeys(prefix+"."); schemaIt.hasNext(); ){
			
			// Strips the "Schema." part so only the prefix remains, e.g. "Schema.abcd" gives
			// "abcd".
			schemaPrefix = schemaIt.next().substring((prefix+".").length());
			schemaNamespaceURI = Config.getInstance().getStringArray(prefix+"."+schemaPrefix)[0];
			schemaFile = Config.getInstance().getStringArray(prefix+"."+schemaPrefix)[1];
			
			
			File file = new File(schemaFile);
			try{
				logger.debug("file="+file);
				// Parsing happens eagerly, so building the singleton loads and parses every
				// configured schema.
				schema = (new XSDSchema(file)).parse();
				// Both maps are filled only after a successful parse, so a failing schema leaves
				// no prefix binding.
				this.mapSchema.put(schemaNamespaceURI,  schema);
				this.mapNamespace.put(schemaPrefix, schemaNamespaceURI);
			}
			catch(SAXException|IOException e){
				// A failing schema is skipped and loading continues with the next configured
				// entry.
				e.printStackTrace();
			}
			
	    }
	}
	
	/**
	 * this method implements the {@link Singleton} design pattern for this class {@value XSDSchemaNamespaceContext}.
	 * @return {@link XSDSchemaNamespaceContext} representing the singleton instance.
	 */
	public static XSDSchemaNamespaceContext getInstance(){
		// The first call builds the instance; there is no synchronisation, so concurrent first
		// calls can build it more than once.
		if(instance == null){
			instance = new XSDSchemaNamespaceContext();
		}
		return instance;
	}

	/**
	 * get the {@link XSDSchema} of a given <code>targetNamespace</code>
	 * @param targetNamespaceURI the provided <code>targetNamespace</code>
	 * @return the {@link XSDSchema} representied by the <code>targetNamespace<code>
	 */
	public XSDSchema getSchema(String targetNamespaceURI){
		return this.mapSchema.get(targetNamespaceURI);
	}
	
	/**
	 * Gets the NamespaceURI bound to a <code>prefix</code>.
	 * @see javax.xml.namespace.NamespaceContext#getNamespaceURI(java.lang.String)
	 * @param prefix String containing the prefix
	 * @return String representing the NamespaceURI
	 */
	public String getNamespaceURI(String prefix) {
		// Null is rejected as NamespaceContext requires; an unbound prefix returns an empty string
		// instead of null.
		if(prefix == null){
			throw new IllegalArgumentException(this.getClass().getName()+"getNamespaceURI(null)");
		}
		String nsURI = mapNamespace.get(prefix);
		return (nsURI == null) ? "" : nsURI;
	}

	/**
	 * Gets the <code>prefix</code> of a specified String of a <code>namespaceURI</code>.
	 * @see javax.xml.namespace.NamespaceContext#getPrefix(java.lang.String)
	 * @param namespaceURI the namespaceURI
	 * @return prefix
	 */
	public String getPrefix(String namespaceURI) {
		if(namespaceURI == null){
			throw new IllegalArgumentException(this.getClass().getName()+".getPrefix(null)");
		}
		String prefix = "";
		// Only the first bound prefix is taken, which is the alphabetically smallest because the
		// map is a TreeMap; an unbound URI returns an empty string.
		for(Iterator<String> prefixIt = getPrefixes(namespaceURI); prefixIt.hasNext(); ){
			prefix = prefixIt.next();
			break;
		}
		return prefix;
	}
	
	/**
	 * lists all <code>prefixes</code> bound to a NamespaceURI String.
	 * @param namespaceURI the namespaceURI
	 * @return prefixes ({@link List} of {@link String}s)
	 */
	public List<String> listPrefixes(String namespaceURI){
		List<String> prefixes = new ArrayList<String>();
 
		if(namespaceURI == null)
			throw new IllegalArgumentException(this.getClass().getName()+"listPrefixes(null)");
 
		// Never returns null; an unknown URI gives an empty list.
		if(mapNamespace.containsValue(namespaceURI)){
			String key;
			Iterator<String> keySetIt = mapNamespace.keySet().iterator();
			while(keySetIt.hasNext()){
				key = keySetIt.next();
				if(mapNamespace.get(key).equals(namespaceURI)){
					prefixes.add(key);
				}
			}
			return prefixes;
		}else{
			return prefixes;
		}
	}
 
	/**
	 * returns the <code>prefixes</code> bound to a NamespaceURI String as an {@link Iterator}.
	 * @see javax.xml.namespace.NamespaceContext#getPrefixes(java.lang.String)
	 * @param namespaceURI the namespaceURI
	 * @return prefixes ({@link Iterator} of {@link String}s)
	 */
	public Iterator<String> getPrefixes(String namespaceURI) {
		return listPrefixes(namespaceURI).iterator();
	}
}
