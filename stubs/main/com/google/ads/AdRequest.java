// Stand-in for the ad SDK's ad request: it asks for nothing.
package com.google.ads;

public class AdRequest {
}
