/*
 * Wires an embedded ActiveMQ broker and a Camel context into one messaging facade, and uses it to
 * notify annotators, record curators and record subscribers when annotations are published. The
 * constructor configures the broker, registers JMS and mail components in the Camel context and
 * creates the subscription store; start() must then run before anything is sent. Every
 * notification goes through sendMessage(Endpoint, ...), which puts a body with a messagetype
 * header on a JMS queue named after an agent's GUID URN. Curators come from role and permission
 * lookups in AuthStore and subscribers from SubscriptionSystem, and these lists decide who is
 * informed and who is skipped. Message boxes can be browsed, and single messages are removed by
 * consuming them through plain JMS connections with a JMSMessageID selector.
 */
package org.bratavia.annosys.message;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.file.Path;
import java.text.ParseException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.jms.Connection;
import javax.jms.Destination;
import javax.jms.JMSException;
import javax.jms.MessageConsumer;
import javax.jms.MessageProducer;
import javax.jms.Session;
import javax.jms.Topic;
import javax.jms.TopicSubscriber;

import org.apache.activemq.ActiveMQConnectionFactory;
import org.apache.activemq.broker.BrokerService;
import org.apache.camel.CamelContext;
import org.apache.camel.Endpoint;
import org.apache.camel.Exchange;
import org.apache.camel.ProducerTemplate;
import org.apache.camel.component.jms.JmsComponent;
import org.apache.camel.component.mail.MailComponent;
import org.apache.camel.impl.DefaultCamelContext;
import org.apache.camel.spi.BrowsableEndpoint;
import org.bratavia.annosys.models.Agent;
import org.bratavia.annosys.models.Annotation;
import org.bratavia.annosys.models.AnnotationStore;
import org.bratavia.annosys.models.AnnotationStoreFactory;
import org.bratavia.annosys.models.AuthStore;
import org.bratavia.annosys.models.AuthStoreException;
import org.bratavia.annosys.models.AuthStorePermission;
import org.bratavia.annosys.models.AuthStoreRole;
import org.bratavia.annosys.models.AuthStoreSubject;
import org.bratavia.annosys.models.Config;
import org.bratavia.annosys.models.CurationAnnotation;
import org.bratavia.annosys.models.GUID;
import org.bratavia.annosys.models.GUIDException;
import org.bratavia.annosys.models.MassAnnotation;
import org.bratavia.annosys.models.Record;
import org.bratavia.annosys.models.RecordStore;
import org.bratavia.annosys.models.UserProfile;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handles the messaging of annotations to users and subscribers through an
 * ActiveMQ message broker and a Camel context.
 * 
 */
public class MessageSystem {

    final static Logger logger = LoggerFactory.getLogger(MessageSystem.class);

    /**
     * Shared instance built lazily by getInstance(); the parameterized getInstance overload
     * neither sets nor reads it.
     */
    private static MessageSystem instance;

    /**
     * Name under which the JMS component is registered in the Camel context; every endpoint URI
     * built in this class starts with it, and createConnection looks the component up by it.
     */
    public static final String activeMQComponentPrefix = "amq";
    public static final String mailComponentPrefix = "mail";
    public static final String vmComponentPrefix = "vm";

    public static final String propertySubject = "Subject";
    public static final String propertyFrom = "From";
    public static final String propertyTo = "To";
    public static final String propertyCC = "CC";
    public static final String propertyBCC = "BCC";
    public static final String propertyType = "annosys:type";

    public static final String annosysSenderName = "AnnoSys";

    /**
     * Header set on every message sent by sendMessage(Endpoint, ...); its value is one of the
     * MESSAGE_* constants below, so receivers can tell the kinds of notification apart.
     */
    public static final String HEADER_MESSAGE_TYPE = "messagetype";
    public static final String MESSAGE_CURATOR = "curator";
    public static final String MESSAGE_ANNOTATOR = "annotator";
    public static final String MESSAGE_SUBSCRIBER = "subscriber";
    public static final String MESSAGE_TECHNICAL = "technical";
    public static final String MESSAGE_MASS_CURATOR = "masscurator";
    public static final String MESSAGE_MASS_SUBSCRIBER = "masssubscriber";
    public static final String MESSAGE_CURATION = "curation";

    /**
     * Embedded broker, configured in the constructor and started and stopped through start() and
     * stop().
     */
    private BrokerService broker;
    private CamelContext camelContext;
    /**
     * Subscription store, queried for the subscribers of a record and changed by subscribe,
     * unsubscribe, addSubscription and updateUserUri.
     */
    private SubscriptionSystem subscriptions;

    /**
     * Create MessageSystem with default configuration settings.
     * 
     */
    private MessageSystem() {
	// Each setting comes from the shared Config; the record location is made absolute before it is
	// handed to the record store.
	this(Config.getInstance().getRepositoryMessageLocation(),
		Config.getInstance().getMessageBrokerName(), Config
			.getInstance().getMessageBrokerURL(), Config
			.getInstance().getMessageSubscriptionDB(), Config
			.getInstance().getRepositoryRecordLocation()
			.toAbsolutePath(), AnnotationStoreFactory
			.getInstance());
    }

