package com.selrovan.usersdk;

/**
 * Plain holder for a logged-in user's name, token and channel.
 */
class UserInfo {
    public String userName;
    public String token;
    public String channelId;
}
