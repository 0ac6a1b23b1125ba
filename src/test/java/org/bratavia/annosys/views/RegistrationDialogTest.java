/*
 * Builds a fresh user store and annotation store in a temporary folder, registers one user through
 * RegistrationDialog.register, checks the stored subject and its agent, then logs in with the
 * registered password.
 */
package org.bratavia.annosys.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.bratavia.annosys.models.Agent;
import org.bratavia.annosys.models.AnnotationStoreFactory;
import org.bratavia.annosys.models.AuthStore;
import org.bratavia.annosys.models.AuthStoreSubject;
import org.bratavia.annosys.models.AuthStoreTest;
import org.bratavia.annosys.models.Config;
import org.bratavia.annosys.models.TDBAnnotationStore;
import org.junit.Test;

/**
 * Registration adds a subject with its person agent to the user store (temporary SQLite file and
 * TDB store); the new user logs in through Shiro as home/config/shiro.ini wires it.
 */
public class RegistrationDialogTest {

	@Test
	public void registeredUserLogsIn() throws Exception {
		Path tmp = Files.createTempDirectory("annosys-registration");
		System.setProperty("AnnoSys.authDB", "jdbc:sqlite:" + tmp.resolve("auth.db"));
		// The annotation store is installed before register, because the agent checked below is
		// read from this same store.
		AnnotationStoreFactory.setInstance(new TDBAnnotationStore(tmp.resolve("model").toString(),
				Config.getInstance().getRepositoryModelBaseId()));
		AuthStore authStore = AuthStore.getInstance();

		AuthStoreSubject subject = RegistrationDialog.register(authStore, "bob", "secret", "Bob Example", "bob@localhost",
				"Natural History Museum Aldenburg");
		AuthStoreSubject stored = authStore.getSubject("bob");
		assertEquals("Bob Example", stored.getName());
		assertEquals(1, stored.getStatus());
		// The credential is kept with a {SHA} prefix, so it is never the plain password "secret".
		assertTrue(stored.getCredential().startsWith("{SHA}"));
		Agent agent = Agent.getInstance(AnnotationStoreFactory.getInstance(), stored.getResourceId());
		assertEquals("Bob Example", agent.getName());
		assertEquals("Natural History Museum Aldenburg", agent.getOrganisation().getName());
		// The subject returned by register carries the same resource id as the stored one, which
		// is also the id the agent is read by.
		assertEquals(subject.getResourceId(), stored.getResourceId());
		// the user name is taken now
		assertNull(RegistrationDialog.register(authStore, "bob", "other", "Another Bob", "bob2@localhost", "x"));

		// The login succeeds only if the stored {SHA} credential matches the password given at
		// registration.
		assertTrue(AuthStoreTest.login("bob", "secret").isAuthenticated());
	}
}
