/*
 * Tests the user store on a SQLite file in a temporary folder, together with Shiro logins over it.
 * setUp points the authDB property at that file before the store is first obtained. It then
 * imports two sample records and lets the store derive their curator roles and permissions. The
 * subject helper builds a Person subject with status 1, and login authenticates through a fresh
 * security manager over realm. All tests except copyToAnnotationStore share auth.db, so each one
 * uses uids and role names of its own.
 */
package org.bratavia.annosys.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.apache.shiro.authc.AuthenticationException;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.authc.credential.PasswordMatcher;
import org.apache.shiro.mgt.DefaultSecurityManager;
import org.apache.shiro.subject.Subject;
import org.bratavia.annosys.security.shiro.AnnoSysJdbcRealm;
import org.bratavia.annosys.security.shiro.ApacheSHA1PasswordService;
import org.junit.BeforeClass;
import org.junit.Test;

import com.hp.hpl.jena.query.ReadWrite;

/**
 * The user store in a temporary SQLite file, and a Shiro login through AnnoSysJdbcRealm as
 * home/config/shiro.ini wires it.
 */
public class AuthStoreTest {

	static Path tmp;
	static AuthStore authStore;
	static Record bgw;
	static Record nhma;

	@BeforeClass
	public static void setUp() throws Exception {
		tmp = Files.createTempDirectory("annosys-auth");
		// Must be set before AuthStore.getInstance below, so the store opens this file; a test
		// also opens the same URL directly.
		System.setProperty("AnnoSys.authDB", "jdbc:sqlite:" + tmp.resolve("auth.db"));
		RecordStore recordStore = RecordStoreTest.newRecordStore(tmp);
		authStore = AuthStore.getInstance();
		bgw = RecordStoreTest.importSample(recordStore, "BGW0045678.xml").get(0);
		nhma = RecordStoreTest.importSample(recordStore, "NHMA-H-000123.xml").get(0);
		// Derives roles and permissions from the stored records. For the BGW sample this yields,
		// among others, the permission "curate:BGW:Herbarium:BGW0045678".
		authStore.addRolesAndPermissions(recordStore);
	}

	static AuthStoreSubject subject(AuthStore authStore, String uid, String password) {
		AuthStoreSubject subject = new AuthStoreSubject(authStore);
		subject.setUid(uid);
		subject.setCredential(password);
		subject.setType("Person");
		subject.setStatus(1);
		return subject;
	}

	/** The realm over the user store as home/config/shiro.ini wires it. */
	public static AnnoSysJdbcRealm realm() throws Exception {
		PasswordMatcher matcher = new PasswordMatcher();
		// The matcher checks the login password against the stored credential through the SHA-1
		// password service.
		matcher.setPasswordService(new ApacheSHA1PasswordService());
		AnnoSysJdbcRealm realm = new AnnoSysJdbcRealm();
		realm.setCredentialsMatcher(matcher);
		// Without this, a JDBC realm loads no role permissions, and isPermitted in the curator
		// test would fail.
		realm.setPermissionsLookupEnabled(true);
		return realm;
	}

	public static Subject login(String uid, String password) throws Exception {
		// A new security manager per login avoids any global Shiro state between tests.
		Subject subject = new Subject.Builder(new DefaultSecurityManager(realm())).buildSubject();
		subject.login(new UsernamePasswordToken(uid, password));
		return subject;
	}

	@Test
	public void subjectsRolesAndPermissions() throws Exception {
		AuthStoreSubject subject = subject(authStore, "ursula", "pw");
		AuthStoreRole role = new AuthStoreRole(authStore, "editor");
		AuthStorePermission permission = new AuthStorePermission(authStore, "edit:all");
		authStore.add(subject);
		authStore.add(role);
		authStore.add(permission);
		authStore.add(subject, role);
		authStore.add(role, permission);
		assertTrue(authStore.exists(subject));
		assertTrue(authStore.exists(role));
		assertTrue(authStore.exists(permission));
		assertEquals(Arrays.asList(role), authStore.getSubjectRoles(subject));
		assertEquals(Arrays.asList(permission), authStore.getRolePermissions(role));
		assertEquals(Arrays.asList(subject), authStore.getRoleSubjects(role));

		subject.setMailbox("ursula@localhost");
		// A null old value updates the row found by the object's current key; only the mailbox
		// column is named.
		authStore.update(subject, "mailbox", null);
		assertEquals("ursula@localhost", authStore.getSubject("ursula").getMailbox());
		// Status is kept after the mailbox update.
		assertEquals(1, authStore.getSubject("ursula").getStatus());
		// the reads leave no statement open that would lock the file for another connection
		try (Connection other = DriverManager.getConnection("jdbc:sqlite:" + tmp.resolve("auth.db"))) {
			other.createStatement().executeUpdate("UPDATE subjects SET description = 'read' WHERE uid = 'ursula'");
		}
		permission.setDescription("edit everything");
		authStore.update(permission, "description", null);
		assertTrue(authStore.exists(permission));
		permission.setPermission("edit:some");
		// The key itself changes, so the old value locates the row. Afterwards only "edit:some"
		// exists.
		authStore.update(permission, "permission", "edit:all");
		assertTrue(authStore.exists(permission));
		assertFalse(authStore.exists(new AuthStorePermission(authStore, "edit:all")));

		authStore.remove(subject);
		authStore.remove(role);
		authStore.remove(permission);
		assertFalse(authStore.exists(subject));
		assertFalse(authStore.exists(role));
		assertFalse(authStore.exists(permission));
	}

