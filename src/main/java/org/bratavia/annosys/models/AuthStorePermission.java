/*
 * Holds one auth-store permission, a name and a description, as a bean whose setters fire property
 * change events through AuthStoreObject. An instance is built empty, from a name, or from the
 * current row of a JDBC result set, reading the permission and description columns. The
 * constructors without a store argument use AuthStore.getInstance(). Equality and hash code cover
 * both fields, so two permissions with the same name but different descriptions are unequal.
 */
package org.bratavia.annosys.models;

import java.sql.ResultSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A named permission as stored in the auth store.
 */
public class AuthStorePermission extends AuthStoreObject {
    static final Logger logger = LoggerFactory.getLogger(AuthStorePermission.class);

    private String permission;

    private String description;

    public AuthStorePermission(AuthStore authStore) {
	super(authStore);

	// Starts with an empty name rather than null, so toString gives "" until a name is set; the
	// description stays null.
	setPermission("");
    }

    public AuthStorePermission(String permissionName) throws AuthStoreException {
	this(AuthStore.getInstance(), permissionName);
    }

    public AuthStorePermission(AuthStore authStore, String permissionName) {
	super(authStore);

	setPermission(permissionName);
    }

    /**
     * The result set must already be on the row to read.
     */
    public AuthStorePermission(ResultSet resultSet) throws AuthStoreException {
	this(AuthStore.getInstance(), resultSet);
    }

    public AuthStorePermission(AuthStore authStore, ResultSet resultSet)
	    throws AuthStoreException {
	super(authStore);
	logger.debug("AuthStorePermission({}, {})", authStore, resultSet);

	// The fields are assigned directly, not through the setters, so loading a row fires no
	// property change events.
	this.permission = getColumnAsString(resultSet, propertyName_permission);
	this.description = getColumnAsString(resultSet, propertyName_description);
    }

    public void setPermission(String permission) {
	String oldValue = getPermission();
	this.permission = permission;
	// Listeners get the old and the new name, for example "" to "curate" after the empty
	// constructor.
	firePropertyChange(propertyName_permission, oldValue, permission);
    }

    public void setDescription(String description) {
	String oldValue = getDescription();
	this.description = description;
	firePropertyChange(propertyName_description, oldValue, description);
    }

    public String getPermission() {
	return this.permission;
    }

    public String getDescription() {
	return this.description;
    }

    /**
     * The permission string itself: AuthStore writes the object into its INSERT statements.
     */
    @Override
    public String toString() {
	return getPermission();
    }

    @Override
    public int hashCode() {
	// Combines the description and then the permission with the usual factor 31, using 0 for a
	// null field, so it covers the same two fields as equals.
	final int prime = 31;
	int result = 1;
	result = prime * result
		+ ((this.description == null) ? 0 : this.description.hashCode());
	result = prime * result
		+ ((this.permission == null) ? 0 : this.permission.hashCode());
	return result;
    }

    @Override
    public boolean equals(Object obj) {
	if (this == obj)
	    return true;
	if (obj == null)
	    return false;
	// The classes must match exactly, so an instance of a subclass never equals a plain
	// permission.
	if (getClass() != obj.getClass())
	    return false;
	AuthStorePermission other = (AuthStorePermission) obj;
	if (this.description == null) {
	    if (other.description != null)
		return false;
	} else if (!this.description.equals(other.description))
	    return false;
	if (this.permission == null) {
	    if (other.permission != null)
		return false;
	} else if (!this.permission.equals(other.permission))
	    return false;
	return true;
    }

}
