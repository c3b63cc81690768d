package com.alnotro.mongodb.properties;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Properties;

import org.apache.log4j.Logger;

public class PropertyConfig{
	private static Logger log = Logger.getLogger(PropertyConfig.class);
	
	private Properties mongoprop = null; 	
	private static String catalinaHome=System.getProperties().getProperty("catalina.home");	
	
	/**
	 * If catalina.home is unset, string concatenation makes this path begin with the text "null".
	 */
	private static final String MONGO_CONFIG_FILE = catalinaHome+"/srdmConf/srdmmongoconfig.properties";	
	private File file=new File(MONGO_CONFIG_FILE);
   
    /**
     * Created eagerly when the class loads, so the config path is fixed from catalina.home as it
     * stood then.
     */
    private static PropertyConfig PROPERTY_CONFIG = new PropertyConfig();

    public static PropertyConfig getInstance() {
        return PROPERTY_CONFIG;
    }

    
    /**
	 * This Method will read the values from the MongoDb config file
	 * 
	 * @param key
	 *            will get the key name as an argument
	 * 
	 * @return Using @key we will get the corresponding value from config
	 *         file and return it
	 */

	public String getMongoDBConfig(String key) {
		// A failed load leaves mongoprop null, so loading is retried on every call until it
		// succeeds.
		if(mongoprop==null) {
			initMongoSettings();
		}		
		// Returns null when the file could not be read or the key is absent.
		return mongoprop != null ? mongoprop.getProperty(key) : null;
	}
	
		
	
    /**
	 * This Method will read the values from the MongoDb config file.
	 * Any exception is logged.
	 */    
   private void initMongoSettings() {
		Properties prop = new Properties();
		try (InputStream inStream = new FileInputStream(file);
				InputStreamReader streamReader = new InputStreamReader(inStream,
						"UTF-8");) {
			prop.load(streamReader);	
			// Assigned only after a complete load, so a partly read file is never published.
			mongoprop=prop;
			log.info("MongoDB Configuration file loaded Successfully::"
					+ file.getAbsolutePath());
		} catch (Exception e) {
			log.error("Failed to load MongoDB Configuration file::"
					+ file.getAbsolutePath()  +e.toString());
		}
	}

}
