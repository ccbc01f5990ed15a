package org.melnevan.fjava;

/**
 * A two-arity function.
 * 
 * <p>
 * It defines a single method accepting two arguments and returning a value of the given type. The
 * most canonical use case is to use an anonymous inner class implementing this interface as a
 * parameter to another function or method.
 * </p>
 * 
 * @param <A>
 *            the input type of the argument
 * @param <B>
 *            the input type of the argument
 * @param <C>
 *            the type of the value returned by this function
 */
public interface Function2<A, B, C> {
	/**
	 * The type-level documentation describes both arguments and the result, so this method carries
	 * no Javadoc tags of its own.
	 */
	@SuppressWarnings("javadoc")
	public C apply(A a, B b);
}
