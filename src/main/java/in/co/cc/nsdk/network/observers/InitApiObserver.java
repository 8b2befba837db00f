package in.co.cc.nsdk.network.observers;

/**
 * Hears the init and create APIs; response is the server body (or the error text).
 */
public interface InitApiObserver extends BaseObserver {

    void onInitApi(boolean success, String response);
}
