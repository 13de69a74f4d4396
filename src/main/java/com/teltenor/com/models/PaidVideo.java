/*
 * Plain holder for a paid video's record, every field a String. The eleven-argument constructor
 * fills all payment fields but leaves cast_id and cast_name null. The no-argument constructor
 * leaves every field null, and only the cast pair has setters, so a cast entry is built empty and
 * then given just those two values. Amounts, coupon and total stay strings exactly as passed;
 * nothing here parses, checks or adds them.
 */
package com.teltenor.com.models;

/**
 * A pay-per-view video the user paid for. SingleVideoPage also uses it for a cast entry, with only
 * the cast id and name set.
 */
public class PaidVideo {
    private String admin_video_id, picture, title, amount, date, coupon_amt, total_amt, video_status,
            currency, usertype, subscriptiontype;
    /**
     * Neither constructor sets these; they stay null until setCast_id and setCast_name are called.
     */
    private String cast_id, cast_name;

    /**
     * Leaves every field null; the cast setters are the only way to fill an instance built this
     * way.
     */
    public PaidVideo() {
    }

    /**
     * The date and every amount are kept as the given strings, so any formatting or currency
     * handling is up to the caller.
     */
    public PaidVideo(String admin_video_id, String picture, String title, String amount, String date, String coupon_amt,
                     String total_amt, String video_status, String currency, String usertype, String subscriptiontype) {
        this.admin_video_id = admin_video_id;
        this.picture = picture;
        this.title = title;
        this.amount = amount;
        this.date = date;
        this.coupon_amt = coupon_amt;
        this.total_amt = total_amt;
        this.video_status = video_status;
        this.currency = currency;
        this.usertype = usertype;
        this.subscriptiontype = subscriptiontype;
    }

    public String getAdmin_video_id() {
        return admin_video_id;
    }

    public String getPicture() {
        return picture;
    }

    public String getTitle() {
        return title;
    }

    public String getAmount() {
        return amount;
    }

    public String getDate() {
        return date;
    }

    public String getCoupon_amt() {
        return coupon_amt;
    }

    public String getTotal_amt() {
        return total_amt;
    }

    public String getCurrency() {
        return currency;
    }

    public String getUsertype() {
        return usertype;
    }

    public String getSubscriptiontype() {
        return subscriptiontype;
    }

    public String getCast_id() {
        return cast_id;
    }

    public void setCast_id(String cast_id) {
        this.cast_id = cast_id;
    }

    public String getCast_name() {
        return cast_name;
    }

    public void setCast_name(String cast_name) {
        this.cast_name = cast_name;
    }
}
