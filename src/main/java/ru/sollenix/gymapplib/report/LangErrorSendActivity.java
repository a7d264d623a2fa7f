/*
 * Collects a description for each numbered mark and an optional comment, then sends them with the
 * screenshot as a JSON error report. The number of fields comes from the "count" extra, and the
 * base64 image comes from the static field that the marking screen sets. Validation requires every
 * mark field, and requires the comment only when there is no image. On success the activity
 * returns RESULT_OK, which makes the marking screen finish as well.
 */
package ru.sollenix.gymapplib.report;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtenex.android.common.libs.validator.Form;
import com.evtenex.android.common.libs.validator.Validate;
import com.evtenex.android.common.libs.validator.validator.NotEmptyValidator;

import java.util.ArrayList;
import java.util.List;

import ru.sollenix.gymapplib.R;
import ru.sollenix.gymapplib.db.ConfigManager;
import ru.sollenix.gymapplib.db.SettingName;
import ru.sollenix.gymapplib.main.AbstractAnimateTransitionActivity;
import ru.sollenix.gymapplib.service.JsonLoader;
import ru.sollenix.gymapplib.service.RequestGymAppPortalTask;
import ru.sollenix.gymapplib.service.RequestGymAppPortalTaskCallback;
import ru.sollenix.gymapplib.utils.CommonUtils;
import ru.sollenix.gymapplib.utils.LocaleUtils;
import ru.sollenix.gymapplib.utils.Log;

public class LangErrorSendActivity extends AbstractAnimateTransitionActivity {

    private static final int SEND_IMAGE = 2;
    /**
     * Base64 screenshot set by the marking screen before this activity starts; cleared on back and
     * on a successful send, so a later report does not reuse a stale image.
     */
    public static String image;
    private ArrayList<EditText> editTexts = new ArrayList<>();
    /**
     * Number of marks on the screenshot, and so the number of description fields.
     */
    private int count;
    private LinearLayout loErrors;
    private Form form = new Form();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_langerror_send);

        // Defaults to 0 when the extra is missing.
        count = getIntent().getIntExtra("count", 0);
        if (getIntent().hasExtra("from_settings"))
            setTitle(getResources().getString(R.string.report_an_error));

        Toolbar toolbar = (Toolbar) findViewById(R.id.plain_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        loErrors = (LinearLayout) findViewById(R.id.lo_lang_errors);

        final EditText comment_field = (EditText) findViewById(R.id.comment_field);

        // Must run before the validator loop below, which only covers the fields already in
        // editTexts.
        drawFields(count);

        Button btnBack = (Button) findViewById(R.id.btn_back_screenshot);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Dropping the image means the marking screen sets it again from its current
                // history when "next" is pressed.
                image = null;
                finish();
            }
        });

        // Rebuilt here, so the validators exist only for this creation's fields.
        form = new Form();
        // Without a screenshot, the comment is the only content of the report, so it becomes
        // required.
        if (image == null) {
            Validate comment_field_validate = new Validate(comment_field);
            comment_field_validate.addValidator(new NotEmptyValidator(this, R.string.validator_empty));
            form.addValidates(comment_field_validate);
        }

        for (EditText editText : editTexts) {
            Validate f = new Validate(editText);
            f.addValidator(new NotEmptyValidator(this, R.string.validator_empty));
            form.addValidates(f);
        }

        Button btn_send_screenshot = (Button) findViewById(R.id.btn_send_screenshot);
        btn_send_screenshot.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (form.validate()) {
                    String token = ConfigManager.getInstance().get(SettingName.USER_TOKEN);
                    List<String> mistakes = CommonUtils.editTextListToStringList(editTexts);
                    String comment = comment_field.getText().toString();
                    String lang = LocaleUtils.getCurrentLang(LangErrorSendActivity.this);

                    String jsonRequest = JsonLoader.formErrorReport(token, image, mistakes, comment, lang);
                    // the request carries the user token, so only its length is logged
                    Log.d("LOG_TAG", "formErrorReport.jsonRequest.length: " + (jsonRequest == null ? 0 : jsonRequest.length()));

                    final ProgressDialog progress = ProgressDialog.show(LangErrorSendActivity.this, getString(R.string.please_wait), getString(R.string.please_wait), true);
                    // The request runs through the portal task, and the progress dialog is
                    // dismissed in either callback.
                    RequestGymAppPortalTask.start(LangErrorSendActivity.this, jsonRequest, new RequestGymAppPortalTaskCallback() {

                        @Override
                        protected void onSuccess(String response) {
                            progress.dismiss();

                            Log.d("LOG_TAG", "formErrorReport.response: " + response);
                            Toast.makeText(LangErrorSendActivity.this, R.string.success, Toast.LENGTH_SHORT).show();
                            image = null;

                            Intent intent = new Intent();
                            // RESULT_OK makes the marking screen's onActivityResult finish it as
                            // well.
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        }

                        @Override
                        protected void onError(String code, Throwable ex) {
                            progress.dismiss();
                            // On failure the screen stays open with its input and image intact, so
                            // the user can send again.
                            Toast.makeText(LangErrorSendActivity.this, getString(R.string.fail) + ": " + ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();

                            Log.e("LOG_TAG", "formErrorReport.code: " + code, ex);
                        }
                    });
                }
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            result = true;
        } else
            result = super.onOptionsItemSelected(item);

        return result;
    }

    /**
     * Adds one labelled EditText per mark, in order, numbered from 1 to match the labels drawn on
     * the screenshot. A count of zero or less adds none.
     */
    private void drawFields(int count) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        for (int i = 0; i < count; i++) {
            LinearLayout lo = new LinearLayout(this);
            lo.setOrientation(LinearLayout.HORIZONTAL);
            TextView tv = new TextView(this);
            tv.setPadding(10, 10, 10, 10);
            // The label reads, for example, "<mistake text> 2" for the second mark, i = 1.
            tv.setText(getResources().getText(R.string.mistake) + " " + (i + 1));
            EditText et = new EditText(this);
            et.setLayoutParams(layoutParams);
            editTexts.add(et);
            lo.addView(tv);
            lo.addView(et);

            loErrors.addView(lo);
        }
    }
}
