/*
 * Drives the editors' jobs without widgets by calling the model operations the pages use and
 * reading cell text through AnnotationTableLabelProvider. Three records and two users are set up
 * once, one user holding curator roles for the collections of the records curated below. Each test
 * logs in as the user it needs. Each publish is followed by mailsSent, so the next step does not
 * start while the message system still reads the store. The curation tests publish as the
 * annotator, log in as the curator, build the curation from an editor input, decide on elements
 * and publish the curation.
 */
package org.bratavia.annosys.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.apache.shiro.SecurityUtils;
import org.bratavia.annosys.filter.IgnoreAnnotatedElementFilter;
import org.bratavia.annosys.message.MessageTestSupport;
import org.bratavia.annosys.models.AnnotatedElement;
import org.bratavia.annosys.models.Annotation;
import org.bratavia.annosys.models.AnnotationStoreFactory;
import org.bratavia.annosys.models.AnnotationType;
import org.bratavia.annosys.models.AuthStore;
import org.bratavia.annosys.models.AuthStoreRole;
import org.bratavia.annosys.models.Config;
import org.bratavia.annosys.models.CuratedElement;
import org.bratavia.annosys.models.CurationAnnotation;
import org.bratavia.annosys.models.ElementSelector;
import org.bratavia.annosys.models.ElementSelectors;
import org.bratavia.annosys.models.MassAnnotation;
import org.bratavia.annosys.models.MassCurationAnnotation;
import org.bratavia.annosys.models.Record;
import org.bratavia.annosys.models.UserProfile;
import org.bratavia.annosys.models.XMLSelector;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the annotation editors through the model operations their pages perform and through
 * what their tables show, in a UI session without widgets: annotate a record, preview and publish
 * the annotation, curate it, and mass annotate and mass curate several records.
 */
public class AnnotationEditorJobsTest {

	/**
	 * XPointer prefix for the children of an ABCD 2.06 Unit; callers append an element and the
	 * closing parenthesis, as in UNIT + "abcd:Sex)".
	 */
	static final String UNIT = "xmlns(abcd=http://www.tdwg.org/schemas/abcd/2.06)xpointer(/abcd:DataSets/abcd:DataSet/abcd:Units/abcd:Unit/";

	static Record plant;
	static Record typePlant;
	static Record mammal;

	/**
	 * The curator gets one role at registration and two more through AuthStore, so isCurator holds
	 * for the records of both curation tests.
	 */
	@BeforeClass
	public static void start() throws Exception {
		MessageTestSupport.start();
		plant = MessageTestSupport.importRecord("NHMA-H-000123.xml");
		typePlant = MessageTestSupport.importRecord("BGW0045678.xml");
		mammal = MessageTestSupport.importRecord("NHMA-M-4411.xml");
		MessageTestSupport.register("anna", null);
		MessageTestSupport.register("carl", "curator:BGW:Herbarium");
		AuthStore.getInstance().add(AuthStore.getInstance().getSubject("carl"), new AuthStoreRole("curator:NHMA:Herbarium"));
		AuthStore.getInstance().add(AuthStore.getInstance().getSubject("carl"), new AuthStoreRole("curator:NHMA:Mammalia"));
		MessageTestSupport.startMessageSystem();
	}

	/**
	 * Count of mails received so far, kept across tests, so that each wait asks for one more than
	 * the last count.
	 */
	static int mails;

	/**
	 * Waits until the mails of a publication are sent: the message system reads the store while
	 * it renders them.
	 */
	static void mailsSent() throws Exception {
		// Waits up to ten seconds for at least one mail beyond those already counted, then
		// re-reads the count every second until it stops changing, since one publication may send
		// several mails.
		MessageTestSupport.greenMail.waitForIncomingEmail(10000, mails + 1);
		do {
			mails = MessageTestSupport.greenMail.getReceivedMessages().length;
			Thread.sleep(1000);
		} while (mails != MessageTestSupport.greenMail.getReceivedMessages().length);
	}

	/** The text of a row in a column of the editors' tables. */
	static String text(AnnotationEditorInput input, String column, Object row) {
		// A label provider is built per call for the given column, the same class the editors'
		// tables use.
		return new AnnotationTableLabelProvider(input, column).getText(row);
	}

