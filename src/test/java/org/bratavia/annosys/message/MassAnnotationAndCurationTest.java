/*
 * Checks the mails that the message system sends when a mass annotation, a single curation and a
 * mass curation are published. The class starts the message system on a temporary home once,
 * imports three sample records, registers an annotator, a herbarium curator and a subscriber to
 * mammals, and clears all mailboxes before each test. Each test logs users in, builds and
 * publishes annotations through the shared annotation store, then waits for a given total of mails
 * and reads those of one recipient.
 */
package org.bratavia.annosys.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.mail.internet.MimeMessage;

import org.bratavia.annosys.application.Application;
import org.bratavia.annosys.models.Agent;
import org.bratavia.annosys.models.AnnotatedElement;
import org.bratavia.annosys.models.Annotation;
import org.bratavia.annosys.models.AnnotationStoreFactory;
import org.bratavia.annosys.models.CuratedElement;
import org.bratavia.annosys.models.CurationAnnotation;
import org.bratavia.annosys.models.MassAnnotation;
import org.bratavia.annosys.models.MassCurationAnnotation;
import org.bratavia.annosys.models.Record;
import org.bratavia.annosys.models.Timestamp;
import org.bratavia.annosys.models.UserProfile;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A mass annotation tells its annotator, the curators and the subscribers of its records which of
 * the records concern them; a curation tells the curator and the subscribers of the record (the
 * annotator subscribed to it by publishing) the decisions.
 */
public class MassAnnotationAndCurationTest {

	static Record plant;
	static Record mammal;
	static Record otherPlant;

	/**
	 * Records are imported before users register and the message system starts after them, since
	 * one route is built per registered user.
	 */
	@BeforeClass
	public static void start() throws Exception {
		MessageTestSupport.start();
		plant = MessageTestSupport.importRecord("NHMA-H-000123.xml");
		mammal = MessageTestSupport.importRecord("NHMA-M-4411.xml");
		otherPlant = MessageTestSupport.importRecord("BGW0045678.xml");
		MessageTestSupport.register("anna", null);
		MessageTestSupport.register("carl", "curator:NHMA:Herbarium");
		Agent sara = MessageTestSupport.register("sara", null);
		MessageTestSupport.startMessageSystem();
		Subscription subscription = new Subscription(false);
		subscription.setSubscriberId(sara.getId());
		subscription.add(SubscriptionType.COLLECTION, "Mammalia");
		MessageSystem.getInstance().subscribe(subscription);
	}

	@Before
	public void purgeMails() throws Exception {
		MessageTestSupport.greenMail.purgeEmailFromAllMailboxes();
	}

	@Test
	public void massAnnotationNotifiesAnnotatorCuratorAndSubscriber() throws Exception {
		UserProfile profile = MessageTestSupport.login("anna");
		MassAnnotation mass = MassAnnotation.newInstance(profile.getAnnotationStore(), profile.getAgent());
		mass.addSerializedBy(Application.generatorAgent);
		mass.setSerializedAt(Timestamp.asCalendar());
		mass.addAnnotation(MessageTestSupport.annotate(profile, plant, "Campanula persicifolia L."));
		mass.addAnnotation(MessageTestSupport.annotate(profile, mammal, "Myodes rufocanus"));
		// One mass annotation covers a plant and a mammal, so each user gets one mail that sorts
		// the two records.
		AnnotationStoreFactory.getInstance().publish(mass, "");

		// annotator: both records; curator: the plant as his, then the mammal; subscriber: the mammal as hers
		assertRecords("anna", null, "Campanula rotundifolia", "Myodes glareolus");
		// Three mails are awaited, one for each user.
		assertRecords("carl", "Campanula rotundifolia", "Myodes glareolus", null);
		assertRecords("sara", "Myodes glareolus", "Campanula rotundifolia", null);
	}

