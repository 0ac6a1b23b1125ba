/*
 * Represents one link between a role name and a permission name held by an AuthStore. Both names
 * are stored as plain strings, copied either from AuthStoreRole and AuthStorePermission objects or
 * from the role and permission columns of a result set row. Every field write goes through the
 * setters, so each one fires a change notification. Equality and hashing use only the two names.
 */
package org.bratavia.annosys.models;

import java.sql.ResultSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthStoreRolePermission extends AuthStoreObject {
    static final Logger logger = LoggerFactory
	    .getLogger(AuthStoreRolePermission.class);

    private String role;

    private String permission;

    public AuthStoreRolePermission() throws AuthStoreException {
	this(AuthStore.getInstance());
    }

    public AuthStoreRolePermission(AuthStore authStore) {
	super(authStore);

	// Both names start as empty strings. Each setter fires with null as the old value because the
	// fields are still unset at this point.
	setRole("");
	setPermission("");
    }

    public AuthStoreRolePermission(AuthStoreRole role,
	    AuthStorePermission permission) throws AuthStoreException {
	this(AuthStore.getInstance(), role, permission);
    }

    public AuthStoreRolePermission(AuthStore authStore, AuthStoreRole role,
	    AuthStorePermission permission) {
	super(authStore);

	// Only the names are copied, so later changes to the role or permission objects do not reach
	// this link. A null role or permission throws a NullPointerException.
	setRole(role.getRole());
	setPermission(permission.getPermission());
    }

    public AuthStoreRolePermission(ResultSet resultSet)
	    throws AuthStoreException {
	this(AuthStore.getInstance(), resultSet);
    }

    public AuthStoreRolePermission(AuthStore authStore, ResultSet resultSet)
	    throws AuthStoreException {
	super(authStore);
	logger.debug("AuthStoreRolePermission({},{})", authStore, resultSet);

	// Unlike AuthStoreRole, this path goes through the setters, so change events fire here too. A
	// NULL column yields a null name.
	setRole(getColumnAsString(resultSet, propertyName_role));
	setPermission(getColumnAsString(resultSet, propertyName_permission));
    }

    public void setRole(String role) {
	String oldValue = getRole();
	this.role = role;
	firePropertyChange(propertyName_role, oldValue, role);
    }

    public void setPermission(String permission) {
	String oldValue = getPermission();
	this.permission = permission;
	firePropertyChange(propertyName_permission, oldValue, permission);
    }

    public String getRole() {
	return this.role;
    }

    public String getPermission() {
	return this.permission;
    }

    @Override
    public String toString() {
	// Renders as (role,permission), for example (editor,read); a null name shows as the text null.
	return new StringBuilder("(").append(getRole()).append(",")
		.append(getPermission()).append(")").toString();
    }

    @Override
    public boolean equals(Object obj) {
	if (this == obj)
	    return true;
	if (obj == null)
	    return false;
	if (getClass() != obj.getClass())
	    return false;
	AuthStoreRolePermission other = (AuthStoreRolePermission) obj;
	if (this.permission == null) {
	    if (other.permission != null)
		return false;
	} else if (!this.permission.equals(other.permission))
	    return false;
	if (this.role == null) {
	    if (other.role != null)
		return false;
	} else if (!this.role.equals(other.role))
	    return false;
	return true;
    }

    @Override
    public int hashCode() {
	// Permission is folded in first, then role: the result is 31*(31+hash(permission))+hash(role),
	// with a null counting as 0.
	final int prime = 31;
	int result = 1;
	result = prime * result
		+ ((this.permission == null) ? 0 : this.permission.hashCode());
	result = prime * result
		+ ((this.role == null) ? 0 : this.role.hashCode());
	return result;
    }
}
