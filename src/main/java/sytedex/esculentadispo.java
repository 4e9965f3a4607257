/*
 * Looks up data for an lfbis value in two ways. LFBISread wraps the value in a SOAP bkbread
 * envelope prefixed "LFB " and posts it through Soapsemmed to the dispo service. It then cuts the
 * bkbget text out of the reply with lfb_date. LFBISLread instead calls the GIVE_QPROGRAMME
 * procedure in a Firebird database and joins the QP_PROGRAM values into a comma-separated list.
 * Both read their settings from the DBVIS section of DBvis.ini through DBprops and report failures
 * only in lfbisread.log.
 */
package sytedex;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import org.firebirdsql.jdbc.FBDriver;

public class esculentadispo{
	Driver driver = null;
	Connection connection = null;
	Statement statement = null;
	ResultSet resultSet = null;
        String outstr,outstra;
        static final String SOAP_ACTION_A = "urn:xmethods-bkb";

        /**
         * Builds the two halves that go around the value. The prefix ends in " LFB " inside the
         * symbol element, so "123" yields the symbol text " LFB 123".
         */
        public esculentadispo(String dispoin) {
            outstr = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<SOAP-ENV:Envelope "
                + "xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" "
                + "xmlns:ns1=\"urn:xmethods-bkb\" "
                + "xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" "
                + "xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" "
                + "xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" "
                + "SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">"
                + "<SOAP-ENV:Body>"
                + "<ns1:bkbread><symbol xsi:type=\"xsd:string\"> LFB ";
            outstra = "</symbol></ns1:bkbread></SOAP-ENV:Body></SOAP-ENV:Envelope>";
        }

       /**
        * With mode 1 the URL is built from the configured host, using https only when getSoaphtml
        * returns "1". Otherwise the getSoaphtml value itself is used as the URL. Any failure
        * returns a single space.
        */
       private String Soapsemmed(String out, int mode){
        Logger log = new Logger("lfbisread.log");
        DBprops Soapinfs = new DBprops("DBvis.ini","DBVIS");
        String address = Soapinfs.getSoaphtml();
        if(mode == 1){
          if (address.equals("1")){
            address = "https://"+ Soapinfs.getSemmedSoap() +"/dispo/bkbv002.php";
          }else{
            address = "http://"+ Soapinfs.getSemmedSoap() +"/dispo/bkbv002.php";
          }
        }else{
          log.It("Soap ip: nix noch",0);
        }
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
            InputStream in = connection.getInputStream();
            StringBuffer msg = new StringBuffer();
            // The reply overwrites soapSemmed.tmp in the working directory on each call, the same
            // file semmedbkb writes.
            FileOutputStream fos = new FileOutputStream("soapSemmed.tmp");
            int c;
            while ((c = in.read()) != -1) {
                // Each byte becomes the char with the same value from 0 to 255, so a two-byte
                // UTF-8 character becomes two chars.
                msg.append((char)c);
                fos.write(c);
            }

            fos.close();
	    in.close();
            return msg.toString();
          }catch (Exception e) {
		log.It("Send Semmed error: "+e.getMessage(),0);
                return " ";
          }
  }

  private String lfb_date(String uetext){
    int start,end;
    String resstr = "";
    // The marker is 29 characters long, so +28 lands on its closing '>' and the text starts at
    // start+1. For example, a marker at index 100 gives text starting at 129.
    start = uetext.indexOf("bkbget xsi:type=\"xsd:string\">")+28;
    end = uetext.indexOf("</bkbget></ns1:bkbread");
    if(start > 20){
        // A missing closing tag makes end -1, and substring throws. LFBISread catches this and
        // returns "". The single-space error reply from Soapsemmed ends the same way.
        resstr = uetext.substring(start+1,end);
    }

    return resstr;
  }

  /**
   * Pads each row's QP_PROGRAM to two digits and joins the values with commas, so rows "7" and
   * "12" give "07,12". stat starts at 20 to mark that no value is stored yet. It becomes 10 after
   * the first value and 1 when the rows run out. No rows give "", and an error partway through
   * returns the values gathered so far.
   */
  public String LFBISLread(String symbol) {
  String result = "";
  int stat = 20;
  Logger log = new Logger("lfbisread.log");
  DBprops Dbs = new DBprops("DBvis.ini","DBVIS");
	try{
            driver = new FBDriver();
            // getDriver throws when no registered driver accepts the configured URL, and the catch
            // below logs it.
            driver = DriverManager.getDriver(Dbs.getDBname());
            connection = DriverManager.getConnection(Dbs.getDBname(),Dbs.getDBusern(),Dbs.getDBpasw());
            connection.setAutoCommit(false);
            // The second procedure argument is the literal '0'; only the symbol is bound.
            PreparedStatement query = connection.prepareStatement("select * from GIVE_QPROGRAMME(?,'0')");
            query.setString(1, symbol);
            statement = query;
            resultSet = query.executeQuery();
            do{
                log.It("Bin inn Database",0);
                if (resultSet.next()) {
                    String QP = resultSet.getString("QP_PROGRAM");
                    // A null QP_PROGRAM throws here, which ends the loop through the catch.
                    if(QP.length() == 1)QP="0"+QP;
                    if(stat == 20){
                        result = QP;
                        stat = 10;
                    }else{
                       result = result +","+QP;
                    }
                    
                    log.It("Data in String. " + result,0);
                }else{
                    stat = 1;
                }

             }while(stat != 1);
        }catch (Exception idx) {
               log.It("Error Database: "+idx,1);
        }finally{
            // Resources are closed in reverse order of opening, and errors while closing are
            // ignored.
            try{
                if (resultSet != null) resultSet.close();
                if (statement != null) statement.close();
                if (connection != null) connection.close();
            }catch (Exception ec) {}
        }
	return result;
  }



  /**
   * Sends the lfbis number to the dispo service and returns the bkbget content, or "" on any failure.
   */
  public String LFBISread(String lfbis){
  String result = "";
  Logger log = new Logger("lfbisread.log");
  DBprops Dbs = new DBprops("DBvis.ini","DBVIS");
        try{
            // The prefix and suffix from the constructor surround the lfbis value as given, with
            // no escaping.
            String answer = Soapsemmed(outstr+lfbis+outstra,1);
            log.It(answer,0);
            result = lfb_date(answer);
        }catch (Exception idx) {
               log.It("Error metaupdate: "+idx,1);
        }
    return result;
  }
}
