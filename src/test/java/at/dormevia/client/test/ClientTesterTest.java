package at.dormevia.client.test;

import static org.junit.jupiter.api.Assertions.*;

import at.dormevia.client.Config;
import at.dormevia.client.intern.Client;
import at.dormevia.client.intern.ConfigIntern;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.function.Predicate;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import stubs.eama.EamaServer;

/** G2 to G6 in the real ClientTester window (under Xvfb) against the eAMA stand-in. */
class ClientTesterTest {

  /** The tester writes back the config it finds first on the class path: this copy. */
  static final File CONFIG = new File("target/test-classes/config.properties");
  static EamaServer eama;
  static String defaultUrl;
  static ClientTester tester;

  @BeforeAll
  static void start() throws Exception {
    eama = EamaServer.start(0, 1800);
    defaultUrl = ConfigIntern.getInstance().getParameter("EAMA_URL");
    Properties config = new Properties();
    config.load(new FileInputStream("target/classes/config.properties"));
    config.setProperty("SERVER.1.URL", url(eama.getPort()));
    // production (server ""): nothing listens there, only the proxy (the stand-in) answers
    try (ServerSocket closed = new ServerSocket(0)) {
      config.setProperty("SERVER.2.URL", url(closed.getLocalPort()));
    }
    config.store(new FileOutputStream(CONFIG), null);
    Config.getInstance().setProxy("127.0.0.1", eama.getPort());
    restart();
  }

  @AfterAll
  static void stop() {
    // Closes the window and restores proxy, session and URL for classes that run later in this
    // JVM.
    tester.getFrame().dispose();
    eama.stop();
    Client.reset();
    Config.getInstance().setUseProxy(false);
    ConfigIntern.getInstance().setEamaURL(defaultUrl);
  }

  static String url(int port) {
    return "http://127.0.0.1:" + port + "/servlet/eama";
  }

  static void restart() {
    // The old frame is disposed first so it no longer shows beside the new one that main creates.
    if (tester != null) {
      tester.getFrame().dispose();
    }
    ClientTester.main(new String[0]);
    tester = ClientTester.getInstance();
  }

  /** Runs on the event thread, then waits until the listener of a closed modal dialog is done. */
  static void edt(Runnable run) throws Exception {
    SwingUtilities.invokeAndWait(run);
    // The event queue runs in order, so this empty task finishes only after events posted during
    // run have been handled.
    SwingUtilities.invokeAndWait(() -> { });
  }

  /** Clicks a button whose modal dialog blocks until the test closes it. */
  static void open(JButton button) {
    // invokeAndWait would block here inside the dialog's own loop until the dialog closes.
    SwingUtilities.invokeLater(button::doClick);
  }

  /**
   * Depth-first in component order and including nested containers; tests rely on this order when
   * they take fields 0 to 2 or tables 0 and 1.
   */
  static <T extends Component> List<T> find(Container container, Class<T> type) {
    List<T> found = new ArrayList<>();
    for (Component c : container.getComponents()) {
      if (type.isInstance(c)) {
        found.add(type.cast(c));
      }
      if (c instanceof Container) {
        found.addAll(find((Container) c, type));
      }
    }
    return found;
  }

  static JButton button(Container container, String text) {
    // get throws NoSuchElementException when no button carries that text.
    return find(container, JButton.class).stream().filter(b -> text.equals(b.getText()))
        .findFirst().get();
  }

  static JDialog dialog(Predicate<JDialog> wanted) throws Exception {
    // Up to 200 tries 50 ms apart, about ten seconds, before the test fails.
    for (int i = 0; i < 200; i++) {
      for (Window w : Window.getWindows()) {
        if (w instanceof JDialog && w.isShowing() && wanted.test((JDialog) w)) {
          return (JDialog) w;
        }
      }
      Thread.sleep(50);
    }
    throw new AssertionError("Dialog nicht geoeffnet");
  }

  static JDialog dialog(String title) throws Exception {
    return dialog(d -> title.equals(d.getTitle()));
  }

