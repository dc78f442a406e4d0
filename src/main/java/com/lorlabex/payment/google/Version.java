/*
 * Logs the library package, version, commit ID and build time from BuildConfig as one
 * comma-separated line under the tag CI_Version; the payment constructor calls it once.
 */
package com.lorlabex.payment.google;

import android.util.Log;

public final class Version {

	public static void print() {
		StringBuilder builder = new StringBuilder();
		builder.append("KG SDK ");
		builder.append("lib:");
		builder.append(BuildConfig.LIBRARY_PACKAGE_NAME);
		builder.append(",");
		builder.append("Version:");
		builder.append(BuildConfig.ciSDKVersion);
		builder.append(",");
		builder.append("commitId:");
		builder.append(BuildConfig.ciGitCommitId);
		builder.append(",");
		builder.append("buildTime:");
		builder.append(BuildConfig.ciBuildTime);
		Log.d("CI_Version", builder.toString());
	}
}
