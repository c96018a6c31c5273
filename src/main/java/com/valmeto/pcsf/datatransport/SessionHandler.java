package com.valmeto.pcsf.datatransport;

/**
 * Covers the same channel callbacks as the deprecated ChannelHandler, with onStartChannel also
 * receiving appData.
 */
public interface SessionHandler {

	public void onStartSession(DataTransportSession session);

	public void onCloseSession(DataTransportSession session);

	/**
	 * The only callback here allowed to throw DataTransportException; the others must handle their
	 * failures themselves.
	 */
	public void onStartChannel(DataTransportChannel channel, String appData) throws DataTransportException;
	
	public void onCloseChannel(DataTransportChannel channel);

	/**
	 * Whenever a channel is started in the DataTransportFramework, the initiator node of the channel should
	 * invoke onChannelStarted() on their SessionHandler.  The data transport guarantees that the SessionHandler
	 * on the receiving node will have their onStartChannel() invoked prior to that time.
	 * @param channel
	 */
	public void onChannelStarted(DataTransportChannel channel);
	
	/**
	 * Whenever a channel is closed in the DataTransportFramework, the initiator node of the channel should
	 * invoke onChannelClosed() on their SessionHandler.  The data transport guarantees that the SessionHandler
	 * on the receiving node will have their onCloseChannel() invoked prior to that time.
	 * @param channel
	 */
	public void onChannelClosed(DataTransportChannel channel);

}
