/*
 * Holds the AuthType enum, which lists three kinds of authentication action.
 */
package net.cyrinia.belezuca.authentication;

public class AuthConstants {

	public enum AuthType {
		UPDATE_USER, SIGNUP, LOGIN,
	};

}
