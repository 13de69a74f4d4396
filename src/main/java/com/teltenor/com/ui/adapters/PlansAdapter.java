/*
 * Shows a list of subscription plans as cards and passes a press on a plan's pay button to a
 * listener that the host activity supplies. Binding colours each card by its status, fills in the
 * plan text, and hides the cancel, enable, expiry and payment-detail views, so the pay button is
 * the only control left shown. The adapter also holds two background requests. One cancels the
 * stored user's subscription and the other turns auto-renewal on. Each posts the saved id and
 * token and, on success, recreates the host activity. Only the confirmation dialog built here
 * starts the cancel request.
 */
package com.teltenor.com.ui.adapters;

import android.content.Context;
import android.content.Intent;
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

import com.facebook.GraphRequest;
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

public class PlansAdapter extends RecyclerView.Adapter<PlansAdapter.ViewHolder> {

    /**
     * Obtained from the activity in the constructor and used to inflate both the plan rows and the
     * confirmation dialog.
     */
    private LayoutInflater inflater;
    private List<Subscription> subscriptions;
    /**
     * Must be the live activity: the request callbacks call recreate and startActivity on it.
     */
    private MyPlansActivity context;
    /**
     * Receives pay presses. It is null until setOnSubscriptionListener is called, and while it is
     * null a press does nothing.
     */
    OnSubscriptionInterface listener;

