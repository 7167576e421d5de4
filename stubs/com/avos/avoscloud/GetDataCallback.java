/* Stand-in for the LeanCloud SDK's GetDataCallback: gets a file's bytes, or the error. */
package com.avos.avoscloud;

public abstract class GetDataCallback {

	public abstract void done(byte[] data, AVException e);
}
