package com.valradex;

/*
* Do not rename variables in this file
* */
public class OTPReplyObject {
    String OTP;
    String emailID;
    String errorMessage;
    boolean isSuccess;
    String phoneNumber;
    UserAccount user;
}
