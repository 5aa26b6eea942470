package com.selrovan.usersdk;

/**
 * Reply of the account calls: status 0 is success, message is the server's text, and account is
 * set only when the reply carries data.
 */
class AccountResponse {
    int status;
    String message;
    /**
     * Null until a reply with data sets it, so callers null-check it.
     */
    Account account;
}
