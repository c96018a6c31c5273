package com.valmeto.pcsf.authenticationframework;

/**
 * Stand-in for the maker's authentication framework (not available here): who a security token
 * belongs to.
 */
public class AuthenticationInfo {

	private final String userName;

	public AuthenticationInfo(String userName) {
		this.userName = userName;
	}

	public String getUserName() {
		return userName;
	}
}
