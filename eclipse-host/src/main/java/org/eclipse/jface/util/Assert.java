// Stand-in for org.eclipse.jface.util.Assert, which older JFace releases had and today's JFace no longer
// has: GEF 3.2 (the newest GEF that Maven Central serves) calls it. Only the calls GEF makes; each hands on
// to org.eclipse.core.runtime.Assert, which has the same checks. Loaded as part of the fragment
// org.eclipse.gef.compat on GEF's class path.
package org.eclipse.jface.util;

/**
 * Each method keeps the result and the exception of org.eclipse.core.runtime.Assert. isTrue gives
 * true or throws AssertionFailedException, so GEF sees the same failures.
 */
public final class Assert {

	private Assert() {
	}

	public static boolean isTrue(boolean expression) {
		return org.eclipse.core.runtime.Assert.isTrue(expression);
	}

	public static boolean isTrue(boolean expression, String message) {
		return org.eclipse.core.runtime.Assert.isTrue(expression, message);
	}

	public static void isNotNull(Object object) {
		org.eclipse.core.runtime.Assert.isNotNull(object);
	}

	public static void isNotNull(Object object, String message) {
		org.eclipse.core.runtime.Assert.isNotNull(object, message);
	}
}
