// Stand-in for the WeChat SDK, old package (not served by any registry): an answer from WeChat.
package com.tencent.mm.sdk.modelbase;

public class BaseResp {

	public interface ErrCode {
		int ERR_OK = 0;
	}

	public int errCode;
}
