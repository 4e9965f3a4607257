/*
 * Fetches laboratory results and test-report PDFs from a SOAP service and records the outcome in a
 * Firebird database. run() uses a status file as a busy flag, then either walks every sample row
 * with STATUS 'S' through Read_uerg (when BKBI is "1") or fetches one PDF for BKBI, and finally
 * writes "Done" back. Read_uerg sets BKBI for each row before calling pLaborerg, passes the
 * response to visutil, and for report status 'U' calls pdfLaborerg, which decodes the PDF to a
 * file and flags the row through pdfda_basewrite. A second pass sends pending SFU_SENDEBKB rows to
 * Oefprobe and stores the parsed error code with doDatabaseOefk. Each request picks its endpoint
 * and account from the Probe value in DBvis.ini.
 */
package sytedex;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.firebirdsql.jdbc.FBDriver;

public class Laborerg implements Runnable {

	Driver dml = null;
	Connection cml = null;
	Statement sml = null;
	ResultSet rsml = null;

	/**
	 * Connection objects used by Read_uerg; cage is closed in that method's finally block.
	 */
	Driver dage = null;
	Connection cage = null;
	Statement sage = null;
	ResultSet rsage = null;

	/**
	 * Receives the array returned by zerk_oefkcode, so the initial array is replaced on the first
	 * call.
	 */
	String list[] = new String[200];

	Logger log;

	/**
	 * The number of this instance. The request builders read BKBI and never their BI parameter, so
	 * BKBI must hold the wanted number before any of them is called.
	 */
	String BKBI;

	// Variablen SOAP XML
	static String result1;
	static String result2;
	static String result3;


	public Laborerg(String s) {
		BKBI = s;
	}

	/**
	 * The default "1" makes run() process all pending samples through Read_uerg instead of
	 * fetching a single PDF.
	 */
	public Laborerg() {
		BKBI = "1";
	}

	public String pLaborerg(String BI) {
		Logger log = new Logger("to-vis.log");
		
		String server;
		DBprops sprops = new DBprops("DBvis.ini", "DBVIS");
		log.It("probeserver: " + sprops.getProbe(),0);
		// Probe "1" selects the B endpoint on the prod path; the same test is repeated below for
		// the credentials, so endpoint and account stay paired.
		if (sprops.getProbe().equals("1")) {
			server = DEFAULT_SERVERB;
			log.It("ServerB Laborergebnis: " + BKBI,0);
		} else {
			server = DEFAULT_SERVERA;
			log.It("ServerA Laborergebnis: " + BKBI,0);
		}

		try {
			URL url1 = new URL(server);
			HttpURLConnection c = (HttpURLConnection) url1.openConnection();
			c.setDoOutput(true);
			c.setDoInput(true);
			c.setRequestMethod("POST");
			c.setRequestProperty("SOAPAction", SOAP_ACTION_AL);
			c.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			// Getting the output stream sends the request line and headers, so the method and
			// properties must be set before this call.
			OutputStream op = c.getOutputStream();
			Writer wr = new OutputStreamWriter(op);
			wr.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n");
			wr.write("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:wsse=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\" xmlns:secExt=\"http://schemas.xmlsoap.org/ws/2002/04/secext\"> ");
			wr.write("<soapenv:Header> <secExt:Security> ");
			wr.write("<wsse:UsernameToken>");
			if (sprops.getProbe().equals("1")) {
				wr.write("<wsse:Username>" + VIS_USER_PROD + "</wsse:Username> ");
				wr.write("<wsse:Password>" + VIS_PASSWORD_PROD + "</wsse:Password> ");
			} else {
				wr.write("<wsse:Username>" + VIS_USER_TEST + "</wsse:Username> ");
				wr.write("<wsse:Password>" + VIS_PASSWORD_TEST_A + "</wsse:Password> ");
			}
			wr.write("</wsse:UsernameToken>");
			wr.write("</secExt:Security> </soapenv:Header> ");
			wr.write("<soapenv:Body> ");
			wr.write("<ns1:holeLaborergebnisse xmlns:ns1=\"http://ejb.vis.statistik.at\"> ");
			wr.write("<bkbNr>" + BKBI + "</bkbNr> ");
			wr.write("</ns1:holeLaborergebnisse> ");
			wr.write("</soapenv:Body> ");
			wr.write("</soapenv:Envelope>\r\n");

			wr.flush();
			// Closing the writer ends the request body; the response can only be read after that.
			wr.close();

			InputStream resp = c.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			 int nextByte = 0;
		      // Every response byte is also copied to soap.tmp in the working directory, which all
		      // three request methods overwrite, so the file holds only the latest response.
		      FileOutputStream soapFile = new FileOutputStream("soap.tmp");
		      while ((nextByte = resp.read()) != -1) {
		          buffer.write(nextByte);
		          soapFile.write(nextByte);
		      }
		      soapFile.close();
			
			log.It("eof LAB",0);
		      resp.close();
			return (buffer.toString("UTF-8"));
		} catch (Exception ex) {
			log.It("no Server fount",0);

			return ("@NOSERVER");
		}

	}

