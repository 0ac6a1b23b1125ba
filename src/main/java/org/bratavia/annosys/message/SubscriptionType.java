package org.bratavia.annosys.message;

/**
 * Types of subscriptions.
 *
 */
public enum SubscriptionType {
  /** Parameter name in subscription object for criterion "Institute". */
  INSTITUTE("subs_institute"),
  /** Parameter name in subscription object for criterion "Collection". */
  COLLECTION("subs_collection"),
  /** Parameter name in subscription object for criterion "ObjectId". */
  OBJECTID("subs_objectid"),
  /** Parameter name in subscription object for criterion "Family". */
  FAMILY("subs_family"),
  /** Parameter name in subscription object for criterion "Species". */
  SPECIES("subs_species"),
  /** Parameter name in subscription object for criterion "Gathering Country". */
  GATHERING_COUNTRY("subs_country");

  /**
   * The key string stored in crit_key and compared in SubscriptionSystem.matches.
   */
  String value;

  private SubscriptionType(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }
}
