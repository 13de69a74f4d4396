/*
 * Shows subscription plans as cards in a RecyclerView hosted by MyPlansActivity. Each card's
 * colour and its pay, cancel, enable and auto controls are chosen from the plan's status,
 * ownership, cancelled status and amounts. Cancel first opens a confirmation dialog
 * (delete_confirmation), which then runs getSubscriptioncancel; enable runs enable_payment
 * directly. Both tasks post the user's stored ID and token and handle the reply the same way. On
 * success they recreate the activity; on the listed error codes they reset login_type and restart
 * at Login with the task cleared.
 */
package com.teltenor.com.ui.adapters;

import android.annotation.SuppressLint;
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

public class MySubscriptionAdapter extends RecyclerView.Adapter<MySubscriptionAdapter.ViewHolder>{
    private LayoutInflater inflater;
    /**
     * Typed as MyPlansActivity rather than Context so the request callbacks can call recreate() on
     * it.
     */
    private MyPlansActivity context;
    /**
     * Held by reference, not copied, so changes the caller makes to this list show up on later
     * binds and in getItemCount.
     */
    private List<Subscription> subscriptions;


    public MySubscriptionAdapter(MyPlansActivity context, List<Subscription> subscriptions) {
        this.context = context;
        this.subscriptions = subscriptions;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public MySubscriptionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.view_subscription, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        Subscription thisSubscription = subscriptions.get(position);
        if (thisSubscription != null) {

            // getStatus() must be non-null or equals throws; only the exact string "1" selects the
            // accent background and red pay button, any other value selects the primary colours.
            if(thisSubscription.getStatus().equals("1")) {
                holder.card.setBackgroundColor(ContextCompat.getColor(context, R.color.colorAccent));
                holder.pay.setBackground(ContextCompat.getDrawable(context, R.drawable.button_red));
            }
            else {
                holder.card.setBackgroundColor(ContextCompat.getColor(context, R.color.colorPrimary));
                holder.pay.setBackground(ContextCompat.getDrawable(context, R.drawable.button_black));
            }

            holder.title.setText(thisSubscription.getTitle());
            holder.price.setText(thisSubscription.getAmount());
            holder.months.setText(thisSubscription.getMonths());
            holder.description.setText(thisSubscription.getDescription());
            holder.accounts.setText(thisSubscription.getAccounts());
            holder.expires.setText(thisSubscription.getExpires());

            // Owned plans hide pay and show the coupon and paid amounts, each prefixed with a
            // localized label and " $ ".
            if (thisSubscription.isMine()) {
                holder.pay.setVisibility(View.GONE);
                holder.coupon_amt.setVisibility(View.VISIBLE);
                holder.paid_amt.setVisibility(View.VISIBLE);
                holder.coupon_amt.setText(context.getString(R.string.coupon_amount) +" $ "+thisSubscription.getCoupon_amt());
                holder.paid_amt.setText(context.getString(R.string.you_paid) +" $ "+ thisSubscription.getTotal_amt());
                // Compares the amount with the currency followed by "0.00", ignoring case; for
                // example currency "$" makes "$0.00" match, which hides cancel, pay and enable.
                if(thisSubscription.getAmount().equalsIgnoreCase(thisSubscription.getCurrency()+"0.00")){

                    holder.cancel.setVisibility(View.GONE);
                    holder.pay.setVisibility(View.GONE);
                    holder.enable.setVisibility(View.GONE);
                    if(thisSubscription.getActive_plan().equalsIgnoreCase("1")){
                        holder.auto.setVisibility(View.VISIBLE);
                    }else{
                        holder.auto.setVisibility(View.GONE);
                    }

                }else{
                    holder.cancel.setVisibility(View.VISIBLE);
                }
            }
            else {
                holder.coupon_amt.setVisibility(View.GONE);
                holder.paid_amt.setVisibility(View.GONE);
                holder.pay.setVisibility(View.VISIBLE);
                holder.cancel.setVisibility(View.GONE);
                holder.enable.setVisibility(View.GONE);
            }
            // This sets auto again, and the block further down sets it a final time; the
            // visibility a card ends with comes from that last block.
            if(thisSubscription.getActive_plan().equalsIgnoreCase("1")){
                holder.auto.setVisibility(View.VISIBLE);
            }else{
                holder.auto.setVisibility(View.GONE);
            }

            // The listener does not capture the subscription; the cancel request identifies only
            // the user, through the stored ID and token.
            holder.cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                     delete_confirmation();
                }
            });

            // Runs after the block above, so for owned plans the cancel and enable visibility
            // chosen here is what remains on screen.
            if (thisSubscription.isMine()) {
                holder.coupon_amt.setVisibility(View.VISIBLE);
                holder.paid_amt.setVisibility(View.VISIBLE);
                // Cancelled status "0" keeps enable hidden. A total of exactly "0.00" then hides
                // all three buttons, any other total shows cancel. Any other cancelled status
                // shows enable in place of cancel.
                if(thisSubscription.getCancelled_status().equals("0")) {
                    if(thisSubscription.getTotal_amt().equalsIgnoreCase("0.00")){
                        holder.cancel.setVisibility(View.GONE);
                        holder.pay.setVisibility(View.GONE);
                        holder.enable.setVisibility(View.GONE);
                    }else {
                        holder.cancel.setVisibility(View.VISIBLE);
                        holder.enable.setVisibility(View.GONE);
                    }
                }
                else{
                    holder.cancel.setVisibility(View.GONE);
                    holder.enable.setVisibility(View.VISIBLE);
                }

            }
            // Final decision on auto: a null original amount throws NullPointerException and a
            // non-numeric one throws NumberFormatException. For example "0.00" parses to 0.0 and
            // hides auto whatever active_plan says, while "9.99" shows it only when active_plan is
            // "1".
            if(!(Double.parseDouble(thisSubscription.getOriginalAmount()) == 0.00)) {
                if (thisSubscription.getActive_plan().equalsIgnoreCase("1")) {
                    holder.auto.setVisibility(View.VISIBLE);
                } else {
                    holder.auto.setVisibility(View.GONE);
                }
            }
            else{
                holder.auto.setVisibility(View.GONE);
            }

            // Like cancel, enable sends no subscription data, only the user's stored credentials.
            holder.enable.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    enable_payment();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return subscriptions.size();
    }

    /**
     * Looks up every child view once, when the holder is created, so binding only sets values on
     * the cached references.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public LinearLayout card;
        public TextView title;
        public TextView price;
        public TextView months;
        public TextView description;
        public TextView accounts;
        public TextView expires;
        public TextView paid_amt;
        public TextView coupon_amt;

        public Button pay;
        public Button cancel;
        public Button enable;
        FrameLayout auto;


        public ViewHolder(View v) {
            super(v);
            card = (LinearLayout) v.findViewById(R.id.background);
            title = (TextView) v.findViewById(R.id.title);
            description = (TextView) v.findViewById(R.id.description);
            price = (TextView) v.findViewById(R.id.price);
            months = (TextView) v.findViewById(R.id.months);
            accounts = (TextView) v.findViewById(R.id.accounts);
            expires = (TextView) v.findViewById(R.id.expires);
            pay = (Button) v.findViewById(R.id.pay);
            // The cancel button is the view with id pause in view_subscription.
            cancel =(Button) v.findViewById(R.id.pause);
            enable = (Button)v.findViewById(R.id.enable);
            auto =(FrameLayout) v.findViewById(R.id.auto);
            paid_amt =(TextView)v.findViewById(R.id.paid_amt);
            coupon_amt =(TextView)v.findViewById(R.id.coupon_amt);

        }
    }
    /**
     * Posts the cancel request off the main thread and handles the reply on it; it is reached only
     * through the accept button of delete_confirmation.
     */
    private void getSubscriptioncancel(){

        // The anonymous task keeps a reference to the adapter and its activity; the annotation
        // silences the lint warning about that.
        @SuppressLint("StaticFieldLeak")
        AsyncTask<JSONObject, JSONObject, JSONObject> asyncTask = new AsyncTask<JSONObject, JSONObject, JSONObject>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected JSONObject doInBackground(JSONObject... params) {
                try {
                    PostHelper postHelper = new PostHelper(context);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", SharedPref.getKey(context, "ID"));
                    jsonObject.put("token", SharedPref.getKey(context, "TOKEN"));
                    // A JSONException or IOException is printed and the task returns null, which
                    // onPostExecute reports as a connection timeout.
                    return postHelper.Post("https://panel.videoapp.example/userApi/cancel/subscription", jsonObject.toString());
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject response) {
                super.onPostExecute(response);
                if(response != null){
                    Log.e("Response",response.toString());
                    // Success is read as the string value of "success", so both a boolean true and
                    // the text "true" match.
                    if(response.optString("success").equalsIgnoreCase("true")){
                        UIUtils.showToastMsg(context,response.optString("message"));
                      // Recreating the activity reloads the plan list so the cards show the new
                      // state.
                      context.recreate();


                    }
                    else{
                        UIUtils.showToastMsg(context,response.optString("error_messages"));
                        // These error codes mean the session is no longer valid
                        switch (response.optInt("error_code")){

                            case 3000:
                            case 133:
                            case 103:
                            case 104:
                            case 905:
                            case 111:
                                Intent login_intent = new Intent(context,Login.class);
                                // CLEAR_TASK together with NEW_TASK clears the current task, so
                                // Back cannot return to the plans screen after the redirect to
                                // Login.
                                login_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |Intent.FLAG_ACTIVITY_NEW_TASK);
                                login_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // Overwrites the stored login_type with an empty string before
                                // Login starts.
                                SharedPref.putKey(context,"login_type","");
                                context.startActivity(login_intent);
                                break;

                        }
                    }

                }else{
                    UIUtils.showToast(context,R.string.con_timeout);
                }

            }
        };
        asyncTask.execute();
    }


    /**
     * Same flow and reply handling as getSubscriptioncancel but against the auto-renewal enable
     * endpoint, and with no confirmation step.
     */
    private void enable_payment(){

        @SuppressLint("StaticFieldLeak")
        AsyncTask<JSONObject, JSONObject, JSONObject> asyncTask1 = new AsyncTask<JSONObject, JSONObject, JSONObject>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected JSONObject doInBackground(JSONObject... params) {
                try {
                    PostHelper postHelper = new PostHelper(context);
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("id", SharedPref.getKey(context, "ID"));
                    jsonObject.put("token", SharedPref.getKey(context, "TOKEN"));
                    return postHelper.Post("https://panel.videoapp.example/userApi/autorenewal/enable", jsonObject.toString());
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject response) {
                super.onPostExecute(response);
                if(response != null){
                    Log.e("Response",response.toString());
                    if(response.optString("success").equalsIgnoreCase("true")){
                        UIUtils.showToastMsg(context,response.optString("message"));
                        context.recreate();


                    }
                    else{
                        UIUtils.showToastMsg(context,response.optString("error_messages"));
                        // These error codes mean the session is no longer valid
                        switch (response.optInt("error_code")){

                            case 3000:
                            case 133:
                            case 103:
                            case 104:
                            case 905:
                            case 111:
                                Intent login_intent = new Intent(context,Login.class);
                                login_intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |Intent.FLAG_ACTIVITY_NEW_TASK);
                                login_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                SharedPref.putKey(context,"login_type","");
                                context.startActivity(login_intent);
                                break;

                        }
                    }

                }else{
                    UIUtils.showToast(context,R.string.con_timeout);
                }

            }
        };
        asyncTask1.execute();

    }

    /**
     * Builds a modal dialog that ignores Back and outside touches, so the user must tap accept or
     * decline to close it.
     */
    public void delete_confirmation(){
        View v = inflater.inflate(R.layout.dialog_confirm, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setView(v);
        builder.setCancelable(false);
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);

        TextView title = (TextView) v.findViewById(R.id.confirmation);
        TextView accept = (TextView) v.findViewById(R.id.accept);
        accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is started before the dialog closes; its result arrives later
                // through the task's onPostExecute.
                getSubscriptioncancel();
                dialog.cancel();
            }
        });
        TextView decline = (TextView) v.findViewById(R.id.cancel);
        decline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        // getWindow() is only available after create(); the transparent background lets the
        // layout's own shape show without the default dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.show();
    }
}
