package net.cyrinia.belezuca.ui.utils;

/**
 * Which account request the form goes out as.
 */
public enum AccountRequestHelper$Mode {
	UPDATE_PROFILE,
	SIGNUP
}
