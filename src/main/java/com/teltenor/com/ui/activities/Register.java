/*
 * Registers a user on a remote register endpoint by one of three routes: a manual form with an
 * optional profile picture, Google sign-in, or Facebook login. Google, Facebook and image-picker
 * results all come back through onActivityResult and are told apart by request code. The two
 * social routes send a JSON body through PostHelper, while the manual route sends a multipart form
 * through HttpClient. The picker stores the chosen image's file path in the shared path field, and
 * the manual upload later reads it. Every route that succeeds writes the returned session values
 * to SharedPref, opens MainActivity and finishes this screen.
 */
package com.teltenor.com.ui.activities;

import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.mikhaellopez.circularimageview.CircularImageView;
import com.teltenor.com.R;
import com.teltenor.com.utils.ConnectionHelper;
import com.teltenor.com.utils.PostHelper;
import com.teltenor.com.utils.SharedPref;
import com.teltenor.com.utils.UIUtils;
import com.teltenor.com.utils.URLUtils;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.regex.Matcher;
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

/**
 * Activity that acts as the Google API client's connection-failure listener and as the click
 * handler for the Google and Register buttons. The Facebook button is wired through a LoginManager
 * callback instead.
 */
@SuppressWarnings("ALL")
public class Register extends AppCompatActivity implements GoogleApiClient.OnConnectionFailedListener, View.OnClickListener {


    /**
     * Wrappers that show validation errors under the manual-form inputs. They are set or cleared
     * on every Register click.
     */
    TextInputLayout lay_f_name, lay_email, lay_phone, lay_password, lay_l_name;
    CircularImageView profile_image;
    EditText edt_f_name, edt_email, edt_password, edt_phone;
    /**
     * Receives Facebook login results forwarded from onActivityResult. Without that forwarding,
     * the LoginManager callback never fires.
     */
    private CallbackManager callbackManager;
    private GoogleApiClient googleApiClient;
    /**
     * Request code for the Google sign-in and resolution flows. It is kept distinct from the image
     * picker's code 1 so the two branches in onActivityResult cannot both match.
     */
    private static final int RC_SIGN_IN = 0;
    /**
     * True while a Google resolution screen is showing. It stops onConnectionFailed from replacing
     * mConnectionResult or starting a second resolution.
     */
    private boolean mIntentInProgress;
    private boolean mSignInClicked;
    private ConnectionResult mConnectionResult;
    private ProgressBar progressBar;
    private ConnectionHelper connectionHelper;
    MultipartEntity entityBuilder;
    /**
     * Absolute file path of the picked profile image. An empty or null value means no picture part
     * is added to the manual upload.
     */
    String path = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The SDK is initialized before setContentView, since the inflated layout contains a
        // Facebook LoginButton that needs an initialized SDK.
        FacebookSdk.sdkInitialize(this);
        AppEventsLogger.activateApp(this);
        callbackManager = CallbackManager.Factory.create();
        setContentView(R.layout.activity_register);

