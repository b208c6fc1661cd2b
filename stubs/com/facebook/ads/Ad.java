// Stand-in for the Audience Network SDK (not served, and no ad server here): what its ad callbacks receive.
package com.facebook.ads;

public interface Ad
{
}
