package org.bratavia.annosys.models;

/**
 * Interface for selection model elements.
 * <p>
 * Declares abstract methods for generic handling of different selector models like XPointer,
 * CSS-Selector etc. 
 */
public interface ElementSelector extends Comparable<ElementSelector> {
	/**
	 * Implementations must also define an ordering, since the interface extends Comparable of
	 * ElementSelector.
	 */
	public String getFragmentIdentifier();
	public String getSelectorExpression();
	public String getSelectorExpressionAsPath(boolean namespacePrefix);
	public boolean isConformTo(String specificationURI);
	public String getConformity();
	public boolean isAttributeSelector();
	public boolean isElementSelector();
}
