/*
 * Lists saved cards as rows, each with the last four digits, a radio button for the default card
 * and a delete button that is hidden on the default row. Choosing a new default updates the Card
 * models, rebinds the previous default row so it unchecks, and posts the choice to the server.
 * Delete asks for confirmation, posts the deletion and on success calls
 * cardInterface.updateCardList so the owner can reload the list. Both requests save the token
 * returned in "data" under TOKEN.
 */
package com.teltenor.com.ui.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.teltenor.com.R;
import com.teltenor.com.models.Card;
import com.teltenor.com.ui.activities.Login;
import com.teltenor.com.ui.fragments.PaymentsFragment;
import com.teltenor.com.utils.PostHelper;
import com.teltenor.com.utils.SharedPref;
import com.teltenor.com.utils.UIUtils;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class CardAdapter extends RecyclerView.Adapter<CardAdapter.ViewHolder> {

    /**
     * Set through setCardInterface, which accepts only a PaymentsFragment, so that fragment must
     * implement CardInterface.
     */
    CardInterface cardInterface;

    public interface CardInterface {
        void updateCardList();
    }

    public void setCardInterface(PaymentsFragment cardInterface) {
        this.cardInterface = cardInterface;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView last4;
        public RadioButton isDefault;
        public ImageButton delete;

        public ViewHolder(View itemView) {
            super(itemView);

            last4 = (TextView) itemView.findViewById(R.id.last4);
            isDefault = (RadioButton) itemView.findViewById(R.id.is_default);
            delete = (ImageButton) itemView.findViewById(R.id.delete);
        }
    }

    private LayoutInflater inflater;
    private List<Card> cards;
    private FragmentActivity context;
    /**
     * lastChecked, deleteBtn and lastCheckedPos track the row shown as default. A new choice binds
     * the row at lastCheckedPos again, which unchecks its radio and shows its delete button.
     */
    private RadioButton lastChecked;
    private View deleteBtn;
    private int lastCheckedPos;
    /**
     * Static, so it is shared by every CardAdapter. It becomes false at the first default-row
     * bind, and nothing in this class sets it back to true.
     */
    public static boolean firstTime = true;

    public CardAdapter(FragmentActivity context, List<Card> cards) {
        this.context = context;
        this.cards = cards;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public CardAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = inflater.inflate(R.layout.view_card, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Binds nothing when the list is empty.
        if (cards.size() > 0) {
            final Card card = cards.get(position);
            if (card.isDefault()) {
                // Records the default row as the current choice only on the first default bind,
                // which seeds the state that later clicks compare against.
                if (firstTime) {
                    lastChecked = holder.isDefault;
                    deleteBtn = holder.delete;
                    lastCheckedPos = position;
                    firstTime = false;
                }
                holder.delete.setVisibility(View.GONE);
                holder.isDefault.setChecked(true);
            } else {
                holder.delete.setVisibility(View.VISIBLE);
                holder.isDefault.setChecked(false);
            }
            // The cardpadding string is prefixed to the last four digits.
            holder.last4.setText(context.getResources().getString(R.string.cardpadding) + card.getLast4());

            // The tag carries the bind position for the click handler below.
            holder.isDefault.setTag(position);
            holder.isDefault.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    RadioButton currentlyChecked = (RadioButton) v;
                    int pos = (int) currentlyChecked.getTag();
                    // Tapping the row that is already the default only keeps its radio checked.
                    if (lastCheckedPos == pos) {
                        holder.isDefault.setChecked(true);
                    } else if (currentlyChecked.isChecked()) {
                        holder.delete.setVisibility(View.GONE);
                        // For example, with the default at row 0 and a tap on row 2, card 2
                        // becomes the default and card 0 is unmarked.
                        cards.get(pos).setIsDefault(true);

                        // When lastCheckedPos is past the end, for example after the list shrank,
                        // the old references are dropped and no old row is rebound.
                        if (lastCheckedPos < cards.size()) {
                            cards.get(lastCheckedPos).setIsDefault(false);
                        } else {
                            lastChecked = null;
                            deleteBtn = null;
                        }

                        if (lastChecked != null && deleteBtn != null) {
                            // Rebinding the old default row runs onBindViewHolder again, which
                            // unchecks its radio and shows its delete button.
                            notifyItemChanged(lastCheckedPos);
                        }

                        lastChecked = holder.isDefault;
                        deleteBtn = holder.delete;
                        lastCheckedPos = pos;
                        // The server is told only after the local state has already switched.
                        makeDefaultCard(cards.get(pos).getId(), holder);
                    }
                }
            });

            holder.delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog message is the delete_card string followed by the card's last
                    // four digits.
                    new AlertDialog.Builder(context)
                            .setMessage(context.getString(R.string.delete_card) + " " + card.getLast4() + "?")
                            .setMessage(context.getString(R.string.delete_card) + " " + card.getLast4() + " ?")
                            .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    // Uses the holder's current adapter position, which can differ
                                    // from the position captured at bind time.
                                    deleteCard(card.getId(), holder.getAdapterPosition(), holder);
                                }
                            })
                            .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            }).create().show();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The adapter reads the caller's list directly.
        return cards.size();
    }

    /**
     * Posts card_id with the stored ID and TOKEN. On success, the token returned in data is saved
     * under the key "TOKEN".
     */
    private void makeDefaultCard(final String cardId, final ViewHolder holder) {
        AsyncTask<JSONObject, JSONObject, JSONObject> task = new AsyncTask<JSONObject, JSONObject, JSONObject>() {

            @Override
            protected JSONObject doInBackground(JSONObject... jsonObjects) {
                JSONObject data = new JSONObject();
                try {
                    data.put("id", SharedPref.getKey(context, "ID"));
                    data.put("token", SharedPref.getKey(context, "TOKEN"));
                    data.put("card_id", cardId);

                    return new PostHelper(context).Post("https://api.streamapp.example/userApi/default_card", data.toString());
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                // On success "data" supplies the refreshed token. On failure, any of the six
                // listed codes clears login_type, restarts Login in a new cleared task and
                // finishes the host activity.
                if (jsonObject != null) {
                    Log.e("Response", jsonObject.optString("success"));
                    String success = jsonObject.optString("success");
                    if (success.equals("true")) {
                        JSONObject data = jsonObject.optJSONObject("data");
                        SharedPref.putKey(context, "TOKEN", data.optString("token"));
                    } else {
                        if (jsonObject.optInt("error_code") == 3000 || jsonObject.optInt("error_code") == 133 ||
                                jsonObject.optInt("error_code") == 103 || jsonObject.optInt("error_code") == 104 ||
                                jsonObject.optInt("error_code") == 905 || jsonObject.optInt("error_code") == 111) {
                            Intent intent = new Intent(context, Login.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            SharedPref.putKey(context, "login_type", "");
                            context.startActivity(intent);
                            context.finish();
                        }
                    }
                } else {
                    // A null response means the request failed in the background and only shows
                    // the timeout toast.
                    UIUtils.showToast(context, R.string.con_timeout);
                }
            }
        };
        task.execute();
    }

    /**
     * Posts id, token, card_id and the row position. On success it calls updateCardList before
     * saving the new token. On failure it only toasts the server's message, without the Login
     * redirect used for the default change.
     */
    private void deleteCard(final String cardId, final int position, final ViewHolder holder) {
        AsyncTask<JSONObject, JSONObject, JSONObject> task = new AsyncTask<JSONObject, JSONObject, JSONObject>() {

            @Override
            protected JSONObject doInBackground(JSONObject... jsonObjects) {
                JSONObject data = new JSONObject();
                try {
                    data.put("id", SharedPref.getKey(context, "ID"));
                    data.put("token", SharedPref.getKey(context, "TOKEN"));
                    data.put("card_id", cardId);
                    data.put("position", position);

                    return new PostHelper(context).Post("https://api.streamapp.example/userApi/delete_card", data.toString());
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject jsonObject) {
                super.onPostExecute(jsonObject);
                try {
                    if (jsonObject != null) {
                        Log.e("Response", jsonObject.optString("success"));
                        String success = jsonObject.optString("success");
                        if (success.equals("true")) {
                            JSONObject data = jsonObject.optJSONObject("data");
                            cardInterface.updateCardList();
                            SharedPref.putKey(context, "TOKEN", data.optString("token"));
                        } else {
                            Toast.makeText(context, jsonObject.optString("error_messages"), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        UIUtils.showToast(context, R.string.con_timeout);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        task.execute();
    }

    private void removeAtPosition(int position) {
        try {
            cards.remove(position);
            notifyItemRemoved(position);
            notifyItemRangeChanged(position, cards.size());
            notifyDataSetChanged();
        } catch (ArrayIndexOutOfBoundsException e) {
            e.printStackTrace();
        }
    }
}