  static JFileChooser chooser() throws Exception {
    return find(dialog(d -> !find(d, JFileChooser.class).isEmpty()), JFileChooser.class).get(0);
  }

  /**
   * Compares the shown text of each item, which for a ListItem is its key; with no match nothing
   * changes, with two the last stays selected.
   */
  static void select(JComboBox box, String key) throws Exception {
    for (int i = 0; i < box.getItemCount(); i++) {
      if (box.getItemAt(i).toString().equals(key)) {
        // The loop index is copied because the lambda needs an effectively final value.
        int index = i;
        edt(() -> box.setSelectedIndex(index));
      }
    }
  }

  @Test // G2, G3
  void userSavedByTheDialogLoadsBackAndKeepsItsNumberWhenEdited() throws Exception {
    // The component after Bearbeiten in its parent is the button that opens the new-user dialog.
    open((JButton) button(tester.getFrame(), "Bearbeiten").getParent().getComponent(1));
    JDialog neu = dialog("Neuer Benutzer");
    List<JTextField> fields = find(neu, JTextField.class); // name, Betriebsnummer, PIN
    edt(() -> {
      fields.get(0).setText("Gruber");
      fields.get(1).setText("7654321");
      fields.get(2).setText("geheim1");
      button(neu, "Speichern").doClick();
    });
    // The new user is selected and shown as name with Betriebsnummer in brackets.
    assertEquals("Gruber (7654321)", tester.getBenutzerListe().getSelectedItem().toString());

    open(button(tester.getFrame(), "Bearbeiten"));
    JDialog edit = dialog("Benutzer bearbeiten");
    List<JTextField> filled = find(edit, JTextField.class);
    assertEquals(List.of("Gruber", "7654321", "geheim1"),
        filled.stream().map(JTextField::getText).toList());
    edt(() -> {
      filled.get(2).setText("geheim2");
      button(edit, "Speichern").doClick();
    });
    Properties saved = new Properties();
    saved.load(new FileInputStream(CONFIG));
    // Editing overwrote BENUTZER.2 instead of adding BENUTZER.3, and the stored PIN is not the
    // plain text.
    assertEquals("Gruber", saved.getProperty("BENUTZER.2"));
    assertNull(saved.getProperty("BENUTZER.3"));
    assertNotEquals("geheim2", saved.getProperty("BENUTZER.2.PIN"));

    // After reloading from file, value and value2 hold Betriebsnummer and PIN, the PIN again in
    // plain text.
    restart();
    JComboBox list = tester.getBenutzerListe();
    assertEquals(2, list.getItemCount());
    ListItem shipped = (ListItem) list.getItemAt(0);
    ListItem gruber = (ListItem) list.getItemAt(1);
    assertEquals(List.of("1234567", "1234567"), List.of(shipped.getValue(), shipped.getValue2()));
    assertEquals(List.of("Gruber (7654321)", "7654321", "geheim2"),
        List.of(gruber.getKey(), gruber.getValue(), gruber.getValue2()));
  }

