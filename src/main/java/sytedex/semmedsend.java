/*
 * Copies rows not yet marked as sent from a Firebird database to a SOAP server, one INSERT text
 * per row, and marks a row with SOAP_SEND = 'S' once its send returned no failure marker. run
 * reads a status file and the getIname number. It then gets a type from the first matching
 * schlachttage row through DBSchlachttag and calls DBSemmedGet with stage 1 or 2. DBSemmedGet asks
 * the server for up to ten table names and parses them into the shared liste. It then sends a
 * begin message, the rows of each table built by formTabelle_xml, and an end message.
 * formTabelle_xml leaves the first column name in first_dbvall, which the update marking the row
 * needs, so it must run first for each row.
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
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.Driver;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;

import org.firebirdsql.jdbc.FBDriver;

/**
 * The JDBC objects, liste and first_dbvall are instance fields that DBSchlachttag, DBSemmedGet and
 * formTabelle_xml assign in turn, so their values carry over between calls on the same instance.
 */
public class semmedsend implements Runnable {
    Socket socket;
    // Connection parameter firebird
    String databaseURL = "jdbc:firebirdsql:localhost/3050:/ib_db/sde3.GDB";
    String DBAgentur = "";
    String user = "";
    String password = "masterkey";
    String driverName = "org.firebirdsql.jdbc.FBDriver";

    // SQL Statement DB für SOAP

    String sqlStatement_t = "select * from ";
    /**
     * Appended after the table name, so every table the server lists needs SOAP_SEND and DATUM
     * columns; only rows with SOAP_SEND still null are selected, oldest DATUM first.
     */
    String sqlStatement_ta =" where SOAP_SEND is null order by DATUM";
    /**
     * Together with sqlStatement_tta, the table name and first_dbvall this forms a statement such
     * as update T set SOAP_SEND = 'S' where  ID = 7, which marks one sent row.
     */
    String sqlStatement_tt = "update ";
    String sqlStatement_tta = " set SOAP_SEND = 'S' where ";
    /**
     * The DBID_NAME of the first row goes into the begin and end messages of a transfer.
     */
    String sqlStatement_dbid = "select DBID_NAME from SYS";
    String sqlStatement_t1 ="select * from anlieferung_kopf where schlachttag_id = ";
    String sqlStatement_t1a =" and lfbis <>'9999999'";
    String sqlStatement_t2 = "select * from anlieferung_detail where anl_kopf_id = ";
    /**
     * DBSchlachttag reads TYP from the first row this returns.
     */
    String sqlStatement_tti = "select * from schlachttage where soap_send is null and mailstatus = 'A'";

    // Objects for firebird db
    Driver driver = null;
    Connection connection = null;
    Statement statement = null;
    ResultSet resultSet = null;
    DatabaseMetaData metaData = null;
    ResultSetMetaData resultSetMeta = null;
    Driver driverA = null;
    Connection connectionA = null;
    Statement statementA = null;
    ResultSet resultSetA = null;
    Driver driverB = null;
    Connection connectionB = null;
    Statement statementB = null;
    ResultSet resultSetB = null;
    ResultSetMetaData resultSetMetadata = null;
    /**
     * Table names parsed from the server answer; semmedgetSoap fills entries 0 to 10, and the
     * first entry holding " " ends the table loop in DBSemmedGet.
     */
    String[] liste = new String[20];
    /**
     * Name of column 1 of the row last built by formTabelle_xml; DBSemmedGet uses it in the where
     * clause of the update that marks that row.
     */
    String first_dbvall;


    String SOAP_server = "";
    String SOAP_serverR = "";

    // long format for post
    String outstr1 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\"urn:xmethods-sde-quotes\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" +
            "<SOAP-ENV:Body>" +
            "<ns1:getQuote>" +
            "<symbol xsi:type=\"xsd:string\">X";
    // after id
    String outstr1a = "</symbol>" +
            "</ns1:getQuote>" +
            "</SOAP-ENV:Body>" +
            "</SOAP-ENV:Envelope>";

    // for the table records
    String outstr2 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\"urn:xmethods-sde-quotes\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" +
            "<SOAP-ENV:Body>" +
            "<ns1:getQuote>" +
            "<symbol xsi:type=\"xsd:string\">D";
    // after sql statement
    String outstr2a = "</symbol>" +
            "</ns1:getQuote>" +
            "</SOAP-ENV:Body>" +
            "</SOAP-ENV:Envelope>";

    String outstr3 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\"urn:xmethods-sde-quotes\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" +
            "<SOAP-ENV:Body>" +
            "<ns1:getQuote>" +
            "<symbol xsi:type=\"xsd:string\">S";
    String outstr3a = "</symbol>" +
            "</ns1:getQuote>" +
            "</SOAP-ENV:Body>" +
            "</SOAP-ENV:Envelope>";

