/*
 * A Robolectric runner whose class loading differs from the default only in which classes are
 * loaded outside the sandbox.
 */
package com.lanviro.clouds;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/** Keeps the served httpclient's org.apache.http outside the sandbox, where android-all's old copy would win. */
public class CloudsTestRunner extends RobolectricTestRunner {
	public CloudsTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// The SSLSocketFactory class is excluded by name as well as through its package prefix.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.")
				.doNotAcquireClass("org.apache.http.conn.ssl.SSLSocketFactory").build();
	}
}
