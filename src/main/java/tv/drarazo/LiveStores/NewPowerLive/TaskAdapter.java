/*
 * No-op TaskListener; subclasses override only the callbacks they need.
 */
package tv.drarazo.LiveStores.NewPowerLive;

/** TaskListener 的空实现，按需覆盖 */
public class TaskAdapter implements TaskListener {
	@Override
	public String getName() {
		return "";
	}

	@Override
	public void onProgressUpdate(GenericTask task, Object param) {
	}
}
