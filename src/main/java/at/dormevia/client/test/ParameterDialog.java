/*
 * Shows a modal dialog with two name/value tables for the service selected in the tester. Request
 * parameters can be edited in their value column. Response parameters are read-only, and clicking
 * a value cell opens the full value in a text window. Values are read from and written back to the
 * tester's request and response Properties: Laden replaces the request parameters from a
 * properties file, and Speichern writes the current request parameters to one. The first change
 * takes a snapshot of the tester's Properties and sets changed, so Abbrechen can put the snapshot
 * back while OK keeps the edits.
 */
package at.dormevia.client.test;

import at.dormevia.client.Service;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.MouseInputAdapter;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

/**
 *
 * Ermöglicht das Editieren, Speichern und Laden einer Parameterdatei für den
 * Testclient.
 * 
 */
class ParameterDialog {
  /**
   * Der Dialog.
   */
  private JDialog dialog;

  /**
   * Der Testclient.
   */
  private ClientTester tester;

  /**
   * Tabelle mit den Requestparametern des Kommandos.
   */
  private JTable requestParameter;

  /**
   * Tabelle mit den Responseparameterm des Kommandos.
   */
  private JTable responseParameter;

  /**
   * Die Request-Parameter für das Kommando, das beim Starten des Dialogs ge-
   * rade angezeigt wird.
   */
  private Properties oldAktionRequestParameter;

  /**
   * Die Response-Parameter für das Kommando, das beim Starten des Dialogs ge-
   * rade angezeigt wird.
   */
  private Properties oldAktionResponseParameter;

  /**
   * Zeigt an, ob der Benutzer was geändert hat.
   */
  private boolean changed;

  ////////////////////////////////////////////////////////////////////////
  /**
   * Konstruktor, erzeugt den Dialog.
   * 
   * @param tester Der Testclient.
   */
  ParameterDialog(ClientTester tester) {
    this.tester = tester;
    // The dialog is modal to the tester's frame, so show() blocks the caller until OK or Abbrechen
    // disposes it.
    dialog = new JDialog(tester.getFrame(), "Service-Parameter", true);
    createGUI();
  }

