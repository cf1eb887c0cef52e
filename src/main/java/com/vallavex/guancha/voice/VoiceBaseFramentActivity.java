/*
 * Speech dictation base for activities built on BaseFragmentActivity, using one RecognizerDialog
 * in a static field shared by every instance. showVoiceDialog replaces an idle dialog with one
 * bound to the current activity, sets the activity as listener and calls showIatDialog.
 * showIatDialog configures the engine, search area and sample rate from preferences opened in
 * onCreate, then shows the dialog. Results fill the subclass's EditText, or open SearchActivity
 * when there is none. A visible dialog is dismissed on pause and on destroy.
 */
package com.vallavex.guancha.voice;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.vallavex.guancha.activity.BaseFragmentActivity;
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
 * 语音输入基类 (用于继承FragmentActivity的类)
 */
public abstract class VoiceBaseFramentActivity extends BaseFragmentActivity implements RecognizerDialogListener {

    private static final String tag = "VoiceBaseFramentActivity";
    /**
     * Assigned in onCreate from the package-named preferences file; dictation must not be
     * configured before that.
     */
    protected SharedPreferences mSharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        L.d(tag, "VoiceBaseFramentActivity");
        mSharedPreferences = getSharedPreferences(getPackageName(), MODE_PRIVATE);
    }

    // 静态对话框
    protected static RecognizerDialog iatDialog;

    /**
     * Builds the dialog only when the static field is null. Otherwise it returns the existing one,
     * even if that was created with another context.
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
        // Only a dialog currently on screen is dismissed; the static reference stays set.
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
        // The area parameter is built only for the poi engine and a non-default province. A
        // non-default city is concatenated straight onto the province.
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
        // Example: province P and city C give "search_area=PC,". A default province yields "",
        // whatever the city.
        if (TextUtils.isEmpty(engineUrl)) {
            engineUrl = "";
        } else {
            engineUrl += ",";
        }
        // Assumes iatDialog is non-null, which showVoiceDialog ensures through getInstance.
        iatDialog.setEngine(engine, engineUrl, null);

        String rate = mSharedPreferences.getString(getString(R.string.preference_key_iat_rate), getString(R.string.preference_default_iat_rate));
        // Unrecognized rate strings skip setSampleRate entirely, leaving the dialog's current
        // rate.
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
     * End of session, including any error, triggers no action.
     */
    @Override
    public void onEnd(SpeechError error) {
    }

    // 返回结果显示
    @Override
    public void onResults(ArrayList<RecognizerResult> results, boolean isLast) {
        // Texts of all results in one callback are concatenated. isLast is ignored, so every
        // callback acts independently.
        StringBuilder sbList = new StringBuilder();
        for (RecognizerResult recognizerResult : results) {
            sbList.append(recognizerResult.text);
        }
        // A single trailing "。" is dropped, e.g. "abc。" becomes "abc".
        if (sbList.toString().endsWith("。")) {
            sbList.deleteCharAt(sbList.length() - 1);
        }

        L.d(tag, "语音输入" + sbList.toString());
        // Null field: each callback launches SearchActivity with the trimmed text under
        // search_word. Otherwise the text is appended and the cursor placed after it.
        if (getVoiceEditText() == null) {
            Intent intent = new Intent();
            intent.setClass(VoiceBaseFramentActivity.this, SearchActivity.class);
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
        // If the dialog is not showing, it is recreated for this activity and listener before
        // being configured and shown. A showing dialog is kept as is.
        if (!getInstance(this).isShowing()) {
            iatDialog = null;
            getInstance(this).setListener(this);
            showIatDialog();
        }
    }

    /**
     * Input field for dictated text; null routes results to SearchActivity.
     */
    public abstract EditText getVoiceEditText();
}
