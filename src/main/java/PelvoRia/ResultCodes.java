/*
 * Package-private integer status codes: zero means success, one means failure.
 */
package PelvoRia;

class ResultCodes {
    static final int SUCCESS = 0;
    static final int FAILURE = 1;
}
