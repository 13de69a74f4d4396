/*
 * Each User is bound to a tile, and the editMode flag, read when the tile is tapped, decides
 * between switching to that profile and opening the rename dialog. Switching writes the session
 * keys before sending the broadcast, then finishes the host, so the context must be an Activity.
 * Renaming runs showEditDialog, then editName: the dialog rejects a blank name, and a background
 * post sends it. On success the server's name is written back into the same User and the grid is
 * redrawn.
 */
package com.teltenor.com.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.teltenor.com.R;
import com.teltenor.com.models.User;
import com.teltenor.com.utils.CustomDialog;
import com.teltenor.com.utils.PostHelper;
import com.teltenor.com.utils.SharedPref;
import com.teltenor.com.utils.UIUtils;

import java.io.IOException;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A tile (picture, name) per profile of the account. A tap makes that profile the current one
 * (SUB_PROFILE, NAME, PROFILE_IMAGE and the "UIUpdate_event" broadcast MainActivity listens to) and
 * closes the screen; in edit mode a tap renames the profile on the server through a small dialog.
 */
public class UserGridAdapter extends RecyclerView.Adapter<UserGridAdapter.ViewHolder> {
    /**
     * Cast to Activity for finish() and showError, so it must be one.
     */
    private Context context;
    /**
     * The list is held by reference; editName changes the User objects in it.
     */
    private List<User> users;
    private boolean editMode;

    public UserGridAdapter(Context context, List<User> users) {
        this.context = context;
        this.users = users;
    }

    /**
     * The click listeners read the field at tap time, but the edit icons only change when the
     * tiles are bound again, so the caller must notify the adapter.
     */
    public void setEditMode(boolean editMode) {
        this.editMode = editMode;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.view_user, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Final, so the listener acts on this tile's profile even after the holder is reused.
        final User user = users.get(position);
        holder.name.setText(user.getName());
        Glide.with(context).load(user.getImage()).error(R.drawable.ic_profile).into(holder.image);
        holder.editIcon.setVisibility(editMode ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode) {
                    showEditDialog(user);
                } else {
                    // The keys are written before the broadcast so receivers read the new profile.
                    SharedPref.putKey(context, "SUB_PROFILE", user.getId());
                    SharedPref.putKey(context, "NAME", user.getName());
                    SharedPref.putKey(context, "PROFILE_IMAGE", user.getImage());
                    LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("UIUpdate_event"));
                    ((Activity) context).finish();
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return users.size();
    }

    private void showEditDialog(final User user) {
        // A new dialog is built for every rename.
        final CustomDialog dialog = new CustomDialog(context);
        dialog.setContentView(R.layout.dialog_edit_profile);
        final EditText name = (EditText) dialog.findViewById(R.id.profile_name_edit);
        name.setText(user.getName());
        dialog.findViewById(R.id.ignore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is trimmed, so a name of only spaces gets the required-field error and
                // the dialog stays open.
                String str_name = name.getText().toString().trim();
                if (str_name.isEmpty()) {
                    name.setError(context.getString(R.string.required_field));
                    return;
                }
                // The dialog closes before the request, so a failure is reported only by toast or
                // error.
                dialog.dismiss();
                editName(user, str_name);
            }
        });
        dialog.show();
    }

    /** Posts the new name; on success the tile shows the name the server answers. */
    private void editName(final User user, final String name) {
        new AsyncTask<JSONObject, JSONObject, JSONObject>() {
            @Override
            protected JSONObject doInBackground(JSONObject... params) {
                try {
                    JSONObject object = new JSONObject();
                    object.put("id", SharedPref.getKey(context, "ID"));
                    object.put("token", SharedPref.getKey(context, "TOKEN"));
                    // Renames the tapped profile, which need not be the current SUB_PROFILE.
                    object.put("sub_profile_id", user.getId());
                    object.put("name", name);
                    return new PostHelper(context).Post("https://api.example/userApi/edit-sub-profile", object.toString());
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONObject object) {
                super.onPostExecute(object);
                if (object == null) {
                    UIUtils.showToast(context, R.string.con_timeout);
                } else if (object.optString("success").equalsIgnoreCase("true")) {
                    // Uses the name the server returns, not the typed text; notifyDataSetChanged
                    // redraws every tile.
                    user.setName(object.optJSONObject("data").optString("name"));
                    notifyDataSetChanged();
                    UIUtils.showToastMsg(context, object.optString("message"));
                } else {
                    UIUtils.showError((Activity) context, object);
                }
            }
        }.execute();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView image, editIcon;

        public ViewHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(R.id.name);
            image = (ImageView) itemView.findViewById(R.id.image);
            editIcon = (ImageView) itemView.findViewById(R.id.edit_icon);
        }
    }
}
