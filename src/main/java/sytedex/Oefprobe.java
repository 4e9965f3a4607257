/*
 * Asks a SOAP service for the status of one BKB: pOefprob posts a fixed envelope holding the given
 * number to Oefuser.DEFAULT_SERVER and returns the reply text unchanged, or "@NOSERVER" when any
 * step throws.
 */
package sytedex;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * OEFK-Status einer BKB: sendet die BKB-Nummer an den OEFK-Dienst (Adresse wie Oefuser) und
 * liefert die Antwort unveraendert, bei jedem Fehler "@NOSERVER".
 */
public class Oefprobe {

  static final String SOAP_ACTION_B = "\"getBkbStatus\"";
  /**
   * Static, so every instance shares it: the latest constructor call sets the number that each
   * later pOefprob logs.
   */
  static String BkbNumber;

  public Oefprobe(String bkbNumber){
	BkbNumber = bkbNumber;
  }

  public String pOefprob(String bkb){
	Logger log = new Logger("to-vis.log");
        try{
            log.It("Oefprobe: "+BkbNumber+" "+bkb,0);
            HttpURLConnection conn = (HttpURLConnection) new URL(Oefuser.DEFAULT_SERVER).openConnection();
            conn.setDoOutput(true);
            conn.setDoInput(true);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("SOAPAction", SOAP_ACTION_B);
            OutputStream httpout = conn.getOutputStream();
            Writer out = new OutputStreamWriter(httpout);
            out.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\r\n");
            out.write("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">");
            out.write("<soapenv:Body> ");
            out.write("<getBkbStatus xmlns=\"http://capeconnect:OfkzOrgZ-Z_V0.3:OfkzOrgZ-Z_V0.3PortType\"> ");
            out.write("<bkbId>"+bkb+"</bkbId> ");
            out.write("</getBkbStatus> ");
            out.write("</soapenv:Body> ");
            out.write("</soapenv:Envelope>\r\n");
            out.flush();
            out.close();
            // HttpURLConnection throws an IOException here when the server answers with an error
            // status such as 500, and the catch turns that into "@NOSERVER" like a failed connect.
            InputStream in = conn.getInputStream();
            StringBuffer msg = new StringBuffer();
            int c;
            while ((c = in.read()) != -1) {
                // Each byte becomes one char; the byte cast sign-extends 0x80 and up, so a byte
                // 0xE4 arrives as U+FFE4.
                msg.append((char)((byte)c));
            }
            in.close();
            log.It("eof Oefprobe",0);
            return msg.toString();
          }catch (Exception e) {
		log.It("no Server fount"+e,0);
                return "@NOSERVER";
          }
  }
}
