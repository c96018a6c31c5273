/*
 * Bundles a session's SessionFlag set with optional security properties and compression settings.
 * Instances come only from the two of factories, start with neither configuration, and gain them
 * through the setters.
 */
package com.valmeto.pcsf.datatransport;

import com.valmeto.pcsf.datatransport.compression.CompressionConfiguration;

import java.util.EnumSet;
import java.util.Properties;

public class SessionFlags {

	private EnumSet<SessionFlag> flagValues;
	private Properties securityConfig;
	private CompressionConfiguration compressionConfig;

	private SessionFlags(SessionFlag f1, SessionFlag... fn) {
		securityConfig = null;
		compressionConfig = null;
		// EnumSet.of requires at least one flag and collapses duplicates, so of(NONE, NONE) holds
		// one element.
		flagValues = EnumSet.of(f1, fn);
	}
	
	private SessionFlags(EnumSet<SessionFlag> fnSet) {
		securityConfig = null;
		compressionConfig = null;
		// The caller's set is kept by reference, so later changes to it change what contains
		// reports.
		flagValues = fnSet;
	}
	
	public static SessionFlags of(SessionFlag f1, SessionFlag... fn) {
		return new SessionFlags(f1,fn);
	}
	
	public static SessionFlags of(EnumSet<SessionFlag> fnSet) {
		return new SessionFlags(fnSet);
	}
	
	public boolean contains(SessionFlag flag) {
		return flagValues.contains(flag);
	}
	
	public void setSecurityConfiguration(Properties securityConfig) {
		this.securityConfig = securityConfig;
	}
	
	public Properties getSecurityConfiguration() {
		return securityConfig;
	}
	
	public void setCompressionConfiguration(CompressionConfiguration compressionConfig) {
		this.compressionConfig = compressionConfig;
	}
	
	public CompressionConfiguration getCompressionConfiguration() {
		return compressionConfig;
	}
}