    /**
     * Create MessageSystem with specified configuration settings.
     */
    private MessageSystem(String repositoryMessageLocation,
	    String messageBrokerName, URI messageBrokerUrl,
	    String subscriptionDb, Path repositoryPath, AnnotationStore annStore) {
	// The broker keeps its data in the given message location; persistence is switched on, so
	// persistent messages are written to disk unless setPersistent(false) is called before
	// start().
	this.broker = new BrokerService();
	broker.setDataDirectory(repositoryMessageLocation);
	// A null or empty name leaves the broker's default name in place.
	if (messageBrokerName != null && !messageBrokerName.isEmpty())
	    this.broker.setBrokerName(messageBrokerName);

	this.broker.setUseJmx(false);
	this.broker.setPersistent(true);

	this.camelContext = new DefaultCamelContext();
	camelContext.setNodeIdFactory(new AnnoSysNodeIdFactory());
	// The JMS component connects through the configured broker URL and acknowledges automatically,
	// so a message counts as consumed as soon as it is delivered.
	ActiveMQConnectionFactory amqConnectionFactory = new ActiveMQConnectionFactory(
		messageBrokerUrl);
	// AnnotationMessages travel as JMS object messages; ActiveMQ deserializes only trusted packages.
	amqConnectionFactory.setTrustedPackages(Arrays.asList("org.bratavia.annosys.message", "java.util"));
	camelContext.addComponent(activeMQComponentPrefix, JmsComponent
		.jmsComponentAutoAcknowledge(amqConnectionFactory));
	camelContext.addComponent(mailComponentPrefix, new MailComponent());

	// The subscription system shares the Camel context and reads records through a record store
	// built on the given annotation store; create() runs at once so the store exists before any
	// subscribe or lookup.
	this.subscriptions = new SubscriptionSystem(camelContext,
		RecordStore.getInstance(annStore, repositoryPath),
		subscriptionDb);
	subscriptions.create();

	logger.debug("MessageSystem().getCamelContext().getRegistry()={}",
		getCamelContext().getRegistry());
    }

    /**
     * Creates the default-configured instance on the first call and returns that same object on
     * every later call.
     */
    public static MessageSystem getInstance() {
	if (instance == null)
	    instance = new MessageSystem();
	return instance;
    }

    /**
     * Creates a new MessageSystem with the given configuration settings.
     */
    public static MessageSystem getInstance(String repositoryMessageLocation,
	    String messageBrokerName, URI messageBrokerUrl,
	    String subscriptionDb, Path repositoryPath, AnnotationStore annStore) {
	// Unlike the no-argument overload, this builds a fresh instance on each call and does not
	// store it in the shared field.
	return new MessageSystem(repositoryMessageLocation, messageBrokerName,
		messageBrokerUrl, subscriptionDb, repositoryPath, annStore);
    }

    /**
     * Starts the messaging system's message broker and Camel context.
     * 
     * @throws Exception
     */
    public MessageSystem start() throws Exception {
	logger.debug("broker.getBrokerName() = {}", broker.getBrokerName());
	logger.debug("broker.getBrokerContext() = {}",
		broker.getBrokerContext());
	logger.debug("broker.getNetworkConnectors() = {}",
		broker.getNetworkConnectors());
	logger.debug("broker.getTransportConnectors() = {}",
		broker.getTransportConnectors());
	logger.debug("broker.getVmConnectorURI() = {}",
		broker.getVmConnectorURI());
	logger.debug("broker.getJmsBridgeConnectors() = {}",
		broker.getJmsBridgeConnectors());
	logger.debug("broker.getManagementContext() = {}",
		broker.getManagementContext());
	logger.debug("broker.getPersistenceAdapter() = {}",
		broker.getPersistenceAdapter());

	// The broker is started before the Camel context, so it is already running when the context
	// and its routes start.
	broker.start();
	logger.debug("camelContext = {}", camelContext);
	logger.debug("camelContext.getComponentNames() = {}",
		camelContext.getComponentNames());
	logger.debug("camelContext.getEndpointMap() = {}",
		camelContext.getEndpointMap());
	logger.debug("camelContext.getProperties() = {}",
		camelContext.getProperties());
	logger.debug("camelContext.getRoutes() = {}",
		camelContext.getRoutes());
	logger.debug("camelContext.getRouteDefinitions() = {}",
		camelContext.getRouteDefinitions());
	logger.debug("camelContext.getRegistry() = {}",
		camelContext.getRegistry());
	logger.debug("camelContext.getLifecycleStrategies()={}",
		camelContext.getLifecycleStrategies());
	camelContext.start();

	return this;
    }

    /**
     * Stops the messaging system's message broker.
     * 
     * @throws Exception
     */
    public MessageSystem stop() throws Exception {
	// Only the broker is stopped here; the Camel context started in start() is left running.
	broker.stop();
	return this;
    }

