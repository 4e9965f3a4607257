/*
 * Sends sample and animal data over a line-based text protocol and records sample results in a
 * Firebird database. Probeout pulls fields out of entity-escaped XML into a pipe-separated record.
 * It writes that record, a status line and an end marker to the stream, then hands the values to
 * storedb for a single transactional update. a_soapTier asks two logical services about an ear
 * tag, and v_soapTier parses escaped XML text; both write tagged lines that end in CR LF, and
 * a_soapTier maps breed names through rassenwandel. The w_ methods rewrite the status files
 * ccmmain.xml and daten.html in the working directory. a_soapTier and v_soapTier write to the
 * stream without a null check, so they need the stream constructor.
 */
package sytedex;

import at.dormevia.client.Service;
import at.dormevia.client.ServiceException;
import at.dormevia.client.ServiceFactory;
import at.dormevia.client.ServiceFactoryException;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.firebirdsql.jdbc.FBDriver;

/**
 * Holds the protocol stream and the JDBC handles that storedb fills, so one instance serves every
 * conversion and status method.
 */
public class visutil {

Driver driver = null;
/**
 * Each storedb call replaces this with a new connection and closes it before returning, so the
 * field never holds an open connection between calls.
 */
Connection connection = null;
Statement statement = null;
ResultSet resultSet = null;
/**
 * Loaded by name in storedb so the driver is registered with DriverManager before getDriver and
 * getConnection look it up.
 */
String driverName="org.firebirdsql.jdbc.FBDriver";
OutputStream output;
/**
 * Ends every protocol line and every line of the XML status file.
 */
String CRLF="\r\n";





/**
 * Every protocol line from Probeout, a_soapTier and v_soapTier goes to this stream.
 */
public visutil (OutputStream output) {
    this.output=output;
}

/**
 * Without a stream, Probeout skips all writes and only updates the database.
 */
public visutil() {
    this.output=null;
}


/**
 * Maps a breed name to a two- or three-letter code by exact, case-sensitive lookup, so "Charolais"
 * gives "CH" while "charolais", null or any unlisted name gives two spaces. The table is rebuilt
 * on every call.
 */
private String rassenwandel(String rassen) {
      String tierrasse="  ";
	HashMap dict = new HashMap() ;
            // Elemente hinzufügen
       
	dict.put( "Fleckvieh", "FL");
	dict.put( "Braunvieh", "BV");
	dict.put( "Original Braunvieh", "BR");
	dict.put( "Pinzgauer", "PI");
	dict.put( "Gelbvieh", "GE");
	dict.put( "Grauvieh", "GR");
	dict.put( "Original Schwarzbunte", "SB");
	dict.put( "Holstein Friesian", "HF");
	dict.put( "Red Friesian", "RF");
	dict.put( "Auerochse", "AO");
	dict.put( "Aberdeen Angus", "AA");
	dict.put( "Angler Rotvieh", "AR");
	dict.put( "Armoricaine", "AC");
	dict.put( "Ayshire", "AY"); 
	dict.put( "Bison", "BI");
	dict.put( "Blonde Aquitaine", "BA");
	dict.put( "Bretonne Pie-Noire", "PN");
	dict.put( "Cebu", "CE");
	dict.put( "Charolais", "CH");
	dict.put( "Chianina", "CN");
	dict.put( "Deutsch Angus", "DA");
	dict.put( "Ennstaler Bergschecken", "EB");
	dict.put( "Eringer", "ER");
	dict.put( "Frisona Espanola", "FE");
	dict.put( "Frisona Italiana", "FI");
	dict.put( "Galloway", "GA");
	dict.put( "Groninger Blaarkop", "GB");
	dict.put( "Guernsey", "GU");
	dict.put( "Harzer Rotvieh", "HR");
	dict.put( "Hereford", "HE");
	dict.put( "Highland", "HI");
	dict.put( "Hinterwälder", "HW");
	dict.put( "Jersey", "JE");
	dict.put( "Jochberger Hummeln", "JH");
	dict.put( "Kärntner Blondvieh", "KB");
	dict.put( "Kerry", "KE");
	dict.put( "Limousin", "LI");
	dict.put( "Luing", "LU");
	dict.put( "Malkekorthorn", "MH");
	dict.put( "Montafoner", "MF");
	dict.put( "Montbeliarde", "MO");
	dict.put( "Murbodner", "MB"); 
	dict.put( "Oberinntaler", "OI");
	dict.put( "Piemonteser", "PM");
	dict.put( "Reggiana", "RG");  
	dict.put( "Rotes Höhenvieh/Vogelsberger Rind", "RH");
	dict.put( "Romagnola", "RO");
	dict.put( "Salers", "SL");
	dict.put( "Shorthorn", "SH");
	dict.put( "Sortbroget dansk Maelkerace", "SD");
	dict.put( "Tuxer", "TX");
	dict.put( "Ungarisches Steppenrind", "US");
	dict.put( "Valdostana Nera", "VN");
	dict.put( "Vorderwälder", "VW");
	dict.put( "Waldviertler Blondvieh", "WV");
	dict.put( "Büffel", "WA"); // Wasserbüffel
	dict.put( "Weiß-blaue Belgier", "WB");
	dict.put( "Yak", "YA");
	// zwergrinder
	dict.put( "Pustertaler Sprinzen", "PS");
	dict.put( "Murnau Werdenfelser", "MW");
	dict.put( "Zwergrind", "ZW");
	dict.put( "Sonstige Milchrasse", "SM");
	dict.put( "Sonstige Fleischrasse", "SF");
	// kreuzbefruchtungen
	dict.put( "Kreuzung Milchrind", "XM");
	dict.put( "Kreuzung Fleischrind", "XF");
	dict.put( "Marchigiana", "MAG");
	dict.put( "White Park", "WP");
	dict.put( "Welsh Black", "WBL");
	dict.put( "Lincoln Red", "LR");
	dict.put( "Brangus", "BG");
	dict.put( "Normanne", "NM");
	dict.put( "Zwerg-Zebus", "ZZ");
	dict.put( "Dexter", "DX");
	dict.put( "Longhorn", "LH");
	dict.put( "South Devon", "SDV");
	dict.put( "Fjäll-Rind", "FR");
	dict.put( "Telemark", "TM");
	dict.put( "Uckermärker", "UM");
	dict.put( "Witrug", "WT");
	dict.put( "Lakenfelder", "LF");
	dict.put( "Ansbach-Triesdorfer", "ABT");
	dict.put( "Glanrind", "GLR");
	dict.put( "Brahman", "BH");
	dict.put( "Bazadaise", "BZD");
	dict.put( "Beefalo", "BF");
	dict.put( "Limpurger", "LP");
	dict.put( "Dahomey", "DH");
	dict.put( "Rotvieh (alte Angler Zuchtrichtung)", "RVA");
	dict.put( "Vogesen-Rind", "VGR");
	dict.put( "Maine Anjou", "MA");
	dict.put( "Aubrac", "AB"); 
	dict.put( "Wagyu", "WG");
	dict.put( "Angus", "AN");
	dict.put( "Evolene", "EV");


	// The two-space default for unknown names keeps the ANR line in a_soapTier at a fixed width.
	if (dict.containsKey(rassen)==true) {
	     tierrasse=dict.get(rassen).toString();
	}        
       return tierrasse;
    }


  

/**
 * Updates the SFU_PROBEN row whose PROBENBKB equals probenr, setting the result text and last
 * status. Status U also sets STATUS to R; S and L set it to F; any other status, including the
 * empty one Probeout passes when no status tag is found, changes only the two text columns. For U,
 * S or L with a non-empty tkh, ERGEBNIS and EMPFNAGSDATUM are set as well. Every failure is logged
 * and swallowed, so callers never see an exception.
 */
private void  storedb(String  statustxt,String  probenr, String  status, String  tkh) {
    Logger logger = new Logger("to-vis.log");
    try {
         Class.forName(driverName);
	/*
	* Create a connection to the database and create a JDBC statement.
	*/
         DBprops dbproperty= new DBprops("DBvis.ini", "DBVIS");
         driver = new FBDriver();      
         driver =  DriverManager.getDriver(dbproperty.getDBname());
          connection = DriverManager.getConnection(dbproperty.getDBname(),dbproperty.getDBusern(),dbproperty.getDBpasw());
         // With auto-commit off, the update only persists at commit, so a failure in executeUpdate
         // leaves the row unchanged.
         connection.setAutoCommit(false);
         String qry="";
         // Stays null unless a branch with a non-empty tkh ran; that null later selects the
         // three-parameter binding.
         String  ErgEmfDat=null;
	  // A null status or tkh throws here and ends up in the logging catch below.
	  if( status.equals("U")) {
			if(tkh.equals("")) {
	 	              qry="UPDATE SFU_PROBEN SET ERG_TEXT = ?,LAST_VISSTATUS = ?,STATUS = 'R' WHERE PROBENBKB = ?";
                         }
                       else {
                          	Date aktuellesDatum  = new Date();
                                // The receive date is today's date as text in day.month.year form
                                // with four-digit year, bound as a string parameter.
                                SimpleDateFormat formatter=new SimpleDateFormat("dd.MM.yyyy");
                                ErgEmfDat=formatter.format(aktuellesDatum);
                                logger.It("Date test: "+ErgEmfDat, 0);
 	                       qry="UPDATE SFU_PROBEN SET ERG_TEXT = ?,LAST_VISSTATUS = ?,STATUS = 'R', ERGEBNIS = ?,EMPFNAGSDATUM = ? WHERE PROBENBKB = ?";
                        }

               }
	   else if(status.equals("S") ) {
			if(tkh.equals("")) {
	 	              qry="UPDATE SFU_PROBEN SET ERG_TEXT = ?,LAST_VISSTATUS = ?,STATUS = 'F' WHERE PROBENBKB = ?";
                        }
                       else {
                          	Date aktuellesDatum  = new Date();
                                SimpleDateFormat formatter=new SimpleDateFormat("dd.MM.yyyy");
                                ErgEmfDat=formatter.format(aktuellesDatum);
                                logger.It("Date test: "+ErgEmfDat, 0);
 	                        qry="UPDATE SFU_PROBEN SET ERG_TEXT = ?,LAST_VISSTATUS = ?,STATUS = 'F', ERGEBNIS = ?,EMPFNAGSDATUM = ? WHERE PROBENBKB = ?";
                        }
              }
	 else if(status.equals("L") ) {
			if(tkh.equals("")) {
	 	              qry="UPDATE SFU_PROBEN SET ERG_TEXT = ?,LAST_VISSTATUS = ?,STATUS = 'F' WHERE PROBENBKB = ?";
                        }
                       else {
                          	Date aktuellesDatum  = new Date();
                                SimpleDateFormat formatter=new SimpleDateFormat("dd.MM.yyyy");
                                ErgEmfDat=formatter.format(aktuellesDatum);
                                logger.It("Date test: "+ErgEmfDat, 0);
 	                        qry="UPDATE SFU_PROBEN SET ERG_TEXT = ?,LAST_VISSTATUS = ?,STATUS = 'F', ERGEBNIS = ?,EMPFNAGSDATUM = ? WHERE PROBENBKB = ?";
                        }
              }

           else  {
	  		// For any status other than U, S or L, tkh is ignored and STATUS is left unchanged.
	  		qry="UPDATE SFU_PROBEN SET ERG_TEXT = ?,LAST_VISSTATUS = ? WHERE PROBENBKB = ?";
                }
          logger.It("Probe: "+qry, 0);
          PreparedStatement pstmt = connection.prepareStatement(qry);
          statement = pstmt;
          pstmt.setString(1, statustxt);
          pstmt.setString(2, status);
          // Parameter positions follow the chosen query. With status "U" and tkh "1" the order is
          // text, "U", "1", today's date, probenr; with an empty tkh it is text, status, probenr.
          if (ErgEmfDat != null) {
              pstmt.setString(3, tkh);
              pstmt.setString(4, ErgEmfDat);
              pstmt.setString(5, probenr);
          }
          else {
              pstmt.setString(3, probenr);
          }
	  pstmt.executeUpdate();
           connection.commit();
       connection.close();
  } catch(Exception SQLError) {
         logger.It("Firebird Error: "+SQLError.getMessage(), 1);
        }
  finally {
         // Runs also when an exception skipped the close above; errors from closing are ignored.
         try { if (connection != null) connection.close(); } catch (Exception e) { }
        }

}





/**
 * Returns 1 once the record is written and storedb has run, or -1 after any parse or write
 * exception, logging the whole input. storedb swallows its own errors, so a failed database update
 * still returns 1.
 */
public int Probeout(String xml,String probenr) {

Logger logger = new Logger("to-vis.log");
int returncode =1;
logger.It("Visutil: ", 0);

String tkh="";

String xmlString=xml;
// The record starts with "|" and the first field is appended directly, each later field with its
// own "|"; probenID "A1" and material "M" give "|A1|M", and a missing probenID makes the next
// field "||...".
String sendtext="|";

try {

  //Start Parsing

  int xi_po = xmlString.indexOf(";probenID&gt;")+13;
  int xf_po = xmlString.indexOf("&lt;"+"/probenID");
  
  // The markers are searched in entity-escaped text, so the leading ";" is the end of "&lt;" and
  // only the opening tag matches, never "&lt;/probenID". The added 13 is the marker length (1 + 8
  // + 4), so a missing tag gives -1 + 13 = 12, which this test skips. An opening tag without a
  // closing one gives an end of -1, substring throws and the method returns -1.
  if(xi_po !=12) { 
  	sendtext=sendtext+xmlString.substring(xi_po,xf_po);
        }

  // Same offset scheme as above: ";datumProbeneingang&gt;" is 1 + 18 + 4 = 23 characters, so a
  // missing tag yields 22.
  int xi_pe = xmlString.indexOf(";datumProbeneingang&gt;")+23;
  int xf_pe = xmlString.indexOf("&lt;"+"/datumProbeneingang");
  
  if(xi_pe !=22) {
      sendtext=sendtext+"|"+xmlString.substring(xi_pe,xf_pe);
  }

  // ";datumUntersuchungsbeginn&gt;" is 1 + 24 + 4 = 29 characters; a missing tag yields 28.
  int xi_un = xmlString.indexOf(";datumUntersuchungsbeginn&gt;")+29;
  int xf_un = xmlString.indexOf("&lt;"+"/datumUntersuchungsbeginn");
  
  if(xi_un !=28) {
       sendtext=sendtext+"|"+xmlString.substring(xi_un,xf_un);
  }
 
  int xi_om = xmlString.indexOf(";omNr&gt;")+9;
  int xf_om = xmlString.indexOf("&lt;"+"/omNr");
  
  if(xi_om !=8) {
      sendtext=sendtext+"|"+xmlString.substring(xi_om,xf_om);
  }

  int xi_ma = xmlString.indexOf(";material&gt;")+13;
  int xf_ma = xmlString.indexOf("&lt;"+"/material");
  
  if(xi_ma !=12) {
      sendtext=sendtext+"|"+xmlString.substring(xi_ma,xf_ma);
  }

 // The first ausmass element, found from the start of the text.
 int xi_r = xmlString.indexOf(";ausmass&gt;")+12;
  int xf_r = xmlString.indexOf("&lt;"+"/ausmass");
  
  if(xi_r !=11) {
      sendtext=sendtext+"|"+xmlString.substring(xi_r,xf_r);
  }

  // Restarts from the first ausmass closing tag so the detailID and the second ausmass below are
  // only searched after it.
  xf_r = xmlString.indexOf("&lt;"+"/ausmass");
  // This marker lacks the final ";" of "&gt;", so it is 12 characters and adding 13 also skips
  // that ";". A missing tag still yields 12.
  xi_r = xmlString.indexOf(";detailID&gt",xf_r)+13;
  xf_r = xmlString.indexOf("&lt;"+"/detailID",xf_r);
  
  if(xi_r !=12) {
      sendtext=sendtext+"|"+xmlString.substring(xi_r,xf_r);
  }

  // Searches after the detailID closing tag, picking the ausmass that follows detailID. If
  // detailID has no closing tag, the start is -1, which indexOf treats as 0, so the first ausmass
  // value is found and sent again.
  xi_r = xmlString.indexOf(";ausmass&gt;",xf_r)+12;
  xf_r = xmlString.indexOf("&lt;"+"/ausmass",xf_r);
  
  if(xi_r !=11) {
      sendtext=sendtext+"|"+xmlString.substring(xi_r,xf_r);
  }

  // Only the single character right after the tag is kept; with no tkhErgebnis tag, tkh stays
  // empty and storedb writes no result or date.
  int xi_t = xmlString.indexOf(";tkhErgebnis&gt;")+16;

  if(xi_t !=15) {
      tkh=xmlString.substring(xi_t,xi_t+1);
  }
  
  if (output != null) {
     output.write(sendtext.getBytes());
     output.write(CRLF.getBytes());
  }

 
  // Without a leading ";" this matches the first tag whose name ends in "status". Only its first
  // character is used; a missing tag gives 9 and an empty status.
  int xi_s = xmlString.indexOf("status&gt;")+10;
  String statustxt="";
  String statusline="@Status: ";
  if(xi_s !=9) {
      statustxt= statustxt+xmlString.charAt(xi_s);
      statusline=statusline+xmlString.charAt(xi_s);
  }
   // Status line and end marker close the message, so a reader expects exactly the record line,
   // the status line and "@ENDofList".
   if (output != null) {
       output.write(statusline.getBytes());
       output.write(CRLF.getBytes());
 // send End of Message
       output.write("@ENDofList".getBytes());
       output.write(CRLF.getBytes());
   }
   // Runs after the stream writes, so the database is only updated once the message has been sent
   // or when there is no stream.
   storedb(sendtext,probenr,statustxt,tkh);


  return returncode;
  } catch (Exception e){
        logger.It("Visutil: "+xml, 1);
        returncode =-1;
        return returncode;
      }
}





public void a_soapTier(String Ohrmarke) {





try  {

Logger logger = new Logger("to-vis.log");
  try {
	logger.It("Start AmaTier", 0);
    //here is the reference to the logical service
	Service service = ServiceFactory.getInstance().getService("rn.post.tierinfo");
	
	/*******************WICHTIG*******************************************************************************
	 *die Namen der Eingabe Parameter nach *setRequestParameter* sind Groß- und Kleinschreibung sensitiv!!!!!!
	 */

        String kenn=Ohrmarke;
	service.setRequestParameter("OMLAND", kenn.substring(0,2) );
	service.setRequestParameter("OMNUMMER", kenn.substring(2,kenn.length()));
        String sendtext="AQU|AMA";
        // Written before any service call, so on failure the client receives this line followed by
        // an error line.
        output.write(sendtext.getBytes());
        output.write(CRLF.getBytes());


    //eaMA calling now by servicerecall
	service.callEama();

	//to get result simply do as follow
	String TA=service.getResponseParameter("TIERART");

        String LF=service.getResponseParameter("LFBIS");
        // ATA and ALF are held back until the second service call succeeds, so a failure there
        // sends neither.
        String sendTA="ATA|"+TA;

        String sendLF="ALF|"+LF;

	Service service2 = ServiceFactory.getInstance().getService("rn.post.tierinfo_erweitert");
	service2.setRequestParameter("OMLAND", kenn.substring(0,2) );
	service2.setRequestParameter("OMNUMMER", kenn.substring(2,kenn.length()));

        service2.callEama();

        output.write(sendTA.getBytes());
        output.write(CRLF.getBytes());
        output.write(sendLF.getBytes());
        output.write(CRLF.getBytes());

	String Geb="AGB|"+service2.getResponseParameter("GEBURTSDATUM");
	output.write(Geb.getBytes());
        output.write(CRLF.getBytes());

        String Geschl="AGS|"+service2.getResponseParameter("GESCHLECHT");
        // Only "weiblich" and "männlich" are shortened to W and M; any other value, including
        // null, passes through as written.
        if (Geschl.equals("AGS|weiblich") == true) Geschl="AGS|W";
        if (Geschl.equals("AGS|männlich") == true) Geschl="AGS|M";
        output.write(Geschl.getBytes());
        output.write(CRLF.getBytes());

        String Rasse1="AHR|"+rassenwandel(service2.getResponseParameter("HAUPTRASSE"));
	output.write(Rasse1.getBytes());
        output.write(CRLF.getBytes());

        // Padding with two spaces and cutting to six characters leaves exactly two code characters
        // after "ANR|": "CH" gives "ANR|CH", "MAG" gives "ANR|MA", an unknown breed gives "ANR|"
        // plus two spaces.
        String Rasse2="ANR|"+rassenwandel(service2.getResponseParameter("ZWEITRASSE"))+"  ";
        Rasse2=Rasse2.substring(0,6);
        output.write(Rasse2.getBytes());
        output.write(CRLF.getBytes());


        String AMA_Status="AST|"+service2.getResponseParameter("AMA_STATUS");
        output.write(AMA_Status.getBytes());
        output.write(CRLF.getBytes());




        String Status="ABK|"+service2.getResponseParameter("ABKALBESTATUS");
        output.write(Status.getBytes());
        output.write(CRLF.getBytes());

        sendtext="AVE|"+service2.getResponseParameter("VETERINAERSTATUS");
        output.write(sendtext.getBytes());
        output.write(CRLF.getBytes());

        sendtext="AVS|"+service2.getResponseParameter("SYSTEMAUSTRITT");
        output.write(sendtext.getBytes());
        output.write(CRLF.getBytes());


	logger.It("AMA Responce OK", 0);
      }

        catch (ServiceFactoryException e) {

       // A failure to obtain either service is reported to the client as a service error line.
       logger.It("Fehler bei Instanzierung des Service: "  + e.getMessage(), 0);
       	output.write("@ERROR SERVICE FEHLER".getBytes());
        output.write(CRLF.getBytes());
    }

    catch (ServiceException e) {
    // Failures from parameter setting, the service call or reading the response end up here as a
    // parameter error line.
    logger.It("Fehler bei Service aufruf: "  + e.getMessage(), 0);
     	output.write("@ERROR PRAMETER FEHLER".getBytes());
        output.write(CRLF.getBytes());
    }
catch (Exception e) {
   // Any other failure, such as a too-short ear tag or a null stream, ends here; the write below
   // can itself throw and reach the outer handler.
   logger.It("Fehler : "  + e.getMessage(), 0);
     	output.write("@ERROR".getBytes());
        output.write(CRLF.getBytes());
    }

}
catch (Exception e) {
  // Catches exceptions raised while the inner handlers write their error lines, so nothing escapes
  // the method.
  Logger logger = new Logger("to-vis.log");
   logger.It("General network error: "  + e.getMessage(), 1);
}


    }// end method


  
/**
 * Start markers are found with lastIndexOf and end markers with indexOf, so with repeated tags a
 * value runs from the last opening tag to the first closing one. Nothing is sent unless omNr is
 * present, and only VQU plus an error line is sent unless gebDat is present.
 */
public void v_soapTier(String text) {

int xi_t;
int xf_t;
String sendtext;
DBprops dbproperty= new DBprops("DBvis.ini", "DBVIS");
Logger logger = new Logger("to-vis.log");

 String xmlString=text;

try {

  // ";omNr&gt;" is 9 characters, so a missing tag yields 8.
  xi_t = xmlString.lastIndexOf(";omNr&gt;")+9;
  xf_t = xmlString.indexOf("&lt;"+"/omNr");
  
  if(xi_t !=8) {
      output.write("VQU|VIS".getBytes());
      output.write(CRLF.getBytes());

  xi_t = xmlString.lastIndexOf(";gebDat&gt;")+11;
  // End markers are prefixes such as "&lt;/geb", so the first closing tag starting with these
  // letters ends the value.
  xf_t = xmlString.indexOf("&lt;"+"/geb");
  
  if(xi_t !=10) {
     sendtext="VGB|"+xmlString.substring(xi_t,xf_t);
     output.write(sendtext.getBytes());
     output.write(CRLF.getBytes());

     // Repeats the omNr search instead of reusing the earlier positions, which were overwritten by
     // the gebDat search.
     sendtext="VOM|"+xmlString.substring(xmlString.lastIndexOf(";omNr&gt;")+9,xmlString.indexOf("&lt;"+"/omNr"));
     output.write(sendtext.getBytes());
     output.write(CRLF.getBytes());
	  
  xi_t = xmlString.lastIndexOf(";tierart&gt;")+12;
  xf_t = xmlString.indexOf("&lt;"+"/tier");
  
  if(xi_t !=11) {
     sendtext="VTA|"+xmlString.substring(xi_t,xf_t);
     output.write(sendtext.getBytes());
     output.write(CRLF.getBytes());
  }

  // Writes the birth-date line a second time, after the VTA line.
  xi_t = xmlString.lastIndexOf(";gebDat&gt;")+11;
  xf_t = xmlString.indexOf("&lt;"+"/geb");
  
  if(xi_t !=10) {
     sendtext="VGB|"+xmlString.substring(xi_t,xf_t);
     output.write(sendtext.getBytes());
     output.write(CRLF.getBytes());
  }

  xi_t = xmlString.lastIndexOf(";todDat&gt;")+11;
  
  if(xi_t !=10) {
     xf_t = xmlString.indexOf("&lt;"+"/tod");
     sendtext="VTB|"+xmlString.substring(xi_t,xf_t);
     output.write(sendtext.getBytes());
     output.write(CRLF.getBytes());
  }


  xi_t = xmlString.lastIndexOf(";kategorie&gt;")+14;
  
  if(xi_t !=13) {
    xf_t = xmlString.indexOf("&lt;"+"/kategorie");
    sendtext="VKT|"+xmlString.substring(xi_t,xf_t);
    output.write(sendtext.getBytes());
    output.write(CRLF.getBytes());
  }
  

  // No presence check: a missing geschlecht tag gives start 14, substring throws, and every later
  // line is skipped.
  xi_t = xmlString.lastIndexOf(";geschlecht&gt;")+15;
  xf_t = xmlString.indexOf("&lt;"+"/gesch");
  sendtext="VGS|"+xmlString.substring(xi_t,xf_t);
  output.write(sendtext.getBytes());
  output.write(CRLF.getBytes());

  // Builds one combined breed line, e.g. rasse1 "FL" and rasse2 "HF" give "VRA|FLXHF"; without
  // rasse2 it is just "VRA|FL".
  xi_t = xmlString.lastIndexOf(";rasse1&gt;")+11;
  
  if(xi_t !=10) {
     xf_t = xmlString.indexOf("&lt;"+"/rasse1");
     sendtext="VRA|"+xmlString.substring(xi_t,xf_t);
     
      xi_t = xmlString.lastIndexOf(";rasse2&gt;")+11;
  
      if(xi_t !=10) {
          xf_t = xmlString.indexOf("&lt;"+"/rasse2");
             sendtext=sendtext+"X"+xmlString.substring(xi_t,xf_t);
      }
                              
     output.write(sendtext.getBytes());
     output.write(CRLF.getBytes());
  }



  // rasse2 is also sent on its own VRB line, so it appears twice when present.
  xi_t = xmlString.lastIndexOf(";rasse2&gt;")+11;
  
  if(xi_t !=10) {
     xf_t = xmlString.indexOf("&lt;"+"/rasse2");
     sendtext="VRB|"+xmlString.substring(xi_t,xf_t);
     output.write(sendtext.getBytes());
    output.write(CRLF.getBytes());
  }

  


  // ";omMutter&gt;" is 13 characters; a missing tag yields 12 and no VMU line.
  xi_t = xmlString.lastIndexOf(";omMutter&gt;")+13;
  
  if(xi_t !=12) {
     xf_t = xmlString.indexOf("&lt;"+"/omMutt");
     sendtext="VMU|"+xmlString.substring(xi_t,xf_t);
     output.write(sendtext.getBytes());
     output.write(CRLF.getBytes());
  }

  xi_t = xmlString.lastIndexOf(";omVater&gt;")+12;
  
  if(xi_t !=11) {
     xf_t = xmlString.indexOf("&lt;"+"/omVa");
     sendtext="VVA|"+xmlString.substring(xi_t,xf_t);
     output.write(sendtext.getBytes());
     output.write(CRLF.getBytes());
    }
  }
  else {
    // The VQU line has already gone out, so the client sees it followed by this error line.
    sendtext="@ERROR PRAMETER FEHLER";
    logger.It("Vis kein Gebursdatum: ", 0);
  	output.write(sendtext.getBytes());
        output.write(CRLF.getBytes());
    }
	  
  }
 else {
     // In this branch nothing is written to the stream; the missing ear tag is only logged.
     sendtext="@ERROR";
      logger.It("Vis keine Ohrmarke: ", 1);
      }

}

catch (Exception e) {
   // Lines written before the exception stay sent, and the client gets no error line.
   logger.It("exception in main" , 0);
}
return;
  }  // end method


/**
 * Turns the numeric character references for German umlauts and ß back into characters, so
 * "Gr&#252;n" becomes "Grün". Other references are left as they are.
 */
public String umlaut_out(String sendtxt) {


String usendtxt="";

/* bei vis kommen die Umlaute so an
196    ASCII-Code mit der Nummer 196   --> Ä
228    ASCII-Code mit der Nummer 228   --> ä
246    ASCII-Code mit der Nummer 246   --> ö
220    ASCII-Code mit der Nummer 220   --> Ü
252    ASCII-Code mit der Nummer 252   --> ü
223    ASCII-Code mit der Nummer 223   --> ß
  */


usendtxt=sendtxt.replaceAll("&#214;", "Ö" );  //bei Vis kommt Ö
// replaceAll takes a regular expression, but these patterns hold no metacharacters and match
// literally. No replacement produces "&#", so their order does not matter.
usendtxt=usendtxt.replaceAll("&#196;", "Ä" );
usendtxt=usendtxt.replaceAll("&#228;", "ä" );
usendtxt=usendtxt.replaceAll("&#252;", "ü" );
usendtxt=usendtxt.replaceAll("&#220;", "Ü" );
usendtxt=usendtxt.replaceAll("&#246;","ö" );
usendtxt=usendtxt.replaceAll("&#223;","ß" );


return usendtxt;

}



/**
 * Returns 0 when the value is exactly seven characters long and 1 otherwise, checking length only,
 * so "1234567" gives 0 and "123456" gives 1; a null argument throws.
 */
public int checkLFBIS(String lfbis) {

int retcode=1;


if(lfbis.length()== 7) {
   retcode=0;
} 

return retcode;
}


/**
 * Writes both status files with Eama on and Vis off. Each file has its own try, so a failure on
 * the XML file still lets the HTML file be written, and all errors are ignored.
 */
public void w_novis() {
    DBprops dbproperty= new DBprops("DBvis.ini", "DBVIS");
    try  {  //  xml Daten
        File f = new File("ccmmain.xml");
        // The delete comes first because the writer below opens in append mode; if the delete
        // fails, the new text is added after the old content.
        f.delete();
        FileWriter f2 = new FileWriter("ccmmain.xml",true);
        // getIname fills the "Sh" entry; the other entries are fixed text that differs between the
        // w_ methods only in the service states.
        String text="<?xml version=\"1.0\" encoding=\"iso8859-1\"?>"+CRLF+CRLF+"<ccmmain>"+CRLF+
        "<data>"+CRLF+"<name>Version V3.5</name>"+CRLF+"</data>"+CRLF+
        "<data>"+CRLF+"<name>Sh "+dbproperty.getIname()+"</name>"+CRLF+"</data>"+CRLF+
        "<data>"+CRLF+"<name>SoapService Eama: Ein</name>"+CRLF+"</data>"+CRLF+
        "<data>"+CRLF+"<name>SoapService Vis: Aus</name>"+CRLF+"</data>"+CRLF+
        "<data>"+CRLF+"<name>Esculenta: Ein</name>"+CRLF+"</data>"+CRLF+
        "</ccmmain>"+CRLF;
        f2.write(text,0,text.length());
        f2.close();
        } // End of try
        catch (Exception ignored) {
        }

 try  {  //  html Daten
      File f = new File("daten.html");
      f.delete();
      FileWriter f2 = new FileWriter("daten.html",true);
      String text="";
        text="<div id=\"Adresse\"><span id=\"Tab\"><table border=\"1\">"+
"<tr><td> Version V3.5</td></tr>"+
"<tr><td> Sh "+dbproperty.getIname()+"</td></tr>"+
"<tr><td> SoapService Eama: Ein</td></tr>"+
"<tr><td> SoapService Vis: Aus</td></tr>"+
"<tr><td> Esculenta: Ein</td></tr>"+
"</table>"+
"</span>"+"</div>";
       f2.write(text,0,text.length());
       f2.close();
        } // End of try
        catch (Exception ignored) {
        }
}



/**
 * Same file pair as w_novis, with Eama reported as Error and Vis as on.
 */
public void w_amaerror() {
    DBprops dbproperty= new DBprops("DBvis.ini", "DBVIS");
    try  {  //  xml Daten
        File f = new File("ccmmain.xml");
        f.delete();
        FileWriter f2 = new FileWriter("ccmmain.xml",true);
        String text="<?xml version=\"1.0\" encoding=\"iso8859-1\"?>"+CRLF+CRLF+"<ccmmain>"+CRLF+
        "<data>"+CRLF+"<name>Version V3.5</name>"+CRLF+"</data>"+CRLF+
        "<data>"+CRLF+"<name>Sh "+dbproperty.getIname()+"</name>"+CRLF+"</data>"+CRLF+
        "<data>"+CRLF+"<name>SoapService Eama: Error</name>"+CRLF+"</data>"+CRLF+
        "<data>"+CRLF+"<name>SoapService Vis: Ein</name>"+CRLF+"</data>"+CRLF+
        "<data>"+CRLF+"<name>Esculenta: Ein</name>"+CRLF+"</data>"+CRLF+
        "</ccmmain>"+CRLF;
        f2.write(text,0,text.length());
        f2.close();
        } // End of try
        catch (Exception ignored) {
        }

 try  {  //  html Daten
      File f = new File("daten.html");
      f.delete();
      FileWriter f2 = new FileWriter("daten.html",true);
      String text="";
        text="<div id=\"Adresse\"><span id=\"Tab\"><table border=\"1\">"+
"<tr><td> Version V3.5</td></tr>"+
"<tr><td> Sh "+dbproperty.getIname()+"</td></tr>"+
"<tr><td> SoapService Eama: Error</td></tr>"+
"<tr><td> SoapService Vis: Ein</td></tr>"+
"<tr><td> Esculenta: Ein</td></tr>"+
"</table>"+
"</span>"+"</div>";
       f2.write(text,0,text.length());
       f2.close();
        } // End of try
        catch (Exception ignored) {
        }

}




/**
 * Same file pair, with both services off and an extra entry reporting an internet error.
 */
public void w_novisama() {
    DBprops dbproperty= new DBprops("DBvis.ini", "DBVIS");
    try  {  //  xml Daten
        File f = new File("ccmmain.xml");
        f.delete();
        FileWriter f2 = new FileWriter("ccmmain.xml",true);
        String text="<?xml version=\"1.0\" encoding=\"iso8859-1\"?>"+CRLF+CRLF+"<ccmmain>"+CRLF+
        "<data>"+CRLF+"<name>Version V3.5</name>"+CRLF+"</data>"+CRLF+
        "<data>"+CRLF+"<name>Sh "+dbproperty.getIname()+"</name>"+CRLF+"</data>"+CRLF+
        "<data>"+CRLF+"<name>SoapService Eama: Aus</name>"+CRLF+"</data>"+CRLF+
        "<data>"+CRLF+"<name>SoapService Vis: Aus</name>"+CRLF+"</data>"+CRLF+
        "<data>"+CRLF+"<name>Esculenta: Ein</name>"+CRLF+"</data>"+CRLF+
        "<data>"+CRLF+"<name>Internett-error</name>"+CRLF+"</data>"+CRLF+
        "</ccmmain>"+CRLF;
        f2.write(text,0,text.length());
        f2.close();
        } // End of try
        catch (Exception ignored) {
        }

 try  {  //  html Daten
      File f = new File("daten.html");
      f.delete();
      FileWriter f2 = new FileWriter("daten.html",true);
      String text="";
        text="<div id=\"Adresse\"><span id=\"Tab\"><table border=\"1\">"+
"<tr><td> Version V3.5</td></tr>"+
"<tr><td> Sh "+dbproperty.getIname()+"</td></tr>"+
"<tr><td> SoapService Eama: Aus</td></tr>"+
"<tr><td> SoapService Vis: Aus</td></tr>"+
"<tr><td> Esculenta: Ein</td></tr>"+
"<tr><td> Internet-error</td></tr>"+
"</table>"+
"</span>"+"</div>";
       f2.write(text,0,text.length());
       f2.close();
        } // End of try
        catch (Exception ignored) {
        }

}




/**
 * Same file pair, with both services reported as on.
 */
public void w_svis() {
   DBprops dbproperty= new DBprops("DBvis.ini", "DBVIS");
  try  {  //  xml Daten
      File f = new File("ccmmain.xml");
      f.delete();
      FileWriter f2 = new FileWriter("ccmmain.xml",true);
      String text="<?xml version=\"1.0\" encoding=\"iso8859-1\"?>"+CRLF+CRLF+"<ccmmain>"+CRLF+
      "<data>"+CRLF+"<name>Version V3.5</name>"+CRLF+"</data>"+CRLF+
      "<data>"+CRLF+"<name>Sh "+dbproperty.getIname()+"</name>"+CRLF+"</data>"+CRLF+
      "<data>"+CRLF+"<name>SoapService Eama: Ein</name>"+CRLF+"</data>"+CRLF+
      "<data>"+CRLF+"<name>SoapService Vis: Ein</name>"+CRLF+"</data>"+CRLF+
      "<data>"+CRLF+"<name>Esculenta: Ein</name>"+CRLF+"</data>"+CRLF+
      "</ccmmain>"+CRLF;
      f2.write(text,0,text.length());
      f2.close();
   } // End of try
   catch (Exception ignored) {
   }
   try  {  //  html Daten
      File f = new File("daten.html");
      f.delete();
      FileWriter f2 = new FileWriter("daten.html",true);
      String text="";
        text="<div id=\"Adresse\"><span id=\"Tab\"><table border=\"1\">"+
"<tr><td> Version V3.5</td></tr>"+
"<tr><td> Sh "+dbproperty.getIname()+"</td></tr>"+
"<tr><td> SoapService Eama: Ein</td></tr>"+
"<tr><td> SoapService Vis: Ein</td></tr>"+
"<tr><td> Esculenta: Ein</td></tr>"+
"</table>"+
"</span>"+"</div>";
       f2.write(text,0,text.length());
       f2.close();
   } // End of try
   catch (Exception ignored) {
   }
}

/**
 * Same file pair, with Eama off and Vis on.
 */
public void w_noama() {
    DBprops dbproperty= new DBprops("DBvis.ini", "DBVIS");
    try  {  //  xml Daten
      File f = new File("ccmmain.xml");
      f.delete();
      FileWriter f2 = new FileWriter("ccmmain.xml",true);
      String text="<?xml version=\"1.0\" encoding=\"iso8859-1\"?>"+CRLF+CRLF+"<ccmmain>"+CRLF+
      "<data>"+CRLF+"<name>Version V3.5</name>"+CRLF+"</data>"+CRLF+
      "<data>"+CRLF+"<name>Sh "+dbproperty.getIname()+"</name>"+CRLF+"</data>"+CRLF+
      "<data>"+CRLF+"<name>SoapService Eama: Aus</name>"+CRLF+"</data>"+CRLF+
      "<data>"+CRLF+"<name>SoapService Vis: Ein</name>"+CRLF+"</data>"+CRLF+
      "<data>"+CRLF+"<name>Esculenta: Ein</name>"+CRLF+"</data>"+CRLF+
      "</ccmmain>"+CRLF;
      f2.write(text,0,text.length());
      f2.close();
   } // End of try
   catch (Exception ignored) {
   }
   try  {  //  html Daten
      File f = new File("daten.html");
      f.delete();
      FileWriter f2 = new FileWriter("daten.html",true);
      String text="";
        text="<div id=\"Adresse\"><span id=\"Tab\"><table border=\"1\">"+
"<tr><td> Version V3.5</td></tr>"+
"<tr><td> Sh "+dbproperty.getIname()+"</td></tr>"+
"<tr><td> SoapService Eama: Aus</td></tr>"+
"<tr><td> SoapService Vis: Ein</td></tr>"+
"<tr><td> Esculenta: Ein</td></tr>"+
"</table>"+
"</span>"+"</div>";
       f2.write(text,0,text.length());
       f2.close();
      } // End of try
      catch (Exception ignored) {
   }



}



}
