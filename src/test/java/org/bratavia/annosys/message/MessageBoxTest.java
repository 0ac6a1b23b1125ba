/*
 * Runs the message system end to end. One record is imported, two users are registered, the
 * message system is started, and then the first user publishes an annotation of the record. A
 * message about that annotation is followed from the first user to the second user, through a mail
 * and the second user's box, until it is removed. The test ends by checking that a profile mailbox
 * edit is written through to the user store.
 */
package org.bratavia.annosys.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.bratavia.annosys.models.Agent;
import org.bratavia.annosys.models.Annotation;
import org.bratavia.annosys.models.AnnotationStoreFactory;
import org.bratavia.annosys.models.AuthStore;
import org.bratavia.annosys.models.Record;
import org.bratavia.annosys.models.UserProfile;
import org.junit.Test;

/**
 * A user's message box keeps the notifications and the messages of other users; a message is
 * removed from it as RemoveHandler does.
 */
public class MessageBoxTest {

	@Test
	public void messagesAreListedSentAndRemoved() throws Exception {
		MessageTestSupport.start();
		Record record = MessageTestSupport.importRecord("NHMA-H-000123.xml");
		MessageTestSupport.register("anna", null);
		Agent bob = MessageTestSupport.register("bob", null);
		MessageTestSupport.startMessageSystem();
		UserProfile anna = MessageTestSupport.login("anna");
		Annotation published = AnnotationStoreFactory.getInstance().publish(
				MessageTestSupport.annotate(anna, record, "Campanula persicifolia L."), "");
		MessageTestSupport.mailsTo("anna@localhost", 1);
		// Publishing leaves exactly one entry, the notification, in the publisher's box.
		assertEquals(1, anna.getMessages().size());

		// as NewMessageEditor sends it
		AnnotationMessage message = new AnnotationMessage(anna.getAgent().getName(), bob.getName(), "", "Is this a hybrid?", published.getURI());
		// The message names the publisher as sender and the second user as recipient, and points
		// at the published annotation's URI.
		MessageSystem.getInstance().sendMessage(bob, message, "Ein Topic");
		// Sending produces exactly one mail for the recipient.
		assertEquals(1, MessageTestSupport.mailsTo("bob@localhost", 2).size());
		// The recipient's box, read through a fresh login, holds only the sent message.
		List<AnnotationMessage> box = MessageTestSupport.login("bob").getMessages();
		assertEquals(1, box.size());
		assertEquals("Is this a hybrid?", box.get(0).getBody());

		// The message is removed through the recipient's queue. The recipient's listing becomes
		// empty, while the publisher's box still has its one notification.
		MessageSystem.getInstance().removeMessage(MessageSystem.getInstance().getMessageQueue(bob), box.get(0));
		assertTrue(MessageSystem.getInstance().listMessages(bob).isEmpty());
		assertEquals(1, anna.getMessages().size());

		// the mail address edited in the profile is the user store's
		anna.setValue(UserProfile.authStoreSubjectMailbox, "anna@example.org");
		// Setting the profile value changes the subject that the user store returns for that uid.
		assertEquals("anna@example.org", AuthStore.getInstance().getSubject("anna").getMailbox());
	}
}
