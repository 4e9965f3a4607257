/*
 * Syncs a local Firebird database with a remote SOAP service: Soapsemmed posts envelopes built
 * from a fixed prefix, an identifier with arguments and a fixed suffix, and the helpers cut
 * answers apart with indexOf and substring on escaped tags. DBSemmedupdate picks a job by mode
 * string: "1" fills TIERAERZTE and VET_KENNZEICHEN, "2" zeroes and reloads LIEFERANTEN AMA values
 * page by page, "3" blanks and resets FORWARD and CODE, and "8" only reports a status.
 * DBSemmedupdateone with "1" saves one BBAUER entry to bauer.dat and bliste.xml, and with "2"
 * stores bauer.dat, so "1" must run first. The JDBC fields are shared, and each database method
 * overwrites them.
 */
package sytedex;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.firebirdsql.jdbc.FBDriver;

public class semmedupdate {
    
    Socket socket;

    
    String databaseURL = "jdbc:firebirdsql:localhost/3050:/ib_db/SDE3.GDB";
    String DBAgentur = "";
    
    // Datenbank Login
    String user = "sysdba";
    String password = "masterkey";
    String kontrollst = "" ;    	
    	
    // Datenbank Treiber
    String driverName = "org.firebirdsql.jdbc.FBDriver";
   
    // String Statics fuer Datenbank
    
    String sqlStatement_t =      "select * from TIERAERZTE where TANR = "       ;
    /**
     * Closes the value list of the TIERAERZTE insert in mode 1, and the text written to the log
     * just before that insert loop.
     */
    String sqlStatement_t1 =        ")"                                             ;
    /**
     * Callers append the number checked by sqlZahl without quotes, so the id comparison is
     * numeric.
     */
    String sqlStatement_t_v =    "select * from VET_KENNZEICHEN where id = "        ;
    						  
    /**
     * Mode 1 appends the number unquoted, then the escaped name in quotes, then the number again
     * as quoted text for CHCVA, and finally sqlStatement_t1.
     */
    String sqlStatement_t2 =     "insert into TIERAERZTE (TANR,TANAME,CHCVA) VALUES ("           ;
    /**
     * Closes the quoted name opened by sqlStatement_t22 or sqlStatement_t22_v1; the caller then
     * appends the ID column of the row just found, so the update hits that row only.
     */
    String sqlStatement_t22a =   "' where id = "                                                ;
    /**
     * Followed by the escaped name and sqlStatement_t22a, giving an update of one TIERAERZTE row
     * by its ID.
     */
    String sqlStatement_t22 =    "update TIERAERZTE set TANAME = '" ;    
    
    /**
     * Only used for numbers below 100; the caller appends the number unquoted and the quoted name.
     */
    String sqlStatement_t2_v1 =     "insert into VET_KENNZEICHEN (ID,BEZEICHNUNG) VALUES ("           ;
    /**
     * Completed with the escaped name, sqlStatement_t22a and the ID of the VET_KENNZEICHEN row
     * found by sqlStatement_t_v.
     */
    String sqlStatement_t22_v1 =    "update VET_KENNZEICHEN set BEZEICHNUNG = '"                  ;    
    
    String sqlStatement_t2B =       "') order by SCHLACHNUMMERO, SFU_KLASSTIDO desc";                    
    String sqlStatement_t2D =     "select * from sfu_send_tier_fus('";                    
    String sqlStatement_t2E =         "') order by SCHLACHNUMMERO, SFU_KLASSTIDO desc";                    
                    
    String sqlStatement_t3 =     "update sfu_sendebkb set STATUS = 'S',ERRORMSG ="               ;
    String sqlStatement_t3a =    "update sfu_sendebkb set STATUS = 'E',ERRORMSG ="               ;
    String sqlStatement_t3aa =    " where id = "                           ;
    String sqlStatement_t4 =     "select * from SFU_SENDLABOR where BKB = "                      ;
    // SQL Satement für Ama Update
    String sqlamaStatement_t = "update LIEFERANTEN set AMA = 0,AMA_SCHWEIN = 0,AMA_RIND = 0,AMA_KALB = 0,AMA_LAMM = 0";
    /**
     * Callers append the escaped LFBIS and a closing quote, so the lookup matches one supplier
     * number as text.
     */
    String sqlamaStatement_tb = "select * from LIEFERANTEN where LFBIS = '";
    /**
     * Callers append five sqlZahl values for AMA, ama_schwein, ama_rind, ama_kalb and ama_lamm and
     * a where clause on LFBIS; no other column of an existing row changes.
     */
    String sqlamaStatement_tc = "update LIEFERANTEN set AMA = ";
    /**
     * Values are appended in column order: zerklaubBauer slots 0 and 2 to 12 as quoted text, then
     * slots 1 and 15 to 18 unquoted as the five AMA numbers, then slot 19 quoted for REGION, which
     * makes 18 values.
     */
    String sqlamaStatement_td = "insert into LIEFERANTEN (LFBIS,TITEL,NAME1,NAME2,ADRESSE,PLZ,ORT,LAND,TELEFON,FAX,EMAIL,FORWARD,AMA,AMA_SCHWEIN,AMA_RIND,AMA_KALB,AMA_LAMM,REGION)"
    +	                      "VALUES ('";
    // Sql-Statements für Styria-Abfrage Table Field FORWARD Fuellen
    String sqlstyStatement_t = "update LIEFERANTEN set FORWARD ='',CODE=''";    
             
    /**
     * Completed with the escaped bringid value, a closing quote and a where clause on LFBIS;
     * FORWARD always gets the same fixed text.
     */
    String sqlstyStatement_tc = "update LIEFERANTEN set FORWARD = 'STYRIABRID', CODE = '";
    
    // deklarieren des Datenbank_treibers
    Driver d = null;
    /**
     * Shared by resetAma, resetSty, DBSemmedupdateone and DBSemmedupdate; each opens a new
     * connection into c and s, so these methods must not run at the same time on one instance.
     */
    Connection c = null;
    Statement s = null;
    ResultSet rs = null;

    Driver da = null;
    Connection ca = null;
    /**
     * Second statement used by modes 1 to 3 for updates and inserts, while s keeps running the
     * lookups.
     */
    Statement sa = null;
    ResultSet rsa = null;

    Driver da1 = null;
    Connection ca1 = null;
    Statement sa1 = null;
    ResultSet rsa1 = null;
    
   // Schickt einzuhaltende Strukturen an das Semmed-Soap-Protokoll
   
   // String outstr für Tierarzte Update 
    String outstr="<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        +"<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" "
        +"xmlns:ns1=\"urn:xmethods-sde-quotes\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
        +"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" "
        +"SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
        +"<SOAP-ENV:Body><ns1:getQuote><symbol xsi:type=\"xsd:string\">XMLT";    
    // Kennnummer des SFU-Betriebs anhängen
    String outstra="</symbol></ns1:getQuote></SOAP-ENV:Body></SOAP-ENV:Envelope>";

    // String outstr1 für die Statusabfrage
    String outstr1="<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        +"<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" "
        +"xmlns:ns1=\"urn:xmethods-sde-quotes\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
        +"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" "
        +"SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
        +"<SOAP-ENV:Body><ns1:getQuote><symbol xsi:type=\"xsd:string\">XMLSH";    
    // Kennnummer des SFU-Betriebs anhängen
    String outstr1a="</symbol></ns1:getQuote></SOAP-ENV:Body></SOAP-ENV:Envelope>";

