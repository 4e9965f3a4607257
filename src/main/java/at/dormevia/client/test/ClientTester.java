/*
 * Swing test tool that lets a user pick a stored user account, a service from ServiceFactory and a
 * server, then calls that service and shows the outcome. The constructor loads version.properties
 * and config.properties from the classpath before building the window, because the user and server
 * boxes are filled from numbered config keys. Request values come from a properties file chosen as
 * data source. Each run copies them into the Service, calls it and gathers its response values
 * into a second Properties object. Package-private getters and setters expose both objects to
 * other classes of the package. Stored PINs are kept DES-encrypted in the config and are decrypted
 * while the user list is filled.
 */
package at.dormevia.client.test;

import at.dormevia.client.Config;
import at.dormevia.client.Service;
import at.dormevia.client.ServiceFactory;
import at.dormevia.client.intern.ConfigIntern;

import com.sun.crypto.provider.SunJCE;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URI;
import java.net.URL;
import java.security.Security;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;
import java.util.Vector;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

public class ClientTester {

	/**
	 * Set by main; the listeners and DurchfuehrungThread reach the window through getInstance.
	 */
	private static ClientTester instance = null;
	
	/**
	 * Prefix for the numbered user keys in the config, e.g. BENUTZER.1, BENUTZER.1.BNR and
	 * BENUTZER.1.PIN.
	 */
	private final static String BENUTZER = "BENUTZER";
	/**
	 * Prefix for the numbered server keys, e.g. SERVER.1 and SERVER.1.URL.
	 */
	private final static String SERVER = "SERVER";
	
	// GUI Komponenten

	// Hauptfenster
	private JFrame frame;

	// Kontrollgruppe: Benutzer
	private JComboBox benutzerListe;
	private JButton benutzerAendern;
	private JButton benutzerNeu;
	/**
	 * Set by every item event of the user box and cleared once the next run has reset the service
	 * client, so the client is reset only after a user switch.
	 */
	private boolean benutzerChanged;

	// Kontrollgruppe: Aktion
	private JComboBox aktionListe;
	private JButton aktionParameter;
	private JButton aktionDatenquelle;
	/**
	 * Request values loaded from the chosen data source file; empty until one is loaded, and
	 * looked up by name for each request parameter the service declares.
	 */
	private Properties aktionRequestParameter;
	/**
	 * Response values of the last run; replaced with a new empty object at each run and at each
	 * data source load.
	 */
	private Properties aktionResponseParameter;

	// Kontrollgruppe: Durchführung
	private JComboBox durchfuehrungServerListe;
	private JButton durchfuehrungStarten;
	private JLabel durchfuehrungErgebnis;
	private JCheckBoxMenuItem ergebnisSofortOeffnen;

	// Programinformationen
	private String version;
	private String versionDatum;
	
	// Einstellungen
	private Properties config;
	/**
	 * Local path of the loaded config file, kept so saveConfig writes back to the same file.
	 */
	private String configFilename;
	/**
	 * Absolute path of the last chosen data source file; null until the first selection, so the
	 * chooser then starts in the data resource directory.
	 */
	private String fileChooserPath;
	
	// diverse
	private Cipher cipher;
	/**
	 * Created lazily by cryptInit and reused by encrypt and decrypt.
	 */
	private SecretKey key;
	
	/**
	 * Config must load first, because the panes read the version and config while they are built.
	 */
	private ClientTester() {
		loadConfig();
		createGUI();
	}
	
	public static void main(String[] args) {
		instance = new ClientTester();
	}

