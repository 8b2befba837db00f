/*
 * Wraps a billing response code with a message that always carries IabHelper's description of that
 * code, and judges success by comparing the code with IabHelper's OK constant.
 */
package in.co.cc.nsdk.subscription.util;

/**
 * Outcome of a billing operation: a response code (0 = OK, other values are failures) and a
 * message.
 */
public class IabResult {
    private final int mResponse;
    private final String mMessage;

    public IabResult(int response, String message) {
        mResponse = response;
        String desc = IabHelper.getResponseDesc(response);
        // A null or blank message becomes the description alone; otherwise the description is
        // appended, so "Query failed" becomes "Query failed (response: <description>)".
        mMessage = (message == null || message.trim().isEmpty()) ? desc : message + " (response: " + desc + ")";
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "IabResult: " + mMessage;
    }
}
