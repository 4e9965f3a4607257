/*
 * Runs three service calls through one CallEama with fixed arguments and prints each Response. The
 * output is the ok flag, both row counts, the more-rows flag, and every data cell on its own line
 * with a dashed line after each row, followed by the error message. For an error response the
 * counts print as 0 and the flag as false; data is null, so the loop is skipped, and the message
 * is shown. For a successful response the message prints as null.
 */
package at.dormevia.client.test.lisi;

/**
  * Testprogramm für {@link CallEama}.
  *
  * @see CallEama
  */
public class TestCallEama {
  /**
    * Konstruktor.
    */
  private TestCallEama() {}

  /**
    * Aufruf des Testprogrammes.
    *
    * @param arg Parameterliste.
    */
  public static void main(String[] arg) {
    CallEama eama = new CallEama();
    Response resp;
    String[][] data;
    // "ama.post.lisi_std_lizenznehmer" -------------------------------------

	System.out.println("--- lisi_std_lizenznehmer ---");
    // null for KLI_NR and FIRMEN_NR is passed straight to the service as the request parameter
    // value.
    resp = eama.callStdLizenznehmer("N", null, null);
    System.out.println(resp.isOk());
    System.out.println(resp.getAnzRows());
    System.out.println(resp.getAnzRowsGes());
    System.out.println(resp.hasMoreRows());
    data = resp.getData();
    if (data != null) {
      for (int row = 0; row < data.length; row++) {
        for (int col = 0; col < data[row].length; col++) {
          System.out.println(data[row][col]);
        }
        System.out.println("----------");
      }
    }
    System.out.println(resp.getErrorMessage());

    // "ama.post.lisi_std_sicherheit" ---------------------------------------

	System.out.println("--- lisi_std_sicherheit ---");
    resp = eama.callStdSicherheit("N", null, null);
    System.out.println(resp.isOk());
    System.out.println(resp.getAnzRows());
    System.out.println(resp.getAnzRowsGes());
    System.out.println(resp.hasMoreRows());
    data = resp.getData();
    if (data != null) {
      for (int row = 0; row < data.length; row++) {
        for (int col = 0; col < data[row].length; col++) {
          System.out.println(data[row][col]);
        }
        System.out.println("----------");
      }
    }
    System.out.println(resp.getErrorMessage());

    // "ama.post.lisi_std_banken" ---------------------------------------------

	System.out.println("--- lisi_std_banken ---");
    // Only the bank code is given; PARTNER_NAME is set to null.
    resp = eama.callStdBanken("12000", null);
    System.out.println(resp.isOk());
    System.out.println(resp.getAnzRows());
    System.out.println(resp.getAnzRowsGes());
    System.out.println(resp.hasMoreRows());
    data = resp.getData();
    if (data != null) {
      for (int row = 0; row < data.length; row++) {
        for (int col = 0; col < data[row].length; col++) {
          System.out.println(data[row][col]);
        }
        System.out.println("----------");
      }
    }
    System.out.println(resp.getErrorMessage());
  }
}
