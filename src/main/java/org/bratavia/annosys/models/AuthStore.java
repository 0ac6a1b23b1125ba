/*
 * Keeps users (subjects), roles, permissions and the links between them in six SQLite tables, and
 * hands them to the rest of the program as value objects or as raw result sets. Each store
 * instance holds one lazily opened JDBC connection that every method goes through, and it also
 * poses as a DataSource that returns that same connection. SQL is mostly built as text, with
 * values quoted through escape; the three link update methods also bind one parameter. Writes fire
 * property change events named after the table or property they touch, and a change to a subject's
 * name or institution also rebuilds the matching agent in the annotation store. The constructor
 * creates the tables on first use, and updateToCurrentVersion moves data from an older three-table
 * layout into the current one.
 */
package org.bratavia.annosys.models;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URI;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.sql.DataSource;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.shiro.subject.Subject;
import org.bratavia.annosys.security.shiro.ApacheSHA1PasswordService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.sqlite.SQLiteJDBCLoader;
import org.xml.sax.SAXException;

/**
 * Extends the bean base class, whose firePropertyChange the write methods use to tell listeners
 * about changes. It implements DataSource so that code expecting a DataSource can draw the store's
 * own connection; the DataSource methods at the end of the class return fixed values.
 */
public class AuthStore
        extends AbstractJavaBeansObject
        implements DataSource {

    static final Logger logger = LoggerFactory.getLogger(AuthStore.class);

    /**
     * Shared default store, built by the no-argument getInstance; stores returned by
     * getInstance(String) are never kept here.
     */
    private static AuthStore instance;
    /**
     * The single connection every query, update and metadata call uses; null until getConnection
     * first runs, and replaced whenever it is found closed.
     */
    private Connection authDBConn = null;
    /**
     * JDBC URL of the database, fixed in the constructor and reused on every reconnect.
     */
    private String authDBConnURL = null;
    /**
     * Static, so every store hashes credentials with the same service; add, addSubjects and both
     * subject update methods pass credentials through it before writing them.
     */
    private static ApacheSHA1PasswordService apacheSHA1PasswordService = new ApacheSHA1PasswordService();

    // AuthStore DB properties
    public static final String subjectsTable = "subjects";
    /**
     * With subjectsTable above, these name the six tables that exists, create and remove each
     * handle one by one, so a new table has to be added to all three.
     */
    public static final String rolesTable = "roles";
    public static final String permissionsTable = "permissions";
    public static final String subjectRolesTable = "subjectRoles";
    public static final String rolePermissionsTable = "rolePermissions";
    public static final String subjectPermissionsTable = "subjectPermissions";

    /**
     * Column names shared by the CREATE statements, the inserts and the lookups. The link tables
     * reuse uid, role and permission, which is what lets the nested IN queries match link rows to
     * subject, role and permission rows.
     */
    public static final String tableColumn_uid = "uid";
    public static final String tableColumn_type = "type";
    public static final String tableColumn_credential = "credential";
    public static final String tableColumn_resourceId = "resourceId";
    public static final String tableColumn_name = "name";
    public static final String tableColumn_mailbox = "mailbox";
    public static final String tableColumn_institution = "institution";
    public static final String tableColumn_description = "description";
    public static final String tableColumn_status = "status";
    public static final String tableColumn_role = "role";
    public static final String tableColumn_permission = "permission";

    static {
        try {
            // Loading the SQLite driver class registers it with DriverManager, which getConnection
            // relies on. A failure is only logged here, so it shows up later as a failed
            // connection.
            Class.forName("org.sqlite.JDBC").newInstance();
        } catch (ClassNotFoundException | InstantiationException | IllegalAccessException e) {
            logger.error("JDBC driver initialisation failed.", e);
        }
    }

    /**
     * The configured auth database URL is the default and a non-null connURL replaces it. exists()
     * opens the connection as a side effect; when any one of the six tables is missing, create()
     * drops whichever of them exist and builds all six empty, so a partly present schema loses its
     * data.
     */
    private AuthStore(String connURL) throws AuthStoreException {
        authDBConnURL = Config.getInstance().getAuthDB();
        if (connURL != null)
            authDBConnURL = connURL;
        if (exists() == false) {
            create();
            logger.info("AuthStore created : " + authDBConnURL);
        }
    }

    /**
     * Builds a fresh store on every call, each with its own connection and its own schema check;
     * the shared instance is neither read nor set.
     */
    public static AuthStore getInstance(String connURL) throws AuthStoreException {
        return new AuthStore(connURL);
    }

    /**
     * Lazily builds the shared store from the configured URL on the first call and returns that
     * same object afterwards.
     */
    public static AuthStore getInstance() throws AuthStoreException {
        if (instance == null) {
            instance = new AuthStore(null);
        }
        return instance;
    }

    /**
     * Opens the connection on first use and reopens it after it has been closed, so close() does
     * not end the store's use. A failure is logged, not thrown, and the field keeps its old value:
     * null before any success, or the closed connection, so callers then fail on that value
     * instead. The log line reports whether the SQLite driver runs its native library or pure
     * Java.
     */
    public Connection getConnection() {
        try {
            if (authDBConn == null || authDBConn.isClosed()) {
                authDBConn = DriverManager.getConnection(authDBConnURL);
                logger.info(String.format("AuthStore established connection to database %s running in mode %S", authDBConnURL, SQLiteJDBCLoader.isNativeMode() ? "native" : "pure-java"));
            }
        } catch (SQLException e) {
            logger.error("Connection to database " + authDBConnURL + " failed.", e);
        } catch (Exception e) {
            logger.error("Connection to database " + authDBConnURL + " failed.", e);
        }
        return authDBConn;
    }

    /**
     * The user name and password are ignored; the store's own connection is returned as for the
     * no-argument form.
     */
    @Override
    public Connection getConnection(String username, String password) {
        return getConnection();
    }

    /**
     * Runs a complete SQL string with no bound parameters. The returned result set stays tied to
     * the shared connection; the caller must close it, and through closeOnCompletion that also
     * closes the statement. An SQLException is rethrown wrapped together with the query text.
     */
    private ResultSet executeQuery(String query) throws AuthStoreException {
        logger.debug("executeQuery({})", query);
        try {
            PreparedStatement statement = getConnection().prepareStatement(query);
            // The statement is closed with the result set, which the caller closes.
            statement.closeOnCompletion();
            return statement.executeQuery();
        } catch (SQLException e) {
            throw new AuthStoreException("Error executing query \n" + query + ".", e);
        }
    }

    /**
     * Binds each extra argument to a placeholder in order, the first argument to the first
     * question mark, and returns the affected row count. The statement is closed on return by
     * try-with-resources. With no arguments the string must carry its values inline, which is how
     * every caller except the three link update methods uses it.
     */
    private int executeUpdate(String update, Object... parameters) throws AuthStoreException {
        logger.debug("executeUpdate({})", update);
        try (PreparedStatement statement = getConnection().prepareStatement(update)) {
            for (int i = 0; i < parameters.length; i++) {
                statement.setObject(i + 1, parameters[i]);
            }
            return statement.executeUpdate();
        } catch (SQLException e) {
            throw new AuthStoreException("Error executing update \n" + update + ".", e);
        }
    }

    // Doubles single quotes so that a value can be embedded in an SQL string literal.
    private static String escape(Object value) {
        // For example O'Brien becomes O''Brien, which between the surrounding quotes reads back as
        // the original text. A null value comes out as the four letters null, through
        // String.valueOf.
        return String.valueOf(value).replace("'", "''");
    }

    // Inserts the rows of values; with no rows there is nothing to insert, and SQL has no INSERT
    // without VALUES.
    private void insertInto(String table, List<String> columns, List<Object> values) throws AuthStoreException {
        // The link batch methods rely on this check, since they can filter every row of a
        // collection out as already stored.
        if (values.isEmpty() == false) {
            executeUpdate(getInsertIntoQueryString(table, columns, values));
        }
    }

    /**
     * Builds an INSERT in one of two shapes. Scalar values form one row: columns [uid, name] with
     * values [a, b] give INSERT INTO t (uid,name) VALUES ('a','b'). List values form one row each:
     * [[a, b], [c, d]] give VALUES ('a','b'),('c','d'). Every value is quoted as text, and the
     * number of values is not checked against the number of columns.
     */
    private String getInsertIntoQueryString(String table, List<String> columns, List<Object> values) {
        String result = "INSERT INTO " + table;
        // A null or empty column list omits the column clause, so the values must then follow the
        // table's own column order.
        if (columns != null && columns.isEmpty() == false) {
            result += " (";
            Iterator<String> columnsIterator = columns.iterator();
            while (columnsIterator.hasNext()) {
                String column = columnsIterator.next();
                result += column;
                if (columnsIterator.hasNext()) {
                    result += ",";
                }
            }
            result += ")";
        }
        // Null or empty values leave out the VALUES clause altogether; insertInto keeps that from
        // reaching the database for the batch callers.
        if (values != null && values.isEmpty() == false) {
            result += " VALUES ";
            Iterator<Object> valuesIterator = values.iterator();
            boolean flagMultiValue = false;
            int valueIndex = 0;
            while (valuesIterator.hasNext()) {
                Object value = valuesIterator.next();
                // Each list is one row in parentheses. valueIndex counts rows so that a comma goes
                // before every row except the first; it is raised twice per list, which still
                // leaves it above zero after the first row.
                if (value instanceof List) {
                    flagMultiValue = true;
                    if (valueIndex++ > 0)
                        result += ",";
                    result += "(";
                    int listIndex = 0;
                    // Elements are turned into text with toString and quoted; a comma follows
                    // every element except the last, found by comparing the count so far with the
                    // list size.
                    for (Object listValue : (List) value) {
                        result += "'" + escape(listValue.toString()) + "'";
                        listIndex++;
                        if (listIndex < ((List) value).size())
                            result += ",";
                    }
                    result += ")";
                } else {
                    // Scalar values all share one row: the opening parenthesis comes before the
                    // first value, and the closing one is added after the loop when no list was
                    // seen.
                    if (valueIndex == 0)
                        result += "(";
                    // A null scalar is written as an empty string literal, not SQL NULL, so the
                    // column later reads back as an empty string rather than null.
                    if (value == null) {
                        result += "''";
                    } else {
                        result += "'" + escape(value) + "'";
                    }
                    if (valuesIterator.hasNext())
                        result += ",";
                }
                valueIndex++;
            }
            // List rows close their own parentheses, so the closing one here is only for a scalar
            // row.
            if (flagMultiValue == false)
                result += ")";
        }
        return result;
    }

    /**
     * Joins column and value pairs as col='value' separated by a comma and a space: [name, status]
     * with [Ann, 1] gives name='Ann', status='1'. A null or empty column list, a null value list
     * or lists of different sizes give an empty string.
     */
    private String getColumnValueListQueryString(List<String> columns, List<Object> values) {
        String result = "";
        if (columns != null && columns.isEmpty() == false
                && values != null && values.size() == columns.size()) {
            for (int i = 0; i < columns.size(); i++) {
                if (i > 0) {
                    result += ", ";
                }
                result += columns.get(i) + "='" + escape(values.get(i).toString()) + "'";
            }
        }
        return result;
    }

    /**
     * Builds UPDATE table SET ... WHERE ...; each clause is left out when its lists are missing,
     * empty or of unequal length. For example, set [credential] with [h] and where [uid] with [u]
     * give UPDATE subjects SET credential='h' WHERE uid='u';.
     */
    private String getUpdateQueryString(String table,
            List<String> setColumns, List<Object> setValues, List<String> whereColumns, List<Object> whereValues) {
        logger.debug("getUpdateQueryString({},{})", table, setColumns + ", " + setValues + ", " + whereColumns + ", " + whereValues);
        String result = "UPDATE " + table;
        if (setColumns != null && setColumns.isEmpty() == false
                && setValues != null && setValues.size() == setColumns.size()) {
            result += " SET ";
            result += getColumnValueListQueryString(setColumns, setValues);
        }
        if (whereColumns != null && whereColumns.isEmpty() == false
                && whereValues != null && whereValues.size() == whereColumns.size()) {
            result += " WHERE ";
            result += getColumnValueListQueryString(whereColumns, whereValues);
        }
        result += ";";
        logger.debug("getUpdateQueryString().returns {}", result);
        return result;
    }

    /**
     * Reads one column of the row the result set currently points at; the cursor is not moved, so
     * the caller must already have called next(). A read before the first row fails with an
     * SQLException, rethrown wrapped.
     */
    private String getFirstRowAsString(ResultSet resultSet, String column) throws AuthStoreException {
        logger.debug("getString({},{})", resultSet, column);
        String result;
        try {
            result = resultSet.getString(column);
        } catch (SQLException e) {
            throw new AuthStoreException("Error getting column " + column + "from result set " + resultSet + ".", e);
        }
        return result;
    }

    /**
     * Walks every remaining row and collects the column. Being a HashSet, repeated values appear
     * once and row order is lost; an empty result set gives an empty set.
     */
    private Set<String> getRowsAsString(ResultSet resultSet, String column) throws AuthStoreException {
        logger.debug("getColumn({},{})", resultSet, column);
        Set<String> result = new HashSet<>();
        try {
            while (resultSet.next()) {
                result.add(resultSet.getString(column));
            }
        } catch (SQLException e) {
            throw new AuthStoreException("Error getting column " + column + "from result set " + result + ".", e);
        }
        return result;
    }

    /**
     * Integer form of the current-row read; getInt gives 0 for SQL NULL, so the boxed result is
     * never null.
     */
    private Integer getFirstRowAsInt(ResultSet resultSet, String column) throws AuthStoreException {
        logger.debug("getFirstRowAsInt({},{})", resultSet, column);
        Integer result;
        try {
            result = resultSet.getInt(column);
        } catch (SQLException e) {
            throw new AuthStoreException("Error getting column " + column + "from result set " + resultSet + ".", e);
        }
        return result;
    }

    /**
     * Integer counterpart of getRowsAsString: NULL cells add 0, and duplicates collapse to one
     * entry.
     */
    private Set<Integer> getRowsAsInt(ResultSet resultSet, String column) throws AuthStoreException {
        logger.debug("getColumn({},{})", resultSet, column);
        Set<Integer> result = new HashSet<>();
        try {
            while (resultSet.next()) {
                result.add(resultSet.getInt(column));
            }
        } catch (SQLException e) {
            throw new AuthStoreException("Error getting column " + column + "from result set " + result + ".", e);
        }
        return result;
    }

    /**
     * Wraps a single item in a new mutable HashSet; a null item becomes the set's only element.
     */
    private Set<String> toSet(String item) {
        HashSet<String> result = new HashSet<>();
        result.add(item);
        return result;
    }

    /**
     * Goes through getConnection, which reopens a closed connection first, so this returns true
     * only when that reopen has failed and the old closed connection is handed back.
     */
    public boolean isClosed() throws AuthStoreException {
        try {
            return getConnection().isClosed();
        } catch (SQLException e) {
            throw new AuthStoreException("Error calling getConntection.isClosed().", e);
        }
    }

    /**
     * Closes the current connection and returns this for chaining. Because isClosed() reconnects
     * first, a store that was already closed is reopened and closed again; the next query opens a
     * new connection.
     */
    public AuthStore close() throws AuthStoreException {
        if (isClosed() == false) {
            try {
                getConnection().close();
            } catch (SQLException e) {
                throw new AuthStoreException("Error calling getConntection.close().", e);
            }
        }
        return this;
    }

    /**
     * True only if all six tables are present, each looked up by name through the JDBC metadata;
     * the &= chain makes a single missing table decisive. A metadata error is logged and counts as
     * not existing, which makes the constructor rebuild the schema.
     */
    public boolean exists() {
        boolean result = false;
        try {
            DatabaseMetaData md = getConnection().getMetaData();
            result = md.getTables(null, null, subjectsTable, null).next();
            result &= md.getTables(null, null, rolesTable, null).next();
            result &= md.getTables(null, null, permissionsTable, null).next();
            result &= md.getTables(null, null, subjectRolesTable, null).next();
            result &= md.getTables(null, null, rolePermissionsTable, null).next();
            result &= md.getTables(null, null, subjectPermissionsTable, null).next();
        } catch (SQLException e) {
            logger.error("AuthStore " + authDBConnURL + " not existing.", e);
        }
        return result;
    }

    /**
     * Drops all six tables through remove() before creating them, so on a populated store it
     * deletes every subject, role, permission and link. One statement runs the six CREATE commands
     * in order; a failure partway leaves the earlier tables created and the later ones missing,
     * which exists() then reports as false.
     */
    public AuthStore create() throws AuthStoreException {
        try {
            remove();
            Statement statement = getConnection().createStatement();
            createSubjectsTable(statement);
            createRolesTable(statement);
            createPermissionsTable(statement);
            createSubjectRolesTable(statement);
            createRolePermissionsTable(statement);
            createSubjectPermissionsTable(statement);
        } catch (SQLException e) {
            throw new AuthStoreException("Error creating AuthStore.", e);
        }
        return this;
    }

    /**
     * Creates agents in the annotation store from every subject row. The institution text names an
     * Organisation agent, found by name or created; the subject becomes a new Person agent whose
     * URI is the row's resourceId, tied to that organisation or to none when institution is NULL.
     * An error while reading rows is logged and ends the copy, leaving the agents made so far in
     * place.
     */
    public void copyTo(AnnotationStore annStore) {
        logger.debug("copyTo({})", annStore);
        String queryString = "SELECT * FROM " + subjectsTable;
        try {
            Statement statement = getConnection().createStatement();
            ResultSet subjectRS = statement.executeQuery(queryString);
            while (subjectRS.next()) {
                Agent organisation = null;
                String organisationName = subjectRS.getString(tableColumn_institution);
                logger.debug("copyTo().organisationName={}", organisationName);
                if (organisationName != null) {
                    // Lookup by type and name; when several organisations share the name, the
                    // first one listed is used and the duplicate is logged.
                    if (annStore.hasAgent("Organisation", organisationName, null) == false) {
                        organisation = Agent.newInstance(annStore, null, "Organisation", subjectRS.getString(tableColumn_institution), null);
                        logger.debug("copyTo().new organisation={}", organisation);
                    } else {
                        List<Agent> organisations = annStore.listAgents("Organisation", organisationName, null);
                        if (organisations.isEmpty() == false) {
                            if (organisations.size() > 1) {
                                logger.error("copyTo():More than one organisation found for {}\n{}", organisationName, organisations);
                            }
                            organisation = organisations.get(0);
                            logger.debug("copyTo().old organisation={}", organisation);
                        }
                    }
                }
                // Both newly made and existing organisations end up with the FOAF Group class; the
                // check keeps it from being added twice.
                if (organisation != null && organisation.hasAgentClass("Group") == false) {
                    organisation.getAgent().addClass("http://xmlns.com/foaf/0.1/Group");
                }
                // URI.create throws IllegalArgumentException for a resourceId that is not a valid
                // URI, and neither it nor the agent creation is wrapped here.
                Agent agentCreated = Agent.newInstance(annStore, URI.create(subjectRS.getString(tableColumn_resourceId)), "Person", subjectRS.getString(tableColumn_name), organisation);
                logger.debug("copyTo().agentCreated={}", agentCreated);
            }
        } catch (SQLException e) {
            logger.error("copyTo(" + annStore + ") Error querying auth store.", e);
        }
    }

    /**
     * Migrates an older layout, recognised by the tables users, roles_permissions and user_roles
     * all being present; with any of them missing the store counts as current and nothing changes.
     * The migration drops the two old link tables, builds the six current tables empty, copies
     * each user row into subjects and drops users last. Role links from the old layout are
     * therefore not carried over. Errors are logged or printed, never thrown.
     */
    public void updateToCurrentVersion() {
        try {
            DatabaseMetaData md = getConnection().getMetaData();
            if ((md.getTables(null, null, "users", null).next() == true
                    && md.getTables(null, null, "roles_permissions", null).next() == true
                    && md.getTables(null, null, "user_roles", null).next() == true)) {
                logger.info("AuthStore Release 2014.05.07 detected");
                // Closing first means the drops below run on a fresh connection, which
                // getConnection opens inside executeUpdate.
                close();
                // drop old tables
                executeUpdate("DROP TABLE IF EXISTS roles_permissions");
                logger.info("Dropped table roles_permissions.");
                executeUpdate("DROP TABLE IF EXISTS user_roles");
                logger.info("Dropped table user_roles.");
                // create current tables
                create();
                logger.info("Created current authstore tables.");
                // copy to current tables
                try {
                    ResultSet users = executeQuery("SELECT * FROM users");
                    logger.info("Copying users to subjects.");
                    // Each row goes through add(AuthStoreSubject), so every migrated user also
                    // fires its own "subjects" event; a uid seen twice stops the loop on the
                    // primary key.
                    while (users.next()) {
                        AuthStoreSubject authStoreSubject = new AuthStoreSubject(this);
                        authStoreSubject.setUid(users.getString("uid"));
                        authStoreSubject.setType(users.getString("type"));
                        authStoreSubject.setCredential(users.getString("credential"));
                        authStoreSubject.setResourceId(users.getString("resourceid"));
                        authStoreSubject.setName(users.getString("name"));
                        authStoreSubject.setMailbox(users.getString("mailbox"));
                        authStoreSubject.setInstitution(users.getString("institution"));
                        // Every migrated subject is stored with status 1, whatever the old row
                        // held.
                        authStoreSubject.setStatus(1);
                        add(authStoreSubject);
                        logger.info("Subject added: {}", authStoreSubject);
                    }
                    users.close();
                } catch (SQLException e) {
                    throw new AuthStoreException("Error getting original users data.", e);
                }
                // drop old table
                executeUpdate("DROP TABLE IF EXISTS users");
                logger.info("Dropped table users.");
            } else {
                logger.info("AuthStore version is up to date.");
            }
        } catch (SQLException e) {
            logger.error("AuthStore " + authDBConnURL + " not existing.", e);
        } catch (AuthStoreException e) {
            e.printStackTrace();
        }
    }

    /**
     * Subjects are keyed by uid, so a second row with the same uid is rejected by SQLite and
     * surfaces as an AuthStoreException from the inserting method. Every column, status included,
     * is declared STRING.
     */
    private AuthStore createSubjectsTable(Statement statement) throws SQLException {
        String createUsersTableString = "CREATE TABLE " + subjectsTable + " ("
                + tableColumn_uid + " STRING, "
                + tableColumn_type + " STRING, "
                + tableColumn_credential + " STRING, "
                + tableColumn_resourceId + " STRING, "
                + tableColumn_name + " STRING, "
                + tableColumn_mailbox + " STRING, "
                + tableColumn_institution + " STRING, "
                + tableColumn_description + " STRING, "
                + tableColumn_status + " STRING, "
                + "PRIMARY Key (uid) "
                + ");";
        statement.executeUpdate(createUsersTableString);
        return this;
    }

    /**
     * Roles are keyed by their name, so inserting a name already present is rejected.
     */
    private AuthStore createRolesTable(Statement statement) throws SQLException {
        String createRolesTableString = "CREATE TABLE " + rolesTable + "( "
                + tableColumn_role + " STRING, "
                + tableColumn_description + " STRING, "
                + "PRIMARY Key (role) "
                + ");";
        statement.executeUpdate(createRolesTableString);
        return this;
    }

    /**
     * Permissions are keyed by the permission text, so a duplicate is rejected.
     */
    private AuthStore createPermissionsTable(Statement statement) throws SQLException {
        String createPermissionsTableString = "CREATE TABLE " + permissionsTable + " ( "
                + tableColumn_permission + " STRING, "
                + tableColumn_description + " STRING, "
                + "PRIMARY Key (permission) "
                + ");";
        statement.executeUpdate(createPermissionsTableString);
        return this;
    }

    /**
     * No key on this link table: nothing in the schema stops duplicate uid and role pairs, and the
     * add methods guard against them with exists() checks instead.
     */
    private AuthStore createSubjectRolesTable(Statement statement) throws SQLException {
        String createUserRolesTableString = "CREATE TABLE " + subjectRolesTable + "( "
                + tableColumn_uid + " STRING, "
                + tableColumn_role + " STRING "
                + ");";
        statement.executeUpdate(createUserRolesTableString);
        return this;
    }

    /**
     * Same shape for role-permission links, without a key or a foreign reference, so a link may
     * name a role or permission that has no row of its own.
     */
    private AuthStore createRolePermissionsTable(Statement statement) throws SQLException {
        String createRolePermissionsTableString = "CREATE TABLE " + rolePermissionsTable + "( "
                + tableColumn_role + " STRING, "
                + tableColumn_permission + " STRING "
                + ");";
        statement.executeUpdate(createRolePermissionsTableString);
        return this;
    }

    /**
     * Direct subject-to-permission grants, again without a key; the lookups match them to
     * permission rows by their text.
     */
    private AuthStore createSubjectPermissionsTable(Statement statement) throws SQLException {
        String createUserPermissionsTableString = "CREATE TABLE " + subjectPermissionsTable + "( "
                + tableColumn_uid + " STRING , "
                + tableColumn_permission + " STRING "
                + ");";
        statement.executeUpdate(createUserPermissionsTableString);
        return this;
    }

    /**
     *
     * @param subject
     * @param records
     * @param all
     * @return true, if all (or at least one depending @all) of the records can
     * be curated by subject, false otherwise.
     */
    public boolean isCurator(Subject subject, List<Record> records, boolean all) {
        // Each record's GUID becomes curate:authority:namespace:objectid and is checked with
        // Shiro's isPermitted. With all false, the first permitted record ends the loop with true;
        // with all true, the first refused one ends it with false. For records [permitted,
        // refused] the answer is true when all is false and false when all is true. An empty list
        // gives false in both modes, since result starts false.
        boolean result = false;
        for (Record record : records) {
            GUID recordGUID = record.getRecordGUID();
            boolean permitted = subject.isPermitted("curate:" + recordGUID.getAuthority() + ":" + recordGUID.getNamespace() + ":" + recordGUID.getObjectid());
            if (all == false) {
                if (permitted) {
                    result = true;
                    break;
                }
            } else {
                if (permitted) {
                    result = true;
                } else {
                    result = false;
                    break;
                }
            }
        }
        return result;
    }

    /**
     *
     * @param subject
     * @param records
     * @return the list of the records curatable by subject.
     */
    public List<Record> listCuratorRecords(Subject subject, List<Record> records) {
        // Builds the same curate permission string per record and keeps those the subject is
        // permitted, in the order given; none permitted or an empty input gives an empty list.
        List<Record> result = new ArrayList<>();
        for (Record record : records) {
            GUID recordGUID = record.getRecordGUID();
            boolean permitted = subject.isPermitted("curate:" + recordGUID.getAuthority() + ":" + recordGUID.getNamespace() + ":" + recordGUID.getObjectid());
            if (permitted) {
                result.add(record);
            }
        }
        return result;
    }

    /**
     * For each GUID the record store lists, adds the curator roles and the curate permission
     * through the per-GUID overload. A SAX, IO or parser error while listing is printed and stops
     * the loop; store errors are handled inside the overload, so one failing GUID does not stop
     * the others.
     */
    public void addRolesAndPermissions(RecordStore store) throws AuthStoreException {
        logger.debug("addRolesAndPermissions({})", store);
        List<GUID> recordGUIDs;
        try {
            recordGUIDs = store.listRecordGUIDs(true, true);
            for (GUID recordGUID : recordGUIDs) {
                logger.debug("addRolesAndPermissions().recordGUID={}", recordGUID);
                addRolesAndPermissions(recordGUID, "curator", "curate");
                logger.info("addRolesAndPermissions().added roles and permissions for {}", recordGUID);
            }
        } catch (SAXException | IOException | ParserConfigurationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Worked example: authority A, namespace N and object id O with the prefixes curator and
     * curate give the roles curator:A and curator:A:N, the permission curate:A:N:O, and a link
     * from each of the two roles to that permission. Each of the five writes sits in its own try,
     * so a failing one is logged as a warning and the rest still run. Roles and permissions
     * already stored are skipped by the add methods.
     */
    public void addRolesAndPermissions(GUID recordGUID, String rolePrefix, String permissionPrefix) {
        logger.debug("addRolesAndPermissions({},{})", recordGUID, rolePrefix + ", " + permissionPrefix);
        AuthStoreRole roleAuthority = new AuthStoreRole(this);
        roleAuthority.setRole(rolePrefix + ":" + recordGUID.getAuthority());
        AuthStoreRole roleNamespace = new AuthStoreRole(this);
        roleNamespace.setRole(rolePrefix + ":" + recordGUID.getAuthority() + ":" + recordGUID.getNamespace());
        AuthStorePermission permissionObjectId = new AuthStorePermission(this);
        permissionObjectId.setPermission(permissionPrefix + ":" + recordGUID.getAuthority() + ":" + recordGUID.getNamespace() + ":" + recordGUID.getObjectid());
        try {
            add(roleAuthority);
            logger.debug("addRolesAndPermissions().added roleAuthority:{}", roleAuthority);
        } catch (AuthStoreException e) {
            logger.warn("addRolesAndPermissions().Could not add authority role {}", roleAuthority.getRole());
        }
        try {
            add(roleNamespace);
            logger.debug("addRolesAndPermissions().added roleNamespace:{}", roleNamespace);
        } catch (AuthStoreException e) {
            logger.warn("addRolesAndPermissions().Could not add namespace role {}", roleNamespace.getRole());
        }
        try {
            add(permissionObjectId);
            logger.debug("addRolesAndPermissions().added permissionObjectId:{}", permissionObjectId);
        } catch (AuthStoreException e) {
            logger.warn("addRolesAndPermissions().Could not add permission {}", permissionObjectId.getPermission());
        }
        try {
            AuthStoreRolePermission rolePermission = new AuthStoreRolePermission(roleAuthority, permissionObjectId);
            add(rolePermission);
            logger.debug("addRolesAndPermissions().added authStoreRolePermission:{}", rolePermission);
        } catch (AuthStoreException e) {
            logger.warn("addRolesAndPermissions().Could not add rolePermission ({},{})", roleAuthority.getRole(), permissionObjectId.getPermission());
        }
        try {
            AuthStoreRolePermission rolePermission = new AuthStoreRolePermission(roleNamespace, permissionObjectId);
            add(rolePermission);
            logger.debug("addRolesAndPermissions().added authStoreRolePermission:{}", rolePermission);
        } catch (AuthStoreException e) {
            logger.warn("addRolesAndPermissions().Could not add rolePermission ({},{})", roleNamespace.getRole(), permissionObjectId.getPermission());
        }
    }

    /**
     * Copies the whole content of another store into this one, base tables first and links after.
     * Subjects, roles and permissions go through the batch methods, which do not check for rows
     * already stored, so any key already present makes that batch's single INSERT fail and stops
     * this method there. The link batches skip pairs already present.
     */
    public AuthStore add(AuthStore authStore) throws AuthStoreException {
        addSubjects(authStore.getSubjects());
        addRoles(authStore.getRoles());
        addPermissions(authStore.getPermissions());
        addSubjectRoles(authStore.getSubjectRoles());
        addSubjectPermissions(authStore.getSubjectPermissions());
        addRolePermissions(authStore.getRolePermissions());
        return this;
    }

    /**
     * Inserts one subject with only the optional fields that are non-null, so omitted columns stay
     * NULL; uid and status are always written. There is no existence check, so an existing uid
     * makes the insert fail on the primary key. The credential is stored as the password service's
     * output, not as given.
     */
    public AuthStore add(AuthStoreSubject subject) throws AuthStoreException {
        logger.debug("add({})", subject);
        if (subject == null) {
            throw new AuthStoreException("subject parameter must not be null!");
        }
        if (subject.getUid() == null) {
            throw new AuthStoreException("subject's uid must not be null!");
        }
        List<String> columns = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        columns.add(tableColumn_uid);
        values.add(subject.getUid());
        if (subject.getType() != null) {
            columns.add(tableColumn_type);
            values.add(subject.getType());
        }
        if (subject.getCredential() != null) {
            columns.add(tableColumn_credential);
            values.add(apacheSHA1PasswordService.encryptPassword(subject.getCredential()));
        }
        if (subject.getResourceId() != null) {
            columns.add(tableColumn_resourceId);
            values.add(subject.getResourceId());
        }
        if (subject.getName() != null) {
            columns.add(tableColumn_name);
            values.add(subject.getName());
        }
        if (subject.getMailbox() != null) {
            columns.add(tableColumn_mailbox);
            values.add(subject.getMailbox());
        }
        if (subject.getInstitution() != null) {
            columns.add(tableColumn_institution);
            values.add(subject.getInstitution());
        }
        if (subject.getDescription() != null) {
            columns.add(tableColumn_description);
            values.add(subject.getDescription());
        }
        columns.add(tableColumn_status);
        values.add(subject.getStatus());
        executeUpdate(getInsertIntoQueryString(subjectsTable, columns, values));
        // Listeners get this one subject as the new value of "subjects", with null as the old
        // value.
        firePropertyChange("subjects", null, subject);
        return this;
    }

    /**
     * Inserts a role unless an equal one is stored already; equality is AuthStoreRole's own
     * equals, tested against a full read of the roles table. An empty description is treated like
     * null and leaves that column NULL.
     */
    public AuthStore add(AuthStoreRole role) throws AuthStoreException {
        logger.debug("add({})", role);
        if (role == null) {
            throw new AuthStoreException("role parameter must not be null!");
        }
        if (role.getRole() == null) {
            throw new AuthStoreException("role must not be null!");
        }
        if (exists(role) == false) {
            List<String> columns = new ArrayList<>();
            List<Object> values = new ArrayList<>();
            columns.add(tableColumn_role);
            // The role object itself goes into the value list, not getRole(); the insert builder
            // turns it into text with String.valueOf, so the stored text is that object's string
            // form.
            values.add(role);
            if (role.getDescription() != null && role.getDescription().isEmpty() == false) {
                columns.add(tableColumn_description);
                values.add(role.getDescription());
            }
            executeUpdate(getInsertIntoQueryString(rolesTable, columns, values));
            firePropertyChange("roles", null, role);
            logger.debug("Added Role {} to AuthStore", role);
        } else {
            logger.debug("Role {} already exists in AuthStore", role);
        }
        return this;
    }

    /**
     * Same pattern as for roles: an equal permission already stored means nothing is written, and
     * the description is written only when non-empty.
     */
    public AuthStore add(AuthStorePermission permission) throws AuthStoreException {
        logger.debug("add({})", permission);
        if (permission == null) {
            throw new AuthStoreException("permission parameter must not be null!");
        }
        if (permission.getPermission() == null) {
            throw new AuthStoreException("permission must not be null!");
        }
        if (exists(permission) == false) {
            List<String> columns = new ArrayList<>();
            List<Object> values = new ArrayList<>();
            columns.add(tableColumn_permission);
            // The permission object itself, not getPermission(), is passed, so the builder stores
            // its string form.
            values.add(permission);
            if (permission.getDescription() != null && permission.getDescription().isEmpty() == false) {
                columns.add(tableColumn_description);
                values.add(permission.getDescription());
            }
            executeUpdate(getInsertIntoQueryString(permissionsTable, columns, values));
            firePropertyChange("permissions", null, permission);
            logger.debug("Added Permission {} to AuthStore", permission);
        } else {
            logger.debug("Permission {} already exists in AuthStore", permission);
        }
        return this;
    }

    /**
     * Inserts one uid and role link unless an equal link is already stored. Null uid and null role
     * are rejected first, so the later test only decides whether an empty role string is written;
     * it is not, which leaves that column NULL.
     */
    public AuthStore add(AuthStoreSubjectRole subjectRole) throws AuthStoreException {
        logger.debug("add({})", subjectRole);
        if (subjectRole == null) {
            throw new AuthStoreException("subjectRole parameter must not be null!");
        }
        if (subjectRole.getUid() == null) {
            throw new AuthStoreException("uid must not be null!");
        }
        if (subjectRole.getRole() == null) {
            throw new AuthStoreException("role must not be null!");
        }
        if (exists(subjectRole) == false) {
            logger.debug("add().subjectRole does not exists -> update");
            // getInstance() here is the shared default store, not necessarily this object, and the
            // argument is evaluated even with debug logging off, so it builds the shared store
            // when none exists yet.
            logger.debug("add().propertyChangeListeners={}", getInstance().listPropertyChangeListeners());
            List<String> columns = new ArrayList<>();
            List<Object> values = new ArrayList<>();
            columns.add(tableColumn_uid);
            values.add(subjectRole.getUid());
            if (subjectRole.getRole() != null && subjectRole.getRole().isEmpty() == false) {
                columns.add(tableColumn_role);
                values.add(subjectRole.getRole());
            }
            executeUpdate(getInsertIntoQueryString(subjectRolesTable, columns, values));
            firePropertyChange("subjectRoles", null, subjectRole);
            logger.debug("Added SubjectRole {} to AuthStore", subjectRole);
        } else {
            logger.debug("SubjectRole {} already exists in AuthStore", subjectRole);
        }
        return this;
    }

    /**
     * Same as the subject-role add, for uid and permission links; an empty permission string
     * leaves that column NULL.
     */
    public AuthStore add(AuthStoreSubjectPermission subjectPermission) throws AuthStoreException {
        logger.debug("add({})", subjectPermission);
        if (subjectPermission == null) {
            throw new AuthStoreException("subjectRole parameter must not be null!");
        }
        if (subjectPermission.getUid() == null) {
            throw new AuthStoreException("uid must not be null!");
        }
        if (subjectPermission.getPermission() == null) {
            throw new AuthStoreException("permission must not be null!");
        }
        if (exists(subjectPermission) == false) {
            logger.debug("add().subjectPermission does not exists -> update");
            logger.debug("add().propertyChangeListeners={}", getInstance().listPropertyChangeListeners());
            List<String> columns = new ArrayList<>();
            List<Object> values = new ArrayList<>();
            columns.add(tableColumn_uid);
            values.add(subjectPermission.getUid());
            if (subjectPermission.getPermission() != null && subjectPermission.getPermission().isEmpty() == false) {
                columns.add(tableColumn_permission);
                values.add(subjectPermission.getPermission());
            }
            executeUpdate(getInsertIntoQueryString(subjectPermissionsTable, columns, values));
            firePropertyChange("subjectPermissions", null, subjectPermission);
            logger.debug("Added SubjectPermission {} to AuthStore", subjectPermission);
        } else {
            logger.debug("SubjectPermission {} already exists in AuthStore", subjectPermission);
        }
        return this;
    }

    /**
     * Same for role and permission links; role and permission must be non-null, and an empty
     * permission is left NULL.
     */
    public AuthStore add(AuthStoreRolePermission rolePermission) throws AuthStoreException {
        logger.debug("add({})", rolePermission);
        if (rolePermission == null) {
            throw new AuthStoreException("rolePermission parameter must not be null!");
        }
        if (rolePermission.getRole() == null) {
            throw new AuthStoreException("role must not be null!");
        }
        if (rolePermission.getPermission() == null) {
            throw new AuthStoreException("permission must not be null!");
        }
        if (exists(rolePermission) == false) {
            logger.debug("add().rolePermission does not exists -> update");
            logger.debug("add().propertyChangeListeners={}", getInstance().listPropertyChangeListeners());
            List<String> columns = new ArrayList<>();
            List<Object> values = new ArrayList<>();
            columns.add(tableColumn_role);
            values.add(rolePermission.getRole());
            if (rolePermission.getPermission() != null && rolePermission.getPermission().isEmpty() == false) {
                columns.add(tableColumn_permission);
                values.add(rolePermission.getPermission());
            }
            executeUpdate(getInsertIntoQueryString(rolePermissionsTable, columns, values));
            firePropertyChange("rolePermissions", null, rolePermission);
            logger.debug("Added RolePermission {} to AuthStore", rolePermission);
        } else {
            logger.debug("RolePermission {} already exists in AuthStore", rolePermission);
        }
        return this;
    }

    /**
     * Links a subject to a role by writing the subject's uid and the role's name; both objects and
     * those two fields must be non-null. Unlike the single-link add, both columns are always
     * written, even when a value is empty.
     */
    public AuthStore add(AuthStoreSubject subject, AuthStoreRole role) throws AuthStoreException {
        logger.debug("add({},{})", subject, role);
        if (subject == null) {
            throw new AuthStoreException("subject parameter must not be null!");
        }
        if (subject.getUid() == null) {
            throw new AuthStoreException("subject's uid must not be null!");
        }
        if (role == null) {
            throw new AuthStoreException("role parameter must not be null!");
        }
        if (role.getRole() == null) {
            throw new AuthStoreException("role's role must not be null!");
        }
        AuthStoreSubjectRole subjectRole = new AuthStoreSubjectRole(this);
        if (exists(subjectRole) == false) {
            logger.debug("add().subjectRole does not exists -> update");
            logger.debug("add().propertyChangeListeners={}", getInstance().listPropertyChangeListeners());
            List<String> columns = new ArrayList<>();
            List<Object> values = new ArrayList<>();
            columns.add(tableColumn_uid);
            values.add(subject.getUid());
            columns.add(tableColumn_role);
            values.add(role.getRole());
            executeUpdate(getInsertIntoQueryString(subjectRolesTable, columns, values));
            firePropertyChange("subjectRoles", null, subjectRole);
            logger.debug("Added SubjectRole {} to AuthStore", subjectRole);
        } else {
            logger.debug("SubjectRoleRole {} already exists in AuthStore", subjectRole);
        }
        return this;
    }

    /**
     * Links a subject to a permission by uid and permission text; both objects and those fields
     * must be non-null, and both columns are always written.
     */
    public AuthStore add(AuthStoreSubject subject, AuthStorePermission permission) throws AuthStoreException {
        logger.debug("add({},{})", subject, permission);
        if (subject == null) {
            throw new AuthStoreException("subject parameter must not be null!");
        }
        if (subject.getUid() == null) {
            throw new AuthStoreException("subject's uid must not be null!");
        }
        if (permission == null) {
            throw new AuthStoreException("permission parameter must not be null!");
        }
        if (permission.getPermission() == null) {
            throw new AuthStoreException("permission's permission must not be null!");
        }
        AuthStoreSubjectPermission subjectPermission = new AuthStoreSubjectPermission(this);
        if (exists(subjectPermission) == false) {
            logger.debug("add().subjectPermission does not exists -> update");
            logger.debug("add().propertyChangeListeners={}", getInstance().listPropertyChangeListeners());
            List<String> columns = new ArrayList<>();
            List<Object> values = new ArrayList<>();
            columns.add(tableColumn_uid);
            values.add(subject.getUid());
            columns.add(tableColumn_permission);
            values.add(permission.getPermission());
            executeUpdate(getInsertIntoQueryString(subjectPermissionsTable, columns, values));
            firePropertyChange("subjectPermissions", null, subjectPermission);
            logger.debug("Added SubjectPermission {} to AuthStore", subjectPermission);
        } else {
            logger.debug("SubjectPermission {} already exists in AuthStore", subjectPermission);
        }
        return this;
    }

    /**
     * Links a role to a permission by their names; both objects and both names must be non-null,
     * and both columns are always written.
     */
    public AuthStore add(AuthStoreRole role, AuthStorePermission permission) throws AuthStoreException {
        logger.debug("add({},{})", role, permission);
        if (role == null) {
            throw new AuthStoreException("role parameter must not be null!");
        }
        if (role.getRole() == null) {
            throw new AuthStoreException("role's role must not be null!");
        }
        if (permission == null) {
            throw new AuthStoreException("permission parameter must not be null!");
        }
        if (permission.getPermission() == null) {
            throw new AuthStoreException("permission's permission must not be null!");
        }
        AuthStoreRolePermission rolePermission = new AuthStoreRolePermission(this);
        if (exists(rolePermission) == false) {
            List<String> columns = new ArrayList<>();
            List<Object> values = new ArrayList<>();
            columns.add(tableColumn_role);
            values.add(role.getRole());
            columns.add(tableColumn_permission);
            values.add(permission.getPermission());
            executeUpdate(getInsertIntoQueryString(rolePermissionsTable, columns, values));
            firePropertyChange("rolePermissions", null, rolePermission);
            logger.debug("Added RolePermission {} to AuthStore", rolePermission);
        } else {
            logger.debug("RolePermission {} already exists in AuthStore", rolePermission);
        }
        return this;
    }

    /**
     * Writes all subjects in one multi-row INSERT over all nine columns, so the batch succeeds or
     * fails as a whole. Null fields become empty strings rather than NULL, credentials go through
     * the password service, and status is written as decimal text: two subjects give VALUES
     * ('u1',...,'1'),('u2',...,'0'). No existence check is made, so one uid already stored, or
     * repeated in the collection, rejects the whole statement.
     */
    public AuthStore addSubjects(Collection<AuthStoreSubject> subjects) throws AuthStoreException {
        logger.debug("addSubjects({})", subjects);
        if (subjects == null || subjects.isEmpty()) {
            return this;
        }
        List<String> columns = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        columns.add(tableColumn_uid);
        columns.add(tableColumn_type);
        columns.add(tableColumn_credential);
        columns.add(tableColumn_resourceId);
        columns.add(tableColumn_name);
        columns.add(tableColumn_mailbox);
        columns.add(tableColumn_institution);
        columns.add(tableColumn_description);
        columns.add(tableColumn_status);
        for (AuthStoreSubject subject : subjects) {
            ArrayList<String> subjectValue = new ArrayList<>();
            subjectValue.add((subject.getUid() != null ? subject.getUid() : ""));
            subjectValue.add((subject.getType() != null ? subject.getType() : ""));
            subjectValue.add((subject.getCredential() != null ? apacheSHA1PasswordService.encryptPassword(subject.getCredential()) : ""));
            subjectValue.add((subject.getResourceId() != null ? subject.getResourceId() : ""));
            subjectValue.add((subject.getName() != null ? subject.getName() : ""));
            subjectValue.add((subject.getMailbox() != null ? subject.getMailbox() : ""));
            subjectValue.add((subject.getInstitution() != null ? subject.getInstitution() : ""));
            subjectValue.add((subject.getDescription() != null ? subject.getDescription() : ""));
            subjectValue.add(String.valueOf(subject.getStatus()));
            values.add(subjectValue);
        }
        executeUpdate(getInsertIntoQueryString(subjectsTable, columns, values));
        firePropertyChange("subjects", null, subjects);
        return this;
    }

    /**
     * One INSERT for all roles with their descriptions; role names already stored are not filtered
     * out, so a single duplicate rejects the whole batch.
     */
    public AuthStore addRoles(Collection<AuthStoreRole> roles) throws AuthStoreException {
        logger.debug("addRoles({})", roles);
        if (roles == null || roles.isEmpty()) {
            return this;
        }
        List<String> columns = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        columns.add(tableColumn_role);
        columns.add(tableColumn_description);
        for (AuthStoreRole role : roles) {
            ArrayList<String> roleValue = new ArrayList<>();
            roleValue.add(role.getRole());
            roleValue.add(role.getDescription());
            values.add(roleValue);
        }
        executeUpdate(getInsertIntoQueryString(rolesTable, columns, values));
        firePropertyChange("roles", null, roles);
        return this;
    }

    /**
     * One INSERT for all permissions with their descriptions; as with roles, one permission
     * already stored rejects the whole batch.
     */
    public AuthStore addPermissions(Collection<AuthStorePermission> permissions) throws AuthStoreException {
        logger.debug("addPermissions({})", permissions);
        if (permissions == null || permissions.isEmpty()) {
            return this;
        }
        List<String> columns = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        columns.add(tableColumn_permission);
        columns.add(tableColumn_description);
        for (AuthStorePermission permission : permissions) {
            ArrayList<String> permissionValue = new ArrayList<>();
            permissionValue.add(permission.getPermission());
            permissionValue.add(permission.getDescription());
            values.add(permissionValue);
        }
        executeUpdate(getInsertIntoQueryString(permissionsTable, columns, values));
        firePropertyChange("permissions", null, permissions);
        return this;
    }

    /**
     * Collects only links not already stored, each checked against a full read of the table, and
     * writes them in a single INSERT; when all exist, insertInto writes nothing. The check does
     * not look within the collection itself, so a new pair given twice is inserted twice. The
     * event is fired even when nothing was written.
     */
    public AuthStore addSubjectRoles(Collection<AuthStoreSubjectRole> subjectRoles) throws AuthStoreException {
        logger.debug("add({})", subjectRoles);
        if (subjectRoles == null || subjectRoles.isEmpty()) {
            return this;
        }
        List<String> columns = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        columns.add(tableColumn_uid);
        columns.add(tableColumn_role);
        for (AuthStoreSubjectRole subjectRole : subjectRoles) {
            if (exists(subjectRole) == false) {
                ArrayList<String> subjectRoleValue = new ArrayList<>();
                subjectRoleValue.add(subjectRole.getUid());
                subjectRoleValue.add(subjectRole.getRole());
                values.add(subjectRoleValue);
                logger.debug("Added SubjectRole {} to AuthStore", subjectRole);
            } else {
                logger.debug("SubjectRole {} already exists in AuthStore", subjectRole);
            }
        }
        insertInto(subjectRolesTable, columns, values);
        firePropertyChange("subjectRoles", null, subjectRoles);
        return this;
    }

    /**
     * Same filtering and single INSERT for subject-permission links; the event fires even when
     * every link already existed.
     */
    public AuthStore addSubjectPermissions(Collection<AuthStoreSubjectPermission> subjectPermissions) throws AuthStoreException {
        logger.debug("add({})", subjectPermissions);
        if (subjectPermissions == null || subjectPermissions.isEmpty()) {
            return this;
        }
        List<String> columns = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        columns.add(tableColumn_uid);
        columns.add(tableColumn_permission);
        for (AuthStoreSubjectPermission subjectPermission : subjectPermissions) {
            if (exists(subjectPermission) == false) {
                ArrayList<String> subjectPermissionValue = new ArrayList<>();
                subjectPermissionValue.add(subjectPermission.getUid());
                subjectPermissionValue.add(subjectPermission.getPermission());
                values.add(subjectPermissionValue);
                logger.debug("Added SubjectPermission {} to AuthStore", subjectPermission);
            } else {
                logger.debug("SubjectPermission {} already exists in AuthStore", subjectPermission);
            }
        }
        insertInto(subjectPermissionsTable, columns, values);
        firePropertyChange("subjectPermissions", null, subjectPermissions);
        return this;
    }

    /**
     * Same filtering and single INSERT for role-permission links; the event carries the whole
     * collection, including links that were skipped.
     */
    public AuthStore addRolePermissions(Collection<AuthStoreRolePermission> rolePermissions) throws AuthStoreException {
        logger.debug("add({})", rolePermissions);
        if (rolePermissions == null || rolePermissions.isEmpty()) {
            return this;
        }
        List<String> columns = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        columns.add(tableColumn_role);
        columns.add(tableColumn_permission);
        for (AuthStoreRolePermission rolePermission : rolePermissions) {
            if (exists(rolePermission) == false) {
                ArrayList<String> rolePermissionValue = new ArrayList<>();
                rolePermissionValue.add(rolePermission.getRole());
                rolePermissionValue.add(rolePermission.getPermission());
                values.add(rolePermissionValue);
                logger.debug("Added SubjectPermission {} to AuthStore", rolePermission);
            } else {
                logger.debug("SubjectPermission {} already exists in AuthStore", rolePermission);
            }
        }
        insertInto(rolePermissionsTable, columns, values);
        firePropertyChange("rolePermissions", null, rolePermissions);
        return this;
    }

    /**
     * Links one subject to each role by uid and role name, skipping pairs already stored. A null
     * subject, null uid, or null or empty role list returns without writing or firing anything.
     * The event carries the roles collection as its new value.
     */
    public AuthStore addSubjectRoles(AuthStoreSubject subject, Collection<AuthStoreRole> roles) throws AuthStoreException {
        logger.debug("addSubjectRoles( {}, {})", subject, roles);
        if (subject == null || subject.getUid() == null || roles == null || roles.isEmpty()) {
            return this;
        }
        List<String> columns = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        columns.add(tableColumn_uid);
        columns.add(tableColumn_role);
        for (AuthStoreRole role : roles) {
            AuthStoreSubjectRole subjectRole = new AuthStoreSubjectRole(subject, role);
            if (exists(subjectRole) == false) {
                ArrayList<String> subjectRoleValue = new ArrayList<>();
                subjectRoleValue.add(subject.getUid());
                subjectRoleValue.add(role.getRole());
                values.add(subjectRoleValue);
                logger.debug("Added SubjectRole {} to AuthStore", subjectRole);
            } else {
                logger.debug("SubjectRole {} already exists in AuthStore", subjectRole);
            }
        }
        insertInto(subjectRolesTable, columns, values);
        firePropertyChange("subjectRoles", null, roles);
        return this;
    }

    /**
     * Grants one subject each permission by uid and permission text, skipping pairs already
     * stored; the same null and empty inputs return without a write or an event.
     */
    public AuthStore addSubjectPermissions(AuthStoreSubject subject, Collection<AuthStorePermission> permissions) throws AuthStoreException {
        logger.debug("addSubjectPermissions( {}, {})", subject, permissions);
        if (subject == null || subject.getUid() == null || permissions == null || permissions.isEmpty()) {
            return this;
        }
        List<String> columns = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        columns.add(tableColumn_uid);
        columns.add(tableColumn_permission);
        for (AuthStorePermission permission : permissions) {
            AuthStoreSubjectPermission subjectPermission = new AuthStoreSubjectPermission(subject, permission);
            if (exists(subjectPermission) == false) {
                ArrayList<String> subjectPermissionValue = new ArrayList<>();
                subjectPermissionValue.add(subject.getUid());
                subjectPermissionValue.add(permission.getPermission());
                values.add(subjectPermissionValue);
                logger.debug("Added SubjectPermission {} to AuthStore", subjectPermission);
            } else {
                logger.debug("SubjectPermission {} already exists in AuthStore", subjectPermission);
            }
        }
        insertInto(subjectPermissionsTable, columns, values);
        firePropertyChange("subjectPermissions", null, permissions);
        return this;
    }

    /**
     * Links one role to each permission by name, skipping pairs already stored; a null role, null
     * name, or null or empty permission list returns without a write or an event.
     */
    public AuthStore addRolePermissions(AuthStoreRole role, Collection<AuthStorePermission> permissions) throws AuthStoreException {
        logger.debug("addRolePermissions( {}, {})", role, permissions);
        if (role == null || role.getRole() == null || permissions == null || permissions.isEmpty()) {
            return this;
        }
        List<String> columns = new ArrayList<>();
        List<Object> values = new ArrayList<>();
        columns.add(tableColumn_role);
        columns.add(tableColumn_permission);
        for (AuthStorePermission permission : permissions) {
            AuthStoreRolePermission rolePermission = new AuthStoreRolePermission(role, permission);
            if (exists(rolePermission) == false) {
                ArrayList<String> rolePermissionValue = new ArrayList<>();
                rolePermissionValue.add(role.getRole());
                rolePermissionValue.add(permission.getPermission());
                values.add(rolePermissionValue);
                logger.debug("Added RolePermission {} to AuthStore", rolePermission);
            } else {
                logger.debug("RolePermission {} already exists in AuthStore", rolePermission);
            }
        }
        insertInto(rolePermissionsTable, columns, values);
        firePropertyChange("rolePermissions", null, permissions);
        return this;
    }

    /**
     * Reads the whole subjects table into objects and tests membership with AuthStoreSubject's
     * equals, so each call costs a full table read.
     */
    public boolean exists(AuthStoreSubject subject) throws AuthStoreException {
        return getSubjects().contains(subject);
    }

    /**
     * Full read of the roles table, then membership by AuthStoreRole's equals.
     */
    public boolean exists(AuthStoreRole role) throws AuthStoreException {
        return getRoles().contains(role);
    }

    /**
     * Full read of the permissions table, then membership by AuthStorePermission's equals.
     */
    public boolean exists(AuthStorePermission permission) throws AuthStoreException {
        return getPermissions().contains(permission);
    }

    /**
     * Full read of subjectRoles; the batch link methods call this once per element, so a batch of
     * n links reads the table n times.
     */
    public boolean exists(AuthStoreSubjectRole subjectRole) throws AuthStoreException {
        return getSubjectRoles().contains(subjectRole);
    }

    /**
     * Full read of subjectPermissions, then membership by equals.
     */
    public boolean exists(AuthStoreSubjectPermission subjectPermission) throws AuthStoreException {
        return getSubjectPermissions().contains(subjectPermission);
    }

    /**
     * Full read of rolePermissions, then membership by equals.
     */
    public boolean exists(AuthStoreRolePermission rolePermission) throws AuthStoreException {
        return getRolePermissions().contains(rolePermission);
    }

    /**
     * Reads the subject by uid. The result set is passed on without calling next(), so reading the
     * row is up to AuthStoreSubject's constructor; it is closed on exit, which through
     * closeOnCompletion also closes the statement, and the catch covers that close as well.
     */
    public AuthStoreSubject getSubject(String uid) throws AuthStoreException {
        logger.debug("getSubject(" + uid + ")");
        try (ResultSet resultSet = getSubjectAsResultSet(uid)) {
            return new AuthStoreSubject(resultSet);
        } catch (SQLException e) {
            throw new AuthStoreException("Error closing subject " + uid + ".", e);
        }
    }

    public AuthStoreSubject getSubject(Subject subject) throws AuthStoreException {
        logger.debug("getSubject({})", subject);
        // Uses the Shiro principal's string form as the uid; a subject with no principal fails
        // here with a NullPointerException.
        AuthStoreSubject result = getSubject(subject.getPrincipal().toString());
        logger.debug("getSubject().returns {}", result);
        return result;
    }

    /**
     * Looks the subject up by resourceId, taking the agent's id as a URI; URI.create rejects an id
     * that is not a valid URI.
     */
    public AuthStoreSubject getSubject(Agent agent) throws AuthStoreException {
        logger.debug("getSubject(" + agent + ")");
        try (ResultSet resultSet = getSubjectAsResultSet(URI.create(agent.getId()))) {
            return new AuthStoreSubject(resultSet);
        } catch (SQLException e) {
            throw new AuthStoreException("Error closing subject " + agent + ".", e);
        }
    }

    /**
     * Turns every subject row into an object; the result set is closed after the loop, which also
     * closes its statement.
     */
    public List<AuthStoreSubject> getSubjects() throws AuthStoreException {
        logger.debug("getSubjects()");
        List<AuthStoreSubject> result = new ArrayList<>();
        ResultSet subjects = getSubjectsAsResultSet();
        try {
            while (subjects.next()) {
                AuthStoreSubject subject = new AuthStoreSubject(subjects);
                result.add(subject);
            }
            subjects.close();
        } catch (SQLException e) {
            throw new AuthStoreException("Error getting subjects " + subjects + ".", e);
        }
        logger.debug("getSubjects().returns [{}]{}", result.size(), result);
        return result;
    }

    /**
     * Every roles row as an object, in the order SQLite returns them.
     */
    public List<AuthStoreRole> getRoles() throws AuthStoreException {
        logger.debug("getRoles()");
        List<AuthStoreRole> result = new ArrayList<>();
        ResultSet roles = getRolesAsResultSet();
        try {
            while (roles.next()) {
                AuthStoreRole role = new AuthStoreRole(roles);
                result.add(role);
            }
            roles.close();
        } catch (SQLException e) {
            throw new AuthStoreException("Error getting roles " + roles + ".", e);
        }
        logger.debug("getRoles().returns [{}]", result.size());
        return result;
    }

    /**
     * Every permissions row as an object.
     */
    public List<AuthStorePermission> getPermissions() throws AuthStoreException {
        logger.debug("getPermissions()");
        List<AuthStorePermission> result = new ArrayList<>();
        ResultSet permissions = getPermissionsAsResultSet();
        try {
            while (permissions.next()) {
                AuthStorePermission permission = new AuthStorePermission(permissions);
                result.add(permission);
            }
            permissions.close();
        } catch (SQLException e) {
            throw new AuthStoreException("Error getting permissions " + permissions + ".", e);
        }
        logger.debug("getPermissions().returns [{}]", result.size());
        return result;
    }

    /**
     * Every subjectRoles row as a link object, duplicates included.
     */
    public List<AuthStoreSubjectRole> getSubjectRoles() throws AuthStoreException {
        logger.debug("getSubjectRoles()");
        List<AuthStoreSubjectRole> result = new ArrayList<>();
        ResultSet subjectRoles = getSubjectRolesAsResultSet();
        try {
            while (subjectRoles.next()) {
                AuthStoreSubjectRole subjectRole = new AuthStoreSubjectRole(subjectRoles);
                result.add(subjectRole);
            }
            subjectRoles.close();
        } catch (SQLException e) {
            throw new AuthStoreException("Error getting subject roles " + subjectRoles + ".", e);
        }
        logger.debug("getSubjectRoles().returns [{}]", result.size());
        return result;
    }

    /**
     * Returns the roles rows whose name appears among the subject's links. A link naming a role
     * with no roles row is left out, and a role linked twice appears once, because the query
     * filters roles with IN.
     */
    public List<AuthStoreRole> getSubjectRoles(AuthStoreSubject subject) throws AuthStoreException {
        logger.debug("getSubjectRoles({})", subject);
        List<AuthStoreRole> result = new ArrayList<>();
        ResultSet subjectRoles = getSubjectRolesAsResultSet(subject.getUid());
        try {
            while (subjectRoles.next()) {
                AuthStoreRole subjectRole = new AuthStoreRole(subjectRoles);
                result.add(subjectRole);
            }
            subjectRoles.close();
        } catch (SQLException e) {
            throw new AuthStoreException("Error getting subject roles " + subjectRoles + ".", e);
        }
        logger.debug("getSubjectRoles().returns [{}]{}", result.size(), result);
        return result;
    }

    /**
     * Every subjectPermissions row as a link object.
     */
    public List<AuthStoreSubjectPermission> getSubjectPermissions() throws AuthStoreException {
        logger.debug("getSubjectPermissions()");
        List<AuthStoreSubjectPermission> result = new ArrayList<>();
        ResultSet subjectPermissions = getSubjectPermissionsAsResultSet();
        try {
            while (subjectPermissions.next()) {
                AuthStoreSubjectPermission subjectPermission = new AuthStoreSubjectPermission(subjectPermissions);
                result.add(subjectPermission);
            }
            subjectPermissions.close();
        } catch (SQLException e) {
            throw new AuthStoreException("Error getting subject permissions " + subjectPermissions + ".", e);
        }
        logger.debug("getSubjectPermissions().returns [{}]", result.size());
        return result;
    }

    /**
     * Only direct grants from subjectPermissions; permissions the subject reaches through its
     * roles are not included.
     */
    public List<AuthStorePermission> getSubjectPermissions(AuthStoreSubject subject) throws AuthStoreException {
        logger.debug("getSubjectPermissions({})", subject);
        List<AuthStorePermission> result = new ArrayList<>();
        ResultSet subjectPermissions = getSubjectPermissionsAsResultSet(subject.getUid());
        try {
            while (subjectPermissions.next()) {
                AuthStorePermission subjectPermission = new AuthStorePermission(subjectPermissions);
                result.add(subjectPermission);
            }
            subjectPermissions.close();
        } catch (SQLException e) {
            throw new AuthStoreException("Error getting subject permissions " + subjectPermissions + ".", e);
        }
        logger.debug("getSubjectPermissions().returns [{}]", result.size());
        return result;
    }

    /**
     * Every rolePermissions row as a link object.
     */
    public List<AuthStoreRolePermission> getRolePermissions() throws AuthStoreException {
        logger.debug("getRolePermission()");
        List<AuthStoreRolePermission> result = new ArrayList<>();
        ResultSet rolePermissions = getRolePermissionsAsResultSet();
        try {
            while (rolePermissions.next()) {
                AuthStoreRolePermission rolePermission = new AuthStoreRolePermission(rolePermissions);
                result.add(rolePermission);
            }
            rolePermissions.close();
        } catch (SQLException e) {
            throw new AuthStoreException("Error getting role permissions " + rolePermissions + ".", e);
        }
        logger.debug("getRolePermissions().returns [{}]", result.size());
        return result;
    }

    /**
     * The permissions rows linked to the role, through the same IN filter, so unknown permission
     * names are dropped.
     */
    public List<AuthStorePermission> getRolePermissions(AuthStoreRole role) throws AuthStoreException {
        logger.debug("getRolePermissions({})", role);
        List<AuthStorePermission> result = new ArrayList<>();
        ResultSet rolePermissions = getRolePermissionsAsResultSet(role.getRole());
        try {
            while (rolePermissions.next()) {
                AuthStorePermission rolePermission = new AuthStorePermission(rolePermissions);
                result.add(rolePermission);
            }
            rolePermissions.close();
        } catch (SQLException e) {
            throw new AuthStoreException("Error getting role permissions " + rolePermissions + ".", e);
        }
        logger.debug("getRolePermissions().returns [{}]", result.size());
        return result;
    }

    /**
     * Subjects holding the role directly through subjectRoles, taken from the subjects table so
     * links to unknown uids are dropped.
     */
    public List<AuthStoreSubject> getRoleSubjects(AuthStoreRole role) throws AuthStoreException {
        logger.debug("getRoleSubjects({})", role);
        List<AuthStoreSubject> result = new ArrayList<>();
        ResultSet roleSubjects = getRoleSubjectsAsResultSet(role.getRole());
        try {
            while (roleSubjects.next()) {
                AuthStoreSubject roleSubject = new AuthStoreSubject(roleSubjects);
                result.add(roleSubject);
            }
            roleSubjects.close();
        } catch (SQLException e) {
            throw new AuthStoreException("Error getting role subjects " + roleSubjects + ".", e);
        }
        logger.debug("getRoleSubjects().returns [{}]", result.size());
        return result;
    }

    /**
     * Subjects granted the permission directly; subjects who reach it only through a role are not
     * listed.
     */
    public List<AuthStoreSubject> getPermissionSubjects(AuthStorePermission permission) throws AuthStoreException {
        logger.debug("getPermissionSubjects({})", permission);
        List<AuthStoreSubject> result = new ArrayList<>();
        ResultSet permissionSubjects = getPermissionSubjectsAsResultSet(permission.getPermission());
        try {
            while (permissionSubjects.next()) {
                AuthStoreSubject permissionSubject = new AuthStoreSubject(permissionSubjects);
                result.add(permissionSubject);
            }
            permissionSubjects.close();
        } catch (SQLException e) {
            throw new AuthStoreException("Error getting permission subjects " + permissionSubjects + ".", e);
        }
        logger.debug("getPermissionSubjects().returns [{}]{}", result.size(), result);
        return result;
    }

    /**
     * Roles linked to the permission in rolePermissions that also have a roles row.
     */
    public List<AuthStoreRole> getPermissionRoles(AuthStorePermission permission) throws AuthStoreException {
        logger.debug("getPermissionRoles({})", permission);
        List<AuthStoreRole> result = new ArrayList<>();
        ResultSet permissionRoles = getPermissionRolesAsResultSet(permission.getPermission());
        try {
            while (permissionRoles.next()) {
                AuthStoreRole permissionRole = new AuthStoreRole(permissionRoles);
                result.add(permissionRole);
            }
            permissionRoles.close();
        } catch (SQLException e) {
            throw new AuthStoreException("Error getting permission roles " + permissionRoles + ".", e);
        }
        logger.debug("getPermissionRoles().returns [{}]{}", result.size(), result);
        return result;
    }

    /**
     * The public result-set getters leave the returned set to the caller, who must close it to
     * release its statement. The uid is quoted through escape.
     */
    public ResultSet getSubjectAsResultSet(String uid) throws AuthStoreException {
        logger.debug("getSubjectAsResultSet(" + uid + ")");
        String queryString = "SELECT * FROM " + subjectsTable + " WHERE " + tableColumn_uid + " = '" + escape(uid) + "'";
        return executeQuery(queryString);
    }

    /**
     * Matches the resourceId column against the URI's text form.
     */
    public ResultSet getSubjectAsResultSet(URI resourceId) throws AuthStoreException {
        logger.debug("getSubjectAsResultSet(" + resourceId + ")");
        String queryString = "SELECT * FROM " + subjectsTable + " WHERE " + tableColumn_resourceId + " = '" + escape(resourceId.toString()) + "'";
        return executeQuery(queryString);
    }

    /**
     * All subjects rows, unfiltered; the caller must close the set.
     */
    public ResultSet getSubjectsAsResultSet() throws AuthStoreException {
        logger.debug("getSubjectsAsResultSet()");
        String queryString = "SELECT * FROM " + subjectsTable;
        return executeQuery(queryString);
    }

    /**
     * A single role by name; an unknown name gives an empty result set.
     */
    public ResultSet getRoleAsResultSet(String role) throws AuthStoreException {
        logger.debug("getRoleAsResultSet(" + role + ")");
        String queryString = "SELECT * FROM " + rolesTable + " WHERE " + tableColumn_role + " = '" + escape(role) + "'";
        return executeQuery(queryString);
    }

    public ResultSet getRolesAsResultSet() throws AuthStoreException {
        logger.debug("getRolesAsResultSet()");
        String queryString = "SELECT * FROM " + rolesTable;
        return executeQuery(queryString);
    }

    public ResultSet getPermissionsAsResultSet() throws AuthStoreException {
        logger.debug("getPermissionsAsResultSet()");
        String queryString = "SELECT * FROM " + permissionsTable;
        return executeQuery(queryString);
    }

    /**
     * A single permission by its text; an unknown permission gives an empty set.
     */
    public ResultSet getPermissionAsResultSet(String permission) throws AuthStoreException {
        logger.debug("getPermissionAsResultSet(" + permission + ")");
        String queryString = "SELECT * FROM " + permissionsTable + " WHERE " + tableColumn_permission + " = '" + escape(permission) + "'";
        return executeQuery(queryString);
    }

    public ResultSet getSubjectRolesAsResultSet() throws AuthStoreException {
        logger.debug("getSubjectRolesAsResultSet()");
        String queryString = "SELECT * FROM " + subjectRolesTable;
        return executeQuery(queryString);
    }

    /**
     * The inner SELECT lists the subject's role names and the outer one returns their full roles
     * rows: uid u linked to curator:A and curator:B yields those two rows when both exist in
     * roles.
     */
    public ResultSet getSubjectRolesAsResultSet(String subjectUid) throws AuthStoreException {
        logger.debug("getSubjectAsResultSet()");
        String subjectRolesQueryString = "SELECT " + tableColumn_role + " FROM " + subjectRolesTable + " WHERE " + tableColumn_uid + " = '" + escape(subjectUid) + "'";
        String queryString = "SELECT * FROM " + rolesTable + " WHERE " + tableColumn_role + " IN (" + subjectRolesQueryString + ")";
        return executeQuery(queryString);
    }

    public ResultSet getSubjectPermissionsAsResultSet() throws AuthStoreException {
        logger.debug("getSubjects()");
        String queryString = "SELECT * FROM " + subjectPermissionsTable;
        return executeQuery(queryString);
    }

    /**
     * Same nesting for permissions: the subject's granted permission texts select full permissions
     * rows.
     */
    public ResultSet getSubjectPermissionsAsResultSet(String subjectUid) throws AuthStoreException {
        logger.debug("getSubjects()");
        String subjectPermissionsQueryString = "SELECT " + tableColumn_permission + " FROM " + subjectPermissionsTable + " WHERE " + tableColumn_uid + " = '" + escape(subjectUid) + "'";
        String queryString = "SELECT * FROM " + permissionsTable + " WHERE " + tableColumn_permission + " IN (" + subjectPermissionsQueryString + ")";
        return executeQuery(queryString);
    }

    public ResultSet getRolePermissionsAsResultSet() throws AuthStoreException {
        logger.debug("getSubjects()");
        String queryString = "SELECT * FROM " + rolePermissionsTable;
        return executeQuery(queryString);
    }

    /**
     * The role's permission texts from rolePermissions select full permissions rows.
     */
    public ResultSet getRolePermissionsAsResultSet(String role) throws AuthStoreException {
        logger.debug("getSubjects()");
        String rolePermissionsQueryString = "SELECT " + tableColumn_permission + " FROM " + rolePermissionsTable + " WHERE " + tableColumn_role + " = '" + escape(role) + "'";
        String queryString = "SELECT * FROM " + permissionsTable + " WHERE " + tableColumn_permission + " IN (" + rolePermissionsQueryString + ")";
        return executeQuery(queryString);
    }

    /**
     * uids linked to the role select full subjects rows.
     */
    public ResultSet getRoleSubjectsAsResultSet(String role) throws AuthStoreException {
        logger.debug("getRoleSubjectsAsResultSet({})", role);
        String roleSubjectsQueryString = "SELECT " + tableColumn_uid + " FROM " + subjectRolesTable + " WHERE " + tableColumn_role + " = '" + escape(role) + "'";
        String queryString = "SELECT * FROM " + subjectsTable + " WHERE " + tableColumn_uid + " IN (" + roleSubjectsQueryString + ")";
        return executeQuery(queryString);
    }

    /**
     * uids granted the permission directly select full subjects rows.
     */
    public ResultSet getPermissionSubjectsAsResultSet(String permission) throws AuthStoreException {
        logger.debug("getPermissionSubjectsAsResultSet({})", permission);
        String permissionSubjectsQueryString = "SELECT " + tableColumn_uid + " FROM " + subjectPermissionsTable + " WHERE " + tableColumn_permission + " = '" + escape(permission) + "'";
        String queryString = "SELECT * FROM " + subjectsTable + " WHERE " + tableColumn_uid + " IN (" + permissionSubjectsQueryString + ")";
        return executeQuery(queryString);
    }

    /**
     * Role names linked to the permission select full roles rows.
     */
    public ResultSet getPermissionRolesAsResultSet(String permission) throws AuthStoreException {
        logger.debug("getPermissionRolesAsResultSet({})", permission);
        String PermissionRolesQueryString = "SELECT " + tableColumn_role + " FROM " + rolePermissionsTable + " WHERE " + tableColumn_permission + " = '" + escape(permission) + "'";
        String queryString = "SELECT * FROM " + rolesTable + " WHERE " + tableColumn_role + " IN (" + PermissionRolesQueryString + ")";
        return executeQuery(queryString);
    }

    /**
     * Adds each subject in turn rather than replacing the table, so existing rows stay; an
     * existing uid stops the loop with an exception and leaves the earlier subjects inserted.
     * Listeners get one event per subject from add and then one for the whole list.
     */
    public void setSubjects(List<AuthStoreSubject> subjects) throws AuthStoreException {
        logger.debug("setSubjects({})", subjects);
        for (AuthStoreSubject subject : subjects) {
            add(subject);
        }
        firePropertyChange("subjects", null, subjects);
    }

    /**
     * Additive like setSubjects; roles already stored are skipped by add, so repeating the same
     * list inserts nothing new.
     */
    public void setRoles(List<AuthStoreRole> roles) throws AuthStoreException {
        logger.debug("setRoles({})", roles);
        for (AuthStoreRole role : roles) {
            add(role);
        }
        firePropertyChange("roles", null, roles);
    }

    /**
     * Additive as well; permissions already stored are skipped by add.
     */
    public void setPermissions(List<AuthStorePermission> permissions) throws AuthStoreException {
        logger.debug("setPermissions({})", permissions);
        for (AuthStorePermission permission : permissions) {
            add(permission);
        }
        firePropertyChange("permissions", null, permissions);
    }

    /**
     * Drops all six tables, each only if present, so the data in them is gone; create() relies on
     * this to start from an empty schema. The connection is closed first and reopened by
     * getConnection for the drops.
     */
    public AuthStore remove() throws AuthStoreException {
        String dropUsersString = "DROP TABLE IF EXISTS " + subjectsTable;
        String dropRolesString = "DROP TABLE IF EXISTS " + rolesTable;
        String dropPermissionsString = "DROP TABLE IF EXISTS " + permissionsTable;
        String dropUserRolesString = "DROP TABLE IF EXISTS " + subjectRolesTable;
        String dropRolePermissionsString = "DROP TABLE IF EXISTS " + rolePermissionsTable;
        String dropUserPermissionsString = "DROP TABLE IF EXISTS " + subjectPermissionsTable;
        try {
            close();
            Statement statement = getConnection().createStatement();
            statement.executeUpdate(dropUsersString);
            statement.executeUpdate(dropRolesString);
            statement.executeUpdate(dropPermissionsString);
            statement.executeUpdate(dropUserRolesString);
            statement.executeUpdate(dropRolePermissionsString);
            statement.executeUpdate(dropUserPermissionsString);
        } catch (SQLException | AuthStoreException e) {
            throw new AuthStoreException("Error removing Authstore DB tables.", e);
        }
        return this;
    }

    /**
     * Deletes only the subject row; its rows in subjectRoles and subjectPermissions stay until
     * removeSubjectRoles and removeSubjectPermissions are called with the same subject.
     */
    public void remove(AuthStoreSubject subject) throws AuthStoreException {
        logger.debug("remove({})", subject);
        String updateString = "DELETE FROM " + subjectsTable + " WHERE " + tableColumn_uid + " = '" + escape(subject.getUid()) + "'";
        executeUpdate(updateString);
    }

    /**
     * Deletes only the role row; its links stay until removeSubjectRoles(role) and
     * removeRolePermissions(role) run.
     */
    public void remove(AuthStoreRole role) throws AuthStoreException {
        logger.debug("remove({})", role);
        String updateString = "DELETE FROM " + rolesTable + " WHERE " + tableColumn_role + " = '" + escape(role.getRole()) + "'";
        executeUpdate(updateString);
    }

    /**
     * Deletes only the permission row; its links stay until removeSubjectPermissions(permission)
     * and removeRolePermissions(permission) run.
     */
    public void remove(AuthStorePermission permission) throws AuthStoreException {
        logger.debug("remove({})", permission);
        String updateString = "DELETE FROM " + permissionsTable + " WHERE " + tableColumn_permission + " = '" + escape(permission.getPermission()) + "'";
        executeUpdate(updateString);
    }

    /**
     * Deletes the links matching both uid and role; duplicate copies of the pair all go at once.
     */
    public void remove(AuthStoreSubjectRole subjectRole) throws AuthStoreException {
        logger.debug("remove(" + subjectRole + ")");
        String updateString = "DELETE FROM " + subjectRolesTable + " WHERE " + tableColumn_uid + " = '" + escape(subjectRole.getUid()) + "'"
                + " AND " + tableColumn_role + " = '" + escape(subjectRole.getRole()) + "'";
        executeUpdate(updateString);
    }

    /**
     * Deletes the links matching both uid and permission, duplicates included.
     */
    public void remove(AuthStoreSubjectPermission subjectPermission) throws AuthStoreException {
        logger.debug("remove(" + subjectPermission + ")");
        String updateString = "DELETE FROM " + subjectPermissionsTable + " WHERE " + tableColumn_uid + " = '" + escape(subjectPermission.getUid()) + "'"
                + " AND " + tableColumn_permission + " = '" + escape(subjectPermission.getPermission()) + "'";
        executeUpdate(updateString);
    }

    /**
     * Deletes the links matching both role and permission, duplicates included.
     */
    public void remove(AuthStoreRolePermission rolePermission) throws AuthStoreException {
        logger.debug("remove(" + rolePermission + ")");
        String updateString = "DELETE FROM " + rolePermissionsTable + " WHERE " + tableColumn_role + " = '" + escape(rolePermission.getRole()) + "'"
                + " AND " + tableColumn_permission + " = '" + escape(rolePermission.getPermission()) + "'";
        executeUpdate(updateString);
    }

    /**
     * Removes every role link of the subject, matched by uid.
     */
    public void removeSubjectRoles(AuthStoreSubject subject) throws AuthStoreException {
        logger.debug("removeSubjectRoles({})", subject);
        String updateString = "DELETE FROM " + subjectRolesTable + " WHERE " + tableColumn_uid + " = '" + escape(subject.getUid()) + "'";
        executeUpdate(updateString);
    }

    /**
     * Removes every subject's link to the role.
     */
    public void removeSubjectRoles(AuthStoreRole role) throws AuthStoreException {
        logger.debug("removeSubjectRoles({})", role);
        String updateString = "DELETE FROM " + subjectRolesTable + " WHERE " + tableColumn_role + " = '" + escape(role.getRole()) + "'";
        executeUpdate(updateString);
    }

    /**
     * Removes every direct grant of the permission, whichever subject holds it.
     */
    public void removeSubjectPermissions(AuthStorePermission permission) throws AuthStoreException {
        logger.debug("removeSubjectPermissions(" + permission + ")");
        String updateString = "DELETE FROM " + subjectPermissionsTable + " WHERE " + tableColumn_permission + " = '" + escape(permission.getPermission()) + "'";
        executeUpdate(updateString);
    }

    /**
     * Removes every direct permission grant of the subject.
     */
    public void removeSubjectPermissions(AuthStoreSubject subject) throws AuthStoreException {
        logger.debug("removeSubjectPermissions(" + subject + ")");
        String updateString = "DELETE FROM " + subjectPermissionsTable + " WHERE " + tableColumn_uid + " = '" + escape(subject.getUid()) + "'";
        executeUpdate(updateString);
    }

    /**
     * Removes every permission link of the role.
     */
    public void removeRolePermissions(AuthStoreRole role) throws AuthStoreException {
        logger.debug("removeRolePermissions(" + role + ")");
        String updateString = "DELETE FROM " + rolePermissionsTable + " WHERE " + tableColumn_role + " = '" + escape(role.getRole()) + "'";
        executeUpdate(updateString);
    }

    /**
     * Removes every role's link to the permission.
     */
    public void removeRolePermissions(AuthStorePermission permission) throws AuthStoreException {
        logger.debug("removeRolePermissions(" + permission + ")");
        String updateString = "DELETE FROM " + rolePermissionsTable + " WHERE " + tableColumn_permission + " = '" + escape(permission.getPermission()) + "'";
        executeUpdate(updateString);
    }

    /**
     * Update subject's agent on agent name or institution change.
     *
     * @param subject
     * @throws GUIDException
     */
    private String updateAgent(AuthStoreSubject subject) throws GUIDException {
        // Rebuilds the subject's agent in the annotation store. The organisation is found by
        // institution name or created, and a newly created one is also copied to the backup store
        // when there is one. The agent found by resourceId is updated with the subject's type,
        // name and organisation, the result is copied to the backup, and the old agent is removed
        // from both stores when no annotation refers to it. Returns the updated agent's id, which
        // may differ from the old resourceId.
        logger.debug("updateAgent({})", subject);
        Agent agent = null;
        Agent agentCopy = null;
        Agent organisation = null;
        Agent organisationCopy = null;
        if (AnnotationStoreFactory.getInstance().hasAgent("Organisation", subject.getInstitution(), null) == false) {
            organisation = Agent.newInstance(AnnotationStoreFactory.getInstance(), null, "Organisation", subject.getInstitution(), null);
            if (AnnotationStoreFactory.getBackupInstance() != null) {
                organisationCopy = Agent.copyInstance(AnnotationStoreFactory.getBackupInstance(), organisation);
                logger.debug("updateAgent().organisationCopy={}", organisationCopy);
            }
        } else {
            // When several organisations share the name, the first one listed is taken.
            organisation = AnnotationStoreFactory.getInstance().listAgents("Organisation", subject.getInstitution(), null).get(0);
        }
        Agent agentOrig = AnnotationStoreFactory.getInstance().getAgent(subject.getResourceId());
        logger.debug("updateAgent().agentOrig={}", agentOrig);
        agent = agentOrig.update(subject.getType(), subject.getName(), organisation);
        logger.debug("updateAgent().agent={}", agent);
        if (AnnotationStoreFactory.getBackupInstance() != null) {
            agentCopy = Agent.copyInstance(AnnotationStoreFactory.getBackupInstance(), agent);
            logger.debug("updateAgent().agentCopy={}", agentCopy);
        }
        logger.debug("updateAgent().agentOrig.hasAnnotationReferences()={}", agentOrig.hasAnnotationReferences());
        // The backup copy is looked up by the original id and removed first, then the original in
        // the main store.
        if (agentOrig.hasAnnotationReferences() == false) {
            if (AnnotationStoreFactory.getBackupInstance() != null) {
                AnnotationStoreFactory.getBackupInstance().getAgent(agentOrig.getId()).remove();
            }
            agentOrig.remove();
            logger.debug("updateAgent().agentOrig removed");
        }
        logger.debug("updateAgent().returns {}", agent.getId());
        return agent.getId();
    }

    /**
     * Updates subject's properties and, on name or institution change, its
     * agent.
     *
     * @param subject
     * @throws GUIDException
     */
    public void update(AuthStoreSubject subject) throws AuthStoreException, GUIDException {
        // Reads the stored subject before writing so its name and institution can be compared
        // afterwards. Non-null fields are written and null ones leave their column unchanged;
        // status is written only when it is 0 or 1, so -1 keeps the stored status.
        AuthStoreSubject oldSubject = getSubject(subject.getUid());
        // update property
        ArrayList<String> setColumns = new ArrayList<>();
        ArrayList<Object> setValues = new ArrayList<>();
        ArrayList<String> whereColumns = new ArrayList<>();
        ArrayList<Object> whereValues = new ArrayList<>();
        if (subject.getCredential() != null) {
            setColumns.add(tableColumn_credential);
            // Stored as the password service's output; the plain value is never written to the
            // table.
            setValues.add(apacheSHA1PasswordService.encryptPassword(subject.getCredential()));
        }
        if (subject.getDescription() != null) {
            setColumns.add(tableColumn_description);
            setValues.add(subject.getDescription());
        }
        if (subject.getInstitution() != null) {
            setColumns.add(tableColumn_institution);
            setValues.add(subject.getInstitution());
        }
        if (subject.getMailbox() != null) {
            setColumns.add(tableColumn_mailbox);
            setValues.add(subject.getMailbox());
        }
        if (subject.getName() != null) {
            setColumns.add(tableColumn_name);
            setValues.add(subject.getName());
        }
        if (subject.getResourceId() != null) {
            setColumns.add(tableColumn_resourceId);
            setValues.add(subject.getResourceId());
        }
        if (subject.getStatus() >= 0 && subject.getStatus() <= 1) {
            setColumns.add(tableColumn_status);
            setValues.add(subject.getStatus());
        }
        if (subject.getType() != null) {
            setColumns.add(tableColumn_type);
            setValues.add(subject.getType());
        }
        // The uid goes into both SET and WHERE with the same value, so the row is found by it and
        // keeps it; renaming a subject needs the single-property form with "uid".
        if (subject.getUid() != null) {
            setColumns.add(tableColumn_uid);
            setValues.add(subject.getUid());
            whereColumns.add(tableColumn_uid);
            whereValues.add(subject.getUid());
        }
        executeUpdate(getUpdateQueryString(subjectsTable, setColumns, setValues, whereColumns, whereValues));
        // When name or institution changed, the agent is rebuilt and its possibly new id is saved
        // through the single-property update, which rebuilds agents only for name and institution
        // and so does not recurse further.
        if (oldSubject.getName().equals(subject.getName()) == false
                || oldSubject.getInstitution().equals(subject.getInstitution()) == false) {
            String agentId = updateAgent(subject);
            logger.debug("update().agentId={}", agentId);
            subject.setResourceId(agentId);
            logger.debug("update().subject={}", subject);
            update(subject, tableColumn_resourceId, null);
            logger.debug("update().subject updated={}", getSubject(subject.getUid()));
        }
        // Listeners receive the subject as read before the write as the old value and the given
        // object as the new value.
        firePropertyChange("authStoreSubject", oldSubject, subject);
    }

    /**
     * Updates one of the subject's properties and, on name or institution
     * change, its agent.
     *
     * @param subject
     * @throws GUIDException
     */
    public void update(AuthStoreSubject subject, String propertyName, Object oldValue) throws AuthStoreException, GUIDException {
        // Updates the one column named by propertyName, which must be one of the nine cases below.
        // For "uid", oldValue must hold the previous uid, because rows are matched by it: renaming
        // alice to al runs UPDATE subjects SET uid='al' WHERE uid='alice';. For other properties
        // oldValue only goes to listeners in the "authStoreSubjectProperty_" event. Link tables
        // keep the old uid after a rename.
        logger.debug("update({},{})", subject, propertyName + ", " + oldValue);
        // update property
        ArrayList<String> setColumns = new ArrayList<>();
        ArrayList<Object> setValues = new ArrayList<>();
        ArrayList<String> whereColumns = new ArrayList<>();
        ArrayList<Object> whereValues = new ArrayList<>();
        whereColumns.add(tableColumn_uid);
        if (propertyName.equals("uid")) {
            whereValues.add(oldValue);
        } else {
            whereValues.add(subject.getUid());
        }
        switch (propertyName) {
            case "uid":
                setColumns.add(tableColumn_uid);
                setValues.add(subject.getUid());
                break;
            case "type":
                setColumns.add(tableColumn_type);
                setValues.add(subject.getType());
                break;
            case "credential":
                setColumns.add(tableColumn_credential);
                // The new credential is stored as the password service's output, so the raw value
                // never reaches the table.
                setValues.add(subject.getCredential() != null ? apacheSHA1PasswordService.encryptPassword(subject.getCredential()) : null);
                break;
            case "resourceId":
                setColumns.add(tableColumn_resourceId);
                setValues.add(subject.getResourceId());
                break;
            case "name":
                setColumns.add(tableColumn_name);
                setValues.add(subject.getName());
                break;
            case "mailbox":
                setColumns.add(tableColumn_mailbox);
                setValues.add(subject.getMailbox());
                break;
            case "institution":
                setColumns.add(tableColumn_institution);
                setValues.add(subject.getInstitution());
                break;
            case "description":
                setColumns.add(tableColumn_description);
                setValues.add(subject.getDescription());
                break;
            case "status":
                setColumns.add(tableColumn_status);
                setValues.add(subject.getStatus());
                break;
        }
        executeUpdate(getUpdateQueryString(subjectsTable, setColumns, setValues, whereColumns, whereValues));
        switch (propertyName) {
            case "uid":
                firePropertyChange("authStoreSubjectProperty_" + propertyName, oldValue, subject.getUid());
                break;
            case "type":
                firePropertyChange("authStoreSubjectProperty_" + propertyName, oldValue, subject.getType());
                break;
            case "credential":
                firePropertyChange("authStoreSubjectProperty_" + propertyName, oldValue, subject.getCredential());
                break;
            case "resourceId":
                firePropertyChange("authStoreSubjectProperty_" + propertyName, oldValue, subject.getResourceId());
                break;
            case "name":
                firePropertyChange("authStoreSubjectProperty_" + propertyName, oldValue, subject.getName());
                break;
            case "mailbox":
                firePropertyChange("authStoreSubjectProperty_" + propertyName, oldValue, subject.getMailbox());
                break;
            case "institution":
                firePropertyChange("authStoreSubjectProperty_" + propertyName, oldValue, subject.getInstitution());
                break;
            case "description":
                firePropertyChange("authStoreSubjectProperty_" + propertyName, oldValue, subject.getDescription());
                break;
            case "status":
                firePropertyChange("authStoreSubjectProperty_" + propertyName, oldValue, subject.getStatus());
                break;
        }
        // A name or institution change also rebuilds the agent and stores its id through a nested
        // "resourceId" update, which fires its own event and stops there.
        if (propertyName.equals("name")
                || propertyName.equals("institution")) {
            String agentId = updateAgent(subject);
            subject.setResourceId(agentId);
            logger.debug("update().subject={}", subject);
            update(subject, tableColumn_resourceId, null);
            logger.debug("update().subject updated={}", getSubject(subject.getUid()));
        }
    }

    /**
     * Updates one of the role's properties.
     *
     * @param role
     */
    public void update(AuthStoreRole role, String propertyName, Object oldValue) throws AuthStoreException {
        // Builds the role update as text: the SET part opens a quote that the WHERE part closes,
        // so renaming curator to editor gives UPDATE roles SET role='editor' WHERE role='curator'.
        // For "role", oldValue must be the previous name; for "description" the row is matched by
        // the current name. Links in subjectRoles and rolePermissions still carry the old name
        // after a rename.
        logger.debug("updateRole({},{})", role, propertyName + ", " + oldValue);
        // update property
        String updateString = "UPDATE " + rolesTable + " SET ";
        switch (propertyName) {
            case "role":
                updateString += tableColumn_role + "='" + escape(role.getRole());
                break;
            case "description":
                updateString += tableColumn_description + "='" + escape(role.getDescription());
                break;
        }
        if (propertyName.equals("role")) {
            updateString += "' WHERE " + tableColumn_role + "='" + escape(oldValue) + "'";
        } else {
            updateString += "' WHERE " + tableColumn_role + "='" + escape(role.getRole()) + "'";
        }
        logger.debug("update().updateString={}", updateString);
        executeUpdate(updateString);
        firePropertyChange("authStoreRole", null, role);
    }

    /**
     * Updates one of the permission's properties.
     *
     * @param permission
     */
    public void update(AuthStorePermission permission, String propertyName, Object oldValue) throws AuthStoreException {
        // Same quote layout for permissions; a renamed permission stays under its old text in
        // subjectPermissions and rolePermissions.
        logger.debug("updatePermission({},{})", permission, propertyName + ", " + oldValue);
        // update property
        String updateString = "UPDATE " + permissionsTable + " SET ";
        switch (propertyName) {
            case "permission":
                updateString += tableColumn_permission + "='" + escape(permission.getPermission());
                break;
            case "description":
                updateString += tableColumn_description + "='" + escape(permission.getDescription());
                break;
        }
        if (propertyName.equals("permission")) {
            updateString += "' WHERE " + tableColumn_permission + "='" + escape(oldValue) + "'";
        } else {
            updateString += "' WHERE " + tableColumn_permission + "='" + escape(permission.getPermission()) + "'";
        }
        logger.debug("update().updateString={}", updateString);
        executeUpdate(updateString);
        firePropertyChange("authStorePermission", null, permission);
    }

    /**
     * Updates one of the subjectRole's properties.
     *
     * @param subjectRole
     */
    public void update(AuthStoreSubjectRole subjectRole, String propertyName, Object oldValue) throws AuthStoreException {
        // Updates subjectRoles rows. A "uid" change rewrites every link of the old uid. A "role"
        // change sets the new role only on the subject's link whose role equals oldValue: moving u
        // from curator:A to curator:B runs SET role='curator:B' WHERE uid='u' AND
        // COALESCE(role,'')=? with curator:A bound.
        logger.debug("updatePermission({},{})", subjectRole, propertyName + ", " + oldValue);
        // update property
        String updateString = "UPDATE " + subjectRolesTable + " SET ";
        // Starts empty so the uid branch binds nothing and executeUpdate runs the text as it
        // stands.
        Object[] parameters = {};
        switch (propertyName) {
            case "uid":
                updateString += tableColumn_uid + "='" + escape(subjectRole.getUid());
                break;
            case "role":
                updateString += tableColumn_role + "='" + escape(subjectRole.getRole());
                break;
        }
        if (propertyName.equals("uid")) {
            // For uid, oldValue must be the previous uid; every link of that uid is changed.
            updateString += "' WHERE " + tableColumn_uid + "='" + escape(oldValue) + "'";
        } else {
            updateString += "' WHERE " + tableColumn_uid + "='" + escape(subjectRole.getUid()) + "' AND COALESCE(" + tableColumn_role + ",'')=?";
            // Only the link with the old value changes; an empty old value also matches a NULL column.
            parameters = new Object[] { oldValue == null ? "" : oldValue };
        }
        logger.debug("update().updateString={}", updateString);
        executeUpdate(updateString, parameters);
        firePropertyChange("authStoreSubjectRole", null, subjectRole);
    }

    /**
     * Updates one of the subjectPermission's properties.
     *
     * @param subjectPermission
     */
    public void update(AuthStoreSubjectPermission subjectPermission, String propertyName, Object oldValue) throws AuthStoreException {
        // Same scheme for subjectPermissions: a uid change rewrites all links of the old uid, and
        // a permission change touches only the subject's link that held oldValue.
        logger.debug("update({},{})", subjectPermission, propertyName + ", " + oldValue);
        // update property
        String updateString = "UPDATE " + subjectPermissionsTable + " SET ";
        Object[] parameters = {};
        switch (propertyName) {
            case "uid":
                updateString += tableColumn_uid + "='" + escape(subjectPermission.getUid());
                break;
            case "permission":
                updateString += tableColumn_permission + "='" + escape(subjectPermission.getPermission());
                break;
        }
        if (propertyName.equals("uid")) {
            updateString += "' WHERE " + tableColumn_uid + "='" + escape(oldValue) + "'";
        } else {
            updateString += "' WHERE " + tableColumn_uid + "='" + escape(subjectPermission.getUid()) + "' AND COALESCE(" + tableColumn_permission + ",'')=?";
            // Only the link with the old value changes; an empty old value also matches a NULL column.
            parameters = new Object[] { oldValue == null ? "" : oldValue };
        }
        logger.debug("update().updateString={}", updateString);
        executeUpdate(updateString, parameters);
        firePropertyChange("authStoreSubjectPermission", null, subjectPermission);
    }

    /**
     * Updates one of the rolePermission's properties.
     *
     * @param rolePermission
     */
    public void update(AuthStoreRolePermission rolePermission, String propertyName, Object oldValue) throws AuthStoreException {
        // Same scheme for rolePermissions: a role change rewrites all links of the old role name,
        // and a permission change touches only that role's link that held oldValue.
        logger.debug("update({},{})", rolePermission, propertyName + ", " + oldValue);
        // update property
        String updateString = "UPDATE " + rolePermissionsTable + " SET ";
        Object[] parameters = {};
        switch (propertyName) {
            case "role":
                updateString += tableColumn_role + "='" + escape(rolePermission.getRole());
                break;
            case "permission":
                updateString += tableColumn_permission + "='" + escape(rolePermission.getPermission());
                break;
        }
        if (propertyName.equals("role")) {
            updateString += "' WHERE " + tableColumn_role + "='" + escape(oldValue) + "'";
        } else {
            updateString += "' WHERE " + tableColumn_role + "='" + escape(rolePermission.getRole()) + "' AND COALESCE(" + tableColumn_permission + ",'')=?";
            // Only the link with the old value changes; an empty old value also matches a NULL column.
            parameters = new Object[] { oldValue == null ? "" : oldValue };
        }
        logger.debug("update().updateString={}", updateString);
        executeUpdate(updateString, parameters);
        firePropertyChange("authStoreRolePermission", null, rolePermission);
    }

    /**
     * Updates resourceIds for subjects of the AuthStoreSubjects from
     * origURIBase to newURIBase.
     *
     * @param origURIBase
     * @param newURIBase
     * @throws AuthStoreException
     */
    public void updateResourceURIs(URI origURIBase, URI newURIBase) throws AuthStoreException, GUIDException {
        logger.debug("updateResourceURIs({},{})", origURIBase, newURIBase);
        List<AuthStoreSubject> subjects = getSubjects();
        logger.debug("updateResourceURIs().subjects={}", subjects);
        for (AuthStoreSubject subject : subjects) {
            logger.debug("updateResourceURIs().subject={}", subject);
            // An empty resourceId is skipped before the prefix test.
            if (subject.getResourceId().isEmpty() == false && subject.getResourceId().startsWith(origURIBase.toString())) {
                String newSubjectURI = subject.getResourceId().replace(origURIBase.toString(), newURIBase.toString());
                subject.setResourceId(newSubjectURI);
                update(subject, "resourceId", origURIBase);
                logger.info("ResourceURI {} successfully updated to {}", origURIBase, subject.getResourceId());
            }
        }
    }

    /**
     * No log writer is kept: this returns null, and setLogWriter drops its argument.
     */
    @Override
    public PrintWriter getLogWriter() throws SQLException {
        return null;
    }

    @Override
    public void setLogWriter(PrintWriter out) throws SQLException {
    }

    /**
     * Timeouts are not applied; the value passed is dropped and getLoginTimeout reports 0, the
     * DataSource value for the default or no timeout.
     */
    @Override
    public void setLoginTimeout(int seconds) throws SQLException {
    }

    @Override
    public int getLoginTimeout() throws SQLException {
        return 0;
    }

    /**
     * Returns null instead of throwing, so a caller gets no logger here.
     */
    @Override
    public java.util.logging.Logger getParentLogger() throws SQLFeatureNotSupportedException {
        return null;
    }

    /**
     * unwrap returns null for every interface and isWrapperFor reports false, so the store cannot
     * be unwrapped into any other type.
     */
    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException {
        return null;
    }

    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException {
        return false;
    }
}