    // output for begin of transmittion
    String outstr4 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\"urn:xmethods-sde-quotes\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" +
            "<SOAP-ENV:Body>" +
            "<ns1:getQuote>" +
            "<symbol xsi:type=\"xsd:string\">B";
    // after id
    String outstr4a = "</symbol>" +
            "</ns1:getQuote>" +
            "</SOAP-ENV:Body>" +
            "</SOAP-ENV:Envelope>";
    // output for end of transmittion
    String outstr5 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
            + "<SOAP-ENV:Envelope xmlns:SOAP-ENV=\"http://schemas.xmlsoap.org/soap/envelope/\" xmlns:ns1=\"urn:xmethods-sde-quotes\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:SOAP-ENC=\"http://schemas.xmlsoap.org/soap/encoding/\" SOAP-ENV:encodingStyle=\"http://schemas.xmlsoap.org/soap/encoding/\">" +
            "<SOAP-ENV:Body>" +
            "<ns1:getQuote>" +
            "<symbol xsi:type=\"xsd:string\">C";
    // after id
    String outstr5a = "</symbol>" +
            "</ns1:getQuote>" +
            "</SOAP-ENV:Body>" +
            "</SOAP-ENV:Envelope>";
    // static soap tags
    static final String SOAP_ACTION_A = "urn:xmethods-sde-quotes";

    // sending Soap data to server

    public String Soapsemmed_s(String semmedid, int fb) {
        Logger lLoggA = new Logger("semmeds.log");
        DBprops dbpropA = new DBprops("DBvis.ini", "DBVIS");
        String url = null;
        String semmSoapA = "";
        // Settings are read anew on each call; Soaphtml "1" selects https with SemmedSoapFb as
        // path, any other value http with SemmedSoapFa.
        if (dbpropA.getSoaphtml().equals("1")) {

            url = "https://" + dbpropA.getSemmedSoap() + dbpropA.getSemmedSoapFb();
            lLoggA.It("Soap ip: " + url, 0);
        } else {
            semmSoapA = dbpropA.getSemmedSoapFa();
            url = "http://" + dbpropA.getSemmedSoap() + semmSoapA;
        }
        // assignment of SOAP soap server
        InputStream in = null;
        FileOutputStream fos = null;

        try {

            lLoggA.It("Sende to Semmed Server: " + url, 0);
            // Each call opens its own connection, so every row of a transfer is a separate POST.
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();

            // send input via POST
            connection.setDoOutput(true);
            connection.setDoInput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("SOAPAction", SOAP_ACTION_A);
            connection.setRequestProperty("User-Agent", "PHP SOAP 0.1");
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");

            // The whole envelope is written and the writer closed before getInputStream, which
            // completes the request and waits for the answer.
            OutputStream out = connection.getOutputStream();
            Writer wout = new OutputStreamWriter(out);
            wout.write(semmedid);
            wout.flush();
            wout.close();

            // get response from server
            in = connection.getInputStream();
            StringBuffer b = new StringBuffer();
            // The raw answer is also copied to soapSemmedEkd.tmp in the working directory,
            // replaced on each call, so the last answer can be inspected.
            fos = new FileOutputStream("soapSemmedEkd.tmp");

            // wait for returns from the server
            int ch;
            // start receiving data
            while ((ch = in.read()) != -1) {
                // Each byte read goes both into the returned text and, unchanged, into the file.
                b.append((char) ((byte) ch));
                fos.write(ch);
            }

            fos.close();

            // return XML message from server
            lLoggA.It("eof send Soap: " + b.toString(), 0);
            in.close();
            return b.toString();

        } catch (Exception e) {

            lLoggA.It("Send Semmed error: " + e.getMessage(), 1);
            // Any failure, from a bad URL to an HTTP error status raised by getInputStream, yields
            // this marker instead of an answer; DBSemmedGet tests for the leading " code: " to
            // detect a failed row send.
            return " code: " + "500  ";
        } finally {
            // On success both streams were already closed above, and closing them again has no
            // effect; this block closes them when an exception came in between.
            try {
                if (fos != null) fos.close();
                if (in != null) in.close();
            } catch (Exception e) {
            }
        }

    }

