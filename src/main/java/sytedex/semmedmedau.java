/*
 * Pulls user and slaughterhouse master data from a remote SOAP service into a local Firebird
 * database. metaup opens one JDBC connection held in shared fields. It asks the service, with a
 * fixed envelope per step, whether users and then slaughterhouses need updating, and pages through
 * the returned lists ten entries at a time. Each entry is cut into a String array that prepare,
 * executeBound and existsBound bind into SQL. The responses arrive with their markup
 * entity-escaped, so each parser here finds plain text markers with indexOf and fixed offsets, and
 * run gates a sync on the status file ASESTAT.TXT, which metaup also rewrites as it progresses.
 */
package sytedex;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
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

import org.firebirdsql.jdbc.FBDriver;

/**
 * The connection, statement and result set live in instance fields that metaup opens and closes
 * and the bind helpers reuse, so those helpers only work while metaup holds a connection.
 */
public class semmedmedau implements Runnable {

	Socket socket;

	String databaseURL = "jdbc:firebirdsql:localhost/3050:/ib_db/SDE3.GDB";
	String driverName = "org.firebirdsql.jdbc.FBDriver";

	Driver driver = null;
	Connection dbConnection = null;
	Statement statement = null;
	ResultSet resultSet = null;

	Driver driverA = null;
	Connection dbConnectionA = null;
	Statement statementA = null;
	ResultSet resultSetA = null;

	Driver driverB = null;
	Connection dbConnectionB = null;
	Statement statementB = null;
	ResultSet resultSetB = null;

	/**
	 * Each request envelope is a prefix that ends inside the symbol element after a fixed leading
	 * letter, plus a closing suffix; callers put the installation name and a database id, offset
	 * or record number between the two.
	 */
	String outstr ="<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<SOAP-ENV:Envelope " + 
	"xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" " + 
	"xmlns:ns1=\"urn:xmethods-sde-quotes\" " + 
	"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " + 
	"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " + 
	"xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" " + 
	"SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" + 
	"<SOAP-ENV:Body><ns1:getQuote><symbol xsi:type=\"xsd:string\">A";
	String outstra ="</symbol></ns1:getQuote></SOAP-ENV:Body></SOAP-ENV:Envelope>";
	
	String outstr1 ="<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<SOAP-ENV:Envelope " + 
	"xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" " + 
	"xmlns:ns1=\"urn:xmethods-sde-quotes\" " + 
	"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " + 
	"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " + 
	"xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" " + 
	"SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" + 
	"<SOAP-ENV:Body><ns1:getQuote><symbol xsi:type=\"xsd:string\">B";
	String outstr1a ="</symbol></ns1:getQuote></SOAP-ENV:Body></SOAP-ENV:Envelope>";
	
	String outstrl1 ="<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<SOAP-ENV:Envelope " + 
	"xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" " + 
	"xmlns:ns1=\"urn:xmethods-sde-quotes\" " + 
	"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " + 
	"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " + 
	"xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" " + 
	"SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" + 
	"<SOAP-ENV:Body><ns1:getQuote><symbol xsi:type=\"xsd:string\">C";
	String outstrl1a ="</symbol></ns1:getQuote></SOAP-ENV:Body></SOAP-ENV:Envelope>";

	String outstru ="<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<SOAP-ENV:Envelope " + 
	"xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" " + 
	"xmlns:ns1=\"urn:xmethods-sde-quotes\" " + 
	"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " + 
	"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " + 
	"xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" " + 
	"SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" + 
	"<SOAP-ENV:Body><ns1:getQuote><symbol xsi:type=\"xsd:string\">D";
	String outstru1 ="</symbol></ns1:getQuote></SOAP-ENV:Body></SOAP-ENV:Envelope>";

	String outstrul ="<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<SOAP-ENV:Envelope " + 
	"xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" " + 
	"xmlns:ns1=\"urn:xmethods-sde-quotes\" " + 
	"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " + 
	"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " + 
	"xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" " + 
	"SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" + 
	"<SOAP-ENV:Body><ns1:getQuote><symbol xsi:type=\"xsd:string\">E";
	String outstru1l ="</symbol></ns1:getQuote></SOAP-ENV:Body></SOAP-ENV:Envelope>";

	String outstrsh ="<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<SOAP-ENV:Envelope " + 
	"xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" " + 
	"xmlns:ns1=\"urn:xmethods-sde-quotes\" " + 
	"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " + 
	"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " + 
	"xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" " + 
	"SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" + 
	"<SOAP-ENV:Body><ns1:getQuote><symbol xsi:type=\"xsd:string\">F";
	String outstrshl ="</symbol></ns1:getQuote></SOAP-ENV:Body></SOAP-ENV:Envelope>";

	String outstrshd ="<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<SOAP-ENV:Envelope " + 
	"xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" " + 
	"xmlns:ns1=\"urn:xmethods-sde-quotes\" " + 
	"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " + 
	"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " + 
	"xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" " + 
	"SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" + 
	"<SOAP-ENV:Body><ns1:getQuote><symbol xsi:type=\"xsd:string\">G";
	String outstrshdl ="</symbol></ns1:getQuote></SOAP-ENV:Body></SOAP-ENV:Envelope>";

