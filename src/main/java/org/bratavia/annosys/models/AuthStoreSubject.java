/*
 * Models one subject row of the auth store: uid, type, credential, resource id, name, mailbox,
 * institution, description and an int status. Each field has a getter and a setter, and each
 * setter fires a property change event with the old and new value. A subject is created empty,
 * from a uid, or by reading every column of the result set's current row; the constructors without
 * a store argument take AuthStore.getInstance(). Identity rests on the uid alone: equals, hashCode
 * and toString all use it, so subjects that differ only in other fields compare equal.
 */
package org.bratavia.annosys.models;

import java.sql.ResultSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A subject (user) as stored in the auth store; its roles and permissions are looked up through
 * the store, not held in the object.
 */
public class AuthStoreSubject extends AuthStoreObject {
    static final Logger logger = LoggerFactory.getLogger(AuthStoreSubject.class);

    private String uid;

    private String type;

    private String credential;

    private String resourceId;

    private String name;

    private String mailbox;

    private String institution;

    private String description;

    private int status;

    public AuthStoreSubject(AuthStore authStore) {
	// Every field keeps its default, null for the strings and 0 for status, and no event is fired.
	super(authStore);
    }

    public AuthStoreSubject(String uid) throws AuthStoreException {
	this(AuthStore.getInstance(), uid);
    }

    public AuthStoreSubject(AuthStore authStore, String uid) {
	super(authStore);

	// Going through the setter fires a uid change from null to the given value.
	setUid(uid);
    }

    public AuthStoreSubject(ResultSet resultSet) throws AuthStoreException {
	this(AuthStore.getInstance(), resultSet);
    }

    /**
     * Reads the current row of the result set; the caller positions it.
     */
    public AuthStoreSubject(AuthStore authStore, ResultSet resultSet)
	    throws AuthStoreException {
	super(authStore);
	logger.debug("AuthStoreSubject({}, {})", authStore, resultSet);

	// The fields are assigned directly, so reading a row fires no property change events.
	this.uid = getColumnAsString(resultSet, propertyName_uid);
	this.type = getColumnAsString(resultSet, propertyName_type);
	this.credential = getColumnAsString(resultSet, propertyName_credential);
	this.resourceId = getColumnAsString(resultSet, propertyName_resourceId);
	this.name = getColumnAsString(resultSet, propertyName_name);
	this.mailbox = getColumnAsString(resultSet, propertyName_mailbox);
	this.institution = getColumnAsString(resultSet, propertyName_institution);
	this.description = getColumnAsString(resultSet, propertyName_description);
	// Status is read as an int column, unlike the string columns above.
	this.status = getColumnAsInt(resultSet, propertyName_status);
    }

    public String getUid() {
	return this.uid;
    }

    public void setUid(String uid) {
	String oldValue = getUid();
	this.uid = uid;
	// Listeners see the previous uid, for example null after the store-only constructor.
	firePropertyChange(propertyName_uid, oldValue, uid);
    }

    public String getType() {
	return this.type;
    }

    public void setType(String type) {
	String oldValue = getType();
	this.type = type;
	firePropertyChange(propertyName_type, oldValue, type);
    }

    public String getCredential() {
	return this.credential;
    }

    public void setCredential(String credential) {
	String oldValue = getCredential();
	this.credential = credential;
	firePropertyChange(propertyName_credential, oldValue, credential);
    }

    public String getResourceId() {
	return this.resourceId;
    }

    public void setResourceId(String resourceId) {
	String oldValue = getResourceId();
	this.resourceId = resourceId;
	firePropertyChange(propertyName_resourceId, oldValue, resourceId);
    }

    public String getName() {
	return this.name;
    }

    public void setName(String name) {
	String oldValue = getName();
	this.name = name;
	firePropertyChange(propertyName_name, oldValue, name);
    }

    public String getMailbox() {
	return this.mailbox;
    }

    public void setMailbox(String mailbox) {
	String oldValue = getMailbox();
	this.mailbox = mailbox;
	firePropertyChange(propertyName_mailbox, oldValue, mailbox);
    }

    public String getInstitution() {
	return this.institution;
    }

    public void setInstitution(String institution) {
	String oldValue = getInstitution();
	this.institution = institution;
	firePropertyChange(propertyName_institution, oldValue, institution);
    }

    public String getDescription() {
	return this.description;
    }

    /**
     * Set by the administrator page, whose description column edits this bean property.
     */
    public void setDescription(String description) {
	String oldValue = getDescription();
	this.description = description;
	firePropertyChange(propertyName_description, oldValue, description);
    }

    public int getStatus() {
	return this.status;
    }

    public void setStatus(int status) {
	int oldValue = getStatus();
	this.status = status;
	// The old and new status are passed as ints to the same event mechanism the string setters
	// use.
	firePropertyChange(propertyName_status, oldValue, status);
    }

    @Override
    public String toString() {
	// Gives null when no uid has been set.
	return getUid();
    }

    /**
     * Subjects are equal by uid, the key of the subjects table (the stored credential is the
     * encrypted form of the one set).
     */
    @Override
    public int hashCode() {
	// Hashes the uid only, with 0 for a null uid, in step with equals.
	return (this.uid == null) ? 0 : this.uid.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
	if (this == obj)
	    return true;
	if (obj == null)
	    return false;
	// The classes must match exactly, so an instance of a subclass never equals a plain subject.
	if (getClass() != obj.getClass())
	    return false;
	AuthStoreSubject other = (AuthStoreSubject) obj;
	// Two subjects that both have a null uid are equal, whatever their other fields hold.
	if (this.uid == null) {
	    return other.uid == null;
	}
	return this.uid.equals(other.uid);
    }

}
