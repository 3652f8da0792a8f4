/*
 * Callback type taking an Exception, as used by OnError.
 */
package nkn;

public interface OnErrorFunc
{
    
    void onError(Exception err);
    
}