	String outstrshe ="<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<SOAP-ENV:Envelope " + 
	"xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" " + 
	"xmlns:ns1=\"urn:xmethods-sde-quotes\" " + 
	"xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" " + 
	"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" " + 
	"xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" " + 
	"SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" + 
	"<SOAP-ENV:Body><ns1:getQuote><symbol xsi:type=\"xsd:string\">H";
	String outstrshel ="</symbol></ns1:getQuote></SOAP-ENV:Body></SOAP-ENV:Envelope>";

	/**
	 * Read by metaup to get the local database id that is sent, padded, with most status requests.
	 */
	String sqlStatement_a = "SELECT DBID_NAME FROM SYS";
	String sqlStatement_b = "SELECT * FROM SYS_USER WHERE USERNAME ='";
	String sqlStatement_b1 = "'";
	/**
	 * Together with c1 and c2 this only builds a log line with the password masked; the update
	 * that is executed is bound separately.
	 */
	String sqlStatement_c = "UPDATE SYS_USER SET PASSWORT='";
	String sqlStatement_c1 = "',GESPERRT = 0,USERPWC = ";
	String sqlStatement_c2 = " WHERE USERNAME = '";
	
	/**
	 * Prefix of the stored procedure call that creates a user; metaup appends nine placeholders.
	 */
	String sqlStatement_t = "EXECUTE PROCEDURE SYS_USER_UPDATE (";
	String sqlStatement_sh = "";
	/**
	 * Empties the whole table before a full slaughterhouse reload.
	 */
	String sqlSchlStatement_t = "DELETE FROM SCHLACHHOEFE";
	String sqlSchlStatement_s = "SELECT ID FROM SCHLACHHOEFE WHERE ID = ";
	/**
	 * Sixteen columns in the same order as the array built by zerklaubSchl, so that array can be
	 * bound positionally.
	 */
	String sqlSchlStatement_e = "INSERT INTO SCHLACHHOEFE (ID,AGENTUR,NAME1,NAME2,NAME3,ADRESSE,PLZ,ORT,LAND,TELEFON," +
	"LFBIS,ATM_NR,GEMEINDENUMMER,GEMEINDE,BEZIRK,ZULASSUNGSNR) VALUES (";

	/**
	 * Sent as the SOAPAction header on every request.
	 */
	static final String SOAP_ACTION_A = "urn:xmethods-sde-quotes";

	/**
	 * Binds each value as a string at 1-based index i + 1 on a statement from the shared
	 * connection, so metaup must have connected first; the caller owns the statement and must
	 * close it.
	 */
	private PreparedStatement prepare(String sql, String... values) throws SQLException
	{
		PreparedStatement ps = dbConnection.prepareStatement(sql);
		for (int i = 0; i < values.length; i++)
		{
			ps.setString(i + 1, values[i]);
		}
		return ps;
	}

	/**
	 * Returns the affected row count; the finally closes the statement even when execution throws,
	 * and the exception still reaches the caller.
	 */
	private int executeBound(String sql, String... values) throws SQLException
	{
		PreparedStatement ps = prepare(sql, values);
		try
		{
			return ps.executeUpdate();
		}
		finally
		{
			ps.close();
		}
	}

	/**
	 * True when the query yields at least one row. The result set goes into the shared field, but
	 * closing the statement in finally also closes it under JDBC rules, so only the boolean is
	 * usable afterwards.
	 */
	private boolean existsBound(String sql, String... values) throws SQLException
	{
		PreparedStatement ps = prepare(sql, values);
		try
		{
			resultSet = ps.executeQuery();
			return resultSet.next();
		}
		finally
		{
			ps.close();
		}
	}
	
	// Sends a SOAP request to the Semmed server and returns the response
	private String Soapsemmed (String Xstr, int mode) 
	{ 
		 Logger logger = new Logger("to-meta.log");
		 DBprops bprops = new DBprops("DBvis.ini", "DBVIS");

		 // With mode 1 the endpoint is built from the configured host and path, using https when
		 // the configured flag is "1" and http otherwise; any other mode only logs and leaves the
		 // value as read.
		 String soaphtml = bprops.getSoaphtml();
		 if (mode == 1)
		 {
			 if(soaphtml.equals("1"))
			 {
			 	soaphtml = "https://"+bprops.getSemmedSoap() + bprops.getSoapMeta();
			 }
			 else
			 {			 
				 soaphtml = "http://"+bprops.getSemmedSoap() + bprops.getSoapMeta(); 
			 }

		 }
		 else
		 { 
			logger.It("Soap ip: nix noch",0);
		 }
		 try
		 {
			
			logger.It("SendeBKB to Server: "+Xstr,0);
			logger.It("Sende to Semmed Server: ",0);
			// Each call opens a new connection and posts the envelope as one request.
			URL u = new URL(soaphtml);
			HttpURLConnection uc = (HttpURLConnection)u.openConnection();
			uc.setDoOutput(true);
			uc.setDoInput(true);
			uc.setRequestMethod("POST"); 
			uc.setRequestProperty("SOAPAction", SOAP_ACTION_A ); 
			uc.setRequestProperty("User-Agent", "PHP SOAP 0.1" ); 
			uc.setRequestProperty("Content-Type", "text/xml; charset=utf-8" ); 
			OutputStream os = uc.getOutputStream(); 
			Writer wout = new OutputStreamWriter(os); 
			wout.write(Xstr); 
			wout.flush();
			// The body must be fully written and closed before getInputStream, which sends the
			// request and reads the reply.
			wout.close(); 
			InputStream in = uc.getInputStream(); 

			BufferedReader bin = new BufferedReader( new InputStreamReader(in) );

			StringBuffer clientdaten = new StringBuffer();
			// Ausgabe erfaehrt an Fileablage file -> Caller
			FileOutputStream out1 = new FileOutputStream("soapSemmedmed.tmp");
			int rin = 0;
			
			// Reads byte by byte: each byte becomes one char of the returned text and is also
			// copied into soapSemmedmed.tmp, which is overwritten on every call.
			while( ( rin = in.read()) != -1 ){
							clientdaten.append((char)rin);
							out1.write(rin);
			}
			out1.close();
			in.close();
			return clientdaten.toString();
			
		 }
		 catch (Exception e) 
		 { 
			// Any failure, including an HTTP error status that makes getInputStream throw, yields
			// a single space. No marker is found in it, so flags read as '0' and the list loops
			// end at once.
			logger.It("Send Semmed error: "+e.getMessage(),0);
			return " ";
		 }
	}