    /**
     * Specifies whether the broker should write persistant messages to disk.
     * Defaults to true.
     * 
     * @param persistent
     *            false if the broker should not write persistent messages to
     *            disk.
     */
    public MessageSystem setPersistent(boolean persistent) {
	// Call this before start() for the setting to shape the broker's store.
	broker.setPersistent(persistent);
	return this;
    }

    /**
     * Deletes all persistent and temporary messages.
     */
    public MessageSystem reset() throws IOException {
	// Clears messages in the broker's store for every destination, not only the notification
	// queues.
	broker.deleteAllMessages();
	return this;
    }

    public Endpoint getVirtualTopic(String topic) {
	Endpoint result = null;
	try {
	    // Builds amq:topic:VirtualTopic.<topic> with the topic URL-encoded; for the topic "new
	    // records" the URI is amq:topic:VirtualTopic.new+records, because URLEncoder turns a space
	    // into a plus.
	    String endpointURI = new StringBuilder(activeMQComponentPrefix)
		    .append(":topic:").append("VirtualTopic.")
		    .append(URLEncoder.encode(topic, "UTF-8")).toString();
	    result = camelContext.getEndpoint(endpointURI);
	} catch (UnsupportedEncodingException e) {
	    logger.error(new StringBuilder(
		    "UTF-8 unsupported encoding ???:\n").append(e.getMessage())
		    .toString());
	}
	logger.debug(new StringBuilder("getVirtualTopic(").append(topic)
		.append(").returns ").append(result).toString());
	return result;
    }

    public Endpoint getVirtualTopicConsumer(String topic, String consumer) {
	logger.debug("getVirtualTopicConsumer({}, {})", topic, consumer);
	Endpoint result = null;
	try {
	    // Follows ActiveMQ's virtual topic naming, where a queue named
	    // Consumer.<consumer>.VirtualTopic.<topic> gets its own copy of each message published to
	    // VirtualTopic.<topic>; for consumer c1 and topic t the URI is
	    // amq:queue:Consumer.c1.VirtualTopic.t.
	    String endpointURI = new StringBuilder(activeMQComponentPrefix)
		    .append(":queue:").append("Consumer.")
		    .append(URLEncoder.encode(consumer, "UTF-8"))
		    .append(".VirtualTopic.")
		    .append(URLEncoder.encode(topic, "UTF-8")).toString();
	    result = camelContext.getEndpoint(endpointURI);
	} catch (UnsupportedEncodingException e) {
	    logger.error(new StringBuilder(
		    "UTF-8 unsupported encoding ???:\n").append(e.getMessage())
		    .toString());
	}
	logger.debug(new StringBuilder("getVirtualTopicConsumer(")
		.append(topic).append(", ").append(consumer)
		.append(").returns ").append(result).toString());
	return result;
    }

    public Endpoint getQueue(Agent agent) {
	Endpoint result = null;
	try {
	    // The queue is named after the agent's GUID URN; a GUIDException is logged and yields
	    // null.
	    result = getQueue(agent.getGUID().getURN().toString());
	} catch (GUIDException e) {
	    logger.error(new StringBuilder("getQueue(").append(agent)
		    .append(").Error getting agent's GUID.").toString(), e);
	}
	return result;
    }
    
    public Endpoint getMessageQueue(Agent agent) {
	Endpoint result = null;
	try {
	    // Appends .msgbox to the URN; since URLEncoder leaves dots as they are, this resolves to
	    // the same queue that listMessages(Endpoint) browses when given getQueue(agent).
	    result = getQueue(new StringBuilder(agent.getGUID().getURN().toString()).append(".msgbox").toString());
	} catch (GUIDException e) {
	    logger.error(new StringBuilder("getQueue(").append(agent)
		    .append(").Error getting agent's GUID.").toString(), e);
	}
	return result;
    }

    public Endpoint getQueue(String queue) {
	Endpoint result = null;
	try {
	    // The whole name is URL-encoded, so colons in a URN become %3A: the queue a:b maps to
	    // amq:queue:a%3Ab.
	    String endpointURI = new StringBuilder(activeMQComponentPrefix)
		    .append(":queue:").append(URLEncoder.encode(queue, "UTF-8"))
		    .toString();
	    result = camelContext.getEndpoint(endpointURI);
	} catch (UnsupportedEncodingException e) {
	    logger.error(new StringBuilder(
		    "UTF-8 unsupported encoding ???:\n").append(e.getMessage())
		    .toString());
	}
	logger.debug(new StringBuilder("getQueue(").append(queue)
		.append(").returns ").append(result).toString());
	return result;
    }

    public void subscribe(Subscription subscription) {
	subscriptions.subscribe(subscription);
    }

    public void unsubscribe(Subscription subscription) {
	subscriptions.remove(subscription);
    }

