/*
 * Wraps a native AAC encoder loaded from the aacEncoder library, holding its native handle in
 * m_aachandler. Call InitCoder first; the query and encode methods then pass the handle to the JNI
 * functions. UninitCoder, or finalize, frees the handle and resets it to 0.
 */
package tv.drarazo.aac;

public class AACEncoder 
{
	/**
	 * A value of 0 means there is no encoder: either InitCoder has not succeeded yet or
	 * UninitCoder has already run.
	 */
	private long m_aachandler = 0;

	private static native long getMaxOutputBytesJNI(long _aachandler, long nBuffers); //获得输出数据缓冲区最大值
	private static native long getMinInputBytesJNI(long _aachandler); //获得输入数据缓冲区最小值
	private static native long getMinOutputBytesJNI(long _aachandler); //获得输出数据缓冲区最小值
	private static native long InitJNI(long sampleRate, long numChannels, long samplesBytes, long bitRate); //初始化
	private static native void UninitJNI(long _aachandler);
	private static native long encoderJNI(long _aachandler, byte[] PCMBuffer, long offset, byte[] AACBuffer, long sourceLen);

	static 
	{
		System.loadLibrary("aacEncoder");
	}

	@Override
	protected void finalize() 
	{
		try 
		{
			super.finalize();
		}
		catch (Throwable e) 
		{
			e.printStackTrace();
		}

		// Frees the native encoder when the object is collected, in case UninitCoder was never
		// called.
		UninitCoder();
	}

	//初始化
	public boolean InitCoder(long sampleRate, long numChannels, long samplesBytes, long bitRate)
	{
		m_aachandler = InitJNI(sampleRate, numChannels, samplesBytes, bitRate);
		if (m_aachandler == 0)
		{
			return false;
		}
		return true;
	}

	public void UninitCoder()
	{
		// Resetting the handle to 0 makes repeated calls harmless and makes the other methods
		// return -3 afterwards.
		if (m_aachandler != 0)
		{
			UninitJNI(m_aachandler);
			m_aachandler = 0;
		}
	}

	public long getMinOutputBytes()
	{
		if (m_aachandler == 0)
		{
			// -3 is the wrapper's own "not initialized" result; other values come from the native
			// side.
			return -3;
		}

		return getMinOutputBytesJNI(m_aachandler);
	}

	public long getMinInputBytes()
	{
		if (m_aachandler == 0)
		{
			return -3;
		}

		return getMinInputBytesJNI(m_aachandler);
	}

	public long encoder(byte[] PCMBuffer, long offset, byte[] AACBuffer, long sourceLen)
	{
		if (m_aachandler == 0)
		{
			return -3;
		}

		return encoderJNI(m_aachandler, PCMBuffer, offset, AACBuffer, sourceLen);
	}
};