	/** addRolesAndPermissions made the curator roles of the imported records; a curator logs in. */
	@Test
	public void curatorLogsInThroughShiro() throws Exception {
		// setUp made roles at the authority level and at the authority:namespace level.
		assertTrue(authStore.exists(new AuthStoreRole(authStore, "curator:NHMA")));
		assertTrue(authStore.exists(new AuthStorePermission(authStore, "curate:BGW:Herbarium:BGW0045678")));
		AuthStoreSubject curator = subject(authStore, "carla", "secret");
		authStore.add(curator);
		// The curator gets only the NHMA Herbarium role, whose permissions cover that namespace's
		// records.
		authStore.add(curator, new AuthStoreRole(authStore, "curator:NHMA:Herbarium"));

		Subject subject = login("carla", "secret");
		assertTrue(subject.isAuthenticated());
		assertTrue(subject.hasRole("curator:NHMA:Herbarium"));
		assertTrue(subject.isPermitted("curate:NHMA:Herbarium:NHMA-H-000123"));
		List<Record> both = Arrays.asList(nhma, bgw);
		// With true, every record must be curated: only NHMA passes, but NHMA plus BGW fails
		// because no BGW role is linked. With false, one curated record is enough.
		assertTrue(authStore.isCurator(subject, Arrays.asList(nhma), true));
		assertFalse(authStore.isCurator(subject, both, true));
		assertTrue(authStore.isCurator(subject, both, false));
		// Only the records the subject curates are kept, here the NHMA one.
		assertEquals(Arrays.asList(nhma), authStore.listCuratorRecords(subject, both));
	}

	@Test(expected = AuthenticationException.class)
	public void wrongPasswordFailsLogin() throws Exception {
		authStore.add(subject(authStore, "wanda", "right"));
		// Shiro's login throws on the mismatched credential, which the test expects.
		login("wanda", "wrong");
	}

	/** Each subject becomes a Person agent, a member of an Organisation agent for its institution. */
	@Test
	public void copyToAnnotationStore() throws Exception {
		// A separate database file, so the shared one is untouched.
		AuthStore other = AuthStore.getInstance("jdbc:sqlite:" + tmp.resolve("copy.db"));
		AuthStoreSubject subject = subject(other, "paula", "pw");
		subject.setName("Paula Prim");
		subject.setInstitution("Natural History Museum A");
		subject.setResourceId("http://127.0.0.1:18080/services/agents/paula");
		other.add(subject);

		AnnotationStore agents = new TDBAnnotationStore(tmp.resolve("agents").toString(),
				Config.getInstance().getRepositoryModelBaseId());
		// The copy runs inside a write transaction; the flag from beginTransaction is passed back
		// to endTransaction.
		boolean transaction = agents.beginTransaction(ReadWrite.WRITE);
		other.copyTo(agents);
		agents.endTransaction(transaction);

		// The organisation agent is found by type and institution name.
		Agent organisation = agents.listAgents(Agent.Organisation, "Natural History Museum A", null).get(0);
		Agent person = agents.getAgent("http://127.0.0.1:18080/services/agents/paula");
		assertEquals("Paula Prim", person.getName());
		assertTrue(person.isMemberOf(organisation));

		// a later copy of the renamed subject leaves its agent only the new name
		AuthStore renamed = AuthStore.getInstance("jdbc:sqlite:" + tmp.resolve("renamed.db"));
		subject = subject(renamed, "paula", "pw");
		subject.setName("Paula Neu");
		subject.setResourceId("http://127.0.0.1:18080/services/agents/paula");
		renamed.add(subject);
		transaction = agents.beginTransaction(ReadWrite.WRITE);
		renamed.copyTo(agents);
		agents.endTransaction(transaction);
		// The second copy shares the resource id with the first, and the name literals hold only
		// the new name, so the copy replaced the old name instead of adding one.
		assertEquals(Arrays.asList("Paula Neu"), agents.getAgent("http://127.0.0.1:18080/services/agents/paula")
				.getAgent().listLiterals("http://xmlns.com/foaf/0.1/name"));
	}

	/** Changing the role of one of a subject's links leaves its other links alone. */
	@Test
	public void changingOneRoleLinkKeepsTheOthers() throws Exception {
		AuthStoreSubject subject = subject(authStore, "rita", "pw");
		authStore.add(subject);
		for (String name : new String[] { "first", "second", "third" }) {
			authStore.add(new AuthStoreRole(authStore, name));
		}
		authStore.add(subject, new AuthStoreRole(authStore, "first"));
		authStore.add(subject, new AuthStoreRole(authStore, "second"));
		AuthStoreSubjectRole link = new AuthStoreSubjectRole(authStore, subject, new AuthStoreRole(authStore, "first"));
		link.setRole("third");
		// The old role "first" selects which link to change. The subject ends with "second" and
		// "third", sorted for the comparison.
		authStore.update(link, "role", "first");
		assertEquals(Arrays.asList("second", "third"), authStore.getSubjectRoles(subject).stream()
				.map(AuthStoreRole::getRole).sorted().collect(Collectors.toList()));
	}
}
