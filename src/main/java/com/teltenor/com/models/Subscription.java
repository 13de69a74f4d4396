/*
 * Builds a plan from one server JSON object, copying each key with optString, so a missing key
 * becomes an empty string instead of throwing. Every value stays a string, and several are renamed
 * on the way: months comes from "plan", accounts from "no_of_account" and status from
 * "popular_status". The mine flag is not read from the JSON; the caller passes it, and
 * PlansActivity passes true when it loaded the subscribed plans.
 */
package com.teltenor.com.models;

import org.json.JSONObject;

/**
 * A subscription plan as the server sends it. The user's own plans (mine) also carry the expiry,
 * the paid amounts and the auto-renewal state.
 */
public class Subscription {
    private String id, title, description, months, accounts, expires, currency, originalAmount, coupon_amt,
            total_amt, active_plan, cancelled_status, status;
    /**
     * Set only from the constructor argument, never from the server data.
     */
    private boolean mine;

    /**
     * object is used directly, so it must not be null; each field reads its key independently of
     * the others.
     */
    public Subscription(JSONObject object, boolean mine) {
        id = object.optString("subscription_id");
        title = object.optString("title");
        description = object.optString("description");
        months = object.optString("plan");
        accounts = object.optString("no_of_account");
        expires = object.optString("expiry_date");
        currency = object.optString("currency");
        originalAmount = object.optString("amount");
        coupon_amt = object.optString("coupon_amount");
        total_amt = object.optString("total_amount");
        active_plan = object.optString("active_plan");
        cancelled_status = object.optString("cancelled_status");
        // status holds "popular_status", not whether the plan is active; that is active_plan, with
        // cancelled_status kept apart.
        status = object.optString("popular_status");
        this.mine = mine;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getMonths() {
        return months;
    }

    public String getAccounts() {
        return accounts;
    }

    public String getExpires() {
        return expires;
    }

    public String getCurrency() {
        return currency;
    }

    /** The price as shown, currency first, e.g. "$9.99". */
    public String getAmount() {
        // Plain string concatenation with no separator, rounding or formatting; if the currency
        // key is missing the result is just the amount.
        return currency + originalAmount;
    }

    public String getOriginalAmount() {
        return originalAmount;
    }

    public String getCoupon_amt() {
        return coupon_amt;
    }

    public String getTotal_amt() {
        return total_amt;
    }

    public String getActive_plan() {
        return active_plan;
    }

    public String getCancelled_status() {
        return cancelled_status;
    }

    public String getStatus() {
        return status;
    }

    public boolean isMine() {
        return mine;
    }
}
