/*
 * Exercises the annotation models against TDB stores in one temporary folder. setUp builds a
 * record store whose TDB store also becomes the factory's instance, imports two samples, creates
 * the annotating agent and loads the Identification selectors. Each test builds annotations with
 * annotate and then reads them back by URI with getInstance, so each assertion checks what reached
 * the store rather than the object in hand. The shared store collects annotations from every test,
 * so a test that counts everything in a store takes a separate one from newStore.
 */
package org.bratavia.annosys.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.bratavia.annosys.rest.AnnotationsPath;
import org.bratavia.annosys.views.LabelViewDataProcessor;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The annotation jobs through a TDB store in a temporary folder: annotate a record, edit its
 * elements and general comment, copy, remove, curate, mass annotate and query the store.
 */
public class AnnotationTest {

	static Path tmp;
	static AnnotationStore store;
	static Agent agent;
	/**
	 * Filled in setUp in the order of the sample files, so the first sample's records come before
	 * the second's.
	 */
	static List<Record> records = new ArrayList<Record>();
	/**
	 * annotate uses only the first two selectors of this list.
	 */
	static List<ElementSelector> identification;

	@BeforeClass
	public static void setUp() throws Exception {
		tmp = Files.createTempDirectory("annosys-annotation");
		RecordStore recordStore = RecordStoreTest.newRecordStore(tmp);
		// Read after newRecordStore has replaced the factory's instance, so this is the record
		// store's TDB store.
		store = AnnotationStoreFactory.getInstance();
		for (String sample : new String[] { "BGW0045678.xml", "NHMA-H-000123.xml" }) {
			records.addAll(RecordStoreTest.importSample(recordStore, sample));
		}
		// This one agent annotates and curates everything in these tests.
		agent = Agent.newInstance(store, null, Agent.Person, "Tess Tester", null);
		identification = AnnotationType.getTypeElements("abcd2.06b", "Identification");
	}

	static AnnotationStore newStore(String name) {
		// Each call gets its own subfolder but the same base id, so a copied annotation keeps its
		// URI.
		return new TDBAnnotationStore(tmp.resolve(name).toString(), Config.getInstance().getRepositoryModelBaseId());
	}

	/** An Identification annotation with two elements and a general comment. */
	static Annotation annotate(AnnotationStore annStore, Record record) {
		Annotation ann = Annotation.newInstance(annStore, "Identification", agent, record);
		for (int i = 0; i < 2; i++) {
			// Both elements are marked as updates; the first gets "value0" and the second
			// "value1".
			ann.addAnnotatedElement(AnnotatedElement.newInstance(annStore, ann).setSelector(identification.get(i))
					.setValue("value" + i).setExpectation(AnnotatedElement.EXPECTATIONURI_UPDATE));
		}
		ann.setGeneralComment("checked");
		return ann;
	}

	@Test
	public void annotateRecord() throws Exception {
		Annotation created = annotate(store, records.get(0));
		Annotation ann = Annotation.getInstance(store, created.getURI());
		assertEquals("Identification", ann.getMotivation());
		assertEquals("Tess Tester", ann.getAnnotatedBy().getName());
		assertEquals(records.get(0).getRecordGUID(), ann.getRecord().getRecordGUID());
		// The two added elements plus the general comment make three listed elements.
		assertEquals(3, ann.listAnnotatedElements().size());
		assertEquals("checked", ann.getGeneralComment());

		AnnotatedElement element = ann.getAnnotatedElement(identification.get(0));
		assertEquals("value0", element.getValue());
		// another annotation's element of the same record and selector is equal, so it hashes alike
		AnnotatedElement same = annotate(store, records.get(0)).getAnnotatedElement(identification.get(0));
		// The second annotation is a different object with an element for the same record and
		// selector.
		assertEquals(element, same);
		assertEquals(element.hashCode(), same.hashCode());
		element.setValue("changed");
		// The changed element is handed back to the annotation; the reread below shows the new
		// value was stored.
		ann.updateAnnotatedElement(element);
		ann.setGeneralComment("checked again");
		ann.removeAnnotatedElement(ann.getAnnotatedElement(identification.get(1)));

		ann = Annotation.getInstance(store, created.getURI());
		assertEquals("changed", ann.getAnnotatedElement(identification.get(0)).getValue());
		assertEquals("checked again", ann.getGeneralComment());
		// Three minus the removed element leaves two, and the general comment is still counted.
		assertEquals(2, ann.listAnnotatedElements().size());
		assertFalse(ann.hasAnnotatedElement(identification.get(1)));
	}

