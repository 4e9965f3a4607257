/*
 * Fetches BKB and LIS data from a SOAP service. BKBread and BKBlist wrap a value in a bkbread
 * envelope prefixed "BKB " or "LIS " and post it through Soapsemmed. They cut out the bkbget text
 * with bkb_date and turn double-escaped umlaut entities back into characters. run() lets the class
 * serve as a thread: it reads the status file ASESTAT.TXT in the log directory and fetches the
 * constructor's BKB only while that file reads "Done". It marks the file "getbkb" during the fetch
 * and "Done" afterwards. Settings come from the DBVIS section of DBvis.ini, and messages go to
 * bkbread.log.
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
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.ResultSet;
import java.sql.Statement;

public class semmedbkb implements Runnable{
	Socket socket;
	String databaseURL;
	String driverName;
	Driver driver = null;
	Connection connection = null;
	Statement statement = null;
	ResultSet resultSet = null;
        Driver driverA = null;
	Connection connectionA = null;
	Statement statementA = null;
	ResultSet resultSetA = null;
        Driver driverB = null;
	Connection connectionB = null;
	Statement statementB = null;
	ResultSet resultSetB = null;
	
        String sqlSatement_a;

        String outstr,outstrl,outstra,outstrla;
        /**
         * The BKB of this instance, sent by run().
         */
        String gbkbin;
        static final String SOAP_ACTION_A = "urn:xmethods-bkb";

        /**
         * Builds envelope prefixes for both request kinds. They differ only in the " BKB " or "
         * LIS " text that comes before the value in the symbol element.
         */
        public semmedbkb(String bkbin) {
            gbkbin = bkbin;
            databaseURL = "jdbc:firebirdsql:"+"localhost/3050"+":"+"/ib_db/SDE3.GDB";
            driverName = "org.firebirdsql.jdbc.FBDriver";
            sqlSatement_a = "SELECT DBID_NAME FROM SYS";
            outstr = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<SOAP-ENV:Envelope "
                + "xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "xmlns:ns1=\"urn:xmethods-bkb\" "
                + "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
                + "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
                + "xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" "
                + "SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
                + "<SOAP-ENV:Body>"
                + "<ns1:bkbread><symbol xsi:type=\"xsd:string\"> BKB ";
            outstra = "</symbol></ns1:bkbread></SOAP-ENV:Body></SOAP-ENV:Envelope>";
            outstrl = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<SOAP-ENV:Envelope "
                + "xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "xmlns:ns1=\"urn:xmethods-bkb\" "
                + "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
                + "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
                + "xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" "
                + "SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
                + "<SOAP-ENV:Body>"
                + "<ns1:bkbread><symbol xsi:type=\"xsd:string\"> LIS ";
            outstrla = "</symbol></ns1:bkbread></SOAP-ENV:Body></SOAP-ENV:Envelope>";     
        }

       /**
        * The endpoint path comes from getSoapBkb, with https only when getSoaphtml returns "1".
        * When mode is not 1, the getSoaphtml value itself is the URL. Any failure is logged and
        * returns a single space.
        */
       private String Soapsemmed(String out, int mode){
        Logger log = new Logger("bkbread.log");
        DBprops Soapinfs = new DBprops("DBvis.ini","DBVIS");
        String address = Soapinfs.getSoaphtml();
        if(mode == 1){
          if (address.equals("1")){
            address = "https://"+ Soapinfs.getSemmedSoap() +Soapinfs.getSoapBkb();
          }else{
            address = "http://"+ Soapinfs.getSemmedSoap() +Soapinfs.getSoapBkb();
          }
        }else{
          log.It("Soap ip: nix noch",0);
        }
        // Declared outside the try so the finally block can close streams left open by an
        // exception. On success they are closed a second time there.
        InputStream in = null;
        FileOutputStream fos = null;
	try {
            log.It("SendeBKB anfrage to Server: "+out,0);
            log.It("Sende to Semmed Server: ",0);
            URL url = new URL(address);
            URLConnection connection = url.openConnection();
            HttpURLConnection conn = (HttpURLConnection) connection;
            connection.setDoOutput(true);
            connection.setDoInput(true);
            conn.setRequestMethod("POST");
            connection.setRequestProperty("SOAPAction",SOAP_ACTION_A);
            connection.setRequestProperty("User-Agent","PHP SOAP 0.1");
            connection.setRequestProperty("Content-Type","text/xml; charset=utf-8");
            OutputStream httpout = connection.getOutputStream();
            Writer vout = new OutputStreamWriter(httpout);
            vout.write(out);
	    vout.flush();
            vout.close();
            in = connection.getInputStream();
            StringBuffer msg = new StringBuffer();
            fos = new FileOutputStream("soapSemmed.tmp");
            int c;
            while ((c = in.read()) != -1) {
                // Each byte becomes one char with sign extension, so raw UTF-8 umlauts are not
                // decoded. entitiesToUmlauts handles only the entity form.
                msg.append((char)((byte)c));
                fos.write(c);
            }

            fos.close();
	    in.close();
            return msg.toString();
          }catch (Exception e) {
		log.It("Send Semmed error: "+e.getMessage(),0);
                return " ";
          }finally {
                // Runs after either return. Close errors are swallowed so they never replace the
                // value already being returned.
                try{
                    if (fos != null) fos.close();
                    if (in != null) in.close();
                }catch (Exception f){}
          }
  }

  /**
   * Matches only the double-escaped form, whose ampersand is itself written as &amp;. So
   * "Gr&amp;#252;n" becomes "Grün", while a plain "&#252;" is left unchanged. The parentheses only
   * group, and none of the other pattern characters are special in a regular expression.
   */
  private String entitiesToUmlauts(String tu){
    String resstr = tu;
    // turn escaped umlaut entities back into characters
    resstr = resstr.replaceAll("(&amp;#214;)", "\u00d6");
    resstr = resstr.replaceAll("(&amp;#196;)", "\u00c4");
    resstr = resstr.replaceAll("(&amp;#228;)", "\u00e4");
    resstr = resstr.replaceAll("(&amp;#252;)", "\u00fc");
    resstr = resstr.replaceAll("(&amp;#220;)", "\u00dc");
    resstr = resstr.replaceAll("(&amp;#246;)", "\u00f6");
    resstr = resstr.replaceAll("(&amp;#223;)", "\u00df");
    return resstr;
  }

  private String bkb_date(String uetext){
    int start,end;
    String resstr = "";
    // The marker is 29 characters long, so start+1 is the first character after its '>'.
    start = uetext.indexOf("bkbget xsi:type=\"xsd:string\">")+28;
    end = uetext.indexOf("</bkbget></ns1:bkbread");
    // When the marker is missing, indexOf gives -1 and start is 27, so this test fails and "" is
    // returned. The single-space error reply from Soapsemmed ends here the same way, without an
    // exception.
    if(start > 27){
        // A reply with the marker but without the closing tag makes substring throw. The callers
        // catch it and return "".
        resstr = uetext.substring(start+1,end);
    }
    return resstr;
  }

  /**
   * Same steps as BKBread but with the LIS envelope, so "42" is sent as the symbol text " LIS 42".
   */
  public String BKBlist(String bkbl){
  String result = "";
  Logger log = new Logger("bkbread.log");
  DBprops Soapinfsl = new DBprops("DBvis.ini","DBVIS");
        try{
            String answer = Soapsemmed(outstrl+bkbl+outstrla,1);
            log.It(answer,0);
            result = bkb_date(answer);
            result = entitiesToUmlauts(result);
        }catch (Exception idx) {
               log.It("Error metaupdate: "+idx,1);
        }
    return result;
  }

  public String BKBread(String bkb) {
  String result = "";
  Logger log = new Logger("bkbread.log");
  DBprops Soapinfs = new DBprops("DBvis.ini","DBVIS");
        try{
            String answer = Soapsemmed(outstr+bkb+outstra,1);
            log.It(answer,0);
            result = bkb_date(answer);
            result = entitiesToUmlauts(result);
        }catch (Exception idx) {
               log.It("Error metaupdate: "+idx,1);
        }
    return result;
  }

  @Override
  public void run(){
    DBprops settings = new DBprops("DBvis.ini","DBVIS");
    String state="";
    // ASESTAT.TXT holds the current state; fetch only when it reads "Done"
    try{
        // getLogDir is joined without a separator, so it must end with one.
        File aout = new File(settings.getLogDir()+"ASESTAT.TXT");
        FileInputStream fin = new FileInputStream(aout);
	BufferedInputStream bis = new BufferedInputStream(fin);
	// readLine returns the first line without its terminator, so the "Done\n" written below reads
	// back as "Done". On an empty file it returns null.
	DataInputStream dis = new DataInputStream(bis);
	// A missing or unreadable file leaves state empty, and nothing is fetched.
	state = dis.readLine();
	dis.close();
    }catch (Exception e) {
    }

    // With the constant first, a null state simply skips the fetch.
    if("Done".equals(state)){
        try{
            // Marking the file before the fetch makes a run() that reads it in the meantime find
            // "getbkb" and return without fetching.
            BufferedWriter write = new BufferedWriter(new FileWriter(settings.getLogDir()+"ASESTAT.TXT"));
            write.write("getbkb"+"\n");
            write.close();
        }catch(Exception f){}
        //BKB abhohlen
        BKBread(gbkbin);
        // BKBread catches every Exception itself, so the status goes back to "Done" even after a
        // failed fetch. The fetched text is not kept.
        try{
            // If this write fails, the file keeps "getbkb" and every later run() skips the fetch.
            BufferedWriter write = new BufferedWriter(new FileWriter(settings.getLogDir()+"ASESTAT.TXT"));
            write.write("Done"+"\n");
            write.close();
        }catch(Exception f){}
    }
  }
}
