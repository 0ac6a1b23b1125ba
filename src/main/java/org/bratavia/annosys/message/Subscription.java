/*
 * A subscription: a subscriber id, a display name and criteria whose keys are SubscriptionType
 * values. The add method that takes a string accepts either such a key or a localized label, which
 * it translates through displayToKeys.
 */
package org.bratavia.annosys.message;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.bratavia.annosys.views.Messages;

/**
 * Beschreibung einer Subscription.
 */
public class Subscription {

	/**
	 * Maps a localized label to its SubscriptionType value, e.g. the family label to
	 * FAMILY.getValue().
	 */
	private final Map<String, String> displayToKeys = new HashMap<String, String>();  
	
	private int id;
	private String subscriber;
	private String displayName = ""; 
	private Map<String,String> criteria = new HashMap<String,String>();
	
	/**
	 * With false the label map stays empty, so add(String, String) stores every key exactly as
	 * given.
	 */
	public Subscription(boolean initDisplayKeys){
		if(initDisplayKeys){
			// If two labels are equal, the later put replaces the earlier mapping.
			displayToKeys.put(Messages.getLabel("Subscription", "Collection"),  SubscriptionType.COLLECTION.getValue());
	        displayToKeys.put(Messages.getLabel("Subscription","Institute"),  SubscriptionType.INSTITUTE.getValue()); 
	        displayToKeys.put(Messages.getLabel("Subscription", "ObjectId"), SubscriptionType.OBJECTID.getValue()); 
	        displayToKeys.put(Messages.getLabel("Subscription", "GatheringCountry"), SubscriptionType.GATHERING_COUNTRY.getValue()); 
	        displayToKeys.put(Messages.getLabel("Subscription", "ScientificName"), SubscriptionType.SPECIES.getValue()); 
	        displayToKeys.put(Messages.getLabel("Subscription","Family"), SubscriptionType.FAMILY.getValue()); 
		}
	}
	
	public Subscription(){
		this(true);
	}
	
	
	/**
	 * @return the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * @param id the id to set
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * add criterion
	 * @param key
	 * @param value
	 */
	public void add(String key, String value){
		// A known label is translated to its key and anything else is stored as is. The value is
		// trimmed, so a null value throws, and a repeated key replaces its previous value. E.g.
		// the family label with " Rosaceae " stores "Rosaceae" under FAMILY.getValue().
		if(displayToKeys.get(key) == null)
			criteria.put(key, value.trim());
		else
			criteria.put(displayToKeys.get(key), value.trim());
	}
	
	public void add(SubscriptionType key, String value){
		criteria.put(key.getValue(), value.trim());
	}

	public void setSubscriberId(String subscriber) {
		this.subscriber = subscriber;		
	}
	
	public String getSubscriberId(){
		return subscriber;
	}
	
	public Map<String,String> getCriteria(){
		// A read-only view that still shows criteria added later.
		return Collections.unmodifiableMap(this.criteria);
	}
	
	

	public String getDisplayName() {
		return displayName;
	}

	
	public void setDisplayName(String displayName) {
		// A null name is ignored and the previous name is kept, so the name is never null.
		if(displayName != null)
			this.displayName = displayName;
	}

	
	@Override
	public String toString(){
		StringBuilder sb = new StringBuilder();
		sb.append("Subscriber: \"" + subscriber + "\"\n");
		sb.append("Name: " + this.displayName +"\n");
		sb.append("Criteria:" + "\n");
		// HashMap iteration order is unspecified, so criteria lines can appear in any order.
		for(Map.Entry<String, String> criterion : criteria.entrySet()){
			sb.append("\t").append(criterion.getKey())
			  .append(" -> ").append(criterion.getValue()).append("\n");
		}
		return sb.toString();
	}
	
	 /**
     * Returns the SubscriptionTypes that the user can request.
     * @return The user readable subscription types.
     */
    public String[] getDisplayTypes() {
        // Returns one localized string per enum constant, in declaration order.
        SubscriptionType[] values = SubscriptionType.values();
        List<String> list = new LinkedList<String>();
        for ( SubscriptionType type : values  ) {
            list.add( Messages.getString( type.value ) );
        }
        return list.toArray( new String[values.length] );
    }
}
