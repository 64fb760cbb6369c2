package net.cyrinia.belezuca.authentication.belezuca;

/**
 * The stored session of the signed-in user. BelezucaSessionStore fills it from and writes it to
 * the preference file; an empty session has no credentials.
 */
public class BelezucaSession {

    String username;
    String token;
    String name;
    String lastName;
    String picture;
    String gender;
    String postalCode;
    String cpf;
    String phoneNumber;
    long birthDay;
    boolean hasCompleteProfile;
    boolean hasValidPhoneNumber;

    public BelezucaSession() {
    }

    public String getUsername() {
        return username;
    }

    public String getToken() {
        return token;
    }

    public String getName() {
        return name;
    }

    public String getLastName() {
        return lastName;
    }

    public String getPicture() {
        return picture;
    }

    public String getGender() {
        return gender;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getCpf() {
        return cpf;
    }

    public long getBirthDay() {
        return birthDay;
    }

    public boolean getHasCompleteProfile() {
        return hasCompleteProfile;
    }

    public boolean getHasValidPhoneNumber() {
        return hasValidPhoneNumber;
    }

    public void setHasValidPhoneNumber(boolean hasValidPhoneNumber) {
        this.hasValidPhoneNumber = hasValidPhoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    /**
     * A session counts as signed in only when both the username and the token are stored.
     */
    public boolean hasCredentials() {
        return username != null && token != null;
    }
}
