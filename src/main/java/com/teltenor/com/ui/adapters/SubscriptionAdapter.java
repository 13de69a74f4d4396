/*
 * Renders subscription plans for MyPlansActivity and runs the two account actions a row can
 * trigger: cancelling the subscription and re-enabling auto-renewal. onBindViewHolder colours each
 * card from its status and shows or hides the pay, cancel, enable and auto views from the plan's
 * ownership, amount, cancelled and active flags. Pay taps go to the OnSubscriptionInterface set
 * through setOnSubscriptionListener. Cancel taps go through delete_confirmation to
 * getSubscriptioncancel, and enable taps call enable_payment directly. Both requests post the
 * stored ID and TOKEN on a background AsyncTask and, on success, recreate the hosting activity.
 */
package com.teltenor.com.ui.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.teltenor.com.R;
import com.teltenor.com.models.Subscription;
import com.teltenor.com.ui.activities.Login;
import com.teltenor.com.ui.activities.MyPlansActivity;
import com.teltenor.com.utils.PostHelper;
import com.teltenor.com.utils.SharedPref;
import com.teltenor.com.utils.UIUtils;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionAdapter extends RecyclerView.Adapter<SubscriptionAdapter.ViewHolder> {

    private List<Subscription> subscriptions;
    private LayoutInflater inflater;
    /**
     * Stays null until setOnSubscriptionListener is called; while it is null, pay taps do nothing.
     */
    private OnSubscriptionInterface listener;
    /**
     * Typed as MyPlansActivity rather than Context because the request callbacks call recreate()
     * on it. It also serves as the Context for colours, dialogs, toasts and SharedPref.
     */
    private MyPlansActivity context;

    public SubscriptionAdapter(MyPlansActivity context, List<Subscription> subscriptions) {
        this.context = context;
        this.subscriptions = subscriptions;

        // Shared by row creation and the confirmation dialog in delete_confirmation.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public SubscriptionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.view_subscription, parent, false);

        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(SubscriptionAdapter.ViewHolder holder, int position) {
        final Subscription subscription = subscriptions.get(position);

        // A null entry skips all binding, so the reused holder keeps whatever the previous item
        // set.
        if (subscription != null) {
            // Both branches set the colour and the button drawable because holders are recycled. A
            // status of "1" gives the accent card with the red button; any other value gives the
            // primary card with the black button.
            if(subscription.getStatus().equals("1")) {
                holder.card.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
                holder.pay.setBackground(ContextCompat.getDrawable(context, R.drawable.button_red));
            } else {
                holder.card.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
                holder.pay.setBackground(ContextCompat.getDrawable(context, R.drawable.button_black));
            }

            holder.title.setText(subscription.getTitle());
            holder.price.setText(subscription.getAmount());
            holder.months.setText(subscription.getMonths());
            holder.description.setText(subscription.getDescription());
            holder.accounts.setText(subscription.getAccounts());
            holder.expires.setText(subscription.getExpires());

            if(subscription.isMine()) {
                holder.pay.setVisibility(View.GONE);
                holder.coupon_amt.setVisibility(View.VISIBLE);
                holder.paid_amt.setVisibility(View.VISIBLE);

                // Both amounts are prefixed with the localized label and a literal "$", whatever
                // getCurrency returns.
                holder.coupon_amt.setText(context.getString(R.string.coupon_amount) + " $ " + subscription.getCoupon_amt());
                holder.paid_amt.setText(context.getString(R.string.total_amount) + " $ " + subscription.getTotal_amt());

                // The free-plan test builds the expected text from the currency. For example,
                // currency "$" matches amount "$0.00" but not "$5.00"; a match hides all three
                // action buttons.
                if (subscription.getAmount().equalsIgnoreCase(subscription.getCurrency() + "0.00")){
                    holder.cancel.setVisibility(View.GONE);
                    holder.pay.setVisibility(View.GONE);
                    holder.enable.setVisibility(View.GONE);

                    if (subscription.getActive_plan().equalsIgnoreCase("1")){
                        holder.auto.setVisibility(View.VISIBLE);
                    } else {
                        holder.auto.setVisibility(View.GONE);
                    }

                } else {
                    holder.cancel.setVisibility(View.VISIBLE);
                }


            } else {
                // Plans the user does not own show only the pay button; this is the only path that
                // makes it visible.
                holder.coupon_amt.setVisibility(View.GONE);
                holder.paid_amt.setVisibility(View.GONE);
                holder.pay.setVisibility(View.VISIBLE);
                holder.cancel.setVisibility(View.GONE);
                holder.enable.setVisibility(View.GONE);
            }

            // Every path ends with auto visible only when getActive_plan() equals "1" ignoring
            // case, so the earlier settings in the owned branch never survive differently.
            if (subscription.getActive_plan().equalsIgnoreCase("1")){
                holder.auto.setVisibility(View.VISIBLE);
            } else {
                holder.auto.setVisibility(View.GONE);
            }

            holder.pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (listener != null) {
                        // The decision uses getOriginalAmount, not the displayed amount. "0.00"
                        // parses to 0 and routes to showConfirmationDialog, while "9.99" routes to
                        // showDialog with an empty message. A non-numeric string makes parseDouble
                        // throw NumberFormatException.
                        if (Double.parseDouble(subscription.getOriginalAmount()) == 0)
                            listener.showConfirmationDialog(subscription);
                        else listener.showDialog(subscription, "");
                    }
                }
            });

            holder.cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Cancelling always passes through a confirmation dialog; the network request
                    // starts only after the user accepts.
                    delete_confirmation();

                }
            });

            // This second pass overrides the cancel, pay and enable states set above for owned
            // plans. A cancelled_status of "0" with total "0.00" hides all three; "0" with total
            // "12.00" shows cancel only. Any other cancelled_status shows enable and hides cancel,
            // and pay stays hidden from the first pass. Unlike the earlier test, the total is
            // compared without a currency prefix.
            if (subscription.isMine()){
                holder.coupon_amt.setVisibility(View.VISIBLE);
                holder.paid_amt.setVisibility(View.VISIBLE);

                if (subscription.getCancelled_status().equals("0")){
                    if (subscription.getTotal_amt().equalsIgnoreCase("0.00")){
                        holder.cancel.setVisibility(View.GONE);
                        holder.pay.setVisibility(View.GONE);
                        holder.enable.setVisibility(View.GONE);
                    } else {
                        holder.cancel.setVisibility(View.VISIBLE);
                        holder.enable.setVisibility(View.GONE);
                    }
                } else {
                    holder.cancel.setVisibility(View.GONE);
                    holder.enable.setVisibility(View.VISIBLE);
                }

            }

            if (subscription.getActive_plan().equalsIgnoreCase("1")){
                holder.auto.setVisibility(View.VISIBLE);
            } else {
                holder.auto.setVisibility(View.GONE);
            }

            holder.enable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unlike cancel, re-enabling runs immediately with no confirmation step.
                    enable_payment();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return subscriptions.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout card;
        public TextView title;
        public TextView description;
        public TextView price;
        public TextView months;
        public TextView accounts;
        public TextView expires;
        public Button pay;
        public Button cancel;
        public Button enable;
            FrameLayout auto;
        public TextView paid_amt;
        public TextView coupon_amt;

        public ViewHolder(View itemView) {
            super(itemView);

            card = (LinearLayout) itemView.findViewById(R.id.background);
            title = (TextView) itemView.findViewById(R.id.title);
            description = (TextView) itemView.findViewById(R.id.description);
            price = (TextView) itemView.findViewById(R.id.price);
            months = (TextView) itemView.findViewById(R.id.months);
            accounts = (TextView) itemView.findViewById(R.id.accounts);
            expires = (TextView) itemView.findViewById(R.id.expires);
            pay = (Button) itemView.findViewById(R.id.pay);
            // The cancel button is the view with id pause in view_subscription.
            cancel = (Button) itemView.findViewById(R.id.pause);
            enable = (Button) itemView.findViewById(R.id.enable);
            auto = (FrameLayout) itemView.findViewById(R.id.auto);
            paid_amt = (TextView) itemView.findViewById(R.id.paid_amt);
            coupon_amt = (TextView) itemView.findViewById(R.id.coupon_amt);
        }
    }

    /**
     * Keeps one listener only; a later call replaces the earlier one.
     */
    public void setOnSubscriptionListener(OnSubscriptionInterface _listener) {
        this.listener = _listener;
    }

    /**
     * Starts the cancel request on an AsyncTask and reports the outcome on the main thread via
     * onPostExecute.
     */
    private void getSubscriptioncancel() {

        new AsyncTask<JSONObject, JSONObject, JSONObject>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected JSONObject doInBackground(JSONObject... jsonObjects) {
                try {

                    PostHelper postHelper = new PostHelper(context);

                    JSONObject object = new JSONObject();
                    object.put("id", SharedPref.getKey(context, "ID"));
                    // The body holds only the stored ID and TOKEN; nothing from the tapped row is
                    // sent.
                    object.put("token", SharedPref.getKey(context, "TOKEN"));

                    return postHelper.Post("https://securepanel.example/userApi/cancel/subscription", object.toString());

                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                // A JSON or I/O failure ends up here as null, which onPostExecute reports as a
                // connection timeout.
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);

                if (jsonObject != null) {
                    Log.e("Response", jsonObject.toString());
                    // optString turns a boolean true into "true", so both boolean and string
                    // success values pass this check.
                    if (jsonObject.optString("success").equalsIgnoreCase("true")) {
                        UIUtils.showToastMsg(context, jsonObject.optString("message"));

                        // Recreating the activity rebuilds the screen, and with it this adapter,
                        // from scratch.
                        context.recreate();

                    } else {
                        UIUtils.showToastMsg(context, jsonObject.optString("error_messages"));

                        // Session-related error codes send the user back to the login screen
                        if (jsonObject.optInt("error_code") == 3000 || jsonObject.optInt("error_code") == 133 || jsonObject.optInt("error_code") == 103 || jsonObject.optInt("error_code") == 104 || jsonObject.optInt("error_code") == 905 || jsonObject.optInt("error_code") == 111) {
                            // NEW_TASK with CLEAR_TASK starts Login in a fresh task with the
                            // earlier activities removed, after login_type has been cleared.
                            Intent intent = new Intent(context, Login.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            SharedPref.putKey(context, "login_type", "");
                            context.startActivity(intent);
                        }

                    }
                } else {
                    UIUtils.showToast(context, R.string.con_timeout);
                }
            }
        }.execute();

    }

    /**
     * Follows the same request and response handling as getSubscriptioncancel and differs only in
     * the endpoint path, so a change to one flow's handling has to be copied to the other.
     */
    private void enable_payment() {
        new AsyncTask<JSONObject, JSONObject, JSONObject>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected JSONObject doInBackground(JSONObject... jsonObjects) {
                try {

                    PostHelper postHelper = new PostHelper(context);

                    JSONObject object = new JSONObject();
                    object.put("id", SharedPref.getKey(context, "ID"));
                    object.put("token", SharedPref.getKey(context, "TOKEN"));

                    return postHelper.Post("https://securepanel.example/userApi/autorenewal/enable", object.toString());

                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);

                if (jsonObject != null) {
                    Log.e("Response", jsonObject.toString());
                    if (jsonObject.optString("success").equalsIgnoreCase("true")) {
                        UIUtils.showToastMsg(context, jsonObject.optString("message"));

                        context.recreate();

                    } else {
                        UIUtils.showToastMsg(context, jsonObject.optString("error_messages"));

                        // Session-related error codes send the user back to the login screen
                        if (jsonObject.optInt("error_code") == 3000 || jsonObject.optInt("error_code") == 133 || jsonObject.optInt("error_code") == 103 || jsonObject.optInt("error_code") == 104 || jsonObject.optInt("error_code") == 905 || jsonObject.optInt("error_code") == 111) {
                            Intent intent = new Intent(context, Login.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            SharedPref.putKey(context, "login_type", "");
                            context.startActivity(intent);
                        }

                    }
                } else {
                    UIUtils.showToast(context, R.string.con_timeout);
                }
            }
        }.execute();
    }

    public void delete_confirmation() {

        View dialogView = inflater.inflate(R.layout.dialog_confirm, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setView(dialogView);
        // Together with setCanceledOnTouchOutside below, neither the back key nor an outside tap
        // can close the dialog; only the accept or cancel view does.
        dialogBuilder.setCancelable(false);

        final AlertDialog dialog = dialogBuilder.create();
        dialog.setCanceledOnTouchOutside(false);

        TextView confirmation = (TextView) dialogView.findViewById(R.id.confirmation);

        TextView accept = (TextView) dialogView.findViewById(R.id.accept);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The request runs asynchronously, so the dialog closes at once and does not wait
                // for the server's reply.
                getSubscriptioncancel();
                dialog.cancel();
            }
        });

        TextView cancel = (TextView) dialogView.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.cancel();

            }
        });

        // Must be called after create(), once the window exists. The transparent background lets
        // the dialog_confirm layout's own shape show instead of the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();

    }

    /**
     * Lets the host activity handle payment UI. showConfirmationDialog receives plans whose
     * original amount is zero and showDialog receives all others; this adapter always passes "" as
     * msg.
     */
    public interface OnSubscriptionInterface {
        public void showDialog(Subscription s, String msg);

        public void showConfirmationDialog(Subscription s);
    }
}
