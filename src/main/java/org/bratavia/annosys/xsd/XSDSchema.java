package org.bratavia.annosys.xsd;

import au.com.bytecode.opencsv.CSVWriter;

import com.sun.xml.xsom.XSComponent;
import com.sun.xml.xsom.XSElementDecl;
import com.sun.xml.xsom.XSSchema;
import com.sun.xml.xsom.XSSchemaSet;
import com.sun.xml.xsom.parser.XSOMParser;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import org.bratavia.annosys.models.ElementSelector;
import org.bratavia.annosys.models.Restriction;
import org.bratavia.annosys.models.Specification;
import org.bratavia.annosys.models.XMLSelector;
import org.bratavia.annosys.xml.XMLNamespaceContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

/**
 * Class for parsed XSD schemas.
 * Implements the {@link Specification}.
 * Contains {@link TreeMap}'s for easy access to {@link XSDDeclaration}s defined by the specification, values stored in the specification and 
 * a {@link XSSchemaSet} which is used to parse the specification.
 * 
 * @see XSDSchema#parse()
 */
public class XSDSchema implements Specification {
	/** a {@link Logger} */
	final static Logger  logger          = LoggerFactory.getLogger(XSDSchema.class);
	/** A {@link XSSchemaSet} holding the specifications parsed by a {@link XSOMParser} */
	private XSSchemaSet schemaSet; 
	/** {@link TreeMap} containing all elements of the specification */
	private TreeMap<XMLSelector, XSDDeclaration> parsedElements = new TreeMap<XMLSelector, XSDDeclaration>();
	/** {@link TreeMap} containing all elements of the specification that can store values in elements */
	private TreeMap<XMLSelector, XSDDeclaration> valueElements = new TreeMap<XMLSelector, XSDDeclaration>();
	
	/**
	 * Creates an empty {@link XSDSchema} using a {@link File} as input. 
	 * @param xsdFile a {@link File} containing an XML schema
	 * @throws SAXException 
	 */
	public XSDSchema(File xsdFile) throws SAXException, IOException {
		// The constructor only builds the schema set; both element maps stay empty until parse()
		// is called.
		super();
		XSOMParser parser = new XSOMParser();
		parser.setAnnotationParser(new AnnotationFactory());
		parser.parse(xsdFile);
		setSchemaSet(parser.getResult());
	}
	
	/**
	 * Creates an empty {@link XSDSchema} using a {@link URL} as input.
	 * @param xsdURL a {@link URL} pointing to a XSD file
	 * @throws SAXException
	 */
	public XSDSchema(URL xsdURL) throws SAXException {
		super();
		XSOMParser parser = new XSOMParser();
		parser.setAnnotationParser(new AnnotationFactory());
		parser.parse(xsdURL);
		setSchemaSet(parser.getResult());
	}
	
	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString(){
		String result = "(";
		
		// Needs a parsed schema set; the locator describes where the target schema was read from.
		result += "schema="+this.getSchema().getLocator().toString();
		result += ", allElements="+this.getAllElements().size();
		result += ", valueElements="+this.getValueElements().size();
		
		result += ")";
		return result;
	}
	
	/**
	 * @return the target {@link XSSchema} of this {@link XSSchemaSet}.
	 */
	protected XSSchema getSchema(){
		// Index 1 is taken as the target schema; the XSOM schema set also holds the built-in XML
		// Schema namespace, so index 0 is not the parsed file's schema.
		return this.getSchemaSet().getSchema(1);
	}
	
	/**
	 * @return the target namespace of the schema as {@link URI}.
	 */
	public URI getTargetNamespace(){
		// A schema with no target namespace yields an empty string here, which URI.create accepts
		// as an empty relative URI.
		return URI.create(this.getSchema().getTargetNamespace());
	}
	
	/**
	 * @return set contained {@link XSSchemaSet}
	 */
	protected XSSchemaSet getSchemaSet() {
		return schemaSet;
	}

	/**
	 * Sets the {@link XSSchemaSet} to work with.
	 * @param schemaset the upcoming {@link XSSchemaSet}.
	 */
	protected void setSchemaSet(XSSchemaSet schemaset) {
		this.schemaSet = schemaset;
	}
	
	/**
	 * @see Specification#getAllElements()
	 */
	public TreeMap<XMLSelector, XSDDeclaration> getAllElements() {
		return parsedElements;
	}

	/**
	 * @see Specification#isElement(ElementSelector)
	 */
	public boolean isElement(ElementSelector selector) {
		boolean result = false;
		if(selector instanceof XMLSelector){
			// Keys are stored in normalised form, so the selector must be normalised against this
			// schema before lookup; any non-XMLSelector is never an element.
			result = this.parsedElements.containsKey(((XMLSelector) selector).normalise(this));
		}
		return result;
	}

