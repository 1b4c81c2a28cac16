/*
 * run blocks its thread in a loop: it connects, sends the header line, then drains the shared
 * queue that putPacket fills from the encoder side, and reconnects after failures until stop is
 * called. The running flag gates both sides. generation lets a newer run retire an older loop that
 * is still going. The statistics fields are volatile, so other threads see their latest values.
 */
package tv.drarazo.LiveStores.NewPowerLive;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import tv.drarazo.LiveStores.Lib.LogFile;
import tv.drarazo.LiveStores.NewPowerLive.Data.LiveInfo;

/**
 * 直播上传：以 TCP 连接频道的 ip:port，先发一行 "频道号 SessionKey 宽 高"，
 * 之后每个编码包为 类型(1字节 'V'/'A') + 时间戳(毫秒,4字节) + 长度(4字节) + 数据。
 * 统计上传速度、排队包数与已发送字节数；stop 后可再次 run。
 */
public class LiveUpload implements Runnable {
	static final String TAG = "LiveUpload";
	public static final byte TYPE_VIDEO = 'V';
	public static final byte TYPE_AUDIO = 'A';
	/** 排队包数上限，超过时丢弃最早的包 */
	private static final int MAX_QUEUE = 300;
	private static LiveUpload instance = null;

	private final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<byte[]>();
	private LiveInfo mLiveInfo;
	private volatile boolean running = false;
	/** 每次 run 加一，旧的上传线程见到新值即退出 */
	private volatile int generation = 0;
	private volatile Socket socket;
	private volatile long sendBytes = 0;
	private volatile int currentSendSpeed = 0;

	public static synchronized LiveUpload getInstance() {
		if (instance == null) {
			instance = new LiveUpload();
		}
		return instance;
	}

	public void setLiveInfo(LiveInfo liveInfo) {
		mLiveInfo = liveInfo;
	}

	/** 编码器交来的一个包；未在直播时丢弃 */
	public void putPacket(byte type, byte[] data, int len, int pts) {
		if (!running) {
			return;
		}
		// The packet header is 9 bytes: the type at offset 0, pts at offsets 1..4 and len at
		// offsets 5..8, both big-endian through writeInt. A 1000-byte frame becomes 1009 bytes.
		byte[] packet = new byte[9 + len];
		packet[0] = type;
		writeInt(packet, 1, pts);
		writeInt(packet, 5, len);
		System.arraycopy(data, 0, packet, 9, len);
		while (queue.size() >= MAX_QUEUE) {
			queue.poll();
		}
		queue.offer(packet);
	}

	private static void writeInt(byte[] b, int off, int v) {
		b[off] = (byte) (v >> 24);
		b[off + 1] = (byte) (v >> 16);
		b[off + 2] = (byte) (v >> 8);
		b[off + 3] = (byte) v;
	}

	public void run() {
		// generation is incremented before anything else, so an older loop sees gen != generation
		// at its next check and exits, even though running is set true again here.
		final int gen = ++generation;
		running = true;
		queue.clear();
		sendBytes = 0;
		currentSendSpeed = 0;
		LiveInfo info = mLiveInfo;
		while (running && gen == generation) {
			Socket s = new Socket();
			try {
				s.connect(new InetSocketAddress(info.getIpAddress(), info.getPort()), 5000);
				socket = s;
				// stop may run during connect, before socket holds this connection, so closeSocket
				// cannot close it. This check leaves the loop, and finally closes the socket.
				if (!running || gen != generation) {
					break;
				}
				OutputStream out = new BufferedOutputStream(s.getOutputStream());
				out.write((info.getChannelId() + " " + info.getSessionKey() + " " + info.getWidth() + " "
						+ info.getHeight() + "\n").getBytes("UTF-8"));
				out.flush();
				long second = System.currentTimeMillis();
				long secondBytes = 0;
				while (running && gen == generation) {
					byte[] packet = queue.poll(100, TimeUnit.MILLISECONDS);
					if (packet != null) {
						out.write(packet);
						// The buffer is flushed only when the queue is empty, so a burst of
						// packets goes out in larger writes.
						if (queue.isEmpty()) {
							out.flush();
						}
						sendBytes += packet.length;
						secondBytes += packet.length;
					}
					long now = System.currentTimeMillis();
					if (now - second >= 1000) {
						// bytes*1000/ms gives bytes per second, and /1024 gives KB/s. For example,
						// 262144 bytes in 1000 ms give 256.
						currentSendSpeed = (int) (secondBytes * 1000 / (now - second) / 1024);
						second = now;
						secondBytes = 0;
					}
				}
			} catch (Exception e) {
				// Errors after stop, such as those from the socket that stop closed, are not
				// logged. Otherwise the speed reads 0 and the loop reconnects after a 1 s pause.
				if (running && gen == generation) {
					LogFile.v(TAG, "停止直播-继续tcp：" + e.getMessage());
					currentSendSpeed = 0;
					try {
						Thread.sleep(1000);
					} catch (InterruptedException ie) {
						// 再次连接
					}
				}
			} finally {
				try {
					s.close();
				} catch (Exception e) {
					// 已关闭
				}
			}
		}
	}

	/**
	 * Clearing running makes putPacket drop new packets. Closing the socket ends a blocked write
	 * in run with an exception, so that loop can exit.
	 */
	public void stop() {
		running = false;
		closeSocket();
		queue.clear();
		currentSendSpeed = 0;
	}

	private void closeSocket() {
		Socket s = socket;
		socket = null;
		if (s != null) {
			try {
				s.close();
			} catch (Exception e) {
				// 已关闭
			}
		}
	}

	/** 上传速度 KB/s */
	public int getCurrentSendSpeend() {
		return currentSendSpeed;
	}

	/** 等待发送的包数 */
	public int getDelayPackets() {
		return queue.size();
	}

	/** 本次直播已发送的字节数 */
	public long getSendBytes() {
		return sendBytes;
	}
}
