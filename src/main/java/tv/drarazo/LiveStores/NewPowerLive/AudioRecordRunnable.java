/*
 * Runs as a thread body that reads 2048-byte PCM chunks, stamps each with milliseconds since start
 * and hands each non-empty encoded result to LiveUpload, updating kbps once per second. running
 * and audioSynFlag are static and shared by every instance; run sets running true itself, so
 * clearing it before run starts does not stop it.
 */
package tv.drarazo.LiveStores.NewPowerLive;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import tv.drarazo.LiveStores.Lib.LogFile;
import tv.drarazo.aac.AacHardEncoder;

/**
 * 录音线程：从麦克风读取 PCM（44.1kHz 单声道 16 位），用 AacHardEncoder 编码为带 ADTS 头的 AAC 包交给
 * LiveUpload。running 置 false 时结束。
 */
public class AudioRecordRunnable implements Runnable {
	static final String TAG = "AudioRecordRunnable";
	private static final int SAMPLE_RATE = 44100;
	private static final int BIT_RATE = 64000;
	/** 是否已开始送出音频包 */
	public static boolean audioSynFlag = false;
	public static volatile boolean running = false;

	private volatile int kbps = 0;

	@Override
	public void run() {
		running = true;
		int minSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
				AudioFormat.ENCODING_PCM_16BIT);
		// The recorder gets twice this size, so one 2048-byte read always fits in its buffer.
		int bufSize = Math.max(minSize, 2048);
		AudioRecord recorder = null;
		AacHardEncoder encoder = new AacHardEncoder();
		try {
			recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufSize * 2);
			if (!encoder.init(SAMPLE_RATE, 1, BIT_RATE)) {
				LogFile.v(TAG, "音频编码器不可用");
				// Returning before startRecording still reaches finally, where stop throws and is
				// ignored, then release and close run.
				return;
			}
			recorder.startRecording();
			byte[] pcm = new byte[2048];
			byte[] aac = new byte[pcm.length + 1024];
			int[] pts = new int[2];
			long start = System.currentTimeMillis();
			long second = start;
			long secondBytes = 0;
			while (running) {
				int n = recorder.read(pcm, 0, pcm.length);
				if (n <= 0) {
					continue;
				}
				// pts[1], as it stands after offerEncoder returns, is passed as the packet time.
				pts[0] = (int) (System.currentTimeMillis() - start);
				int out = encoder.offerEncoder(pcm, n, aac, pts);
				if (out > 0) {
					LiveUpload.getInstance().putPacket(LiveUpload.TYPE_AUDIO, aac, out, pts[1]);
					audioSynFlag = true;
					secondBytes += out;
				}
				long now = System.currentTimeMillis();
				if (now - second >= 1000) {
					// Bytes times 8 over milliseconds gives kilobits per second, e.g. 8000 bytes
					// in 1000 ms gives 64.
					kbps = (int) (secondBytes * 8 / (now - second));
					second = now;
					secondBytes = 0;
				}
			}
		} catch (Exception e) {
			LogFile.v(TAG, "录音异常：" + e.getMessage());
		} finally {
			if (recorder != null) {
				try {
					recorder.stop();
				} catch (Exception e) {
					// 未开始录音
				}
				recorder.release();
			}
			encoder.close();
		}
	}

	/**
	 * Reads the volatile value, which stays 0 until the first full second has passed.
	 */
	public int getKbps() {
		return kbps;
	}
}
