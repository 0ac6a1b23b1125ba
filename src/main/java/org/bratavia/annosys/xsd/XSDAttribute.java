package org.bratavia.annosys.xsd;

import com.sun.xml.xsom.XSAttributeDecl;

import org.bratavia.annosys.models.XMLSelector;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wraps a com.sun.xml.xsom.XSAttributeDecl.
 * @see org.bratavia.annosys.xsd.XSDDeclaration
 */
public class XSDAttribute extends XSDDeclaration {

	static final Logger logger = LoggerFactory.getLogger(XSDAttribute.class);
	/**
	 * Initialized construction of an <code>XSDAttribute</code> instance.
	 * 
	 * @param declaration - a schema declaration, which must never be null
	 * @param parent - parent instance of <code>XSDElement</code>, must not be null
	 */
	public XSDAttribute(XSAttributeDecl declaration, XSDElement parent) {
		// The superclass is constructed before the null check, so a null parent still runs the
		// base constructor before the exception.
		super(declaration, parent);
		if (parent == null) {
			throw new IllegalArgumentException("An attribute must have a parent element.");
		}
	}
	
	protected XSAttributeDecl getAttributeDecl() {
		return (XSAttributeDecl)getDeclaration();
	}
	
	@Override
	public XMLSelector getSelector() {
		XMLSelector result = null;
		if (getParent() != null) {
			// The parent's context and path are reused. The attribute step uses the local name
			// without a prefix, matching how unqualified attributes are addressed.
			result = new XMLSelector(getParent().getSelector().getNamespaceContext(), getParent().getSelector().getSelectorExpression() + "/@" + getLocalName());
		}
		return result;
	}
	
	/**
	 * Pretty print of <code>this</code> instance with all members
	 */
	@Override
	public String toString() {
		String result = "(";
		if(getAttributeDecl().getName() != null) {
			result += getAttributeDecl().getName();
		}
		if(getAttributeDecl().getTargetNamespace() != null) {
			result += ", " + getAttributeDecl().getTargetNamespace();
		}
		if(getType() != null) {
			result += ", type=" + getType().getName();
		}
		if(getDefaultValue() != null) {
			result += ", defaultValue=" + getDefaultValue();
		}
		if(getFixedValue() != null) {
			result += ", fixedValue=" + getFixedValue();
		}
		result += ")";
		return result;
	}

}
