package com.selrovan.usersdk;

/**
 * Reply of a gift claim, filled by ResponseParser.parseGrantResult.
 */
class AccountInfo {
    int id;
    String name;
    int type;
    String token;
    String openId;
    long loginTime;
    long expireTime;
    long lastUsedTime;
    long createTime;
    String avatarUrl;
}
