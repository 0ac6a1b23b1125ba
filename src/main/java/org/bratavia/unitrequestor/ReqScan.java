/*
 * Builds a scan protocol request filtered on the HigherTaxon query concept and sends it through
 * UnitRequest to twelve providers listed in code. It then polls every 4000 ms until the result
 * list is non-empty and prints it. The constructor must run before go(), because it fills the
 * request, timeout and provider list. For the IUnitRequest callback, failures are logged and an
 * email built from the results is sent.
 */
package org.bratavia.unitrequestor;

import java.util.ArrayList;
import java.util.List;

import org.bratavia.unitloader.IUnitRequest;
import org.bratavia.unitloader.ProtocolQuery;
import org.bratavia.unitloader.Provider;
import org.bratavia.unitloader.ResponseMail;
import org.bratavia.unitloader.StaticStuff;
import org.bratavia.unitloader.UnitRequest;

/**
 * Implements a scan request against a set of providers.
 * A list of providers is created from static code.
 */
public class ReqScan implements IUnitRequest {
    private ArrayList providers;
    private String request;
    private int timeout;

    public ReqScan() {
        ProtocolQuery pq = new ProtocolQuery("scan");
        // The filter is set before getProtocolRequestString runs, so the stored request includes
        // it; setting it afterwards would leave this.request unchanged.
        pq.setScanFilter(StaticStuff.getQueryConcept("HigherTaxon"));
        this.request =pq.getProtocolRequestString();
        // Twice the capabilities timeout (10000 against 5000); UnitRequest receives the value
        // unchanged.
        this.timeout = 10000;
        this.createProviderList();
    }

    public void go() {
        // Passes itself as the IUnitRequest, so UnitRequest holds the object whose contProcessing
        // handles results.
        UnitRequest ur = new UnitRequest(this.providers, this.request, this.timeout, this);
        ur.callThreads();
        System.out.println("Start ...");
        List resultList = ur.getResultList();
        // Only a non-empty list ends the loop; an interrupt prints its trace and polling resumes
        // after the next check.
        while (resultList.size() == 0) {
            try {
                Thread.sleep(4000);
                System.out.println("...");
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            resultList = ur.getResultList();
        }
        StaticStuff.results2Screen(resultList);
        System.out.println("... done!");
    }


    // interface method
    // define how to handle the result list
    @Override
    public void contProcessing (List resultList){
        // Logs failures first, then mails content built from the same list, with host, sender and
        // subject read from parameters.
        StaticStuff.failures2Log(resultList);
        StaticStuff.createEmailContent(resultList);
        ResponseMail rm = new ResponseMail(StaticStuff.getParam("emailHost"), StaticStuff.getParam("emailSender"),
        		"recipient@provider.example", StaticStuff.createEmailContent(resultList),
                StaticStuff.getParam("emailSubject"));
        rm.sendMail();
    }

    /**
     * A full list of URLs and CGIs to provide
     */
    private void createProviderList() {
        // Entries are host plus path pairs, so one host can appear more than once, e.g. two script
        // paths on the ww3 host; the list order is the order given to UnitRequest.
        this.providers = new ArrayList();
        this.providers.add(new Provider("http://www.provider.example", "/scripts/ASP/BioCASE/Temp/getUnits.asp"));
        this.providers.add(new Provider("http://192.168.1.231", "/UserTest/getUnits.asp"));
        this.providers.add(new Provider("http://192.168.1.226", "/test/getUnits.asp"));
        this.providers.add(new Provider("http://host865.example", "/scripts/getUnits.asp"));
        this.providers.add(new Provider("http://192.168.1.153", "/test/getUnits.asp"));
        this.providers.add(new Provider("http://ww2.provider.example", "/scripts/getUnits.asp"));
        this.providers.add(new Provider("http://host595.provider.example", "/user/getUnits.asp"));
        this.providers.add(new Provider("http://192.168.1.153", "/unitwrapper/wrapper.py"));
        this.providers.add(new Provider("http://www.provider.example", "/my/non/existing/wrapper.py"));
        this.providers.add(new Provider("http://www.nonexisting.example", "/my/non/existing/wrapper.py"));

        this.providers.add(new Provider("http://ww3.provider.example", "/wrapperinstances/flechten/wrapper.py"));
        this.providers.add(new Provider("http://ww3.provider.example", "/wrapperinstances/second/wrapper.py"));
    }


    private void createSingleProvider() {
        this.providers = new ArrayList();
        this.providers.add(new Provider("http://192.168.1.153", "/unitwrapper/wrapper.py"));
    }

}
