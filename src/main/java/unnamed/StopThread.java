/*
 * Runs MapController.waitAndStart for its controller on a separate thread.
 */
package unnamed;

final class StopThread extends Thread {
	private MapController target;
	
	StopThread(MapController target) {
		this.target = target;
	}
	
	public final void run() {
		MapController.waitAndStart(target);
	}

}
