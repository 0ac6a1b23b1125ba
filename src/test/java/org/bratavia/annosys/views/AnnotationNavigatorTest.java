package org.bratavia.annosys.views;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.Arrays;

import org.bratavia.annosys.models.Agent;
import org.bratavia.annosys.models.AnnotatedElement;
import org.bratavia.annosys.models.Annotation;
import org.bratavia.annosys.models.AnnotationStore;
import org.bratavia.annosys.models.AnnotationStoreFactory;
import org.bratavia.annosys.models.CurationAnnotation;
import org.bratavia.annosys.models.ElementSelectors;
import org.bratavia.annosys.models.Record;
import org.bratavia.annosys.models.RecordStore;
import org.bratavia.annosys.models.RecordStoreTest;
import org.junit.Test;

/**
 * The annotation navigator's tree over a record store and a TDB store in a temporary folder, and
 * the rule by which RemoveHandler refuses to remove an annotation a curation refers to.
 */
public class AnnotationNavigatorTest {

	@Test
	public void recordsAnnotationsAndRemoval() throws Exception {
		RecordStore recordStore = RecordStoreTest.newRecordStore(Files.createTempDirectory("annosys-navigator"));
		AnnotationStore store = AnnotationStoreFactory.getInstance();
		Record record = RecordStoreTest.importSample(recordStore, "BGW0045678.xml").get(0);
		Agent annotator = Agent.newInstance(store, null, Agent.Person, "Ann Otator", null);
		Annotation annotation = Annotation.newInstance(store, "Comment", annotator, record);
		// a general comment, as the annotation editor writes it
		AnnotatedElement comment = AnnotatedElement.newInstance(store, annotation)
				.setSelector(ElementSelectors.selectorGeneralComment).setExpectation(AnnotatedElement.EXPECTATIONURI_UPDATE);
		annotation.addAnnotatedElement(comment);
		comment.setComment("Flowers are blue");
		annotation.updateAnnotatedElement(comment);

		AnnotationNavigator.RecordContentProvider tree = new AnnotationNavigator.RecordContentProvider();
		assertArrayEquals(new Object[] { record }, tree.getElements(recordStore));
		assertTrue(tree.hasChildren(record));
		assertArrayEquals(new Object[] { annotation }, tree.getChildren(record));

		// RemoveHandler shows the RemoveErrorDialog instead of removing while a curation refers to it
		CurationAnnotation curation = CurationAnnotation.newInstance(store, annotator, annotation);
		assertTrue(annotation.isReferenced() && !annotation.listReferencingCurationAnnotations().isEmpty());
		curation.remove();
		assertFalse(annotation.isReferenced() && !annotation.listReferencingCurationAnnotations().isEmpty());
		annotation.remove();
		assertFalse(Arrays.asList(tree.getChildren(record)).contains(annotation));
	}
}
