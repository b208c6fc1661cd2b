// Stand-in for the Audience Network SDK (not served, and no ad server here): why an ad did not load.
package com.facebook.ads;

public class AdError
{
    private final String errorMessage;

    AdError ( String errorMessage )
    {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage ()
    {
        return errorMessage;
    }
}
