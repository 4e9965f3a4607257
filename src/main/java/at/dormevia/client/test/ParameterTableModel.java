package at.dormevia.client.test;

import javax.swing.table.DefaultTableModel;

/**
 * Modell für eine Parametertabelle.
 * 
 */
class ParameterTableModel extends DefaultTableModel {
  /**
   * Zeigt an, ob die Tabelle editierbar ist.
   */
  private boolean editable;

  ////////////////////////////////////////////////////////////////////////
  /**
   * Setzt fest, ob die Tabelle editierbar ist.
   *
   * @param editable true, wenn die Tabelle editierbar sein soll.
   */
  void setEditable(boolean editable) {
    this.editable = editable;
  }

  /**
   * Liefert, ob eine bestimmte Zelle editierbar ist.
   *
   * @param rowIndex Zeilennummer.
   * @param columnIndex Spaltennummer.
   *
   * @return true, wenn die Zelle editierbar ist.
   */
  public boolean isCellEditable(int rowIndex, int columnIndex) {
    // Only column 1 is editable, and only after setEditable(true); by default every cell is
    // read-only.
    if (editable && (columnIndex == 1)) {
      return true;
    }
    else {
      return false;
    }
  }
}
