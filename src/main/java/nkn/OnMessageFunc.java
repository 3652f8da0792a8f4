/*
 * Callback type taking a Message, as used by OnMessage.
 */
package nkn;

public interface OnMessageFunc
{
    
    void onMessage(Message msg);
    
}
