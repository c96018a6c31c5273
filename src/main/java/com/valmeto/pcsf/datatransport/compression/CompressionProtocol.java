/*
 * Protocols a CompressionConfiguration can select, stored by name.
 */
package com.valmeto.pcsf.datatransport.compression;

public enum CompressionProtocol {
	
	ZLIB,
	NONE;
}
