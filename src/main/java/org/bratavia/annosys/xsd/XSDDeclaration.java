package org.bratavia.annosys.xsd;

import com.sun.xml.xsom.XSAttributeDecl;
import com.sun.xml.xsom.XSDeclaration;
import com.sun.xml.xsom.XSElementDecl;
import com.sun.xml.xsom.XSType;

import java.net.URI;

import org.bratavia.annosys.models.Namespaces;
import org.bratavia.annosys.models.XMLSelector;
import org.bratavia.annosys.xml.XMLNamespaceContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for handling of declarations in XML schema.
 */
public class XSDDeclaration {

	static final Logger logger = LoggerFactory.getLogger(XSDDeclaration.class);
	
	// element or attribute declaration
	private XSDeclaration declaration;
	// parent element declaration
	private XSDDeclaration parent;
	// namespace context of the declaration, loaded lazily
	private XMLNamespaceContext namespaceContext;
	// namespace URI of target namespace if available
	private URI namespaceURI;
	// namespace prefix
	private String namespacePrefix;
	
	/**
	 * Initializes construction of the base class <code>XSDDeclaration</code>
	 * for deriving classes. Enables derived classes to maintain <code>parent</code> and
	 * <code>declaration</code> members.
	 *
	 * @param declaration - <code>XSElementDecl</code> or <code>XSAttributeDecl</code>,
	 * 						that the instance represents
	 * @param parent - parent declaration, null for a top-level declaration
	 */
	public XSDDeclaration(XSDeclaration declaration, XSDDeclaration parent) {
		setDeclaration(declaration);
		setParent(parent);
	}
	
	public boolean isComplexType() {
		return getType().isComplexType();
	}

	public boolean isSimpleType() {
		return getType().isSimpleType();
	}

	public boolean isGlobal() {
		return getType().isGlobal();
	}

	public boolean isLocal() {
		return getType().isLocal();
	}
	
	/**
	 * @return String - the documentation of the declaration, null if 
	 * 			      no documentation is given for this declaration
	 */
	public String getDocumentation() {
		String result = null;
		if (getDeclaration().getAnnotation() != null) {
			// The type's annotation, when present, overrides the declaration's own one.
			result = (String) getDeclaration().getAnnotation().getAnnotation();	
		} 
		if (getType().getAnnotation() != null) {
			// The cast assumes the annotation parser produced a String.
			result = (String) getType().getAnnotation().getAnnotation();
		}
		return result;
	}
	
	/**
	 * A <b>default value</b> is automatically assigned to the element
	 * when no other value is present.
	 * 
	 * @return - a new instance of a <code>String</code> representing the default
	 * value of the element, null, if unspecified
	 */
	public String getDefaultValue() {
		String result = null;
		if (getDeclaration() instanceof XSElementDecl && ((XSElementDecl)getDeclaration()).getDefaultValue() != null) {
			result = ((XSElementDecl)getDeclaration()).getDefaultValue().toString();
		} else if (getDeclaration() instanceof XSAttributeDecl && ((XSAttributeDecl)getDeclaration()).getDefaultValue() != null) {
			result = ((XSAttributeDecl)getDeclaration()).getDefaultValue().toString();
		}
		return result;
	}
	
	/**
	 * A <b>fixed value</b> is automatically assigned to the element
	 * and cannot be changed.
	 * 
	 * @return - a new instance of a <code>String</code> representing the fixed
	 * value of the element, null, if unspecified
	 */
	public String getFixedValue() {
		String result = null;
		if (getDeclaration() instanceof XSElementDecl && ((XSElementDecl)getDeclaration()).getFixedValue() != null) {
			result = ((XSElementDecl)getDeclaration()).getFixedValue().toString();
		} else if (getDeclaration() instanceof XSAttributeDecl && ((XSAttributeDecl)getDeclaration()).getFixedValue() != null) {
			result = ((XSAttributeDecl)getDeclaration()).getFixedValue().toString();
		}
		return result;
	}
	
	protected XSType getType() {
		XSType type = null;
		if (getDeclaration() instanceof XSElementDecl) {
			type = ((XSElementDecl)getDeclaration()).getType();
		} else if (getDeclaration() instanceof XSAttributeDecl) {
			type = ((XSAttributeDecl)getDeclaration()).getType();
		}
		return type;
	}
	
