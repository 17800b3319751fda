/*
 * Runs MapController.loadPoiData for its controller on a new thread.
 */
package unnamed;

final class StartThread extends Thread {
	private MapController target;
	
	StartThread(MapController target) {
		this.target = target;
	}
	
	public final void run() {
		MapController.loadPoiData(target);
	}
}
