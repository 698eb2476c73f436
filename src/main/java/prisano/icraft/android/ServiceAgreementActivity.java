/*
 * Shows the location and service terms passed in by the starting intent. Once both boxes are
 * ticked, it sends the consent to the server, fetches the image resource list, downloads each
 * image into a per-domain folder on external storage, fetches the holotag list and finally opens
 * MainActivity. Each server step is an AsyncTask whose onPostExecute reads the result code: codes
 * 1000 to 1999 start the next step, 8000 and above or 2109 close the screen, and any other code
 * shows a localized message. The steps share the activity's request objects and the static
 * imageItems and tagItems lists filled while parsing. Each finished download rewrites version.txt
 * and unpacks zip archives, in the first folder that listFiles returns.
 */
package prisano.icraft.android;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import prisano.icraft.android.api.BFDLog;
import prisano.icraft.android.api.Func;
import prisano.icraft.android.api.Installation;
import prisano.icraft.android.api.ServiceClient;
import prisano.icraft.android.api.ServiceClient_HTTPDEV;
import prisano.icraft.android.api.Vars;
import prisano.icraft.android.data.ResultValue;
import prisano.icraft.android.object.HolotagResRequestInfo;
import prisano.icraft.android.object.HolotagResResultInfo;
import prisano.icraft.android.object.ImageResRequestInfo;
import prisano.icraft.android.object.ImageResResultInfo;
import prisano.icraft.android.object.ServiceAgreeRequestInfo;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Expects the intent extras location and term, whose texts are shown under the two check boxes.
 * The request chain runs agreement, then image resources, then holotag resources, each started
 * from the previous task's onPostExecute.
 */
public class ServiceAgreementActivity extends MasterActivity {

    private static final String TAG = ServiceAgreementActivity.class.getSimpleName();

    private Button btnOk;
    private Button btnCancel;
    private CheckBox chkLocation;
    private CheckBox chkTerm;

    /**
     * These mirror the two check boxes through their change listeners and are what
     * setAgreementInfo sends. setControls sets both to false before the listeners are attached.
     */
    private Boolean location;
    private Boolean term;

    private LinearLayout ll_progress;
    private ImageView imgProgress;
    private Animation animation;
    private String date;
    private String strLocation;
    private String strService;
    private TextView tvLocation;
    private TextView tvService;
    /**
     * Rebuilt by setAgreementInfo on the background thread at the start of each consent request.
     */
    ServiceAgreeRequestInfo agreeInfo = null;

    private ImageResRequestInfo imageResInfo = null;
    /**
     * fileFullSize adds up the size field of every image entry that handleImgResResults parses.
     */
    private int fileFullSize = 0;
    private int fileCurSize = 0;
    /**
     * Static, so the list is shared by every instance of this activity. Each parse replaces it
     * with a new list, and getImageResResultList returns whichever list was set last, or null
     * before any parse.
     */
    private static ArrayList<ImageResResultInfo> imageItems;

