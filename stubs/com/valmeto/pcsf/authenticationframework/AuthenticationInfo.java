package com.valmeto.pcsf.authenticationframework;

/** Stand-in for the maker's authentication framework: whose a security token is. */
public class AuthenticationInfo {
}
