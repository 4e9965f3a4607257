/*
 * Reads open BKB rows (status O) from the sfu_sendebkb table of a Firebird database and turns each
 * one into a SOAP request. The BKB XML travels escaped as text inside the xml element. The request
 * is posted to a web service, and the row's status and error text are written back. DBtest and
 * DBtesta handle SFU rows through DBPrepare, which joins DBName, DBTiere and DBTier; DBLabsend
 * handles all other types through DBPrepareLab, which joins DBNameBr, DBtierBr and DBlaborBr. The
 * builders read the current row from the field rs and pass data along in fields: Tierart_bkb from
 * DBName to DBTiere, tinfNr from DBTiere to DBTier, and kontrollst, which DBtest and DBtesta clear
 * before each message. SoapBKB saves the raw response to soapBKB.tmp, and DBPset stores the error
 * text that getError finds there, with status S on success and E otherwise.
 */
package sytedex;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.HashMap;
import java.util.Objects;

import org.firebirdsql.jdbc.FBDriver;

public class visupload {
	Socket socket;
	String databaseURL = "jdbc:firebirdsql:localhost/3050:/ib_db/SDE3_SH91.GDB";
	String BKBTEXT = "<bkb><version>V2.0</version><bkbID>OFK.SFU.2009.XX01GC</bkbID><bkbTyp>SFU</bkbTyp><untersuchungsArt>E</untersuchungsArt><datumBkb>2009-05-08+02:00</datumBkb><probennehmer><name>Duck</name><hNr> </hNr><land>AT</land></probennehmer><tierart>RI</tierart><bkbAnzahlTiere>1</bkbAnzahlTiere><untersuchungsOrt><betriebsNr>8000514</betriebsNr></untersuchungsOrt><bestandsBetrieb><betriebsNr>2232987</betriebsNr></bestandsBetrieb><haendler><name>Muster Handel GmbH</name><strasse>Musterstrasse 1</strasse><plz>A-1000</plz><ort>Musterort</ort><land>AT</land></haendler><tierinfo id='tinf_0'><einzeltierinfo><omNr>AT349951317</omNr><schlachtNr>118</schlachtNr><kategorie>KAL</kategorie><geschlecht>M</geschlecht><gebDat>2009-02-02+01:00</gebDat><alter einheit='M'>3</alter></einzeltierinfo></tierinfo></bkb>";

	String DBAgentur = "";
	String user = "sysdba";
	String password = "CHANGE_ME";
	/**
	 * Collects kontrollKategorie markup from both queries in DBTier, which only ever appends to
	 * it; DBtest and DBtesta reset it before each DBPrepare, otherwise categories of an earlier
	 * message would be sent again with the next one.
	 */
	String kontrollst = "";
	/**
	 * The tierinfo number that DBTiere gave each slaughter number; DBTier's categories refer to it.
	 */
	HashMap<String, Integer> tinfNr = new HashMap<String, Integer>();
	/**
	 * Loaded with Class.forName in DBtest, DBtesta and DBLabsend; if that fails, the failure is
	 * only logged and the method still goes on to open a connection.
	 */
	String driverName = "org.firebirdsql.jdbc.FBDriver";
	// sql statements SFU
	String sqlStatement_t = "select * from sfu_sendebkb where status='O' and BKBTYP = 'SFU'";
	/**
	 * DBTiere completes this as a prepared query with the BKB id as parameter, ordered by OHRMARKE
	 * so that equal ear tags come out next to each other.
	 */
	String sqlStatement_t1 = "select * from sfu_sendeinzeltier where BKB =";
	/**
	 * Opening half of a select from a selectable stored procedure; DBTier adds a ? placeholder and
	 * then sqlStatement_t2B, and binds the BKB id of the current row.
	 */
	String sqlStatement_t2 = "select * from sfu_send_tier(";
	// sql statements Labor-Probe
	String sqlStatement_b = "select * from sfu_sendebkb where status='O' and BKBTYP <> 'SFU'";
	/**
	 * DBtierBr binds this to the REF_BKB column of the current row, not to its BKB column.
	 */
	String sqlStatement_b1 = "select * from sfu_sendeinzeltier where BKB = ?";
	String sqlStatement_b2 = "select * from sfu_sendlabor where BKB = ?";
	/**
	 * DBlaborBr appends a ? and binds the ID of the sfu_sendlabor row; sqlStatement_b4 is used the
	 * same way, and sqlStatement_b5 is bound to the ID of the probe row.
	 */
	String sqlStatement_b3 = "select * from sfu_sendrechempf where ID_LABOR = ";
	String sqlStatement_b4 = "select * from sfu_sendprobe where ID_LABOR = ";
	String sqlStatement_b5 = "select * from sfu_senduntersauftr where id_probe = ";

	/**
	 * Orders by slaughter number and then by class id descending, so the first row of each
	 * slaughter number carries its highest class id, and only that row is reported by DBTier.
	 */
	String sqlStatement_t2B = ") order by SCHLACHNUMMERO, SFU_KLASSTIDO desc";
	String sqlStatement_t2D = "select * from sfu_send_tier_fus(";
	String sqlStatement_t2E = ") order by SCHLACHNUMMERO, SFU_KLASSTIDO desc";
	/**
	 * Together with a ? placeholder, sqlStatement_t3aa and a second ?, DBPset turns this into an
	 * update that sets STATUS to S and ERRORMSG for one id; sqlStatement_t3a does the same with
	 * STATUS E.
	 */
	String sqlStatement_t3 = "update sfu_sendebkb set STATUS = 'S',ERRORMSG =";
	String sqlStatement_t3a = "update sfu_sendebkb set STATUS = 'E',ERRORMSG =";
	String sqlStatement_t3aa = " where id = ";
	String sqlStatement_t4 = "select * from SFU_SENDLABOR where BKB = ";
	// datenbank vars
	Driver d = null; // JDBC driver
	/**
	 * d, c, s and rs hold the outer query of DBtest, DBtesta and DBLabsend. rs stays on the
	 * current BKB row while DBName, DBTiere, DBTier, DBNameBr, DBtierBr and DBlaborBr read its
	 * columns, so it must be on a row before any of them runs.
	 */
	Connection c = null; // dataBase connection
	Statement s = null; // The database statement
	ResultSet rs = null; // ResultSet of the database statements

	Driver da = null; // JDBC driver
	/**
	 * Used by DBTiere and DBPset, each of which opens and closes its own connection here; DBtierBr
	 * and DBlaborBr also reuse rsa.
	 */
	Connection ca = null; // dataBase connection
	Statement sa = null; // The database statement
	ResultSet rsa = null; // ResultSet of the database statements

	Driver da1 = null; // JDBC driver
	/**
	 * Used by DBTier for its two procedure queries; DBlaborBr also reuses rsa1.
	 */
	Connection ca1 = null; // dataBase connection
	Statement sa1 = null; // The database statement
	ResultSet rsa1 = null; // ResultSet of the database statements

