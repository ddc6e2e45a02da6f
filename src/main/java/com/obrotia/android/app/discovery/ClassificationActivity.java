/*
 * Lets the user tag a URL with known interests or free-text tags and send them to the API. start
 * launches the activity with the URL id and full URL as extras. onCreate stops early if either
 * extra is missing; otherwise it wires the autocomplete input, the tag list and the submit button.
 * addInterest adds an entry to the adapter and refreshes the header count. Submit sends both sets,
 * or closes the screen when nothing is selected.
 */
package com.obrotia.android.app.discovery;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obrotia.android.app.R;
import com.obrotia.android.app.activity.BaseActivity;
import com.obrotia.android.app.data.Registry;
import com.obrotia.android.app.util.InterestUtil;
import com.obrotia.api.objects.datamodel.SuUrl;

public class ClassificationActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Both extra keys are prefixed with the class name so they cannot clash with extras used by
     * other components.
     */
    private static String urlKey = ClassificationActivity.class.getName() + ".url_key";
    private static String fullUrlKey = ClassificationActivity.class.getName() + ".full_url_key";

    private String urlId;
    private String fullUrl;

    private ListView tagList;
    private ImageView submitIcon;
    private TextView headerText;
    AutoCompleteTextView searchInput;

    InterestTagAdapter adapter;


    public static void start(Context context, String urlId, String fullUrl) {
        // A null urlId launches nothing; a null fullUrl is not checked here, but onCreate then
        // stops before setting anything up.
        if (urlId == null) return;
        Intent intent = new Intent(context, ClassificationActivity.class);
        intent.putExtra(urlKey, urlId);
        intent.putExtra(fullUrlKey, fullUrl);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return 2130903069;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        urlId = getIntent().getStringExtra(urlKey);
        fullUrl = getIntent().getStringExtra(fullUrlKey);

        // After this early return the adapter stays null, which addInterest checks for.
        if (urlId == null || fullUrl == null)  return;

        // bindViews must run first because it assigns headerText.
        bindViews();
        headerText.setText(fullUrl);

        adapter = new InterestTagAdapter(this);
        tagList = (ListView) findViewById(R.id.tag_list);
        searchInput = (AutoCompleteTextView) findViewById(R.id.search_input);
        searchInput.setOnEditorActionListener(editorActionListener);

        // The autocomplete suggestions are the known interest names.
        ArrayAdapter<String> dictionaryAdapter = new ArrayAdapter<>(this,
                android.R.layout.simple_dropdown_item_1line,
                InterestUtil.getInstance().getInterestNames());
        searchInput.setAdapter(dictionaryAdapter);

        searchInput.setOnItemClickListener(new SuggestionClickListener(this));
        tagList.setAdapter(adapter);
        tagList.setOnItemClickListener(new TagClickListener(this));

        updateCountLabel();

    }


    // ACTIONS

    final void updateCountLabel() {
        // The count adds selected interests and custom tags, so 2 interests and 1 tag put 3 into
        // the header text, while 0 restores the URL and the other icon.
        int selectedCount = adapter.getSelectedInterestIds().length + adapter.getCustomTags().length;

        if (selectedCount == 0) {
            submitIcon.setImageResource(2130837777);
            headerText.setText(fullUrl);
        } else {
            submitIcon.setImageResource(2130837772);
            headerText.setText(String.format(getString(2131623985), selectedCount));
        }
    }

    private void bindViews() {
        findViewById(R.id.btn_submit).setOnClickListener(this);
        headerText = (TextView) findViewById(R.id.title);
        // btn_submit is both the click target and the icon whose image updateCountLabel swaps.
        submitIcon = (ImageView) findViewById(R.id.btn_submit);
    }

    private void onUrlLoaded(SuUrl suUrl) {

    }

    final void addInterest(final String txt) {
        if (TextUtils.isEmpty(txt) || adapter == null) return;
        final int interestId = InterestUtil.getInstance().getInterestId(txt);
        // A positive id means the text matches a known interest; any other result adds the text as
        // a custom tag.
        if (interestId > 0) {
            adapter.addInterest(txt, interestId);
        } else {
            adapter.addTag(txt);
        }
        adapter.notifyDataSetChanged();
        updateCountLabel();
    }

    private void submitInterests(String urlId, Integer[] interestIds, String[] customInterests) {
        // The progress dialog opens before the request, and the callback holds this activity.
        showProgressDialog(false);
        Registry.api.classifyUrl(new ClassifyCallback(this), urlId, interestIds, customInterests);
    }


    // EVENT HANDLERS

    private final TextView.OnEditorActionListener editorActionListener = new SearchEditorActionListener(this);

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                onSubmitClicked();
                break;
        }
    }

    private void onSubmitClicked() {
        Integer[] interestIds  = adapter.getSelectedInterestIds();
        String[] customInterests = adapter.getCustomTags();
        // With no interests and no tags, nothing is sent and the activity closes with a custom
        // transition.
        if (interestIds.length + customInterests.length > 0) {
            submitInterests(urlId, interestIds, customInterests);
        } else {
            finish();
            overridePendingTransition(2130968586, 2130968593);
        }
    }

}
