/*
 * Builds service objects by name. On first use it reads SERVICE_0, SERVICE_1, … from ConfigIntern
 * up to the first missing index and records each name with no class yet. getService loads a class
 * on its first request by prefixing SERVICES_CLASSPATH to the name, caches the Class, and returns
 * a new instance on every call with its name set through ServiceIntern. getWebService narrows the
 * result to WebService.
 */
package at.dormevia.client;

import at.dormevia.client.intern.ConfigIntern;
import at.dormevia.client.intern.ServiceIntern;

import java.util.HashMap;
import java.util.Map;

public class ServiceFactory {
    private static ServiceFactory factory;
    private Map services;

    private ServiceFactory() {
        setupServices();
    }

    private void setupServices() {
        services = new HashMap();

        ConfigIntern config = ConfigIntern.getInstance();
        int i = 0;
        String name = config.getParameter("SERVICE_" + i);
        // Numbering must have no gaps: the first missing index ends the scan, so later names are
        // not listed.
        while (name != null) {
            services.put(name, null);
            i++;
            name = config.getParameter("SERVICE_" + i);
        }
    }

    public static ServiceFactory getInstance() {
        if (factory == null) {
            factory = new ServiceFactory();
        }

        return factory;
    }

    public Service getService(String name) throws ServiceFactoryException {
        // Values stay null until a name is first requested; a name not found in the scan also
        // reads null, so loading is still attempted for it.
        Class serviceClass = (Class) services.get(name);

        if (serviceClass == null) {
            try {
                String classpath = ConfigIntern.getInstance().getParameter("SERVICES_CLASSPATH");
                // The package prefix and the name are joined directly, e.g.
                // "at.dormevia.client.intern.services." + "ama.post.logon".
                serviceClass = Class.forName(classpath + name);
                services.put(name, serviceClass);
            } catch (Exception ex) {
                throw new ServiceFactoryException(
                        "Class-Datei f\ufffdr Service " + name + " nicht gefunden.", ex
                );
            }
        }

        Object instance = null;

        try {
            // The class needs an accessible no-argument constructor, and it must implement
            // ServiceIntern or the cast fails and is reported as not available.
            instance = serviceClass.newInstance();

            ServiceIntern service = (ServiceIntern) instance;
            service.setName(name);

            return (Service) instance;
        } catch (Exception ex) {
            throw new ServiceFactoryException(
                    "Service " + name + " nicht verf\ufffdgbar.", ex
            );
        }
    }

    public WebService getWebService(String name)
            throws ServiceFactoryException {
        try {
            return (WebService) getService(name);
        } catch (ServiceFactoryException sfe) {
            // Rethrown unchanged so lookup failures keep their own message; any other exception
            // here comes from the WebService cast.
            throw sfe;
        } catch (Exception ex) {
            throw new ServiceFactoryException(
                    "Service " + name + " ist kein WebService.", ex
            );
        }
    }

    /**
     * Includes names from the startup scan and any name later loaded by getService.
     */
    public String[] getServiceNames() {
        return (String[]) services.keySet().toArray(new String[0]);
    }
}