	// SOAP HEADER
	String sendHead1 = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
			+ "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
			+ "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
			+ "xmlns:wsse=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\" "
			+ "xmlns:secExt=\"http://schemas.xmlsoap.org/ws/2002/04/secext\">"
			+ " <soapenv:Header xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><secExt:Security xmlns:secExt=\"http://schemas.xmlsoap.org/ws/2002/04/secext\">"
			+ "<wsse:UsernameToken><wsse:Username>soap.user@portal.example</wsse:Username> "
			+ "<wsse:Password>CHANGE_ME</wsse:Password> </wsse:UsernameToken><pvpToken xmlns=\"http://egov.gv.at/pvp1.xsd\" version=\"1.8\">"
			+ "<authenticate><participantId>AT:VKZ:XBBA-STA</participantId><gvOuDomain>statistik.gv.at</gvOuDomain><userPrincipal><userId>demo.user_1@portal.example</userId><cn>Demo User</cn><gvOuId>AT:VKZ:XBBA-STA:VIS</gvOuId><ou>AT:VKZ:XBBA-STA:VIS</ou><gvSecClass>1</gvSecClass><gvGid>XBBA-STA:demo.user_1@portal.example</gvGid><mail>demo.user@mail.example</mail><tel>0000 0000 0</tel></userPrincipal></authenticate><authorize><role value=\"LandesVetBehoerde\"><param><key>GKZ</key><value>60000</value></param><param><key>SYST</key><value>OFK</value></param></role></authorize></pvpToken></secExt:Security> "
			+ "</soapenv:Header> ";
	/**
	 * sendHead1 and sendHead2 leave the Envelope open after the Header. The Body begins in DBName
	 * or DBNameBr and is closed by DBPrepare or DBlaborBr. DBPrepare and DBPrepareLab take
	 * sendHead1 when their test argument parses to 1 and this one otherwise; the two differ only
	 * in the wsse:Username value.
	 */
	String sendHead2 = "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
			+ "<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
			+ "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
			+ "xmlns:wsse=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\" "
			+ "xmlns:secExt=\"http://schemas.xmlsoap.org/ws/2002/04/secext\">"
			+ " <soapenv:Header xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><secExt:Security xmlns:secExt=\"http://schemas.xmlsoap.org/ws/2002/04/secext\">"
			+ "<wsse:UsernameToken><wsse:Username>demo.user_1@portal.example</wsse:Username> "
			+ "<wsse:Password>CHANGE_ME</wsse:Password> </wsse:UsernameToken><pvpToken xmlns=\"http://egov.gv.at/pvp1.xsd\" version=\"1.8\">"
			+ "<authenticate><participantId>AT:VKZ:XBBA-STA</participantId><gvOuDomain>statistik.gv.at</gvOuDomain><userPrincipal><userId>demo.user_1@portal.example</userId><cn>Demo User</cn><gvOuId>AT:VKZ:XBBA-STA:VIS</gvOuId><ou>AT:VKZ:XBBA-STA:VIS</ou><gvSecClass>1</gvSecClass><gvGid>XBBA-STA:demo.user_1@portal.example</gvGid><mail>demo.user@mail.example</mail><tel>0000 0000 0</tel></userPrincipal></authenticate><authorize><role value=\"LandesVetBehoerde\"><param><key>GKZ</key><value>60000</value></param><param><key>SYST</key><value>OFK</value></param></role></authorize></pvpToken></secExt:Security> "
			+ "</soapenv:Header> ";
	
	/**
	 * The base address comes from the system property VIS_PORTAL when it is set, otherwise from a
	 * built-in default, followed by a fixed service path. As a static final field it is read once
	 * when the class loads, so changing the property later has no effect.
	 */
	static final String DEFAULT_SERVER = 
	 System.getProperty("VIS_PORTAL", "https://portal.statistik.at") + "/soap/statistik.at/vis.test.extern/services/BKBSOAP";	
	/**
	 * The value keeps its double quotes, because SOAP 1.1 sends the SOAPAction header as a quoted
	 * string.
	 */
	static final String SOAP_ACTION_A = "\"meldeBKB\"";
	/**
	 * DBName sets this to 1 when TIERART is SW and to 0 otherwise; DBTiere reads it to choose
	 * between ear-tag and slaughter-number-only tierinfo.
	 */
	int Tierart_bkb = 0;
	/**
	 * Number of tierinfo items written by the last successful DBTiere; DBTier only logs it.
	 */
	int Tiere_send = 0;
	/**
	 * Rebuilt for each message: DBPrepare or DBPrepareLab reset it to a header and then append the
	 * body parts in order.
	 */
	String soapRequest = "";

	/**
	 * Overwrites the named file with the text. Any I/O exception is swallowed, so a failed write
	 * goes unnoticed, and the method always returns a single space.
	 */
	public String soapwriteF(String fileOutputString, String output_string) {
		try {
			FileWriter out = new FileWriter(fileOutputString);
			out.write(output_string); // Write file content in text file
			out.close(); // Close text file
		} catch (Exception e) { // error if exception from opening or
									// writing the text file
		}
		;

		return " ";
	}

	/**
	 * Returns 0 when the value is exactly 7 characters long and 1 otherwise, whatever the
	 * characters are. Example: "1234567" gives 0 and "123456" gives 1. A null argument throws
	 * NullPointerException.
	 */
	public int checkLFBIS(String LFBIS) {

		Logger l = new Logger("to-vis.log");
		int error;
		error = 1;
		if ((LFBIS.length()) == 7) {
			error = 0;
		}

		return error;
	}

	/**
	 * Escapes a value for the BKB, whose markup the message carries escaped once more, so "&"
	 * becomes "&amp;amp;". Null passes through.
	 */
	private static String xmlText(String value) {
		return Bauer.xmlEscape(Bauer.xmlEscape(value));
	}

	/**
	 * Posts the request as UTF-8 and returns the response body decoded as UTF-8. On any exception
	 * it logs the message and returns a single space instead.
	 */
	public String SoapBKB(String soapRequestData) {
		Logger l = new Logger("to-vis.log");
		HttpURLConnection httpConnection = null;

		try {

			l.It("SendeBKB to Server: ", 0);
			URL url = new URL(DEFAULT_SERVER);

			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setDoOutput(true);
			httpConnection.setDoInput(true);
			httpConnection.setRequestMethod("POST");
			httpConnection.setRequestProperty("SOAPAction", SOAP_ACTION_A);

			OutputStream outputStream = httpConnection.getOutputStream();
			Writer writer = new OutputStreamWriter(outputStream, "UTF-8");
			writer.write(soapRequestData);
			writer.flush();
			writer.close();
			// For an HTTP error status, getInputStream throws an IOException, so control passes to
			// the catch below.
			InputStream inputStream = httpConnection.getInputStream();
			ByteArrayOutputStream response = new ByteArrayOutputStream();
			// soapBKB.tmp is truncated here and then receives the same bytes as response; DBPset
			// later reads it through getError.
			FileOutputStream fos = new FileOutputStream("soapBKB.tmp");
			int b;
			while ((b = inputStream.read()) != -1) {
				response.write(b);
				fos.write(b);
			}
			fos.close();
			l.It("eof LAB" + response.toString("UTF-8"), 0);
			inputStream.close();
			return response.toString("UTF-8");

		} catch (Exception e) {
			l.It("Send BKB error: " + e.getMessage(), 0);
			// A single space never contains the success text, so DBPrepare and DBPrepareLab report
			// ERR for it.
			return " ";
		}
	}