    /**
     * Keeps the caller's list by reference, so later changes show once the caller notifies this
     * adapter.
     */
    public PlansAdapter(MyPlansActivity _context, List<Subscription> subscriptions) {
        this.context = _context;
        this.subscriptions = subscriptions;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent with false lets the parent supply layout params while RecyclerView
        // attaches the row itself.
        View convertView = inflater.inflate(R.layout.view_subscription, parent, false);

        ViewHolder vh = new ViewHolder(convertView);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, int position) {

        final Subscription subscription = subscriptions.get(position);

        if (subscription != null) {

            // Status "1" gets the accent card and the red button; any other value gets the primary
            // card and the black button. Both branches set both views, so a recycled card never
            // keeps the previous plan's colours.
            if (subscription.getStatus().equals("1")) {
                viewHolder.card.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
                viewHolder.pay.setBackground(ContextCompat.getDrawable(context, R.drawable.button_red));
            } else {
                viewHolder.card.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
                viewHolder.pay.setBackground(ContextCompat.getDrawable(context, R.drawable.button_black));
            }

            Log.d(GraphRequest.TAG, "onBindViewHolder: "+" Hi");

            viewHolder.title.setText(subscription.getTitle());
            viewHolder.price.setText(subscription.getAmount());
            viewHolder.months.setText(subscription.getMonths());
            viewHolder.description.setText(subscription.getDescription());
            viewHolder.accounts.setText(subscription.getAccounts());
            // Holders are reused, so every bind hides the same views again and forces only the pay
            // button visible.
            viewHolder.coupon_amt.setVisibility(View.GONE);
            viewHolder.paid_amt.setVisibility(View.GONE);
            viewHolder.pay.setVisibility(View.VISIBLE);
            viewHolder.cancel.setVisibility(View.GONE);
            viewHolder.enable.setVisibility(View.GONE);
            viewHolder.expires.setVisibility(View.GONE);
            viewHolder.paid_amt.setVisibility(View.GONE);

            viewHolder.pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // A plan whose original amount parses to zero, such as "0" or "0.00",
                        // skips payment and asks for confirmation. Any other number, such as
                        // "4.99", opens the payment dialog with an empty key string. Text that is
                        // not a number throws NumberFormatException inside this click handler.
                        if (Double.parseDouble(subscription.getOriginalAmount()) == 0) {
                            listener.showConfirmationDialog(subscription);
                        } else {
                            listener.showDialog(subscription, "");
                        }
                    }
                }
            });
        }

    }

    @Override
    public int getItemCount() {
        // No null check here, so the list given to the constructor must be non-null.
        return subscriptions.size();
    }

    /**
     * The click handlers read the field at press time, so a replacement listener also applies to
     * rows that are already bound.
     */
    public void setOnSubscriptionListener(OnSubscriptionInterface listener) {
        this.listener = listener;
    }

    /**
     * Implemented by the host to react to a pay press. Which method runs depends on whether the
     * plan's original amount is zero.
     */
    public interface OnSubscriptionInterface {
        void showDialog(Subscription s, String stripe_key);

        void showConfirmationDialog(Subscription subscription);
    }

    /**
     * Looks up every child view once, when the row is inflated, so binding only sets values. An id
     * that is missing from the subscription layout leaves its field null.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public TextView description;
        public TextView price;
        public TextView months;
        public TextView accounts;
        public TextView expires;
        public LinearLayout card;
        public Button pay;
        public Button cancel, enable;
        public TextView coupon_amt;
        public TextView paid_amt;
        FrameLayout auto;

        public ViewHolder(View view) {
            super(view);
            card = (LinearLayout) view.findViewById(R.id.background);
            title = (TextView) view.findViewById(R.id.title);
            description = (TextView) view.findViewById(R.id.description);
            price = (TextView) view.findViewById(R.id.price);
            months = (TextView) view.findViewById(R.id.months);
            accounts = (TextView) view.findViewById(R.id.accounts);
            expires = (TextView) view.findViewById(R.id.expires);
            pay = (Button) view.findViewById(R.id.pay);
            cancel = (Button) view.findViewById(R.id.pause);
            enable = (Button) view.findViewById(R.id.enable);
            auto = (FrameLayout) view.findViewById(R.id.auto);
            paid_amt = (TextView) view.findViewById(R.id.paid_amt);
            coupon_amt = (TextView) view.findViewById(R.id.coupon_amt);
        }
    }

    /**
     * Cancels the stored user's subscription on a worker thread and handles the reply on the main
     * thread.
     */
    private void getSubscriptioncancel() {
        new AsyncTask<JSONObject, JSONObject, JSONObject>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected JSONObject doInBackground(JSONObject... params) {
                // Stays null if building the body or the post throws, and the main-thread step
                // then reports a connection timeout.
                JSONObject responseJson = null;
                try {
                    PostHelper postHelper = new PostHelper(context);
                    JSONObject jsonObject = new JSONObject();
                    // The body carries the saved user id and session token under the keys id and
                    // token.
                    jsonObject.put("id", SharedPref.getKey(context, "ID"));
                    jsonObject.put("token", SharedPref.getKey(context, "TOKEN"));
                    responseJson = postHelper.Post("https://backend.example/userApi/cancel/subscription", jsonObject.toString());
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                return responseJson;
            }

            @Override
            protected void onPostExecute(JSONObject response) {
                super.onPostExecute(response);
                if (response != null) {
                    Log.e("Response", response.toString());
                    // Success is the string "true" in any letter case; a missing field counts as
                    // failure. Recreating the host activity runs its setup again so the screen
                    // reflects the change.
                    if (response.optString("success").equalsIgnoreCase("true")) {
                        UIUtils.showToastMsg(context, response.optString("message"));
                        context.recreate();
                    } else {
                        UIUtils.showToastMsg(context, response.optString("error_messages"));
                        // optInt gives 0 when error_code is absent or not numeric, so such replies
                        // only show the toast. Each code in this list clears the task, empties the
                        // stored login type and opens Login.
                        if (response.optInt("error_code") == 3000 || response.optInt("error_code") == 133
                                || response.optInt("error_code") == 103
                                || response.optInt("error_code") == 104
                                || response.optInt("error_code") == 905
                                || response.optInt("error_code") == 111) {
                            Intent intent = new Intent(context, Login.class);
                            // NEW_TASK together with CLEAR_TASK ends every activity in the task,
                            // so the back key cannot return to the plans screen.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            SharedPref.putKey(context, "login_type", "");
                            context.startActivity(intent);
                        }
                    }
                } else {
                    // A null response means the request threw or returned nothing, and both cases
                    // are shown as a timeout.
                    UIUtils.showToast(context, R.string.con_timeout);
                }
            }
        }.execute();
    }

    /**
     * Builds the same body and handles the reply the same way as the cancel request, but posts to
     * the auto-renewal endpoint.
     */
    private void enable_payment() {
        new AsyncTask<JSONObject, JSONObject, JSONObject>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected JSONObject doInBackground(JSONObject... params) {
                JSONObject responseJson = null;
                try {
                    PostHelper postHelper = new PostHelper(context);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", SharedPref.getKey(context, "ID"));
                    jsonObject.put("token", SharedPref.getKey(context, "TOKEN"));
                    responseJson = postHelper.Post("https://backend.example/userApi/autorenewal/enable", jsonObject.toString());
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                return responseJson;
            }

            @Override
            protected void onPostExecute(JSONObject response) {
                super.onPostExecute(response);
                if (response != null) {
                    Log.e("Response", response.toString());
                    if (response.optString("success").equalsIgnoreCase("true")) {
                        UIUtils.showToastMsg(context, response.optString("message"));
                        context.recreate();
                    } else {
                        UIUtils.showToastMsg(context, response.optString("error_messages"));
                        if (response.optInt("error_code") == 3000 || response.optInt("error_code") == 133
                                || response.optInt("error_code") == 103
                                || response.optInt("error_code") == 104
                                || response.optInt("error_code") == 905
                                || response.optInt("error_code") == 111) {
                            Intent intent = new Intent(context, Login.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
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
     * Builds a confirmation dialog from the confirm layout. Accept starts the cancel request and
     * closes the dialog; cancel only closes it.
     */
    public void delete_confirmation() {
        final AlertDialog dialog;
        View view = inflater.inflate(R.layout.dialog_confirm, null);
        AlertDialog.Builder alert = new AlertDialog.Builder(context);
        alert.setView(view);
        // Neither the back key nor a touch outside closes the dialog, so the user has to pick one
        // of the two buttons.
        alert.setCancelable(false);
        dialog = alert.create();
        dialog.setCanceledOnTouchOutside(false);

        TextView accept = view.findViewById(R.id.accept);
        TextView cancel = view.findViewById(R.id.cancel);

        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSubscriptioncancel();
                // The request runs on its own task, so closing the dialog right after it starts
                // does not stop it.
                dialog.cancel();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        // getWindow is non-null only after create, which fixes this order. The transparent window
        // leaves only the layout's own background visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
    }
}
