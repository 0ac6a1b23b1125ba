/*
 * OSGi service tracker that waits for Equinox ExtendedHttpService instances. As each one is added,
 * it registers a Shiro IniShiroFilter on the application servlet path, configured from shiro.ini
 * under the application home directory. Services arrive only after open() is called on the
 * tracker. The getters return whatever services it tracks at that moment.
 */
package org.bratavia.annosys.security.shiro;

import java.util.Dictionary;
import java.util.Hashtable;

import javax.servlet.ServletException;

import org.apache.shiro.web.servlet.IniShiroFilter;
import org.bratavia.annosys.models.Config;
import org.eclipse.equinox.http.servlet.ExtendedHttpService;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.service.http.NamespaceException;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShiroServiceTracker extends ServiceTracker {
    static final Logger logger = LoggerFactory.getLogger(ShiroServiceTracker.class);

    public ShiroServiceTracker(BundleContext context, ServiceTrackerCustomizer customizer) {
	// Tracks by the class name of ExtendedHttpService; with a null customizer the tracker acts as
	// its own customizer, so addingService below runs.
	super(context, ExtendedHttpService.class.getName(), customizer);
    }

    public ShiroServiceTracker(BundleContext context) {
	this(context, null);
    }

    /**
     * @return the extendedHttpService
     */
    public ExtendedHttpService getExtendedHttpService() {
	return (ExtendedHttpService)getService();
    }

    /**
     * @return the extendedHttpServices
     */
    public ExtendedHttpService[] getExtendedHttpServices() {
	return (ExtendedHttpService[])getServices();
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object addingService(ServiceReference reference) {
	if (reference != null) {
	    @SuppressWarnings("rawtypes")
	    Dictionary props = new Hashtable();
	    // For example, a home directory of /opt/annosys gives file:/opt/annosys/config/shiro.ini,
	    // which IniShiroFilter reads from the configPath init parameter.
	    String configPath = "file:" + Config.getInstance().getAnnosysHomeDir() + "/config/" + "shiro.ini";
	    logger.debug("setting shiro configpath to: " + configPath);
	    props.put("configPath", configPath);
	    ExtendedHttpService service = (ExtendedHttpService)this.context.getService(reference);
	    try {
		// A registration failure is only logged; the service is still returned and stays tracked,
		// just without the filter.
		service.registerFilter(Config.getInstance().getAnnoSysServletPath(), new IniShiroFilter(), props, null);
		logger.info("Apache Shiro filter successfully registered to " + this.context.getBundle().getSymbolicName() + ".");
	    } catch (ServletException | NamespaceException e) {
		logger.error("Apache Shiro filter could NOT be registered to " + this.context.getBundle().getSymbolicName() + ".", e);
	    }
	    return service;
	} else {
	    // Returning null tells the tracker not to track this reference.
	    logger.error("registerShiroFilter(): serviceRef= " + reference);
	}
	return null;
    }

}
