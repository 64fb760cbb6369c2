package net.cyrinia.belezuca.ui.utils;

/**
 * The credentials a login request sends.
 */
public class LoginRequestHelper$FormData {

	public String username;
	public String password;

	public LoginRequestHelper$FormData(String username, String password) {
		this.username = username;
		this.password = password;
	}
}
