/*
 * Downloads a URL to a local file in a task and forwards its progress and result to an optional UI
 * callback.
 */
package tv.drarazo.LiveStores.Http;

import tv.drarazo.LiveStores.Protocol.IProtocolUIUpdate;

public class Download {
	
	public void downLoadFile(String url,String saveFilePath,final IProtocolUIUpdate uiCallback) {
		TaskHttpDownFile task=new TaskHttpDownFile(url,saveFilePath, new IHttpListener() {

			@Override
			public void doProcess(long cur, long total) {
				// A null callback is allowed, and events are then dropped.
				if(uiCallback!=null) {
					uiCallback.doProcess(cur, total,null);
				}
			}

			@Override
			public void doOver(String result) {
				if(uiCallback!=null)
					uiCallback.doOver(result);
			}
		
		});
		task.execute();
	}
}
