/*
 * Maps XML selectors to XSD declarations, either for all elements or only for value elements, and
 * answers restriction and element-kind queries for a selector.
 */
package org.bratavia.annosys.models;

import java.util.TreeMap;

import org.bratavia.annosys.xsd.XSDDeclaration;

public interface Specification {

	TreeMap<XMLSelector, XSDDeclaration> getAllElements();

	TreeMap<XMLSelector, XSDDeclaration> getValueElements();

	Restriction getRestriction(ElementSelector requestSelector );

	boolean isElement( ElementSelector requestSelector );

	boolean isValueElement( ElementSelector requestSelector );

}