	// baut den BKB-Kopf aus dem aktuellen Datensatz
	public String DBName(ResultSet bkbSet, String agentur) {
		// Builds the start of the Body and the BKB header. The markup is written as &lt; and &gt;
		// because the whole BKB is carried as text inside the xml element; only the name fields go
		// through xmlText. Any exception, for example trim on a null column, makes this return an
		// empty string, and DBPrepare still sends the rest.
		Logger l = new Logger("to-vis.log");
		try {
			// Kept apart from the field soapRequest. The field keeps the header until DBPrepare
			// appends this return value.
			String bkbHead = "<soapenv:Body><meldeBKB xmlns=\"http://ejb.vis.statistik.at\"><xml>";
			bkbHead += "&lt;bkb&gt;&lt;version&gt;V2.0&lt;/version&gt;&lt;bkbID&gt;"
					+ rs.getString("BKB") + "&lt;";
			bkbHead += "/bkbID&gt;&lt;bkbTyp&gt;" + bkbSet.getString("BKBTYP")
					+ "&lt;/bkbTyp&gt;";
			bkbHead += "&lt;untersuchungsArt&gt;" + "E"
					+ "&lt;/untersuchungsArt&gt;";
			bkbHead += "&lt;datumBkb&gt;" + rs.getString("DATUM")
					+ "&lt;/datumBkb&gt;";
			bkbHead += "&lt;tierart&gt;" + rs.getString("TIERART")
					+ "&lt;/tierart&gt;" + "&lt;bkbAnzahlTiere&gt;"
					+ rs.getString("ANZAHL_TIERE") + "&lt;/bkbAnzahlTiere&gt;";
			l.It("Tierart: " + rs.getString("TIERART"), 0);
			// Reset for every message, so a pig BKB does not leave DBTiere in pig mode for the
			// next one.
			Tierart_bkb = 0;
			// Only a TIERART of exactly SW switches to pig mode. Example: SW adds
			// partienKennzeichnung from ANSCHLAG and makes DBTiere send slaughter numbers without
			// ear tags.
			if ((rs.getString("TIERART")).equals("SW")) {
				bkbHead += "&lt;partienKennzeichnung&gt;"
						+ rs.getString("ANSCHLAG")
						+ "&lt;/partienKennzeichnung&gt;";
				Tierart_bkb = 1; // Schweine: Tiere nur mit Schlachtnummer melden
				l.It("ist ein Schweinderl", 0);
			}
			// DBtest has checked agentur to be 7 characters long before it gets here, but DBtesta
			// passes it unchecked.
			bkbHead += "&lt;untersuchungsOrt&gt;"
					+ "&lt;betriebsNr&gt;"
					+ agentur
					+ "&lt;"
					+ "/betriebsNr&gt;"
					+ "&lt;gemnr&gt;" + "20101" + "&lt;"
					+ "/gemnr&gt;" + "&lt;/untersuchungsOrt&gt;"
					+ "&lt;bestandsBetrieb&gt;";
			// A 7-character ERZEUGER_LFBIS is sent as betriebsNr; otherwise name, postcode and
			// country are sent.
			if (checkLFBIS(rs.getString("ERZEUGER_LFBIS").trim()) == 0) // es
																		// ist
																		// eine
																		// LFBIS
																		// Nr
			{
				bkbHead += "&lt;betriebsNr&gt;"
						+ rs.getString("ERZEUGER_LFBIS").trim()
						+ "&lt;/betriebsNr&gt;"
						+ "&lt;/bestandsBetrieb&gt;";
			} else {
				bkbHead += "&lt;name&gt;" + xmlText(rs.getString("ERZEUGER_NACHNAME").trim())
						+ "&lt;" + "/name&gt;" + "&lt;plz&gt;"
						+ rs.getString("ERZEUGER_PLZ").trim() + "&lt;"
						+ "/plz&gt;" + "&lt;land&gt;"
						+ rs.getString("ERZEUGER_LAND").trim() + "&lt;"
						+ "/land&gt;" + "&lt;/bestandsBetrieb&gt;";
			}

			String trans;
			trans = rs.getString("TRANPORT_LFBIS");
			l.It("Transport: " + rs.getString("TRANPORT_LFBIS") + " : "
					+ trans, 0);
			// wasNull refers to the getString in the log call just above, so an SQL NULL
			// TRANPORT_LFBIS leaves out transporteur. A value that is not exactly 7 characters
			// long, checked untrimmed, leaves it out as well.
			if (rs.wasNull() == false) {
				l.It("Transport1: " + rs.getString("TRANPORT_LFBIS"), 0);
				// Example: "1234567" passes, and because it starts with a digit (code below 58) it
				// is sent as betriebsNr; "AB12345" also passes, but it is sent as name, plz and
				// land.
				if (checkLFBIS(trans) == 0) // es ist eine LFBIS Nr.
				{
					// beginnt mit einer Ziffer
					if (rs.getString("TRANPORT_LFBIS").trim().charAt(0) < 58) {
						l.It("Transport1a: "
								+ rs.getString("TRANPORT_LFBIS"), 0);
						bkbHead += "&lt;transporteur&gt;"
								+ "&lt;betriebsNr&gt;"
								+ rs.getString("TRANPORT_LFBIS")
								+ "&lt;/betriebsNr&gt;"
								+ "&lt;/transporteur&gt;";
					} else {
						l.It("Transport1a: "
								+ rs.getString("TRANPORT_LFBIS"), 0);
						bkbHead += "&lt;transporteur&gt;"
								+ "&lt;name&gt;"
								+ xmlText(rs.getString("TRANPORT_NACHNAME"))
								+ "&lt;"
								+ "/name&gt;"
								+ "&lt;plz&gt;"
								+ rs.getString("TRANPORT_PLZ")
								+ "&lt;"
								+ "/plz&gt;"
								+ "&lt;land&gt;"
								+ rs.getString("TRANPORT_LAND")
								+ "&lt;"
								+ "/land&gt;"
								+ "&lt;/transporteur&gt;";
					}
				}
			}

			l.It("Transport2: " + rs.getString("HAENDLER_LFBIS"), 0);
			// wasNull again refers to the getString in the log line, so the equals call never sees
			// null; an empty HAENDLER_LFBIS also leaves out haendler.
			if (rs.wasNull() == false
					&& rs.getString("HAENDLER_LFBIS").equals("") == false) {

				if (checkLFBIS(rs.getString("HAENDLER_LFBIS").trim()) == 0) 	// es ist eine LFBIS
				{
					bkbHead += "&lt;haendler&gt;" + "&lt;betriebsNr&gt;"
							+ rs.getString("HAENDLER_LFBIS")
							+ "&lt;/betriebsNr&gt;" + "&lt;/haendler&gt;";
				} else {
					bkbHead += "&lt;haendler&gt;" + "&lt;name&gt;"
							+ xmlText(rs.getString("HAENDLER_NACHNAME")) + "&lt;"
							+ "/name&gt;" + "&lt;plz&gt;"
							+ rs.getString("HAENDLER_PLZ") + "&lt;"
							+ "/plz&gt;" + "&lt;land&gt;"
							+ rs.getString("HAENDLER_LAND") + "&lt;"
							+ "/land&gt;" + "&lt;/haendler&gt;";
				}
			}
			return bkbHead;
		} catch (Exception e) {
			l.It("Error in DBName: " + e.getMessage(), 0);
			return "";
		}
	}