    // String outstrl1 für die Statusabfrage vor dem Lieferanten-Update
    String outstrl1="<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        +"<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" "
        +"xmlns:ns1=\"urn:xmethods-sde-quotes\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
        +"xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" "
        +"SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
        +"<SOAP-ENV:Body><ns1:getQuote><symbol xsi:type=\"xsd:string\">H";    
    // Kennnummer des SFU-Betriebs anhängen
    String outstrl1a="</symbol></ns1:getQuote></SOAP-ENV:Body></SOAP-ENV:Envelope>";
      
    // Holt die Bauerndaten seitenweise vom SEMMED-Soap-Server
    String outstrl="<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "xmlns:ns1=\"urn:xmethods-sde-quotes\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
            	+ "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" "
                + "SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
                + "<SOAP-ENV:Body><ns1:getQuote><symbol xsi:type=\"xsd:string\">T";    
    // Kennnummer des SFU-Betriebs anhängen
    String outstrla="</symbol></ns1:getQuote></SOAP-ENV:Body></SOAP-ENV:Envelope>";

    // Abschlussmeldung nach dem Update
    String outstrdu="<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
                + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "xmlns:ns1=\"urn:xmethods-sde-quotes\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
                + "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" "
                + "SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
                + "<SOAP-ENV:Body><ns1:getQuote><symbol xsi:type=\"xsd:string\">C";    
    // Kennnummer des SFU-Betriebs anhängen
    String outstrdua="</symbol></ns1:getQuote></SOAP-ENV:Body></SOAP-ENV:Envelope>";

   // Holt die Daten eines einzelnen Bauern vom Server
    String outstrl2="<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
        + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" "
        + "xmlns:ns1=\"urn:xmethods-sde-quotes\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
        + "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" "
        + "SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
        + "<SOAP-ENV:Body>"
        + "<ns1:getQuote><symbol xsi:type=\"xsd:string\">S";    
    // Kennnummer des SFU-Betriebs anhängen
    String outstrl2a="</symbol></ns1:getQuote></SOAP-ENV:Body></SOAP-ENV:Envelope>";
  
    /**
     * Script paths appended to host and organisation by Soapsemmed: this one for Stype 1,
     * serverl.php for Stype 2, serverlsty.php for Stype 3 and serversoft.php for Stype 8.
     */
    static final String SOAP_server = "/server.php";
    static final String SOAP_serverl = "/serverl.php";
    static final String SOAP_serverSty = "/serverlsty.php";
    static final String SOAP_soft = "/serversoft.php";
    
    /**
     * Sent as the SOAPAction header; the inner double quotes are part of the header value.
     */
    static final String  SOAP_ACTION_A      = "\"urn:xmethods-sde-quotes\"";

    // Verdoppelt einfache Hochkommas, damit Werte sicher in SQL-Textliterale passen
    private static String sqlText(String wert) {
        // Each single quote is doubled, so Hof's becomes Hof''s inside a '...' literal. Null is
        // returned unchanged, and string concatenation then writes the four letters null into the
        // statement.
        return wert == null ? null : wert.replace("'", "''");
    }

    // Prueft, dass ein Wert eine Zahl ist, bevor er ohne Hochkommas ins SQL kommt
    private static String sqlZahl(String wert) {
        // The BigDecimal is built only to test the text: "12" and " 3 " pass, while "", "x" or
        // "1;2" throw NumberFormatException, which ends the caller's statement in its catch block
        // before anything is sent to the database.
        if (wert != null) {
            new BigDecimal(wert.trim());
        }
        // The untrimmed original is returned, not the parsed number; null also passes through and
        // prints as null in the SQL text.
        return wert;
    }

    // Schickt Soap-Meldungen nach Semmed, Stype waehlt das Serverskript
    
    public String Soapsemmed(String strto,int Stype) {
    
    	Logger logger = new Logger("to-semmed.log"); 
        DBprops  bprops = new DBprops("DBvis.ini","DBVIS"); 
        // A setting of "1" selects https and any other value selects http.
        String soaphtml =bprops.getSoaphtml();
        if (Stype==1) {
            if (soaphtml.equals("1")) {
                soaphtml="https://" + bprops.getSemmedSoap()+bprops.getOrgani()+SOAP_server; 	  
            }else {
                soaphtml="http://" + bprops.getSemmedSoap()+bprops.getOrgani()+SOAP_server; 
            }
        }else   if (Stype==2) {	   
            if (soaphtml.equals("1")) {
                soaphtml="https://" + bprops.getSemmedSoap()+bprops.getOrgani()+SOAP_serverl; 	   
                logger.It("Soap ip: "+soaphtml,0);
            }else {
                soaphtml="http://" + bprops.getSemmedSoap()+bprops.getOrgani()+SOAP_serverl;
            }
        }else   if (Stype==3) {
            if (soaphtml.equals("1")) {
                soaphtml="https://" + bprops.getSemmedSoap()+bprops.getOrgani()+SOAP_serverSty; 		   
            }else {
                soaphtml="http://" + bprops.getSemmedSoap()+bprops.getOrgani()+SOAP_serverSty;
            }	   
        } else   if (Stype==8) {
            if (soaphtml.equals("1")) {
                soaphtml="https://" + bprops.getSemmedSoap()+bprops.getOrgani()+SOAP_soft; 		   
                logger.It("Soap ip: "+soaphtml,0);   		   
            }else {
                soaphtml="http://" + bprops.getSemmedSoap()+bprops.getOrgani()+SOAP_soft;
            }
        } else logger.It("Soap ip: nix noch",0);
        try{
	  	logger.It("Sende to Semmed Server: "+soaphtml,0);
	    HttpURLConnection hc=(HttpURLConnection)new URL(soaphtml).openConnection();
	    // Output must be enabled before getOutputStream, or the POST body cannot be written.
	    hc.setDoOutput(true);
	    hc.setDoInput(true);
	    hc.setRequestMethod("POST"); 		  
	    hc.setRequestProperty("SOAPAction", SOAP_ACTION_A); 		  
            hc.setRequestProperty("User-Agent","PHP SOAP 0.1");
            hc.setRequestProperty("Content-Type","text/xml; charset=utf-8");
            OutputStream os = hc.getOutputStream();
            Writer wout = new OutputStreamWriter(os);
            wout.write(strto);
        wout.flush();
        // Closing the writer finishes the request body; getInputStream then sends the request and
        // reads the reply, and it throws IOException on an HTTP error status, which lands in the
        // catch below.
        wout.close();
		      
        InputStream is = hc.getInputStream();
        int rint;
        StringBuffer response = new StringBuffer();
        // Every reply is also copied to soapSemmed.tmp in the working directory, replacing the
        // previous copy.
        FileOutputStream fd = new FileOutputStream("soapSemmed.tmp");
        while((rint=is.read())!=-1) {
         	// Each byte becomes one char, so a multi-byte UTF-8 character turns into several
         	// chars; the parsers only look for ASCII tag text.
         	response.append((char)rint); fd.write(rint);
        }
	    fd.close();
	    is.close();
        return response.toString();
    } catch (Exception e) {
        logger.It("Send Semmed error: "+e.getMessage(),0); 
        // A single space marks failure: semmedgetSoap yields 0 for it, and the paging loops
        // compare against " " to decide on a retry.
        return " ";
    }
    }
    
