// Stand-in for the WeChat SDK's music object: holds the page URL and the audio data URL.
package com.tencent.mm.sdk.openapi;

public class WXMusicObject implements WXMediaMessage.IMediaObject {

	public String musicUrl;
	public String musicDataUrl;
}
