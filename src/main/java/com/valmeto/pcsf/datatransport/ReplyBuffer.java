/*
 * Replies to a sent request: hasNext checks for another reply and getNextReply returns it,
 * optionally within a millisecond timeout.
 */
package com.valmeto.pcsf.datatransport;

public interface ReplyBuffer {

	public DataTransportMessage getNextReply() throws DataTransportException;

	public DataTransportMessage getNextReply(long timeoutMillis) throws DataTransportException;

	public boolean hasNext() throws DataTransportException;

	public boolean hasNext(long timeoutMillis) throws DataTransportException ;

	public int size();
}
