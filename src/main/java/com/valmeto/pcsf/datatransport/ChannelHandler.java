/*
 * Callback contract notified when a data transport channel starts or closes.
 */
package com.valmeto.pcsf.datatransport;

/** Deprecated
 */
@Deprecated
public interface ChannelHandler {

	public void onStartChannel(DataTransportChannel channel);

	public void onCloseChannel(DataTransportChannel channel);

}
