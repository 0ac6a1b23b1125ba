/*
 * Exposes the values of a set of checkboxes as strings.
 */
package org.bratavia.annosys.views.search;

import java.util.List;

public interface Checkboxes {
  List<String> getCheckboxValues();

}
