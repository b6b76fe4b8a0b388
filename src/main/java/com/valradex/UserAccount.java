package com.valradex;

/**
 * The signed-in user, as the server's sign-up reply gives it and preference "user" keeps it.
 */
public class UserAccount {
    public enum USER_TYPE {CUSTOMER, DELIVERY_BOY}

    private String username;
    private String password;
    private USER_TYPE userType;
    private String emailAddress;
    private String phoneNumber;

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public USER_TYPE getUserType() {
        return userType;
    }

    public String getEmailAddress() {
        return emailAddress;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
