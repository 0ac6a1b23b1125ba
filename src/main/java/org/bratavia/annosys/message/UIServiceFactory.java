package org.bratavia.annosys.message;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Gives the UI service whose dictionary holds the user interface texts (key to translation), read
 * from the views message bundle.
 */
public class UIServiceFactory {

	final static Logger logger = LoggerFactory.getLogger(UIServiceFactory.class);

	private static final String dictionaryResource = "/org/bratavia/annosys/views/messages.properties";

	/**
	 * Returns a new service on every call; nothing is cached.
	 */
	public static UIService getDefaultUIService() {
		return new UIService();
	}

	/**
	 * The user interface texts.
	 */
	public static class UIService {

		/**
		 * Reads the bundle again on every call, and each caller gets its own Properties. A missing
		 * resource gives an empty dictionary. On a read error the error is logged and whatever was
		 * loaded so far is returned.
		 */
		public Properties getDictionary() {
			Properties result = new Properties();
			try (InputStream in = UIServiceFactory.class.getResourceAsStream(dictionaryResource)) {
				if (in != null) {
					// A UTF-8 reader, because Properties.load(InputStream) reads ISO-8859-1.
					result.load(new InputStreamReader(in, StandardCharsets.UTF_8));
				}
			} catch (IOException e) {
				logger.error("getDictionary().Error reading {}", dictionaryResource, e);
			}
			return result;
		}
	}
}
