/*
 * Runs one publication end to end: a record is imported, three users are registered (one with a
 * curator role for the record's institution and collection), the message system is started and a
 * species subscription is added, and then an annotation is made and published. The checks read the
 * public store back by the published URI. They also look in each user's mailbox for exactly one
 * mail whose body names the record's current name, the annotated name and the changed ABCD
 * element.
 */
package org.bratavia.annosys.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.mail.internet.MimeMessage;

import org.bratavia.annosys.models.Agent;
import org.bratavia.annosys.models.Annotation;
import org.bratavia.annosys.models.AnnotationStoreFactory;
import org.bratavia.annosys.models.Record;
import org.bratavia.annosys.models.UserProfile;
import org.junit.Test;

/**
 * Publishing an annotation stores it in the public store and mails its annotator, the record's
 * curator and a subscriber of the record.
 */
public class PublishNotificationTest {

	@Test
	public void publishNotifiesAnnotatorCuratorAndSubscriber() throws Exception {
		MessageTestSupport.start();
		Record record = MessageTestSupport.importRecord("NHMA-H-000123.xml");
		MessageTestSupport.register("anna", null);
		MessageTestSupport.register("carl", "curator:NHMA:Herbarium");
		Agent subscriber = MessageTestSupport.register("sara", null);
		// Subscribing goes through MessageSystem.getInstance(), so it comes after
		// startMessageSystem.
		MessageTestSupport.startMessageSystem();
		Subscription subscription = new Subscription(false);
		subscription.setSubscriberId(subscriber.getId());
		// The third user reaches this record only through this species criterion, since that user
		// holds no role for it.
		subscription.add(SubscriptionType.SPECIES, "campanula");
		MessageSystem.getInstance().subscribe(subscription);

		UserProfile profile = MessageTestSupport.login("anna");
		Annotation annotation = MessageTestSupport.annotate(profile, record, "Campanula persicifolia L.");
		Annotation published = AnnotationStoreFactory.getInstance().publish(annotation, "Please check the leaves.");

		assertNotNull(Annotation.getInstance(AnnotationStoreFactory.getInstance(), published.getURI()));
		for (String user : new String[] { "anna", "carl", "sara" }) {
			List<MimeMessage> mails = MessageTestSupport.mailsTo(user + "@localhost", 3);
			assertEquals(user, 1, mails.size());
			String body = (String) mails.get(0).getContent();
			// Each mail shows the name from the imported sample next to the annotated value, so
			// both must appear in the body.
			assertTrue(body, body.contains("Campanula rotundifolia L.") && body.contains("Campanula persicifolia L."));
			assertTrue(body, body.contains("FullScientificNameString"));
		}
	}
}
