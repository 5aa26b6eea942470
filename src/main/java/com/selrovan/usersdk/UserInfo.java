package com.selrovan.usersdk;

/**
 * Plain holder for the status, data and message strings of a reply.
 */
class UserInfo {
    public String data;
    public String status;
    public String message;
}