	/**
	 * Pretty print of <code>this</code> instance with all members
	 */
	@Override
	public String toString() {
		String result = "(";
	
		if(getType() != null) {
			// A ", " follows "(" directly, so the output reads "(, type=...".
			result += ", type=" + getType().getName();
			if(isComplexType()) {
				result += "(complexType)";
			} else if(isSimpleType()) {
				result += "(simpleType)";
			}
			if(isGlobal()) {
				result += "(global)";
			} else if (isLocal()) {
				result += "(local)";
			}
		}
		if(getDocumentation() !=null) {
			result += ", documentation=" + getDocumentation();
		}
		if(getDefaultValue() != null) {
			result += ", default=" + getDefaultValue();
		}
		if(getFixedValue() != null) {
			result += ", fixed=" + getFixedValue();
		}
		result += ")";
		
		return result;
	}
	
	protected XSDDeclaration getParent() {
		return parent;
	}
	protected void setParent(XSDDeclaration parent) {
		this.parent = parent;
	}
	
	public XMLSelector getParentSelector() {
		XMLSelector result = null;
		if (getParent() != null) {
			result = getParent().getSelector();
		}
		return result;
	}
	
	/**
	 * Gets a selector for the declaration.
	 * 
	 * @return instance of <code>XMLSelector</code> that contains the current selector expression
	 * and namespace context.
	 */
	public XMLSelector getSelector() {
		String selectorExpression = "/";
		if (getParent() == null) {// no parent nodes to add, you are the highest element in a schema
			selectorExpression += getName();
		} else {
			// Each selector call walks the whole parent chain, so the cost grows with depth.
			selectorExpression = getParentSelector().getSelectorExpression() + "/" + getName();
		}
		return new XMLSelector(getNamespaceContext(), selectorExpression);
	}
	
	/**
	 * Gets the qualified name of a declaration, which is the prefix concatenation
	 * with the local name.
	 * 
	 * @return a qualified name for <code>XSDDeclaration</code>
	 */
	public String getName() {
		String result = getDeclaration().getName();
		String prefix = getNamespacePrefix();
		if (prefix != null && ! prefix.isEmpty()) {
			result = prefix + ":" + result;
		}
		return result;
	}
	
	/**
	 * 
	 * @return the local name of an <code>XSDeclaration</code>
	 */
	public String getLocalName() {
		return getDeclaration().getName();
	}
	
	
	protected XSDeclaration getDeclaration() {
		return declaration;
	}
	protected void setDeclaration(XSDeclaration declaration) {
		this.declaration = declaration;
	}
	
	/**
	 * Gets the target namespace URI of the <code>XSDeclaration</code>.
	 * 
	 * @return instance of <code>URI</code> identifying the namespace
	 */
	public URI getNamespaceURI() {
		// A declaration without a target namespace yields a null or empty string here, and
		// URI.create then fails or gives an empty URI.
		return URI.create(getDeclaration().getTargetNamespace());
	}
	
	/**
	 * Maps <code>this</code> namespace URI to the prefix established
	 * by the namespace context.
	 * @return - the prefix for the namespace URI or null if no prefix exists. 
	 */
	protected String getNamespacePrefix() {
		return getNamespaceContext().getPrefix(getNamespaceURI());
	}
	
	/**
	 * Lazy loading of namespace context.
	 * 
	 * @return instance of a <code>XMLNamespaceContext</code>, i.e. the
	 * mappings of the schema with namespace and namespace URI.
	 */
	protected XMLNamespaceContext getNamespaceContext () {
		if (namespaceContext == null) {
			// The prefix comes from the global Namespaces registry for this declaration's own
			// namespace.
			namespaceContext = new XMLNamespaceContext().addNamespace(
					Namespaces.getInstance().getPrefix(getNamespaceURI()),
					getNamespaceURI());
			if (getParent() != null) {
				// add prefix mappings from parent
				namespaceContext.addNamespaces(getParentSelector().getNamespaceContext());
			}
		}
		return namespaceContext;
	}
	protected void setNamespaceContext(XMLNamespaceContext namespaceContext) {
		this.namespaceContext = namespaceContext;
	}
}
