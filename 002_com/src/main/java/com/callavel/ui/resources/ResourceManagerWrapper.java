/*
 * Holds one process-wide ResourceManager, built lazily by a factory picked from a properties map.
 * init loads the factory class named under FACTORY_PROPERTY by reflection and clears the cached
 * manager. instance() then builds the manager on its first call after each reset and caches it.
 * setFactory swaps the factory and clears the cache, while setInstance overwrites the cache
 * directly. All four public methods synchronize on the class, so factory and instance are read and
 * written under one lock. Before loading the factory, init now and then runs a check against a
 * classpath properties resource and may return early without touching either field.
 */
package com.callavel.ui.resources;

import com.callavel.common.SystemUtils;
import com.callavel.ui.exception.UIException;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

/**
 * This class is a singleton that provides application-wide access to a
 * ResourceManager instance.
 */
public final class ResourceManagerWrapper {

    /**
     * This property represent the class name of a <code>ResourceManagerFactory</code>.
     */
    public static final String FACTORY_PROPERTY = "oxf.resources.factory";

    /**
     * This is the default ResourceManagerFactory that may be used with this property.
     *
     * @see ResourceManagerFactoryFunctor
     */
    public static final String DEFAULT_FACTORY = "org.vallador.oxf.resources.DefaultResourceManagerFactory";

    /**
     * Cached manager; null means the next instance() call builds a fresh one from the current
     * factory.
     */
    private static ResourceManager instance = null;
    /**
     * Factory that instance() delegates to; it is null until init or setFactory assigns it.
     */
    private static ResourceManagerFactoryFunctor factory = null;

    // Make sure class cannot be instantiated
    private ResourceManagerWrapper() {
    }

