/*
 * Records that one subject, identified by its uid string, holds one permission name within an
 * AuthStore. Instances are built empty, from AuthStoreSubject and AuthStorePermission objects
 * whose uid and permission name are copied, or from the uid and permission columns of a result set
 * row. All field writes go through the setters, which capture the old value first and then pass
 * old and new to firePropertyChange under the matching property name. equals and hashCode compare
 * the uid and the permission but ignore the store.
 */
package org.bratavia.annosys.models;

import java.sql.ResultSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthStoreSubjectPermission extends AuthStoreObject {
    static final Logger logger = LoggerFactory
	    .getLogger(AuthStoreSubjectPermission.class);

    private String uid;

    private String permission;

    public AuthStoreSubjectPermission() throws AuthStoreException {
	this(AuthStore.getInstance());
    }

    public AuthStoreSubjectPermission(AuthStore authStore) {
	super(authStore);

	// Both fields start as empty strings rather than null; their first notifications report null
	// as the old value.
	setUid("");
	setPermission("");
    }

    public AuthStoreSubjectPermission(AuthStoreSubject subject,
	    AuthStorePermission permission) throws AuthStoreException {
	this(AuthStore.getInstance(), subject, permission);
    }

    public AuthStoreSubjectPermission(AuthStore authStore,
	    AuthStoreSubject subject, AuthStorePermission permission) {
	super(authStore);

	// Keeps only the uid and permission strings, not the objects. Passing a null subject or
	// permission throws a NullPointerException.
	setUid(subject.getUid());
	setPermission(permission.getPermission());
    }

    public AuthStoreSubjectPermission(ResultSet resultSet)
	    throws AuthStoreException {
	this(AuthStore.getInstance(), resultSet);
    }

    public AuthStoreSubjectPermission(AuthStore authStore, ResultSet resultSet)
	    throws AuthStoreException {
	super(authStore);
	logger.debug("AuthStoreSubjectPermission({},{})", authStore, resultSet);

	// Reads the uid and permission columns of the current row and routes them through the setters.
	// An SQL NULL becomes a null field.
	setUid(getColumnAsString(resultSet, propertyName_uid));
	setPermission(getColumnAsString(resultSet, propertyName_permission));
    }

    public void setUid(String uid) {
	String oldValue = getUid();
	this.uid = uid;
	firePropertyChange(propertyName_uid, oldValue, uid);
    }

    public void setPermission(String permission) {
	String oldValue = getPermission();
	this.permission = permission;
	firePropertyChange(propertyName_permission, oldValue, permission);
    }

    public String getUid() {
	return this.uid;
    }

    public String getPermission() {
	return this.permission;
    }

    @Override
    public String toString() {
	// Renders as (uid,permission).
	return new StringBuilder("(").append(getUid()).append(",")
		.append(getPermission()).append(")").toString();
    }

    @Override
    public int hashCode() {
	final int prime = 31;
	int result = 1;
	// Example: with uid "a" and permission null, 31*1+0 = 31 and then 31*31+97 = 1058.
	result = prime * result
		+ ((this.permission == null) ? 0 : this.permission.hashCode());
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
	AuthStoreSubjectPermission other = (AuthStoreSubjectPermission) obj;
	if (this.permission == null) {
	    if (other.permission != null)
		return false;
	} else if (!this.permission.equals(other.permission))
	    return false;
	if (this.uid == null) {
	    if (other.uid != null)
		return false;
	} else if (!this.uid.equals(other.uid))
	    return false;
	return true;
    }

}
