package org.bratavia.annosys.views;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;

import org.bratavia.annosys.models.AuthStore;
import org.bratavia.annosys.models.AuthStoreRole;
import org.bratavia.annosys.models.AuthStoreSubjectRole;
import org.eclipse.ui.IEditorSite;
import org.junit.Test;

/**
 * A cell edited on the administrator page changes its row's bean, and the page writes the change
 * to the user store (a temporary SQLite file).
 */
public class AuthStorePageTest {

	@Test
	public void editedCellsAreStored() throws Exception {
		Path tmp = Files.createTempDirectory("annosys-admin");
		// Set before the first AuthStore.getInstance() call so the store opens the temporary file.
		System.setProperty("AnnoSys.authDB", "jdbc:sqlite:" + tmp.resolve("auth.db"));
		AuthStore authStore = AuthStore.getInstance();
		AuthStorePage page = new AuthStorePage();
		// A proxy that answers every call with null is enough of a site for init, without a
		// workbench.
		IEditorSite site = (IEditorSite) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { IEditorSite.class }, (proxy, method, args) -> null);
		page.init(site, new AdministratorEditorInput());

		// rows as the page's Add makes them, with the page listening to them as reload() does
		AuthStoreRole role = new AuthStoreRole(authStore, "new1");
		authStore.add(role);
		// The page listens only after the row is in the store, so the setter calls below reach it
		// and it writes them.
		role.addPropertyChangeListener(page);
		AuthStoreSubjectRole link = new AuthStoreSubjectRole(authStore);
		authStore.add(link);
		link.addPropertyChangeListener(page);

		role.setRole("curator");
		role.setDescription("Curators of all records");
		link.setUid("alice");
		link.setRole("curator");

		// One role and one link: edits change the added rows and never add further ones.
		assertEquals(1, authStore.getRoles().size());
		assertEquals("curator", authStore.getRoles().get(0).getRole());
		assertEquals("Curators of all records", authStore.getRoles().get(0).getDescription());
		assertEquals(1, authStore.getSubjectRoles().size());
		assertEquals("alice", authStore.getSubjectRoles().get(0).getUid());
		assertEquals("curator", authStore.getSubjectRoles().get(0).getRole());
	}
}