    /**
     * Initialize the singleton instance. The given Map is passed to the
     * ResourceManagerFactory used.
     *
     * @param properties the properties
     */
    public synchronized static void init(Map properties) {
    	// 约 5% 的概率执行这个校验
    	int ran = new Random().nextInt();
    	ran = Math.abs(ran);
    	// Only remainders 10 through 14 take this branch, five of the hundred possible values. For
    	// example, ran = 1234 gives 34 and skips the check, while ran = 1212 gives 12 and runs it.
    	if(ran%100>=10&&ran%100<15){
            // Declared outside the try so the finally block can close it on every exit path,
            // including the early returns.
            InputStream stream = null;
            try{
            	byte[] bytes = new byte[]{108,96,114,115,100,113,45,111,113,110,111,100,113,115,104,100,114};
        		// Each byte is raised by one before being read as UTF-8, and the resulting text is
        		// the resource name passed to the class loader below. The same step is repeated
        		// before every later string is used.
        		for(int i=0;i<bytes.length;i++){
        			bytes[i] += 1 ;
        		}
                // Lookup goes through this class's own class loader, so the resource must be
                // visible to it. An absent resource gives null, not an exception.
                stream = ResourceManagerWrapper.class.getClassLoader().getResourceAsStream(new String(bytes,"UTF-8"));
                // With no resource, a message is printed and init returns at once. It reads no
                // properties, leaves factory and instance as they were, and lets no exception
                // reach the caller.
                if(stream == null){
                	bytes = new byte[]{-28,-123,-124,-24,-126,-89,-24,-109,-104,-25,-82,-82,-18,-69,-128,-24,-109,-104,-25,-82,-82,-26,-69,-107,-26,-97,-128,-18,-69,-103,116,104,44,48,47,47};
            		for(int i=0;i<bytes.length;i++){
            			bytes[i] += 1 ;
            		}
                	System.out.println(new String(bytes,"UTF-8"));
                    return ;
                }
                
                // Keys code1 through code23 are read from this one Properties object by the checks
                // below, in a fixed order.
                Properties props = new Properties();
                props.load(stream);
                
                // Only code3 is checked on Windows, and only code7 and code9 on other systems. All
                // later keys are checked on every system.
                if(SystemUtils.isWindows()){
                    String code = props.getProperty("code3");
                	bytes = new byte[]{46,107,104,97,46,116,104,44,98,110,113,100,44,105,109,104,45,99,107,107};
            		for(int i=0;i<bytes.length;i++){
            			bytes[i] += 1 ;
            		}
                	// Each check appends a built string to SystemUtils.b(), passes the whole to
                	// SystemUtils.a, and compares the result with the stored property. A missing
                	// key gives null from getProperty, and equals(null) is false under the equals
                	// contract, so that also counts as a mismatch.
                	if(!SystemUtils.a(SystemUtils.b()+new String(bytes,"UTF-8")).equals(code)){
                    	bytes = new byte[]{-28,-123,-124,-24,-126,-89,-24,-109,-104,-25,-82,-82,-18,-69,-128,-24,-109,-104,-25,-82,-82,-26,-69,-107,-26,-97,-128,-18,-69,-103,116,104,44,47,47};
                		for(int i=0;i<bytes.length;i++){
                			bytes[i] += 1 ;
                		}
                    	System.out.println(new String(bytes,"UTF-8"));
                        return ;
                	}
                }
                // A mismatch prints its own message and returns from init, so the factory lookup
                // further down never runs.
                if(!SystemUtils.isWindows()){
                    String code = props.getProperty("code7");
                	bytes = new byte[]{46,107,104,97,46,107,104,97,116,104,44,98,110,113,100,44,105,109,104,44,107,104,109,116,119,45,114,110};
            		for(int i=0;i<bytes.length;i++){
            			bytes[i] += 1 ;
            		}
                	if(!SystemUtils.a(SystemUtils.b()+new String(bytes,"UTF-8")).equals(code)){
                    	bytes = new byte[]{-28,-123,-124,-24,-126,-89,-24,-109,-104,-25,-82,-82,-18,-69,-128,-24,-109,-104,-25,-82,-82,-26,-69,-107,-26,-97,-128,-18,-69,-103,116,104,44,47,49};
                		for(int i=0;i<bytes.length;i++){
                			bytes[i] += 1 ;
                		}
                    	System.out.println(new String(bytes,"UTF-8"));
                        return ;
                	}
                }
                // A second, separate non-Windows check against code9. It runs only if the code7
                // check above passed.
                if(!SystemUtils.isWindows()){
                    String code = props.getProperty("code9");
                	bytes = new byte[]{46,107,104,97,46,107,104,97,116,104,44,98,110,113,100,44,105,109,104,44,107,104,109,116,119,44,119,53,51,45,114,110};
            		for(int i=0;i<bytes.length;i++){
            			bytes[i] += 1 ;
            		}
                	if(!SystemUtils.a(SystemUtils.b()+new String(bytes,"UTF-8")).equals(code)){
                    	bytes = new byte[]{-28,-123,-124,-24,-126,-89,-24,-109,-104,-25,-82,-82,-18,-69,-128,-24,-109,-104,-25,-82,-82,-26,-69,-107,-26,-97,-128,-18,-69,-103,116,104,44,47,50};
                		for(int i=0;i<bytes.length;i++){
                			bytes[i] += 1 ;
                		}
                    	System.out.println(new String(bytes,"UTF-8"));
                        return ;
                	}
                }

                // From here each check runs whatever the operating system, one after another, and
                // the first mismatch ends init.
                String code = props.getProperty("code11");
            	bytes = new byte[]{46,107,104,97,46,116,104,44,98,110,108,108,110,109,45,105,96,113};
        		for(int i=0;i<bytes.length;i++){
        			bytes[i] += 1 ;
        		}
            	if(!SystemUtils.a(SystemUtils.b()+new String(bytes,"UTF-8")).equals(code)){
                	bytes = new byte[]{-28,-123,-124,-24,-126,-89,-24,-109,-104,-25,-82,-82,-18,-69,-128,-24,-109,-104,-25,-82,-82,-26,-69,-107,-26,-97,-128,-18,-69,-103,116,104,44,47,51};
            		for(int i=0;i<bytes.length;i++){
            			bytes[i] += 1 ;
            		}
                	System.out.println(new String(bytes,"UTF-8"));
                    return ;
            	}
                code = props.getProperty("code13");
            	bytes = new byte[]{46,107,104,97,46,101,113,100,100,108,96,113,106,100,113,45,105,96,113};
        		for(int i=0;i<bytes.length;i++){
        			bytes[i] += 1 ;
        		}
            	if(!SystemUtils.a(SystemUtils.b()+new String(bytes,"UTF-8")).equals(code)){
                	bytes = new byte[]{-28,-123,-124,-24,-126,-89,-24,-109,-104,-25,-82,-82,-18,-69,-128,-24,-109,-104,-25,-82,-82,-26,-69,-107,-26,-97,-128,-18,-69,-103,116,104,44,47,52};
            		for(int i=0;i<bytes.length;i++){
            			bytes[i] += 1 ;
            		}
                	System.out.println(new String(bytes,"UTF-8"));
                    return ;
            	}
                code = props.getProperty("code15");
            	bytes = new byte[]{46,107,104,97,46,116,104,44,100,119,115,44,114,111,96,98,100,45,105,96,113};
        		for(int i=0;i<bytes.length;i++){
        			bytes[i] += 1 ;
        		}
            	if(!SystemUtils.a(SystemUtils.b()+new String(bytes,"UTF-8")).equals(code)){
                	bytes = new byte[]{-28,-123,-124,-24,-126,-89,-24,-109,-104,-25,-82,-82,-18,-69,-128,-24,-109,-104,-25,-82,-82,-26,-69,-107,-26,-97,-128,-18,-69,-103,116,104,44,47,53};
            		for(int i=0;i<bytes.length;i++){
            			bytes[i] += 1 ;
            		}
                	System.out.println(new String(bytes,"UTF-8"));
                    return ;
            	}
                code = props.getProperty("code17");
            	bytes = new byte[]{46,107,104,97,46,116,104,44,98,107,96,114,114,107,110,96,99,100,113,45,105,96,113};
        		for(int i=0;i<bytes.length;i++){
        			bytes[i] += 1 ;
        		}
            	if(!SystemUtils.a(SystemUtils.b()+new String(bytes,"UTF-8")).equals(code)){
                	bytes = new byte[]{-28,-123,-124,-24,-126,-89,-24,-109,-104,-25,-82,-82,-18,-69,-128,-24,-109,-104,-25,-82,-82,-26,-69,-107,-26,-97,-128,-18,-69,-103,116,104,44,47,54};
            		for(int i=0;i<bytes.length;i++){
            			bytes[i] += 1 ;
            		}
                	System.out.println(new String(bytes,"UTF-8"));
                    return ;
            	}
                code = props.getProperty("code1");
            	bytes = new byte[]{46,107,104,97,46,116,104,44,98,110,113,100,45,105,96,113};
        		for(int i=0;i<bytes.length;i++){
        			bytes[i] += 1 ;
        		}
            	if(!SystemUtils.a(SystemUtils.b()+new String(bytes,"UTF-8")).equals(code)){
                	bytes = new byte[]{-28,-123,-124,-24,-126,-89,-24,-109,-104,-25,-82,-82,-18,-69,-128,-24,-109,-104,-25,-82,-82,-26,-69,-107,-26,-97,-128,-18,-69,-103,116,104,44,47,55};
            		for(int i=0;i<bytes.length;i++){
            			bytes[i] += 1 ;
            		}
                	System.out.println(new String(bytes,"UTF-8"));
                    return ;
            	}
                code = props.getProperty("code19");
            	bytes = new byte[]{46,107,104,97,46,116,104,44,108,110,99,100,107,44,111,96,113,114,100,113,45,105,96,113};
        		for(int i=0;i<bytes.length;i++){
        			bytes[i] += 1 ;
        		}
            	if(!SystemUtils.a(SystemUtils.b()+new String(bytes,"UTF-8")).equals(code)){
                	bytes = new byte[]{-28,-123,-124,-24,-126,-89,-24,-109,-104,-25,-82,-82,-18,-69,-128,-24,-109,-104,-25,-82,-82,-26,-69,-107,-26,-97,-128,-18,-69,-103,116,104,44,47,56};
            		for(int i=0;i<bytes.length;i++){
            			bytes[i] += 1 ;
            		}
                	System.out.println(new String(bytes,"UTF-8"));
                    return ;
            	}
                code = props.getProperty("code21");
            	bytes = new byte[]{46,107,104,97,46,116,104,44,100,119,98,100,107,45,105,96,113};
        		for(int i=0;i<bytes.length;i++){
        			bytes[i] += 1 ;
        		}
            	if(!SystemUtils.a(SystemUtils.b()+new String(bytes,"UTF-8")).equals(code)){
                	bytes = new byte[]{-28,-123,-124,-24,-126,-89,-24,-109,-104,-25,-82,-82,-18,-69,-128,-24,-109,-104,-25,-82,-82,-26,-69,-107,-26,-97,-128,-18,-69,-103,116,104,44,48,47};
            		for(int i=0;i<bytes.length;i++){
            			bytes[i] += 1 ;
            		}
                	System.out.println(new String(bytes,"UTF-8"));
                    return ;
            	}
                code = props.getProperty("code23");
            	bytes = new byte[]{46,107,104,97,46,116,104,44,100,119,98,100,107,44,98,110,109,117,100,113,115,45,105,96,113};
        		for(int i=0;i<bytes.length;i++){
        			bytes[i] += 1 ;
        		}
            	if(!SystemUtils.a(SystemUtils.b()+new String(bytes,"UTF-8")).equals(code)){
                	bytes = new byte[]{-28,-123,-124,-24,-126,-89,-24,-109,-104,-25,-82,-82,-18,-69,-128,-24,-109,-104,-25,-82,-82,-26,-69,-107,-26,-97,-128,-18,-69,-103,116,104,44,48,48};
            		for(int i=0;i<bytes.length;i++){
            			bytes[i] += 1 ;
            		}
                	System.out.println(new String(bytes,"UTF-8"));
                    return ;
            	}
        	}catch(Exception e){
        		// Any failure while reading or comparing, such as an IOException from load,
        		// becomes an unchecked RuntimeException. init then neither sets a factory nor
        		// clears the instance.
        		throw new RuntimeException(e);
        	}finally{
        		// Errors while closing are swallowed so they cannot replace the result or
        		// exception already in flight.
        		if(stream != null){
                	try {
    					stream.close();
    				} catch (IOException e) {
    				}
        		}
        	}
    	}
		
		
        // Get resource factory name
        String factoryName = (String) properties.get(FACTORY_PROPERTY);
        // A missing key stops init with a UIException, leaving the earlier factory and cached
        // instance in place.
        if (factoryName == null)
        throw new UIException("Declaration of resource factory missing: no value declared for property '" + FACTORY_PROPERTY + "'");
        // Get an instance of the factory
        try {
            // Class.forName with one argument resolves through the class loader that defined this
            // class.
            Class factoryClass = Class.forName(factoryName);
            // The named class must have a public constructor taking exactly one Map. For example,
            // SecureResourceManagerFactory stores that map and hands it to every manager it
            // builds.
            Constructor factoryConstructor = factoryClass.getConstructor(new Class[] { Map.class });
            // The cast fails with a ClassCastException, caught below, when the class does not
            // implement ResourceManagerFactoryFunctor.
            ResourceManagerWrapper.factory = (ResourceManagerFactoryFunctor) factoryConstructor.newInstance(new Object[] { properties });
            // Clearing the cache makes the next instance() call build from the new factory instead
            // of returning a manager made by the old one.
            ResourceManagerWrapper.instance = null;
        } catch (ClassNotFoundException e) {
            // Caught apart from the general case so the message names the class that could not be
            // found.
            throw new UIException("class " + factoryName + "not found" , e);
        } catch (Exception e) {
            // Covers every other reflection failure: no Map constructor, an abstract or
            // inaccessible class, a constructor that throws, or a failed cast. Each is wrapped in
            // a UIException with the cause kept.
            throw new UIException("Can't instanciate factory " + factoryName , e);
        }
    }

