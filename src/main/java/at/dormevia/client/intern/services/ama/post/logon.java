/*
 * Logs on with the Betriebsnummer and Pincode read from ConfigIntern and a fixed client agent
 * string. It then stores the returned sessionID in the Client singleton.
 */
package at.dormevia.client.intern.services.ama.post;

import at.dormevia.client.ServiceException;
import at.dormevia.client.intern.AbstractService;
import at.dormevia.client.intern.Client;
import at.dormevia.client.intern.ConfigIntern;

/**
 * Anmelden des konfigurierten Benutzers.
 */
public class logon extends AbstractService {

	public void callEama() throws ServiceException {

		// Parameter einpacken
		setRequestParameter("query", "ama.post.logon.BNR.PIN.UA");

		setRequestParameter("BNR", ConfigIntern.getInstance().getParameter("Betriebsnummer"));
		setRequestParameter("PIN", ConfigIntern.getInstance().getParameter("Pincode"));
		setRequestParameter("UA", "eAMA-Client 1.1");
		// Runs before responseParameters is read below, so the stored session id is taken after
		// this call.
		executeCall();

		// Sessionnummer speichern
		Client.getInstance().setSessionId((String) responseParameters.get("sessionID"));
	}

	public String[] getResponseParameterNames() {
		return new String[]{"sessionID"};
	}
}
