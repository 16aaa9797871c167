package com.callavel.ui.resources;

import java.util.Map;

/**
 * This class is a factory for URL-based ResourceManager instances.
 *
 * @see ResourceManager
 */
public class URLResourceManagerFactory implements ResourceManagerFactoryFunctor {

    /**
     * Property key name, declared here for use with the property map.
     */
    public static final String BASE_URL = "oxf.resources.url.base";

    private Map props;

    public URLResourceManagerFactory(Map properties) {
        this.props = properties;
    }
    
    /**
     * Each call creates a new manager from the map given to the constructor.
     */
    public ResourceManager makeInstance() {
        return new URLResourceManagerImpl(props);
    }

}