	/**
	 * Cuts the slaughterhouse list out of the escaped response. Offset 23 lands five characters
	 * into the escaped bracket after the 26-character marker, so the result begins with "lt;", and
	 * + 8 keeps the escaped closing bracket. A missing closing marker gives fb = 7, below any fa,
	 * so a single space is returned.
	 */
	private String nurSchlachthof(String kal){
		int fa = 0;
		int fb = 0;
		Logger logger = new Logger("to-meta.log");
		fa = kal.indexOf("updateschl&amp;gt;&amp;lt;") + 23;
		fb = kal.indexOf("&amp;gt;&amp;lt;/updateschl&amp;gt;") + 8;
		if (fa < fb ) 
		{
			return kal.substring(fa,fb);
		}
		else
		{
			return " ";
		}
	}
	
	// Returns the xzahl-th SCHLACHTH entry of the list
	private String einSchl(String eal, int xzahl)
	{
			int ai = 0;
			int bi = 0;
			Logger logger = new Logger("to-meta.log");
			// Each pass searches the next opening marker from the last start and the next closing
			// marker from 20 past the last close, so after xzahl passes ai and bi frame entry
			// xzahl; ai is set 21 past where the 20-character marker starts.
			for (int ia = 0; ia < xzahl; ia++)
			{
				if (ia > 0) 
				{
					bi = bi + 20;
				}
				ai = eal.indexOf("lt;SCHLACHTH&amp;gt;",ai) + 21; 
				bi = eal.indexOf("lt;/SCHLACHTH&amp;gt;",bi); 
			}
			// A missing opening marker leaves ai at -1 + 21 = 20, so ai > 20 separates found from
			// not found, and the empty result ends the caller's loop.
			if (ai > 20)
			{
				return eal.substring(ai,bi);
			}
			else
			{
				return "";
			}
		
	}

