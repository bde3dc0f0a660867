/* Replacement for the LiteHttp library (not served): the JSON convertor handed to the config; only string
   requests are made here, so it converts nothing. */
package com.litesuits.http.data;

public class GsonImpl {
}
