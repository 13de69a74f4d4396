/*
 * Shows the signed-in user's profile and lets the user edit it. onCreateView reads the stored ID
 * and TOKEN, binds the views and, when online, runs ProfileLoad, which fetches the details and
 * fills the display fields and picture. The edit button switches between the display layout and
 * the edit layout through changeLayout and isEditMode. In edit mode, a tap on the picture opens a
 * gallery picker, and onActivityResult stores the picked file path in path. The second tap
 * validates the fields and posts a multipart update, and on success it runs ProfileLoad again to
 * refresh the shown values.
 */
package com.teltenor.com.ui.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.teltenor.com.R;
import com.teltenor.com.ui.activities.ChangePassword;
import com.teltenor.com.ui.activities.Login;
import com.teltenor.com.ui.activities.MainActivity;
import com.teltenor.com.ui.activities.MyPlansActivity;
import com.teltenor.com.utils.ConnectionHelper;
import com.teltenor.com.utils.GetHelper;
import com.teltenor.com.utils.SharedPref;
import com.teltenor.com.utils.SingleTon;
import com.teltenor.com.utils.UIUtils;
import com.teltenor.com.utils.URLUtils;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.io.IOException;
import java.util.Calendar;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Profile extends Fragment {
    private TextView tFName, tEmail, tPhone,tEmailId;
    private EditText edtFName, edtEmail, edtPhone;
    private LinearLayout editFieldLayout, showFieldLayout;
    /**
     * True while the display layout is shown, so the next tap on the edit button opens the edit
     * layout. False while editing, so the next tap validates and saves. The save callback sets it
     * back to true only when the server reports success, so a failed save leaves the user in edit
     * mode.
     */
    private Boolean changeLayout = true;
    private ProgressBar progressBar;
    private RelativeLayout errorLayout;
    private ScrollView showLayout;
    private CircularImageView proImage;
    private static final int IMAGE_REQUEST_CODE = 100;
    private static final int CAMERA_REQUEST = 1000;
    /**
     * Local file path of the picture to upload. While it is empty, the update request goes out
     * with text parts only; onActivityResult fills it from a gallery pick.
     */
    private String path = "";
    /**
     * Decides whether tapping the picture opens the gallery or the full-size view.
     */
    private boolean isEditMode;
    private String user_id = "", user_token = "";
    /**
     * Multipart body of the update request, created anew in each save's background task before any
     * part is added.
     */
    private MultipartEntity entityBuilder;
    /**
     * Picture URL from the latest successful ProfileLoad, which showImageLayout displays full
     * size.
     */
    private String imageUrl;
    /**
     * Builds a name from the current time in milliseconds, e.g. 12345 gives "IMG_12345.jpg"; two
     * calls in the same millisecond give the same name.
     */
    public static String getUniqueImageFileName() {
        return "IMG_" + Calendar.getInstance().getTimeInMillis() + ".jpg";
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so the fragment receives onCreateOptionsMenu; without it the profile menu with
        // the My Plans item is not added.
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootview = inflater.inflate(R.layout.activity_profile, container, false);
        // The toolbar belongs to the host activity, so its title is replaced here and the
        // activity's static title view is hidden while this fragment is shown.
        Toolbar toolbar = (Toolbar) getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.profile));
        MainActivity.title.setVisibility(View.GONE);
        // Read once per view creation; both ProfileLoad's query and the update request send these
        // two values to the server.
        user_id = SharedPref.getKey(getActivity(), "ID");
        user_token = SharedPref.getKey(getActivity(), "TOKEN");
        showLayout =  rootview.findViewById(R.id.full_layout);
        errorLayout = rootview.findViewById(R.id.error_layout);
        errorLayout.setVisibility(View.GONE);
        editFieldLayout = rootview.findViewById(R.id.edit_filed);
        showFieldLayout = rootview.findViewById(R.id.show_filed);
        // Starting state: display fields shown, edit fields hidden, progress hidden and error
        // layout hidden until a load fails.
        editFieldLayout.setVisibility(View.GONE);
        progressBar = rootview.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);
        tFName = rootview.findViewById(R.id.txt_f_name);
        tEmail = rootview.findViewById(R.id.txt_email);
        tPhone = rootview.findViewById(R.id.txt_password);
        edtFName = rootview.findViewById(R.id.f_ed_first_name);
        edtEmail = rootview.findViewById(R.id.f_ed_email);
        edtPhone = rootview.findViewById(R.id.f_ed_phone);
        tEmailId = rootview.findViewById(R.id.email_id);
        TextInputLayout lay_f_name = rootview.findViewById(R.id.layout_f_f_name);
        TextInputLayout lay_email = rootview.findViewById(R.id.layout_f_email);
        TextInputLayout lay_phone = rootview.findViewById(R.id.layout_f_phone);
        final Button changePassWordBtn = rootview.findViewById(R.id.change_password);
        // A stored value of "Hide", in any letter case, removes the change password button and the
        // editable email field and shows the email as read-only text instead. Any other value
        // shows both and wires the button to ChangePassword.
        if(SharedPref.getKey(getActivity(),"CHANGE_PASS").equalsIgnoreCase("Hide"))
        {
            changePassWordBtn.setVisibility(View.GONE);
            tEmailId.setVisibility(View.VISIBLE);
            edtEmail.setVisibility(View.GONE);
        }
        else
        {
            changePassWordBtn.setVisibility(View.VISIBLE);
            edtEmail.setVisibility(View.VISIBLE);
            tEmailId.setVisibility(View.GONE);
            changePassWordBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), ChangePassword.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            });
        }
        proImage = (CircularImageView) rootview.findViewById(R.id.f_profile_image);
        // The tap means different things by mode: while editing it picks a new picture, otherwise
        // it opens the current picture in a dialog.
        proImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isEditMode) {
                    Intent intent;
                    intent = new Intent(Intent.ACTION_PICK);
                    intent.setType("image/*");
                    // Request code 1 is the case that onActivityResult handles, so the pick result
                    // lands there and sets path.
                    startActivityForResult(Intent.createChooser(intent, getString(R.string.select_image)), 1);

                } else
                    showImageLayout();
            }
        });
        // The profile is loaded only when a connection is found; otherwise an alert is shown and
        // the display fields stay empty.
        if (ConnectionHelper.isConnectingToInternet(getActivity()))
            new ProfileLoad().execute();
        else
            UIUtils.showNetworkAlert(getActivity(), R.string.check_network);
        final Button pro_edit_btn = rootview.findViewById(R.id.profile_edit_btn);
        pro_edit_btn.setText(R.string.profile_edit);
        pro_edit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getView().getWindowToken(), 0);
                if (changeLayout) {
                    // swipe effect
                    showFieldLayout.setVisibility(View.GONE);
                    Animation out = AnimationUtils.makeOutAnimation(getActivity(), true);
                    showFieldLayout.setAnimation(out);
                    // display next view(Edit Layout)
                    editFieldLayout.setVisibility(View.VISIBLE);
                    Animation in = AnimationUtils.makeInAnimation(getActivity(), true);
                    editFieldLayout.setAnimation(in);
                    pro_edit_btn.setText(R.string.profile_save);
                    changePassWordBtn.setVisibility(View.GONE);
                    ((InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(getView().getWindowToken(), 0);
                    isEditMode = true;
                    // Copying the shown values into the edit fields means unchanged fields are
                    // sent back as they are. This matters for email too: when the email field is
                    // hidden, validation still reads edtEmail, so it checks the loaded address.
                    edtEmail.setText(tEmail.getText().toString());
                    edtFName.setText(tFName.getText().toString());
                    edtPhone.setText(tPhone.getText().toString());
                    changeLayout = false;
                    proImage.setEnabled(true);
                } else {
                    // calling webservice to edit
                    Boolean hasError = false;
                    final String str_get_email = edtEmail.getText().toString();
                    final String str_get_phone = edtPhone.getText().toString();
                    final String str_get_fName = edtFName.getText().toString();
                    // Only the email format and a non-empty name are checked; the phone is sent as
                    // typed. hasError collects both checks instead of returning early, so both
                    // error hints can appear after one tap.
                    if (!isValidEmail(str_get_email)) {
                        lay_email.setError(getString(R.string.required_field));
                        hasError = true;
                    }
                    if (edtFName.getText().toString().matches("")) {
                        lay_f_name.setError(getString(R.string.required_field));
                        hasError = true;
                    }
                    // The request runs only when every check passed; otherwise the user stays in
                    // edit mode with the hints shown.
                    if (!hasError){
                        AsyncTask<String, Void, String> editProfile = new AsyncTask<String, Void, String>() {
                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                progressBar.setVisibility(View.VISIBLE);
                            }

                            @Override
                            protected String doInBackground(String... params) {
                                try {
                                    HttpClient httpclient = new DefaultHttpClient();
                                    HttpPost httppost = new HttpPost(URLUtils.url("https://panel.example/userApi/updateProfile"));
                                    // BROWSER_COMPATIBLE mode writes the parts the way a browser
                                    // form upload does.
                                    entityBuilder = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                                    // The picture part is sent only after a gallery pick has set
                                    // a file path. Otherwise the request carries just the text
                                    // fields.
                                    if(path == null || path.isEmpty())
                                        Log.e("file_path", "is Empty");
                                    else
                                    {
                                        File mFileName = new File(path);
                                        Log.e("doInBack_file",""+mFileName);
                                        FileBody mFileBody = new FileBody(mFileName,"application/octet");
                                        entityBuilder.addPart("picture",mFileBody);
                                    }
                                    // The text parts are added in every request, with or without a
                                    // picture part.
                                    entityBuilder.addPart("id",new StringBody(user_id));
                                    entityBuilder.addPart("token",new StringBody(user_token));
                                    entityBuilder.addPart("email",new StringBody(str_get_email));
                                    entityBuilder.addPart("mobile",new StringBody(str_get_phone));
                                    // The device token comes from the shared SingleTon instance's
                                    // GCMKey field at the moment of the save.
                                    entityBuilder.addPart("device_token", new StringBody(SingleTon.getInstance().GCMKey));
                                    entityBuilder.addPart("name",new StringBody(str_get_fName));
                                    httppost.setEntity(entityBuilder);
                                    HttpResponse response = httpclient.execute(httppost);
                                    HttpEntity resEntity = response.getEntity();
                                    int resCode = response.getStatusLine().getStatusCode();
                                    // Any status other than 200 becomes the literal "Error", which
                                    // onPostExecute shows as a timeout alert. An exception here
                                    // returns null, which shows the same alert.
                                    if (resCode == HttpStatus.SC_OK){
                                        String res = EntityUtils.toString(resEntity);
                                        Log.e("res",""+res);
                                        return res;
                                    }
                                    return "Error";
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(String res) {
                                super.onPostExecute(res);
                                progressBar.setVisibility(View.GONE);
                                try {
                                    // Both failure markers from doInBackground, a null after an
                                    // exception and the literal "Error" for a non-200 status, end
                                    // here.
                                    if(res == null || res.equalsIgnoreCase("Error"))
                                        UIUtils.showNetworkAlert(getActivity(), R.string.con_timeout);
                                    else {
                                        JSONObject jObject = new JSONObject(res);
                                        Log.e("object", "" + jObject);
                                        // The success flag is compared without case, so "true" and
                                        // "True" both count.
                                        if (jObject.optString("success").equalsIgnoreCase("true")) {
                                            // On success the fields are reloaded from the server,
                                            // and the layouts, button text, flags and picture tap
                                            // are reset to display mode.
                                            new ProfileLoad().execute();
                                            // swipe effect back to the display layout
                                            showFieldLayout.setVisibility(View.VISIBLE);
                                            Animation in = AnimationUtils
                                                    .makeInAnimation(getActivity(), true);
                                            showFieldLayout.setAnimation(in);
                                            editFieldLayout.setVisibility(View.GONE);
                                            Animation out = AnimationUtils
                                                    .makeOutAnimation(getActivity(), true);
                                            editFieldLayout.setAnimation(out);
                                            pro_edit_btn.setText(R.string.profile_edit);
                                            changePassWordBtn.setVisibility(View.VISIBLE);
                                            isEditMode = false;
                                            changeLayout = true;
                                            proImage.setEnabled(false);
                                        } else {
                                            // On failure the server's message is shown, and the
                                            // listed error codes also log the user out.
                                            UIUtils.showToastMsg(getActivity(), jObject.optString("error_messages"));
                                            if (jObject.optInt("error_code") == 3000 || jObject.optInt("error_code") == 133 ||
                                                    jObject.optInt("error_code") == 103 || jObject.optInt("error_code") == 104 ||
                                                    jObject.optInt("error_code") == 905 || jObject.optInt("error_code") == 111) {
                                                Intent intent = new Intent(getActivity(), Login.class);
                                                // NEW_TASK with CLEAR_TASK empties the back stack,
                                                // and together with finish() this keeps Back from
                                                // returning to the profile. login_type is reset to
                                                // an empty string before leaving.
                                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                SharedPref.putKey(getActivity(), "login_type", "");
                                                startActivity(intent);
                                                getActivity().finish();
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    // A JSON parse error is only printed; the progress bar was
                                    // already hidden before the try, and the screen stays in edit
                                    // mode.
                                    e.printStackTrace();
                                }
                            }
                        };
                        editProfile.execute();
                    }
                }
            }
        });
        return rootview;
    }

    /**
     * Opens a cancelable dialog and lets Glide load imageUrl, scaled with fitCenter so the whole
     * picture fits.
     */
    private void showImageLayout(){
        Dialog dialog = new Dialog(getActivity());
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_full_image);
        ImageView imageView = dialog.findViewById(R.id.image);
        Glide.with(getActivity()).load(imageUrl).fitCenter().into(imageView);
        dialog.show();
    }

    //Validation for the email field
    private boolean isValidEmail(String email) {
        Pattern EMAIL_PATTERN = Pattern.compile("^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$");
        return EMAIL_PATTERN.matcher(email).matches();
    }

    @Override
    public void onResume() {
        super.onResume();
        ConnectionHelper.isConnectingToInternet(getActivity());
    }

    //Creating menu options
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.profile_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The intent is built before the switch but used only for the My Plans item, which opens
        // MyPlansActivity with the title "My Plans" and type 2; other items go to the superclass.
        Intent intent = new Intent(getActivity(), MyPlansActivity.class);
        switch (item.getItemId()) {
            case R.id.myplans:
                intent.putExtra("title","My Plans");
                intent.putExtra("type",2);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and results without data are ignored, so path keeps its previous value.
        if(resultCode == Activity.RESULT_OK) {
            if (data != null) {
                switch (requestCode) {
                    case 1:
                        Uri uri = data.getData();
                        Cursor pictureCursor = null;
                        try {
                            String[] filePath = {MediaStore.Images.Media.DATA};
                            // The DATA column of the picked image gives its file path. The path is
                            // only stored and previewed here; it is uploaded on the next save.
                            pictureCursor = getActivity().getContentResolver().query(uri, filePath,null, null, null);
                            int columnIndex = pictureCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                            pictureCursor.moveToFirst();
                            path = pictureCursor.getString(columnIndex);
                            Log.e("path",""+path);
                            Glide.with(getActivity())
                                    .load(path)
                                    .error(R.drawable.ic_profile)
                                    .centerCrop()
                                    .into(proImage);
                        } finally {
                            // The cursor is closed in finally, so it is released even if reading
                            // the column throws.
                            if (pictureCursor != null)
                                pictureCursor.close();
                        }
                        break;
                }
            }
        }
    }

    /**
     * Ignores a null result. Otherwise it takes the cropped output Uri from UCrop, stores a path
     * for it in path, clears the picture's background and shows the cropped image with Glide.
     */
    private void handleCropResult(Intent result) {
        if(result == null)
            return;
        final Uri resultUri = UCrop.getOutput(result);
        if (resultUri != null) {
            path = String.valueOf(getRealPathFromURI(resultUri));
            proImage.setBackground(null);
            Glide.with(this).load(path).into(proImage);
        }
    }

    private void beginCrop(Uri uri) {
        // The cropped file goes under the external storage directory, in a folder named after the
        // app, with a name from the crop string plus the current milliseconds and ".jpg".
        Uri destinationUri = Uri.fromFile(new File(Environment.getExternalStorageDirectory()
                + File.separator + getString(R.string.app_name) + File.separator,
                getString(R.string.crop) + Calendar.getInstance().getTimeInMillis() + ".jpg"));
        UCrop.Options options = new UCrop.Options();
        options.setHideBottomControls(true);
        options.setAllowedGestures(1, 2, 3);
        options.setShowCropFrame(true);
        options.setCropGridColor(ContextCompat.getColor(getActivity(),R.color.white));
        options.setToolbarColor(ContextCompat.getColor(getActivity(),R.color.colorPrimary));
        options.setStatusBarColor(ContextCompat.getColor(getActivity(),R.color.colorPrimaryDark));
        // The crop is fixed to a 1:1 square and is started with the host activity, not the
        // fragment.
        UCrop.of(uri, destinationUri)
                .withAspectRatio(1, 1)
                .withOptions(options)
                .start(getActivity());
    }

    /**
     * Queries the DATA column for the Uri and stores the file path in path as a side effect, then
     * returns the Uri it was given.
     */
    private Uri getRealPathFromURI(Uri contentUri) {
        String[] proj = { MediaStore.Images.Media.DATA };
        Cursor cursor = getActivity().getContentResolver().query(contentUri, proj, null, null, null);
        int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        cursor.moveToFirst();
        path = cursor.getString(columnIndex);
        if (cursor != null) {
            cursor.close();
        }
        return contentUri;
    }

    /**
     * Only logs the crop error when UCrop reports one; the UI is left unchanged.
     */
    private void handleCropError(@NonNull Intent result) {
        final Throwable cropError = UCrop.getError(result);
        if (cropError != null) {
            Log.e("CROPERROR", "handleCropError: ", cropError);
        }
    }

    /**
     * Background load of the user's details. The progress bar shows in onPreExecute and is hidden
     * in onPostExecute once the fragment is still attached.
     */
    private class ProfileLoad extends AsyncTask<JSONObject, JSONObject, JSONObject> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected JSONObject doInBackground(JSONObject... jsonObjects) {
            GetHelper serviceHelper = new GetHelper(getActivity());
            JSONObject object = null;
            try {
                // id and token go as query parameters. An IOException or JSONException leaves
                // object null, which onPostExecute treats as a timeout.
                object = serviceHelper.run("https://panel.example/userApi/userDetails?id=" + user_id + "&token=" + user_token);
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject result) {
            super.onPostExecute(result);
            // The task may finish after the fragment is detached, so nothing is touched unless it
            // is still added.
            if (!(isAdded()))
                return;
            progressBar.setVisibility(View.GONE);
            if (result != null) {
                Log.e("Response",""+result);
                if (result.optString("success").equalsIgnoreCase("true")) {
                    // The same email fills both the editable display text and the read-only text,
                    // so either layout chosen by CHANGE_PASS shows it.
                    tFName.setText(result.optString("name"));
                    tEmail.setText(result.optString("email"));
                    tPhone.setText(result.optString("mobile"));
                    tEmailId.setText(result.optString("email"));
                    Glide.with(getActivity())
                            .load(result.optString("picture"))
                            .error(R.drawable.ic_profile)
                            .centerCrop()
                            .into(proImage);
                    imageUrl = result.optString("picture");
                } else {
                    UIUtils.showToastMsg(getActivity(), result.optString("error_messages"));
                    // Error codes are compared as strings here. For codes 103 and 104, Login is
                    // opened with CLEAR_TOP only, and the current activity is not finished.
                    if (result.optString("error_code").equalsIgnoreCase("104")||
                            result.optString("error_code").equalsIgnoreCase("103")) {
                        Intent intent = new Intent(getActivity(), Login.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }
            } else {
                // On a failed load the content is swapped for the error layout, and it stays that
                // way until the view is created again.
                UIUtils.showToast(getActivity(),R.string.con_timeout);
                showLayout.setVisibility(View.GONE);
                errorLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
