/*
 * Outcome type of GenericTask work; OK is its only value.
 */
package tv.drarazo.LiveStores.NewPowerLive;

/** 后台任务的结果 */
public enum TaskResult {
	OK
}
