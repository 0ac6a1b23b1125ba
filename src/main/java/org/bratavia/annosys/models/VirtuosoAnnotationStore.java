/*
 * Builds an annotation store on a Virtuoso graph wrapped in a VirtModel. Both constructors open
 * the graph, set it as the model, call initModel and then set the base resource id. One takes the
 * connection details directly; the other reads primary or backup settings from Config.
 */
package org.bratavia.annosys.models;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import virtuoso.jena.driver.VirtGraph;
import virtuoso.jena.driver.VirtModel;

/** Implements the Annotation Store using the OpenLink Virtuoso Jena Adapter (VirtModel).
 *
 */
public class VirtuosoAnnotationStore extends AnnotationStoreBase {

    static final Logger logger = LoggerFactory.getLogger( VirtuosoAnnotationStore.class );


    // ///////////////////////////////////////////////////////////
    // Constructors

    /** Constructor.
     * @param url
     * @param user
     * @param password
     * @param baseResourceId
     */
    public VirtuosoAnnotationStore( String url, String user, String password, GUID baseResourceId ) {
    	// The password is masked in the log, but the user name is logged as passed, before
    	// decoding.
    	logger.debug( "VirtuosoAnnotationStore(" + url + ", " + user + ", ****, " + baseResourceId + ")");
    	try {
			// User and password arrive URL-encoded, so a '+' or a percent escape is decoded before
			// connecting; the url is not decoded.
			VirtGraph graph = new VirtGraph ( url, URLDecoder.decode(user, "UTF-8"), URLDecoder.decode(password, "UTF-8") );
			logger.debug( "VirtuosoAnnotationStore().graph={}", graph.getGraphName() );
			logger.debug( "VirtuosoAnnotationStore().graphURL={}", graph.getGraphUrl() );
			VirtModel model = new VirtModel( graph );
			setModel(model);
			initModel();
			setBaseResourceId(baseResourceId);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
    }

    /** Standard constructor.
     * @param config
     * @param useBackup
     */
    public VirtuosoAnnotationStore( Config config, boolean useBackup ) {
    	logger.debug( "VirtuosoAnnotationStore({},{})", config, useBackup );
    	VirtGraph graph = null;
    	// useBackup selects the backup location and credentials, which are passed as read, with no
    	// URL decoding.
    	if ( !useBackup ) {
    		graph = new VirtGraph ( config.getRepositoryModelLocation(), config.getRepositoryModelUser(), config.getRepositoryModelPassword() );
    	} else {
    		graph = new VirtGraph ( config.getRepositoryModelBackupLocation(), config.getRepositoryModelBackupUser(), config.getRepositoryModelBackupPassword() );
    	}
		logger.debug( "VirtuosoAnnotationStore().graph={}", graph.getGraphName() );
		logger.debug( "VirtuosoAnnotationStore().graphURL={}", graph.getGraphUrl() );
		VirtModel model = new VirtModel( graph );
		setModel(model);
		initModel();
		// The base resource id is Config's base id with the repository model URI set as its base.
		setBaseResourceId( config.getRepositoryModelBaseId().setBaseURI( config.getRepositoryModelURI() ) );
	}
	
}