        Toolbar toolbar = (Toolbar) findViewById(R.id.register_toolbar);
        toolbar.setTitle(R.string.register);
        toolbar.setTitleTextColor(Color.WHITE);
        toolbar.setNavigationIcon(R.drawable.ic_arrow_back_black_24dp);
        setSupportActionBar(toolbar);
        // Applies only on API levels above 15. permitAll turns off StrictMode's thread checks, so
        // blocking work done inside UI-thread callbacks, such as the PostHelper call in the
        // Facebook Graph callback, is not flagged.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .requestProfile()
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso).build();

        edt_f_name = (EditText) findViewById(R.id.ed_first_name);
        edt_email = (EditText) findViewById(R.id.ed_email);
        edt_phone = (EditText) findViewById(R.id.ed_phone);
        edt_password = (EditText) findViewById(R.id.ed_password);
        lay_f_name = (TextInputLayout) findViewById(R.id.layout_f_name);
        lay_email = (TextInputLayout) findViewById(R.id.layout_email);
        lay_phone = (TextInputLayout) findViewById(R.id.layout_phone);
        lay_password = (TextInputLayout) findViewById(R.id.layout_password);
        profile_image = (CircularImageView) findViewById(R.id.profile_image);

        profile_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens a chooser for any image. The result returns to onActivityResult with
                // request code 1, which fills path and shows a preview in profile_image.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(Intent.createChooser(intent, getString(R.string.select_image)), 1);
            }
        });

        SignInButton signInButton = (SignInButton) findViewById(R.id.btn_google_sign);
        signInButton.setOnClickListener(this);

        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);
        Button register = (Button) findViewById(R.id.register);
        register.setOnClickListener(this);

        LoginButton loginButton = (LoginButton) findViewById(R.id.btn_facebook);
        // Requests profile and email read permissions so the Graph request below can read the
        // user's email.
        loginButton.setReadPermissions("public_profile email");

        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                // Login success alone is not enough: the Graph request needs the current access
                // token, so nothing happens when it is null.
                if (AccessToken.getCurrentAccessToken() != null) {
                    progressBar.setVisibility(View.VISIBLE);
                    GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(),
                            new GraphRequest.GraphJSONObjectCallback() {
                                @Override
                                public void onCompleted(JSONObject facebook_object, GraphResponse response) {
                                    Log.d("object", "" + facebook_object);
                                    try {
                                        JSONObject object_post = new JSONObject();
                                        String profile_ID = facebook_object.getString("id");
                                        Log.e("fb_id", "" + profile_ID);
                                        // The picture URL is built from the profile id with
                                        // type=large, rather than taken from the picture field the
                                        // request asks for.
                                        URL profile_picture = new URL("https://graph.facebook.com/" + profile_ID + "/picture?type=large");
                                        String fb_profile_image = profile_picture.toString();
                                        Log.d("fb_profile_image", "" + profile_picture.toString());
                                        // Empty mobile and password values mark this as a social
                                        // registration. social_unique_id carries the Facebook id
                                        // so the server can identify the account.
                                        object_post.put("device_token", SharedPref.getKey(getApplicationContext(), "FCM_TOKEN"));
                                        object_post.put("device_type", "android");
                                        object_post.put("login_by", "facebook");
                                        object_post.put("name", facebook_object.getString("name"));
                                        object_post.put("mobile", "");
                                        object_post.put("password", "");
                                        object_post.put("picture", fb_profile_image);
                                        object_post.put("email", facebook_object.getString("email"));
                                        object_post.put("social_unique_id", profile_ID);
                                        Log.e("face_book_post_value", "" + object_post);

                                        PostHelper postHelper = new PostHelper(Register.this);
                                        // The local variable is reused to hold the server's reply.
                                        // From here on it is the register response, not the
                                        // Facebook profile.
                                        facebook_object = postHelper.Post("https://api.example/userApi/register", object_post.toString());
                                        // A null reply is reported as a connection timeout. A
                                        // reply whose success field is not "true", ignoring case,
                                        // shows the server's error_messages text.
                                        if (facebook_object != null) {
                                            String mStatus = facebook_object.optString("success");
                                            if (mStatus.equalsIgnoreCase("true")) {
                                                Intent intent = new Intent(Register.this, MainActivity.class);
                                                // CLEAR_TOP plus finish keeps the user from
                                                // returning to this registration screen after
                                                // success.
                                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                SharedPref.putKey(Register.this, "login_type", "facebook");
                                                SharedPref.putKey(Register.this, "ID", (facebook_object.optString("id")));
                                                SharedPref.putKey(Register.this, "PROFILE_IMAGE", facebook_object.optString("picture"));
                                                SharedPref.putKey(Register.this, "NAME", facebook_object.optString("name"));
                                                SharedPref.putKey(Register.this, "TOKEN", facebook_object.optString("token"));
                                                SharedPref.putKey(Register.this, "SUB_PROFILE", facebook_object.optString("sub_profile_id"));
                                                SharedPref.putKey(Register.this, "user_type", facebook_object.optString("user_type"));
                                                SharedPref.putKey(Register.this,"push_status",facebook_object.optString("push_status"));
                                                // "Hide" is stored for social logins, while the
                                                // manual route stores an empty string. Other screens
                                                // read CHANGE_PASS, presumably to decide whether to
                                                // offer a password change.
                                                SharedPref.putKey(Register.this, "CHANGE_PASS", "Hide");
                                                startActivity(intent);
                                                finish();

                                            } else {
                                                UIUtils.showToastMsg(Register.this, facebook_object.optString("error_messages"));
                                            }
                                        } else {
                                            UIUtils.showToast(Register.this, R.string.con_timeout);
                                        }
                                        // Hides the spinner only when no exception was thrown. A
                                        // JSON or IO error jumps straight to the catch block.
                                        progressBar.setVisibility(View.GONE);
                                    } catch (JSONException | IOException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                    // Limits the Graph response to these fields. The callback reads id, name and
                    // email from them.
                    Bundle parameters = new Bundle();
                    parameters.putString("fields", "id,name,link,email,picture");
                    request.setParameters(parameters);
                    request.executeAsync();
                }
            }

            @Override
            public void onCancel() {
                // A cancelled Facebook login only shows a toast. The progress bar was never shown
                // on this path.
                UIUtils.showToastMsg(Register.this, getString(R.string.facebook_cancel));
            }

            @Override
            public void onError(FacebookException error) {

            }
        });
    }

    /**
     * Starts the resolution UI stored by onConnectionFailed. mConnectionResult must already be
     * set. The flag is raised before launching so a failure that arrives meanwhile is ignored, and
     * it is lowered again if the intent cannot be sent. The result comes back under RC_SIGN_IN.
     */
    private void resolveSignInError() {
        if (mConnectionResult.hasResolution()) {
            try {
                mIntentInProgress = true;
                mConnectionResult.startResolutionForResult(this, RC_SIGN_IN);
            } catch (IntentSender.SendIntentException e) {
                mIntentInProgress = false;
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is passed to Facebook's manager first. It consumes only its own request
        // codes, so the Google and picker branches below still run.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // Handles both the sign-in intent and a resolution started by resolveSignInError. Either
        // way, the result goes to handleSignInResult, even when cancelled.
        if (requestCode == RC_SIGN_IN) {
            if (resultCode != RESULT_OK) {
                mSignInClicked = false;
            }
            // The resolution or sign-in screen has closed, so onConnectionFailed may store new
            // results again.
            mIntentInProgress = false;
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
        // Runs only for a completed pick that carries data. A cancelled picker leaves both path
        // and the preview unchanged.
        if (resultCode == RESULT_OK && data != null && requestCode == 1) {
            Cursor cursor = null;
            Uri selectedImage = data.getData();
            try {
                // Asks the media provider for the DATA column, the image's file path on disk,
                // which the multipart upload later opens as a File.
                String[] filePath = {MediaStore.Images.Media.DATA};
                cursor = getContentResolver().query(selectedImage, filePath, null, null, null);
                assert cursor != null;
                int columnIndex = cursor.getColumnIndexOrThrow(filePath[0]);
                // Reads the first row. The returned Uri identifies one image, so one row is
                // expected.
                cursor.moveToFirst();
                path = cursor.getString(columnIndex);
                Log.e("path", "" + path);

                // The preview is decoded straight from the Uri, independently of the path lookup
                // above.
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), selectedImage);
                profile_image.setImageBitmap(bitmap);

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The cursor is closed in finally, so it is released even when decoding the bitmap
                // throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    /**
     * Pairs with activateApp in onCreate and onRestart so Facebook app events see when the screen
     * leaves the foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();

        AppEventsLogger.deactivateApp(this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        AppEventsLogger.activateApp(this);
    }


    /**
     * Returns true only when Play services report SUCCESS. If the error cannot be fixed by the
     * user, the activity is also finished. A user-fixable error just returns false and shows no
     * dialog.
     */
    private boolean checkPlayServices() {
        final GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        final int result = googleAPI.isGooglePlayServicesAvailable(this);
        if (result != ConnectionResult.SUCCESS) {
            // The user cannot resolve this error, so the device is unsupported.
            if (!googleAPI.isUserResolvableError(result)) {
                Log.i("MyDevice", "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    /**
     * Turns a Google sign-in result into a server registration. The network post runs off the UI
     * thread and the reply is handled back on the UI thread. When offline, it shows an alert and
     * sends nothing.
     */
    private void handleSignInResult(final GoogleSignInResult result) {
        if (ConnectionHelper.isConnectingToInternet(this)) {
            AsyncTask<JSONObject, JSONObject, JSONObject> asyncTask = new AsyncTask<JSONObject, JSONObject, JSONObject>() {
                @Override
                protected void onPreExecute() {
                    super.onPreExecute();
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                protected JSONObject doInBackground(JSONObject... params) {
                    // A failed or cancelled sign-in, a missing account, and a JSON or IO error all
                    // fall through to return null. onPostExecute then shows the timeout toast.
                    if (result.isSuccess()) {
                        GoogleSignInAccount account = result.getSignInAccount();
                        if (account != null) {
                            String str_name = account.getDisplayName();
                            String str_profile_ID = account.getId();
                            String str_profile_email = account.getEmail();
                            String str_profile_URL;
                            // Accounts without a photo send an empty picture string rather than a
                            // null value.
                            if (account.getPhotoUrl() != null) {
                                str_profile_URL = account.getPhotoUrl().toString();
                            } else {
                                str_profile_URL = "";
                            }
                            Log.e("g_name", "" + str_name);
                            Log.e("g_profile_ID", "" + str_profile_ID);
                            Log.e("g_profile_email", "" + str_profile_email);
                            Log.e("str_profile_URL", "" + str_profile_URL);
                            JSONObject object = new JSONObject();
                            try {
                                object.put("device_token", SharedPref.getKey(getApplicationContext(), "FCM_TOKEN"));
                                object.put("device_type", "android");
                                object.put("login_by", "google");
                                object.put("email", str_profile_email);
                                object.put("password", "");
                                object.put("mobile", "");
                                object.put("picture", str_profile_URL);
                                object.put("social_unique_id", str_profile_ID);
                                object.put("name", str_name);
                                Log.e("google_post_value", "" + object);
                                PostHelper postHelper = new PostHelper(Register.this);
                                // The parsed reply is returned directly to onPostExecute. The
                                // payload matches the Facebook route except that login_by is
                                // "google".
                                return postHelper.Post("https://api.example/userApi/register", object.toString());
                            } catch (JSONException | IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(JSONObject object) {
                    super.onPostExecute(object);
                    // Hides the spinner shown in onPreExecute, and also the one onClick showed
                    // before launching the Google sign-in screen.
                    progressBar.setVisibility(View.GONE);
                    if (object != null) {
                        String mStatus = object.optString("success");
                        // On success, the same session keys as the Facebook route are stored, with
                        // login_type "google".
                        if (mStatus.equalsIgnoreCase("true")) {
                            Intent intent = new Intent(Register.this, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            SharedPref.putKey(Register.this, "login_type", "google");
                            SharedPref.putKey(Register.this, "ID", (object.optString("id")));
                            SharedPref.putKey(Register.this, "PROFILE_IMAGE", object.optString("picture"));
                            SharedPref.putKey(Register.this, "NAME", object.optString("name"));
                            SharedPref.putKey(Register.this, "TOKEN", object.optString("token"));
                            SharedPref.putKey(Register.this, "SUB_PROFILE", object.optString("sub_profile_id"));
                            SharedPref.putKey(Register.this, "user_type", object.optString("user_type"));
                            SharedPref.putKey(Register.this,"push_status",object.optString("push_status"));
                            SharedPref.putKey(Register.this, "CHANGE_PASS", "Hide");
                            startActivity(intent);
                            finish();
                        } else {
                            UIUtils.showToastMsg(Register.this, object.optString("error_messages"));
                            // For any of these six error codes, the user is sent to the Login
                            // screen after the message. Other error codes only show the toast and
                            // leave the user here.
                            if (object.optInt("error_code")==3000 || object.optInt("error_code")==133 || object.optInt("error_code")==103 ||object.optInt("error_code")==104 ||object.optInt("error_code")==905 ||object.optInt("error_code")==111){
                                Intent i = new Intent(Register.this, Login.class);
                                // NEW_TASK with CLEAR_TASK starts Login in a fresh task, dropping
                                // every activity in the current one, not only this screen.
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // Clears the saved login type so no social session appears active
                                // when Login opens.
                                SharedPref.putKey(Register.this, "login_type", "");
                                startActivity(i);
                                finish();
                            }
                        }
                    } else {
                        UIUtils.showToast(Register.this, R.string.con_timeout);
                    }
                }
            };
            // Executed with no parameters: all inputs are captured from the final result argument.
            asyncTask.execute();
        } else {
            UIUtils.showNetworkAlert(Register.this, R.string.check_network);
        }
    }

    /**
     * Launches Google's account picker built from the options given to googleApiClient. The
     * outcome arrives in onActivityResult under RC_SIGN_IN.
     */
    private void signInWithGoogle() {
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Dispatches the two buttons registered in onCreate. Both routes check connectivity first and
     * show a network alert instead of proceeding.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_google_sign:
                if (ConnectionHelper.isConnectingToInternet(this)) {
                    // The spinner is shown before the sign-in screen opens. It is hidden by
                    // handleSignInResult's onPostExecute or by onConnectionFailed.
                    progressBar.setVisibility(View.VISIBLE);
                    signInWithGoogle();
                } else {
                    UIUtils.showNetworkAlert(this, R.string.check_network);
                }
                break;
            case R.id.register:
                if (ConnectionHelper.isConnectingToInternet(this)) {
                    // Each field is validated independently and mError collects the outcome, so
                    // every invalid field shows its error at once rather than stopping at the
                    // first.
                    Boolean mError = false;
                    String str_email = edt_email.getText().toString();
                    String str_pass = edt_password.getText().toString();
                    String str_fName = edt_f_name.getText().toString();
                    String str_phone = edt_phone.getText().toString();
                    if (!isValidEmail(str_email)) {
                        lay_email.setError(getString(R.string.required_field));
                        mError = true;

                    } else {
                        lay_email.setError(null);
                    }
                    if (str_fName.length() <= 0) {
                        lay_f_name.setError(getString(R.string.required_field));
                        mError = true;
                    } else {
                        lay_f_name.setError(null);
                    }
                    if (str_phone.length() <= 0) {
                        lay_phone.setError("Required Field");
                        mError = true;
                    } else {
                        lay_phone.setError(null);
                    }
                    // Empty passwords get the required-field error. Passwords of one to five
                    // characters get invalid_password: "abc12", at length 5, fails, while "abc123"
                    // passes.
                    if (str_pass.length() <= 0) {
                        lay_password.setError(getString(R.string.required_field));
                        mError = true;

                    } else if (str_pass.length() < 6) {
                        lay_password.setError(getString(R.string.invalid_password));
                        mError = true;

                    } else {
                        lay_password.setError(null);
                    }
                    // The upload starts only when all four checks passed. Otherwise, the layout
                    // errors set above are all the user sees.
                    if (!mError) {
                        new AsyncTask<String, Void, String>() {

                            @Override
                            protected void onPreExecute() {
                                super.onPreExecute();
                                progressBar.setVisibility(View.VISIBLE);
                            }

                            @Override
                            protected String doInBackground(String... params) {
                                try {
                                    // A new client and request are built on every submit. The
                                    // multipart entity is also rebuilt, so parts from an earlier
                                    // attempt are never resent.
                                    HttpClient client = new DefaultHttpClient();
                                    final HttpPost post = new HttpPost(URLUtils.url("https://api.example/userApi/register"));
                                    entityBuilder = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
                                    // With no picked image the request carries only text parts.
                                    // Otherwise, the file at path is attached as the picture part.
                                    if (path == null || path.isEmpty()) {
                                        Log.e("doInBack_file", ": is empty");

                                    } else {
                                        File file = new File(path);
                                        Log.e("doInBack_file", "" + file);
                                        entityBuilder.addPart("picture", new FileBody(file, "application/octet"));
                                        Log.d("EDIT USER PROFILE", "UPLOAD: file length = " + file.length());
                                        Log.d("EDIT USER PROFILE", "UPLOAD: file exist = " + file.exists());
                                    }
                                    // These field names match the JSON keys the social routes
                                    // send. login_by "manual" and an empty social_unique_id
                                    // distinguish a form registration.
                                    entityBuilder.addPart("device_token", new StringBody(SharedPref.getKey(getApplicationContext(), "FCM_TOKEN")));
                                    entityBuilder.addPart("device_type", new StringBody("android"));
                                    entityBuilder.addPart("login_by", new StringBody("manual"));
                                    entityBuilder.addPart("name", new StringBody(str_fName));
                                    entityBuilder.addPart("email", new StringBody(str_email));
                                    entityBuilder.addPart("mobile", new StringBody(str_phone));
                                    entityBuilder.addPart("password", new StringBody(str_pass));
                                    entityBuilder.addPart("social_unique_id", new StringBody(""));
                                    post.setEntity(entityBuilder);
                                    HttpResponse response = client.execute(post);
                                    HttpEntity resEntity;
                                    resEntity = response.getEntity();
                                    // Only HTTP 200 returns the body. Any other status returns the
                                    // marker "Error", and an IOException falls through to null.
                                    if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                                        String str_response = EntityUtils.toString(resEntity);
                                        return str_response;
                                    } else {
                                        return "Error";
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                                return null;
                            }

                            @Override
                            protected void onPostExecute(String s) {
                                super.onPostExecute(s);
                                progressBar.setVisibility(View.GONE);
                                // A null result and the "Error" marker are both reported as a
                                // connection timeout. Anything else is parsed as JSON.
                                if (s == null || s.equalsIgnoreCase("Error")) {
                                    UIUtils.showToast(Register.this, R.string.con_timeout);
                                } else {
                                    try {
                                        JSONObject object = new JSONObject(s);

                                        String mStatus = object.optString("success");
                                        if (mStatus.equalsIgnoreCase("true")) {
                                            Intent intent = new Intent(Register.this, MainActivity.class);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                            SharedPref.putKey(Register.this, "login_type", "manual");
                                            SharedPref.putKey(Register.this, "ID", (object.optString("id")));
                                            // Unlike the social routes, the manual route also
                                            // stores the typed email. CHANGE_PASS is set empty
                                            // rather than "Hide".
                                            SharedPref.putKey(Register.this, "EMAIL", str_email);
                                            SharedPref.putKey(Register.this, "PROFILE_IMAGE", object.optString("picture"));
                                            SharedPref.putKey(Register.this, "NAME", object.optString("name"));
                                            SharedPref.putKey(Register.this, "TOKEN", object.optString("token"));
                                            SharedPref.putKey(Register.this, "SUB_PROFILE", object.optString("sub_profile_id"));
                                            SharedPref.putKey(Register.this, "user_type", object.optString("user_type"));
                                            SharedPref.putKey(Register.this,"push_status",object.optString("push_status"));
                                            SharedPref.putKey(Register.this, "CHANGE_PASS", "");

                                            startActivity(intent);
                                            finish();
                                        } else {
                                            UIUtils.showToastMsg(Register.this, object.optString("error_messages"));
                                            // Error code 3001 closes this screen with
                                            // onBackPressed after the message. The six codes below
                                            // instead open a fresh Login task.
                                            if (object.optInt("error_code")==3001){
                                                onBackPressed();
                                            }
                                            if (object.optInt("error_code")==3000 || object.optInt("error_code")==133 || object.optInt("error_code")==103 ||object.optInt("error_code")==104 ||object.optInt("error_code")==905 ||object.optInt("error_code")==111){
                                                Intent i = new Intent(Register.this, Login.class);
                                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                                SharedPref.putKey(Register.this, "login_type", "");
                                                startActivity(i);
                                                finish();
                                            }
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }

                            }
                        }.execute();
                    }
                } else {
                    UIUtils.showNetworkAlert(this, R.string.check_network);
                }
                break;
        }
    }

    /**
     * Called by the auto-managed Google client when it cannot connect. It always hides the
     * spinner.
     */
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d("Google_sign", "onConnectionFailed:" + connectionResult);
        progressBar.setVisibility(View.GONE);
        // With no resolution available, Play services' error dialog is shown and nothing is
        // stored.
        if (!connectionResult.hasResolution()) {
            GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), this, 0).show();
            return;
        }

        // Results arriving while a resolution is already in progress are ignored.
        if (!mIntentInProgress) {
            // Store the connectionResult for later usage
            mConnectionResult = connectionResult;
            if (mSignInClicked) {
                // The user has already clicked sign-in, so try to resolve the error.
                resolveSignInError();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ConnectionHelper.isConnectingToInternet(this);
    }

    private boolean isValidEmail(String str_email) {
        String EMAIL_PATTERN = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@"
                + "[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(EMAIL_PATTERN);
        Matcher matcher = pattern.matcher(str_email);
        return matcher.matches();
    }
}