	/**
	 * Same flow as pLaborerg, but it calls holeLaborergebnisseZuBetrieb with BKBI sent as regNr,
	 * uses the second test password and sends Content-Type without a charset.
	 */
	public String zuLaborerg(String BI) {
		Logger log = new Logger("to-vis.log");
		
		String server;
		DBprops sprops = new DBprops("DBvis.ini", "DBVIS");
		log.It("zuprobeserver: " + sprops.getProbe(),0);
		if (sprops.getProbe().equals("1")) {
			server = DEFAULT_SERVERB;
			log.It("ServerB Laborergebnis: " + BKBI,0);
		} else {
			server = DEFAULT_SERVERA;
			log.It("ServerA Laborergebnis: " + BKBI,0);
		}

		try {
			URL url1 = new URL(server);
			HttpURLConnection c = (HttpURLConnection) url1.openConnection();
			c.setDoOutput(true);
			c.setDoInput(true);
			c.setRequestMethod("POST");
			c.setRequestProperty("SOAPAction", SOAP_ACTION_AZ);
			c.setRequestProperty("Content-Type", "text/xml");
			OutputStream op = c.getOutputStream();
			Writer wr = new OutputStreamWriter(op);
			wr.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n");
			wr.write("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:wsse=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\" xmlns:secExt=\"http://schemas.xmlsoap.org/ws/2002/04/secext\"> ");
			wr.write("<soapenv:Header> <secExt:Security> ");
			wr.write("<wsse:UsernameToken>");
			if (sprops.getProbe().equals("1")) {
				wr.write("<wsse:Username>" + VIS_USER_PROD + "</wsse:Username> ");
				wr.write("<wsse:Password>" + VIS_PASSWORD_PROD + "</wsse:Password> ");
			} else {
				wr.write("<wsse:Username>" + VIS_USER_TEST + "</wsse:Username> ");
				wr.write("<wsse:Password>" + VIS_PASSWORD_TEST_B + "</wsse:Password> ");
			}
			wr.write("</wsse:UsernameToken>");
			wr.write("</secExt:Security> </soapenv:Header> ");
			wr.write("<soapenv:Body> ");
			wr.write("<holeLaborergebnisseZuBetrieb xmlns=\"http://ejb.vis.statistik.at\"> ");
			wr.write("<regNr>" + BKBI + "</regNr>");
			// The change timestamp is a constant, so every call asks for results from the same
			// starting point.
			wr.write("<aendTimestamp>2012-05-16T00:00:00</aendTimestamp>");
			wr.write("</holeLaborergebnisseZuBetrieb> ");
			wr.write("</soapenv:Body> ");
			wr.write("</soapenv:Envelope>\r\n");

			wr.flush();
			wr.close();

			InputStream resp = c.getInputStream();
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			 int nextByte = 0;
		      FileOutputStream soapFile = new FileOutputStream("soap.tmp");
		      while ((nextByte = resp.read()) != -1) {
		          buffer.write(nextByte);
		          soapFile.write(nextByte);
		      }
		      soapFile.close();
		      
			log.It("eof LAB",0);
		      resp.close();
			return (buffer.toString("UTF-8"));
		} catch (Exception ex) {
			log.It("no Server fount",0);

			return ("@NOSERVER");
		}

	}