	// holt die Einzeltiere der BKB als tierinfo
	public String DBTiere(String s) {

		// Opens its own connection through the fields da, ca, sa and rsa and reads the single
		// animals of the current BKB. For each animal sent it writes a tierinfo with ids tinf_1,
		// tinf_2 and so on, and records slaughter number to id in tinfNr for DBTier. On any
		// exception it returns a single space, which DBPrepare appends before sending the message
		// without animals.
		Logger l = new Logger("to-vis.log");
		DBprops dbp = new DBprops("DBvis.ini", "DBVIS");
		String t = "";
		try {
			da = new FBDriver();
			da = DriverManager.getDriver(dbp.getDBname());
			ca = DriverManager.getConnection(dbp.getDBname(),
					dbp.getDBusern(), dbp.getDBpasw());
			l.It("Connection established ", 0);
			ca.setAutoCommit(false);
			l.It("Auto-commit is disabled ", 0);
			int cnt = 1; // number of info items
			String sqlstatement = sqlStatement_t1 + "? order by OHRMARKE";
			l.It("sql statement2: " + sqlstatement, 0);
			PreparedStatement ps = ca.prepareStatement(sqlstatement);
			sa = ps;
			ps.setString(1, rs.getString("BKB"));
			rsa = ps.executeQuery();
			String tnrOld = "";
			String tnr = "";
			// Cleared so that DBTier cannot refer to slaughter numbers from an earlier message.
			tinfNr.clear();

			while (rsa.next()) // es kann nun mehrere ohrmarken geben
			{
				// Tiere werden gemeldet

				if (Tierart_bkb == 0) // kein Schwein
				{
					tnr = (rsa.getString("OHRMARKE")).trim();
					l.It("Ohrwaschl: " + tnr + " " + tnrOld, 0);
					// Only adjacent duplicates are dropped, which is enough because the rows are
					// ordered by OHRMARKE. tnrOld starts empty, so a row whose trimmed ear tag is
					// empty is never sent. Example: ear tags A, A, B give tinf_1 for A and tinf_2
					// for B.
					if (tnr.equals(tnrOld) == false) // Ohrwaschl keine
														// Dopplungen melden
					{
						t += "&lt;tierinfo id=\"tinf_" + cnt + "\"&gt;"
								+ "&lt;einzeltierinfo&gt;"
								+ "&lt;omNr&gt;" + tnr.trim() + "&lt;"
								+ "/omNr&gt;" + "&lt;schlachtNr&gt;"
								+ rsa.getString("SCHLACHTNUMMER")
								+ "&lt;/schlachtNr&gt;"
								+ "&lt;kategorie&gt;"
								+ rsa.getString("PRBKATEG")
								+ "&lt;/kategorie&gt;"
								+ "&lt;geschlecht&gt;"
								+ rsa.getString("GESCHLECHT")
								+ "&lt;/geschlecht&gt;"
								+ "&lt;gebDat&gt;"
								+ rsa.getString("GEBURTSDATUM")
								+ "&lt;/gebDat&gt;"
								+ "&lt;/einzeltierinfo&gt;"
								+ "&lt;/tierinfo&gt;";
						tnrOld = tnr;
						// If two sent animals share a slaughter number, the later id overwrites
						// the earlier one here.
						tinfNr.put(rsa.getString("SCHLACHTNUMMER"), cnt);
						cnt++;
					}

				} else
				{
					// A pig row without a slaughter number is skipped and takes no id.
					if (rsa.getString("SCHLACHTNUMMER") != null) {
						t += "&lt;tierinfo id=\"tinf_" + cnt + "\"&gt;"
								+ "&lt;einzeltierinfo&gt;"
								+ "&lt;schlachtNr&gt;"
								+ rsa.getString("SCHLACHTNUMMER")
								+ "&lt;/schlachtNr&gt;"
								+ "&lt;kategorie&gt;"
								+ rsa.getString("PRBKATEG")
								+ "&lt;/kategorie&gt;"
								+ "&lt;/einzeltierinfo&gt;"
								+ "&lt;/tierinfo&gt;";
						tinfNr.put(rsa.getString("SCHLACHTNUMMER"), cnt);
						cnt++;
					}

				}
			}
			// cnt starts at 1 and grows after each tierinfo, so this is the number sent. Example:
			// three items leave cnt at 4 and Tiere_send at 3. On an exception this line is
			// skipped, and Tiere_send keeps its earlier value.
			Tiere_send = cnt - 1;
		} catch (SQLException exe) {
			l.It("Sqlerror2 " + exe.getMessage(), 0);
			t = " ";
		} catch (Exception e) {
			l.It("Error2 " + e.getMessage(), 0);
			t = " ";
		} finally {
			try {
				if (rsa != null) {
					rsa.close();
				}
				if (sa != null) {
					sa.close();
				}
				if (ca != null) {
					ca.close();
				}
			} catch (SQLException err) {
				l.It("Closing DBError2: " + err.getMessage(), 0);
			}

		}

		return t;

	}