	@Test
	public void annotateRecord() throws Exception {
		UserProfile profile = MessageTestSupport.login("anna");
		AnnotationEditorInput input = new AnnotationEditorInput(typePlant);
		String type = "NomenclaturalTypeDesignation";
		// The nomenclatural type annotation is offered only when the configured types for the
		// input's schema prefix include it.
		assertTrue(AnnotationType.getTypes(input.getSchemaPrefix()).contains(type));
		Annotation annotation = Annotation.newInstance(profile.getAnnotationStore(), type, profile.getAgent(), typePlant);
		input.setAnnotation(annotation);

		// the type table's first row, the type status, offers the configured values
		ElementSelector typeStatus = AnnotationType.getTypeElements(input.getSchemaPrefix(), type).get(0);
		// The allowed values come from the property AnnotationRestriction.<schema
		// prefix>.<property name of the selector>, read as a string array.
		assertTrue(Arrays.asList(Config.getInstance().getStringArray("AnnotationRestriction." + input.getSchemaPrefix() + "."
				+ org.bratavia.annosys.xsd.Messages.toPropertyName(typeStatus))).contains("lectotype"));
		annotation.addAnnotatedElement(AnnotatedElement.newInstance(annotation.getStore(), annotation).setSelector(typeStatus)
				.setExpectation(AnnotatedElement.EXPECTATIONURI_UPDATE).setValue("lectotype").setComment("see protologue"));
		// The original value column shows the record's value, holotype in the sample, while the
		// annotated value column shows the annotation's value.
		assertEquals("holotype", text(input, AnnotationColumnViewerComposite.columnTitle_OriginalValue, typeStatus));
		assertEquals("lectotype", text(input, AnnotationColumnViewerComposite.columnTitle_AnnotatedValue, typeStatus));
		assertEquals("see protologue", text(input, AnnotationColumnViewerComposite.columnTitle_AnnotatedComment, typeStatus));

		// the XML page adds an element to the record and finds it; undo takes it out again
		XMLSelector sex = new XMLSelector(UNIT + "abcd:Sex)");
		assertNull(typePlant.getDocument().getNode(sex));
		annotation.addAnnotatedElement(AnnotatedElement.newInstance(annotation.getStore(), annotation).setSelector(sex)
				.setExpectation(AnnotatedElement.EXPECTATIONURI_ADD));
		// Adding the element to the annotation does not change the record; the navigator inserts
		// it into the document, and undo must reverse both steps, as the next lines do.
		typePlant.getNavigator().insertElement(sex, true);
		assertNotNull(typePlant.getDocument().getNode(sex));
		assertEquals("Add", text(input, AnnotationColumnViewerComposite.columnTitle_Expectation, sex));
		typePlant.getNavigator().removeElement(sex, true);
		// removeAnnotatedElement takes the element object, which is looked up by its selector.
		annotation.removeAnnotatedElement(annotation.getAnnotatedElement(sex));
		assertNull(typePlant.getDocument().getNode(sex));
		// The insert and removal leave the record's scientific name as it was.
		assertEquals("Hieracium silvaticola Nordmann", typePlant.getScientificName());

		// an element of the record is removed; the general comment stays out of the tables
		XMLSelector notes = new XMLSelector(UNIT + "abcd:Notes)");
		annotation.addAnnotatedElement(AnnotatedElement.newInstance(annotation.getStore(), annotation).setSelector(notes)
				.setExpectation(AnnotatedElement.EXPECTATIONURI_REMOVE));
		annotation.setGeneralComment("Type status checked.");
		// The filter leaves out the general comment's element, so the two rows are the type status
		// and the Notes removal; the Sex element was taken out before.
		List<AnnotatedElement> rows = annotation.listAnnotatedElements(IgnoreAnnotatedElementFilter.getInstance(ElementSelectors.selectorGeneralComment));
		assertEquals(2, rows.size());
		assertEquals("Remove", text(input, AnnotationColumnViewerComposite.columnTitle_Expectation, annotation.getAnnotatedElement(notes)));
		assertTrue(UserProfileNavigatorLabelProvider.getName(annotation).contains("Hieracium silvaticola"));
	}

	@Test
	public void previewAndPublish() throws Exception {
		Annotation annotation = MessageTestSupport.annotate(MessageTestSupport.login("anna"), plant, "Campanula persicifolia L.");
		annotation.setGeneralComment("Leaves checked.");
		// The label view renders the unpublished annotation, general comment included, as the
		// preview does.
		assertTrue(new LabelViewDataProcessor(annotation).parse().contains("Leaves checked."));
		assertTrue(AnnotationLabelProvider.getName(annotation).startsWith(Messages.getLabel("AnnotationLabelProvider", "Unpublished")));

		Annotation published = AnnotationStoreFactory.getInstance().publish(annotation, "For the curator.", Collections.<String>emptyList());
		mailsSent();
		assertTrue(published.isPublished());
		AnnotationEditorInput view = new AnnotationEditorInput(published.getRecord());
		view.setAnnotation(published);
		// Once published, the name label loses the unpublished prefix, and the table reads the
		// value from the first element of the published annotation.
		assertFalse(AnnotationLabelProvider.getName(published).startsWith(Messages.getLabel("AnnotationLabelProvider", "Unpublished")));
		assertEquals("Campanula persicifolia L.", text(view, AnnotationColumnViewerComposite.columnTitle_AnnotatedValue,
				published.listAnnotatedElements().get(0)));
	}