	/**
	 * Splits one slaughterhouse entry into 16 strings ordered like the INSERT columns, so metaup
	 * can bind the array unchanged.
	 */
	private String[] zerklaubSchl(String kal){

		int fa = 0;
		int fb = 0;
		Logger logger = new Logger("to-meta.log");
		String d[] = new String[16];
		// The id marker is 14 characters; when it is missing fa is 13, so fa > 13 means an entry
		// was found.
		fa = kal.indexOf("lt;tid&amp;gt;") + 14;
		fb = kal.indexOf("&amp;lt;/tid&amp;") ;
		if (fa > 13) 
		{
			d[0] = kal.substring(fa,fb);

			// Each later field uses its marker length as its offset; a missing closing marker
			// gives fb = -1, so fa < fb fails and the field becomes empty.
			fa = kal.indexOf("lt;tagent&amp;gt;") + 17;
			fb = kal.indexOf("&amp;lt;/tagent&amp");
			if (fa < fb)
			{
				d[1] = kal.substring(fa,fb);
			}
			else
			{
				d[1] = "";
			}
			fa = kal.indexOf("lt;tname1&amp;gt;") + 17;
			fb = kal.indexOf("&amp;lt;/tname1&amp");
			// Slots 2 to 5, 7, 13 and 14 pass through entitiesToUmlauts; the other slots are kept
			// as sent.
			if (fa < fb) 	{ d[2] = entitiesToUmlauts(kal.substring(fa,fb)); } else { d[2] = "";} 
			fa = kal.indexOf("lt;tname2&amp;gt;") + 17;
			fb = kal.indexOf("&amp;lt;/tname2&amp");
			if (fa < fb) 	{ d[3] = entitiesToUmlauts(kal.substring(fa,fb));} else  {  d[3] = "";} 
			fa = kal.indexOf("lt;tname3&amp;gt;") + 17;						    
			fb = kal.indexOf("&amp;lt;/tname3&amp");						    
			if (fa < fb) 	{ d[4] = entitiesToUmlauts(kal.substring(fa,fb)); } else   { d[4] = "";}
			fa = kal.indexOf("lt;tadress&amp;gt;") + 18;
			fb = kal.indexOf("&amp;lt;/tadress&amp");
			if (fa < fb) 	{ d[5] = entitiesToUmlauts(kal.substring(fa,fb)); } else     { d[5] = "";}
			fa = kal.indexOf("lt;tplz&amp;gt;") + 15;							    
			fb = kal.indexOf("&amp;lt;/tplz&amp");								    
			if (fa < fb) 	{ d[6] = kal.substring(fa,fb); } else           { d[6] = "";}
			fa = kal.indexOf("lt;tort&amp;gt;") + 15;
			fb = kal.indexOf("&amp;lt;/tort&amp");								    
			if (fa < fb) 	{ d[7] = entitiesToUmlauts(kal.substring(fa,fb)); } else     { d[7] = "";};
			fa = kal.indexOf("lt;tland&amp;gt;") + 16;
			fb = kal.indexOf("&amp;lt;/tland&amp");								    
			if (fa < fb) 	{ d[8] = kal.substring(fa,fb); } else           { d[8] = "";}
			fa = kal.indexOf("lt;ttell&amp;gt;") + 16;
			fb = kal.indexOf("&amp;lt;/ttell&amp");								    
			if (fa < fb) 	{ d[9] = kal.substring(fa,fb); } else           { d[9] = "";}
			fa = kal.indexOf("lt;tlfbis&amp;gt;") + 17;
			fb = kal.indexOf("&amp;lt;/tlfbis&amp");								    
			if (fa < fb) 	{ d[10] = kal.substring(fa,fb); } else           { d[10] = "";}
			fa = kal.indexOf("lt;tatmn&amp;gt;") + 16;
			fb = kal.indexOf("&amp;lt;/tatmn&amp");								    
			if (fa < fb) 	{ d[11] = kal.substring(fa,fb); } else           { d[11] = "";}
			fa = kal.indexOf("lt;tgemn&amp;gt;") + 16;
			fb = kal.indexOf("&amp;lt;/tgemn&amp");								    
			if (fa < fb) 	{ d[12] = kal.substring(fa,fb); } else           { d[12] = "";}
			fa = kal.indexOf("lt;tgem&amp;gt;") + 15;
			fb = kal.indexOf("&amp;lt;/tgem&amp");								    
			if (fa < fb) 	{ d[13] = entitiesToUmlauts(kal.substring(fa,fb)); } else     { d[13] = "";}
			fa = kal.indexOf("lt;tbez&amp;gt;") + 15;							    
			fb = kal.indexOf("&amp;lt;/tbez&amp");								    
			if (fa < fb) 	{ d[14] = entitiesToUmlauts(kal.substring(fa,fb)); } else     { d[14] = "";}
			fa = kal.indexOf("lt;tzulass&amp;gt;") + 18;							    
			fb = kal.indexOf("&amp;lt;/tzulass&amp");								    
			if (fa < fb) 	{ d[15] = kal.substring(fa,fb); } else     { d[15] = "";}
			
		}
		else
		{
			// Only d[0] and d[10] are set here; callers stop on the empty d[0] before reading any
			// other slot, which stays null.
			d[0] = "";
			d[10] = "";
		}
		return d;
	}

	/**
	 * The same cut as nurSchlachthof for the TIERARZT list. The marker is 27 characters and offset
	 * 24 leaves "lt;" at the start; a missing closing marker gives fb = 7 and a single space.
	 */
	private String nurArzte(String kal){
        int fa = 0;
		int fb = 0;
		Logger logger = new Logger("to-meta.log");
		fa = kal.indexOf("updateTarzt&amp;gt;&amp;lt;") + 24;
		fb = kal.indexOf("&amp;gt;&amp;lt;/updateTarzt&amp;gt;") + 8;
		if (fa < fb ) 
		{
			return kal.substring(fa,fb);
		}
		else
		{
			return " ";
		}
	}
	
	// Returns the axzahl-th TIERARZT entry of the list
	private String einArzt(String eal, int axzahl)
	{
			int ai = 0;
			int bi = 0;
			Logger logger = new Logger("to-meta.log");
			// The same walk as einSchl, but the 19-character opening marker is skipped exactly and
			// each found position pair is logged.
			for (int ia = 0; ia < axzahl; ia++)
			{
				if (ia > 0) 
				{
					bi = bi + 20;
				}
				ai = eal.indexOf("lt;TIERARZT&amp;gt;",ai) + 19; 
				bi = eal.indexOf("lt;/TIERARZT&amp;gt;",bi); 
				logger.It("int Value Tierarzt: "+ai+" end: "+bi,0);
			}
			// When the marker is not found, ai is -1 + 19 = 18, hence the > 18 test.
			if (ai > 18)
			{
				return eal.substring(ai,bi);
			}
			else
			{
				return "";
			}
		
	}
	
	/**
	 * Replaces doubly escaped numeric references for German umlauts and ß with the characters; for
	 * example "M&amp;#252;ller" becomes "Müller". replaceAll takes regex patterns, but &, # and ;
	 * are literal there, so each pattern matches its own text.
	 */
	private String entitiesToUmlauts(String estr){

		String str = estr.replaceAll("&amp;#214;","Ö");
		str = str.replaceAll("&amp;#196;","Ä");
		str = str.replaceAll("&amp;#228;","ä");
		str = str.replaceAll("&amp;#252;","ü");
		str = str.replaceAll("&amp;#220;","Ü");
	   	str = str.replaceAll("&amp;#246;","ö");
		str = str.replaceAll("&amp;#223;","ß");

		return str;
	}

