/*
 * Adapts an XSOM restriction simple type to the Restriction model by reading its declared facets
 * as strings. Single-valued getters return null when the facet is absent, and the enumeration
 * returns a list that may be empty. toString calls every getter and joins the facets that are
 * present.
 */
package org.bratavia.annosys.xsd;

import com.sun.xml.xsom.XSFacet;
import com.sun.xml.xsom.XSRestrictionSimpleType;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.bratavia.annosys.models.Restriction;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XSDRestriction implements Restriction {

	/**
	 * Uses getClass, so a subclass logs under its own name.
	 */
	final Logger logger = LoggerFactory.getLogger(getClass());
	
	private XSRestrictionSimpleType restriction;

	public XSDRestriction(XSRestrictionSimpleType restriction) {
		setRestriction(restriction);
	}
	
	/**
	 * Gathers the string value of every facet with this name declared on this restriction, in the
	 * order XSOM returns them. The result is empty when there are none.
	 */
	protected List<String> listFacets(String facetName)
	{
		List<String> result = new ArrayList<String>();
		
		for(XSFacet facet : getRestriction().getDeclaredFacets(facetName))
		{
			result.add(facet.getValue().toString());
		}
		
		return result;
	}
	
	/**
	 * Reads only a facet declared directly on this restriction, not one inherited from its base
	 * type. Returns null when the facet is absent.
	 */
	protected String getFacet(String facetName)
	{
		String result = null;
		
		if(getRestriction().getDeclaredFacet(facetName) != null)
		{
			result = getRestriction().getDeclaredFacet(facetName).getValue().toString();
		}
		
		return result;
	}

	@Override
	public List<String> getEnumeration() {
		return listFacets(XSFacet.FACET_ENUMERATION);
	}

	@Override
	public String getMinExclusive() {
		return getFacet(XSFacet.FACET_MINEXCLUSIVE);
	}

	@Override
	public String getMinInclusive() {
		return getFacet(XSFacet.FACET_MININCLUSIVE);
	}

	@Override
	public String getMaxExclusive() {
		return getFacet(XSFacet.FACET_MAXEXCLUSIVE);
	}

	@Override
	public String getMaxInclusive() {
		return getFacet(XSFacet.FACET_MAXINCLUSIVE);
	}

	@Override
	public String getTotalDigits() {
		return getFacet(XSFacet.FACET_TOTALDIGITS);
	}

	@Override
	public String getFractionDigits() {
		return getFacet(XSFacet.FACET_FRACTIONDIGITS);
	}

	@Override
	public String getLength() {
		return getFacet(XSFacet.FACET_LENGTH);
	}

	@Override
	public String getMinLength() {
		return getFacet(XSFacet.FACET_MINLENGTH);
	}

	@Override
	public String getMaxLength() {
		return getFacet(XSFacet.FACET_MAXLENGTH);
	}

	@Override
	public String getWhiteSpace() {
		return getFacet(XSFacet.FACET_WHITESPACE);
	}

	@Override
	public String getPattern() {
		return getFacet(XSFacet.FACET_PATTERN);
	}
	
	/**
	 * Each present facet adds " name=value, ", and the enumeration adds " enumeration=( a, b, )".
	 * For example, minLength 1 and maxLength 10 give "( minLength=1,  maxLength=10, )".
	 */
	@Override
	public String toString()
	{
		String result = "(";
		
		if(getMinExclusive() != null) {
			result += " minExclusive="+getMinExclusive()+", ";
		}
		if(getMinInclusive() != null) {
			result += " minInclusive="+getMinInclusive()+", ";
		}
		if(getMaxExclusive() != null) {
			result += " maxExclusive="+getMaxExclusive()+", ";
		}
		if(getMaxInclusive() != null) {
			result += " maxInclusive="+getMaxInclusive()+", ";
		}
		if(getTotalDigits() != null) {
			result += " totalDigits="+getTotalDigits()+", ";
		}
		if(getFractionDigits() != null) {
			result += " fractionDigits="+getFractionDigits()+", ";
		}
		if(getLength() != null) {
			result += " length="+getLength()+", ";
		}
		if(getMinLength() != null) {
			result += " minLength="+getMinLength()+", ";
		}
		if(getMaxLength() != null) {
			result += " maxLength="+getMaxLength()+", ";
		}
		if(getWhiteSpace() != null) {
			result += " whiteSpace="+getWhiteSpace()+", ";
		}
		if(getPattern() != null) {
			result += " pattern="+getPattern()+", ";
		}
		// getEnumeration rebuilds its list on each call, so the facets are read twice here.
		if(!getEnumeration().isEmpty()) {
			result += " enumeration=(";
			for(Iterator<String> enumIt = getEnumeration().iterator(); enumIt.hasNext();)
			{
				result += " "+enumIt.next()+",";
			}
			result += " )";
		}		

		result += ")";
		
		return result;
	}

	protected XSRestrictionSimpleType getRestriction() {
		return restriction;
	}

	protected void setRestriction(XSRestrictionSimpleType restriction) {
		this.restriction = restriction;
	}
	
}
