/* Replacement for the LiteHttp library (not served): the response handed to the listener; the callers read
   nothing from it. */
package com.litesuits.http.response;

public class Response<T> {
}
