/*
 * Checks ServiceFactory lookup: it lists ten service names, hands out a new Service object for
 * each getService call even with the same name, and refuses an unknown name or a form service
 * asked for as a WebService with a ServiceFactoryException.
 */
package at.dormevia.client;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import org.junit.jupiter.api.Test;

/** L1: service lookup. */
class ServiceFactoryTest {

  @Test
  void listsTheTenServicesAndGivesFreshInstances() throws Exception {
    ServiceFactory factory = ServiceFactory.getInstance();
    String[] names = factory.getServiceNames();
    assertEquals(10, names.length);
    assertTrue(Arrays.asList(names).contains("rn.post.tierinfo_erweitert"));
    Service a = factory.getService("rn.post.tierinfo");
    // Two calls with one name give two distinct objects, so request values never carry over
    // between callers.
    assertNotSame(a, factory.getService("rn.post.tierinfo"));
    assertEquals("rn.post.tierinfo", a.getName());
    assertTrue(factory.getWebService("ama.workflow.webservice_test") instanceof WebService);
  }

  @Test
  void unknownNameAndFormServiceAsWebServiceAreRefused() {
    ServiceFactory factory = ServiceFactory.getInstance();
    ServiceFactoryException unknown =
        assertThrows(ServiceFactoryException.class, () -> factory.getService("rn.post.gibtsnicht"));
    assertTrue(unknown.getMessage().contains("rn.post.gibtsnicht"));
    ServiceFactoryException noWeb =
        assertThrows(ServiceFactoryException.class, () -> factory.getWebService("rn.post.tierinfo"));
    assertTrue(noWeb.getMessage().endsWith("ist kein WebService."));
  }
}
