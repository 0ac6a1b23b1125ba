/*
 * Command-line maintenance tool for an annotation repository: main lowercases the first argument
 * as a command name and runs one action on annotation stores, the auth store or the message
 * system. The remaining arguments are store URIs, identifiers or properties-file paths. The clone
 * command copies a whole installation described by one properties file into another, rewriting
 * base URIs (repository.uri plus servlet.context) from source to destination, and finishes by
 * calling updateMessageSystem. getAnnotationStoreURI and getAnnotationBackupStoreURI build store
 * URIs from configuration keys, and resolveSymbolicLink lets directory walks start from a linked
 * directory. On reaching the end of main the process exits with status 0, or 1 for an unknown
 * command.
 */
package org.bratavia.annosys.console;

import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.query.Query;
import com.hp.hpl.jena.query.QueryExecution;
import com.hp.hpl.jena.query.QueryExecutionFactory;
import com.hp.hpl.jena.query.QueryFactory;
import com.hp.hpl.jena.query.ReadWrite;
import com.hp.hpl.jena.query.ResultSet;
import com.hp.hpl.jena.query.ResultSetFormatter;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.rdf.model.Resource;
import com.hp.hpl.jena.util.ResourceUtils;
import com.hp.hpl.jena.vocabulary.RDF;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.file.CopyOption;
import java.nio.file.DirectoryIteratorException;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.LinkedList;
import java.util.List;

import org.apache.camel.CamelContext;
import org.apache.camel.ConsumerTemplate;
import org.apache.camel.ProducerTemplate;
import org.apache.commons.configuration.Configuration;
import org.apache.commons.configuration.ConfigurationException;
import org.apache.commons.configuration.PropertiesConfiguration;
import org.bratavia.annosys.message.AnnotationMessage;
import org.bratavia.annosys.message.MessageSystem;
import org.bratavia.annosys.models.Agent;
import org.bratavia.annosys.models.AnnotatedElement;
import org.bratavia.annosys.models.Annotation;
import org.bratavia.annosys.models.AnnotationStore;
import org.bratavia.annosys.models.AnnotationStoreFactory;
import org.bratavia.annosys.models.AuthStore;
import org.bratavia.annosys.models.AuthStoreSubject;
import org.bratavia.annosys.models.Config;
import org.bratavia.annosys.models.GUID;
import org.bratavia.annosys.models.TDBAnnotationStore;
import org.bratavia.annosys.rdf.openannotation.OAAnnotation;
import org.bratavia.annosys.util.DirectoryTreeCopyFileVisitor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Every member is static and the only shared state is the logger, so each command builds its
 * stores and configurations afresh from its arguments.
 */
public class AdminConsole {
	
	/**
	 * Shared by main, the two URI helpers and the message threads started in updateMessageSystem.
	 */
	static final Logger logger = LoggerFactory.getLogger(AdminConsole.class );

