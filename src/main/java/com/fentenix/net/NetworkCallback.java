package com.fentenix.net;

import com.fentenix.http.HttpCallback;

/**
 * 收银台请求的回调，与HttpCallback相同
 */
public interface NetworkCallback extends HttpCallback {
}