	@Test
	public void copyAndRemove() throws Exception {
		Annotation ann = annotate(store, records.get(0));
		AnnotationStore dest = newStore("copy");
		Annotation copy = Annotation.copyInstance(dest, ann);
		// The agent is copied separately, and the annotator's name below is read from the
		// destination store.
		Agent.copyInstance(dest, agent);

		copy = Annotation.getInstance(dest, copy.getURI());
		assertEquals(ann.getURI(), copy.getURI());
		assertEquals(3, copy.listAnnotatedElements().size());
		assertEquals("value1", copy.getAnnotatedElement(identification.get(1)).getValue());
		assertEquals("checked", copy.getGeneralComment());
		assertEquals("Tess Tester", copy.getAnnotatedBy().getName());

		// Removal affects only the source store; the copy stays readable in the destination.
		ann.remove();
		assertNull(Annotation.getInstance(store, ann.getURI()));
		assertNotNull(Annotation.getInstance(dest, copy.getURI()));
	}

	@Test
	public void curateAnnotation() throws Exception {
		Annotation ann = annotate(store, records.get(1));
		CurationAnnotation curation = CurationAnnotation.newInstance(store, agent, ann);
		for (AnnotatedElement element : ann.listAnnotatedElements()) {
			// Every listed element is curated, the general comment included, which is why three
			// curated elements are read back.
			curation.addCuratedElement(element);
		}
		curation.updateCuratedElement(identification.get(0), CuratedElement.DECISIONURI_ACCEPTED, "right");
		// A rejection may carry a null comment.
		curation.updateCuratedElement(identification.get(1), CuratedElement.DECISIONURI_REJECTED, null);

		CurationAnnotation read = (CurationAnnotation) Annotation.getInstance(store, curation.getURI());
		assertEquals(ann, read.getCuratedAnnotation());
		assertEquals(3, read.listCuratedElements().size());
		assertEquals(CuratedElement.DECISIONURI_ACCEPTED, read.getCuratedElement(identification.get(0)).getDecision());
		assertEquals("right", read.getCuratedElement(identification.get(0)).getComment());
		assertEquals(CuratedElement.DECISIONURI_REJECTED, read.getCuratedElement(identification.get(1)).getDecision());
		assertTrue(read.isDirty());
		// Creating the curation marks the curated annotation as referenced.
		assertTrue(ann.isReferencedByCurationAnnotation());
	}

	@Test
	public void massAnnotationAndMassCuration() throws Exception {
		MassAnnotation mass = MassAnnotation.newInstance(store, agent);
		for (Record record : records) {
			mass.addAnnotation(annotate(store, record));
		}
		MassAnnotation readMass = (MassAnnotation) Annotation.getInstance(store, mass.getURI());
		assertEquals(2, readMass.getAnnotations().size());
		// One annotation per imported record gives two annotations over two records.
		assertEquals(2, readMass.getRecords().size());
		assertTrue(readMass.getAnnotations().get(0).isReferencedByMassAnnotation());

		MassCurationAnnotation massCuration = MassCurationAnnotation.newInstance(store, agent, readMass);
		for (Annotation ann : readMass.getAnnotations()) {
			CurationAnnotation curation = CurationAnnotation.newInstance(store, agent, ann);
			// Each curation covers only the first selector and accepts it, so every read-back
			// curation shows that decision.
			curation.addCuratedElement(identification.get(0));
			curation.updateCuratedElement(identification.get(0), CuratedElement.DECISIONURI_ACCEPTED, null);
			massCuration.addCurationAnnotation(curation);
		}
		MassCurationAnnotation read = (MassCurationAnnotation) Annotation.getInstance(store, massCuration.getURI());
		assertEquals(2, read.getCurationAnnotations().size());
		assertEquals(readMass, read.getCuratedAnnotation());
		for (CurationAnnotation curation : read.getCurationAnnotations()) {
			assertEquals(CuratedElement.DECISIONURI_ACCEPTED, curation.getCuratedElement(identification.get(0)).getDecision());
		}
	}

