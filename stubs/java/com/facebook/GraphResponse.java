/* Stand-in for the Facebook SDK's GraphResponse (a sign-in service, not rebuilt): carries nothing, the answer is
   the JSONObject given beside it. */
package com.facebook;

public class GraphResponse {
    GraphResponse() {
    }
}
