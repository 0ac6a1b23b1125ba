package org.bratavia.unitloader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Contains business logic. Provides methods to create all threads and to 
 * collect all responses.
 *
 */
public class UnitRequest {
    
	private List providerLst;

/**
 * holds responses.
 */
	
	private List resultList;

/**
 * holds PosterThread objects.
 */
	
	private List threadPool;
	
/**
 * the query string that will sent to the endpoints by the PosterThread threads. 
 */
	
	private String pQuery;
	/**
	 * Start time of the whole request; every response's timeNeeded is measured from here, not from
	 * its thread's start.
	 */
	private long t0;
	private int timeout;

/**
 * holds response count of responses send back to the unit loader from all queried providers.
 */
	
    private int numResponse;
    
/**
 * holds a flag value for each thread. Possible flag values: <br>
 * 0: thread not yet started, <br>
 * 1: thread running, <br>
 * 2: thread has finished.
 */

    private int[] statusFlag;
    private IUnitRequest callBack;

/**
 * Constructor.
 * 
 * @param providerLst - a list of endpoints. 
 * @param pQuery - string containing a protocol query
 * @param timeout - timeout passed to each PosterThread
 * @param callBack - receiver of the collected responses
 */
	

	public UnitRequest(List providerLst, String pQuery, int timeout, IUnitRequest callBack) {
        this.callBack = callBack;
	    this.providerLst = providerLst; 
		this.pQuery = pQuery;
		this.timeout = timeout;

		resultList = new ArrayList();
		// The first plain list is discarded; only the synchronized wrapper is used, as responses
		// arrive from several threads.
		resultList = Collections.synchronizedList(new ArrayList());
		numResponse = 0;
        this.t0 = System.currentTimeMillis();
	    
    // create thread pool ...
	    
	    threadPool = new ArrayList();
		
	    boolean responseValidation;
	    
	    if (StaticStuff.getParam("responseValidation").equals("yes")) {
		    responseValidation = true;
	    } else {
	    	responseValidation = false;
	    }
	    
	    Thread t;
	    // n becomes each thread's number and its index into statusFlag, so it must stay in step
	    // with the pool order.
	    int n = 0;
	    for (Iterator i = providerLst.iterator(); i.hasNext(); ) {
	        Provider p = (Provider) i.next();
        
	        t = new PosterThread(n, p.getUrlString(), p.getCGIScriptPath(), pQuery,
	            timeout, responseValidation, this);
            threadPool.add(t);
            n++;
	    }
	    
// initiate status flag ...
	    
	    this.statusFlag = new int[threadPool.size()];
	    for (int i = 0; i < statusFlag.length; i++) {
	        statusFlag[i] = 0;
	    }
	}


/**
 * retrieves pool of threads and starts them. 
 */
	
	public void callThreads() {
	    for (Iterator i = threadPool.iterator(); i.hasNext(); ) {
	        PosterThread t = (PosterThread) i.next();
	        // Assumes getId on a PosterThread returns the number passed at construction; the flag
	        // is set before start, so a finishing thread's 2 is never overwritten with 1.
	        statusFlag[(int) t.getId()] = 1;
	        t.start();
	    }
	}


  /**
   * callback method for working PosterThread threads. Adds the given response
   * to the receivers managed results. Furthermore, it checks whether all threads have 
   * finished and if so, calls contProcessing in the caller of the current UnitRequest
   * object. Each response gets the time elapsed since the creation of this object
   * assigned as timeNeeded.
   * 
   * @param threadNumber - identifies the finished thread
   * @param response - the actual response (could be filled with values or not in case
   * of a failure
   */

    public void callBackHandler(long threadNumber, Response response) {
        response.setTimeNeeded(timeNeeded());
        synchronized(resultList) {
            resultList.add(response);
        }
        // The counter and flag updates run under this object's lock, so only the last callback
        // sees all finished.
        boolean allFinished;
        synchronized(this) {
            numResponse ++;
            // A thread number outside the pool size throws ArrayIndexOutOfBoundsException.
            statusFlag[(int) threadNumber] = 2;
            // check whether all threads have finished their work ...
            allFinished = everybodyFinished();
        }
        if (allFinished) {
            // call the caller's callback method (contProcessing) ...
            callBack.contProcessing(resultList);
        }
    }



/**
 * retrieves the list of responses collected so far.
 * 
 * @return list of responses.
 */
	
	public List getResultList() {
		synchronized(resultList) {
			// The lock is released on return, so callers receive the shared live list and must
			// lock it themselves while iterating.
			return resultList;
		}
	}


/**
 * @return response counter value
 */
	
	public int getNumResponse() {
		return numResponse;
	}


    /**
     * determines the amount of time between the begin of the processing
     * and (hopefully) the end.
     * 
     * @return the time needed so far.
     */

    private int timeNeeded() {
        // Milliseconds cast to int; overflows only after about 24 days.
        return (int) (System.currentTimeMillis() - t0);
    }


    /**
     * checks whether all threads have set their flag to 2 (which means
     * they have finished their work).
     * 
     * @return true if all threads have finished, otherwise false.
     */

    private synchronized boolean everybodyFinished() {
        boolean result = true;
        for (int i = 0; i < statusFlag.length; i++) {
            // True for an empty array, since the loop never runs.
            result = result && (statusFlag[i] == 2);
        }
        return result;
    }     
    
}
