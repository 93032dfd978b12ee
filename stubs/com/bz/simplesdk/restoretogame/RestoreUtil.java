// Stand-in for a vendor store SDK's restore hook: nothing to restore here, so a no-op.
package com.bz.simplesdk.restoretogame;

import android.app.Activity;

public class RestoreUtil
{
	public static void staticRestore(Activity activity) {}
}
