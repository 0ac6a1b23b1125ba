/*
 * Base type for the auth store's records: each instance holds a reference to an AuthStore, and
 * subclasses fill their fields from a JDBC result set through the two column helpers. The helpers
 * wrap any SQLException in an AuthStoreException whose message names the column label and the
 * result set. The property name constants are used by the subclasses both as column labels for
 * those helpers and as the names passed to firePropertyChange in their setters. Equality and
 * hashing here look only at the store reference, so subclasses that carry data override both.
 */
package org.bratavia.annosys.models;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthStoreObject extends AbstractJavaBeansObject {
    static final Logger logger = LoggerFactory.getLogger(AuthStoreObject.class);

    public static final String propertyName_uid = "uid";
    public static final String propertyName_type = "type";

    public static final String propertyName_credential = "credential";

    public static final String propertyName_resourceId = "resourceId";
    public static final String propertyName_name = "name";
    public static final String propertyName_mailbox = "mailbox";
    public static final String propertyName_institution = "institution";
    public static final String propertyName_description = "description";
    public static final String propertyName_status = "status";

    public static final String propertyName_role = "role";
    public static final String propertyName_permission = "permission";
    public static final String propertyName_roles = "roles";
    public static final String propertyName_permissions = "permissions";

    private AuthStore authStore;

    /**
     * Delegates to the store-taking constructor with AuthStore.getInstance(); an
     * AuthStoreException from that lookup passes straight through to the caller.
     */
    public AuthStoreObject() throws AuthStoreException {
	this(AuthStore.getInstance());
    }

    public AuthStoreObject(AuthStore authStore) {
	setAuthStore(authStore);
    }

    protected int getColumnAsInt(ResultSet resultSet, String columnLabel)
	    throws AuthStoreException {
	// Per JDBC, an SQL NULL column reads back from getInt as 0, so a caller cannot tell NULL from
	// a stored zero through this helper.
	int result = Integer.MIN_VALUE;
	try {
	    result = resultSet.getInt(columnLabel);
	} catch (SQLException e) {
	    throw new AuthStoreException(new StringBuilder(
		    "Error getting column ").append(columnLabel)
		    .append(" from result set ").append(resultSet).append(".")
		    .toString(), e);
	}
	return result;
    }

    protected String getColumnAsString(ResultSet resultSet, String columnLabel)
	    throws AuthStoreException {
	// Per JDBC, getString yields null for an SQL NULL column, so callers must expect null here.
	String result = null;
	try {
	    result = resultSet.getString(columnLabel);
	} catch (SQLException e) {
	    throw new AuthStoreException(new StringBuilder(
		    "Error getting column ").append(columnLabel)
		    .append(" from result set ").append(resultSet).append(".")
		    .toString(), e);
	}
	return result;
    }

    @Override
    public String toString() {
	return new StringBuilder("(").append(super.toString()).append(")[")
		.append(getAuthStore()).append("]").toString();
    }

    public AuthStore getAuthStore() {
	return this.authStore;
    }

    protected void setAuthStore(AuthStore authStore) {
	this.authStore = authStore;
    }

    @Override
    public int hashCode() {
	final int prime = 31;
	int result = 1;
	// With prime 31 and seed 1, this gives 31 plus the store's hash, or exactly 31 when no store
	// is set.
	result = prime * result
		+ ((this.authStore == null) ? 0 : this.authStore.hashCode());
	return result;
    }

    @Override
    public boolean equals(Object obj) {
	if (this == obj)
	    return true;
	if (obj == null)
	    return false;
	// Requires an exact class match, so a subclass instance never equals a base instance, even
	// when both hold the same store.
	if (getClass() != obj.getClass())
	    return false;
	AuthStoreObject other = (AuthStoreObject) obj;
	if (this.authStore == null) {
	    if (other.authStore != null)
		return false;
	} else if (!this.authStore.equals(other.authStore))
	    return false;
	return true;
    }
}