    public void sendMessage(Agent toAgent, Object body, String messageType) {
	// Delivers to the agent's queue as resolved by getQueue(Agent).
	sendMessage(getQueue(toAgent), body, messageType);
    }

    void sendMessage(Endpoint endpoint, Object body, String messageType) {
	// A new producer template is made for each call and stopped in the finally block, so no
	// template outlives the send even when sending throws; a failure to stop it is only logged.
	ProducerTemplate template = camelContext.createProducerTemplate();
	try {
	    template.sendBodyAndHeader(endpoint, body, HEADER_MESSAGE_TYPE,
		    messageType);
	} finally {
	    try {
		template.stop();
	    } catch (Exception e) {
		logger.error("sendMessage().Error stopping producer template.", e);
	    }
	}
    }

    public Connection createConnection() {
	Connection result = null;
	try {
	    // Uses the connection factory configured on the amq component, so plain JMS clients reach
	    // the same broker as the Camel endpoints; returns null if no connection can be made, and
	    // the caller must start and close the connection.
	    result = ((JmsComponent) camelContext
		    .getComponent(activeMQComponentPrefix)).getConfiguration()
		    .getConnectionFactory().createConnection();
	} catch (JMSException e) {
	    logger.error(
		    "createConnection().Error creating connection or session.",
		    e);
	}
	return result;
    }

    public Session createSession(Connection connection, boolean transacted,
	    int acknowledgeMode) {
	Session result = null;
	try {
	    // Returns null on a JMSException instead of throwing, so callers see a failure only as a
	    // null session.
	    result = connection.createSession(transacted, acknowledgeMode);
	} catch (JMSException e) {
	    logger.error(new StringBuilder("createSession(").append(transacted)
		    .append(", ").append(acknowledgeMode)
		    .append(").Error creating connection or session.")
		    .toString(), e);
	}
	return result;
    }

    /**
     * Convenience method that creates a session with transacted=false and
     * acknowledgment mode = Session.AUTO_ACKNOWLEDGE.
     * 
     * @param connection
     *            The connection to create the session for
     * @return The session or null
     */
    public Session createSession(Connection connection) {
	return createSession(connection, false, Session.AUTO_ACKNOWLEDGE);
    }

    public Destination createDestination(Session session, Endpoint endpoint) {
	Destination destination = null;
	try {
	    String endpointURI = endpoint.getEndpointUri();
	    // The destination name is whatever follows queue: or topic: in the endpoint URI, checked
	    // in that order; for a URI ending in queue:abc the queue abc is created, and a URI with
	    // neither leaves the result null.
	    if (endpointURI.indexOf("queue:") != -1)
		destination = session.createQueue(endpointURI.split("queue:")[1]);
	    else if (endpointURI.indexOf("topic:") != -1)
		destination = session.createTopic(endpointURI.split("topic:")[1]);
	} catch (JMSException e) {
	    logger.error(new StringBuilder("createDestination(")
		    .append(session).append(", ").append(endpoint)
		    .append(").Error creating destination.").toString(), e);
	}
	return destination;
    }

    public Destination createDestination(Connection connection,
	    Endpoint endpoint) {
	// Each call opens a new session on the connection just to build the destination; per JMS, that
	// session is closed when the connection is closed.
	return createDestination(createSession(connection), endpoint);
    }

    /**
     * Removes the given message from the destination queue.
     */

    public void removeMessage(Endpoint endpoint, AnnotationMessage message)
	    throws JMSException {
	logger.debug("removeMessage({}, {})", endpoint, message);
	Connection connection = createConnection();
	// Per JMS, the connection must be started before the consumer can receive anything.
	connection.start();
	// The selector matches only the message whose JMSMessageID equals the given id, so the
	// consumer can receive that one message and no other.
	MessageConsumer consumer = createConsumer(createSession(connection),
		createDestination(connection, endpoint),
		new StringBuilder("JMSMessageID = '").append(message.getId())
			.append("'").toString());
	logger.debug(new StringBuilder("removeMessage(").append(endpoint)
		.append(", ").append(message.getId()).append(").consumer=")
		.append(consumer).toString());
	// Receiving under auto-acknowledge consumes the message, which is what takes it off the queue;
	// if it does not arrive within one second, nothing is removed and no error is raised.
	consumer.receive(1000);
	consumer.close();
	connection.close();
    }

    public List<AnnotationMessage> listMessages(Agent agent) {
	// Browses the queue named after the agent, with .msgbox appended by listMessages(Endpoint).
	return listMessages(getQueue(agent));
    }

    /**
     * Returns the messages in the endpoint's message box. Messages of any
     * other kind found there are deleted.
     */

