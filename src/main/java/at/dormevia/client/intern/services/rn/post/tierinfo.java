/*
 * Runs the query "rn.post.tierinfo.OMLAND.OMNUMMER", keyed by the request names OMLAND and
 * OMNUMMER, and names six detail fields as the response.
 */
package at.dormevia.client.intern.services.rn.post;

import at.dormevia.client.ServiceException;
import at.dormevia.client.intern.AbstractService;

/**
 * Liest Details zu einem Tier
 */
public class tierinfo extends AbstractService {
	public String[] getRequestParameterNames() {
		return new String[]{"OMLAND", "OMNUMMER"};
	}

	/**
	 * The query string spells out the two request names, OMLAND and OMNUMMER, after its base name.
	 */
	public void callEama() throws ServiceException {

		// Parameter abpacken
		setRequestParameter("query", "rn.post.tierinfo.OMLAND.OMNUMMER");

		executeCall();
	}

	public String[] getResponseParameterNames() {
		return new String[]{"TIERART", "GEBURTSDATUM",
				"GESCHLECHT", "LFBIS", "BEWIRTSCHAFTER", "ANSCHRIFT"};
	}
}
