/*
 * Profile reply holding the login info in its login field, beside the status.
 */
package net.cyrinia.belezuca.api;

import net.cyrinia.belezuca.model.LoginInfo;

public class ProfileResponse extends Response {
    public LoginInfo login;
}