    // mode 1: read the table list from the answer, mode 2: read the status flag
    private int semmedgetSoap(String sinput, int mode) {
        // Returns 1 when mode 1 found the table list, 2 when mode 2 found the flag "1", otherwise
        // 0; liste is changed only in mode 1 when table1 is present.
        int id = 0;
        if (mode == 1) {
            // The markers are escaped tags inside the answer text; "table1&amp;gt;" is 14
            // characters long, so adding 14 moves from its start to the first character of the
            // name.
            int start1 = sinput.indexOf("table1&amp;gt;");
            start1 = start1 + 14;
            // indexOf gives -1 for a missing marker, which becomes 13 after the addition, so 13
            // means no list and id stays 0; once table1 is found, a missing closing marker of a
            // later entry gives end -1 and substring throws, which DBSemmedGet catches.
            if (!(start1 == 13)) {
                int end1 = sinput.indexOf("&amp;lt;/table1");
                liste[0] = sinput.substring(start1, end1);
                start1 = sinput.indexOf("table2&amp;gt;");
                start1 = start1 + 14;
                end1 = sinput.indexOf("&amp;lt;/table2");
                liste[1] = sinput.substring(start1, end1);
                start1 = sinput.indexOf("table3&amp;gt;");
                start1 = start1 + 14;
                end1 = sinput.indexOf("&amp;lt;/table3");
                liste[2] = sinput.substring(start1, end1);
                start1 = sinput.indexOf("table4&amp;gt;");
                start1 = start1 + 14;
                end1 = sinput.indexOf("&amp;lt;/table4");
                liste[3] = sinput.substring(start1, end1);
                start1 = sinput.indexOf("table5&amp;gt;");
                start1 = start1 + 14;
                end1 = sinput.indexOf("&amp;lt;/table5");
                liste[4] = sinput.substring(start1, end1);
                start1 = sinput.indexOf("table6&amp;gt;");
                start1 = start1 + 14;
                end1 = sinput.indexOf("&amp;lt;/table6");
                liste[5] = sinput.substring(start1, end1);
                start1 = sinput.indexOf("table7&amp;gt;");
                start1 = start1 + 14;
                end1 = sinput.indexOf("&amp;lt;/table7");
                liste[6] = sinput.substring(start1, end1);
                start1 = sinput.indexOf("table8&amp;gt;");
                start1 = start1 + 14;
                end1 = sinput.indexOf("&amp;lt;/table8");
                liste[7] = sinput.substring(start1, end1);
                start1 = sinput.indexOf("table9&amp;gt;");
                start1 = start1 + 14;
                end1 = sinput.indexOf("&amp;lt;/table9");
                liste[8] = sinput.substring(start1, end1);
                // The two-digit number makes this marker 15 characters long, hence the different
                // offset.
                start1 = sinput.indexOf("table10&amp;gt;");
                start1 = start1 + 15;
                end1 = sinput.indexOf("&amp;lt;/table10");
                liste[9] = sinput.substring(start1, end1);
                // Entries that are no plain names become the end mark " ", so the transfer stops
                // before the first rejected entry; for example an empty table4 means only entries
                // 0 to 2 are sent.
                for (int k = 0; k < 10; k++) {
                    liste[k] = tableListEntry(liste[k]);
                }
                id = 1;
                // Entry 10 is always the end mark, so the table loop in DBSemmedGet ends after at
                // most ten tables.
                liste[10] = " ";
            }
        }
        if (mode == 2) {
            // "rind&amp;gt;" is 12 characters long, so a missing marker turns -1 into 11; only the
            // single character after the marker is compared with "1".
            int start1 = sinput.indexOf("rind&amp;gt;");
            start1 = start1 + 12;
            String nid = "";
            if (!(start1 == 11)) {
                nid = sinput.substring(start1, start1 + 1);
                if (nid.equals("1")) {
                    id = 2;
                }
            }

        }
        return id;
    }

    // a table name of the list, or the end mark " " if the entry is no plain table name
    private String tableListEntry(String name) {
        String trimmed = name.trim();
        // The name is pasted into SQL text later, so only a letter followed by letters, digits, _
        // or $ is accepted after trimming; for example " ANLIEFERUNG " gives "ANLIEFERUNG", while
        // "" or "A B" give " ".
        if (trimmed.matches("[A-Za-z][A-Za-z0-9_$]*")) {
            return trimmed;
        }
        return " ";
    }

    // remove German accents
    private String remaccent(String inval) {

        inval = inval.replaceAll("ü", "ue");
        inval = inval.replaceAll("ä", "ae");
        inval = inval.replaceAll("ö", "oe");
        return inval;
    }

