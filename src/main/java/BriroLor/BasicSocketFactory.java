package BriroLor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.Socket;
import java.net.SocketException;

/**
 * Minimal factory: the buffer, connect and roots hooks do nothing here.
 */
public class BasicSocketFactory implements SocketFactory2 {

	static int backupCounter = 0;

	public BasicSocketFactory() {
	}

	public boolean canReuse(DatagramSocket socket) {
		return false;
	}

	public void setSocketReceiveBuffer(Socket s, int size)
			throws SocketException {
	}

	public void setSocketSendBuffer(Socket s, int size) throws SocketException {
	}

	public DatagramSocket createDatagramSocket(InetAddress localAddr, int port,
			boolean broadcast) throws IOException {
		return new DatagramSocket(port, localAddr);
	}

	public void connect(DatagramSocket socket, InetAddress address,
			int port) throws SecurityException, IllegalArgumentException {
	}

	public void setDatagramReceiveBuffer(DatagramSocket socket, int size)
			throws SocketException {
	}

	public void setDatagramSendBuffer(DatagramSocket socket, int size)
			throws SocketException {
	}

	public MulticastSocket createMulticastSocket(InetAddress localAddr,
			int port, boolean broadcast) throws IOException {
		return new MulticastSocket(port);
	}

	public void setTimeToLive(MulticastSocket socket, int timeToLive)
			throws IOException {
		// The TTL is cast to a byte, so values above 127 wrap; getTTL returns a signed byte.
		socket.setTTL((byte) timeToLive);
	}

	public int getTimeToLive(MulticastSocket socket) throws IOException {
		return socket.getTTL();
	}

	public void setPacketData(DatagramPacket packet, byte data[], int off,
			int length) {
		// A copy is made, so the packet does not share the caller's array.
		byte[] temp = new byte[length];
		System.arraycopy(data, off, temp, 0, length);
		packet.setData(temp);
		packet.setLength(length);
	}

	public File createTempFile() throws CryptoException {
		// Names follow "ipw<hash><n>.tmp" with n from 0 to 9999. The file is not created, so
		// another caller may take the same name before it is used.
		int hashCode = Thread.currentThread().hashCode();
		File testFile = new File(String.valueOf(String
				.valueOf(new StringBuffer("ipw").append(hashCode).append("0.tmp"))));
		int idx = 1;
		while (testFile.exists()) {
			if (idx == 10000) {
				throw new CryptoException(285,
						"Could not create temporary file.");
			} else {
				testFile = new File(String.valueOf(new StringBuffer(
						"ipw").append(hashCode).append("").append(idx).append(".tmp")));
			}
			idx++;
		}
		return testFile;
	}

	/**
	 * Returns a temporary file that potentially resides in the indicated
	 * directory.
	 * 
	 * @param {String}
	 *            temp The user-specified temporary file path
	 * @return {File} Returns a newly created temporary file instance.
	 * @throws {CryptoException}
	 *             This exception is thrown for any errors detected while
	 *             searching for a temporary file name.
	 */
	public File createTempFile(String temp) throws CryptoException {
		int hashCode = Thread.currentThread().hashCode();
		String tempDir = resolveDirectory(temp);
		File testFile = new File(String.valueOf(new StringBuffer(
				String.valueOf(tempDir)).append("ipw").append(hashCode).append("0.tmp")));
		int idx = 1;
		while (testFile.exists()) {
			if (idx == 10000) {
				throw new CryptoException(285,
						"Could not create temporary file.");
			} else {
				testFile = new File(String.valueOf(new StringBuffer(
						String.valueOf(tempDir)).append("ipw").append(hashCode).append("").append(idx).append(".tmp")));
			}
			idx++;
		}
		return testFile;
	}

	/**
	 * Returns the directory with a trailing slash, or "" (the working directory) when the
	 * directory is empty, null or missing.
	 */
	private String resolveDirectory(String temp) throws CryptoException {
		boolean useTempDir = false;
		String tempDir = "";
		// Make sure that we have a valid temporary directory setting,
		// and that the indicated directory exists
		useTempDir = ((temp != null) && (temp.length() > 0));
		if (useTempDir) {
			if (!temp.endsWith("/")) {
				temp = String.valueOf(temp).concat("/");
			}
			if (new File(temp).exists()) {
				tempDir = temp;
			}
		}
		return tempDir;
	}

	/**
	 * Returns no roots.
	 * 
	 * @returns {File[]} An empty file array
	 */
	public File[] listRoots() {
		return new File[0];
	}

	/**
	 * Used to open a random access file, cut it to the specified offset and
	 * position it at that offset.
	 * 
	 * @param {String}
	 *            filename the file to open
	 * @param {Long}
	 *            offset the offset to move the file to.
	 * @returns {RandomAccessFile} the open file is returned to the user
	 */
	public RandomAccessFile openFile(String filename, long offset)
			throws IOException {
		File retval = new File(filename);
		// An offset of 0 starts the file afresh.
		if (offset == 0) {
			if (retval.exists())
				retval.delete();
			return new RandomAccessFile(filename, "rw");
		} else {
			// The file should be renamed
			if (retval.exists()) {
				// The file is copied back up to offset bytes through a renamed copy: at offset
				// 5000, the first 4096-byte block is written whole and 904 bytes of the second.
				File tempFile = new File(String.valueOf(String
						.valueOf(filename)).concat(String.valueOf(backupCounter++)));
				// The result of renameTo is not checked.
				retval.renameTo(tempFile);
				FileInputStream fis = new FileInputStream(tempFile);
				FileOutputStream fos = new FileOutputStream(filename);
				byte[] nextBlock = new byte[4096];
				int nextLen = -1;
				long total = 0;
				while ((nextLen = fis.read(nextBlock)) != -1) {
					boolean cut = (total + nextLen >= offset);
					fos.write(nextBlock, 0, (int) ((cut) ? (offset - total)
							: (nextLen)));
					total += nextLen;
					if (cut) {
						break;
					}
				}
				fos.close();
				fis.close();
				tempFile.delete();
			}
			// If the file is shorter than the offset, seeking past its end does not grow it until
			// something is written.
			RandomAccessFile raf = new RandomAccessFile(filename, "rw");
			raf.seek(offset);
			return raf;
		}
	}

}
