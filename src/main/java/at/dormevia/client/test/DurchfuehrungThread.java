/*
 * Performs one service call through the shared ClientTester window instance.
 */
package at.dormevia.client.test;

class DurchfuehrungThread implements Runnable {

	@Override
	public void run() {
		ClientTester.getInstance().durchfuehrungStartenAction();
		
	}

}
