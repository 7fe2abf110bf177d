// Stand-in for DSBridge's CompletionHandler (wendu.dsbridge.CompletionHandler), not served here:
// how an asynchronous bridge method answers the page.
package wendu.dsbridge;

public interface CompletionHandler<T> {
    void complete(T retValue);
}
