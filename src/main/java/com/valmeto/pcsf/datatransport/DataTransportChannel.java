/*
 * Contract for a channel of a session that sends request messages, returns replies in a
 * ReplyBuffer with an optional millisecond timeout, and hands incoming requests to the handler set
 * on it.
 */
package com.valmeto.pcsf.datatransport;

public interface DataTransportChannel {

	public void setRequestHandler(DataTransportRequestHandler requestHandler);

	public void close() throws DataTransportException;

	public boolean isOpen();

	public DataTransportSession getSession();

	public ReplyBuffer sendRequest(DataTransportMessage request) throws DataTransportException;

	public ReplyBuffer sendRequest(DataTransportMessage request, long timeoutMillis) throws DataTransportException;

	public boolean isDefaultChannel();

	public void setAppData(Object appData);

	public Object getAppData();

}
