/*
 * Pairs one record with its annotations as a group node of the search tree; the label provider
 * shows the record's scientific name and the list size.
 */
package org.bratavia.annosys.views.search;

import java.util.List;

import org.bratavia.annosys.models.Annotation;
import org.bratavia.annosys.models.Record;

public class SearchResultRecord {

  private Record record;
  private List<Annotation> annotations;

  public SearchResultRecord(final Record record, final List<Annotation> annotations) {
    this.record = record;
    this.annotations = annotations;
  }

  public Record getRecord() {
    return record;
  }

  public List<Annotation> getAnnotations() {
    return annotations;
  }
}
