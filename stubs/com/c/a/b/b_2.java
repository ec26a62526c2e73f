/*
 * Stand-in for xUtils 2's HttpException (shrunk name com.c.a.b.b_2; xUtils is not served):
 * the error a failed request hands to its callback.
 */
package com.c.a.b;

public class b_2 extends Exception {
    public b_2(String message, Throwable cause) {
        super(message, cause);
    }
}
