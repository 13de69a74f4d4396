/*
 * Runs PlansActivity and MyPlansActivity under Robolectric with intents carrying a title and a
 * type, 1 with PlansActivity and 2 with MyPlansActivity, and checks subscribing, cancelling,
 * renewing and the PayPal checkout. open builds a screen and waits for plan rows; checkout taps a
 * paid plan, sets up PaypalActivity from the intent that was started and waits for the server's
 * checkout page. PaypalActivity's result is handed back to PlansActivity with receiveResult so the
 * toast it then shows can be read. myPlans reads the server's subscriptions to check that each
 * action reached it.
 */
package com.teltenor.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.teltenor.com.ui.activities.MyPlansActivity;
import com.teltenor.com.ui.activities.PaypalActivity;
import com.teltenor.com.ui.activities.PlansActivity;

import java.time.Duration;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Plans, my plans and the PayPal checkout. */
public class PlansTest extends AppTest {

    @Test
    public void freePlanSubscribesAfterConfirmAndPaidPlanOpensPaypal() throws Exception {
        signIn();
        PlansActivity plans = open(PlansActivity.class, 1).get();
        // Row 0 is the free Trial plan, which asks for confirmation instead of opening PayPal.
        assertEquals("Trial", shown(row(plans, 0), R.id.title));

        row(plans, 0).findViewById(R.id.pay).performClick();
        assertEquals("Subscribe to Trial?", latestDialogMessage());
        tapYes();
        waitUntil(() -> "You are subscribed to Trial".equals(toast()));
        // The server's first subscribed plan is checked as well, so the toast alone cannot pass
        // the test.
        assertEquals("Trial", myPlans().getJSONObject(0).getString("title"));

        // Row 1 is a paid plan; it must start PaypalActivity with subscription id 2 instead of
        // subscribing at once.
        row(plans, 1).findViewById(R.id.pay).performClick();
        Intent paypal = nextStarted(plans);
        assertEquals(PaypalActivity.class.getName(), paypal.getComponent().getClassName());
        assertEquals("2", paypal.getStringExtra(PaypalActivity.SUBSCRIPTION_ID));
    }

    @Test
    public void myPlanIsListedCancelledAndRenewedAgain() throws Exception {
        signIn();
        // Plan 2 is marked paid on the backend directly, so My Plans can list it with no checkout.
        server.backend().markPlanPaid("demo@example.com", "2");
        ActivityController<MyPlansActivity> controller = open(MyPlansActivity.class, 2);
        assertEquals("Standard", shown(row(controller.get(), 0), R.id.title));

        row(controller.get(), 0).findViewById(R.id.pause).performClick();
        // The cancel dialog is confirmed through its own accept button.
        ShadowDialog.getLatestDialog().findViewById(R.id.accept).performClick();
        // The wait also needs rows, so the rows read below come from the list shown after the
        // change.
        waitUntil(() -> "Auto-renewal cancelled".equals(toast()) && items(controller.get().findViewById(R.id.plans)) > 0);
        assertEquals("1", myPlans().getJSONObject(0).getString("cancelled_status"));
        // Once auto-renewal is cancelled, the row offers enable and hides auto.
        assertEquals(View.VISIBLE, row(controller.get(), 0).findViewById(R.id.enable).getVisibility());
        assertEquals(View.GONE, row(controller.get(), 0).findViewById(R.id.auto).getVisibility());

        row(controller.get(), 0).findViewById(R.id.enable).performClick();
        waitUntil(() -> "Auto-renewal enabled".equals(toast()) && items(controller.get().findViewById(R.id.plans)) > 0);
        assertEquals("0", myPlans().getJSONObject(0).getString("cancelled_status"));
        assertEquals(View.VISIBLE, row(controller.get(), 0).findViewById(R.id.pause).getVisibility());
        assertEquals(View.VISIBLE, row(controller.get(), 0).findViewById(R.id.auto).getVisibility());
    }

    @Test
    public void paypalOpensServerCheckoutAndLeavingShowsCancelled() throws Exception {
        signIn();
        PlansActivity plans = open(PlansActivity.class, 1).get();
        PaypalActivity paypal = checkout(plans, 1);
        // The checkout URL carries subscription 2 and user 1, the paid plan tapped and the
        // signed-in user.
        assertEquals(server.baseUrl() + "/paypal/checkout?subscription_id=2&user_id=1",
                shadowOf((WebView) paypal.findViewById(R.id.paypalwebView)).getLastLoadedUrl());

        // Leaving by back needs the confirm dialog accepted before the activity finishes.
        paypal.onBackPressed();
        tapYes();
        waitUntil(paypal::isFinishing);
        ShadowActivity result = shadowOf(paypal);
        assertEquals(300, result.getResultCode());
        assertEquals(PaypalActivity.PAYMENT_CANCELLED_BY_USER,
                result.getResultIntent().getIntExtra(PaypalActivity.PAYMENT_STATUS_CODE, -1));
        // receiveResult feeds PaypalActivity's result back to PlansActivity, which turns it into
        // the toast read next.
        shadowOf(plans).receiveResult(paypal.getIntent(), result.getResultCode(), result.getResultIntent());
        assertEquals("Payment cancelled: nothing was paid", toast());
    }

    @Test
    public void paypalTimeOutShowsNotCompleted() throws Exception {
        signIn();
        PlansActivity plans = open(PlansActivity.class, 1).get();
        PaypalActivity paypal = checkout(plans, 2);
        WebView web = paypal.findViewById(R.id.paypalwebView);
        // Reporting progress 100 marks the page as loaded before time is run forward.
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        // Idling the main looper's clock by 301 seconds runs any timer due in that span, which
        // here must end in the Time out toast.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(301));
        assertEquals("Time out", toast());
        assertTrue(paypal.isFinishing());
        shadowOf(plans).receiveResult(paypal.getIntent(), shadowOf(paypal).getResultCode(), shadowOf(paypal).getResultIntent());
        assertEquals("Payment not completed: nothing was paid", toast());
    }

    /** Taps pay on a paid plan and opens the PayPal screen it asked for, once the server's checkout page loads. */
    private static PaypalActivity checkout(PlansActivity plans, int position) throws Exception {
        row(plans, position).findViewById(R.id.pay).performClick();
        PaypalActivity paypal = Robolectric.buildActivity(PaypalActivity.class, nextStarted(plans)).setup().get();
        WebView web = paypal.findViewById(R.id.paypalwebView);
        // Waiting for a /paypal/ URL skips any earlier load, so callers see the server's checkout
        // page.
        waitUntil(() -> shadowOf(web).getLastLoadedUrl().contains("/paypal/"));
        return paypal;
    }

    /**
     * Builds the given plans screen with title and type extras and returns it once its list has
     * rows.
     */
    private <T extends PlansActivity> ActivityController<T> open(Class<T> screen, int type) throws Exception {
        // The bound T extends PlansActivity lets MyPlansActivity be passed too, so it must be a
        // subclass.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("title", "Plans").putExtra("type", type);
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        waitUntil(() -> items(controller.get().findViewById(R.id.plans)) > 0);
        return controller;
    }

    /** The user's plans as the server holds them. */
    private static JSONArray myPlans() throws Exception {
        return post("subscribedPlans", new JSONObject()).getJSONArray("data");
    }

    /**
     * Reads the text of the latest dialog's android.R.id.message view, where an AlertDialog shows
     * its message.
     */
    private static String latestDialogMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /**
     * Shortcut for a row of R.id.plans, the list both screens use.
     */
    private static View row(Activity activity, int position) {
        return row(activity, R.id.plans, position);
    }
}
