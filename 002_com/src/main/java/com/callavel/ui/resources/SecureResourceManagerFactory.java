/*
 * Keeps the map given to its constructor and passes that same map to a new
 * SecureResourceManagerImpl on each makeInstance call.
 */
package com.callavel.ui.resources;

import java.util.Map;

public class SecureResourceManagerFactory implements ResourceManagerFactoryFunctor {

    public static final String ARCHIVE_FILE = "oxf.resources.secure.archive";

    public SecureResourceManagerFactory(Map properties) {
        this.props = properties;
    }

    Map props;

    public ResourceManager makeInstance() {
        return new SecureResourceManagerImpl(props);
    }
}
