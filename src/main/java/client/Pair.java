/*
 * Holds two values fixed at creation, built through makePair.
 */
package client;

public class Pair<A, B> {
	public final A a;
	public final B b;

	private Pair(A a, B b) {
		this.a = a;
		this.b = b;
	}

	public static <A, B> Pair<A, B> makePair(A a, B b) {
		return new Pair<>(a, b);
	}
}