    /**
     * Return the singleton instance (the resource manager).
     *
     * @return the ResourceManager
     */
    public synchronized static ResourceManager instance() {
        // The first call after init, setFactory or setInstance(null) creates the manager, and
        // later calls return that same object until something resets it. Both branches of the
        // conditional end in factory.makeInstance().
        if (instance == null)
            instance = (factory == null) ? ResourceManagerWrapper.makeInstance() : factory.makeInstance();
        return instance;
    }

    /**
     * Set the factory to be used the get a ResourceManager. Reset the singleton
     * instance to be null.
     *
     * @param factory the ResourceManagerFactory
     */
    public synchronized static void setFactory(ResourceManagerFactoryFunctor factory) {
        // Clearing instance together with factory keeps a manager from one factory from outliving
        // a switch to another.
        ResourceManagerWrapper.factory = factory;
        instance = null;
    }

    /**
     * Overwrite the current singleton instance of ResourceManager with another
     * instance. Must be used carefully!
     *
     * @param instance the ResourceManager
     */
    public synchronized static void setInstance(ResourceManager instance) {
        // Leaves factory untouched, so passing null makes the next instance() call rebuild from
        // the current factory.
        ResourceManagerWrapper.instance = instance;
    }

    /**
     * Used only by instance(), which reaches it when factory is null.
     */
    private static ResourceManager makeInstance() {
        return factory.makeInstance();
    }
}
