/*
 * Hosts the app's web pages in a WebView and connects them to native Android features.
 * onCreateView enables JavaScript, exposes WebViewJavascriptInterface to page scripts, sets a
 * cookie for the app URL and installs two clients. The WebViewClient sends tel:, mailto:, PDF and
 * off-host links to other apps and reports load results. The WebChromeClient turns JS alerts and
 * confirms into native dialogs and opens an image chooser for file inputs. launchChooser and
 * onActivityResult share mNewCameraPhotoUri and the pending upload callbacks, so the chooser must
 * run before its result arrives. Navigation goes through loadUrl, which keeps mCurrentUrl; that
 * value is saved across recreation and restored in onCreateView.
 */
package com.galrelin.healthstorylines.Ui.Webframe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.gson.Gson;
import com.galrelin.healthstorylines.AndroidApplication;
import com.galrelin.healthstorylines.MainActivity;
import com.galrelin.healthstorylines.R;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.HSContentProviderTablesTool;
import com.galrelin.healthstorylines.Sync.ContentProvider.Tables.Quest;
import com.galrelin.healthstorylines.Sync.Models.Json.HSSession;
import com.galrelin.healthstorylines.Sync.Models.Json.HasNewPollsJSON;
import com.galrelin.healthstorylines.Sync.Models.Json.QuestJSON;
import com.galrelin.healthstorylines.Sync.Notification.NotificationSyncService;
import com.galrelin.healthstorylines.Ui.Settings.PreferencesActivity;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class WebFragment extends Fragment {
    /**
     * Argument key read by onCreateView for the first page, and written by loadUrl when it is
     * called before the WebView exists.
     */
    public final static String ARGUMENT_WEB_FRAGMENT_URL = "ARGUMENT_WEB_FRAGMENT_URL";
    /**
     * Bundle key for the saved mCurrentUrl; onCreateView checks it before the fragment arguments.
     */
    private static final String SAVED_WEB_FRAGMENT_URL = "SAVED_WEB_FRAGMENT_URL";
    private static final int PROGRESS_BAR_DELAY = 0;
    private static final ScheduledExecutorService mWorker = Executors.newSingleThreadScheduledExecutor();
    public static final String TAG = WebFragment.class.getSimpleName();
    /**
     * Global name under which page scripts reach the bridge object, as window.androidInterface.
     */
    private static final String JS_INTERFACE = "androidInterface";
    /**
     * Name=value pair set as a cookie on the app URL in onCreateView, so requests from this
     * WebView to that host carry it.
     */
    private static final String NATIVE_COOKIE = "native_HS=yes";
    /**
     * Feature names that pages can test through the bridge's supports method; filled from string
     * resources in onCreate.
     */
    private final Set<String> featureSet = new HashSet<>();
    /**
     * Request codes passed to startActivityForResult by launchChooser; onActivityResult uses them
     * to decide which pending callback gets the image.
     */
    private final int FILECHOOSER_RESULTCODE_PRELOLLIPOP = 1;
    private final int FILECHOOSER_RESULTCODE_POSTLOLLIPOP = 2;
    /**
     * File uri in the public DCIM folder that camera apps are told to write to. launchChooser
     * replaces it on each call, and onActivityResult reads it when the result came from a camera.
     */
    private Uri mNewCameraPhotoUri = null;
    private View view;
    private WebView myWebView;
    private String mCurrentUrl = null;
    /**
     * Overlay toggled by showBlank and hideBlank; it stays null until onCreateView inflates the
     * layout, which is why both methods check it.
     */
    private View mBlankHack;
    /**
     * Optional listener told whether each page load succeeded; null means nobody is told.
     */
    private HSWebEventsCallback mWebEventsCallback = null;
    /**
     * Set to true when each page starts and to false by onReceivedError, so onPageFinished can
     * report the outcome of that load.
     */
    private boolean mPageLoadedSuccessfully = true;

    /**
     * Upload callbacks handed over by the WebView. Each is stored until onActivityResult answers
     * it once and then set to null.
     */
    private ValueCallback<Uri> mUploadMessagePreLollipop;
    private ValueCallback<Uri[]> mUploadMessagePostLollipop;

    /**
     * Shows the overlay above the web content; does nothing before the view is inflated.
     */
    public void showBlank() {
        if (mBlankHack != null && mBlankHack.getVisibility() != View.VISIBLE) {
            mBlankHack.setVisibility(View.VISIBLE);
        }
    }

    public void hideBlank() {
        if (mBlankHack != null && mBlankHack.getVisibility() != View.GONE) {
            mBlankHack.setVisibility(View.GONE);
        }
    }

    public void setWebEventsCallback(HSWebEventsCallback callback) {
        mWebEventsCallback = callback;
    }

    public void clearWebEventsCallback() {
        mWebEventsCallback = null;
    }

    public String getCurrentUrl() {
        return mCurrentUrl;
    }

    /**
     * Hands the chooser's image to the pending upload callback. The first test admits every
     * request except a pre-Lollipop one with no pending callback. A null intent counts as a camera
     * result, so the photo is then taken from mNewCameraPhotoUri.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILECHOOSER_RESULTCODE_PRELOLLIPOP || mUploadMessagePreLollipop != null) {
            Uri result = null;
            Uri fileUri = null;
            boolean isFromCamera = true;
            if (intent != null) {
                String action = intent.getAction();
                if (action != null) {
                    // An intent with no action counts as a gallery pick and is read through its
                    // data uri.
                    isFromCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                } else {
                    isFromCamera = false;
                }
            }

            // Resolve the picked image (camera photo or gallery content)
            if (resultCode != Activity.RESULT_OK) {
                // A cancelled or failed pick still answers the pending callback, with null.
                result = null;
            } else {
                try {
                    if (isFromCamera) {
                        fileUri = mNewCameraPhotoUri;
                    } else {
                        // Gallery content uris are turned into file uris. If that throws, the
                        // catch below keeps the content uri in result.
                        result = intent == null ? null : intent.getData();
                        if (result != null) {
                            fileUri = getFileUriFromContentUri(result);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // Prefer the file uri, fall back to the original content uri
            if (fileUri != null) {
                result = fileUri;
            }

            // Send uri to js
            if (requestCode == FILECHOOSER_RESULTCODE_PRELOLLIPOP && mUploadMessagePreLollipop != null) {
                // The callback is cleared after one use, so a later result cannot answer it again.
                mUploadMessagePreLollipop.onReceiveValue(result);
                mUploadMessagePreLollipop = null;
            } else if (requestCode == FILECHOOSER_RESULTCODE_POSTLOLLIPOP && mUploadMessagePostLollipop != null) {
                // The post-Lollipop callback takes an array: one image gives a one-element array,
                // and no image gives null.
                Uri[] results = result == null ? null : new Uri[]{result};
                mUploadMessagePostLollipop.onReceiveValue(results);
                mUploadMessagePostLollipop = null;
            }
        }
    }

    /**
     * Converts a content Uri to a file (as a file) uri.
     *
     * @param contentUri content uri (ie: content://blah)
     * @return file/folder uri (ie: file:///foo)
     */
    private Uri getFileUriFromContentUri(Uri contentUri) {
        Uri result = null;
        if (contentUri != null) {
            Cursor cursor = null;
            try {
                String[] proj = {MediaStore.Images.Media.DATA};
                String selection = null;
                String[] selectionArgs = null;
                Uri filterUri = contentUri;

                // When an image is pick from gallery:
                // content://com.android.providers.media.documents/document/image%3A1234
                // content://com.android.externalstorage.documents/document/3924-1107:home/me/1234.jpg
                try {
                    // Reflection lets this run where DocumentsContract or getDocumentId is
                    // missing. A uri that is not a document uri makes getDocumentId throw; that
                    // arrives wrapped in InvocationTargetException and, like the other failures,
                    // leads to a plain query of the original uri.
                    Method selectOnlyValues = DocumentsContract.class.getMethod("getDocumentId", Uri.class);
                    String wholeID = (String) selectOnlyValues.invoke(null, contentUri);
                    String[] splits = wholeID.split(":");
                    // An id that does not split into exactly two parts leaves selection null, and
                    // the original uri is queried.
                    if (splits.length == 2) {
                        String id = splits[1];

                        selection = "_id = ?";
                        selectionArgs = new String[]{
                                id
                        };
                        if (!Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
                            filterUri = MediaStore.Images.Media.INTERNAL_CONTENT_URI;
                        }
                        filterUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                    }
                } catch (NoClassDefFoundError e) {
                    // proceed as on older versions of android
                } catch (NoSuchMethodException e) {
                    // proceed as on older versions of android
                } catch (InvocationTargetException e) {
                    // proceed as on older versions of android
                } catch (IllegalAccessException e) {
                    // proceed as on older versions of android
                }

                // run the query and carry on as usual
                cursor = getActivity().getContentResolver().query(filterUri, proj, selection, selectionArgs,
                        null);

                if (cursor != null) {

                    // Throws if the provider has no DATA column. The exception reaches
                    // onActivityResult, whose catch keeps the content uri.
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    String filePath = cursor.getString(column_index);

                    if (filePath != null) {
                        result = Uri.fromFile(new File(filePath));
                    }
                }
            } finally {
                // Closing in finally releases the cursor on every path, including when
                // getColumnIndexOrThrow throws.
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The feature set is filled here rather than in a field initializer because getString
        // needs the fragment to be attached to a context.
        initFeatureSet();
    }

    /**
     * Uses the same objective strings that openStorylinesIfSupported compares, so supports and
     * that method agree on those four types.
     */
    private void initFeatureSet() {
        featureSet.add(getString(R.string.storylines_medication_objective));
        featureSet.add(getString(R.string.storylines_symptom_objective));
        featureSet.add(getString(R.string.storylines_vital_objective));
        featureSet.add(getString(R.string.storylines_multiple_choice_objective));
        featureSet.add(getString(R.string.feature_native_bottom_bar));
        featureSet.add(getString(R.string.feature_add_remove_tool_options));
        featureSet.add(getString(R.string.feature_native_menu_polls));
        featureSet.add(getString(R.string.feature_refresh_session_info));
        featureSet.add(getString(R.string.feature_web_login_complete));
        featureSet.add(getString(R.string.feature_registration_complete));
        featureSet.add(getString(R.string.feature_web_nav_bar_back));
        featureSet.add(getString(R.string.feature_cards));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final AndroidApplication androidApplication = AndroidApplication.getInstance();
        String urlToLoad = null;

        view = inflater.inflate(R.layout.web_fragment, container, false);

        // JavaScript must be on for the bridge, the JS dialogs and evaluateJavascript in
        // setEditMode and closeWebDialog to work.
        myWebView = (WebView) view.findViewById(R.id.webViewFrag);
        WebSettings webSettings = myWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // The bridge is registered before the first loadUrl below, because injected objects only
        // show up in pages loaded after registration.
        myWebView.addJavascriptInterface(new WebViewJavascriptInterface(), JS_INTERFACE);
        // true also deletes the disk cache, so each new view fetches the pages again.
        myWebView.clearCache(true);

        mBlankHack = view.findViewById(R.id.blank_hack);

        CookieManager cookieManager = CookieManager.getInstance();
        // The cookie is set before any page loads, so the first request already carries it.
        cookieManager.setCookie(AndroidApplication.getInstance().HS_URL_APP, NATIVE_COOKIE);
        cookieManager.getCookie(AndroidApplication.getInstance().HS_URL_APP);

        myWebView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                stopProgressbar();
                mCurrentUrl = url;
                MainActivity mainActivity = ((MainActivity) getActivity());
                if (mainActivity != null) {
                    mainActivity.setCurrentWebUrl(url);
                }
                // The logout page triggers a logged-out broadcast. Any other page except login
                // that finishes with no session user triggers a session-sync broadcast, the same
                // one that refreshSessionInfo sends.
                if (url.equals(androidApplication.HS_APP_URLS.LOGOUT_URL)) {
                    Intent intent = new Intent("hs.scc.com.hs.NotificationSyncService.ACTION_LOGGED_OUT");
                    if (AndroidApplication.getInstance() != null) {
                        AndroidApplication.getInstance().sendBroadcast(intent);
                    }
                } else if (!url.equals(androidApplication.HS_APP_URLS.LOGIN_URL)) {
                    HSSession session = AndroidApplication.getInstance().getCurrentSession();
                    if (session == null || session.getUser() == null) {
                        Intent intent = new Intent("hs.scc.com.hs.NotificationSyncService.ACTION_SYNC_SESSION");
                        if (getActivity() != null) {
                            getActivity().sendBroadcast(intent);
                        }
                    }
                }

                // Reports the result kept in mPageLoadedSuccessfully, which onPageStarted and
                // onReceivedError set for this load.
                if (mWebEventsCallback != null) {
                    if (mPageLoadedSuccessfully) {
                        mWebEventsCallback.pageLoadSuccess();
                    } else {
                        mWebEventsCallback.pageLoadFail();
                    }
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Reset here so that an error on an earlier page does not mark this load as
                // failed.
                mPageLoadedSuccessfully = true;
                startProgressbarTimer();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // Marks the load as failed for onPageFinished and switches MainActivity to its
                // offline screen at once.
                mPageLoadedSuccessfully = false;
                MainActivity mainActivity = (MainActivity) getActivity();
                if (mainActivity != null) {
                    mainActivity.showOfflineFragment();
                }
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                if (NotificationSyncService.networkAvailable) {
                    super.onLoadResource(view, url);
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                boolean handledOverride = false;

                if (url.startsWith("tel:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                        startActivity(Intent.createChooser(intent, getString(R.string.call_text)));
                    } catch (Exception e) {
                    }
                    handledOverride = true;
                } else if (url.startsWith("mailto:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(Intent.createChooser(intent, getString(R.string.send_email)));
                    } catch (Exception e) {
                    }
                    handledOverride = true;
                }else if(url.endsWith(".pdf")){
                    Uri uri = Uri.parse(url);
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(browserIntent);
                    handledOverride = true;
                } else if (isWebUrl(url) && !isAppHostUrl(url)) {
                    try {
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(browserIntent);
                    } catch (Exception e) {
                    }
                    handledOverride = true;
                }

                return handledOverride;
            }

        });

        // Routes page dialogs and file inputs to native UI.
        myWebView.setWebChromeClient(new WebChromeClient() {

            // Returning true tells the WebView the alert is handled; the page waits until
            // result.confirm(). The dialog cannot be cancelled, so only OK or the back key ends
            // it. The key listener takes every key event and confirms on back.
            public boolean onJsAlert(WebView view, String url, String message, final android.webkit.JsResult result) {
                final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.app_name)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new AlertDialog.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setCancelable(false).create();
                alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            result.confirm();
                            alertDialog.dismiss();
                        }
                        return true;
                    }
                });
                alertDialog.show();

                return true;
            }

            // OK makes the page's confirm() return true; Cancel, or releasing the back key, makes
            // it return false. Other keys are consumed with no effect.
            public boolean onJsConfirm(WebView view, String url, String message, final android.webkit.JsResult result) {

                final AlertDialog alertDialog = new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.app_name)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new AlertDialog.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.confirm();
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel,
                                new AlertDialog.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        result.cancel();
                                    }
                                })
                        .setCancelable(false).create();
                alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int i, KeyEvent keyEvent) {
                        if (i == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                            result.cancel();
                            alertDialog.dismiss();
                        }
                        return true;
                    }
                });
                alertDialog.show();

                return true;
            }

            // Returning true marks console messages as handled, so the WebView does not log them
            // itself.
            public boolean onConsoleMessage(ConsoleMessage cm) {
                return true;
            }

            // These openFileChooser overloads are not overrides; WebView versions before Lollipop
            // find them by name. All of them lead to the three-argument form, which ignores the
            // accept type and capture hints.
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                openFileChooser(uploadMsg, "", "");
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                openFileChooser(uploadMsg, "", "");
            }

            // Handle image input on pre-lollipop
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                // Kept until onActivityResult answers it with the chosen image or null.
                mUploadMessagePreLollipop = uploadMsg;
                launchChooser(FILECHOOSER_RESULTCODE_PRELOLLIPOP);
            }

            // Handle image input on lollipop
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Returning true promises to answer the callback later; onActivityResult does so
                // for this request code.
                mUploadMessagePostLollipop = filePathCallback;
                launchChooser(FILECHOOSER_RESULTCODE_POSTLOLLIPOP);
                return true;
            }
        });

        if (savedInstanceState != null) {
            // The url is chosen in this order: saved state first, then the fragment argument, then
            // the dashboard.
            urlToLoad = savedInstanceState.getString(SAVED_WEB_FRAGMENT_URL);
        }

        if(urlToLoad == null) {
            Bundle arguments = getArguments();
            String argumentUrl = null;
            if (arguments != null) {
                argumentUrl = arguments.getString(ARGUMENT_WEB_FRAGMENT_URL);
            }

            if(argumentUrl != null) {
                urlToLoad = argumentUrl;
            } else {
                urlToLoad = androidApplication.HS_APP_URLS.DASHBOARD_URL;
            }
        }

        // loadUrl also records the url as mCurrentUrl, which is what onSaveInstanceState saves.
        loadUrl(urlToLoad);

        return view;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the last requested or finished url, so a recreated fragment reopens the same page.
        outState.putString(SAVED_WEB_FRAGMENT_URL, mCurrentUrl);
    }

    /**
     * True only for http or https in any letter case; a url with no scheme gives false.
     */
    private static boolean isWebUrl(String url) {
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    private static boolean isAppHostUrl(String url) {
        String appHost = Uri.parse(AndroidApplication.getInstance().HS_URL_APP).getHost();
        String host = Uri.parse(url).getHost();
        return appHost != null && appHost.equalsIgnoreCase(host);
    }

    /**
     * Shows the progress bar at once when a page starts; does nothing if the view is gone.
     */
    private void startProgressbarTimer() {
        View view = getView();
        if (view != null) {
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.web_fragment_progress_bar);
            progressBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses INVISIBLE rather than GONE, so hiding the bar keeps its layout space.
     */
    private void stopProgressbar() {
        View view = getView();
        if (view != null) {
            ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.web_fragment_progress_bar);
            if (progressBar.getVisibility() == View.VISIBLE) {
                progressBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Methods that page scripts can call through window.androidInterface. The WebView calls them
     * on its own background thread, not on the main thread.
     */
    private class WebViewJavascriptInterface {
        @JavascriptInterface
        public void openFileChooser() {
            String deviceOSversion = android.os.Build.VERSION.RELEASE;
            ArrayList<String> listOfVersions = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.android_versions_for_special_filechooser)));
            if (listOfVersions.contains(deviceOSversion)) {
                String message = String.format(getResources().getString(R.string.kitkat_file_chooser_message), deviceOSversion, AndroidApplication.getInstance().HS_PATH);
                Toast toast = Toast.makeText(getActivity(), message, Toast.LENGTH_LONG);
                toast.show();
            }
        }

        @JavascriptInterface
        public void addTool(String object) {
            Gson gson = new Gson();
            QuestJSON jsonQuest = gson.fromJson(object, QuestJSON.class);
            Quest quest = jsonQuest.convertToQuest();
            HSContentProviderTablesTool.insertQuest(getContext(), quest);

        }

        @JavascriptInterface
        public void removeTool(String object) {
            Gson gson = new Gson();
            QuestJSON jsonQuest = gson.fromJson(object, QuestJSON.class);
            Quest quest = jsonQuest.convertToQuest();
            HSContentProviderTablesTool.deleteQuest(getContext(), quest.getRemote_id());
        }

        @JavascriptInterface
        public void openSettings() {
            Intent prefs = new Intent(getActivity(), PreferencesActivity.class);
            startActivity(prefs);
        }

        @JavascriptInterface
        public void openStorylines() {
            Intent storylinesIntent = new Intent(getActivity(), MainActivity.class);
            storylinesIntent.setAction(getString(R.string.action_show_storylines));
            startActivity(storylinesIntent);
        }

        @JavascriptInterface
        public boolean openStorylinesIfSupported(String objectiveType) {
            boolean isSupported = false;
            if (objectiveType.equals(getString(R.string.storylines_medication_objective)) ||
                    objectiveType.equals(getString(R.string.storylines_symptom_objective)) ||
                    objectiveType.equals(getString(R.string.storylines_vital_objective)) ||
                    objectiveType.equals(getString(R.string.storylines_multiple_choice_objective))) {
                isSupported = true;
                Bundle extra = new Bundle();
                extra.putString(getString(R.string.storylines_action_priority_objective_type), objectiveType);
                Intent storylinesIntent = new Intent(getActivity(), MainActivity.class);
                storylinesIntent.setAction(getString(R.string.action_show_storylines));
                storylinesIntent.putExtras(extra);
                startActivity(storylinesIntent);
            }
            return isSupported;
        }

        @JavascriptInterface
        public void refreshSessionInfo() {
            // Same broadcast that onPageFinished sends when no session user is known.
            Intent intent = new Intent("hs.scc.com.hs.NotificationSyncService.ACTION_SYNC_SESSION");
            getActivity().sendBroadcast(intent);
        }

        @JavascriptInterface
        public boolean supports(String feature) {
            return featureSet.contains(feature);
        }

        @JavascriptInterface
        public boolean hasFixedMenu() {
            boolean isFixedMenu = false;
            Activity activity = getActivity();
            if (activity != null) {
                isFixedMenu = getActivity().getResources().getBoolean(R.bool.is_fixed_menu);
            }

            return isFixedMenu;
        }

        @JavascriptInterface
        public void conversationRead(long conversation_id) {
            String messageAction = "hs.scc.com.hs.NotificationSyncService.ACTION_MESSAGE_READ";
            Intent messageIntent = new Intent(messageAction);
            Bundle extras = new Bundle();
            extras.putLong("hs.scc.com.hs.NotificationSyncService.EXTRA_READ_MESSAGE_ID", conversation_id);
            messageIntent.putExtras(extras);
            getActivity().sendBroadcast(messageIntent);
        }

        @JavascriptInterface
        public void webLoginComplete() {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.getCookie(AndroidApplication.getInstance().HS_URL_APP);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.flush();
            }
        }

        @JavascriptInterface
        public void registrationComplete() {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.getCookie(AndroidApplication.getInstance().HS_URL_APP);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                cookieManager.flush();
            }
        }

        @JavascriptInterface
        public void webNavBarBack() {
        }

        @JavascriptInterface
        public void openMenu() {
            final Activity activity = getActivity();
            if (activity != null) {
                Intent intent = new Intent();
                intent.setAction(getString(R.string.action_open_menu));
                activity.sendBroadcast(intent);
            }
        }

        @JavascriptInterface
        public void newPolls(boolean newPolls) {
            HasNewPollsJSON jsonObject = new HasNewPollsJSON();
            jsonObject.has_new_polls = newPolls;

            Gson gson = new Gson();
            String json = gson.toJson(jsonObject);

            SharedPreferences pollsStatus =
                    getActivity().getSharedPreferences(getActivity().getString(R.string.polls_shared_pref),
                            Context.MODE_PRIVATE);

            SharedPreferences.Editor editor = pollsStatus.edit();
            editor.putString(getActivity().getString(R.string.polls_shared_pref_json), json);
            editor.apply();

            String action = getActivity().getString(R.string.action_new_polls_status_loaded);
            Intent intent = new Intent(action);
            getActivity().sendBroadcast(intent);
        }

        @JavascriptInterface
        public boolean supportsRepeatTypes() {
            return true;
        }
    }

    /**
     * Builds a chooser whose main intent is a gallery image picker. On devices with a camera, it
     * adds one explicit capture intent per camera activity, each told to write to a new file named
     * DCIM/<photo name>_<current millis>.jpg. Only the uri from the latest call is kept for
     * onActivityResult.
     */
    private void launchChooser(int REQUEST_CODE) {
        PackageManager packageManager = getActivity().getPackageManager();
        final File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        String newPhotoPath = dir.getAbsolutePath() + File.separator + getString(R.string.hs_photo_directory)
                + "_" + System.currentTimeMillis() + ".jpg";
        mNewCameraPhotoUri = Uri.fromFile(new File(newPhotoPath));

        //Add gallery intents
        Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
        galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
        Intent chooserIntent = Intent.createChooser(galleryIntent,
                getString(R.string.file_chooser_title));

        //Add camera intents
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            List<Intent> cameraIntents = new ArrayList<Intent>();
            Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
            for (ResolveInfo res : listCam) {
                String packageName = res.activityInfo.packageName;
                // Each copy points at one activity, so the chooser lists every camera app on its
                // own.
                Intent cameraIntent = new Intent(captureIntent);
                cameraIntent.setComponent(new ComponentName(res.activityInfo.packageName,
                        res.activityInfo.name));
                cameraIntent.setPackage(packageName);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mNewCameraPhotoUri);
                cameraIntents.add(cameraIntent);
            }
            // EXTRA_INITIAL_INTENTS takes a Parcelable array; these entries appear next to the
            // gallery choices.
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));
        }

        // The fragment's own startActivityForResult sends the result back to this fragment's
        // onActivityResult with the same request code.
        startActivityForResult(chooserIntent, REQUEST_CODE);
    }

    public boolean canGoBack() {
        return myWebView.canGoBack();
    }

    /**
     * When a native screen is showing, no page is loaded: the callback only hears pageLoadSuccess
     * if the network is up and pageLoadFail if not. Otherwise loadUrl(null) reloads mCurrentUrl,
     * since null never equals the stored url.
     */
    public void reload(boolean isCurrentFragmentNative) {
        if (isCurrentFragmentNative) {
            boolean isBackOnline = NotificationSyncService.isNetworkAvailable(getContext());
            if (mWebEventsCallback != null) {
                if (isBackOnline) {
                    mWebEventsCallback.pageLoadSuccess();
                } else {
                    mWebEventsCallback.pageLoadFail();
                }
            }
        } else {
            loadUrl(null);
        }
    }

    public void goBack() {
        myWebView.goBack();
    }

    /**
     * All goTo methods go through loadUrl, so asking again for the page that is already current
     * loads nothing.
     */
    public void goToDashboard() {
        loadUrl(AndroidApplication.getInstance().HS_APP_URLS.DASHBOARD_URL);
    }

    public void goToProfile() {
        loadUrl(AndroidApplication.getInstance().HS_APP_URLS.PROFILE_URL);
    }

    public void goToCircleOfSupport() {
        loadUrl(AndroidApplication.getInstance().HS_APP_URLS.CIRCLEOFSUPPORT_URL);
    }

    public void goToMessages() {
        loadUrl(AndroidApplication.getInstance().HS_APP_URLS.MESSAGES_URL);
    }

    public void goToSupport() {
        loadUrl(AndroidApplication.getInstance().HS_APP_URLS.SUPPORT_URL);
    }

    public void goToHistory() {
        loadUrl(AndroidApplication.getInstance().HS_APP_URLS.HISTORY_URL);
    }

    /**
     * MainActivity is told the url first, even when nothing loads. Loading is skipped when url
     * equals mCurrentUrl, and a null url reloads mCurrentUrl. A url that getTrimmedUrl reduces to
     * "" is the root; it is loaded only when there is no session, yet it still becomes
     * mCurrentUrl. Before the WebView exists, the url is put into the arguments for onCreateView.
     */
    public void loadUrl(String url) {
        MainActivity mainActivity = (MainActivity) getActivity();
        if (mainActivity != null) {
            mainActivity.setCurrentWebUrl(url);
        }
        if (mCurrentUrl == null || !mCurrentUrl.equals(url)) {
            String urlToLoad;
            if (url != null) {
                urlToLoad = url;
            } else {
                urlToLoad = mCurrentUrl;
            }

            if (myWebView != null) {
                // Clears the open-modal state of the old page before navigating.
                closeWebDialog();//close any previous dialogs before switching pages
                if (urlToLoad != null && //the HS root web url is only loaded when there is no session
                        MainActivity.getTrimmedUrl(urlToLoad).equals("")) {
                    if (!AndroidApplication.getInstance().hasSession()) {
                        myWebView.loadUrl(urlToLoad);
                    }
                } else {
                    myWebView.loadUrl(urlToLoad);
                }
                // Set now, before the load finishes; onPageFinished later replaces it with the url
                // actually reached.
                mCurrentUrl = urlToLoad;
            } else { //WebFragment not created yet, store the url in the arguments to be loaded once created
                Bundle arguments = getArguments();
                if (arguments == null) {
                    arguments = new Bundle();
                }
                // onCreateView reads this argument when it builds the view and loads it.
                arguments.putString(ARGUMENT_WEB_FRAGMENT_URL, url);
                setArguments(arguments);
            }
        }
    }

    public void setEditMode(boolean isEditMode) {
        // Calls the page's window.native_interface.setEditMode with a literal true or false; the
        // result is ignored.
        String javascript = "window.native_interface.setEditMode(" + isEditMode + ")";
        if(myWebView!=null) {
            myWebView.evaluateJavascript(javascript, null);
        }
    }

    public void closeWebDialog() {
        // Runs a jQuery expression that removes the modal-open class from body, so the page must
        // define $.
        String javascript = "$('body').removeClass('modal-open');";
        if(myWebView!=null) {
            myWebView.evaluateJavascript(javascript, null);
        }
    }

    /**
     * Implemented by the host to hear page-load results from onPageFinished and from reload when a
     * native screen is showing.
     */
    public interface HSWebEventsCallback {
        public void pageLoadFail();

        public void pageLoadSuccess();
    }
}
