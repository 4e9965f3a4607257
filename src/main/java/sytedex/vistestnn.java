/*
 * Runs a background service that starts six periodic timer tasks and then serves one TCP port,
 * handling one connection at a time. main loads settings through DBprops and picks the timer
 * periods from the installation number. It then loops: run any action deferred by the previous
 * connection, accept a socket, read one line and dispatch on its first token. Each command writes
 * a reply, mostly ending in "@END"; a GET request gets an HTTP response instead. The flags visok,
 * amaok, bkbswitch and pendingAction are locals of main that persist across connections, so
 * earlier commands change how later ones are answered.
 */
package sytedex;

import at.dormevia.client.Config;
import at.dormevia.client.Service;
import at.dormevia.client.ServiceException;
import at.dormevia.client.ServiceFactory;
import at.dormevia.client.ServiceFactoryException;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.sql.DriverManager;
import java.util.StringTokenizer;
import java.util.Timer;

import org.firebirdsql.jdbc.FBDriver;

// ///////////////////////////////////////////////
// Startet die Timer-Tasks und einen einfachen Socket-/HTTP-Server
////////////////////////////////////////////////////////7

public class vistestnn {

	/**
	 * Copies everything left in fis to os in chunks of up to 1024 bytes until read reports end of
	 * stream. Neither stream is closed here; the GET handler closes the file and the socket
	 * afterwards.
	 */
	private static void sendBytes(FileInputStream fis, OutputStream os)
			throws Exception {
		// Construct a 1KB buffer to hold bytes on their way to the socket.
		byte[] buffer = new byte[1024];
		int bytes = 0;

		// Copy requested file into the socket's output stream.
		while ((bytes = fis.read(buffer)) != -1) {
			// Only the bytes actually read are written, so a short final chunk is not padded.
			os.write(buffer, 0, bytes);
		}
	}
	/**
	 * Only names ending in ".htm" or ".html" get "text/html". Every other name yields a single
	 * space, so the header becomes "Content-type:" followed by two spaces.
	 */
	private static String contentType(String fileName) {
		if (fileName.endsWith(".htm") || fileName.endsWith(".html")) {
			return "text/html";
		}
		return " ";
	}

	/**
	 * Lowers each character code by one and returns a fixed-width result chosen by input length:
	 * 15 slots when longer than 9, 10 slots at exactly 9, else 8 slots. Slots past the input hold
	 * code 0. Example: "bcd" becomes 'a','b','c' plus five code-0 characters. An empty input
	 * throws ArrayIndexOutOfBoundsException, because the do-while body indexes beaccar[0] before
	 * any length check. Inputs of 17 or more characters throw at the array store. getnames relies
	 * on its own catch for both cases.
	 */
	public static String mkbkey(String bkb) {
		char c;

		int k = 0;
		int pos = 0;
		int len = 0;
		char[] beaccar = new char[17];
		char[] finarr = new char[17];
		String sbkb;
		len = bkb.length();
		k = 0;
		// Clears slots 0..len-1, which a new char array already holds as 0. With an empty input it
		// still runs once and clears slot 0.
		do {

			finarr[k] = 0;

			k = k + 1;

		} while (k < len);
		sbkb = "";
		beaccar = bkb.toCharArray();
		k = 0;
		len = bkb.length();
		do {

			// Each character moves down one code point, e.g. 'b' (98) becomes 'a' (97). It is also
			// echoed to standard output together with the length.
			c = (char) (beaccar[k] - 1);
			System.out.print("c :" + c + " " + len);
			finarr[k] = c;

			k++;
		} while (k < len);
		// Writes code 0 just past the last shifted character; with a 16-character input this is
		// slot 16, the last of the 17.
		finarr[k] = 0;
		// Lengths 10 to 16 all take slots 0 to 14. A 16-character input therefore loses its last
		// character, and inputs of 10 to 14 keep trailing code-0 characters.
		if (len > 9) {
			sbkb = sbkb + finarr[0] + finarr[1] + finarr[2] + finarr[3]
					+ finarr[4] + finarr[5] + finarr[6] + finarr[7]
					+ finarr[8] + finarr[9] + finarr[10] + finarr[11]
					+ finarr[12] + finarr[13] + finarr[14];
			// Cuts at the first character whose code is 12. After the downward shift, that is
			// where a code-13 character stood in the input. If there is none, all 15 slots stay.
			pos = sbkb.indexOf(12);
			if (pos != -1) {
				sbkb = sbkb.substring(0, pos);
			}
		} else if (len > 8) {
			// Reached only for length exactly 9: nine shifted characters plus the code-0 slot
			// written after the loop.
			sbkb = sbkb + finarr[0] + finarr[1] + finarr[2] + finarr[3]
					+ finarr[4] + finarr[5] + finarr[6] + finarr[7]
					+ finarr[8] + finarr[9];
			pos = sbkb.indexOf(12);
			if (pos != -1) {
				sbkb = sbkb.substring(0, pos);
			}
		}

		else {

			// Lengths up to 8 always give 8 characters: shorter inputs are padded with code 0, and
			// no cut at code 12 is made on this path.
			sbkb = sbkb + finarr[0] + finarr[1] + finarr[2] + finarr[3]
					+ finarr[4] + finarr[5] + finarr[6] + finarr[7];
		}

		return sbkb;
	}

	/**
	 * Mirrors mkbkey by raising each character code by one, e.g. "abc" becomes 'b','c','d'. It
	 * then returns 15, 10 or 8 slots by the same length rules, with code-0 padding. An empty input
	 * throws for the same do-while reason as in mkbkey. The AUser command uses it to write the
	 * user name and password lines of Vislog.ini.
	 */
	public static String mkkey(String bkb) {
		char c;
		int k = 0;
		int len = 0;
		char[] beaccar = new char[17];
		char[] finarr = new char[17];
		String sbkb;

		sbkb = "";
		beaccar = bkb.toCharArray();
		k = 0;
		len = bkb.length();
		do {

			c = (char) (beaccar[k] + 1);

			finarr[k] = c;

			k++;
		} while (k < len);
		finarr[k] = 0;
		if (len > 9) {
			sbkb = sbkb + finarr[0] + finarr[1] + finarr[2] + finarr[3]
					+ finarr[4] + finarr[5] + finarr[6] + finarr[7]
					+ finarr[8] + finarr[9] + finarr[10] + finarr[11]
					+ finarr[12] + finarr[13] + finarr[14];

		}

		else if (len > 8) {
			// The empty literal adds nothing; the result is nine shifted characters followed by
			// one code-0 character.
			sbkb = sbkb + finarr[0] + finarr[1] + finarr[2] + finarr[3]
					+ finarr[4] + finarr[5] + finarr[6] + finarr[7] + ""
					+ finarr[8] + finarr[9];

		}

		else {

			sbkb = sbkb + finarr[0] + finarr[1] + finarr[2] + finarr[3]
					+ finarr[4] + finarr[5] + finarr[6] + finarr[7];
		}

		return sbkb;
	}

	/**
	 * Extracts one field from a semicolon-separated line. what 1 takes the 8 characters after the
	 * first ';' and what 2 takes up to 16 characters after the second ';'; both are unshifted with
	 * mkbkey. what 3 returns everything after the last ';' unchanged, and any other value returns
	 * "". Any exception, such as a line too short for the 8-character slice, is logged and turns
	 * into the result "11".
	 */
	public static String getnames(String zeil, int what)

	{
		int p = 0;

		int pp = 0;

		int lenstr = 0;
		lenstr = zeil.length();
		int itemlen = 1;

		try {
			Logger Log = new Logger("Vistestmain.log");
			String item = new String("");
			String itemst = new String("");
			if (what == 1) {
				// Without any ';' indexOf gives -1, so p becomes 0 and the slice starts at the
				// beginning of the line.
				p = zeil.indexOf(";");
				p = p + 1;

				item = zeil.substring(p, p + 8);
				item = mkbkey(item);

			}
			if (what == 2) {
				// Beginn hinter dem zweiten ';'
				p = zeil.indexOf(";", zeil.indexOf(";") + 1) + 1;
				itemlen = 16;
				// When fewer than 16 characters follow the field start, the length becomes the
				// remaining count minus one, which drops the last character. Example:
				// "a;b;0123456789" has length 14 and p is 4, so itemlen is 14-4-1 = 9 and the
				// slice is "012345678".
				if (lenstr < p + 16) {
					itemlen = lenstr - p - 1;
				}
				Log.It("length item: " + itemlen + "--" + lenstr + "- -" + p, 0);
				itemst = zeil.substring(p, p + itemlen);
				Log.It("length itemst: " + itemst, 0);
				item = mkbkey(itemst);

			}
			if (what == 3) {
				// With no ';' at all, pp is -1 and the whole line is returned.
				pp = zeil.lastIndexOf(";");
				item = zeil.substring(pp + 1);

			}
			Log.It("read item: " + item, 0);

			return item;

		} catch (Exception e) {

			new Logger("Vistestmain.log").It("Fehler read item: " + e, 1);
		}

		return "11";

	}

