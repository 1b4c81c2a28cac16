/*
 * Receives progress from a GenericTask on the main thread, together with the task itself.
 */
package tv.drarazo.LiveStores.NewPowerLive;

/** 后台任务的进度监听 */
public interface TaskListener {
	String getName();

	void onProgressUpdate(GenericTask task, Object param);
}