    public List<AnnotationMessage> listMessages(Endpoint endpoint) {
	List<AnnotationMessage> result = new LinkedList<AnnotationMessage>();
	// A BrowsableEndpoint reads the exchanges without consuming them, so listed messages stay on
	// the queue; the .msgbox suffix is appended to the given endpoint's URI.
	BrowsableEndpoint browsableEndpoint = camelContext.getEndpoint(
		new StringBuilder(String.valueOf(endpoint.getEndpointUri())).append(".msgbox")
			.toString(), BrowsableEndpoint.class);
	List<Exchange> exchanges = browsableEndpoint.getExchanges();
	for (Exchange exchange : exchanges) {
	    Object bodyObject = exchange.getIn().getBody();
	    if (bodyObject instanceof AnnotationMessage) {
		AnnotationMessage body = (AnnotationMessage) bodyObject;
		// A message without its own id takes the broker's message id, which removeMessage later
		// uses in its JMSMessageID selector.
		if (body.getId() == null)
		    body.setId(exchange.getIn().getMessageId());
		result.add(body);
	    } else {
		try {
		    logger.error(new StringBuilder(
			    "There isn't supposed to be another kind of message than AnnotationMessage. Delete it anyway. ")
			    .append(bodyObject).toString());
		    // Any other body is consumed, and so deleted, through a selector on its message id,
		    // waiting at most 100 ms; a message not received in that time stays on the queue, and
		    // a JMSException is printed while the loop goes on.
		    Connection connection = createConnection();
		    connection.start();
		    MessageConsumer consumer = createConsumer(createSession(connection),
		    	createDestination(connection, camelContext.getEndpoint(
		    			new StringBuilder(String.valueOf(endpoint.getEndpointUri())).append(".msgbox").toString())), new StringBuilder("JMSMessageID='")
		    			.append(exchange.getIn().getMessageId()).append("'")
		    			.toString());
		    consumer.receive(100);
		    consumer.close();
		    connection.close();

		} catch (JMSException e) {
		    e.printStackTrace();
		}
	    }
	}
	return result;
    }

    public MessageConsumer createConsumer(Session session,
	    Destination destination) {
	// A null selector makes the consumer receive every message on the destination.
	return createConsumer(session, destination, null);
    }

    public MessageConsumer createConsumer(Session session,
	    Destination destination, String messageSelector) {
	MessageConsumer result = null;
	try {
	    result = session.createConsumer(destination, messageSelector);
	} catch (JMSException e) {
	    logger.error(new StringBuilder("createConsumer(").append(session)
		    .append(", ").append(destination).append(", ")
		    .append(messageSelector)
		    .append(").Error creating consumer.").toString(), e);
	}
	return result;
    }

    public MessageProducer createProducer(Session session,
	    Destination destination) {
	MessageProducer result = null;
	try {
	    result = session.createProducer(destination);
	} catch (JMSException e) {
	    logger.error(new StringBuilder("createProducer(").append(session)
		    .append(", ").append(destination)
		    .append(").Error creating producer.").toString(), e);
	}
	return result;
    }

    public TopicSubscriber createDurableSubscriber(Session session,
	    Topic topic, String name) {
	TopicSubscriber result = null;
	try {
	    // The name identifies the durable subscription, so messages published while the subscriber
	    // is inactive are kept for it under that name.
	    result = session.createDurableSubscriber(topic, name);
	} catch (JMSException e) {
	    logger.error(new StringBuilder("createDurableSubscriber(")
		    .append(session).append(", ").append(topic).append(", ")
		    .append(name)
		    .append(").Error creating durable subscriber.").toString(), e);
	}
	return result;
    }

    public BrokerService getBroker() {
	return broker;
    }

    /**
     * Replaces only the broker reference; the Camel context and subscription system built in the
     * constructor are left as they are.
     */
    protected MessageSystem setBroker(BrokerService broker) {
	this.broker = broker;
	return this;
    }

    public CamelContext getCamelContext() {
	return camelContext;
    }

    protected MessageSystem setCamelContext(CamelContext camelContext) {
	this.camelContext = camelContext;
	return this;
    }

    public List<Subscription> getSubscriptions(Agent agent) {
	// Subscriptions are looked up by the agent's id.
	return subscriptions.getSubscriptions(agent.getId());
    }