	// holt die Kontrollkategorien der Tiere (SFU und FUS)
	public String DBTier(String s) {

		// Runs the SFU procedure and then the FUS procedure for the current BKB. Each emits at
		// most one kontrollKategorie per slaughter number, and only for slaughter numbers DBTiere
		// sent. Ids kk_n count on across both queries, and results are appended to the field
		// kontrollst. Uses its own connection in da1, ca1, sa1 and rsa1.
		Logger l = new Logger("to-vis.log");
		DBprops dbp1 = new DBprops("DBvis.ini", "DBVIS");
		String tinf = "";
		String t = "";
		l.It("----------Sollte die proben holen-------", 0);
		try {
			da1 = new FBDriver();
			da1 = DriverManager.getDriver(dbp1.getDBname());
			ca1 = DriverManager.getConnection(dbp1.getDBname(),
					dbp1.getDBusern(), dbp1.getDBpasw());
			l.It("Connection established " + dbp1.getDBname(), 0);
			ca1.setAutoCommit(false);
			int cnt = 0; // laufende tierinfo-Nummer je Abfrage
			int k = 0; // laufende kontrollKategorie-Nummer
			String sqlstatement = sqlStatement_t2 + "?" + sqlStatement_t2B;
			l.It("sql statement2: " + sqlstatement, 0);
			PreparedStatement ps = ca1.prepareStatement(sqlstatement);
			sa1 = ps;
			ps.setString(1, rs.getString("BKB"));
			rsa1 = ps.executeQuery();
			String tnrOld = "";
			String tnr = "";
			l.It("sfu stu : " + Tiere_send, 0);
			while (rsa1.next()) // es kann nun mehrere ohrmarken geben
			{
				// Objects.equals keeps a null slaughter number from throwing. Because of the
				// ordering, the row used for each slaughter number is the one with the highest
				// class id.
				if (Objects.equals(tnrOld, rsa1.getString("SCHLACHNUMMERO")) == false) // KK einkaspeln
																		// keine
																		// doppeln
				{
					cnt++;
					k += 1;
					tnr = rsa1.getString("SCHLACHNUMMERO");
					// Only an exactly empty SFU_KLASSTIDO is skipped by the test below; a NULL one
					// passes it.
					tnrOld = tnr;
					// An empty class id still advances cnt and k, so kk ids can have gaps.
					// Example: three slaughter numbers with the second empty give kk_1 and kk_3.
					// An animal that DBTiere did not send (a pig without slaughter number) has no
					// tierinfo to refer to, so its category is not sent either.
					if (("").equals(rsa1.getString("SFU_KLASSTIDO")) == false && tinfNr.containsKey(tnr)) {
						kontrollst += "&lt;kontrollKategorie id=\"kk_"
								+ k
								+ "\"&gt;"
								+ "&lt;kkTyp&gt;"
								+ rsa1.getString("SFU_TYPEO")
								+ "&lt;/kkTyp&gt;"
								+ "&lt;kkErgebnis&gt;"
								+ rsa1.getString("SFU_ERGEBNISO")
								+ "&lt;/kkErgebnis&gt;"
								+ "&lt;kkDatum&gt;"
								+ rsa1.getString("SFU_DATUMO")
								+ "&lt;/kkDatum&gt;"
								+ "&lt;kkAnzahlTiere&gt;"
								+ 1
								+ "&lt;/kkAnzahlTiere&gt;";
						// refId is the tierinfo id that DBTiere gave this slaughter number.
						kontrollst += "&lt;tierinfo refId=\"tinf_" + tinfNr.get(tnr)
								+ "\"/&gt;";
						kontrollst += "&lt;feststellung&gt;" + "&lt;klCode&gt;"
								+ rsa1.getString("SFU_KLASSTIDO")
								+ "&lt;/klCode&gt;" + "&lt;klAnzahlTiere&gt;"
								+ 1 + "&lt;/klAnzahlTiere&gt;"
								+ "&lt;/feststellung&gt;"
								+ "&lt;/kontrollKategorie&gt;";
					}
				}

			}

			// zweite Abfrage (FUS) mit neuem Statement
			sqlstatement = sqlStatement_t2D + "?" + sqlStatement_t2E;

			l.It("sql statement2: " + sqlstatement, 0);
			// The first result set and statement are closed before ps is replaced, because finally
			// closes only what rsa1 and sa1 hold at the end.
			rsa1.close();
			ps.close();
			ps = ca1.prepareStatement(sqlstatement);
			sa1 = ps;
			ps.setString(1, rs.getString("BKB"));
			rsa1 = ps.executeQuery();
			// cnt restarts, while k keeps counting. Example: two SFU and two FUS slaughter numbers
			// give kk_1 to kk_4.
			cnt = 0;
			tnrOld = "";
			tnr = "";
			l.It("fus stu : " + Tiere_send, 0);

			while (rsa1.next()) // es kann nun mehrere ohrmarken geben
			{
				if (Objects.equals(tnrOld, rsa1.getString("SCHLACHNUMMERO")) == false) // KK einkaspeln keine doppeln
				{
					cnt++;
					k += 1;
					tnr = rsa1.getString("SCHLACHNUMMERO");
					tnrOld = tnr;
					if (("").equals(rsa1.getString("SFU_KLASSTIDO")) == false && tinfNr.containsKey(tnr)) {
						kontrollst += "&lt;kontrollKategorie id=\"kk_" + k+ "\"&gt;"
								+ "&lt;kkTyp&gt;" + rsa1.getString("SFU_TYPEO")+ "&lt;/kkTyp&gt;"
								+ "&lt;kkErgebnis&gt;"+ rsa1.getString("SFU_ERGEBNISO")+ "&lt;/kkErgebnis&gt;"
								+ "&lt;kkDatum&gt;" + rsa1.getString("SFU_DATUMO")+ "&lt;/kkDatum&gt;" + "&lt;kkAnzahlTiere&gt;"
								+ 1+ "&lt;/kkAnzahlTiere&gt;";
						kontrollst += "&lt;tierinfo refId=\"tinf_" + tinfNr.get(tnr)+"\"/&gt;";
						kontrollst += "&lt;feststellung&gt;" + "&lt;klCode&gt;"	+ rsa1.getString("SFU_KLASSTIDO") + "&lt;/klCode&gt;" + "&lt;klAnzahlTiere&gt;"
								+ 1 + "&lt;/klAnzahlTiere&gt;"+ "&lt;/feststellung&gt;" + "&lt;/kontrollKategorie&gt;";
					}
				}

			}

			l.It("kontrollkategorie Tiere: " + kontrollst, 0);
			// tinf stays empty, so the result is kontrollst alone. After an exception the method
			// returns an empty string, but whatever was already added to kontrollst stays in the
			// field.
			t = tinf + kontrollst;

		} catch (SQLException exe) {
			l.It("Sqlerror2 " + exe.getMessage(), 0);
			t = "";
		} catch (Exception e) {
			l.It("Error2 " + e.getMessage(), 0);
			t = "";
		} finally {
			try {
				if (rsa1 != null) {
					rsa1.close();
				}
				if (sa1 != null) {
					sa1.close();
				}
				if (ca1 != null) {
					ca1.close();
				}
			} catch (SQLException err) {
				l.It("Closing DBError2: " + err.getMessage(), 0);

			}

		}

		return t;

	}

	// baut die BKB-Meldung zusammen und sendet sie
	public String DBPrepare(ResultSet rs, String agentur, String test) {

		// The order of the builder calls matters. DBName sets Tierart_bkb, which DBTiere reads,
		// and DBTiere fills tinfNr, which DBTier reads. All of them read the field rs, not this
		// method's rs parameter.
		Logger l = new Logger("to-vis.log");
		String t;
		// A test value that is not a number throws NumberFormatException here, outside the try.
		// The caller's catch then returns Nix, and the row's status is not updated.
		int system = Integer.valueOf(test); // Welches System:
		// produktiv oder Testsystem

		l.It("dbsende test welcher code: " + test + " : " + system, 0);
		if (system == 1)
			soapRequest = sendHead1;
		else
			soapRequest = sendHead2;
		// BKB erzeugen
		try {
			t = DBName(rs, agentur);
			soapRequest += t;
			t = DBTiere(" ");
			soapRequest += t;
			t = DBTier(" ");

			soapRequest += t;
			soapRequest += "&lt;/bkb&gt;"
					+ "</xml></meldeBKB></soapenv:Body></soapenv:Envelope>";
			// The log copy hides the password element through a non-greedy match; soapRequest
			// itself is left unchanged.
			l.It(soapRequest.replaceAll("<wsse:Password>.*?</wsse:Password>",
					"<wsse:Password>***</wsse:Password>"), 0);
			// Overwrites xmlout.xml with the unmasked request just before it is sent.
			soapwriteF("xmlout.xml", soapRequest);
			String a = SoapBKB(soapRequest);
			
			// Success is judged only by the text us>1</sta appearing anywhere in the response; a
			// failed send returns a single space and so gives ERR.
			if (a.indexOf("us>1</sta", 0) != -1) {
				return "Done";

			} else
				return "ERR";
		} catch (Exception exx) {
			l.It("Sqlerror " + exx.getMessage(), 0);
		}

		// Reached only when something inside the try throws.
		return "Error";
	}

	
	public String Stringw(String s, String pattern, String replacement) {
		int k = 0;		
		int i=0;
		k = s.indexOf(pattern);
		i = k;

		// ersetzt jedes Vorkommen des 6 Zeichen langen Musters
		while (k != -1) {
			String before = s.substring(0, i);
			// The pattern length is fixed at 6, matching entities such as "&#252;". Example:
			// "Gr&#252;n" becomes "Gruen". replacement must not contain pattern, because the search
			// restarts from the beginning each time.
			String after = s.substring(i + 6, s.length());
			s = before + replacement + after;
			i = s.indexOf(pattern);
			k = i;
		}
		return s;
	}

	public String getError(String s) {
		// Reads the first line of the given file and returns the text between the errorMessage
		// tags, or an empty string when the file cannot be read or has no such element.
		Logger l = new Logger("to-vis.log");
		File file;
		BufferedReader br;
		 String error = "";
		try {
			file = new File(s);
			FileInputStream fstream = new FileInputStream(file);
			InputStreamReader isr = new InputStreamReader(fstream);
			br = new BufferedReader(isr);
			int i = 0;
			String strLine;
			// erste Zeile lesen
			strLine = br.readLine();
			// Only the first line is read, so an error message on a later line of the response is
			// not found.
			br.close();
			// 13 is the length of errorMessage>, so the substring starts right after the opening
			// tag. Example: for <errorMessage>Agentur LFBIS ausserhalb des
			// Bereiches</errorMessage> the start index 1 plus 13 gives 14, which is the first
			// character of the message.
			i = strLine.indexOf("errorMessage>", 0);
			// Without an errorMessage element the end index is -1, substring throws, and the catch
			// leaves error empty; the same holds for an empty file, where strLine is null.
			error = strLine.substring(i + 13, strLine.indexOf("</errorMessage", 0));
			fstream.close();
			//Achtung Umlaute ueber soap
			if (error.indexOf("&#", 0) != -1)
			{
				// Only these two references are replaced; any other &# reference stays as it is.
				error = Stringw(error, "&#252;", "ue");
				error = Stringw(error, "&#228;", "ae");
			}
		} catch (Exception e) {
			l.It("Error msg not open " + e.getMessage(), 1);
		}
		
		return error;

	}