	private String[] zerklaubArzt(String kal){

		int fa = 0;
		int fb = 0;
		Logger logger = new Logger("to-meta.log");
		String d[] = new String[10];
		//Arzt Daten 0 id, 1 User ,2 P.W. ,3 typ, 4 ma_id, 5 dev id , 6 admin , 7 erfa, 8 count, 9 erca
		fa = kal.indexOf("lt;tid&amp;gt;") + 14;
		fb = kal.indexOf("&amp;lt;/tid&amp;") ; 
		
		// fa > 13 means the 14-character tid marker is present; an empty d[0] tells metaup that
		// the list is done.
		if (fa > 13) 
		{
			d[0] = kal.substring(fa,fb);

			fa = kal.indexOf("lt;tuser&amp;gt;") + 16;
			fb = kal.indexOf("&amp;lt;/tuser&amp");
			// Only the user name is passed through entitiesToUmlauts.
			if (fa < fb){ d[1] = entitiesToUmlauts(kal.substring(fa,fb)); }else  { d[1] = "";}
			fa = kal.indexOf("lt;tpw&amp;gt;") + 14;
			fb = kal.indexOf("&amp;lt;/tpw&amp");
			if (fa < fb){ d[2] = kal.substring(fa,fb); }else  { d[2] = "";}
			fa = kal.indexOf("lt;ttyp&amp;gt;") + 15;
			fb = kal.indexOf("&amp;lt;/ttyp&amp");
			if (fa < fb){ d[3] = kal.substring(fa,fb); }else  { d[3] = "";}
			fa = kal.indexOf("lt;tmaid&amp;gt;") + 16;
			fb = kal.indexOf("&amp;lt;/tmaid&amp");
			if (fa < fb){ d[4] = kal.substring(fa,fb); }else  { d[4] = "";}
			fa = kal.indexOf("lt;tdevfu&amp;gt;") + 17;
			fb = kal.indexOf("&amp;lt;/tdevfu&amp");
			if (fa < fb){ d[5] = kal.substring(fa,fb); }else  { d[5] = "";}
			fa = kal.indexOf("lt;tadmi&amp;gt;") + 16;
			fb = kal.indexOf("&amp;lt;/tadmi&amp");
			if (fa < fb){ d[6] = kal.substring(fa,fb); }else  { d[6] = "";}
			fa = kal.indexOf("lt;terfa&amp;gt;") + 16;
			fb = kal.indexOf("&amp;lt;/terfa&amp");
			if (fa < fb){ d[7] = kal.substring(fa,fb); }else  { d[7] = "";}
			fa = kal.indexOf("lt;terca&amp;gt;") + 16;
			fb = kal.indexOf("&amp;lt;/terca&amp");
			// A missing terca value defaults to "0", because d[9] is bound both to the stored
			// procedure and to USERPWC in the password update.
			if (fa < fb){ d[9] = kal.substring(fa,fb); }else  { d[9] = "0";}
			fa = kal.indexOf("lt;tcount&amp;gt;") + 17;
			fb = kal.indexOf("&amp;lt;/tcount&amp");
			// metaup never binds d[8].
			d[8] = kal.substring(fa,fb); 
			
		}
		else
		{
			d[0] = "";
		}
		return d;
	}

	/**
	 * Returns '1' (49) when the text from one character after the updateSchwein marker up to its
	 * closing marker equals "1", else '0' (48), also when the 21-character marker is absent and fa
	 * is 20.
	 */
	private char metaup_date(String kal){
         int fa = 0;
		 int fb = 0;
		 int metas = 48;
		 fa = kal.indexOf("updateSchwein&amp;gt;") + 21;
		 fb = kal.indexOf("&amp;lt;/updateSchwein");
		 if (fa > 20) 
		 {
			if(kal.substring(fa+1,fb).equals("1"))
				metas = 49;
		 }
		 
		 return (char)metas;
	}
	
	/**
	 * Returns '0', '1' or '2' (48, 49, 50) from the text between the updatesh marker and its
	 * closer; a missing 16-character marker gives fa = 15, which fails the > 16 test, so the
	 * result is '0'.
	 */
	private char metaup_datesh(String kal){
         int fa = 0;
		 int fb = 0;
		 int metas = 48;
		 fa = kal.indexOf("updatesh&amp;gt;") + 16;
		 fb = kal.indexOf("&amp;lt;/updatesh");
		 if (fa > 16) 
		 {
			if(kal.substring(fa,fb).equals("1"))
				metas = 49;
			if(kal.substring(fa,fb).equals("2"))
				metas = 50;
		 }
		 
		 return (char)metas;
	}
	
