/*
 * Callback that receives incoming data transport requests.
 */
package com.valmeto.pcsf.datatransport;

public interface DataTransportRequestHandler {

	public void onReceiveRequest(DataTransportRequest dataRequest);

}
