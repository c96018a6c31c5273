/*
 * Message contract that writes itself to an output stream and restores itself from an input
 * stream.
 */
package com.valmeto.pcsf.datatransport;

import java.io.InputStream;
import java.io.OutputStream;

public interface DataTransportMessage {

	public void serialize(OutputStream outputStream) throws DataTransportException;

	public void deserialize(InputStream inputStream) throws DataTransportException;
}
