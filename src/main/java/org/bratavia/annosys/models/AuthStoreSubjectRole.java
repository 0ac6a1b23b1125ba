/*
 * Pairs a subject uid with a role name inside an AuthStore, recording that the subject holds that
 * role. The two strings come from AuthStoreSubject and AuthStoreRole objects, from the uid and
 * role columns of a result set row, or start empty. Each write goes through a setter that fires a
 * change notification with the old and new value. Equality and hashing rest on the uid and role
 * alone.
 */
package org.bratavia.annosys.models;

import java.sql.ResultSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthStoreSubjectRole extends AuthStoreObject {
    static final Logger logger = LoggerFactory
	    .getLogger(AuthStoreSubjectRole.class);

    private String uid;

    private String role;

    public AuthStoreSubjectRole() throws AuthStoreException {
	this(AuthStore.getInstance());
    }

    public AuthStoreSubjectRole(AuthStore authStore) {
	super(authStore);

	// The uid and role start as empty strings rather than null, with null as the old value in both
	// notifications.
	setUid("");
	setRole("");
    }

    public AuthStoreSubjectRole(AuthStoreSubject subject, AuthStoreRole role)
	    throws AuthStoreException {
	this(AuthStore.getInstance(), subject, role);
    }

    public AuthStoreSubjectRole(AuthStore authStore, AuthStoreSubject subject,
	    AuthStoreRole role) {
	super(authStore);

	// Copies only the identifying strings; a null subject or role throws a NullPointerException.
	setUid(subject.getUid());
	setRole(role.getRole());
    }

    public AuthStoreSubjectRole(ResultSet resultSet) throws AuthStoreException {
	this(AuthStore.getInstance(), resultSet);
    }

    public AuthStoreSubjectRole(AuthStore authStore, ResultSet resultSet)
	    throws AuthStoreException {
	super(authStore);
	logger.debug("AuthStoreSubjectRole({},{})", authStore, resultSet);

	// Column labels are the uid and role property names. A NULL column gives a null field.
	setUid(getColumnAsString(resultSet, propertyName_uid));
	setRole(getColumnAsString(resultSet, propertyName_role));
    }

    public void setUid(String uid) {
	String oldValue = getUid();
	this.uid = uid;
	firePropertyChange(propertyName_uid, oldValue, uid);
    }

    public void setRole(String role) {
	String oldValue = getRole();
	this.role = role;
	firePropertyChange(propertyName_role, oldValue, role);
    }

    public String getUid() {
	return this.uid;
    }

    public String getRole() {
	return this.role;
    }

    @Override
    public String toString() {
	// Renders as (uid,role).
	return new StringBuilder("(").append(getUid()).append(",")
		.append(getRole()).append(")").toString();
    }

    @Override
    public int hashCode() {
	final int prime = 31;
	int result = 1;
	// Role is hashed first, then uid, so swapping the values changes the hash: uid "a" with role
	// "b" gives 31*(31+98)+97 = 4096, while the swap gives 4066.
	result = prime * result
		+ ((this.role == null) ? 0 : this.role.hashCode());
	result = prime * result
		+ ((this.uid == null) ? 0 : this.uid.hashCode());
	return result;
    }

    @Override
    public boolean equals(Object obj) {
	if (this == obj)
	    return true;
	if (obj == null)
	    return false;
	if (getClass() != obj.getClass())
	    return false;
	AuthStoreSubjectRole other = (AuthStoreSubjectRole) obj;
	if (this.role == null) {
	    if (other.role != null)
		return false;
	} else if (!this.role.equals(other.role))
	    return false;
	if (this.uid == null) {
	    if (other.uid != null)
		return false;
	} else if (!this.uid.equals(other.uid))
	    return false;
	return true;
    }

}
