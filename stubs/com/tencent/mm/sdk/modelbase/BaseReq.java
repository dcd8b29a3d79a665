// Stand-in for the WeChat SDK's BaseReq, written for this project (WeChat sign-in is not rebuilt).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public abstract int getType();
}
