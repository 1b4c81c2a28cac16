/*
 * Base class for schema upgrade steps. Each updater can hold a link to another updater, so
 * subclasses can walk a chain inside update().
 */
package tv.drarazo.LiveStores.Upload;

abstract class DatabaseUpdater {
    private DatabaseUpdater mUpdater;
    public void setUpdater(DatabaseUpdater updater) { mUpdater = updater; }
    public DatabaseUpdater getUpdater() { return mUpdater; }
    abstract void update();
}