	@Test
	public void storeQueries() throws Exception {
		// A separate store, so annotations made by other tests don't change the counts.
		AnnotationStore queried = newStore("queries");
		Annotation first = annotate(queried, records.get(0));
		Annotation second = annotate(queried, records.get(1));

		assertEquals(2, queried.listAnnotations().size());
		List<Annotation> found = queried.findAnnotations(records.get(1).getRecordGUID());
		assertEquals(1, found.size());
		assertEquals(second, found.get(0));
		// The SPARQL query for resources typed as annotations finds the same two.
		assertEquals(2, queried.select("SELECT ?a WHERE { ?a a <http://www.w3.org/ns/oa#Annotation> }").size());

		URI base = URI.create(Config.getInstance().getRepositoryModelURI().toString());
		URI moved = URI.create("http://127.0.0.1:18080/moved");
		// Rewrites every resource URI that starts with the base. The old URI then resolves to
		// nothing, and the rewritten one still has all three elements.
		queried.updateResourceURIs(base, moved);
		String movedURI = first.getURI().replace(base.toString(), moved.toString());
		assertNull(Annotation.getInstance(queried, first.getURI()));
		assertEquals(3, Annotation.getInstance(queried, movedURI).listAnnotatedElements().size());
	}

	@Test
	public void restAnnotationById() throws Exception {
		// The REST lookup takes the object id of the annotation's GUID; an id with no annotation
		// answers 404.
		String id = annotate(store, records.get(0)).getGUID().getObjectid();
		AnnotationsPath rest = new AnnotationsPath();
		assertEquals(200, rest.getAnnotationsByIdAsRdf("annosys", "annotation", id).getStatus());
		assertEquals(404, rest.getAnnotationsByIdAsRdf("annosys", "annotation", "4711").getStatus());

		// an element's resource leads to its annotation, linked directly or through a composite
		Annotation single = Annotation.newInstance(store, "Identification", agent, records.get(0));
		// An annotation with a single element and one built by annotate, with several elements,
		// are both found from an element's target.
		AnnotatedElement element = AnnotatedElement.newInstance(store, single).setSelector(identification.get(0));
		single.addAnnotatedElement(element);
		assertEquals(single, store.findAnnotation(element.getTarget()));
		Annotation several = annotate(store, records.get(0));
		assertEquals(several, store.findAnnotation(several.getAnnotatedElement(identification.get(0)).getTarget()));
	}

	/** The label view builds the name from its parts, botanical or zoological. */
	@Test
	public void labelOfNameParts() throws Exception {
		// Each pair holds a genus key and an epithet key; "Canis" goes to the first and "lupus" to
		// the second, and the label must join them as "Canis lupus".
		for (String[] keys : new String[][] { { "PreferredBotanicalNameGenusOrMonomial", "PreferredBotanicalNameFirstEpithet" },
				{ "ZoologicalGenusOrMonomial", "ZoologicalSpeciesEpithet" } }) {
			Annotation ann = Annotation.newInstance(store, "Identification", agent, records.get(0));
			for (int i = 0; i < 2; i++) {
				ann.addAnnotatedElement(AnnotatedElement.newInstance(store, ann).setValue(i == 0 ? "Canis" : "lupus")
						.setSelector(ElementSelectors.getInstance().getXMLSelector(keys[i], "abcd2.06b")));
			}
			assertTrue(new LabelViewDataProcessor(ann).parse().contains("Canis lupus"));
		}
	}
}
