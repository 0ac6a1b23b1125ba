package org.bratavia.unitloader;

/**
 * Model for a UnitProvider
 *
 */
public class Provider {
    
    //URL path
    private String urlString;
    
    //the CGI script path on the provider
    private String cgiScriptPath;
    
    /**
     * Stores the base URL and CGI script path with no checks or normalization. The system property
     * unitloader.provider.url (e.g. http://127.0.0.1:18090), where set, replaces the base URL.
     */
    public Provider(String urlString, String cgiScriptPath) {
        this.urlString = System.getProperty("unitloader.provider.url", urlString);
        this.cgiScriptPath = cgiScriptPath;
    }
    
    public String getUrlString () {
        return urlString;
    }

    public String getCGIScriptPath() {
        return cgiScriptPath;
    }
}
