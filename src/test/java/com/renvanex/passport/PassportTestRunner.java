package com.renvanex.passport;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;

/**
 * Robolectric's runner, with all of org.apache.http taken from HttpClient as a
 * device takes it from one library: the Android jar holds some classes of an
 * older HttpClient (its SSLSocketFactory among them), and mixed with HttpClient's
 * own they send https through a proxy untunnelled.
 */
public class PassportTestRunner extends RobolectricTestRunner {

	public PassportTestRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		// doNotAcquirePackage leaves the whole package to the parent class loader, so none of the
		// Android jar's copies of those classes is loaded.
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquirePackage("org.apache.http.").build();
	}
}
