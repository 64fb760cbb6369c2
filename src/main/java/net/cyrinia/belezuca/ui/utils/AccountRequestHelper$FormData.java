package net.cyrinia.belezuca.ui.utils;

/**
 * The sign-up or profile form; e-mail and password are the login credentials, null for a profile
 * update. The picture URL is filled in once the chosen picture is uploaded.
 */
public class AccountRequestHelper$FormData extends LoginRequestHelper$FormData {

	public final AccountRequestHelper$Mode mode;
	public String pictureUrl;
	public final String firstname;
	public final String lastname;
	public final String gender;
	public final String birthday;
	public final String cpf;
	public final String postalCode;

	public AccountRequestHelper$FormData(AccountRequestHelper$Mode mode, String pictureUrl, String firstname, String lastname,
			String gender, String birthday, String cpf, String postalCode, String email, String password) {
		super(email, password);
		this.mode = mode;
		this.pictureUrl = pictureUrl;
		this.firstname = firstname;
		this.lastname = lastname;
		this.gender = gender;
		this.birthday = birthday;
		this.cpf = cpf;
		this.postalCode = postalCode;
	}
}
