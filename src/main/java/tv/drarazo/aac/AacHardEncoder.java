/*
 * Encodes PCM audio to AAC-LC with Android's MediaCodec, producing packets framed with 7-byte ADTS
 * headers. init validates the sample rate and channel count, then configures and starts the codec.
 * After that, each call to offerEncoder queues one PCM buffer and returns at most one framed
 * packet. The sampling-frequency index and channel count saved by init are reused to build each
 * header. The first packet the codec emits is kept in m_aacInfo rather than returned. close stops
 * and releases the codec.
 */
package tv.drarazo.aac;

import android.annotation.SuppressLint;
import android.media.MediaCodec;
import android.media.MediaCodec.BufferInfo;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Build;

import java.io.IOException;
import java.nio.ByteBuffer;

import tv.drarazo.LiveStores.Lib.LogFile;

public class AacHardEncoder
{
	private static String TAG = "czsm_aac";
	private MediaCodec m_mediaCodec = null;
	private BufferInfo m_bufferInfo;
	private byte[] m_aacInfo = null;
	/**
	 * Position of the sample rate in the ADTS frequency table in init; -1 means unsupported. It is
	 * written into every ADTS header.
	 */
	private int m_samplingFrequencyIndex = -1;
	private int m_channelCount = 0;

	/** 实例化编码器
	 * @param freq采样率
	 * @param channel	 通道 1－mono, 2－stereo
	 * @param bitRate	位速
	 * @return 实例化是否成功，false：不支持硬件编码
	 */
	@SuppressLint("NewApi") 
	public boolean init(int freq, int channel, int bitRate)
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) //只支持jelly bean及以上
		{
			m_samplingFrequencyIndex = -1;
			// The position in this list is the ADTS index: for example, 44100 gives 4 and 22050
			// gives 7. A rate not listed, such as 44000, leaves the index at -1, and init returns
			// false.
			int[] sampleRates = new int[]{96000, 88200, 64000, 48000, 44100, 32000, 24000, 22050, 16000, 12000, 11025, 8000};
			for (int i = 0;  i < sampleRates.length; i++)
			{
				if(sampleRates[i] == freq)
				{
					m_samplingFrequencyIndex = i;
					break;
				}
			}
			
			m_channelCount = channel;
			//采样率和通道数有效
			if(m_samplingFrequencyIndex >= 0  && m_channelCount>0)
			{
				m_bufferInfo = new BufferInfo();
				try {
					// If creation throws, m_mediaCodec stays null, configure then throws, and the
					// catch below returns false.
					m_mediaCodec = MediaCodec.createEncoderByType("audio/mp4a-latm");
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				MediaFormat mediaFormat = MediaFormat.createAudioFormat("audio/mp4a-latm", freq, channel);
				mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
				mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
				// Read back only for logging; the format echoes the rate that was passed in.
				int freqHadSet = mediaFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
				LogFile.v(TAG, "freq=" + freqHadSet);
				try
				{
					m_mediaCodec.configure(mediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
					m_mediaCodec.start();
					return true;
				}
				catch(Exception e)
				{
					LogFile.v(TAG, "音频编码器初始化失败，不支持硬件编码。" + e.getMessage());
					e.printStackTrace();
					return false;
				}
			}
		}

		return false;
	}
	
	/**
	 * 释放编码器
	 */
	@SuppressLint("NewApi")
	public void close()
	{
		if(m_mediaCodec != null)
		{
			try
			{
				// Stop comes before release. A failure in either is only logged, and the reference
				// is left as it is.
				m_mediaCodec.stop();
				m_mediaCodec.release();
			}
			catch(Exception e)
			{
				LogFile.v(TAG, "音频编码器关闭失败。" + e.getMessage());
				e.printStackTrace();
			}
		}
	}
	
	@SuppressLint("NewApi")
	/**
	 * 数据编码，一次编码，可能输出0，1，多包数据，因此需要循环获取
	 * @param pcmBuffer  输入序列
	 * @param inSize	输入缓冲区大小
	 * @param aacOutBuffer	输出序列 
	 * @param ptsIO		输入输出时间戳 
	 * @return			输出序列大小,0-无输出
	 */
	public int offerEncoder(byte[] pcmBuffer, int inSize, byte[] aacOutBuffer, int[] ptsIO)
	{
		// Stays 0 when no audio packet is ready, which callers treat as no output.
		int outSize = 0;

		ByteBuffer[] codecInputBuffers  = m_mediaCodec.getInputBuffers();
		// A timeout of 0 makes the call non-blocking; if no input buffer is free, this PCM frame
		// is dropped and only the output side is drained.
		int inputBufferIndex = m_mediaCodec.dequeueInputBuffer(0);
		if (inputBufferIndex >= 0)
		{
			ByteBuffer inputBuffer = codecInputBuffers[inputBufferIndex];
			inputBuffer.clear();
			inputBuffer.put(pcmBuffer, 0, inSize);
			
			final long USES = 1000L; //毫秒转成微秒	
			// ptsIO[0] holds milliseconds and MediaCodec takes microseconds: for example, 40 ms
			// becomes 40000 µs.
			long pts = ptsIO[0] * USES;  
			m_mediaCodec.queueInputBuffer(inputBufferIndex, 0, inSize, pts, 0);
			LogFile.d(TAG, " 音频编码器输入数据。inputBufferIndex=" + inputBufferIndex +"，inSize=" + inSize + "，ptsIO[0]=" + ptsIO[0]);
		}
		else
		{
			LogFile.v(TAG, " 无法获取音频输入缓冲区，丢帧。inputBufferIndex=" + inputBufferIndex +"，inSize=" + inSize + "，ptsIO[0]=" + ptsIO[0]);
		}
		
		ByteBuffer[] codecOutputBuffers = m_mediaCodec.getOutputBuffers();
		// Loops only past a format change and the first configuration packet. A buffer-array
		// change, an empty queue or the first audio packet ends the loop, so any further packets
		// wait in the codec for later calls.
		while(true)
		{	
			int outputBufferIndex = m_mediaCodec.dequeueOutputBuffer(m_bufferInfo, 0);
			if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER)
			{
				LogFile.d(TAG, " dequeueOutputBuffer：INFO_TRY_AGAIN_LATER，outputBufferIndex=" + outputBufferIndex);
				break;
			}
			else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED)
			{
				LogFile.d(TAG, " dequeueOutputBuffer：INFO_OUTPUT_FORMAT_CHANGED，outputBufferIndex=" + outputBufferIndex);
			}
			else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED)
			{
				LogFile.d(TAG, " dequeueOutputBuffer：INFO_OUTPUT_BUFFERS_CHANGED，outputBufferIndex=" + outputBufferIndex);
				codecOutputBuffers = m_mediaCodec.getOutputBuffers();
				break;
			}
			else if(outputBufferIndex < 0)  // 0以内都代表异常值
			{
				LogFile.v(TAG, " dequeueOutputBuffer：unexpected result，outputBufferIndex=" + outputBufferIndex);
				break;
			}
			else
			{
				ByteBuffer outputBuffer = codecOutputBuffers[outputBufferIndex];
				//给aac数据添加包头 outputBuffer中的数据和mOutBuffer[7]处偏移填充
				
				outputBuffer.get(aacOutBuffer, 7, m_bufferInfo.size);
				// Converts the output time back to milliseconds in ptsIO[1]: for example, 40000 µs
				// gives 40.
				ptsIO[1] = (int)(m_bufferInfo.presentationTimeUs/1000);
				// 10 hours in milliseconds, 36,000,000. A timestamp outside 0 to this value is
				// only logged, not rejected.
				final int TIMESTAMP_WRONG_VALUE = 10*60*60*1000;
				if (ptsIO[1] < 0 || ptsIO[1] > TIMESTAMP_WRONG_VALUE)
				{
					LogFile.v(TAG, String.format("ptsIO[1]=%d, presentationTimeUs=%d", ptsIO[1], m_bufferInfo.presentationTimeUs));
				}
				
				m_mediaCodec.releaseOutputBuffer(outputBufferIndex, false);
				// The first output is stored as m_aacInfo and the loop continues, so the caller
				// never receives it through aacOutBuffer.
				if(m_aacInfo == null) 
				{
					// 编码后的第一个包是配置信息，保存下来，不加ADTS头输出
					m_aacInfo = new byte[m_bufferInfo.size];
					System.arraycopy(aacOutBuffer,  7, m_aacInfo, 0, m_bufferInfo.size);
					LogFile.d("", " outSize=" + outSize + "，m_aacInfo.length=" + m_aacInfo.length + "，ptsIO[0]=" + ptsIO[0] + "，ptsIO[1]=" + ptsIO[1]);
					continue;
				}
				else
				{
					// The length includes the header: for example, a 300-byte frame gives outSize
					// 307.
					outSize = m_bufferInfo.size + 7;
					//添加ADTS头信息
					addADTStoPacket(aacOutBuffer, outSize);
					LogFile.d(TAG, " outSize=" + outSize + "，ptsIO[0]=" + ptsIO[0] + "，ptsIO[1]=" + ptsIO[1]);
					break;
				}
			}
		}
		return outSize;
	}
	
	/**
	 * 写入ADTS头信息
	 * @param packet
	 * @param packetLen
	 */
	private void addADTStoPacket(byte[] packet, int packetLen)
	{
		// Fills the 7-byte ADTS header. 0xF9 marks MPEG-2 with no CRC. Byte 2 holds profile 1 (AAC
		// LC), the frequency index and the channel's high bit. The 13-bit frame length, header
		// included, spans bytes 3 to 5. The trailing bits set buffer fullness to 0x7FF with one
		// raw data block. For 44100 Hz stereo and a length of 307, bytes 2 to 5 are 80, 128, 38
		// and 127.
		int f = m_samplingFrequencyIndex;
		int chan = m_channelCount;
		packet[0] = (byte) 0xFF; // 11111111           = syncword
		packet[1] = (byte) 0xF9; // 1111 1 00 1        = syncword MPEG-2 Layer CRC
		packet[2] = (byte) (((2 - 1) << 6) + (f << 2) + (chan >> 2));
		packet[3] = (byte) (((chan & 3) << 6) + (packetLen >> 11));
		packet[4] = (byte) ((packetLen & 0x7FF) >> 3);
		packet[5] = (byte) (((packetLen & 7) << 5) + 0x1F);
		packet[6] = (byte) 0xFC;
	}
}
