/*
 * Sends the query "rn.post.klassifizierungsergebnisse_rinder". It names a thousand numbered
 * request parameters and a thousand numbered response parameters.
 */
package at.dormevia.client.intern.services.rn.post;

import at.dormevia.client.ServiceException;
import at.dormevia.client.intern.AbstractService;

/**
 * Liest X Klassifizierungsergebnisse
 */
public class klassifizierungsergebnisse_rinder extends AbstractService {

	/**
	 * Builds DATENSATZ_0 to DATENSATZ_999 in a new array on every call; the count of 1000 is fixed
	 * here.
	 */
	public String[] getRequestParameterNames() {
		String[] paramNames = new String[ 1000 ];

		for(int i=0; i<paramNames.length; i++) {
			paramNames[ i ] = "DATENSATZ_"+i;
		}

		return paramNames;
	}


	public void callEama() throws ServiceException {

		// Parameter abpacken
		setRequestParameter("query", "rn.post.klassifizierungsergebnisse_rinder");

		executeCall();
	}
	
	/**
	 * Mirrors the request side with ERGEBNIS_0 to ERGEBNIS_999, again in a fresh array.
	 */
	public String[] getResponseParameterNames() {
		String[] paramNames = new String[ 1000 ];

		for(int i=0; i<paramNames.length; i++) {
			paramNames[ i ] = "ERGEBNIS_"+i;
		}

		return paramNames;
	}
}
