/*
 * Counts every reply as success: resolveRst sets mSuc to true, hands the text to the inherited
 * parseResultInfo and returns mSuc as that call leaves it.
 */
package tv.drarazo.LiveStores.Protocol.Bean;

public class SendAuthCodeBean extends BaseBean
{
	@Override
	public boolean resolveRst(String rst) 
	{
		mSuc = true;
		this.parseResultInfo(rst);
		return mSuc;
	}
}
