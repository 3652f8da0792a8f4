/*
 * Contract for an error that carries an integer code and a message string.
 */
package nkn;

public abstract
interface ErrorWithCode {
    public abstract int code();
    public abstract String error();
}
