/*
 * Sends only the query "ama.workflow.webservice_test" through the inherited web service call, as a
 * simple connection check with no other parameters set.
 */
package at.dormevia.client.intern.services.ama.workflow;

import at.dormevia.client.ServiceException;
import at.dormevia.client.intern.AbstractWebService;

/**
 * Einfacher Test der Webservice-Verbindung
 */
public class webservice_test extends AbstractWebService {

	public void callEama() throws ServiceException {

		// Parameter einpacken
		setRequestParameter("query", "ama.workflow.webservice_test");

		executeCall();
	}
}