	// returns the base64 content between the <ns5:pdf> tags, or "" if none
	private String zerlpdf(String resp) {
		String vis = "";
		// Nine is the length of "<ns5:pdf>", so a missing tag gives -1 + 9 = 8 and the check below
		// fails; a tag at 40 gives a start of 49.
		int vispos = resp.indexOf("<ns5:pdf>") + 9;
		int visend = resp.indexOf("</ns5:pdf>");
		if (vispos > 8) {
			// If the opening tag is present but the closing one is not, visend is -1 and substring
			// throws; pdfLaborerg's catch then returns "@NOSERVER".
			vis = resp.substring(vispos, visend);
		}
		return vis;
	}
	/**
	 * Sets PRUEFBERICHT to 'J' and stores the file path for the sample row matching key. It
	 * returns "Datbase Written" only after the commit, otherwise the initial error text. It works
	 * on the d, c and s fields, which doDatabaseOefk also uses.
	 */
	private String pdfda_basewrite(String pdfPath,String key) {
		String vis= "Datbase ERROR";
		Logger logf = new Logger("to-vis.log");
		try {
			Class.forName(driverName);
			DBprops sprops = new DBprops("DBvis.ini", "DBVIS");
			logf.It("Pdf bericht: " + pdfPath + " Probe: " + key,0);
			d = new FBDriver();
			// The FBDriver instance is replaced by whichever driver DriverManager finds for the
			// configured URL; if none accepts it, getDriver throws and the error is logged.
			d = DriverManager.getDriver(sprops.getDBname());
			c = DriverManager.getConnection(sprops.getDBname(), sprops
					.getDBusern(), sprops.getDBpasw());
			// With auto-commit off, the update takes effect only through the commit below.
			c.setAutoCommit(false);
			s = c.createStatement();
			
			  // Both values go through sqlText, so quotes inside them stay within the SQL
			  // literals.
			  String u = "UPDATE SFU_PROBEN SET PRUEFBERICHT = 'J', QUELLE_PRUEFBERICHT = '"+ sqlText(pdfPath)+"' WHERE PROBENBKB = '" + sqlText(key) +"'"; 
			  logf.It("Pdf proben: "+ u,0);
			  
				s.executeUpdate(u);
				c.commit();

			c.close();
			vis= "Datbase Written";

		}   catch(Exception e){
			logf.It("Firebird Error: " + e.getMessage(),1);
		} finally {
			try { if (c != null) c.close(); } catch (Exception e) { }
		}
		return vis;
	}

	// extracts BKB id, error code and error description from the escaped OEFK response
	private String[] zerk_oefkcode(String resp) {
		int vispos = 0;
		int visend = 0;
		// Only slots 0 to 2 are filled; slot 0 stays null when no bkbId tag is found, while slots
		// 1 and 2 default to "".
		String vis1[] = new String[200];
		// The offsets are the escaped tag lengths: "&lt;bkbId&gt;" is 4 + 5 + 4 = 13. A miss gives
		// 12, and the error tags give 17 and 16 the same way.
		vispos = resp.indexOf("&lt;bkbId&gt;") + 13;
		// The end markers are matched literally and by case; if one is missing while its start tag
		// is present, visend is -1 and substring throws, which ends Read_uerg through its catch.
		visend = resp.indexOf("&amp;lt;/bkbnR");
		if (vispos > 12) {
			vis1[0] = resp.substring(vispos, visend);
		}
		vispos = resp.indexOf("&lt;errorCode&gt;") + 17;
		visend = resp.indexOf("&amp;lt;/errorc");

		if (vispos > 16) {
			vis1[1] = resp.substring(vispos, visend);
		} else {
			vis1[1] = "";
		}
		vispos = resp.indexOf("&lt;errorDesc&gt;") + 17;
		visend = resp.indexOf("&amp;lt;/errort");
		if (vispos > 16) {
			vis1[2] = resp.substring(vispos, visend);
		} else {
			vis1[2] = "";
		}
		return vis1;
	}