    // Liest den Status (1, 2 oder 4) aus der Rueckmeldung von Semmed
    private int semmedgetSoap(String hstr) {
        // indexOf gives -1 when the tag is absent, and -1 + 18 is 17, so ein != 17 means the tag
        // was found. 18 is the length of "schlupdate&amp;gt;", so ein points at the status
        // character. Only that one character counts: "1", "2" and "4" are returned, and anything
        // else gives 0, including the " " that Soapsemmed returns on failure.
        int ein=hstr.indexOf("schlupdate&amp;gt;")+18;
        int gefund=0;
        if (ein!=17) {
            // If the tag is the last text in the answer, ein+1 runs past the end and substring
            // throws; every caller calls this inside a try block.
            String estatus = hstr.substring(ein,ein+1);
            if (estatus.equals("1")) {gefund=1;}
            if (estatus.equals("2")) {gefund=2;}
            if (estatus.equals("4")) {gefund=4;}
        }
        return gefund;
    }
    
    // Zerlegt das Paket in die Aerzte und liefert Name und Nummer des Arztes Nr. anzarzt
    private String[] getTierarzte(String strg,int anzarzt) {
        // Finds the anzarzt-th Tierarzt and Nummer entries by counting matches from the start;
        // anzarzt is 1-based, and anzarzt 0 skips both loops and returns two empty strings.
        int ein=0;
        int aus=0;
        String astr[]={"",""};
        for (int i=0;i<anzarzt;i++) {
            // The closing text "&amp;lt;/Tierarzt" has 17 characters, so adding 18 moves aus past
            // the previous closing tag before the next search. With anzarzt 2, the second pass
            // finds the second opening and closing tags, and the name between them is returned.
            if (i>0) {aus=aus+18; }
            // 19 is the length of "lt;Tierarzt&amp;gt;"; after a hit, ein sits just after that
            // tag, so the next search finds the following entry.
            ein=strg.indexOf("lt;Tierarzt&amp;gt;",ein)+19;
            aus=strg.indexOf("&amp;lt;/Tierarzt",aus);
        } 
        // A missing tag on the last pass leaves ein at -1 + 19 = 18, so slot 0 stays "", which is
        // the end signal for the loop in DBSemmedupdate.
        if(ein>18) {
            astr[0]=strg.substring(ein,aus);
        }
        aus=0;
        ein=0;
        for (int i=0;i<anzarzt;i++) {
            // The closing text "&amp;lt;/Nummer" is 15 characters long, so aus moves exactly to
            // its end before searching again.
            if (i>0) {aus=aus+15; }
            // 17 is the length of "lt;Nummer&amp;gt;"; a miss gives 16, which the check below
            // rejects.
            ein=strg.indexOf("lt;Nummer&amp;gt;",ein)+17;
            aus=strg.indexOf("&amp;lt;/Nummer",aus);
        }	
        if(ein>16) {
            astr[1]=strg.substring(ein,aus);
        } 
    return astr; 
    }
    
    // Leert vor dem Ama-Update die Ama-Werte in der Tabelle Lieferanten
    public boolean resetAma(DBprops bprops) {      
      
        // Logdatei
        Logger logger = new Logger("to-semmed.log");                                    	

        // Login zur Database 
    	try {
            // Creating an FBDriver loads that class, and JDBC drivers register with DriverManager
            // when loaded; getDriver then finds the driver for the configured URL and replaces d.
            d = new FBDriver();
            d= DriverManager.getDriver(bprops.getDBname());
            c= DriverManager.getConnection(bprops.getDBname(), bprops.getDBusern(), bprops.getDBpasw());
            // With auto-commit off, the reset takes effect only at the commit below.
            c.setAutoCommit(false); 
            s = c.createStatement();
            // The statement has no where clause, so all five AMA columns become 0 in every
            // LIEFERANTEN row; suppliers that mode 2 does not receive keep these zeros.
            s.executeUpdate(sqlamaStatement_t);    
            c.commit();	
        	s.close();
            c.close();
        }
        catch(Exception e) {
         // Returning false makes mode 2 skip the whole supplier load.
         logger.It("Datpase open error: "+e.getMessage(),1);
         return false;
         }
         return true;	
        }        

    // Leert vor dem Styria-Update FORWARD und CODE in der Tabelle Lieferanten
    private boolean resetSty(DBprops bprops) {      
      
        // Logdatei
        Logger logger = new Logger("to-semmed.log");                                    	

        // Login zur Database 
    	try {
            d = new FBDriver();
            d= DriverManager.getDriver(bprops.getDBname());
            c= DriverManager.getConnection(bprops.getDBname(), bprops.getDBusern(), bprops.getDBpasw());
            c.setAutoCommit(false); 
            s = c.createStatement();
            // Blanks FORWARD and CODE in every row; mode 3 only sets them again for suppliers the
            // server sends and that already exist.
            s.executeUpdate(sqlstyStatement_t);    
            c.commit();	
        	s.close();
            c.close();
        }
        catch(Exception e) {
         logger.It("Datpase open error: "+e.getMessage(),1);
         return false;
         }
         return true;	
        }    
    
    // Schneidet den bbauer-Block aus der Antwort
    private String getNurBauer(String bstr) {
        int ein=0;
        int aus=0;
        // 17 is the length of "lt;bbauer&amp;gt;". If either tag is missing, ein is 16 or aus is
        // -1, and substring throws.
        ein=bstr.indexOf("lt;bbauer&amp;gt;")+17;
        aus=bstr.indexOf("&amp;lt;/bbauer");
        // The result is the text inside the lowercase bbauer tag. indexOf is case-sensitive, so
        // the uppercase BBAUER entries inside it are not matched here; getsingleBauer splits them.
        return bstr.substring(ein,aus);
    }

    // Zerhackt String Bauern und liefert die Nummer X 
    private String getsingleBauer(String tstr,int bpos) {
        // bpos is 1-based: 1 gives the first entry and 3 the third, and 0 skips the loop, so ein
        // stays 0 and "" is returned.
        int ein=0;
        int aus=0;
        Logger logger = new Logger("to-semmed.log");
        for (int i=0;i<bpos;i++) {
            if (i>0) {aus=aus+16; }
            // 17 is the length of "lt;BBAUER&amp;gt;". aus skips 16 past the 15-character closing
            // text of the previous entry. A missing entry leaves ein at 16, so "" is returned, and
            // callers treat that as the end of the page.
            ein=tstr.indexOf("lt;BBAUER&amp;gt;",ein)+17;
            aus=tstr.indexOf("&amp;lt;/BBAUER",aus);
        }
        if(ein>17) {
            return tstr.substring(ein,aus); 
        }else{
            return "";
        }  
    }

