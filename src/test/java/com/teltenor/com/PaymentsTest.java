package com.teltenor.com;

import static com.teltenor.com.PlansTest.row;
import static com.teltenor.com.PlansTest.shown;
import static org.junit.Assert.assertEquals;

import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.teltenor.com.ui.activities.MainActivity;
import com.teltenor.com.ui.activities.PaidVideoListActivity;
import com.teltenor.com.utils.PostHelper;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** J21 paid videos, J22 saved payment cards. */
public class PaymentsTest extends AppTest {

    @Test
    public void paidListIsEmptyUntilAVideoIsPaid() throws Exception {
        signIn();
        PaidVideoListActivity unpaid = Robolectric.buildActivity(PaidVideoListActivity.class).setup().get();
        waitUntil(() -> unpaid.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);

        server.backend().markPaid("demo@example.com", "3");
        PaidVideoListActivity paid = Robolectric.buildActivity(PaidVideoListActivity.class).setup().get();
        waitUntil(() -> ((RecyclerView) paid.findViewById(R.id.paidlist)).getAdapter().getItemCount() == 1);
        assertEquals("Northbound Night", shown(row(paid, R.id.paidlist, 0), R.id.title));
        assertEquals(View.GONE, paid.findViewById(R.id.error_layout).getVisibility());
    }

    @Test
    public void cardsAreListedMadeDefaultAndDeleted() throws Exception {
        JSONObject user = signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_payments, 0);
        waitUntil(() -> cardCount(main) == 2);
        assertEquals("**** **** **** 4242", shown(row(main, R.id.cards, 0), R.id.last4));
        assertEquals("**** **** **** 1881", shown(row(main, R.id.cards, 1), R.id.last4));

        row(main, R.id.cards, 1).findViewById(R.id.is_default).performClick();
        waitUntil(() -> "1".equals(cards(user).getJSONObject(1).getString("is_default")));
        assertEquals("0", cards(user).getJSONObject(0).getString("is_default"));

        row(main, R.id.cards, 0).findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitUntil(() -> cardCount(main) == 1);
        assertEquals("**** **** **** 1881", shown(row(main, R.id.cards, 0), R.id.last4));
        assertEquals(1, cards(user).length());
    }

    private static int cardCount(MainActivity main) {
        RecyclerView.Adapter adapter = ((RecyclerView) main.findViewById(R.id.cards)).getAdapter();
        return adapter == null ? 0 : adapter.getItemCount();
    }

    /** The saved cards as the server holds them. */
    private static JSONArray cards(JSONObject user) throws Exception {
        JSONObject body = new JSONObject().put("id", user.getString("id")).put("token", user.getString("token"));
        return new PostHelper(RuntimeEnvironment.getApplication())
                .Post("https://api.example/userApi/card_details", body.toString()).getJSONArray("data");
    }
}