	/**
	 * Runs two passes on one connection: first every sample with STATUS 'S' has its lab result
	 * fetched and passed to visutil.Probeout, then every SFU_SENDEBKB row still at OEFK_ERRORCODE
	 * -1 is queried through Oefprobe and updated. Any exception stops both passes, and the
	 * connection is closed in finally.
	 */
	private void Read_uerg() {

		String Q = "SELECT * FROM SFU_PROBEN WHERE STATUS = 'S'";
		String QOEFK = "SELECT ID,BKB,STATUS FROM SFU_SENDEBKB WHERE STATUS = 'S' AND OEFK_ERRORCODE = -1";

		String key;
		String bericht;
		Logger log = new Logger("to-vis.log");
		log.It("Read Bericht Ages", 0);

		visutil vu = new visutil();

		try {
			DBprops sprops = new DBprops("DBvis.ini", "DBVIS");

			dage = new FBDriver();
			dage = DriverManager.getDriver(sprops.getDBname());
			cage = DriverManager.getConnection(sprops.getDBname(), sprops
					.getDBusern(), sprops.getDBpasw());
			cage.setAutoCommit(false);
			sage = cage.createStatement();

			rsage = sage.executeQuery(Q);
			while (rsage.next()) {

				key = rsage.getString("PROBENBKB");

				log.It("ages probe: " + key, 0);
					// Set for each row so that the requests below carry this sample's number.
					BKBI = key;
					
					bericht = pLaborerg(key);

					log.It("ages probe: " + bericht, 0);

					vu.Probeout(bericht, key);

					// "status&gt;" is 10 characters, so a missing tag gives -1 + 10 = 9. For a tag
					// at 100, statusPos is 110, the first status letter; 'U' triggers the PDF fetch.
					int statusPos = bericht.indexOf("status&gt;") + 10;
					if (statusPos != 9) {
					   	String statusLetter = ""+ bericht.charAt(statusPos);
						if(statusLetter.equals("U")) {
							pdfLaborerg(key);
						}
					}

			}
			// Executing a new query on sage closes the first result set, which is already
			// exhausted at this point.
			rsage = sage.executeQuery(QOEFK);
			Oefprobe oefprobe = new Oefprobe("Labor");
			while (rsage.next()) {

				key = rsage.getString("BKB");
				log.It("Oefk probe: " + key, 0);
				bericht = oefprobe.pOefprob(key);

				list = zerk_oefkcode(bericht);
				
				// A non-empty error code stores the numeric code, message and source 'O'.
				// Integer.parseInt throws on a non-numeric code, which aborts the remaining rows.
				if(!list[1].equals("")){
 					   log.It("habe eine Oefk Start", 0);
 					   String  u = "UPDATE SFU_SENDEBKB SET OEFK_ERRORCODE = "+ Integer.parseInt(list[1])+",ERRORMSG = '"+sqlText(list[2])+"',ERROR_CODE = '"+sqlText(list[1])+"',ERROR_QUELLE = 'O' WHERE BKB = '" + sqlText(list[0]) +"'"; 
 					   // doDatabaseOefk opens its own connection, so each update is committed
 					   // independently of cage.
 					   doDatabaseOefk(u);
				} else {
					   log.It("Mit BKB alles OK", 0);
					   // An empty code stores 0, which takes the row out of the -1 selection on
					   // the next run.
					   String  u = "UPDATE SFU_SENDEBKB SET OEFK_ERRORCODE = 0"+" WHERE BKB = '" + sqlText(list[0]) +"'"; 
					   doDatabaseOefk(u);
				}		
			}	
		} catch (Exception e) {

			log.It("Beim datenholen aufklatscht: " + e.getMessage(), 1);

		} finally {
			try { if (cage != null) cage.close(); } catch (Exception e) { }
		}

	}

