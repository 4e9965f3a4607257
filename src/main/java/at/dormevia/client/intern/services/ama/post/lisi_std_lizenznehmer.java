/*
 * Runs the query "ama.post.lisi_std_lizenznehmer" through the inherited call. It names NAME,
 * KLI_NR and FIRMEN_NR as request parameters, and the same four row-count and DATA names as the
 * response.
 */
package at.dormevia.client.intern.services.ama.post;

import at.dormevia.client.ServiceException;
import at.dormevia.client.intern.AbstractService;

/**
 * Parameterset mit Daten zu Lizenznehmer
 */
public class lisi_std_lizenznehmer extends AbstractService {
	public String[] getRequestParameterNames() {
		return new String[]{"NAME", "KLI_NR", "FIRMEN_NR"};
	}

	/**
	 * Only the query name is set here before the inherited call runs.
	 */
	public void callEama() throws ServiceException {

		// Parameter abpacken
		setRequestParameter("query", "ama.post.lisi_std_lizenznehmer");

		executeCall();
	}

	public String[] getResponseParameterNames() {
		return new String[]{"ANZ_ROWS", "ANZ_ROWS_GES", "MORE_ROWS",
				"DATA"};
	}
}
