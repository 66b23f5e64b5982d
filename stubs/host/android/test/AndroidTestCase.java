// Stand-in for android.test.AndroidTestCase, which android-all 15 no longer ships: a JUnit 3
// TestCase whose getContext() gives the app's context, run under Robolectric.
package android.test;

import android.content.Context;

import junit.framework.TestCase;

import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

@RunWith(AndroidTestCase.Runner.class)
public abstract class AndroidTestCase extends TestCase {
	/**
	 * This stub always gives Robolectric's application and has no setContext, whereas Android's
	 * AndroidTestCase returns the context its runner set through setContext.
	 */
	public Context getContext() {
		return RuntimeEnvironment.getApplication();
	}

	/** Runs each public void testXxx() method in Robolectric's sandbox. */
	public static class Runner extends RobolectricTestRunner {
		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected List<FrameworkMethod> computeTestMethods() {
			return testMethods(getTestClass().getJavaClass());
		}

		@Override
		protected HelperTestRunner getHelperTestRunner(Class<?> bootstrappedTestClass) throws InitializationError {
			return new RobolectricTestRunner.HelperTestRunner(bootstrappedTestClass) {
				@Override
				protected List<FrameworkMethod> computeTestMethods() {
					return testMethods(getTestClass().getJavaClass());
				}
			};
		}

		private static List<FrameworkMethod> testMethods(Class<?> testClass) {
			List<FrameworkMethod> methods = new ArrayList<>();
			for (Method method : testClass.getMethods()) {
				if (method.getName().startsWith("test") && method.getParameterCount() == 0
						&& method.getReturnType() == void.class && Modifier.isPublic(method.getModifiers()))
					methods.add(new FrameworkMethod(method));
			}
			return methods;
		}
	}
}