	@Test
	public void curationNotifiesCuratorAndAnnotator() throws Exception {
		Annotation published = AnnotationStoreFactory.getInstance().publish(
				MessageTestSupport.annotate(MessageTestSupport.login("anna"), otherPlant, "Hieracium murorum L."), "");
		MessageTestSupport.mailsTo("anna@localhost", 1);
		MessageTestSupport.greenMail.purgeEmailFromAllMailboxes();

		UserProfile profile = MessageTestSupport.login("carl");
		CurationAnnotation curation = CurationAnnotation.newInstance(profile.getAnnotationStore(), profile.getAgent(), published);
		curation.addSerializedBy(Application.generatorAgent);
		curation.setSerializedAt(Timestamp.asCalendar());
		// Every annotated element gets a curated element, rejected with the same comment.
		for (AnnotatedElement element : published.listAnnotatedElements()) {
			curation.addCuratedElement(element);
			curation.getCuratedElement(element).setDecision(CuratedElement.DECISIONURI_REJECTED).setComment("Leaves are basal.");
		}
		AnnotationStoreFactory.getInstance().publish(curation, null);

		for (String user : new String[] { "carl", "anna" }) {
			// Two mails in all are awaited, and each of the two users must have exactly one.
			List<MimeMessage> mails = MessageTestSupport.mailsTo(user + "@localhost", 2);
			assertEquals(user, 1, mails.size());
			String body = (String) mails.get(0).getContent();
			assertTrue(body, body.contains("curated") && body.contains("Hieracium silvaticola Nordmann"));
			assertTrue(body, body.contains("Hieracium murorum L.") && body.contains("Leaves are basal."));
		}
	}

	@Test
	public void massCurationNotifiesCurator() throws Exception {
		UserProfile profile = MessageTestSupport.login("anna");
		MassAnnotation mass = MassAnnotation.newInstance(profile.getAnnotationStore(), profile.getAgent());
		mass.addSerializedBy(Application.generatorAgent);
		mass.setSerializedAt(Timestamp.asCalendar());
		mass.addAnnotation(MessageTestSupport.annotate(profile, plant, "Campanula latifolia L."));
		mass.addAnnotation(MessageTestSupport.annotate(profile, otherPlant, "Campanula latifolia L."));
		MassAnnotation published = AnnotationStoreFactory.getInstance().publish(mass, "");
		// Two mails from publishing are awaited and purged, so the later wait counts only the
		// curation mail.
		MessageTestSupport.mailsTo("anna@localhost", 2);
		MessageTestSupport.greenMail.purgeEmailFromAllMailboxes();

		// as the curation editor builds it: one curation per member annotation
		profile = MessageTestSupport.login("carl");
		MassCurationAnnotation curation = MassCurationAnnotation.newInstance(profile.getAnnotationStore(), profile.getAgent(), published);
		// Each member annotation gets its own curation, which accepts every element before it
		// joins the mass curation.
		for (Annotation member : published.getAnnotations()) {
			CurationAnnotation memberCuration = CurationAnnotation.newInstance(profile.getAnnotationStore(), profile.getAgent(), member);
			for (AnnotatedElement element : member.listAnnotatedElements()) {
				memberCuration.addCuratedElement(element);
				memberCuration.getCuratedElement(element).setDecision(CuratedElement.DECISIONURI_ACCEPTED).setComment("Corolla checked.");
			}
			memberCuration.addSerializedBy(Application.generatorAgent);
			memberCuration.setSerializedAt(Timestamp.asCalendar());
			curation.addCurationAnnotation(memberCuration);
		}
		curation.addSerializedBy(Application.generatorAgent);
		curation.setSerializedAt(Timestamp.asCalendar());
		AnnotationStoreFactory.getInstance().publish(curation, null);

		List<MimeMessage> mails = MessageTestSupport.mailsTo("carl@localhost", 1);
		assertEquals(1, mails.size());
		String body = (String) mails.get(0).getContent();
		assertTrue(body, body.contains("Campanula latifolia L.") && body.contains("Corolla checked."));
	}

	/** The user's one mail names the changed elements, lists the first name among his records and the second among the others. */
	private static void assertRecords(String user, String own, String other, String alsoOther) throws Exception {
		// The wait counts mails to all recipients; the list keeps only those whose first recipient
		// is this user.
		List<MimeMessage> mails = MessageTestSupport.mailsTo(user + "@localhost", 3);
		assertEquals(user, 1, mails.size());
		String body = (String) mails.get(0).getContent();
		assertTrue(body, body.contains("Changed elements"));
		// The body must contain "Further records", or substring throws; the text from there on
		// lists the other records.
		String others = body.substring(body.indexOf("Further records"));
		// With own null the mail has no section of the user's records; otherwise own must first
		// appear before the other records.
		assertTrue(body, own == null ? !body.contains("Records you curate") : body.indexOf(own) < body.indexOf("Further records"));
		assertTrue(body, others.contains(other) && (alsoOther == null || others.contains(alsoOther)));
	}
}
