/*
 * Models one role, a name plus a description, bound to an AuthStore. It can be built empty, from a
 * name, or from the role and description columns of the current result set row. The permission
 * accessors keep no state of their own; they forward to the store's role-permission methods with
 * this role. Setters read the prior value before assigning, so the change notification carries
 * both the old and the new value.
 */
package org.bratavia.annosys.models;

import java.sql.ResultSet;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AuthStoreRole extends AuthStoreObject {
    static final Logger logger = LoggerFactory.getLogger(AuthStoreRole.class);

    private String role;

    private String description;

    public AuthStoreRole() throws AuthStoreException {
	this(AuthStore.getInstance());
    }

    public AuthStoreRole(AuthStore authStore) {
	super(authStore);

	// Starts the name as an empty string, not null, and leaves the description null. Because the
	// field is still unset here, the change notification reports null as the old value.
	setRole("");
    }

    public AuthStoreRole(String roleName) throws AuthStoreException {
	this(AuthStore.getInstance(), roleName);
    }

    public AuthStoreRole(AuthStore authStore, String roleName) {
	super(authStore);

	setRole(roleName);
    }

    public AuthStoreRole(ResultSet resultSet) throws AuthStoreException {
	this(AuthStore.getInstance(), resultSet);
    }

    public AuthStoreRole(AuthStore authStore, ResultSet resultSet)
	    throws AuthStoreException {
	super(authStore);
	logger.debug("AuthStoreRole({}, {})", authStore, resultSet);

	// Assigns the fields directly, so unlike the other constructors no property change is fired. A
	// NULL column leaves the field null.
	this.role = getColumnAsString(resultSet, propertyName_role);
	this.description = getColumnAsString(resultSet, propertyName_description);
    }

    public void setRole(String role) {
	String oldValue = getRole();
	this.role = role;
	firePropertyChange(propertyName_role, oldValue, role);
    }

    public void setDescription(String description) {
	String oldValue = getDescription();
	this.description = description;
	firePropertyChange(propertyName_description, oldValue, description);
    }

    public String getRole() {
	return this.role;
    }

    public String getDescription() {
	return this.description;
    }

    public List<AuthStorePermission> getPermissions() throws AuthStoreException {
	List<AuthStorePermission> result = null;

	// Each call asks the store again; nothing is cached on the role.
	result = getAuthStore().getRolePermissions(this);

	return result;
    }

    public void setPermissions(List<AuthStorePermission> permissions)
	    throws AuthStoreException {
	// Passes the whole list to the store's addRolePermissions; the role keeps no reference to it.
	getAuthStore().addRolePermissions(this, permissions);
    }

    @Override
    public String toString() {
	// Returns null when the role was built from a row whose role column is NULL.
	return getRole();
    }

    @Override
    public int hashCode() {
	final int prime = 31;
	int result = 1;
	// Example: with description null and role "a", the first step gives 31*1+0 = 31 and the second
	// gives 31*31+97 = 1058. The store is left out, matching equals.
	result = prime * result
		+ ((this.description == null) ? 0 : this.description.hashCode());
	result = prime * result
		+ ((this.role == null) ? 0 : this.role.hashCode());
	return result;
    }

    @Override
    public boolean equals(Object obj) {
	if (this == obj)
	    return true;
	if (obj == null)
	    return false;
	// Compares only description and role, not the store, so the same role loaded through different
	// stores counts as equal.
	if (getClass() != obj.getClass())
	    return false;
	AuthStoreRole other = (AuthStoreRole) obj;
	if (this.description == null) {
	    if (other.description != null)
		return false;
	} else if (!this.description.equals(other.description))
	    return false;
	if (this.role == null) {
	    if (other.role != null)
		return false;
	} else if (!this.role.equals(other.role))
	    return false;
	return true;
    }

}
