package org.bratavia.annosys.models;

import com.hp.hpl.jena.query.Dataset;
import com.hp.hpl.jena.query.ReadWrite;
import com.hp.hpl.jena.rdf.model.Model;
import com.hp.hpl.jena.sparql.JenaTransactionException;
import com.hp.hpl.jena.tdb.TDBFactory;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Implements the Annotation Store using the Jena TDB.
 *
 */
public class TDBAnnotationStore extends AnnotationStoreBase {

    static final Logger logger = LoggerFactory.getLogger( TDBAnnotationStore.class );



    private Dataset dataset;


    // ///////////////////////////////////////////////////////////
    // Constructors

    /** Standard constructor.
     * @param config The Config class.
     * @param useBackup whether to use primary dataset or backup 
     */
    public TDBAnnotationStore( Config config, boolean useBackup ) { 
    	// Selects primary or backup TDB location; the base resource id takes its base URI from the
    	// configured model URI.
    	if ( !useBackup ) {
	    	setDataset ( TDBFactory.createDataset( config.getRepositoryModelLocation() )   );
    	} else {
	    	setDataset ( TDBFactory.createDataset( config.getRepositoryModelBackupLocation() )   );
    	}
		initModel();
		setBaseResourceId( config.getRepositoryModelBaseId().setBaseURI( config.getRepositoryModelURI() ) );
    }
    
    /** Constructor for use by AnnotationStoreFactory.
     * @param modelLocation
     * @param baseResourceId
     */
    public TDBAnnotationStore( String modelLocation, GUID baseResourceId ) {
    	logger.debug( "TDBAnnotationStore({},{})", modelLocation, baseResourceId );
		try {
			// Done before TDBFactory opens the dataset so the location exists; a failure is only
			// logged and dataset creation then decides the outcome.
			Files.createDirectories( Paths.get( modelLocation ) ); // trying to create the directory first. Does nothing if it already exists.
			} catch (IOException e) {
			logger.error( "TDBAnnotationStore(String,GUID).Could not create path to model location {}.", modelLocation, e);
		}
    	setDataset ( TDBFactory.createDataset( modelLocation )   );
    	logger.debug( "TDBAnnotationStore({},{}).Nach setDataset()", modelLocation, baseResourceId );
		initModel();
		logger.debug( "TDBAnnotationStore({},{}).Nach initModel()", modelLocation, baseResourceId );
		setBaseResourceId(baseResourceId);
		logger.debug( "TDBAnnotationStore({},{}).Nach setBaseResourceId()", modelLocation, baseResourceId );
    }   
 
  
    // ///////////////////////////////////////////////////////////
    // API Methods

	/** 
	 * Returns the model of the base store.
	 * @return
	 */
	public Model getModel() {
		Model result = super.getModel();
		return result;
	}
	
	/** Begins a transaction.
	 * <br/>Call endTransaction or abortTransaction to close the transaction.
	 */
	public boolean beginTransaction( ReadWrite readWrite ) {
		boolean result = false;
		logger.debug( "beginTransaction({}).{}", readWrite, "supportsTransaction="+supportsTransactions()+", isInTransaction="+isInTransaction() );
		// Returns false without starting anything when transactions are unsupported or one is
		// already open, so a nested call leaves the outer transaction to its owner.
		if ( supportsTransactions() && !isInTransaction() ) {
    		logger.debug( "beginTransaction({}).BEGIN TRANSACTION.", readWrite );
			getDataset().begin( readWrite );
			// The model is swapped for the dataset default model inside the transaction, so model
			// operations go through the transaction.
			setModel( getDataset().getDefaultModel() );
			result = true;
		}
		logger.debug( "beginTransaction({}).returns {}", readWrite, result );
		return result;
	}
	
	public boolean isInTransaction() {
		boolean result = false;
		try { 
			// A transaction error is logged and treated as not in a transaction.
			result = getDataset().isInTransaction();
			} catch ( JenaTransactionException e ) {
			logger.warn( "isInTransaction().ERROR ", e);
		}
		return result;
	}
	
	public boolean supportsTransactions() {
		return getDataset().supportsTransactions();
	}
	
	public AnnotationStore abortTransaction() {
	    return abortTransaction( true );
	}

	public AnnotationStore abortTransaction( boolean transactionInitiated ) {
		// Unlike endTransaction, this does not check for an open transaction first.
		if ( supportsTransactions() && transactionInitiated ) {
			logger.debug( "abortTransaction({})", transactionInitiated );
			getDataset().abort();
			getDataset().end();
			}
		return this;
	}
	
	/** Ends a transaction.
	 * <br/>This implies a commit.
	 */
	public AnnotationStore endTransaction() {
		logger.debug( "endTransaction()" );
		return endTransaction( true );
	}
	
	public AnnotationStore endTransaction( boolean transactionInitiated ) {
		logger.debug( "endTransaction({}).isinTransaction= {}", transactionInitiated, isInTransaction() );
		// Commit failures are logged and rethrown to the caller; the transaction is still ended in
		// finally.
		if ( supportsTransactions() && isInTransaction() && transactionInitiated ) { 
			try {
				getDataset().commit();
				logger.debug( "endTransaction({}).COMMITED TRANSACTION", transactionInitiated );
			} catch ( Exception e ) {
				logger.error( "endTransaction({}).ERROR COMMITTING TRANSACTION", transactionInitiated, e );
				throw e;
			} finally { 
				getDataset().end();
				logger.debug( "endTransaction({}).ENDED TRANSACTION", transactionInitiated );
			}
		}
		logger.debug( "endTransaction({}).return.isinTransaction= {}", transactionInitiated, isInTransaction() );
		return this;
	}

	
	// ///////////////////////////////////////////////////////////
	// Getters and Setters
	
	/**
	 * @return the dataset
	 */
	public Dataset getDataset() {
		return dataset;
	}

	/**
	 * @param dataset the dataset to set
	 * @return this store
	 */
	protected TDBAnnotationStore setDataset(Dataset dataset) {
		this.dataset = dataset;
		return this;
	}

	
}
