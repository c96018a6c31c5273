package com.valmeto.pcsf.authenticationframework;

/**
 * Stand-in for the maker's authentication framework (not available here). The caller of
 * registerSessionListener hands one in.
 */
public interface UserAuthenticator {

	/** True when the password is the user's in the security domain. */
	public boolean authenticate(String user, String password, String securityDomain);

	/** Whose the security token of that authentication type is; null when it is not valid. */
	public AuthenticationInfo authenticate(String authenticationType, String securityToken);
}
