/*
 * Request received on a channel: exposes its message and lets the handler reply, reply and close,
 * or close it.
 */
package com.valmeto.pcsf.datatransport;

public interface DataTransportRequest {

	public DataTransportMessage getMessage() throws DataTransportException;

	public DataTransportChannel getChannel();

	public void sendReply(DataTransportMessage message) throws DataTransportException;

	public void sendReplyAndClose(DataTransportMessage message) throws DataTransportException;

	public void close() throws DataTransportException;

	public boolean isClosed();

}
