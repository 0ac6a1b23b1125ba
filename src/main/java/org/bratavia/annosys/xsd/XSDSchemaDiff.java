package org.bratavia.annosys.xsd;

import au.com.bytecode.opencsv.CSVWriter;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.bratavia.annosys.models.XMLSelector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** 
 * Class containing the elements added and removed between two {@link XSDSchema}s.
 */
public class XSDSchemaDiff {
	/** a {@link Logger} */
	final static Logger logger          = LoggerFactory.getLogger(XSDSchema.class);
	/** {@link XSDSchema} handled as the basis schema version */
	private XSDSchema baseSchema;
	/** another {@link XSDSchema}, containing changes to the <code>baseSchema</code> */
	private XSDSchema diffSchema;
	/** list of {@link XSDDeclaration}s that are new elements in <code>diffSchema</code> */
	private List<XSDDeclaration> addedElements;
	/** list of {@link XSDDeclaration}s that are removed from <code>baseSchema</code> */
	private List<XSDDeclaration> removedElements;

	/**
	 * Create a {@link XSDSchemaDiff} holding the difference between two {@link XSDSchema}s. 
	 * If the flag <code>ignoreNamespaces</code> is set, elements are compared by their path without namespaces.
	 *  
	 * @param base {@link XSDSchema} handled as the basis schema version
	 * @param diff {@link XSDSchema} containing changes to the <code>base</code> {@link XSDSchema}
	 * @param ignoreNamespaces decides whether two elements with different {@link URI} namespaces should be treated as equal or not.
	 */
	public XSDSchemaDiff(XSDSchema base, XSDSchema diff, boolean ignoreNamespaces){
		// Both schemas should already be parsed, since the comparison reads their element maps.
		this.setBaseSchema(base);
		this.setDiffSchema(diff);
		
		this.addedElements = new ArrayList<XSDDeclaration>();
		this.removedElements = new ArrayList<XSDDeclaration>();
		
		// Added and removed lists are computed once here; later changes to either schema are not
		// reflected.
		this.generateAddedElements(ignoreNamespaces);
		this.generateRemovedElements(ignoreNamespaces);
	}
	
	/**
	 * Generates all added elements to a {@link XSDSchemaDiff}.
	 * @param ignoreNamespaces decides whether two elements with different {@link URI} namespaces should be treated as equal or not.
	 */
	protected void generateAddedElements(boolean ignoreNamespaces){
		Iterator<XMLSelector> baseSchemaIt;
		Iterator<XMLSelector> diffSchemaIt;
		
		XMLSelector baseSchemaSelector;
		XMLSelector diffSchemaSelector;
		
		boolean found;
		
		Set<XMLSelector> baseSchemaSelectors = getBaseSchema().getAllElements().keySet();
		Set<XMLSelector> diffSchemaSelectors = getDiffSchema().getAllElements().keySet();
		
		// Without namespaces each diff selector is compared against every base selector by path,
		// which costs base size times diff size comparisons.
		if(ignoreNamespaces){
			diffSchemaIt = diffSchemaSelectors.iterator();
			while(diffSchemaIt.hasNext()){
				diffSchemaSelector = diffSchemaIt.next();
				
				found = false;
				baseSchemaIt = baseSchemaSelectors.iterator();
				while(baseSchemaIt.hasNext()){
					baseSchemaSelector = baseSchemaIt.next();
					// Paths are built with the false flag, the namespace-free form, so equal local
					// paths match across namespaces.
					if(baseSchemaSelector.getSelectorExpressionAsPath(false).equals(diffSchemaSelector.getSelectorExpressionAsPath(false))){
						found = true;
						break;
					}
				}
				
				if(!found){
					getAddedElements().add(getDiffSchema().getDeclaration(diffSchemaSelector));
				}
			}
		}
		else{
			diffSchemaIt = diffSchemaSelectors.iterator();
			while(diffSchemaIt.hasNext()){
				diffSchemaSelector = diffSchemaIt.next();
				// With namespaces kept, membership uses the TreeMap key ordering of XMLSelector.
				if(!baseSchemaSelectors.contains(diffSchemaSelector)) getAddedElements().add(getDiffSchema().getDeclaration(diffSchemaSelector));
			}
		}
	}
	
