/*
 * A PreferenceStore subclass that adds no behaviour of its own; both constructors pass straight to
 * the superclass.
 */
package org.bratavia.annosys.application;

import org.eclipse.jface.preference.PreferenceStore;

public class UserProfilePreferenceStore extends PreferenceStore {

    public UserProfilePreferenceStore() {
        super();
    }

    public UserProfilePreferenceStore(String filename) {
        super(filename);
    }

}