    // create SOAP record
    private String formLieferant_xml(ResultSet resultSet, ResultSetMetaData resultSetMeta) {
        Logger lLoggB = new Logger("semmeds.log");
        String err = "leer";

        try {

            // column name type
            int iz = resultSetMeta.getColumnCount();
            String insertId = "(";
            String insertVal;

            // read all columns except the binary
            int t = 0;
            int i;
            for (i = 1; i < iz; i++) {
                String type = resultSetMeta.getColumnTypeName(i);
                if (!type.equals("BLOB SUB_TYPE 1")) {
                    insertId = insertId + "" + resultSetMeta.getColumnName(i) + ",";
                }
            }
            insertVal = insertId + "" + resultSetMeta.getColumnName(i) + ")" + " VALUES (";

            String valone = "";
            String valone8 = "";
            for (int j = 1; j <= iz; j++) {
                String type = resultSetMeta.getColumnTypeName(j);
                if (type.equals("VARCHAR")) {
                    valone = resultSet.getString(j);
                    if (valone.equals("null")) {
                        insertVal = insertVal + "" + "''" + ",";
                    } else {
                        valone8 = remaccent(valone);
                        insertVal = insertVal + "" + "'" + valone8.trim() + "'" + ",";
                    }
                } else if (type.equals("CHAR")) {
                    valone = resultSet.getString(j);
                    insertVal = insertVal + "'" + valone.trim() + "'" + ",";
                } else if (type.equals("TIMESTAMP")) {
                    insertVal = insertVal + "" + "'" + resultSet.getString(j) + "'" + ",";
                } else if (type.equals("DATE")) {
                    insertVal = insertVal + "" + "'" + resultSet.getString(j) + "'" + ",";
                } else if (type.equals("BLOB SUB_TYPE 1")) {
                } else {
                    insertVal = insertVal + "" + resultSet.getString(j) + ",";
                }
            }

            err = insertVal.substring(0, insertVal.length() - 1);
            err = err + ")";

        } catch (Exception e) {
            lLoggB.It("Abfrage Fehler: " + e.getMessage(), 1);
            err = e.getMessage();
        }
        return err;
    }

    // umlaute ersetzen
    private String umlautsToVowels(String cq) {
        // Drops the diacritic instead of spelling it out: "Öl" becomes "Ol" and "Straße" becomes
        // "Strase"; these characters have no special meaning in the replaceAll patterns.
        String strcq = cq.replaceAll("Ö", "O");
        strcq = strcq.replaceAll("ö", "o");
        strcq = strcq.replaceAll("Ü", "U");
        strcq = strcq.replaceAll("ü", "u");
        strcq = strcq.replaceAll("Ä", "A");
        strcq = strcq.replaceAll("ä", "a");
        strcq = strcq.replaceAll("ß", "s");
        return strcq;
    }

    // create column list and values of a table record
    private String formTabelle_xml(ResultSet resultSet, ResultSetMetaData resultSetMeta) {
        // Returns the part of an INSERT statement after the table name, for example columns ID
        // INTEGER and NAME VARCHAR holding 7 and Müller's give (ID,NAME) VALUES (7,'Muller''s');
        // on a metadata failure it returns the exception message instead.
        Logger lLoggB = new Logger("semmeds.log");
        String err = "leer";

        try {
            String type;
            // number of colum
            int iz = resultSetMeta.getColumnCount();
            String insertId = "(";
            String insertVal;
            int j = 0;
            int i = 0;
            // remember the first column name for the update of the record
            for (i = 1; i <= iz; i++) {
                type = resultSetMeta.getColumnTypeName(i);
                if (i == 1) {
                    first_dbvall = resultSetMeta.getColumnName(i);
                }

                if (!type.equals("BLOB SUB_TYPE 1")) {
                    insertId = insertId + "" + resultSetMeta.getColumnName(i) + ",";
                }
            }
            // Cutting the last character removes the comma after the final column name.
            insertVal = insertId.substring(0, insertId.length() - 1) + ")" + " VALUES (";

            String valone = "";
            for (j = 1; j <= iz; j++) {
                String type1s = resultSetMeta.getColumnTypeName(j);

                if (type1s.equals("VARCHAR")) {
                    try {
                        valone = resultSet.getString(j);
                        lLoggB.It("in varchar: " + valone, 0);
                        // An SQL NULL comes back from getString as null, so equals throws and the
                        // catch below writes ''; the text "null" is also written as ''.
                        if (valone.equals("null")) {
                            insertVal = insertVal + "" + "''" + ",";
                        } else {
                            // The value is trimmed, its umlauts flattened and single quotes
                            // doubled, so it stays one SQL string literal.
                            insertVal = insertVal + "" + "'" + umlautsToVowels(valone.trim()).replace("'", "''") + "'" + ",";
                        }
                    } catch (Exception e) {
                        insertVal = insertVal + "" + "''" + ",";
                    }
                } else if (type1s.equals("CHAR")) {
                    try {
                        valone = resultSet.getString(j);
                        // A CHAR value of exactly "<" is sent as "K"; CHAR values are not trimmed,
                        // so they keep their padding, and a NULL reaches the catch and is written
                        // as ' '.
                        if (valone.equals("<"))
                            valone = "K";
                        insertVal = insertVal + "'" + valone.replace("'", "''") + "'" + ",";
                    } catch (Exception e) {
                        insertVal = insertVal + "'" + " " + "'" + ",";
                    }
                } else if (type1s.equals("TIMESTAMP")) {
                    // A NULL timestamp is written as the unquoted keyword null, any other value as
                    // a quoted literal.
                    insertVal = insertVal + "" + (resultSet.getString(j) == null ? "null" : "'" + resultSet.getString(j) + "'") + ",";
                } else if (type1s.equals("DATE")) {
                    try {
                        // A NULL date throws on equals and becomes null in the catch; the text
                        // "null" becomes the empty literal ''.
                        valone = resultSet.getString(j);
                        // write null date
                        if (valone.equals("null"))
                            valone = "";
                        insertVal = insertVal + "" + "'" + valone + "'" + ",";
                    } catch (Exception e) {
                        insertVal = insertVal + "" + "null" + ",";
                    }
                } else if (type1s.equals("BLOB SUB_TYPE 1")) {
                } else if (type1s.equals("INTEGER")) {
                    // A NULL integer throws on equals and is written as 0 in the catch.
                    try {
                        valone = resultSet.getString(j);
                        if (valone.equals("null"))
                            valone = "0,";
                        insertVal = insertVal + "" + valone + ",";
                    } catch (Exception e) {
                        insertVal = insertVal + "" + "0" + ",";
                    }
                } else {
                    // Other types are appended as getString returns them, unquoted; a NULL becomes
                    // the word null through string concatenation.
                    insertVal = insertVal + "" + resultSet.getString(j) + ",";
                }
            }

            // Drops the comma after the last value and closes the value list.
            err = insertVal.substring(0, insertVal.length() - 1);
            err = err + ")";

        } catch (Exception e) {
            lLoggB.It("Abfrage Fehler: " + e.getMessage(), 1);
            err = e.getMessage();
        }
        return err;
    }


