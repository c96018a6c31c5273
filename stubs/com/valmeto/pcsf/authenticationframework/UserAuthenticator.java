package com.valmeto.pcsf.authenticationframework;

/** Stand-in for the maker's authentication framework; the caller of registerSessionListener hands it in. */
public interface UserAuthenticator {

	/** Whether the password is the user's. */
	public boolean authenticate(String user, String password, String securityDomain);

	/** Whose the token is; null when it is not valid. */
	public AuthenticationInfo authenticate(String authenticationType, String securityToken);
}
