// Stand-in for the Facebook Audience Network SDK's AdError (no ad network here); only what the app
// uses.
package com.facebook.ads;

public class AdError {
}