    /**
     * Returns "0" when NoSoap is "0" (no database is opened then) or no schlachttage row
     * qualifies, the TYP of the first matching row otherwise, and "E" on a database error; run
     * acts only on "R" and "S".
     */
    public String DBSchlachttag() {
        Logger lLoggB = new Logger("semmeds.log");
        DBprops dbpropA = new DBprops("DBvis.ini", "DBVIS");
        if (dbpropA.getNoSoap().equals("0")) {
            return "0";
        }

        String schlachttype = "";
        try {
            // Load the Driver
            Class.forName(driverName);
        } catch (ClassNotFoundException e) {
            // If the driver is not available, this will return an error
            lLoggB.It("Firebird driver not found: " + e.getMessage(), 1);
        }

        try {
            lLoggB.It("Schlachttag: ", 0);
            driver = new FBDriver();
            driver = DriverManager.getDriver(dbpropA.getDBname());
            connection = DriverManager.getConnection(dbpropA.getDBname(), dbpropA.getDBusern(), dbpropA.getDBpasw());
            // Auto-commit is off, but this method only reads, and the finally block closes the
            // connection without a commit.
            connection.setAutoCommit(false);

            statement = connection.createStatement();
            resultSet = statement.executeQuery(sqlStatement_tti);
            if (resultSet.next()) {
                schlachttype = resultSet.getString("TYP");
            } else {
                schlachttype = "0";
            }
        } catch (Exception e) {
            schlachttype = "E";
            lLoggB.It("Error DBtest semmedsend " + e.getMessage(), 1);
        } finally {
            try {
                if (connection != null) connection.close();
            } catch (Exception e) {
            }
        }

        return schlachttype;
    }