	/**
	 * Runs one full sync. It returns "done" after an incremental slaughterhouse update and "Fatal
	 * error" when a slaughterhouse load fails; otherwise it returns "Done", also after any other
	 * exception, which is only logged.
	 */
	public String metaup(){
		String doctors = "";
		// position is the 1-based index within the current page of ten; Etot and recordNumber
		// count processed entries and supply the offset sent for the next page.
		int position = 1 ;
		int recordNumber = 1 ;
		int Etot = 1;
		Logger logger = new Logger("to-meta.log");
		DBprops bprops = new DBprops("DBvis.ini","DBVIS");
		
		try {
			  
			  //Connect to the database
			  driver = new FBDriver();
			  driver = DriverManager.getDriver(bprops.getDBname());

			  dbConnection = DriverManager.getConnection(
			    bprops.getDBname(),
			   bprops.getDBusern(),
			   bprops.getDBpasw());
			  // Auto-commit is off, so each record is committed explicitly right after it is
			  // written.
			  dbConnection.setAutoCommit(false);
			  statement = dbConnection.createStatement();
			  String query = "";
			  resultSet = statement.executeQuery(sqlStatement_a);
			  String databaseId = "";
			  if( resultSet.next() )
				  databaseId = resultSet.getString("DBID_NAME");
			  String paddedDatabaseId= "";
			  // Pads the id to three characters with leading spaces: "" becomes three spaces, "7"
			  // becomes "  7" and "AB" becomes " AB"; longer ids are sent unchanged.
			  if (databaseId.length() == 0 )
			  {
				  paddedDatabaseId = "   ";
				  logger.It("Datenbank scheind leehr zu sein",0);
			  }

			  if (databaseId.length() == 1 ) paddedDatabaseId = "  "+databaseId;
			  if (databaseId.length() == 2 ) paddedDatabaseId = " "+databaseId;
			  if (databaseId.length() > 2 )  paddedDatabaseId = databaseId;
			  
			  // The first request carries the installation name and the padded id; its
			  // updateSchwein flag decides whether the first user branch runs.
			  String ergb = Soapsemmed(outstr + bprops.getIname() + ", " + paddedDatabaseId + outstra,1);
			  logger.It(ergb,0);
			  if  (metaup_date(ergb) == 49)
			  {
	  			logger.It("updating Users",0);
				// The first page is requested with offset 0000.
				ergb = Soapsemmed(outstr1 + bprops.getIname() + ", 0000"  + outstr1a,1);
				logger.It(ergb,0);
	  			doctors = nurArzte(ergb);
	  			String[] d = zerklaubArzt(einArzt(doctors,position));
	  			logger.It("arzt: "+d[0]+" : "+d[1],0);
				// Loops until zerklaubArzt yields an empty id, which happens when the current page
				// has no entry at position or the request failed.
				while (!d[0].equals("")) 
	  			{
	  				// A known user name gets its password and USERPWC updated and is unlocked; an
	  				// unknown one is created by the stored procedure with nine values, leaving out
	  				// d[8].
	  				query = "SELECT * FROM SYS_USER WHERE USERNAME = ?";
					if( !existsBound(query, d[1]) )
					{
						String sqlUstatement =  sqlStatement_t + "?,?,?,?,?,?,?,?,?)";
						executeBound(sqlUstatement, d[0], d[1], d[2], d[3], d[4], d[5], d[6], d[7], d[9]);
						dbConnection.commit();	// - Transaktion d. save Seite
						position++ ;
						Etot++;
					}
					// wenn schon, UPdatesatz
					else
	  				{
						String sqlUstatement =  "UPDATE SYS_USER SET PASSWORT = ?,GESPERRT = 0,USERPWC = ? WHERE USERNAME = ?";
						
						logger.It("SYSUSER updatesql: "+sqlStatement_c + "***" + sqlStatement_c1 + d[9] + sqlStatement_c2 + d[1] + "'",0);
						executeBound(sqlUstatement, d[2], d[9], d[1]);
						dbConnection.commit();	// - Transaktion d. save Seite
						position++ ;
						Etot++;
	  				}
					// After ten entries position reaches 11, and the next page is requested with
					// the number processed so far; for example Etot = 11 sends " 10". position
					// then restarts at 1.
					if (position == 11)
					{
						
						String anzx = " "+(Etot-1);
					    ergb =  Soapsemmed(outstr1 + bprops.getIname() +","+ anzx + outstr1a,1);
						logger.It(ergb,0);
	  					doctors = nurArzte(ergb);
						//Nullstellen
						position = 1;
					}	
					d = zerklaubArzt(einArzt(doctors,position));
					logger.It("Arzt end: "+d[0],0);
	  			 }
				 // After the loop a closing request is sent with the padded id.
				 ergb = Soapsemmed(outstrl1 + bprops.getIname() +  ", " + paddedDatabaseId + outstrl1a,1);
				 logger.It(ergb,0);
			 }
			 else
			 {
				 // Otherwise a second status request decides whether to load users; this branch
				 // always calls the stored procedure and never checks for existing names.
				 ergb = Soapsemmed(outstru + bprops.getIname() +  ", " + paddedDatabaseId + outstru1,1);
				 logger.It(ergb,0);
				 if  (metaup_date(ergb) == 49)
		  		 {
		  			logger.It("updating Users",0);

					ergb = Soapsemmed(outstrul + bprops.getIname() + ", 0000"  + outstru1l,1);
					logger.It(ergb,0);
		  			doctors = nurArzte(ergb);
		  			String[] d = zerklaubArzt(einArzt(doctors,position));
		  			logger.It("arzt: "+d[0]+" : "+d[1],0);
	  				while (!d[0].equals("")) 
					{
						String sqlstr =  sqlStatement_t + "?,?,?,?,?,?,?,?,?)";
						// The log line masks the password with ***.
						logger.It(sqlStatement_t+d[0]+",'"+d[1]
							+"','***',"+d[3]+","+d[4]+","+d[5]+","+d[6]+",'"+d[7]+"',"+d[9]+")",0);
						executeBound(sqlstr, d[0], d[1], d[2], d[3], d[4], d[5], d[6], d[7], d[9]);
						dbConnection.commit();	// - Transaktion d. save Seite
						position++ ;
						Etot++;
						if (position == 11)
						{
							//anz der Exec als String 
							String anzx = ""+(Etot-1);
							// Pads the count to four characters: 10 becomes "  10" and 250 becomes
							// " 250"; 1000 and above are sent as they are.
							if((Etot-1)<100) anzx = "  "+(Etot-1);
							else if((Etot-1)<1000) anzx = " "+(Etot-1);
					     	ergb = Soapsemmed(outstrul + bprops.getIname() +","+ anzx + outstru1l,1);
							logger.It(ergb,0);
	  						doctors = nurArzte(ergb);
							//Nullstellen
							position = 1;
						}	
						d = zerklaubArzt(einArzt(doctors,position));
						logger.It("Arzt end: "+d[0],0);
	  				 }
				 ergb = Soapsemmed(outstrl1 + bprops.getIname() +  ", " + paddedDatabaseId + outstrl1a,1);
				 logger.It(ergb,0);
	  			}
			}
			
			logger.It("updating SH",0);
			// The slaughterhouse step is requested separately; its updatesh flag picks an
			// incremental update ('1') or a full reload ('2').
			ergb = Soapsemmed(outstrsh + bprops.getIname() +  ", " + paddedDatabaseId + outstrshl,1);
			logger.It(ergb,0);
			if (metaup_datesh(ergb) == 49)
			{	
				logger.It("nurupdate",0);
				try
				{
					position = 1;// neustart
					recordNumber = 1;
					//writables files
					BufferedWriter out = new BufferedWriter(new FileWriter(bprops.getLogDir()+"ASESTAT.TXT"));
					out.write("SchlachthofUpdate"+"\n");
					out.close();
					
   				 	logger.It("Schlachthof 1",0);
					// The first page uses " 0"; later pages send the running record number.
					String slaughterhouses = nurSchlachthof(Soapsemmed(outstrshd + bprops.getIname() +  " 0" + outstrshdl,1));
	   				logger.It("Schlachthof 2",0);
					String slaughterhouse = einSchl(slaughterhouses,position);
					logger.It("Schlachthof 3",0);
					String[] d = zerklaubSchl(slaughterhouse);
					logger.It("Schlachthof 4",0);
			
					while (!d[0].equals("")) {

						logger.It("Schlachthof 5",0);
						 // d[1] is cut to 59 characters and d[5] to 37 before binding.
						 if (d[1].length() > 59) d[1] = d[1].substring(0,59);
						 if (d[5].length() > 37) d[5] = d[5].substring(0,37);
						 
						 logger.It("Adresse: "+d[5],0);
						 logger.It("Adresse: "+d[6],0);
						
						String sqlUstatement =  sqlSchlStatement_e + "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
						String sqlsstatement =  sqlSchlStatement_s + "?";
						logger.It("sql select :"+sqlsstatement+" "+d[0],0);
						// An existing ID only gets NAME1 updated, while a new one is inserted with
						// all 16 values. A failure of either write is logged, and the loop goes on
						// with the next entry.
						if( existsBound(sqlsstatement, d[0]) ) 
						{
							String updatesctm = "UPDATE SCHLACHHOEFE SET NAME1 = ? WHERE ID = ?"; 
							logger.It("sql noch"+updatesctm,0);
						    try{
								executeBound(updatesctm, d[2], d[0]);
								dbConnection.commit();// - Transaktion d. save
							}catch (Exception ioe)
							{
								logger.It("sql update nicht moeglich",1);
							}
						}
						else
						{
							logger.It("sql esaSchl 1: "+sqlUstatement,0);
							if (!d[0].equals("")){
								try {
									// d is passed directly as the varargs array, binding its 16
									// slots to the 16 placeholders in order.
									executeBound(sqlUstatement, d);
									logger.It("sql esa 2",0);
									dbConnection.commit();	// - Transaktion d. save Seite
									}catch (Exception ioe)
							 		{
					  					logger.It("sql error"+sqlUstatement,1);
							 		}
							}
						}
						position++ ;
						recordNumber++;
						// recordNumber is 11 after ten entries, so the second page is requested
						// with " 11".
						if (position == 11 )
						{
							slaughterhouses = nurSchlachthof(Soapsemmed(outstrshd + bprops.getIname() + " "+recordNumber + outstrshdl,1));
							position = 1;
						}
						
						 d = zerklaubSchl(einSchl(slaughterhouses,position));
					 			
					}
							
					ergb = Soapsemmed(outstrshe + bprops.getIname() +  ", " + paddedDatabaseId + outstrshel,1);
				}
				catch (Exception e)	
				{
					 // Any failure in the load, including one while parsing, writes the fatal
					 // marker and ends metaup; the outer finally still closes the connection.
					 try {
						BufferedWriter out = new BufferedWriter(new FileWriter(bprops.getLogDir()+"ASESTAT.TXT"));
						out.write("FATAL SCHL ERROR"+"\n");
						out.close();
					}catch (Exception ex)
					{
						return "Fatal error";
					 	
					}
					return "Fatal error";

				}
				
				//writables files
				try
				{
					BufferedWriter out = new BufferedWriter(new FileWriter(bprops.getLogDir()+"ASESTAT.TXT"));
					out.write("Done"+"\n");
					out.close();
				}
				catch (Exception e) 
				{
				}
				logger.It("del-load",0);
				// The incremental path returns here, so the checks below only run when the
				// incremental branch did not.
				return "done";
			 }
			
			 // The full reload fetches the first page, then deletes all rows and inserts every
			 // entry; unlike the incremental path, a failed insert aborts the whole load through
			 // the catch.
			 if (metaup_datesh(ergb) == 50)
			{
				try
				{
					
					position = 1;// neustart
					int fullRecordNumber = 1;
					BufferedWriter out = new BufferedWriter(new FileWriter(bprops.getLogDir()+"ASESTAT.TXT"));
					out.write("SchlachthofUpdate"+"\n");
					out.close();
					
   				 	logger.It("Schlachthof 1",0);
					String slaughterhouses = nurSchlachthof(Soapsemmed(outstrshd + bprops.getIname() +  " 0" + outstrshdl,1));
	   				logger.It("Schlachthof 2",0);
					String slaughterhouse = einSchl(slaughterhouses,position);
					logger.It("Schlachthof 3",0);
					String[] d = zerklaubSchl(slaughterhouse);
					logger.It("Schlachthof 4",0);
			
					String sqlsstatement =  sqlSchlStatement_t;
					resultSet = null;
					// The delete runs on the shared Statement and is committed on its own, so the
					// rows stay deleted if a later insert fails.
					statement.executeUpdate(sqlsstatement);
					dbConnection.commit();	// - Transaktion d. save Seite
					
					
					while (!d[0].equals("")) {

						logger.It("Schlachthof 5",0);
						 if (d[1].length() > 59) d[1] = d[1].substring(0,59);
						 if (d[5].length() > 37) d[5] = d[5].substring(0,37);
						 
						 logger.It("Adresse: "+d[5],0);
						 logger.It("Adresse: "+d[6],0);
						
						String sqlUstatement =  sqlSchlStatement_e + "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
						logger.It("sql esaSchl 1: "+sqlUstatement,0);
						if (!d[0].equals("")){
							executeBound(sqlUstatement, d);
							logger.It("sql esa 2",0);
						
							dbConnection.commit();	// - Transaktion d. save Seite
										
						}
					 
						// fullRecordNumber plays the same role as recordNumber: it is 11 after ten
						// inserts and is sent as the offset of the next page.
						position+= 1;
						fullRecordNumber = fullRecordNumber + 1;
						if (position == 11) 
						{
							slaughterhouses = nurSchlachthof(Soapsemmed(outstrshd + bprops.getIname() +  " " + fullRecordNumber + outstrshdl,1));
							position = 1;
						}
						d = zerklaubSchl(einSchl(slaughterhouses,position));
					}
							
					ergb = Soapsemmed(outstrshe + bprops.getIname() +  ", " + paddedDatabaseId + outstrshel,1);
				}
				catch (Exception e)	
				{
					 try {
						BufferedWriter out = new BufferedWriter(new FileWriter(bprops.getLogDir()+"ASESTAT.TXT"));
						out.write("FATAL SCHL ERROR"+"\n");
						out.close();
					}catch (Exception ex)
					{
						return "Fatal error";
					 	
					}
					return "Fatal error";

				}
				
				//writables files
				try
				{
					BufferedWriter out = new BufferedWriter(new FileWriter(bprops.getLogDir()+"ASESTAT.TXT"));
					out.write("Done"+"\n");
					out.close();
				}
				catch (Exception e) 
				{
				}
				logger.It("del-load",0);
			 }
			// Checked against whatever response ergb holds at this point; on a match, a closing
			// request is sent.
			if (metaup_datesh(ergb) == 51)
			{
				ergb = Soapsemmed(outstrshe + bprops.getIname() +  ", " + paddedDatabaseId + outstrshel,1);

			}
			// Returns "Done" whether or not anything was loaded.
			return "Done";
		} catch (Exception e) {
			logger.It("Error metaupdate: "+e,1);
			return "Done";
		 }
		 finally
		 {
			// Closes the shared statement and connection; errors while closing are ignored.
			try { if (statement != null) statement.close(); if (dbConnection != null) dbConnection.close(); } catch (Exception ec) {}
		 }
    }
				

