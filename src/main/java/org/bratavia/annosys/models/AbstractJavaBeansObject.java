package org.bratavia.annosys.models;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract class allowing firePropertyChange events by;
 * <li><code>PropertyChangeSupport</code> and</li>
 * <li>JavaBeans <code>PropertyChange</code> classes.</li>.
 *
 */
public abstract class AbstractJavaBeansObject {

    /**
	 * logger to log debug information
	 */
	static final Logger logger = LoggerFactory.getLogger(AbstractJavaBeansObject.class);
    

    /**
     * Manages a collection of PropertyChangeListener objects
     */
    private PropertyChangeSupport propertyChangeSupport = null;


    /**
     * Constructor. Should be called by any implementing Class.
     */
    public AbstractJavaBeansObject() {
        // Passing this makes every event report the bean as its source. Subclasses must run this
        // constructor, or every listener method below fails on a null support object.
        this.propertyChangeSupport = new PropertyChangeSupport(this);
    }

    /** 
     * Add a property change listener.
     * @param listener  PropertyChangeListener
     */
    public void addPropertyChangeListener(PropertyChangeListener listener) {
		logger.debug("{}.addPropertyChangeListener({})",this.getClass().getName(),listener);
        propertyChangeSupport.addPropertyChangeListener(listener);
    }
    

    /**
     * Add a property change listener for the named property.
     * @param propertyName  String
     * @param listener      PropertyChangeListener
     */
    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		// The name and listener are joined into one argument so the two-placeholder log pattern
		// still fits.
		logger.debug("{}.addPropertyChangeListener({})",this.getClass().getName(),propertyName + ", " + listener);
        propertyChangeSupport.addPropertyChangeListener(propertyName, listener);
    }


    /**
     * Remove a property listener .
     * @param listener  PropertyChangeListener
     */
    public void removePropertyChangeListener(PropertyChangeListener listener) {
		logger.debug("{}.removePropertyChangeListener({})",this.getClass().getName(),listener);
        propertyChangeSupport.removePropertyChangeListener(listener);
    }
    

    /**
     * Remove a property change listener for the named property.
     * @param propertyName  String
     * @param listener      PropertyChangeListener
     */
    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
		logger.debug("{}.removePropertyChangeListener({})",this.getClass().getName(),propertyName + ", " + listener);
        propertyChangeSupport.removePropertyChangeListener(propertyName, listener);
    }


    /**
     * Fire a non-indexed property change event.
     * @param propertyName  String
     * @param oldValue      Object
     * @param newValue      Object
     */
    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) { 
		logger.debug("{}.firePropertyChange({})",this.getClass().getName(),propertyName + ", " + oldValue + ", " + newValue);
        // PropertyChangeSupport sends nothing when old and new values are equal and non-null, so
        // setters may call this without checking for a change first.
        propertyChangeSupport.firePropertyChange(propertyName, oldValue, newValue);
    }

    public List<PropertyChangeListener> listPropertyChangeListeners() {
		// Arrays.asList gives a fixed-size list over a fresh listener array. Adding or removing
		// through it throws, and it never changes the registered listeners.
		List<PropertyChangeListener> result = Arrays.asList(propertyChangeSupport.getPropertyChangeListeners());
		logger.debug("{}.listPropertyChangeListeners().returns {}",this.getClass().getName(),result);
        return result;
    }


}