    // Stufe 1 and 2 transfer the tables (request codes 11 and 12), any other value only requests the status
    public String DBSemmedGet(int Stufe) {
        // Always returns ""; the outcome shows only in the log and in the SOAP_SEND marks.
        String record = "";
        // Resultate der tabellen
        liste[0] = " ";
        Logger lLoggB = new Logger("semmeds.log");
        DBprops dbpropA = new DBprops("DBvis.ini", "DBVIS");
        String sauid = "";
        try {
            // Load the Driver
            Class.forName(driverName);
        } catch (ClassNotFoundException e) {
            // If the driver is not available, this will return an error
            lLoggB.It("Firebird driver not found: " + e.getMessage(), 1);
        }


        // Stufe 1 and 2 differ only in the request code and log text; both run list request, begin
        // message, row transfer per table and end message, so a change to one branch belongs in
        // the other as well.
        if (Stufe == 1) {
            record = "";
            int i = 0;
            // request the table list from the server with code 11

            String semmSoap = Soapsemmed_s(outstr1 + dbpropA.getIname() + " 11" + outstr1a, 1);

            lLoggB.It("Result send: " + outstr1 + dbpropA.getIname() + " 11" + outstr1a + " :tap 1: " + liste[0], 0);
            try {
                // Test ob table gefunden wurde
                i = semmedgetSoap(semmSoap, 1);

                // Without a list in the answer nothing is read from the database and no begin
                // message goes out.
                if (i == 1) {

                    lLoggB.It("Schweinderl: ", 0);
                    driver = new FBDriver();
                    driver = DriverManager.getDriver(dbpropA.getDBname());
                    connection = DriverManager.getConnection(dbpropA.getDBname(), dbpropA.getDBusern(), dbpropA.getDBpasw());
                    connection.setAutoCommit(false);

                    boolean exitdb = false;
                    i = 0;
                    statement = connection.createStatement();
                    // sauid stays empty when SYS has no row.
                    resultSet = statement.executeQuery(sqlStatement_dbid);
                    if (resultSet.next()) {
                        sauid = resultSet.getString("DBID_NAME");
                    }
                    // output for start of transmition
                    lLoggB.It("BlockD: " + outstr4 + dbpropA.getIname() + " " + sauid + outstr4a, 0);
                    // The begin message (symbol B) carries getIname and DBID_NAME; its answer is
                    // only logged.
                    String semmSoapA = Soapsemmed_s(outstr4 + dbpropA.getIname() + " " + sauid + outstr4a, 1);
                    lLoggB.It("BlockDate: " + semmSoapA, 0);

                    do {
                        // the rows stay readable over the commit after each sent row
                        statement = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
                        lLoggB.It("Tabelle: " + sqlStatement_t + liste[i] + sqlStatement_ta, 0);
                        // Each pass re-runs the query, so rows marked in an earlier batch drop out
                        // and the pass starts at the oldest row still unsent.
                        resultSet = statement.executeQuery(sqlStatement_t + liste[i] + sqlStatement_ta);
                        exitdb = false;
                        int rows = 0;
                        int stop = 0;
                        // 1 End of database
                        // 2 End of 200 tabellen eintraege
                        do {
                            try {
                                if (resultSet.next()) {
                                    rows = rows + 1;
                                    resultSetMeta = resultSet.getMetaData();
                                    lLoggB.It("get Tabelle eintrag: " + liste[i], 0);
                                    // FormTabelle_xml ist für alle Werte außer Binary
                                    record = formTabelle_xml(resultSet, resultSetMeta);
                                    // send the insert statement to the server
                                    String semmSoap1 = Soapsemmed_s(outstr2 + dbpropA.getIname() + "INSERT INTO " + liste[i] + " " + Bauer.xmlEscape(record) + outstr2a, 1);
                                    // a failed send (Soapsemmed_s answers " code: 500") leaves the row unsent and ends the table
                                    if (semmSoap1.startsWith(" code: ")) {
                                        throw new Exception("send failed: " + semmSoap1);
                                    }
                                    // Setze transmit marke

                                    lLoggB.It("first id text: " + first_dbvall, 0);
                                    statementA = connection.createStatement();
                                    // The row is found by its first column only, and the value is
                                    // pasted in without quotes, so that column must identify the
                                    // row and read as an SQL literal as it stands, such as a
                                    // number.
                                    statementA.executeUpdate(sqlStatement_tt + liste[i] + sqlStatement_tta + " " + first_dbvall + " = " + resultSet.getString(first_dbvall));
                                    // Committing after every row keeps each mark even if a later
                                    // row fails; the holdable cursor set above keeps resultSet
                                    // open across this commit.
                                    connection.commit();

                                    // After 200 rows stop 2 ends the batch without moving on; for
                                    // example 450 unsent rows go out as 200, 200 and 50, the last
                                    // pass ending with stop 1 when next() finds no more rows.
                                    if (rows == 200) stop = 2;
                                    lLoggB.It("End of loop", 0);
                                } else {
                                    stop = 1;
                                }
                            } catch (Exception e) {
                                // Any failure inside a row, including a failed send or update,
                                // ends this table with stop 1; the row keeps SOAP_SEND null and is
                                // selected again on a later transfer.
                                lLoggB.It("hoechst wahrscheindlich end of entrys: " + e.getMessage(), 1);
                                stop = 1;
                            }
                        } while (stop == 0);
                        lLoggB.It("database end: " + stop, 0);
                        // Only stop 1 advances to the next table; stop 2 repeats the same table.
                        if (stop == 1) {
                            lLoggB.It("next Tabelle", 0);
                            i = i + 1;
                        }

                        // The end mark " " from semmedgetSoap ends the loop, at the latest at
                        // entry 10.
                        if (liste[i].equals(" ")) {
                            exitdb = true;
                        }
                    } while (!exitdb);

                    // output for end of transmition
                    lLoggB.It("BlockD: " + outstr5 + dbpropA.getIname() + " " + sauid + outstr5a, 0);
                    // The end message (symbol C) repeats getIname and DBID_NAME.
                    semmSoapA = Soapsemmed_s(outstr5 + dbpropA.getIname() + " " + sauid + outstr5a, 1);
                    lLoggB.It("BlockDate: " + semmSoapA, 0);
                }

                resultSet.close();
            } catch (Exception e) {
                // Any error outside the row loop, including a parse failure in semmedgetSoap
                // before the begin message, still sends the end message, then with an empty sauid
                // if DBID_NAME was not read yet.
                lLoggB.It("BlockD: " + outstr5 + dbpropA.getIname() + " " + sauid + outstr5a, 0);
                String semmSoapA = Soapsemmed_s(outstr5 + dbpropA.getIname() + " " + sauid + outstr5a, 1);
                lLoggB.It("BlockDate: " + semmSoapA, 0);

                lLoggB.It("Error DBSat " + e.getMessage(), 1);
            }
        } else if (Stufe == 2) {
            record = "";
            int i = 0;
            // request the table list from the server with code 12
            String semmSoap = Soapsemmed_s(outstr1 + dbpropA.getIname() + " 12" + outstr1a, 1);

            lLoggB.It("Result send: " + outstr1 + dbpropA.getIname() + " 12" + outstr1a + " :tap 1: " + liste[0], 0);
            try {
                // Test ob table gefunden wurde
                i = semmedgetSoap(semmSoap, 1);
                if (i == 1) {

                    lLoggB.It("Muhkuh: ", 0);
                    driver = new FBDriver();
                    driver = DriverManager.getDriver(dbpropA.getDBname());
                    connection = DriverManager.getConnection(dbpropA.getDBname(), dbpropA.getDBusern(), dbpropA.getDBpasw());
                    connection.setAutoCommit(false);

                    boolean exitdb = false;
                    i = 0;
                    statement = connection.createStatement();
                    resultSet = statement.executeQuery(sqlStatement_dbid);
                    if (resultSet.next()) {
                        sauid = resultSet.getString("DBID_NAME");
                    }
                    // output for start of transmition
                    lLoggB.It("BlockD: " + outstr4 + dbpropA.getIname() + " " + sauid + outstr4a, 0);
                    String semmSoapA = Soapsemmed_s(outstr4 + dbpropA.getIname() + " " + sauid + outstr4a, 1);
                    lLoggB.It("BlockDate: " + semmSoapA, 0);

                    do {
                        // the rows stay readable over the commit after each sent row
                        statement = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_READ_ONLY, ResultSet.HOLD_CURSORS_OVER_COMMIT);
                        lLoggB.It("Tabelle: " + sqlStatement_t + liste[i] + sqlStatement_ta, 0);
                        resultSet = statement.executeQuery(sqlStatement_t + liste[i] + sqlStatement_ta);
                        exitdb = false;
                        int rows = 0;
                        int stop = 0;
                        // 1 End of database
                        // 2 End of 200 tabellen eintraege
                        do {
                            try {
                                if (resultSet.next()) {
                                    rows = rows + 1;
                                    resultSetMeta = resultSet.getMetaData();
                                    lLoggB.It("get Tabelle eintrag: " + liste[i], 0);
                                    // FormTabelle_xml ist für alle Werte außer Binary
                                    record = formTabelle_xml(resultSet, resultSetMeta);
                                    // send the insert statement to the server
                                    String semmSoap1 = Soapsemmed_s(outstr2 + dbpropA.getIname() + "INSERT INTO " + liste[i] + " " + Bauer.xmlEscape(record) + outstr2a, 1);
                                    // a failed send (Soapsemmed_s answers " code: 500") leaves the row unsent and ends the table
                                    if (semmSoap1.startsWith(" code: ")) {
                                        throw new Exception("send failed: " + semmSoap1);
                                    }
                                    // Setze transmit marke

                                    lLoggB.It("first id text: " + first_dbvall, 0);
                                    statementA = connection.createStatement();
                                    statementA.executeUpdate(sqlStatement_tt + liste[i] + sqlStatement_tta + " " + first_dbvall + " = " + resultSet.getString(first_dbvall));
                                    connection.commit();

                                    if (rows == 200) stop = 2;
                                    lLoggB.It("End of loop", 0);
                                } else {
                                    stop = 1;
                                }
                            } catch (Exception e) {
                                lLoggB.It("hoechst wahrscheindlich end of entrys: " + e.getMessage(), 1);
                                stop = 1;
                            }
                        } while (stop == 0);
                        lLoggB.It("database end: " + stop, 0);
                        if (stop == 1) {
                            lLoggB.It("next Tabelle", 0);
                            i = i + 1;
                        }

                        if (liste[i].equals(" ")) {
                            exitdb = true;
                        }
                    } while (!exitdb);

                    // output for end of transmition
                    lLoggB.It("BlockD: " + outstr5 + dbpropA.getIname() + " " + sauid + outstr5a, 0);
                    semmSoapA = Soapsemmed_s(outstr5 + dbpropA.getIname() + " " + sauid + outstr5a, 1);
                    lLoggB.It("BlockDate: " + semmSoapA, 0);
                }

                resultSet.close();
            } catch (Exception e) {
                // the end of transmission after an error, as in Stufe 1
                lLoggB.It("BlockD: " + outstr5 + dbpropA.getIname() + " " + sauid + outstr5a, 0);
                String semmSoap1 = Soapsemmed_s(outstr5 + dbpropA.getIname() + " " + sauid + outstr5a, 1);
                lLoggB.It("BlockDate2: " + semmSoap1, 0);
                lLoggB.It("Error DBSat " + e.getMessage(), 1);
            }
        } else {
            // Without stage 1 or 2 only a status request is sent: the X envelope without a code,
            // parsed in mode 2; the result, 2 or 0, is only logged.
            String semmSoap = Soapsemmed_s(outstr1 + dbpropA.getIname() + outstr1a, 2);
            int i = semmedgetSoap(semmSoap, 2);
            lLoggB.It("Result send: " + i, 0);
        }

