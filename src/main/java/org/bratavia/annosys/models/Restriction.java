/*
 * Read-only view of a value restriction: the allowed values come as a list, and every other facet
 * comes back as a string.
 */
package org.bratavia.annosys.models;

import java.util.List;

public interface Restriction {

	List<String> getEnumeration();

	String getMinExclusive();

	String getMinInclusive();

	String getMaxExclusive();

	String getMaxInclusive();

	String getTotalDigits();

	String getFractionDigits();

	String getLength();

	String getMinLength();

	String getMaxLength();

	String getWhiteSpace();

	String getPattern();

}
