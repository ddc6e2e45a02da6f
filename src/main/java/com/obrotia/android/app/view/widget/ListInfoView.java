/*
 * Form for a list's name, description and public or private visibility. The two visibility toggles
 * act as a pair: the checked button is disabled so it can't be tapped off, and the other stays
 * enabled. The click handlers and setListVisibility keep that pairing, while isPublic reads the
 * answer from the enclosing ToggleViewGroup.
 */
package com.obrotia.android.app.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.obrotia.android.app.R;

public class ListInfoView extends LinearLayout {

    private EditText nameEditText;
    private EditText descriptionEditText;
    private ToggleViewGroup visibilityGroup;
    private ToggleButton publicButton;
    private ToggleButton privateButton;

    /**
     * Only this two-argument constructor exists, so the view is built from XML or with explicit
     * attributes.
     */
    public ListInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.list_info_layout, this);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ListInfoView);
        a.recycle();

        nameEditText = (EditText) findViewById(R.id.list_info_name);
        descriptionEditText = (EditText) findViewById(R.id.list_info_description);

        visibilityGroup = (ToggleViewGroup) findViewById(R.id.list_visibility_switch);
        publicButton = (ToggleButton) findViewById(R.id.list_visibility_switch_public);
        // default to public
        publicButton.setChecked(true);
        // Disabled so the default choice can't be unchecked by tapping it again.
        publicButton.setEnabled(false);
        privateButton = (ToggleButton) findViewById(R.id.list_visibility_switch_private);

        publicButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A ToggleButton flips its checked state before the click listener runs, so true
                // here means the user has just chosen this button.
                if (publicButton.isChecked()) {
                    publicButton.setEnabled(false);
                    privateButton.setEnabled(true);
                }
            }
        });

        privateButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (privateButton.isChecked()) {
                    publicButton.setEnabled(true);
                    privateButton.setEnabled(false);
                }
            }
        });
    }

    public void setListName(String name) {
        nameEditText.setText(name);
    }

    public String getListName() {
        return nameEditText.getText().toString();
    }

    public void setDescription(String description) {
        descriptionEditText.setText(description);
    }

    public String getListDescription() {
        return descriptionEditText.getText().toString();
    }

    public boolean isPublic() {
        // No checked button and an unexpected id both count as public, matching the default.
        final ToggleButton button = visibilityGroup.getCheckedButton();
        if (button != null) {
            switch (button.getId()) {
                case R.id.list_visibility_switch_public:
                    return true;
                case R.id.list_visibility_switch_private:
                    return false;
                default:
                    return true;
            }
        }
        return true;
    }

    /**
     * Mirrors the click handlers: the chosen button is checked and disabled, and the other is
     * enabled.
     */
    public void setListVisibility(boolean isPublic) {
        if (isPublic) {
            publicButton.setChecked(true);
            publicButton.setEnabled(false);
            privateButton.setEnabled(true);
        } else {
            privateButton.setChecked(true);
            privateButton.setEnabled(false);
            publicButton.setEnabled(true);
        }
    }
}