	/**
	 * @see Specification#getValueElements()
	 */
	public TreeMap<XMLSelector, XSDDeclaration> getValueElements() {
		return valueElements;
	}

	/**
	 * @see Specification#isValueElement(ElementSelector)
	 */
	public boolean isValueElement(ElementSelector selector) {
		boolean result = false;
		// Matching is by namespace-free path, so selectors differing only in namespace count as
		// the same value element; this is a linear scan over all value elements.
		Iterator<XMLSelector> it = this.valueElements.keySet().iterator();
		while(it.hasNext()){
			XMLSelector xmlSelector = it.next();
			// The selector is cast without a type check, so a selector that is not an XMLSelector
			// throws ClassCastException.
			if(xmlSelector.getSelectorExpressionAsPath(false).equals(((XMLSelector)selector).getSelectorExpressionAsPath(false))){
				result = true;
				logger.debug("isValueElement().result={} for xmlSelector={}", result, xmlSelector);
				break;
			}
		}
		return result;
	}

	/**
	 * Creates a {@link TreeMap}, containing only {@link XSDElement}s that can be repeated.
	 * @return the created {@link TreeMap}.
	 */
	public TreeMap<XMLSelector, XSDDeclaration> getRepeatedElements(){
		TreeMap<XMLSelector, XSDDeclaration> result = new TreeMap<XMLSelector, XSDDeclaration>();
		Iterator<XMLSelector> it = this.parsedElements.keySet().iterator();
		
		while(it.hasNext()){
			XMLSelector key = it.next();
			// Attributes are stored in the same map, so only XSDElement entries can be repeated.
			if(this.parsedElements.get(key) instanceof XSDElement){
				XSDElement element = (XSDElement)this.parsedElements.get(key);
				if(element.isRepeated()){
					result.put(key, element);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Looks up the {@link XSDDeclaration} for the given selector.
	 * @param selector the selector of the declaration.
	 * @return the found {@link XSDDeclaration} or <code>null</code>.
	 */
	public XSDDeclaration getDeclaration(ElementSelector selector) {
		logger.debug("getDeclaration({})", selector);
		XSDDeclaration result = null;
		if(selector instanceof XMLSelector){
			// Returns null both for unknown selectors and for selectors that are not XMLSelectors.
			result = this.getAllElements().get(((XMLSelector)selector).normalise(this));
		}
		logger.debug("getDeclaration().returns {}", result);
		return result;
	}

	/**
	 * @see Specification#getRestriction(ElementSelector)
	 */
	public Restriction getRestriction(ElementSelector selector){
		Restriction result = null;
		// Attributes and unknown selectors yield no restriction; only elements carry one.
		if(this.getDeclaration(selector) instanceof XSDElement){
			XSDElement element = (XSDElement)this.getDeclaration(selector);
			if(element.getRestriction() != null){
				result = element.getRestriction();
			}
		}
		logger.debug("getRestriction("+selector+").returns "+result);
		return result;
	}
	
	/**
	 * Generates the diff between two specifications, the {@link XSDSchema}s are handled as basis schema (base) and the specification containing the changes (diff).
	 * The flag <code>ignoreNamespaces</code> flag is used to determine if {@link URI} namespaces should be ignored when comparing two {@link XSDSchema}s or not.
	 * @param diffSchema the {@link XSDSchema} assumed to have changes introduced.
	 * @param ignoreNamespaces flag whether the namespaces should be ignored while comparing or not.
	 * @return a {@link XSDSchemaDiff} containing the changes between the two {@link XSDSchema}'s
	 */
	public XSDSchemaDiff generateDiff(XSDSchema diffSchema, boolean ignoreNamespaces){
		return (new XSDSchemaDiff(this, diffSchema, ignoreNamespaces));
	}

	/**
	 * Writes all elements ot a {@link FileWriter}.
	 * @param file a {@link File} to the {@link FileWriter} to write on.
	 * @throws IOException
	 */
	public void writeAllElementstoXPathMessages(File file) throws IOException{
		FileWriter fWriter = new FileWriter(file);
		
		Iterator<XMLSelector> allElementKeysIt = this.getAllElements().keySet().iterator();
		
		XMLSelector key;
		
		String keyLabel;
		XSDElement element;
		
		while(allElementKeysIt.hasNext()){
			key = allElementKeysIt.next();
			keyLabel = key.getSelectorExpressionAsPath(false);
			
			// Slashes become underscores and "@" and "-" are dropped so the path forms a Java
			// identifier, e.g. "/a/@b-c" becomes "_a_bc".
			fWriter.append("public String XPathLabel"+keyLabel.replace('/', '_').replace( "@" , "" ).replace("-", "")+";\n");
			fWriter.append("public String XPathHelp"+keyLabel.replace('/', '_').replace( "@" , "" ).replace("-", "")+";");
			
			if(this.getAllElements().get(key) instanceof XSDElement){
				element = (XSDElement)this.getAllElements().get(key);
				if(element.hasRestriction()){
					for(String enumeration : element.getRestriction().getEnumeration()){
						// Dots in enumeration values become underscores for the same reason; other
						// characters in enumeration values pass through unchanged.
						fWriter.append("\npublic String XPathRestrictionLabel"+keyLabel.replace('/', '_').replace( "@" , "" ).replace("-", "")+"_"+enumeration.replace(".", "_")+";");
						fWriter.append("\npublic String XPathRestrictionHelp"+keyLabel.replace('/', '_').replace( "@" , "" ).replace("-", "")+"_"+enumeration.replace(".", "_")+";");
					}
				}
			}
			// The newline goes between entries only, so the file has no trailing newline.
			if(allElementKeysIt.hasNext()){
				fWriter.append("\n");
			}
			fWriter.flush();
		}
		
		fWriter.close();
	}
	
	/**
	 * Writes all elements in {@link File} "*.properties".
	 * @param file a {@link File} to write to.
	 * @throws IOException
	 */
	public void writeAllElementstoXPathProperties(File file) throws IOException{
		FileWriter fWriter = new FileWriter(file);
		
		Iterator<XMLSelector> allElementKeysIt = this.getAllElements().keySet().iterator();
		
		XMLSelector key;
		
		String keyLabel;		
		XSDElement element;
		
		while(allElementKeysIt.hasNext()){
			key = allElementKeysIt.next();
			keyLabel = key.getSelectorExpressionAsPath(false);
			
			// The label value is the last path step, e.g. "/a/b" gives "b"; a path without "/" is
			// used whole because lastIndexOf returns -1.
			fWriter.append("XPathLabel"+keyLabel.replace('/', '_').replace( "@" , "" ).replace("-", "")+" = "+keyLabel.substring(keyLabel.lastIndexOf('/')+1)+"\n");
			// Missing documentation is written as an empty value so every key has a line.
			fWriter.append("XPathHelp"+keyLabel.replace('/', '_').replace( "@" , "" ).replace("-", "")+" = "+((this.getAllElements().get(key).getDocumentation() == null) ? "": this.getAllElements().get(key).getDocumentation()));
			
			if(this.getAllElements().get(key) instanceof XSDElement){
				element = (XSDElement)this.getAllElements().get(key);
				if(element.hasRestriction()){
					for(String enumeration : element.getRestriction().getEnumeration()){
						fWriter.append("\nXPathRestrictionLabel"+keyLabel.replace('/', '_').replace( "@" , "" ).replace("-", "")+"_"+enumeration.replace(".", "_")+" = "+enumeration);
						fWriter.append("\nXPathRestrictionHelp"+keyLabel.replace('/', '_').replace( "@" , "" ).replace("-", "")+"_"+enumeration.replace(".", "_")+" = "+enumeration);
					}
				}
			}
			// Keeps entries newline-separated without a trailing newline, matching the message
			// file layout.
			if(allElementKeysIt.hasNext()){
				fWriter.append("\n");
			}
		}
		
		fWriter.close();
	}
	
	/** 
	 * Writes related element data to a CSV file (Comma Separated Value file format)
	 * @param file destination file (and directory) to place the generated CSV file.
	 * @throws IOException
	 */
	public void writeParsedElementsAsCSV(File file) throws IOException{
		CSVWriter writer = new CSVWriter(new FileWriter(file));
		String[] headerLine = {"Nr.", "XPath", "Documentation"};
		writer.writeNext(headerLine);
		
		int entryIndex = 1;	
		for(Map.Entry<XMLSelector, XSDDeclaration> entry : this.getAllElements().entrySet()){
			String[] valueLine = new String[3];
			// Numbering starts at 1 and follows the selector order of the TreeMap.
			valueLine[0] = Integer.toString(entryIndex++);
			valueLine[1] = entry.getKey().getFragmentIdentifier();
			// Null documentation becomes an empty cell so every row has three columns.
			valueLine[2] = (entry.getValue().getDocumentation() == null) ? "" : entry.getValue().getDocumentation();
			writer.writeNext(valueLine);
			
			valueLine[2] = null;
			valueLine[1] = null;
			valueLine[0] = null;
		}
		
		writer.close();
	}

	/**
	 * Writes related element data to a CSV file (Comma Separated Value file format)
	 * @param file destination file (and directory)  to place the generated CSV file.
	 * @throws IOException
	 */
	public void writeValueElementsAsCSV(File file) throws IOException{
		CSVWriter writer = new CSVWriter(new FileWriter(file));
		String[] headerLine = {"Nr.", "XPath", "Documentation"};
		writer.writeNext(headerLine);
		
		int entryIndex = 1;	
		for(Map.Entry<XMLSelector, XSDDeclaration> entry : this.getValueElements().entrySet()){
			String[] valueLine = new String[3];
			valueLine[0] = Integer.toString(entryIndex++);
			valueLine[1] = entry.getKey().getFragmentIdentifier();
			valueLine[2] = (entry.getValue().getDocumentation() == null) ? "" : entry.getValue().getDocumentation();
			writer.writeNext(valueLine);
		}
		
		writer.close();
	}
	
	/**
	 * Writes related repeated {@link XSDElement} data to a CSV file (Comma Separated Value file format)
	 * @param file destination file (and directory) to place the generated CSV file.
	 * @throws IOException
	 */
	public void writeRepeatedElementsAsCSV(File file) throws IOException{
		CSVWriter writer = new CSVWriter(new FileWriter(file));
		String[] headerLine = {"Nr.", "XPath", "maxOccurs", "Documentation"};
		writer.writeNext(headerLine);
		
		int entryIndex = 1;	
		for(Map.Entry<XMLSelector, XSDDeclaration> entry : this.getAllElements().entrySet()){
			if(entry.getValue() instanceof XSDElement && ((XSDElement)entry.getValue()).isRepeated()){
			String[] valueLine = new String[4];
			// The counter advances only for repeated elements, so numbers stay consecutive in the
			// filtered output.
			valueLine[0] = Integer.toString(entryIndex++);
			valueLine[1] = entry.getKey().getFragmentIdentifier();
			// An unbounded maxOccurs is written as "unbounded".
			valueLine[2] = (((XSDElement)entry.getValue()).getMaxOccurs() == XSDElement.UNBOUNDED) ? "unbounded" : String.valueOf(((XSDElement)entry.getValue()).getMaxOccurs());
			valueLine[3] = (entry.getValue().getDocumentation() == null) ? "" : entry.getValue().getDocumentation();
			writer.writeNext(valueLine);
			}
		}
		
		writer.close();
	}
	
	/**
	 * find all {@link XSSchema} components that match a given schema component designator within this {@link XSDSchema}.
	 * @param scd the schema component designator to search for.
	 * @return a {@link Collection} containing the found {@link XSComponent}.
	 */
	protected Collection<XSComponent> findComponents(String scd){
		XMLNamespaceContext nsc = new XMLNamespaceContext();
		// The target namespace is bound to the empty prefix so unprefixed names in the designator
		// resolve against this schema.
		nsc.addNamespace("", URI.create(this.getSchema().getTargetNamespace()));
		return this.getSchema().select(scd, nsc);
	}
	
	/**
	 * Parses the values from a given {@link XSDSchema}.
	 * @return this containing the parsed values of the specification.
	 */
	public XSDSchema parse(){
		/* iterate over all rootElements */
		Iterator<XSElementDecl> elementIt = this.getSchema().iterateElementDecls();
		// Only global element declarations are roots; nested elements are reached through
		// recursion in parse(XSDElement).
		while(elementIt.hasNext()){
			// Root elements get a null parent.
			this.parse(new XSDElement(elementIt.next(), null));
		}	
		
		return this;
	}

	/**
	 * Helper method to fill the {@link TreeMap}s.
	 * @param xsdElement element to store in the specification map.
	 */
	private void parse(XSDElement xsdElement){
		/* add xsdElement to allElements */
		this.getAllElements().put(xsdElement.getSelector(), xsdElement);
		/* check if the element can contain a value */
		if(xsdElement.hasValue()){
			/* add xsdElement to valueElements */
			this.getValueElements().put(xsdElement.getSelector(), xsdElement);
		}
		/* iterate over all defined attributes */
		for(XSDAttribute attribute : xsdElement.listAttributes()){
			/* add the attribute to allElements*/
			this.getAllElements().put(attribute.getSelector(), attribute);
			/* add the attribute to valueElements*/
			this.getValueElements().put(attribute.getSelector(), attribute);
		}
		/* iterate over all defined XML Schema:Element's*/
		for(XSDElement element : xsdElement.listElements()){
			// Depth-first recursion; a declaration reached again with the same selector overwrites
			// its earlier map entry.
			this.parse(element);
		}
	}
	
}
