/*
 * Wraps one XSOM element declaration together with its parent wrapper, so a schema can be walked
 * as a tree of XSDElement objects. Each child comes from listElements, which passes the current
 * element as the parent. Occurrence bounds are not stored on the element. getParticle finds them
 * in the parent's content model, so a root element without a parent reports 1..1. Restrictions and
 * attributes are wrapped as XSDRestriction and XSDAttribute on each call.
 */
package org.bratavia.annosys.xsd;

import com.sun.xml.xsom.XSAttributeUse;
import com.sun.xml.xsom.XSElementDecl;
import com.sun.xml.xsom.XSModelGroup;
import com.sun.xml.xsom.XSParticle;
import com.sun.xml.xsom.XSTerm;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.bratavia.annosys.models.Restriction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XSDElement extends XSDDeclaration {
	final static Logger logger = LoggerFactory.getLogger(XSDElement.class);

	/**
	 * Sentinel that getMaxOccurs and getMinOccurs are compared with to print or detect an
	 * unbounded count.
	 */
	public final static int UNBOUNDED = -1;

	/**
	 * The parent is typed as XSDElement here, which is what the cast in getParent relies on.
	 */
	public XSDElement(XSElementDecl elementDecl, XSDElement parent)
	{
		super(elementDecl,parent);
	}
	
	/**
	 * True for a simple type, and for a complex type whose base type is simple, as with a complex
	 * type that adds attributes to a string value.
	 */
	public boolean hasValue()
	{
		boolean result = false;
		
		if(isSimpleType() || (isComplexType() && getType().getBaseType().isSimpleType()))
		{
			result = true;
		}
		
		return result;
	}
	
	/**
	 * Only simple types are checked, so a complex type with simple content always reports false.
	 */
	public boolean hasRestriction()
	{
		boolean result = false;
		
		if(isSimpleType())
		{
			result = getElementDecl().getType().asSimpleType().isRestriction();			
		}
		
		return result;
	}
	
	/**
	 * Returns null unless hasRestriction is true, so callers must check first or handle null.
	 */
	public Restriction getRestriction()
	{
		Restriction result = null;
		
		if(hasRestriction())
		{
			result = new XSDRestriction(getElementDecl().getType().asSimpleType().asRestriction());
		}

		return result;
	}	
	
	public boolean hasAttributes()
	{
		boolean result = false;
		
		if(isComplexType())
		{
			result = !getElementDecl().getType().asComplexType().getAttributeUses().isEmpty();
		}
		
		return result;
	}	
	
	public List<XSDAttribute> listAttributes()
	{
		List<XSDAttribute> result = new ArrayList<XSDAttribute>();
		
		if(isComplexType())
		{
			for(XSAttributeUse attributeUse : getElementDecl().getType().asComplexType().getAttributeUses())
			{
				result.add(new XSDAttribute(attributeUse.getDecl(),this));
			}
		}
		
		return result;
	}

	/**
	 * True when the content is a model group with a non-null children array. An empty group still
	 * counts as having elements.
	 */
	public boolean hasElements()
	{
		boolean result = false;
		
		if(isComplexType())
		{
			XSParticle particle = getElementDecl().getType().asComplexType().getContentType().asParticle();
			if(particle != null && particle.getTerm().isModelGroup())
			{
				result = particle.getTerm().asModelGroup().getChildren() != null;				
			}
		}
		
		return result;
	}	
	
	/**
	 * Collects element children of the content model group and of groups nested one level inside
	 * it, in declaration order. Deeper groups and wildcard terms are skipped, and a non-group
	 * particle gives an empty list.
	 */
	public List<XSDElement> listElements()
	{
		List<XSDElement> result = new ArrayList<XSDElement>();
		
		if(isComplexType())
		{
			XSParticle particle = getElementDecl().getType().asComplexType().getContentType().asParticle();

			if(particle != null && particle.getTerm().isModelGroup())
			{
				XSModelGroup modelGroup = particle.getTerm().asModelGroup();
				for(XSParticle childParticle : modelGroup.getChildren())	
				{
					XSTerm pterm = childParticle.getTerm();
					if(pterm.isElementDecl())
					{
						result.add(new XSDElement(pterm.asElementDecl(),this));
					}
					else if(pterm.isModelGroup())
					{
						// elements of a nested model group (one level deep)
						for(XSParticle gParticle : pterm.asModelGroup().getChildren())
						{
							if(gParticle.getTerm().isElementDecl())
							{
								result.add(new XSDElement(gParticle.getTerm().asElementDecl(),this));
							}
						}
						
					}					
				}
			}
		}
		
		return result;
	}

	/**
	 * Falls back to 1 when no particle is found, as for a root element. An unbounded maximum is
	 * compared against UNBOUNDED, so isUnbounded depends on the particle reporting -1.
	 */
	public int getMaxOccurs()
	{
		BigInteger result = BigInteger.ONE;
		
		if(getParticle() != null)
		{
			result = getParticle().getMaxOccurs();
		}
		
		return result.intValue();
	}

	public int getMinOccurs()
	{
		BigInteger result = BigInteger.ONE;
		
		if(getParticle() != null)
		{
			result = getParticle().getMinOccurs();
		}

		return result.intValue();
	}

	/**
	 * False when no particle is found, even if the parent's model group itself repeats.
	 */
	public boolean isRepeated()
	{
		boolean result = false;
		
		if(getParticle() != null)
		{
			result = getParticle().isRepeated();
		}
		
		return result;
	}
	
	public boolean isUnbounded()
	{
		if(getMaxOccurs() == UNBOUNDED) return true;
		
		return false;
	}

	/**
	 * Builds a string such as "(sel, type=T(complexType)(local), maxOccurs=unbounded)". Occurrence
	 * counts appear only when they differ from 1.
	 */
	@Override
	public String toString()
	{
		String result = "(";

		if(getSelector() != null) {
			result += getSelector();
		}
		if(getType() != null) {
			result += ", type="+getType().getName();
			if(isComplexType()) { result += "(complexType)"; }
			else if(isSimpleType()) { result += "(simpleType)"; }
			if(isGlobal()) { result += "(global)"; }
			else if(isLocal()) { result += "(local)"; }
		}
		if(getMinOccurs() != 1) {
			result += ", minOccurs="+(getMinOccurs()==UNBOUNDED?"unbounded":getMinOccurs());
		}
		if(getMaxOccurs() != 1) {
			result += ", maxOccurs="+(getMaxOccurs()==UNBOUNDED?"unbounded":getMaxOccurs());
		}
		if(hasAttributes()) {
			result += ", attributes=(";
			for(XSDAttribute attribute : listAttributes()) {
				result += attribute.toString();
			}
			result +=")";
		}	
		if(hasRestriction())
		{
			result+=", restriction="+getRestriction().toString();			
		}
		if(getDocumentation() != null) {
			result += ", documentation="+getDocumentation();
		}
		if(getDefaultValue() != null) {
			result += ", default="+getDefaultValue();
		}
		
		result+=")";
		
		return result;
	}

	protected XSElementDecl getElementDecl()
	{
		return ((XSElementDecl) getDeclaration());
	}

	protected void setElementDecl(XSElementDecl elementDecl)
	{
		setDeclaration(elementDecl);
	}

	/**
	 * Assumes the parent's type is complex and its content is a model-group particle. The search
	 * covers the same two levels that listElements walks.
	 */
	protected XSParticle getParticle()
	{
		XSParticle result = null;
		
		if(getParent() != null)
		{
			// find the particle in the parent's content model that declares this element
			XSParticle[] children = getParent().getType().asComplexType().getContentType().asParticle()
					.getTerm().asModelGroup().getChildren();
			// Element children of the parent's group, and of groups nested one level deep in it,
			// are matched by local name. If the same name appears twice, the last match wins.
			for(XSParticle child : children)
			{
				if(child.getTerm().isElementDecl() && getLocalName().equals(child.getTerm().asElementDecl().getName()))
				{
					result = child;
				}
				else if(child.getTerm().isModelGroup())
				{
					for(XSParticle gChild : child.getTerm().asModelGroup().getChildren())
					{
						if(gChild.getTerm().isElementDecl() && getLocalName().equals(gChild.getTerm().asElementDecl().getName()))
						{
							result = gChild;
						}
					}
				}
			}
		}
		
		return result;
	}

	/**
	 * Narrows the inherited parent to XSDElement, which is valid because the constructor only
	 * accepts an XSDElement parent.
	 */
	@Override
	public XSDElement getParent()
	{
		return ((XSDElement) super.getParent());
	}	
	
}
