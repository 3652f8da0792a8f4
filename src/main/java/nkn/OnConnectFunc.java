/*
 * Callback type taking a Node, as used by OnConnect.
 */
package nkn;

public interface OnConnectFunc
{
    
    void onConnect(Node node);
    
}
