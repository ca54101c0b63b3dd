package app.codec.stream;

import app.audio.playback.AudioSource;

/**
 * Wrapper for mono audio sources that duplicates samples for each channel.
 */
public class DuplicatingCodec implements AudioSource {
	/**
	 * Mono source whose samples are copied to both output channels; position, length and rate pass
	 * through unchanged.
	 */
	private final AudioSource delegate;

	public DuplicatingCodec(AudioSource delegate) {
		this.delegate = delegate;
	}
	/**
	 * Performs the inline duplication of the audio data.
	 * Start at the end so as not to overwrite
	 * @param buffer the data to expand in place
	 * @param read the number of bytes read into the buffer.
	 * @param byteSize the size of one sample
	 */
	private static final void expandBytes(byte[] buffer, int read, int byteSize) {
		read -= byteSize;
		while (read>=0) {
			int n = read << 1;
			for (int i = 0; i < byteSize; i++) {
				buffer[n+i] = buffer[read+i];
				buffer[n+i+byteSize] = buffer[read+i];
			}
			read-=byteSize;
		}
	}
	@Override
	public int getBitsPerSample() {
		return delegate.getBitsPerSample();
	}
	
	/**
	 * Reads from the wrapped source and duplicates every sample in place.
	 * @return twice the amount the wrapped source read, or its negative result unchanged
	 */
	@Override
	public int readFrames(byte[] buffer, int maxFrames) {
		int read = delegate.readFrames(buffer, maxFrames);
		if (read < 0) return read;
		// One sample takes getBitsPerSample / 8 bytes; that is the step size.
		expandBytes(buffer, read, delegate.getBitsPerSample() / 8);
		
		// Every input sample now occupies two slots, so the byte count doubles.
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
		// Always stereo, whatever the wrapped source reports.
		return 2;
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
