package org.bratavia.annosys.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

import org.bratavia.annosys.models.Agent;
import org.bratavia.annosys.models.AnnotatedElement;
import org.bratavia.annosys.models.Annotation;
import org.bratavia.annosys.models.AnnotationStore;
import org.bratavia.annosys.models.AnnotationStoreFactory;
import org.bratavia.annosys.models.AnnotationType;
import org.bratavia.annosys.models.CurationAnnotation;
import org.bratavia.annosys.models.ElementSelectors;
import org.bratavia.annosys.models.Record;
import org.bratavia.annosys.models.RecordStore;
import org.bratavia.annosys.models.RecordStoreTest;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The annotation navigator's tree over a record store and a TDB store in a temporary folder; the
 * rule by which RemoveHandler refuses to remove an annotation a curation refers to; and the
 * search form's look-up of a record's annotations by the ticked types.
 */
public class AnnotationNavigatorTest {

	static AnnotationStore store;
	static RecordStore recordStore;
	static Agent annotator;

	@BeforeClass
	public static void setUp() throws Exception {
		// A new temporary folder keeps records from other runs out of the tree.
		recordStore = RecordStoreTest.newRecordStore(Files.createTempDirectory("annosys-navigator"));
		store = AnnotationStoreFactory.getInstance();
		// One agent creates all annotations and curations in this class.
		annotator = Agent.newInstance(store, null, Agent.Person, "Ann Otator", null);
	}

	/** A comment with a general comment element, as the annotation editor writes it. */
	static Annotation comment(String sample) throws Exception {
		Record record = RecordStoreTest.importSample(recordStore, sample).get(0);
		Annotation annotation = Annotation.newInstance(store, "Comment", annotator, record);
		AnnotatedElement comment = AnnotatedElement.newInstance(store, annotation)
				.setSelector(ElementSelectors.selectorGeneralComment).setExpectation(AnnotatedElement.EXPECTATIONURI_UPDATE);
		annotation.addAnnotatedElement(comment);
		// The comment is set after the element was added, so updateAnnotatedElement is needed to
		// store it.
		comment.setComment("Flowers are blue");
		annotation.updateAnnotatedElement(comment);
		return annotation;
	}

	@Test
	public void recordsAnnotationsAndRemoval() throws Exception {
		Annotation annotation = comment("BGW0045678.xml");
		Record record = annotation.getRecord();

		AnnotationNavigator.RecordContentProvider tree = new AnnotationNavigator.RecordContentProvider();
		assertTrue(Arrays.asList(tree.getElements(recordStore)).contains(record));
		assertTrue(tree.hasChildren(record));
		assertArrayEquals(new Object[] { annotation }, tree.getChildren(record));

		// RemoveHandler shows the RemoveErrorDialog instead of removing while a curation refers to it
		CurationAnnotation curation = CurationAnnotation.newInstance(store, annotator, annotation);
		// The condition on which RemoveHandler refuses: referenced and with at least one
		// referencing curation.
		assertTrue(annotation.isReferenced() && !annotation.listReferencingCurationAnnotations().isEmpty());
		// The curation has to go first; only then may the annotation be removed.
		curation.remove();
		assertFalse(annotation.isReferenced() && !annotation.listReferencingCurationAnnotations().isEmpty());
		annotation.remove();
		assertFalse(Arrays.asList(tree.getChildren(record)).contains(annotation));
	}

	@Test
	public void searchByGenusAndType() throws Exception {
		Annotation annotation = comment("NHMA-H-000123.xml");
		Record record = annotation.getRecord();
		// the genus field matches the first word of the scientific name
		assertEquals("CAMPANULA", record.getScientificName().split(" ")[0].toUpperCase());
		// the type boxes offer the configured types; the store finds the annotation by the ticked ones
		assertTrue(AnnotationType.getTypes("abcd2.06b").containsAll(Arrays.asList("Comment", "Identification")));
		// The look-up is by record GUID and type names; a type that is not ticked finds an empty
		// list.
		assertEquals(Arrays.asList(annotation), store.findAnnotations(record.getRecordGUID(), Arrays.asList("Comment")));
		assertEquals(Collections.emptyList(), store.findAnnotations(record.getRecordGUID(), Arrays.asList("Identification")));
	}
}
