/*
 * Holds one text field and a Done button. The button's handler reads the field and, when it has
 * any non-space character, returns the text as the result and closes the screen. Ads load only
 * when network is available.
 */
package com.hd.fashion;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.hd.fashion.ah.AppUtils;
import com.hd.fashion.ah.Logger;
import com.hd.fashion.nameart.dpandstatus.R;

/**
 * Lets the user type a text. Done returns it as "edit_text_path" with RESULT_OK; an empty text
 * returns nothing and keeps the screen open. Back cancels.
 */
public class CustomKeyboardActivity extends LocalBaseActivity {

    // Tags to debug log
    private String logTag = this.getClass().getSimpleName();

    private EditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_keyboard);
        // Hides the ActionBar
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        editText = findViewById(R.id.edt_text);

        findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onDoneClicked();
            }
        });

        // Only when network is available
        if (AppUtils.isNetworkAvailable(getActivityContext())) {
            loadBannerAd();
            checkProcessAd();
        }
    }

    /**
     * Whitespace-only text counts as empty: "  " trims to length 0, so nothing is returned and the
     * screen stays open. When text is returned, it is the untrimmed text that goes back.
     */
    private void onDoneClicked() {
        try {
            String text = editText.getText().toString();
            if (text.trim().length() != 0) {
                Logger.debug(logTag, "edit_text_path::" + text);
                Intent intent = new Intent();
                intent.putExtra("edit_text_path", text);
                setResult(RESULT_OK, intent);
                finish();
            }
        } catch (Exception e) {
            // Errors are only logged, and the screen then stays open.
            Logger.logException(e);
        }
    }
}