	@Test
	public void curateAnnotation() throws Exception {
		Annotation published = AnnotationStoreFactory.getInstance().publish(
				MessageTestSupport.annotate(MessageTestSupport.login("anna"), typePlant, "Hieracium murorum L."), "");
		mailsSent();
		MessageTestSupport.login("carl");
		// SecurityUtils.getSubject() is the subject just logged in, so this confirms that the
		// curator's roles cover the type plant before a curation is built.
		assertTrue(AuthStore.getInstance().isCurator(SecurityUtils.getSubject(), Arrays.asList(typePlant), true));

		CurationAnnotationEditorInput input = new CurationAnnotationEditorInput(published);
		// The curation comes from the editor input, and its element for the annotated name starts
		// undecided.
		CurationAnnotation curation = input.getCurationAnnotation();
		AnnotatedElement name = published.listAnnotatedElements().get(0);
		assertEquals(CuratedElement.DECISIONURI_UNDECIDED, curation.getCuratedElement(name).getDecision());
		// Decision and comment are set in two calls; a null argument leaves the other part as it
		// was, as the checks after publishing show.
		curation.updateCuratedElement(name, CuratedElement.DECISIONURI_ACCEPTED, null);
		curation.updateCuratedElement(name, null, "agreed");
		curation.setGeneralComment("Checked against the type.");

		// Publishing a curation returns a CurationAnnotation, so the cast holds; null is passed
		// for the message.
		CurationAnnotation curated = (CurationAnnotation) AnnotationStoreFactory.getInstance().publish(curation, null);
		mailsSent();
		assertTrue(curated.isPublished());
		CurationAnnotationEditorInput view = new CurationAnnotationEditorInput(curated);
		// The view of the published curation still points at the annotation it curates.
		assertEquals(published, view.getAnnotation());
		assertEquals(CuratedElement.DECISIONURI_ACCEPTED, view.getCurationAnnotation().getCuratedElement(name).getDecision());
		assertEquals("agreed", view.getCurationAnnotation().getCuratedElement(name).getComment());
	}

	@Test
	public void massAnnotateAndMassCurate() throws Exception {
		UserProfile profile = MessageTestSupport.login("anna");
		AnnotationEditorInput input = new AnnotationEditorInput(Arrays.asList(plant, mammal));
		MassAnnotation mass = MassAnnotation.newInstance(profile.getAnnotationStore(), profile.getAgent());
		for (Record record : input.getRecords()) {
			// Each record gets its own Identification annotation inside the mass annotation.
			mass.addAnnotation(Annotation.newInstance(profile.getAnnotationStore(), "Identification", profile.getAgent(), record));
		}
		input.setAnnotation(mass);
		// The element at index 3 of the configured Identification elements is the one annotated,
		// so this is tied to the configured order of those elements.
		ElementSelector identifier = AnnotationType.getTypeElements(input.getSchemaPrefix(), "Identification").get(3);
		// The element is created for the first annotation but added to the mass annotation, which
		// gives every annotation the same value, as the loop checks.
		mass.addAnnotatedElement(AnnotatedElement.newInstance(mass.getStore(), mass.getAnnotations().get(0)).setSelector(identifier)
				.setExpectation(AnnotatedElement.EXPECTATIONURI_UPDATE).setValue("A. Specialist"));
		for (Annotation annotation : mass.getAnnotations()) {
			assertEquals("A. Specialist", annotation.getAnnotatedElement(identifier).getValue());
		}

		MassAnnotation published = (MassAnnotation) AnnotationStoreFactory.getInstance().publish(mass, "");
		mailsSent();
		MessageTestSupport.login("carl");
		// The curator must hold a role for both records before the mass curation is built.
		assertTrue(AuthStore.getInstance().isCurator(SecurityUtils.getSubject(), published.getRecords(), true));
		// The mass annotation's editor input yields a MassCurationAnnotation with one curation per
		// annotation, two here.
		MassCurationAnnotation curation = (MassCurationAnnotation) new CurationAnnotationEditorInput(published).getCurationAnnotation();
		assertEquals(2, curation.getCurationAnnotations().size());
		// One call on the mass curation sets the rejection and the comment for that element in
		// each curation, which the loop after publishing checks.
		curation.updateCuratedElement(identifier, CuratedElement.DECISIONURI_REJECTED, "Not plausible.");
		MassCurationAnnotation curated = (MassCurationAnnotation) AnnotationStoreFactory.getInstance().publish(curation, null);
		mailsSent();
		assertTrue(curated.isPublished());
		for (CurationAnnotation each : curated.getCurationAnnotations()) {
			assertEquals(CuratedElement.DECISIONURI_REJECTED, each.getCuratedElement(identifier).getDecision());
		}
	}
}
