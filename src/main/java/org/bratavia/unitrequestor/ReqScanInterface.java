package org.bratavia.unitrequestor;

import java.util.ArrayList;
import java.util.List;

import org.bratavia.unitloader.IUnitRequest;
import org.bratavia.unitloader.StaticStuff;
import org.bratavia.unitloader.UnitRequest;

/**
 * Implements a scan request against a given set of providers.
 */
public class ReqScanInterface implements IUnitRequest {
    private ArrayList providers;
    private String request;
    private int timeout;
    /**
     * A wait of 0 makes the loop re-read the result list with no pause.
     */
    private int wait;  // polling interval for the result list in msec

    public ReqScanInterface(ArrayList providers, String request, int timeout, int wait) {
        this.providers = providers;
        this.request =request;
        this.timeout = timeout;
        this.wait = wait;
    }

    // invokes object and waits until UnitRequest object returns non-zero result list
    public List getIntermediate() {
        UnitRequest ur = new UnitRequest(this.providers, this.request, this.timeout, this);
        ur.callThreads();
        List resultList = ur.getResultList();
        // With no result at all this loop runs forever, since the request timeout is not checked
        // here.
        while (resultList.size() == 0) {
            try {
                Thread.sleep(this.wait);
            } catch (InterruptedException e) {
                // An interrupt is printed and swallowed; waiting goes on.
                e.printStackTrace();
            }
            resultList = ur.getResultList();
        }
        return resultList;
    }


    // interface method (only error log in this implementation)
    // define how to handle the result list
    @Override
    public void contProcessing (List resultList){
        // Called back by UnitRequest; only failures are logged, nothing is mailed.
        StaticStuff.failures2Log(resultList);
    }

}