	// Ersetzt die Umlaut-Entities durch die Umlaute
        private String entitiesToUmlauts(String orgstr) {
                // replaceAll takes a regular expression, but these patterns contain no special
                // regex characters, so each matches its text literally; entity codes not listed
                // here stay in the text.
                String destr =orgstr.replaceAll("&amp;#214","Ö");
                destr =destr.replaceAll("&amp;#196","Ä");
                destr =destr.replaceAll("&amp;#228","ä");
                destr =destr.replaceAll("&amp;#252","ü");
                destr =destr.replaceAll("&amp;#220","Ü");
                destr =destr.replaceAll("&amp;#246","ö");
                destr =destr.replaceAll("&amp;#223","ß");
        return destr; 
    }

    // Zerhackt String Bauern und liefert Styria Daten
        private String[] zerklaubstyBauer(String bstr) {
        int ein=0;
        int aus=0;
        Logger logger = new Logger("to-semmed.log");

        // Only slots 0 to 3 are filled: blfbis, bnname, bstyid and bringid. If blfbis is absent,
        // all four are "". Otherwise the other three tags must be present or substring throws; 18
        // is the length of "lt;bringid&amp;gt;".
        String[] Bstr = new String[20];
        // 17 is the length of "lt;blfbis&amp;gt;", so a missing tag gives 16 and selects the empty
        // result.
        ein=bstr.indexOf("lt;blfbis&amp;gt;")+17;
        aus=bstr.indexOf("&amp;lt;/blfbis");
        if(ein > 16) {
            Bstr[0] = bstr.substring(ein,aus);
            Bstr[1] = bstr.substring(bstr.indexOf("lt;bnname&amp;gt;")+17,bstr.indexOf("&amp;lt;/bnname"));
            Bstr[2] = bstr.substring(bstr.indexOf("lt;bstyid&amp;gt;")+17,bstr.indexOf("&amp;lt;/bstyid"));  
            Bstr[3] = bstr.substring(bstr.indexOf("lt;bringid&amp;gt;")+18,bstr.indexOf("&amp;lt;/bringid"));  
        } else {
            Bstr[0] = ""; 
            Bstr[1] = "";
            Bstr[2] = "";
            Bstr[3] = "";
        } 
        // Slots 4 to 19 are never assigned and stay null; mode 3 reads only slots 0 and 3.
        return Bstr;        
    }


    // Zerhackt String Bauern
        private String[] zerklaubBauer(String bstr) {
        int ein=0;
        int aus=0;
        Logger logger = new Logger("to-semmed.log");

        // Twenty slots, indexed as the insert in sqlamaStatement_td expects. Slot 14 is never
        // assigned and stays null, and when blfbis is missing only slots 0 to 3 are set to "",
        // leaving the rest null.
        String[] Bstr = new String[20];
        ein=bstr.indexOf("lt;blfbis&amp;gt;")+17;
        aus=bstr.indexOf("&amp;lt;/blfbis");
        // ein is -1 + 17 = 16 when blfbis is absent, so more than 16 means the tag was found.
        if(ein > 16) {
            Bstr[0] = bstr.substring(ein,aus);
            // Fields read without an ein < aus check must be present, or substring throws and the
            // caller's catch ends its work; 15 is the length of "lt;bama&amp;gt;".
            Bstr[1] = bstr.substring(bstr.indexOf("lt;bama&amp;gt;")+15,bstr.indexOf("&amp;lt;/bama"));  
            ein= bstr.indexOf("lt;btitel&amp;gt;")+17;
            aus= bstr.indexOf("&amp;lt;/btitel");
            // The optional fields use this check: a missing tag gives ein = offset - 1 and aus =
            // -1, and an empty tag gives ein == aus, so in both cases the default is used. Titel
            // defaults to a single space and the other optional fields default to "".
            if(ein < aus) {
                Bstr[2] = bstr.substring(ein,aus);
            } else {
                Bstr[2] = " ";
            }
            Bstr[3] = bstr.substring(bstr.indexOf("lt;bnamea&amp;gt;")+17,bstr.indexOf("&amp;lt;/bnamea"));
            Bstr[4] = bstr.substring(bstr.indexOf("lt;bnameb&amp;gt;")+17,bstr.indexOf("&amp;lt;/bnameb"));
            Bstr[5] = bstr.substring(bstr.indexOf("lt;badresse&amp;gt;")+19,bstr.indexOf("&amp;lt;/badresse"));
            // Only the address and the place (slot 7) get entity replacement.
            Bstr[5] = entitiesToUmlauts(Bstr[5]);        
            Bstr[6] = bstr.substring(bstr.indexOf("lt;bplz&amp;gt;")+15,bstr.indexOf("&amp;lt;/bplz"));
            ein = bstr.indexOf("lt;bort&amp;gt;")+15;
            aus = bstr.indexOf("&amp;lt;/bort");
            if(ein < aus) {
                Bstr[7] = entitiesToUmlauts(bstr.substring(ein,aus));               	
            } else {
                Bstr[7] = "";
            }
            ein = bstr.indexOf("lt;bland&amp;gt;")+16;
            aus = bstr.indexOf("&amp;lt;/bland");
            if(ein < aus) {
                Bstr[8] = bstr.substring(ein,aus);               	
            } else {
                Bstr[8] = "";
            }
            ein = bstr.indexOf("lt;btelefon&amp;gt;")+19;
            aus = bstr.indexOf("&amp;lt;/btelefon");
            if(ein < aus) {
                Bstr[9] = bstr.substring(ein,aus);               	
            } else {
                Bstr[9] = "";
            }
            ein = bstr.indexOf("lt;bfax&amp;gt;")+15;
            aus = bstr.indexOf("&amp;lt;/bfax");            
            if(ein < aus) {
                Bstr[10] = bstr.substring(ein,aus);               	
            } else {
                Bstr[10] = "";
            }
            ein = bstr.indexOf("lt;bemail&amp;gt;")+17;
            aus = bstr.indexOf("&amp;lt;/bemail");            
            if(ein < aus) {
                Bstr[11] = bstr.substring(ein,aus);               	
            } else {
                Bstr[11] = "";
            }
            // Each offset is the length of its opening tag text: 19 for bforward, 18 for bnummer
            // and bregion, and 20 for the four bama_ subfields.
            Bstr[12] = bstr.substring(bstr.indexOf("lt;bforward&amp;gt;")+19,bstr.indexOf("&amp;lt;/bforward"));
            Bstr[13] = bstr.substring(bstr.indexOf("lt;bnummer&amp;gt;")+18,bstr.indexOf("&amp;lt;/bnummer"));
            Bstr[15] = bstr.substring(bstr.indexOf("lt;bama_schw&amp;gt;")+20,bstr.indexOf("&amp;lt;/bama_schw"));
            Bstr[16] = bstr.substring(bstr.indexOf("lt;bama_rind&amp;gt;")+20,bstr.indexOf("&amp;lt;/bama_rind"));
            Bstr[17] = bstr.substring(bstr.indexOf("lt;bama_kalb&amp;gt;")+20,bstr.indexOf("&amp;lt;/bama_kalb"));
            Bstr[18] = bstr.substring(bstr.indexOf("lt;bama_lamm&amp;gt;")+20,bstr.indexOf("&amp;lt;/bama_lamm"));
            Bstr[19] = bstr.substring(bstr.indexOf("lt;bregion&amp;gt;")+18,bstr.indexOf("&amp;lt;/bregion"));
        }else {
            Bstr[0] = ""; 
            Bstr[1] = "";
            Bstr[2] = "";
            Bstr[3] = "";
        } 
        return Bstr;        
    }
    
