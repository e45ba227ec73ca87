/*
 * Reads and writes one binary message: a header of version and status, then length-prefixed name
 * and value pairs held in an NVRepository. serialize and getInstance share the same big-endian
 * layout. A packet written by one is read back by the other, with names decoded as UTF-8 and
 * values left as raw bytes.
 */
package com.obrenor.serviceframe;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * ServiceFrame数据包
 * <p>
 * 格式（高位在前）：int版本，long状态，int名值对个数，然后每个名值对为
 * int名长度、名（UTF-8）、int值长度、值。
 */
public class DataPacket {
	private int version;
	private long status = 0;
	private NVRepository nvRepository = new NVRepository();

	public DataPacket(int version) {
		this.version = version;
	}

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}

	/**
	 * 状态，请求为0
	 */
	public long getStatus() {
		return status;
	}

	public void setStatus(long status) {
		this.status = status;
	}

	public NVRepository getNVRepository() {
		return nvRepository;
	}

	/**
	 * 将数据包写入输出流
	 */
	public void serialize(OutputStream os) throws IOException {
		DataOutputStream out = new DataOutputStream(os);
		out.writeInt(version);
		out.writeLong(status);
		// Each length is a 4-byte int, so a pair named "A" with value "xy" writes 00000001, 41,
		// 00000002, 7879.
		out.writeInt(nvRepository.size());
		for (int i = 0; i < nvRepository.size(); i++) {
			NameValuePair pair = nvRepository.elementAt(i);
			writeBytes(out, pair.getName().getBytes("UTF-8"));
			writeBytes(out, pair.getValue());
		}
		out.flush();
	}

	/**
	 * 从输入流读取一个数据包
	 * @param forceV2 为true时数据包版本设为2
	 */
	public static DataPacket getInstance(InputStream is, boolean forceV2) throws IOException {
		DataInputStream in = new DataInputStream(is);
		DataPacket packet = new DataPacket(in.readInt());
		packet.status = in.readLong();
		int count = in.readInt();
		for (int i = 0; i < count; i++) {
			String name = new String(readBytes(in), "UTF-8");
			packet.nvRepository.add(new NameValuePair(name, readBytes(in)));
		}
		// forceV2 replaces the version read from the stream, after the whole packet has been read.
		if (forceV2) {
			packet.version = 2;
		}
		return packet;
	}

	private static void writeBytes(DataOutputStream out, byte[] buf) throws IOException {
		out.writeInt(buf.length);
		out.write(buf);
	}

	private static byte[] readBytes(DataInputStream in) throws IOException {
		byte[] buf = new byte[in.readInt()];
		// A stream that ends early makes readFully throw EOFException.
		in.readFully(buf);
		return buf;
	}
}
