/*
 * Marks a stop-live reply as successful when it contains <Result>0</Result>.
 */
package tv.drarazo.LiveStores.Protocol.Bean;

/**
 * 直播停止 解析得到的返回数据
 * 
 */

public class LiveStopBean extends BaseBean{
 
	/**
	 * 结果 Result 为0表示成功
	 * 
	 */
	@Override
	public boolean resolveRst(String content) {
		boolean state = true;
		// The code stays -1 unless that exact tag is found, including when content is empty.
		setRstCode(-1);
		if (content != null && !content.equals("")) {			
			if (content.indexOf("<Result>0</Result>") != -1) {
				
				this.mSuc = true;
				setRstCode(0);
			} else {
				state = false;
			}
		} else {
			state = false;
		}
		return state;
	}

}
