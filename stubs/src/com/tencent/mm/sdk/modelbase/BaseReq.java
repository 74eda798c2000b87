// A stand-in for the WeChat SDK's request base (not the real SDK).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {
}