    private HolotagResRequestInfo holotagResInfo = null;
    /**
     * Static like imageItems. handleHolotagResResults replaces it with a new list on each parse.
     */
    private static ArrayList<HolotagResResultInfo> tagItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lib_activity_agreements);
        setControls();
    }

    /**
     * Must run after setContentView, since every findViewById call here looks in the agreement
     * layout. It fills the two text views from the intent, then wires both buttons and both boxes.
     */
    public void setControls() {
        ll_progress = findViewById(R.id.ll_progress);
        imgProgress = findViewById(R.id.imgCertProgress);
        chkLocation = findViewById(R.id.checkLocation);
        chkTerm = findViewById(R.id.checkTerm);
        btnOk = findViewById(R.id.buttonOk);
        btnCancel = findViewById(R.id.buttonCancel);
        tvLocation = findViewById(R.id.tvSubLocation);
        tvService = findViewById(R.id.tvSubTerm);

        location = false;
        term = false;

        date = getIntent().getStringExtra("agreeDate");
        strLocation = getIntent().getStringExtra("location");
        strService = getIntent().getStringExtra("term");

        tvLocation.setText(strLocation);
        tvService.setText(strService);

        btnOk.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // OK only goes ahead when both boxes are ticked. After Func.checkingNetwork, the
                // request runs only if Vars.NETWORK_ENABLE is set; otherwise no task is started.
                if (chkLocation.isChecked() && chkTerm.isChecked()) {
                    Func.checkingNetwork(getApplicationContext());
                    if (Vars.NETWORK_ENABLE) {
                        // A new task is created on every tap, so tapping OK again while one is
                        // running starts another chain.
                        new ServiceAgreementTask().execute();
                    }
                } else {
                    // Either box left clear shows a one-button notice. Its listener is empty, so
                    // closing it leaves both boxes as they were.
                    AlertDialog.Builder builder = new AlertDialog.Builder(ServiceAgreementActivity.this);
                    builder.setTitle(R.string.app_name)
                            .setMessage(R.string.text_ask_terms_all)
                            .setCancelable(false)
                            .setPositiveButton(R.string.text_btn_ok, new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {}
                            });

                    AlertDialog dialog = builder.create();
                    dialog.show();
                }
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Confirming ends the whole app process with killProcess, not just this activity.
                // The negative button only cancels the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(ServiceAgreementActivity.this);
                builder.setTitle(R.string.app_name)
                        .setMessage(R.string.text_ask_quit)
                        .setCancelable(false)
                        .setPositiveButton(R.string.text_btn_ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                android.os.Process.killProcess(android.os.Process.myPid());
                            }
                        })
                        .setNegativeButton(R.string.text_btn_cancel, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                dialog.cancel();
                            }
                        });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        chkLocation.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The listener is attached to chkLocation only, so the id check always matches.
                // The field then takes the box's new state.
                if (buttonView.getId() == R.id.checkLocation) {
                    if (isChecked) {
                        location = true;
                    } else {
                        location = false;
                    }
                }
            }
        });

        chkTerm.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Same pattern as the location box: term follows the checked state of chkTerm.
                if (buttonView.getId() == R.id.checkTerm) {
                    if (isChecked) {
                        term = true;
                    } else {
                        term = false;
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and walks the whole tree from the root view, so background
        // drawables drop their callbacks to these views.
        unbindDrawables(findViewById(R.id.rootview_serviceagreement));
        // System.gc only asks the runtime for a collection; it may be ignored.
        System.gc();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When a child started with request code 0 returns finish_flag true, this screen passes
        // the same flag up with RESULT_OK and finishes too. Other request codes, or a missing
        // flag, do nothing.
        if (data != null) {
            boolean isFinish = data.getBooleanExtra("finish_flag", false);
            switch (requestCode) {
                case 0:
                    if (isFinish) {
                        Intent intent = getIntent();
                        intent.putExtra("finish_flag", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
            // Back is consumed by returning true, so the back key cannot close this screen;
            // leaving goes through the buttons. Every other key goes to the default handling.
            case KeyEvent.KEYCODE_BACK:
                result = true;
                break;
            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }

        return result;
    }

    /**
     * Walks the view tree depth first: it clears each background callback, recurses into the
     * children, then empties the group. The child loop has to finish before removeAllViews,
     * because removing first would leave no children to visit.
     */
    private void unbindDrawables(View view) {
        if (view != null) {
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    unbindDrawables(((ViewGroup) view).getChildAt(i));
                }
                ((ViewGroup) view).removeAllViews();
            }
        }
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task and drops the activities
     * above it. This screen then finishes.
     */
    public void moveActivity() {
        Intent i = new Intent(this, MainActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(i);
        finish();
    }

    /**
     * Takes the device id from Installation and the location and term values kept in step with the
     * boxes by their listeners.
     */
    private void setAgreementInfo() {
        agreeInfo = new ServiceAgreeRequestInfo();
        agreeInfo.setDeviceId(Installation.id(getBaseContext()));
        agreeInfo.setTerm(term);
        agreeInfo.setLocation(location);
    }

    /**
     * First step of the chain. It posts the consent and, on a 1000 to 1999 code, shows the spinner
     * and starts ImageResTask.
     */
    private class ServiceAgreementTask extends AsyncTask<String, Void, String> {
        private ResultValue mResult;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each run starts with a fresh ResultValue. Its code stays null unless the response
            // parses, and onPostExecute treats a null code as a server error.
            mResult = new ResultValue();
        }

        @Override
        protected String doInBackground(String... urls) {
            setAgreementInfo();

            ServiceClient svc = new ServiceClient();
            // The server mode and timeout flag choose the base address for the path. The test PC
            // mode uses the separate HTTP client, and every other mode uses ServiceClient.
            int tServerMode = Func.getPreference_ServerMode(ServiceAgreementActivity.this);
            boolean timeout_flag = Func.getTimeoutFlag(ServiceAgreementActivity.this);
            String url = Func.getServerUrl(tServerMode, timeout_flag, "api/agree");

            String response;
            if (tServerMode == Vars.CONNECT_MODE_TEST_PC) {
                ServiceClient_HTTPDEV svc_http = new ServiceClient_HTTPDEV();
                response = svc_http.sendAgreeInfo(url, agreeInfo);
            } else {
                response = svc.sendAgreeInfo(url, agreeInfo);
            }
            BFDLog.d(TAG, "Agreement DATA response = " + response);
            // A null response returns early with mResult untouched, so its null code leads to the
            // server error branch.
            if (response == null) {
                return null;
            }

            // Only result.code and result.msg are required. If code is missing, the exception is
            // logged and the code stays null. msg_kr and msg_zh are optional and stay unset when
            // absent.
            try {
                JSONObject mainObj = new JSONObject(response);
                JSONObject resultObj = mainObj.getJSONObject("result");
                mResult.setCode(resultObj.getString("code"));
                mResult.setMsg(resultObj.getString("msg"));

                if (resultObj.has("msg_kr")) {
                    mResult.setMsgKr(resultObj.getString("msg_kr"));
                }
                if (resultObj.has("msg_zh")) {
                    mResult.setMsgZh(resultObj.getString("msg_zh"));
                }
            } catch (JSONException e) {
                BFDLog.d(TAG, "JSON Response Exceptoin = " + e.toString());
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // No answer, or one equal to this string, which is treated as a timeout, shows the
            // server error message and closes the screen instead of using the parsed code.
            if(mResult.getCode() == null || (result != null && result.equals("icraft_brandsafer_server_timeout"))){
                Func.showServerErrorMsg(ServiceAgreementActivity.this, "Server Error");
                finish();
            }else{
                // Codes 1000 to 1999 continue, while 8000 and above and 2109 close the screen
                // without a message. Any other code shows the server message with the code in
                // brackets, e.g. "... (2001)".
                int resultCode = Integer.parseInt(mResult.getCode());
                // For example, code "1003" parses to 1003 and continues. Code "2109" is below 8000
                // and outside the first range, so it reaches its own check. Code "2001" falls
                // through to the message dialog.
                if (resultCode >= 1000 && resultCode < 2000) {
                    startAnimation();
                    new ImageResTask().execute();
                } else if (resultCode >= 8000) {
                    // SERVER ERROR
                    finish();
                } else if (mResult.getCode().equals("2109")) {
                    finish();
                } else {
                    // The device language chooses the message: ko uses msg_kr, zh uses msg_zh, and
                    // anything else uses the default msg. The code is always appended in brackets.
                    Locale systemLocale = getResources().getConfiguration().locale;
                    String strLanguage = systemLocale.getLanguage();
                    AlertDialog dlg = new AlertDialog.Builder(ServiceAgreementActivity.this).create();
                    if (strLanguage.equals("ko") || strLanguage.equals("ko_KR")) {
                        dlg.setMessage(mResult.getMsgKr() + " (" + mResult.getCode() + ")");
                    } else if (strLanguage.equals("zh") || strLanguage.equals("zh_CN")) {
                        dlg.setMessage(mResult.getMsgZh() + " (" + mResult.getCode() + ")");
                    } else {
                        dlg.setMessage(mResult.getMsg() + " (" + mResult.getCode() + ")");
                    }
                    dlg.setCancelable(false);
                    // The dialog cannot be cancelled. OK returns finish_flag true with RESULT_OK
                    // and finishes, the same flag this screen honours from its own children in
                    // onActivityResult.
                    dlg.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.text_btn_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = getIntent();
                            intent.putExtra("finish_flag", true);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                    dlg.show();
                }
            }
        }
    }

    /**
     * Second step. It requests the image list, then parses it and starts the downloads inside
     * doInBackground. On success, onPostExecute starts HolotagResTask itself rather than waiting
     * on the downloads.
     */
    private class ImageResTask extends AsyncTask<String, Void, String> {

        private ResultValue mResult;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mResult = new ResultValue();
        }

        @Override
        protected String doInBackground(String... urls) {
            // The request is built here on the background thread, because it reads the display
            // size and scans external storage.
            setImageResInfo();

            ServiceClient svc = new ServiceClient();
            int tServerMode = Func.getPreference_ServerMode(ServiceAgreementActivity.this);
            boolean timeout_flag = Func.getTimeoutFlag(ServiceAgreementActivity.this);
            String url = Func.getServerUrl(tServerMode, timeout_flag, "api/imageResource");

            String response;
            if (tServerMode == Vars.CONNECT_MODE_TEST_PC) {
                ServiceClient_HTTPDEV svc_http = new ServiceClient_HTTPDEV();
                response = svc_http.sendImageResInfo(url, imageResInfo);
            } else {
                response = svc.sendImageResInfo(url, imageResInfo);
            }

            BFDLog.d(TAG, "Image Resource DATA response = " + response);

            // handleImgResResults only runs when the result block parsed, since a missing code or
            // msg throws before it is reached.
            if (response != null) {
                try {
                    JSONObject mainObj = new JSONObject(response);
                    JSONObject resultObj = mainObj.getJSONObject("result");
                    mResult.setCode(resultObj.getString("code"));
                    mResult.setMsg(resultObj.getString("msg"));

                    if (resultObj.has("msg_kr")) {
                        mResult.setMsgKr(resultObj.getString("msg_kr"));
                    }
                    if (resultObj.has("msg_zh")) {
                        mResult.setMsgZh(resultObj.getString("msg_zh"));
                    }

                    handleImgResResults(mainObj);
                } catch (JSONException e) {
                    BFDLog.d(TAG, "JSON Response Exceptoin = " + e.toString());
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Same result handling as the consent step, except that a success code starts
            // HolotagResTask.
            if(mResult.getCode() == null || (result != null && result.equals("icraft_brandsafer_server_timeout"))){
                Func.showServerErrorMsg(ServiceAgreementActivity.this, "Server Error");
                finish();
            }else{
                int resultCode = Integer.parseInt(mResult.getCode());
                if (resultCode >= 1000 && resultCode < 2000) {
                    new HolotagResTask().execute();
                } else if (resultCode >= 8000) {
                    // SERVER ERROR
                    finish();
                } else if (mResult.getCode().equals("2109")) {
                    finish();
                } else {
                    Locale systemLocale = getResources().getConfiguration().locale;
                    String strLanguage = systemLocale.getLanguage();
                    AlertDialog dlg = new AlertDialog.Builder(ServiceAgreementActivity.this).create();
                    if (strLanguage.equals("ko") || strLanguage.equals("ko_KR")) {
                        dlg.setMessage(mResult.getMsgKr() + " (" + mResult.getCode() + ")");
                    } else if (strLanguage.equals("zh") || strLanguage.equals("zh_CN")) {
                        dlg.setMessage(mResult.getMsgZh() + " (" + mResult.getCode() + ")");
                    } else {
                        dlg.setMessage(mResult.getMsg() + " (" + mResult.getCode() + ")");
                    }
                    dlg.setCancelable(false);
                    dlg.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.text_btn_ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = getIntent();
                            intent.putExtra("finish_flag", true);
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                    dlg.show();
                }
            }
        }
    }

    /**
     * Expects domains to be an array of objects, each with a code and an images array. Every image
     * needs type, resolution, version, url and size. A missing key throws, ending the loops and
     * keeping the entries parsed so far. Each image is added to imageItems, and its download
     * starts at once, using the relative url after a fixed address prefix.
     */
    public void handleImgResResults(JSONObject mainObj) {
        try {
            imageItems = new ArrayList<>();

            JSONArray domains = mainObj.getJSONArray("domains");
            if (domains != null) {
                for (int x = 0; x < domains.length(); x++) {
                    JSONObject jsonObject = domains.getJSONObject(x);
                    String domainCode = jsonObject.getString("code");

                    // For example, two domains with 3 and 2 images add 5 entries, start 5
                    // downloads and add the 5 size values to fileFullSize.
                    int length = jsonObject.getJSONArray("images").length();
                    for (int i = 0; i < length; i++) {
                        JSONObject imageObject = jsonObject.getJSONArray("images").getJSONObject(i);
                        int imageType = imageObject.getInt("type");
                        String imageResolution = imageObject.getString("resolution");
                        String imageVersion = imageObject.getString("version");
                        String imageUrl = imageObject.getString("url");
                        int imageSize = imageObject.getInt("size");
                        fileFullSize += imageSize; // 전체용량

                        ImageResResultInfo info = new ImageResResultInfo(domainCode, imageType, imageResolution, imageVersion, imageUrl, imageSize);
                        imageItems.add(info);

                        BFDLog.d(TAG, "imgItems: info" + i + "_ " + info.getDomainCode() + " " + info.getImageType() + " " + info.getImageResolution() + " " + info.getImageVersion() + " " + info.getImageUrl() + " " + info.getImageSize());

                        String imgurl = "https://resources.example:443/" + imageUrl;
                        DownloadAsyncTask downloadAsyncTask = new DownloadAsyncTask(domainCode, imgurl);
                        downloadAsyncTask.execute();
                        fileCurSize += imageSize;
                    }
                }
            }
        } catch (JSONException e) {
            BFDLog.d(TAG, "JSON Response Exceptoin = " + e.toString());
        }
    }

    /**
     * Sends the app code, the device id, the screen size as width_height (for example 1080_1920)
     * and the stored version read from disk.
     */
    public void setImageResInfo() {
        imageResInfo = new ImageResRequestInfo();

        imageResInfo.setAppCode(IntroActivity.appCode);
        imageResInfo.setDeviceId(Installation.id(getBaseContext()));

        int width = 0;
        int height = 0;

        Display display = getWindowManager().getDefaultDisplay();
        // Up to API 13 the older getWidth and getHeight calls are used; later levels fill a Point
        // through getSize.
        if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.HONEYCOMB_MR2) {
            width = display.getWidth();
            height = display.getHeight();
        }else {
            Point size = new Point();
            display.getSize(size);
            width = size.x; 
            height = size.y; 
        }
        String devResolution = String.valueOf(width) + "_" + String.valueOf(height); 
        imageResInfo.setResolution(devResolution);

        // Reads the first line of version.txt in each folder under the root, in listFiles order,
        // which is not sorted. The last folder that has the file decides the value. A read error
        // sets it to null, and no folder at all leaves it null.
        String version = null; 
        String name = "version.txt"; 
        String root_path = Environment.getExternalStorageDirectory() + "/brandsafer/";

        File file = new File(root_path);
        File[] list = file.listFiles();

        // listFiles returns null when the root folder does not exist, and the request is then sent
        // with a null version.
        if (list != null) {
            for (int i = 0; i < list.length; i++) {
                String folders = list[i].getName();

                File vFile = new File(root_path + folders + "/" + name);
                if (vFile.exists()) {
                    try (BufferedReader br = new BufferedReader(new FileReader(vFile))) {
                        version = br.readLine();
                    } catch (IOException e) {
                        version = null;
                    }
                }
            }
        }

        imageResInfo.setVersion(version);
    }

    /**
     * Returns the shared static list itself, or null until the first image response is parsed.
     */
    public static ArrayList<ImageResResultInfo> getImageResResultList() {
        return imageItems;
    }

    /**
     * Handles only the first entry that listFiles returns under the root. Each zip in that folder
     * is unpacked into a logo or text subfolder, chosen from the case-sensitive file name, and
     * then deleted.
     */
    public void unzipProgress() {

        String root_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/brandsafer/";
        String foldername = null;

        File file = new File(root_path);
        File[] list = file.listFiles();


        if (list != null && list.length > 0) {
            // only the first domain folder is handled
            String folders = list[0].getName();
            File subDir = new File(root_path + folders);
            File[] allFiles = subDir.listFiles();

            // A null entry in the listing returns from the whole method, so files after it are not
            // unpacked.
            for (int j = 0; j < allFiles.length; j++) {
                File subFile = allFiles[j];
                if (subFile == null) {
                    return;
                }

                String filename = subFile.getName().toLowerCase();

                if (subFile.getName().contains("logo")) {
                    foldername = "logo";
                } else if (subFile.getName().contains("text")) {
                    foldername = "text";
                }

                // The extension test uses the lowercased name, so .ZIP also matches. The archive
                // is deleted only after Func.unzip returns.
                if (filename.endsWith(".zip")) {
                    String zipFile = root_path + folders + "/" + subFile.getName();
                    Func.unzip(zipFile, root_path + folders + "/" + foldername);
                    File cfile = new File(zipFile);
                    cfile.delete();
                }
            }
        }
    }

    /**
     * Writes the version of the first image item into version.txt of the first brandsafer folder,
     * replacing its contents or creating it. Reads imageItems as set by handleImgResResults.
     */
    public void makeFileVersion() {
        ArrayList<ImageResResultInfo> infoArray = getImageResResultList();
        String version = null;
        // The loop breaks on its first pass, so only the first item's version is used.
        for (int i = 0; i < infoArray.size(); i++) {
            ImageResResultInfo imageItem = infoArray.get(i);
            version = imageItem.getImageVersion();
            break;
        }

        String root_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/brandsafer/";
        File file = new File(root_path);
        File[] list = file.listFiles();

        if (list != null && list.length > 0) {
            // only the first domain folder is handled
            String folders = list[0].getName();
            File subFile = new File(root_path + folders + "/version.txt");

            // FileWriter opened with append set to false empties the file before writing, or
            // creates it. Any IO error is dropped, leaving whatever was written.
            try (BufferedWriter bfw = new BufferedWriter(new FileWriter(subFile, false))) {
                bfw.write(version);
                bfw.write("\n");
                bfw.flush();
            } catch (FileNotFoundException e) {} catch (IOException e) {}
        }
    }

    /**
     * Downloads one file into the domain's folder under the storage root. Both the folder and the
     * file must resolve inside the root, which rejects a domain code or file name whose parts,
     * such as .., would lead outside it.
     */
    class DownloadAsyncTask extends AsyncTask<String, Void, String> {
        String mDomain;
        String mPath;
        String mFile;

        /**
         * Keeps the name after the last slash and lowercases only its extension. For example, a
         * path ending /img/Logo_A.ZIP gives Logo_A.zip. A path with no dot, or whose last dot
         * comes before the last slash, makes substring throw here in the constructor.
         */
        DownloadAsyncTask(String Domain, String Path) {

            mDomain = Domain;
            mPath = Path;

            int file = mPath.lastIndexOf("/");
            int ext = mPath.lastIndexOf(".");
            int length = mPath.length();

            String filename = mPath.substring(file + 1, ext);
            String extname = mPath.substring(ext + 1, length);
            mFile = filename + "." + extname.toLowerCase();
            System.out.println(mFile);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            HttpsURLConnection conn = null;
            try {
                String basePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/brandsafer/";
                String sPath = basePath + mDomain + "/";
                File baseDir = new File(basePath);
                File dir = new File(sPath);
                File file = new File(sPath, mFile);
                // The IOException thrown here is caught by the catch below, so a rejected path
                // skips this file with nothing logged.
                if (!isInsideFolder(baseDir, dir) || !isInsideFolder(baseDir, file)) {
                    throw new IOException("Invalid resource path: " + mDomain + "/" + mFile);
                }

                URL url = new URL(mPath);
                // The connection comes from ServiceClient.openConnection, with a 10 second connect
                // timeout and caches off. Only an HTTP 200 answer writes anything.
                conn = ServiceClient.openConnection(url);

                conn.setConnectTimeout(10000);
                conn.setUseCaches(false);

                if (conn.getResponseCode() == HttpsURLConnection.HTTP_OK) {
                    // mkdirs creates the domain folder and any missing parents on the first
                    // download for that domain.
                    if (!dir.exists()) { dir.mkdirs(); }

                    // An existing file with this name is deleted first, so the new download
                    // replaces it.
                    if (file.exists()) { file.delete(); }

                    try (FileOutputStream fos = new FileOutputStream(file);
                            InputStream is = conn.getInputStream()) {
                        int size = 0;
                        byte[] buf = new byte[1024];
                        // Copies 1 KB at a time and stops when read returns -1 at the end of the
                        // stream.
                        while (true) {
                            int c = is.read(buf);
                            if (c <= 0) {
                                break;
                            }

                            fos.write(buf, 0, c);
                            size += c;
                            if (size > 0) {
                                fileCurSize = size;
                            }
                        }
                    }

                    // Runs after each whole download only. With several images, both steps
                    // run once per downloaded file.
                    makeFileVersion();
                    unzipProgress();
                }
            } catch (Exception e) {
            } finally {
                // disconnect runs in finally, after a success, a thrown exception or a non-200
                // answer.
                if (conn != null) { conn.disconnect(); }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
        }
    }

    /**
     * Compares canonical paths, which resolve .. and symbolic links. Requiring the separator after
     * the base stops a sibling such as base2 from matching, and rejects the base folder itself.
     * For example, with base /s/app, the target /s/app/d/x.zip passes and /s/app/../x fails.
     */
    private static boolean isInsideFolder(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        return targetPath.startsWith(basePath + File.separator);
    }

    private class LoadImageResTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... strings) {
            String root_path = Environment.getExternalStorageDirectory().getAbsolutePath() + "/brandsafer/";
            File file = new File(root_path);
            File[] list = file.listFiles();

            if (list != null) {
                for (int i = 0; i < list.length; i++) {
                    String folders = list[i].getName();
                    File subDir = new File(root_path + folders);
                    File[] allFiles = subDir.listFiles();

                    if (allFiles != null) {
                        for (int j = 0; j < allFiles.length; j++) {
                            String foldername = allFiles[j].getName();

                            if (!foldername.endsWith(".zip") && !foldername.equals("version.txt")) {
                                if (foldername.equals("logo")) {
                                    File logoDir = new File(root_path + folders + "/" + foldername);
                                    File[] logoFiles = logoDir.listFiles();
                                    for (int k = 0; k < logoFiles.length; k++) {}
                                } else if (foldername.equals("text")) {
                                    File textDir = new File(root_path + folders + "/" + foldername);
                                    File[] textFiles = textDir.listFiles();
                                    for (int k = 0; k < textFiles.length; k++) {}
                                }
                            }
                        }
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            new HolotagResTask().execute();
        }
    }

    /**
     * Only the app code and device id are sent. HolotagResTask calls this on its background thread
     * just before the request.
     */
    public void setHolotagResInfo() {
        holotagResInfo = new HolotagResRequestInfo();

        holotagResInfo.setAppCode(IntroActivity.appCode);
        holotagResInfo.setDeviceId(Installation.id(getBaseContext()));
    }

    /**
     * Same shape as the image list, with a tags array per domain; each tag needs code, type and
     * version. A missing key throws and leaves tagItems holding only the tags parsed so far.
     */
    public void handleHolotagResResults(JSONObject mainObj) {
        try {
            tagItems = new ArrayList<>();

            JSONArray domains = mainObj.getJSONArray("domains");
            if (domains != null) {
                for (int x = 0; x < domains.length(); x++) {
                    JSONObject jsonObject = domains.getJSONObject(x);
                    String domainCode = jsonObject.getString("code");

                    int length = jsonObject.getJSONArray("tags").length();
                    for (int i = 0; i < length; i++) {
                        JSONObject tagObject = jsonObject.getJSONArray("tags").getJSONObject(i);
                        String holotagCode = tagObject.getString("code");
                        int holotagType = tagObject.getInt("type");
                        String holotagVer = tagObject.getString("version");

                        HolotagResResultInfo info = new HolotagResResultInfo(domainCode, holotagCode, holotagType, holotagVer);
                        tagItems.add(info);
                    }
                }
            }
        } catch (JSONException e) {
            BFDLog.d(TAG, "JSON Response Exceptoin = " + e.toString());
        }
    }

    /**
     * Last step of the chain. It requests the holotag list, fills tagItems and on success opens
     * MainActivity.
     */
    private class HolotagResTask extends AsyncTask<String, Void, String> {
        private ResultValue mResult;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mResult = new ResultValue();
        }

        @Override
        protected String doInBackground(String... urls) {
            // The request object is rebuilt on every run, just before the call that sends it.
            setHolotagResInfo();

            ServiceClient svc = new ServiceClient();
            int tServerMode = Func.getPreference_ServerMode(ServiceAgreementActivity.this);
            boolean timeout_flag = Func.getTimeoutFlag(ServiceAgreementActivity.this);
            String url = Func.getServerUrl(tServerMode, timeout_flag, "api/holotagResource");

            String response;
            if (tServerMode == Vars.CONNECT_MODE_TEST_PC) {
                ServiceClient_HTTPDEV svc_http = new ServiceClient_HTTPDEV();
                response = svc_http.sendHolotagResInfo(url, holotagResInfo);
            } else {
                response = svc.sendHolotagResInfo(url, holotagResInfo);
            }
            BFDLog.d(TAG, "Holotag Resource DATA response = " + response);

            // handleHolotagResResults only runs when result.code and result.msg both parsed.
            if (response != null) {
                try {
                    JSONObject mainObj = new JSONObject(response);
                    JSONObject resultObj = mainObj.getJSONObject("result");
                    mResult.setCode(resultObj.getString("code"));
                    mResult.setMsg(resultObj.getString("msg"));

                    if (resultObj.has("msg_kr")) {
                        mResult.setMsgKr(resultObj.getString("msg_kr"));
                    }
                    if (resultObj.has("msg_zh")) {
                        mResult.setMsgZh(resultObj.getString("msg_zh"));
                    }

                    handleHolotagResResults(mainObj);
                } catch (JSONException e) {
                    BFDLog.d(TAG, "JSON Response Exceptoin = " + e.toString());
                }
            }
            return response;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // Unlike the earlier steps, there is no check for the timeout string here; only a null
            // code leads to the server error path, which then returns.
            if (mResult.getCode() == null) {
                Func.showServerErrorMsg(ServiceAgreementActivity.this, "Server Error");
                finish();
                return;
            }
            int resultCode = Integer.parseInt(mResult.getCode());
            // Codes 1000 to 1999 move on through moveActivity, which also finishes this screen.
            if (resultCode >= 1000 && resultCode < 2000) {
                moveActivity(); //Main Activity
            } else if (resultCode >= 8000) {
                // SERVER ERROR
                finish();
            } else if (mResult.getCode().equals("2109")) {
                finish();
            } else {
                // Same localized dialog as the earlier steps: ko uses msg_kr, zh uses msg_zh, and
                // anything else uses msg, each followed by the code.
                Locale systemLocale = getResources().getConfiguration().locale;
                String strLanguage = systemLocale.getLanguage();
                AlertDialog dlg = new AlertDialog.Builder(ServiceAgreementActivity.this).create();
                if (strLanguage.equals("ko") || strLanguage.equals("ko_KR")) {
                    dlg.setMessage(mResult.getMsgKr() + " (" + mResult.getCode() + ")");
                } else if (strLanguage.equals("zh") || strLanguage.equals("zh_CN")) {
                    dlg.setMessage(mResult.getMsgZh() + " (" + mResult.getCode() + ")");
                } else {
                    dlg.setMessage(mResult.getMsg() + " (" + mResult.getCode() + ")");
                }
                dlg.setCancelable(false);
                dlg.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.text_btn_ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = getIntent();
                        intent.putExtra("finish_flag", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
                dlg.show();
            }
        }
    }
    
    /**
     * Makes the progress overlay visible and spins imgProgress with the rotate animation loaded
     * from resources.
     */
    public void startAnimation() {
        ll_progress.setVisibility(View.VISIBLE);
        animation = AnimationUtils.loadAnimation(this, R.anim.lib_rotate);
        imgProgress.startAnimation(animation);
    }

    /**
     * Clears only the image's animation; ll_progress keeps its visibility.
     */
    public void endAnimation() {
        imgProgress.clearAnimation();
    }
}