  ////////////////////////////////////////////////////////////////////////
  /**
   * Erzeugt die GUI-Komponenten des Dialogs.
   */
  private void createGUI() {
    Container pane = dialog.getContentPane();

    // Buttons
    JPanel p2 = new JPanel();
    JButton b;

    b = new JButton("Laden");
    b.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // The chooser starts in the directory the tester resolves for "data"; if the chooser is
          // cancelled, datei stays null and nothing happens.
          JFileChooser fc = new JFileChooser(tester.getResourceFilename("data"));
          fc.setMultiSelectionEnabled(false);
          int returnVal = fc.showOpenDialog(dialog);
          File datei = null;
          if (returnVal == JFileChooser.APPROVE_OPTION) {
            datei = fc.getSelectedFile();
          }
          if (datei != null) {
            try {
              // The snapshot is taken only before the first change, so after several loads or
              // saves Abbrechen still restores the parameters from before the dialog changed
              // anything.
              if (!changed) {
                oldAktionRequestParameter = tester.getAktionRequestParameter();
                oldAktionResponseParameter = tester.getAktionResponseParameter();
              }

              // Keys that the service does not declare are not shown in the table, but they stay
              // in the tester's request Properties.
              Properties loadedProps = new Properties();
              FileInputStream in = new FileInputStream(datei);
              try {
                loadedProps.load(in);
              } finally {
                in.close();
              }

              tester.setAktionRequestParameter(loadedProps);
              // A parameter file holds only request parameters, because Speichern writes just
              // those, so the response parameters are cleared and the response table shows empty
              // values.
              tester.setAktionResponseParameter(new Properties());
              fillTables();
              changed = true;
            }
            catch (Exception exc) {
              // A read error is only printed; the tester's parameters stay as they were because
              // they are replaced only after load succeeds.
              exc.printStackTrace();
            }
          }
        }
      });
    p2.add(b);

    b = new JButton("Speichern");
    b.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // geänderten Wert aus der Tabelle übernehmen
          saveChangesToTester();

          // saveChangesToTester has already marked the dialog as changed at this point, even if
          // the user then cancels the chooser.
          JFileChooser fc = new JFileChooser(tester.getResourceFilename("data"));
          fc.setMultiSelectionEnabled(false);
          int returnVal = fc.showSaveDialog(dialog);
          File datei = null;
          if (returnVal == JFileChooser.APPROVE_OPTION) {
            datei = fc.getSelectedFile();
          }
          if (datei != null) {
            try {
              FileOutputStream out = new FileOutputStream(datei);
              try {
                // Only request parameters are written; with a null comment, store writes just its
                // timestamp header line before the entries.
                tester.getAktionRequestParameter().store(out, null);
              } finally {
                out.close();
              }
            }
            catch (Exception exc) {
              exc.printStackTrace();
              JOptionPane.showMessageDialog(dialog, "Speichern fehlgeschlagen: " + exc.getMessage(),
                  "Service-Parameter", JOptionPane.ERROR_MESSAGE);
            }
          }
        }
      });
    p2.add(b);

    b = new JButton("OK");
    b.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // The current table values go into the tester before the dialog closes; no further check
          // is made.
          saveChangesToTester();
          dialog.dispose();
        }
      });
    p2.add(b);

    b = new JButton("Abbrechen");
    b.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          // ggf. alte Parameter zurücksetzen
          if (changed) {
            // These are the references taken at the first change; saveChangesToTester edits a
            // clone and Laden installs new Properties, so this dialog did not modify the snapshot
            // objects.
            tester.setAktionRequestParameter(oldAktionRequestParameter);
            tester.setAktionResponseParameter(oldAktionResponseParameter);
          }
          dialog.dispose();
        }
      });
    p2.add(b);
    pane.add(p2, BorderLayout.SOUTH);

    // Request-Parameter
    p2 = new JPanel();
    p2.setBorder(BorderFactory.createTitledBorder("Request-Parameter"));
    requestParameter = new JTable();
    JScrollPane sp = new JScrollPane(requestParameter);
    sp.setPreferredSize(new Dimension(250, 200));
    p2.add(sp);
    pane.add(p2, BorderLayout.WEST);

    // Response-Parameter
    p2 = new JPanel();
    p2.setBorder(BorderFactory.createTitledBorder("Response-Parameter"));
    responseParameter = new JTable();
    responseParameter.addMouseListener(new MouseInputAdapter() {
        public void mouseClicked(MouseEvent e) {
          // Finds the row whose value cell (column 1) contains the click point; a click in the
          // name column matches no row and does nothing.
          int numRows = responseParameter.getRowCount();

          for (int i = 0; i < numRows; i++) {
            if (responseParameter.getCellRect(i, 1, true).contains(e.getX(),
                e.getY())) {
              String name = (String) responseParameter.getModel().getValueAt(i, 0);
              String value = (String) responseParameter.getModel().getValueAt(i, 1);

              // Opens a modal, resizable window titled with the parameter name, sized for 30 rows
              // by 120 columns, showing the full value that the narrow cell may cut off; edits
              // made in it are not written back anywhere.
              final JDialog di = new JDialog(dialog, name, true);
              Container co = di.getContentPane();
              JPanel p3 = new JPanel();
              JButton b2 = new JButton("Schlie\ufffden");
              b2.addActionListener(new ActionListener() {
                  public void actionPerformed(ActionEvent e) {
                    di.dispose();
                  }
                });
              p3.add(b2);
              co.add(p3, BorderLayout.SOUTH);

              JTextArea ta = new JTextArea(value, 30, 120);
              JScrollPane sp2 = new JScrollPane(ta);
              co.add(sp2);
              di.pack();
              di.setResizable(true);
              di.setLocationRelativeTo(dialog);
              di.show();
            }
          }
        }
      });

    sp = new JScrollPane(responseParameter);
    sp.setPreferredSize(new Dimension(250, 200));
    p2.add(sp);
    pane.add(p2, BorderLayout.EAST);

    // Tabellen mit den entsprechenden Daten füllen
    fillTables();

    // Packing after fillTables lets the layout use the two 250×200 scroll panes; after that the
    // main dialog has a fixed size.
    dialog.pack();
    dialog.setResizable(false);
    dialog.setLocationRelativeTo(tester.getFrame());
  }

  ////////////////////////////////////////////////////////////////////////
  /**
   * Zeigt den Dialog an.
   */
  public void show() {
    dialog.show();
  }

  ////////////////////////////////////////////////////////////////////////
  /**
   * Füllt die Tabellen mit Parametern.
   */
  private void fillTables() {
    // Each call builds new table models, so earlier rows and pending edits are discarded. Rows
    // come from the service selected in the tester's action list: one row per declared name, in
    // declared order. Each value comes from the tester's Properties, or is "" when the key or the
    // whole Properties object is missing. Example: request names {A, B} with properties {A=1} give
    // the rows (A, 1) and (B, "").
    Color bgColor = dialog.getContentPane().getBackground();

    ListItem li = (ListItem) tester.getAktionListe().getSelectedItem();
    Properties reqProp = tester.getAktionRequestParameter();
    Properties resProp = tester.getAktionResponseParameter();
    Service service = (Service) li.getValue();
    String[] reqNames = service.getRequestParameterNames();
    String[] resNames = service.getResponseParameterNames();

    // Requestparameter
    ParameterTableModel reqModel = new ParameterTableModel();
    // With editable set, ParameterTableModel allows editing only in column 1; the response model
    // keeps the default false and stays read-only.
    reqModel.setEditable(true);
    requestParameter.setModel(reqModel);
    reqModel.addColumn("Name");
    reqModel.addColumn("Wert");

    TableColumn column = requestParameter.getColumn("Name");
    TableColumn column2 = requestParameter.getColumn("Wert");

    JTextField tf = new JTextField();
    tf.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    DefaultCellEditor dce = new DefaultCellEditor(tf);
    // A single click starts editing a value cell, instead of the default two.
    dce.setClickCountToStart(1);
    column2.setCellEditor(dce);
    
    
    DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
    // Name cells and all response cells get the pane's background so they look like labels rather
    // than input fields.
    renderer.setBackground(bgColor);
    column.setCellRenderer(renderer);

    ParameterTableModel resModel = new ParameterTableModel();
    responseParameter.setModel(resModel);
    resModel.addColumn("Name");
    resModel.addColumn("Wert");

    column = responseParameter.getColumn("Name");
    renderer = new DefaultTableCellRenderer();
    renderer.setBackground(bgColor);
    column.setCellRenderer(renderer);

    column = responseParameter.getColumn("Wert");
    renderer = new DefaultTableCellRenderer();
    renderer.setBackground(bgColor);
    column.setCellRenderer(renderer);

    // Neither table highlights a selection.
    requestParameter.setColumnSelectionAllowed(false);
    requestParameter.setRowSelectionAllowed(false);
    requestParameter.setCellSelectionEnabled(false);

    responseParameter.setColumnSelectionAllowed(false);
    responseParameter.setRowSelectionAllowed(false);
    responseParameter.setCellSelectionEnabled(false);

    // zeilen einfügen
    for (int i = 0; i < reqNames.length; i++) {
      String inhalt = "";
      if (reqProp != null) {
        inhalt = reqProp.getProperty(reqNames[i], "");
      }
      reqModel.addRow(new Object[] { reqNames[i], inhalt });
    }

    for (int i = 0; i < resNames.length; i++) {
      String inhalt = "";
      if (resProp != null) {
        inhalt = resProp.getProperty(resNames[i], "");
      }
      resModel.addRow(new Object[] { resNames[i], inhalt });
    }
  }

  ////////////////////////////////////////////////////////////////////////
  /**
   * Speichert Änderungen im Testclient.
   */
  private void saveChangesToTester() {
    // On the first call, the tester's current Properties are kept as the snapshot and a clone is
    // installed. The setProperty calls below then change only the clone, so Abbrechen can return
    // to the untouched original. Later calls, or calls after Laden, write into whatever Properties
    // the tester holds.
    if (!changed) {
      oldAktionRequestParameter = tester.getAktionRequestParameter();
      oldAktionResponseParameter = tester.getAktionResponseParameter();
      tester.setAktionRequestParameter(
        (Properties) oldAktionRequestParameter.clone());
    }

    ParameterTableModel model = (ParameterTableModel) requestParameter.getModel();

    // Ggf. Änderungen der Tabellenzelle übernehmen
    if (requestParameter.isEditing()) {
      // Commits a cell that is still being edited into the model; without this, text typed but not
      // confirmed would be missing from the loop below.
      requestParameter.editingStopped(new ChangeEvent(this));
    }

    int rowCount = model.getRowCount();

    // Every row is written, so a blank value is stored as an empty string rather than removed from
    // the Properties.
    for (int i = 0; i < rowCount; i++) {
      String name = (String) model.getValueAt(i, 0);
      String value = (String) model.getValueAt(i, 1);
      tester.getAktionRequestParameter().setProperty(name, value);
    }

    changed = true;
  }
}
