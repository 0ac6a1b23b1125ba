/*
 * Logs a debug message when the servlet container starts and when it shuts down the web
 * application, and does nothing else.
 */
package servlet;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AnnoSysServletContextListener implements ServletContextListener {
	static final Logger logger = LoggerFactory.getLogger(AnnoSysServletContextListener.class);
	@Override
	public void contextInitialized(ServletContextEvent sce) {
		// The container calls this once before the application serves any request.
		logger.debug("contextInitialized()");
	}

	@Override
	public void contextDestroyed(ServletContextEvent sce) {
		logger.debug("contextDestroyed()");
	}

}
