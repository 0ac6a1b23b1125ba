/*
 * Checks subscriptions in two ways. Through the message system singleton, a user's subscriptions
 * are stored, listed on the user's profile and removed from there. Through a separate
 * SubscriptionSystem over a temporary SQLite database, seven subscriptions, each labelled by its
 * subscriber id, are matched against three imported records. The expected lists show which
 * criterion types each record meets, and that a subscription with two criteria matches only when
 * both hold.
 */
package org.bratavia.annosys.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.bratavia.annosys.models.Agent;
import org.bratavia.annosys.models.Record;
import org.bratavia.annosys.models.RecordStore;
import org.bratavia.annosys.models.UserProfile;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Subscriptions are stored, listed and removed for their user, and match records by the
 * record's GUID parts, family, species and country, all criteria of one subscription together.
 */
public class SubscriptionTest {

	/**
	 * Starts the shared test environment once for the class, before either test registers users or
	 * imports records.
	 */
	@BeforeClass
	public static void start() throws Exception {
		MessageTestSupport.start();
	}

	@Test
	public void subscribeListUnsubscribe() throws Exception {
		Agent sara = MessageTestSupport.register("sara", null);
		Subscription mammals = subscription(sara.getId(), SubscriptionType.COLLECTION, "Mammalia");
		mammals.setDisplayName("Mammals");
		MessageSystem.getInstance().subscribe(mammals);
		MessageSystem.getInstance().subscribe(subscription(sara.getId(), SubscriptionType.SPECIES, "campanula"));
		UserProfile profile = MessageTestSupport.login("sara");
		assertTrue(MessageSystem.getInstance().subscriptionExists(mammals));

		List<Subscription> listed = profile.getSubscriptions();
		assertEquals(2, listed.size());
		// The listing order is not relied on: the mammals subscription is picked by its display
		// name, and the other entry is the species subscription.
		Subscription listedMammals = listed.get(0).getDisplayName().equals("Mammals") ? listed.get(0) : listed.get(1);
		assertEquals(mammals.getCriteria(), listedMammals.getCriteria());
		// Removing through the profile also deletes the subscription from the message system;
		// subscriptionExists is asked about the object that was subscribed, not the listed one.
		profile.removeSubscription(listedMammals);
		assertFalse(MessageSystem.getInstance().subscriptionExists(mammals));
		assertEquals(1, profile.getSubscriptions().size());
	}

	@Test
	public void subscriptionsMatchRecords() throws Exception {
		Record plant = MessageTestSupport.importRecord("NHMA-H-000123.xml");
		Record mammal = MessageTestSupport.importRecord("NHMA-M-4411.xml");
		Record otherPlant = MessageTestSupport.importRecord("BGW0045678.xml");
		// A SubscriptionSystem of its own over a fresh SQLite file, so the first test's
		// subscriptions take no part; create() runs before any subscribe.
		SubscriptionSystem system = new SubscriptionSystem(null, RecordStore.getInstance(),
				"jdbc:sqlite:" + Files.createTempFile("subscriptions", ".db"));
		system.create();
		system.subscribe(subscription("institute", SubscriptionType.INSTITUTE, "NHMA"));
		system.subscribe(subscription("collection", SubscriptionType.COLLECTION, "Herbarium"));
		system.subscribe(subscription("objectid", SubscriptionType.OBJECTID, "NHMA-M-4411"));
		system.subscribe(subscription("family", SubscriptionType.FAMILY, "Asteraceae"));
		system.subscribe(subscription("species", SubscriptionType.SPECIES, "rotundifolia"));
		system.subscribe(subscription("country", SubscriptionType.GATHERING_COUNTRY, "Austria"));
		// Two criteria in one subscription: the plant meets both, the mammal meets only the
		// institute, and the other plant meets only the collection, so only the plant lists
		// "both".
		Subscription both = subscription("both", SubscriptionType.INSTITUTE, "NHMA");
		both.add(SubscriptionType.COLLECTION, "Herbarium");
		system.subscribe(both);

		// The expected lists follow subscription order; the plant fails only the objectid, family
		// and country criteria.
		assertEquals(Arrays.asList("institute", "collection", "species", "both"), system.findSubscribers(plant));
		assertEquals(Arrays.asList("institute", "objectid"), system.findSubscribers(mammal));
		// The other plant is not from the NHMA institute but is in a collection named Herbarium,
		// so it meets the collection criterion but not "both".
		assertEquals(Arrays.asList("collection", "family", "country"), system.findSubscribers(otherPlant));
	}

	/**
	 * Builds a subscription with one criterion for the given subscriber id; it is stored only when
	 * passed to subscribe, and more criteria can be added before then.
	 */
	private static Subscription subscription(String subscriberId, SubscriptionType type, String value) {
		Subscription subscription = new Subscription(false);
		subscription.setSubscriberId(subscriberId);
		subscription.add(type, value);
		return subscription;
	}
}
