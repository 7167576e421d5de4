/* Stand-in for the LeanCloud SDK's SaveCallback: told the result of a save (null on success). */
package com.avos.avoscloud;

public abstract class SaveCallback {

	public abstract void done(AVException e);
}
