/*
 * Shows or hides the main toolbar items according to the current Shiro subject and the AuthStore
 * contents. Each session start, stop or expiry calls update(true), so the toolbar follows login
 * and logout. A signed-in user sees the subscription, preferences, logout and publish items, and
 * sees the administrator item only with the configured admin permission. A visitor who is not
 * signed in sees only the login item, plus the administrator item while no subject holds the admin
 * permission or the admin role. The visibility changes are then applied by the superclass update.
 */
package org.bratavia.annosys.application;

import org.apache.shiro.SecurityUtils;
import org.apache.shiro.session.Session;
import org.apache.shiro.session.SessionListener;
import org.bratavia.annosys.models.AuthStore;
import org.bratavia.annosys.models.AuthStoreException;
import org.bratavia.annosys.models.AuthStorePermission;
import org.bratavia.annosys.models.AuthStoreRole;
import org.bratavia.annosys.models.Config;
import org.bratavia.annosys.models.UserProfile;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.swt.widgets.ToolBar;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MainToolBarManager extends ToolBarManager implements SessionListener {

	/**
	 * Fixed serialization id for this class.
	 */
	private static final long serialVersionUID = -7412677368557708506L;

	static final Logger logger = LoggerFactory
			.getLogger(MainToolBarManager.class);

	public MainToolBarManager() {
		super();
		logger.debug("MainToolBarManager()");
	}

	public MainToolBarManager(int style) {
		super(style);
		logger.debug("MainToolBarManager({})", style);
	}

	public MainToolBarManager(ToolBar toolbar) {
		super(toolbar);
		logger.debug("MainToolBarManager({})", toolbar);
	}

	/**
	 * Expiry, start and stop of a session all force a full update, so the visible items always
	 * match the new login state.
	 */
	@Override
	public void onExpiration(Session session) {
		logger.debug("onExpiration({})", session);
		update(true);
	}

	@Override
	public void onStart(Session session) {
		logger.debug("onStart({})", session);
		update(true);
	}

	@Override
	public void onStop(Session session) {
		logger.debug("onStop({})", session);
		update(true);
	}

	@Override
	public void update(boolean force) {
		logger.debug("update({})", force);

		logger.debug("update().Subject={}", SecurityUtils.getSubject());
		
		logger.debug("update().Subject.Principal={}", SecurityUtils
				.getSubject().getPrincipal());
		logger.debug("update().isAuthenticated={}", SecurityUtils
				.getSubject().isAuthenticated());
		
		// The profile list is read while holding the lock on UserProfile.class.
		synchronized (UserProfile.class) {
			logger.debug("update().UserProfile.UserProfiles={}", UserProfile.getUserProfiles());
		}


		IContributionItem[] items = this.getItems();
		for (IContributionItem item : items) {
			// The subject is checked again for each item, and items whose ids are not listed below
			// keep their current visibility. Each item must carry an id, since a switch on a null
			// String throws NullPointerException.
			if (SecurityUtils.getSubject().isAuthenticated()) {
				switch (item.getId()) {
				case "org.bratavia.annosys.application.toolbaritem.login":
					item.setVisible(false);
					break;
				case "org.bratavia.annosys.application.toolbaritem.subs":
				case "org.bratavia.annosys.application.toolbaritem.preferences":
				case "org.bratavia.annosys.application.toolbaritem.logout":
				case "org.bratavia.annosys.application.toolbaritem.publish":
					item.setVisible(true);
					break;
				case "org.bratavia.annosys.application.toolbaritem.administrator":
					
					logger.debug("update().isPermitted={}", SecurityUtils
							.getSubject().isPermitted(
									Config.getInstance()
											.getAuthStoreAdminPermission()));
					
					// For a signed-in user, the administrator item depends only on the configured
					// admin permission.
					if (SecurityUtils
							.getSubject()
							.isPermitted(
									Config.getInstance()
											.getAuthStoreAdminPermission()))
						item.setVisible(true);
					else
						item.setVisible(false);
					break;
				}
			} else {
				switch (item.getId()) {
				case "org.bratavia.annosys.application.toolbaritem.login":
					item.setVisible(true);
					break;
				case "org.bratavia.annosys.application.toolbaritem.subs":
				case "org.bratavia.annosys.application.toolbaritem.preferences":
				case "org.bratavia.annosys.application.toolbaritem.logout":
				case "org.bratavia.annosys.application.toolbaritem.publish":
					item.setVisible(false);
					break;
				case "org.bratavia.annosys.application.toolbaritem.administrator":
					try {
						logger.debug(
								"update().permissionSubjects={}",
								AuthStore
										.getInstance()
										.getPermissionSubjects(
												new AuthStorePermission(Config
														.getInstance()
														.getAuthStoreAdminPermission())));
						logger.debug(
								"update().roleSubjects={}",
								AuthStore
										.getInstance()
										.getRoleSubjects(
												new AuthStoreRole(Config
														.getInstance()
														.getAuthStoreAdminRole())));
						
						// Offer the administrator item only while no admin exists yet
						if (AuthStore
								.getInstance()
								.getPermissionSubjects(
										new AuthStorePermission(Config
												.getInstance()
												.getAuthStoreAdminPermission()))
								.isEmpty()
								&& AuthStore
										.getInstance()
										.getRoleSubjects(
												new AuthStoreRole(Config
														.getInstance()
														.getAuthStoreAdminRole()))
										.isEmpty())
							item.setVisible(true);
						else
							item.setVisible(false);
					} catch (AuthStoreException e) {
						// When the AuthStore cannot be read, the administrator item keeps its
						// previous visibility.
						e.printStackTrace();
					}
					break;
				}

			}
		}

		// Applies the visibility changes made above to the toolbar widget.
		super.update(force);
	}

}