  @Test // G4, G5
  void parameterFileLoadedEditedSavedAndLoadedAgain(@TempDir Path dir) throws Exception {
    select(tester.getAktionListe(), "rn.post.tierinfo");
    open(button(tester.getFrame(), "Datenquelle"));
    JFileChooser source = chooser();
    // The chooser opens in target/classes/data.
    assertEquals(new File("target/classes/data").getAbsoluteFile(), source.getCurrentDirectory());
    edt(() -> {
      source.setSelectedFile(new File(source.getCurrentDirectory(), "tierinfo.properties"));
      source.approveSelection();
    });
    Properties fromFile = tester.getAktionRequestParameter();
    assertEquals("123456789", fromFile.getProperty("OMNUMMER"));

    open(button(tester.getFrame(), "Parameter"));
    JDialog parameter = dialog("Service-Parameter");
    JTable request = find(parameter, JTable.class).get(0);
    // Row 1, column 1 is the OMNUMMER value loaded from the file.
    assertEquals("123456789", request.getValueAt(1, 1));
    edt(() -> {
      assertTrue(request.editCellAt(1, 1));
      ((JTextField) request.getEditorComponent()).setText("234567891");
    });
    open(button(parameter, "Speichern"));
    JFileChooser save = chooser();
    File file = dir.resolve("tier.properties").toFile();
    edt(() -> {
      save.setSelectedFile(file);
      save.approveSelection();
    });
    edt(() -> button(parameter, "Abbrechen").doClick());
    // Abbrechen leaves the action parameters as the same object with the old value, so the saved
    // edit never touched them.
    assertSame(fromFile, tester.getAktionRequestParameter());
    assertEquals("123456789", fromFile.getProperty("OMNUMMER"));

    open(button(tester.getFrame(), "Parameter"));
    JDialog again = dialog("Service-Parameter");
    open(button(again, "Laden"));
    JFileChooser load = chooser();
    edt(() -> {
      load.setSelectedFile(file);
      load.approveSelection();
    });
    // OK takes over the loaded file, with the edited OMNUMMER and the OMLAND kept from the source
    // file.
    edt(() -> button(again, "OK").doClick());
    assertEquals("234567891", tester.getAktionRequestParameter().getProperty("OMNUMMER"));
    assertEquals("AT", tester.getAktionRequestParameter().getProperty("OMLAND"));
  }

  @Test // G6
  void startenFillsTheResponseOrShowsTheServerError() throws Exception {
    List<JComboBox> boxes = find(tester.getFrame(), JComboBox.class);
    edt(() -> boxes.get(0).setSelectedIndex(0));
    select(tester.getAktionListe(), "rn.post.tierinfo");
    Properties request = new Properties();
    request.setProperty("OMLAND", "AT");
    request.setProperty("OMNUMMER", "123456789");
    tester.setAktionRequestParameter(request);
    select(boxes.get(2), ""); // production: the user's PIN, through the proxy
    JButton starten = button(tester.getFrame(), "Starten");
    edt(starten::doClick);
    JDialog parameter = dialog("Service-Parameter");
    // Table 0 holds the request, table 1 the answer.
    JTable response = find(parameter, JTable.class).get(1);
    assertEquals("Rind", response.getValueAt(0, 1));
    // Row 5 is ANSCHRIFT, the sixth answer value after TIERART, GEBURTSDATUM, GESCHLECHT, LFBIS
    // and BEWIRTSCHAFTER.
    Rectangle cell = response.getCellRect(5, 1, true);
    // Posted with invokeLater because the click opens a modal dialog titled with the parameter
    // name.
    SwingUtilities.invokeLater(() -> response.dispatchEvent(new MouseEvent(response,
        MouseEvent.MOUSE_CLICKED, 0, 0, cell.x + 1, cell.y + 1, 1, false)));
    JDialog full = dialog("ANSCHRIFT");
    assertEquals("Dorfstraße 5, 4820 Bad Ischl", find(full, JTextArea.class).get(0).getText());
    edt(() -> {
      find(full, JButton.class).get(0).doClick();
      button(parameter, "OK").doClick();
    });

    select(boxes.get(2), "Test");
    tester.getAktionRequestParameter().setProperty("OMNUMMER", "999");
    // With one connection at a time the failing call must be sent exactly once.
    tester.getConfig().setProperty("CONCURRENT_CONNECTIONS", "1");
    PrintStream out = System.out;
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    System.setOut(new PrintStream(log, true));
    edt(starten::doClick);
    // The label beside Starten shows the server's error text.
    JLabel label = (JLabel) starten.getParent().getComponent(1);
    for (int i = 0; i < 200 && !label.getText().startsWith("Kein Tier"); i++) {
      Thread.sleep(50);
    }
    Thread.sleep(500); // a second call would be logged by now
    System.setOut(out);
    assertEquals("Kein Tier mit Ohrmarke AT 999", label.getText());
    // The tierinfo log tag must occur once in the captured output.
    assertEquals(1, log.toString().split("\\[rn\\.post\\.tierinfo\\]", -1).length - 1, log.toString());
  }
}
