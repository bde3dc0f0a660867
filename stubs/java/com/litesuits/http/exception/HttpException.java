/* Replacement for the LiteHttp library (not served): the failure of a request, wrapping its cause. */
package com.litesuits.http.exception;

public class HttpException extends Exception {

    public HttpException(Throwable cause) {
        super(cause);
    }
}