	public String DBPset(String id, int stat) {
		// Sets STATUS to S when stat is 0 and to E for any other value, storing in ERRORMSG the
		// text that getError finds in soapBKB.tmp. Uses its own autocommit connection in the
		// fields da, ca and sa, so the update is committed at once.
		Logger l = new Logger("to-vis.log");
		String result = "";
		DBprops dbpp = new DBprops("DBvis.ini", "DBVIS");

		try {
			da = new FBDriver();
			da = DriverManager.getDriver(dbpp.getDBname());
			ca = DriverManager.getConnection(dbpp.getDBname(),
					dbpp.getDBusern(), dbpp.getDBpasw());
			l.It("Connection established " + dbpp.getAgentur(), 0);
			ca.setAutoCommit(true);
			String sqlstatement;
			if (stat == 0) { // 0 ist Erledigt!
				sqlstatement = sqlStatement_t3
						+ "?"
						+ sqlStatement_t3aa + "?";
			} else { // sonst Fehlerstatus
				sqlstatement = sqlStatement_t3a
						+ "?"
						+ sqlStatement_t3aa + "?";
			}
			l.It("sql statement2: " + sqlstatement, 0);
			PreparedStatement ps = ca.prepareStatement(sqlstatement);
			sa = ps;
			// The message comes from soapBKB.tmp, as written by SoapBKB or by the agency check in
			// DBtest, and is an empty string when getError finds no element.
			ps.setString(1, getError("soapBKB.tmp"));
			ps.setString(2, id);
			ps.executeUpdate();

		} catch (SQLException exe) {
			l.It("Sqlerror2 " + exe.getMessage(), 0);
			result = "";
		} catch (Exception e) {
			l.It("Error2 " + e.getMessage(), 0);
			result = "";
		} finally {
			try {
				if (rsa != null) {
					rsa.close();
				}
				if (sa != null) {
					sa.close();
				}
				if (ca != null) {
					ca.close();
				}
			} catch (SQLException err) {
				l.It("Closing DBError2: " + err.getMessage(), 0);

				result = "";
			}
		}

		// result is never set to anything but an empty string, so this always returns one; the
		// outcome shows only in the log.
		return result;
	}

	public String DBtest() {
		// Does nothing unless the soap setting in DBvis.ini reads exactly 1. Handles only the
		// first open SFU row per call: it checks the configured agency, builds and sends the
		// message with DBPrepare, and then marks the row with DBPset. Database failures are
		// logged, and every path returns Nix.
		Logger l = new Logger("to-vis.log");
		DBprops dbp = new DBprops("DBvis.ini", "DBVIS");

		if ("1".equals(dbp.getSoapSt())) {
			try { // main try bzw. catch
				try {
					Class.forName(driverName);
				} catch (ClassNotFoundException e) {
					l.It("Firebird JCCA-JDBC driver not found in class path", 1);
					l.It(e.getMessage(), 0);
				}
				try {
					d = new FBDriver();

					d = DriverManager.getDriver(dbp.getDBname());
					c = DriverManager.getConnection(dbp.getDBname(),
							dbp.getDBusern(), dbp.getDBpasw());
					c.setAutoCommit(false);
					s = c.createStatement();
					rs = s.executeQuery(sqlStatement_t);
					// Only the first open row is handled per call; any further rows wait for the
					// next call.
					if (rs.next()) {
						l.It("Agentur: 2" + dbp.getAgentur(),
								0);
						// Example: an agency value of 1234567 passes this check, while 123456
						// skips the send and marks the row with status E.
						if (checkLFBIS(dbp.getAgentur()) == 0) // es ist eine
																// LFBIS Nr
						{
							kontrollst = "";
							String sendResult = DBPrepare(rs, dbp
									.getAgentur(),
									dbp.getUpusers());

							l.It("Dadenbank send:" + sendResult, 0);
							if (sendResult == "Done") {
								l.It("going to set do sendOK", 0);
								// soweit gut nun hier den status setzen
								DBPset(rs.getString("ID"), 0); // 0 ist
																	// Erledigt!
							} else {
								l.It("going to set do sendERROR", 0);
								// soweit nicht gut, in den Errorstatus setzen
								DBPset(rs.getString("ID"), 1); // 1 ist Error!

							}
						} else // ist keine LFBIS Nr
						{
							l.It("Agentur LFBIS falsch", 0);
							// Written first so that DBPset, which reads soapBKB.tmp through
							// getError, stores this text as ERRORMSG.
							FileWriter out = new FileWriter("soapBKB.tmp",
									false);
							String s1 = "<errorMessage>Agentur LFBIS ausserhalb des Bereiches</errorMessage>";
							out.write(s1, 0, s1.length());
							out.close();

							DBPset(rs.getString("ID"), 1); // 1 ist Error!

						}
					}

					else {
						l.It("Nix zum upload", 0);
					}
				} catch (SQLException exe) {
					l.It("SqlerrorM " + exe.getMessage(), 0);
					return "Nix";
				} catch (Exception e) {
					l.It("Error DBSTART " + e.getMessage(), 0);
					return "Nix";
				} finally {
					try {
						if (rs != null) {
							rs.close();
						}
						if (s != null) {
							s.close();
						}
						if (c != null) {
							c.close();
						}
					} catch (SQLException err) {
						l.It("Closing DBError: " + err.getMessage(), 0);
					}
				}
			} catch (Exception e) {
				l.It("Main DataBase error" + e.getMessage(), 0);
			}
		}

		return "Nix";
	}

	public String DBtesta() {
		// Works like DBtest, but with no soap switch and no agency length check, and it loops over
		// every open SFU row. kontrollst is reset before each DBPrepare, and each row is marked
		// with DBPset as it is handled.
		Logger l = new Logger("to-vis.log");
		DBprops dbp = new DBprops("DBvis.ini", "DBVIS");
		try { // main try bzw. catch
			try {
				Class.forName(driverName);
			} catch (ClassNotFoundException e) {
				l.It("Firebird JCCA-JDBC driver not found in class path", 1);
				l.It(e.getMessage(), 0);
			}
			try {
				l.It("DBase: " + dbp.getDBname() + " : "
						+ dbp.getDBusern(), 0);
				d = new FBDriver();
				d = (DriverManager.getDriver(dbp.getDBname()));

				l.It("Firebird JCA-JDBC driver version "
						+ d.getMajorVersion() + "."
						+ d.getMinorVersion()
						+ " registered with driver manager ", 0);

				c = DriverManager.getConnection(dbp.getDBname(),
						dbp.getDBusern(), dbp.getDBpasw());
				l.It("Connection established ", 0);
				c.setAutoCommit(false);
				l.It("Auto-commit is disabled ", 0);
				s = c.createStatement();
				rs = s.executeQuery(sqlStatement_t);

				while (rs.next()) {
					boolean stri = true;
					l.It("sql statement1: " + rs + " : " + stri, 0);
					if (stri == true) {
						kontrollst = "";
						String sendResult = DBPrepare(rs, dbp
								.getAgentur(),
								dbp.getUpusers());
						l.It("Dadenbank send:" + sendResult, 0);
						if (sendResult == "Done") {
							l.It("going to set do sendOK", 0);
							// soweit gut nun hier den status setzen
							DBPset(rs.getString("ID"), 0); // 0 ist Erledigt!
						} else {
							l.It("going to set do sendERROR", 0);
							// soweit nicht gut, in den Errorstatus setzen
							DBPset(rs.getString("ID"), 1); // 1 ist Error!

						}
					}
					else {
						l.It("Nix zum upload", 0);
					}

				}

			} catch (SQLException exe) {
				l.It("SqlerrorM " + exe.getMessage(), 0);
				return "Nix";
			} catch (Exception e) {
				l.It("Error " + e.getMessage(), 0);
				return "Nix";
			} finally {
				try {
					if (rs != null) {
						rs.close();
					}
					if (s != null) {
						s.close();
					}
					if (c != null) {
						c.close();
					}
				} catch (SQLException err) {
					l.It("Closing DBError: " + err.getMessage(), 0);

				}

			}

		} catch (Exception e) {
			l.It("Main DataBase error" + e.getMessage(), 0);

		}

		return "Nix";
	}

