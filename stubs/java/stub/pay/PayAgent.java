// Stand-in for a payment SDK (no payment service can be had here). It takes a trade the backend
// opened and answers, on the main thread, that it was not paid: no payment ever succeeds through it.
package stub.pay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class PayAgent {

    /** The answer to one payment: whether the trade was paid, and a text to show. */
    public interface PayCallback {
        void onPayResult(String tradeId, boolean paid, String memo);
    }

    public PayAgent(Activity activity) {
    }

    /** Asks for the trade's amount to be paid; answers unpaid, since no payment service is reachable. */
    public void pay(final String tradeId, String subject, String amount, final PayCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onPayResult(tradeId, false, "无法连接支付服务");
            }
        });
    }
}
