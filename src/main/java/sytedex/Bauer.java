/*
 * Fetches master data for one registration number from a SOAP service. The constructor stores the
 * number in a static field, and pBauer posts a SOAP envelope carrying it, copies the raw reply to
 * soapb.tmp and returns it as text. Any exception along the way yields the string "@NOSERVER"
 * instead of a reply.
 */
package sytedex;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.Socket;
import java.net.URL;

public class Bauer {
  /**
   * The system property VIS_PORTAL, when set, replaces only the scheme and host part; the service
   * path is always appended.
   */
  static final String DEFAULT_SERVER = System.getProperty("VIS_PORTAL", "https://portal.statistik.at") + "/soap/statistik.at/vis.prod.extern/services/BKBHelperSOAP";
  static final String SOAP_ACTION_A = "\"holeBetriebsstammdaten\"";

  Logger log;

  static String lfbis;
  static String result1;
  static String result2;
  static String result3;

  Socket socket;

  /**
   * lfbis is static, so every instance sends the number given to the most recently created Bauer.
   */
  public Bauer(String lfbistNr) {
     lfbis = (lfbistNr);
  }

  // Escape XML special characters in values inserted into the SOAP body
  static String xmlEscape(String value) {
    if (value == null) return null;
    // "&" is replaced first so the "&" of the entities added afterwards is not escaped again;
    // "A&B<1" becomes "A&amp;B&lt;1". A null argument returns null, which the string concatenation
    // in pBauer writes as the text "null".
    return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }

  public String pBauer(String mandfirma) {
     Logger l = new Logger("to-vis.log");

    try
    {
       l.It("Betrieb: "+lfbis + "", 0);

        URL url = new URL(DEFAULT_SERVER);
        HttpURLConnection con = (HttpURLConnection) url.openConnection();

        con.setDoOutput(true);
        con.setDoInput(true);
        con.setRequestMethod("POST");
        con.setRequestProperty("SOAPAction", SOAP_ACTION_A);
        con.setRequestProperty("Content-Type", "text/xml; charset=utf-8");

        OutputStream os = con.getOutputStream();
        Writer wr = new OutputStreamWriter(os);

        wr.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n");
        wr.write("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:wsse=\"http://docs.oasis-open.org/wss/2004/01/oasis-200401-wss-wssecurity-secext-1.0.xsd\" xmlns:secExt=\"http://schemas.xmlsoap.org/ws/2002/04/secext\"> ");
        wr.write("<soapenv:Header> <secExt:Security> ");
        wr.write("<wsse:UsernameToken>");
        wr.write("<wsse:Username>YOUR_USERNAME</wsse:Username> ");
        wr.write("<wsse:Password>YOUR_PASSWORD</wsse:Password> ");
        wr.write("</wsse:UsernameToken>");
        wr.write("</secExt:Security> </soapenv:Header> ");
        wr.write("<soapenv:Body> ");
        wr.write("<ns1:holeBetriebsstammdaten xmlns:ns1=\"http://ejb.vis.statistik.at\"> ");
        wr.write("<regNr>"+xmlEscape(lfbis)+"</regNr> ");
        wr.write("</ns1:holeBetriebsstammdaten> ");
        wr.write("</soapenv:Body> ");
        wr.write("</soapenv:Envelope>\r\n");

        wr.flush();
        wr.close();

        // Reading the input stream sends the request and waits for the reply; an HTTP error status
        // makes HttpURLConnection throw here, which ends in the "@NOSERVER" return.
        InputStream inStream = con.getInputStream();

        ByteArrayOutputStream response = new ByteArrayOutputStream();

        // Each byte goes both to the in-memory buffer and to soapb.tmp in the working directory,
        // which is overwritten on every call.
        FileOutputStream soapFile = new FileOutputStream("soapb.tmp");
        int c;
        while ((c = inStream.read()) != -1) {
           response.write(c);
           soapFile.write(c);
        }
        soapFile.close();
        l.It("eof Bauer", 0);
        inStream.close();
        return(response.toString("UTF-8"));
    }   catch(Exception e) {
         l.It("no Server fount", 0);
    }
    return("@NOSERVER");
  }
}
