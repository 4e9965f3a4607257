/*
 * Runs the query "rn.post.rinder_stammdaten_holen" with DATUM and BLOCK_NR as request names. Its
 * response names NEXT_BLOCK_NR alongside ERGEBNIS.
 */
package at.dormevia.client.intern.services.rn.post;

import at.dormevia.client.ServiceException;
import at.dormevia.client.intern.AbstractService;

/**
 * Liest X Tiere seit einem bestimmten Datum
 */
public class rinder_stammdaten_holen extends AbstractService {

	public String[] getRequestParameterNames() {
		return new String[]{"DATUM", "BLOCK_NR"};
	}

	public void callEama() throws ServiceException {

		// Parameter einpacken
		setRequestParameter("query", "rn.post.rinder_stammdaten_holen");

		executeCall();
	}

	public String[] getResponseParameterNames() {
		return new String[]{"NEXT_BLOCK_NR", "ERGEBNIS"};
	}
}