    // Einzel-Bauer holen (1) bzw. in die Datenbank schreiben (2)
    public String DBSemmedupdateone(String ostr,String Bnummer) {
    	
        // CRLF line breaks in bliste.xml.
        String newl="\r\n";
    	
        Logger logger = new Logger("to-semmed.log");                        	 
        DBprops bprops = new DBprops("DBvis.ini","DBVIS");
        logger.It("Binim DBsemmedupdateone: "+Bnummer,0); 

            // Initialisiert Treiber fuer Datenbankzugriff
        if(ostr.equals("1")){
            try {
        	Class.forName(driverName);
               }
            catch(ClassNotFoundException e) {
                logger.It("Firebird JCCA-JDBC driver not found in class path",1);                                  
                logger.It("No driver: "+e.getMessage(),1);
            }

            try {
                // Bauernummer anhaengen
                logger.It("Soapout: "+outstrl2+bprops.getIname()+" "+Bnummer+" 00000"+outstrl2a,0);                  
                // The symbol element holds the S from the prefix, getIname(), a space, Bnummer and
                // " 00000"; it is sent to the Stype 2 script.
                String strtot =Soapsemmed(outstrl2+bprops.getIname()+" "+Bnummer+" 00000"+outstrl2a,2);
                logger.It("Soapin: "+strtot,0);
                // Only the first BBAUER entry is kept. If Soapsemmed failed and returned " ",
                // getNurBauer throws, the catch logs the error, and neither file is rewritten.
                String bbauerstr=getsingleBauer(getNurBauer(strtot),1);
                 // Deleting first means the append-mode writer starts empty, so bauer.dat holds
                 // just this entry; step "2" reads it back later.
                 new File("bauer.dat").delete();
                     FileWriter fstrb = new FileWriter("bauer.dat",true); 
                     fstrb.write(bbauerstr,0,bbauerstr.length());
                     fstrb.close();  
                String Bstr[] = zerklaubBauer(bbauerstr);
                //   Schreibe jetzt das ganze in die Blatt-sicht Datei
                new File("bliste.xml").delete();
                fstrb = new FileWriter("bliste.xml",true);
                bbauerstr="<?xml version=\"1.0\" encoding=\"iso8859-1\"?>"+newl+newl+"<ccdat>"+newl+
                    "<data>"+newl+"<tname> LFBIS </tname>"+newl+"<name>"+Bstr[0]+"</name>"+newl+"</data>"+newl+
                    "<data>"+newl+"<tname> AMA </tname>"+newl+"<name>"+Bstr[1]+"</name>"+newl+"</data>"+newl+
                    "<data>"+newl+"<tname> Titel </tname>"+newl+"<name>"+Bstr[2]+"</name>"+newl+"</data>"+newl+
                    "<data>"+newl+"<tname> Name </tname>"+newl+"<name>"+Bstr[3]+"</name>"+newl+"</data>"+newl+
                    "<data>"+newl+"<name>"+Bstr[4]+"</name>"+newl+"</data>"+newl+
                    "<data>"+newl+"<name>"+Bstr[5]+"</name>"+newl+"</data>"+newl+
                    "<data>"+newl+"<name>"+Bstr[6]+"</name>"+newl+"</data>"+newl+
                    "<data>"+newl+"<name>"+Bstr[7]+"</name>"+newl+"</data>"+newl+
                    "<data>"+newl+"<tname> Land </tname>"+newl+"<name>"+Bstr[8]+"</name>"+newl+"</data>"+newl+
                    "<data>"+newl+"<name>"+Bstr[9]+"</name>"+newl+"</data>"+newl+
                    "<data>"+newl+"<name>"+Bstr[10]+"</name>"+newl+"</data>"+newl+
                    "<data>"+newl+"<name>"+Bstr[11]+"</name>"+newl+"</data>"+newl+
                    "<data>"+newl+"<name>"+Bstr[12]+"</name>"+newl+"</data>"+newl+                        
                    "<data>"+newl+"<name>"+Bstr[13]+"</name>"+newl+"</data>"+newl+                        
                    "<data>"+newl+"<name>"+Bstr[14]+"</name>"+newl+"</data>"+newl+"<data>"+newl+                        
                    "<tname> AMA-SCHWEIN </tname>"+newl+"<name>"+Bstr[15]+"</name>"+newl+"</data>"+newl+
                    "<data>"+newl+"<tname> AMA-RIND </tname>"+newl+"<name>"+Bstr[16]+"</name>"+newl+"</data>"+newl+                        
                    "<data>"+newl+"<tname> AMA-KALB </tname>"+newl+"<name>"+Bstr[17]+"</name>"+newl+"</data>"+newl+                        
                    "<data>"+newl+"<tname> AMA-LAMM </tname>"+newl+"<name>"+Bstr[18]+"</name>"+newl+"</data>"+newl+                        
                    "<data>"+newl+"<name>"+Bstr[19]+"</name>"+newl+"</data>"+newl+
        
                    "</ccdat>"+newl;
                fstrb.write(bbauerstr,0,bbauerstr.length());
                fstrb.close();                  
                // The file is declared as iso8859-1 XML, but FileWriter writes in the platform
                // default charset.
                logger.It("Bauer lfbis: "+Bstr[0]+"name "+Bstr[3]+" Bauer: ",0);
            }
                
            catch (Exception e) {
                logger.It("im DBsemmedupdateone aufklatscht: "+e.getMessage(),1);
            } 
        }

      // Step "2" makes no SOAP call; it works only from the bauer.dat written by an earlier step
      // "1".
      if(ostr.equals("2")){
            try {
            // A single read of at most 3000 bytes is made, so only the first 3000 bytes of
            // bauer.dat are parsed. An empty file makes read return -1, new String then throws,
            // and the catch logs it.
            byte[] puffer = new byte[3000];
            int dlen=0;
            logger.It("Schreibe Bauer in Datenbank",0);                              	 

            File infile = new File("bauer.dat");
            FileInputStream fis = new FileInputStream(infile);
            BufferedInputStream bis = new BufferedInputStream(fis);
            DataInputStream dis = new DataInputStream(bis);
            dlen = dis.read(puffer);
           
            // Decodes with the platform default charset.
            String bbauerstr = new String(puffer,0,dlen);
             dis.close(); 
            String Bstr[] = zerklaubBauer(bbauerstr);

            d = new FBDriver();
            d= DriverManager.getDriver(bprops.getDBname());
            c= DriverManager.getConnection(bprops.getDBname(), bprops.getDBusern(), bprops.getDBpasw());
            c.setAutoCommit(false); 
            s = c.createStatement();
            String sqlst = sqlamaStatement_tb+sqlText(Bstr[0])+"'";
            logger.It("einBauer 1 "+sqlst,0);
            rs= null;
            rs = s.executeQuery(sqlst);
            // For a known LFBIS only the five AMA values change; otherwise a full row is inserted.
            // A non-numeric AMA value makes sqlZahl throw, and nothing is committed for this
            // entry.
            if(rs.next()) {
                sqlst =sqlamaStatement_tc +sqlZahl(Bstr[1])+",ama_schwein = "+sqlZahl(Bstr[15])+
             	",ama_rind = "+sqlZahl(Bstr[16])+",ama_kalb = "+sqlZahl(Bstr[17])+",ama_lamm = "
             	+sqlZahl(Bstr[18])+	 " where LFBIS = '"+sqlText(Bstr[0])+"'";
                rs.close();
            	logger.It("sql 2 "+sqlst,0);
                s.executeUpdate(sqlst);	
                c.commit();
            }
            else {
                rs.close();
                sqlst =sqlamaStatement_td+sqlText(Bstr[0])+"','"+sqlText(Bstr[2])+"','"+sqlText(Bstr[3])+"','"+sqlText(Bstr[4])+"','"+
                        sqlText(Bstr[5])+"','"+sqlText(Bstr[6])+"','"+sqlText(Bstr[7])+"','"+sqlText(Bstr[8])+"','"+sqlText(Bstr[9])+"','"+sqlText(Bstr[10])+
                        "','"+sqlText(Bstr[11])+"','"+sqlText(Bstr[12])+"',"+sqlZahl(Bstr[1])+","+sqlZahl(Bstr[15])+","+
                        sqlZahl(Bstr[16])+","+sqlZahl(Bstr[17])+","+sqlZahl(Bstr[18])+",'"+sqlText(Bstr[19])+"')";
             	logger.It("sql 3 "+sqlst,0);
                s.executeUpdate(sqlst);	
                c.commit();
                logger.It("neet insert",0);
              }  
            }
                            
            catch(Exception e) {
                logger.It("hats aufclatscht "+e.getMessage(),1);
         
            }  
      }          
    // The same page path is returned for both steps and for any other ostr, whether or not an
    // error was logged.
    return "./amabb.html";  
    }   