	private String DBNameBr(ResultSet bkbSet, String agentur) {
		// Builds the Body start and the BKB header for the types other than SFU, escaped the same
		// way as in DBName, with storno N and a fixed probennehmer. Returns an empty string on any
		// exception.
		Logger l = new Logger("to-vis.log");
		String bkbHead = "";
		try {
			bkbHead = 
					"<soapenv:Body><meldeBKB xmlns=\"http://ejb.vis.statistik.at\"><xml>";
			bkbHead += "&lt;bkb storno=\"N\"&gt;&lt;version&gt;V2.0&lt;/version&gt;&lt;bkbID&gt;"
					+ rs.getString("BKB") + "&lt;";
			bkbHead += "/bkbID&gt;&lt;bkbTyp&gt;"
					+ bkbSet.getString("BKBTYP") + "&lt;/bkbTyp&gt;";
			bkbHead += "&lt;untersuchungsArt&gt;" + "E"
					+ "&lt;/untersuchungsArt&gt;";
			bkbHead += "&lt;datumBkb&gt;" + rs.getString("DATUM")
					+ "&lt;/datumBkb&gt;";
			bkbHead += "&lt;probennehmer&gt;" + "&lt;id art=\"T\"&gt;"
					+ "2402" + "&lt;" + "/id&gt;&lt;/probennehmer&gt;";
			bkbHead += "&lt;tierart&gt;"
					+ rs.getString("TIERART")
					+ "&lt;/tierart&gt;"
					+ "&lt;bkbAnzahlTiere&gt;"
					+ rs.getString("ANZAHL_TIERE")
					+ "&lt;/bkbAnzahlTiere&gt;" + "&lt;bkbKommentar&gt;"
					+ xmlText(rs.getString("KOMMENTAR")) + "&lt;/bkbKommentar&gt;";
			// bestandsBetrieb is always sent as betriebsNr here, without the 7-character check
			// that DBName applies.
			bkbHead += "&lt;untersuchungsOrt&gt;"
					+ "&lt;betriebsNr&gt;"
					+ agentur
					+ "&lt;"
					+ "/betriebsNr&gt;"
					+
					"&lt;/untersuchungsOrt&gt;" + "&lt;bestandsBetrieb&gt;"
					+ "&lt;betriebsNr&gt;"
					+ rs.getString("ERZEUGER_LFBIS").trim() + "&lt;" + "/betriebsNr&gt;"
					+ "&lt;/bestandsBetrieb&gt;";
		} catch (Exception e) {
			l.It("Error in function DBNameBr: " + e.getMessage(), 0);
			bkbHead = "";

		}
		
		return bkbHead;
	}

	private String DBtierBr(String s) {

		// Declares a local Connection c, so the field c, which still holds the outer query of
		// DBLabsend, is not replaced. Returns one tierinfo for the BKB named in REF_BKB, or its
		// argument unchanged when no row is found.
		Logger l = new Logger("to-vis.log");
		DBprops dbp = new DBprops("DBvis.ini", "DBVIS");
		String t = s;
		Connection c = null; // own connection, closed at the end
		try {
			l.It("DBase: " + dbp.getDBname() + " : "
					+ dbp.getDBusern(), 0);
			d = new FBDriver();
			d = DriverManager.getDriver(dbp.getDBname());
			l.It("Firebird JCA-JDBC driver version "
					+ d.getMajorVersion() + "."
					+ d.getMinorVersion()
					+ " registered with driver manager ", 0);

			c = DriverManager.getConnection(dbp.getDBname(),
					dbp.getDBusern(), dbp.getDBpasw());
			l.It("Connection established ", 0);
			c.setAutoCommit(false);
			l.It("Auto-commit is disabled ", 0);
			String sqlstatement = sqlStatement_b1;

			l.It("brobe bkb Einzeltier: " + sqlstatement, 0);
			PreparedStatement ps = c.prepareStatement(sqlstatement);
			ps.setString(1, rs.getString("REF_BKB"));
			rsa = ps.executeQuery();
			// Only the first matching row is used, and it always gets id tinf_1.
			if (rsa.next()) {
				t = "&lt;tierinfo id=\"tinf_" + 1 + "\"&gt;"
						+ "&lt;einzeltierinfo&gt;"
						+ "&lt;omNr&gt;" + rsa.getString("OHRMARKE").trim()
						+ "&lt;" + "/omNr&gt;" + "&lt;schlachtNr&gt;"
						+ rsa.getString("SCHLACHTNUMMER") + "&lt;"
						+ "/schlachtNr&gt;" + "&lt;kategorie&gt;"
						+ rsa.getString("PRBKATEG") + "&lt;" + "/kategorie&gt;"
						+ "&lt;geschlecht&gt;" + rsa.getString("GESCHLECHT")
						+ "&lt;/geschlecht&gt;" + "&lt;gebDat&gt;"
						+ rsa.getString("GEBURTSDATUM") + "&lt;"
						+ "/gebDat&gt;" + "&lt;/einzeltierinfo&gt;"
						+ "&lt;/tierinfo&gt;";

			}
			rsa.close();

		} catch (Exception e) {
			l.It("Datenbank auftuscht brobe tierinfo: " + e.getMessage(), 1);
			// On an exception this text becomes part of the request as it stands.
			t = "nicht vertig";
		} finally {
			try { if (c != null) c.close(); } catch (SQLException err) { }
		}
		return t;

	}

