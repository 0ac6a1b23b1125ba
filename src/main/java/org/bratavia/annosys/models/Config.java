package org.bratavia.annosys.models;

import java.net.URI;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Iterator;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.DefaultConfigurationBuilder;
import org.apache.log4j.PropertyConfigurator;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Config {

    static final Logger logger = LoggerFactory.getLogger(Config.class);
    /**
     * Local configuration parameters
     */
    private static Configuration configuration;

    private static Config instance;

    public static final String prefix = "AnnotationType";

    public static final String VIRTUOSO = "VIRTUOSO";
    public static final String TDB = "TDB";

    public static final String annosysVersion = "AnnoSys Release 2014.09.10";

    static {
        // The static block runs once, when the class is first touched; a ConfigurationException is
        // only logged, so configuration stays null and every later getter throws
        // NullPointerException.
        try {
            configuration = loadConfiguration();
            logger.info("Configuration successfully loaded.");
            // Logging is configured only after the configuration is assigned, because
            // configureLogging reads the Log4j path through getInstance() and that getter reads
            // the static configuration.
            configureLogging();
        } catch (ConfigurationException e) {
            logger.error("Error loading configuration.", e);
        }
    }

    /**
     * Load the configuration and return it
     *
     * @throws ConfigurationException
     */
    public static Configuration loadConfiguration() throws ConfigurationException {
        // Stays null only if the builder throws, in which case the exception leaves the method and
        // nothing is returned.
        Configuration result = null;

        DefaultConfigurationBuilder builder = new DefaultConfigurationBuilder();

        // The configuration is read from config.xml relative to the working directory
        Path configPath = Paths.get("config.xml");
        logger.debug("configPath={}", configPath);
        builder.setFile(configPath.toFile());
        logger.debug("builder.getFile()={}", builder.getFile());

        logger.info("Loading configuration from {} ...", builder.getURL());
        // Passing true asks the builder to reload its definition, so each call builds a fresh
        // Configuration from disk.
        result = builder.getConfiguration(true);
        // Every key is written at debug level; values of keys containing "password" are masked
        // there.
        logConfiguration(result);

        return result;
    }

    /**
     * Configure logging for Log4j
     */
    public static void configureLogging() {
        // Null when the key is missing, because getLog4jConfiguration swallows the failure from
        // Paths.get(null) and returns null.
        Path log4jConfigurationPath = Config.getInstance().getLog4jConfiguration();
        try {
            logger.info("Configuring log4j from {} ...", log4jConfigurationPath);
            // A null path fails here with NullPointerException, which the catch turns into a
            // warning; Log4j then keeps whatever setup it already had.
            PropertyConfigurator.configure(log4jConfigurationPath.toString());
        }
        catch (Exception e) {
            // The exception itself is not logged, only the path, so the cause of a failure is not
            // visible in the log.
            logger.warn("Log4j configuration from {} failed.", log4jConfigurationPath);
        }
    }

    /**
     * Return the single instance of Config
     *
     * @return
     */
    public static Config getInstance() {
        // Lazy creation without synchronization; two threads racing here may each build an
        // instance, which is harmless only because Config keeps all state in static fields.
        if ( instance == null ) {
            instance = new Config();
        }
        return instance;
    }

    /**
     * Get String property
     *
     * @param key
     * @return
     */
    private String getStringProperty(String key) {
        // Returns null for a missing key; callers that hand the result to Paths.get or URI.create
        // will throw on it.
        return configuration.getString(key);
    }

    /**
     * Get String property with default
     *
     * @param key
     * @param defaultValue
     * @return
     */
    private String getStringProperty(String key, String defaultValue) {
        return configuration.getString(key, defaultValue);
    }

    /**
     * Get Integer property
     *
     * @param key
     * @return
     */
    private int getIntegerProperty(String key) {
        // Without a default, commons-configuration throws when the key is absent instead of
        // returning zero.
        return configuration.getInt(key);
    }

    /**
     * Get Integer property with default
     *
     * @param key
     * @param defaultValue
     * @return
     */
    private int getIntegerProperty(String key, int defaultValue) {
        return configuration.getInt(key, defaultValue);
    }

    /**
     * Get boolean property
     *
     * @param key
     * @return
     */
    private boolean getBooleanProperty(String key) {
        // Without a default, commons-configuration throws when the key is absent instead of
        // returning false.
        return configuration.getBoolean(key);
    }

    /**
     * Get boolean property with default
     *
     * @param key
     * @param defaultValue
     * @return
     */
    private boolean getBooleanProperty(String key, boolean defaultValue) {
        return configuration.getBoolean(key, defaultValue);
    }


    /**
     * Set String property
     *
     * @param key
     * @param value
     */
    public void setStringProperty(String key, String value) {
        // Changes only the in-memory configuration shared by all callers; config.xml is not
        // rewritten.
        configuration.setProperty(key, value);
    }

    public boolean containsKey(String configKey) {
        return configuration.containsKey(configKey);
    }

    public Iterator<String> getKeys(String keyPrefix) {
        return configuration.getKeys(keyPrefix);
    }

    public String[] getStringArray(String configKey) {
        return configuration.getStringArray(configKey);
    }

    /**
     * Return the configuration from commons-configuration
     *
     * @return
     */
    public Configuration getConfiguration() {
        return configuration;
    }

    /**
     * Return a subset of current configuration
     *
     * @param prefix
     * @return
     */
    public Configuration subset(String prefix) {
        return getConfiguration().subset(prefix);
    }


    //######################################################################
    // Project Configuration
    //######################################################################
    public String getAnnoSysVersion() {
        // Literal duplicate of the annosysVersion constant; both must be kept in step.
        return "AnnoSys Release 2014.09.10";
    }


    //######################################################################
    // URIs and Paths
    //######################################################################

    /**
     * @return an URI object of the base AnnoSys servlet context.
     */
    public URI getAnnoSysServletContextURI() {
        // Throws NullPointerException when AnnoSys.repository.uri is missing, since
        // getRepositoryURI passes null to URI.create.
        String result = getRepositoryURI().toString();
        if ( getAnnoSysServletContext() != null && !getAnnoSysServletContext().isEmpty() ) {
            result += getAnnoSysServletContext();
        }
        logger.debug("getAnnoSysServletContextURI() returns {}", result);
        return URI.create(result);
    }

    /**
     * @return the AnnoSys servlet context.
     */
    public String getAnnoSysServletContext() {
        return getStringProperty("AnnoSys.servlet.context");
    }

    /**
     * @return an URI object of the base AnnoSys servlet path
     */
    public URI getAnnoSysServletPathURI() {
        String result = getAnnoSysServletContextURI().toString();
        if ( getAnnoSysServletPath() != null && !getAnnoSysServletPath().isEmpty() ) {
            result += getAnnoSysServletPath();
        }
        logger.debug("getAnnoSysServletPathURI() returns {}", result);
        return URI.create(result);
    }

    /**
     * @return the AnnoSys servlet path
     */
    public String getAnnoSysServletPath() {
        return getStringProperty("AnnoSys.servlet.path");
    }

    /**
     * @return the location of the record repository.
     */
    public Path getRepositoryRecordLocation() {
        return Paths.get(getStringProperty("AnnoSys.repository.record"));
    }

    /**
     * @return the location of the agent repository.
     */
    public Path getRepositoryAgentLocation() {
        return Paths.get(getStringProperty("AnnoSys.repository.agent"));
    }

    /**
     * @return the type (TDB or VIRTUOSO) of the model repository.
     */
    public String getRepositoryModelType() {
        return getStringProperty("AnnoSys.repository.model.type");
    }

    /**
     * @return the location of the model repository.
     */
    public String getRepositoryModelLocation() {
        return getStringProperty("AnnoSys.repository.model");
    }

    /**
     * @return the user of the model repository.
     */
    public String getRepositoryModelUser() {
        return getStringProperty("AnnoSys.repository.model.user");
    }

    /**
     * @return the password of the model repository.
     */
    public String getRepositoryModelPassword() {
        return getStringProperty("AnnoSys.repository.model.password");
    }

    /**
     * @return the type (TDB or VIRTUOSO) of the backup model repository.
     */
    public String getRepositoryModelBackupType() {
        // Defaults to an empty string, so callers can test for no backup without a null check; the
        // other backup getters still return null when unset.
        return getStringProperty("AnnoSys.repository.model.backup.type", "");
    }

    /**
     * @return the location of the backup model repository.
     */
    public String getRepositoryModelBackupLocation() {
        return getStringProperty("AnnoSys.repository.model.backup");
    }

    /**
     * @return the user of the backup model repository.
     */
    public String getRepositoryModelBackupUser() {
        return getStringProperty("AnnoSys.repository.model.backup.user");
    }

    /**
     * @return the password of the backup model repository.
     */
    public String getRepositoryModelBackupPassword() {
        return getStringProperty("AnnoSys.repository.model.backup.password");
    }

    /**
     * @return the location of the message repository.
     */
    public String getRepositoryMessageLocation() {
        return getStringProperty("AnnoSys.repository.message");
    }

    /**
     * @return the default AnnoSys login username.
     */
    public String getLoginUsername() {
        return getStringProperty("AnnoSys.login.username");
    }

    /**
     * @return the default AnnoSys login password.
     */
    public String getLoginPassword() {
        return getStringProperty("AnnoSys.login.password");
    }

    /**
     * @return the annotation types.
     */
    public String[] getAnnotationTypes(String schemaPrefix, String annotationType) {
        // Key is built as prefix.schemaPrefix.annotationType, e.g. "AnnotationType.abcd.Unit"; a
        // missing key yields an empty array.
        return configuration.getStringArray(prefix + "." + schemaPrefix + "." + annotationType);
    }

    /**
     * @return the URI to the folder for authorization data.
     */
    public String getAuthDB() {
        return configuration.getString("AnnoSys.authDB");
    }

    /**
     * Import Default AuthRecordStore on Start
     *
     * @return
     */
    public Boolean getAuthStoreImportRecordStoreOnStart() {
        // Auto-unboxed from the primitive getBoolean, which throws when the key is absent, so this
        // never returns null.
        return configuration.getBoolean("AnnoSys.authStore.importRecordStoreOnStart");
    }

    public String getAuthStoreAdminRole() {
        return configuration.getString("AnnoSys.authStore.admin.role");
    }

    public String getAuthStoreAdminPermission() {
        return configuration.getString("AnnoSys.authStore.admin.permission");
    }

    /**
     * @return the path to the AnnoSys home directory.
     */
    public Path getAnnosysHomeDir() {
        return Paths.get(getStringProperty("AnnoSys.home.dir"));
    }


    /**
     * @return the path to the repository folder.
     */

    public Path getRepositoryPath() {
        return Paths.get(getStringProperty("repositoryPath"));
    }

    /**
     * @return the location of the temporary record repository.
     */
    public Path getTempRecordLocation() {
        return Paths.get(getStringProperty("AnnoSys.repository.record.temp"));
    }

    /**
     * @return the base URI of the repository.
     */
    public URI getRepositoryURI() {
        return URI.create(getStringProperty("AnnoSys.repository.uri"));
    }

    /**
     * @return the URI of the record respository.
     */
    public URI getRepositoryRecordURI() {
        return URI.create(getStringProperty("AnnoSys.repository.record.uri"));
    }

    /**
     * @return the URI of the model respository.
     */
    public URI getRepositoryModelURI() {
        return URI.create(getStringProperty("AnnoSys.repository.model.uri"));
    }

    /**
     * @return the URI of the agent respository.
     */
    public URI getRepositoryAgentURI() {
        return URI.create(getStringProperty("AnnoSys.repository.agent.uri"));
    }

    /**
     * @return the base id for new record annotations.
     */
    public GUID getRepositoryRecordBaseId() {
        // getStringArray splits a comma-separated value into several parts, and the GUID is built
        // from that array.
        return new GUID(getStringArray("AnnoSys.repository.record.baseId"));
    }

    /**
     * @return the base id for new model annotations.
     */
    public GUID getRepositoryModelBaseId() {
        // Builds the GUID twice, once for the log line and once for the result, even when debug
        // logging is off.
        logger.debug("getRepositoryModelBaseId() returns " + new GUID(getStringArray("AnnoSys.repository.model.baseId")));
        return new GUID(getStringArray("AnnoSys.repository.model.baseId"));
    }

    /**
     * @return the base id for new agent annotations.
     */
    public GUID getRepositoryAgentBaseId() {
        return new GUID(getStringArray("AnnoSys.repository.agent.baseId"));
    }

    /**
     * @return the SMTP hostname
     */
    public String getSMTPHost() {
        return getStringProperty("AnnoSys.smtp.host", "");
    }

    /**
     * @return the SMTP port
     */
    public int getSMTPPort() {
        // Falls back to port 25 when the key is absent; a non-numeric value throws.
        return getIntegerProperty("AnnoSys.smtp.port", 25);
    }

    /**
     * @return the SMTP protocol
     */
    public String getSMTPProtocol() {
        return getStringProperty("AnnoSys.smtp.protocol", "smtp");
    }

    /**
     * @return the SMTP username
     */
    public String getSmtpUsername() {
        return getStringProperty("AnnoSys.smtp.username", "");
    }

    /**
     * @return the SMTP password
     */
    public String getSmtpPassword() {
        return getStringProperty("AnnoSys.smtp.password", "");
    }

    /**
     * @return the SMTP "from" address
     */
    public String getMailFrom() {
        return getStringProperty("AnnoSys.mail.from", "");
    }

    /**
     * @return if message broker is started
     */
    public boolean getMessageBrokerStart() {
        return getBooleanProperty("AnnoSys.message.broker.start");
    }

    /**
     * @return the broker name
     */
    public String getMessageBrokerName() {
        return getStringProperty("AnnoSys.message.broker.name");
    }

    /**
     * @return the connector URI of the broker
     */
    public URI getMessageBrokerConnectorURI() {
        return URI.create(getStringProperty("AnnoSys.message.broker.connectorURI"));
    }

    /**
     * @return the URL of the broker
     */
    public URI getMessageBrokerURL() {
        return URI.create(getStringProperty("AnnoSys.message.broker.url"));
    }


    /**
     * @return the location of the messages templates.
     */
    public Path getMessageTemplatesPath() {
        return Paths.get(getStringProperty("AnnoSys.message.templates"));
    }

    /**
     * @return the location of the message routes definition.
     */
    public Path getMessageRoutesDefinitionPath() {
        return Paths.get(getStringProperty("AnnoSys.message.routesDefinition"));
    }

    /**
     * @return the message subscription database.
     */
    public String getMessageSubscriptionDB() {
        return getStringProperty("AnnoSys.message.subscription.db");
    }

    /**
     * @return the location of the icons for message subscription.
     */
    public String getMessageSubscriptionIcon(final String item) {
        // The item is lower-cased into the key, e.g. "Email" reads
        // AnnoSys.message.subscription.email.icon; a null item throws NullPointerException.
        return getStringProperty("AnnoSys.message.subscription." + item.toLowerCase() + ".icon");
    }

    /**
     * @return the default mail address for messages.
     */
    public String getMessageDefaultMailAddress() {
        return getStringProperty("AnnoSys.message.default.mailaddress");
    }

    /**
     * @return the URN for LSID.
     */
    public URI getAnnoSysLSIDURN() {
        return URI.create(getStringProperty("AnnoSys.lsid.urn"));
    }
    /**
     * @return the AnnoSys namespace URI.
     */
    public String getAnnoSysNamespaceURI() {
        return getStringProperty("AnnoSys.namespaceURI");
    }


    /**
     * @return the default URI to the ABCD Schema Location.
     */
    public URI getDefaultSchemaUri() {
        return URI.create("http://www.tdwg.org/schemas/abcd/2.06");
    }


    /**
     * @return the configuration path of Log4j
     */
    public Path getLog4jConfiguration() {
        Path result = null;
        try {
            // Paths.get(null) throws NullPointerException, caught below, so a missing key gives a
            // null result instead of an exception.
            result = Paths.get(getStringProperty("AnnoSys.log4j.configuration"));
        }
        catch (Exception e) {
            logger.error("Getting Log4jConfiguration failed.", e);
        }
        return result;
    }

    /**
     * Set the configuration path of Log4j
     */
    public void setLog4jConfiguration(String value) {
        setStringProperty("AnnoSys.log4j.configuration", value);
    }

    /**
     * The URL to the Terms of Use.
     *
     * @return
     */
    public String getTermsOfUseURL() {
        return getStringProperty("AnnoSys.termsOfUse.url");
    }

    /**
     * Set the URL to the Terms of Use.
     */
    public void setTermsOfUseURL(String value) {
        setStringProperty("AnnoSys.termsOfUse.url", value);
    }

    /**
     * @return the location of the institutions file
     */
    public String getInstitutionsFileLocation() {
        return getStringProperty("AnnoSys.institutions.file");
    }

    /**
     * @return the help PDF file
     */
    public String getHelpPdfUrl() {
        return getStringProperty("AnnoSys.help.pdfurl");
    }

    public String getToolbarIcon(final String item) {
        return getStringProperty("AnnoSys.toolbar." + item.toLowerCase() + ".icon");
    }

    public String getImageButtonIcon(final String item) {
        return getStringProperty("AnnoSys.imagebutton." + item.toLowerCase() + ".icon");
    }

    public String getInformationIcon() {
        return getStringProperty("AnnoSys.recordselectionview.information.icon");
    }

    public boolean isTestVersion() {
        String run = getStringProperty("AnnoSys.run");

        // Exact, case-sensitive comparison; a missing key or any other value makes both this and
        // isReleaseVersion false.
        return "test".equals(run);
    }

    public boolean isReleaseVersion() {
        String run = getStringProperty("AnnoSys.run");

        return "release".equals(run);
    }

    public String getAddEmailIcon() {
        return getStringProperty("AnnoSys.notificationDialog.addEmail.icon");
    }

    public static void logConfiguration(Configuration config) {
// Log all configuration properties to debug
        Iterator<String> configIterator = config.getKeys();
        while ( configIterator.hasNext() ) {
            String key = configIterator.next();
            // Password values are masked
            String value = key.toLowerCase().contains("password") ? "********" : config.getString(key);
            logger.debug(key + " = " + value);
        }
    }

    public static void checkLog4jConfiguration() {
        // Check the log4j.properties configuration
        logger.trace("Sample trace message");
        logger.debug("Sample debug message");
        logger.info("Sample info message");
        logger.warn("Sample warn message");
        logger.error("Sample error message");
    }

}