	// doubles single quotes so the value can be placed inside an SQL string literal
	private static String sqlText(String value) {
		// For example, "O'Neil" becomes "O''Neil"; null is returned unchanged and then
		// concatenates as the text "null".
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * Runs one update on a new connection and commits it; failures are only logged, so the caller
	 * cannot tell success from failure.
	 */
	private void doDatabaseOefk(String u) {


		Logger logf = new Logger("to-vis.log");
		try {
			Class.forName(driverName);
			DBprops sprops = new DBprops("DBvis.ini", "DBVIS");
			logf.It("Pdf bericht: " + u,0);
			
			d = new FBDriver();
			d = DriverManager.getDriver(sprops.getDBname());
			c = DriverManager.getConnection(sprops.getDBname(), sprops
					.getDBusern(), sprops.getDBpasw());
			c.setAutoCommit(false);
			s = c.createStatement();
			
			   logf.It("OefkError: "+ u,0);
			  
				s.executeUpdate(u);
				c.commit();

			c.close();

		}   catch(Exception e){
			logf.It("Firebird Error: " + e.getMessage(),1);
		} finally {
			try { if (c != null) c.close(); } catch (Exception e) { }
		}
	
	}
	public String pdfLaborerg(String BI) {
		Logger log = new Logger("to-vis.log");
		
		String server;
		DBprops sprops = new DBprops("DBvis.ini", "DBVIS");
		log.It("pdfprobeserver: " + sprops.getProbe(),0);
		if (sprops.getProbe().equals("1")) {
			server = DEFAULT_PDFSERVERB;
			log.It("ServerB pdfLaborergebnis: " + BKBI,0);
		} else {
			server = DEFAULT_PDFSERVERA;
			log.It("ServerA pdfLaborergebnis: " + BKBI,0);
		}

		try {
			URL url1 = new URL(server);
			HttpURLConnection c = (HttpURLConnection) url1.openConnection();
			c.setDoOutput(true);
			c.setDoInput(true);
			c.setRequestMethod("POST");
			c.setRequestProperty("SOAPAction", SOAP_ACTION_B);
			c.setRequestProperty("Content-Type", "text/xml");
			OutputStream op = c.getOutputStream();
			Writer wr = new OutputStreamWriter(op);
			wr.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n");
			wr.write("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:wsse=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\" xmlns:secExt=\"http://schemas.xmlsoap.org/ws/2002/04/secext\"> ");
			wr.write("<soapenv:Header> <secExt:Security> ");
			wr.write("<wsse:UsernameToken>");
			if (sprops.getProbe().equals("1")) {
				wr.write("<wsse:Username>" + VIS_USER_PROD + "</wsse:Username> ");
				wr.write("<wsse:Password>" + VIS_PASSWORD_PROD + "</wsse:Password> ");
			} else {
				wr.write("<wsse:Username>" + VIS_USER_TEST + "</wsse:Username> ");
				wr.write("<wsse:Password>" + VIS_PASSWORD_TEST_B + "</wsse:Password> ");
			}
			wr.write("</wsse:UsernameToken>");
			wr.write("</secExt:Security> </soapenv:Header> ");
			wr.write("<soapenv:Body> ");
			wr.write("<HoleAgesPruefberichtRequest xmlns=\"http://statistik.at/namespace/vis/pruefbericht/1#\">");
			wr.write("<bkbNr>" + BKBI + "</bkbNr> ");
			wr.write("</HoleAgesPruefberichtRequest> ");
			wr.write("</soapenv:Body> ");
			wr.write("</soapenv:Envelope>\r\n");

			wr.flush();
			wr.close();
			
				InputStream resp = c.getInputStream();
				ByteArrayOutputStream buffer = new ByteArrayOutputStream();
				 int nextByte = 0;
			      FileOutputStream soapFile = new FileOutputStream("soap.tmp");
			      while ((nextByte = resp.read()) != -1) {
			          buffer.write(nextByte);
			          soapFile.write(nextByte);
			      }
			      soapFile.close();
			

			log.It("eof LAB",0);
			      resp.close();
			String state;
			String pdfBase64 = zerlpdf(buffer.toString("UTF-8"));
			String pdfName = "Kein pdf";
			String writeState = "NOWritten";
			
			if (pdfBase64.length() != 0) {
				// file name is the BKB number without dots
				String fileName = "";
				// Copies every character except '.', so "12.345.6" becomes "123456".
				for	(int index2 = 0; BKBI.length() > index2; index2++) {
				  char c1 = BKBI.charAt(index2);
				  String cs = ""+c1;
				  if (!cs.equals(".")) fileName = fileName + c1;
				}
				
				pdfName = fileName;
				Base64FileDecoder fdecoder = new Base64FileDecoder(fileName, pdfBase64);
				state = fdecoder.Fdecode();
				// The stored path is built here rather than taken from the decoder; the result
				// joins the decoder state and the database result, as in "<state> : Datbase
				// Written".
				writeState = state + " : "+pdfda_basewrite("\\pdf\\" + fileName + ".pdf", BKBI);
			}
			
			return (pdfName + " " + writeState);

		} catch (Exception ex) {
			log.It("no Server fount: "+ ex.getMessage(),0);

			return ("@NOSERVER");
		}

	}

	/**
	 * Uses ASESTAT.TXT in the log directory as a busy flag: work runs only when its first line is
	 * "Done", the file reads "pdfLab" while the work runs, and "Done" is written afterwards.
	 */
	@Override
	public void run() {
		DBprops sprops = new DBprops("DBvis.ini", "DBVIS");
        String laststat;
		
        try {
        File statfi = new File(sprops.getLogDir()+"ASESTAT.TXT");
        FileInputStream fstat = new FileInputStream(statfi);
        BufferedInputStream bfstat = new BufferedInputStream(fstat);
        DataInputStream instat   = new DataInputStream(bfstat);
        laststat = instat.readLine();
        instat.close();
        }
        catch (Exception e) { laststat = "";}
		
		if (laststat.equals("Done")) {
		try {
			 BufferedWriter ou = new BufferedWriter(new FileWriter(sprops.getLogDir()+"ASESTAT.TXT" ));
		     ou.write("pdfLab"+"\n");
		     ou.close();
		    } catch (Exception e) { }
		if(BKBI.equals("1")) {
		   Read_uerg(); 
		  }
		else {
			pdfLaborerg(BKBI);
		}
		}
		// This is written even when the work was skipped or failed, so the flag never stays at
		// "pdfLab" after run returns normally.
		try {
			 BufferedWriter ou = new BufferedWriter(new FileWriter(sprops.getLogDir()+"ASESTAT.TXT" ));
		     ou.write("Done"+"\n");
		     ou.close();
		    }
		catch (Exception e) { }
		Logger log = new Logger("thread.log");
		log.It("Thread Laborerg done", 0);
	}

	Driver d = null;
	Connection c = null;
	Statement s = null;
	ResultSet rs = null;
	String driverName = "org.firebirdsql.jdbc.FBDriver";
	Socket socket;

	/**
	 * The base URL comes from the VIS_PORTAL system property, read once when the class loads; the
	 * A constants use the test path and the B constants the prod path.
	 */
	static final String DEFAULT_SERVERA = System.getProperty("VIS_PORTAL", "https://portal.statistik.at") + "/soap/statistik.at/vis.test.extern/services/BKBHelperSOAP";
	static final String DEFAULT_SERVERB = System.getProperty("VIS_PORTAL", "https://portal.statistik.at") + "/soap/statistik.at/vis.prod.extern/services/BKBHelperSOAP";
    static final String SOAP_ACTION_A = "\"holeTierstammdaten\"";
    /**
     * The SOAPAction values include their own double quotes, because the header is sent as a
     * quoted string.
     */
    static final String SOAP_ACTION_AL = "\"holeLaborergebnisse\"";
    static final String SOAP_ACTION_AZ = "\"holeLaborergebnisseZuBetrieb\"";
    static final String SOAP_ACTION_B = "\"HoleAgesPruefbericht\"";

	static final String DEFAULT_PDFSERVERA = System.getProperty("VIS_PORTAL", "https://portal.statistik.at") + "/soap/statistik.at/vis.test.extern/services/PruefberichtService";
	static final String DEFAULT_PDFSERVERB = System.getProperty("VIS_PORTAL", "https://portal.statistik.at") + "/soap/statistik.at/vis.prod.extern/services/PruefberichtService";

	// accounts of the VIS portal: production (Probe "1") and test
	static final String VIS_USER_PROD = System.getProperty("VIS_USER_PROD", "prod.user@portal.example");
	/**
	 * Each credential can be overridden by a system property of the same name, read once when the
	 * class loads.
	 */
	static final String VIS_PASSWORD_PROD = System.getProperty("VIS_PASSWORD_PROD", "PASSWORD_PROD");
	static final String VIS_USER_TEST = System.getProperty("VIS_USER_TEST", "test.user@portal.example");
	static final String VIS_PASSWORD_TEST_A = System.getProperty("VIS_PASSWORD_TEST_A", "PASSWORD_TEST_A");
	static final String VIS_PASSWORD_TEST_B = System.getProperty("VIS_PASSWORD_TEST_B", "PASSWORD_TEST_B");

}