	/**
	 * Performs the startup steps and then serves connections forever. It returns only when startup
	 * throws, for example when the port cannot be bound. The process ends through System.exit only
	 * when a meExit request is followed by an exit setting of "0".
	 */
	public static void main(String[] args) {

		String rn = "\r\n";
		String Iname = "";
		String valtier = "";

		int pendingAction = 0;
		int visok = 0;
		int amaok = 0;
		int bkbswitch = 0;
		String amaUser = "";
		String amaPassword = "";

		// Each task gets its own Timer and thus its own thread, so a slow run delays only later
		// runs of that same task. Timers made with new Timer() use non-daemon threads, so the JVM
		// keeps running the tasks even after main returns from a startup failure.
		Timer schweinderlTimer = new Timer();
		Timer muhkuhTimer = new Timer();
		Timer probeTimer = new Timer();
		Timer softTimer = new Timer();
		Timer datasendTimer = new Timer();
		Timer agesDataTimer = new Timer();

		// Both branches below replace all six values. This matters because Timer.schedule rejects
		// a period of zero or less.
		long softPeriod = 00000;
		long probePeriod = 000000;
		long schweinderlPeriod = 000000;
		long muhkuhPeriod = 0;
		long datasendPeriod = 0;
		long agesDataPeriod = 0;
		int listenPort = 65500;
		ServerSocket serverSocket;
		DBprops dbp = new DBprops("DBvis.ini","DBVIS");
		Iname = dbp.getIname();
		// Intervalle der Timer-Tasks, abhaengig von der Installationsnummer
		if ((Integer.parseInt(Iname)%100)!= 0) {
			schweinderlPeriod = 6000000;
			muhkuhPeriod=7600000;
			probePeriod = 880000;
			softPeriod = 9000000;
			datasendPeriod = 500000;
			agesDataPeriod = 10000000;
		} else {
			schweinderlPeriod = 100000;
			muhkuhPeriod= 160000;
			probePeriod = 180000;
			softPeriod = 9000000;
			datasendPeriod = 220000;
			agesDataPeriod = 10000000;

		}
		Logger Log = new Logger("Vistestmain.log");

		// The port defaults to 65500. A non-numeric first argument throws NumberFormatException,
		// which is also outside the try and ends main.
		if (args.length == 0) {

			Log.It("Usage: Eingabe port", 0);
			Log.It("Using default", 0);
			listenPort = 65500;
		} else {
			listenPort = Integer.parseInt(args[0]); // Transform String value to
													// integer value
		}

		Log.It("Usage: port: " + listenPort, 0);
		Socket client = null;
		// Anything thrown during startup that is not handled inside, such as a bind failure at the
		// ServerSocket, reaches the last catch of main.
		try {

			try {
				Log.It("Start EAMA", 0);

				amaUser = dbp.getAmau();
				amaPassword = dbp.getAmap();
				// Credentials are applied only when the stored user name has at least two
				// characters. If setBenutzer or getService throws, control jumps to the catch,
				// which calls w_amaerror instead of w_noama.
				if (amaUser.length() > 1) {
					Config.getInstance().setBenutzer(amaUser, amaPassword);
					ServiceFactory.getInstance().getService(
							"rn.post.tierinfo");

				}
				// Both the normal path and the catch set visok to 1 and leave amaok at 0. Tier
				// requests therefore start with only the Tierstamm section active, until a GET
				// switch changes the flags.
				visok = 1;

				Log.It("Start ini read OK length Name: " + amaUser.length()
						+ "  " + amaUser, 0);
				visutil Visut = new visutil(null);
				Visut.w_noama();

			} catch (Exception e) {
				Log.It("Fehler bei config Service: " + e, 0);
				amaok = 0;
				visok = 1;
				visutil Visut = new visutil(null);
				Visut.w_amaerror();

			}

			// Delays and periods are in milliseconds. Only Schweinderl waits 8 ms before its first
			// run; the other five run at once.
			schweinderlTimer.schedule(new Task("Schweinderl"), 8, schweinderlPeriod);
			muhkuhTimer.schedule(new Task("Muhkuh"), 0, muhkuhPeriod);
			probeTimer.schedule(new Task("Probe"), 0, probePeriod);
			softTimer.schedule(new Task("Soft"), 0, softPeriod);
			datasendTimer.schedule(new Task("Datasend"), 0, datasendPeriod);
			agesDataTimer.schedule(new Task("AgesData"), 0, agesDataPeriod);

			// Because the timers are scheduled first, a failure to open the listening socket still
			// leaves them running.
			serverSocket = new ServerSocket(listenPort);

			// The outer loop re-enters the inner one after any exception from a connection; the
			// inner loop never breaks on its own.
			while (true) {
				try {
					while (true) {
					// Deferred actions run here, after the previous client was answered and its
					// socket closed, and before blocking in accept. A client that sends meExit or
					// Sfusoap therefore gets its reply before the work starts.
					if (pendingAction != 0) {
						if (pendingAction == 1) {

							Log.It("Exit Server: ", 0);
							// ASESTAT.TXT holds a one-line status that mePussy and meStat read
							// back. Every FileWriter here opens without append, so each write
							// replaces the whole file.
							FileWriter fstream22 = new FileWriter(
									dbp.getLogDir() + "ASESTAT.TXT");
							BufferedWriter out22 = new BufferedWriter(fstream22);
							out22.write("SendSFU\n");
							out22.close();
							semmedsfusend SFUs = new semmedsfusend();
							SFUs.DBSfuGet(1);
							Thread.sleep(100);
							SFUs.DBSfuGet(1);
							Log.It("sende ende", 0);
							Iname = dbp.getIname();
							Log.It("On exit upload " + Iname + " Result "+Iname.indexOf("00") , 0);
							// The semmed uploads run only when "00" first occurs at index 1 of the
							// installation number. "1000" and "2005" qualify; "0012" (index 0) and
							// "1200" (index 2) do not.
							if (Iname.indexOf("00") == 1) {
								semmedsend SEMs = new semmedsend();
								SEMs.DBSemmedGet(1);
								SEMs.DBSemmedGet(2);
								SEMs.DBSemmedGet(1);
								SEMs.DBSemmedGet(2);
							} 
							Log.It("Exitsetting: " + dbp.getExit(), 0);
							// An exit setting of "0" ends the JVM, which also stops the timer
							// threads. Any other value writes "NoExit" and then "Done", so the
							// file ends up holding "Done", and the server keeps running.
							if ((dbp.getExit()).equals("0")){
							
							FileWriter fstream222 = new FileWriter(
									dbp.getLogDir() + "ASESTAT.TXT");
							BufferedWriter out222 = new BufferedWriter(
									fstream222);
							out222.write("Exit\n");
							out222.close();
							System.exit(0);
							} else {
								FileWriter fstream2222 = new FileWriter(
										dbp.getLogDir() + "ASESTAT.TXT");
								BufferedWriter out2222 = new BufferedWriter(
										fstream2222);
								out2222.write("NoExit\n");
								out2222.close();	
								FileWriter fstream22222 = new FileWriter(
										dbp.getLogDir() + "ASESTAT.TXT");
								BufferedWriter out22222 = new BufferedWriter(
										fstream22222);
								out22222.write("Done\n");
								out22222.close();	
								pendingAction=0;
								
							}
							
						}
						// Set by Sfusoap. DBSfu runs synchronously on this thread and its result
						// is only logged. The same object is then started as a Runnable on a new
						// thread.
						if (pendingAction == 2) {
							semmedsfusend sfus = new semmedsfusend();
							String resultssfu = sfus.DBSfu();
							Thread thr = new Thread(sfus);

							thr.start();
							Log.It("Statusfrage: " + resultssfu, 0);
							pendingAction = 0;
						}
						
					} else {
						pendingAction = 0;
					}
					// Blocks until the next client. Connections are handled strictly one after
					// another, so a slow handler below holds up every other client.
					client = serverSocket.accept();
						synchronized (Log) {
							Log.It("New connection accepted"
									+ client.getInetAddress(), 0);
						}
							String zeil = " ";

							// Decodes with the platform default charset. Only the first line is
							// read; anything the client sends after it is ignored.
							BufferedReader in = new BufferedReader(
									new InputStreamReader(
											client.getInputStream()));
							try {
								// readLine strips the line terminator. If the peer closes without
								// sending a line, zeil becomes null and the equals call below
								// throws. That exception goes to the catch at the end of the loop,
								// which closes the socket.
								zeil = in.readLine();

							} catch (Exception e) {
								Log.It("Keine Daten: " + e, 0);
							}

							Log.It(zeil, 0);
							// An empty line gets no reply. The socket is closed here because
							// continue skips the close at the end of the loop.
							if ((zeil.equals(rn)) || (zeil.equals(""))) {
								Log.It("acess but no data", 0);
								client.close();
								continue;
							}
							// Splits on whitespace and the first token selects the command. The
							// checks below are independent ifs, but the names are all distinct, so
							// at most one block runs for a line.
							StringTokenizer stringtokenizer = new StringTokenizer(
									zeil);
							String name = stringtokenizer.nextToken();
							// A missing animal number leaves valtier empty and the lookups still
							// run. The AMA section and the Tierstamm section both write to the
							// same stream, one after the other.
							if (name.equals("Tier")) {
								valtier = "";
								try {
									valtier = stringtokenizer.nextToken();
								}

								catch (Exception gg) {

									Log.It("No Data to command Tier: "
											+ gg, 1);
								}

								OutputStream out = client.getOutputStream();

								Log.It("Starte Tier", 0);
								try {

									// amaok 1 sends the a_soapTier answer. amaok 2 together with
									// visok 2 sends only the terminator. amaok 0 writes nothing
									// from this section.
									if (amaok == 1) {
										visutil Visut = new visutil(out);
										Visut.a_soapTier(valtier);
									}
									else if (amaok == 2 && visok == 2){
										out.write("@END".getBytes());
										out.write(rn.getBytes());
										
									}

								} catch (Exception e) {
									Log.It("Error Ama Tier" + e, 1);

								}
								try {

									// visok 1 runs the Tierstamm lookup. A response containing
									// "NOSERVER" switches to amaok 0 and visok 2 for all later
									// requests, but this response is still written out. Any
									// exception makes the same switch. With amaok 2 and visok 2,
									// both sections write "@END", so the client receives it twice.
									if (visok == 1) {
										visutil Visut = new visutil(out);
										Tierstamm Vtest = new Tierstamm(valtier);
										String responce = Vtest.pTierstamm(valtier);
										if (responce.indexOf("NOSERVER") != -1) {
											amaok = 0;
											visok = 2;
											Visut.w_novisama();
										}

										Visut.v_soapTier(responce);
										out.write("@END".getBytes());
										out.write(rn.getBytes());
									}
									else if (visok == 2){
										out.write("@END".getBytes());
										out.write(rn.getBytes());
										
									}

								} catch (Exception e) {
									amaok = 0;
									visok = 2;
									visutil Visut1 = new visutil(out);
									Visut1.w_novisama();									
									Log.It("Error Vis Tier" + e, 1);
								}

							}
							// Repeats the Tier handling step for step and shares the same flags,
							// so both commands switch and follow the same state.
							if (name.equals("XX2")) {
								valtier = "";
								try {
									valtier = stringtokenizer.nextToken();
								}

								catch (Exception gg) {

									Log.It("No Data to command Tier: "
											+ gg, 1);
								}

								OutputStream out = client.getOutputStream();
								
								Log.It("Starte Tier", 0);
								try {

									if (amaok == 1) {
										visutil Visut = new visutil(out);
										Visut.a_soapTier(valtier);
									}
									else if (amaok == 2 && visok == 2){
										out.write("@END".getBytes());
										out.write(rn.getBytes());
										
									}

								} catch (Exception e) {
									Log.It("Error Ama Tier" + e, 1);

								}
								try {

									if (visok == 1) {
										visutil Visut = new visutil(out);
										Tierstamm Vtest = new Tierstamm(valtier);
										String responce = Vtest.pTierstamm(valtier);
										if (responce.indexOf("NOSERVER") != -1) {
											amaok = 0;
											visok = 2;
											Visut.w_novisama();
										}

										Visut.v_soapTier(responce);
										out.write("@END".getBytes());
										out.write(rn.getBytes());
									}
									else if (visok == 2){
										out.write("@END".getBytes());
										out.write(rn.getBytes());
										
									}

								} catch (Exception e) {
									amaok = 0;
									visok = 2;
									visutil Visut1 = new visutil(out);
									Visut1.w_novisama();									
									Log.It("Error Vis Tier" + e, 1);
								}

							}
							// Ignores the flags and always queries Tierstamm. A missing token or
							// any failure is only logged, and the client then receives no "@END".
							if ((name.equals("VTier")))

							{

								try {
									valtier = stringtokenizer.nextToken();
									Tierstamm Vtest = new Tierstamm(valtier);
									String responce = Vtest.pTierstamm(valtier);

									OutputStream out = client.getOutputStream();
									visutil Visut = new visutil(out);

									Visut.v_soapTier(responce);
									out.write("@END".getBytes());
									out.write(rn.getBytes());

								} catch (Exception e) {
									Log.It("exception in main", 0);
								}

							}
							// Looks up valtier with pBauer and turns the returned text, whose
							// markup is escaped as "&lt;"/"&gt;", into lines of the form
							// "TAG|value". Each field is located by its opening marker and a
							// closing marker. Any exception ends the reply silently without
							// "@END", for example a missing closing marker, which gives substring
							// an end of -1.
							if (name.equals("Bauer")) {

								try {

									valtier = "";
									try {
										valtier = stringtokenizer.nextToken();
									}

									catch (Exception gg) {

										Log.It(
												"No Data to command Bauer: "
														+ gg, 1);
									}
									Bauer BauerTest = new Bauer(valtier);
									String responce = BauerTest.pBauer(valtier);

									OutputStream out = client.getOutputStream();
									visutil Visut = new visutil(out);
									String value = "";
									int pos = 0;

									out.write("VQU|VIS".getBytes());
									out.write(rn.getBytes());

									// The opening marker ";regNR&gt;" is 10 characters long. Found
									// at 40, the value starts at 50; absent, the sum is -1+10 = 9,
									// which the check below skips. regNR and nameRE use the last
									// occurrence, all other fields the first.
									pos = responce.lastIndexOf(";regNR&gt;");
									pos = pos + 10;
									int pose = responce.indexOf("&lt;/reg");
									if (pos != 9) {
										value = responce.substring(pos, pose);
										out.write(("VLF|" + value).getBytes());
										out.write(rn.getBytes());

									}
									pos = responce.lastIndexOf(";nameRE&gt;");
									pos = pos + 11;
									pose = responce.indexOf("&lt;/nameRE");
									if (pos != 10) {
										value = responce.substring(pos, pose);
										// umlaut_out is applied to the name and address lines but
										// not to the VLF, VPZ and VGM values.
										out.write(Visut.umlaut_out("VRG|" + value).getBytes());
										out.write(rn.getBytes());

									}
									pos = responce.indexOf(";strasse&gt;");
									pos = pos + 12;
									pose = responce.indexOf("&lt;/strasse");

									if (pos != 11) {
										value = responce.substring(pos, pose);
										out.write(Visut.umlaut_out("VST|" + value).getBytes());
										out.write(rn.getBytes());

									}

									pos = responce.indexOf(";hNr&gt;");
									pos = pos + 8;
									pose = responce.indexOf("&lt;/hNr");
									if (pos != 7) {
										value = responce.substring(pos, pose);
										out.write(Visut.umlaut_out("VHN|" + value).getBytes());
										out.write(rn.getBytes());

									}
									pos = responce.indexOf(";plz&gt;");
									pos = pos + 8;
									pose = responce.indexOf("&lt;/plz");
									if (pos != 7) {
										value = responce.substring(pos, pose);
										out.write(("VPZ|" + value).getBytes());
										out.write(rn.getBytes());

									}
									pos = responce.indexOf(";ort&gt;");
									pos = pos + 8;
									pose = responce.indexOf("&lt;/ort");
									if (pos != 7) {
										value = responce.substring(pos, pose);
										out.write(Visut.umlaut_out("VOR|" + value).getBytes());
										out.write(rn.getBytes());

									}
									pos = responce.indexOf(";gemNr&gt;");
									pos = pos + 10;
									pose = responce.indexOf("&lt;/gemNr");
									if (pos != 9) {
										value = responce.substring(pos, pose);
										out.write(("VGM|" + value).getBytes());
										out.write(rn.getBytes());

									}

									// land has no closing marker; exactly the two characters after
									// the opening marker are taken.
									pos = responce.indexOf(";land&gt;");
									pos = pos + 9;
									pose = pos + 2;
									if (pos != 8) {
										value = responce.substring(pos, pose);
										out.write(Visut.umlaut_out("VLA|" + value).getBytes());
										out.write(rn.getBytes());

									}
									pos = responce.indexOf(";nachname&gt;");
									pos = pos + 13;
									pose = responce.indexOf("&lt;/nachname");
									if (pos != 12) {
										value = responce.substring(pos, pose);
										out.write(Visut.umlaut_out("VNN|" + value).getBytes());
										out.write(rn.getBytes());

									}
									pos = responce.indexOf(";vorname&gt;");
									pos = pos + 12;
									pose = responce.indexOf("&lt;/vorname");
									if (pos != 11) {
										value = responce.substring(pos, pose);
										out.write(Visut.umlaut_out("VVN|" + value).getBytes());
										out.write(rn.getBytes());

									}
									out.write("@END".getBytes());
									out.write(rn.getBytes());

								}

								catch (Exception gg) {

								}

							}
							// Repeats the Bauer handling unchanged.
							if (name.equals("X12")) {

								try {

									valtier = "";
									try {
										valtier = stringtokenizer.nextToken();
									}

									catch (Exception gg) {

										Log.It(
												"No Data to command Bauer: "
														+ gg, 1);
									}
									Bauer BauerTest = new Bauer(valtier);
									String responce = BauerTest.pBauer(valtier);

									OutputStream out = client.getOutputStream();
									visutil Visut = new visutil(out);
									String value = "";
									int pos = 0;

									out.write("VQU|VIS".getBytes());
									out.write(rn.getBytes());

									pos = responce.lastIndexOf(";regNR&gt;");
									pos = pos + 10;
									int pose = responce.indexOf("&lt;/reg");
									if (pos != 9) {
										value = responce.substring(pos, pose);
										out.write(("VLF|" + value).getBytes());
										out.write(rn.getBytes());

									}
									pos = responce.lastIndexOf(";nameRE&gt;");
									pos = pos + 11;
									pose = responce.indexOf("&lt;/nameRE");
									if (pos != 10) {
										value = responce.substring(pos, pose);
										out.write(Visut.umlaut_out("VRG|" + value).getBytes());
										out.write(rn.getBytes());

									}
									pos = responce.indexOf(";strasse&gt;");
									pos = pos + 12;
									pose = responce.indexOf("&lt;/strasse");

									if (pos != 11) {
										value = responce.substring(pos, pose);
										out.write(Visut.umlaut_out("VST|" + value).getBytes());
										out.write(rn.getBytes());

									}

									pos = responce.indexOf(";hNr&gt;");
									pos = pos + 8;
									pose = responce.indexOf("&lt;/hNr");
									if (pos != 7) {
										value = responce.substring(pos, pose);
										out.write(Visut.umlaut_out("VHN|" + value).getBytes());
										out.write(rn.getBytes());

									}
									pos = responce.indexOf(";plz&gt;");
									pos = pos + 8;
									pose = responce.indexOf("&lt;/plz");
									if (pos != 7) {
										value = responce.substring(pos, pose);
										out.write(("VPZ|" + value).getBytes());
										out.write(rn.getBytes());

									}
									pos = responce.indexOf(";ort&gt;");
									pos = pos + 8;
									pose = responce.indexOf("&lt;/ort");
									if (pos != 7) {
										value = responce.substring(pos, pose);
										out.write(Visut.umlaut_out("VOR|" + value).getBytes());
										out.write(rn.getBytes());

									}
									pos = responce.indexOf(";gemNr&gt;");
									pos = pos + 10;
									pose = responce.indexOf("&lt;/gemNr");
									if (pos != 9) {
										value = responce.substring(pos, pose);
										out.write(("VGM|" + value).getBytes());
										out.write(rn.getBytes());

									}

									pos = responce.indexOf(";land&gt;");
									pos = pos + 9;
									pose = pos + 2;
									if (pos != 8) {
										value = responce.substring(pos, pose);
										out.write(Visut.umlaut_out("VLA|" + value).getBytes());
										out.write(rn.getBytes());

									}
									pos = responce.indexOf(";nachname&gt;");
									pos = pos + 13;
									pose = responce.indexOf("&lt;/nachname");
									if (pos != 12) {
										value = responce.substring(pos, pose);
										out.write(Visut.umlaut_out("VNN|" + value).getBytes());
										out.write(rn.getBytes());

									}
									pos = responce.indexOf(";vorname&gt;");
									pos = pos + 12;
									pose = responce.indexOf("&lt;/vorname");
									if (pos != 11) {
										value = responce.substring(pos, pose);
										out.write(Visut.umlaut_out("VVN|" + value).getBytes());
										out.write(rn.getBytes());

									}
									out.write("@END".getBytes());
									out.write(rn.getBytes());

								}

								catch (Exception gg) {

								}

							}

							// Always queries the fixed name "test", discards the result and
							// replies "@ERROR" without "@END".
							if (name.equals("OEuser")) {
								System.out.println("test");
								String uname = "test";
								Oefuser Ouser = new Oefuser(uname);
								 Ouser.pOefuser(uname);
								OutputStream out = client.getOutputStream();
								out.write("@ERROR".getBytes());
								out.write(rn.getBytes());
								
							}

							// Toggles bkbswitch between 0 and 1 on each call and reports which
							// database is now selected. The value persists and decides which
							// reader Lfbisl uses.
							if (name.equals("Lfbiss")) {
								String resp = "";
								if (bkbswitch == 0)
									bkbswitch =1;
								else 
									bkbswitch =0;
								
						
								if (bkbswitch != 0)
									resp ="Done: Database Locla";
								else 
									resp ="Done: Database Nordwerk";
					
								OutputStream out = client.getOutputStream();
								out.write(resp.getBytes());
								out.write(rn.getBytes());
								out.write("@END".getBytes());
								out.write(rn.getBytes());
								
							}

							// bkbswitch 0 uses LFBISread and 1 uses LFBISLread. There is no try
							// here, so a missing number throws to the catch at the end of the loop
							// and the client gets no reply.
							if (name.equals("Lfbisl")) {
								System.out.println("test");
								String lfbis = stringtokenizer.nextToken();
								esculentadispo dispo = new esculentadispo(lfbis);
								String resp = "";
								if (bkbswitch == 0)
								 resp = dispo.LFBISread(lfbis);
								else 
									 resp = dispo.LFBISLread(lfbis);
					
								OutputStream out = client.getOutputStream();
								out.write(resp.getBytes());
								out.write(rn.getBytes());
								out.write("@END".getBytes());
								out.write(rn.getBytes());
								
							}

							if (name.equals("OEpStatus")) {
								String bkb = stringtokenizer.nextToken();
								Oefprobe probe = new Oefprobe(bkb);
								String resp = probe.pOefprob(bkb);
								// "&lt;errorDesc&gt;" is 17 characters long, so errorStart is
								// -1+17 = 16 when the marker is absent and above 16 when it is
								// found. Example: marker at 100 means the text runs from 117 up to
								// the position of "&amp;lt;/errort". When absent, "Kein error
								// bekannt" is sent instead.
								int errorStart = resp.indexOf("&lt;errorDesc&gt;") + 17;
								int pos = resp.indexOf("&amp;lt;/errort");
								if (errorStart > 16)
									resp = resp.substring(errorStart, pos);
								else
									resp = "Kein error bekannt";
								OutputStream out = client.getOutputStream();
								out.write(resp.getBytes());
								out.write(rn.getBytes());
								out.write("@END".getBytes());
								out.write(rn.getBytes());
								
							}
							
							// Starts a Laborerg built without arguments on a new thread and
							// replies at once, without waiting for it.
							if (name.equals("tLab")) {
							Log.It("VisLab", 0);
								
								Laborerg Labs2 = new Laborerg();
								Thread thr = new Thread(Labs2);
								thr.start();
								OutputStream out = client.getOutputStream();
								out.write("@END".getBytes());
								out.write(rn.getBytes());
								
							}
							
							// Fetches results for the number in the next token. If "ID_INVALID"
							// occurs anywhere in the result, "@ERROR" is sent; otherwise each
							// probe segment goes to Probeout. "@END" follows in both cases.
							if (name.equals("Lab")) {
								try {

									String responce = "";
									Log.It("VisLab", 0);
									String bkb = stringtokenizer.nextToken();
									Laborerg Labs = new Laborerg(bkb);
									responce = Labs.pLaborerg(bkb);
									
									OutputStream out = client.getOutputStream();

									// Ergebnis in einzelne Proben zerlegen
									int er=responce.lastIndexOf("ID_INVALID");
							
						
									int pos = responce.indexOf("");
									Log.It("starla: " + er,0);
									if (er == -1) {
									
										int i = 0;
										int pose = 0;
										pos = 0;
										// Each pass searches the next opening and closing probe
										// markers from pos. It hands the text from the opening
										// marker up to, but excluding, the closing marker to
										// Probeout. Example: opening at 10 and closing at 80 give
										// substring(10, 80), and pos becomes 81. The loop ends
										// once no further opening marker is found.
										do {
											Log.It("Proben: " + i + " : "
													+ pos, 0);
											i = responce.indexOf("&lt;probe&gt",
													pos);
											pose = responce.indexOf(
													"&lt;/probe&gt", pos);
											if (i != -1) {
												Log.It("bin im if vistes", 0);
												visutil Visut1 = new visutil(
														out);
												Visut1.Probeout(
														responce.substring(i,
																pose), bkb);
												pos = pose + 1;
											}

										} while (i != -1);
									} else {
									out.write("@ERROR".getBytes());
									out.write(rn.getBytes());
									}
									out.write("@END".getBytes());
									out.write(rn.getBytes());
							

								} catch (Exception e)

								{

									Log.It("Fehler bei config Service: " + e, 1);
									// On failure the client gets "@ERROR" without a following
									// "@END".
									OutputStream out = client.getOutputStream();
									out.write("@ERROR".getBytes());
									out.write(rn.getBytes());
								}

							}
							// Runs Laborerg for the given number on a new thread. The reply is
							// sent before that work finishes; it carries a "\n" of its own
							// followed by CR LF.
							if (name.equals("pdfLab")) {
								try {

									Log.It("VisLabpdf", 0);
									String bkb = stringtokenizer.nextToken();
									Laborerg Labs1 = new Laborerg(bkb);
									Thread thr = new Thread(Labs1);
									thr.start();
									String resultssfu="Hole Laborpdf\n";
									OutputStream out = client.getOutputStream();
									out.write(resultssfu.getBytes());
									out.write(rn.getBytes());
									out.write("@END".getBytes());
									out.write(rn.getBytes());

								} catch (Exception e)

								{

									Log.It("Fehler bei config Service: " + e, 1);
									OutputStream out = client.getOutputStream();
									out.write("@ERROR".getBytes());
									out.write(rn.getBytes());
								}

							}
							// DBtest runs on this thread before the reply, so the client waits for
							// the whole upload. Errors are only logged, and the client then gets
							// no "@END".
							if (name.equals("Labs")) {
								try {

									Log.It("VisLabsend", 0);
									visupload Labss = new visupload();
									
									Labss.DBtest();
									
									OutputStream out = client.getOutputStream();
									out.write("@END".getBytes());
									out.write(rn.getBytes());

								} catch (Exception e)

								{

									Log.It("Fehler bei Laborergebniss send: " + e, 1);
								}
				

							}
							// Same pattern as Labs, with DBtesta doing the work.
							if (name.equals("Labsa")) {    // Sende alle Lab Daten
								try {

									Log.It("VisLabsend alle", 0);
									visupload Labss = new visupload();
									
									Labss.DBtesta();
									
									OutputStream out = client.getOutputStream();
									out.write("@END".getBytes());
									out.write(rn.getBytes());

								} catch (Exception e)

								{

									Log.It("Fehler bei Laborergebniss send: " + e, 1);
								}
				

							}
							// Only records pendingAction 2; the status query runs at the top of
							// the loop after this socket is closed. The reply is "G" immediately
							// followed by "@END" on the same line.
							if (name.equals("Sfusoap")) {
								try {
									pendingAction = 2;
									String resultssfu = "G";
									OutputStream out = client.getOutputStream();
									out.write(resultssfu.getBytes());
									out.write("@END".getBytes());
									out.write(rn.getBytes());

								} catch (Exception e)

								{

									Log.It("Error Statusfrage: " + e, 1);

								}

							}
							// The reply goes out first. pendingAction 1 then triggers the uploads
							// and the exit handling once this socket is closed.
							if (name.equals("meExit")) {

								String res = "Finish&Going ";
								OutputStream out = client.getOutputStream();
								out.write(res.getBytes());
								Log.It("sende ende", 0);
								out.write("@END".getBytes());
								out.write(rn.getBytes());
								pendingAction = 1;


							}
							// semmedmedau runs on a new thread and "Started" is sent without
							// waiting for it.
							if (name.equals("meMetaup")) {

								semmedmedau SEMmed=new semmedmedau();
									Thread thr = new Thread(SEMmed);
									thr.start();
								String res = "Started";
								OutputStream out = client.getOutputStream();
								out.write(res.getBytes());
								out.write(rn.getBytes());

								out.write("@END".getBytes());
								out.write(rn.getBytes());


							}
							// Returns the first line of ASESTAT.TXT, as written by the exit
							// handling. An empty or missing file causes an exception that is only
							// logged, and the client then gets no reply.
							if (name.equals("mePussy")) {
								try {

									File f = new File(dbp.getLogDir()
											+ "ASESTAT.TXT");
									FileInputStream fin = new FileInputStream(f);
									BufferedInputStream bin = new BufferedInputStream(
											fin);
									DataInputStream din = new DataInputStream(bin);

									String statstr = din.readLine();
									fin.close();
									bin.close();
									din.close();

									OutputStream out = client.getOutputStream();
									out.write(statstr.getBytes());
									out.write(rn.getBytes());
									out.write("@END".getBytes());
									out.write(rn.getBytes());

								} catch (Exception e)

								{

									Log.It("Error Statusfrage: " + e, 1);

								}

							}

							// Writes a fixed sequence of tagged lines: database URL, log
							// directory, installation number, working directory, Java version,
							// library path, OS name, the database check, the SOAP server check and
							// finally "@END".
							if (name.equals("meStat")) {
								try {
									String resstr = "";
									File f = new File(dbp.getLogDir()
											+ "ASESTAT.TXT");
									FileInputStream fin = new FileInputStream(f);
									BufferedInputStream bin = new BufferedInputStream(
											fin);
									DataInputStream din = new DataInputStream(bin);

									String statstr = din.readLine();
									statstr = "SPY|" + statstr;
									fin.close();
									bin.close();
									din.close();

									OutputStream out = client.getOutputStream();
									resstr = "SDB|" + dbp.getDBname();
									Log.It("result: " + resstr, 0);
									out.write(resstr.getBytes());
									out.write(rn.getBytes());
									resstr = "SLG|" + dbp.getLogDir();
									Log.It("result: " + resstr, 0);
									out.write(resstr.getBytes());
									out.write(rn.getBytes());
									resstr = "SAG|" + dbp.getIname();
									Log.It("result: " + resstr, 0);
									out.write(resstr.getBytes());
									out.write(rn.getBytes());
									resstr = "SSYD|"
											+ System.getProperty("user.dir");
									Log.It("result: " + resstr, 0);
									out.write(resstr.getBytes());
									out.write(rn.getBytes());
									resstr = "SSYV|"
											+ System.getProperty("java.version");
									Log.It("result: " + resstr, 0);
									out.write(resstr.getBytes());
									out.write(rn.getBytes());
									resstr = "SSYL|"
											+ System.getProperty("java.library.path");
									Log.It("result: " + resstr, 0);
									out.write(resstr.getBytes());
									out.write(rn.getBytes());
									resstr = "SYSN|" + System.getProperty("os.name");
									Log.It("result: " + resstr, 0);
									out.write(resstr.getBytes());
									out.write(rn.getBytes());

									try {
										Log.It("Open Database in Stat", 0);
										// Instantiating FBDriver loads the driver class, which
										// registers itself with DriverManager. getDriver throws if
										// no registered driver accepts the URL. The connection is
										// closed immediately, so only reachability and the login
										// are tested.
										new FBDriver();
										DriverManager
												.getDriver(dbp.getDBname());
										DriverManager.getConnection(dbp
												.getDBname(), dbp.getDBusern(),
												dbp.getDBpasw()).close();
										resstr = "SDBO|Datenbank OK";
									} catch (Exception e)

									{

										resstr = "SDBO|Keine Datenbank gefunden"
												+ e.getMessage();
									}
									Log.It("result: " + resstr, 0);
									out.write(resstr.getBytes());
									out.write(rn.getBytes());
									try {
										String servertest =dbp.getSoaphtml();
										String urlsoap="";
										
										// A setting of "1" selects https; any other value uses
										// http with the same host and path.
										if (servertest.equals("1")) {
											 urlsoap="https://"+dbp.getSemmedSoap()+"/esau/client1.php";
											
											Log.It("servertest= " + urlsoap,0);
										} else {
											  urlsoap="http://"+dbp.getSemmedSoap()+"/esau/client1.php";
											
										}
										resstr="SDSO|";
										HttpURLConnection urlConn = (HttpURLConnection) new URL(urlsoap).openConnection();
						
										urlConn.setRequestMethod( "GET" );
										// Only the connect timeout is set, to 80000 ms (80
										// seconds); reading the response keeps the default of no
										// timeout.
										urlConn.setConnectTimeout(80000);
										// Send request
										boolean succeeded = urlConn.getResponseCode() == 200;
										resstr=resstr + (succeeded ? "TRUE" : "FALSE");
										Log.It("result: " + resstr, 0);
									} 
									catch (SocketTimeoutException e) {
									    resstr=resstr + "SOCKETERROR";
									    Log.It("error: " + e.getMessage(), 1);
									}
									 catch (IOException e) {
										    resstr=resstr + "PROXYERROR";
										    
										   if (e.getMessage().indexOf("sun.security.validator.Vali") == 0)
										    resstr="SDSO|SECURITYERROR";
										      
										    Log.It("error: " + e.getMessage(), 1);
										}
									catch (Exception e)
									{ resstr=resstr + "FATAL ERROR";}
									
									
									Log.It("result: " + resstr, 0);
									out.write(resstr.getBytes());
									out.write(rn.getBytes());
									out.write("@END".getBytes());
									out.write(rn.getBytes());

								} catch (Exception e)

								{

									Log.It("Error Statusfrage: " + e, 1);

								}

							}
							// A second token must be present, otherwise the silent catch swallows
							// the error and no reply is sent. That token is only logged; the
							// lookup uses the first one.
							if (name.equals("meBkb")) {
								try {
									valtier = "";
									
									valtier = stringtokenizer.nextToken();
									String list = stringtokenizer.nextToken();

									Log.It("bkbin: " + list + " : " + valtier, 0);
									semmedbkb BKBread = new semmedbkb(valtier);
									String responce = BKBread.BKBread(valtier);

									OutputStream out = client.getOutputStream();
									out.write(responce.getBytes());
									out.write(rn.getBytes());
									out.write("@END".getBytes());
									out.write(rn.getBytes());
								} catch (Exception e)

								{

								}

							}
							// Asks BKBlist for the fixed key "0000"; no token from the request is
							// used.
							if (name.equals("meLBkb")) {
								try {
									
									valtier="0000";
									Log.It("bkbin: " + "?" + " : " + valtier, 0);
									semmedbkb BKBread = new semmedbkb(valtier);
									String responce = BKBread.BKBlist(valtier);

									OutputStream out = client.getOutputStream();
									out.write(responce.getBytes());
									out.write(rn.getBytes());
									out.write("@END".getBytes());
									out.write(rn.getBytes());
								} catch (Exception e)

								{

								}

							}
							// Passes the next two tokens, a user name and a password, to
							// esculstart on a new thread. "Started" is sent whatever the outcome.
							if (name.equals("meStart")) {

								try {
									String res = "";
									valtier = "";
								
									valtier = stringtokenizer.nextToken();
									String password = stringtokenizer.nextToken();
									esculstart esc = new esculstart(valtier,password);  
									Thread thr1 = new Thread(esc);
									thr1.start();
									
									res = "Started";
									Log.It("Statusfrage", 0);
									OutputStream out = client.getOutputStream();
									
									out.write(res.getBytes());
								
									out.write(rn.getBytes());
									out.write("@END".getBytes());
									out.write(rn.getBytes());

								} catch (Exception e)

								{

									Log.It("Error Statusfrage: " + e, 1);

								}

							}
							// Liveness check: always answers "1" followed by "@END".
							if (name.equals("Alive")) {

								try {
								
									Log.It("Alive", 0);
									OutputStream out = client.getOutputStream();
									
									out.write("1".getBytes());
								
									out.write(rn.getBytes());
									out.write("@END".getBytes());
									out.write(rn.getBytes());

								} catch (Exception e)

								{

									Log.It("Error Statusfrage: " + e, 1);

								}

							}

							// Stores new client credentials. amaUser and amaPassword are updated
							// first, so later GET switches see the new name even if a following
							// step fails. DPropsama gets the unshifted values, while Vislog.ini
							// gets mkkey-shifted Name and PW lines plus "VI;0". dbp is replaced,
							// so later commands read the reloaded settings. Any failure is only
							// logged and no reply is sent.
							if (name.equals("AUser")) {

								try {

									Log.It("Start EAMA", 0);
									amaUser = stringtokenizer.nextToken();

									amaPassword = stringtokenizer.nextToken();
									
									File outFile = new File("Vislog.ini");
									// Opened in append mode before any step that can fail, so the
									// file is created or extended even when a later step throws.
									FileWriter out1 = new FileWriter("Vislog.ini",
											true);
									// Example: user "abc" is written as 'b','c','d' followed by
									// five code-0 characters.
									String kname = mkkey(amaUser);
									Log.It("Auser test: " + kname, 0);
									String kpw = mkkey(amaPassword);
									Log.It("Auser test: ****", 0);
									

									String inistring = new String("Name;"
											+ kname + rn + "PW;" + kpw + rn
											+ "VI;0" + rn);
																										
									dbp = new DBprops("DBvis.ini","DBVIS");
									dbp.DPropsama("DBvis.ini",amaUser,amaPassword);
									out1.write(inistring, 0, inistring.length());
									out1.close();

									Config.getInstance().setBenutzer(amaUser, amaPassword);
									ServiceFactory.getInstance()
											.getService("rn.post.tierinfo");
									OutputStream out = client.getOutputStream();
									out.write("ASE|AMA".getBytes());
									out.write(rn.getBytes());
									Log.It("AMA Responce OK", 0);
									out.write("@END".getBytes());
									out.write(rn.getBytes());

								} catch (Exception e)

								{

									Log.It("Fehler bei config Service: " + e, 0);
								}

							}
							// getService runs first, so a client without credentials fails into
							// the outer catch and receives only "@ERROR". A failure inside
							// a_soapTier sends "@ERROR" and still "@END".
							if (name.equals("ATier")) {
								try {

									Log.It("Start AmaTier", 0);
									ServiceFactory.getInstance()
											.getService("rn.post.tierinfo");
									valtier = stringtokenizer.nextToken();
									OutputStream out = client.getOutputStream();
									try {
										visutil Visut = new visutil(out);
										Visut.a_soapTier(valtier);

									}

									catch (Exception e) {
										Log.It("Error Ama Tier: " + e, 1);
										out.write("@ERROR".getBytes());
										out.write(rn.getBytes());

									}
									Log.It("AMA Responce OK", 0);
									out.write("@END".getBytes());
									out.write(rn.getBytes());

								} catch (Exception e)

								{

									Log.It("Fehler : " + e.getMessage(), 0);
									OutputStream out = client.getOutputStream();
									out.write("@ERROR".getBytes());
									out.write(rn.getBytes());
								}

							}
							// The next two tokens fill OMLAND and OMNUMMER in that order. After
							// callEama, four response parameters are written, each on its own
							// line. Only the two client exceptions are caught here; anything else,
							// such as a missing token, goes to the catch at the end of the loop.
							if (name.equals("ATiere-")) {
								try {

									Log.It("Start AmaTier erweitert", 0);
									Service tierinfo = ServiceFactory.getInstance()
											.getService("rn.post.tierinfo");
									tierinfo.setRequestParameter("OMLAND", stringtokenizer
											.nextToken());
									tierinfo.setRequestParameter("OMNUMMER",
											stringtokenizer.nextToken());
									tierinfo.setRequestParameter("query",
											"rn.post.tierinfo.OMLAND.OMNUMMER.ERWEITERT");
									OutputStream out = client.getOutputStream();
									out.write("QU|AMA".getBytes());
									out.write(rn.getBytes());
									tierinfo.callEama();
									out.write(tierinfo
											.getResponseParameter("TIERART").getBytes());
									out.write(rn.getBytes());
									out.write(tierinfo
											.getResponseParameter("GEBURTSDATUM").getBytes());
									out.write(rn.getBytes());
									out.write(tierinfo
											.getResponseParameter("GESCHLECHT").getBytes());
									out.write(rn.getBytes());
									out.write(tierinfo.getResponseParameter("LFBIS").getBytes());
									out.write(rn.getBytes());

									Log.It("AMA Responce OK", 0);
									out.write("@END".getBytes());
									out.write(rn.getBytes());

								}

								catch (ServiceFactoryException e) {
									Log
											.It("Fehler bei Instanzierung des Service: "
													+ e.getMessage(), 0);
									OutputStream out = client.getOutputStream();
									out.write("@ERROR SERVICE FEHLER".getBytes());
									out.write(rn.getBytes());
								} catch (ServiceException e) {
									Log.It("Fehler bei Service aufruf: "
											+ e.getMessage(), 0);
									OutputStream out = client.getOutputStream();
									out.write("@ERROR PRAMETER FEHLER".getBytes());
									out.write(rn.getBytes());
								}

							}

							// REQUEST LINE EACH FIELD OF REQUEST LINE SHOULD
							// BE SEPARATE BY <SP> AND END OF REQUEST
							// LINE <CR><LF>
							if (name.equals("GET")) {
								// Serves a minimal HTTP/1.0 response; the path is the second token
								// of the request line. A one-character path such as "/" becomes
								// "/index.html". Other paths are compared exactly with fixed query
								// strings; a match may run a job on this thread and then becomes
								// "/index.html". Since no later comparison equals "/index.html",
								// each request triggers at most one action.
								try {
									Log.It("input get: " + stringtokenizer, 0);
									OutputStream out = client.getOutputStream();
									String Auser = stringtokenizer.nextToken();
									if (Auser.length() == 1)
										Auser = Auser + "index.html";
									else {
										// These map fixed login queries to pages. Both the "&+Sig"
										// form and the "&Sig" form further down are accepted.
										if (Auser.equals("/OK?Name=sh&+Sig=sh"))
											Auser = "/m.html";
										if (Auser.equals("/OK?Name=esc&+Sig=4711"))
											Auser = "/in.html";
										if (Auser.equals("/OK?Name=sem&+Sig=4711"))
											Auser = "/inn.html";
										if (Auser.equals("/OK?Name=semm&+Sig=4711"))
											Auser = "/inz.html";
										// Each of the five button labels (Anfrage senden, Anfrage
										// abschicken, Submit, Senden, Daten absenden) runs the
										// same job. For es.html, vi runs DBtest, va runs DBLabsend
										// and via runs DBtesta. Errors are only logged and the
										// index page is still served.
										if (Auser.equals("/es.html?vi=vi&send=Anfrage+senden")) {
											Auser = "/index.html";
											try {
												Log.It("VisLabsend", 0);
												visupload Labss = new visupload();
												Labss.DBtest();
											} catch (Exception e)

											{

												Log.It("No vis upload" + e, 1);

											}

										}
										if (Auser.equals("/es.html?vi=vi&send=Anfrage+abschicken")) {
											Auser = "/index.html";
											try {
												Log.It("VisLabsend", 0);
												visupload Labss = new visupload();
												Labss.DBtest();
											} catch (Exception e)

											{

												Log.It("No vis upload" + e, 1);

											}

										}
										if (Auser.equals("/es.html?vi=vi&send=Submit")) {
											Auser = "/index.html";
											try {
												Log.It("VisLabsend", 0);
												visupload Labss = new visupload();
												Labss.DBtest();
											} catch (Exception e)

											{

												Log.It("No vis upload" + e, 1);

											}

										}
										if (Auser.equals("/es.html?vi=vi&send=Senden")) {
											Auser = "/index.html";
											try {
												Log.It("VisLabsend", 0);
												visupload Labss = new visupload();
												Labss.DBtest();
											} catch (Exception e)

											{

												Log.It("No vis upload" + e, 1);

											}

										}
										if (Auser.equals("/es.html?vi=vi&send=Daten+absenden")) {

											Auser = "/index.html";
											try {
												Log.It("VisLabsend", 0);
												visupload Labss = new visupload();
												Labss.DBtest();
											} catch (Exception e)

											{

												Log.It("No vis upload" + e, 1);

											}

										}
										
										if (Auser.equals("/es.html?va=va&send=Anfrage+senden")) {
											Auser = "/index.html";
											try {
												Log.It("Visbrobesend", 0);
												visupload Labss = new visupload();
												Labss.DBLabsend();
											} catch (Exception e)

											{

												Log.It("No vis upload" + e, 1);

											}

										}
										if (Auser.equals("/es.html?va=va&send=Anfrage+abschicken")) {
											Auser = "/index.html";
											try {
												Log.It("Visbrobsend", 0);
												visupload Labss = new visupload();
												Labss.DBLabsend();
											} catch (Exception e)

											{

												Log.It("No vis upload" + e, 1);

											}

										}
										if (Auser.equals("/es.html?va=va&send=Submit")) {
											Auser = "/index.html";
											try {
												Log.It("Visbrobsend", 0);
												visupload Labss = new visupload();
												Labss.DBLabsend();
											} catch (Exception e)

											{

												Log.It("No vis upload" + e, 1);

											}

										}
										if (Auser.equals("/es.html?va=va&send=Senden")) {
											Auser = "/index.html";
											try {
												Log.It("Visbrobsend", 0);
												visupload Labss = new visupload();
												Labss.DBLabsend();
											} catch (Exception e)

											{

												Log.It("No vis upload" + e, 1);

											}

										}
										if (Auser.equals("/es.html?va=va&send=Daten+absenden")) {

											Auser = "/index.html";
											try {
												Log.It("Visbrobsend", 0);
												visupload Labss = new visupload();
												Labss.DBLabsend();
											} catch (Exception e)

											{

												Log.It("No vis upload" + e, 1);

											}

										}
										
										if (Auser.equals("/es.html?via=via&send=Anfrage+senden")) {
											Auser = "/index.html";
											try {
												Log.It("VisLabsend", 0);
												visupload Labss = new visupload();
												Labss.DBtesta();
											} catch (Exception e)

											{

												Log.It("No vis upload" + e, 1);

											}

										}
										if (Auser.equals("/es.html?via=via&send=Anfrage+abschicken")) {
											Auser = "/index.html";
											try {
												Log.It("VisLabsend", 0);
												visupload Labss = new visupload();
												Labss.DBtesta();
											} catch (Exception e)

											{

												Log.It("No vis upload all" + e, 1);

											}

										}
										if (Auser.equals("/es.html?via=via&send=Submit")) {
											Auser = "/index.html";
											try {
												Log.It("VisLabsend", 0);
												visupload Labss = new visupload();
												Labss.DBtesta();
											} catch (Exception e)

											{

												Log.It("No vis upload all" + e, 1);

											}

										}
										if (Auser.equals("/es.html?via=via&send=Senden")) {
											Auser = "/index.html";
											try {
												Log.It("VisLabsend", 0);
												visupload Labss = new visupload();
												Labss.DBtesta();
											} catch (Exception e)

											{

												Log.It("No vis upload all" + e, 1);

											}

										}
										if (Auser.equals("/es.html?via=via&send=Daten+absenden")) {
											Auser = "/index.html";
											try {
												Log.It("VisLabsend", 0);
												visupload Labss = new visupload();
												Labss.DBtesta();
											} catch (Exception e)

											{

												Log.It("No vis upload all" + e, 1);

											}

										}
										
										// For see.html, DBSemmedupdate gets "1" for vi, "2" for
										// via, "3" for va and "8" for vso. The vso group also
										// starts semmedmedau on a new thread.
										if (Auser.equals("/see.html?vi=vi&send=Anfrage+senden")) {
											Auser = "/index.html";
											try {
												Log.It("Semmed update", 0);
												semmedupdate Sems = new  semmedupdate();
												Sems.DBSemmedupdate("1");
											} catch (Exception e)

											{

												Log.It("No vis upload" + e, 1);

											}

										}
										if (Auser.equals("/see.html?vi=vi&send=Anfrage+abschicken")) {
											Auser = "/index.html";
											try {
												Log.It("Semmed update", 0);
												semmedupdate Sems = new  semmedupdate();
												Sems.DBSemmedupdate("1");
											} catch (Exception e)

											{

												Log.It("No Semmed upload" + e, 1);

											}

										}
										if (Auser.equals("/see.html?vi=vi&send=Submit")) {
											Auser = "/index.html";
											try {
												Log.It("Semmed update", 0);
												semmedupdate Sems = new  semmedupdate();
												Sems.DBSemmedupdate("1");
											} catch (Exception e)

											{

												Log.It("No Semmed upload" + e, 1);

											}

										}
										if (Auser.equals("/see.html?vi=vi&send=Senden")) {
											Auser = "/index.html";
											try {
												Log.It("Semmed update", 0);
												semmedupdate Sems = new  semmedupdate();
												Sems.DBSemmedupdate("1");
											} catch (Exception e)

											{

												Log.It("No Semmed upload" + e, 1);

											}

										}
										if (Auser.equals("/see.html?vi=vi&send=Daten+absenden")) {

											Auser = "/index.html";
											try {
												Log.It("Semmed update", 0);
												semmedupdate Sems = new  semmedupdate();
												Sems.DBSemmedupdate("1");
											} catch (Exception e)

											{

												Log.It("No semmed upload" + e, 1);

											}

										}
										
										if (Auser.equals("/see.html?via=via&send=Anfrage+senden")) {
											Auser = "/index.html";
											try {
												Log.It("Semmed update", 0);
												semmedupdate Sems = new  semmedupdate();
												Sems.DBSemmedupdate("2");
											} catch (Exception e)

											{

												Log.It("No vis upload" + e, 1);

											}

										}
										if (Auser.equals("/see.html?via=via&send=Anfrage+abschicken")) {
											Auser = "/index.html";
											try {
												Log.It("Semmed update", 0);
												semmedupdate Sems = new  semmedupdate();
												Sems.DBSemmedupdate("2");
											} catch (Exception e)

											{

												Log.It("No Semmed upload" + e, 1);

											}

										}
										if (Auser.equals("/see.html?via=via&send=Submit")) {
											Auser = "/index.html";
											try {
												Log.It("Semmed update", 0);
												semmedupdate Sems = new  semmedupdate();
												Sems.DBSemmedupdate("2");
											} catch (Exception e)

											{

												Log.It("No Semmed upload" + e, 1);

											}

										}
										if (Auser.equals("/see.html?via=via&send=Senden")) {
											Auser = "/index.html";
											try {
												Log.It("Semmed update", 0);
												semmedupdate Sems = new  semmedupdate();
												Sems.DBSemmedupdate("2");
											} catch (Exception e)

											{

												Log.It("No Semmed upload" + e, 1);

											}

										}
										if (Auser.equals("/see.html?via=via&send=Daten+absenden")) {

											Auser = "/index.html";
											try {
												Log.It("Semmed update", 0);
												semmedupdate Sems = new  semmedupdate();
												Sems.DBSemmedupdate("2");
											} catch (Exception e)

											{

												Log.It("No semmed upload" + e, 1);

											}

										}
									
										
										if (Auser.equals("/see.html?va=va&send=Anfrage+senden")) {
											Auser = "/index.html";
											try {
												Log.It("Semmed update", 0);
												semmedupdate Sems = new  semmedupdate();
												Sems.DBSemmedupdate("3");
											} catch (Exception e)

											{

												Log.It("No vis upload" + e, 1);

											}

										}
										if (Auser.equals("/see.html?va=va&send=Anfrage+abschicken")) {
											Auser = "/index.html";
											try {
												Log.It("Semmed update", 0);
												semmedupdate Sems = new  semmedupdate();
												Sems.DBSemmedupdate("3");
											} catch (Exception e)

											{

												Log.It("No Semmed upload" + e, 1);

											}

										}
										if (Auser.equals("/see.html?va=va&send=Submit")) {
											Auser = "/index.html";
											try {
												Log.It("Semmed update", 0);
												semmedupdate Sems = new  semmedupdate();
												Sems.DBSemmedupdate("3");
											} catch (Exception e)

											{

												Log.It("No Semmed upload" + e, 1);

											}

										}
										if (Auser.equals("/see.html?va=va&send=Senden")) {
											Auser = "/index.html";
											try {
												Log.It("Semmed update", 0);
												semmedupdate Sems = new  semmedupdate();
												Sems.DBSemmedupdate("3");
											} catch (Exception e)

											{

												Log.It("No Semmed upload" + e, 1);

											}

										}
										if (Auser.equals("/see.html?va=va&send=Daten+absenden")) {

											Auser = "/index.html";
											try {
												Log.It("Semmed update", 0);
												semmedupdate Sems = new  semmedupdate();
												Sems.DBSemmedupdate("3");
											} catch (Exception e)

											{

												Log.It("No semmed upload" + e, 1);

											}

										}
										
										if (Auser.equals("/see.html?vso=vso&send=Anfrage+senden")) {
											Auser = "/index.html";
											try {
												Log.It("Semmed update", 0);
												semmedupdate Sems = new  semmedupdate();
												Sems.DBSemmedupdate("8");
												semmedmedau SEMmed=new semmedmedau();
												Thread thr = new Thread(SEMmed);
												thr.start();
											} catch (Exception e)

											{

												Log.It("No vis upload" + e, 1);

											}

										}
										if (Auser.equals("/see.html?vso=vso&send=Anfrage+abschicken")) {
											Auser = "/index.html";
											try {
												Log.It("Semmed update", 0);
												semmedupdate Sems = new  semmedupdate();
												Sems.DBSemmedupdate("8");
												semmedmedau SEMmed=new semmedmedau();
												Thread thr = new Thread(SEMmed);
												thr.start();
											} catch (Exception e)

											{

												Log.It("No Semmed upload" + e, 1);

											}

										}
										if (Auser.equals("/see.html?vso=vso&send=Submit")) {
											Auser = "/index.html";
											try {
												Log.It("Semmed update", 0);
												semmedupdate Sems = new  semmedupdate();
												Sems.DBSemmedupdate("8");
												semmedmedau SEMmed=new semmedmedau();
												Thread thr = new Thread(SEMmed);
												thr.start();
											} catch (Exception e)

											{

												Log.It("No Semmed upload" + e, 1);

											}

										}
										if (Auser.equals("/see.html?vso=vso&send=Senden")) {
											Auser = "/index.html";
											try {
												Log.It("Semmed update", 0);
												semmedupdate Sems = new  semmedupdate();
												Sems.DBSemmedupdate("8");
												semmedmedau SEMmed=new semmedmedau();
												Thread thr = new Thread(SEMmed);
												thr.start();
											} catch (Exception e)

											{

												Log.It("No Semmed upload" + e, 1);

											}

										}
										if (Auser.equals("/see.html?vso=vso&send=Daten+absenden")) {

											Auser = "/index.html";
											try {
												Log.It("Semmed update", 0);
												semmedupdate Sems = new  semmedupdate();
												Sems.DBSemmedupdate("8");
												semmedmedau SEMmed=new semmedmedau();
												Thread thr = new Thread(SEMmed);
												thr.start();
											} catch (Exception e)

											{

												Log.It("No semmed upload" + e, 1);

											}

										}										
										// For ses.html, va runs DBSemmedGet(1), via runs
										// DBSemmedGet(2) and vsa runs semmedsfusend.DBSfuGet(1).
										// All of them run synchronously before the page is sent.
										if (Auser.equals("/ses.html?va=va&send=Anfrage+senden")) {
											Auser = "/index.html";
											try {
												Log.It("Semmed update", 0);
												semmedsend Sems = new  semmedsend();
												Sems.DBSemmedGet(1);
											} catch (Exception e)

											{

												Log.It("No vis upload" + e, 1);

											}

										}
										if (Auser.equals("/ses.html?va=va&send=Anfrage+abschicken")) {
											Auser = "/index.html";
											try {
												Log.It("Semmed update", 0);
												semmedsend Sems = new  semmedsend();
												Sems.DBSemmedGet(1);
											} catch (Exception e)

											{

												Log.It("No Semmed upload" + e, 1);

											}

										}
										if (Auser.equals("/ses.html?va=va&send=Submit")) {
											Auser = "/index.html";
											try {
												Log.It("Semmed update", 0);
												semmedsend Sems = new  semmedsend();
												Sems.DBSemmedGet(1);
											} catch (Exception e)

											{

												Log.It("No Semmed upload" + e, 1);

											}

										}
										if (Auser.equals("/ses.html?va=va&send=Senden")) {
											Auser = "/index.html";
											try {
												Log.It("Semmed update", 0);
												semmedsend Sems = new  semmedsend();
												Sems.DBSemmedGet(1);
											} catch (Exception e)

											{

												Log.It("No Semmed upload" + e, 1);

											}

										}
										if (Auser.equals("/ses.html?va=va&send=Daten+absenden")) {

											Auser = "/index.html";
											try {
												Log.It("Semmed update", 0);
												semmedsend Sems = new  semmedsend();
												Sems.DBSemmedGet(1);
											} catch (Exception e)

											{

												Log.It("No semmed upload" + e, 1);

											}

										}
										
										if (Auser.equals("/ses.html?via=via&send=Anfrage+senden")) {
											Auser = "/index.html";
											try {
												Log.It("Semmed update", 0);
												semmedsend Sems = new  semmedsend();
												Sems.DBSemmedGet(2);
											} catch (Exception e)

											{

												Log.It("No vis upload" + e, 1);

											}

										}
										if (Auser.equals("/ses.html?via=via&send=Anfrage+abschicken")) {
											Auser = "/index.html";
											try {
												Log.It("Semmed update", 0);
												semmedsend Sems = new  semmedsend();
												Sems.DBSemmedGet(2);
											} catch (Exception e)

											{

												Log.It("No Semmed upload" + e, 1);

											}

										}
										if (Auser.equals("/ses.html?via=via&send=Submit")) {
											Auser = "/index.html";
											try {
												Log.It("Semmed update", 0);
												semmedsend Sems = new  semmedsend();
												Sems.DBSemmedGet(2);
											} catch (Exception e)

											{

												Log.It("No Semmed upload" + e, 1);

											}

										}
										if (Auser.equals("/ses.html?via=via&send=Senden")) {
											Auser = "/index.html";
											try {
												Log.It("Semmed update", 0);
												semmedsend Sems = new  semmedsend();
												Sems.DBSemmedGet(2);
											} catch (Exception e)

											{

												Log.It("No Semmed upload" + e, 1);

											}

										}
										if (Auser.equals("/ses.html?via=via&send=Daten+absenden")) {

											Auser = "/index.html";
											try {
												Log.It("Semmed update", 0);
												semmedsend Sems = new  semmedsend();
												Sems.DBSemmedGet(2);
											} catch (Exception e)

											{

												Log.It("No semmed upload" + e, 1);

											}

										}
										
										
										if (Auser.equals("/ses.html?vsa=vsa&send=Anfrage+senden")) {
											Auser = "/index.html";
											try {
												Log.It("Semmed sfu update", 0);
												semmedsfusend Sems = new  semmedsfusend();
												Sems.DBSfuGet(1);
											} catch (Exception e)

											{

												Log.It("No sfu upload" + e, 1);

											}

										}
										if (Auser.equals("/ses.html?vsa=vsa&send=Anfrage+abschicken")) {
											Auser = "/index.html";
											try {
												Log.It("Semmed sfu update", 0);
												semmedsfusend Sems = new  semmedsfusend();
												Sems.DBSfuGet(1);
											} catch (Exception e)

											{

												Log.It("No sfu upload" + e, 1);

											}

										}
										if (Auser.equals("/ses.html?vsa=vsa&send=Submit")) {
											Auser = "/index.html";
											try {
												Log.It("Semmed sfu update", 0);
												semmedsfusend Sems = new  semmedsfusend();
												Sems.DBSfuGet(1);
											} catch (Exception e)

											{

												Log.It("No sfu upload" + e, 1);

											}

										}
										if (Auser.equals("/ses.html?vsa=vsa&send=Senden")) {
											Auser = "/index.html";
											try {
												Log.It("Semmed sfu update", 0);
												semmedsfusend Sems = new  semmedsfusend();
												Sems.DBSfuGet(1);
											} catch (Exception e)

											{

												Log.It("No sfu upload" + e, 1);

											}

										}
										if (Auser.equals("/ses.html?vsa=vsa&send=Daten+absenden")) {

											Auser = "/index.html";
											try {
												Log.It("Semmed sfu update", 0);
												semmedsfusend Sems = new  semmedsfusend();
												Sems.DBSfuGet(1);
											} catch (Exception e)

											{

												Log.It("No sfu upload" + e, 1);

											}

										}
										if (Auser.equals("/OK?Name=sh&Sig=sh"))
											Auser = "/m.html";
										if (Auser.equals("/OK?Name=esc&Sig=4711"))
											Auser = "/in.html";
										if (Auser.equals("/OK?Name=sem&Sig=4711"))
											Auser = "/inn.html";

										// These se.html switches set the flags that Tier and XX2
										// read: visok becomes 2, and amaok becomes 1 only when a
										// user name of at least two characters is known, else 0.
										// The sa Submit and sa Senden variants below take this
										// same path.
										if (Auser.equals("/se.html?ea=ea&send=Anfrage+senden")) {
											Auser = "/index.html";
											visok = 2;
											if (amaUser.length() > 1) {
												
												amaok = 1;
											
												visutil Visut = new visutil(out);

												Visut.w_novis();
												
											} else {
												amaok = 0;
											}

										}
										if (Auser.equals("/se.html?ea=ea&send=Anfrage+abschicken")) {
											Auser = "/index.html";
											visok = 2;
											if (amaUser.length() > 1) {
												
												amaok = 1;
											
												visutil Visut = new visutil(out);

												Visut.w_novis();
												
											} else {
												amaok = 0;
											}

										}if (Auser.equals("/se.html?ea=ea&send=Daten+absenden")) {
											Auser = "/index.html";
											visok = 2;
											if (amaUser.length() > 1) {
												
												amaok = 1;
												visutil Visut = new visutil(out);

												Visut.w_novis();
												
											} else {
												amaok = 0;
											}

										}
										if (Auser.equals("/se.html?sa=sa&send=Submit")) {
											Auser = "/index.html";
											visok = 2;
											if (amaUser.length() > 1) {
												
												amaok = 1;
												visutil Visut = new visutil(out);

												Visut.w_novis();
												
											} else {
												amaok = 0;

											}
										}
										if (Auser.equals("/se.html?sa=sa&send=Senden")) {
											Auser = "/index.html";
											visok = 2;
											if (amaUser.length() > 1) {
												
												amaok = 1;
												
												visutil Visut = new visutil(out);

												Visut.w_novis();
												
											} else {
												amaok = 0;

											}
										}
										// Sets visok to 1, sets amaok to 1 or 0 by the same
										// user-name test, and calls w_svis.
										if (Auser.equals("/se.html?ea=ea&sa=sa&send=Anfrage+senden")) {
											Auser = "/index.html";
											visok = 1;
											if (amaUser.length() > 1) {
												
												amaok = 1;
												
												visutil Visut = new visutil(out);

												Visut.w_svis();
												
											} else {
												amaok = 0;
												
												
											}
										}
										if (Auser.equals("/se.html?ea=ea&sa=sa&send=Anfrage+abschicken")) {
											Auser = "/index.html";
											visok = 1;
											if (amaUser.length() > 1) {
												
												amaok = 1;
												
												visutil Visut = new visutil(out);

												Visut.w_svis();
												
											} else {
												amaok = 0;
											}

										}
										if (Auser.equals("/se.html?ea=ea&sa=sa&send=Daten+asenden")) {
											Auser = "/index.html";
											visok = 1;
											if (amaUser.length() > 1) {
												
												amaok = 1;
												
												visutil Visut = new visutil(out);

												Visut.w_svis();
												
											} else {
												amaok = 0;
													}

										}
										// Sets both flags to 2, so Tier and XX2 then answer with
										// "@END" only.
										if (Auser.equals("/se.html?send=Anfrage+senden")) {
											Auser = "/index.html";
											visok = 2;
											amaok = 2;
											visutil Visut = new visutil(out);

											Visut.w_novis();
											
										}
										if (Auser.equals("/se.html?send=Anfrage+abschicken")) {
											Auser = "/index.html";
											visok = 2;
											amaok = 2;
											visutil Visut = new visutil(out);

											Visut.w_novis();
											
										}if (Auser.equals("/se.html?send=Daten+absenden")) {
											Auser = "/index.html";
											visok = 2;
											amaok = 2;
											visutil Visut = new visutil(out);

											Visut.w_novis();
											
										}
										// These page variants set visok 1 and amaok 2, so Tier and
										// XX2 use only the Tierstamm section.
										if (Auser.equals("/se.html?sa=sa&send=Anfrage+senden")) {
											Auser = "/index.html";
											visok = 1;
											amaok = 2;
											visutil Visut = new visutil(out);
											Visut.w_noama();
										}
										if (Auser.equals("/index.html?sa=sa&send=Anfrage+senden")) {
											Auser = "/index.html";
											visok = 1;
											amaok = 2;
											visutil Visut = new visutil(out);
											Visut.w_noama();
										}
										if (Auser.equals("/indexfi.html?sa=sa&send=Daten+absenden")) {
											Auser = "/index.html";
											visok = 1;
											amaok = 2;
											visutil Visut = new visutil(out);
											Visut.w_noama();
										}
										if (Auser.equals("/?sa=sa&send=Anfrage+senden")) {
											Auser = "/index.html";
											visok = 1;
											amaok = 2;
											visutil Visut = new visutil(out);
											Visut.w_noama();
										}
										if (Auser.equals("/?sa=sa&send=Anfrage+abschicken")) {
											Auser = "/index.html";
											visok = 1;
											amaok = 2;
											visutil Visut = new visutil(out);
											Visut.w_noama();
										}
										if (Auser.equals("/se.html?sa=sa&send=Anfrage+abschicken")) {
											Auser = "/index.html";
											visok = 1;
											amaok = 2;
											visutil Visut = new visutil(out);
											Visut.w_noama();
										}
										if (Auser.equals("/se.html?sa=sa&send=Daten+absenden")) {
											Auser = "/index.html";
											visok = 1;
											amaok = 2;
											visutil Visut = new visutil(out);
											Visut.w_noama();
										}
										
										// Calls DBSemmedupdateone("2", "1") and then serves the
										// index page.
										if (Auser.equals("/samab")) {
											Auser = "/index.html";
											semmedupdate Sems =new semmedupdate(); 
											
											 Sems.DBSemmedupdateone("2", "1");
										}
									}

									// Files are served relative to the working directory, e.g.
									// "/index.html" becomes "./index.html". A query string stays
									// part of the name, so an unmatched request with parameters
									// finds no file.
									String fname = "." + Auser;
									Log.It("html f: " + fname, 0);
									FileInputStream fis = null;

									boolean fileExists = true;
									try {
										// keine Pfade ausserhalb des Webverzeichnisses
										if (fname.indexOf("..") != -1)
											throw new FileNotFoundException(fname);
										fis = new FileInputStream(fname);
									} catch (FileNotFoundException e) {
										fileExists = false;
									}
									if (fileExists == false) {
										int lfbisPos = 0;
										int amasPos = 0;
										// For amab.html, the value between "?lfbis=" and "&amas="
										// goes to DBSemmedupdateone("1", ...), and the returned
										// string is opened as the file to serve. Example: for
										// "./amab.html?lfbis=123&amas=x", lfbisPos is 11 and
										// amasPos is 21, so substring(18, 21) yields "123".
										if (fname.indexOf("amab.html")>1) {
											Log.It("abfrage ama Bauer", 0);
											lfbisPos=fname.indexOf("?lfbis=");
										if (lfbisPos >1) {
											amasPos=fname.indexOf("&amas=");
											if (amasPos >1) {
												String lfbislb = fname.substring(lfbisPos+7, amasPos);
												semmedupdate Sems =new semmedupdate();
												String url = Sems.DBSemmedupdateone("1", lfbislb);
												try {
													fname = url;
													fis = new FileInputStream(fname);
													fileExists = true;
												} catch (FileNotFoundException e1) {
													fileExists = false;
												}
											}
											
										}
											
										}
										// The fallback page is sent with status 200. If error.html
										// is missing as well, the FileNotFoundException reaches
										// the "no Web" catch and the client receives nothing.
										if (fileExists==false) {
										fname = "./error.html";
										fis = new FileInputStream(fname);
										fileExists = true;
										}
									}

									// Construct the response message.
									String serverline = "Server: jdoe simple java httpServer" + rn;
									String statusline = null;
									String contenttypeline = null;
									String entitybody = null;
									String contentlengthline = "error";
									if (fileExists) {
										statusline = "HTTP/1.0 200 OK" + rn;
										contenttypeline = "Content-type: "
												+ contentType(fname) + rn;
										// available() on a freshly opened local file normally
										// reports its full size, which is used as the
										// Content-Length.
										contentlengthline = "Content-Length: "
												+ (new Integer(fis.available()))
														.toString() + rn;
									} else {
										statusline = "HTTP/1.0 404 Not Found"
												+ rn;
										contenttypeline = "text/html";
										entitybody = "<HTML>"
												+ "<HEAD><TITLE>404 Not Found</TITLE></HEAD>"
												+ "<BODY>404 Not Found<br>usage:http://yourHostName:port/fileName.html</BODY></HTML>";
									}
									// Send the status line.
									out.write(statusline.getBytes());
									// Send the server line.
									out.write(serverline.getBytes());

									// Send the content type line.
									out.write(contenttypeline.getBytes());
									// Send the Content-Length
									out.write(contentlengthline.getBytes());

									// Send a blank line to indicate the end of
									// the header lines.
									out.write(rn.getBytes());

									// Send the entity body.
									if (fileExists) {
										sendBytes(fis, out);
										fis.close();
									} else {
										out.write(entitybody.getBytes());
									}
									// Closing the stream and the socket marks the end of the body
									// for HTTP/1.0. The later close after the dispatch then acts
									// on an already closed socket and has no effect.
									out.close();
									client.close();

									Log.It("Send HTTP", 0);

								}

								catch (Exception e1) {
									Log.It("no Web" + e1, 1);

								}

							}
							// Every command gets exactly one reply, so a client must open a new
							// connection for each command.
							client.close();
					}
				} catch (Exception e) {
					// Reached by any exception that escapes a handler. The socket is closed and
					// accepting resumes, while pendingAction and all flags keep their values.
					Log.It("Verbinung abbruch: " + e, 1);
					try {
						client.close();
					} catch (Exception e2) {
					}

				}
			}
		}

		catch (Exception e) {
			// Reached only when startup fails, for example when the port cannot be bound. main
			// then returns while the non-daemon timer threads keep running.
			Log.It("main: warnix " + e, 0);
		}

	}
}
