/*
 * Shiro session listener that removes the user profiles tied to a session when that session
 * expires or is stopped; onStart only logs. Static debug helpers write a session, the current
 * subject, AuthStore's property change listeners and the registered user profiles to the log. The
 * helpers only read state.
 */
package org.bratavia.annosys.security.shiro;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.UnavailableSecurityManagerException;
import org.apache.shiro.session.Session;
import org.apache.shiro.session.SessionListenerAdapter;
import org.apache.shiro.subject.Subject;
import org.bratavia.annosys.models.AuthStore;
import org.bratavia.annosys.models.AuthStoreException;
import org.bratavia.annosys.models.UserProfile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShiroSessionListener extends SessionListenerAdapter {
    public static final Logger logger = LoggerFactory.getLogger(ShiroSessionListener.class);

    public ShiroSessionListener() {
	super();
	logger.debug("ShiroSessionListener()");
    }

    @Override
    public void onExpiration(Session session) {
	logger.debug("onExpiration({})", session);
	// Expiry and an explicit stop both reach the same cleanup, so profiles are released however
	// the session ends.
	UserProfile.cleanUpUserProfiles(session);
    }

    @Override
    public void onStart(Session session) {
	logger.debug("onStart({})", session);
    }

    /**
     * User profiles belonging to the session are cleaned up when the shiro session stops.
     */
    @Override
    public void onStop(Session session) {
	logger.debug("onStop({})", session);
	UserProfile.cleanUpUserProfiles(session);
    }

    public static void logSession(Session session) {
	logger.debug("session ={}", session);
	if (session != null) {
	    logger.debug("session.getId()={}", session.getId());
	    logger.debug("session.getHost()={}", session.getHost());
	    logger.debug("session.getLastAccessTime()={}", session.getLastAccessTime());
	    logger.debug("session.getStartTimestamp()={}", session.getStartTimestamp());
	    logger.debug("session.getTimeout()={}", session.getTimeout());
	    // Logs the key count and the keys, then each attribute's value in the loop below.
	    logger.debug("session.getAttributeKeys()=[{}]{}", session.getAttributeKeys().size(), session.getAttributeKeys());
	    for (Object key : session.getAttributeKeys()) {
		logger.debug("attribute[{}]={}", key, session.getAttribute(key));
	    }
	}
    }

    public static void logSubject() {
	try {
	    // getSecurityManager throws UnavailableSecurityManagerException when no manager is bound,
	    // and the catch turns that into an info message instead of a failure.
	    org.apache.shiro.mgt.SecurityManager securityManager = SecurityUtils.getSecurityManager();
	    logger.debug("logSubject().securityManager={}", securityManager);
	    if (securityManager != null) {
		Subject subject = SecurityUtils.getSubject();
		logger.debug("logSubject().subject={}", subject);
		if (subject != null) {
		    // getSession(false) returns the existing session or null, so logging never creates a
		    // session.
		    Session session = subject.getSession(false);
		    logger.debug("logSubject().subject.session={}", session);
		}
	    }
	} catch (UnavailableSecurityManagerException e) {
	    logger.info("logSubject().No SecurityManager available.");
	}
    }

    public static void logPropertyChangeListeners() {
	try {
	    // getInstance is called twice, and either call can throw AuthStoreException, which is
	    // logged and not rethrown.
	    logger.debug("logPropertyChangeListeners().propertyChangeListeners=[{}]{}", AuthStore.getInstance().listPropertyChangeListeners().size(), AuthStore.getInstance().listPropertyChangeListeners());
	} catch (AuthStoreException e) {
	    logger.error("logPropertyChangeListeners().Error getting propertyChangeListeners", e);
	}
    }

    public static void logUserProfiles() {
	// The profiles are read under the lock that UserProfile changes them with.
	synchronized (UserProfile.class) {
	    logger.debug("logUserProfiles().userProfiles=[{}]{}", UserProfile.getUserProfiles().size(), UserProfile.getUserProfiles());
	    for (Subject subject : UserProfile.getUserProfiles().keySet()) {
		logger.debug("userProfile.subject={}", subject);
		// The false flag again keeps this from starting a session: a subject whose session has
		// ended logs null.
		Session session = subject.getSession(false);
		logger.debug("userProfile.subject.session={}", session);
		if (session != null) {
		    logger.debug("userProfile.subject.session.Id={}", session.getId());
		}
	    }
	}

    }
}
