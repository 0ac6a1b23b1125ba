/*
 * One labelled search field in a form, together with the XPath list and the record filter that
 * belong to it. The constructor adds a label and then a single-line search text to the parent; the
 * text grabs spare horizontal space. filterRecords then narrows a record list in place using the
 * filter.
 */
package org.bratavia.annosys.views.search;

import java.util.List;
import java.util.ListIterator;

import org.bratavia.annosys.models.Record;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class SearchEntryRow {

  private static final long serialVersionUID = -4025875782152229567L;

  private Text searchText;

  private List<String> xpaths;

  private Filter<Record> filter;

  public SearchEntryRow(final Composite parent, final String name) {
    final Label label = new Label(parent, SWT.NULL);
    label.setText(name);
    searchText = new Text(parent, SWT.SEARCH | SWT.SINGLE);
    GridDataFactory.fillDefaults().grab(true, false).applyTo(searchText);

  }

  public List<String> getXPaths() {
    return xpaths;
  }

  public void setXpaths(final List<String> xpaths) {
    this.xpaths = xpaths;
  }

  public String getSearchText() {
    return searchText.getText();
  }

  /**
   * Removal goes through the iterator, so the caller's own list shrinks; setFilter must be called
   * first, and the list must support removal.
   */
  public void filterRecords(final List<Record> records) {
    final ListIterator<Record> iterator = records.listIterator();
    while (iterator.hasNext()) {
      final Record record = iterator.next();
      if (!filter.apply(record))
        iterator.remove();
    }
  }

  public void setFilter(final Filter<Record> filter) {
    this.filter = filter;
  }
}
