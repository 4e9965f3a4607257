/*
 * Runs the query "ama.post.lisi_std_banken" through the inherited call. It names BLZ and
 * PARTNER_NAME as request parameters, and row counts plus DATA as response parameters.
 */
package at.dormevia.client.intern.services.ama.post;

import at.dormevia.client.ServiceException;
import at.dormevia.client.intern.AbstractService;

/**
 * Parameterset mit Daten der Bank
 */
public class lisi_std_banken extends AbstractService {
	public String[] getRequestParameterNames() {
		return new String[]{"BLZ", "PARTNER_NAME"};
	}

	/**
	 * Only the query name is set here; BLZ and PARTNER_NAME are not set by this method.
	 */
	public void callEama() throws ServiceException {

		// Parameter abpacken
		setRequestParameter("query", "ama.post.lisi_std_banken");

		executeCall();
	}

	public String[] getResponseParameterNames() {
		return new String[]{"ANZ_ROWS", "ANZ_ROWS_GES", "MORE_ROWS",
				"DATA"};
	}
}
