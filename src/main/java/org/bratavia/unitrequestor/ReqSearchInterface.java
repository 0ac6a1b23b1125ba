package org.bratavia.unitrequestor;

import java.util.ArrayList;
import java.util.List;

import org.bratavia.unitloader.IUnitRequest;
import org.bratavia.unitloader.ResponseMail;
import org.bratavia.unitloader.StaticStuff;
import org.bratavia.unitloader.UnitRequest;

/**
 * Implements a search request against a given set of providers.
 */
public class ReqSearchInterface implements IUnitRequest {
    private ArrayList providers;
    private String emailAdr;
    private String request;
    private int timeout;
    /**
     * The wait applies per round; it is cut short once okResp responses have arrived.
     */
    private int wait;  // maximum time to wait between result list checks in msec
    /**
     * An okResp of 0 or less ends each wait round at once, since the response count is never below
     * it.
     */
    private int okResp;  // number of responses after which waiting stops early

    /**
     * Giving an address makes contProcessing send the result mail to it.
     */
    public ReqSearchInterface(ArrayList providers, String emailAdr, String request, int timeout, int wait, int okResp) {
        this.providers = providers;
        this.emailAdr = emailAdr;
        this.request =request;
        this.timeout = timeout;
        this.wait = wait;
        this.okResp = okResp;
    }

    public ReqSearchInterface(ArrayList providers, String request, int timeout, int wait, int okResp) {
        this.providers = providers;
        // A null address turns off mailing in contProcessing.
        this.emailAdr = null;
        this.request =request;
        this.timeout = timeout;
        this.wait = wait;
        this.okResp = okResp;
    }

    // invokes object and waits until UnitRequest object returns non-zero result list
    public List getIntermediate() {
        UnitRequest ur = new UnitRequest(this.providers, this.request, this.timeout, this);
        ur.callThreads();
        List resultList = ur.getResultList();
        while (resultList.size() == 0) {
            try {
                // wait in steps of one second until wait time is over or enough responses arrived
                for (int sec = 0; sec*1000 < this.wait && ur.getNumResponse() < this.okResp; sec++) {
                    Thread.sleep(1000);
                }
            } catch (InterruptedException e) {
                // An interrupt ends the current wait round early but not the outer loop.
                e.printStackTrace();
            }
            resultList = ur.getResultList();
        }
        return resultList;
    }


    // interface method (response log and optional mail in this implementation)
    // define how to handle the result list
    @Override
    public void contProcessing (List resultList){
        StaticStuff.response2Log(resultList);
        // Mail is sent only when an address was given to the constructor.
        if (this.emailAdr != null ) {
            ResponseMail rm = new ResponseMail(StaticStuff.getParam("emailHost"), StaticStuff.getParam("emailSender"),
            		this.emailAdr, StaticStuff.createEmailContent(resultList), StaticStuff.getParam("emailSubject"));
            rm.sendMail();
        }

    }

}
