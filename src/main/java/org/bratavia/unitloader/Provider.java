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
     * Stores the base URL and CGI script path exactly as given, with no checks or normalization.
     */
    public Provider(String urlString, String cgiScriptPath) {
        this.urlString = urlString;
        this.cgiScriptPath = cgiScriptPath;
    }
    
    public String getUrlString () {
        return urlString;
    }

    public String getCGIScriptPath() {
        return cgiScriptPath;
    }
}
