/*
 * Holds a reply's code, message and amount; empty() builds a zero-code, zero-amount placeholder
 * with a fixed message.
 */
package com.selrovan.usersdk;

class ApiResult {
    public int code;
    public String message;
    public double amount;

    public static ApiResult empty() {
        ApiResult apiResult = new ApiResult();
        apiResult.code = 0;
        apiResult.message = "没有返回数据";
        apiResult.amount = 0;
        return apiResult;
    }
}
