/*
 * Runs the query "ama.post.lisi_std_sicherheit" with the same request names as
 * lisi_std_lizenznehmer (NAME, KLI_NR and FIRMEN_NR). It uses the same four row-count and DATA
 * response names.
 */
package at.dormevia.client.intern.services.ama.post;

import at.dormevia.client.ServiceException;
import at.dormevia.client.intern.AbstractService;

/**
 * Parameterset mit Daten Kautionssicher
 */
public class lisi_std_sicherheit extends AbstractService {
	public String[] getRequestParameterNames() {
		return new String[]{"NAME", "KLI_NR", "FIRMEN_NR"};
	}

	public void callEama() throws ServiceException {

		// Parameter abpacken
		setRequestParameter("query", "ama.post.lisi_std_sicherheit");

		executeCall();
	}

	public String[] getResponseParameterNames() {
		return new String[]{"ANZ_ROWS", "ANZ_ROWS_GES", "MORE_ROWS",
				"DATA"};
	}
}
