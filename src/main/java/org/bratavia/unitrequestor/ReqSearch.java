/*
 * Builds a search protocol request from a query tree of Comp and QBool objects and prints the
 * request text. It sends the request through UnitRequest to four providers listed in code, polls
 * every 5000 ms until results arrive and prints them. The constructor must finish before go(),
 * since it sets the request, timeout and providers. Several static builders each return a
 * different query: single comparisons, or two comparisons joined by "and" or "or". For the
 * IUnitRequest callback, failures are logged and a results email is sent.
 */
package org.bratavia.unitrequestor;

import java.util.ArrayList;
import java.util.List;

import org.bratavia.unitloader.Comp;
import org.bratavia.unitloader.IUnitRequest;
import org.bratavia.unitloader.ProtocolQuery;
import org.bratavia.unitloader.Provider;
import org.bratavia.unitloader.QBool;
import org.bratavia.unitloader.ResponseMail;
import org.bratavia.unitloader.StaticStuff;
import org.bratavia.unitloader.UnitRequest;

/**
 * Implements a search request against a set of providers.
 * A list of providers is created from static code.
 */
public class ReqSearch implements IUnitRequest {
    private ArrayList providers;
    private String request;
    private int timeout;

    public ReqSearch() {
        ProtocolQuery pq = new ProtocolQuery("search");
        // createQuery4 is the active query; the other createQuery methods are unused by the
        // constructor.
        // The false flag is passed through to ProtocolQuery unchanged; its effect is decided
        // there.
        pq.setQuery(createQuery4(), false);
        // Serialised after setQuery, so the stored request already carries the query tree.
        this.request =pq.getProtocolRequestString();
        // Echoes the full request text to standard output before any provider is contacted.
        System.out.println(this.request);
        // Largest timeout of the requestors here (20000, against 10000 for scan and 5000 for
        // capabilities).
        this.timeout = 20000;
        this.createProviderList();
    }

    public void go() {
        UnitRequest ur = new UnitRequest(this.providers, this.request, this.timeout, this);
        ur.callThreads();
        System.out.println("Start ...");
        List resultList = ur.getResultList();
        // Checks every 5000 ms; a non-empty list is the only exit, and an interrupt just prints
        // its trace.
        while (resultList.size() == 0) {
            try {
                Thread.sleep(5000);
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
        // Failures go to the log before the mail is sent; the recipient is fixed here, and host,
        // sender and subject are parameters.
        StaticStuff.failures2Log(resultList);
        StaticStuff.createEmailContent(resultList);
        ResponseMail rm = new ResponseMail(StaticStuff.getParam("emailHost"), StaticStuff.getParam("emailSender"), "recipient@provider.example",
        		StaticStuff.createEmailContent(resultList), StaticStuff.getParam("emailSubject"));
        rm.sendMail();

    }

    /**
     * Create some search queries
     */

    private static QBool createQuery() {
        boolean typeChecking = false;
        // typeChecking becomes true only when the parameter equals "yes" exactly; any other value
        // leaves it false.
        if (StaticStuff.getParam("typeChecking").equals("yes")) {
            typeChecking = true;
        }
        Comp c1 = new Comp("like", StaticStuff.getQueryConcept("FullName"), "Asiraca%", typeChecking);
        ArrayList valueList = new ArrayList();
        valueList.add("Bulgaria");
        valueList.add("Afghanistan");
        // An "in" comparison takes a list of values instead of a single string, here two country
        // names.
        Comp c2 = new Comp("in", StaticStuff.getQueryConcept("ISOCountry"), valueList, typeChecking);
        // Joins c1 and c2 under the "and" operator into one QBool that setQuery can accept.
        QBool theQuery = new QBool("and", c1, c2);
        return theQuery;
    }

    private static QBool createQuery0() {
        boolean typeChecking = false;
        if (StaticStuff.getParam("typeChecking").equals("yes")) {
            typeChecking = true;
        }
        Comp c1 = new Comp("like", StaticStuff.getQueryConcept("FullName"), "Co%", typeChecking);
        ArrayList valueList = new ArrayList();
        valueList.add("Rhotala");
        valueList.add("Frog");
        valueList.add("Pinus");
        valueList.add("Corumbalia");
        Comp c2 = new Comp("in", StaticStuff.getQueryConcept("ZooGenus"), valueList, typeChecking);
        // Same shape as createQuery, but the two comparisons are joined with "or".
        QBool theQuery = new QBool("or", c1, c2);
        return theQuery;
    }

    private static Comp createQuery2() {
        boolean typeChecking = false;
        if (StaticStuff.getParam("typeChecking").equals("yes")) {
            typeChecking = true;
        }
        Comp theQuery = new Comp("like", StaticStuff.getQueryConcept("FullName"), "Parmeliella mariana%", typeChecking);
        return theQuery;
    }

    private static QBool createQuery3() {
        // Unlike the other builders, this one passes true for type checking directly instead of
        // reading the parameter.
        Comp c1 = new Comp("like", StaticStuff.getQueryConcept("HigherTaxon"), "Cercop%", true);
        ArrayList valueList = new ArrayList();
        valueList.add("Germany");
        valueList.add("France");
        valueList.add("UnitedKingdom");
        Comp c2 = new Comp("in", StaticStuff.getQueryConcept("ISOCountry"), valueList, true);
        QBool theQuery = new QBool("and", c1, c2);
        return theQuery;
    }

    private static Comp createQuery4() {
        // The two-argument Comp constructor takes only a concept with no comparison value, because
        // "isNotNull" tests presence alone.
        Comp theQuery = new Comp("isNotNull", StaticStuff.getQueryConcept("HigherTaxon"));
        return theQuery;
    }


    /**
     * A full list of URLs and CGIs to provide
     */
    private void createProviderList() {
        // Four entries, including one on a host named as non-existing; the list order is the order
        // given to UnitRequest.
        this.providers = new ArrayList();
        this.providers.add(new Provider("http://ww3.provider.example", "/wrapperinstances/flechten/wrapper.py"));
        this.providers.add(new Provider("http://www.nonexisting.example", "/my/non/existing/wrapper.py"));
        this.providers.add(new Provider("http://ww3.provider.example", "/wrapperinstances/second/wrapper.py"));
        this.providers.add(new Provider("http://www.provider.example", "/scripts/ASP/BioCASE/Temp/getUnits.asp"));
      }


    private void createSingleProvider() {
        this.providers = new ArrayList();
        this.providers.add(new Provider("http://192.168.1.153", "/unitwrapper/wrapper.py"));
    }


}
