/*
 * Binds a list of Subscription plans into cards whose colours, amounts and buttons depend on the
 * plan's status, whether it is the user's own plan, its cancelled status and its active flag. Taps
 * on pay go to an OnSubscriptionInterface listener, which gets a confirmation dialog for a zero
 * original amount and a payment dialog otherwise. Cancel opens a confirmation dialog whose accept
 * button posts a cancel request, and enable posts an auto-renewal request right away. Both
 * requests send the stored ID and TOKEN from SharedPref; on success they toast and recreate the
 * hosting PlansActivity, and for listed error codes they clear the login type and restart at
 * Login.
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
import com.teltenor.com.ui.activities.PlansActivity;
import com.teltenor.com.utils.PostHelper;
import com.teltenor.com.utils.SharedPref;
import com.teltenor.com.utils.UIUtils;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Rows use SubscriptionAdapter.ViewHolder, built in onCreateViewHolder from the view_subscription
 * layout.
 */
public class MyPlansAdapter extends RecyclerView.Adapter<SubscriptionAdapter.ViewHolder> {
    private List<Subscription> subscriptions;
    /**
     * Typed as PlansActivity because the request callbacks call recreate() on it.
     */
    private PlansActivity context;
    private LayoutInflater inflater;
    /**
     * May be null; pay taps then do nothing.
     */
    OnSubscriptionInterface listener;

