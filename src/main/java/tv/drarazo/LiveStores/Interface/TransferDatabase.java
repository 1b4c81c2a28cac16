/*
 * Storage contract for transfers: add entries, list jobs, remove a job, record success, and check
 * whether an entry's file is available.
 */
package tv.drarazo.LiveStores.Interface;

import java.util.ArrayList;

import tv.drarazo.LiveStores.Upload.TransferListEntry;

public interface TransferDatabase {
	public boolean addToLibrary(TransferListEntry transferlistentry);
	
	public ArrayList<TransferJob> getAllTransferJobs();
	
	public void remove(TransferJob transferjob);
	
	public void setStatus(TransferListEntry transferlistentry, boolean success);
	
	public boolean transferFileAvailable(TransferListEntry transferlistentry);
}
