/*
 * Base activity that offers speech dictation through one RecognizerDialog, kept in a static field
 * shared by every instance. showVoiceDialog rebuilds the dialog for the current activity,
 * registers the activity as its listener and calls showIatDialog. showIatDialog reads the engine,
 * search area and sample rate from the preferences opened in onCreate, then shows the dialog.
 * Recognized text goes into the subclass's EditText, or launches SearchActivity when
 * getVoiceEditText returns null. Pausing or destroying the activity dismisses a visible dialog.
 */
package com.vallavex.guancha.voice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.vallavex.guancha.activity.BaseActivity;
import com.vallavex.guancha.search.SearchActivity;
import com.vallavex.guancha.tools.L;
import com.welnetro.guancha.R;
import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechConfig;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;

import java.util.ArrayList;

/**
 * 语音输入基类
 */
public abstract class VoiceBaseActivity extends BaseActivity implements RecognizerDialogListener {

    private static final String tag = "VoiceBaseActivity";
    /**
     * Opened in onCreate under the package name. showIatDialog reads it, so dictation must not
     * start before onCreate.
     */
    protected SharedPreferences mSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.d(tag, "VoiceBaseActivity");
        mSharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
    }

    // 静态对话框
    protected static RecognizerDialog iatDialog;

    /**
     * Creates the shared dialog lazily with the app id from resources. Later calls return the same
     * object whatever context they pass, so it stays bound to its first context until the field is
     * cleared.
     */
    protected RecognizerDialog getInstance(Context context) {
        // 使用识别功能前，需要为iatDialog实例化语音配置， 参数为 "appid=" + appid
        if (iatDialog == null) {
            iatDialog = new RecognizerDialog(context, "appid=" + context.getString(R.string.app_id));
        }
        return iatDialog;
    }

    @Override
    public void onPause() {
        // Only a visible dialog is dismissed; the static instance is kept.
        if (iatDialog != null && iatDialog.isShowing()) {
            iatDialog.dismiss();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (iatDialog != null && iatDialog.isShowing()) {
            iatDialog.dismiss();
        }
        super.onDestroy();
    }

    /**
     * 按偏好设置配置引擎和采样率后显示听写对话框
     */
    protected void showIatDialog() {

        // 获取引擎类型、搜索区域和采样率
        String engine = mSharedPreferences.getString(getString(R.string.preference_key_iat_engine),
                getString(R.string.preference_default_iat_engine));
        String engineUrl = null;// 保存搜索区域的参数
        // A search area is sent only for the poi engine, and only when the stored province differs
        // from its default. A non-default city is appended right after the province with no
        // separator.
        if ("poi".equals(engine)) {// 地点搜索（poi.云）
            final String provName = getString(R.string.preference_default_poi_province);
            final String prov = mSharedPreferences.getString(getString(R.string.preference_key_poi_province), provName);
            final String cityName = getString(R.string.preference_default_poi_city);
            final String city = mSharedPreferences.getString(getString(R.string.preference_key_poi_city), cityName);
            if (!provName.equals(prov)) {
                engineUrl = "search_area=" + prov;
                if (!cityName.equals(city)) {
                    engineUrl += city;
                }
            }
        }
        // Example: province P and city C give "search_area=PC,". With the default province the
        // string is empty, even if the city was changed.
        if (TextUtils.isEmpty(engineUrl)) {
            engineUrl = "";
        } else {
            engineUrl += ",";
        }
        // iatDialog must already exist here; showVoiceDialog creates it through getInstance before
        // calling this method.
        iatDialog.setEngine(engine, engineUrl, null);

        String rate = mSharedPreferences.getString(getString(R.string.preference_key_iat_rate), getString(R.string.preference_default_iat_rate));
        // A stored value that matches none of these four names leaves the dialog's sample rate as
        // it was.
        if (rate.equals("rate8k")) {
            iatDialog.setSampleRate(SpeechConfig.RATE.rate8k);
        } else if (rate.equals("rate11k")) {
            iatDialog.setSampleRate(SpeechConfig.RATE.rate11k);
        } else if (rate.equals("rate16k")) {
            iatDialog.setSampleRate(SpeechConfig.RATE.rate16k);
        } else if (rate.equals("rate22k")) {
            iatDialog.setSampleRate(SpeechConfig.RATE.rate22k);
        }
        if (getVoiceEditText() != null) {
            getVoiceEditText().setText(null);// 清空显示内容
        }
        iatDialog.show();
    }

    /**
     * Nothing is done when a session ends, errors included.
     */
    @Override
    public void onEnd(SpeechError error) {
    }

    // 返回结果显示
    @Override
    public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
        // All results in this callback are joined. isLast is not checked, so each call is handled
        // on its own.
        StringBuilder sbList = new StringBuilder();
        for (RecognizerResult recognizerResult : results) {
            sbList.append(recognizerResult.text);
        }
        // Only one trailing "。" is removed, e.g. "abc。" becomes "abc".
        if (sbList.toString().endsWith("。")) {
            sbList.deleteCharAt(sbList.length() - 1);
        }

        L.d(tag, "语音输入" + sbList.toString());
        // With no input field, each callback starts SearchActivity with the trimmed text as
        // search_word. Otherwise the text is appended and the cursor moves to the end.
        if (getVoiceEditText() == null) {
            Intent intent = new Intent();
            intent.setClass(VoiceBaseActivity.this, SearchActivity.class);
            intent.putExtra("search_word", sbList.toString().trim());
            startActivity(intent);
        } else {
            getVoiceEditText().append(sbList.toString().trim());
            getVoiceEditText().setSelection(getVoiceEditText().length());
        }
    }

    /**
     * 显示语音输入对话框
     */
    public void showVoiceDialog() {
        // An idle shared dialog is discarded and rebuilt, so it uses this activity as context and
        // listener. A dialog that is already showing is left untouched.
        if (!getInstance(this).isShowing()) {
            iatDialog = null;
            getInstance(this).setListener(this);
            showIatDialog();
        }
    }

    /**
     * Field that receives dictated text; returning null sends results to SearchActivity instead.
     */
    public abstract EditText getVoiceEditText();
}
