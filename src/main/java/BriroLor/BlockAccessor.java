package BriroLor;

/**
 * Provides positioning read and write access to blocks of data of the 
 * underlying structure.
 */
abstract class BlockAccessor {
	/**
	 * Writes out len bytes from buffer at the given position.
	 * 
	 * @param offset  position from beginning of data
	 * @param buffer  buffer containing data to write
	 * @param boffset offset in buffer at which data starts
	 * @param len     number of bytes to write
	 */
	public abstract void writeAt(long offset, byte[] buffer, int boffset, int len);
	
	/**
	 * Reads up to len bytes into buffer.
	 * 
   * @param buffer  buffer to read data into
   * @param boffset offset in buffer at which data starts
   * @param len     number of bytes to read
	 * 
	 * @return the number of bytes read
	 */
	public abstract long readAt(byte[] buffer, int boffset, int len);
}
