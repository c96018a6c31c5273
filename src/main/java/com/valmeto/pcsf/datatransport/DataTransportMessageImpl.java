/*
 * Carries a message as a plain byte array: serialize writes the array and deserialize replaces it
 * with all remaining bytes of the stream.
 */
package com.valmeto.pcsf.datatransport;

import static com.valmeto.pcsf.datatransport.DataTransportMessageEnum.IO_ERROR;

import java.io.*;

/** The framework's own message: the bytes that a sender's message wrote. */
public class DataTransportMessageImpl implements DataTransportMessage {

	private byte[] data;

	public DataTransportMessageImpl(byte[] data) {
		this.data = data;
	}

	public void serialize(OutputStream outputStream) throws DataTransportException {
		try {
			outputStream.write(data);
		} catch (IOException e) {
			throw new DataTransportException(e, IO_ERROR, e);
		}
	}

	public void deserialize(InputStream inputStream) throws DataTransportException {
		try {
			data = inputStream.readAllBytes();
		} catch (IOException e) {
			throw new DataTransportException(e, IO_ERROR, e);
		}
	}

	/**
	 * Turns any message, of this class or another, into the bytes it writes, which is how requests
	 * and replies go into frames.
	 */
	static byte[] toBytes(DataTransportMessage message) throws DataTransportException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		message.serialize(bytes);
		return bytes.toByteArray();
	}
}
