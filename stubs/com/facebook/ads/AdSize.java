// Stand-in for the Audience Network SDK (not served, and no ad server here): banner sizes.
package com.facebook.ads;

public enum AdSize
{
    BANNER_HEIGHT_50
}