	/**
	 * Generates all removed elemnts from a {@link XSDSchemaDiff}
	 * @param ignoreNamespaces decides whether two elements with different {@link URI} namespaces should be treated as equal or not.
	 */
	protected void generateRemovedElements(boolean ignoreNamespaces){
		Iterator<XMLSelector> baseSchemaIt;
		Iterator<XMLSelector> diffSchemaIt;
		
		XMLSelector baseSchemaSelector;
		XMLSelector diffSchemaSelector;
		
		boolean found;
		
		Set<XMLSelector> baseSchemaSelectors = getBaseSchema().getAllElements().keySet();
		Set<XMLSelector> diffSchemaSelectors = getDiffSchema().getAllElements().keySet();
		
		if(ignoreNamespaces){
			baseSchemaIt = baseSchemaSelectors.iterator();
			while(baseSchemaIt.hasNext()){
				baseSchemaSelector = baseSchemaIt.next();
				
				found = false;
				diffSchemaIt = diffSchemaSelectors.iterator();
				while(diffSchemaIt.hasNext()){
					diffSchemaSelector = diffSchemaIt.next();
					// Same path comparison as for added elements, run in the opposite direction.
					if(diffSchemaSelector.getSelectorExpressionAsPath(false).equals(baseSchemaSelector.getSelectorExpressionAsPath(false))){
						found = true;
						break;
					}
				}
				
				if(!found){
					getRemovedElements().add(getBaseSchema().getDeclaration(baseSchemaSelector));
				}
				
			}
		}
		else{
			baseSchemaIt = baseSchemaSelectors.iterator();
			while(baseSchemaIt.hasNext()){
				baseSchemaSelector = baseSchemaIt.next();
				// Set membership relies on the XMLSelector comparison used by the key set.
				if(!diffSchemaSelectors.contains(baseSchemaSelector)){
					getRemovedElements().add(getBaseSchema().getDeclaration(baseSchemaSelector));
				}
			}
		}
		
	}
	
	/**
	 * Write added elements as CSV file {@link File}
	 * @param file {@link File} to store the CSV data  
	 * @throws IOException
	 */
	public void writeAddedElementsAsCSV(File file) throws IOException{
		CSVWriter writer = new CSVWriter(new FileWriter(file));
		String[] headerLine = {"Nr.", "XPath", "Documentation"};
		writer.writeNext(headerLine);
		

		String[] valueLine;
		int entryIndex = 1;	
		Iterator<XSDDeclaration> it = this.getAddedElements().iterator();
		while(it.hasNext()){
			XSDDeclaration entry = it.next();
			valueLine = new String[3];
			valueLine[0] = Integer.toString(entryIndex++);
			// Unlike the XSDSchema CSV writers, this column uses the selector expression, not the
			// fragment identifier.
			valueLine[1] = entry.getSelector().getSelectorExpression();
			// Null documentation becomes an empty cell so every row keeps three columns.
			valueLine[2] = (entry.getDocumentation() == null) ? "" : entry.getDocumentation();
			writer.writeNext(valueLine);
			
			valueLine[2] = null;
			valueLine[1] = null;
			valueLine[0] = null;
		}
		
		writer.close();
		
	}
	
	/**
	 * Write removed elements as CSV file {@link File} 
	 * @param file {@link File} to store the CSV data  
	 * @throws IOException
	 */
	public void writeRemovedElementsAsCSV(File file) throws IOException{
		CSVWriter writer = new CSVWriter(new FileWriter(file));
		String[] headerLine = {"Nr.", "XPath", "Documentation"};
		writer.writeNext(headerLine);
		

		String[] valueLine;
		int entryIndex = 1;	
		Iterator<XSDDeclaration> it = this.getRemovedElements().iterator();
		while(it.hasNext()){
			XSDDeclaration entry = it.next();
			valueLine = new String[3];
			valueLine[0] = Integer.toString(entryIndex++);
			valueLine[1] = entry.getSelector().getSelectorExpression();
			valueLine[2] = (entry.getDocumentation() == null) ? "" : entry.getDocumentation();
			writer.writeNext(valueLine);
			
			valueLine[2] = null;
			valueLine[1] = null;
			valueLine[0] = null;
		}
		
		writer.close();
		
	}

	/**
	 * A {@link List} of added elements
	 * @return The {@link List} of added elements
	 */
	public List<XSDDeclaration> getAddedElements() {
		return addedElements;
	}

	/**
	 * Sets the {@link List} of added elements
	 * @param addedElements the {@link List} that contains the added elements.
	 */
	protected void setAddedElements(List<XSDDeclaration> addedElements) {
		this.addedElements = addedElements;
	}

	/**
	 * A {@link List} of removed elements
	 * @return The {@link List} of removed elements
	 */
	public List<XSDDeclaration> getRemovedElements() {
		return removedElements;
	}

	/**
	 * Sets the {@link List} of removed elements
	 * @param removedElements the {@link List} that contains the removed elements.
	 */
	protected void setRemovedElements(List<XSDDeclaration> removedElements) {
		this.removedElements = removedElements;
	}

	/**
	 * Returns the underlying basis {@link XSDSchema}
	 * @return a {@link XSDSchema}.
	 */
	public XSDSchema getBaseSchema() {
		return baseSchema;
	}

	/**
	 * Sets the underlying basis {@link XSDSchema}
	 * @param baseSchema the basis {@link XSDSchema}.
	 */
	protected void setBaseSchema(XSDSchema baseSchema) {
		this.baseSchema = baseSchema;
	}

	/**
	 * Returns the underlying diff {@link XSDSchema}
	 * @return a {@link XSDSchema}.
	 */
	public XSDSchema getDiffSchema() {
		return diffSchema;
	}

	/**
	 * Sets the underlying diff {@link XSDSchema}
	 * @param diffSchema the diff {@link XSDSchema}.
	 */
	protected void setDiffSchema(XSDSchema diffSchema) {
		this.diffSchema = diffSchema;
	}
	
	
}
