/*
 * Calls showMap on its controller from a separate thread.
 */
package unnamed;

final class StepThread extends Thread {
	private MapController target;
	
	StepThread(MapController target) {
		this.target = target;
	}
	
	public final void run() {
		target.showMap();
	}
}
