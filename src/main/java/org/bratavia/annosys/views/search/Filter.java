/*
 * Predicate over T; SearchEntryRow keeps records for which apply returns true.
 */
package org.bratavia.annosys.views.search;

public interface Filter<T> {
  boolean apply(T object);
}
