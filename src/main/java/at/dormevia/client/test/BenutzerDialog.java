package at.dormevia.client.test;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

/**
 *  Benutzer neu hinzufügen und bearbeiten
 */
class BenutzerDialog {

	private JDialog dialog;
	private ClientTester tester;
	private boolean neuerBenutzer;

	private JTextField benutzerName;
	private JTextField benutzerBetriebsnummer;
	private JPasswordField benutzerPin;
	private String oldConfigKey;

	/**
	 *  Erzeugt einen modalen Dialog fuer einen neuen (oder zu editierenden) Benutzer
	 *
	 * @param tester          Tester, auf dessen Frame der Dialog positioniert wird
	 * @param neuerBenutzer   Dialog anzeigen wenn neuer Benutzer
	 */
	BenutzerDialog( ClientTester tester, boolean neuerBenutzer ) {
		this.tester = tester;
		this.neuerBenutzer = neuerBenutzer;
		String title = "Benutzer bearbeiten";

		if (neuerBenutzer) {
			title = "Neuer Benutzer";
		}

		// Modal, so show() blocks until one of the buttons disposes the dialog.
		dialog = new JDialog(tester.getFrame(), title, true);
		createGUI();
	}

	private void createGUI() {

		// Eingabefelder fuer einen neuen Benutzer
		Container cp = dialog.getContentPane();

		JPanel buttonPane = new JPanel();
		JButton okButton = new JButton("Speichern");

		okButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent ev ) {

				Properties props = tester.getConfig();
				// List label format, e.g. name Hof with Betriebsnummer 4711 gives "Hof (4711)";
				// editing cuts it back at the last " (".
				String listKey = benutzerName.getText() + " (" + benutzerBetriebsnummer.getText() + ")";

				// Neuen Eintrag in Config speichern
				if(neuerBenutzer) {

					// kleinste freie Nummer suchen
					int id = 1;
					// Takes the first id from 1 upward with no BENUTZER.n entry: with 1 and 2
					// used, the new user gets 3.
					String existingName = props.getProperty( "BENUTZER." + id );

					while(existingName != null) {
						id++;
						existingName = props.getProperty( "BENUTZER." + id );
					}
					props.setProperty( "BENUTZER." + id, benutzerName.getText() );
					props.setProperty( "BENUTZER." + id + ".BNR", benutzerBetriebsnummer.getText() );
					// Property verschluesseln
					try {
						// If encrypt throws, the trace is printed, the PIN entry stays unset and
						// the config is still saved.
						props.setProperty( "BENUTZER." + id + ".PIN", tester.encrypt( new String(benutzerPin.getPassword()) ) );
					} catch ( Exception ex1 ) {
						ex1.printStackTrace();
					}

					// Neuen Eintrag in Liste darstellen
					ListItem li = new ListItem( listKey, benutzerBetriebsnummer.getText(), new String(benutzerPin.getPassword()) );
					// The list item keeps the PIN as entered; only the config holds the encrypted
					// value.
					tester.getBenutzerListe().addItem( li );
					tester.getBenutzerListe().setSelectedItem( li );
				}

				// Property editieren und in Config speichern
				else {
					int id = 1;
					String existingName = props.getProperty( "BENUTZER." + id );

					// Matches by the old name only; if no entry has it, the edit lands on the
					// first free id as a new entry.
					while(existingName != null && !existingName.equals( oldConfigKey )) {
						id++;
						existingName = props.getProperty( "BENUTZER." + id );
					}

					props.setProperty( "BENUTZER." + id, benutzerName.getText() );
					props.setProperty( "BENUTZER." + id + ".BNR", benutzerBetriebsnummer.getText() );
					// Property verschluesseln
					try {
						props.setProperty( "BENUTZER." + id + ".PIN", tester.encrypt( new String(benutzerPin.getPassword()) ) );
					} catch ( Exception ex1 ) {
						ex1.printStackTrace();
					}

					// Eintrag in Liste updaten
					ListItem li = (ListItem) tester.getBenutzerListe().getSelectedItem();
					li.setKey( listKey );
					li.setValue( benutzerBetriebsnummer.getText() );
					li.setValue2( new String(benutzerPin.getPassword()) );
					// The selected item was changed in place, so the list must repaint to show the
					// new label.
					tester.getBenutzerListe().repaint();
				}

				// Config auf die Festplatte raus
				tester.saveConfig();
				dialog.dispose();
			}
		});
		JButton cancelButton = new JButton("Abbrechen");

		cancelButton.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent ev ) {
				dialog.dispose();
			}
		});

		buttonPane.add(okButton);
		buttonPane.add(cancelButton);
		cp.add( buttonPane, BorderLayout.SOUTH);

		JPanel entryPane = new JPanel();
		entryPane.setLayout(new GridLayout(3, 2));
		entryPane.setBorder( BorderFactory.createTitledBorder( "Benutzer" ) );

		benutzerName = new JTextField();
		benutzerBetriebsnummer = new JTextField();
		benutzerPin = new JPasswordField( 16 );

		// Benutzer Maske mit aktuellen Werten aus der Benutzerliste vorfuellen
		if(!neuerBenutzer) {
			// Edit mode needs a selected item; with none, li is null and getKey throws.
			ListItem li = (ListItem) tester.getBenutzerListe().getSelectedItem();
			// A key without " (" makes lastIndexOf return -1 and substring throw; a name containing
			// " (" stays whole, as the key is cut before the last " (" (the Betriebsnummer).
			String sKey = li.getKey();
			// Key wird ohne die angezeigte Betriebsnummer in runden Klammern benutzt
			oldConfigKey = sKey.substring( 0, sKey.lastIndexOf( " (") );
			benutzerName.setText( oldConfigKey );
			benutzerBetriebsnummer.setText( (String) li.getValue() );
			benutzerPin.setText( (String) li.getValue2() );
		}

		entryPane.add(new JLabel("Name:", SwingConstants.RIGHT));
		entryPane.add(benutzerName);
		entryPane.add(new JLabel("Betriebsnummer:", SwingConstants.RIGHT));
		entryPane.add(benutzerBetriebsnummer);
		entryPane.add(new JLabel("Pincode:", SwingConstants.RIGHT));
		entryPane.add(benutzerPin);
		cp.add(entryPane);
		dialog.pack();
		dialog.setResizable(false);
		dialog.setLocationRelativeTo(tester.getFrame());
	}

	/**
	 *  Zeigt den Dialog an
	 */
	public void show() {
		dialog.show();
	}
}