	/**
	 * Starts a sync only when the first line of ASESTAT.TXT is "Done"; a missing or unreadable
	 * file leaves statsuch empty, and nothing happens.
	 */
	@Override
	public void run(){

		String statsuch = "";
		DBprops bprops = new DBprops("DBvis.ini","DBVIS");
		try{
			File inFile = new File(bprops.getLogDir()+"ASESTAT.TXT");
			FileInputStream fin = new FileInputStream(inFile);
			BufferedInputStream bin = new BufferedInputStream(fin);
			DataInputStream in = new DataInputStream(bin);
			// DataInputStream.readLine reads up to a line end and treats each byte as one char.
			statsuch = in.readLine();
			in.close();
		} 
	 	catch (Exception e)	
 			{
 			}

  		if("Done".equals(statsuch))
  		{
   		  //writables files
	  		try{
	  			// Writing "getuser" before metaup means any run that reads the file after this
	  			// write sees a value other than "Done" and skips.
	  			BufferedWriter out = new BufferedWriter(new FileWriter(bprops.getLogDir()+"ASESTAT.TXT"));
	  			out.write("getuser"+"\n");
	  			out.close();
	  		}
	  		catch (Exception e) 
			{
	   		}
	 		// metaup may leave "Done" or "FATAL SCHL ERROR" in the file; either way it is then
	 		// overwritten with "Done", so the next run goes ahead.
	 		metaup();
	 		//writables files 
	 		try{BufferedWriter out = new BufferedWriter(new FileWriter(bprops.getLogDir()+"ASESTAT.TXT"));
		   		out.write("Done"+"\n");
		   		out.close();
		   	}catch (Exception e) 
			{
		   	}
		}

	}
}
