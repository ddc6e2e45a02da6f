/*
 * A compound form view for a list's name, description and public or private setting. The
 * constructor inflates its layout into this view, finds the two text fields and the toggle group,
 * and checks the public button so a new list starts public; the getters and setters read and write
 * those child views directly.
 */
package com.obrotia.android.app.list;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.obrotia.android.app.R;
import com.obrotia.android.app.view.widget.ToggleViewGroup;

public class ListInfoView extends LinearLayout {

    private EditText nameEditText;
    private EditText descriptionEditText;
    private ToggleViewGroup visibilityGroup;

    public ListInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);

        LayoutInflater.from(context).inflate(R.layout.list_info_view, this);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ListInfoView);

        typedArray.getString(0);

        // An obtained TypedArray has to be recycled once read, as the Android framework requires.
        typedArray.recycle();

        nameEditText = (EditText) findViewById(R.id.listNameEditText);
        descriptionEditText = (EditText) findViewById(R.id.listDescriptionEditText);
        visibilityGroup = (ToggleViewGroup) findViewById(R.id.listVisibilityToggleViewGroup);
        ToggleButton tb = (ToggleButton) findViewById(R.id.publicToggleButton);
        tb.setChecked(true);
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

    /**
     * Only the private button yields false; the public button, or any other button in the group,
     * yields true.
     */
    public boolean isPublicList() {
        ToggleButton button = visibilityGroup.getCheckedButton();
        boolean isPublic = true;
        switch (button.getId()) {
            case R.id.privateToggleButton: {
                isPublic = false;
                break;
            }

        }

        return isPublic;
    }

    /**
     * true checks the public button and false the private one; isPublicList reads the result back
     * from the group's checked button.
     */
    public void setListVisibility(boolean isVisible) {
        if (isVisible) {
            ToggleButton button = (ToggleButton) findViewById(R.id.publicToggleButton);
            button.setChecked(true);
        }
        else {
            ToggleButton button = (ToggleButton) findViewById(R.id.privateToggleButton);
            button.setChecked(true);
        }
    }

}
