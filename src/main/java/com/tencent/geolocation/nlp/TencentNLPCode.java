/*
 * Integer result codes: zero means success, and 1 to 8 each name one failure category, such as
 * key, network, parsing, server or timeout errors.
 */
package com.tencent.geolocation.nlp;

public final class TencentNLPCode {
    public final static int RC_OK = 0; // 成功
    public final static int RC_PROVIDER_ERROR = 1; // provider错误
    public final static int RC_KEY_ERROR = 2; // key给错了
    public final static int RC_NETWORK_ERROR = 3; // 网络错误
    public final static int RC_JSON_ERROR = 4; // json解析错误
    public final static int RC_SERVER_ERROR = 5; // 服务器返回错误码
    public final static int RC_RUN_TIMEOUT_ERROR = 6; // 定位超时错误
    public final static int RC_EXCEPTION_ERROR = 7; // app内部异常
    public final static int RC_WRONG_MODE = 8; // 错误的模式
}
