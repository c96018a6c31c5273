/*
 * Read-only accessors for a connected client's hostname, IP address, port and IPv4 status.
 */
package com.valmeto.pcsf.datatransport;

public interface ClientConnectionInfo {
	public boolean isClientIPv4() ;
	public String getClientHostname() ;
	public String getClientIPAddress() ;
	public int getClientPort() ;
}