	public static void main(String[] args) throws Exception {
				
		// Stays 0 unless the command is unknown; exceptions caught inside a command branch are
		// only logged or printed, and that run still ends with status 0.
		int exit = 0;
		
		for (int i=0; i<args.length; ++i) {
			logger.debug("args[{}]={}",i,args[i]);
		}
		
		// parse command and execute
		switch (args[0].toLowerCase()) {
		
			// args[1] and args[2] are the source and destination properties files; only
			// subscriptions and queued messages are rewritten, and no files are copied.
			case "updatemessagesystem":
				updateMessageSystem(new PropertiesConfiguration(args[1]), new PropertiesConfiguration(args[2]));
				break;
			case "clone":
				try {
					Configuration srcConfig = new PropertiesConfiguration(args[1]);
					Configuration destConfig = new PropertiesConfiguration(args[2]);
							
					logger.debug("srcConfig={}",srcConfig.toString());
					logger.debug("destConfig={}",destConfig.toString());
					
					// The base URI is plain string concatenation with no separator added, so the
					// two keys must already join into a valid URI; every later rewrite replaces
					// this source base with the destination base.
					URI srcBaseURI = URI.create(srcConfig.getString("AnnoSys.repository.uri")+srcConfig.getString("AnnoSys.servlet.context"));
					URI destBaseURI = URI.create(destConfig.getString("AnnoSys.repository.uri")+destConfig.getString("AnnoSys.servlet.context"));
					
					logger.debug("srcBaseURI={}",srcBaseURI);
					logger.debug("destBaseURI={}",destBaseURI);
	
					// The baseId key is read as a string array, so a comma-separated value reaches
					// GUID as several parts.
					AnnotationStore srcStore = AnnotationStoreFactory.newInstance(getAnnotationStoreURI(srcConfig), new GUID(srcConfig.getStringArray("AnnoSys.repository.model.baseId")));
					AnnotationStore destStore = AnnotationStoreFactory.newInstance(getAnnotationStoreURI(destConfig), new GUID(destConfig.getStringArray("AnnoSys.repository.model.baseId")));
					
					logger.debug("srcStore={} {}",srcStore.toString(),srcConfig.getString("AnnoSys.repository.model"));
					logger.debug("destStore={} {}",destStore.toString(),destConfig.getString("AnnoSys.repository.model"));
					
					AnnotationStore srcBackupStore = null;
					// A backup store is opened only when both the backup type and backup location
					// keys are set; otherwise it stays null, and the backup copy below runs only
					// when source and destination both have one.
					if (getAnnotationBackupStoreURI(srcConfig)!=null) {
						srcBackupStore = AnnotationStoreFactory.newInstance(getAnnotationBackupStoreURI(srcConfig), new GUID(srcConfig.getStringArray("AnnoSys.repository.model.baseId")));
					}
					logger.debug("srcBackupStore={}",srcBackupStore);
					AnnotationStore destBackupStore = null;
					if (getAnnotationBackupStoreURI(destConfig)!=null) {
						destBackupStore = AnnotationStoreFactory.newInstance(getAnnotationBackupStoreURI(destConfig), new GUID(destConfig.getStringArray("AnnoSys.repository.model.baseId")));
					}
					logger.debug("destBackupStore={}",destBackupStore);
					
					URI srcAuthStoreURI = URI.create(srcConfig.getString("AnnoSys.authDB"));
					logger.debug("srcAuthStoreURI={}",srcAuthStoreURI);
					URI destAuthStoreURI = URI.create(destConfig.getString("AnnoSys.authDB"));
					logger.debug("destAuthStoreURI={}",destAuthStoreURI);
					// Takes the text after the last colon as a file path, so an authDB value
					// 'db:file:/data/auth.db' gives '/data/auth.db'. A value with no colon is used
					// whole, because lastIndexOf returns -1 and substring then starts at 0.
					Path srcAuthStorePath = resolveSymbolicLink( Paths.get(srcAuthStoreURI.toString().substring(srcAuthStoreURI.toString().lastIndexOf(":")+1)) );
					logger.debug("srcAuthStorePath={}",srcAuthStorePath);
					Path destAuthStorePath = resolveSymbolicLink( Paths.get(destAuthStoreURI.toString().substring(destAuthStoreURI.toString().lastIndexOf(":")+1)) );
					logger.debug("destAuthStorePath={}",destAuthStorePath);
					
					// Each repository directory is resolved one link level deep, so the tree walks
					// below start at the real directory instead of at a link they would not
					// descend into.
					Path srcRepositoryRecord = resolveSymbolicLink( Paths.get(srcConfig.getString("AnnoSys.repository.record")) );
					Path destRepositoryRecord = resolveSymbolicLink( Paths.get(destConfig.getString("AnnoSys.repository.record")) );
					logger.debug("srcRepositoryRecord={}",srcRepositoryRecord);
					logger.debug("destRepositoryRecord={}",destRepositoryRecord);
					
					Path srcRepositoryAgent = resolveSymbolicLink( Paths.get(srcConfig.getString("AnnoSys.repository.agent")) );
					Path destRepositoryAgent = resolveSymbolicLink( Paths.get(destConfig.getString("AnnoSys.repository.agent")));
					logger.debug("srcRepositoryAgent={}",srcRepositoryAgent);
					logger.debug("destRepositoryAgent={}",destRepositoryAgent);
	
					Path srcRepositoryMessage = resolveSymbolicLink( Paths.get(srcConfig.getString("AnnoSys.repository.message")) );
					Path destRepositoryMessage = resolveSymbolicLink( Paths.get(destConfig.getString("AnnoSys.repository.message")) );
					logger.debug("srcRepositoryMessage={}",srcRepositoryMessage);
					logger.debug("destRepositoryMessage={}",destRepositoryMessage);
					
					URI srcRepositorySubscriptionDBURI = URI.create(srcConfig.getString("AnnoSys.message.subscription.db"));
					URI destRepositorySubscriptionDBURI = URI.create(destConfig.getString("AnnoSys.message.subscription.db"));
					logger.debug("srcRepositorySubscriptionDBURI={}",srcRepositorySubscriptionDBURI);
					logger.debug("destRepositorySubscriptionDBURI={}",destRepositorySubscriptionDBURI);
	
					Path srcRepositorySubscriptionDB = resolveSymbolicLink( Paths.get(srcRepositorySubscriptionDBURI.toString().substring(srcRepositorySubscriptionDBURI.toString().lastIndexOf(":")+1)) );
					Path destRepositorySubscriptionDB = resolveSymbolicLink( Paths.get(destRepositorySubscriptionDBURI.toString().substring(destRepositorySubscriptionDBURI.toString().lastIndexOf(":")+1)) );
					logger.debug("srcRepositorySubscriptionDB={}",srcRepositorySubscriptionDB);
					logger.debug("destRepositorySubscriptionDB={}",destRepositorySubscriptionDB);
					
					Path srcResourcesPath = resolveSymbolicLink( Paths.get(srcConfig.getString("AnnoSys.home.dir")).resolve("resources") );
					Path destResourcesPath = resolveSymbolicLink( Paths.get(destConfig.getString("AnnoSys.home.dir")).resolve("resources"));
					logger.debug("srcResourcesPath={}",srcResourcesPath);
					logger.debug("destResourcesPath={}",destResourcesPath);
						
					Path srcSamplesPath =  resolveSymbolicLink( Paths.get(srcConfig.getString("AnnoSys.home.dir")).resolve("samples") );
					Path destSamplesPath = resolveSymbolicLink( Paths.get(destConfig.getString("AnnoSys.home.dir")).resolve("samples"));
					logger.debug("srcSamplesPath={}",srcSamplesPath);
					logger.debug("destSamplesPath={}",destSamplesPath);
					
					Path srcSchemaPath =  resolveSymbolicLink( Paths.get(srcConfig.getString("AnnoSys.home.dir")).resolve("schema") );
					Path destSchemaPath = resolveSymbolicLink( Paths.get(destConfig.getString("AnnoSys.home.dir")).resolve("schema"));
					logger.debug("srcSchemaPath={}",srcSchemaPath);
					logger.debug("destSchemaPath={}",destSchemaPath);
	
					// REPLACE_EXISTING overwrites files already at the destination and
					// COPY_ATTRIBUTES keeps timestamps and other attributes. The same options
					// serve the single auth-store file copy and every tree copy.
					CopyOption[] copyOptions = new CopyOption[] {StandardCopyOption.COPY_ATTRIBUTES,StandardCopyOption.REPLACE_EXISTING};
					
					// AnnotationStore
					logger.info("Copying and URIupdating annotation store {} to {}",srcConfig.getString("AnnoSys.repository.model"), destConfig.getString("AnnoSys.repository.model"));
					// reset empties the destination first, so it ends as a copy of the source with
					// the base URI changed, not a merge with older data.
					destStore.reset().add(srcStore).updateResourceURIs(srcBaseURI, destBaseURI);
					if (srcBackupStore!=null && destBackupStore!=null) {
						logger.info("Copying destStore {} to destBackupstore {}",destStore.getBaseResourceId(),destBackupStore.getBaseResourceId());
						// Filled from destStore after the rewrite, so the backup holds destination
						// URIs, not source ones.
						destBackupStore.reset().add(destStore);
					}
					
					// AuthStore
					logger.info("Copying and URIupdating authstore {} to {}",srcAuthStorePath, destAuthStorePath);
					// The auth store is copied as one file and then reopened through its
					// destination URI; the version upgrade runs on the copy before its resource
					// URIs are rewritten.
					Files.copy(srcAuthStorePath, destAuthStorePath, copyOptions);
					AuthStore.getInstance(destAuthStoreURI.toString()).updateToCurrentVersion();
					AuthStore.getInstance(destAuthStoreURI.toString()).updateResourceURIs(srcBaseURI, destBaseURI);
					
					// Repository Record
					logger.info("Copying record repository from {} to {}", srcRepositoryRecord, destRepositoryRecord);
					Files.walkFileTree(srcRepositoryRecord, new DirectoryTreeCopyFileVisitor(srcRepositoryRecord, destRepositoryRecord, copyOptions));
					
					// Repository Agent
					logger.info("Copying agent repository from {} to {}", srcRepositoryAgent, destRepositoryAgent);
					// Agents are copied before the loop below, so the loop edits the destination
					// copies and leaves the source profiles untouched.
					Files.walkFileTree(srcRepositoryAgent, new DirectoryTreeCopyFileVisitor(srcRepositoryAgent, destRepositoryAgent, copyOptions));
					// update profile models and user.properties files
					try (
							DirectoryStream<Path> agents = Files.newDirectoryStream(destRepositoryAgent);
						) {
						// Each entry of the destination agent directory is treated as one agent
						// directory holding a 'model' store and a user.properties file.
						for (Path agent : agents) {
							logger.debug("agent={}",agent);
							logger.info("Updating URIs in profile model of agent {}",agent);
							// The profile model is opened as a tdb store inside the agent
							// directory, using the source baseId rather than the destination one.
							AnnotationStore agentStore = AnnotationStoreFactory.newInstance(URI.create("tdb:"+agent.resolve("model").toString()), new GUID(srcConfig.getStringArray("AnnoSys.repository.model.baseId")));
							agentStore.updateResourceURIs(srcBaseURI, destBaseURI);
							logger.info("Updating URIs in user.properties of agent {}",agent);
							PropertiesConfiguration agentConfig = new PropertiesConfiguration(agent.resolve("user.properties").toString());
							// Binding the file makes the save below write back to the same
							// user.properties.
							agentConfig.setFile(agent.resolve("user.properties").toFile());
							logger.debug("agentConfig={}",agentConfig);
							// openEditors
							String[] openEditors = agentConfig.getStringArray("openEditors");
							agentConfig.clearProperty("openEditors");
							logger.debug("openEditors={}",openEditors);
							for (int i=0; i<openEditors.length;++i) {
								if (openEditors[i].startsWith(srcBaseURI.toString())) {
									openEditors[i] = openEditors[i].replace(srcBaseURI.toString(), destBaseURI.toString());
									logger.debug("openEditors[{}]={}",i,openEditors[i]);
									agentConfig.addProperty("openEditors", openEditors[i]);
								}
							}
							agentConfig.save();
						}
					} catch (DirectoryIteratorException ex) {
						// I/O error encounted during the iteration, the cause is an IOException
						throw ex.getCause();
					}
						
					// MessageSystem
					logger.info("Copying message repository from {} to {}", srcRepositoryMessage, destRepositoryMessage);
					// The message store and subscription database are copied before
					// updateMessageSystem runs, because that method starts the message system on
					// the destination paths.
					Files.walkFileTree(srcRepositoryMessage, new DirectoryTreeCopyFileVisitor(srcRepositoryMessage, destRepositoryMessage, copyOptions));			
					Files.walkFileTree(srcRepositorySubscriptionDB, new DirectoryTreeCopyFileVisitor(srcRepositorySubscriptionDB, destRepositorySubscriptionDB, copyOptions));
					
					// Resources
					Files.walkFileTree(srcResourcesPath, new DirectoryTreeCopyFileVisitor(srcResourcesPath, destResourcesPath, copyOptions));
	
					// samples
					Files.walkFileTree(srcSamplesPath, new DirectoryTreeCopyFileVisitor(srcSamplesPath, destSamplesPath, copyOptions));
	
					// schema
					Files.walkFileTree(srcSchemaPath, new DirectoryTreeCopyFileVisitor(srcSchemaPath, destSchemaPath, copyOptions));
	
					// Runs last, so subscriptions and queued messages are rewritten against the
					// fully copied destination model and auth store.
					updateMessageSystem(srcConfig,destConfig);
							
				} catch (ConfigurationException e) {
					// Configuration and I/O failures, including the IOException rethrown from the
					// agent directory iteration, are printed here, and the command still ends with
					// exit status 0.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				break;
			case "updateauthstore":
				// args[1] is the auth store URI as accepted by AuthStore.getInstance; the stored
				// data is upgraded in place.
				AuthStore authStore = AuthStore.getInstance(args[1]);
				authStore.updateToCurrentVersion();
				logger.debug(authStore.toString());
				break;
			case "updateauthstoreresourceuris":
				authStore = AuthStore.getInstance(args[1]);
				// args[2] is the old base URI and args[3] the new one.
				authStore.updateResourceURIs(URI.create(args[2]), URI.create(args[3]));
				logger.debug(authStore.toString());
				break;
			case "showusers":
				logger.debug("showusers");
				authStore = AuthStore.getInstance(args[1]);
				logger.debug("authStore={}",authStore);
				List<AuthStoreSubject> subjects = authStore.getSubjects();
				logger.info("Number of users: {}",subjects.size());
				for (AuthStoreSubject subject : subjects) {
					// Fields are joined by single spaces; a null field prints as the text 'null'
					// through string concatenation.
					String user = "";
					user += subject.getUid();
					user += " " + subject.getName();
					user += " " + subject.getInstitution();
					user += " " + subject.getMailbox();
					user += " " + subject.getType();
					user += " " + subject.getResourceId();
					user += " " + subject.getCredential();
					user += " " + subject.getStatus();
					user += " " + subject.getDescription();
					logger.info(user);
				}				
				break;
			case "showstore":
				try {
					// The base id comes from Config.getInstance() here, not from a properties-file
					// argument as in clone.
					AnnotationStore store = AnnotationStoreFactory.newInstance(URI.create(args[1]), Config.getInstance().getRepositoryModelBaseId());
					logger.info(store.model2String());
				} catch (Exception e) {
					logger.error("showstore:",e);
				}
				break;
			case "listannotations":
				// Selects every resource whose rdf:type is the class given by
				// OAAnnotation.AnnotationIRI, and DISTINCT keeps each one once.
				String queryString = "SELECT DISTINCT ?annotation " +
						"WHERE { \n" +
						"	?annotation <"+RDF.type+"> <"+OAAnnotation.AnnotationIRI+"> ;" +
						"}";
				Query query = QueryFactory.create(queryString);;
				logger.debug("query",query);
				// args[1] is a SPARQL endpoint URL; the query runs remotely over HTTP and the
				// result table is printed to standard output.
				QueryExecution qexec = QueryExecutionFactory.sparqlService( args[1], query );
				ResultSet results = qexec.execSelect() ;
				logger.debug("results",results);
				ResultSetFormatter.out(System.out, results, query) ;
				qexec.close();
				break;
			case "all":
				queryString = "SELECT DISTINCT * " +
						"WHERE { \n" +
						"	?s ?p ?o " +
						"}";
				query = QueryFactory.create(queryString);
				logger.debug("query",query);
				// Opens the store described by Config.getInstance() instead of a command argument;
				// only the default model is queried, so triples in named graphs are not printed.
				Dataset dataset = new TDBAnnotationStore(Config.getInstance(), false).getDataset();
				// The dataset is read inside a READ transaction, which ends after the results are
				// printed.
				dataset.begin(ReadWrite.READ);
				Model model = dataset.getDefaultModel();
				qexec = QueryExecutionFactory.create(query,model);
				results = qexec.execSelect() ;
				ResultSetFormatter.out(System.out, results, query) ;
				qexec.close();
				dataset.end(); 
				break;
			case "add":
				// add src store to dest store
				AnnotationStore src = AnnotationStoreFactory.newInstance(URI.create(args[1]), Config.getInstance().getRepositoryModelBaseId());
				AnnotationStore dest = AnnotationStoreFactory.newInstance(URI.create(args[2]), Config.getInstance().getRepositoryModelBaseId());		
				// The source is opened for reading and the destination for writing before the
				// copy; the source transaction ends first, then the destination's.
				src.beginTransaction(ReadWrite.READ);
				dest.beginTransaction(ReadWrite.WRITE);
				dest.add(src);
				src.endTransaction();
				dest.endTransaction();
				logger.debug(dest.model2String());
				break;
			case "reset":
				// reset store to empty model
				AnnotationStore store = AnnotationStoreFactory.newInstance(URI.create(args[1]), Config.getInstance().getRepositoryModelBaseId());
				// args[1] is the store URI; after reset the store holds an empty model, which is
				// then logged.
				store.reset();
				logger.debug(store.model2String());
				break;
			case "updateresourceuris":
				// update resource URIs in Store
				store = AnnotationStoreFactory.newInstance(URI.create(args[1]), Config.getInstance().getRepositoryModelBaseId());
				store.updateResourceURIs(URI.create(args[2]),URI.create(args[3]));
				logger.debug(store.model2String());
				break;
			case "removeannotation":
				try {
					// remove annotation
					store = AnnotationStoreFactory.newInstance(URI.create(args[1]), Config.getInstance().getRepositoryModelBaseId());
					// args[2] is parsed into a GUID whose URI is used to look the annotation up; a
					// null result means the store has no such annotation.
					GUID annotationGUID = new GUID(args[2]);
					logger.debug("annotationGUID= {}",annotationGUID);
					Annotation annotation = Annotation.getInstance(store, annotationGUID.getURI().toString());
					logger.debug("annotation= {}",annotation);
					if (annotation!=null) {
						// The log text is built from the annotation before remove() runs on it.
						String message = "Annotation "+annotation.getGUID()+" removed.";
						annotation.remove();
						logger.info(message);
					} else {
						logger.error("Annotation {} not found.", args[2]);
					}
				} catch (Exception e) {
					logger.error("remove:",e);
				}
				break;
			case "removeunpublishedannotations":
				try {
					// remove annotations without annotatedAt
					store = AnnotationStoreFactory.newInstance(URI.create(args[1]), Config.getInstance().getRepositoryModelBaseId());
					for (Annotation ann : store.listAnnotations()) {
						// An annotation counts as unpublished when it has no annotatedAt value,
						// and each such annotation in the listed set is removed.
						if (ann.getAnnotatedAt()==null) {
							String message = "Annotation "+ann.getGUID()+" removed.";
							ann.remove();
							logger.info(message);
						}
					}
				} catch (Exception e) {
					logger.error("remove:",e);
				}
				break;
	
			case "updateannotatedelementstohttpresourceuris":
				// give anonymous bodies and targets generated resource URIs
				store = AnnotationStoreFactory.newInstance(URI.create(args[1]), Config.getInstance().getRepositoryModelBaseId());
				// Annotations are listed before the write transaction opens.
				List<Annotation> annotations = store.listAnnotations();
				logger.info("Number of Annotations = {}",annotations.size());
				// beginTransaction reports whether this call opened the transaction. The finally
				// block passes that flag back, so the transaction is ended on every path,
				// including an exception in the renaming loop.
				boolean transactionInitiated = store.beginTransaction(ReadWrite.WRITE);
				try {
					for (Annotation annotation : annotations) {
						logger.info("Updating Annotation {}",annotation);
						for (AnnotatedElement annotatedElement : annotation.listAnnotatedElements()) {
							// An anonymous body or target gets a freshly generated resource URI,
							// and renameResource moves its statements to the new resource. Body
							// and target are checked separately, so one element can receive two
							// new URIs.
							if (annotatedElement.getBody().isAnonymous()) {
								Resource oldResource = annotatedElement.getBody().getResource();
								String uri = store.generateResourceIdAsURI().toString();
								Resource newResource = ResourceUtils.renameResource(oldResource, uri);
								if (newResource!=null) {
									logger.info("Resource {} renamed to {}",oldResource,newResource);
								} else {
									logger.error("Error renaming Resource {} to {}",oldResource,newResource);
								}
							}
							if (annotatedElement.getTarget().isAnonymous()) {
								Resource oldResource = annotatedElement.getTarget().getResource();
								String uri = store.generateResourceIdAsURI().toString();
								Resource newResource = ResourceUtils.renameResource(oldResource, uri);
								if (newResource!=null) {
									logger.info("Resource {} renamed to {}",oldResource,newResource);
								} else {
									logger.error("Error renaming Resource {} to {}",oldResource,newResource);
								}
							}
						}
					}
				} finally {
					store.endTransaction(transactionInitiated);
				}
				logger.debug("Store after updating=\n{}",store.model2String());
				break;
				// Lists three agent kinds in turn, by the type names Person, Organisation and
				// Group; organisations and groups also print their members.
				case "listagents":
					try {
						store = AnnotationStoreFactory.newInstance(URI.create(args[1]), Config.getInstance().getRepositoryModelBaseId());
						logger.info("\nAgents\n======");
						for (Agent agent : store.listAgents("Person", null, null)) {
							logger.info(agent.toString());
						}
						logger.info("\nOrganisations\n=========");
						for (Agent agent : store.listAgents("Organisation", null, null)) {
							logger.info(agent.toString());
							for (Agent member : agent.listMember()) {
								logger.info("member:{}",member.toString());
							}
						}
						logger.info("\nGroups\n=========");
						for (Agent agent : store.listAgents("Group", null, null)) {
							logger.info(agent.toString());
							for (Agent member : agent.listMember()) {
								logger.info("member:{}",member.toString());
							}
						}
					} catch (Exception e) {
						logger.error("listagents:",e);
					}
					break;
				default:
					// Unknown commands are reported on standard error and set exit status 1.
					System.err.println("Unknown command: " + args[0]);
					exit = 1;
					break;
				
			
		}		

		System.out.println("AdminConsole Exit Status=" + exit);
		// System.exit ends the JVM even while non-daemon threads, such as any started by the
		// message system, are still running.
		System.exit(exit);
	}

	/**
	 * Retrieves the connection properties and creates an AnnotationStore URI
	 * @return URI
	 */
	public static URI getAnnotationStoreURI(Configuration config) {
		URI result = null;
		String storeURI = null;
		try {
			// Builds 'type:location': type 'tdb' and model '/data/model' give 'tdb:/data/model'.
			// With user 'a b' and password 'p&q', '?user=a+b&password=p%26q' is appended. Returns
			// null when type or location is missing, and adds credentials only when both are set.
			if (config.getString("AnnoSys.repository.model.type")!=null && config.getString("AnnoSys.repository.model")!=null) {
				storeURI = config.getString("AnnoSys.repository.model.type") + ":" + config.getString("AnnoSys.repository.model");
			}
			if (storeURI!=null && config.getString("AnnoSys.repository.model.user")!=null && config.getString("AnnoSys.repository.model.password")!=null) {
				storeURI += "?" + "user=" + URLEncoder.encode(config.getString("AnnoSys.repository.model.user"), "UTF-8") + "&" + "password=" + URLEncoder.encode(config.getString("AnnoSys.repository.model.password"), "UTF-8");
			}
			if (storeURI!=null) {
				result = URI.create(storeURI);
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 must be supported by every Java platform, so this branch is not reached in
			// practice; if it were, the method would return null.
			logger.error("getAnnotationStoreURI().Error URLEncoding URI Parameters",e);
		}
		return result;
	}

	/**
	 * Retrieves the backup connection properties and creates an AnnotationStore URI
	 * @return URI
	 */
	public static URI getAnnotationBackupStoreURI(Configuration config) {
		URI result = null;
		String storeURI = null;
		try {
			// Same construction as getAnnotationStoreURI but from the '.backup' keys; a null
			// result tells clone that no backup store is configured.
			if (config.getString("AnnoSys.repository.model.backup.type")!=null && config.getString("AnnoSys.repository.model.backup")!=null) {
				storeURI = config.getString("AnnoSys.repository.model.backup.type") + ":" + config.getString("AnnoSys.repository.model.backup");
			}
			if (storeURI!=null && config.getString("AnnoSys.repository.model.backup.user")!=null && config.getString("AnnoSys.repository.model.backup.password")!=null) {
				storeURI += "?" + "user=" + URLEncoder.encode(config.getString("AnnoSys.repository.model.backup.user"), "UTF-8") + "&" + "password=" + URLEncoder.encode(config.getString("AnnoSys.repository.model.backup.password"), "UTF-8");
			}
			if (storeURI!=null) {
				result = URI.create(storeURI);
			}
		} catch (UnsupportedEncodingException e) {
			logger.error("getAnnotationBackupStoreURI().Error URLEncoding URI Parameters",e);
		}
		return result;
	}
	
	/**
	 * resolve Symlinks.
	 * Is needed, since Files.walkfileTree does not follow symlinks to directories. (however, single files still work as expected)
	 * is doesn't work for link-chains.
	 * @param path
	 * @return resolved Path
	 * @throws IOException 
	 */
	public static Path resolveSymbolicLink(Path path) throws IOException {
		Path result = path;
		// The link target is returned exactly as stored in the link; a path that is not a link, or
		// does not exist, is returned unchanged.
		if (Files.isSymbolicLink(path)) {
			result = Files.readSymbolicLink(path);
		}
		return result;
	}

	/**
	 * Rewrite the base URI of srcConfig to the base URI of destConfig in subscriptions and messages
	 * @param srcConfig
	 * @param destConfig
	 * @throws Exception 
	 */
	public static void updateMessageSystem(Configuration srcConfig, Configuration destConfig) throws Exception {
	
		URI srcBaseURI = URI.create(srcConfig.getString("AnnoSys.repository.uri")+srcConfig.getString("AnnoSys.servlet.context"));
		URI destBaseURI = URI.create(destConfig.getString("AnnoSys.repository.uri")+destConfig.getString("AnnoSys.servlet.context"));
		logger.info("srcBaseURI={}",srcBaseURI.toString());
		logger.info("destBaseURI={}",destBaseURI.toString());
		// The destination model is always opened as a tdb store from AnnoSys.repository.model,
		// without the model type or credential keys.
		AnnotationStore destStore = AnnotationStoreFactory.newInstance(URI.create("tdb:"+destConfig.getString("AnnoSys.repository.model")), new GUID(destConfig.getStringArray("AnnoSys.repository.model.baseId")));
		AuthStore destAuthStore = AuthStore.getInstance(destConfig.getString("AnnoSys.authDB"));
		List<AuthStoreSubject> destSubjects = destAuthStore.getSubjects();
		MessageSystem messaging = MessageSystem.getInstance(destConfig.getString("AnnoSys.repository.message"), destConfig.getString("AnnoSys.message.broker.name"), URI.create(destConfig.getString("AnnoSys.message.broker.url")), destConfig.getString("AnnoSys.message.subscription.db"), Paths.get(destConfig.getString("AnnoSys.repository.record")), destStore);
		// Started before subscriptions are rewritten and before its Camel context is used for the
		// queues below.
		messaging.start();
		logger.info("updating Subscriptions");
		messaging.updateUserUri(srcBaseURI.toString(),destBaseURI.toString());
		// update Messages
		logger.info("updating Messages");
		List<Thread> threads = new LinkedList<Thread>();
		// One thread per auth-store subject, each handling that subject's own message box, named
		// from the agent's URN.
		for (AuthStoreSubject subject : destSubjects) {
			final Agent agent = Agent.getInstance(destStore, subject.getResourceId());
			// urn and the base URIs are captured by the anonymous Runnable, which Java allows
			// because they are effectively final.
			URI urn = agent.getGUID().getURN();

			logger.info("listMessages for {} = {}",agent,messaging.listMessages(agent));
			final CamelContext context = messaging.getCamelContext();
			Thread t = new Thread(
					new Runnable() {
						public void run() {
							ConsumerTemplate consumer = context.createConsumerTemplate();
							List<AnnotationMessage> messages = new LinkedList<AnnotationMessage>();
							boolean hasMessage = true;
							while (hasMessage) {
								// Each receive waits up to 1000 ms, and the first empty wait ends
								// the drain; a box with three messages therefore costs three
								// receives plus one one-second timeout.
								AnnotationMessage oldMessage = consumer.receiveBody("amq:"+urn+".msgbox", 1000, AnnotationMessage.class);
								if (oldMessage==null) {
									hasMessage = false;
									break;
								}
								// Rebuilds the message with every occurrence of the source base in
								// its annotation URI replaced, keeping sender, recipient, topic,
								// body and the original time.
								AnnotationMessage newMessage = new AnnotationMessage(oldMessage.getFrom(), oldMessage.getTo(), oldMessage.getTopic(), oldMessage.getBody(), oldMessage.getAnnotationUri().replace(srcBaseURI.toString(), destBaseURI.toString())); 
								newMessage.setTime(oldMessage.getTime());
								logger.info(newMessage.toString());
								messages.add(newMessage);
							}
							// Rewritten messages are sent only after the queue is drained, so the
							// loop above never receives its own rewritten copies.
							for (AnnotationMessage msg : messages) {
								ProducerTemplate producer = context.createProducerTemplate();
								producer.sendBody("amq:"+urn+".msgbox", msg);
							}
						}
					}
			);
			t.start();
			threads.add(t);
		}
		// join threads
		for (Thread t : threads) {
			// join is retried after an interrupt, so the method returns only when every message
			// thread has finished.
			while (true) {
				try {
					t.join();
					break;
				} catch (InterruptedException e) {
				}
			}
		}
	
	}

}