    public void addUser(Agent newUser) {
	try {
	    // Adds the agent's routes to the context; any failure is printed and swallowed, so the
	    // caller gets no signal when the routes are missing.
	    camelContext.addRoutes(new AgentRouteBuilder(newUser));
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    public boolean subscriptionExists(Subscription subscription) {
	return subscriptions.exists(subscription);
    }

    /**
     * Sends messages to involved users announcing the deposit of an annotation.
     * The annotator, the subscribers and the curators are informed of the new
     * annotation. The private comment is added to the message only after the
     * annotator's message has been sent.
     */

    public void sendMessages(Annotation annotation, List<String> contactEmails,
	    String privateComment) {
	// A null message means the annotated record could not be loaded, and then nobody is notified.
	AnnotationMessage message = createAnnotationMessage(annotation);
	if (message == null) {
	    logger.error("sendMessages().Annotated record could not be found, no messages sent.");
	    return;
	}
	// The annotator's message goes first and without the private comment; the comment is set on
	// the same message object only afterwards, so only curators and subscribers receive it.
	sendMessageToAnnotator(message, MESSAGE_ANNOTATOR);

	message.setPrivateComment(privateComment);
	// The returned list holds every curator of the record, including one skipped for being the
	// annotator.
	List<Agent> curators = sendMessageToCurators(message, annotation);
	// add the annotator to the list of agents that have already been
	// informed (in case the annotator is also subscriber of a record)
	curators.add(annotation.getAnnotatedBy());
	// Subscribers in this list are skipped, so curators and the annotator are not sent an extra
	// subscriber-type message.
	sendMessageToSubscribers(annotation, message, curators, MESSAGE_SUBSCRIBER);
    }

    /**
     * Sends messages to the annotator and subscribers only. No agents are
     * informed other than the annotator and subscribers.
     * 
     * @param annotation
     */

    public void sendMessages(CurationAnnotation annotation) {
        AnnotationMessage message = createAnnotationMessage(annotation);
        if (message == null) {
            logger.error("sendMessages().Curated record could not be found, no messages sent.");
            return;
        }
        // Both sends use the curation type, and no subscriber is excluded, so a subscriber who is
        // also the current user receives both messages.
        sendMessageToAnnotator(message, MESSAGE_CURATION);
        sendMessageToSubscribers(annotation, message, MESSAGE_CURATION);
    }

    private void sendMessageToSubscribers(Annotation annotation,
	    AnnotationMessage message, String type) {
	// An empty exclusion list means every subscriber of the record is sent the message.
	sendMessageToSubscribers(annotation, message,
		Collections.<Agent> emptyList(), type);
    }

    private List<Agent> listCurators(Record record) {
	// Curators are the union of subjects holding the collection-level role
	// curator:<authority>:<namespace> and those holding the record-level permission
	// curate:<triple>; for authority A and namespace N the role is curator:A:N.
	GUID recordGUID = record.getRecordGUID();
	String authority = recordGUID.getAuthority();
	String namespace = recordGUID.getNamespace();
	List<AuthStoreSubject> curators = new LinkedList<AuthStoreSubject>();
	try {
	    AuthStoreRole role = new AuthStoreRole(
		    new StringBuilder("curator:").append(authority).append(":")
			    .append(namespace).toString());
	    AuthStorePermission permission = new AuthStorePermission(
		    new StringBuilder("curate:").append(
			    recordGUID.getTriple()).toString());
	    AuthStore authStore = AuthStore.getInstance();
	    List<AuthStoreSubject> roleSubjects = authStore
		    .getRoleSubjects(role);
	    List<AuthStoreSubject> permissionSubjects = authStore
		    .getPermissionSubjects(permission);
	    // Both lists are appended as they are, so a subject holding both the role and the
	    // permission appears twice in the result.
	    curators.addAll(roleSubjects);
	    curators.addAll(permissionSubjects);
	} catch (Exception e) {
	    e.printStackTrace();
	}
	List<Agent> agents = new LinkedList<Agent>();
	for (AuthStoreSubject curatorSubject : curators) {
	    // Each subject's resource id is resolved to an Agent through the annotation store.
	    agents.add(AnnotationStoreFactory.getInstance().getAgent(
		    curatorSubject.getResourceId()));
	}
	return agents;
    }

    private List<Agent> sendMessageToSubscribers(Annotation annotation,
	    AnnotationMessage message, List<Agent> curators, String type) {
	try {
	    List<String> subscriberIds = Collections.emptyList();
	    List<Agent> subscribers = new LinkedList<Agent>();
	    // Each id becomes an Agent that is checked against the exclusion list with contains, so
	    // the skip depends on Agent equality.
	    subscriberIds = subscriptions.findSubscribers(annotation.getRecord());
	    logger.debug(subscriberIds.toString());
	    for (String subscriber : subscriberIds) {
		Agent subscriberAgent = Agent.getInstance(AnnotationStoreFactory
			.getInstance(), subscriber);
		if (!curators.contains(subscriberAgent)) {
		    Endpoint endpoint = getQueue(subscriberAgent);
		    logger.debug(new StringBuilder("Sending msg to : ").append(
			    endpoint.getEndpointUri()).toString());
		    sendMessage(endpoint, message, type);
		}
		// Every subscriber goes into the returned list, including those skipped as excluded.
		subscribers.add(Agent.getInstance(AnnotationStoreFactory
			.getInstance(), subscriber));
	    }
	    return subscribers;
	} catch (GUIDException e) {
	    e.printStackTrace();
	    return Collections.<Agent> emptyList();
	}
    }

    private List<Agent> sendMessageToCurators(AnnotationMessage message,
	    Annotation annotation) {
	// mutable, because the caller adds the annotator to the result
	List<Agent> curators = new LinkedList<Agent>();
	try {
	    // If the record cannot be loaded, the empty list stays and no curator is messaged.
	    curators = listCurators(annotation.getRecord());
	} catch (GUIDException e) {
	    e.printStackTrace();
	}
	for (Agent curator : curators) {
	    // The annotator is skipped because the annotator is notified separately.
	    if (!curator.equals(annotation.getAnnotatedBy()))
		sendMessage(curator, message, MESSAGE_CURATOR);
	}
	return curators;
    }

    /**
     * Create a message on the basis of an annotation.
     * 
     * @param resultAnnotation
     * @return the message, or null if the annotated record could not be found
     */

    private AnnotationMessage createAnnotationMessage(Annotation resultAnnotation) {
	AnnotationMessage message = null;
	try {

	    // The subject reads Annotation (<motivation>) published for <scientific name>; the
	    // recipient field is the scientific name followed by -Subscribers, and the body is empty
	    // with the annotation URI attached.
	    String subject = new StringBuilder("Annotation (").append(
		    resultAnnotation.getMotivation()).append(
		    ") published for ").append(
		    resultAnnotation.getRecord().getScientificName())
		    .toString();
	    message = new AnnotationMessage(
		    annosysSenderName,
		    new StringBuilder(String.valueOf(resultAnnotation.getRecord()
			    .getScientificName())).append("-Subscribers")
			    .toString(), subject, "", resultAnnotation.getURI()
			    .toString());
	    try {
		// A date that cannot be parsed is logged, and the message is still returned without a
		// time.
		message.setTime(resultAnnotation.getAnnotatedAt().getTime());
	    } catch (ParseException e) {
		logger.error(new StringBuilder("ErrorOffset: ").append(
			e.getErrorOffset()).toString(), e);
		e.printStackTrace();
	    }
	} catch (GUIDException e) {
	    // Only a failure to load the record leaves the message null.
	    e.printStackTrace();
	}
	return message;
    }

    private Agent sendMessageToAnnotator(AnnotationMessage message, String type) {
	Agent agent = null;
	try {
	    // The recipient is the agent of the current user profile, not one read from the
	    // annotation; a failure is printed and null is returned.
	    agent = UserProfile.getInstance().getAgent();
	    sendMessage(agent, message, type);
	} catch (IOException | GUIDException | AuthStoreException e) {
	    e.printStackTrace();
	}
	return agent;
    }

    /**
     * Automatically add a new subscription for the record to which an annotator
     * has just annotated.
     * 
     * @param annotation
     */
    public void addSubscription(Annotation annotation) {
	Subscription subscription = new Subscription();
	// The subscription targets this one record: institute, collection and object id come from the
	// three parts of the record GUID, with the scientific name as display name.
	subscription.setSubscriberId(annotation.getAnnotatedBy().getId());
	Record record = null;
	try {
	    record = annotation.getRecord();
	} catch (GUIDException e) {
	    e.printStackTrace();
	    return;
	}
	subscription.setDisplayName(record.getScientificName());
	subscription.add(SubscriptionType.INSTITUTE, record.getRecordGUID()
		.getAuthority());
	subscription.add(SubscriptionType.COLLECTION, record.getRecordGUID()
		.getNamespace());
	subscription.add(SubscriptionType.OBJECTID, record.getRecordGUID()
		.getObjectid());
	// Existence is checked and the subscription stored through the shared instance from
	// getInstance(), so an existing equal subscription is not added again.
	MessageSystem messaging = MessageSystem.getInstance();
	if (!messaging.subscriptionExists(subscription))
	    messaging.subscribe(subscription);
    }

    public void sendMessages(MassAnnotation massAnnotation, String privateComment) {
	try {
	    Map<Agent, List<Annotation>> curated = new HashMap<Agent, List<Annotation>>();
	    Map<Agent, List<Annotation>> subscribed = new HashMap<Agent, List<Annotation>>();
	    // The first pass groups annotations by recipient: each curator and each subscriber of an
	    // annotation's record gets that annotation in their list, and since agents are map keys,
	    // grouping relies on Agent equals and hashCode.
	    for (Annotation annotation : massAnnotation.getAnnotations()) {
		Record record = annotation.getRecord();
		logger.debug("record: {}", record.getRecordGUID().getURI());
		List<Agent> curators = listCurators(record);
		for (Agent curator : curators) {
		    List<Annotation> list = curated.get(curator);
		    if (list == null) {
			list = new LinkedList<Annotation>();
			curated.put(curator, list);
		    }
		    list.add(annotation);
		}
		List<String> subscribers = subscriptions.findSubscribers(record);
		for (String subscriber : subscribers) {
		    Agent subscriberAgent = Agent.getInstance(AnnotationStoreFactory
			    .getInstance(), subscriber);
		    List<Annotation> list = subscribed.get(subscriberAgent);
		    if (list == null) {
			list = new LinkedList<Annotation>();
			subscribed.put(subscriberAgent, list);
		    }
		    list.add(annotation);
		}
	    }

	    // The annotator's message names the annotator as recipient, has an empty subject and
	    // points at the mass annotation's GUID URI.
	    AnnotationMessage message = new AnnotationMessage(
		    annosysSenderName, massAnnotation.getAnnotatedBy()
			    .getName(), /* subject */"", "", massAnnotation
			    .getGUID().getURI().toString());
	    message.setTime(massAnnotation.getAnnotatedAt().getTime());
	    // send message to annotator
	    logger.debug("sending message to annotator: {}", massAnnotation
		    .getAnnotatedBy());
	    Agent annotator = massAnnotation.getAnnotatedBy();
	    List<Annotation> annotatorSubscribed = subscribed.get(annotator);
	    List<Annotation> annotatorCurates = curated.get(annotator);
	    // the annotator gets the union of subscribed and curated annotations
	    Set<Annotation> annotatorSubscribedAndCurates = new HashSet<Annotation>();
	    // The set removes overlap: if the annotator subscribes to the records of a1 and a2 and
	    // curates those of a2 and a3, the message lists a1, a2 and a3 once each; with neither, the
	    // list is empty.
	    if (annotatorSubscribed != null)
		annotatorSubscribedAndCurates.addAll(annotatorSubscribed);
	    if (annotatorCurates != null)
		annotatorSubscribedAndCurates.addAll(annotatorCurates);

	    List<String> annotatorAnnotationsUris = new LinkedList<String>();
	    for (Annotation annotation : annotatorSubscribedAndCurates) {
		annotatorAnnotationsUris.add(annotation.getURI());
	    }
	    message.setAnnotationUris(annotatorAnnotationsUris);
	    // As with single annotations, this goes to the current user profile's agent.
	    sendMessageToAnnotator(message, MESSAGE_ANNOTATOR);

	    logger.debug("sending mass annotation messages to curators: {}",
		    curated.keySet());
	    for (Entry<Agent, List<Annotation>> curatorEntry : curated
		    .entrySet()) {
		// the annotator has already been informed above
		if (!curatorEntry.getKey().equals(annotator)) {
		    // Each other curator gets their subscribed annotations followed by their curated ones,
		    // with no de-duplication, so an annotation both subscribed and curated is listed
		    // twice.
		    List<Annotation> subscribedAnnotations = subscribed
			    .get(curatorEntry.getKey());
		    List<String> annotationUris = new LinkedList<String>();
		    if (subscribedAnnotations != null) {
			for (Annotation annotation : subscribedAnnotations) {
			    annotationUris.add(annotation.getURI());
			}
		    }
		    List<Annotation> curatedAnnotations = curatorEntry
			    .getValue();
		    for (Annotation annotation : curatedAnnotations) {
			annotationUris.add(annotation.getURI());
		    }
		    // Each recipient gets a freshly built message, so its URI list belongs to it alone.
		    AnnotationMessage annotationMessage = createAnnotationMessage(massAnnotation);
		    annotationMessage.setAnnotationUris(annotationUris);
		    sendMessage(curatorEntry.getKey(), annotationMessage,
			    MESSAGE_MASS_CURATOR);
		}
	    }
	    // Subscribers are not filtered against the annotator or the curators, so a subscriber who
	    // also curates or annotated receives this mass-subscriber message as well; HashMap order
	    // makes the send order vary.
	    for (Entry<Agent, List<Annotation>> subscriberEntry : subscribed
		    .entrySet()) {
		AnnotationMessage annotationMessage = createAnnotationMessage(massAnnotation);
		List<Annotation> annotations = subscriberEntry.getValue();
		List<String> annotationUris = new LinkedList<String>();
		for (Annotation annotation : annotations) {
		    annotationUris.add(annotation.getURI());
		}

		annotationMessage.setAnnotationUris(annotationUris);
		sendMessage(subscriberEntry.getKey(), annotationMessage,
			MESSAGE_MASS_SUBSCRIBER);
	    }
	} catch (GUIDException e) {
	    e.printStackTrace();
	} catch (ParseException e) {
	    e.printStackTrace();
	}
    }

    public void updateUserUri(String oldUri, String newUri) {
	// Every subscription is rebuilt, not only matching ones: each occurrence of oldUri in the
	// subscriber id is replaced literally, so urn:x:old with oldUri old and newUri new becomes
	// urn:x:new, while an id without oldUri is stored again unchanged.
	List<Subscription> allSubscriptions = subscriptions.all();
	for (Subscription oldSub : allSubscriptions) {
	    Subscription newSub = new Subscription(false);
	    newSub.setDisplayName(oldSub.getDisplayName());
	    String oldAgent = oldSub.getSubscriberId();
	    String newAgent = oldAgent.replace(oldUri, newUri);
	    newSub.setSubscriberId(newAgent);

	    for (Entry<String, String> criterion : oldSub.getCriteria()
		    .entrySet()) {
		newSub.add(criterion.getKey(), criterion.getValue());
	    }
	    // The old entry is removed before the copy is subscribed, so the rebuilt subscription
	    // replaces it and does not sit beside it.
	    subscriptions.remove(oldSub);
	    subscriptions.subscribe(newSub);
	}
    }

}
