/* Stand-in for the WeChat SDK's WXMediaMessage: what a share shows (title, description,
 * thumbnail) around its media object. */
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	/** The content a message carries, e.g. a web page. */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
