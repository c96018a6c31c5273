package com.valmeto.pcsf.authenticationframework;

/**
 * Stand-in for the client's security-token source, the ticket cache of a Kerberos host, which
 * these machines lack: the token only names the logged-in user and proves nothing.
 */
public class SecurityTokens {

	public static String getToken(String authenticationType) {
		return authenticationType + ":" + System.getProperty("user.name");
	}
}
