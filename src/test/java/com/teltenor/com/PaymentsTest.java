/*
 * Checks the paid videos screen and the saved cards list under MainActivity's payments drawer item
 * against the test server. The backend is changed directly with markPaid, and cards() reads the
 * server's card list, so each screen action is also checked where it lands.
 */
package com.teltenor.com;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.teltenor.com.ui.activities.MainActivity;
import com.teltenor.com.ui.activities.PaidVideoListActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Paid videos and saved payment cards. */
public class PaymentsTest extends AppTest {

    @Test
    public void paidListIsEmptyUntilAVideoIsPaid() throws Exception {
        signIn();
        PaidVideoListActivity unpaid = Robolectric.buildActivity(PaidVideoListActivity.class).setup().get();
        // Before any payment, the error layout is shown in place of a list.
        waitUntil(() -> unpaid.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);

        // A new screen is built after marking video 3 paid, because the first screen already
        // loaded its list.
        server.backend().markPaid("demo@example.com", "3");
        PaidVideoListActivity paid = Robolectric.buildActivity(PaidVideoListActivity.class).setup().get();
        waitUntil(() -> items(paid.findViewById(R.id.paidlist)) == 1);
        assertEquals("Northbound Night", shown(row(paid, R.id.paidlist, 0), R.id.title));
        assertEquals(View.GONE, paid.findViewById(R.id.error_layout).getVisibility());
    }

    @Test
    public void cardsAreListedMadeDefaultAndDeleted() throws Exception {
        signIn();
        MainActivity main = openDrawer(R.id.nav_payments);
        waitUntil(() -> items(main.findViewById(R.id.cards)) == 2);
        assertEquals("**** **** **** 4242", shown(row(main, R.id.cards, 0), R.id.last4));
        assertEquals("**** **** **** 1881", shown(row(main, R.id.cards, 1), R.id.last4));

        row(main, R.id.cards, 1).findViewById(R.id.is_default).performClick();
        // Making card 1 the default is waited for on the server, and then card 0 must have lost
        // its default flag.
        waitUntil(() -> "1".equals(cards().getJSONObject(1).getString("is_default")));
        assertEquals("0", cards().getJSONObject(0).getString("is_default"));

        row(main, R.id.cards, 0).findViewById(R.id.delete).performClick();
        // Delete asks for confirmation, and tapYes accepts it before the row goes.
        tapYes();
        waitUntil(() -> items(main.findViewById(R.id.cards)) == 1);
        assertEquals("**** **** **** 1881", shown(row(main, R.id.cards, 0), R.id.last4));
        assertEquals(1, cards().length());
    }

    /** The saved cards as the server holds them. */
    private static JSONArray cards() throws Exception {
        return post("card_details", new JSONObject()).getJSONArray("data");
    }
}
