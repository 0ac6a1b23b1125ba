package org.bratavia.annosys.message;

import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.mail.internet.MimeMessage;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.authc.UsernamePasswordToken;
import org.apache.shiro.mgt.DefaultSecurityManager;
import org.apache.shiro.util.ThreadContext;
import org.bratavia.annosys.application.Application;
import org.bratavia.annosys.models.Agent;
import org.bratavia.annosys.models.AnnotatedElement;
import org.bratavia.annosys.models.Annotation;
import org.bratavia.annosys.models.AnnotationStoreFactory;
import org.bratavia.annosys.models.AuthStore;
import org.bratavia.annosys.models.AuthStoreRole;
import org.bratavia.annosys.models.AuthStoreSubject;
import org.bratavia.annosys.models.AuthStoreTest;
import org.bratavia.annosys.models.Config;
import org.bratavia.annosys.models.ElementSelectors;
import org.bratavia.annosys.models.Record;
import org.bratavia.annosys.models.RecordStore;
import org.bratavia.annosys.models.RecordStoreTest;
import org.bratavia.annosys.models.TDBAnnotationStore;
import org.bratavia.annosys.models.Timestamp;
import org.bratavia.annosys.models.UserProfile;
import org.bratavia.annosys.views.RegistrationDialog;
import org.eclipse.rap.rwt.internal.service.ContextProvider;
import org.eclipse.rap.rwt.internal.service.ServiceContext;
import org.eclipse.rap.rwt.service.UISession;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * Runs the program's parts as the program does (annotation stores, message system, one route per user) on a
 * temporary home, with a GreenMail SMTP server on a free port. Each test class runs in its own JVM.
 */
public class MessageTestSupport {

	public static GreenMail greenMail;

	/** Settings on a temporary home, the stores, and Shiro over the auth store. */
	public static void start() throws Exception {
		Path home = Files.createTempDirectory("annosys-message");
		// Port 0 with dynamicPort gives a free SMTP port, so parallel test JVMs do not clash.
		greenMail = new GreenMail(new ServerSetup(0, "127.0.0.1", "smtp").dynamicPort());
		greenMail.start();
		// Set once loaded: a -D setting of a key that begins other keys (AnnoSys.repository.model)
		// hides those keys in the combined configuration.
		Config config = Config.getInstance();
		// This is set after start, because only then is the port known.
		config.setStringProperty("AnnoSys.smtp.port", String.valueOf(greenMail.getSmtp().getPort()));
		for (String folder : new String[] { "model", "model.backup", "message", "record", "record.temp", "agent" }) {
			config.setStringProperty("AnnoSys.repository." + folder, home.resolve(folder).toString());
		}
		// Only the record and agent folders are made here; the other folders are left to the parts
		// that use them.
		Files.createDirectories(home.resolve("record"));
		Files.createDirectories(home.resolve("agent"));
		config.setStringProperty("AnnoSys.authDB", "jdbc:sqlite:" + home.resolve("auth.db"));
		config.setStringProperty("AnnoSys.message.subscription.db", "jdbc:sqlite:" + home.resolve("subscription.db"));
		// The second argument selects the main store (false) or the backup store (true) from the
		// same settings.
		AnnotationStoreFactory.setInstance(new TDBAnnotationStore(config, false));
		AnnotationStoreFactory.setBackupInstance(new TDBAnnotationStore(config, true));
		// Shiro must be set up before login, which goes through this realm.
		SecurityUtils.setSecurityManager(new DefaultSecurityManager(AuthStoreTest.realm()));
	}

	/** Imports a sample record and gives it curator roles, as the program does at start. */
	public static Record importRecord(String sample) throws Exception {
		Record record = RecordStoreTest.importSample(RecordStore.getInstance(), sample).get(0);
		// Roles are added after the import, so the new record's curator role exists before users
		// get it.
		AuthStore.getInstance().addRolesAndPermissions(RecordStore.getInstance());
		return record;
	}

	/**
	 * Registers a user as the registration dialog does (password = uid, mailbox uid@localhost,
	 * institution NHMA), with an optional role.
	 */
	public static Agent register(String uid, String role) throws Exception {
		AuthStoreSubject subject = RegistrationDialog.register(AuthStore.getInstance(), uid, uid, uid, uid + "@localhost", "NHMA");
		if (role != null) {
			AuthStore.getInstance().add(subject, new AuthStoreRole(role));
		}
		return Agent.getInstance(AnnotationStoreFactory.getInstance(), subject.getResourceId());
	}

	/** Starts the message system, then the application builds one route per registered user. */
	public static void startMessageSystem() throws Exception {
		MessageSystem.getInstance().setPersistent(true).start();
		// Loading the class runs its static initialization, which happens only once per JVM. Users
		// must be registered before the first call.
		Class.forName(Application.class.getName());
	}

	/** Logs the user in on this thread, in a UI session of locale en-GB, and makes the user profile. */
	public static UserProfile login(String uid) throws Exception {
		// Unbinding drops the previous user's subject, so the login below makes a fresh one for
		// this thread.
		ThreadContext.unbindSubject();
		if (!ContextProvider.hasContext()) {
			// The proxy answers en-GB for getLocale, true for isBound and null for everything
			// else. Any other method with a primitive return type would throw
			// NullPointerException.
			UISession uiSession = (UISession) Proxy.newProxyInstance(UISession.class.getClassLoader(),
					new Class<?>[] { UISession.class },
					(proxy, method, args) -> "getLocale".equals(method.getName()) ? Locale.UK : "isBound".equals(method.getName()) ? true : null);
			// The context is set only once per thread and then reused by later logins.
			ContextProvider.setContext(new ServiceContext(null, null, uiSession));
		}
		// The password is the uid, as register stores it.
		SecurityUtils.getSubject().login(new UsernamePasswordToken(uid, uid));
		return UserProfile.newInstance();
	}

	/** An identification of the record in the user's own store that changes its preferred name. */
	public static Annotation annotate(UserProfile profile, Record record, String name) throws Exception {
		Annotation annotation = Annotation.newInstance(profile.getAnnotationStore(), "Identification", profile.getAgent(), record);
		annotation.addSerializedBy(Application.generatorAgent);
		annotation.setSerializedAt(Timestamp.asCalendar());
		AnnotatedElement element = AnnotatedElement.newInstance(annotation.getStore(), annotation)
				.setSelector(ElementSelectors.getInstance().getXMLSelector("PreferredFullScientificName", "abcd2.06b"))
				.setExpectation(AnnotatedElement.EXPECTATIONURI_UPDATE);
		element.setValue(name);
		annotation.addAnnotatedElement(element);
		return annotation;
	}

	/** The mails to the address, once at least count mails in all have come (10 s at most). */
	static List<MimeMessage> mailsTo(String address, int count) throws Exception {
		// The wait counts mail in all mailboxes, and its result is not checked; callers assert the
		// size of the list themselves.
		greenMail.waitForIncomingEmail(10000, count);
		List<MimeMessage> result = new ArrayList<MimeMessage>();
		for (MimeMessage mail : greenMail.getReceivedMessages()) {
			// Only the first recipient of each mail is compared.
			if (mail.getAllRecipients()[0].toString().equals(address)) {
				result.add(mail);
			}
		}
		return result;
	}
}
