package app.codec.stream;

import app.audio.playback.AudioSource;

/**
 * Wrapper for 8-bit audio sources that widens every sample to 16 bits.
 */
public class OffsetShortCodec implements AudioSource {
	/**
	 * Each input byte becomes two output bytes; channels, rate and position pass through
	 * unchanged.
	 */
	private final AudioSource delegate;

	public OffsetShortCodec(AudioSource delegate) {
		this.delegate = delegate;
	}
	/**
	 * Performs the inline conversion of the audio data.
	 * Start at the end so as not to overwrite
	 * @param buffer the data to convert in place
	 * @param read the number of bytes read into the buffer.
	 */
	private static final void encodeShorts(byte[] buffer, int read) {
		read --;
		while (read>=0) {
			// buffer[read] is a signed byte, so the shift carries its sign into converted before
			// the fixed offset is subtracted.
			int converted = (buffer[read]<<8)-(0x80*0xFF);
			// Low byte first, then high byte, so each sample is stored little-endian.
			buffer[(read<<1)]=(byte)(converted&0xFF);
			buffer[(read<<1)+1]=(byte)((converted&0xFF00)>>8);
			read--;
		}
	}
	@Override
	public int getBitsPerSample() {
		return 16;
	}
	
	/**
	 * Reads from the wrapped source and widens every byte to a little-endian 16-bit sample in place.
	 * @return twice the amount the wrapped source read, or its negative result unchanged
	 */
	@Override
	public int readFrames(byte[] buffer, int maxFrames) {
		int read = delegate.readFrames(buffer, maxFrames);
		if (read < 0) return read;
		encodeShorts(buffer, read);
		
		// One input byte yields two output bytes.
		return read << 1;
	}
	@Override
	public void setPosition(long offset) {
		delegate.setPosition(offset);
	}
	@Override
	public long getPosition() {
		return delegate.getPosition();
	}
	@Override
	public int getChannels() {
		return delegate.getChannels();
	}
	@Override
	public int getSampleRate() {
		return delegate.getSampleRate();
	}
	@Override
	public long getLength() {
		return delegate.getLength();
	}
}
