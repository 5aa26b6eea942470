package com.selrovan.usersdk;

/**
 * Reply of a gift claim, filled by ResponseParser.parseGrantResult.
 */
class AccountInfo {
    /**
     * status and message are the reply's own; the rest describe the claimed code.
     */
    int status;
    String message;
    int resultId;
    String code;
    String resultMessage;
    /**
     * The ids and grantTime are long, so server values past int range still fit.
     */
    long activityId;
    long codeId;
    long grantUserId;
    long grantTime;
    String grantChannel;
}