        // close the connection of the transfer
        try {
            // Closes the connection held in the field, which Stufe 1 or 2 opened; an exception
            // from close is ignored.
            if (connection != null) connection.close();
        } catch (Exception e) {
        }
        return "";
    }

    // Start of Thread
    @Override
    public void run() {

        Logger lLoggB = new Logger("semmeds.log");
        DBprops dbpropA = new DBprops("DBvis.ini", "DBVIS");
        // The status file logDir + ASESTAT.TXT gates the transfer: only a first line of exactly
        // "Done" allows it, and the file is set back to "Done" at the end in every case.
        String state = " ";
        String iname = "";
        int inameNumber = 1;
        try {
            File f = new File(dbpropA.getLogDir() + "ASESTAT." + "TXT");

            // create buffer reader
            FileInputStream fi = new FileInputStream(f);
            BufferedInputStream bi = new BufferedInputStream(fi);
            DataInputStream di = new DataInputStream(bi);
            // Only the first line counts; a missing or unreadable file leaves state as " " and
            // skips the transfer.
            state = di.readLine();
            di.close();
        } catch (Exception e) {
        }
        if ("Done".equals(state)) {
            try {
                iname = dbpropA.getIname();
                // If getIname is not a number, inameNumber stays 1 and no transfer happens.
                inameNumber = Integer.parseInt(iname);
                lLoggB.It("schlachtdaten : " + iname, 0);
            } catch (Exception e) {
                lLoggB.It("err string to int in run: " + iname, 1);
            }

            // The transfer runs only when the number is a multiple of 100, for example 300 but not
            // 301; 0 also qualifies.
            if (inameNumber % 100 == 0) {
                try {
                    // While the transfer runs the file holds sendschlachdaten, so a run that reads
                    // it in the meantime does not see Done and skips.
                    BufferedWriter out = new BufferedWriter(new FileWriter(dbpropA.getLogDir() + "ASESTAT." + "TXT"));
                    out.write("sendschlachdaten\n");
                    out.close();
                } catch (Exception e) {
                }

                // "R" leads to Stufe 2 (code 12) and "S" to Stufe 1 (code 11); "0", "E" or any
                // other type sends nothing.
                String ret = DBSchlachttag();
                if (ret.equals("R")) {
                    DBSemmedGet(2);
                }
                if (ret.equals("S")) {
                    DBSemmedGet(1);
                }

            }

        }

        try {
            // Written even when the file was missing or held another value, so the next run is not
            // blocked; a failed write is ignored.
            BufferedWriter out = new BufferedWriter(new FileWriter(dbpropA.getLogDir() + "ASESTAT." + "TXT"));
            out.write("Done\n");
            out.close();
        } catch (Exception e) {
        }


    }

}
