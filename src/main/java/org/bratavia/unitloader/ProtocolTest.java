/*
 * Builds a capabilities and a scan ProtocolQuery and prints each request's XML before and after
 * adding three sender sources.
 */
package org.bratavia.unitloader;

public class ProtocolTest {

    public static void main (String [] args){
        
        ProtocolQuery PQ = new ProtocolQuery("capabilities");
        
        System.out.println(PQ.getProtocolRequestString());
 
        PQ.addSenderIP("192.168.1.17");
        PQ.addSenderIP("192.168.1.18");
        PQ.addSenderIP("www.myserver.domain");
        
            
        System.out.println(PQ.getProtocolRequestString());
        
        
        ProtocolQuery PQ2 = new ProtocolQuery("scan");
        
        // Scan requests count as complete only once this filter is set.
        PQ2.setScanFilter("dummer/node/vergleich");
        
        System.out.println(PQ2.getProtocolRequestString());
 
        PQ2.addSenderIP("192.168.1.17");
        PQ2.addSenderIP("192.168.1.18");
        PQ2.addSenderIP("www.myserver.domain");
        
            
        System.out.println(PQ2.getProtocolRequestString());

        
    }
    
}
