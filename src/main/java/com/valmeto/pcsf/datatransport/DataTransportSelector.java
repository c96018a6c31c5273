/*
 * Runnable data transport selector that can also be closed.
 */
package com.valmeto.pcsf.datatransport;

public interface DataTransportSelector extends Runnable {

	void close() throws DataTransportException ;
	

}
