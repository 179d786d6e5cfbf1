// Stand-in for the Facebook Audience Network SDK's Ad (no ad network here); only what the app uses.
package com.facebook.ads;

public interface Ad {
}
