/*
 * Stores subscriptions through JDBC in a SQLite database with two tables: subscriptions (generated
 * id, user, display name) and criteria (subscription id, key, value). It also finds the users
 * whose subscriptions match a record. One connection, opened in the constructor, serves every
 * method, and create() sets up the tables on a new database before anything else uses them.
 * subscribe writes a subscription and its criteria in one transaction. readSubscriptions and
 * getSubscriptions rebuild Subscription objects by grouping joined rows that are ordered by
 * sub_id. findSubscribers applies matches to every criterion of every stored subscription.
 */
package org.bratavia.annosys.message;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.camel.CamelContext;
import org.bratavia.annosys.models.Config;
import org.bratavia.annosys.models.Record;
import org.bratavia.annosys.models.RecordStore;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubscriptionSystem {
  public static final Logger logger = LoggerFactory.getLogger(SubscriptionSystem.class);
  public static String activeMQComponent = "activeMQ";
  /**
   * Opened by the constructor and used by every method; it stays null if opening fails, because
   * that exception is only printed.
   */
  private Connection connection;
  private RecordStore recordStore;

  static {
    try {
      // Loading the driver class registers the SQLite JDBC driver with DriverManager, so sqlite
      // URLs can be opened; failures are only printed.
      Class.forName("org.sqlite.JDBC").newInstance();
    }
    catch (InstantiationException | IllegalAccessException | ClassNotFoundException e) {
      e.printStackTrace();
    }
  }

  public SubscriptionSystem(CamelContext camelContext, RecordStore recordStore, String subscriptionDb) {
    this.recordStore = recordStore;
    try {
      // subscriptionDb is a JDBC URL handed to DriverManager as it is.
      connection = DriverManager.getConnection(subscriptionDb);
    }
    catch (SQLException e) {
      e.printStackTrace();
    }

  }

  public SubscriptionSystem(CamelContext camelContext, RecordStore recordStore) {
    this(camelContext, recordStore, Config.getInstance().getMessageSubscriptionDB());
  }

  /**
   * IF NOT EXISTS makes repeated calls harmless. Any SQLException is caught and dropped, so the
   * caller gets no sign that the tables are missing.
   */
  public void create() {

    String createSubscriptionsTable =
            "CREATE TABLE IF NOT EXISTS subscriptions ( "
            + "\tsub_id INTEGER PRIMARY KEY AUTOINCREMENT, " + "\tuser_id STRING, "
            + "\tdisplay_name STRING );";

    // The composite primary key forbids storing the same key and value twice for one subscription;
    // sub_id refers to subscriptions.sub_id.
    String createCriteriaTable =
            "CREATE TABLE IF NOT EXISTS criteria (" + "\tsub_id INT," + "\tcrit_key STRING,"
            + "\tcrit_value STRING," + "\t"
            + "CONSTRAINT pk_criterion PRIMARY KEY (sub_id, crit_key,  crit_value)," + "\t"
            + "FOREIGN KEY (sub_id) REFERENCES subscriptions (sub_id)" + ");";
    Statement statement;

    try {
      statement = connection.createStatement();
      statement.execute(createSubscriptionsTable);
      statement.close();

      statement = connection.createStatement();
      statement.execute(createCriteriaTable);
      statement.close();
    }
    catch (SQLException e) {
    }
  }

  /**
   * The inner join leaves out subscriptions that have no criteria. Example: rows (1,u,A,k1,v1),
   * (1,u,A,k2,v2), (2,w,B,k1,v3) give two subscriptions, the first with two criteria.
   */
  private List<Subscription> readSubscriptions() throws SQLException {
    Statement statement;
    statement = connection.createStatement();
    String selectSubscriptions =
            "SELECT s.sub_id, user_id, s.display_name, crit_key, crit_value "
            + "FROM subscriptions AS s " + "JOIN criteria AS c ON s.sub_id = c.sub_id "
            + "ORDER BY s.sub_id";

    ResultSet resultSet = statement.executeQuery(selectSubscriptions);

    List<Subscription> subscriptions = new LinkedList<Subscription>();
    Subscription subscription = null;
    // The -1 sentinel never equals an AUTOINCREMENT id, which starts at 1, so the first row always
    // starts a new subscription.
    int last_subs_id = -1;

    while (resultSet.next()) {
      int subs_id = resultSet.getInt(1);
      String user_id = resultSet.getString(2);
      String display_name = resultSet.getString(3);
      String crit_key = resultSet.getString(4);
      String crit_value = resultSet.getString(5);

      // create Subscription from two or more rows
      // when subscription id changes, add subscription to subscriptions and create a new one
      if (subs_id != last_subs_id) {
        // The finished previous subscription is kept only when getSubscriberId is not null; one
        // with a null user is dropped.
        if (subscription != null && subscription.getSubscriberId() != null) {
          subscriptions.add(subscription);
        }
        last_subs_id = subs_id;
        subscription = new Subscription(false);
        subscription.setId(subs_id);
        subscription.setDisplayName(display_name);
        subscription.setSubscriberId(user_id);
      }
      // Runs for every row, including the first of a new id, so each joined row adds exactly one
      // criterion.
      subscription.add(crit_key, crit_value);
    }

    // Adds the last group, which the loop never flushes because no later id change follows it.
    if (subscription != null && subscription.getSubscriberId() != null) {
      subscriptions.add(subscription);
    }
    return subscriptions;
  }

  // store the subscription and its criteria
  public void subscribe(Subscription subscription) {
    try {
      // With auto-commit off, the subscription row and its criteria are committed together or
      // rolled back together.
      connection.setAutoCommit(false);
      String insertSubscription = null;

      insertSubscription = "INSERT INTO subscriptions (user_id, display_name) VALUES (?, ?)";

      PreparedStatement statement =
              connection.prepareStatement(insertSubscription, Statement.RETURN_GENERATED_KEYS);
      statement.setString(1, subscription.getSubscriberId());
      statement.setString(2, subscription.getDisplayName());
      statement.executeUpdate();
      ResultSet generatedKeys = statement.getGeneratedKeys();
      generatedKeys.next();
      int subs_id = generatedKeys.getInt(1);
      // The insert is positional, so it relies on the column order sub_id, crit_key, crit_value
      // set in create().
      String insertCriteria = "INSERT INTO criteria VALUES (?, ?,?)";
      PreparedStatement preparedStatement = connection.prepareStatement(insertCriteria);
      // getCriteria is a Map, so each key appears once per subscription and gives one insert per
      // entry.
      for (Map.Entry<String, String> criterion : subscription.getCriteria().entrySet()) {
        preparedStatement.setInt(1, subs_id);
        preparedStatement.setString(2, criterion.getKey());
        preparedStatement.setString(3, criterion.getValue());
        preparedStatement.executeUpdate();
      }
      // On an exception, the catch block below rolls back and turns autocommit back on.
      connection.commit();
      connection.setAutoCommit(true);
    }
    catch (SQLException e) {
      e.printStackTrace();
      try {
        connection.rollback();
        connection.setAutoCommit(true);
      }
      catch (SQLException e2) {
        e2.printStackTrace();
      }
    }
  }

  // get all subscriptions that belong to one user
  public List<Subscription> getSubscriptions(String userId) {
    // Groups rows like readSubscriptions but only for one user, and sets the subscriber id from
    // the argument. On a SQLException it returns whatever was collected before the failure.
    LinkedList<Subscription> result = new LinkedList<Subscription>();
    String findSubscriptionsForUser =
            "SELECT  s.sub_id, s.display_name, crit_key, crit_value " + "FROM subscriptions AS s "
            + "JOIN criteria AS c ON s.sub_id = c.sub_id " + "WHERE user_id = ? "
            + "ORDER BY s.sub_id";

    PreparedStatement statement;
    try {
      statement = connection.prepareStatement(findSubscriptionsForUser);
      statement.setString(1, userId);

      ResultSet resultSet = statement.executeQuery();
      int previousSubId = -1;
      Subscription subscription = null;
      while (resultSet.next()) {
        int subId = resultSet.getInt(1);
        String displayName = resultSet.getString(2);
        String critKey = resultSet.getString(3);
        String critValue = resultSet.getString(4);

        // sub id changed -> add subscription to resultset and create new one
        if (previousSubId != subId) {
          if (subscription != null) {
            result.add(subscription);
          }
          // Unlike readSubscriptions, this uses the no-argument Subscription constructor.
          subscription = new Subscription();
          subscription.setId(subId);
          subscription.setSubscriberId(userId);
          subscription.setDisplayName(displayName);
          previousSubId = subId;
        }
        subscription.add(critKey, critValue);
      }
      if (subscription != null) {
        result.add(subscription);
      }
      return result;
    }
    catch (SQLException e) {
      e.printStackTrace();
    }
    return result;
  }

  public RecordStore getRecordStore() {
    return recordStore;
  }

  public void setRecordStore(RecordStore recordStore) {
    this.recordStore = recordStore;
  }

  /**
   * Reads every subscription on each call. A subscription matches only when all of its criteria
   * match, and each subscriber id is listed once, in order of first match. Example: two
   * subscriptions of user u that both match give ["u"].
   */
  public List<String> findSubscribers(Record record) {
    List<String> matchedSubs = new LinkedList<String>();
    try {
      List<Subscription> subscriptions = readSubscriptions();
      logger.debug("subscriptions: {}", subscriptions);
      // search for subscribers that match their declared criteria with the
      // new annotation
      for (Subscription sub : subscriptions) {
        boolean allMatch = true;
        for (Map.Entry<String, String> criterion : sub.getCriteria().entrySet()) {
          // The first failing criterion ends the check, so the remaining criteria are not
          // evaluated.
          if (!matches(criterion, record)) {
            allMatch = false;
            break;
          }
        }
        // if subscription matches, subscriber's ID is added to the list of
        // subscribers
        if (allMatch && !matchedSubs.contains(sub.getSubscriberId())) {
          matchedSubs.add(sub.getSubscriberId());
        }
      }
        return matchedSubs;

    }
    catch (SQLException e) {
      // Only readSubscriptions throws SQLException here, and it fails before anything is matched,
      // so this path returns an empty list.
      logger.debug("Exception while finding subscribers", e);
    }
    return matchedSubs;

  }

  // check criterion for match of the given record
  private boolean matches(Map.Entry<String, String> criterion, Record record) {

    // Institute, collection and object id compare the record's GUID parts by exact equality.
    // Species lowercases only the record's scientific name, so "Abies alba" contains "alba" but
    // not "Alba". Country and family are case-sensitive substring checks. An unknown key is logged
    // and gives false.
    boolean matches = false;

    String key = criterion.getKey();
    if (key.equals(SubscriptionType.INSTITUTE.getValue())) {
      // criterion was defined as institute (authority)
      String institute = record.getRecordGUID().getAuthority();
      matches = institute.equals(criterion.getValue());
    } else if (key.equals(SubscriptionType.COLLECTION.getValue())) {
      // criterion was defined as namespace
      String collection = record.getRecordGUID().getNamespace();
      matches = collection.equals(criterion.getValue());
    } else if (key.equals(SubscriptionType.OBJECTID.getValue())) {
      String objectid = record.getRecordGUID().getObjectid();
      matches = objectid.equals(criterion.getValue());
    }// else if criterion was defined by species
    else if (key.equals(SubscriptionType.SPECIES.getValue())) {
      String scientificName = record.getScientificName().toLowerCase();
      matches = scientificName.contains(criterion.getValue());
    } else if (key.equals(SubscriptionType.GATHERING_COUNTRY.getValue())) {
      String country = record.getGatheringCountryName();
      matches = country.contains(criterion.getValue());
    }
    // if criterion was defined by family
    else if (key.equals(SubscriptionType.FAMILY.getValue())) {
      String family = record.getHigherTaxonName();
      matches = family.contains(criterion.getValue());
    } else {
      logger.error("unknown subscription type: " + criterion.getKey());
    }
    return matches;
  }

  // delete subscription with the given id and its criteria
  public void remove(Subscription subscription) {
    // setting the ID before invocation of this method is needed
    String deleteSubscription = "DELETE FROM subscriptions WHERE sub_id = ?";
    // Criteria are deleted before their subscription, so no criterion is left pointing at a
    // deleted sub_id. Only subscription.getId is used.
    String deleteCriteria = "DELETE FROM criteria WHERE sub_id = ? ";
    PreparedStatement statementDeleteSubs = null;
    PreparedStatement statementDeleteCrit = null;
    try {
      int subId = subscription.getId();
      statementDeleteSubs = connection.prepareStatement(deleteSubscription);
      statementDeleteCrit = connection.prepareStatement(deleteCriteria);
      statementDeleteSubs.setInt(1, subId);
      statementDeleteCrit.setInt(1, subId);
      statementDeleteCrit.executeUpdate();
      statementDeleteSubs.executeUpdate();

    }
    catch (SQLException e) {
      e.printStackTrace();
    } finally {
      // Both statements are closed whether the deletes succeed or fail.
      try {
        statementDeleteCrit.close();
        statementDeleteSubs.close();
      }
      catch (SQLException e) {
        e.printStackTrace();
      }

    }
  }

  // check whether the user already has a subscription with the same criteria
  public boolean exists(Subscription subscription) {
    // read sub IDs from table that correspond to user ID
    // then read the criteria by sub id and match
    String query = "SELECT DISTINCT sub_id FROM subscriptions WHERE user_id = ?";
    // For each of the user's sub_ids, that subscription's stored criteria are collected into a map
    // and compared with the new subscription's criteria. Display names are ignored. Example:
    // stored {k1=a, k2=b} equals new {k2=b, k1=a}, so the result is true.
    String query2 = "SELECT crit_key, crit_value from criteria Where sub_id = ?";

    try {
      PreparedStatement statement = connection.prepareStatement(query);
      PreparedStatement statement2 = connection.prepareStatement(query2);
      ResultSet result, result2;
      statement.setString(1, subscription.getSubscriberId());
      result = statement.executeQuery();

      while (result.next()) {
        int sub_id = result.getInt(1);
        statement2.setInt(1, sub_id);
        result2 = statement2.executeQuery();
        // Built anew for each stored subscription, so criteria from one subscription never mix
        // with another's.
        TreeMap<String, String> treeMap = new TreeMap<String, String>();
        while (result2.next()) {
          treeMap.put(result2.getString(1), result2.getString(2));
        }
        // Map equality compares contents only, so insertion order does not affect the result.
        TreeMap<String, String> treeMap2 = new TreeMap<String, String>(subscription.getCriteria());
        if (treeMap.equals(treeMap2)) {

          result.close();
          result2.close();
          statement.close();
          statement2.close();
          return true;
        }
      }
      statement.close();
      statement2.close();
      return false;
    }
    catch (SQLException e) {
      e.printStackTrace();
    }
    return false;
  }

  /**
   * Returns all subscriptions.
   * @return all subscriptions
   */
  protected List<Subscription> all() {
    // Returns an empty list instead of throwing when reading fails.
    try {
      return readSubscriptions();
    }
    catch (SQLException e) {
      logger.error("unable to fetch all subscriptions", e);
      return Collections.emptyList();
    }
  }
}
