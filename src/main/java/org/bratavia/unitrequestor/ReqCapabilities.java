/*
 * Builds a capabilities protocol request, hands it with a provider list and a timeout to
 * UnitRequest, polls until a result list arrives and prints it to the screen. The constructor must
 * run before go(), because it fills the request, timeout and provider fields that go() reads. For
 * the IUnitRequest callback, failures are logged and an email built from the results is sent. The
 * constructor targets the one-entry list from createSingleProvider; createProviderList builds a
 * twelve-entry set.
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
 * Implements a capabilities request against a set of providers.
 * A list of providers is created from static code.
 */
public class ReqCapabilities implements IUnitRequest {
    /**
     * Raw list of Provider objects; whichever create method ran last replaces it whole, and go()
     * hands it to UnitRequest.
     */
    private ArrayList providers;
    /**
     * Protocol request text produced once by ProtocolQuery in the constructor and sent unchanged
     * to every provider.
     */
    private String request;
    private int timeout;

    public ReqCapabilities() {
        ProtocolQuery pq = new ProtocolQuery("capabilities");
        this.request =pq.getProtocolRequestString();
        this.timeout = 5000;
        this.createSingleProvider();
        }

    public void go() {
        // Passes itself as the IUnitRequest, so UnitRequest holds the object whose contProcessing
        // defines result handling.
        UnitRequest ur = new UnitRequest(this.providers, this.request, this.timeout, this);
        ur.callThreads();
        System.out.println("Start ...");
        List resultList = ur.getResultList();
        // An empty list means no results yet; the loop checks every 2000 ms and only ends on a
        // non-empty list, so an interrupt just prints its trace and polling goes on.
        while (resultList.size() == 0) {
            try {
                Thread.sleep(2000);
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
        // Failures are logged before the mail is built; host, sender and subject come from
        // parameters, while the recipient is fixed here.
        StaticStuff.failures2Log(resultList);
        StaticStuff.createEmailContent(resultList);
        ResponseMail rm = new ResponseMail(StaticStuff.getParam("emailHost"), StaticStuff.getParam("emailSender"), "recipient@provider.example",
        		StaticStuff.createEmailContent(resultList), StaticStuff.getParam("emailSubject"));
        rm.sendMail();
     }

    /**
     * A full list of URLs and CGIs to provide
     */
    private void createProviderList() {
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

    /**
     * Replaces providers with a one-entry list; this is the set the constructor uses.
     */
    private void createSingleProvider() {
        this.providers = new ArrayList();
        this.providers.add(new Provider("http://192.168.1.153", "/unitwrapper/wrapper.py"));
    }


}
