/*
 * Decodes base64 text into a PDF in two steps. The constructor saves the text to a MessageId.dec
 * file in the working directory, and Fdecode then reads that file line by line and writes the
 * decoded bytes to ./pdf/MessageId.pdf. Both file names are kept in static fields, so Fdecode
 * always works on the files named by the most recently constructed instance.
 */
package sytedex;

import biz.source_code.base64Coder.Base64Coder;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;

public class Base64FileDecoder {

  static String encodedFileName; //Name des Files mit dem Base64-Text
  static String pdfFileName; //Name des OutPut Files

  Base64FileDecoder(String MessageId, String encodedText) {
    Logger m = new Logger("to-vis.log");
    encodedFileName = MessageId + ".dec";
    BufferedWriter outputStream = null;
    try
    {
      // A MessageId whose resolved path leaves the working directory is refused; for example
      // "../x" gives "../x.dec", which fails the check, and the exception only reaches the log
      // below.
      checkInside(".", encodedFileName);
      FileWriter outFile = new FileWriter(encodedFileName);
      outputStream = new BufferedWriter(outFile);
      outputStream.write(encodedText);
      outputStream.close();
    }  catch(Exception e)
    {
     m.It("Base64Kann kein file erstellen HILFE", 0);
    }
    pdfFileName = ("./pdf/"+ MessageId + ".pdf");
  }
  public String Fdecode()
  {
    Logger m = new Logger("to-vis.log");
    /*
     * Verzeichnis muss existieren
     */
    String decodeV = "FileWritten"; //Kann auch Error sein
    // A missing ./pdf directory makes FileOutputStream throw, which is reported here as "Error".
    try
    {
      decodeFile(encodedFileName, pdfFileName);
    }  catch(Exception e)
    {
    m.It("Decode'Error: "+ e.getMessage(),1);
      decodeV = "Error";
    }
    return(decodeV);
  }
  private static void decodeFile(String inFileName, String outFileName)
    throws IOException{
    BufferedReader in = null;
    BufferedOutputStream out = null;
    checkInside(".", inFileName);
    checkInside("./pdf", outFileName);
    try {
      in = new BufferedReader(new FileReader(inFileName));
      out = new BufferedOutputStream(new FileOutputStream(outFileName));
      decodeStream(in, out);
      out.flush();
    }
    finally {
      if (in != null) in.close();
      if (out != null) out.close();
    }
  }
  private static void checkInside(String baseDir, String fileName)
    throws IOException{
    File base = new File(baseDir).getCanonicalFile();
    File target = new File(fileName).getCanonicalFile();
    // Canonical paths have ".." and links resolved first; the target must lie below the base, and
    // the base itself is refused.
    if (!target.toPath().startsWith(base.toPath()) || target.equals(base)) {
      throw new IOException("Ungueltiger Dateiname: " + fileName);
    }
  }
  private static void decodeStream(BufferedReader bufIn, OutputStream out)
    throws IOException{
    // Each line is decoded on its own and its bytes are appended in order until readLine returns
    // null at end of file.
    while (true) {
      String s = bufIn.readLine();
      if (s == null) break;
      byte[] buf = Base64Coder.decodeLines(s);
      out.write(buf);
    }
  }
}
