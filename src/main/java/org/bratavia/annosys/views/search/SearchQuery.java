/*
 * Finds annotations by the higher taxonomy of their records. The setters store the criteria.
 * execute lists records from the RecordStore, parses each record's file and keeps the records
 * whose higher taxon matches. It then gathers from the AnnotationStore the annotations attached to
 * each kept record's GUID.
 */
package org.bratavia.annosys.views.search;

import java.io.IOException;
import java.nio.file.Path;
import java.util.LinkedList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.bratavia.annosys.models.Annotation;
import org.bratavia.annosys.models.AnnotationStore;
import org.bratavia.annosys.models.GUIDException;
import org.bratavia.annosys.models.Record;
import org.bratavia.annosys.models.RecordStore;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xml.sax.SAXException;

public class SearchQuery {
  static final Logger logger = LoggerFactory.getLogger(SearchQuery.class);

  String hierarchyText;
  String hierarchyType;
  String collectorsNumber;

  /**
   * @param text
   */
  public void setHierarchyText(final String text) {
    hierarchyText = text;
  }

  /**
   * @param type
   */
  public void setHierarchyType(final String type) {
    hierarchyType = type;

  }

  /**
   * @param number
   */
  public void setCollectorsNumber(final String number) {
    collectorsNumber = number;
  }

  /**
   * @param annStore
   * @param recordStore
   * @return the annotations of the matched records
   */
  public List<Annotation> execute(final AnnotationStore annStore, final RecordStore recordStore) {
    final List<Annotation> annotations = new LinkedList<>();
    try {
      final List<Record> records = recordStore.listRecords(true, false);
      // run search
      final LinkedList<Record> matchedRecords = new LinkedList<>();
      logger.debug("execute({}).records={})", annStore.toString() + ", " + recordStore.toString(), records);
      for (final Record r : records) {
        final Path recordFile = recordStore.getRecordFile(r.getRecordGUID());
        // A GUIDException affects only this record: it is logged and the loop goes on with the
        // next record.
        try {
          r.parse(recordFile.toFile());
          // A record is kept only when both type and text are set, its rank equals the type
          // and its higher taxon name contains the text, compared case-insensitively.
          if (hierarchyType != null && hierarchyType.equals(r.getHigherTaxonRank()) && hierarchyText != null && r.getHigherTaxonName().toUpperCase().contains(hierarchyText.toUpperCase())) {
            // For example, type Family and text aster keep a record of rank Family named
            // Asteraceae; a record of rank Genus is dropped, and a null type or text keeps
            // nothing.
            matchedRecords.add(r);
          }
        } catch (final GUIDException e) {
          logger.error("execute().Error parsing record", e);
        }
      }
      // Annotations are appended record by record in match order, so the result is grouped by
      // record.
      for (final Record r : matchedRecords) {
        annotations.addAll(annStore.findAnnotations(r.getRecordGUID()));
      }
      logger.debug("execute({}).returns={})", annStore.toString() + ", " + recordStore.toString(), annotations);
      return annotations;
    } catch (SAXException | IOException | ParserConfigurationException e) {
      // On a parse, I/O or parser setup failure the stack trace is printed and the annotations
      // gathered so far are returned; the list is empty if the failure came during the record
      // loop.
      e.printStackTrace();
    }
    return annotations;
  }
}