    public MyPlansAdapter(PlansActivity context, List<Subscription> subscriptions) {
        this.context = context;
        this.subscriptions = subscriptions;
        // The same inflater builds both the rows and the confirmation dialog.
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public SubscriptionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.view_subscription, parent, false);
        return new SubscriptionAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SubscriptionAdapter.ViewHolder holder, int position) {
        final Subscription subscription = subscriptions.get(position);
        // A null entry skips all binding, so a recycled row keeps whatever the previous plan set
        // on it.
        if (subscription != null) {
            // Only a status of exactly "1" gets the accent card and red pay button; any other
            // value gets the primary colour and black button.
            if (subscription.getStatus().equals("1")) {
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
            if (subscription.isMine()) {
                holder.pay.setVisibility(View.GONE);
                holder.coupon_amt.setVisibility(View.VISIBLE);
                holder.paid_amt.setVisibility(View.VISIBLE);
                // Both lines prefix a literal "$" whatever the plan's currency is.
                holder.coupon_amt.setText(context.getString(R.string.coupon_amount) + "$" + subscription.getCoupon_amt());
                holder.paid_amt.setText(context.getString(R.string.total_amount) + "$" + subscription.getTotal_amt());
                // A plan counts as free when its amount is the currency followed by "0.00". For
                // example, currency "$" matches "$0.00", ignoring case. The check further down
                // compares the total without the currency prefix.
                if (subscription.getAmount().equalsIgnoreCase(subscription.getCurrency() + "0.00")){
                    holder.cancel.setVisibility(View.GONE);
                    holder.pay.setVisibility(View.GONE);
                    holder.enable.setVisibility(View.GONE);
                    if (subscription.getActive_plan().equalsIgnoreCase("1")){
                        holder.auto.setVisibility(View.VISIBLE);
                    }else {
                        holder.auto.setVisibility(View.GONE);
                    }
                }else {
                    holder.cancel.setVisibility(View.VISIBLE);
                }
            } else {
                holder.coupon_amt.setVisibility(View.GONE);
                holder.paid_amt.setVisibility(View.GONE);
                holder.pay.setVisibility(View.VISIBLE);
                holder.cancel.setVisibility(View.GONE);
                holder.enable.setVisibility(View.GONE);
            }
            // Auto-renewal visibility is set here and again further down by the same rule, so the
            // last setting decides.
            if (subscription.getActive_plan().equalsIgnoreCase("1")){
                holder.auto.setVisibility(View.VISIBLE);
            }else {
                holder.auto.setVisibility(View.GONE);
            }

            holder.pay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // An original amount that parses to zero, such as "0" or "0.00", goes to
                        // the confirmation dialog; others open the payment dialog with an empty
                        // coupon code. A non-numeric amount makes parseDouble throw
                        // NumberFormatException on the tap.
                        if (Double.parseDouble(subscription.getOriginalAmount())==0){
                            listener.showConfirmationDialog(subscription);
                        }else{
                            listener.showDialog(subscription,"");
                        }
                    }
                }
            });

            holder.cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cancel request is only sent if the user accepts the dialog.
                    delete_confirmation();
                }
            });

            // This block runs after the isMine block above and overrides the cancel, pay and enable
            // visibility set there.
            if (subscription.isMine()) {
                // Current Plan
                holder.coupon_amt.setVisibility(View.VISIBLE);
                holder.paid_amt.setVisibility(View.VISIBLE);

                // Any cancelled status other than "0" hides cancel and shows enable instead,
                // whatever the total.
                if (subscription.getCancelled_status().equals("0")) {
                    // Plan not paused
                    if (subscription.getTotal_amt().equalsIgnoreCase("0.00")) {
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
            }else {
                holder.auto.setVisibility(View.GONE);
            }

            holder.enable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    enable_payment();
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        // Has no null check, so the list passed in must not be null.
        return subscriptions.size();
    }

    public void setOnSubscriptionListener(OnSubscriptionInterface listener) {
        this.listener = listener;
    }

    /**
     * Runs the cancel request on an AsyncTask, with the network call in doInBackground and the
     * result handled on the UI thread in onPostExecute.
     */
    private void getSubscriptioncancel(){
        new AsyncTask<JSONObject, JSONObject, JSONObject>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected JSONObject doInBackground(JSONObject... param) {
                try {
                    PostHelper mPostHelper = new PostHelper(context);
                    JSONObject body = new JSONObject();
                    body.put("id", SharedPref.getKey(context, "ID"));
                    body.put("token", SharedPref.getKey(context, "TOKEN"));
                    // A JSONException or IOException is printed and the method returns null, which
                    // onPostExecute reports as a timeout.
                    return mPostHelper.Post("https://securepanel.streaming.example/userApi/cancel/subscription", body.toString());
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject json) {
                super.onPostExecute(json);
                if(json != null){
                    Log.e("Response",json.toString());
                    // optString turns a boolean true into "true", so both a boolean and a string
                    // "true" count as success.
                    if (json.optString("success").equalsIgnoreCase("true")){
                        UIUtils.showToastMsg(context,json.optString("message"));
                        // Restarts PlansActivity rather than updating this adapter's list.
                        context.recreate();
                    }
                    else{
                        UIUtils.showToastMsg(context,json.optString("error_messages"));
                        // Only these six error codes clear login_type and send the user to Login;
                        // CLEAR_TASK with NEW_TASK drops the current back stack. Any other code
                        // just shows the toast.
                        if(json.optInt("error_code") == 3000 || json.optInt("error_code") == 133|| json.optInt("error_code") == 103 || json.optInt("error_code") == 104 || json.optInt("error_code") == 905 || json.optInt("error_code") == 111){
                            Intent intent = new Intent(context, Login.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                    Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            SharedPref.putKey(context,"login_type","");
                            context.startActivity(intent);
                        }
                    }
                }
                else{

                    // A null result covers both a failed request and a null return from Post.
                    UIUtils.showToast(context,R.string.con_timeout);

                }
            }
        }.execute();
    }

   /**
    * Same request and response handling as getSubscriptioncancel, sent to the auto-renewal
    * endpoint; it runs directly from the enable tap with no confirmation.
    */
   private void enable_payment(){
       new AsyncTask<JSONObject, JSONObject, JSONObject>() {
           @Override
           protected void onPreExecute() {
               super.onPreExecute();
           }

           @Override
           protected JSONObject doInBackground(JSONObject... param) {
               try {
                   PostHelper mPostHelper = new PostHelper(context);
                   JSONObject body = new JSONObject();
                   body.put("id", SharedPref.getKey(context, "ID"));
                   body.put("token", SharedPref.getKey(context, "TOKEN"));
                   return mPostHelper.Post("https://securepanel.streaming.example/userApi/autorenewal/enable", body.toString());
               } catch (JSONException | IOException e) {
                   e.printStackTrace();
               }
               return null;
           }

           @Override
           protected void onPostExecute(JSONObject json) {
               super.onPostExecute(json);
               if(json != null){
                   Log.e("Response",json.toString());
                   if (json.optString("success").equalsIgnoreCase("true")){
                       UIUtils.showToastMsg(context,json.optString("message"));
                       context.recreate();
                   }
                   else{
                       UIUtils.showToastMsg(context,json.optString("error_messages"));
                       if(json.optInt("error_code") == 3000 || json.optInt("error_code") == 133|| json.optInt("error_code") == 103 || json.optInt("error_code") == 104 || json.optInt("error_code") == 905 || json.optInt("error_code") == 111){
                           Intent intent = new Intent(context, Login.class);
                           intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                           Intent.FLAG_ACTIVITY_NEW_TASK);
                           intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                           SharedPref.putKey(context,"login_type","");
                           context.startActivity(intent);
                       }
                   }
               }
               else{

                   UIUtils.showToast(context,R.string.con_timeout);

               }
           }
       }.execute();
   }

    /**
     * Looks up each card view by id once per holder; the cancel button is the view with id pause.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public LinearLayout card;
        public TextView title;
        public TextView price;
        public TextView months;
        public TextView description;
        public TextView accounts;
        public TextView expires;
        public Button pay;
        public Button cancel;
        public Button enable;
        FrameLayout auto;
        public TextView paid_amt;
        public TextView coupon_amt;


        public ViewHolder(View view) {
            super(view);
            card = view.findViewById(R.id.background);
            title = view.findViewById(R.id.title);
            description = view.findViewById(R.id.description);
            price = view.findViewById(R.id.price);
            months = view.findViewById(R.id.months);
            accounts = view.findViewById(R.id.accounts);
            expires = view.findViewById(R.id.expires);
            pay = view.findViewById(R.id.pay);
            cancel = view.findViewById(R.id.pause);
            enable = view.findViewById(R.id.enable);
            auto = view.findViewById(R.id.auto);
            paid_amt = view.findViewById(R.id.paid_amt);
            coupon_amt = view.findViewById(R.id.coupon_amt);
        }
    }

    /**
     * Implemented by the host to show the payment or zero-amount confirmation dialog; showDialog
     * gets an empty coupon code from this adapter.
     */
    public interface OnSubscriptionInterface {
        void showDialog(Subscription subscription, String couponcode);
        void showConfirmationDialog(Subscription subscription);
    }

    /**
     * Neither back nor a touch outside closes the dialog, so only accept or cancel dismiss it;
     * accept starts the cancel request and then closes the dialog.
     */
    public void delete_confirmation() {
        View view1 = inflater.inflate(R.layout.dialog_confirm, null);
        AlertDialog.Builder builder1 = new AlertDialog.Builder(context);
        builder1.setView(view1);
        builder1.setCancelable(false);
        final AlertDialog dialog = builder1.create();
        dialog.setCanceledOnTouchOutside(false);
        TextView confirmation = view1.findViewById(R.id.confirmation);
        TextView accept = view1.findViewById(R.id.accept);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getSubscriptioncancel();
                dialog.cancel();
            }
        });
        TextView cancel = view1.findViewById(R.id.cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.cancel();
            }
        });
        // The transparent window background lets the dialog layout's own background show instead
        // of the default frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.show();
    }

}