	private JMenuBar createMenuBar() {
		JMenuBar menuBar = new JMenuBar();

		JMenu menu = new JMenu("Datei");
		JMenuItem item = new JMenuItem("Beenden");
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				System.exit(0);
			}
		});
		menu.add(item);
		menuBar.add(menu);

		menu = new JMenu("Einstellungen");
		// Checked by default; durchfuehrungStartenAction opens the parameter dialog after a
		// successful call only while this is checked.
		ergebnisSofortOeffnen = new JCheckBoxMenuItem("Ergebnis sofort \ufffdffnen");
		ergebnisSofortOeffnen.setState(true);
		menu.add(ergebnisSofortOeffnen);
		menuBar.add(menu);

		menu = new JMenu("Hilfe");
		item = new JMenuItem("Dokumentation");
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				try {
					// Runs the batch file resolved from the classpath; a failure is only printed.
					Runtime.getRuntime().exec(getResourceFilename("show_doku.bat"));					
				} catch (Exception ex) {
					System.out.println(ex.getMessage());
				}
			}
		});
		menu.add(item);
		item = new JMenuItem("Version");
		item.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				JOptionPane.showMessageDialog(frame,
						"Version " + version + "\n" + "erstellt am "
								+ versionDatum, "eAMA-Client Version",
						JOptionPane.INFORMATION_MESSAGE, new ImageIcon(getResourceFilename("logo_small.png")));
			}
		});
		menu.add(item);
		menuBar.add(menu);

		return menuBar;
	}

	private JPanel createLogoAndTitle() {
		JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());

		// Logo
		JLabel logo = new JLabel(new ImageIcon(getResourceFilename("logo_small.png")));
		panel.add(logo, BorderLayout.WEST);
		logo.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
		// Titel
		JLabel title = new JLabel(new ImageIcon(getResourceFilename("testumgebung.gif")));
		// Added without a constraint, so the title image takes the center area next to the logo.
		panel.add(title);

		return panel;
	}

	/**
	 * Reads users numbered from 1 upward until the first index with no name key, so a gap ends the
	 * list: with BENUTZER.1 and BENUTZER.2 set and BENUTZER.3 missing, two entries appear and any
	 * BENUTZER.4 is ignored. Each entry shows "Name (BNR)" and carries the BNR and the decrypted
	 * PIN. A missing or empty PIN becomes the empty string, and a decrypt failure ends the loop
	 * with the entries added so far.
	 */
	private void loadBenutzer() throws Exception {

		int i = 1;
		String value = config.getProperty(BENUTZER + "." + i);
		String betriebsnummer = config.getProperty( BENUTZER + "." + i + ".BNR");
		String pin = decrypt(config.getProperty(BENUTZER + "." + i + ".PIN"));

		ListItem listItem = null;
		while (value != null) {

			listItem = new ListItem(value + " (" + betriebsnummer + ")",
					betriebsnummer, pin);
			benutzerListe.addItem(listItem);

			i++;
			value = config.getProperty(BENUTZER + "." + i);

			// BNR and PIN are read for the next index only when its name exists.
			if (value != null) {
				betriebsnummer = config.getProperty(BENUTZER + "." + i + ".BNR");
				pin = decrypt(config.getProperty(BENUTZER + "." + i
						+ ".PIN"));
			} else {
				betriebsnummer = null;
				pin = null;
			}
		}
	}

	private JPanel createBenutzerPane() {
		JPanel panel = createTitledBorderPanel("Benutzer");
		JPanel buttonPanel = createTitledBorderPanel(null);
		// Combobox
		benutzerListe = new JComboBox();

		try {
			loadBenutzer();
		} catch (Exception e) {
			e.printStackTrace();
		}
		panel.add(benutzerListe);

		// Button 1
		benutzerAendern = new JButton("Bearbeiten");
		benutzerAendern.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				ClientTester.getInstance().benutzerAendernAction();
			}
		});
		// Every selection change marks the user as changed; the actual client reset waits for the
		// next run.
		benutzerListe.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent ev) {
				ClientTester.getInstance().benutzerStateChanged();
			}
		});

		buttonPanel.add(benutzerAendern);
		// Button 2
		benutzerNeu = new JButton("");
		benutzerNeu.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				ClientTester.getInstance().benutzerNeuAction();
			}
		});
		buttonPanel.add(benutzerNeu);

		panel.add(buttonPanel);
		// color
		Color color = new Color(254, 209, 209);
		panel.setBackground(color);
		buttonPanel.setBackground(color);

		return panel;
	}

	private JPanel createAktionPane() {
		aktionRequestParameter = new Properties();
		aktionResponseParameter = new Properties();

		JPanel panel = createTitledBorderPanel("Service");
		JPanel buttonPanel = createTitledBorderPanel(null);
		// Combobox
		String service;
		Vector list = new Vector();
		try {
			String[] services = ServiceFactory.getInstance().getServiceNames();
			
			// The TreeSet sorts the names alphabetically and drops duplicates before they are
			// listed.
			Set sortedSet = new TreeSet();
		    for(int i=0; i<services.length; i++) {
		    	sortedSet.add(services[i]);
		    }
		    
			for(Iterator iterator = sortedSet.iterator(); iterator.hasNext(); ) {
				service = (String) iterator.next();
				// logon NICHT anbieten
				if (!service.equals("ama.post.logon")) {
					// Each entry carries its Service object, which durchfuehrungStartenAction
					// reads back from the selected entry.
					list.add(new ListItem(service, ServiceFactory.getInstance().getService(service)));
				}
		    }
		} catch (Exception e) {
			// If the factory fails, the box shows only the entries added before the failure.
			e.printStackTrace();
		}
		aktionListe = new JComboBox(list);
		panel.add(aktionListe);

		// Button 1
		aktionDatenquelle = new JButton("Datenquelle");
		aktionDatenquelle.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				ClientTester.getInstance().aktionDatenquelleAction();
			}
		});
		buttonPanel.add(aktionDatenquelle);
		// Button 2
		aktionParameter = new JButton("Parameter");
		aktionParameter.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				ClientTester.getInstance().aktionParameterAction();
			}
		});
		buttonPanel.add(aktionParameter);

		panel.add(buttonPanel);
		// color
		Color color = new Color(253, 253, 176);
		panel.setBackground(color);
		buttonPanel.setBackground(color);

		return panel;
	}

	/**
	 * Same numbered scheme as loadBenutzer: SERVER.i names the entry and SERVER.i.URL gives the
	 * dispatcher URL used by durchfuehrungStartenAction; the first missing SERVER.i ends the list.
	 */
	private void loadServer() {
		int i = 1;
		String value = config.getProperty(SERVER + "." + i);
		String url = config.getProperty(SERVER + "." + i + ".URL");
		ListItem listItem = null;
		while (value != null) {
			listItem = new ListItem(value, url);
			durchfuehrungServerListe.addItem(listItem);

			i++;
			value = config.getProperty(SERVER + "." + i);

			if (value != null) {
				url = config.getProperty(SERVER + "." + i + ".URL");
			} else {
				url = null;
			}
		}
	}

	private JPanel createDurchfuehrungPane() {
		JPanel panel = createTitledBorderPanel("Server");
		JPanel buttonPanel = createTitledBorderPanel(null);
		// Combobox
		durchfuehrungServerListe = new JComboBox();
		try {
			loadServer();
		} catch (Exception e) {
			e.printStackTrace();
		}
		panel.add(durchfuehrungServerListe);
		// Button 1
		durchfuehrungStarten = new JButton("Starten");
		durchfuehrungStarten.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent ev) {
				// The total number of calls is CONCURRENT_CONNECTIONS, and a missing or unparsable
				// value keeps 1. For 3 the array holds 2 threads and the thread started last makes
				// 3; for 0 or 1 the array is empty and only that last thread runs.
				int anz = 1;
				try {
					anz = Integer.parseInt(config.getProperty("CONCURRENT_CONNECTIONS"));

				} 
				catch (Exception ex) {
				}
				// Der Thread nach der Schleife ist einer der anz Aufrufe (mindestens einer)
				Thread[] threads = new Thread[Math.max(anz - 1, 0)];

				for (int i = 0; i < threads.length; i++) {
					// Each thread runs the whole durchfuehrungStartenAction outside the event
					// thread, so the listener returns at once.
					threads[i] = new Thread(new DurchfuehrungThread());
					System.out.println(i);
				}

				for (int i = 0; i < threads.length; i++) {
					threads[i].start();
					System.out.println(i);
				}

				Thread thread = new Thread(new DurchfuehrungThread());
				thread.start();
			}
		});
		buttonPanel.add(durchfuehrungStarten);
		// Label
		durchfuehrungErgebnis = new JLabel("Version " + version, SwingConstants.CENTER);
		buttonPanel.add(durchfuehrungErgebnis);

		panel.add(buttonPanel);
		// color
		Color color = new Color(167, 254, 166);
		panel.setBackground(color);
		buttonPanel.setBackground(color);

		return panel;

	}

	private JPanel createDataPane() {
		JPanel panel = new JPanel();
		// Stacks the user, service and server panes in three equal rows.
		panel.setLayout(new GridLayout(3, 1));
		panel.add(createBenutzerPane());
		panel.add(createAktionPane());
		panel.add(createDurchfuehrungPane());

		return panel;
	}

	private void createGUI() {
		try {
			// Keeps the default look and feel if the system one cannot be set.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception e) {
		}

		frame = new JFrame("eAMA-Client Testumgebung");
		// Closing the window ends the JVM.
		frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
		frame.setJMenuBar(createMenuBar());
		ImageIcon logo = new ImageIcon(getResourceFilename("eama-icon.gif"));
		frame.setIconImage(logo.getImage());

		Container contentPane = frame.getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(createLogoAndTitle(), BorderLayout.NORTH);
		contentPane.add(createDataPane());

		displayFrame();
		// Focus is requested after the frame is visible.
		setFocus();
	}

	private void setFocus() {
		durchfuehrungStarten.requestFocus();
	}

	/**
	 * Packs the frame to its preferred size, clamps it to the screen and centers it: a 600x400
	 * frame on a 1920x1080 screen goes to (660, 340).
	 */
	private void displayFrame() {
		frame.pack();

		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();

		Dimension frameSize = frame.getSize();
		if (frameSize.height > screenSize.height) {
			frameSize.height = screenSize.height;
		}
		if (frameSize.width > screenSize.width) {
			frameSize.width = screenSize.width;
		}

		frame.setLocation((screenSize.width - frameSize.width) / 2,
				(screenSize.height - frameSize.height) / 2);

		frame.setResizable(false);
		frame.setVisible(true);
	}

	/**
	 * Panels use one row of two equal cells with a 4-pixel horizontal gap; a null title leaves the
	 * panel without a border.
	 */
	private JPanel createTitledBorderPanel(String title) {
		JPanel panel = new JPanel();
		if (title != null) {
			panel.setBorder(BorderFactory.createTitledBorder(title));
		}
		panel.setLayout(new java.awt.GridLayout(1, 2, 4, 0));

		return panel;
	}

	/**
	 * version.properties supplies the text of the Version dialog and the status label;
	 * config.properties supplies users, servers and CONCURRENT_CONNECTIONS.
	 */
	private void loadConfig() {
		final String VERSION = "VERSION";
		final String DATUM_BUILD = "DATUM_BUILD";
		final String configFilenameDefault = "config.properties";
		
		Properties versionProps = new Properties();
		loadProperties(versionProps, "version.properties");
		version = versionProps.getProperty(VERSION);
		versionDatum = versionProps.getProperty(DATUM_BUILD);

		config = new Properties();
		configFilename = loadProperties(config, configFilenameDefault);
	}
	
	/**
	 * Writes the whole config back to its file with no header comment; returns false after
	 * printing the error if writing fails.
	 */
	boolean saveConfig() {
		try {
			config.store(new FileOutputStream(configFilename), null);
			return true;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return false;
	}

	/**
	 * Load errors are printed and leave props as they were; the return value is the resource's
	 * local path in either case.
	 */
	private String loadProperties(Properties props, String filename) {
		URL url = getResourceURL(filename);
		try {
			props.load(url.openStream());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return extractFilenameFromURL(url);
	}

	String getResourceFilename(String resourceName) {
		return extractFilenameFromURL(getResourceURL(resourceName));
	}

	private URL getResourceURL(String resourceName) {
		return getClass().getClassLoader().getResource(resourceName);
	}

	/**
	 * Turns a file URL into a local path through a URI; File(URI) accepts only file URIs, so
	 * resources must lie as plain files on the classpath.
	 */
	private String extractFilenameFromURL(URL url) {
		return new File(URI.create(url.toExternalForm())).getPath();
	}

	static ClientTester getInstance() {
		return instance;
	}

	private void benutzerAendernAction() {
		new BenutzerDialog(this, false).show();
	}

	private void benutzerNeuAction() {
		new BenutzerDialog(this, true).show();
	}

	private void aktionParameterAction() {
		new ParameterDialog(this).show();
	}

	/**
	 * A cancelled chooser changes nothing. On approval the request values are replaced by the
	 * file's properties and the previous response is dropped; a read error leaves the request
	 * values empty or partly loaded.
	 */
	private void aktionDatenquelleAction() {
		File file = null;
		JFileChooser fileChooser;
		if (fileChooserPath != null) {
			fileChooser = new JFileChooser(fileChooserPath);
		} else {
			fileChooser = new JFileChooser(getResourceFilename("data"));
		}
		fileChooser.setMultiSelectionEnabled(false);
		int returnVal = fileChooser.showOpenDialog(frame);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			file = fileChooser.getSelectedFile();
			fileChooserPath = file.getAbsolutePath();
		}

		if (file != null) {
			try {
				aktionRequestParameter = new Properties();
				aktionResponseParameter = new Properties();
				aktionRequestParameter.load(new FileInputStream(file));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Runs one call of the selected service. It sets the user and dispatcher URL in the client
	 * configuration and copies each declared request parameter from the data source, passing
	 * absent names as null. It then resets the client if the user changed, calls the service and
	 * collects its response. DurchfuehrungThread calls it, so it does not run on the event thread.
	 */
	void durchfuehrungStartenAction() {
		aktionResponseParameter = new Properties();

		ListItem server = (ListItem) durchfuehrungServerListe.getSelectedItem();
		ListItem benutzer = (ListItem) benutzerListe.getSelectedItem();
		String mandant = (String) benutzer.getValue();
		String pin = null;
		// The server entry's key picks the credentials: one case uses the user's stored PIN with
		// proxy, the other a fixed PIN without proxy.
		if (server.getKey().equals("")) {
			pin = (String) benutzer.getValue2();
			Config.getInstance().setUseProxy(true);
		} else {
			pin = "testeama1";
			Config.getInstance().setUseProxy(false);
		}

		Config.getInstance().setBenutzer(mandant, pin);
		String eamaDispatcherUrl = (String) server.getValue();
		ConfigIntern.getInstance().setEamaURL(eamaDispatcherUrl);

		// 1. Abfrage der Einstellungen des Services
		Service service = (Service) ((ListItem) aktionListe.getSelectedItem()).getValue();

		// 2. Übertragen der benötigten Parameter aus der Datenquelle in die Abfrage
		String[] requestParameterNames = service.getRequestParameterNames();
		String requestParameterName;
		for (int i = 0; i < requestParameterNames.length; i++) {
			requestParameterName = requestParameterNames[i];
			service.setRequestParameter(requestParameterName, aktionRequestParameter.getProperty(requestParameterName));
		}

		// 3. Abfrage durchführen
		try {
			// Client nur zurücksetzen, wenn ein anderer Benutzer gewählt wurde
			if (benutzerChanged) {
				service.resetClient();
				benutzerChanged = false;
			}
			durchfuehrungErgebnis.setText("Abfrage l\ufffduft ...");
			durchfuehrungErgebnis.setToolTipText("");
			service.callEama();
			durchfuehrungErgebnis.setText("");
			// 4. Ergebnis der Aktion in die Antwortparameter übertragen
			String[] responseParameterNames = service.getResponseParameterNames();
			String responseParameterName;
			String responseParameterValue;
			for (int i = 0; i < responseParameterNames.length; i++) {
				responseParameterName = responseParameterNames[i];
				// Achtung: Manche Parameter werden nur conditional zurück
				// geliefert
				responseParameterValue = service.getResponseParameter(responseParameterName);
				if (responseParameterValue != null) {
					aktionResponseParameter.setProperty(responseParameterName, responseParameterValue);
				}
			}
			// Opens the parameter dialog right after a successful call while the menu option is
			// checked.
			if (ergebnisSofortOeffnen.getState()) {
				aktionParameterAction();
			}
		} catch (Exception ex) {
			// Only messages starting with the server prefix reach the label; others, and
			// exceptions without a message, only go to the stack trace. Cutting 13 characters
			// drops the 12-character prefix and the character after it, e.g. "eAMA-Server: Fehler"
			// shows "Fehler"; a message of 13 characters or fewer is shown unchanged.
			if (ex.getMessage() == null || !ex.getMessage().startsWith("eAMA-Server:")) {
				ex.printStackTrace();
			} else {
				String msg = ex.getMessage();
				if (msg.length() > 13) {
					msg = msg.substring(13);
				}
				durchfuehrungErgebnis.setText(msg);
				durchfuehrungErgebnis.setToolTipText(msg);
			}
		}
	}

	/**
	 * Builds the DES key and cipher once and keeps them for later calls; encrypt and decrypt each
	 * re-init the shared cipher for their own mode.
	 */
	private void cryptInit() throws Exception {
		if (key == null || cipher == null) {

			Security.addProvider(new SunJCE());
			byte[] keyAsBytes = "eAMAtest".getBytes();
			DESKeySpec keySpec = new DESKeySpec(keyAsBytes);
			key = SecretKeyFactory.getInstance("DES").generateSecret(keySpec);
			cipher = Cipher.getInstance("DES");
		}

	}

	/**
	 * Serializes the string as a Java object through the cipher, then writes the encrypted bytes
	 * as signed decimals joined by commas, e.g. bytes 12, -5, 100 become "12,-5,100". decrypt
	 * reverses this, so stored PINs must use this format.
	 */
	String encrypt(String message) throws Exception {

		cryptInit();

		cipher.init(Cipher.ENCRYPT_MODE, key);

		ByteArrayOutputStream bAOut = new ByteArrayOutputStream();
		CipherOutputStream cOut = new CipherOutputStream(bAOut, cipher);
		ObjectOutputStream objOut = new ObjectOutputStream(cOut);
		objOut.writeObject(message);
		// Closing flushes the final padded cipher block into the buffer; reading the buffer before
		// closing would miss the last bytes.
		objOut.close();
		
		byte[] bytes = bAOut.toByteArray();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < bytes.length; i++) {
			sb.append(bytes[i]);
			if (i < bytes.length - 1) {
				sb.append(",");
			}
		}
		return sb.toString();
	}

	/**
	 * Parses the comma list back to bytes with Byte.decode, so each item must lie between -128 and
	 * 127, then decrypts and deserializes the string. Null or empty input returns the empty string
	 * without touching the cipher.
	 */
	private String decrypt(String message) throws Exception {

		if (message != null && message.length() != 0) {
			String[] list = message.split(",");
			byte[] bytes = new byte[list.length];
			for (int i = 0; i < list.length; i++) {
				bytes[i] = Byte.decode(list[i]);
			}
			cryptInit();

			cipher.init(Cipher.DECRYPT_MODE, key);

			ByteArrayInputStream bAIn = new ByteArrayInputStream(bytes);
			CipherInputStream cIn = new CipherInputStream(bAIn, cipher);
			ObjectInputStream objIn = new ObjectInputStream(cIn);

			String result = (String) objIn.readObject();
			objIn.close();
			return result;
		} else {
			return "";
		}
	}

	private void benutzerStateChanged() {
		benutzerChanged = true;
	}

	// GETTER
	JFrame getFrame() {
		return frame;
	}

	JComboBox getBenutzerListe() {
		return benutzerListe;
	}

	JComboBox getAktionListe() {
		return aktionListe;
	}

	Properties getConfig() {
		return config;
	}

	/**
	 * Getters return the live objects, so changes made through them are seen by the next run until
	 * a setter or reload replaces the object.
	 */
	Properties getAktionRequestParameter() {
		return aktionRequestParameter;
	}

	Properties getAktionResponseParameter() {
		return aktionResponseParameter;
	}

	void setAktionRequestParameter(Properties aktionRequestParameter) {
		this.aktionRequestParameter = aktionRequestParameter;
	}

	void setAktionResponseParameter(Properties aktionResponseParameter) {
		this.aktionResponseParameter = aktionResponseParameter;
	}

}