	private String DBlaborBr(String t) {
		// Follows a chain of lookups: the lab row of the current BKB, its invoice recipient and
		// its probe by the lab ID, then the probe's order by the probe ID. Returns one
		// kontrollKategorie kk_1 followed by laborUntersuchung and the closing tags of the whole
		// request, or a single space on any exception. Uses a local connection and statement, so
		// the fields c and s of DBLabsend stay intact.
		String tlab = "";
		String KK = "";
		Logger l = new Logger("to-vis.log");
		DBprops dbp = new DBprops("DBvis.ini", "DBVIS");
		Connection c = null; // own connection and statement, closed at the end
		Statement s = null;
		try {
			d = new FBDriver();
			d = DriverManager.getDriver(dbp.getDBname());
			c = DriverManager.getConnection(dbp.getDBname(),
					dbp.getDBusern(), dbp.getDBpasw());
			l.It("Connection established ", 0);
			c.setAutoCommit(false);
			l.It("Auto-commit is disabled ", 0);
			String sqlstatement = sqlStatement_b2;
			l.It("brobe bkb Labor: " + sqlstatement, 0);
			PreparedStatement ps = c.prepareStatement(sqlstatement);
			s = ps;
			ps.setString(1, rs.getString("BKB"));
			rsa = ps.executeQuery();

			if (rsa.next()) {
				tlab = "&lt;laborUntersuchung forward=\"J\"&gt;&lt;labor&gt;"
						+ xmlText(rsa.getString("LABOR")) + "&lt;" + "/labor&gt;";
			}

			String ID_labor = rsa.getString("ID");
			sqlstatement = sqlStatement_b3 + "?";
			l.It("brobe bkb Labor: " + sqlstatement, 0);
			ps = c.prepareStatement(sqlstatement);
			ps.setString(1, ID_labor);
			rsa1 = ps.executeQuery();

			if (rsa1.next()) {
				tlab += "&lt;rechnungsEmpfaenger&gt;" + "&lt;name&gt;"
						+ xmlText(rsa1.getString("NACHNAME").trim()) + "&lt;"
						+ "/name&gt;" + "&lt;/rechnungsEmpfaenger&gt;";
			}
			rsa1.close();

			l.It("brobe bisdaa", 0);

			sqlstatement = sqlStatement_b4 + "?";
			l.It("brobe bkb Labor: " + sqlstatement, 0);
			ps = c.prepareStatement(sqlstatement);
			ps.setString(1, ID_labor);
			rsa1 = ps.executeQuery();
			if (rsa1.next()) {
				tlab += "&lt;probe&gt;" + "&lt;probenID&gt;"
						+ rsa1.getString("PROBEN_ID").trim() + "&lt;"
						+ "/probenID&gt;" + "&lt;lebendTier&gt;" + "S" + "&lt;"
						+ "/lebendTier&gt;" + "&lt;material&gt;"
						+ rsa1.getString("MATERIAL").trim() + "&lt;"
						+ "/material&gt;" + "&lt;untersuchungsAuftrag&gt;"
						+ "&lt;kontrollKategorie refId=\"kk_1\"/&gt;"
						+ "&lt;/untersuchungsAuftrag&gt;" + "&lt;/probe&gt;"
						+ "&lt;/laborUntersuchung&gt;";
			}

			String id_probe = rsa1.getString("ID");

			sqlstatement = sqlStatement_b5 + "?";
			rsa.close();

			l.It("untersuchungsauftrag: " + sqlstatement, 0);
			ps = c.prepareStatement(sqlstatement);
			ps.setString(1, id_probe);
			rsa = ps.executeQuery();
			if (rsa.next()) {
				KK += "&lt;kontrollKategorie id=\"kk_1\"&gt;"
						+ "&lt;kkTyp&gt;"
						+ rsa.getString("KKATTYP").trim() + "&lt;"
						+ "/kkTyp&gt;" + "&lt;tkh&gt;"
						+ rsa.getString("KRANKHEIT") + "&lt;" + "/tkh&gt;"
						+ "&lt;kkErgebnis&gt;" + "0" + "&lt;" + "/kkErgebnis&gt;"
						+ "&lt;kkAnzahlTiere&gt;" + "0" + "&lt;"
						+ "/kkAnzahlTiere&gt;" + "&lt;/kontrollKategorie&gt;";
			}
			rsa.close();
			rsa1.close();
			// The categories come before the lab part, and the closing bkb and envelope tags are
			// added here, so DBPrepareLab appends nothing after this result.
			t = KK + tlab + "&lt;/bkb&gt;"
					+ "</xml></meldeBKB></soapenv:Body></soapenv:Envelope>";
		} catch (Exception e) {
			l.It("Sende Labor: " + e.getMessage(), 1);
			t = " ";
		} finally {
			try { if (c != null) c.close(); } catch (SQLException err) { }
		}

		return t;
	}

	private String DBPrepareLab(ResultSet rs, String agentur, String test) {
		// Builds and sends one message for a BKB type other than SFU. It chooses the header like
		// DBPrepare and appends DBNameBr, DBtierBr and DBlaborBr in that order. A non-numeric test
		// value throws before the try; any later exception returns ERR.
		Logger l = new Logger("to-vis.log");
		String t;
		int system = Integer.valueOf(test); // Welches System:
		// produktiv oder Testsystem
		l.It("dbsende test welcher code: " + test + " : " + system, 0);
		if (system == 1)
			soapRequest = sendHead1;
		else
			soapRequest = sendHead2;

		try {
			// BKB erzeugen
			t = DBNameBr(rs, agentur);
			soapRequest += t;
			t = DBtierBr(" ");
			soapRequest += t;

			t = DBlaborBr("  ");
			soapRequest += t;
			l.It("dbsende: " + t + " ganz: "
					+ soapRequest.replaceAll("<wsse:Password>.*?</wsse:Password>",
							"<wsse:Password>***</wsse:Password>"), 0);
			// Overwrites xmlprobe.xml with the unmasked request before sending.
			soapwriteF("xmlprobe.xml", soapRequest);
			String a = SoapBKB(soapRequest);
			if (a.indexOf("us>1</sta", 0) != -1) {
				return "Done";
			} else
				return "ERR";
		} catch (Exception exx) {
			return "ERR";
		}

	}

	public String DBLabsend() {
		// Handles the first open row of a type other than SFU when the soap setting reads 1. It
		// sends the row through DBPrepareLab and marks it S or E with DBPset. Unlike DBtest it
		// neither checks the agency nor resets kontrollst, which this path does not use.
		Logger l = new Logger("to-vis.log");
		DBprops dbp = new DBprops("DBvis.ini", "DBVIS");
		if ("1".equals(dbp.getSoapSt())) {
			try {

				try {
					Class.forName(driverName); 
				} catch (ClassNotFoundException e) {
					l.It(
							"Firebird JCCA-JDBC driver not found in class path",
							1);
					l.It(e.getMessage(), 0);
				}

				try {
					l.It("DBase: " + dbp.getDBname() + " : "
							+ dbp.getDBusern(), 0);

					d = new FBDriver();
					d = (DriverManager.getDriver(dbp.getDBname()));

					c = DriverManager.getConnection(dbp.getDBname(),
							dbp.getDBusern(), dbp.getDBpasw());
					c.setAutoCommit(false);

					s = c.createStatement();
					rs = s.executeQuery(sqlStatement_b);

					if (rs.next()) {
						String sendResult = DBPrepareLab(rs, dbp
								.getAgentur(),
								dbp.getUpusers());

						l.It("Dadenbank send: " + sendResult, 0);
						if (sendResult == "Done") {
							l.It("going to set do sendOK", 0);

							DBPset(rs.getString("ID"), 0);
						} else {
							l.It("going to set do sendError", 0);

							DBPset(rs.getString("ID"), 1);

						}

					} else {
						l.It("Nix zum upload", 0);
					}
				} catch (SQLException exe) {
					l.It("SqlerrorB " + exe.getMessage(), 0);
					return "Nix";
				} catch (Exception e) {
					l.It("Error Database connect sendBrobe", 1);
					return "Nix";
				} finally {
					try {
						if (rs != null) {
							rs.close();
						}
						if (s != null) {
							s.close();
						}
						if (c != null) {
							c.close();
						}
					} catch (SQLException err) {
						l.It("Closing DBError: " + err.getMessage(), 0);
					}
				}

			} catch (Exception e) {
				l.It("General Error Database connect sendBrobe", 1);
			}
		}
		return "Nix";
	}

}
