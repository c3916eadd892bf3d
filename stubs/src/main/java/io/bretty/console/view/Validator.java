/*
 * Stand-in for io.bretty's console-view library (see AbstractView): a check of typed input.
 */
package io.bretty.console.view;

public interface Validator<T> {
	boolean isValid(T input);
}
