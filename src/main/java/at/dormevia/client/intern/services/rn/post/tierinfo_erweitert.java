/*
 * Runs the tierinfo query string with ".ERWEITERT" appended, using the same OMLAND and OMNUMMER
 * request names and naming eleven response fields.
 */
package at.dormevia.client.intern.services.rn.post;

import at.dormevia.client.ServiceException;
import at.dormevia.client.intern.AbstractService;

/**
 * Liest elf Details zu einem Tier
 */
public class tierinfo_erweitert extends AbstractService {
	public String[] getRequestParameterNames() {
		return new String[]{"OMLAND", "OMNUMMER"};
	}

	public void callEama() throws ServiceException {

		// Parameter abpacken
		setRequestParameter("query", "rn.post.tierinfo.OMLAND.OMNUMMER.ERWEITERT");

		executeCall();
	}

	/**
	 * These are eleven names starting with OHRMARKE; unlike tierinfo, they include no TIERART,
	 * LFBIS, BEWIRTSCHAFTER or ANSCHRIFT.
	 */
	public String[] getResponseParameterNames() {
		return new String[]{"OHRMARKE",
				"GEBURTSDATUM", "HERKUNFTSLAND", "GESCHLECHT",
				"OHRMARKE_MUTTER", "HAUPTRASSE", "ZWEITRASSE",
				"ABKALBESTATUS", "AMA_STATUS", "VETERINAERSTATUS", "SYSTEMAUSTRITT"};
	}
}
