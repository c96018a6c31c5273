package com.valmeto.pcsf.authenticationframework;

/**
 * Stand-in for the client's security-token source, a Kerberos ticket cache, which these machines
 * lack: the token only names the logged-in user and proves nothing.
 */
public class SecurityTokens {

	public static String getToken(String authenticationType) {
		return authenticationType + ":" + System.getProperty("user.name");
	}
}
