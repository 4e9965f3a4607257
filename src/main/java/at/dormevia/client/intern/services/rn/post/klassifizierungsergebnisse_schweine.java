/*
 * Sends the query "rn.post.klassifizierungsergebnisse_schweine". It builds a thousand numbered
 * request and response parameter names the same way as klassifizierungsergebnisse_rinder.
 */
package at.dormevia.client.intern.services.rn.post;

import at.dormevia.client.ServiceException;
import at.dormevia.client.intern.AbstractService;

/**
 * Liest X Klassifizierungsergebnisse
 */
public class klassifizierungsergebnisse_schweine extends AbstractService {

	//  Liefert die Parameternamen DATENSATZ_0 bis DATENSATZ_999
	public String[] getRequestParameterNames() {
		// A new array is built on each call, so a caller that changes it affects no later call.
		String[] paramNames = new String[ 1000 ];

		for(int i=0; i<paramNames.length; i++) {
			paramNames[ i ] = "DATENSATZ_"+i;
		}

		return paramNames;
	}


	public void callEama() throws ServiceException {

		// Parameter abpacken
		setRequestParameter("query", "rn.post.klassifizierungsergebnisse_schweine");

		executeCall();
	}
	
	/**
	 * Produces ERGEBNIS_0 to ERGEBNIS_999, the same count as the request names.
	 */
	public String[] getResponseParameterNames() {
		String[] paramNames = new String[ 1000 ];

		for(int i=0; i<paramNames.length; i++) {
			paramNames[ i ] = "ERGEBNIS_"+i;
		}

		return paramNames;
	}
}