    /**
     * Returns " " for modes 1 to 3 and for unknown modes; only mode 8 with a status above 0
     * returns a status code.
     */
    public String DBSemmedupdate(String ostr) {

        Logger logger = new Logger("to-semmed.log");                                                  
        DBprops bprops = new DBprops("DBvis.ini","DBVIS");
        // the status query of mode 8 returns before the end, so it leaves the mark alone
        if(!ostr.equals("8")) try{
            // FileWriter without append overwrites ASESTAT.TXT; "UpdateAma" stays there while a
            // job runs and is replaced by "Done" at the end, and write errors are ignored.
            BufferedWriter sem = new BufferedWriter(new FileWriter(bprops.getLogDir()+"ASESTAT.TXT"));       
            sem.write("UpdateAma");
            sem.close();  
        }catch (Exception e) {} 


    // -----------------------------------------------------------------------------------------
    // ---------------------------------------- Tieraerzt update ------------------------------- 
    // ----------------------------------------------------------------------------------------- 

        if(ostr.equals("1")){
            // Initialisiert Treiber fuer Datenbankzugriff
            try {
                // A missing driver is only logged; the database steps then fail when they open a
                // connection and are logged by their own catch blocks.
                Class.forName(driverName);
            } 
            catch(ClassNotFoundException e) {
                logger.It("Firebird JCCA-JDBC driver not found in class path",1);                                  
                logger.It("No driver: "+e.getMessage(),1);
            }

            // Prüfung ob Schlachterei in Semmed angemeldet ist 

            try {
              // The XMLSH status query goes to server.php, and only status 1 lets the import run;
              // any other status goes straight to the "Done" mark.
              if (semmedgetSoap(Soapsemmed(outstr1+bprops.getIname()+outstr1a,1))==1) {
                String answer =Soapsemmed(outstr+bprops.getIname()+outstra,1);
                // The first entry is taken; an empty name means the answer has no entries, so no
                // connection is opened.
                String Tarzt[] = getTierarzte(answer,1);
                 logger.It(Tarzt[0],0);
                 logger.It(Tarzt[1],0);
                if(!Tarzt[0].equals("")) {
                    try {
                        d = new FBDriver();
                        d= DriverManager.getDriver(bprops.getDBname());
                        c= DriverManager.getConnection(bprops.getDBname(), bprops.getDBusern(), bprops.getDBpasw());
                        c.setAutoCommit(false); 
                        s = c.createStatement();    

                    // Only logs how the first insert would look; the statements actually run are
                    // built inside the loop.
                    logger.It(sqlStatement_t2+Tarzt[1]+",'"+Tarzt[0]+sqlStatement_t1,0);
                    int j =1;
                    do {
		       // A new statement for each entry, closed at the end of each pass.
		       sa = c.createStatement();
                            // sqlZahl makes the lookup throw on a non-numeric number, which ends
                            // the whole loop in the catch below; entries already committed stay.
                            rs = s.executeQuery(sqlStatement_t+sqlZahl(Tarzt[1]));
                          
                            if (rs.next()) {                                                     
                                String strl = sqlStatement_t22+sqlText(Tarzt[0])+sqlStatement_t22a+rs.getString("ID");
                                logger.It("Datenb: "+strl,0);
                                
                                rs.close();                                               
                                sa.executeUpdate(strl);
                                c.commit();
                            } else {
                               rs.close();
                               // The number goes in unquoted as TANR and again as quoted text for
                               // CHCVA.
                               String strl = sqlStatement_t2+sqlZahl(Tarzt[1])+",'"+sqlText(Tarzt[0])+"','"+sqlText(Tarzt[1])+"'"+sqlStatement_t1;
                               sa.executeUpdate(strl);                                               
                                c.commit();
                            }
                            rs = s.executeQuery(sqlStatement_t_v+sqlZahl(Tarzt[1]));
                            if (rs.next()) {                                                     
                               // VET_KENNZEICHEN is only touched for numbers below 100: 42 is
                               // updated or inserted, 150 only closes the result set. parseInt
                               // needs an integer, so a value that sqlZahl accepts, such as 12.5,
                               // throws here.
                               if (Integer.parseInt(Tarzt[1])<100) {	
                                   String strl =sqlStatement_t22_v1+sqlText(Tarzt[0])+sqlStatement_t22a+rs.getString("ID");
                                   logger.It("DatenVet "+strl,0);
                                
                                   rs.close();                                               
                                   sa.executeUpdate(strl);
                                   c.commit();
                                
                               } else {
				   rs.close();
			       }
                            } else {
                               if (Integer.parseInt(Tarzt[1])<100) {	
                                rs.close();                                                                                                                   
                                String strl = sqlStatement_t2_v1+sqlZahl(Tarzt[1])+",'"+sqlText(Tarzt[0])+"')";                         
                                sa.executeUpdate(strl);                                               
		                        c.commit();
			       } else {
				 rs.close();  
			       }
                            }
               
                            sa.close();
                            logger.It(Tarzt[0],0);
                            logger.It(Tarzt[1],0);
                       
                            j++;
			    logger.It(Tarzt[1]+" : "+j,0);
                            // getTierarzte scans from the start of the answer each time. When j
                            // passes the last entry the name is "" and the do-while ends.
                            Tarzt = getTierarzte(answer,j);
                    } while(!Tarzt[0].equals("")); 
            }                
            catch (Exception e) {
                logger.It("Error DBstat "+e.getMessage(),1);
            }
            finally {
                // Runs whether the loop ends normally or by exception, so the connection opened
                // for mode 1 is closed in both cases.
                try { if (s != null) s.close(); if (c != null) c.close(); } catch (Exception ec) {}
            }
          }                       
        }
     }
      catch(Exception e) {
          logger.It("Soap Semmed local DataBase error: "     +e.getMessage(),1);
        }
      } else
    // -----------------------------------------------------------------------------------------
    // --------------------------------------- Tieraerzt-Update Ende ---------------------------   
    // -----------------------------------------------------------------------------------------
  
    // -----------------------------------------------------------------------------------------
    // ---------------------------------------- Lieferanten-Update ------------------------------- 
    // ----------------------------------------------------------------------------------------- 
            
            if(ostr.equals("2")){  
            
                if(ostr.equals("2")){
                    try {
                        // Initialisiert Treiber fuer Datenbankzugriff
                        try {
                            Class.forName(driverName);
                        } 
                        catch(ClassNotFoundException e) {
                            logger.It("Firebird JCCA-JDBC driver not found in class path",1);                                  
                            logger.It("No driver: "+e.getMessage(),1);
                        }        
                        // The logged request lacks the " 00000 00000 " arguments that the request
                        // below adds.
                        logger.It("strto soap"+outstrl1+bprops.getIname()+outstrl1a,1);
                        // The H status query goes to serverl.php; the supplier load runs only when
                        // the status is 2.
                        String answer =Soapsemmed(outstrl1+bprops.getIname()+" 00000 00000 "+outstrl1a,2);                               
                        // Pruefung des Ok / Fehler Status
         
                        if (semmedgetSoap(answer)==2) {
                            //Ama-Werte auf 0 setzen 
                            if(resetAma(bprops)){        
                                
                                // Lese alle Bauern dateien
                                String Bstr[];                        
                                int position=1; int vbauern=0;
                                // The first page is requested with arguments 00000 and 00100;
                                // later pages put the running count in place of 00000.
                                String linestr = Soapsemmed(outstrl+bprops.getIname()+" 00000 00100 "+outstrla,2);
                                String bbauerstr = getNurBauer(linestr);                                        
                                
                                // Connection Datenbank Schreiben Eintragen / updaten
                                c= DriverManager.getConnection(bprops.getDBname(), bprops.getDBusern(), bprops.getDBpasw());
                                c.setAutoCommit(false); 
                                s = c.createStatement();
                                sa = c.createStatement();
                                String sbauer = getsingleBauer(bbauerstr,1);
                              while(!sbauer.equals("")) { 

			      Bstr = zerklaubBauer(sbauer);
                                logger.It("Bauer lfbis: "+Bstr[0]+"name "+Bstr[3]+" Bauer: "+position,0);
		   	      // Incremented after parsing, so once entry n is handled, position is n + 1 and
		   	      // the lookup below asks for the next entry.
		   	      position++; 
				
                                String sqlst = sqlamaStatement_tb+sqlText(Bstr[0])+"'";
                                logger.It("esql 1 "+sqlst,0);
                                   
                                rs= null;
                                rs = s.executeQuery(sqlst);
                                // A known LFBIS gets only its AMA values updated, and an unknown
                                // one is inserted with all fields, each committed on its own.
                                if(rs.next()) {
                                   sqlst =sqlamaStatement_tc +sqlZahl(Bstr[1])+",ama_schwein = "+sqlZahl(Bstr[15])+
                                   ",ama_rind = "+sqlZahl(Bstr[16])+",ama_kalb = "+sqlZahl(Bstr[17])+",ama_lamm = "
                                   +sqlZahl(Bstr[18])+	 " where LFBIS = '"+sqlText(Bstr[0])+"'";  
		               
                                   rs.close();

                                   logger.It("sql 2 "+sqlst,0);
                                   sa.executeUpdate(sqlst);	
                                   c.commit();
                                } 
                                else {
                                   rs.close();
                                   sqlst =sqlamaStatement_td+sqlText(Bstr[0])+"','"+sqlText(Bstr[2])+"','"+sqlText(Bstr[3])+"','"+sqlText(Bstr[4])+"','"+
                                   sqlText(Bstr[5])+"','"+sqlText(Bstr[6])+"','"+sqlText(Bstr[7])+"','"+sqlText(Bstr[8])+"','"+sqlText(Bstr[9])+"','"+sqlText(Bstr[10])+
                                   "','"+sqlText(Bstr[11])+"','"+sqlText(Bstr[12])+"',"+sqlZahl(Bstr[1])+","+sqlZahl(Bstr[15])+","+
                                   sqlZahl(Bstr[16])+","+sqlZahl(Bstr[17])+","+sqlZahl(Bstr[18])+",'"+sqlText(Bstr[19])+"')";
                                   logger.It("sql 3 "+sqlst,0);
                                   sa.executeUpdate(sqlst);   
                                   c.commit();
                                   System.out.println("Neet insert");
                                } 
                                sbauer = getsingleBauer(bbauerstr,position);
                                 if(sbauer.equals("")) { 
                            // getsingleBauer found nothing at this position, so the previous
                            // position was the last on this page. The decrement turns position into
                            // this page's count.
                            position--;
			    // Example: a page of 3 entries leaves position at 4 and then 3, vbauern grows by
			    // 3, 3 % 10 is not 0, and sbauer stays "", so the while ends. With 100 entries,
			    // position is 100 and the next page is fetched.
			    vbauern = vbauern + position; 
                            System.out.println("Bauermod: "+vbauern % 100);
                            // Volle Seite gelesen: naechste Seite ab Bauer vbauern holen
			    if((position % 10)==0) {   
			        String nrstr;
			        // Pads the count to the argument form: 100 gives "00100" and 2500 gives
			        // "02500", while a count below 100 such as 40 gives "0040".
			        if(vbauern < 1000) {     
					nrstr = new Integer(vbauern).toString();
					nrstr = "00"+nrstr; 
				}else {
				 	nrstr = new Integer(vbauern).toString();  
					nrstr = "0"+nrstr; 
				}                       	    
				System.out.println("gehe holen Bauer: "+nrstr);
                        	linestr = Soapsemmed(outstrl+bprops.getIname()+" "+nrstr+" 00100 "+outstrla,2);
		   		 // On a failed request the thread sleeps 100000 ms (100 seconds) and retries once;
		   		 // if the retry also returns " ", getNurBauer throws and the catch ends the load
		   		 // before the closing message.
		   		 if(linestr.equals(" ")) {
	                                Thread.sleep(100000); 	        
                               		linestr = Soapsemmed(outstrl+bprops.getIname()+" "+nrstr+" 00100 "+outstrla,2); 
				}
                   	    	bbauerstr=getNurBauer(linestr);  
				// Restarts counting on the new page; an empty page makes sbauer "" and ends the
				// while.
				position=1;  
				sbauer = getsingleBauer(bbauerstr,position);       	        
			        }
                                  }  
                               }
                               // The C message goes to serverl.php after the last page, and its
                               // answer is ignored.
                               Soapsemmed(outstrdu+bprops.getIname()+" 00000 00100 "+outstrdua,2);                                
                            logger.It("Waehre jetzt bei den lieferanten",0);
                            
                        }
                    }
                    }
                    catch (Exception e) {
                        logger.It("General error Lieferanten: "+e.getMessage(),1);
                    }
                    finally {
                        // Closes both statements and the connection on every path out of mode 2.
                        try { if (sa != null) sa.close(); if (s != null) s.close(); if (c != null) c.close(); } catch (Exception ec) {}
                    }                   
                } 
            }
			else     
                
                
                if(ostr.equals("3")) {   
            		try {
                                // Initialisiert Treiber fuer Datenbankzugriff
                         	    try {
					Class.forName(driverName);
                    	        } 
                    		    catch(ClassNotFoundException e) {
                        	    logger.It("Firebird JCCA-JDBC driver not found in class path",1);                                  
                        	    logger.It("No driver: "+e.getMessage(),1);
                                }        
			  
     				logger.It("styria soap"+outstrl1+bprops.getIname()+outstrl1a,1);
    				// The status query goes through serverlsty.php, and only status 4 lets the
    				// load run.
    				String answer =Soapsemmed(outstrl1+bprops.getIname()+" 00000 00000 "+outstrl1a,3);
                         	// Pruefung des Ok / Fehler Status
			        if (semmedgetSoap(answer) == 4) {    				    
			            if(resetSty(bprops)){        	
                        		
		                    // Lese alle Bauern dateien
                                    int position=1; int vbauern=0;
        		            // Pages come from the Stype 3 script, with the same arguments and
        		            // paging rule as mode 2.
        		            String linestr = Soapsemmed(outstrl+bprops.getIname()+" 00000 00100 "+outstrla,3);
       		                    String bbauerstr = getNurBauer(linestr);                                        
                                    logger.It("Soapin: "+bbauerstr,0);
       		                    
                        		c= DriverManager.getConnection(bprops.getDBname(), bprops.getDBusern(), bprops.getDBpasw());
            		            c.setAutoCommit(false); 
        		                s = c.createStatement();
                		        sa = c.createStatement();                           
			
                                    String sbauer = getsingleBauer(bbauerstr,1);
                        		// As a do-while, the body runs once even when the first page has
                        		// no entry: zerklaubstyBauer then gives "" for each slot, and the
                        		// lookup searches for an empty LFBIS.
                        		do { 
                                        String Bstr[] = zerklaubstyBauer(sbauer);
                                        // Incremented before the lookup, with the same meaning as
                                        // in mode 2: the next entry to fetch.
                                        position++;
     		
                                        String sqlst = sqlamaStatement_tb+sqlText(Bstr[0])+"'";                               
                                        rs= null;
				  
                                        rs = s.executeQuery(sqlst);
                                        // Only existing suppliers are updated; an LFBIS the
                                        // database does not know is skipped, with no insert as in
                                        // mode 2.
                                        if(rs.next()) {
                                            sqlst =sqlstyStatement_tc +sqlText(Bstr[3])+"' where LFBIS = '"+sqlText(Bstr[0])+"'";  
		               
                                            rs.close();

                                            sa.executeUpdate(sqlst);	
                                            c.commit();
                                        } else {
                                            rs.close();
                                        }  	  
                                        
                                        sbauer = getsingleBauer(bbauerstr,position);
                                        if(sbauer.equals("")) {  
                                             position--;
			   	             vbauern = vbauern + position; 
                                            // Volle Seite gelesen: naechste Seite ab Bauer vbauern holen
			                    if((position % 10)==0) {   
			                       String nrstr;
				               if(vbauern < 1000) {     
					                   nrstr = new Integer(vbauern).toString();
					                 nrstr = "00"+nrstr;		
				                   } else {  
							nrstr = new Integer(vbauern).toString();                                          
					                nrstr = "0"+nrstr;	
				                  }
                        	                  linestr = Soapsemmed(outstrl+bprops.getIname()+" "+nrstr+" 00100 "+outstrla,3); 
		   		                  // Same single retry after 100 seconds; a second failure makes
		   		                  // getNurBauer throw and ends mode 3 in the catch.
		   		                  if(linestr.equals(" ")) {
	                                             Thread.sleep(100000); 	        
                               			     linestr = Soapsemmed(outstrl+bprops.getIname()+" "+nrstr+" 00100 "+outstrla,3);
                                                  }				    
                   	    	                  bbauerstr=getNurBauer(linestr);  
			                          position = 1;  
                                    	          sbauer = getsingleBauer(bbauerstr,position);
		                                }                                              
                                        }
                        	        } while(!sbauer.equals(""));
                                    // The closing message goes through Stype 2, serverl.php, not
                                    // the Stype 3 script used for the pages.
                                    Soapsemmed(outstrdu+bprops.getIname()+" 00000 00100 "+outstrdua,2);                                   
                            		logger.It("Waehre jetzt bei Styriabrid",0);
                            
	                        }
                        }
			
			} catch (Exception e) {
            			logger.It("General error Styribrid: "+e.getMessage(),1);
                    	} finally {
                    	    // Closes both statements and the connection on every path out of mode
                    	    // 3.
                    	    try { if (sa != null) sa.close(); if (s != null) s.close(); if (c != null) c.close(); } catch (Exception ec) {}
                    	}
		} else                 	 

                if(ostr.equals("8")) {   
                try {
                    // Initialisiert Treiber fuer Datenbankzugriff
                try {
                	Class.forName(driverName);
                } catch(ClassNotFoundException e) {
                    logger.It("Firebird JCCA-JDBC driver not found in class path",1);                                  
                    logger.It("No driver: "+e.getMessage(),1);
                }        
 			    logger.It("soft soap"+outstr1+bprops.getIname()+outstr1a,1);
                // Uses the XMLSH query of mode 1 but sends it to serversoft.php, and changes no
                // database rows.
                String answer =Soapsemmed(outstr1+bprops.getIname()+outstr1a,8);
                // Mode 8 returns "14" for status 4, "1" for status 1 and "2" for status 2.
                // Status 0 falls through to the final " ".
                if (semmedgetSoap(answer)>0){
                	// semmedgetSoap is run again on the same answer for each test and always gives
                	// the same result; statuses other than 1 and 4 that are above 0, which can
                	// only be 2, return "2".
                	if (semmedgetSoap(answer)==4) {
                		logger.It("Ama ergebnis = send",0);
                		return "14" ;                		
             
                	} else if (semmedgetSoap(answer)==1) {
                		logger.It("Soft ergebniss = 1",0);
                		return "1";
                		
                	} else {
                		logger.It("Soft ergebniss = 2",0);
                		return "2";
                	}    
                }
                }	                 
                catch (Exception e) {
                    // An exception here falls through to the "Done" mark and the " " result.
                    logger.It("General error Styribrid: "+e.getMessage(),1);
                }         
                } 
		      
        // Reached by modes 1 to 3, by unknown modes, and by mode 8 only when its status is 0 or an
        // exception occurred; the early returns of mode 8 skip it.
        try{
            BufferedWriter sem = new BufferedWriter(new FileWriter(bprops.getLogDir()+"ASESTAT.TXT"));       
            sem.write("Done");
            sem.close();  
        }catch (Exception e) {}  
        // A single space, the same value Soapsemmed uses on failure; callers cannot use it to tell
        // success from failure.
        return " ";  
    }  
          
    
}
