/*
 * Shiro JDBC realm that authenticates against the credential column of the subjects table, but
 * resolves roles and permissions through the AuthStore singleton rather than by SQL. The
 * constructor sets the authentication query and uses AuthStore's instance as the data source. The
 * two overrides ignore the connection Shiro passes in and ask AuthStore directly, wrapping
 * AuthStoreException in SQLException, the only checked exception their signatures allow.
 */
package org.bratavia.annosys.security.shiro;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import org.apache.shiro.realm.jdbc.JdbcRealm;
import org.bratavia.annosys.models.AuthStore;
import org.bratavia.annosys.models.AuthStoreException;
import org.bratavia.annosys.models.AuthStorePermission;
import org.bratavia.annosys.models.AuthStoreRole;
import org.bratavia.annosys.models.AuthStoreSubject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnnoSysJdbcRealm extends JdbcRealm {
    static final Logger logger = LoggerFactory.getLogger(AnnoSysJdbcRealm.class);

    public AnnoSysJdbcRealm() throws AuthStoreException {
	super();
	logger.debug("AnnoSysJdbcRealm()");
	// Only one column is selected, which matches JdbcRealm's default no-salt mode; the uid
	// placeholder is bound to the submitted username.
	this.setAuthenticationQuery("select credential from subjects where uid = ?");
	// AuthStore's instance serves as the DataSource, so authentication and the role and permission
	// lookups below use one store; an AuthStoreException from getInstance leaves the constructor.
	this.setDataSource(AuthStore.getInstance());

    }

    @Override
    protected Set<String> getRoleNamesForUser(Connection conn, String username) throws SQLException {
	logger.debug("getRoleNamesForUser({},{})", conn, username);
	HashSet<String> result = new HashSet<>();
	try {
	    AuthStoreSubject subject = new AuthStoreSubject(username);
	    // Each role contributes its name, and the set drops duplicates; a subject with no roles
	    // yields an empty set.
	    for (AuthStoreRole role : AuthStore.getInstance().getSubjectRoles(subject)) {
		result.add(role.getRole());
	    }
	} catch (AuthStoreException e) {
	    throw new SQLException("Error getting roles for subject " + username + ".", e);
	}
	return result;
    }

    @Override
    protected Set<String> getPermissions(Connection conn, String username, Collection<String> roleNames) throws SQLException {
	logger.debug("getPermissions({},{})", conn, username + ", " + roleNames);
	HashSet<String> result = new HashSet<>();
	try {
	    // Permissions granted directly to the subject and those of every passed role go into one
	    // set; a null username or a null role collection just skips that half.
	    if (username != null) {
		AuthStoreSubject subject = new AuthStoreSubject(username);
		for (AuthStorePermission permission : AuthStore.getInstance().getSubjectPermissions(subject)) {
		    result.add(permission.getPermission());
		}
	    }
	    if (roleNames != null) {
		for (String roleName : roleNames) {
		    AuthStoreRole role = new AuthStoreRole(roleName);
		    // Each role name is looked up on its own, so this is one AuthStore query per role.
		    for (AuthStorePermission permission : AuthStore.getInstance().getRolePermissions(role)) {
			result.add(permission.getPermission());
		    }
		}
	    }
	} catch (AuthStoreException e) {
	    throw new SQLException("Error getting permissions for subject " + username + "and roles " + roleNames + ".", e);
	}
	return result;
    }

}
