/*
 * Pairs a compression protocol with a buffer size and round-trips the pair through Properties
 * keyed by each enum's simple name.
 */
package com.valmeto.pcsf.datatransport.compression;

import java.util.Properties;

public class CompressionConfiguration
{
	private CompressionProtocol protocol;
	private CompressionBufferSize bufferSize;
	
	public CompressionConfiguration(CompressionProtocol protocol, CompressionBufferSize bufferSize) {
		this.protocol = protocol;
		this.bufferSize = bufferSize;
	}
	
	public CompressionProtocol getCompressionProtocol() { return protocol; }
	public CompressionBufferSize getCompressionBufferSize() { return bufferSize; }
	
	public Properties getCompressionConfigAsProperties() {
		Properties configProps = new Properties();
		// Both values are stored by enum name, for example CompressionProtocol=ZLIB; a null
		// protocol or size throws here.
		configProps.setProperty(CompressionProtocol.class.getSimpleName(),protocol.toString());
		configProps.setProperty(CompressionBufferSize.class.getSimpleName(),bufferSize.toString());
		return configProps;
	}
	
	/**
	 * Reverses getCompressionConfigAsProperties; a missing key yields a null name and valueOf
	 * throws, as it does for any unknown name.
	 */
	public static CompressionConfiguration createCompressionConfigFromProperties(Properties properties) {
		return new CompressionConfiguration(
				CompressionProtocol.valueOf((String)properties.get(CompressionProtocol.class.getSimpleName())),
				CompressionBufferSize.valueOf((String)properties.get(CompressionBufferSize.class.getSimpleName())));
	}
	
}
